/*
 * Maps each license type to its display text and to the number stored as field 4 of an encoded
 * key. fromString and fromNumber are the reverse lookups, and both throw drApplicationException
 * when nothing matches.
 */
package com.valrevex.licensing;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drLicenseTypesEnum {

    TEMP("Temp",0),
    ACTIVATED("Activated",1),
    FIXEDVERSION("FixedVersion",2);

    private String text;
    private int number;

    drLicenseTypesEnum(String text) {
        this.text = text;
    }

    drLicenseTypesEnum(String text, int number) {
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
     * Changes the number on the shared constant for the whole JVM, which affects later fromNumber
     * lookups and any keys written afterwards.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public static drLicenseTypesEnum fromString(String text) throws drApplicationException{
    	
        if (text != null) {
        	// All whitespace is removed and case is ignored, so "fixed version" matches
        	// FIXEDVERSION.
        	text = text.replaceAll("\\s", "");
            for (drLicenseTypesEnum b : drLicenseTypesEnum.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        // Null input also ends here, producing the message "null is not a recognised
        // drLicenseTypesEnum".
        throw new drApplicationException(text + " is not a recognised drLicenseTypesEnum");
    }
    
    public static drLicenseTypesEnum fromNumber(int number) throws drApplicationException {
        // Negative numbers skip the search and throw; otherwise the first constant in declaration
        // order with an equal number is returned.
        if (number>=0) {
            for (drLicenseTypesEnum b : drLicenseTypesEnum.values()) {
                if (number==b.getNumber()) {
                    return b;
                }
            }
        }
        throw new drApplicationException(number + " is not a recognised drLicenseTypesEnum");
    }
}
