/*
 * Lists the commands that can produce a value in a cascade, each with a text form, and maps text
 * back to a command.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drlCascadeParseValueCommandEnum
{
    MQLSelectable("MQLSelectable")
    ,CopyValues("CopyValues")
    ,Counter("Counter")
    ,SequenceNumber("SequenceNumber");


    private String text;

    drlCascadeParseValueCommandEnum(String text) {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }

    /**
     * Matching ignores case, so "counter" gives Counter. There is no default: null, empty or
     * unknown text all throw drApplicationException, and blank text gets its own message.
     */
    public static drlCascadeParseValueCommandEnum fromString(String text) throws drApplicationException
    {
        if (null != text && !text.isEmpty())
        {
            for (drlCascadeParseValueCommandEnum b : values())
            {
                if (text.equalsIgnoreCase(b.text))
                {
                    return b;
                }
            }
            throw new drApplicationException(text + " is not a recognised drlCascadeParseValueCommandEnum");
        }
        else
        {
            throw new drApplicationException("Blank value is not a recognised drlCascadeParseValueCommandEnum");
        }
    }
}
