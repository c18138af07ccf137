/*
 * Lists the cascade modes, each with a text form, and maps text back to a mode. All has an empty
 * text and serves as the default.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drlCascadeModeEnum
{
    Add("Add")
    ,Update("Update")
    ,Search("Search")
    ,Forward("Forward")
    ,range("range")
    ,All("");           // Special case

    private String text;

    drlCascadeModeEnum(String text) {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }

    /**
     * Matching ignores case. Null, "", or "all" give All: "" matches All's empty text, and "all"
     * is caught inside the loop. Any other unknown text throws.
     */
    public static drlCascadeModeEnum fromString(String text) throws drApplicationException
    {
        if (null != text) {
            for (drlCascadeModeEnum b : drlCascadeModeEnum.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
                if (text.equalsIgnoreCase("All")) {
                    return All;
                }
            }

            throw new drApplicationException(text + " is not a recognised drlCascadeModeEnum");
        }
        return All; // Default Case
    }
}
