/*
 * Run frequencies of an activity, each paired with the display text stored in the attribute.
 */
package com.valrevex.drv6tools.activities;

public enum drToolsRunActivityFrequencyEnum {
    RunOnce("Run Once"),
	RunOnSpecificAttributeChange("Run On Specific Attribute Change"),
    RunEverytime("Run Everytime");

    private String text;

    drToolsRunActivityFrequencyEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Matches the display text without regard to case; null or unknown text, such as "RunOnce"
     * without a space, gives RunEverytime.
     */
    public static drToolsRunActivityFrequencyEnum fromString(String text) {
        if (text != null) {
            for (drToolsRunActivityFrequencyEnum b : drToolsRunActivityFrequencyEnum.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        return RunEverytime;
    }
}
