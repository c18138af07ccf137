/*
 * JAXB-mapped model for one exported business object. It holds basic fields, attributes inherited
 * from drlExportBaseObject, nested child objects, relationships, checked-out files and grants.
 * Child lists are created lazily by the Add methods, so a list stays null until its first entry
 * and JAXB writes no wrapper for it. getValue resolves basic field names before inherited
 * attributes. The sort methods and setSourceFile walk down through child objects and relationship
 * lists. orderBy and the remove flag are kept out of the element content: orderBy drives the list
 * comparator, and remove appears only as an optional XML attribute.
 */
package com.valrevex.drv6tools.export;

import com.valrevex.drv6tools.common.drBusinessObject;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Fixes the order of the child elements. With propOrder given, every mapped element property of
 * this class has to be named here or JAXB rejects the class when building the context.
 */
@XmlType(name = "drlExportObject", propOrder = { "removeForXML", "type", "name", "description", "revision", "operation", "policy", "vault", "current", "level", "owner", "project", "organization", "attributes", "objects", "relationships", "files", "grants" })
public class drlExportObject extends drlExportBaseObject {
	private String type;
	private String name;
	private String description;
	private String revision;
	private String operation;
	private String policy;
	private String vault;
	private String current;

	private String level;
	private String owner;
	private String project;
	private String organization;

	private boolean remove; 	// written to XML through getRemoveForXML and setRemoveForXML
	private drlExportObjectList objects;
	private drlExportRelationshipList relationships;
	private drlExportFileList files;
	private ArrayList<drlExportGrant> grants;
	
    private String orderBy = "";//helper field tells how should the obj order be sorted

	// JAXB needs this no-argument constructor to create instances while unmarshalling.
	public drlExportObject (){}
	public drlExportObject(String type, String name, String revision) {
		this.type = type;
		this.name = name;
		this.revision = revision;
	}
	
	@XmlTransient
	public boolean isRemove() {
		return remove;
	}
	public void setRemove(boolean remove) {
		this.remove = remove;
	}
	// Returning null when remove is false makes JAXB omit the attribute, so only remove="true"
	// ever appears.
	@XmlAttribute(name = "remove")
	public String getRemoveForXML() { // the attribute is only written when remove is true
		if(remove) return "true"; else return null;
	}
	// Null or empty text leaves the current flag unchanged. Any other text goes through
	// Boolean.parseBoolean, so only a case-insensitive "true" sets it, and "yes" sets false.
	public void setRemoveForXML(String removeString) {
		if(removeString != null && !removeString.isEmpty()) setRemove(Boolean.parseBoolean(removeString)); 
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	// Overridden only to attach the wrapper and element names; the list itself is stored in the
	// base class.
	@Override
	@XmlElementWrapper(name = "attributes")
	@XmlElement(name = "attribute")
	public drlExportAttributeList getAttributes() {
		return super.getAttributes();
	}
	@Override
	public void setAttributes(drlExportAttributeList attributes) {
		super.setAttributes(attributes);
	}
	
	@XmlElementWrapper(name = "grants")
	@XmlElement(name = "grant")
	public ArrayList<drlExportGrant> getGrants() {
		return grants;
	}
	public void setGrants(ArrayList<drlExportGrant> grants) {
		this.grants = grants;
	}
	// Creates the grant list on first use, so an object without grants keeps a null list.
	public void addGrant(drlExportGrant grant) {
		if(this.getGrants() == null) setGrants(new ArrayList<drlExportGrant>());
		this.getGrants().add(grant);
	}
	
	@XmlElementWrapper(name = "files")
	@XmlElement(name = "file")
	public drlExportFileList getFiles() {
		return files;
	}
	public void setFiles(drlExportFileList files) {
		this.files = files;
	}
	
	@XmlElementWrapper(name = "relationships")
	@XmlElement(name = "relationship")
	public drlExportRelationshipList getRelationships() {
		return relationships;
	}
	public void setRelationships(drlExportRelationshipList relationships) {
		this.relationships = relationships;
	}
	public void AddRelationship(drlExportRelationship relationship) {
		if(this.getRelationships() == null) setRelationships(new drlExportRelationshipList());
		this.getRelationships().add(relationship);
	}
	
	// Child objects call this same method, so one call sets the value on the whole subtree of
	// objects and relationship lists.
	@Override
	public void setSourceFile(String sourceFile) {
		super.setSourceFile(sourceFile);
		// when we need to set the source file we need to drill into the children and do it too
		if (this.getRelationships() != null) {
			this.getRelationships().setSourceFile(sourceFile);
		}

		if (this.getObjects() != null) {
			this.getObjects().setSourceFile(sourceFile);
		}
	}
	
    // Transient so it is never written to XML. The comparator in drlExportObjectList parses it as
    // a number and compares numerically, e.g. "2" before "10". Text that does not parse, including
    // the default "", is compared as a string ignoring case.
    @XmlTransient
	public String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public String getRevision() {
		return revision;
	}
	public void setRevision(String revision) {
		this.revision = revision;
	}
	public String getPolicy() {
		return policy;
	}
	public void setPolicy(String policy) {
		this.policy = policy;
	}
	public String getVault() {
		return vault;
	}
	public void setVault(String vault) {
		this.vault = vault;
	}
	
	@XmlElementWrapper(name = "objects")
	@XmlElement(name = "object")
	public drlExportObjectList getObjects() {
		return objects;
	}

	public void setObjects(drlExportObjectList objects) {
		this.objects = objects;
	}
	
	// Asks the attribute entry found by getValueAttribute. A name with no entry, such as a basic
	// field, counts as overwritable; isMerge below follows the same rule.
	public boolean isOverwrite(String attributeName) {
		drlExportAttributeType valueAttribute = getValueAttribute(attributeName);
		
		if(valueAttribute != null) {
			return valueAttribute.isOverwrite();
		}
		else {
			return true; // no attr found must be an object atr (like description)
		}
	}

	public boolean isMerge(String attributeName) {
		drlExportAttributeType valueAttribute = getValueAttribute(attributeName);
		
		if(valueAttribute != null) {
			return valueAttribute.isMerge();
		}
		else {
			return true; // no attr found must be an object atr (like description)
		}
	}

	// Matching ignores case, so "REVISION" returns the revision field. Basic names are answered
	// from the fields before the inherited lookup, so the copies of Description, Policy, Vault and
	// Current that the manager adds as attributes are never returned here.
	@Override
	public String getValue(String attributeName) {
		if(attributeName.equalsIgnoreCase("Type"))						return this.getType();			
		else if(attributeName.equalsIgnoreCase("Name"))					return this.getName();
		else if(attributeName.equalsIgnoreCase("Description"))			return this.getDescription();
		else if(attributeName.equalsIgnoreCase("Type"))					return this.getType();
		else if(attributeName.equalsIgnoreCase("Revision"))				return this.getRevision();
		else if(attributeName.equalsIgnoreCase("Operation"))			return this.getOperation();
		else if(attributeName.equalsIgnoreCase("Level"))				return this.getLevel();
		else if(attributeName.equalsIgnoreCase("Policy"))				return this.getPolicy();
		else if(attributeName.equalsIgnoreCase("Vault"))				return this.getVault();
		else if(attributeName.equalsIgnoreCase("current"))				return this.getCurrent();
		else if(attributeName.equalsIgnoreCase("owner"))				return this.getOwner();
		else if(attributeName.equalsIgnoreCase("project"))				return this.getProject();
		else if(attributeName.equalsIgnoreCase("organization"))			return this.getOrganization();
				
		else return super.getValue(attributeName);	
	}
	
	public void AddObject(drlExportObject object) {
		if(this.getObjects() == null) setObjects(new drlExportObjectList());
		this.getObjects().add(object);
	}
	
	// File name and format come from the drFile, while the path is whatever the caller passes
	// (relative or as checked out). The new entry is returned so the caller can set more on it.
	public drlExportFile AddFile(drBusinessObject.drFile drFileObj, String filePath) {
		if(this.getFiles() == null) setFiles(new drlExportFileList());
		
		drlExportFile fileObj = new drlExportFile();
		
		fileObj.setFileName(drFileObj.getFileName());
		fileObj.setFormat(drFileObj.getFormat());
		fileObj.setPath(filePath);
		this.getFiles().add(fileObj);
		
		return fileObj;
	}
	
	// ....  DESCRIPTION ....
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	// .... CURRENT ....
	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}
	
	// Reorders the child objects by orderBy (the list recurses into each child) and sorts the
	// relationship list; the object's own attributes are not touched.
	void sort(){
		//SORT OBJECTS
		if(this.getObjects() != null) this.getObjects().sort();

		//SORT RELS
		if(this.getRelationships() != null) this.getRelationships().sort();
	}
	
	// Sorts this object's attributes through the base class, then repeats for every child object
	// and relationship.
	@Override
	void sortAttributes(){
		super.sortAttributes();
		
		//SORT sub OBJECT's ATTRIBUTES
		if(this.getObjects() != null) this.getObjects().sortAttributes();
		
		//SORT RELATIONS's ATTRIBUTES
		if(this.getRelationships() != null) this.getRelationships().sortAttributes();
	}
	
	
	// Descends into child objects before sorting this object's own relationships; the order of the
	// child objects themselves is left as it is.
	void sortRelationships(){
		//SORT SUB LEVEL OBJS RELATIONSHIPS
		if(this.getObjects() != null) this.getObjects().sortRelationships();
			
		//SORT RELS
		if(this.getRelationships() != null) this.getRelationships().sort();
	}
	
	
	// Transient so the combined key is not written. Type "Part", name "P1", revision "A" give
	// "Part, P1, A", and a null part appears as "null".
	@XmlTransient
	public String getTNR(){
		return this.getType() + ", " + this.getName() + ", " + this.getRevision();
	}
		
	public String getTNR(String seperator){
		return this.getType() + seperator + this.getName() + seperator + this.getRevision();
	}
	
}
