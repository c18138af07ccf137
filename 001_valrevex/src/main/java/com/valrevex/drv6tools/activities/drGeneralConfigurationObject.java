/*
 * Wraps a configuration business object that carries generic string arguments in named attributes.
 * Those attribute names are read from the constants table when the class loads. Each getter and
 * setter passes straight to the base class's getValue or setValue with the matching attribute
 * name. Reading therefore returns what is stored on the object, and writing updates it.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drGeneralConfigurationObject extends
		drBusinessObject {

	/**
	 * Internal key for this type; the external name is resolved from drConstants.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.GeneralConfigurationObject");
	/**
	 * The attribute names are resolved once at class load. They are public and not final, so
	 * reassigning one changes which attribute every later get and set uses.
	 */
	public static String ATTRIBUTE_NAME_DRL_ARG1 = drConstants
			.getValue("drV6Tools.attribute.drlArg1");
	public static String ATTRIBUTE_NAME_DRL_ARG2 = drConstants
			.getValue("drV6Tools.attribute.drlArg2");
	public static String ATTRIBUTE_NAME_DRL_ARG3 = drConstants
			.getValue("drV6Tools.attribute.drlArg3");
	public static String ATTRIBUTE_NAME_DRL_ARG4 = drConstants
			.getValue("drV6Tools.attribute.drlArg4");
	public static String ATTRIBUTE_NAME_DRL_ARG5 = drConstants
			.getValue("drV6Tools.attribute.drlArg5");
	/**
	 * Multiline arguments are read and written the same way as the single-line ones; only the
	 * attribute name differs.
	 */
	public static String ATTRIBUTE_NAME_DRL_MULTILINE_ARG1 = drConstants
			.getValue("drV6Tools.attribute.drlMultilineArg1");
	public static String ATTRIBUTE_NAME_DRL_MULTILINE_ARG2 = drConstants
			.getValue("drV6Tools.attribute.drlMultilineArg2");

	/**
	 * Each constructor forwards its arguments unchanged to the matching base-class constructor.
	 */
	public drGeneralConfigurationObject(drContext context,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(context, businessObjectWithSelect);
	}

	public drGeneralConfigurationObject(drContext context, drBusinessObject drBusObj) {
		super(context, drBusObj);
	}

	public drGeneralConfigurationObject(drContext context, String type, String name,
			String revision, String vault) throws MatrixException {
		super(context, type, name, revision, vault);
	}

	public drGeneralConfigurationObject(drContext context, String objectID)
			throws MatrixException {
		super(context, objectID);
	}

	public drGeneralConfigurationObject(drContext context) {
		super(context);
	}

	/**
	 * Writes through setValue under the configured attribute name; failures come back as
	 * drApplicationException.
	 */
	public void setArg1(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ARG1, value);
	}

	/**
	 * Returns the stored string exactly as the base getValue gives it.
	 */
	public String getArg1() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_ARG1);
	}


	public void setArg2(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ARG2, value);
	}

	public String getArg2() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_ARG2);
	}

	public void setArg3(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ARG3, value);
	}

	public String getArg3() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_ARG3);
	}	

	public void setArg4(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ARG4, value);
	}

	public String getArg4() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_ARG4);
	}
	
	/**
	 * Same pass-through pattern as the single-line arguments, using the multiline attribute.
	 */
	public void setMultilineArg1(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG1, value);
	}

	public String getMultilineArg1() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG1);
	}	

	public void setMultilineArg2(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG2, value);
	}

	public String getMultilineArg2() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG2);
	}
	
}
