package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;

/**
 * Lists the queue statuses, each paired with the display text that is stored in the status
 * attribute. fromString maps stored text back to a constant.
 */
public enum drQueueObjectStatusEnum {
	Waiting("Waiting"), //$NON-NLS-1$
	BeingModified("Being Modified"), //$NON-NLS-1$
	Processed("Processed"), //$NON-NLS-1$
	ProcessedWithErrors("Processed With Errors"), //$NON-NLS-1$
	ProcessingFailed("Processing Failed"),  //$NON-NLS-1$
	Scheduled("Scheduled"),  //$NON-NLS-1$
	Aborting("Aborting"),  //$NON-NLS-1$
	Aborted("Aborted"),  //$NON-NLS-1$
	Processing("Processing"); //$NON-NLS-1$
	
	private String text;
	
	private drQueueObjectStatusEnum(String text) {
		this.text = text;
	}
	
	public String getText() {
		return this.text;
	}
	
	/**
	 * Matching ignores case but not spacing: "being modified" gives BeingModified, while
	 * "BeingModified" matches nothing. No match, or null input, throws drApplicationException.
	 */
	public  static drQueueObjectStatusEnum fromString(String text) throws drApplicationException {
		if (text != null) {
			for (drQueueObjectStatusEnum b : drQueueObjectStatusEnum .values()) {
				if (text.equalsIgnoreCase(b.text)) {
					return b;
				}
			}
		}
		throw new drApplicationException(text + " is not a recognised drIfConditionsEnum" );				
	}
	
}
