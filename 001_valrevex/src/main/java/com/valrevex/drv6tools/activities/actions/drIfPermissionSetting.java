/*
 * Holds the permission lists that drIfPermissionAction takes in its constructor; JAXB binds them
 * from XML through the annotated getters. Each list is wrapped, for example
 * <roles><role>R</role></roles>. Each getter creates an empty list when none was bound, so a
 * missing wrapper element reads as empty rather than null.
 */
package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class drIfPermissionSetting extends drBaseActionSetting {

	private ArrayList<String> roles;
	private ArrayList<String> groups;
	private ArrayList<String> associations;
	private ArrayList<String> accesses;

	public drIfPermissionSetting() {
		super();
	}
	

	/**
	 * JAXB reads and fills the list through this getter, so it must return a live, non-null list.
	 */
	@XmlElementWrapper(name = "roles")
	@XmlElement(name = "role")
	public ArrayList<String> getRoles() {
		if (roles == null) {
			roles = new ArrayList<String>();
		}
		return roles;
	}

	public void setRoles(ArrayList<String> roles) {
		this.roles = roles;		
	}

	@XmlElementWrapper(name = "groups")
	@XmlElement(name = "group")
	public ArrayList<String> getGroups() {
		if (groups == null) {
			groups = new ArrayList<String>();
		}
		return groups;
	}

	public void setGroups(ArrayList<String> groups) {
		this.groups = groups;
	}

	@XmlElementWrapper(name = "associations")
	@XmlElement(name = "association")
	public ArrayList<String> getAssociations() {
		if (associations == null) {
			associations = new ArrayList<String>();
		}
		return associations;
	}

	public void setAssociations(ArrayList<String> associations) {
		this.associations = associations;
	}

	@XmlElementWrapper(name = "accesses")
	@XmlElement(name = "access")
	public ArrayList<String> getAccesses() {
		if (accesses == null) {
			accesses = new ArrayList<String>();
		}
		return accesses;
	}

	public void setAccesses(ArrayList<String> accesses) {
		this.accesses = accesses;
	}
}
