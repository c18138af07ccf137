/*
 * Six logging levels, declared from TRACE, the most detailed, up to FATAL.
 */
package com.valrevex.drv6tools;

public enum drlToolsLoggingLevelEnum {
	TRACE,
	DEBUG,
	INFO,
	WARN,
	ERROR,
	FATAL,
}
