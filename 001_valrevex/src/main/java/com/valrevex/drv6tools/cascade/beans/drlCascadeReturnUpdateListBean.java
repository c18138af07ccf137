/*
 * Carries the result of updating one selection list back to the caller. It holds the single list
 * to redraw, the completion flag, the calculated value and display maps, the final-selection
 * message and verdict, and an error flag with a short and a full description. The map getters
 * create empty maps on first call, so they never return null.
 */
package com.valrevex.drv6tools.cascade.beans;

import java.io.Serializable;
import java.util.HashMap;

public class drlCascadeReturnUpdateListBean implements Serializable {

	/**
	 * Holds a single list, not a collection; it stays null until set, and unlike the maps it is
	 * not created lazily.
	 */
	private drlCascadeSelectionListBean updateList;
	private boolean selectionComplete;
	private HashMap<String, String> fullCalculatedValues;
	private HashMap<String, String> fullCalculatedDisplayValues;

	private String finalSelectionMessage;
	private boolean finalSelectionOK;
	
	private int listCounter;
	
	/**
	 * Defaults to false, so the flag reads false unless setErrorOccured(true) is called.
	 */
	private boolean errorOccured;	
	private String errorMessage;
	private String errorFullDetails;
	
	
	
	public int getListCounter() {
		return listCounter;
	}

	public void setListCounter(int listCounter) {
		this.listCounter = listCounter;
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

	public HashMap<String, String> getFullCalculatedValues() {
		// Created on first access, so callers can put values without checking for null.
		if (fullCalculatedValues == null) {
			fullCalculatedValues = new HashMap<String, String>();
		}
		return fullCalculatedValues;
	}

	public void setFullCalculatedValues(
			HashMap<String, String> fullCalculatedValues) {
		// Keeps the caller's map itself rather than a copy.
		this.fullCalculatedValues = fullCalculatedValues;
	}
	
	public HashMap<String, String> getFullCalculatedDisplayValues() {
		if (fullCalculatedDisplayValues == null) {
			fullCalculatedDisplayValues = new HashMap<String, String>();
		}
		return fullCalculatedDisplayValues;
	}

	public void setFullCalculatedDisplayValues(
			HashMap<String, String> fullCalculatedDisplayValues) {
				this.fullCalculatedDisplayValues = fullCalculatedDisplayValues;
	}
	
	public boolean isSelectionComplete() {
		return selectionComplete;
	}

	public void setSelectionComplete(boolean selectionComplete) {
		this.selectionComplete = selectionComplete;
	}
	
	public drlCascadeSelectionListBean getUpdateList() {
		return updateList;
	}

	public void setUpdateList(drlCascadeSelectionListBean updateList) {
		this.updateList = updateList;
	}

	public String getErrorFullDetails() {
		return errorFullDetails;
	}

	public void setErrorFullDetails(String errorFullDetails) {
		this.errorFullDetails = errorFullDetails;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isErrorOccured() {
		return errorOccured;
	}

	public void setErrorOccured(boolean errorOccured) {
		this.errorOccured = errorOccured;
	}
	
	
	
	
}
