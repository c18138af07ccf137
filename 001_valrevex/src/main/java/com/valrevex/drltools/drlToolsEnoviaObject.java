/*
 * Subclass of the drv6tools drlToolsEnoviaObject that adds no behavior. The superclass is fully
 * qualified because the two classes share the same simple name.
 */
package com.valrevex.drltools;

import com.valrevex.drv6tools.common.drApplicationException;

import matrix.db.Context;

public class drlToolsEnoviaObject extends com.valrevex.drv6tools.drlToolsEnoviaObject {

	public drlToolsEnoviaObject(Context context) {
		super(context);

	}

	public drlToolsEnoviaObject(String host, String userName, String password, String vault, String role,
			boolean usingLDAP, boolean using3DPassport, boolean singleContextApplication) throws drApplicationException {
		super(host, userName, password, vault, role, usingLDAP, using3DPassport, singleContextApplication);

	}
}
