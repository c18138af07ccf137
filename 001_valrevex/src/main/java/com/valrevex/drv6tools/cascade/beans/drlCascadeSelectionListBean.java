/*
 * Describes one selection list in a cascade: its options, the chosen option, the values calculated
 * from that choice, the layout settings for its control and the lists that depend on it. sort
 * reorders the options in place by display text, ignoring case, using the inner comparator. The
 * collection getters create empty collections on first call, and the Add and Clear helpers go
 * through them, so neither the helpers nor the getters' callers ever see null. Lists can nest
 * through dependantSelectionLists, so a parent list bean can be walked as a tree.
 */
package com.valrevex.drv6tools.cascade.beans;

import com.valrevex.drv6tools.cascade.drlCascadeControlAlignmentDirectionEnum;
import com.valrevex.drv6tools.cascade.drlCascadeControlTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class drlCascadeSelectionListBean implements Serializable {


	private int listID; //A unique ID to help with referencing list in memory.
	private String listName;
	private String objectId;
	private String description;
	private String defaultValue;
	private String helpURL;
	private ArrayList<drlCascadeOptionBean> options;
	private boolean selectionChanged;
	private drlCascadeOptionBean selectedOption;
	private HashMap<String,String> calculatedValues;
	private HashMap<String,String> calculatedDisplayValues;
	private boolean selectionComplete; 
	private ArrayList<String> clearAttributeValues;
	private drlCascadeControlTypeEnum controlType;
	private drlCascadeControlAlignmentDirectionEnum controlAlignmentDirection;
	private int controlWidth;
	private int controlHeight;
	private boolean showHeader;
	/**
	 * Child lists, each a full list bean of its own, so a walk over them can recurse to any depth.
	 */
	private ArrayList<drlCascadeSelectionListBean> dependantSelectionLists;
	private boolean selectableList;
	/**
	 * Starts true, unlike the other boolean flags, which default to false.
	 */
	private boolean drivesDependantLists = true;
	private HashMap<String,String> listSettings;
	
	private boolean calculateOnCompletion=false;
	
	/**
	 * Sorts the live options list in place with Collections.sort, which is stable, so options
	 * whose display values match ignoring case keep their insertion order. For example, beta,
	 * Alpha, alpha becomes Alpha, alpha, beta. A new comparator is built on each call.
	 */
	public void sort(){
		
		Collections.sort(getOptions(),new drlCascadeSelectionListBeanByOrder());
		
	}

	//Orders options by display value, ignoring case
	public class drlCascadeSelectionListBeanByOrder implements Comparator<drlCascadeOptionBean> {
		 
	    
		/**
		 * Any exception, such as a null option or a null display value, makes the pair compare
		 * equal, so the sort finishes instead of throwing. Being a non-static inner class, each
		 * comparator instance holds a reference to the enclosing list bean.
		 */
		@Override
	    public int compare(drlCascadeOptionBean objIn, drlCascadeOptionBean objOut) {
			try{
				// Negative when objIn sorts first; for example, "apple" against "Banana" is
				// negative because case is ignored.
				return objIn.getDisplayValue().compareToIgnoreCase(objOut.getDisplayValue());
			} catch (Exception e){
				return 0;
			}

	    }
	}
	
	public HashMap<String, String> getListSettings() {
		// Created on first access, so lookups of settings never hit a null map.
		if (listSettings == null) {
			listSettings = new HashMap<String, String>();
		}
		return listSettings;
	}

	public void setListSettings(HashMap<String, String> listSettings) {
		this.listSettings = listSettings;
	}

	public int getListID() {
		return listID;
	}

	public void setListID(int listID) {
		this.listID = listID;
	}

	public boolean isDrivesDependantLists() {
		return drivesDependantLists;
	}

	public void setDrivesDependantLists(boolean drivesDependantLists) {
		this.drivesDependantLists = drivesDependantLists;
	}

	public boolean isSelectableList() {
		return selectableList;
	}

	public void setSelectableList(boolean selectableList) {
		this.selectableList = selectableList;
	}

	public drlCascadeControlAlignmentDirectionEnum getControlAlignmentDirection() {
		return controlAlignmentDirection;
	}

	public void setControlAlignmentDirection(
			drlCascadeControlAlignmentDirectionEnum controlAlignmentDirection) {
		this.controlAlignmentDirection = controlAlignmentDirection;
	}

	public int getControlHeight() {
		return controlHeight;
	}

	public void setControlHeight(int controlHeight) {
		this.controlHeight = controlHeight;
	}

	public drlCascadeControlTypeEnum getControlType() {
		return controlType;
	}

	public void setControlType(drlCascadeControlTypeEnum controlType) {
		this.controlType = controlType;
	}

	public int getControlWidth() {
		return controlWidth;
	}

	public void setControlWidth(int controlWidth) {
		this.controlWidth = controlWidth;
	}

	public boolean isShowHeader() {
		return showHeader;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	public ArrayList<String> getClearAttributeValues() {
		// Lazy creation lets callers add names to this list without checking for null.
		if (clearAttributeValues==null){
			clearAttributeValues = new ArrayList<String>();
		}
		return clearAttributeValues;
	}

	public void setClearAttributeValues(ArrayList<String> clearAttributeValues) {
		this.clearAttributeValues = clearAttributeValues;
	}

	/**
	 * Null until set; nothing here checks that the option is one of the entries in options.
	 */
	public drlCascadeOptionBean getSelectedOption() {
		return selectedOption;
	}

	public void setSelectedOption(drlCascadeOptionBean selectedOption) {
		this.selectedOption = selectedOption;
	}

	public boolean isSelectionComplete() {
		return selectionComplete;
	}

	public void setSelectionComplete(boolean selectionComplete) {
		this.selectionComplete = selectionComplete;
	}

	public HashMap<String, String> getCalculatedDisplayValues() {
		if (calculatedDisplayValues==null){
			calculatedDisplayValues = new HashMap<String, String>();
		}
		return calculatedDisplayValues;
	}

	public void setCalculatedDisplayValues(
			HashMap<String, String> calculatedValues) {
		// Replaces the display map, not the values map, and keeps the caller's reference.
		this.calculatedDisplayValues = calculatedValues;
	}
	
	public HashMap<String, String> getCalculatedValues() {
		if (calculatedValues==null){
			calculatedValues = new HashMap<String, String>();
		}
		return calculatedValues;
	}

	public void setCalculatedValues(HashMap<String, String> calculatedValues) {
		this.calculatedValues = calculatedValues;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHelpURL() {
		return helpURL;
	}

	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	
	
	
	public ArrayList<drlCascadeOptionBean> getOptions() {
		// sort and AddOption both rely on this lazy creation, so they work on a bean whose options
		// were never set.
		if (options==null){
			options = new ArrayList<drlCascadeOptionBean>();
		}
		return options;
	}

	public void setOptions(ArrayList<drlCascadeOptionBean> options) {
		this.options = options;
	}

	public boolean isSelectionChanged() {
		return selectionChanged;
	}

	public void setSelectionChanged(boolean selectionChanged) {
		this.selectionChanged = selectionChanged;
	}

	/**
	 * Appends at the end with no duplicate check and no re-sort; call sort afterwards if order by
	 * display value matters.
	 */
	public void AddOption(drlCascadeOptionBean optionBean) {
		this.getOptions().add(optionBean);
	}

	public ArrayList<drlCascadeSelectionListBean> getDependantSelectionLists() {
		if (dependantSelectionLists==null){
			dependantSelectionLists = new ArrayList<drlCascadeSelectionListBean>();
		}
		return dependantSelectionLists;
	}

	public void setDependantSelectionLists(
			ArrayList<drlCascadeSelectionListBean> dependantSelectionLists) {
		this.dependantSelectionLists = dependantSelectionLists;
	}
	
	
	public void AddDependantSelectionListItem(drlCascadeSelectionListBean listBean) {
		// Appends without a duplicate check, so the same bean can appear twice among the
		// dependants.
		this.getDependantSelectionLists().add(listBean);
	}
	public void ClearDependantSelectionList() {
		// Empties the existing list in place, so any caller that holds the reference from
		// getDependantSelectionLists sees it empty too.
		this.getDependantSelectionLists().clear();
	}

	public boolean isCalculateOnCompletion() {
		return calculateOnCompletion;
	}

	public void setCalculateOnCompletion(boolean calculateOnCompletion) {
		this.calculateOnCompletion = calculateOnCompletion;
	}
	
	
}
