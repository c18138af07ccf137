/*
 * Holds one lifecycle state of a policy in memory: its five behavior flags, its triggers,
 * signatures, user access entries and symbolic names. The static retrieve method builds one object
 * per state name by printing the policy through drContext and drAdminObject selectables.
 * getUserInformation flattens per-user, public and owner access selectables into string maps,
 * which are stored as userInfoList. Those maps become drStateUserAccess objects only on the first
 * getUserAccessList call, and from then on the update, remove and isEqualTo methods work on that
 * cached list. The in-memory update methods replace the entry that has the same identifying
 * values, so an edited state can be compared against another with isEqualTo or
 * haveBasicsBeenModified.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import matrix.util.MatrixException;

public class drStateAdminObject{
	
	/**
	 * The five state flags, compared one by one in isEqualTo and haveBasicsBeenModified; the
	 * name-only constructor sets all of them true except promote.
	 */
	private boolean								versionable,
												minorRevisionable,
												majorRevisionable,
												promote,
												history;
	
	private drEventAdminObject					events;
	/**
	 * Start as empty lists, but setters accept null, so the getters recreate an empty list
	 * whenever they find null.
	 */
	private ArrayList<drSignatureAdminObject>	signatures	= new ArrayList<drSignatureAdminObject>();
	private ArrayList<drTriggerAdminObject>		triggers	= new ArrayList<drTriggerAdminObject>();;
	/**
	 * name stays null until a constructor or setName assigns it, and getName turns null into "";
	 * symbolicName starts as "" so the first accepted symbolic name replaces it instead of being
	 * appended.
	 */
	private String								name,
												symbolicName	= "";
	
	/**
	 * userInfoList keeps the raw maps from getUserInformation, and userAccessList is built from it
	 * once; after that, a later setUserInfoList does not change the access list until
	 * setUserAccessList(null) forces a rebuild.
	 */
	private ArrayList<HashMap<String, String>>	userInfoList;
	private ArrayList<drStateUserAccess>		userAccessList;
	/**
	 * Plain strings with no logic here other than getters that turn null into "".
	 */
	private String								before,
												after;
	
	
	/**
	 * Stores every value as given; events may be null, in which case getEvents later substitutes a
	 * new drEventAdminObject.
	 */
	public drStateAdminObject(boolean versionable, boolean minorRevisionable, boolean majorRevisionable,
			boolean promote, boolean history, drEventAdminObject events, String name){
		
		this.name = name;
		this.versionable = versionable;
		this.minorRevisionable = minorRevisionable;
		this.majorRevisionable = majorRevisionable;
		this.promote = promote;
		this.history = history;
		this.events = events;
		
	}
	
	
	/**
	 * Defaults for a newly named state: versionable, both revisionable flags and history on,
	 * promote off, and no events object until getEvents creates one.
	 */
	public drStateAdminObject(String name){
		this.name = name;
		versionable = true;
		majorRevisionable = true;
		minorRevisionable = true;
		promote = false;
		history = true;
		events = null;
		
	}
	
	
	public String getSymbolicName(){
		// Null is replaced with "" and stored, so callers can call equals on the result without a
		// null check.
		if(symbolicName == null) symbolicName = "";
		return symbolicName;
	}
	
	
	/**
	 * Only values starting with "state_" are kept; any other value is ignored without error. A
	 * second accepted value is appended after a comma, so "state_A" then "state_B" gives
	 * "state_A,state_B", and the same value given twice is appended twice. The argument must not
	 * be null.
	 */
	public void setSymbolicName(String symbolicName){
		if(symbolicName.startsWith("state_")){
			if(getSymbolicName().equals("")){
				this.symbolicName = symbolicName;
			}else{
				this.symbolicName += "," + symbolicName;
			}
		}
	}
	
	
	public String getName(){
		// A null name is stored back as "", so later comparisons and the symbolic name fallback
		// work on an empty string.
		if(name == null) name = "";
		return name;
	}
	
	
	public String getBefore(){
		if(before == null) before = "";
		return before;
	}
	
	
	public void setBefore(String before){
		this.before = before;
	}
	
	
	public String getAfter(){
		if(after == null) after = "";
		return after;
	}
	
	
	public void setAfter(String after){
		this.after = after;
	}
	
	
	public ArrayList<drStateUserAccess> getUserAccessList(){
		// Built lazily: each map in userInfoList becomes one drStateUserAccess, in list order. The
		// returned list is the live cache that the update and remove methods change.
		if(userAccessList == null){
			userAccessList = new ArrayList<drStateUserAccess>();
			for(HashMap<String, String> userInfoList : getUserInfoList()){
				userAccessList.add(new drStateUserAccess(userInfoList));
			}
			
		}
		return userAccessList;
	}
	
	
	
	/**
	 * Null key, login and revoke become "" so they match entries whose values are empty. Name and
	 * key must match exactly, while login and revoke are compared without regard to case. A null
	 * or empty userName returns null without scanning, and the first matching entry in list order
	 * wins.
	 */
	public drStateUserAccess getUserAccess(String userName, String key, String login,String revoke){
		if(key == null) key = "";;
		if(login == null) login = "";;
		if(revoke == null) revoke = "";;
		if(userName != null && !userName.isEmpty()){
			for(drStateUserAccess stateUserAccess : getUserAccessList()){
				if(stateUserAccess.getName().equals(userName) && stateUserAccess.getKey().equals(key) && stateUserAccess.getLogin().equalsIgnoreCase(login) && stateUserAccess.getRevoke().equalsIgnoreCase(revoke)){
					return stateUserAccess;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Matches on name and key only, so when several entries share a name and key but differ in
	 * login or revoke, the first one in list order is returned.
	 */
	public drStateUserAccess getUserAccess(String userName, String key){
		if(key == null) key = "";;
		if(userName != null && !userName.isEmpty()){
			for(drStateUserAccess stateUserAccess : getUserAccessList()){
				if(stateUserAccess.getName().equals(userName) && stateUserAccess.getKey().equals(key)){
					return stateUserAccess;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * True exactly when the two-argument lookup finds an entry.
	 */
	public boolean hasUserAccess(String userName, String key){
		drStateUserAccess userAccess = getUserAccess(userName, key);
		if(userAccess != null){
			return true;
		}else{
			return false;
		}
	}
	
	
	
	/**
	 * True exactly when the four-argument lookup, with its case-insensitive login and revoke
	 * match, finds an entry.
	 */
	public boolean hasUserAccess(String userName, String key, String login,String revoke){
		drStateUserAccess userAccess = getUserAccess(userName, key,login,revoke);
		if(userAccess != null){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * Looks up the existing entry by all four identifying values of the replacement, removes that
	 * first match if there is one, and then appends the replacement. The entry therefore moves to
	 * the end of the list, and it is appended even when nothing matched.
	 */
	void updateInMemoryStateUserAccess(drStateUserAccess replaceWithStateUserAccessObject){
		drStateUserAccess currentUserAccess = getUserAccess(replaceWithStateUserAccessObject.getName(),
		replaceWithStateUserAccessObject.getKey(),replaceWithStateUserAccessObject.getLogin(),replaceWithStateUserAccessObject.getRevoke());
		if(currentUserAccess != null){
			getUserAccessList().remove(currentUserAccess);
		}
		getUserAccessList().add(replaceWithStateUserAccessObject);
	}
	
	
	/**
	 * Removes only the first entry matching on name, key, login and revoke; when nothing matches,
	 * the list is left as it was.
	 */
	void removeInMemoryStateUserAccess(drStateUserAccess replaceWithStateUserAccessObject){
		drStateUserAccess currentUserAccess = getUserAccess(replaceWithStateUserAccessObject.getName(),replaceWithStateUserAccessObject.getKey(),
				replaceWithStateUserAccessObject.getLogin(),replaceWithStateUserAccessObject.getRevoke());
		if(currentUserAccess != null){
			getUserAccessList().remove(currentUserAccess);
		}
		
	}
	
	
	/**
	 * Replaces by signature name and appends the replacement at the end. Order matters because
	 * isEqualTo compares signatures pairwise by index, so a replaced signature is compared against
	 * whatever the other state holds at its new position.
	 */
	void updateInMemoryStateSignature(drSignatureAdminObject replaceWithStateSignature){
		drSignatureAdminObject currentSignature = getSignature(replaceWithStateSignature.getName());
		if(currentSignature != null){
			getSignatures().remove(currentSignature);
		}
		getSignatures().add(replaceWithStateSignature);
	}
	
	
	/**
	 * Removes the first signature with the same name; when none exists, the list is unchanged.
	 */
	void removeInMemoryStateSignature(drSignatureAdminObject stateSignature){
		drSignatureAdminObject currentSignature = getSignature(stateSignature.getName());
		if(currentSignature != null){
			getSignatures().remove(currentSignature);
		}
	}
	
	
	/**
	 * Replaces the cached access list directly; passing null makes the next getUserAccessList
	 * rebuild it from userInfoList.
	 */
	public void setUserAccessList(ArrayList<drStateUserAccess> userAccessList){
		this.userAccessList = userAccessList;
	}
	
	
	/**
	 * Lazily creates an empty list, so an unfilled state yields an empty access list instead of
	 * failing.
	 */
	public ArrayList<HashMap<String, String>> getUserInfoList(){
		if(userInfoList == null){
			userInfoList = new ArrayList<HashMap<String, String>>();
		}
		return userInfoList;
	}
	
	
	public void setUserInfoList(ArrayList<HashMap<String, String>> userInfoList){
		this.userInfoList = userInfoList;
	}
	
	
	public void setName(String name){
		this.name = name;
	}
	
	
	public boolean isVersionable(){
		return versionable;
	}
	
	
	public void setVersionable(boolean versionable){
		this.versionable = versionable;
	}
	
	
	public boolean isMajorRevisionable(){
		return majorRevisionable;
	}
	
	
	public void setMajorRevisionable(boolean majorRevisionable){
		this.majorRevisionable = majorRevisionable;
	}
	
	
	public boolean isMinorRevisionable(){
		return minorRevisionable;
	}
	
	
	public void setMinorRevisionable(boolean minorRevisionable){
		this.minorRevisionable = minorRevisionable;
	}
	
	
	public boolean isPromote(){
		return promote;
	}
	
	
	public void setPromote(boolean promote){
		this.promote = promote;
	}
	
	
	public boolean isHistory(){
		return history;
	}
	
	
	public void setHistory(boolean history){
		this.history = history;
	}
	
	
	
	/**
	 * Returns the live list, so callers that add or remove entries change this state's triggers
	 * directly.
	 */
	public ArrayList<drTriggerAdminObject> getTriggers(){
		if(triggers == null){
			triggers = new ArrayList<drTriggerAdminObject>();
		}
		return triggers;
	}
	
	
	public void setTriggers(ArrayList<drTriggerAdminObject> triggers){
		this.triggers = triggers;
	}
	
	
	/**
	 * A missing events object is replaced by a fresh one and kept, so repeated calls return the
	 * same instance.
	 */
	public drEventAdminObject getEvents(){
		if(events == null){
			events = new drEventAdminObject();
		}
		return events;
	}
	
	
	public void setEvents(drEventAdminObject events){
		this.events = events;
	}
	
	
	/**
	 * Returns the live list that the signature update and remove methods change.
	 */
	public ArrayList<drSignatureAdminObject> getSignatures(){
		if(signatures == null){
			signatures = new ArrayList<drSignatureAdminObject>();
		}
		return signatures;
	}
	
	
	public void setSignatures(ArrayList<drSignatureAdminObject> signatures){
		this.signatures = signatures;
	}
	
	
	/**
	 * Keys are expected to hold a bracketed symbolic name and values a state name. When any value
	 * equals this state's name, the text between the first "[" and the first "]" of each matching
	 * key goes to setSymbolicName(String); for example, key "x[state_Review]" with value "Review"
	 * yields "state_Review". The substring runs for every entry before the value check, so every
	 * key must contain "[" followed by "]".
	 */
	public void setSymbolicName(HashMap<String, String> symbolicNames){
		if(symbolicNames.containsValue(getName())){
			for(Map.Entry<String, String> entry : symbolicNames.entrySet()){
				String symbolicName = entry.getKey();
				symbolicName = symbolicName.substring(symbolicName.indexOf("[") + 1, symbolicName.indexOf("]"));
				String stateName = entry.getValue();
				if(stateName.equals(getName())) setSymbolicName(symbolicName);
			}
		}else{
			// Fallback when no entry names this state: "state_" plus the name with spaces removed,
			// so "In Work" becomes "state_InWork".
			setSymbolicName("state_" + getName().replace(" ", ""));
		}
	}
	
	
	/**
	 * Returns one map per access entry with keys such as userName, userKey, permissions, filter,
	 * revoke and login. Per-user entries come first, then public entries, then owner entries. A
	 * stateName of "allstate" switches every selectable prefix to the policy-wide allstate form.
	 */
	public static ArrayList<HashMap<String, String>> getUserInformation(String policyName, String stateName, drContext context)
			throws drApplicationException,
			MatrixException{
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
		String statePrefix = "";
		if("allstate".equals(stateName)){
			statePrefix = "allstate.user";
			HashMap<String, String> infoMap = drAdminObject.getSelectables(context, policyName, "policy", "allstate");
			String allStateResult = infoMap.get("allstate");
			// When the policy reports allstate as false, the method returns at once with an empty
			// list, so neither public nor owner entries are read in that case.
			if("false".equalsIgnoreCase(allStateResult)){
				// Allstate option is FALSE. So dont fetch the state info. Exit out here.
				return resultList;
			}
		}else{
			statePrefix = "state[" + stateName + "].user";
		}
		
		// One query fetches every selectable under the prefix; the loops below read from this map
		// rather than issuing a query per attribute.
		HashMap<String, String> userInfoMap = drAdminObject.getSelectables(context, policyName, "policy", statePrefix + ".* ");
		HashMap<String, String> tempMap = new HashMap<String, String>();
		
		ArrayList<String> userList = new ArrayList<String>();
		ArrayList<String> keyList = new ArrayList<String>();
		ArrayList<String> filterList = new ArrayList<String>();
		ArrayList<String> permissionsList = new ArrayList<String>();
		ArrayList<String> revokeList = new ArrayList<String>();
		ArrayList<String> loginList = new ArrayList<String>();
		ArrayList<String> organisationList = new ArrayList<String>();
		ArrayList<String> projectList = new ArrayList<String>();
		ArrayList<String> ownerList = new ArrayList<String>();
		ArrayList<String> reserveList = new ArrayList<String>();
		ArrayList<String> maturityList = new ArrayList<String>();
		ArrayList<String> localFilterList = new ArrayList<String>();
		ArrayList<String> categoryList = new ArrayList<String>();
		
		for(Map.Entry<String, String> entry : userInfoMap.entrySet()){
			String name = entry.getKey();
			String value = entry.getValue();
			
			// User names can appear under any key ending in ".user"; each value may pack several
			// names separated by "#ListSplit#".
			if(name.endsWith(".user")){
				userList.addAll(Arrays.asList(value.split("#ListSplit#")));
				
			}
		}
		
		// The LinkedHashSet removes duplicate names while keeping first-seen order, so each user's
		// attributes are read only once.
		HashSet userSet = new LinkedHashSet();
		userSet.addAll(userList);
		ArrayList<String> uniqueUserList = new ArrayList<String>();
		uniqueUserList.addAll(userSet);
		
		String key = "";
		String value = "";
		for(String user : uniqueUserList){
			
			// Use the user-specific selectable if present, otherwise the generic one
			user = user.trim();
			// Prefers the selectable indexed by this user, such as prefix[alice].key, and falls
			// back to the shared prefix.key when the map has no user-specific entry.
			key = statePrefix + "[" + user + "].key";
			
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".key";
			}
			
			value = userInfoMap.get(key);
			// Pad separators so empty entries are kept by split; entries are trimmed later
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			// The key, filter, access, revoke, login, organization, project, owner, reserve and
			// maturity values are read without a null check, so the map must hold each of them
			// under one of the two keys.
			keyList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			key = statePrefix + "[" + user + "].filter";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".filter";
			}
			value = userInfoMap.get(key);
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			filterList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			key = statePrefix + "[" + user + "].access";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".access";
			}
			value = userInfoMap.get(key);
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			permissionsList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			
			key = statePrefix + "[" + user + "].revoke";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".revoke";
			}
			value = userInfoMap.get(key);
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			revokeList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			
			key = statePrefix + "[" + user + "].login";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".login";
			}
			value = userInfoMap.get(key);
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			loginList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			key = statePrefix + "[" + user + "].organization";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".organization";
			}
			value = userInfoMap.get(key);
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			organisationList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			key = statePrefix + "[" + user + "].project";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".project";
			}
			value = userInfoMap.get(key);
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			projectList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			key = statePrefix + "[" + user + "].owner";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".owner";
			}
			value = userInfoMap.get(key);
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			ownerList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			key = statePrefix + "[" + user + "].reserve";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".reserve";
			}
			value = userInfoMap.get(key);
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			reserveList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			key = statePrefix + "[" + user + "].maturity";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".maturity";
			}
			value = userInfoMap.get(key);
			value = value.replaceAll("#ListSplit#", "#ListSplit# ");
			maturityList.addAll(Arrays.asList(value.split("#ListSplit#")));
			
			key = statePrefix + "[" + user + "].localfilter";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".localfilter";
			}
			value = userInfoMap.get(key);
			// localfilter and category are the only per-user attributes allowed to be missing;
			// when they are absent, their lists stay empty and the maps get no such key.
			if(value != null){
				// add local filter only if value is non-null
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				localFilterList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			key = statePrefix + "[" + user + "].category";
			if(!userInfoMap.containsKey(key)){
				key = statePrefix + ".category";
			}
			value = userInfoMap.get(key);
			if(value != null){
				// add category list only if value is non-null
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				categoryList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
		}
		
		// Pairs entries by position: the loop runs over userList, the name list before duplicates
		// were removed, and takes the i-th entry of every attribute list, so all those lists are
		// expected to line up index by index.
		for(int i = 0; i < userList.size(); i++){
			tempMap = new HashMap<String, String>();
			tempMap.put("userName", userList.get(i).trim());
			tempMap.put("userKey", keyList.get(i).trim());
			tempMap.put("filter", filterList.get(i).trim());
			tempMap.put("permissions", permissionsList.get(i).trim());
			tempMap.put("revoke", revokeList.get(i).trim());
			tempMap.put("login", loginList.get(i).trim());
			tempMap.put("organization", organisationList.get(i).trim());
			tempMap.put("project", projectList.get(i).trim());
			
			// The optional attributes are added only when their list gathered any values, so
			// callers must expect these keys to be missing.
			if(!ownerList.isEmpty()){
				// Add owner list only if result not empty
				tempMap.put("owner", ownerList.get(i).trim());
			}
			if(!reserveList.isEmpty()){
				// Add reservee list only if result not empty
				tempMap.put("reserve", reserveList.get(i).trim());
			}
			if(!maturityList.isEmpty()){
				// Add maturity list only if result not empty
				tempMap.put("maturity", maturityList.get(i).trim());
			}
			if(!localFilterList.isEmpty()){
				// Add local filter list only if result not empty
				tempMap.put("localfilter", localFilterList.get(i).trim());
			}
			if(!categoryList.isEmpty()){
				// Add category list only if result not empty
				tempMap.put("category", categoryList.get(i).trim());
			}
			
			resultList.add(tempMap);
		}
		
		
		String selectablePublicPrefix = "";
		if("allstate".equals(stateName)){
			selectablePublicPrefix = "allstate.public";
		}else{
			selectablePublicPrefix = "state[" + stateName + "].public";
		}
		
		// Lists the keys of the public access entries, split on the pipe delimiter given to dump.
		ArrayList<String> publicAccessKeys = context.getResultFromMQLCommandAsList("escape print policy \"" + drAdminObject.escape(policyName)
				+ "\" select " + selectablePublicPrefix + "[*].key dump |", "\\|", false);
		// An empty key list still yields one pass with the key "", which reads the unkeyed public
		// selectables.
		if(publicAccessKeys.isEmpty()){
			publicAccessKeys.add("");
		}
		
		HashSet publicKeySet = new LinkedHashSet();
		publicKeySet.addAll(publicAccessKeys);
		ArrayList<String> uniquePublicKeyList = new ArrayList<String>();
		uniquePublicKeyList.addAll(publicKeySet);
		
		for(String publicAccessKey : uniquePublicKeyList){
			
			String selectablePrefix = selectablePublicPrefix;
			
			// A non-empty key narrows the prefix, for example state[Review].public[k1]; the empty
			// key leaves it unindexed.
			if(publicAccessKey != null && !publicAccessKey.isEmpty()){
				selectablePrefix = selectablePrefix + "[" + publicAccessKey + "]";
			}
			
			userInfoMap = drAdminObject.getSelectables(context, policyName, "policy", selectablePrefix + ".* ");
			
			// Each list is recreated for every key, so values never carry over from the previous
			// key or from the per-user section. Here every attribute is null-checked and may be
			// missing.
			filterList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".filter");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				filterList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			permissionsList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".access");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				permissionsList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			revokeList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".revoke");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				revokeList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			loginList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".login");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				loginList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			organisationList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".organization");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				organisationList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			projectList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".project");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				projectList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			ownerList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".owner");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				ownerList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			reserveList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".reserve");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				reserveList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			maturityList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".maturity");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				maturityList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			localFilterList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".localfilter");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				localFilterList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			categoryList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".category");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				categoryList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			// The number of rows for this key comes from the login list; the other lists are
			// indexed by the same count, so their lengths must match it. userName is the literal
			// "public" and userKey is the key, "" for the unkeyed entry.
			for(int count = 0; count < loginList.size(); count++){
				tempMap = new HashMap<String, String>();
				tempMap.put("userName", "public");
				tempMap.put("userKey", publicAccessKey);
				tempMap.put("permissions", permissionsList.get(count).trim());
				tempMap.put("filter", filterList.get(count).trim());
				tempMap.put("revoke", revokeList.get(count).trim());
				tempMap.put("login", loginList.get(count).trim());
				tempMap.put("organization", organisationList.get(count).trim());
				tempMap.put("project", projectList.get(count).trim());
				
				if(!ownerList.isEmpty()){
					// Add owner list only if result not empty
					tempMap.put("owner", ownerList.get(count).trim());
				}
				if(!reserveList.isEmpty()){
					// Add reservee list only if result not empty
					tempMap.put("reserve", reserveList.get(count).trim());
				}
				if(!maturityList.isEmpty()){
					// Add maturity list only if result not empty
					tempMap.put("maturity", maturityList.get(count).trim());
				}
				if(!localFilterList.isEmpty()){
					// Add local filter list only if result not empty
					tempMap.put("localfilter", localFilterList.get(count).trim());
				}
				if(!categoryList.isEmpty()){
					// Add category list only if result not empty
					tempMap.put("category", categoryList.get(count).trim());
				}
				resultList.add(tempMap);
			}
		}
		
		String selectableOwnerPrefix = "";
		if("allstate".equals(stateName)){
			selectableOwnerPrefix = "allstate.owner";
		}else{
			selectableOwnerPrefix = "state[" + stateName + "].owner";
		}
		
		// The owner section mirrors the public one, with the owner prefix and the literal userName
		// "owner".
		ArrayList<String> ownerAccessKeys = context.getResultFromMQLCommandAsList("escape print policy \"" + drAdminObject.escape(policyName)
				+ "\" select " + selectableOwnerPrefix + "[*].key dump |", "\\|", false);
		// As with public access, an empty key list still yields one pass over the unkeyed owner
		// selectables.
		if(ownerAccessKeys.isEmpty()){
			ownerAccessKeys.add("");
		}
		
		HashSet ownerKeySet = new LinkedHashSet();
		ownerKeySet.addAll(ownerAccessKeys);
		ArrayList<String> uniqueOwnerKeyList = new ArrayList<String>();
		uniqueOwnerKeyList.addAll(ownerKeySet);
		
		for(String ownerAccessKey : uniqueOwnerKeyList){
			
			String selectablePrefix = selectableOwnerPrefix;
			
			if(ownerAccessKey != null && !ownerAccessKey.isEmpty()){
				selectablePrefix = selectablePrefix + "[" + ownerAccessKey + "]";
			}
			
			userInfoMap = drAdminObject.getSelectables(context, policyName, "policy", selectablePrefix + ".* ");
			
			filterList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".filter");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				filterList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			permissionsList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".access");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				permissionsList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			revokeList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".revoke");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				revokeList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			loginList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".login");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				loginList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			organisationList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".organization");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				organisationList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			projectList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".project");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				projectList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			ownerList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".owner");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				ownerList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			reserveList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".reserve");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				reserveList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			maturityList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".maturity");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				maturityList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			localFilterList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".localfilter");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				localFilterList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			
			categoryList = new ArrayList<String>();
			value = userInfoMap.get(selectablePrefix + ".category");
			if(value != null){
				value = value.replaceAll("#ListSplit#", "#ListSplit# ");
				categoryList.addAll(Arrays.asList(value.split("#ListSplit#")));
			}
			// As above, the login list sets the row count, and the other attribute lists must be
			// at least as long.
			for(int count = 0; count < loginList.size(); count++){
				tempMap = new HashMap<String, String>();
				tempMap.put("userName", "owner");
				tempMap.put("userKey", ownerAccessKey);
				tempMap.put("permissions", permissionsList.get(count).trim());
				tempMap.put("filter", filterList.get(count).trim());
				tempMap.put("revoke", revokeList.get(count).trim());
				tempMap.put("login", loginList.get(count).trim());
				tempMap.put("organization", organisationList.get(count).trim());
				tempMap.put("project", projectList.get(count).trim());
				
				if(!ownerList.isEmpty()){
					// Add owner list only if result not empty
					tempMap.put("owner", ownerList.get(count).trim());
				}
				if(!reserveList.isEmpty()){
					// Add reservee list only if result not empty
					tempMap.put("reserve", reserveList.get(count).trim());
				}
				if(!maturityList.isEmpty()){
					// Add maturity list only if result not empty
					tempMap.put("maturity", maturityList.get(count).trim());
				}
				if(!localFilterList.isEmpty()){
					// Add local filter list only if result not empty
					tempMap.put("localfilter", localFilterList.get(count).trim());
				}
				if(!categoryList.isEmpty()){
					// Add category list only if result not empty
					tempMap.put("category", categoryList.get(count).trim());
				}
				resultList.add(tempMap);
			}
		}
		return resultList;
		
	}
	
	
	/**
	 * Builds a print command with only the policy name escaped and splits the dump output on "|".
	 * The command text is inserted as given, so callers must pass a well-formed selectable.
	 */
	public static ArrayList<String> fetchListsFromDb(drContext context, String command, String name) throws drApplicationException, MatrixException{
		
		ArrayList<String> items = new ArrayList<String>();		
		items = context.getResultFromMQLCommandAsList("escape print policy \"" + escape(name) + "\" select " + command + " dump |", "\\|", false);
		return items;

	}
	
	
	/**
	 * Creates states in the order the policy lists their names. Each state is read with its own
	 * queries for flags, triggers, signatures and user information. wholePolicy is passed on only
	 * to signature retrieval.
	 */
	public static ArrayList<drStateAdminObject> retrieve(drContext context, String policyName, HashMap<String, String> symbolicNames,
			ArrayList<String> wholePolicy) throws drApplicationException, MatrixException{
		ArrayList<drStateAdminObject> states = new ArrayList<drStateAdminObject>();
		ArrayList<String> stateNames = new ArrayList<String>();
		drEventAdminObject events = null;
		
		stateNames = fetchListsFromDb(context, "state.name", policyName);
		for(int i = 0; i < stateNames.size(); i++){
			HashMap<String, String> userInfoMap = new HashMap<String, String>();
			ArrayList<String> userAccess = new ArrayList<String>();
			ArrayList<drSignatureAdminObject> signatures = new ArrayList<drSignatureAdminObject>();
			ArrayList<HashMap<String, String>> userInfoList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> tempMap = new HashMap<String, String>();
			String[] selectables = { "state[" + stateNames.get(i) + "].versionable", "state[" + stateNames.get(i) + "].autopromote",
				"state[" + stateNames.get(i) + "].checkouthistory", "state[" + stateNames.get(i) + "].majorrevisionable",
				"state[" + stateNames.get(i) + "].minorrevisionable"
			};
			// The five flags are fetched in one call and looked up by their full selectable text.
			// Boolean.parseBoolean gives false for a missing value or any text other than "true"
			// in any case.
			HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "policy", policyName, selectables, "#SPLIT#");
			String name = stateNames.get(i);
			boolean versionable = Boolean.parseBoolean(results.get("state[" + stateNames.get(i) + "].versionable"));
			boolean promote = Boolean.parseBoolean(results.get("state[" + stateNames.get(i)
			+ "].autopromote"));
			boolean history = Boolean.parseBoolean(results.get("state[" + stateNames.get(i)
			+ "].checkouthistory"));
			boolean majorrevisionable = Boolean.parseBoolean(results.get("state[" + stateNames.get(i)
			+ "].majorrevisionable"));
			boolean minorrevisionable = Boolean.parseBoolean(results.get("state[" + stateNames.get(i)
			+ "].minorrevisionable"));
			userAccess = fetchListsFromDb(context, "state[" + name + "].user", policyName);
			ArrayList<String> sTriggers = fetchListsFromDb(context, "state[" + name + "].trigger", policyName);
			// events is always null here, so every retrieved state gets an empty events object on
			// its first getEvents call.
			drStateAdminObject state = new drStateAdminObject(versionable, minorrevisionable, majorrevisionable, promote, history, events, name);
			signatures = drSignatureAdminObject.retrieve(context, policyName, name, wholePolicy);
			// Add state-wise user info
			userInfoList = getUserInformation(policyName, name, context);
			state.setUserInfoList(userInfoList);
			state.setSignatures(signatures);
			state.setTriggers(drTriggerAdminObject.buildTriggers(sTriggers));
			states.add(state);
			// The symbolic name is resolved after the name is set, because setSymbolicName matches
			// map values against getName.
			state.setSymbolicName(symbolicNames);
			
		}
		return states;
	}
	
	
	/**
	 * The check runs in this order: name, the five flags, the list sizes, then the contents.
	 * User access is matched by name and key; each entry of that name and key must agree on
	 * permissions and filter. Any disagreement returns false right away.
	 */
	boolean isEqualTo(drStateAdminObject drState, drContext context, String policyName) throws drApplicationException{
		
		if(!getName().equals(drState.getName())) return false;
		
		if(isHistory() != drState.isHistory()) return false;
		
		if(isPromote() != drState.isPromote()) return false;
		
		if(isMinorRevisionable() != drState.isMinorRevisionable()) return false;
		
		if(isMajorRevisionable() != drState.isMajorRevisionable()) return false;
		
		if(isVersionable() != drState.isVersionable()) return false;
		
		// Compare user access lists, the ones that changes made in memory keep
		if(getUserAccessList().size() != drState.getUserAccessList().size()) return false;
		
		if(getSignatures().size() != drState.getSignatures().size()) return false;
		
		// Triggers enter the comparison only through this count; no loop below compares their
		// contents.
		if(getTriggers().size() != drState.getTriggers().size()) return false;
		
		// Each own entry must find at least one entry in the other state with the same name and
		// key. Every such entry found must agree on permissions and filter, or the result is false
		// at once.
		for(drStateUserAccess userAccess : getUserAccessList()){
			boolean matched = false;
			for(drStateUserAccess dbUserAccess : drState.getUserAccessList()){
				if(dbUserAccess.getName().equals(userAccess.getName())){
					// Name match; an entry of that name with another key is another access
					if(!dbUserAccess.getKey().equals(userAccess.getKey())) continue;
					
					if(!dbUserAccess.getPermissionsString().equals(userAccess.getPermissionsString())) return false;
					
					if(!dbUserAccess.getFilter().equals(userAccess.getFilter())) return false;
					
					matched = true;
				}
			}
			
			if(!matched) return false;
		}
		
		// Signatures are compared by position, which relies on both lists holding matching
		// signatures in the same order.
		for(int i = 0; i < getSignatures().size(); i++){
			
			if(!getSignatures().get(i).isEqualTo(drState.getSignatures().get(i))) return false;
		}
		
		// The symbolic name must be the one the database state has.
		if(!getSymbolicName().equals(drState.getSymbolicName())) return false;
		
		return true;
		
	}
	
	
	/**
	 * A trigger is identified by its trigger type together with its program type, both compared
	 * exactly.
	 */
	public boolean hasTrigger(String triggerType, String programType){
		for(drTriggerAdminObject currentTriggerAdminObject : getTriggers()){
			if(currentTriggerAdminObject.getTriggerType().equals(triggerType) && currentTriggerAdminObject.getProgramType().equals(programType)){
				return true;
			}
		}
		return false;
		
	}
	
	
	public boolean hasTrigger(drTriggerAdminObject triggerAdminObject){
		return hasTrigger(triggerAdminObject.getTriggerType(), triggerAdminObject.getProgramType());
		
	}
	
	
	/**
	 * Returns the first trigger with that type pair, or null when there is none; the update and
	 * remove methods rely on this lookup.
	 */
	public drTriggerAdminObject getTrigger(String triggerType, String triggerProgramType){
		
		for(drTriggerAdminObject currentTriggerAdminObject : getTriggers()){
			if(currentTriggerAdminObject.getTriggerType().equals(triggerType) && currentTriggerAdminObject.getProgramType().equals(triggerProgramType)){
				return currentTriggerAdminObject;
			}
		}
		
		return null;
	}
	
	
	public boolean hasSignature(String name){
		drSignatureAdminObject signature = getSignature(name);
		
		if(signature != null){
			return true;
		}else{
			return false;
		}
		
	}
	
	
	/**
	 * Exact, case-sensitive name match; the first match in list order is returned, or null when
	 * there is none.
	 */
	public drSignatureAdminObject getSignature(String name){
		for(drSignatureAdminObject signatureAdminObject : getSignatures()){
			if(signatureAdminObject.getName().equals(name)){
				return signatureAdminObject;
			}
		}
		return null;
	}
	
	
	/**
	 * Looks only at the five flags, so a change to the name, access, signatures or triggers alone
	 * returns false. A true result means at least one flag differs.
	 */
	public boolean haveBasicsBeenModified(drStateAdminObject stateAdminObject){
		
		if(isHistory() != stateAdminObject.isHistory()) return true;
		
		if(isPromote() != stateAdminObject.isPromote()) return true;
		
		if(isMinorRevisionable() != stateAdminObject.isMinorRevisionable()) return true;
		
		if(isMajorRevisionable() != stateAdminObject.isMajorRevisionable()) return true;
		
		if(isVersionable() != stateAdminObject.isVersionable()) return true;
		
		return false;
	}
	
	
	/**
	 * Replaces a trigger with the same type pair, or adds it if none exists; either way the new
	 * trigger ends up last in the list.
	 */
	public void updateInMemoryStateTrigger(drTriggerAdminObject triggerAdminObject){
		String triggerType = triggerAdminObject.getTriggerType();
		String triggerProgramType = triggerAdminObject.getProgramType();
		drTriggerAdminObject currentTrigger = getTrigger(triggerType, triggerProgramType);
		if(currentTrigger != null){
			getTriggers().remove(currentTrigger);
		}
		getTriggers().add(triggerAdminObject);
	}
	
	
	/**
	 * Removes the first trigger with the same type pair; when none exists, the list is unchanged.
	 */
	public void removeInMemoryStateTrigger(drTriggerAdminObject triggerAdminObject){
		String triggerType = triggerAdminObject.getTriggerType();
		String triggerProgramType = triggerAdminObject.getProgramType();
		drTriggerAdminObject currentTrigger = getTrigger(triggerType, triggerProgramType);
		if(currentTrigger != null){
			getTriggers().remove(currentTrigger);
		}
	}
	
	
	/**
	 * Copies only the five flags, the name and the events reference, so the clone shares the same
	 * events object. Its triggers and signatures start empty, its symbolic name is "", and its
	 * user info and access lists are unset.
	 */
	public drStateAdminObject cloneStateAdminObject(){
		return new drStateAdminObject(versionable, minorRevisionable, majorRevisionable, promote, history, events,
				name);
	}
	
	
	/**
	 * Delegates to drAdminObject.escape so fetchListsFromDb uses the same quoting as the other
	 * policy queries.
	 */
	protected static String escape(String inputValue){
		return drAdminObject.escape(inputValue);
	}
}
