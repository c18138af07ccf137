/*
 * Lists the two directions for laying out cascade controls, using each constant's own name as its
 * text.
 */
package com.valrevex.drv6tools.cascade;

public enum drlCascadeControlAlignmentDirectionEnum
{
    Horizontal
    ,Vertical;

    public String getText()
    {
        return this.toString();
    }

    /**
     * Enum.valueOf matches exactly and case-sensitively, so "horizontal" throws
     * IllegalArgumentException.
     */
    public static drlCascadeControlAlignmentDirectionEnum fromString(String value)
    {
        return valueOf(value);
    }
}
