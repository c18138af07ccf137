/*
 * Wraps a database AccessList as an ArrayList of drAccess, converting each Access entry in
 * iteration order through the copying constructor of drAccess.
 */
package com.valrevex.drv6tools.common;

import java.util.ArrayList;

import matrix.db.Access;
import matrix.db.AccessList;

@SuppressWarnings("serial")
public class drAccessList extends ArrayList<drAccess> {
	
    drAccessList() {
		super();
	}
	
	drAccessList(AccessList accessList) {
		super();
		for (Access access: accessList) {
			drAccess draccess = new drAccess(access);
			add(draccess);
		}
	}
}
