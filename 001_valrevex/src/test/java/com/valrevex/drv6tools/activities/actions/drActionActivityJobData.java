package com.valrevex.drv6tools.activities.actions;

import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.dependant;

import com.valrevex.testsupport.EnoviaStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import matrix.db.Context;

/**
 * Test data of the action activity jobs: the store of the trigger jobs (drTriggerJobData: Assembly A-1 and Part P-100,
 * policy Engineering with Preliminary, Review and Released), and the MQL that makes a trigger object named after an
 * event with one action activity whose drlSettings hold the actions. The event name alone names the trigger, so it
 * is found for any type.
 */
final class drActionActivityJobData {

	/**
	 * This is the business type of every action activity made here and in the tests.
	 */
	static final String ACTIVITY = "DRLTools Action Activity";

	private drActionActivityJobData() {
	}

	/** An action activity named name whose setting holds the actions (XML; attributes in double quotes). */
	static String activity(String name, String actions) {
		// The actions sit inside a setting element of the drlSettings attribute.
		return bus(ACTIVITY, name, "drlSettings", "<setting><actions>" + actions + "</actions></setting>");
	}

	/** A trigger of triggerType named event, with an action activity of the same name holding the actions. */
	static String trigger(String triggerType, String event, String actions) {
		// The trigger and its activity share the event name. The activity hangs under the trigger
		// as dependant number 1.
		return bus(triggerType, event) + activity(event, actions) + dependant(triggerType, event, 1, ACTIVITY, event);
	}

	/** A check (or if) action element kind named name that fails with FailAndStop and the message; body its values. */
	static String check(String kind, String name, String message, String body) {
		// Callers that want FailAndContinue replace the FailAndStop text in the returned string.
		return "<" + kind + "><name>" + name + "</name><failMessage>" + message + "</failMessage>"
				+ "<failAction>FailAndStop</failAction>" + body + "</" + kind + ">";
	}

	/** Runs the check trigger of the event on the object (an id or ${VAR}) as the server would: its return code. */
	static String checkTrigger(Context context, String event, String object) throws Exception {
		// The return code comes back as text: "0" when the event passes, "1" when it is blocked.
		return EnoviaStore.mql(context, "set env EVENT " + event
				+ "\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger " + object);
	}

	/** Like checkTrigger for the action trigger. */
	static String actionTrigger(Context context, String event, String object) throws Exception {
		return EnoviaStore.mql(context, "set env EVENT " + event
				+ "\nexecute program drToolsRunToolsJPO -method RunTypeActionTrigger " + object);
	}

	/**
	 * Runs the console lines; returns what they printed and, as the second item, what the console showed the user on
	 * standard error (the notices).
	 */
	static String[] run(Context context, String script) throws Exception {
		// Standard error is captured because the console shows the user its notices there.
		PrintStream err = System.err;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		// Autoflush makes every notice reach the buffer before it is read.
		System.setErr(new PrintStream(shown, true, "UTF-8"));
		try {
			String printed = EnoviaStore.mql(context, script);
			return new String[] { printed, shown.toString("UTF-8").trim() };
		} finally {
			// Standard error is restored even when the script throws, so later tests print
			// normally.
			System.setErr(err);
		}
	}
}
