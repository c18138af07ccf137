package com.valrevex.drv6tools.common.admin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "allstate" pseudo-state of a policy: the access that applies in every state. It is kept in
 * the state list like a real state.
 */
public class drAllStateAdminObject extends drStateAdminObject {

	public drAllStateAdminObject(String name, ArrayList<HashMap<String, String>> userInfoList,
			ArrayList<drStateUserAccess> userAccessList) {
		// Unlike a plain state, this one takes its user info and access lists when it is built.
		super(name);
		setUserInfoList(userInfoList);
		setUserAccessList(userAccessList);
	}
}
