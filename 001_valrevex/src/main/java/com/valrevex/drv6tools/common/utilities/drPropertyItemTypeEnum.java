package com.valrevex.drv6tools.common.utilities;

/**
 * This class defines the type of property item
 * 
 */
public enum drPropertyItemTypeEnum 
{
    /**
     * Kinds of item in a properties file, in the order checked by the item.
     */
    Comment, BlankLines, Value
}
