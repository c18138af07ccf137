/*
 * Sets when an action's child actions run: Before runs them ahead of the action's own test
 * whatever its outcome, and After runs them only when the test passes.
 */
package com.valrevex.drv6tools.activities.actions;

public enum drActionTiming {

	Before("Before"), After("After");

	private String text;

	drActionTiming(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Case-insensitive match; null or unknown text yields After.
	 */
	public static drActionTiming fromString(String text) {
		if (text != null) {
			for (drActionTiming b : drActionTiming.values()) {
				if (text.equalsIgnoreCase(b.text)) {
					return b;
				}
			}
		}
		return drActionTiming.After;
	}
}
