/*
 * Lists platform releases with their display text and a release number used for ordering. Paired
 * releases such as R2016 and R2016x share 16.
 */
package com.valrevex.drv6tools.common.utilities;

public enum drEnoviaVersionEnum {

    V6R2013("V6R2013",13),
    V6R2013x("V6R2013x",13),
    R2015x("3DEXPERIENCE R2015x",15),
    R2015("3DEXPERIENCE R2015",15),
    R2016("3DEXPERIENCE R2016",16),
    R2016x("3DEXPERIENCE R2016x",16),
    ;

    private String text;
    private int orderNumber;

    private drEnoviaVersionEnum(String text) {
        this.text = text;
    }

    private drEnoviaVersionEnum(String text,int ordNo) {
        this.text = text;
        this.orderNumber=ordNo;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Matches the whole text ignoring case, and returns null for null or unmatched text.
     */
    public static drEnoviaVersionEnum fromString(String text) {
        if (text != null) {
            for (drEnoviaVersionEnum b : drEnoviaVersionEnum.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first constant, in declaration order, whose text occurs case-sensitively in the
     * input. "3DEXPERIENCE R2016x" matches R2016 first and gives 16. No match gives 0.
     */
    public static int getOrderNumberByText(String text){
        if(text!=null){
            for(drEnoviaVersionEnum version:drEnoviaVersionEnum.values()){
                if(text.contains(version.getText())){
                    return version.orderNumber;
                }
            }
        }
        return 0;
    }

    /**
     * Changes the number on the shared constant, so every later lookup sees it.
     */
    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getOrderNumber(){
        return this.orderNumber;
    }
}
