/*
 * Base for user-type admin objects that carries a modifyAssignments flag, false by default. It
 * also provides a lookup that sorts assignment names into group, person or role by querying the
 * database once for each name.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.util.MatrixException;

public abstract class drUserAdminObject extends drAdminObject {
	
	private boolean modifyAssignments = false;
	
	public drUserAdminObject(String name) {
		super(name);
	}
	
	public void setModifyAssignments(boolean modifyAssignments) {
		this.modifyAssignments = modifyAssignments;
	}
	
	public boolean getModifyAssignments() {
		return this.modifyAssignments;
	}
	
	/**
	 * Strips a leading "<name> " from each assignment and trims it, then reads isagroup, isaperson
	 * and isarole for that user. The user is mapped to the first kind that is TRUE, in that order,
	 * and a user with none gets no entry. The query result must hold at least three values.
	 */
	public static HashMap<String, String> getAssignmentTypes(drContext context, ArrayList<String> assignments, String name) throws drApplicationException, MatrixException {
		HashMap<String, String> assignmentTypeMap = new HashMap<>();											
		// Reused across iterations, with each pass overwriting all three slots.
		String[] userTypes  = new String[3];
		
		for(int i=0; i<assignments.size(); i++) {
			String assignment = assignments.get(i);
			if(assignment.contains(name+" ") && assignment.startsWith(name+" ")) assignment = assignment.substring(name.length());
			assignment = assignment.trim();
			if(assignment.equals("Workspace")) System.out.println("...");
			ArrayList<String> result = context.getResultFromMQLCommandAsList("print user \"" + assignment + "\" select isagroup isaperson isarole dump |", "\\|", false);
			for(int j=0; j<userTypes.length; j++) userTypes[j] = result.get(j);
			
			if(userTypes[0].equalsIgnoreCase("TRUE")) {
				assignmentTypeMap.put(assignment, "group");
			}
			else if (userTypes[1].equalsIgnoreCase("TRUE")) {
				assignmentTypeMap.put(assignment, "person");
			}
			else if (userTypes[2].equalsIgnoreCase("TRUE")) {
				assignmentTypeMap.put(assignment, "role");
			}
		}
		
		return assignmentTypeMap;
	}

}
