/*
 * Computes a target value by evaluating an arithmetic expression over copied values. The public
 * calculateValue first runs a drCopyValuesActivity, created lazily and parented to this element,
 * to collect a map of variable names to string results. It then takes this element's own value as
 * the expression, binds every map entry as a numeric variable and evaluates it with javaluator's
 * DoubleEvaluator. The double result is rendered with the configured DecimalFormat pattern, or
 * with Double.toString when no pattern is set.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.text.DecimalFormat;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

import com.fathzer.soft.javaluator.DoubleEvaluator;
import com.fathzer.soft.javaluator.StaticVariableSet;

public class drCopyValuesElementCalculation extends drCopyValuesElementObject 
{
	/**
	 * Built on first use by getCopyValuesActivityObject with this element as its parent, then
	 * reused for every later calculation on the same instance.
	 */
	private drCopyValuesActivity copyValuesActivityObject;
	
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElementCalculation");
	/**
	 * Attribute holding the optional DecimalFormat pattern applied to the evaluated result.
	 */
	private static String ATTRIBUTE_NAME_DRL_DECIMAL_FORMAT = drConstants.getValue("drV6Tools.attribute.drlDecimalFormat");
	
	public drCopyValuesElementCalculation(drlToolsEnoviaObject drToolsEnoviaObject) 
	{
		super(drToolsEnoviaObject);
	}

	public drCopyValuesElementCalculation(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String type,String name, String revision, String vault) throws MatrixException 
	{
		super(drToolsEnoviaObject,parentActivity,drParentCopyValuesTargetAttribute,type, name, revision, vault);
	}

	public drCopyValuesElementCalculation(drlToolsEnoviaObject drToolsEnoviaObject,drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String objectID) throws MatrixException 
	{
		super(drToolsEnoviaObject,parentActivity,drParentCopyValuesTargetAttribute,objectID);
	}

	public drCopyValuesElementCalculation(drlToolsEnoviaObject drToolsEnoviaObject,drCopyValuesActivity parentActivity,drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException 
	{
		super(drToolsEnoviaObject,parentActivity,drParentCopyValuesTargetAttribute,businessObjectWithSelect);
	}
	
	public drCopyValuesElementCalculation(drlToolsEnoviaObject drToolsEnoviaObject,drCopyValuesActivity parentActivity,drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, drBusinessObject drBusObj) 
	{
		super(drToolsEnoviaObject,parentActivity,drParentCopyValuesTargetAttribute,drBusObj);
	}
	
	/**
	 * Lazy getter, so the activity is only built when a calculation actually needs copied values.
	 */
	protected drCopyValuesActivity getCopyValuesActivityObject(){
		if(copyValuesActivityObject==null){
			copyValuesActivityObject = new drCopyValuesActivity(drToolsEnoviaObject(), this);
		}
		return copyValuesActivityObject;
	}
	
	public String getDecimalFormat() throws drApplicationException
	{
		return this.getValue(ATTRIBUTE_NAME_DRL_DECIMAL_FORMAT);
	}
	
	/**
	 * Every entry of copyValuesResults becomes a double variable, so names in the expression are
	 * resolved only from the map's keys. Example: {a="2", b=""} with expression a*3+b binds a=2.0
	 * and b=0.0 and yields 6.0. That shows as "6.00" with pattern 0.00 in an English default
	 * locale, or as "6.0" with no pattern.
	 */
	private String calculateValue(String toCalculate,HashMap<String, String> copyValuesResults) throws drApplicationException
	{
		try
		{
			StaticVariableSet variables = new StaticVariableSet();
			//set all of the variables that will be required in the calculation
			String[] variablesToSet = copyValuesResults.keySet().toArray(new String[copyValuesResults.size()]);
		
			for(String variableToSet:variablesToSet)
			{
				String variableValue = copyValuesResults.get(variableToSet);
			
				// Null or empty counts as zero so a missing value does not stop the calculation;
				// any other non-numeric text makes Double.parseDouble throw.
				if(variableValue==null || variableValue.equals(""))
				{
					variableValue = "0";
				}
				Double dVariableValue = Double.parseDouble(variableValue);
				variables.set(variableToSet,dVariableValue);
			}
		
			DoubleEvaluator eval = new DoubleEvaluator();
			Double result = eval.evaluate(toCalculate, variables);
		
			//format
			String resultString = "";
			// The pattern is read through getDecimalFormat on each check and use. A blank pattern
			// falls back to Double.toString, which gives forms such as 6.0 or 1.0E7.
			if(getDecimalFormat()!=null && !getDecimalFormat().isEmpty())
			{
				try
				{
					DecimalFormat numberFormat = new DecimalFormat(getDecimalFormat());
					resultString = numberFormat.format(result);
				}
				catch(Exception e)
				{
					// An invalid pattern is reported with the value, the pattern and this object's
					// TNR, but the outer catch below replaces this exception with its own.
					throw new drApplicationException("Problem occured formatting "+Double.toString(result)+" with format string "+getDecimalFormat()+"Please check the configuration in "+getTNR()+". Error: "+e.getMessage(),e);
				}
			}
			else
			{
				resultString = Double.toString(result);
			}
			return resultString;
		} catch (Exception ex) {
			log.error("Error fetching value form DecimalFormat");
			throw new drApplicationException("Error fetching value form DecimalFormat" + ex.getMessage());
		}		
	}
	
	/**
	 * CopyValues runs outside the try, so its failures propagate as thrown. Only evaluation and
	 * formatting failures are rewrapped with this class's name in the message.
	 */
	@Override
	public String calculateValue(drBusinessObject sourceObject,drBusinessObject parentObject, drBusinessObject currentObject,drRelationshipObject relationship,drBusinessObject toObject,drBusinessObject fromObject,drBusinessObject.drFile fileObj, HashMap<String, String> internalValues) throws drApplicationException
	{	
		String result = "";
		
		HashMap<String, String> copyValues = this.getCopyValuesActivityObject().CopyValues(internalValues,sourceObject,parentObject,currentObject,relationship,toObject,fromObject,fileObj);
		try
		{
			// The element's own value is the expression text; its variables are the keys of the
			// map returned by CopyValues.
			String toCalculate = this.getValue();
			result = calculateValue(toCalculate,copyValues);
			
			return result;
		} catch (Exception ex) {
			throw new drApplicationException("Error getting value from drCopyValuesElementCalculation: "+ex);
		}
	}
	
}
