/*
 * Keeps one policy in memory (its basics, governed types, allowed formats and per-state settings)
 * and turns differences between this object and a wanted object into MQL modify-policy commands.
 * Most operations come in pairs. One method only appends command text to a StringBuilder. A
 * wrapper runs that text through drContext.getResultFromMQLCommand and then updates the in-memory
 * lists, so later diffs start from the new state. The analyze variants append the same text,
 * usually ended by a semicolon, to a caller's buffer without running it. retrieve reads a policy
 * from the database into a new object, hasBeenModified compares that copy with this one, and
 * printPolicyAccessForExcel writes a tab-separated report of state user access. Static fields
 * cache which state.user selectables the server offers; they are shared by every instance.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import matrix.db.Policy;
import matrix.db.PolicyList;
import matrix.util.MatrixException;

/**
 * Builds on drAdminObject, whose name, symbolic name, property values, analyze results and the
 * static escape helper are used throughout. An instance may stand for the wanted design or for
 * what the database currently holds; the modify methods treat this object as current and the
 * argument as wanted.
 */
public class drPolicyAdminObject extends drAdminObject {

	private String description;
	private String sequence;
	private String store;
	private boolean hidden;
	/**
	 * Names of the types this policy governs. Filled by retrieve and kept in step by the add and
	 * remove type methods after each successful command.
	 */
	private ArrayList<String> governedTypes;
	/**
	 * Names of the formats this policy allows. Filled by retrieve and kept in step by the add and
	 * remove format methods.
	 */
	private ArrayList<String> allowedFormats;
	/**
	 * Ordered states. retrieve appends the allstate entry last, and isEqualTo compares states by
	 * position, so the order here matters.
	 */
	private ArrayList<drStateAdminObject> states;
	/**
	 * Cache of the policy state.user selectables reported by the server. It is static, so one
	 * fetch serves every instance; null means it has not been fetched or the fetch returned
	 * nothing.
	 */
	private static ArrayList<String> stateUserSelectables;
	/**
	 * These four flags start false and become true only when getStateUserSelectables finds the
	 * matching state.user entry. They are read only through the does...Exist methods, which fill
	 * the cache first.
	 */
	private static boolean stateUserOwnerSelectableExist = false;
	private static boolean stateUserMaturitySelectableExist = false;
	private static boolean stateUserReserveSelectableExist = false;
	private static boolean stateUserCategorySelectableExist = false;
	/**
	 * When true, retrieve also loads the policy's property values. It is static, so it affects
	 * every later retrieve call on any instance.
	 */
	private static boolean includeProperty;

	/**
	 * Whether the policy has an allstate block. addPolicy writes allState with owner none and
	 * public none when it is set, and checkModifyBasics adds or removes allstate when it differs.
	 */
	private boolean allState;

	/**
	 * Built lazily by getUserAccessList from userInfoList. Once built it is not rebuilt, even if
	 * userInfoList is replaced later.
	 */
	private ArrayList<drStateUserAccess> userAccessList;

	/**
	 * Raw per-user maps for the allstate block, set by retrieve from
	 * drStateAdminObject.getUserInformation for the state named allstate.
	 */
	private ArrayList<HashMap<String, String>> userInfoList;

	/**
	 * Comma list of 32 access names. printPolicyAccessForExcel uses it when no access value or All
	 * is requested, and its order sets the order of the report's permission columns.
	 */
	public static final String POLICY_ACCESS_ALL = "read,modify,delete,checkout,checkin,schedule,lock,unlock,execute,freeze,thaw,create,revise,promote,demote,grant,enable,disable,override,changename,changetype,changeowner,changepolicy,revoke,changevault,fromconnect,toconnect,fromdisconnect,todisconnect,viewform,modifyform,show";

	/**
	 * Starts with empty type, format and state lists; the name goes to drAdminObject. The user
	 * info and access lists stay null until they are set or first read through their getters.
	 */
	public drPolicyAdminObject(String description, String sequence, String store, boolean hidden, String name,
			boolean allState) {
		super(name);
		governedTypes = new ArrayList<String>();
		allowedFormats = new ArrayList<String>();
		states = new ArrayList<drStateAdminObject>();
		this.description = description;
		this.sequence = sequence;
		this.store = store;
		this.hidden = hidden;
		this.allState = allState;
	}

	/**
	 * Fetches the state.user selectables once and sets the four presence flags from their
	 * contents. A null answer throws and leaves the cache null, so the next call asks the server
	 * again. Any exception thrown by getAdminSelectables reaches the caller unchanged.
	 */
	private static ArrayList<String> getStateUserSelectables(drContext context) throws drApplicationException {
		if (stateUserSelectables == null) {
			stateUserSelectables = context.getAdminSelectables("policy", "state.user");
			if (stateUserSelectables == null || stateUserSelectables.isEmpty()) {
				throw new drApplicationException("Failed to get policy state user selectable values");
			} else {
				// Each flag is tested separately because a server may offer any subset of these
				// selectables. Only entries that are present move a flag to true; nothing here
				// sets a flag back to false.
				if (stateUserSelectables.contains("state.user.owner")) {
					stateUserOwnerSelectableExist = true;
				}
				if (stateUserSelectables.contains("state.user.maturity")) {
					stateUserMaturitySelectableExist = true;
				}
				if (stateUserSelectables.contains("state.user.reserve")) {
					stateUserReserveSelectableExist = true;
				}
				if (stateUserSelectables.contains("state.user.category")) {
					stateUserCategorySelectableExist = true;
				}
			}
		}
		return stateUserSelectables;
	}

	/**
	 * Each does...Exist method calls getStateUserSelectables only so that the flags are filled,
	 * then returns one flag. The first such call in a run may therefore make a server round trip
	 * and may throw.
	 */
	public static boolean doesStateUserMaturitySelectableExist(drContext context) throws drApplicationException {
		getStateUserSelectables(context);
		return stateUserMaturitySelectableExist;
	}

	public static boolean doesStateUserCategorySelectableExist(drContext context) throws drApplicationException {
		getStateUserSelectables(context);
		return stateUserCategorySelectableExist;
	}

	public static boolean doesStateUserOwnerSelectableExist(drContext context) throws drApplicationException {
		getStateUserSelectables(context);
		return stateUserOwnerSelectableExist;
	}

	public static boolean doesStateUserReserveSelectableExist(drContext context) throws drApplicationException {
		getStateUserSelectables(context);
		return stateUserReserveSelectableExist;
	}

	// Getters and setters
	public String getDescription() {
		// The description, sequence and store getters replace null with an empty string and store
		// it. isEqualTo and checkModifyBasics can then call trim and equals on the result without
		// null checks.
		if (description == null) {
			description = "";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSequence() {
		if (sequence == null) {
			sequence = "";
		}
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getStore() {
		if (store == null) {
			store = "";
		}
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	/**
	 * hidden and allState are plain booleans with no lazy default; the constructor or retrieve
	 * sets them.
	 */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isAllState() {
		return allState;
	}

	public void setAllState(boolean allState) {
		this.allState = allState;
	}

	/**
	 * Static access to the shared includeProperty flag. Set it before calling retrieve so that
	 * property values are loaded.
	 */
	public static boolean isIncludeProperty() {
		return includeProperty;
	}

	public static void setIncludeProperty(boolean includeProperty) {
		drPolicyAdminObject.includeProperty = includeProperty;
	}

	public ArrayList<String> getGovernedTypes() {
		// The list getters create and keep an empty list when the field is null. A caller can add
		// to the returned list and the change stays on this object.
		if (governedTypes == null) {
			governedTypes = new ArrayList<String>();
		}
		return governedTypes;
	}

	/**
	 * Stores the caller's list reference itself, so the in-memory add and remove helpers later
	 * change that same list.
	 */
	public void setGovernedTypes(ArrayList<String> governedTypes) {
		this.governedTypes = governedTypes;
	}

	public ArrayList<String> getAllowedFormats() {
		if (allowedFormats == null) {
			allowedFormats = new ArrayList<String>();
		}
		return allowedFormats;
	}

	public void setAllowedFormats(ArrayList<String> alloweedFormats) {
		this.allowedFormats = alloweedFormats;
	}

	public ArrayList<drStateAdminObject> getStates() {
		if (states == null) {
			states = new ArrayList<drStateAdminObject>();
		}
		return states;
	}

	/**
	 * Linear search by exact, case-sensitive name. A null or empty name, or no match, returns
	 * null. addState uses this lookup to choose between adding and skipping, and the state-basics
	 * diff uses it to choose between modifying and doing nothing.
	 */
	public drStateAdminObject getState(String stateName) {
		if (stateName != null && !stateName.isEmpty()) {
			for (drStateAdminObject stateAdminObject : getStates()) {
				if (stateAdminObject.getName().equals(stateName)) {
					return stateAdminObject;
				}
			}
		}
		return null;
	}

	public void setStates(ArrayList<drStateAdminObject> states) {
		this.states = states;
	}

	/**
	 * Builds the prefix shared by state-level commands. For state Frozen on policy P the result is
	 * escape modify policy "P" state "Frozen" followed by a space. For the pseudo-state named
	 * allstate the state keyword is left out, giving escape modify policy "P" "allstate" followed
	 * by a space.
	 */
	public StringBuilder getModifyPolicyStateStringBuilder(drStateAdminObject stateAdminObject) {
		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("escape modify policy \"");
		mqlCommand.append(escape(getName()));
		if ("allstate".equals(stateAdminObject.getName())) {
			mqlCommand.append("\" \"");
		} else {
			mqlCommand.append("\" state \"");
		}
		mqlCommand.append(escape(stateAdminObject.getName()));
		mqlCommand.append("\" ");
		return mqlCommand;
	}

	// State User Access functions
	// Add
	public void addStateUserAccess(drContext context, drStateAdminObject stateAdminObject,
			drStateUserAccess stateUserAccess) throws drApplicationException {
		StringBuilder mqlCommand = getModifyPolicyStateStringBuilder(stateAdminObject);
		// Public and owner entries use a builder that writes the name straight after the prefix,
		// with no add or user keyword. Every other user goes through
		// addStateUserAccessDetailsToMQL, which writes add user "name".
		if (stateUserAccess.isOwner() || stateUserAccess.isPublic()) {
			addStatePublicOrOwnerUserAccessDetailsToMQL(context, mqlCommand, stateUserAccess);
		} else {
			addStateUserAccessDetailsToMQL(context, mqlCommand, stateUserAccess);
		}
		try {
			// The command runs before memory is touched. A failed command throws here, so the
			// state's in-memory access list stays as it was.
			context.getResultFromMQLCommand(mqlCommand.toString(), false);
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to add State user access using mql " + mqlCommand + ". Error: "
					+ ex.getMessage(), ex);
		}
		// Add to local memory
		stateAdminObject.updateInMemoryStateUserAccess(stateUserAccess);
	}

	/**
	 * Batch variant. It builds the same text in a scratch builder and appends it, with a
	 * semicolon, to the caller's buffer. Nothing runs, and the in-memory state is not updated.
	 */
	public void addStateUserAccess(drContext context, drStateAdminObject stateAdminObject,
			drStateUserAccess stateUserAccess, StringBuilder mqlCommand) throws drApplicationException {
		StringBuilder tempQuery = getModifyPolicyStateStringBuilder(stateAdminObject);
		if (stateUserAccess.isOwner() || stateUserAccess.isPublic()) {
			addStatePublicOrOwnerUserAccessDetailsToMQL(context, tempQuery, stateUserAccess);
		} else {
			addStateUserAccessDetailsToMQL(context, tempQuery, stateUserAccess);
		}
		mqlCommand.append(tempQuery.toString());
		mqlCommand.append(";");
	}

	// Remove
	public void removeStateUserAccess(drContext context, drPolicyAdminObject adminPolicyObject,
			drStateAdminObject stateAdminObject, drStateUserAccess stateUserAccess) throws drApplicationException {
		// Removes every access the user and key hold on the state (the command ends in all), then
		// drops the entry from the in-memory state once the command succeeds.
		StringBuilder mqlCommand = getModifyPolicyStateStringBuilder(stateAdminObject);
		removeStateUserAccessDetailsToMQL(mqlCommand, stateUserAccess);
		try {
			context.getResultFromMQLCommand(mqlCommand.toString(), false);
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to add State user access using mql " + mqlCommand + ". Error: "
					+ ex.getMessage(), ex);
		}
		// Remove from local memory
		stateAdminObject.removeInMemoryStateUserAccess(stateUserAccess);
	}

	/**
	 * Appends the same remove command that removeStateUserAccess would run, plus a semicolon, to
	 * the caller's buffer. Nothing runs, and the in-memory state is not updated.
	 */
	public void analyzeRemoveStateUserAccess(drContext context, drPolicyAdminObject adminPolicyObject,
			drStateAdminObject stateAdminObject, drStateUserAccess stateUserAccess, StringBuilder mqlCommand)
			throws drApplicationException {
		boolean isChanged = false;
		StringBuilder tempQuery = new StringBuilder();
		tempQuery = getModifyPolicyStateStringBuilder(stateAdminObject);
		removeStateUserAccessDetailsToMQL(tempQuery, stateUserAccess);
		isChanged = true;
		if (isChanged) {
			mqlCommand.append(tempQuery.toString());
			mqlCommand.append(";");
		}

	}

	/**
	 * Appends remove, the optional revoke and login words, and the user, with the user keyword
	 * unless the entry is public or owner. An optional key and all follow. Example: a revoke entry
	 * for user Designer with key K gives remove revoke user "Designer" key "K"  all. The double
	 * space comes from the key clause's trailing space.
	 */
	public void removeStateUserAccessDetailsToMQL(StringBuilder mqlCommand, drStateUserAccess stateUserAccess) {
		mqlCommand.append("remove ");
		if (stateUserAccess.isRevoke()) {
			mqlCommand.append("revoke ");
		}
		if (stateUserAccess.isLogin()) {
			mqlCommand.append("login ");
		}
		if (stateUserAccess.isOwner() || stateUserAccess.isPublic()) {
			mqlCommand.append("\"");
		} else {
			mqlCommand.append("user \"");
		}
		mqlCommand.append(escape(stateUserAccess.getName()));
		mqlCommand.append("\" ");
		if (stateUserAccess.getKey() != null && !stateUserAccess.getKey().isEmpty()) {
			mqlCommand.append("key \"");
			mqlCommand.append(escape(stateUserAccess.getKey()));
			mqlCommand.append("\" ");
		}
		mqlCommand.append(" all");
	}

	/**
	 * Appends the access for the public or owner pseudo-user: the optional revoke and login words,
	 * the quoted name, an optional key, and the permission string. Then comes each non-empty
	 * qualifier, written as "value" keyword.
	 */
	public void addStatePublicOrOwnerUserAccessDetailsToMQL(drContext context, StringBuilder mqlCommand,
			drStateUserAccess stateUserAccess) throws drApplicationException {
		if (stateUserAccess.isRevoke()) {
			mqlCommand.append("revoke").append(" ");
		}
		if (stateUserAccess.isLogin()) {
			mqlCommand.append("login").append(" ");
		}
		mqlCommand.append(" \"");
		mqlCommand.append(escape(stateUserAccess.getName()));
		mqlCommand.append("\" ");
		if (!stateUserAccess.getKey().isEmpty()) {
			mqlCommand.append("key \"");
			mqlCommand.append(escape(stateUserAccess.getKey()));
			mqlCommand.append("\" ");
		}
		// The permission string is written as returned. An empty string adds nothing here, unlike
		// the named-user builder, which writes none.
		mqlCommand.append(stateUserAccess.getPermissionsString());
		mqlCommand.append(" ");
		// Organization and project qualifiers are left out whenever isAssociation reports the
		// entry as an association, even if they hold values.
		if (!stateUserAccess.getOrganisation().isEmpty() && !stateUserAccess.isAssociation(context)) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getOrganisation()));
			mqlCommand.append("\"");
			mqlCommand.append(" organization ");
		}
		if (!stateUserAccess.getProject().isEmpty() && !stateUserAccess.isAssociation(context)) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getProject()));
			mqlCommand.append("\"");
			mqlCommand.append(" project ");
		}
		// Only where the server supports these selectables
		if (doesStateUserOwnerSelectableExist(context) && !stateUserAccess.getOwner().isEmpty()) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getOwner()));
			mqlCommand.append("\"");
			mqlCommand.append(" owner ");
		}
		// Each of these checks calls getStateUserSelectables through its flag method, so the first
		// qualifier check in a run can query the server and throw.
		if (doesStateUserReserveSelectableExist(context) && !stateUserAccess.getReserve().isEmpty()) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getReserve()));
			mqlCommand.append("\"");
			mqlCommand.append(" reserve ");
		}
		if (doesStateUserMaturitySelectableExist(context) && !stateUserAccess.getMaturity().isEmpty()) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getMaturity()));
			mqlCommand.append("\"");
			mqlCommand.append(" maturity ");
		}
		// Category
		if (doesStateUserCategorySelectableExist(context) && !stateUserAccess.getCategory().isEmpty()) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getCategory()));
			mqlCommand.append("\"");
			mqlCommand.append(" category ");
		}
		// The filter is checked for null as well as empty. When set it is written as filter
		// "expr".
		if (stateUserAccess.getFilter() != null && !stateUserAccess.getFilter().isEmpty()) {
			mqlCommand.append("filter \"");
			mqlCommand.append(escape(stateUserAccess.getFilter()));
			mqlCommand.append("\" ");
		}
	}

	/**
	 * Named-user form: add, the optional revoke and login words, user "name", an optional key, the
	 * permissions and then the qualifiers. Example: user Engineer, key K1, a permission string
	 * read,show and organization Org1 give add user "Engineer" key "K1" read,show "Org1"
	 * organization.
	 */
	public void addStateUserAccessDetailsToMQL(drContext context, StringBuilder mqlCommand,
			drStateUserAccess stateUserAccess) throws drApplicationException {
		mqlCommand.append("add ");
		if (stateUserAccess.isRevoke()) {
			mqlCommand.append("revoke").append(" ");
		}
		if (stateUserAccess.isLogin()) {
			mqlCommand.append("login").append(" ");
		}
		mqlCommand.append("user \"");
		mqlCommand.append(escape(stateUserAccess.getName()));
		mqlCommand.append("\" ");
		if (!stateUserAccess.getKey().isEmpty()) {
			mqlCommand.append("key \"");
			mqlCommand.append(escape(stateUserAccess.getKey()));
			mqlCommand.append("\" ");
		}

		// An empty permission string becomes none, so the command still states an access list for
		// the user.
		if (stateUserAccess.getPermissionsString().isEmpty()) {
			mqlCommand.append("none").append(" ");
		} else {
			mqlCommand.append(stateUserAccess.getPermissionsString()).append(" ");
		}
		if (!stateUserAccess.getOrganisation().isEmpty() && !stateUserAccess.isAssociation(context)) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getOrganisation()));
			mqlCommand.append("\"");
			mqlCommand.append(" organization ");
		}
		if (!stateUserAccess.getProject().isEmpty() && !stateUserAccess.isAssociation(context)) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getProject()));
			mqlCommand.append("\"");
			mqlCommand.append(" project ");
		}
		// Only where the server supports these selectables
		if (doesStateUserOwnerSelectableExist(context) && !stateUserAccess.getOwner().isEmpty()) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getOwner()));
			mqlCommand.append("\"");
			mqlCommand.append(" owner ");
		}
		if (doesStateUserReserveSelectableExist(context) && !stateUserAccess.getReserve().isEmpty()) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getReserve()));
			mqlCommand.append("\"");
			mqlCommand.append(" reserve ");
		}
		if (doesStateUserMaturitySelectableExist(context) && !stateUserAccess.getMaturity().isEmpty()) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getMaturity()));
			mqlCommand.append("\"");
			mqlCommand.append(" maturity ");
		}
		// Category
		if (doesStateUserCategorySelectableExist(context) && !stateUserAccess.getCategory().isEmpty()) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getCategory()));
			mqlCommand.append("\"");
			mqlCommand.append(" category ");
		}
		// The filter clause comes last, after every gated qualifier, matching the public/owner
		// builder.
		if (stateUserAccess.getFilter() != null && !stateUserAccess.getFilter().isEmpty()) {
			mqlCommand.append("filter \"");
			mqlCommand.append(escape(stateUserAccess.getFilter()));
			mqlCommand.append("\" ");
		}
	}

	// Modify
	public void modifyStateUserAccess(drContext context, drStateAdminObject stateAdminObject,
			drStateUserAccess stateUserAccess) throws drApplicationException {
		// Looks up the existing entry by name, key, login and revoke together. If one is found the
		// two are diffed; otherwise the entry is added outright. A changed key, login or revoke
		// value therefore counts as a new entry, and this method does not remove the old one.
		drStateUserAccess currentStateUserAccess = stateAdminObject.getUserAccess(stateUserAccess.getName(),
				stateUserAccess.getKey(), stateUserAccess.getLogin(), stateUserAccess.getRevoke());
		if (currentStateUserAccess != null) {
			modifyStateUserAccess(context, stateAdminObject, stateUserAccess, currentStateUserAccess);
		} else {
			// Does not exist yet
			addStateUserAccess(context, stateAdminObject, stateUserAccess);
		}
	}

	public void analyzeModifyStateUserAccess(drContext context, drStateAdminObject stateAdminObject,
			drStateUserAccess stateUserAccess, StringBuilder mqlCommand) throws drApplicationException {
		// Same lookup as modifyStateUserAccess. A found entry gets diffed text appended to the
		// caller's buffer; a missing one gets the batch add text, ended by a semicolon inside
		// addStateUserAccess.
		drStateUserAccess currentStateUserAccess = stateAdminObject.getUserAccess(stateUserAccess.getName(),
				stateUserAccess.getKey(), stateUserAccess.getLogin(), stateUserAccess.getRevoke());
		if (currentStateUserAccess != null) {
			analyzeModifyStateUserAccess(context, stateAdminObject, stateUserAccess, currentStateUserAccess, mqlCommand);
		} else {
			// Does not exist yet
			addStateUserAccess(context, stateAdminObject, stateUserAccess, mqlCommand);
		}
	}

	public void modifyStateUserAccess(drContext context, drStateAdminObject stateAdminObject,
			drStateUserAccess stateUserAccess, drStateUserAccess currentStateUserAccess) throws drApplicationException {
		// Sends up to two commands, first a remove for permissions no longer wanted, then an add
		// for new permissions and changed qualifiers. The prefix is rebuilt between them because
		// the first builder already holds the remove text.
		StringBuilder mqlCommand = getModifyPolicyStateStringBuilder(stateAdminObject);
		boolean isUpdateRequired = false;
		if (getRemoveDetailsForModifyStateUserAccess(mqlCommand, stateUserAccess, currentStateUserAccess)) {
			isUpdateRequired = true;
			try {
				context.getResultFromMQLCommand(mqlCommand.toString(), false);
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to update State user access using mql " + mqlCommand
						+ ". Error: " + ex.getMessage(), ex);
			}
		}
		// A fresh prefix is required here. Reusing the first builder would append the add clause
		// after the remove clause in one command.
		mqlCommand = getModifyPolicyStateStringBuilder(stateAdminObject);
		if (getAddDetailsForModifyStateUserAccess(context, mqlCommand, stateUserAccess, currentStateUserAccess)) {
			isUpdateRequired = true;
			try {
				context.getResultFromMQLCommand(mqlCommand.toString(), false);
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to update State user access using mql " + mqlCommand
						+ ". Error: " + ex.getMessage(), ex);
			}
		}
		// The in-memory entry is replaced only if at least one of the two commands was needed and
		// both that ran succeeded.
		if (isUpdateRequired) {
			stateAdminObject.updateInMemoryStateUserAccess(stateUserAccess);
		}
	}

	public void analyzeModifyStateUserAccess(drContext context, drStateAdminObject stateAdminObject,
			drStateUserAccess stateUserAccess, drStateUserAccess currentStateUserAccess, StringBuilder mqlCommand)
			throws drApplicationException {
		// Same two-step diff as modifyStateUserAccess. Each needed command is appended to the
		// caller's buffer with a semicolon, and a step with nothing to do is dropped.
		StringBuilder tempQuery = getModifyPolicyStateStringBuilder(stateAdminObject);
		boolean isUpdateRequired = false;
		if (getRemoveDetailsForModifyStateUserAccess(tempQuery, stateUserAccess, currentStateUserAccess)) {
			isUpdateRequired = true;
		}

		if (isUpdateRequired) {
			mqlCommand.append(tempQuery.toString());
			mqlCommand.append(";");
		}

		// The flag is reset so that the add step is judged on its own, independently of the remove
		// step.
		tempQuery = getModifyPolicyStateStringBuilder(stateAdminObject);
		isUpdateRequired = false;
		if (getAddDetailsForModifyStateUserAccess(context, tempQuery, stateUserAccess, currentStateUserAccess)) {
			isUpdateRequired = true;
		}

		if (isUpdateRequired) {
			mqlCommand.append(tempQuery.toString());
			mqlCommand.append(";");
		}
	}

	/**
	 * Builds an add command holding only the permissions not already held, plus each qualifier
	 * that differs from the current entry. Returns true only if something new was written.
	 * Example: wanted read,modify,show and current read,show give add  user "U" modify with a
	 * trailing space, and the method returns true.
	 */
	public boolean getAddDetailsForModifyStateUserAccess(drContext context, StringBuilder mqlCommand,
			drStateUserAccess stateUserAccess, drStateUserAccess currentStateUserAccess)
			throws drApplicationException {
		boolean isAddRequired = false;
		// Add
		mqlCommand.append("add ");
		if (stateUserAccess.isRevoke()) {
			mqlCommand.append("revoke").append(" ");
		}
		if (stateUserAccess.isLogin()) {
			mqlCommand.append("login").append(" ");
		}
		if (stateUserAccess.isOwner() || stateUserAccess.isPublic()) {
			mqlCommand.append(" \"");
		} else {
			mqlCommand.append(" user \"");
		}
		mqlCommand.append(escape(stateUserAccess.getName()));
		mqlCommand.append("\" ");
		if (stateUserAccess.getKey() != null && !stateUserAccess.getKey().isEmpty()) {
			mqlCommand.append("key \"");
			mqlCommand.append(escape(stateUserAccess.getKey()));
			mqlCommand.append("\" ");
		}
		// Permissions
		if (!stateUserAccess.getPermissions().isEmpty()) {
			ArrayList<String> addPermissions = new ArrayList<String>();
			for (String permission : stateUserAccess.getPermissions()) {
				if (!currentStateUserAccess.getPermissions().contains(permission)) {
					addPermissions.add(permission);
				}
			}
			// Only new permissions mark the add as required. Repeating the existing ones in the
			// else branch keeps the command well formed but does not set the flag.
			if (!addPermissions.isEmpty()) {
				mqlCommand.append(drUsefulFunctions.joinArrayList(addPermissions, ","));
				mqlCommand.append(" ");
				isAddRequired = true;
			} else {
				// Add at least existing permissions
				mqlCommand.append(drUsefulFunctions.joinArrayList(currentStateUserAccess.getPermissions(), ","));
				mqlCommand.append(" ");
			}
		}
		// Organization
		if (!stateUserAccess.getOrganisation().equals(currentStateUserAccess.getOrganisation())) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getOrganisation()));
			mqlCommand.append("\"");
			mqlCommand.append(" organization ");
			isAddRequired = true;
		}
		// Only where the server supports the owner selectable
		if (doesStateUserOwnerSelectableExist(context)
				&& !stateUserAccess.getOwner().equals(currentStateUserAccess.getOwner())) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getOwner()));
			mqlCommand.append("\"");
			mqlCommand.append(" owner ");
			isAddRequired = true;
		}
		if (!stateUserAccess.getProject().equals(currentStateUserAccess.getProject())) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getProject()));
			mqlCommand.append("\"");
			mqlCommand.append(" project ");
			isAddRequired = true;
		}
		if (doesStateUserReserveSelectableExist(context)
				&& !stateUserAccess.getReserve().equals(currentStateUserAccess.getReserve())) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getReserve()));
			mqlCommand.append("\"");
			mqlCommand.append(" reserve ");
			isAddRequired = true;
		}
		if (doesStateUserMaturitySelectableExist(context)
				&& !stateUserAccess.getMaturity().equals(currentStateUserAccess.getMaturity())) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getMaturity()));
			mqlCommand.append("\"");
			mqlCommand.append(" maturity ");
			isAddRequired = true;
		}
		// Category
		if (doesStateUserCategorySelectableExist(context)
				&& !stateUserAccess.getCategory().equals(currentStateUserAccess.getCategory())) {
			mqlCommand.append("\"");
			mqlCommand.append(escape(stateUserAccess.getCategory()));
			mqlCommand.append("\"");
			mqlCommand.append(" category ");
			isAddRequired = true;
		}
		// Filter
		if (!stateUserAccess.getFilter().equals(currentStateUserAccess.getFilter())) {
			mqlCommand.append("filter \"");
			mqlCommand.append(escape(stateUserAccess.getFilter()));
			mqlCommand.append("\" ");
			isAddRequired = true;
		}
		return isAddRequired;
	}

	/**
	 * Builds a remove command listing the permissions the current entry has but the wanted one
	 * lacks. Returns true only if there are any. Example: current read,modify,show and wanted read
	 * give a command listing modify and show, and true is returned.
	 */
	public boolean getRemoveDetailsForModifyStateUserAccess(StringBuilder mqlCommand,
			drStateUserAccess stateUserAccess, drStateUserAccess currentStateUserAccess)
			throws drApplicationException {
		boolean isRemoveRequired = false;
		// Remove
		mqlCommand.append("remove ");
		if (stateUserAccess.isRevoke()) {
			mqlCommand.append("revoke").append(" ");
		}
		if (stateUserAccess.isLogin()) {
			mqlCommand.append("login").append(" ");
		}
		if (stateUserAccess.isOwner() || stateUserAccess.isPublic()) {
			mqlCommand.append(" \"");
		} else {
			mqlCommand.append(" user \"");
		}
		mqlCommand.append(escape(stateUserAccess.getName()));
		mqlCommand.append("\" ");
		if (stateUserAccess.getKey() != null && !stateUserAccess.getKey().isEmpty()) {
			mqlCommand.append("key \"");
			mqlCommand.append(escape(stateUserAccess.getKey()));
			mqlCommand.append("\" ");
		}
		// Remove permissions that are not required
		if (!currentStateUserAccess.getPermissions().isEmpty()) {
			ArrayList<String> removePermissions = new ArrayList<String>();
			for (String permission : currentStateUserAccess.getPermissions()) {
				if (!stateUserAccess.getPermissions().contains(permission)) {
					removePermissions.add(permission);
				}
			}
			if (!removePermissions.isEmpty()) {
				mqlCommand.append(drUsefulFunctions.joinArrayList(removePermissions, ","));
				mqlCommand.append(" ");
				isRemoveRequired = true;
				// The removed permissions are taken out of the list that
				// currentStateUserAccess.getPermissions() returns. When that is the entry's own
				// list, the add step that follows does not repeat them when it falls back to the
				// existing permissions.
				for (String removePermission : removePermissions) {
					currentStateUserAccess.getPermissions().remove(removePermission);
				}
			}
		}
		return isRemoveRequired;
	}

	// Remove a specified user key
	public void removeUser(drContext context, StringBuilder mqlCommand, drStateUserAccess stateUserAccess,
			drStateUserAccess currentStateUserAccess) throws drApplicationException {
		// Appends a full removal (all) of the user and key to a builder that must already hold a
		// modify-policy-state prefix, then runs the whole builder at once. Public and owner are
		// detected by name here, not by isPublic or isOwner. The in-memory state is not changed.
		mqlCommand.append("remove ");
		if (stateUserAccess.isRevoke()) {
			mqlCommand.append("revoke").append(" ");
		}
		if (stateUserAccess.isLogin()) {
			mqlCommand.append("login").append(" ");
		}
		if (!stateUserAccess.getName().equals("public") && !stateUserAccess.getName().equals("owner")) {
			mqlCommand.append(" user ");
		}
		mqlCommand.append(" \"");
		mqlCommand.append(escape(stateUserAccess.getName()));
		mqlCommand.append("\" ");
		// Only an empty key skips the key clause; getKey must not be null here.
		if (!stateUserAccess.getKey().equals("")) {
			mqlCommand.append(" key \"");
			mqlCommand.append(escape(stateUserAccess.getKey()));
			mqlCommand.append("\" ");
		}
		mqlCommand.append(" all ");

		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove User: " + stateUserAccess.getName() + ", with key: "
					+ stateUserAccess.getKey() + "\n" + "Error: " + ex.getMessage(), ex);
		}
	}

	// Signatures

	public void addStateSignature(drContext context, drStateAdminObject stateAdminObject,
			drSignatureAdminObject stateSignature) throws drApplicationException {
		// Runs the add-signature text built by the batch method, then records the signature on the
		// state in memory. Memory is updated only after the command succeeds.
		StringBuilder mqlCommand = new StringBuilder();
		addStateSignature(context, stateAdminObject, stateSignature, mqlCommand);
		try {
			context.getResultFromMQLCommand(mqlCommand.toString(), false);
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to add State user access using mql " + mqlCommand + ". Error: "
					+ ex.getMessage(), ex);
		}
		// Add to local memory
		stateAdminObject.updateInMemoryStateSignature(stateSignature);
	}

	public void addStateSignature(drContext context, drStateAdminObject stateAdminObject,
			drSignatureAdminObject stateSignature, StringBuilder mqlCommand) throws drApplicationException {
		// Appends add signature "name", then each non-empty approve, reject, ignore, branch and
		// filter clause. Example: signature Review with approve Manager gives the state prefix
		// plus  add signature "Review" approve "Manager". The text reaches the caller's buffer
		// only if at least one clause was written, and no semicolon is added here.
		StringBuilder tempQuery = new StringBuilder();
		boolean isChanged = false;
		tempQuery = getModifyPolicyStateStringBuilder(stateAdminObject);
		tempQuery.append(" add signature \"");
		tempQuery.append(escape(stateSignature.getName()));
		tempQuery.append("\" ");
		if (stateSignature.getUserApprove() != null && !stateSignature.getUserApprove().isEmpty()) {
			tempQuery.append("approve \"");
			tempQuery.append(escape(stateSignature.getUserApprove()));
			tempQuery.append("\" ");
			isChanged = true;
		}
		if (stateSignature.getUserReject() != null && !stateSignature.getUserReject().isEmpty()) {
			tempQuery.append("reject \"");
			tempQuery.append(escape(stateSignature.getUserReject()));
			tempQuery.append("\" ");
			isChanged = true;
		}
		if (stateSignature.getUserIgnore() != null && !stateSignature.getUserIgnore().isEmpty()) {
			tempQuery.append("ignore \"");
			tempQuery.append(escape(stateSignature.getUserIgnore()));
			tempQuery.append("\" ");
			isChanged = true;
		}
		if (stateSignature.getBranch() != null && !stateSignature.getBranch().isEmpty()) {
			tempQuery.append("branch \"");
			tempQuery.append(escape(stateSignature.getBranch()));
			tempQuery.append("\" ");
			isChanged = true;
		}
		if (stateSignature.getFilter() != null && !stateSignature.getFilter().isEmpty()) {
			tempQuery.append("filter \"");
			tempQuery.append(escape(stateSignature.getFilter()));
			tempQuery.append("\"");
			isChanged = true;
		}
		if (isChanged) {
			mqlCommand.append(tempQuery.toString());
		}
	}

	// Remove State Signature
	public void removeStateSignature(drContext context, drPolicyAdminObject adminPolicyObject,
			drStateAdminObject stateAdminObject, drSignatureAdminObject stateSignature)
			throws drApplicationException {
		// Runs the remove-signature command, then drops the signature from the state in memory
		// once it succeeds.
		StringBuilder mqlCommand = new StringBuilder();
		removeStateSignature(context, adminPolicyObject, stateAdminObject, stateSignature, mqlCommand);
		try {
			context.getResultFromMQLCommand(mqlCommand.toString(), false);
		} catch (MatrixException ex) {
			throw new drApplicationException(
					"Failed to Remove State signature using mql " + mqlCommand + ". Error: " + ex.getMessage(), ex);
		}
		// Remove from local memory
		stateAdminObject.removeInMemoryStateSignature(stateSignature);
	}

	public void removeStateSignature(drContext context, drPolicyAdminObject adminPolicyObject,
			drStateAdminObject stateAdminObject, drSignatureAdminObject stateSignature, StringBuilder mqlCommand)
			throws drApplicationException {
		StringBuilder tempQuery = new StringBuilder();
		// Appends the state prefix plus remove signature "name" to the caller's buffer with no
		// semicolon. The policy argument plays no part in the text.
		tempQuery = getModifyPolicyStateStringBuilder(stateAdminObject);
		tempQuery.append(" remove signature \"");
		tempQuery.append(escape(stateSignature.getName()));
		tempQuery.append("\" ");
		if (tempQuery.length() > 0) {
			mqlCommand.append(tempQuery.toString());
		}
	}

	public void modifyStateSignature(drContext context, drStateAdminObject stateAdminObject,
			drSignatureAdminObject stateSignature) throws drApplicationException {
		// Looks up the signature on the state by name. An existing one is diffed; a missing one is
		// added in full.
		drSignatureAdminObject currentStateSignature = stateAdminObject.getSignature(stateSignature.getName());
		if (currentStateSignature != null) {
			modifyStateSignature(context, stateAdminObject, stateSignature, currentStateSignature);
		} else {
			// Does not exist yet
			addStateSignature(context, stateAdminObject, stateSignature);
		}
	}

	public void analyzeModifyStateSignature(drContext context, drStateAdminObject stateAdminObject,
			drSignatureAdminObject stateSignature, StringBuilder mqlCommand) throws drApplicationException {
		// A semicolon follows the diffed text only when the diff wrote something. For a new
		// signature a semicolon always follows the add text.
		drSignatureAdminObject currentStateSignature = stateAdminObject.getSignature(stateSignature.getName());
		if (currentStateSignature != null) {
			if (analyzeModifyStateSignature(context, stateAdminObject, stateSignature, currentStateSignature,
					mqlCommand)) {
				mqlCommand.append(";");
			}
		} else {
			// Does not exist yet
			addStateSignature(context, stateAdminObject, stateSignature, mqlCommand);
			mqlCommand.append(";");
		}
	}

	public void modifyStateSignature(drContext context, drStateAdminObject stateAdminObject,
			drSignatureAdminObject stateSignature, drSignatureAdminObject currentStateSignature)
			throws drApplicationException {
		// Builds the prefix plus signature "name", then the remove and add pairs for each
		// differing field. The command runs, and memory is updated, only when at least one field
		// differs.
		StringBuilder mqlCommand = getModifyPolicyStateStringBuilder(stateAdminObject);
		mqlCommand.append("signature \"");
		mqlCommand.append(escape(stateSignature.getName()));
		mqlCommand.append("\" ");
		if (getMQLDetailsForModifyStateSignature(mqlCommand, stateSignature, currentStateSignature)) {
			try {
				context.getResultFromMQLCommand(mqlCommand.toString(), false);
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to update State user access using mql " + mqlCommand
						+ ". Error: " + ex.getMessage(), ex);
			}
			stateAdminObject.updateInMemoryStateSignature(stateSignature);
		}
	}

	/**
	 * Batch form of the signature diff. The text goes to the caller's buffer only when a field
	 * differs, and the returned flag tells the caller whether to end it with a semicolon.
	 */
	public boolean analyzeModifyStateSignature(drContext context, drStateAdminObject stateAdminObject,
			drSignatureAdminObject stateSignature, drSignatureAdminObject currentStateSignature,
			StringBuilder mqlCommand) throws drApplicationException {
		boolean isChanged = false;
		StringBuilder tempQuery = new StringBuilder();
		tempQuery = getModifyPolicyStateStringBuilder(stateAdminObject);
		tempQuery.append("signature \"");
		tempQuery.append(escape(stateSignature.getName()));
		tempQuery.append("\" ");
		if (getMQLDetailsForModifyStateSignature(tempQuery, stateSignature, currentStateSignature)) {
			mqlCommand.append(tempQuery.toString());
			isChanged = true;
		}
		return isChanged;
	}

	/**
	 * Handles approve, ignore, reject and branch in that order. A field that differs removes the
	 * current value, then adds the wanted one if it is non-empty. Example: current approve Manager
	 * and wanted Lead give remove approve "Manager" add approve "Lead"; a wanted empty value gives
	 * only the remove.
	 */
	public boolean getMQLDetailsForModifyStateSignature(StringBuilder mqlCommand,
			drSignatureAdminObject stateSignature, drSignatureAdminObject currentStateSignature) {
		boolean isUpdateRequired = false;
		if (!stateSignature.getUserApprove().equals(currentStateSignature.getUserApprove())) {
			mqlCommand.append(" remove approve \"");
			mqlCommand.append(escape(currentStateSignature.getUserApprove()));
			mqlCommand.append("\" ");
			if (stateSignature.getUserApprove() != null && !stateSignature.getUserApprove().isEmpty()) {
				mqlCommand.append("add approve \"");
				mqlCommand.append(escape(stateSignature.getUserApprove()));
				mqlCommand.append("\" ");
			}
			isUpdateRequired = true;
		}
		if (!stateSignature.getUserIgnore().equals(currentStateSignature.getUserIgnore())) {
			mqlCommand.append(" remove ignore \"");
			mqlCommand.append(escape(currentStateSignature.getUserIgnore()));
			mqlCommand.append("\" ");
			if (stateSignature.getUserIgnore() != null && !stateSignature.getUserIgnore().isEmpty()) {
				mqlCommand.append("add ignore \"");
				mqlCommand.append(escape(stateSignature.getUserIgnore()));
				mqlCommand.append("\" ");
			}
			isUpdateRequired = true;
		}
		if (!stateSignature.getUserReject().equals(currentStateSignature.getUserReject())) {
			mqlCommand.append(" remove reject \"");
			mqlCommand.append(escape(currentStateSignature.getUserReject()));
			mqlCommand.append("\" ");
			if (stateSignature.getUserReject() != null && !stateSignature.getUserReject().isEmpty()) {
				mqlCommand.append("add reject \"");
				mqlCommand.append(escape(stateSignature.getUserReject()));
				mqlCommand.append("\" ");
			}
			isUpdateRequired = true;
		}

		if (!stateSignature.getBranch().equals(currentStateSignature.getBranch())) {
			mqlCommand.append(" remove branch \"");
			mqlCommand.append(escape(currentStateSignature.getBranch()));
			mqlCommand.append("\" ");
			if (stateSignature.getBranch() != null && !stateSignature.getBranch().isEmpty()) {
				mqlCommand.append("add branch \"");
				mqlCommand.append(escape(stateSignature.getBranch()));
				mqlCommand.append("\" ");
			}
			isUpdateRequired = true;
		}
		// A differing filter writes remove filter, followed by add filter "expr" when the wanted
		// filter is non-empty.
		if (!stateSignature.getFilter().equals(currentStateSignature.getFilter())) {
			mqlCommand.append(" remove filter ");
			if (stateSignature.getFilter() != null && !stateSignature.getFilter().isEmpty()) {
				mqlCommand.append("add filter \"");
				mqlCommand.append(escape(stateSignature.getFilter()));
				mqlCommand.append("\" ");
			}
			isUpdateRequired = true;
		}
		return isUpdateRequired;
	}

	/**
	 * Runs print policy "name" select command dump | and splits the output on the pipe into a
	 * list. retrieve uses it with type and format to read governed types and allowed formats.
	 */
	public static ArrayList<String> fetchListsFromDb(drContext context, String command, String name)
			throws drApplicationException, MatrixException {
		ArrayList<String> items = new ArrayList<String>();
		items = context.getResultFromMQLCommandAsList(
				"print policy " + "\"" + name + "\" select " + command + " dump |", "\\|", false);
		return items;
	}

	/**
	 * Opens a Policy handle, delegates to retrieve(context, Policy) and closes the handle. A
	 * MatrixException is wrapped with the policy name; a drApplicationException from the inner
	 * retrieve passes through unchanged.
	 */
	public static drPolicyAdminObject retrieve(drContext context, String name) throws drApplicationException {
		try {
			Policy policy = new Policy(name);
			policy.open(context.context);
			drPolicyAdminObject adminPolicy = retrieve(context, policy);
			policy.close(context.context);
			return adminPolicy;
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to retrieve policy: " + name + "\nError: " + ex.getMessage(), ex);
		}
	}

	// Retrieve
	public static drPolicyAdminObject retrieve(drContext context, Policy policy)
			throws MatrixException, drApplicationException {
		// Builds a full object from several queries. The whole print output goes to
		// drStateAdminObject.retrieve to parse states, sequence comes from the Policy API, hidden,
		// description and allState come from one select, store from another, types and formats
		// from fetchListsFromDb, and state symbolic names from policy property values.
		String[] selectables = { "hidden", "description", "allState" };
		String name = policy.getName();

		// whole policy
		ArrayList<String> wholePolicy = context.getResultFromMQLCommandAsList("print policy " + "\"" + name + "\"");

		String sequence = policy.getSequence(context.context);
		HashMap<String, String> results = selectMqlCommandWithResults(context, "policy", name, selectables, "#SPLIT#");
		// Boolean.parseBoolean returns true only for a case-insensitive true, so a missing or
		// other value becomes false.
		boolean hidden = Boolean.parseBoolean(results.get("hidden"));
		boolean allState = Boolean.parseBoolean(results.get("allState"));
		String description = results.get("description");
		selectables = new String[] { "store" };
		results = selectMqlCommandWithResults(context, "policy", name, selectables, "#SPLIT#");
		String store = results.get("store");

		ArrayList<String> governedTypes = fetchListsFromDb(context, "type", name);
		ArrayList<String> allowedFormats = fetchListsFromDb(context, "format", name);

		// Retrieve state symbolic names.
		HashMap<String, String> symbolicNames = drAdminObject.getSelectables(context, name, "policy", "property.value");

		ArrayList<drStateAdminObject> states = drStateAdminObject.retrieve(context, name, symbolicNames, wholePolicy);
		drPolicyAdminObject drPolicy = new drPolicyAdminObject(description, sequence, store, hidden, name, allState);
		// Set the governed types.
		drPolicy.setGovernedTypes(governedTypes);
		// Set the allowed formats.
		drPolicy.setAllowedFormats(allowedFormats);
		// Set users at policy level using allstate
		ArrayList<HashMap<String, String>> allStateUserInfoList = drStateAdminObject.getUserInformation(name, "allstate",
				context);
		drPolicy.setUserInfoList(allStateUserInfoList); // Set userInfolist at
														// policy abstraction
														// level
		drAllStateAdminObject allStateAdminObject = new drAllStateAdminObject("allstate", drPolicy.getUserInfoList(),
				drPolicy.getUserAccessList());
		states.add(allStateAdminObject);

		// Set the states.
		drPolicy.setStates(states);
		// Set the Symbolic Name.
		String symbolicName = drAdminObject.fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.policy);
		// Without a stored symbolic name, the default is policy_ plus the name with every
		// whitespace character removed. Example: Design Policy becomes policy_DesignPolicy.
		if (symbolicName.equals("")) {
			symbolicName = "policy_" + name;
			symbolicName = symbolicName.replaceAll("\\s", "");
		}
		drPolicy.setSymbolicName(symbolicName);
		// Property values are loaded only when the static includeProperty flag is on.
		if (includeProperty) {
			ArrayList<drPropertyAdminObject> propertyValues = drAdminObject.getPropertyValues(context, "policy", name,
					"#SPLIT#");
			drPolicy.setPropertyValues(propertyValues);
		}
		return drPolicy;
	}

	/**
	 * Retrieves each policy returned by Policy.getPolicies(context, true) through the full
	 * per-policy retrieve. The cost grows by several MQL queries per policy.
	 */
	public static ArrayList<drPolicyAdminObject> retrieve(drContext context) throws MatrixException, drApplicationException {
		ArrayList<drPolicyAdminObject> policies = new ArrayList<drPolicyAdminObject>();
		PolicyList pList = Policy.getPolicies(context.context, true);

		for (Policy policy: pList) {
			drPolicyAdminObject drPolicy = retrieve(context, policy);
			policies.add(drPolicy);
		}
		return policies;
	}

	// Returns true if the design object differs from the actual database object
	@Override
	public boolean hasBeenModified(drContext context) throws drApplicationException {
		try {
			drPolicyAdminObject drPolicy = retrieve(context, getName());
			if (isEqualTo(drPolicy, context)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			throw new drApplicationException("Error finding if policy has been modified " + getName(), ex);
		}
	}

	private boolean isEqualTo(drPolicyAdminObject drPolicy, drContext context) throws drApplicationException {
		// Checks in a fixed order and stops at the first mismatch: trimmed description, sequence
		// and store, then the hidden flag, the type, format and state counts, then format and type
		// membership, then states by position.
		if (!getDescription().trim().equals(drPolicy.getDescription().trim())) {
			setAnalyzeResults("database Object description=" + drPolicy.getDescription() + "designer Object description="
					+ getDescription());
			return false;
		}
		if (!getSequence().trim().equals(drPolicy.getSequence().trim())) {
			setAnalyzeResults("database Object sequence=" + drPolicy.getSequence() + "designer Object sequence="
					+ getSequence());
			return false;
		}
		if (!getStore().trim().equals(drPolicy.getStore().trim())) {
			setAnalyzeResults("database Object Store=" + drPolicy.getStore() + "designer Object store=" + getStore());
			return false;
		}

		if (isHidden() != drPolicy.isHidden()) {
			setAnalyzeResults("database Object hidden=" + drPolicy.isHidden() + "designer Object hidden=" + isHidden());
			return false;
		}
		if (getGovernedTypes().size() != drPolicy.getGovernedTypes().size()) {
			setAnalyzeResults("database Object governedTypesSize=" + drPolicy.getGovernedTypes().size()
					+ "designer Object governedTypesSize=" + getGovernedTypes().size());
			return false;
		}
		if (getAllowedFormats().size() != drPolicy.getAllowedFormats().size()) {
			setAnalyzeResults("database Object allowedFormatsSize=" + drPolicy.getAllowedFormats().size()
					+ "designer Object AllowedFormatsSize=" + getAllowedFormats().size());
			return false;
		}
		if (getStates().size() != drPolicy.getStates().size()) {
			setAnalyzeResults("database Object statesSize=" + drPolicy.getStates().size() + "designer Object statesSize="
					+ getStates().size());
			return false;
		}

		// At each index, the database element at that position must be in this list and this
		// element must be in the database list. Example: this [A,B] and database [B,C]: at index
		// 0, B is in this list but A is not in the database list, so database object missing
		// format=A is recorded.
		for (int i = 0; i < getAllowedFormats().size(); i++) {
			String currentFormat = getAllowedFormats().get(i);
			String dbFormat = drPolicy.getAllowedFormats().get(i);
			if (!getAllowedFormats().contains(dbFormat)) {
				setAnalyzeResults("designer object missing format=" + dbFormat);
				return false;
			}
			if (!drPolicy.getAllowedFormats().contains(currentFormat)) {
				setAnalyzeResults("database object missing format=" + currentFormat);
				return false;
			}
		}
		for (int i = 0; i < getGovernedTypes().size(); i++) {
			String currentType = getGovernedTypes().get(i);
			String dbType = drPolicy.getGovernedTypes().get(i);
			if (!getGovernedTypes().contains(dbType)) {
				setAnalyzeResults("designer object missing type=" + dbType);
				return false;
			}
			if (!drPolicy.getGovernedTypes().contains(currentType)) {
				setAnalyzeResults("database object missing type=" + currentType);
				return false;
			}
		}

		// States are compared pairwise by position, so the same states in another order count as a
		// change. The allstate entry sits last on the retrieved side. The policy name is passed so
		// the state comparison can use it.
		for (int i = 0; i < getStates().size(); i++) {
			if (!getStates().get(i).isEqualTo(drPolicy.getStates().get(i), context, getName())) {
				setAnalyzeResults("database state: " + drPolicy.getStates().get(i).getName()
						+ " does not match designer state: " + getStates().get(i).getName());
				return false;
			}
		}
		return true;
	}

	public void addPolicyStateTrigger(drContext context, drStateAdminObject stateAdminObject,
			drTriggerAdminObject triggerAdminObject) throws drApplicationException {
		// Does nothing for a null state. The in-memory trigger is recorded inside the try, right
		// after the command, so memory changes only when the command succeeds.
		if (stateAdminObject != null) {
			StringBuilder addTriggerString = new StringBuilder();
			addPolicyStateTrigger(context, stateAdminObject, triggerAdminObject, addTriggerString);
			try {
				context.getResultFromMQLCommand(addTriggerString.toString());
				stateAdminObject.updateInMemoryStateTrigger(triggerAdminObject);
			} catch (MatrixException ex) {
				throw new drApplicationException("unable to add trigger to state: " + stateAdminObject + "for policy: "
						+ getName() + "\nError: " + ex.getMessage(), ex);
			}
		}
	}

	public void addPolicyStateTrigger(drContext context, drStateAdminObject stateAdminObject,
			drTriggerAdminObject triggerAdminObject, StringBuilder addTriggerString) throws drApplicationException {
		// Appends escape modify policy "P" state "S" add trigger, the trigger type, the program
		// type, then the quoted program and input, with no semicolon. Unlike
		// getModifyPolicyStateStringBuilder, this always writes the state keyword, even for the
		// allstate entry.
		if (stateAdminObject != null) {
			addTriggerString.append("escape modify policy \"");
			addTriggerString.append(escape(getName()));
			addTriggerString.append("\" ");
			addTriggerString.append("state \"");
			addTriggerString.append(escape(stateAdminObject.getName()));
			addTriggerString.append("\" ");
			addTriggerString.append("add trigger ");
			addTriggerString.append(escape(triggerAdminObject.getTriggerType()));
			addTriggerString.append(" ");
			addTriggerString.append(escape(triggerAdminObject.getProgramType()));
			addTriggerString.append(" \"");
			addTriggerString.append(escape(triggerAdminObject.getProgramName()));
			addTriggerString.append("\" input \"");
			addTriggerString.append(escape(triggerAdminObject.getInput()));
			addTriggerString.append("\"");
		}
	}

	public void removePolicyStateTrigger(drContext context, drStateAdminObject stateAdminObject,
			drTriggerAdminObject triggerAdminObject) throws drApplicationException {
		// Both exception types are rewrapped with the policy and state names. The in-memory
		// trigger is dropped only after the command succeeds.
		StringBuilder mqlCommand = new StringBuilder();
		removePolicyStateTrigger(context, stateAdminObject, triggerAdminObject, mqlCommand);
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			stateAdminObject.removeInMemoryStateTrigger(triggerAdminObject);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove trigger from policy: " + getName() + " on state: "
					+ stateAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove trigger from policy: " + getName() + " on state: "
					+ stateAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
		}
	}

	public void removePolicyStateTrigger(drContext context, drStateAdminObject stateAdminObject,
			drTriggerAdminObject triggerAdminObject, StringBuilder mqlCommand) throws drApplicationException {
		// The remove command names the trigger by trigger type and program type only; program name
		// and input are not part of it.
		mqlCommand.append("escape modify policy \"");
		mqlCommand.append(escape(getName()));
		mqlCommand.append("\" ");
		mqlCommand.append("state \"");
		mqlCommand.append(escape(stateAdminObject.getName()));
		mqlCommand.append("\" ");
		mqlCommand.append("remove trigger ");
		mqlCommand.append(escape(triggerAdminObject.getTriggerType()));
		mqlCommand.append(" ");
		mqlCommand.append(escape(triggerAdminObject.getProgramType()));
	}

	public void modifyPolicyStateTrigger(drContext context, drStateAdminObject stateAdminObject,
			drTriggerAdminObject triggerAdminObject) throws drApplicationException {
		// A changed trigger is replaced by two separate commands, remove then add. If the add
		// fails, the state is left without that trigger.
		if (checkModifyPolicyStateTrigger(context, stateAdminObject, triggerAdminObject)) {
			removePolicyStateTrigger(context, stateAdminObject, triggerAdminObject);
			addPolicyStateTrigger(context, stateAdminObject, triggerAdminObject);
		}
	}

	public boolean checkModifyPolicyStateTrigger(drContext context, drStateAdminObject stateAdminObject,
			drTriggerAdminObject triggerAdminObject) throws drApplicationException {
		boolean isChanged = true;

		// Looks up the current trigger by trigger type and program type and reports a change
		// unless it matches the wanted one. The lookup result is used directly, so the trigger
		// must already exist on the state.
		drTriggerAdminObject currentTriggerAdminObject = stateAdminObject
				.getTrigger(triggerAdminObject.getTriggerType(), triggerAdminObject.getProgramType());
		if (currentTriggerAdminObject.matches(triggerAdminObject)) {
			isChanged = false;
		}
		return isChanged;
	}

	public void analyzeModifyPolicyStateTrigger(drContext context, drStateAdminObject stateAdminObject,
			drTriggerAdminObject triggerAdminObject, StringBuilder mqlCommand) throws drApplicationException {
		// Appends the remove and add commands, each ended by a semicolon, only when
		// checkModifyPolicyStateTrigger reports a change.
		if (checkModifyPolicyStateTrigger(context, stateAdminObject, triggerAdminObject)) {
			removePolicyStateTrigger(context, stateAdminObject, triggerAdminObject, mqlCommand);
			mqlCommand.append(";");
			addPolicyStateTrigger(context, stateAdminObject, triggerAdminObject, mqlCommand);
			mqlCommand.append(";");
		}
	}

	// Save Symbolic Name for State
	public void saveStateSymbolicName(drContext context, String stateSymbolicName, String stateName)
			throws drApplicationException {
		try {
			// Stores the state symbolic name as a policy property whose name is the symbolic name
			// and whose value is the state name. retrieve reads policy property values when it
			// looks up state symbolic names.
			context.getResultFromMQLCommand("escape add property \"" + escape(stateSymbolicName) + "\" on policy \""
					+ escape(getName()) + "\" value \"" + escape(stateName) + "\"", false);
		} catch (Exception ex) {
			throw new drApplicationException(
					"Unable to create symbolicName for state: " + stateName + ": " + ex.getMessage(), ex);
		}
	}

	// Add Policy
	public static drPolicyAdminObject addPolicy(drContext context, String name, String description, String sequence,
			String store, boolean hidden, boolean allState) throws drApplicationException {
		// Builds escape add policy "name" with the optional description, hidden or !hidden,
		// allState with owner none and public none, sequence and store. Example: name P, sequence
		// A,B,C, nothing else set gives escape add policy "P"  !hidden sequence "A,B,C". It
		// returns a new object with empty type, format and state lists.
		StringBuilder commandBuilder = new StringBuilder();
		commandBuilder.append("escape add policy \"");
		commandBuilder.append(escape(name));
		commandBuilder.append("\"  ");
		if (description != null && !description.isEmpty()) {
			commandBuilder.append("description \"");
			commandBuilder.append(escape(description));
			commandBuilder.append("\" ");
		}
		// The hidden setting is always written explicitly, either hidden or !hidden, so the new
		// policy's visibility never depends on a server default.
		if (hidden) {
			commandBuilder.append("hidden ");
		} else {
			commandBuilder.append("!hidden ");
		}
		if (allState) {
			commandBuilder.append("allState ");
			commandBuilder.append("owner none ");
			commandBuilder.append("public none ");
		}
		if (sequence != null && !sequence.isEmpty()) {
			commandBuilder.append("sequence \"");
			commandBuilder.append(escape(sequence));
			commandBuilder.append("\" ");
		}
		if ((store != null) && (!store.isEmpty())) {
			commandBuilder.append(" store \"");
			commandBuilder.append(escape(store));
			commandBuilder.append("\" ");
		}
		try {
			context.getResultFromMQLCommand(commandBuilder.toString());
			return new drPolicyAdminObject(description, sequence, store, hidden, name, allState);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add policy: " + name + "\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add policy: " + name + "\nError: " + ex.getMessage(), ex);
		}

	}

	// Modify basics
	public void modifyBasics(drContext context, drPolicyAdminObject policyAdminObject) throws drApplicationException {
		// Diffs the basics against policyAdminObject. When any differ, one command runs, and then
		// description, store, sequence and hidden are copied into this object.
		StringBuilder commandBuilder = new StringBuilder();
		boolean modified = false;
		modified = checkModifyBasics(commandBuilder, policyAdminObject, modified);
		try {
			if (modified) {
				context.getResultFromMQLCommand(commandBuilder.toString());
				updatePolicyBasicsInMemory(policyAdminObject);
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to modify policy: " + getName() + "\nError: " + ex.getMessage(),
					ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to modify policy: " + getName() + "\nError: " + ex.getMessage(),
					ex);
		}
	}

	public boolean checkModifyBasics(StringBuilder commandBuilder, drPolicyAdminObject policyAdminObject,
			boolean modified) {
		// Always writes the prefix, then one clause for each basic that differs. The return value
		// is the incoming modified value or'ed with any difference, so callers run the text only
		// when it is true. Example: only hidden changing to true gives escape modify policy "P"
		// hidden.
		commandBuilder.append("escape modify policy \"");
		commandBuilder.append(escape(this.getName()));
		commandBuilder.append("\" ");
		if (!this.getDescription().equals(policyAdminObject.getDescription())) {
			commandBuilder.append("description \"");
			commandBuilder.append(escape(policyAdminObject.getDescription()));
			commandBuilder.append("\" ");
			modified = true;
		}
		if (this.isHidden() != policyAdminObject.isHidden()) {
			if (policyAdminObject.isHidden()) {
				commandBuilder.append("hidden ");
			} else {
				commandBuilder.append("!hidden ");
			}
			modified = true;
		}
		// Turning allstate on also sets owner none and public none in the same command.
		if (this.isAllState() != policyAdminObject.isAllState()) {
			if (policyAdminObject.isAllState()) {
				commandBuilder.append("add allstate ");
				commandBuilder.append("owner none ");
				commandBuilder.append("public none ");
			} else {
				commandBuilder.append("remove allstate ");
			}
			modified = true;
		}

		if (!this.getSequence().equals(policyAdminObject.getSequence())) {
			commandBuilder.append("sequence \"");
			commandBuilder.append(escape(policyAdminObject.getSequence()));
			commandBuilder.append("\" ");
			modified = true;
		}

		if (!this.getStore().equals(policyAdminObject.getStore())) {
			commandBuilder.append(" store \"");
			commandBuilder.append(escape(policyAdminObject.getStore()));
			commandBuilder.append("\" ");
			modified = true;
		}
		return modified;
	}

	// Adds a state, before the specified state if one is given
	public void addState(drContext context, drStateAdminObject stateAdminObject) throws drApplicationException {
		// A state already present in memory by name is skipped without any command. Otherwise the
		// add runs and the object is appended to the states list.
		if (getState(stateAdminObject.getName()) == null) {
			StringBuilder commandBuilder = new StringBuilder();
			addState(context, stateAdminObject, commandBuilder);
			try {
				context.getResultFromMQLCommand(commandBuilder.toString());
				updateInMemoryAddState(stateAdminObject);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to add state: " + stateAdminObject.getName() + "on policy: "
						+ this.getName() + "\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to add state: " + stateAdminObject.getName() + "on policy: "
						+ this.getName() + "\nError: " + ex.getMessage(), ex);
			}
		}
	}

	public void addState(drContext context, drStateAdminObject stateAdminObject, StringBuilder commandBuilder)
			throws drApplicationException {
		if (getState(stateAdminObject.getName()) == null) {
			// With a non-empty getBefore the command ends before "B"; otherwise the new state is
			// added without a position. Nothing is appended if the state already exists in memory.
			if (!stateAdminObject.getBefore().isEmpty()) {
				commandBuilder.append("escape modify policy \"");
				commandBuilder.append(escape(this.getName()));
				commandBuilder.append("\" add state \"");
				commandBuilder.append(escape(stateAdminObject.getName()));
				commandBuilder.append("\" before \"");
				commandBuilder.append(escape(stateAdminObject.getBefore()));
				commandBuilder.append("\"");
			} else {
				commandBuilder.append("escape modify policy \"");
				commandBuilder.append(escape(this.getName()));
				commandBuilder.append("\" add state \"");
				commandBuilder.append(escape(stateAdminObject.getName()));
				commandBuilder.append("\"");
			}
		}
	}

	public void modifyStateBasics(drContext context, drStateAdminObject stateAdminObject)
			throws drApplicationException {
		StringBuilder addStateStringBuilder = new StringBuilder();
		boolean changed = false;
		// Runs the diff command only when a flag differs. This method does not update the
		// in-memory state.
		changed = checkModifyStateBasics(stateAdminObject, addStateStringBuilder, changed);
		if (changed) {
			try {
				context.getResultFromMQLCommand(addStateStringBuilder.toString());
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to modify state: " + stateAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
			}

		}
	}

	// set if basic is different
	public boolean checkModifyStateBasics(drStateAdminObject stateAdminObject, StringBuilder addStateStringBuilder,
			boolean changed) {
		// Does a state exist with the same name.
		drStateAdminObject currentStateAdminObject = getState(stateAdminObject.getName());
		// Writes the prefix into the caller's builder whenever the state exists, even if nothing
		// differs. It then appends version, checkouthistory, promote, minorrevision or
		// majorrevision with true or false for each differing flag. Example: promote changing from
		// false to true gives escape modify policy "P" state "S" promote true.
		if (currentStateAdminObject != null) {
			addStateStringBuilder.append("escape modify policy \"");
			addStateStringBuilder.append(escape(this.getName()));
			addStateStringBuilder.append("\" ");
			addStateStringBuilder.append("state \"");
			addStateStringBuilder.append(escape(stateAdminObject.getName()));
			addStateStringBuilder.append("\"");
			if (currentStateAdminObject.isVersionable() != stateAdminObject.isVersionable()) {
				addStateStringBuilder.append(" version ");
				addStateStringBuilder.append(stateAdminObject.isVersionable());
				changed = true;
			}
			if (currentStateAdminObject.isHistory() != stateAdminObject.isHistory()) {
				addStateStringBuilder.append(" checkouthistory ");
				addStateStringBuilder.append(stateAdminObject.isHistory());
				changed = true;
			}
			if (currentStateAdminObject.isPromote() != stateAdminObject.isPromote()) {
				addStateStringBuilder.append(" promote ");
				addStateStringBuilder.append(stateAdminObject.isPromote());
				changed = true;
			}
			if (currentStateAdminObject.isMinorRevisionable() != stateAdminObject.isMinorRevisionable()) {
				addStateStringBuilder.append(" minorrevision ");
				addStateStringBuilder.append(stateAdminObject.isMinorRevisionable());
				changed = true;
			}
			if (currentStateAdminObject.isMajorRevisionable() != stateAdminObject.isMajorRevisionable()) {
				addStateStringBuilder.append(" majorrevision ");
				addStateStringBuilder.append(stateAdminObject.isMajorRevisionable());
				changed = true;
			}
		}
		return changed;
	}

	// set if basic is different
	public boolean checkModifyStateBasics(drStateAdminObject stateAdminObject, StringBuilder mqlCommand) {
		// Batch variant. It builds in a scratch builder and appends to the caller's buffer only
		// when a flag changed, with no semicolon. A state not yet in memory produces nothing.
		boolean changed = false;
		StringBuilder addStateStringBuilder = new StringBuilder();
		// Does a state exist with the same name.
		drStateAdminObject currentStateAdminObject = getState(stateAdminObject.getName());
		if (currentStateAdminObject != null) {
			addStateStringBuilder.append("escape modify policy \"");
			addStateStringBuilder.append(escape(this.getName()));
			addStateStringBuilder.append("\" ");
			addStateStringBuilder.append("state \"");
			addStateStringBuilder.append(escape(stateAdminObject.getName()));
			addStateStringBuilder.append("\"");
			if (currentStateAdminObject.isVersionable() != stateAdminObject.isVersionable()) {
				addStateStringBuilder.append(" version ");
				addStateStringBuilder.append(stateAdminObject.isVersionable());
				changed = true;
			}
			if (currentStateAdminObject.isHistory() != stateAdminObject.isHistory()) {
				addStateStringBuilder.append(" checkouthistory ");
				addStateStringBuilder.append(stateAdminObject.isHistory());
				changed = true;
			}
			if (currentStateAdminObject.isPromote() != stateAdminObject.isPromote()) {
				addStateStringBuilder.append(" promote ");
				addStateStringBuilder.append(stateAdminObject.isPromote());
				changed = true;
			}
			if (currentStateAdminObject.isMinorRevisionable() != stateAdminObject.isMinorRevisionable()) {
				addStateStringBuilder.append(" minorrevision ");
				addStateStringBuilder.append(stateAdminObject.isMinorRevisionable());
				changed = true;
			}
			if (currentStateAdminObject.isMajorRevisionable() != stateAdminObject.isMajorRevisionable()) {
				addStateStringBuilder.append(" majorrevision ");
				addStateStringBuilder.append(stateAdminObject.isMajorRevisionable());
				changed = true;
			}
		}
		if (changed) {
			mqlCommand.append(addStateStringBuilder.toString());
		}
		return changed;
	}

	// Adds a state with its basic properties
	public void addStateBasics(drContext context, drStateAdminObject stateAdminObject) throws drApplicationException {
		// Runs one add-state command carrying all five flags, then appends the state to memory if
		// its name is not already there.
		StringBuilder addStateStringBuilder = new StringBuilder();
		addStateStringBuilder = addStateBasics(context, stateAdminObject, addStateStringBuilder);
		try {
			context.getResultFromMQLCommand(addStateStringBuilder.toString());
			updateInMemoryAddState(stateAdminObject);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add state: " + stateAdminObject.getName() + "\nError: "
					+ ex.getMessage(), ex);

		}
	}

	public StringBuilder addStateBasics(drContext context, drStateAdminObject stateAdminObject,
			StringBuilder addStateStringBuilder) throws drApplicationException {
		boolean versionable = stateAdminObject.isVersionable();
		boolean minorRevisionable = stateAdminObject.isMinorRevisionable();
		boolean majorRevisionable = stateAdminObject.isMajorRevisionable();
		boolean promote = stateAdminObject.isPromote();
		boolean history = stateAdminObject.isHistory();
		// Writes every flag explicitly and does not check whether the state exists. Example:
		// escape modify policy "P" add state "S" version true minorrevision false majorrevision
		// true promote true checkouthistory false. Returns the builder it received.
		addStateStringBuilder.append("escape modify policy \"");
		addStateStringBuilder.append(escape(this.getName()));
		addStateStringBuilder.append("\" add ");
		addStateStringBuilder.append("state \"");
		addStateStringBuilder.append(escape(stateAdminObject.getName()));
		addStateStringBuilder.append("\" version ");
		addStateStringBuilder.append(versionable);
		addStateStringBuilder.append(" minorrevision ");
		addStateStringBuilder.append(minorRevisionable);
		addStateStringBuilder.append(" majorrevision ");
		addStateStringBuilder.append(majorRevisionable);
		addStateStringBuilder.append(" promote ");
		addStateStringBuilder.append(promote);
		addStateStringBuilder.append(" checkouthistory ");
		addStateStringBuilder.append(history);

		return addStateStringBuilder;
	}

	// Removes a state
	public void removeState(drContext context, String stateName) throws drApplicationException {
		// Runs remove state and then drops the state from memory. A name not held in memory is
		// simply skipped in memory.
		StringBuilder removeStateStringBuilder = new StringBuilder();
		removeState(context, stateName, removeStateStringBuilder);
		try {
			context.getResultFromMQLCommand(removeStateStringBuilder.toString());
			updateInMemoryRemoveState(stateName);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove state: " + "'" + stateName + "'" + " from policy: " + "'"
					+ this.getName() + "'" + "\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove state: " + "'" + stateName + "'" + " from policy: " + "'"
					+ this.getName() + "'" + "\nError: " + ex.getMessage(), ex);
		}
	}

	public void removeState(drContext context, String stateName, StringBuilder removeStateStringBuilder)
			throws drApplicationException {
		removeStateStringBuilder.append("escape modify policy \"");
		removeStateStringBuilder.append(escape(this.getName()));
		removeStateStringBuilder.append("\" remove state \"");
		removeStateStringBuilder.append(escape(stateName));
		removeStateStringBuilder.append("\"");
	}

	// Does a state exist with the same name.
	public boolean hasState(String stateName) {
		// Same name match as getState, but a null name throws a NullPointerException instead of
		// returning false.
		for (drStateAdminObject stateAdminObject : getStates()) {
			if (stateName.equals(stateAdminObject.getName())) {
				return true;
			}
		}
		return false;
	}

	// Add the state to the local list
	private void updateInMemoryAddState(drStateAdminObject stateAdminObject) {
		// Does a state exist with the same name.
		if (getState(stateAdminObject.getName()) == null) {
			// Only a name not already present is appended, so repeated adds keep one entry per
			// name.
			getStates().add(stateAdminObject);
		}
	}

	private void updateInMemoryRemoveState(String stateName) {
		drStateAdminObject stateAdminObject = getState(stateName);
		if (stateAdminObject != null) {
			getStates().remove(stateAdminObject);
		}
	}

	public drPolicyAdminObject clonePolicyAdminObject() {
		// Copies only the basic fields, passing the raw fields so nulls stay null. The copy starts
		// with empty type, format and state lists and no user information.
		return new drPolicyAdminObject(description, sequence, store, hidden, getName(), allState);
	}

	// Update Basics in local memory
	private void updatePolicyBasicsInMemory(drPolicyAdminObject policyAdminObject) {
		// allState is not copied here; modifyBasics sends its change in the command only.
		setDescription(policyAdminObject.getDescription());
		setStore(policyAdminObject.getStore());
		setSequence(policyAdminObject.getSequence());
		setHidden(policyAdminObject.isHidden());
	}

	// Remove Policy Types
	public void removePolicyTypes(drContext context, ArrayList<String> policyTypesToRemove)
			throws drApplicationException {
		// Null or empty lists do nothing. All types go into one command, and the in-memory list
		// drops each type only after the command succeeds.
		if ((policyTypesToRemove != null) && (policyTypesToRemove.size() > 0)) {
			StringBuilder removePolicyTypeStringBuilder = new StringBuilder();
			removePolicyTypes(context, policyTypesToRemove, removePolicyTypeStringBuilder);
			try {
				context.getResultFromMQLCommand(removePolicyTypeStringBuilder.toString());
				updateInMemoryRemovePolicyTypes(policyTypesToRemove);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to remove types   from policy :" + getName() + "'"
						+ "\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to remove types   from policy : " + getName() + "'"
						+ "\nError: " + ex.getMessage(), ex);
			}
		}
	}

	public void removePolicyTypes(drContext context, ArrayList<String> policyTypesToRemove,
			StringBuilder removePolicyTypeStringBuilder) throws drApplicationException {
		if ((policyTypesToRemove != null) && (policyTypesToRemove.size() > 0)) {
			removePolicyTypeStringBuilder.append("escape modify policy \"");
			removePolicyTypeStringBuilder.append(escape(this.getName()));
			removePolicyTypeStringBuilder.append("\" ");
			// Example: types A and B give escape modify policy "P"  remove type "A"  remove type
			// "B".
			for (String policyTypeToRemove : policyTypesToRemove) {
				removePolicyTypeStringBuilder.append(" remove type \"");
				removePolicyTypeStringBuilder.append(escape(policyTypeToRemove));
				removePolicyTypeStringBuilder.append("\" ");
			}
		}
	}

	// Add Policy Types
	public void addPolicyTypes(drContext context, ArrayList<String> policyTypesAddList) throws drApplicationException {
		if ((policyTypesAddList != null) && (policyTypesAddList.size() > 0)) {
			StringBuilder addPolicyTypeStringBuilder = new StringBuilder();
			addPolicyTypes(context, policyTypesAddList, addPolicyTypeStringBuilder);
			try {
				context.getResultFromMQLCommand(addPolicyTypeStringBuilder.toString());
				updateInMemoryAddPolicyTypes(policyTypesAddList);
			} catch (drApplicationException ex) {
				throw new drApplicationException(
						"Unable to add type from policy: " + getName() + "'" + "\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to add type from policy: " + getName() + "'" + "\nError: " + ex.getMessage(), ex);
			}
		}
	}

	public void addPolicyTypes(drContext context, ArrayList<String> policyTypesAddList,
			StringBuilder addPolicyTypeStringBuilder) throws drApplicationException {
		if ((policyTypesAddList != null) && (policyTypesAddList.size() > 0)) {
			addPolicyTypeStringBuilder.append("escape modify policy \"");
			addPolicyTypeStringBuilder.append(escape(this.getName()));
			addPolicyTypeStringBuilder.append("\" ");
			// Add clauses carry no trailing space. Example: escape modify policy "P"  add type "A"
			// add type "B".
			for (String policyTypeToAdd : policyTypesAddList) {
				addPolicyTypeStringBuilder.append(" add type \"");
				addPolicyTypeStringBuilder.append(escape(policyTypeToAdd));
				addPolicyTypeStringBuilder.append("\"");
			}
		}
	}

	public void removePolicyFormats(drContext context, ArrayList<String> policyFormatsRemovaList)
			throws drApplicationException {
		// Same pattern as the type removal: one command for the whole list, with memory updated
		// only on success.
		if ((policyFormatsRemovaList != null) && (policyFormatsRemovaList.size() > 0)) {
			StringBuilder removePolicyFormatStringBuilder = new StringBuilder();
			removePolicyFormats(context, policyFormatsRemovaList, removePolicyFormatStringBuilder);
			try {
				context.getResultFromMQLCommand(removePolicyFormatStringBuilder.toString());
				updateInMemoryRemovePolicyFormats(policyFormatsRemovaList);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to remove formats   from policy :" + getName() + "'"
						+ "\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to remove formats   from policy : " + getName() + "'"
						+ "\nError: " + ex.getMessage(), ex);
			}
		}
	}

	public void analyzeRemovePolicyFormats(drContext context, ArrayList<String> policyFormatsRemovaList,
			StringBuilder mqlCommand) throws drApplicationException {
		// Appends the format removal with a semicolon only when the list is non-empty, and leaves
		// the in-memory formats unchanged.
		if ((policyFormatsRemovaList != null) && (policyFormatsRemovaList.size() > 0)) {
			removePolicyFormats(context, policyFormatsRemovaList, mqlCommand);
			mqlCommand.append(";");
		}
	}

	public void removePolicyFormats(drContext context, ArrayList<String> policyFormatsRemovaList,
			StringBuilder removePolicyFormatStringBuilder) throws drApplicationException {
		if ((policyFormatsRemovaList != null) && (policyFormatsRemovaList.size() > 0)) {
			removePolicyFormatStringBuilder.append("escape modify policy \"");
			removePolicyFormatStringBuilder.append(escape(this.getName()));
			removePolicyFormatStringBuilder.append("\" ");
			for (String policyFormatToRemove : policyFormatsRemovaList) {
				removePolicyFormatStringBuilder.append(" remove format \"");
				removePolicyFormatStringBuilder.append(escape(policyFormatToRemove));
				removePolicyFormatStringBuilder.append("\" ");
			}
		}
	}

	// Add Policy formats
	public void addPolicyFormats(drContext context, ArrayList<String> policyFormatsAddList)
			throws drApplicationException {
		if ((policyFormatsAddList != null) && (policyFormatsAddList.size() > 0)) {
			StringBuilder addPolicyFormatStringBuilder = new StringBuilder();
			addPolicyFormats(context, policyFormatsAddList, addPolicyFormatStringBuilder);
			try {
				context.getResultFromMQLCommand(addPolicyFormatStringBuilder.toString());
				updateInMemoryAddPolicyFormats(policyFormatsAddList);
			} catch (drApplicationException ex) {
				throw new drApplicationException(
						"Unable to add format from policy: " + getName() + "'" + "\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to add format from policy: " + getName() + "'" + "\nError: " + ex.getMessage(), ex);
			}
		}
	}

	public void addPolicyFormats(drContext context, ArrayList<String> policyFormatsAddList,
			StringBuilder addPolicyFormatStringBuilder) throws drApplicationException {
		if ((policyFormatsAddList != null) && (policyFormatsAddList.size() > 0)) {
			addPolicyFormatStringBuilder.append("escape modify policy \"");
			addPolicyFormatStringBuilder.append(escape(this.getName()));
			addPolicyFormatStringBuilder.append("\" ");
			for (String policyFormatToAdd : policyFormatsAddList) {
				addPolicyFormatStringBuilder.append(" add format \"");
				addPolicyFormatStringBuilder.append(escape(policyFormatToAdd));
				addPolicyFormatStringBuilder.append("\"");
			}
		}
	}

	/**
	 * ArrayList.remove(Object) drops only the first equal entry, so each listed name removes one
	 * occurrence.
	 */
	private void updateInMemoryRemovePolicyTypes(ArrayList<String> policyTypesToRemove) {
		if ((policyTypesToRemove != null) && (policyTypesToRemove.size() > 0)) {
			for (String policyTypeToRemove : policyTypesToRemove) {
				getGovernedTypes().remove(policyTypeToRemove);
			}
		}
	}

	private void updateInMemoryRemovePolicyFormats(ArrayList<String> policyFormatsToRemove) {
		if ((policyFormatsToRemove != null) && (policyFormatsToRemove.size() > 0)) {
			for (String policyFormatToRemove : policyFormatsToRemove) {
				getAllowedFormats().remove(policyFormatToRemove);
			}
		}
	}

	private void updateInMemoryAddPolicyTypes(ArrayList<String> policyTypesAddList) {
		if ((policyTypesAddList != null) && (policyTypesAddList.size() > 0)) {
			// Names are appended without a duplicate check, so adding an existing type lists it
			// twice.
			for (String policyTypeToAdd : policyTypesAddList) {
				getGovernedTypes().add(policyTypeToAdd);
			}
		}
	}

	private void updateInMemoryAddPolicyFormats(ArrayList<String> policyFormatsAddList) {
		if ((policyFormatsAddList != null) && (policyFormatsAddList.size() > 0)) {
			for (String policyFormatToAdd : policyFormatsAddList) {
				// Formats are appended the same way, with no duplicate check.
				getAllowedFormats().add(policyFormatToAdd);
			}
		}
	}

	@Override
	public String getAdminType() {
		return "policy";
	}

	public int printPolicyAccessForExcel(drContext context, String[] args) throws drApplicationException {
		try {
			// args[0] is the policy name and args[1] the output path. An optional args[4] lists
			// access names, comma-separated or All, and a non-empty args[5] replaces the dashed
			// separator. The rows come from this object's states in memory; the policy name is
			// used only in the file name. Returns 1 on success.
			String policy = args[0];
			String logFileName = args[1];
			String accessValue = "";

			if (args.length >= 5) {
				accessValue = args[4];
			}

			// The separator line goes under the heading and after each state's rows.
			String seperator = "--------------------------------------------";
			if (args.length >= 6 && !"".equals(args[5])) {
				seperator = args[5];

			}

			// Example: reports/INPUTPOLICYNAME.txt with policy Design becomes reports/Design.txt.
			if (logFileName.contains("INPUTPOLICYNAME")) {
				logFileName = logFileName.replace("INPUTPOLICYNAME", policy);
			}

			ArrayList<String> accessValues = new ArrayList<String>();

			// Example: args[4] set to read,show gives two permission columns in that order. A
			// missing, empty or All value gives the 32 columns of POLICY_ACCESS_ALL.
			if (accessValue == null || accessValue.isEmpty() || "All".equalsIgnoreCase(accessValue)) {
				String temp = POLICY_ACCESS_ALL;
				accessValues.addAll(Arrays.asList(temp.split(",")));
			} else {
				accessValues.addAll(Arrays.asList(accessValue.split(",")));
			}

			StringBuilder accessBuilder = new StringBuilder();

			buildHeading(context, seperator, accessBuilder, accessValues);

			buildStateUserAccess(seperator, accessBuilder, accessValues);

			File logFileDirectory = new File(logFileName);

			// Only missing parent directories are created; an existing file is left for
			// WriteToFile to handle.
			if (!logFileDirectory.exists()) {
				try {
					if (logFileDirectory.getParentFile() != null) {
						logFileDirectory.getParentFile().mkdirs();
					}
				} catch (Exception ex) {
					throw new drApplicationException(
							"Failed to export access report as cannot create the directory " + logFileName);
				}
			}

			if (logFileName != null && !logFileName.isEmpty()) {
				// Writes the report, then prints the path and steps for pasting the text into the
				// spreadsheet template.
				drUsefulFunctions.WriteToFile(accessBuilder.toString(), logFileName);
				System.out.println("Output created in: '" + logFileName + "'");
				System.out.println("To view in excel follow the steps below:");
				System.out.println("1, Open '" + logFileName + "' and copy all text");
				System.out.println("2, Open PolicyAccessDisplayTemplate.xlsx and paste text at cell A1");
				System.out.println("3, Note: you may need to expand row 5 height");
			}
		} catch (drApplicationException ex) {
			throw ex;
		}
		return 1;
	}

	private void buildHeading(drContext drcontext, String seperator, StringBuilder accessBuilder,
			ArrayList<String> accessValues) throws drApplicationException {
		try {
			// The first lines record the run time, in the default locale and time zone, and the
			// server's version output. Three line breaks then separate these from the table.
			accessBuilder.append("Run on " + new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z").format(new Date()));
			accessBuilder.append("\n");
			accessBuilder.append("MQL '" + drcontext.getResultFromMQLCommand("version", false) + "' found");
			accessBuilder.append("\n\n\n");
			// One tab-separated header row: State, User, Key, Filter, one column per access value,
			// then Revoke through Category. buildUserAccess must write its cells in the same
			// order.
			accessBuilder.append("State\tUser\tKey\tFilter\t");

			for (String access : accessValues) {
				accessBuilder.append(access).append("\t");
			}
			accessBuilder.append("Revoke\tLogin\tOrganisation\tProject\tOwner\tReserve\tMaturity\tLocal Filter\tCategory");

			accessBuilder.append("\n");
			accessBuilder.append(seperator).append("\n");
		} catch (drApplicationException ex) {
			throw ex;
		} catch (MatrixException ex) {
			throw new drApplicationException("Error creating policy access report headers. Error : " + ex.getMessage());
		}
	}

	private void buildStateUserAccess(String seperator, StringBuilder accessBuilder, ArrayList<String> accessValues)
			throws drApplicationException {
		// Writes one row per user access per state, in getStates order, including an allstate
		// entry when one is held. A separator follows each state even when it has no rows.
		ArrayList<drStateAdminObject> states = getStates();
		for (drStateAdminObject state : states) {
			ArrayList<drStateUserAccess> accesses = state.getUserAccessList();
			for (drStateUserAccess access : accesses) {
				buildUserAccess(access, state.getName(), accessBuilder, accessValues);
			}
			accessBuilder.append(seperator).append("\n");
		}
	}

	private void buildUserAccess(drStateUserAccess access, String name, StringBuilder accessBuilder,
			ArrayList<String> accessValues) throws drApplicationException {
		// Cells follow the heading order: state, user, key, filter, the access columns, revoke,
		// login, organisation, project, owner, reserve, maturity, local filter and category.
		accessBuilder.append(name).append("\t");
		accessBuilder.append(access.getName()).append("\t"); // User
		accessBuilder.append(access.getKey()).append("\t"); // Key
		accessBuilder.append(access.getFilter()).append("\t"); // Filter
		ArrayList<String> permissions = access.getPermissions();

		// Writes one TRUE or FALSE cell per requested access value, in heading order. A requested
		// value the permissions do not hold (nor "all") prints FALSE.
		for (String value : accessValues) {
			if (permissions.contains(value) || permissions.contains("all")) {
				accessBuilder.append("TRUE").append("\t");
			} else {
				accessBuilder.append("FALSE").append("\t");
			}
		}

		// append revoke
		if (access.getRevoke().equalsIgnoreCase("TRUE")) {
			accessBuilder.append("TRUE").append("\t");
		} else {
			accessBuilder.append("FALSE").append("\t");
		}

		if (access.getLogin().equalsIgnoreCase("TRUE")) {
			accessBuilder.append("TRUE").append("\t");
		} else {
			accessBuilder.append("FALSE").append("\t");
		}

		checkForBlank(access.getOrganisation(), accessBuilder);
		checkForBlank(access.getProject(), accessBuilder);
		checkForBlank(access.getOwner(), accessBuilder);
		checkForBlank(access.getReserve(), accessBuilder);
		checkForBlank(access.getMaturity(), accessBuilder);
		// The local filter is written as is, while the other qualifiers go through checkForBlank.
		accessBuilder.append(access.getLocalFilter()).append("\t");
		checkForBlank(access.getCategory(), accessBuilder);
		accessBuilder.append("\n");
	}

	private void checkForBlank(String value, StringBuilder accessBuilder) {
		// An empty value prints any, and a null value throws a NullPointerException.
		if (value.isEmpty()) {
			accessBuilder.append("any").append("\t");
		} else {
			accessBuilder.append(value).append("\t");
		}
	}

	public ArrayList<HashMap<String, String>> getUserInfoList() {
		// Lazily creates an empty list so that getUserAccessList can iterate without a null check.
		if (userInfoList == null) {
			userInfoList = new ArrayList<HashMap<String, String>>();
		}
		return userInfoList;
	}

	public void setUserInfoList(ArrayList<HashMap<String, String>> userInfoList) {
		this.userInfoList = userInfoList;
	}

	public ArrayList<drStateUserAccess> getUserAccessList() {
		// Built once from userInfoList, one drStateUserAccess per map in the same order. Later
		// calls return the cached list even after setUserInfoList.
		if (userAccessList == null) {
			userAccessList = new ArrayList<drStateUserAccess>();
			for (HashMap<String, String> userInfoList : getUserInfoList()) {
				userAccessList.add(new drStateUserAccess(userInfoList));
			}
		}
		return userAccessList;
	}

	public void setUserAccessList(ArrayList<drStateUserAccess> userAccessList) {
		// Replacing this list bypasses the lazy build from userInfoList.
		this.userAccessList = userAccessList;
	}

}
