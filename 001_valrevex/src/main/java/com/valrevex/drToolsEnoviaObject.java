/*
 * Subclass of the drv6tools drlToolsEnoviaObject that adds no behavior. One constructor wraps an
 * existing Context; the other opens a session from host, login, vault and role details.
 */
package com.valrevex;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.Context;

public class drToolsEnoviaObject extends drlToolsEnoviaObject
{
	public drToolsEnoviaObject(Context context) {
		super(context);
	}

	public drToolsEnoviaObject(String host, String userName, String password, String vault, String role, boolean usingLDAP, boolean using3DPassport, boolean singleContextApplication) throws drApplicationException {
		super(host, userName, password, vault, role, usingLDAP, using3DPassport, singleContextApplication);
	}
}
