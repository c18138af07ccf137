package com.valrevex.drv6tools.export;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.valrevex.drv6tools.export package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Constant String for the JAXBpackage. Use &#x40;XmlSchema to annotate
	 * <tt>package-info.java</tt> to assign a namespace for this package.
	 * 
	 */
	public final static String JAXB_PACKAGE_NAME = "com.valrevex.drv6tools.export";

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.valrevex.drv6tools.export
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link drlExportObjects }
	 * 
	 */
	public drlExportObjects createDrlExportObjects() {
		// The JAXB context reads this registry to find the classes it may build while
		// unmarshalling, so a new schema class needs its factory method added here.
		return new drlExportObjects();
	}

	/**
	 * Create an instance of {@link drlExportObject }
	 * 
	 */
	public drlExportObject createDrlExportObject() {
		return new drlExportObject();
	}

	/**
	 * Create an instance of {@link drlExportRelationship }
	 * 
	 */
	public drlExportRelationship createDrlExportRelationship() {
		return new drlExportRelationship();
	}

	/**
	 * Create an instance of {@link drlExportAttributeType }
	 * 
	 */
	public drlExportAttributeType createExportAttributeType() {
		// The name of this method and the next one do not follow the type names; JAXB finds them
		// by return type, so callers must use these exact names.
		return new drlExportAttributeType();
	}

	/**
	 * Create an instance of {@link drlExportAttributeList }
	 * 
	 */
	public drlExportAttributeList createexportAttributeList() {
		return new drlExportAttributeList();
	}

}
