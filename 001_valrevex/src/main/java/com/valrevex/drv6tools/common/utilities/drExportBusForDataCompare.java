/*
 * Declares an empty public class with no members or behavior.
 */
package com.valrevex.drv6tools.common.utilities;

public class drExportBusForDataCompare {
}
