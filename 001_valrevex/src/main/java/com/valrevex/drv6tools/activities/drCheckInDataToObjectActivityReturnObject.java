/*
 * Result holder returned by checkInData. The two-argument constructor records a success with its
 * message and object ID, and the one-argument constructor records a failure with the exception
 * text. Fields a constructor does not set keep their empty-string defaults.
 */
package com.valrevex.drv6tools.activities;

public class drCheckInDataToObjectActivityReturnObject {
	private String returnMessage = "";
	private String returnObjectID = "";
	private String expectionMessage = "";
	/**
	 * A boxed Boolean set by both constructors. The setters can change it afterwards independently
	 * of the message fields.
	 */
	private Boolean success = false;
	
	public drCheckInDataToObjectActivityReturnObject(String returnMessage,String returnObjectID) {
		this.returnMessage = returnMessage;
		this.returnObjectID = returnObjectID;
		this.success = true;			
	}
	public drCheckInDataToObjectActivityReturnObject(String expectionMessage) {
		this.expectionMessage = expectionMessage;
		this.success = false;			
	}	
		
	public String getExpectionMessage() {
		return expectionMessage;
	}
	public void setExpectionMessage(String expectionMessage) {
		this.expectionMessage = expectionMessage;
	}
	public String getReturnMessage() {
		return returnMessage;
	}
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
	public String getReturnObjectID() {
		return returnObjectID;
	}
	public void setReturnObjectID(String returnObjectID) {
		this.returnObjectID = returnObjectID;
	}
	public Boolean isSuccess() {
		return success;
	}
	public void setSuccess(Boolean success) {
		this.success = success;
	}
}
