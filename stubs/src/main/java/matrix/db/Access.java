/* Stand-in for the ENOVIA API class matrix.db.Access, written for this project from its callers. */
package matrix.db;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One grant on a business object: the grantee (user), the grantor, the grant key and the access bits. A bit's
 * name is the MQL access name (read, modify, fromconnect ..., "none" for No, "all" for All).
 */
public class Access {

	String user = "";
	String grantor = "";
	private String grantKey = "";
	final Set<String> bits = new LinkedHashSet<>();

	public Access() {
	}

	Access(String user, String grantor, Collection<String> bits) {
		this.user = user;
		this.grantor = grantor;
		this.bits.addAll(bits);
	}

	private boolean has(String bit) {
		return bits.contains(bit) || !"none".equals(bit) && bits.contains("all");
	}

	private void set(String bit, boolean on) {
		if (on) {
			bits.add(bit);
		} else {
			bits.remove(bit);
		}
	}

	public String getGrantKey() {
		return grantKey;
	}

	public void setGrantKey(String grantKey) {
		this.grantKey = grantKey;
	}

	public String getGrantor() {
		return grantor;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setGrantor(String grantor) {
		this.grantor = grantor;
	}

	public boolean hasAllAccess() {
		return has("all");
	}

	public void setAllAccess(boolean on) {
		set("all", on);
	}

	public boolean hasChangeNameAccess() {
		return has("changename");
	}

	public void setChangeNameAccess(boolean on) {
		set("changename", on);
	}

	public boolean hasChangeOwnerAccess() {
		return has("changeowner");
	}

	public void setChangeOwnerAccess(boolean on) {
		set("changeowner", on);
	}

	public boolean hasChangePolicyAccess() {
		return has("changepolicy");
	}

	public void setChangePolicyAccess(boolean on) {
		set("changepolicy", on);
	}

	public boolean hasChangeTypeAccess() {
		return has("changetype");
	}

	public void setChangeTypeAccess(boolean on) {
		set("changetype", on);
	}

	public boolean hasChangeVaultAccess() {
		return has("changevault");
	}

	public void setChangeVaultAccess(boolean on) {
		set("changevault", on);
	}

	public boolean hasCheckinAccess() {
		return has("checkin");
	}

	public void setCheckinAccess(boolean on) {
		set("checkin", on);
	}

	public boolean hasCheckoutAccess() {
		return has("checkout");
	}

	public void setCheckoutAccess(boolean on) {
		set("checkout", on);
	}

	public boolean hasCreateAccess() {
		return has("create");
	}

	public void setCreateAccess(boolean on) {
		set("create", on);
	}

	public boolean hasDeleteAccess() {
		return has("delete");
	}

	public void setDeleteAccess(boolean on) {
		set("delete", on);
	}

	public boolean hasDemoteAccess() {
		return has("demote");
	}

	public void setDemoteAccess(boolean on) {
		set("demote", on);
	}

	public boolean hasDisableAccess() {
		return has("disable");
	}

	public void setDisableAccess(boolean on) {
		set("disable", on);
	}

	public boolean hasEnableAccess() {
		return has("enable");
	}

	public void setEnableAccess(boolean on) {
		set("enable", on);
	}

	public boolean hasExecuteAccess() {
		return has("execute");
	}

	public void setExecuteAccess(boolean on) {
		set("execute", on);
	}

	public boolean hasFreezeAccess() {
		return has("freeze");
	}

	public void setFreezeAccess(boolean on) {
		set("freeze", on);
	}

	public boolean hasFromConnectAccess() {
		return has("fromconnect");
	}

	public void setFromConnectAccess(boolean on) {
		set("fromconnect", on);
	}

	public boolean hasFromDisconnectAccess() {
		return has("fromdisconnect");
	}

	public void setFromDisconnectAccess(boolean on) {
		set("fromdisconnect", on);
	}

	public boolean hasGrantAccess() {
		return has("grant");
	}

	public void setGrantAccess(boolean on) {
		set("grant", on);
	}

	public boolean hasLockAccess() {
		return has("lock");
	}

	public void setLockAccess(boolean on) {
		set("lock", on);
	}

	public boolean hasMajorReviseAccess() {
		return has("majorrevise");
	}

	public boolean hasModifyAccess() {
		return has("modify");
	}

	public void setModifyAccess(boolean on) {
		set("modify", on);
	}

	public boolean hasModifyFormAccess() {
		return has("modifyform");
	}

	public void setModifyFormAccess(boolean on) {
		set("modifyform", on);
	}

	public boolean hasNoAccess() {
		return has("none");
	}

	public void setNoAccess(boolean on) {
		set("none", on);
	}

	public boolean hasOverrideAccess() {
		return has("override");
	}

	public void setOverrideAccess(boolean on) {
		set("override", on);
	}

	public boolean hasPromoteAccess() {
		return has("promote");
	}

	public void setPromoteAccess(boolean on) {
		set("promote", on);
	}

	public boolean hasReadAccess() {
		return has("read");
	}

	public void setReadAccess(boolean on) {
		set("read", on);
	}

	public boolean hasReviseAccess() {
		return has("revise");
	}

	public void setReviseAccess(boolean on) {
		set("revise", on);
	}

	public boolean hasRevokeAccess() {
		return has("revoke");
	}

	public void setRevokeAccess(boolean on) {
		set("revoke", on);
	}

	public boolean hasScheduleAccess() {
		return has("schedule");
	}

	public void setScheduleAccess(boolean on) {
		set("schedule", on);
	}

	public boolean hasShowAccess() {
		return has("show");
	}

	public void setShowAccess(boolean on) {
		set("show", on);
	}

	public boolean hasSignatureAccess() {
		return has("signature");
	}

	public boolean hasThawAccess() {
		return has("thaw");
	}

	public void setThawAccess(boolean on) {
		set("thaw", on);
	}

	public boolean hasToConnectAccess() {
		return has("toconnect");
	}

	public void setToConnectAccess(boolean on) {
		set("toconnect", on);
	}

	public boolean hasToDisconnectAccess() {
		return has("todisconnect");
	}

	public void setToDisconnectAccess(boolean on) {
		set("todisconnect", on);
	}

	public boolean hasUnlockAccess() {
		return has("unlock");
	}

	public void setUnlockAccess(boolean on) {
		set("unlock", on);
	}

	public boolean hasViewFormAccess() {
		return has("viewform");
	}

	public void setViewFormAccess(boolean on) {
		set("viewform", on);
	}
}
