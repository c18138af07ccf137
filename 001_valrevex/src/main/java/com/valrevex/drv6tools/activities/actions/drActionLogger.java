/*
 * Wraps a log4j logger so every message is also recorded, prefixed with its level, in the log list
 * of the current drActionResultObject. drBaseAction points it at the result of the action being
 * run before logging, and drActionActivityTestResult later reads those lines into its report rows.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.debug.drLogger;

import org.apache.log4j.Logger;

public class drActionLogger {

	protected final Logger log;
	/**
	 * Target for recorded messages; replaced on each action run and created on demand if never
	 * set.
	 */
	drActionResultObject actionResultObject;

	public drActionLogger(Class clazz) {
		log = drLogger.getLogger(clazz);
	}

	public drActionResultObject getActionResultObject() {
		if (actionResultObject == null)
			actionResultObject = new drActionResultObject();
		return actionResultObject;
	}

	public void setActionResultObject(drActionResultObject actionResultObject) {
		this.actionResultObject = actionResultObject;
	}

	public void debug(String message) {
		updateActionResultLogMessages("DEBUG : " + message);
		log.debug(message);
	}

	public void error(String message) {
		updateActionResultLogMessages("ERROR : " + message);
		log.error(message);
	}

	public void info(String message) {
		updateActionResultLogMessages("INFO : " + message);
		log.info(message);
	}

	public void warn(String message) {
		updateActionResultLogMessages("WARN : " + message);
		log.warn(message);
	}

	public void trace(String message) {
		updateActionResultLogMessages("TRACE : " + message);
		log.trace(message);
	}

	public void fatal(String message) {
		updateActionResultLogMessages("FATAL : " + message);
		log.fatal(message);
	}

	/**
	 * Records every message regardless of the logger's level, so a debug line reaches the result
	 * even when log4j discards it.
	 */
	private void updateActionResultLogMessages(String logMessage) {
		getActionResultObject().addLogMessage(logMessage);
	}
}
