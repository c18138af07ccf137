/*
 * Outcome of an action run, parsed case-insensitively from its text.
 */
package com.valrevex.drv6tools.activities.actions;

public enum drActionResultEnum {

	Passed("Passed"), NotPassed("NotPassed"), FailAndStop("FailAndStop"), FailAndContinue("FailAndContinue"), Warn(
			"Warn");

	private String text;

	drActionResultEnum(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Null or unmatched text yields Passed, so "failandstop" gives FailAndStop but "Fail" gives
	 * Passed.
	 */
	public static drActionResultEnum fromString(String text) {
		if (text != null) {
			for (drActionResultEnum b : drActionResultEnum.values()) {
				if (text.equalsIgnoreCase(b.text)) {
					return b;
				}
			}
		}
		return drActionResultEnum.Passed;
	}
}
