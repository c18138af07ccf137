/*
 * An enum with no constants; the semicolon closes its empty list.
 */
package com.valrevex.drv6tools.activities.actions;

public enum drlToolsActivityReturnTypesEnum {

	;
}
