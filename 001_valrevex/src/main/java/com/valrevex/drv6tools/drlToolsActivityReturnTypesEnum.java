/*
 * Four outcomes an activity run reports, returned by runActions.
 */
package com.valrevex.drv6tools;

public enum drlToolsActivityReturnTypesEnum {
	Ok,
	Warn,
	FailAndContinue,
	FailAndAbort
}
