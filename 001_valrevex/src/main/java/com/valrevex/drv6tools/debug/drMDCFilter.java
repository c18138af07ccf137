package com.valrevex.drv6tools.debug;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**************************************************************************************************
 * 
 * drMDCFilter
 * @filter on
 * @note Filter messages for developers primarily. Matches when the configured value contains the MDC value of the keyword (and if "All" all allowed).
 * This class is based on bean style of xml config set method names to convert values.
 * @usage Filter the visibility for Appenders configured for MDC filter usage.
 */
public class drMDCFilter extends Filter {

	private String keyToMatch;
	private String valueToMatch;
	private boolean denyOnMatch;

	public int decide(LoggingEvent event) {
		
		// "All" is compared ignoring case and skips the MDC check, so events with no user pass
		// too.
		if ("All".equalsIgnoreCase(valueToMatch)) {
			return denyOnMatch ? Filter.DENY : Filter.ACCEPT; //"All" matches every event regardless of the MDC value
		}
		
		// This is a substring test, so user "bob" also matches a list like "bobby,ann"; an event
		// with no MDC value never matches.
		if (keyToMatch != null && valueToMatch != null && (String)event.getMDC(keyToMatch) != null && valueToMatch.contains((String)event.getMDC(keyToMatch))) {
			return denyOnMatch ? Filter.DENY : Filter.ACCEPT;
		}

		// Non-matching events get the opposite outcome, so with denyOnMatch false every other
		// user's event is dropped.
		return denyOnMatch ? Filter.ACCEPT : Filter.DENY;
	}

	public String getKeyToMatch() {
		return keyToMatch;
	}

	public void setKeyToMatch(String keyToMatch) {
		this.keyToMatch = keyToMatch;
	}

	public String getValueToMatch() {
		return valueToMatch;
	}

	public void setValueToMatch(String valueToMatch) {
		this.valueToMatch = valueToMatch;
	}

	public boolean isDenyOnMatch() {
		return denyOnMatch;
	}

	public void setDenyOnMatch(String denyOnMatch) {
		// Only "true", ignoring case, gives true; null or any other text gives false.
		this.denyOnMatch = Boolean.valueOf(denyOnMatch);
	}
}
