/*
 * Mirrors the permission flags of a matrix.db Access entry, plus its user, grantor and grant key,
 * as plain fields that can be read, set and converted. Data comes in either by copying an Access
 * in the constructor or by parsing a comma-separated list of names in setAccess. It goes out
 * either as such a list from getAccess or as a newly built Access from createAccessObject. In both
 * output paths allAccess is checked first, then noAccess, and either one overrides the individual
 * flags. accessMatches compares two instances flag by flag.
 */
package com.valrevex.drv6tools.common;

import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;

import matrix.db.Access;

/**
 * Each instance is a mutable value holder: the boolean flags start false and the strings null
 * until the copying constructor or a setter fills them.
 */
public class drAccess {
	/**
	 * The user and grantor are filled only by the copying constructor or their setters; no
	 * conversion or comparison method in this class reads them.
	 */
	private String user;
	private String grantor;
	/**
	 * The grant key is the only string passed back into an Access, and only by the all-access and
	 * individual-flag branches of createAccessObject.
	 */
	private String grantkey;
	/**
	 * Filled from Access.hasSignatureAccess in the copying constructor; getAccess,
	 * createAccessObject and accessMatches do not read it, so it stays only in this object.
	 */
	private boolean delegateSignature;
	private boolean readAccess;
	private boolean modifyAccess;
	private boolean deleteAccess;
	private boolean checkoutAccess;
	private boolean checkinAccess;
	private boolean lockAccess;
	private boolean unlockAccess;
	private boolean grantAccess;
	private boolean revokeAccess;
	private boolean changeOwnerAccess;
	private boolean createAccess;
	private boolean promoteAccess;
	private boolean demoteAccess;
	private boolean enableAccess;
	private boolean disableAccess;
	private boolean overrideAccess;
	private boolean scheduleAccess;
	private boolean reviseAccess;
	private boolean changeVaultAccess;
	private boolean changeNameAccess;
	private boolean changePolicyAccess;
	private boolean changeTypeAccess;
	private boolean fromConnectAccess;
	private boolean toConnectAccess;
	private boolean fromDisconnectAccess;
	private boolean toDisconnectAccess;
	private boolean freezeAccess;
	private boolean thawAccess;
	private boolean executeAccess;
	private boolean modifyFormAccess;
	private boolean viewFormAccess;
	private boolean showAccess;
	private boolean majorReviseAccess;
	/**
	 * When true, getAccess returns "all" and createAccessObject sets only the all-access flag and
	 * grant key, whatever the individual flags say.
	 */
	private boolean allAccess;
	/**
	 * Checked after allAccess; when it is set without allAccess, getAccess returns an empty string
	 * and createAccessObject sets only the no-access flag.
	 */
	private boolean noAccess;

	/**
	 * Leaves every flag false, so a following setAccess call only has to switch on the permissions
	 * it names.
	 */
	public drAccess() {
		
	}

	/**
	 * Reads each flag once from the given Access, so changes made to that Access afterwards are
	 * not seen here; a null argument throws NullPointerException on the first call.
	 */
	public drAccess(Access access) {
		this.user = access.getUser();
		this.grantor = access.getGrantor();
		this.grantkey = access.getGrantKey();
		this.delegateSignature = access.hasSignatureAccess();
		this.readAccess = access.hasReadAccess();
		this.modifyAccess = access.hasModifyAccess();
		this.deleteAccess = access.hasDeleteAccess();
		this.checkoutAccess = access.hasCheckoutAccess();
		this.checkinAccess = access.hasCheckinAccess();
		this.lockAccess = access.hasLockAccess();
		this.unlockAccess = access.hasUnlockAccess();
		this.grantAccess = access.hasGrantAccess();
		this.revokeAccess = access.hasRevokeAccess();
		this.changeOwnerAccess = access.hasChangeOwnerAccess();
		this.createAccess = access.hasCreateAccess();
		this.promoteAccess = access.hasPromoteAccess();
		this.demoteAccess = access.hasDemoteAccess();
		this.enableAccess = access.hasEnableAccess();
		this.disableAccess = access.hasDisableAccess();
		this.overrideAccess = access.hasOverrideAccess();
		this.scheduleAccess = access.hasScheduleAccess();
		this.reviseAccess = access.hasReviseAccess();
		this.changeVaultAccess = access.hasChangeVaultAccess();
		this.changeNameAccess = access.hasChangeNameAccess();
		this.changePolicyAccess = access.hasChangePolicyAccess();
		this.changeTypeAccess = access.hasChangeTypeAccess();
		this.fromConnectAccess = access.hasFromConnectAccess();
		this.toConnectAccess = access.hasToConnectAccess();
		this.fromDisconnectAccess = access.hasFromDisconnectAccess();
		this.toDisconnectAccess = access.hasToDisconnectAccess();
		this.freezeAccess = access.hasFreezeAccess();
		this.thawAccess = access.hasThawAccess();
		this.executeAccess = access.hasExecuteAccess();
		this.modifyFormAccess = access.hasModifyFormAccess();
		this.viewFormAccess = access.hasViewFormAccess();
		this.showAccess = access.hasShowAccess();
		this.majorReviseAccess = access.hasMajorReviseAccess();
		this.allAccess = access.hasAllAccess();
		this.noAccess = access.hasNoAccess();
	}

	/**
	 * Flag getters are named has... and string getters get...; each setter only assigns its own
	 * field and never touches allAccess or noAccess, so setting readAccess on an all-access object
	 * still leaves getAccess returning "all".
	 */
	public boolean hasAllAccess() {
		return allAccess;
	}

	public void setAllAccess(boolean allAccess) {
		this.allAccess = allAccess;
	}

	public boolean hasChangeVaultAccess() {
		return changeVaultAccess;
	}

	public void setChangeVaultAccess(boolean changeVaultAccess) {
		this.changeVaultAccess = changeVaultAccess;
	}

	public boolean hasChangeNameAccess() {
		return changeNameAccess;
	}

	public void setChangeNameAccess(boolean changeNameAccess) {
		this.changeNameAccess = changeNameAccess;
	}

	public boolean hasChangeOwnerAccess() {
		return changeOwnerAccess;
	}

	public void setChangeOwnerAccess(boolean changeOwnerAccess) {
		this.changeOwnerAccess = changeOwnerAccess;
	}

	public boolean hasChangePolicyAccess() {
		return changePolicyAccess;
	}

	public void setChangePolicyAccess(boolean changePolicyAccess) {
		this.changePolicyAccess = changePolicyAccess;
	}

	public boolean hasChangeTypeAccess() {
		return changeTypeAccess;
	}

	public void setChangeTypeAccess(boolean changeTypeAccess) {
		this.changeTypeAccess = changeTypeAccess;
	}

	public boolean hasCheckinAccess() {
		return checkinAccess;
	}

	public void setCheckinAccess(boolean checkinAccess) {
		this.checkinAccess = checkinAccess;
	}

	public boolean hasCheckoutAccess() {
		return checkoutAccess;
	}

	public void setCheckoutAccess(boolean checkoutAccess) {
		this.checkoutAccess = checkoutAccess;
	}

	public boolean hasCreateAccess() {
		return createAccess;
	}

	public void setCreateAccess(boolean createAccess) {
		this.createAccess = createAccess;
	}

	public boolean hasDelegateSignature() {
		return delegateSignature;
	}

	public void setDelegateSignature(boolean delegateSignature) {
		this.delegateSignature = delegateSignature;
	}

	public boolean hasDeleteAccess() {
		return deleteAccess;
	}

	public void setDeleteAccess(boolean deleteAccess) {
		this.deleteAccess = deleteAccess;
	}

	public boolean hasDemoteAccess() {
		return demoteAccess;
	}

	public void setDemoteAccess(boolean demoteAccess) {
		this.demoteAccess = demoteAccess;
	}

	public boolean hasDisableAccess() {
		return disableAccess;
	}

	public void setDisableAccess(boolean disableAccess) {
		this.disableAccess = disableAccess;
	}

	public boolean hasEnableAccess() {
		return enableAccess;
	}

	public void setEnableAccess(boolean enableAccess) {
		this.enableAccess = enableAccess;
	}

	public boolean hasExecuteAccess() {
		return executeAccess;
	}

	public void setExecuteAccess(boolean executeAccess) {
		this.executeAccess = executeAccess;
	}

	public boolean hasFreezeAccess() {
		return freezeAccess;
	}

	public void setFreezeAccess(boolean freezeAccess) {
		this.freezeAccess = freezeAccess;
	}

	public boolean hasFromConnectAccess() {
		return fromConnectAccess;
	}

	public void setFromConnectAccess(boolean fromConnectAccess) {
		this.fromConnectAccess = fromConnectAccess;
	}

	public boolean hasFromDisconnectAccess() {
		return fromDisconnectAccess;
	}

	public void setFromDisconnectAccess(boolean fromDisconnectAccess) {
		this.fromDisconnectAccess = fromDisconnectAccess;
	}

	public boolean hasGrantAccess() {
		return grantAccess;
	}

	public void setGrantAccess(boolean grantAccess) {
		this.grantAccess = grantAccess;
	}

	public String getGrantkey() {
		return grantkey;
	}

	public void setGrantkey(String grantkey) {
		this.grantkey = grantkey;
	}

	public String getGrantor() {
		return grantor;
	}

	public void setGrantor(String grantor) {
		this.grantor = grantor;
	}

	public boolean hasLockAccess() {
		return lockAccess;
	}

	public void setLockAccess(boolean lockAccess) {
		this.lockAccess = lockAccess;
	}

	public boolean hasMajorReviseAccess() {
		return majorReviseAccess;
	}

	public void setMajorReviseAccess(boolean majorReviseAccess) {
		this.majorReviseAccess = majorReviseAccess;
	}

	public boolean hasModifyAccess() {
		return modifyAccess;
	}

	public void setModifyAccess(boolean modifyAccess) {
		this.modifyAccess = modifyAccess;
	}

	public boolean hasModifyFormAccess() {
		return modifyFormAccess;
	}

	public void setModifyFormAccess(boolean modifyFormAccess) {
		this.modifyFormAccess = modifyFormAccess;
	}

	public boolean hasNoAccess() {
		return noAccess;
	}

	public void setNoAccess(boolean noAccess) {
		this.noAccess = noAccess;
	}

	public boolean hasOverrideAccess() {
		return overrideAccess;
	}

	public void setOverrideAccess(boolean overrideAccess) {
		this.overrideAccess = overrideAccess;
	}

	public boolean hasPromoteAccess() {
		return promoteAccess;
	}

	public void setPromoteAccess(boolean promoteAccess) {
		this.promoteAccess = promoteAccess;
	}

	public boolean hasReadAccess() {
		return readAccess;
	}

	public void setReadAccess(boolean readAccess) {
		this.readAccess = readAccess;
	}

	public boolean hasReviseAccess() {
		return reviseAccess;
	}

	public void setReviseAccess(boolean reviseAccess) {
		this.reviseAccess = reviseAccess;
	}

	public boolean hasRevokeAccess() {
		return revokeAccess;
	}

	public void setRevokeAccess(boolean revokeAccess) {
		this.revokeAccess = revokeAccess;
	}

	public boolean hasScheduleAccess() {
		return scheduleAccess;
	}

	public void setScheduleAccess(boolean scheduleAccess) {
		this.scheduleAccess = scheduleAccess;
	}

	public boolean hasShowAccess() {
		return showAccess;
	}

	public void setShowAccess(boolean showAccess) {
		this.showAccess = showAccess;
	}

	public boolean hasThawAccess() {
		return thawAccess;
	}

	public void setThawAccess(boolean thawAccess) {
		this.thawAccess = thawAccess;
	}

	public boolean hasToConnectAccess() {
		return toConnectAccess;
	}

	public void setToConnectAccess(boolean toConnectAccess) {
		this.toConnectAccess = toConnectAccess;
	}

	public boolean hasToDisconnectAccess() {
		return toDisconnectAccess;
	}

	public void setToDisconnectAccess(boolean toDisconnectAccess) {
		this.toDisconnectAccess = toDisconnectAccess;
	}

	public boolean hasUnlockAccess() {
		return unlockAccess;
	}

	public void setUnlockAccess(boolean unlockAccess) {
		this.unlockAccess = unlockAccess;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public boolean hasViewFormAccess() {
		return viewFormAccess;
	}

	public void setViewFormAccess(boolean viewFormAccess) {
		this.viewFormAccess = viewFormAccess;
	}
	
	/**
	 * Switches flags on from a comma-separated list of lower-case permission names. It never
	 * switches a flag off, so calling it on an object that already has flags set adds to them.
	 * Tokens are matched exactly and case-sensitively, with no trimming: "read,checkout" sets
	 * readAccess and checkoutAccess, while in "read, checkout" the second token is " checkout" and
	 * matches nothing. A null or empty string leaves the object unchanged.
	 */
	public void setAccess(String access) {
		// A list rather than a set is used, so contains scans it linearly for each of the 33 names
		// checked below.
		ArrayList<String> accessList = new ArrayList<String>();
        if(access != null && !access.isEmpty()) {
            accessList.addAll(Arrays.asList(access.split(",")));
            // Compares the whole string, not a single token, ignoring case: "all" or "ALL" sets
            // allAccess, but "read,all" does not, and its "read" token still sets readAccess
            // below.
            if(access.equalsIgnoreCase("all")) {
	            setAllAccess(true);
            }
			// Each check is independent, so their order does not matter, and a repeated name such
			// as "read,read" just sets the same flag twice.
			if (accessList.contains("read")) { setReadAccess(true); }
			if (accessList.contains("modify")) { setModifyAccess(true); }
			if (accessList.contains("checkout")) { setCheckoutAccess(true); }
			if (accessList.contains("checkin")) { setCheckinAccess(true); }
			if (accessList.contains("lock")) { setLockAccess(true); }
			if (accessList.contains("unlock")) { setUnlockAccess(true); }
			if (accessList.contains("changeowner")) { setChangeOwnerAccess(true); }
			if (accessList.contains("promote")) { setPromoteAccess(true); }
			if (accessList.contains("demote")) { setDemoteAccess(true); }
			if (accessList.contains("schedule")) { setScheduleAccess(true); }
			if (accessList.contains("override")) { setOverrideAccess(true); }
			if (accessList.contains("enable")) { setEnableAccess(true); }
			if (accessList.contains("disable")) { setDisableAccess(true); }
			if (accessList.contains("create")) { setCreateAccess(true); }
			if (accessList.contains("revise")) { setReviseAccess(true); }
			if (accessList.contains("majorrevise")) { setMajorReviseAccess(true); }
			if (accessList.contains("changevault")) { setChangeVaultAccess(true); }
			if (accessList.contains("changename")) { setChangeNameAccess(true); }
			if (accessList.contains("changepolicy")) { setChangePolicyAccess(true); }
			if (accessList.contains("changetype")) { setChangeTypeAccess(true); }
			if (accessList.contains("fromconnect")) { setFromConnectAccess(true); }
			if (accessList.contains("toconnect")) { setToConnectAccess(true); }
			if (accessList.contains("fromdisconnect")) { setFromDisconnectAccess(true); }
			if (accessList.contains("todisconnect")) { setToDisconnectAccess(true); }
			if (accessList.contains("freeze")) { setFreezeAccess(true); }
			if (accessList.contains("thaw")) { setThawAccess(true); }
			if (accessList.contains("execute")) { setExecuteAccess(true); }
			if (accessList.contains("modifyform")) { setModifyFormAccess(true); }
			if (accessList.contains("viewform")) { setViewFormAccess(true); }
			if (accessList.contains("grant")) { setGrantAccess(true); }
			if (accessList.contains("revoke")) { setRevokeAccess(true); }
			if (accessList.contains("show")) { setShowAccess(true); }
			if (accessList.contains("delete")) { setDeleteAccess(true); }
        } 
	}
	
	/**
	 * Builds the reverse of setAccess from the same lower-case names, added in a fixed order and
	 * handed to joinArrayList with a "," separator. An object with only noAccess yields "", which
	 * setAccess ignores, so that flag cannot be restored by feeding the result back in. Here
	 * majorrevise comes between revise and changevault.
	 */
	public String getAccess() {
		ArrayList<String>accessList = new ArrayList<String>();
		// All-access wins over no-access and over every individual flag: with allAccess and
		// readAccess both true the result is just "all".
		if (hasAllAccess()) { return "all"; }
		// Returns before any flag is listed, so an object with noAccess and readAccess set still
		// gives an empty string.
		if (hasNoAccess()) { return ""; }
		if (hasReadAccess()) { accessList.add("read"); }
		if (hasModifyAccess()) { accessList.add("modify"); }
		if (hasCheckoutAccess()) { accessList.add("checkout"); }
		if (hasCheckinAccess()) { accessList.add("checkin"); }
		if (hasLockAccess()) { accessList.add("lock"); }
		if (hasUnlockAccess()) { accessList.add("unlock"); }
		if (hasChangeOwnerAccess()) { accessList.add("changeowner"); }
		if (hasPromoteAccess()) { accessList.add("promote"); }
		if (hasDemoteAccess()) { accessList.add("demote"); }
		if (hasScheduleAccess()) { accessList.add("schedule"); }
		if (hasOverrideAccess()) { accessList.add("override"); }
		if (hasEnableAccess()) { accessList.add("enable"); }
		if (hasDisableAccess()) { accessList.add("disable"); }		
		if (hasCreateAccess()) { accessList.add("create"); }
		if (hasReviseAccess()) { accessList.add("revise"); }
		if (hasMajorReviseAccess()) { accessList.add("majorrevise"); }
		if (hasChangeVaultAccess()) { accessList.add("changevault"); }
		if (hasChangeNameAccess()) { accessList.add("changename"); }
		if (hasChangePolicyAccess()) { accessList.add("changepolicy"); }
		if (hasChangeTypeAccess()) { accessList.add("changetype"); }
		if (hasFromConnectAccess()) { accessList.add("fromconnect"); }
		if (hasToConnectAccess()) { accessList.add("toconnect"); }
		if (hasFromDisconnectAccess()) { accessList.add("fromdisconnect"); }
		if (hasToDisconnectAccess()) { accessList.add("todisconnect"); }
		if (hasFreezeAccess()) { accessList.add("freeze"); }
		if (hasThawAccess()) { accessList.add("thaw"); }
		if (hasExecuteAccess()) { accessList.add("execute"); }
		if (hasModifyFormAccess()) { accessList.add("modifyform"); }
		if (hasViewFormAccess()) { accessList.add("viewform"); }
		if (hasGrantAccess()) { accessList.add("grant"); }
		if (hasRevokeAccess()) { accessList.add("revoke"); }
		if (hasShowAccess()) { accessList.add("show"); }
		if (hasDeleteAccess()) { accessList.add("delete"); }
		// For an object with no flags set, the list passed here is empty.
		return drUsefulFunctions.joinArrayList(accessList, ",");
	}
	
	/**
	 * Always returns a new Access; the user and grantor strings are never copied onto it. The
	 * branch order gives allAccess precedence, then noAccess, and only otherwise are the
	 * individual flags written.
	 */
	public Access createAccessObject() {
		Access accessObj = new Access();
		if (hasAllAccess()) {
			// Only the all-access flag and grant key are written in this branch; the individual
			// flags of this object are not passed on.
			accessObj.setAllAccess(hasAllAccess());
			accessObj.setGrantKey(getGrantkey());
		} else if (hasNoAccess()) {
			// The grant key is not passed in this branch, unlike the other two.
			accessObj.setNoAccess(hasNoAccess());
		} else {
			// Each individual flag is passed with its current value, false included, rather than
			// only the true ones.
			accessObj.setGrantKey(getGrantkey());
			accessObj.setReadAccess(hasReadAccess());
			accessObj.setModifyAccess(hasModifyAccess());
			accessObj.setCheckoutAccess(hasCheckoutAccess());
			accessObj.setCheckinAccess(hasCheckinAccess());
			accessObj.setLockAccess(hasLockAccess());
			accessObj.setUnlockAccess(hasUnlockAccess());
			accessObj.setChangeOwnerAccess(hasChangeOwnerAccess());
			accessObj.setPromoteAccess(hasPromoteAccess());
			accessObj.setDemoteAccess(hasDemoteAccess());
			accessObj.setScheduleAccess(hasScheduleAccess());
			accessObj.setOverrideAccess(hasOverrideAccess());
			accessObj.setEnableAccess(hasEnableAccess());
			accessObj.setDisableAccess(hasDisableAccess());
			accessObj.setCreateAccess(hasCreateAccess());
			accessObj.setReviseAccess(hasReviseAccess());
			accessObj.setChangeVaultAccess(hasChangeVaultAccess());
			accessObj.setChangeNameAccess(hasChangeNameAccess());
			accessObj.setChangePolicyAccess(hasChangePolicyAccess());
			accessObj.setChangeTypeAccess(hasChangeTypeAccess());
			accessObj.setFromConnectAccess(hasFromConnectAccess());
			accessObj.setToConnectAccess(hasToConnectAccess());
			accessObj.setFromDisconnectAccess(hasFromDisconnectAccess());
			accessObj.setToDisconnectAccess(hasToDisconnectAccess());
			accessObj.setFreezeAccess(hasFreezeAccess());
			accessObj.setThawAccess(hasThawAccess());
			accessObj.setExecuteAccess(hasExecuteAccess());
			accessObj.setModifyFormAccess(hasModifyFormAccess());
			accessObj.setViewFormAccess(hasViewFormAccess());
			accessObj.setGrantAccess(hasGrantAccess());
			accessObj.setRevokeAccess(hasRevokeAccess());
			accessObj.setShowAccess(hasShowAccess());
			accessObj.setDeleteAccess(hasDeleteAccess());
		}
		return accessObj;
	}
	
	/**
	 * Returns true only when every permission flag, allAccess and noAccess included, is equal in
	 * both objects, stopping at the first difference; user, grantor, grant key and
	 * delegateSignature are not compared. Raw flags are compared rather than the effective
	 * permission, so an object with allAccess and readAccess set does not match one with only
	 * allAccess, although getAccess gives "all" for both. A null argument throws
	 * NullPointerException at the first check.
	 */
	public boolean accessMatches(drAccess matchAccessObj) {
		if (hasAllAccess() != matchAccessObj.hasAllAccess()) { return false; } 
		if (hasNoAccess() != matchAccessObj.hasNoAccess()) { return false; } 
		if (hasReadAccess() != matchAccessObj.hasReadAccess()) { return false; } 
		if (hasModifyAccess() != matchAccessObj.hasModifyAccess()) { return false; }
		if (hasCheckoutAccess() != matchAccessObj.hasCheckoutAccess()) { return false; } 
		if (hasCheckinAccess() != matchAccessObj.hasCheckinAccess()) { return false; }
		if (hasLockAccess() != matchAccessObj.hasLockAccess()) { return false; } 
		if (hasUnlockAccess() != matchAccessObj.hasUnlockAccess()) { return false; }
		if (hasChangeOwnerAccess() != matchAccessObj.hasChangeOwnerAccess()) { return false; } 
		if (hasPromoteAccess() != matchAccessObj.hasPromoteAccess()) { return false; }
		if (hasDemoteAccess() != matchAccessObj.hasDemoteAccess()) { return false; } 
		if (hasScheduleAccess() != matchAccessObj.hasScheduleAccess()) { return false; }
		if (hasOverrideAccess() != matchAccessObj.hasOverrideAccess()) { return false; } 
		if (hasEnableAccess() != matchAccessObj.hasEnableAccess()) { return false; }
		if (hasDisableAccess() != matchAccessObj.hasDisableAccess()) { return false; } 
		if (hasCreateAccess() != matchAccessObj.hasCreateAccess()) { return false; }
		if (hasReviseAccess() != matchAccessObj.hasReviseAccess()) { return false; } 
		if (hasChangeVaultAccess() != matchAccessObj.hasChangeVaultAccess()) { return false; }
		if (hasChangeNameAccess() != matchAccessObj.hasChangeNameAccess()) { return false; } 
		if (hasChangePolicyAccess() != matchAccessObj.hasChangePolicyAccess()) { return false; }
		if (hasChangeTypeAccess() != matchAccessObj.hasChangeTypeAccess()) { return false; } 
		if (hasFromConnectAccess() != matchAccessObj.hasFromConnectAccess()) { return false; }
		if (hasToConnectAccess() != matchAccessObj.hasToConnectAccess()) { return false; } 
		if (hasFromDisconnectAccess() != matchAccessObj.hasFromDisconnectAccess()) { return false; }
		if (hasToDisconnectAccess() != matchAccessObj.hasToDisconnectAccess()) { return false; } 
		if (hasFreezeAccess() != matchAccessObj.hasFreezeAccess()) { return false; }
		if (hasThawAccess() != matchAccessObj.hasThawAccess()) { return false; } 
		if (hasExecuteAccess() != matchAccessObj.hasExecuteAccess()) { return false; }
		if (hasModifyFormAccess() != matchAccessObj.hasModifyFormAccess()) { return false; } 
		if (hasViewFormAccess() != matchAccessObj.hasViewFormAccess()) { return false; }
		if (hasGrantAccess() != matchAccessObj.hasGrantAccess()) { return false; } 
		if (hasRevokeAccess() != matchAccessObj.hasRevokeAccess()) { return false; }
		if (hasShowAccess() != matchAccessObj.hasShowAccess()) { return false; } 
		if (hasDeleteAccess() != matchAccessObj.hasDeleteAccess()) { return false; }
		// Major revise is checked last, after delete, but its place in the order does not change
		// the result.
		if (hasMajorReviseAccess() != matchAccessObj.hasMajorReviseAccess()) { return false; }
		return true;		
	}
		
}
