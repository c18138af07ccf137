/*
 * Holds one mass demote setting and maps it to and from XML with JAXB: a name, several
 * relationship and type names, a CAD type and two check flags. The getters for the name and for
 * the active and latest version relationships fill in a default when the field is null. They also
 * store that default, so the field keeps it afterwards. The two flags are kept as primitives
 * hidden from JAXB. They reach XML only as string attributes through the ForXml accessor pairs.
 */
package com.valrevex.drv6tools.dec;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "drMassDemoteSetting", propOrder = {"name", "subComponentRelationship", "activeVersionRelationship", 
		"associatedDrawingRelationshipName", "drawingTypeName", "versionedPartTypeName",
		"versionDrawingTypeName", "latestVersionRelationshipName", "versionedProductTypeName",
		"globalConfigObjectRevision", "integrationEnvironmentName", "cadType", 
		"checkVersionObjectsParentsForXml", "checkVersionObjectsAssociatedDrawingsForXml"})
@XmlRootElement(name = "drMassDemoteSetting")
public class drMassDemoteSetting {
	private String name;
	private String subComponentRelationship;
	private String activeVersionRelationship;
	private String associatedDrawingRelationshipName;
	private String drawingTypeName;
	private String versionedPartTypeName;
	private String versionDrawingTypeName;
	private String latestVersionRelationshipName;
	private String versionedProductTypeName;
	private String globalConfigObjectRevision;
	private String integrationEnvironmentName;
	private String cadType;
	// Both flags start as false and change only through their setters or the ForXml setters, which
	// JAXB calls while unmarshalling.
	private boolean checkVersionObjectsParents;
	private boolean checkVersionObjectsAssociatedDrawings;

	@XmlAttribute(name = "names")
	public String getName() {
		// A null name becomes an empty string and is stored. A marshalled object with no name set
		// therefore carries an empty attribute rather than none.
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "subComponentRelationship")
	public String getSubComponentRelationship() {
		return subComponentRelationship;
	}

	public void setSubComponentRelationship(String subComponentRelationship) {
		this.subComponentRelationship = subComponentRelationship;
	}

	@XmlElement(name = "activeVersionRelationship")
	public String getActiveVersionRelationship() {
		// Falls back to "Active Version" and stores it. If the setter later passes null, the next
		// read gives this default again rather than null.
		if (activeVersionRelationship == null) {
			activeVersionRelationship = "Active Version";
		}
		return activeVersionRelationship;
	}

	public void setActiveVersionRelationship(String activeVersionRelationship) {
		this.activeVersionRelationship = activeVersionRelationship;
	}

	@XmlElement(name = "associatedDrawingRelationshipName")
	public String getAssociatedDrawingRelationshipName() {
		return associatedDrawingRelationshipName;
	}

	public void setAssociatedDrawingRelationshipName(String associatedDrawingRelationshipName) {
		this.associatedDrawingRelationshipName = associatedDrawingRelationshipName;
	}

	@XmlElement(name = "drawingTypeName")
	public String getDrawingTypeName() {
		return drawingTypeName;
	}

	public void setDrawingTypeName(String drawingTypeName) {
		this.drawingTypeName = drawingTypeName;
	}

	@XmlElement(name = "versionedPartTypeName")
	public String getVersionedPartTypeName() {
		return versionedPartTypeName;
	}

	public void setVersionedPartTypeName(String versionedPartTypeName) {
		this.versionedPartTypeName = versionedPartTypeName;
	}

	@XmlElement(name = "versionDrawingTypeName")
	public String getVersionDrawingTypeName() {
		return versionDrawingTypeName;
	}

	public void setVersionDrawingTypeName(String versionDrawingTypeName) {
		this.versionDrawingTypeName = versionDrawingTypeName;
	}
	
	@XmlElement(name = "latestVersionRelationshipName")
	public String getLatestVersionRelationshipName() {
		// Same lazy default as the active version relationship, here "Latest Version".
		if (latestVersionRelationshipName == null) {
			latestVersionRelationshipName = "Latest Version";
		}
		return latestVersionRelationshipName;
	}

	public void setLatestVersionRelationshipName(String latestVersionRelationshipName) {
		this.latestVersionRelationshipName = latestVersionRelationshipName;
	}


	@XmlElement(name = "versionedProductTypeName")
	public String getVersionedProductTypeName() {
		return versionedProductTypeName;
	}

	public void setVersionedProductTypeName(String versionedProductTypeName) {
		this.versionedProductTypeName = versionedProductTypeName;
	}

	@XmlElement(name = "globalConfigObjectRevision")
	public String getGlobalConfigObjectRevision() {
		return globalConfigObjectRevision;
	}

	public void setGlobalConfigObjectRevision(String globalConfigObjectRevision) {
		this.globalConfigObjectRevision = globalConfigObjectRevision;
	}

	@XmlElement(name = "integrationEnvironmentName")
	public String getIntegrationEnvironmentName() {
		return integrationEnvironmentName;
	}

	public void setIntegrationEnvironmentName(String integrationEnvironmentName) {
		this.integrationEnvironmentName = integrationEnvironmentName;
	}

	@XmlElement(name = "cadType")
	public String getCadType() {
		return cadType;
	}

	public void setCadType(String cadType) {
		this.cadType = cadType;
	}

	// Marked transient so JAXB does not bind the primitive directly; the string accessor pair
	// below carries the value instead.
	@XmlTransient
	public boolean isCheckVersionObjectsAssociatedDrawings() {
		return checkVersionObjectsAssociatedDrawings;
	}

	public void setCheckVersionObjectsAssociatedDrawings(boolean checkVersionObjectsAssociatedDrawings) {
		this.checkVersionObjectsAssociatedDrawings = checkVersionObjectsAssociatedDrawings;
	}

	@XmlAttribute(name = "checkVersionObjectsAssociatedDrawings")
	public String getCheckVersionObjectsAssociatedDrawingsForXml() {
		// Returning null for false makes JAXB leave the attribute out, so only "true" is ever
		// written.
		if (checkVersionObjectsAssociatedDrawings == false) {
			return null;
		}
		return "true";
	}

	public void setCheckVersionObjectsAssociatedDrawingsForXml(String checkVersionObjectsAssociatedDrawingsFromXML) {
		// A missing or empty attribute means false. Any other text goes to Boolean.parseBoolean,
		// which is true only for "true" ignoring case, so "yes" or "1" also read as false.
		if ((checkVersionObjectsAssociatedDrawingsFromXML == null) || checkVersionObjectsAssociatedDrawingsFromXML.isEmpty()) {
			this.checkVersionObjectsAssociatedDrawings = false;
		}
		else {
			checkVersionObjectsAssociatedDrawings = Boolean.parseBoolean(checkVersionObjectsAssociatedDrawingsFromXML);
		}
	}

	@XmlTransient
	public boolean isCheckVersionObjectsParents() {
		return checkVersionObjectsParents;
	}

	public void setCheckVersionObjectsParents(boolean checkVersionObjectsParents) {
		this.checkVersionObjectsParents = checkVersionObjectsParents;
	}

	@XmlAttribute(name = "checkVersionObjectsParents")
	public String getCheckVersionObjectsParentsForXml() {
		// As with the associated drawings flag, false gives null so the attribute is omitted, and
		// true is written as "true".
		if (checkVersionObjectsParents == false) {
			return null;
		}
		return "true";
	}

	public void setCheckVersionObjectsParentsForXml(String isCheckVersionObjectsParentsFromXML) {
		// Same parsing as the associated drawings flag: null or empty gives false, otherwise only
		// "true" in any case gives true.
		if ((isCheckVersionObjectsParentsFromXML == null) || isCheckVersionObjectsParentsFromXML.isEmpty()) {
			this.checkVersionObjectsParents = false;
		}
		else {
			checkVersionObjectsParents = Boolean.parseBoolean(isCheckVersionObjectsParentsFromXML);
		}
	}
	
}
