package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drCopyValuesActivity;
import com.valrevex.drv6tools.activities.drSequenceNumberActivity;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

/**
 * 
 * The drlCascadeSelectionBaseObject class abstracts classes that behave as lists in a cascade selection.  
 * 
 */
public abstract class drlCascadeSelectionBaseObject extends drBusinessObject {

	private drlCascadeSelectionSequenceNumberRelationshipObjects dependantSeqeuenceNumberObjects;	
	private drlCascadeSelectionListRelationshipObjects dependantSelectionObjects;

	private drCopyValuesActivity copyValuesActivityObject;	
	
	public  static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelection");
	
	//
	// Attributes
	//
	//drlControlType 			--> ATTRIBUTE_NAME_DRL_CONTROL_TYPE
	//drlControlWidth			--> ATTRIBUTE_NAME_DRL_CONTROL_WIDTH
	//drlControlAlignmentDirection 	--> ATTRIBUTE_NAME_DRL_CONTROL_ALIGNMENT_DIRECTION
	//drlControlHeight			--> ATTRIBUTE_NAME_DRL_CONTROL_HEIGHT
	//drlShowHeader				--> ATTRIBUTE_NAME_DRL_SHOW_HEADER
	//drlHelpURL					--> ATTRIBUTE_NAME_DRL_HELP_URL
	//drlAttributesToReset			--> ATTRIBUTE_NAME_DRL_ATTRIBUTES_TO_RESET
	//drlEnableInModes				--> ATTRIBUTE_NAME_DRL_ENABLE_IN_MODES	
	//drlEnableInStates				--> ATTRIBUTE_NAME_DRL_ENABLE_IN_STATES
	//drlAssignsValuesToAttributes	--> ATTRIBUTE_NAME_DRL_ASSIGNS_VALUES_TO_ATTRIBUTES
	//drlDefaultValue	--> ATTRIBUTE_NAME_DRL_DEFAULT_VALUE	
	//drlCheckConditions	--> ATTRIBUTE_NAME_DRL_CHECK_CONDITIONS
	public static String ATTRIBUTE_NAME_DRL_CONTROL_TYPE = drConstants.getValue("drV6Tools.attribute.drlControlType");
	public static String ATTRIBUTE_NAME_DRL_CONTROL_WIDTH = drConstants.getValue("drV6Tools.attribute.drlControlWidth");
	public static String ATTRIBUTE_NAME_DRL_CONTROL_ALIGNMENT_DIRECTION = drConstants.getValue("drV6Tools.attribute.drlControlAlignmentDirection");
	public static String ATTRIBUTE_NAME_DRL_CONTROL_HEIGHT = drConstants.getValue("drV6Tools.attribute.drlControlHeight");
	public static String ATTRIBUTE_NAME_DRL_SHOW_HEADER = drConstants.getValue("drV6Tools.attribute.drlShowHeader");
	public static String ATTRIBUTE_NAME_DRL_HELP_URL = drConstants.getValue("drV6Tools.attribute.drlHelpURL");
	public static String ATTRIBUTE_NAME_DRL_ATTRIBUTES_TO_RESET = drConstants.getValue("drV6Tools.attribute.drlAttributesToReset");
	public static String ATTRIBUTE_NAME_DRL_ENABLE_IN_MODES = drConstants.getValue("drV6Tools.attribute.drlEnableInModes");
	public static String ATTRIBUTE_NAME_DRL_ENABLE_IN_STATES = drConstants.getValue("drV6Tools.attribute.drlEnableInStates");
	public static String ATTRIBUTE_NAME_DRL_ASSIGNS_VALUES_TO_ATTRIBUTES = drConstants.getValue("drV6Tools.attribute.drlAssignsValuesToAttributes");	
	public static String ATTRIBUTE_NAME_DRL_DEFAULT_VALUE = drConstants.getValue("drV6Tools.attribute.drlDefaultValue");
	public static String ATTRIBUTE_NAME_DRL_CHECK_CONDITIONS = drConstants.getValue("drV6Tools.attribute.drlCheckConditions");	
		
	
	
	private boolean relationshipsRetrieved=false;
	
	
	protected boolean isRelationshipRetrieved() {
		return relationshipsRetrieved;
	}


	protected void setRelationshipRetrieved(boolean relationshipRetrieved) {
		this.relationshipsRetrieved = relationshipRetrieved;
	}

	//The sequence number cache is used to stop creating the sequence numbers multiple times
	//Key is the sequence number arguments
	//Value is the Sequence Number to apply
	private HashMap<String, String> sequenceNumberCache;

	
	/**
	 * Created lazily, so subclasses can use it without initialising it first. It lives as long as
	 * this object.
	 */
	protected HashMap<String, String> getSequenceNumberCache() {
		if (sequenceNumberCache == null) {
			sequenceNumberCache = new HashMap<String, String>();
		}

		return sequenceNumberCache;
	}
	
	


	
	
	/**
	 * A boolean parameter passed back to the client to determine if the control is a selectable list
	 * Base is always true.  Override where required
	 */
	public boolean isSelectableList() {
		return true;	
	}
	
	/**
	 * A boolean parameter passed back to the client to determine if the control drives dependant lists
	 * Base is always true.  Override where required
	 */
	public boolean isDrivesDependantLists() {
		return true;	
	}
	
	
	
	/**
	 * Gets  attribute 'drlControlAlignmentDirection' value
	 * @return the attribute 'drlControlAlignmentDirection' 
	 * @throws drApplicationException 
	 */	
	public String getControlAlignmentDirection() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_CONTROL_ALIGNMENT_DIRECTION);
	}
	
	/**
	 * Sets the attribute 'drlControlAlignmentDirection' value
	 * @param string value to set 
	 * @throws drApplicationException 
	 */
	public void setControlAlignmentDirection(String controlAlignmentDirection) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_CONTROL_ALIGNMENT_DIRECTION, controlAlignmentDirection);
	}	

	/**
	 * Gets  attribute 'drlControlHeight' value
	 * @return the attribute 'drlControlHeight' 
	 * @throws MatrixException 
	 * @throws drApplicationException 
	 */	
	public int getControlHeight() throws MatrixException, drApplicationException {
		return getValueAsInteger(ATTRIBUTE_NAME_DRL_CONTROL_HEIGHT);
	}
	
	/**
	 * Sets the attribute 'drlControlHeight' value
	 * @param int value to set 
	 * @throws drApplicationException 
	 */
	public void setControlHeight(int controlHeight) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_CONTROL_HEIGHT, controlHeight);
	}	
	
	/**
	 * Gets  attribute 'drlControlType' value
	 * @return the attribute 'drlControlType' 
	 * @throws drApplicationException 
	 */	
	public String getControlType() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_CONTROL_TYPE);
	}
	
	/**
	 * Sets the attribute 'drlControlType' value
	 * @param string value to set 
	 * @throws drApplicationException 
	 */
	public void setControlType(String controlType) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_CONTROL_TYPE, controlType);
	}	

	/**
	 * Gets  attribute 'drlControlWidth' value
	 * @return the attribute 'drlControlWidth' 
	 * @throws MatrixException 
	 * @throws drApplicationException 
	 */	
	public int getControlWidth() throws drApplicationException, MatrixException {
		return getValueAsInteger(ATTRIBUTE_NAME_DRL_CONTROL_WIDTH);
	}
	
	/**
	 * Sets the attribute 'drlControlWidth' value
	 * @param int value to set 
	 * @throws drApplicationException 
	 */
	public void setControlWidth(int controlWidth) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_CONTROL_WIDTH, controlWidth);
	}	
	
	/**
	 * Gets  attribute 'drlShowHeader' value
	 * @return the attribute 'drlShowHeader' 
	 * @throws MatrixException 
	 * @throws drApplicationException 
	 */	
	public boolean getShowHeader() throws drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_SHOW_HEADER);
	}
	
	/**
	 * Sets the attribute 'drlShowHeader' value
	 * @param boolean value to set 
	 * @throws drApplicationException 
	 */
	public void setShowHeader(boolean showHeader) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_SHOW_HEADER, showHeader);
	}	
	
	/**
	 * Gets  attribute 'drlCheckConditions' value
	 * @return the attribute 'drlCheckConditions' 
	 * @throws MatrixException 
	 * @throws drApplicationException 
	 */	
	public boolean getCheckConditions() throws drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_CHECK_CONDITIONS);
	}
	
	/**
	 * Sets the attribute 'drlCheckConditions' value
	 * @param boolean value to set 
	 * @throws drApplicationException 
	 */
	public void setCheckConditions(boolean checkConditions) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_CHECK_CONDITIONS, checkConditions);
	}	
	
	/**
	 * Gets  attribute 'drlHelpURL' value
	 * @return the attribute 'drlHelpURL' 
	 * @throws drApplicationException 
	 */	
	public String getHelpURL() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_HELP_URL);
	}
	
	/**
	 * Sets the attribute 'drlHelpURL' value
	 * @param string value to set 
	 * @throws drApplicationException 
	 */
	public void setHelpURL(String helpURL) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_HELP_URL, helpURL);
	}	
	
	/**
	 * Gets  attribute 'drlAttributesToReset' value
	 * @return the attribute 'drlAttributesToReset' 
	 * @throws MatrixException 
	 * @throws drApplicationException 
	 */	
	public ArrayList<String> getAttributesToReset() throws MatrixException, drApplicationException {
		
		// The stored value is a '|'-separated list; the argument is a regular expression, so the
		// pipe is escaped.
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_ATTRIBUTES_TO_RESET, "\\|");
	}
	
	/**
	 * Sets the attribute 'drlAttributesToReset' value
	 * @param string value to set 
	 * @throws drApplicationException 
	 */
	public void setAttributesToReset(String attributesToReset) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ATTRIBUTES_TO_RESET, attributesToReset);
	}		
	
	/**
	 * Gets  attribute 'drlEnableInModes' value
	 * @return the attribute 'drlEnableInModes' 
	 * @throws MatrixException 
	 * @throws drApplicationException 
	 */	
	public ArrayList<String> getEnableInModes() throws MatrixException, drApplicationException {
		
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_ENABLE_IN_MODES, "\\|");
	}
	
	/**
	 * Sets the attribute 'drlEnableInModes' value
	 * @param string value to set 
	 * @throws drApplicationException 
	 */
	public void setEnableInModes(String enableInModes) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ENABLE_IN_MODES, enableInModes);
	}	
	
	/**
	 * Gets  attribute 'drlEnableInStates' value
	 * @return the attribute 'drlEnableInStates' 
	 * @throws drApplicationException 
	 */	
	public ArrayList<String> getEnableInStates() throws drApplicationException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_ENABLE_IN_STATES, "\\|");
	}
	
	/**
	 * Sets the attribute 'drlEnableInStates' value
	 * @param string value to set 
	 * @throws drApplicationException 
	 */
	public void setEnableInStates(String enableInStates) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ENABLE_IN_STATES, enableInStates);
	}	
	
	/**
	 * Gets  attribute 'drlAssignsValuesToAttributes' value
	 * @return the attribute 'drlAssignsValuesToAttributes' 
	 * @throws drApplicationException 
	 */	
	public ArrayList<String> getAssignsValuesToAttributes() throws drApplicationException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_ASSIGNS_VALUES_TO_ATTRIBUTES, "\\|");
	}
	
	/**
	 * Sets the attribute 'drlAssignsValuesToAttributes' value
	 * @param string value to set 
	 * @throws drApplicationException 
	 */
	public void setAssignsValuesToAttributes(String assignsValues) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ASSIGNS_VALUES_TO_ATTRIBUTES, assignsValues);
	}	

	/**
	 * Gets  attribute 'drlDefaultValue' value
	 * @return the attribute 'drlDefaultValue' 
	 * @throws drApplicationException 
	 */	
	public String getDefaultValue() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_DEFAULT_VALUE);
	}
	
	/**
	 * Sets the attribute 'drlDefaultValue' value
	 * @param string value to set 
	 * @throws drApplicationException 
	 */
	public void setDefaultValue(String helpURL) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_DEFAULT_VALUE, helpURL);
	}	
	
	
	//
	// Business methods
	//	
	

	/**
	 * Returns the Cascade Manager Object.   
	 * @return Cascade Manager Object.  
	 */		
	public drlCascadeManager drlCascadeManagerObject() {
		return getCascadeManagerObject();
	}
	
	
	/**
	 * Returns the Cascade Manager Object.   
	 * @return Cascade Manager Object.  
	 */		
	public drlCascadeManager getCascadeManagerObject() {
		// The context is cast without a check, so it is expected to be a cascade manager.
		return (drlCascadeManager) drContext();
	}
	

	/**
	 * Created on first use and then reused, so target attributes and state stay with this object
	 * across calls.
	 */
	protected drCopyValuesActivity getCopyValuesActivityObject() {
		
		if (this.copyValuesActivityObject == null) {
			this.copyValuesActivityObject = new	drCopyValuesActivity(drlCascadeManagerObject(), this);
		}
		return this.copyValuesActivityObject;
	}
	
	
	
	/**
	 * drlCascadeSelectionBaseObject Constructor 
	 */
	public drlCascadeSelectionBaseObject(drlCascadeManager drlCascadeManagerObj, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException,drApplicationException {
		super(drlCascadeManagerObj, businessObjectWithSelect);
    }
	
	/**
	 * drlCascadeSelectionBaseObject Constructor 
	 */
	public drlCascadeSelectionBaseObject(drlCascadeManager drlCascadeManagerObj, drBusinessObject drBusObj) {
		super(drlCascadeManagerObj, drBusObj);
	}	

	/**
	 * drlCascadeSelectionBaseObject Constructor 
	 */
	public drlCascadeSelectionBaseObject(drlCascadeManager drlCascadeManagerObj, String type, String name, String revision, String vault) throws MatrixException {
		super(drlCascadeManagerObj, type, name, revision, vault);
	}
    
	
	/**
	 * drlCascadeSelectionBaseObject Constructor 
	 */
	public drlCascadeSelectionBaseObject(drlCascadeManager drlCascadeManagerObj, String objectID) throws MatrixException {
		super(drlCascadeManagerObj, objectID);
	}	
	
	/**
	 * drlCascadeSelectionBaseObject Constructor 
	 */
	public drlCascadeSelectionBaseObject(drlCascadeManager drlCascadeManagerObj) {
		super(drlCascadeManagerObj);
	}	


	protected void RetrieveRelations() throws drApplicationException {
		
		// Relationships are read through the shared cache, and both relationship lists are rebuilt
		// from that single result.
		drRelationshipObjects relationshipObjs = drCache.getInstance().getRelatedBusinessObjects(drContext(), this.getObjectID(), "", "", "", "", false, true);
		RetrieveRelations(relationshipObjs);
		setRelationshipRetrieved(true);
	}
	
	protected void RetrieveRelations(drRelationshipObjects relationshipObjs) throws drApplicationException {
		
		// Both lists are replaced on each call, so relationship types other than the two handled
		// here are dropped, and earlier entries do not remain.
		dependantSelectionObjects = new drlCascadeSelectionListRelationshipObjects();
		dependantSeqeuenceNumberObjects = new drlCascadeSelectionSequenceNumberRelationshipObjects();
		
		for (drRelationshipObject relationshipObj : relationshipObjs) {
			
			String relationshipType = relationshipObj.getType();
			if (relationshipType.equals(drlCascadeSelectionListRelationshipObject.DRLTOOLS_CODE_TYPE_NAME)) {
				dependantSelectionObjects.add(new drlCascadeSelectionListRelationshipObject(drlCascadeManagerObject(), relationshipObj));
			} else if (relationshipType.equals(drlCascadeSelectionSequenceNumberRelationshipObject.DRLTOOLS_CODE_TYPE_NAME)) {
				dependantSeqeuenceNumberObjects.add(new drlCascadeSelectionSequenceNumberRelationshipObject(drlCascadeManagerObject(), this, relationshipObj));	
			}
		}
		
		// Only the selection list relationships are sorted; sequence number relationships keep the
		// order they came back in.
		dependantSelectionObjects.sort();
	}
	
	
	
	
	


	/**
	 * Performs the actions to retrieve the selection list details
	 * @throws drApplicationException
	 */
	public drlCascadeSelectionListBean RetrieveSelectionList(drlCascadeBean cascadeBean) throws drApplicationException {
	
		try {
			drlCascadeSelectionListBean listBean = new drlCascadeSelectionListBean();
			// Each call takes a new list number from the cascade manager, so calling this twice
			// for the same object gives two different IDs.
			listBean.setListID(drlCascadeManagerObject().retrieveNextListNumber());
			listBean.setListName(this.getName());
			listBean.setObjectId(this.getObjectID());			
			listBean.setDescription(this.getDescription());
			listBean.setHelpURL(this.getHelpURL());
			listBean.setDefaultValue(this.getDefaultValue());

			listBean.setControlType(drlCascadeControlTypeEnum.fromString(this.getControlType()));
			listBean.setClearAttributeValues(this.getAttributesToReset());
			listBean.setControlAlignmentDirection(drlCascadeControlAlignmentDirectionEnum.fromString(this.getControlAlignmentDirection()));
			
			listBean.setControlHeight(this.getControlHeight());
			listBean.setControlWidth(this.getControlWidth());
			listBean.setShowHeader(this.getShowHeader());
			listBean.setSelectableList(this.isSelectableList());
			listBean.setDrivesDependantLists(this.isDrivesDependantLists());
			return listBean;
		} catch (Exception e) {
			throw new drApplicationException(e.getMessage(), e);
		}

	}	
	
	
	/**
	 * Performs the actions to retrieve the selection list values and add them to the cascade bean
	 * @throws drApplicationException
	 */
	public drlCascadeBean AddToSelectionList(drlCascadeBean cascadeBean) throws drApplicationException {		
		return AddToSelectionList(cascadeBean, null);		
	}
	
	
	/**
	 * Performs the actions to retrieve the selection list values and add them to the cascade bean
	 * @throws drApplicationException
	 */
	public drlCascadeBean AddToSelectionList(drlCascadeBean cascadeBean, drlCascadeSelectionListBean parentListBean) throws drApplicationException {
	
		try {
			
			drlCascadeSelectionListBean listBean = RetrieveSelectionList(cascadeBean);			

			// A non-empty default value is recorded under the list's own name in both the display
			// and stored values, and the list is marked as already complete.
			if(listBean.getDefaultValue() != null && !listBean.getDefaultValue().isEmpty()){
				listBean.getCalculatedDisplayValues().put(listBean.getListName(), listBean.getDefaultValue());
				listBean.getCalculatedValues().put(listBean.getListName(), listBean.getDefaultValue());
				listBean.setSelectionComplete(true);
			}
			
			// With no parent the list goes at the top level of the cascade; otherwise it is nested
			// as a dependant of the parent list.
			if (parentListBean == null) {
				cascadeBean.AddSelectionListItem(listBean);
			} else {
				parentListBean.AddDependantSelectionListItem(listBean);
			}
			

			return cascadeBean;
		
		} catch (Exception e) {
			throw new drApplicationException(e.getMessage(), e);
		}
	}

	
	/**
	 * Updates the calculated values and selection list.  This base version returns the cascade bean unchanged
	 * @throws drApplicationException
	 */	
	public drlCascadeBean UpdateCalculatedValuesAndSelectionList(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {
		
		return cascadeBean;		
	}
	

	
	public drlCascadeSelectionListRelationshipObjects getDependantSelectionObjects()  throws MatrixException, drApplicationException {
		
		// Loaded on first use; a null field means the relationships have not been read yet. Either
		// getter loads both lists.
		if (dependantSelectionObjects == null) {
			RetrieveRelations();
		}
		
		return dependantSelectionObjects;
	}
	
	
	public drlCascadeSelectionSequenceNumberRelationshipObjects getDependantSeqeuenceNumberObjects() throws MatrixException, drApplicationException {
		
		if (dependantSeqeuenceNumberObjects == null) {
			RetrieveRelations();
		}
		
		return dependantSeqeuenceNumberObjects;
	}
	
	/**
	 * Tries to find a sequence number object that match the name supplied
	 * @param sequenceNumberName
	 * @return the matching sequence number object or null if none matches
	 * @throws MatrixException
	 * @throws drApplicationException 
	 */
	public drSequenceNumberActivity getSeqeuenceNumberObject(String sequenceNumberName) throws MatrixException, drApplicationException {
		
		drSequenceNumberActivity sequenceNumberActivityObj = null;
		
		// The first relationship whose activity name matches, ignoring case, is returned. Null is
		// returned when none match or the list is empty.
		for (drlCascadeSelectionSequenceNumberRelationshipObject cascadeSelectionSequenceNumberRelationshipObject : this.getDependantSeqeuenceNumberObjects()) {
			
			sequenceNumberActivityObj = cascadeSelectionSequenceNumberRelationshipObject.getSequenceNumberActivityObject();
			
			if (sequenceNumberActivityObj.getName().equalsIgnoreCase(sequenceNumberName)) {
				break;
			} else {
				sequenceNumberActivityObj = null;
			}
		}
			
		return sequenceNumberActivityObj;
	}
	
	
	
	
	/**
	 * Holds a display value alongside a stored value; the two can differ, for example when a
	 * placeholder shows one text but stores another.
	 */
	public class drlCascadeParsedValues {
		
		private String displayValue;
		private String value;
		
		public drlCascadeParsedValues(String displayValue, String value) {
			this.displayValue = displayValue;
			this.value = value;
		}

		public String getDisplayValue() {
			return displayValue;
		}

		public void setDisplayValue(String displayValue) {
			this.displayValue = displayValue;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}		
		
	}


	//--------------------------------------------------------------------------------------------------
	/**
	 * Checks to see if there are any strings that need parsing in the string and parses it
	 * @return the parsed display value and value
	 * @throws drApplicationException 
	 */
	public drlCascadeParsedValues ParseValue(String unparsedValue, drBusinessObject sourceObject,
											 boolean finalCalculation, drlCascadeSelectionListBean updatedList, drlCascadeBean cascadeBean) throws drApplicationException {

		String displayValue = "";
		String value = "";

		if (unparsedValue != null && !unparsedValue.isEmpty()) {
			
			//Ensure the context has all the current lookup values available to it
			updateContextLookupValues(cascadeBean, updatedList);

			
			//Need to remove in-valid leading/trailing spaces
			if (unparsedValue.startsWith(" ")) {
				unparsedValue = unparsedValue.substring(1);
			}
			
			if (unparsedValue.endsWith(" ")) {
				unparsedValue = unparsedValue.substring(0, unparsedValue.length() - 1);
			}
			
			displayValue = unparsedValue;
			value = unparsedValue;
			
			Pattern pattern = Pattern.compile(parseTextPattern());
			Matcher matcher = pattern.matcher(unparsedValue);
			while (matcher.find()) {
				String match = matcher.group();
				
				//Order of structure
				//{% Command:arguments %}
				String commandAndArg = match.substring(2, match.length() - 2);
				// Splits at the first colon only, so the arguments may contain further colons. A
				// match with no colon makes indexOf return -1 and substring throws.
				String command = commandAndArg.substring(0, commandAndArg.indexOf(":"));
				String arguments = commandAndArg.substring(commandAndArg.indexOf(":") +1, commandAndArg.length());
				
				// The argument string is passed on as written between the colon and the closing
				// "%}", including any spaces.
				drlCascadeParsedValues cascadeParsedVal = ParseValue(command, arguments, sourceObject, finalCalculation, updatedList);
				
				displayValue = displayValue.replace(match, cascadeParsedVal.displayValue);
				value = displayValue.replace(match, cascadeParsedVal.value);
			}
			

			// Attempt to parse as much of the value now to ensure that the display value is correct
			displayValue = drContext().parseText(displayValue, sourceObject);
			value = drContext().parseText(value, sourceObject);			
		}
		

		return new drlCascadeParsedValues(displayValue, value);	
	}


	void updateContextLookupValues(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) {

		HashMap<String, String> currentLookupValues = new HashMap<String, String>();
		
		// A name present in both the full values and the updated list takes the updated list's
		// value.
		for (String valueName : cascadeBean.getFullCalculatedValues().keySet()) {
			String value = cascadeBean.getFullCalculatedValues().get(valueName);
			if (updatedList.getCalculatedValues().containsKey(valueName)) {
				value = updatedList.getCalculatedValues().get(valueName);
			}
			
			currentLookupValues.put(valueName, value);			
		}
		
		// Names that exist only in the updated list are added unchanged.
		for (String valueName : updatedList.getCalculatedValues().keySet()) {
			String value = updatedList.getCalculatedValues().get(valueName);
			if (!currentLookupValues.containsKey(valueName)) {
				currentLookupValues.put(valueName, value);
			}					
		}
		
		drContext().setLookupValues(currentLookupValues);
	}
	
	
	
	/**
	 * Parses a single command with its arguments
	 * @return the parsed display value and value
	 * @throws drApplicationException 
	 */
	public drlCascadeParsedValues ParseValue(String commandString, String arguments, 
			drBusinessObject sourceObject, boolean finalCalculation, drlCascadeSelectionListBean updatedList) throws drApplicationException {
		
		String displayValue = "";
		String value = "";

		drlCascadeParseValueCommandEnum command = drlCascadeParseValueCommandEnum.fromString(commandString);
		
		switch (command) {
			// Needs a source object; without one only a warning is logged and both values are left
			// empty.
			case MQLSelectable : 	
				if (sourceObject != null) {
					value = sourceObject.getValueUsingMQLSelectable(arguments);
					displayValue = value;				
				} else {
					log.warn("Unabled parse mql selectable statement " +  arguments + " as Source Object is null");
				}
				break;
				
			case SequenceNumber :	
				
				// Cached by the full argument string, so repeated parses of the same placeholder
				// during one cascade reuse the first mask instead of recalculating it.
				if (!getSequenceNumberCache().containsKey(arguments)) {
					try {
						
						ArrayList<String> values = new ArrayList<String>();
						// The -1 limit keeps trailing empty fields, so "Name;" splits into two
						// entries and positional arguments keep their indexes.
						values.addAll(Arrays.asList(arguments.split(";", -1)));
						
						String sequenceObjectName = values.get(0);
						drSequenceNumberActivity sequenceNumberActivityObj = getSeqeuenceNumberObject(sequenceObjectName);
						if (sequenceNumberActivityObj != null) {

							// At this stage only a mask is stored, not a real number; the real
							// numbers replace it in ParseValueOnCompletion, which is why
							// calculate-on-completion is flagged.
							value = sequenceNumberActivityObj.CalculateMaskNumber(sequenceNumberActivityObj.getUseShadowAgent());
							updatedList.setCalculateOnCompletion(true);
							getSequenceNumberCache().put(arguments, value);
							displayValue = value;

						} else {
							log.warn("Unabled parse SequenceNumber as cannot find matching sequence number object with name " +  arguments);
						}
						
					} catch (MatrixException ex) {
						throw new drApplicationException("Problem occured getting sequence number object " +  ex.getMessage(), ex);
					}
					
				} else {
					value = getSequenceNumberCache().get(arguments);
					displayValue = value;
				}
					
				break;		
				
			case Counter :
				
				drCounterSettings counterSetting = new drCounterSettings(arguments);
				updatedList.setCalculateOnCompletion(true);
				
				// The counter is stored as a run of '@' characters as long as the padding; the
				// real counters replace this run on completion. Example: padding 3 gives "@@@".
				value = getCounterMaskValue(counterSetting.getPadding());
				displayValue = value;
				
				break;				
				
			case CopyValues :
				
				// Like the MQL case, an empty result and a warning are returned when there is no
				// source object.
				if (sourceObject != null) {
					value = getCopyValuesActivityObject().CopyValues(arguments, sourceObject, null, sourceObject, null, null, null, null);
					displayValue = value;				
				} else {
					log.warn("Unabled parse copy values activity " +  arguments + " as Source Object is null");
				}
				
				break;				
				
			// Unrecognised commands resolve to empty strings, so the placeholder is replaced with
			// nothing.
			default:
				break;
		}			
		
		return new drlCascadeParsedValues(displayValue, value);	
	}



	/**
	 * Parsed settings for a Counter command. Every field has a default, so a bare name is enough.
	 */
	private class drCounterSettings {

		
		private String numberToCreateName = "";
		private int padding = 3;
		private String paddingChar = "0";
		private int startNumber = 1;
		private int increment = 1;

		/**
		 * Arguments are "name;start;padding;paddingChar;increment". Omitted, empty or non-integer
		 * fields keep the defaults: start 1, padding 3, padding "0", increment 1.
		 */
		private drCounterSettings(String arguments) {
			
			ArrayList<String> values = new ArrayList<String>();
			values.addAll(Arrays.asList(arguments.split(";", -1)));		

			this.numberToCreateName = values.get(0);
			
			if (values.size() >= 2) {
				String startNumberString = values.get(1);
				if (startNumberString !=null && !startNumberString.isEmpty()) {					
					try {						
						startNumber = Integer.parseInt(startNumberString);		
					} catch (Exception e) {
						log.debug("Unable to parse Counter start number value '" + startNumberString + "' to Integer", e);						
					}
				}
			}			
			
			if (values.size() >= 3) {
				String paddingNumberString = values.get(2);
				if (paddingNumberString !=null && !paddingNumberString.isEmpty()) {					
					try {						
						padding = Integer.parseInt(paddingNumberString);		
					} catch (Exception e) {
						log.debug("Unable to parse Counter padding value '" + paddingNumberString + "' to Integer", e);						
					}
				}
			}
			
			if (values.size() >= 4) {
				// Taken as-is with no empty check, so an empty fourth field pads with nothing.
				paddingChar = values.get(3);	
			}			
			
			if (values.size() >= 5) {
				String numberToIncrementString = values.get(4);
				if (numberToIncrementString !=null && !numberToIncrementString.isEmpty()) {					
					try {						
						increment = Integer.parseInt(numberToIncrementString);		
					} catch (Exception e) {
						log.debug("Unable to parse Counter increment value '" + numberToIncrementString + "' to Integer", e);						
					}
				}
			}			
			
		}

		public String getNumberToCreateName() {
			return numberToCreateName;
		}


		public int getPadding() {
			return padding;
		}

		public String getPaddingChar() {
			return paddingChar;
		}

		public int getStartNumber() {
			return startNumber;
		}


		public int getIncrement() {
			return increment;
		}
		
		
		
	}
	
	
	
	/**
	 * Builds the placeholder that stands in for a counter until completion. Padding 0 or less
	 * gives an empty string.
	 */
	private String getCounterMaskValue(int padding) {

		StringBuilder maskNumber = new StringBuilder();
		
		for(int i = 0; i < padding; i++) {
			maskNumber.append("@");
		}		
		
		return maskNumber.toString();
	}


	
			
	
	public boolean hasCopyValueUpdatesToPerform() throws drApplicationException {
		return getCopyValuesActivityObject().hasTargetAttributes();
	}
	

	
	
	/**
	 * This method runs the copy values, parses the results into the updated list and full values, and then parses them on completion
	 * @param cascadeBean
	 * @param updatedList
	 * @throws drApplicationException
	 */
	public void copyValuesOnCompletion(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {

		try {
			

			if (hasCopyValueUpdatesToPerform()) {
				
				log.debug("Running copy values from " + this.getTNR());
				
				HashMap<String, String>  outputValues = runCopyValues(cascadeBean, updatedList);
				

				// First pass: each copied value is parsed, so masks and placeholders are stored in
				// the updated list before the full values are rebuilt.
				for (String assignedValueName : outputValues.keySet()) {
					String unparsedValue = outputValues.get(assignedValueName);
					
					log.debug("Parsing '" + assignedValueName + "' value '" + unparsedValue +"'");

					drlCascadeParsedValues parsedValues = ParseValue(unparsedValue, this.drlCascadeManagerObject().getSourceObject(), true, updatedList, cascadeBean);
					
					log.debug("Adding '" + assignedValueName + "' value '" + parsedValues.getValue() +"' to full calculated values list");
					
					//Update the values in the updated list so that any parsing done further on uses these value 
					updatedList.getCalculatedValues().put(assignedValueName, parsedValues.getValue());
					updatedList.getCalculatedDisplayValues().put(assignedValueName, parsedValues.getDisplayValue());						
				}


				//Update the full values to the calculated values before calling parseValueOnCompletion
				updateFullValues(cascadeBean, updatedList);				
				
				// Second pass uses the raw copied values again, so each command is found and its
				// real numbers are generated against the full values just updated.
				for (String assignedValueName : outputValues.keySet()) {
					String unparsedValue = outputValues.get(assignedValueName);
					ParseValueOnCompletion(unparsedValue, cascadeBean, updatedList);
				}			
				
			}		
			
			
		} catch (MatrixException ex) {
			log.error("Problem occured parsing values on completion for " + this.getTNR(), ex);
		}
		
		
	}

	
	
	
	private void updateFullValues(drlCascadeBean cascadeBean, drlCascadeSelectionListBean listBean) {
		
		for (String attributeName : listBean.getCalculatedValues().keySet()) {
			String value =  listBean.getCalculatedValues().get(attributeName);
			cascadeBean.getFullCalculatedValues().put(attributeName, value);
		}
	}
	
	
	/**
	 * This method runs the copy values and parses the results into the updated list
	 * @param cascadeBean
	 * @param updatedList
	 * @throws drApplicationException
	 */
	protected drlCascadeBean updateCopyValues(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {

		//First check if there are any task to action
		if (hasCopyValueUpdatesToPerform()) {
			
			
			try {
				HashMap<String, String>  outputValues = runCopyValues(cascadeBean, updatedList);
				
				// A null or empty result leaves the updated list unchanged.
				if (outputValues != null && !outputValues.isEmpty()) {

					for (String key : outputValues.keySet()) {
						String unparsedValue = outputValues.get(key);
						drlCascadeParsedValues parsedValues = ParseValue(unparsedValue, this.drlCascadeManagerObject().getSourceObject(), true, updatedList, cascadeBean);										
						
						//Update the values in the updated list so that any parsing done further on uses these value 
						updatedList.getCalculatedValues().put(key, parsedValues.getValue());
						updatedList.getCalculatedDisplayValues().put(key, parsedValues.getDisplayValue());						
					}
				}
			
			} catch (MatrixException ex) {
				throw new drApplicationException(ex.getMessage(), ex);
			}

		}

		return cascadeBean;
		
	}


	private HashMap<String, String> runCopyValues(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList)
			throws drApplicationException, MatrixException {
		
		HashMap<String, String>  inputValues = new HashMap<String, String>();
		// The copy receives its own map of the full values, so the copy values activity cannot
		// change the cascade bean's map through its input.
		inputValues.putAll(cascadeBean.getFullCalculatedValues());
		return this.getCopyValuesActivityObject().CopyValues(inputValues, null, this,null,null, null, null, null);
	}

	

	
	/**
	 * This method is called on completion and should be overriden where required to provide the parsing required on completion of the list
	 * This base version is empty
	 * @param cascadeBean
	 * @param updatedList
	 * @throws drApplicationException
	 */
	public void ParseValueOnCompletion(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {
		
	}
	
	

	
	public static String parseTextPattern() {
		// Matches "{%" ... "%}" spans whose body uses only the listed characters. A body
		// containing '%', '{' or '}' or any other character outside the set is not matched and
		// stays as literal text.
		return "(\\{\\%[a-zA-Z0-9\\s\\-\\|_:~&@#£=<>,;/\\*\\?\\+\\[\\]\\.\\(\\)\\\"\\'\\^\\\\]*\\%\\})";
	}

	
		
	//--------------------------------------------------------------------------------------------------
	/**
	 * Checks to see if there are any strings that need parsing on completion in the string and parses them
	 * @throws drApplicationException
	 */
	protected void ParseValueOnCompletion(String unparsedValue, drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {

		
		if (unparsedValue != null && !unparsedValue.isEmpty()) {
			
			//Need to remove in-valid leading/trailing spaces
			if (unparsedValue.startsWith(" ")) {
				unparsedValue = unparsedValue.substring(1);
			}
			
			if (unparsedValue.endsWith(" ")) {
				unparsedValue = unparsedValue.substring(0, unparsedValue.length() - 1);
			}
			
			Pattern pattern = Pattern.compile(parseTextPattern());
			Matcher matcher = pattern.matcher(unparsedValue);
			while (matcher.find()) {
				String match = matcher.group();
				
				//Order of structure
				//{% Command:arguments %}
				String commandAndArg = match.substring(2, match.length() - 2);
				String command = commandAndArg.substring(0, commandAndArg.indexOf(":"));
				String arguments = commandAndArg.substring(commandAndArg.indexOf(":") +1, commandAndArg.length());
				
				ParseValueOnCompletion(command, arguments,cascadeBean,  updatedList);
			}

		}			
		
		
	}
	
	
	/**
	 * Parses a single command with its arguments on completion, replacing masks in the full calculated values
	 * @throws drApplicationException
	 */
	public void ParseValueOnCompletion(String commandString, String arguments, 
			drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {

		String maskNumber = "";
		int numberOfObjectsToCreate = 1;
		drSequenceNumberActivity sequenceNumberActivityObj= null;
		
		drlCascadeParseValueCommandEnum command = drlCascadeParseValueCommandEnum.fromString(commandString);		
		switch (command) {			
			case SequenceNumber :	
				
				
				String numberOfObjectsToCreateName = null;
				
				ArrayList<String> values = new ArrayList<String>();
				values.addAll(Arrays.asList(arguments.split(";", -1)));
				
				String sequenceObjectName = values.get(0);
				if (values.size() >= 2) {
					// The second sequence argument names a full calculated value that holds the
					// number of objects to create.
					numberOfObjectsToCreateName = values.get(1);
				}
				
				//Need to find out how many objects we are creating
				if (numberOfObjectsToCreateName != null && !numberOfObjectsToCreateName.isEmpty()) {
					String numberOfObjectsToCreateStringValue = cascadeBean.getFullCalculatedValues().get(numberOfObjectsToCreateName);
					if (numberOfObjectsToCreateStringValue != null && !numberOfObjectsToCreateStringValue.isEmpty()) {
					
						try {	
							
							numberOfObjectsToCreate  = Integer.parseInt(numberOfObjectsToCreateStringValue);
							// A parsed count of 1 or less still runs the loop below with that
							// count, but does not mark the cascade as creating multiple objects.
							if (numberOfObjectsToCreate > 1) {
								cascadeBean.setCreatesMultipleObjects(true);
							}
							
						} catch (Exception e) {
							log.debug("Unable to parse NumberOfObjectsToCreate value '" + numberOfObjectsToCreateStringValue + "' to Integer", e);
						}
					}
				}
				
				//Based on the files to checkin work out if we are creating multiple objects
				//The drag and drop one object per file property might have been set in which case we are creating multiple objects
				if (cascadeBean.getFilesToCheckin() != null && !cascadeBean.getFilesToCheckin().isEmpty()) {
					
					// The file count overrides any count taken from the named value above, but
					// only when more than one file is checked in and the cascade activity has
					// one-object-per-file drag and drop set.
					ArrayList<String> filesToCheckin = this.getCascadeManagerObject().calculateFileList(cascadeBean.getFilesToCheckin());
					if (filesToCheckin != null && filesToCheckin.size() > 1) {						
						drlCascadeActivity cascadeActivity = new drlCascadeActivity(this.getCascadeManagerObject(), drCache.getInstance().getBusinessObject(drContext(), cascadeBean.getCascadeObjectId()));
						if (cascadeActivity.isDragAndDropOneObjectPerFile()) {
							log.debug("Checking in multiple files and setting DRAG_AND_DROP_ONE_OBJECT_PER_FILE=TRUE. Therefore setting to create multiple objects");
							cascadeBean.setCreatesMultipleObjects(true);
							numberOfObjectsToCreate = filesToCheckin.size();
						}						
					}					
				}
				
				
				log.debug("Parsing sequence value with name " +  sequenceObjectName + " and number to create = " + Integer.toString(numberOfObjectsToCreate));		
						
				//Get the seq number object set on the cascade activity.  If we find it check the value to see if it needs to
				//be changed to a real sequence number.
				try {
					sequenceNumberActivityObj = getSeqeuenceNumberObject(sequenceObjectName);

				} catch (MatrixException ex) {
					throw new drApplicationException("Problem occured getting sequence number object " +  ex.getMessage(), ex);
				}

				
				if (sequenceNumberActivityObj != null) {
			
					ArrayList<String> sequenceNumbers = new ArrayList<String>();
					
					try {
						// The sequence number object reads its inputs through the context lookup
						// values, so the full calculated values are published first.
						drContext().setLookupValues(cascadeBean.getFullCalculatedValues());
						
						// The mask is recalculated here so it can be searched for in the full
						// calculated values; it is expected to match the placeholder that
						// ParseValue stored earlier.
						maskNumber = sequenceNumberActivityObj.CalculateMaskNumber(sequenceNumberActivityObj.getUseShadowAgent());
						//Need to generate one sequence number for each object created
						
						for (int i=1; i <= numberOfObjectsToCreate; i++) {
							String sequenceNumber  = sequenceNumberActivityObj.CalculateSequenceNumber(sequenceNumberActivityObj.getUseShadowAgent());
							sequenceNumbers.add(sequenceNumber);
						}						
												
					} catch (MatrixException ex) {
						throw new drApplicationException("Problem occured getting Calculated Mask or sequence number " +  ex.getMessage(), ex);
					}
					
					
					//If we have a mask and sequence number we need to search through the full values to see if we need to replace it anywhere
					for (String attributeName : cascadeBean.getFullCalculatedValues().keySet()) {
																		
						String value =  cascadeBean.getFullCalculatedValues().get(attributeName);
						
						// Only values that still contain the mask are rewritten; other values are
						// left as they are.
						if (value !=null && !value.isEmpty() && value.contains(maskNumber)){						

							ArrayList<String> updatedValues = new ArrayList<String>(); 
							for (String sequenceNumber : sequenceNumbers) {
		
								// One candidate value is built per generated sequence number, each
								// a copy of the stored value with every occurrence of the mask
								// replaced by that number.
								String updatedValue = value.replaceAll(maskNumber, sequenceNumber);

								if (!updatedValue.equals(value)) {
									log.trace("Cascade: sequence value applied. Mask number:" +  maskNumber + ". Sequence number:" + sequenceNumber + ". Org value: " + value + ". Updated value: " + updatedValue);
								}						
								
								updatedValues.add(updatedValue);								
							}
							
							String updatedValue;

							if (updatedValues.size() == 1) {
								updatedValue =  updatedValues.get(0);
							} else {
								// With more than one object to create, the per-object values are
								// stored as a single string joined with "~|~", in the same order
								// as the generated numbers.
								updatedValue = drUsefulFunctions.joinArrayList(updatedValues, "~|~");								
							}	
							
							log.debug("Cascade: sequence setting calculated value " + attributeName + " to " + updatedValue);
							cascadeBean.getFullCalculatedValues().put(attributeName,updatedValue);
							
						}
					}
				}					
				break;		
				
			case Counter :
				
				drCounterSettings counterSetting = new drCounterSettings(arguments);
				updatedList.setCalculateOnCompletion(true);
				
				// The counter mask must be built with the same padding as in ParseValue so the
				// placeholder stored then is found now.
				String counterMask = getCounterMaskValue(counterSetting.getPadding());
				
				// The first counter argument names a full calculated value that holds the number
				// of objects to create. If it is missing, empty or not an integer, one counter is
				// produced.
				String numberOfObjectsToCreateStringValue = cascadeBean.getFullCalculatedValues().get(counterSetting.getNumberToCreateName());
				if (numberOfObjectsToCreateStringValue != null && !numberOfObjectsToCreateStringValue.isEmpty()) {
				
					try {	
						
						numberOfObjectsToCreate  = Integer.parseInt(numberOfObjectsToCreateStringValue);
						if (numberOfObjectsToCreate > 1) {
							cascadeBean.setCreatesMultipleObjects(true);
						}
						
					} catch (Exception e) {
						log.debug("Unable to parse NumberOfObjectsToCreate value '" + numberOfObjectsToCreateStringValue + "' to Integer", e);
					}
				}				
				
				ArrayList<String> counterNumbers = new ArrayList<String>();
				// With start 1, increment 1 and a count of 3, the counters are 1, 2 and 3. A
				// negative increment counts down.
				int counter = counterSetting.getStartNumber();
				
				for (int i=1; i <= numberOfObjectsToCreate; i++) {
					
					 String counterNumber = Integer.toString(counter);
					 
					 // Left-pads with the padding string until the length reaches the padding
					 // width. Example: start 7, padding 3, padding "0" gives "007"; 1234 is left
					 // unpadded.
					 if (counterNumber.length() < counterSetting.getPadding()) {
						 for (int j=counterNumber.length(); j < counterSetting.getPadding(); j++) {
							 counterNumber = counterSetting.getPaddingChar() + counterNumber;
						 }
					 }	
					 
					counterNumbers.add(counterNumber);					 
					
					counter = counter + counterSetting.getIncrement();
				}	
				
				//If we have a counter mask we need to search through the full values to see if we need to replace it anywhere
				for (String attributeName : cascadeBean.getFullCalculatedValues().keySet()) {
																					
					String value =  cascadeBean.getFullCalculatedValues().get(attributeName);
					
					// Values without the counter mask are left unchanged.
					if (value !=null && !value.isEmpty() && value.contains(counterMask)){
						

						ArrayList<String> updatedValues = new ArrayList<String>(); 
						for (String counterNumber : counterNumbers) {
	
							String updatedValue = value.replaceAll(counterMask, counterNumber);

							if (!updatedValue.equals(value)) {
								log.trace("Cascade: Counter value applied. Mask number:" +  counterMask + ". Counter number:" + counterNumber + ". Org value: " + value + ". Updated value: " + updatedValue);
							}						
							
							updatedValues.add(updatedValue);
						}
						
						String updatedValue;

						if (updatedValues.size() == 1) {
							updatedValue =  updatedValues.get(0);
						} else {
							// Several counters are joined with "~|~" in the same order as they
							// were generated, matching the sequence number case.
							updatedValue = drUsefulFunctions.joinArrayList(updatedValues, "~|~");
						}	
						
						log.debug("Cascade: counter setting calculated value " + attributeName + " to " + updatedValue);
						cascadeBean.getFullCalculatedValues().put(attributeName, updatedValue);						
						
					}
				}
				
				break;							
			
			// Commands other than SequenceNumber and Counter need no completion work.
			default:
				break;
		}		
		
	}	
}
