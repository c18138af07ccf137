/*
 * Lists the products with their display text and a bit value; a license's product code key is a
 * mask tested against these values. fromString and fromNumber map text or an exact number back to
 * a constant and throw drApplicationException when nothing matches.
 */
package com.valrevex.licensing;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drProductCodesEnum {
	
	DESIGNER("3dxdesigner",1),
	COMPONENTS("3dxcomponents",2),
	PROCESSOR("3dxprocessor",4),
	/**
	 * 127 has bits 1, 2 and 4 set, so a product code key of 127 lists all four products in the
	 * license details.
	 */
	TOOLS("3dxtools",127);

    private String text;
    private int number;

    drProductCodesEnum(String text) {
        this.text = text;
    }

    drProductCodesEnum(String text, int number) {
        this.text = text;
        this.number = number;
    }

    public String getText() {
        return this.text;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Changes the value on the shared constant for the whole JVM, which alters the mask tests and
     * lookups done afterwards.
     */
    public void setNumber(int number) {
        this.number = number;
    }
    
    public static drProductCodesEnum fromString(String text) throws drApplicationException{
    	
        if (text != null) {
        	// Whitespace is stripped and case is ignored, so " 3DX Tools " matches TOOLS.
        	text = text.replaceAll("\\s", "");
            for (drProductCodesEnum b : drProductCodesEnum.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        throw new drApplicationException(text + " is not a recognised drProductCodesEnum");
    }
    
    public static drProductCodesEnum fromNumber(int number) throws drApplicationException {
        // Only exact values match, not masks: 3 or 5 throw even though each combines listed bits.
        if (number>=0) {
            for (drProductCodesEnum b : drProductCodesEnum.values()) {
                if (number==b.getNumber()) {
                    return b;
                }
            }
        }
        throw new drApplicationException(number + " is not a recognised drProductCodesEnum");
    }

}
