/*
 * Names the relationship end, from or to, that a relationship trigger treats as its current
 * object, along with the text stored in the trigger's attribute.
 */
package com.valrevex.drv6tools.triggers;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drRelationshipCurrentObjectSourceEnum {
    from("from"),
    to("to");

    private String text;

    drRelationshipCurrentObjectSourceEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Case-insensitive lookup by text; null or unknown text throws drApplicationException instead
     * of returning null.
     */
    public static drRelationshipCurrentObjectSourceEnum fromString(String text) throws drApplicationException {
        if (text != null) {
            for (drRelationshipCurrentObjectSourceEnum b : drRelationshipCurrentObjectSourceEnum.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        throw new drApplicationException(text+" is not a recognised drIfConditionsEnum");
    }
}
