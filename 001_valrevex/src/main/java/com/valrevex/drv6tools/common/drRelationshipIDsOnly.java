/*
 * Holds just the source, target and relationship IDs of one connection, each defaulting to an
 * empty string.
 */
package com.valrevex.drv6tools.common;

public class drRelationshipIDsOnly {
	private String _targetID = "";
	private String _relationshipID = "";
	private String _sourceID = "";

	public void setTargetID(String value) {
		_targetID = value;
	}

	public String getTargetID() {
		return _targetID;
	}

	public void setRelationshipID(String value) {
		_relationshipID = value;
	}

	public String getRelationshipID() {
		return _relationshipID;
	}

	public void setSourceID(String value) {
		_sourceID = value;
	}

	public String getSourceID() {
		return _sourceID;
	}

	/**
	 * Arguments come in source, target, relationship order, which differs from the order the
	 * fields are declared.
	 */
	public drRelationshipIDsOnly(String sourceID, String targetID, String relID) {
		setTargetID(targetID);
		setRelationshipID(relID);
		setSourceID(sourceID);
	}
}
