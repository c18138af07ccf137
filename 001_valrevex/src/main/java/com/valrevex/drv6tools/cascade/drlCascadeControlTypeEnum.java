/*
 * Lists the kinds of cascade control, whose text is simply the constant name.
 */
package com.valrevex.drv6tools.cascade;

public enum drlCascadeControlTypeEnum
{
    List
    ,RadioButtonList
    ,ComboBox
    ,FreeTextBox
    ,ReadonlyTextBox
    ,DatePicker
    ,Group;

    public String getText()
    {
        return this.toString();
    }

    /**
     * Uses Enum.valueOf, so only an exact, case-sensitive name such as "ComboBox" is accepted;
     * anything else throws.
     */
    public static drlCascadeControlTypeEnum fromString(String value)
    {
        return valueOf(value);
    }
}
