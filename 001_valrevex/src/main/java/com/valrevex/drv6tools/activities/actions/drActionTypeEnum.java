/*
 * Kind of action; in handleFailure it decides whether a failed test yields NotPassed (Action) or
 * the configured fail action and message (Check).
 */
package com.valrevex.drv6tools.activities.actions;

public enum drActionTypeEnum {
	Action("Action"), Check("Check");

	private String text;

	drActionTypeEnum(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Case-insensitive match; null or unmatched text gives Action.
	 */
	public static drActionTypeEnum fromString(String text) {
		if (text != null) {
			for (drActionTypeEnum b : drActionTypeEnum.values()) {
				if (text.equalsIgnoreCase(b.text)) {
					return b;
				}
			}
		}
		return drActionTypeEnum.Action;
	}
}
