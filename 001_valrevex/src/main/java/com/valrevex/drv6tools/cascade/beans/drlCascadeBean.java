/*
 * Holds the state of one cascade run as a serializable bean: the source, cascade and created
 * object identifiers, the ordered selection lists, the calculated values with their display text,
 * the final-selection result and the text shown around the lists. The collection getters create
 * empty collections on first call, so callers can add to them without a null check.
 * AddSelectionListItem appends through that same getter. Every setter stores the reference it is
 * given rather than a copy, so a caller that keeps the collection shares it with the bean.
 */
package com.valrevex.drv6tools.cascade.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class drlCascadeBean implements Serializable {

	private String sourceObjectId;
	private String mode;
	private String drtoolsKey;

	private String currentState;
	private String cascadeName;
	private String cascadeObjectId;
	private String cascadeDisplayName;
	private String cascadeDescription;
	private String createdObjectId;
	private String createdObjectsTNR;
	/**
	 * Kept in the order the lists were added; read it through getSelectionLists, which never
	 * returns null.
	 */
	private ArrayList<drlCascadeSelectionListBean> selectionLists;
	private boolean selectionComplete;
	/**
	 * Calculated values keyed by name, with a separate map of display text below; both stay null
	 * until their getter first runs.
	 */
	private HashMap<String, String> fullCalculatedValues;
	private HashMap<String, String> fullCalculatedDisplayValues;
	
	private String finalSelectionMessage;
	private boolean finalSelectionOK;
	private int listCounter;
	
	private String header;
	private String subHeader;
	private String sidePanelText;
	private String showSidePanelText;
	
	private String filesToCheckin;
	
	private boolean createsMultipleObjects=false;	
	
	
	
	public int getListCounter() {
		return listCounter;
	}

	public void setListCounter(int listCounter) {
		this.listCounter = listCounter;
	}

	public String getCreatedObjectsTNR() {
		return createdObjectsTNR;
	}

	public void setCreatedObjectsTNR(String createdObjectsTNR) {
		this.createdObjectsTNR = createdObjectsTNR;
	}

	public boolean isCreatesMultipleObjects() {
		return createsMultipleObjects;
	}

	public void setCreatesMultipleObjects(boolean createsMultipleObjects) {
		this.createsMultipleObjects = createsMultipleObjects;
	}

	public String getDRToolsKey() {
		return drtoolsKey;
	}

	public void setDRToolsKey(String drtoolsKey) {
		this.drtoolsKey = drtoolsKey;
	}

	public String getFinalSelectionMessage() {
		return finalSelectionMessage;
	}

	public void setFinalSelectionMessage(String finalSelectionMessage) {
		this.finalSelectionMessage = finalSelectionMessage;
	}

	public boolean isFinalSelectionOK() {
		return finalSelectionOK;
	}

	public void setFinalSelectionOK(boolean finalSelectionOK) {
		this.finalSelectionOK = finalSelectionOK;
	}

	public String getCreatedObjectId() {
		return createdObjectId;
	}

	public void setCreatedObjectId(String createdObjectId) {
		this.createdObjectId = createdObjectId;
	}

	public String getCurrentState() {
		return currentState;
	}

	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}

	public String getCascadeDescription() {
		return cascadeDescription;
	}

	public void setCascadeDescription(String cascadeDescription) {
		this.cascadeDescription = cascadeDescription;
	}

	public String getCascadeDisplayName() {
		return cascadeDisplayName;
	}

	public void setCascadeDisplayName(String cascadeDisplayName) {
		this.cascadeDisplayName = cascadeDisplayName;
	}

	public String getCascadeName() {
		return cascadeName;
	}

	public void setCascadeName(String cascadeName) {
		this.cascadeName = cascadeName;
	}

	public String getCascadeObjectId() {
		return cascadeObjectId;
	}

	public void setCascadeObjectId(String cascadeObjectId) {
		this.cascadeObjectId = cascadeObjectId;
	}	
	
	/**
	 * Does a linear scan because HashMap lookups are case sensitive; for example, with
	 * "Colour"="red" stored, a lookup of "COLOUR" returns "red". If keys differ only by case, such
	 * as "Size" and "SIZE", the first one met in HashMap iteration order wins. Null comes back
	 * both when no key matches and when the matching key maps to null. A null argument throws
	 * NullPointerException once the map has an entry, but an empty map just returns null.
	 */
	public String getCaseInsensitiveFullCalculatedValues(String key) {
		
		for (String testKey: this.getFullCalculatedValues().keySet()){
			if (key.equalsIgnoreCase(testKey)){
				return this.getFullCalculatedValues().get(testKey);
			}
		}
		return null;
	}

	
	public HashMap<String, String> getFullCalculatedValues() {
		// Creates the map on first access, and again after setFullCalculatedValues(null), so this
		// getter never returns null.
		if (fullCalculatedValues == null) {
			fullCalculatedValues = new HashMap<String, String>();
		}
		return fullCalculatedValues;
	}

	public void setFullCalculatedValues(
			HashMap<String, String> fullCalculatedValues) {
				// Stores the caller's map itself, so later changes made through either reference
				// are seen by both.
				this.fullCalculatedValues = fullCalculatedValues;
	}
	
	public HashMap<String, String> getFullCalculatedDisplayValues() {
		if (fullCalculatedDisplayValues == null) {
			fullCalculatedDisplayValues = new HashMap<String, String>();
		}
		return fullCalculatedDisplayValues;
	}

	/**
	 * Replaces the display map, not the values map; the argument is stored as given.
	 */
	public void setFullCalculatedDisplayValues(
			HashMap<String, String> fullCalculatedValues) {
				fullCalculatedDisplayValues = fullCalculatedValues;
	}
	

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isSelectionComplete() {
		return selectionComplete;
	}

	public void setSelectionComplete(boolean selectionComplete) {
		this.selectionComplete = selectionComplete;
	}



	public ArrayList<drlCascadeSelectionListBean> getSelectionLists() {
		// Lazy creation means AddSelectionListItem and callers iterating the lists never meet
		// null.
		if (selectionLists == null) {
			selectionLists = new ArrayList<drlCascadeSelectionListBean>();
		}
		return selectionLists;
	}
	
	public void setSelectionLists(
			ArrayList<drlCascadeSelectionListBean> selectionLists) {
		this.selectionLists = selectionLists;
	}
	
	
	public String getSourceObjectId() {
		return sourceObjectId;
	}

	public void setSourceObjectId(String sourceObjectId) {
		this.sourceObjectId = sourceObjectId;
	}
	
	
	//Helper function
	public void AddSelectionListItem(drlCascadeSelectionListBean listBean) {
		// Goes through the getter so the list exists even if it was never set; the order of calls
		// fixes the order of the lists, and null entries are accepted by ArrayList.
		this.getSelectionLists().add(listBean);
	}
	
	
	
	
	
	
	///////////////
	//Display Items
	/////////////////
	
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
	
	public String getSubHeader() {
		return subHeader;
	}

	public void setSubHeader(String subHeader) {
		this.subHeader = subHeader;
	}

	
	public String getSidePanelText() {
		return sidePanelText;
	}

	public void setSidePanelText(String sidePanelText) {
		this.sidePanelText = sidePanelText;
	}
	
	/**
	 * Held as text rather than a boolean, so callers must interpret its value themselves.
	 */
	public String getShowSidePanelText() {
		return showSidePanelText;
	}

	public void setShowSidePanelText(String showSidePanelText) {
		this.showSidePanelText = showSidePanelText;
	}

	public String getFilesToCheckin() {
		return filesToCheckin;
	}

	public void setFilesToCheckin(String filesToCheckin) {
		this.filesToCheckin = filesToCheckin;
	}



	
}
