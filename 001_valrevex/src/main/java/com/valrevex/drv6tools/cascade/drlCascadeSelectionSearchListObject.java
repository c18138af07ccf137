/*
 * Implements a cascade selection whose options come from an MQL query. The stored query has its
 * {%name%} placeholders replaced by the cascade bean's calculated values and is then run. Each
 * result line is split on the dump delimiter into one option: the internal value comes from the
 * result index, and the display text joins the chosen columns. When an option is picked, copy
 * values run against that result, either as an object ID or as a plain VALUE input, and the parsed
 * outputs are stored on the list bean. The dependant selections are then added, or the base class
 * update runs, and completion follows from the dependant lists.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drlCascadeSelectionSearchListObject extends drlCascadeSelectionBaseObject {

	/**
	 * Type and attribute names are read from configuration constants when the class loads.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionSearchList");
	public static String ATTRIBUTE_NAME_DRL_DISPLAY_ATTRIBUTES_INDICES = drConstants.getValue("drV6Tools.attribute.drlDisplayAttributesIndices");
	public static String ATTRIBUTE_NAME_DRL_MQL_QUERY = drConstants.getValue("drV6Tools.attribute.drlMQLQuery");
	public static String ATTRIBUTE_NAME_DRL_DISPLAY_SEPERATOR = drConstants.getValue("drV6Tools.attribute.drlDisplaySeperator");
	public static String ATTRIBUTE_NAME_DRL_MQL_RESULT_INDEX = drConstants.getValue("drV6Tools.attribute.drlMQLResultIndex");
	public static String ATTRIBUTE_NAME_DRL_RESULT_IS_OBJECT_ID = drConstants.getValue("drV6Tools.attribute.drlMQLResultIsObjectID");
	public static String ATTRIBUTE_NAME_DRL_MQL_DUMP_DELIMITER = drConstants.getValue("drV6Tools.attribute.drlMQLDumpDelimiter");

	public drlCascadeSelectionSearchListObject(drlCascadeManager drlCascadeManagerObj) {
		super(drlCascadeManagerObj);
	}

	public ArrayList<Integer> getDisplayAttributesIndices() throws MatrixException, drApplicationException {
		
		ArrayList<Integer> displayAttributePositions = new ArrayList<Integer>();
		// Indices are stored as one pipe separated string such as "0|2"; the pipe is escaped
		// because the separator is a regex.
		ArrayList<String> displayAttributePostionsAsString = this.getValueAsListOfString(ATTRIBUTE_NAME_DRL_DISPLAY_ATTRIBUTES_INDICES, "\\|");
		
		for(String displayAttributePostionAsString : displayAttributePostionsAsString) {
			
			// Empty and non-numeric entries are dropped silently, so "0||x|2" yields [0, 2].
			if(displayAttributePostionAsString != null && !displayAttributePostionAsString.isEmpty()) {
				
				try {
					int val = Integer.parseInt(displayAttributePostionAsString);
					displayAttributePositions.add(val);
				} catch(Exception e) {
					
				}
			}
		}
		
		return displayAttributePositions;
	}
	public void seDisplayAttributessIndices(String displayAttributessPositions) throws drApplicationException {
		
		this.setValue(ATTRIBUTE_NAME_DRL_DISPLAY_ATTRIBUTES_INDICES, displayAttributessPositions);
	}
	public String getMQLQuery() throws drApplicationException {
		
		return this.getValue(ATTRIBUTE_NAME_DRL_MQL_QUERY);
	}
	public void setMQLQuery(String mqlQuery) throws drApplicationException {
		
		this.setValue(ATTRIBUTE_NAME_DRL_MQL_QUERY, mqlQuery);
	}
	public void setDisplaySeperator(String mqlQuery) throws drApplicationException {
		
		this.setValue(ATTRIBUTE_NAME_DRL_DISPLAY_SEPERATOR, mqlQuery);
	}
	public String getDisplaySeperator() throws drApplicationException {
		
		return this.getValue(ATTRIBUTE_NAME_DRL_DISPLAY_SEPERATOR);
	}
	/**
	 * The result index attribute serves both as the object ID column and as the option's internal
	 * value column.
	 */
	private int getMQLResultObjectIDPostion() throws drApplicationException {
		
		return getMQLResultPostion();
	}
	public int getMQLResultPostion() throws drApplicationException {
		
		return getValueAsInteger(ATTRIBUTE_NAME_DRL_MQL_RESULT_INDEX);
	}
	public void setMQLResultPostion(int mqlQueryObjectIDPosition) throws drApplicationException {
		
		setValue(ATTRIBUTE_NAME_DRL_MQL_RESULT_INDEX, mqlQueryObjectIDPosition);
	}
	public boolean getMQLResultIsObjectID() throws drApplicationException {
		
		// When the object has no such attribute, results are treated as object IDs by default.
		if(!this.HasAttribute(ATTRIBUTE_NAME_DRL_RESULT_IS_OBJECT_ID)) {
			
			return true;
		}
		
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_RESULT_IS_OBJECT_ID);
	}
	public void setMQLResultIsObjectID(boolean mqlResultIsObjectID) throws drApplicationException {
		
		this.setValue(ATTRIBUTE_NAME_DRL_RESULT_IS_OBJECT_ID, mqlResultIsObjectID);
	}
	public String getMQLDumpDelimiter() throws drApplicationException {
		
		String value = this.getValue(ATTRIBUTE_NAME_DRL_MQL_DUMP_DELIMITER);
		// The delimiter is used as a regex in String.split, so a lone pipe is escaped; any other
		// value is returned as stored.
		if(value.equals("|")) {
			value = "\\|";
		}
		return value;
	}
	public void setMQLDumpDelimiter(String mqlQuery) throws drApplicationException {
		
		this.setValue(ATTRIBUTE_NAME_DRL_MQL_DUMP_DELIMITER, mqlQuery);
	}
	
	public drlCascadeSelectionSearchListObject(drlCascadeManager drlCascadeManagerObj, String type, String name, String revision, String vault) throws MatrixException {
		super(drlCascadeManagerObj, type, name, revision, vault);
	}
	public drlCascadeSelectionSearchListObject(drlCascadeManager drlCascadeManagerObj, String objectID) throws MatrixException {
		super(drlCascadeManagerObj, objectID);
	}
	public drlCascadeSelectionSearchListObject(drlCascadeManager drlCascadeManagerObj, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drlCascadeManagerObj, businessObjectWithSelect);
	}
	public drlCascadeSelectionSearchListObject(drlCascadeManager drlCascadeManagerObj, drBusinessObject drBusObj) {
		super(drlCascadeManagerObj, drBusObj);
	}
	
	@Override
	public drlCascadeBean AddToSelectionList(drlCascadeBean cascadeBean)
			throws drApplicationException {

		return super.AddToSelectionList(cascadeBean);
	}
	@Override
	public drlCascadeSelectionListBean RetrieveSelectionList(drlCascadeBean cascadeBean) throws drApplicationException {

		// The list bean from the base class receives one option per usable result line.
		drlCascadeSelectionListBean listBean = super.RetrieveSelectionList(cascadeBean);
		
		//The display string is built up by appending the results of the MQL query together using the Display Seperator string
		try {
			// Placeholders are filled from the bean's calculated values, which lets this query
			// depend on choices made in earlier list boxes.
			String parsedMQLQuery = this.ParseMQLQuery(cascadeBean, this.getMQLQuery());
			ArrayList<String> resultFromMQLCommandAsList = this.drContext().getResultFromMQLCommandAsList(parsedMQLQuery, false);
			
			for(String mqlResult : resultFromMQLCommandAsList) {
				
				ArrayList<String> mqlResultAsArray = new ArrayList<String>();
				// For example, the line "id1|Bolt|M6" with delimiter "|" splits into ["id1",
				// "Bolt", "M6"].
				mqlResultAsArray.addAll(Arrays.asList(mqlResult.split(this.getMQLDumpDelimiter())));
				
				String objectID;
				// Lines with too few columns to reach the result index are skipped, so every added
				// option has an internal value.
				if(mqlResultAsArray.size() <= this.getMQLResultObjectIDPostion()) {
					continue;
				}
				objectID = mqlResultAsArray.get(this.getMQLResultObjectIDPostion());
				String displayValue = "";
				// With indices [1, 2] and separator " - ", the example line gives "Bolt - M6"; a
				// missing later column still adds the separator, giving "Bolt - ".
				for(Integer displayAttributePostion : this.getDisplayAttributesIndices()) {
					
					if(displayValue != null & !displayValue.isEmpty()) {
						displayValue += this.getDisplaySeperator();
					}
					
					if(mqlResultAsArray.size() > displayAttributePostion) {
						displayValue += mqlResultAsArray.get(displayAttributePostion);
					}
				}
				
				drlCascadeOptionBean optionBean = new drlCascadeOptionBean(displayValue, objectID);
				listBean.AddOption(optionBean);
			}
			
			// Options are sorted once, after all result lines have been added.
			listBean.sort();
			return listBean;
		} catch (MatrixException ex) {
			
			throw new drApplicationException(ex.getMessage(), ex);
		}
	}
	@Override
	public void copyValuesOnCompletion(drlCascadeBean cascadeBean,
			drlCascadeSelectionListBean updatedList) throws drApplicationException {
		
		// For this type, copy values run in UpdateCalculatedValuesAndSelectionList and
		// ParseValueOnCompletion, so this step only logs.
		this.log.debug("Not running copy values on completion from " + this.getTNR() + " as it is done at a different point for " + this.getType());
	}
	@Override
	protected drlCascadeBean updateCopyValues(drlCascadeBean cascadeBean,
			drlCascadeSelectionListBean updatedList) throws drApplicationException {
		
		// Returns the bean unchanged.
		this.log.debug("Not running update copy values from " + this.getTNR() + " as it is done at a different point for " + this.getType());
		return cascadeBean;
	}
	@Override
	public drlCascadeBean UpdateCalculatedValuesAndSelectionList(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {
		
		// An option must already be selected, because getSelectedOption is dereferenced directly;
		// its internal value is the result column picked by the result index.
		String objectID = updatedList.getSelectedOption().getInternalValue();
		cascadeBean = this.CalculateValuesFromSelectedObject(cascadeBean, updatedList, objectID);
		// Values from the selected result go onto the list bean first, and then the manager
		// recalculates the bean's values.
		cascadeBean = this.drlCascadeManagerObject().UpdateCalculatedValues(cascadeBean);
		
		drlCascadeSelectionListRelationshipObjects dependantSelectionObjects = null;
		try {
			dependantSelectionObjects = this.getDependantSelectionObjects();
		} catch (MatrixException ex) {
			
			throw new drApplicationException(ex.getMessage(), ex);
		}	
		
		// Dependant lists are cleared before being rebuilt, so a changed selection does not keep
		// lists from the earlier one.
		updatedList.ClearDependantSelectionList();
		
		if(dependantSelectionObjects.isEmpty() == false) { 
			
			for(drlCascadeSelectionListRelationshipObject dependantSelectionObject : dependantSelectionObjects) {
				
				drlCascadeSelectionBaseObject drlCascadeSelectionBaseObj = dependantSelectionObject.getCascadeSelectionObject();
				// Only dependants enabled in the current mode are added below this list.
				if(this.drlCascadeManagerObject().SelectionEnabledForCurrentMode(cascadeBean, drlCascadeSelectionBaseObj)) {
					
					drlCascadeSelectionBaseObj.AddToSelectionList(cascadeBean, updatedList);
				}
			}
		} else {
			
			// With no dependant relationships, the base class handles the update.
			cascadeBean = super.UpdateCalculatedValuesAndSelectionList(cascadeBean, updatedList);
		}

		// The list is complete only when every dependant list is complete; with no dependants, it
		// is complete at once.
		if(updatedList.getDependantSelectionLists().isEmpty() == false) {
			
			updatedList.setSelectionComplete(true);
			for(drlCascadeSelectionListBean dependantListBean : updatedList.getDependantSelectionLists()) {
				
				if(!dependantListBean.isSelectionComplete()) {
					
					updatedList.setSelectionComplete(false);
					break;
				}
			}
		} else {
			
			updatedList.setSelectionComplete(true);
		}
		
		return cascadeBean;
	}
	
	@Override
	public void ParseValueOnCompletion(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {
		
		try {
			// Only lists flagged to calculate on completion rerun copy values for the selected
			// option and parse each output value.
			if(updatedList.isCalculateOnCompletion()) {
				this.log.debug("Parsing final search list select option values");
				HashMap<String, String> outputValues = RunCopyValuesFromSelectedObject(cascadeBean, updatedList, updatedList.getSelectedOption().getInternalValue());
				
				for(String assignedValueName : outputValues.keySet()) {
					
					String unparsedValue = outputValues.get(assignedValueName);
					ParseValueOnCompletion(unparsedValue, cascadeBean,updatedList);
				}
			}
		} catch (MatrixException ex) {
			
			// A MatrixException is logged rather than thrown, so completion carries on.
			this.log.error("Problem occured parsing values on completion for " + this.getTNR(), ex);
		}
	}
	
	//Getting from the cascade object bean so we can use output from previous list boxes
	private String ParseMQLQuery(drlCascadeBean cascadeBean, String unparsedMQLQuery) {
		
		//Now replace any calculated values that are in the string if they exist
		String parsedMQLQuery = unparsedMQLQuery;
	    // Matches {%name%} where the name contains no { or %; for example, "{%Part%}" yields the
	    // name "Part".
	    Pattern pattern = Pattern.compile("\\{\\%[^\\{\\%]*\\%\\}");
	    Matcher matcher = pattern.matcher(unparsedMQLQuery);
	    while (matcher.find())
	    {
	        String match = matcher.group();
	        String attributeName = match.substring(2, match.length()-2);
	        String value = "";
	        // Names not found among the calculated values are replaced with an escaped empty
	        // string.
	        if(cascadeBean.getFullCalculatedValues().containsKey(attributeName)) {
	        	value = cascadeBean.getFullCalculatedValues().get(attributeName);
	        }
	        
	        // String.replace substitutes every occurrence of that placeholder, so a placeholder
	        // that appears again is already gone when it is matched again.
	        parsedMQLQuery = parsedMQLQuery.replace(match, drUsefulFunctions.createEscapedStringForMql(value));
	    }
	    
	    // The escaped values stay single literals only when the command runs in escape mode
	    if (!parsedMQLQuery.equals(unparsedMQLQuery) && !parsedMQLQuery.trim().toLowerCase().startsWith("escape ")) {
	    	// A query with no substitutions, or one that already starts with escape, is run
	    	// exactly as written.
	    	parsedMQLQuery = "escape " + parsedMQLQuery;
	    }
	    
	    return parsedMQLQuery;
	}
	
	//Runs the copy values for the selected result and stores the parsed values on the selection list
	private drlCascadeBean CalculateValuesFromSelectedObject(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList, String mqlResultValue) throws drApplicationException {
		
		try {
			HashMap<String, String> outputValues = RunCopyValuesFromSelectedObject(cascadeBean, updatedList, mqlResultValue);
			if(outputValues != null && !outputValues.isEmpty()) {
				
				for(String key : outputValues.keySet()) {
					
					String unparsedValue = outputValues.get(key);
					// Each output is parsed against the manager's source object, and its value and
					// display value are stored under the same key on the list bean.
					drlCascadeParsedValues parsedValues = this.ParseValue(unparsedValue, this.drlCascadeManagerObject().getSourceObject(), true, updatedList, cascadeBean);
					updatedList.getCalculatedValues().put(key, parsedValues.getValue());
					updatedList.getCalculatedDisplayValues().put(key, parsedValues.getDisplayValue());
				}
			}
			
			return cascadeBean;
		} catch (MatrixException ex) {
			
			throw new drApplicationException(ex.getMessage(), ex);
		}
	}
	
	private HashMap<String, String> RunCopyValuesFromSelectedObject(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList, String mqlResultValue) throws drApplicationException, MatrixException {
	
		HashMap<String, String> inputValues = new HashMap<String, String>();
		// The inputs are a copy, so adding VALUE below does not change the bean's own calculated
		// values.
		inputValues.putAll(cascadeBean.getFullCalculatedValues());
		
		HashMap<String, String> outputValues;
		if(this.getMQLResultIsObjectID()) {
		
			// When results are object IDs, the result is opened as a business object and handed to
			// the copy values activity.
			drBusinessObject busObj = new drBusinessObject(this.drContext(), mqlResultValue);
			outputValues = this.getCopyValuesActivityObject().CopyValues(inputValues, busObj, this, busObj, null, null, null, null);
		} else {
			
			// Otherwise the raw result string is supplied as the input VALUE, overriding any
			// calculated value with that name, and no object is passed.
			inputValues.put("VALUE", mqlResultValue);
			outputValues = this.getCopyValuesActivityObject().CopyValues(inputValues, null, this, null, null, null, null, null);
		}
		return outputValues;
	}

	
}
