/*
 * Models one signature of a policy state: its name, its approve, reject and ignore user strings,
 * and a branch and filter. retrieve lists a state's signature names from the database and reads
 * each one's user strings by select. It then fills branch and filter by scanning wholePolicy, the
 * policy text split into lines. buildMql turns the fields back into a signature clause, isEqualTo
 * compares two objects field by field, and cloneStateSignature copies one. Getters replace a null
 * field with an empty string and store it, so callers never see null.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.util.MatrixException;

public class drSignatureAdminObject {

	private String name;
	private String userApprove;
	private String userReject;
	private String userIgnore;
	private String filter;
	private String branch;

	public drSignatureAdminObject(String name, String userApprove, String userReject, String userIgnore, String filter,
			String branch) {
		this.name = name;
		this.userApprove = userApprove;
		this.userReject = userReject;
		this.userIgnore = userIgnore;
		this.filter = filter;
		this.branch = branch;
	}
	
	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserApprove() {
		if (userApprove == null) {
			userApprove = "";
		}
		return userApprove;
	}
	public void setUserApprove(String userApprove) {
		this.userApprove = userApprove;
	}
	public String getUserReject() {
		if (userReject == null) {
			userReject = "";
		}
		return userReject;
	}
	public void setUserReject(String userReject) {
		this.userReject = userReject;
	}
	public String getUserIgnore() {
		if (userIgnore == null) {
			userIgnore = "";
		}
		return userIgnore;
	}
	public void setUserIgnore(String userIgnore) {
		this.userIgnore = userIgnore;
	}
	public String getFilter() {
		if (filter == null) {
			filter = "";
		}
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getBranch() {
		if (branch == null) {
			branch = "";
		}
		return branch;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}
	
	/**
	 * Finds the line "state <stateName>", then searches forward for "signature <signatureName>"
	 * and reads from that line on. The read stops at the next signature's header, at any "state "
	 * line, or right after a filter line, so a branch line is only picked up when it comes before
	 * the filter. Example: lines "state A", "  signature S1", "    branch B", "    filter f", "
	 * signature S2" with next name S2 give branch "B" and filter "f". If no line matches, the
	 * fields keep their values.
	 */
	private void setBranchAndFilter(String stateName, String signatureName, String nextSignature, ArrayList<String> wholePolicy) {
		int pos = 0;
		int pos2 = 0;
		String signature = "";
		String signatureContents = "";
		// An empty name makes the stop text "signature " with a trailing space, which no trimmed
		// line can equal.
		if (nextSignature == null) {
			nextSignature = "";
		}
		for (String state : wholePolicy) {
			if (state.trim().equals("state " + stateName)) {
				pos = wholePolicy.indexOf(state);
				while(pos < wholePolicy.size()) {
					signature = wholePolicy.get(pos);
					pos2 = pos;
					if (signature.trim().equals("signature " + signatureName)) {
						while(pos2 < wholePolicy.size()) {
							signatureContents = wholePolicy.get(pos2);
							if (signatureContents.trim().equals("signature " + nextSignature)) {
								return;
							}
							// Reaching the next state's header also ends the scan.
							if (signatureContents.trim().startsWith("state ")) {
								return;
							}
							if (signatureContents.trim().startsWith("branch ")) {
								// The keyword is cut from the trimmed line, so leading
								// whitespace does not shift the value.
								String branch = signatureContents.trim().substring("branch ".length());
								this.setBranch(branch.trim());
							}
							if (signatureContents.trim().startsWith("filter ")) {
								String filter = signatureContents.trim().substring("filter ".length());
								this.setFilter(filter.trim());
								return;
							}
							pos2 = pos2 + 1;
						}
						return;
					} else {
						pos = pos + 1;
					}
				}
			}
		}
	}
	
	/**
	 * Runs "print policy "<name>" select <command> dump |" and splits the output on '|', which is
	 * escaped because the split argument is a regular expression; each selected value becomes one
	 * list entry.
	 */
	public static ArrayList<String> fetchListsFromDb(drContext context, String command, String name)
			throws drApplicationException, MatrixException {
		return context.getResultFromMQLCommandAsList(
				"print policy \"" + name + "\" select " + command + " dump |", "\\|", false);
	}

	// Get the signatures of a state of the policy
	public static ArrayList<drSignatureAdminObject> retrieve(drContext context, String policyName, String stateName,
			ArrayList<String> wholePolicy) throws drApplicationException, MatrixException {
		ArrayList<drSignatureAdminObject> signatures = new ArrayList<>();
		ArrayList<String> signatureNames = fetchListsFromDb(context, "state[" + stateName + "].signature",
				policyName);

		// Store signatures of states to drSignatureAdminObject classes
		String filter = null;
		// Every object is built with null filter and branch; setBranchAndFilter fills both from
		// the policy text.
		String branch = null;
		String nextSignatureName = "";
		for (int i = 0; i < signatureNames.size(); i++) {
			String[] selectables = { "state[" + stateName + "].signature[" + signatureNames.get(i) + "].approve",
					"state[" + stateName + "].signature[" + signatureNames.get(i) + "].reject",
					"state[" + stateName + "].signature[" + signatureNames.get(i) + "].ignore" };
			// Each selectable string is used both in the query and as the key to read its value
			// back, so the two spellings below must stay identical.
			HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "policy", policyName,
					selectables, "#SPLIT#");
			String name = signatureNames.get(i);
			String userApprove = results.get("state[" + stateName + "].signature[" + signatureNames.get(i) + "].approve");
			String userReject = results.get("state[" + stateName + "].signature[" + signatureNames.get(i) + "].reject");
			String userIgnore = results.get("state[" + stateName + "].signature[" + signatureNames.get(i) + "].ignore");
			drSignatureAdminObject signature = new drSignatureAdminObject(name, userApprove, 
					userReject, userIgnore, filter, branch);
			// The last signature has no successor, so its scan runs to the next state header or the
			// end of the policy text unless a filter line stops it first.
			if (i + 1 < signatureNames.size()) {
				nextSignatureName = signatureNames.get(i + 1);
			} else {
				nextSignatureName = "";
			}
			// The next signature's name is passed so that the text scan stops before that
			// signature's lines.
			signature.setBranchAndFilter(stateName, name, nextSignatureName, wholePolicy);
			signatures.add(signature);
		}
		
		return signatures;
	}

	/**
	 * Wraps each non-empty value in double quotes after its keyword and joins the parts with
	 * single spaces in the order approve, reject, ignore, branch, filter, so empty parts leave
	 * only their spaces. Example: name S1 with approve "Role A" and nothing else gives signature
	 * "S1" approve "Role A" followed by five spaces.
	 */
	public String buildMql() {
		String toExecute = "";
		String name = this.getName();
		String userApprove = this.getUserApprove();
		String userReject = this.getUserReject();
		String userIgnore = this.getUserIgnore();
		String filter = this.getFilter();
		String branch = this.getBranch();
 
		if (userApprove != null && !userApprove.isEmpty()) {
			userApprove = "approve " + "\"" + userApprove + "\"";
		} else {
			userApprove = "";
		}
		if (userReject != null && !userReject.isEmpty()) {
			userReject = "reject " + "\"" + userReject + "\"";
		} else {
			userReject = "";
		}
		if (userIgnore != null && !userIgnore.isEmpty()) {
			userIgnore = "ignore " + "\"" + userIgnore + "\"";
		} else {
			userIgnore = "";
		}
		if (filter != null && !filter.isEmpty()) {
			filter = "filter " + "\"" + filter + "\"";
		} else {
			filter = "";
		}
		if (branch != null && !branch.isEmpty()) {
			branch = "branch " + "\"" + branch + "\"";
		} else {
			branch = "";
		}

		toExecute = "signature " + "\"" + name + "\"" + " " + userApprove + " " + userReject + " " + userIgnore + " "
				+ branch + " " + filter + " ";
		 
		return toExecute;
	}

	/**
	 * Compares through the getters, so a null field and an empty string count as equal; the first
	 * differing field returns false.
	 */
	boolean isEqualTo(drSignatureAdminObject signature) {
		if (!this.getName().equals(signature.getName())) {
			return false;
		}
		if (!this.getFilter().equals(signature.getFilter())) {
			return false;
		}
		if (!this.getBranch().equals(signature.getBranch())) {
			return false;
		}
		if (!this.getUserApprove().equals(signature.getUserApprove())) {
			return false;
		}
		if (!this.getUserIgnore().equals(signature.getUserIgnore())) {
			return false;
		}
		if (!this.getUserReject().equals(signature.getUserReject())) {
			return false;
		}
		return true;
	}
		/**
		 * Copies the raw fields rather than going through the getters, so a null field stays null
		 * in the copy; Strings are immutable, so the two objects share no changeable state.
		 */
		public drSignatureAdminObject cloneStateSignature() {
			return new drSignatureAdminObject(name, userApprove, userReject, userIgnore, filter, branch);
		}
}
