/*
 * Evaluates one configured comparison for drIfConditionAction, with a separate path for comparing
 * release strings. The constructors copy the five source, value and condition settings from a
 * drIfConditionXML onto the superclass. checkCondition unpacks the run-on object into its parts
 * and hands them to the superclass evaluation. Named values live in a private map that getValue
 * and setValue read and write. The version helpers turn release strings into Doubles so that a
 * numeric comparison decides the result.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.activities.drIfConditionsEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.util.MatrixException;

public class drIfConditionObject extends com.valrevex.drv6tools.activities.drIfConditionObject {

	private HashMap<String, String> internalValues;

	public drIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject, drIfConditionXML ifConditionXML) throws drApplicationException {
		super(drToolsEnoviaObject);
		if(ifConditionXML != null) {
			this.setLeftHandSource(ifConditionXML.getLeftHandSource());
			this.setLeftHandValue(ifConditionXML.getLeftHandValue());
			this.setCondition(ifConditionXML.getCondition());
			this.setRightHandSource(ifConditionXML.getRightHandSource());
			this.setRightHandValue(ifConditionXML.getRightHandValue());
		}
	}

	/**
	 * drIfConditionAction uses this form, passing its action activity as the second argument.
	 */
	public drIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj, drIfConditionXML ifConditionXML) throws drApplicationException {
		super(drToolsEnoviaObject, drBusObj);
		if(ifConditionXML != null) {
			this.setLeftHandSource(ifConditionXML.getLeftHandSource());
			this.setLeftHandValue(ifConditionXML.getLeftHandValue());
			this.setCondition(ifConditionXML.getCondition());
			this.setRightHandSource(ifConditionXML.getRightHandSource());
			this.setRightHandValue(ifConditionXML.getRightHandValue());
		}
	}

	public HashMap<String, String> getInternalValues() {
		if(internalValues == null)
		{
			internalValues = new HashMap<String, String>();
		}
		return internalValues;
	}

	public void setInternalValues(HashMap<String, String> internalValues) {
		this.internalValues = internalValues;
	}
	

	
	/**
	 * Only names stored through setValue or setInternalValues are found; an unknown name yields an
	 * empty string rather than null.
	 */
	@Override
	public String getValue(String valueName) {
		if(this.getInternalValues().containsKey(valueName))
		{
			return this.getInternalValues().get(valueName);
		}
		else {
			return "";
		}
	}
	

	@Override
	public void setValue(String valueName, String value) {
		getInternalValues().put(valueName, value);
	}
	
	
	/**
	 * Any exception during evaluation is logged and turned into false, so in drIfConditionAction
	 * an AND list fails and an OR list moves on to its next condition.
	 */
	boolean checkCondition(drToolsRunOnObject runOnObject) throws drApplicationException
	{
		try{
			return this.checkCondition(runOnObject.getSourceObject(), runOnObject.getParentObject(), runOnObject.getCurrentObject(), runOnObject.getRelationship(), runOnObject.getToObject(), runOnObject.getFromObject(), runOnObject.getFileObject());
		}catch(Exception ex)
		{
			log.error("Check condition failed. Error:"+ex.getMessage());
			return false;
		}
	}
	

	/**
	 * True when the left-hand value is the word version in any letter case.
	 */
	boolean isVersionCheck() throws drApplicationException
	{
		//Simple check on left hand value
		return this.getLeftHandValue().equalsIgnoreCase("version");
	}
	
	
	boolean checkVersion() throws drApplicationException {
		try {
			// The current release comes from running the MQL command version; a MatrixException is
			// rethrown as drApplicationException.
			String currentValue = drContext().getResultFromMQLCommand("version");
			return this.checkVersionConditionPass(currentValue, this.getCondition(), this.getRightHandValue());
		}catch(MatrixException ex)
		{
			throw new drApplicationException("Problem occured getting enovia version. Error: "+ex.getMessage(), ex);
		}
	}
	
	
	/**
	 * Both strings are converted with the same hotfix choice, which is taken from the test value
	 * alone. Testing 2016x against a current V6R2016x.HF30 ignores the hotfix, so 20165 is
	 * compared with 20165 and Equals passes. With test V6R2016x.HF5 and GreaterThan, 20165.030 >
	 * 20165.005 passes.
	 */
	protected boolean checkVersionConditionPass(String currentValue, drIfConditionsEnum condition, String testValue) {
    	boolean includeHF = this.includesHotFix(testValue);
    	Double current = this.getVersionAsNumber(currentValue,  includeHF);
    	Double test = this.getVersionAsNumber(testValue, includeHF);
    	log.debug("Checking if "+currentValue+" ("+Double.toString(current)+") is "+condition.toString()+" to "+testValue+" ("+Double.toString(test)+")");
		// Equals and NotEquals use Double.equals; conditions not listed here fall to default and
		// give false.
		switch(condition)
    	{
    	case Equals:
    		if(current.equals(test))
    			return true;
    		break;
    	case GreaterThan:
    		if(current > test)
    			return true;
    		break;
    	case GreaterThanOrEqualTo:
    		if(current >= test)
    			return true;
    		break;
    	case LessThan:
    		if(current < test)
    			return true;
    		break;
    	case LessThanOrEqualTo:
    		if(current <= test)
    			return true;
    		break;
    	case NotEquals:
    		if(!current.equals(test))
    			return true;
    		break;
    	default:
    		break;
    	}
		return false;
	}
	
	

	private boolean includesHotFix(String versionValue) {
		versionValue = versionValue.toUpperCase();
		// Matches either marker anywhere in the upper-cased string, e.g. HOTFIX 105 or .HF30.
		if(versionValue.contains("HOTFIX") || versionValue.contains("HF")) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Turns a release string into a Double: "x" becomes 5 and a four-digit release gets a trailing
	 * 0, so "V6R2016x.HF30" becomes "20165.030" and "2016" becomes "20160". A hotfix number is
	 * padded to three digits, so HF5 gives ".005" and sorts below HF30 and HF105.
	 */
	private Double getVersionAsNumber(String versionValue, boolean includeHF) {
		versionValue = versionValue.toUpperCase();
		//Normalises forms like "3DEXPERIENCE R2016x HOTFIX 105" or "V6R2016x.HF30" into a comparable number
		versionValue = versionValue.replaceAll("3DEXPERIENCE R", "");
		versionValue = versionValue.replaceAll("V6R", "");
		// The X forms must be replaced before the plain forms: replacing " HOTFIX " first would
		// turn 2016X HOTFIX 105 into 2016X0.105 and then into 201650.105.
		versionValue = versionValue.replaceAll("X HOTFIX ", "5.");
		versionValue = versionValue.replaceAll(" HOTFIX ", "0.");
		versionValue = versionValue.replaceAll("X.HF", "5.");
		versionValue = versionValue.replaceAll(".HF", "0.");
		versionValue = versionValue.replaceAll("X", "5");
		ArrayList<String> values = new ArrayList<String>();
		// The limit of -1 keeps empty parts; only the first part is used, plus the second part
		// when there are exactly two.
		values.addAll(Arrays.asList(versionValue.split("\\.", -1)));
		String version = values.get(0);
		if(version != null && version.length() == 4)
		{
			version = version+"0";
		}
		// When includeHF is false, or the split does not give exactly two parts, only the release
		// part is kept.
		if(includeHF && values.size() == 2)
		{
			String hf = values.get(1);
			if(hf != null && !hf.isEmpty())
			{
				while(hf.length() < 3)
				{
					hf = "0"+hf;
				}
				versionValue = version+"."+hf;
			}
		}else {
			versionValue = version;
		}
		
		return Double.valueOf(versionValue);
	}
	

	/**
	 * Produces text such as "version" GreaterThan "2016x"; if reading the values throws
	 * drApplicationException, it falls back to the superclass text.
	 */
	@Override
	public String toString() {
		try {
			StringBuilder str = new StringBuilder();
			str.append("\"");
			str.append(this.getLeftHandValue());
			str.append("\" ");
			str.append(this.getCondition().toString());
			str.append(" \"");
			str.append(this.getRightHandValue());
			str.append("\"");
			return str.toString();
		}catch(drApplicationException ex)
		{
			return super.toString();
		}
	}
}
