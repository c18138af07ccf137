/*
 * Carries the business objects involved in one tools run: source, parent, current, related to and
 * from objects, the connecting relationship and an optional file. The constructors fill different
 * subsets, and any slot not passed stays null. The file is set only through its setter. getTNR
 * names the run by asking the current object first, then the source, and falls back to the literal
 * "Object".
 */
package com.valrevex.drv6tools;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;

import matrix.util.MatrixException;

public class drToolsRunOnObject {

	private drBusinessObject sourceObject;
	private drBusinessObject parentObject;
	private drBusinessObject currentObject;
	private drRelationshipObject relationship;
	private drBusinessObject toObject;
	private drBusinessObject fromObject;
	private drBusinessObject.drFile fileObject;


	/**
	 * The current object starts as the source, so getTNR reports the source until setCurrentObject
	 * changes it.
	 */
	public drToolsRunOnObject(drBusinessObject sourceObject) {
		this.sourceObject = sourceObject;
		currentObject = sourceObject;
	}

	/**
	 * Argument order here is current then source, while the six-argument form takes source first;
	 * parent, to and from stay null.
	 */
	public drToolsRunOnObject(drBusinessObject currentObject, drBusinessObject sourceObject, drRelationshipObject relationship)
			throws MatrixException, drApplicationException {
		this.sourceObject = sourceObject;
		this.currentObject = currentObject;
		this.relationship = relationship;
	}

	/**
	 * Declares checked exceptions but only assigns the fields; callers must still handle them.
	 */
	public drToolsRunOnObject(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject)
			throws MatrixException, drApplicationException {
		this.sourceObject = sourceObject;
		this.currentObject = currentObject;
		this.relationship = relationship;
		this.parentObject = parentObject;
		this.toObject = toObject;
		this.fromObject = fromObject;
	}

	/**
	 * @return the currentObject
	 */
	public drBusinessObject getCurrentObject() {
		return currentObject;
	}

	/**
	 * @param currentObject the currentObject to set
	 */
	public void setCurrentObject(drBusinessObject currentObject) {
		this.currentObject = currentObject;
	}

	/**
	 * @return the fromObject
	 */
	public drBusinessObject getFromObject() {
		return fromObject;
	}

	/**
	 * @param fromObject the fromObject to set
	 */
	public void setFromObject(drBusinessObject fromObject) {
		this.fromObject = fromObject;
	}

	/**
	 * @return the parentObject
	 */
	public drBusinessObject getParentObject() {
		return parentObject;
	}

	/**
	 * @param parentObject the parentObject to set
	 */
	public void setParentObject(drBusinessObject parentObject) {
		this.parentObject = parentObject;
	}

	/**
	 * @return the relationship
	 */
	public drRelationshipObject getRelationship() {
		return relationship;
	}

	/**
	 * @param relationship the relationship to set
	 */
	public void setRelationship(drRelationshipObject relationship) {
		this.relationship = relationship;
	}

	/**
	 * @return the sourceObject
	 */
	public drBusinessObject getSourceObject() {
		return sourceObject;
	}

	/**
	 * @param sourceObject the sourceObject to set
	 */
	public void setSourceObject(drBusinessObject sourceObject) {
		this.sourceObject = sourceObject;
	}

	/**
	 * @return the toObject
	 */
	public drBusinessObject getToObject() {
		return toObject;
	}

	/**
	 * @param toObject the toObject to set
	 */
	public void setToObject(drBusinessObject toObject) {
		this.toObject = toObject;
	}

	/**
	 * No constructor sets the file, so this stays null until setFileObject is called.
	 */
	public drBusinessObject.drFile getFileObject() { return fileObject; }

	public void setFileObject(drBusinessObject.drFile fileObject) { this.fileObject = fileObject; }

	/**
	 * For example, with no current object but a source present, the source's TNR is returned; with
	 * neither, the result is "Object".
	 */
	public String getTNR() {
		String obj="Object";

		if (getCurrentObject()!=null)
			obj=getCurrentObject().getTNR();
		else if (getSourceObject()!=null)
			obj=getSourceObject().getTNR();

		return obj;
	}
}
