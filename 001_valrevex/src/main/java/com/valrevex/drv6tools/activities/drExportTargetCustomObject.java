/*
 * Runs an export step whose real work lives in another class, named by the Java class name
 * attribute on this object. exportObjects loads that class reflectively, builds it over this same
 * business object through a three-argument constructor taking a drBusinessObject, and hands every
 * export argument on to the new instance's exportObjects. The generic argument attributes (six
 * single-line, three multiline) hold the loaded class's settings; because it is built over the
 * same object, it can read them through the getters defined here. Attribute names are looked up
 * once from drConstants when the class is loaded.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.export.drlExportObjects;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drExportTargetCustomObject extends drExportTargetObject
{
	/**
	 * Key under which drConstants holds the type name for this kind of export target.
	 */
	public static String	DRLTOOLS_CODE_TYPE_NAME				= drConstants.getValue("drV6Tools.type.ExportTargetCustom");
	
	/**
	 * Attribute holding the fully qualified name of the class that exportObjects creates; it must
	 * be loadable by Class.forName and must be a drExportTargetCustomObject.
	 */
	public static String	ATTRIBUTE_NAME_DRL_JAVA_CLASS_NAME	= drConstants.getValue("drV6Tools.attribute.drlJavaClassName");
	public static String	ATTRIBUTE_NAME_DRL_ARG_1			= drConstants.getValue("drV6Tools.attribute.drlArg1");
	public static String	ATTRIBUTE_NAME_DRL_ARG_2			= drConstants.getValue("drV6Tools.attribute.drlArg2");
	public static String	ATTRIBUTE_NAME_DRL_ARG_3			= drConstants.getValue("drV6Tools.attribute.drlArg3");
	public static String	ATTRIBUTE_NAME_DRL_MULTILINE_ARG_1	= drConstants.getValue("drV6Tools.attribute.drlMultilineArg1");
	public static String	ATTRIBUTE_NAME_DRL_MULTILINE_ARG_2	= drConstants.getValue("drV6Tools.attribute.drlMultilineArg2");
	public static String	ATTRIBUTE_NAME_DRL_MULTILINE_ARG_3	= drConstants.getValue("drV6Tools.attribute.drlMultilineArg3");
	public static String	ATTRIBUTE_NAME_DRL_ARG_4			= drConstants.getValue("drV6Tools.attribute.drlArg4");
	public static String	ATTRIBUTE_NAME_DRL_ARG_5			= drConstants.getValue("drV6Tools.attribute.drlArg5");
	public static String	ATTRIBUTE_NAME_DRL_ARG_6			= drConstants.getValue("drV6Tools.attribute.drlArg6");

	// Constructors
	public drExportTargetCustomObject(drlToolsEnoviaObject drToolsEnoviaObject)
	{
		super(drToolsEnoviaObject);
	}

	public drExportTargetCustomObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, String type, String name, String revision, String vault) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, type, name, revision, vault);
	}

	public drExportTargetCustomObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, String objectID) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, objectID);
	}
	
	public drExportTargetCustomObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, BusinessObjectWithSelect busObjWithSel) throws MatrixException,drApplicationException
	{
		super(drToolsEnoviaObject, parentActivity, busObjWithSel);
	}
	
	/**
	 * The reflective path depends on this signature: a loaded subclass must itself declare a
	 * constructor with exactly these three parameter types, because getDeclaredConstructor only
	 * finds constructors declared on that class.
	 */
	public drExportTargetCustomObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, drBusinessObject drBusObj)
	{
		super(drToolsEnoviaObject, parentActivity, drBusObj);
	}

	@Override
	protected void exportObjects(drlExportObjects exportObjs, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException
	{
		try 
		{
			// Create instance of import export objects (import/export custom object class)
			String javaClassName = getJavaClassName();
			// A null or empty attribute stops the export before any class loading, with its own
			// message rather than a ClassNotFoundException.
			if (javaClassName==null || javaClassName.isEmpty()) 
			{
				throw new drApplicationException("Java Class Name for custom import/export object not set");
			}
	
			drExportTargetCustomObject importExportObject = null;
			try 
			{
				log.debug("Creating instance of " + getJavaClassName());
				
	
				// The cast is unchecked, so a class of the wrong type is not rejected here; it
				// fails when the result of newInstance is assigned to importExportObject, and that
				// ClassCastException is wrapped like any other creation failure below.
				Class<drExportTargetCustomObject> loadClass = (Class<drExportTargetCustomObject>) Class.forName(getJavaClassName());
				Constructor<drExportTargetCustomObject> ctor = loadClass.getDeclaredConstructor(drlToolsEnoviaObject.class, drExportActivity.class, drBusinessObject.class);
				// Passing this as the drBusinessObject lets the new instance work on the same
				// stored object and its attributes, including the Arg and MultilineArg values set
				// on it.
				importExportObject = ctor.newInstance(drToolsEnoviaObject(), getParentActivity(), this);
			} 
			catch (Exception e) 
			{
				// Wraps every reflective failure (class not found, no matching constructor, no
				// access, or an exception thrown by the constructor) in a drApplicationException
				// and keeps the cause.
				throw new drApplicationException("Failed to create instance of custom import/export object: " + e.getMessage(), e);
			}
			if (importExportObject == null) 
			{
				throw new drApplicationException("Failed to create instance of custom import/export object: importExport objects = null");
			}
	
			log.debug("Running export objects");
			// The arguments pass through unchanged, so the loaded class sees the same export list
			// and object context this target was called with.
			importExportObject.exportObjects(exportObjs, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		}
		catch(drApplicationException ex)
		{
			// Only drApplicationException is caught, and it is rethrown unchanged; unchecked
			// exceptions from the loaded class's export are not wrapped.
			throw ex;
		}
	}
	
	/**
	 * Reads the attribute through the base class on each call with no caching, so exportObjects
	 * reads it three times.
	 */
	protected String getJavaClassName() throws drApplicationException
	{
		return getValueAsString(ATTRIBUTE_NAME_DRL_JAVA_CLASS_NAME);
	}

	//////////////////////////////
	// *** Other args ***
	///////////////////////////////
	public void setArg1(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_ARG_1, value);

	}

	public String getArg1() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_ARG_1);
	}

	/**
	 * Conversion to int is left to the base getValueAsInteger, so its handling of empty or
	 * non-numeric text applies.
	 */
	public int getArg1AsInteger() throws drApplicationException
	{
		return getValueAsInteger(ATTRIBUTE_NAME_DRL_ARG_1);
	}

	/**
	 * Conversion to boolean likewise follows the base getValueAsBoolean.
	 */
	public boolean getArg1AsBoolean() throws drApplicationException
	{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ARG_1);
	}

	public void setArg2(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_ARG_2, value);
	}

	public String getArg2() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_ARG_2);
	}

	public int getArg2AsInteger() throws drApplicationException
	{
		return getValueAsInteger(ATTRIBUTE_NAME_DRL_ARG_2);
	}

	public boolean getArg2AsBoolean() throws drApplicationException
	{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ARG_2);
	}

	public void setArg3(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_ARG_3, value);

	}

	public String getArg3() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_ARG_3);
	}

	/**
	 * Unlike the other integer getters, this one also declares MatrixException.
	 */
	public int getArg3AsInteger() throws drApplicationException, MatrixException
	{
		return getValueAsInteger(ATTRIBUTE_NAME_DRL_ARG_3);
	}

	public boolean getArg3AsBoolean() throws drApplicationException
	{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ARG_3);
	}

	public void setArg4(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_ARG_4, value);
	}

	public String getArg4() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_ARG_4);
	}

	
	/**
	 * Arg4 has string and boolean accessors only; Arg5 and Arg6 below have string accessors only.
	 */
	public boolean getArg4AsBoolean() throws drApplicationException
	{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ARG_4);
	}

	public void setArg5(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_ARG_5, value);
	}

	public String getArg5() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_ARG_5);
	}

	public void setArg6(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_ARG_6, value);
	}

	public String getArg6() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_ARG_6);
	}

	public String getMultilineArg1() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG_1);
	}

	public void setMultilineArg1(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG_1, value);
	}

	/**
	 * Turns the multiline value into a key/value map through the base getValueAsHashMap, which
	 * defines how lines and separators are read.
	 */
	public HashMap<String, String> getMultilineArg1AsHashMap() throws drApplicationException
	{
		return getValueAsHashMap(ATTRIBUTE_NAME_DRL_MULTILINE_ARG_1);
	}
	
	/**
	 * Multiline arguments 2 and 3 have getters but no setters in this class.
	 */
	public String getMultilineArg2() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG_2);
	}

	public HashMap<String, String> getMultilineArg2AsHashMap() throws drApplicationException
	{
		return getValueAsHashMap(ATTRIBUTE_NAME_DRL_MULTILINE_ARG_2);
	}
	
	public String getMultilineArg3() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG_3);
	}

	public HashMap<String, String> getMultilineArg3AsHashMap() throws drApplicationException
	{
		return getValueAsHashMap(ATTRIBUTE_NAME_DRL_MULTILINE_ARG_3);
	}

}
