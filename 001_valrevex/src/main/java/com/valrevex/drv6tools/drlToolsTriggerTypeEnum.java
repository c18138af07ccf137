/*
 * Three trigger kinds; ordinals follow declaration order, starting with CHECK.
 */
package com.valrevex.drv6tools;

public enum drlToolsTriggerTypeEnum {
	CHECK,
	OVERRIDE,
	ACTION
}
