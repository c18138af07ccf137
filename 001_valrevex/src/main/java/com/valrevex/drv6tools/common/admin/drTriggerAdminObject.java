/*
 * Represents one trigger: its trigger type, whether the program is a Check, Action or Override,
 * the program name, its input text and an immutable flag. buildTriggers parses trigger strings
 * into these objects, matches compares two of them, and triggerListsMatch compares a local list
 * against a database list. The immutable flag is kept and cloned but is not part of matching.
 */
package com.valrevex.drv6tools.common.admin;

import java.util.ArrayList;

public class drTriggerAdminObject {

	private String triggerType;
	private String programName;
	private String input;
	private String programType;
	private boolean immutable;


	public drTriggerAdminObject(String triggerType, String programType, boolean immutable) {
		super();
		this.triggerType = triggerType;
		this.programType = programType;
		this.immutable = immutable;
	}
	
	public drTriggerAdminObject(String triggerType, String programName, String input, String programType,
			boolean immutable) {
		super();
		this.triggerType = triggerType;
		this.programName = programName;
		this.input = input;
		this.programType = programType;
		this.immutable = immutable;
	}

	public boolean isImmutable() {
		return immutable;
	}


	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
	}


	public String getTriggerType() {
		if (triggerType == null) {
			triggerType = "";
		}
		return triggerType;
	}
	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}
	public String getProgramName() {
		if (programName == null) {
			programName = "";
		}
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getInput() {
		if (input == null) {
			input = "";
		}
		return input;
	}
	public void setInput(String input) {
		this.input = input;
	}
	public String getProgramType() {
		if (programType == null) {
			programType = "";
		}
		return programType;
	}
	public void setProgramType(String programType) {
		this.programType = programType;
	}
	
	/**
	 * Parses strings of the form <type><Override|Action|Check>:<program>(<input>), with an
	 * optional ": immutable" tail. Example: "ModifyAction:prog(a b): immutable" gives triggerType
	 * "Modify", programType "Action", immutable true, programName "prog" and input "a b". Each
	 * string needs a ':' and a '(', and must end in ')' once the tail is removed, or substring
	 * throws. A null or empty list gives an empty result.
	 */
	public static ArrayList<drTriggerAdminObject> buildTriggers(ArrayList<String> triggers) {
	    ArrayList<drTriggerAdminObject> triggerAdmins = new ArrayList<>();
	    if (triggers == null || triggers.isEmpty()) {
	        return triggerAdmins;
	    }
	    for (int i = 0; i < triggers.size(); i++) {
	        String sTrigger = triggers.get(i);
	        String temp = sTrigger;
	        sTrigger = sTrigger.substring(0, sTrigger.indexOf(':'));
	        String programType;
	        // Override is tested before Action, and Check is assumed when neither appears.
	        // lastIndexOf splits at the last occurrence, and a prefix containing none of the three
	        // words makes the substring below throw.
	        if (sTrigger.lastIndexOf("Override") != -1) {
	            programType = "Override";
	        } else if (sTrigger.lastIndexOf("Action") != -1) {
	            programType = "Action";
	        } else {
	            programType = "Check";
	        }
	        String triggerType = sTrigger.substring(0, sTrigger.lastIndexOf(programType));
	        sTrigger = temp.substring(temp.indexOf(':') + 1);
	        boolean immutable;
	        if (sTrigger.endsWith(": immutable")) {
	            immutable = true;
	            // 11 is the length of ": immutable".
	            sTrigger = sTrigger.substring(0, sTrigger.length() - 11);
	        } else {
	        	immutable = false;
	        }
	        String input = sTrigger.substring(sTrigger.indexOf('(') + 1, sTrigger.length() - 1);
	        // The program name runs up to the '(' that opens the input.
	        String programName = sTrigger.substring(0, sTrigger.indexOf('('));
	        drTriggerAdminObject trigger = new drTriggerAdminObject(triggerType, programType, immutable);
	        trigger.setProgramName(programName);
	        trigger.setInput(input);
	        triggerAdmins.add(trigger);
	    }
	    return triggerAdmins;
	}
	
	
	/**
	 * Field by field on input, program name, program type and trigger type; the getters make null
	 * and "" equal.
	 */
	public boolean matches(drTriggerAdminObject dataBaseTrigger) {
		if (!this.getInput().equals(dataBaseTrigger.getInput())) {
			return false;
		}
		if (!this.getProgramName().equals(dataBaseTrigger.getProgramName())) {
			return false;
		}
		if (!this.getProgramType().equals(dataBaseTrigger.getProgramType())) {
			return false;
		}
		if (!this.getTriggerType().equals(dataBaseTrigger.getTriggerType())) {
			return false;
		}
		return true;
	}

	/**
	 * Lists match when their sizes agree and each local trigger equals at least one database
	 * trigger. Order is ignored, and one database entry can satisfy several local ones, so [a, a]
	 * matches [a, b].
	 */
	public static boolean triggerListsMatch(ArrayList<drTriggerAdminObject> localtriggers,
			ArrayList<drTriggerAdminObject> dbTriggers) {
		boolean matchFound = false;
		if (localtriggers.size() != dbTriggers.size()) {
			return false;
		}
		for (drTriggerAdminObject localTrigger : localtriggers) {
			matchFound = false;
			for (drTriggerAdminObject dbTrigger : dbTriggers) {
				if (localTrigger.matches(dbTrigger)) {
					matchFound = true;
				}
			}
			if (!matchFound) {
				return false;
			}
		}
		return true;
	}
	
	public drTriggerAdminObject cloneTriggerAdminObject() {
		return new drTriggerAdminObject(triggerType, programName, input,
				programType, immutable);
	}
}
