/*
 * Builds the HTML for a business object's "Password" field on a web form and saves what the form
 * submits. Both methods take JPO-packed args whose "paramMap" holds the objectId and whose
 * "requestMap" holds the form mode or the submitted values. getPassword shows the stored value
 * HTML-escaped, and setPassword stores the new value encrypted and marks the object with
 * "isSourceControlPasswordEncrypted" = "True".
 */
package com.valrevex.drv6tools.jpointeraction;

import com.valrevex.drv6tools.common.cryptography.drEncryptor;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;

import java.util.HashMap;

import matrix.db.Context;
import matrix.db.JPO;

public class drV6ToolsSVNUtility {
	
	public static String getPassword(Context context, String[] args) throws Exception
	{
		String stLabel = "";
		String mode = "";
		try {
			
			HashMap programMap = (HashMap) JPO.unpackArgs(args);
			HashMap paramMap = (HashMap) programMap.get("paramMap");
			String objectId = (String) paramMap.get("objectId");
			HashMap requestMap = (HashMap)programMap.get("requestMap");
			drContext drContext = new drContext(context);
		
			// With no objectId there is no stored value to read, so an empty password input is
			// returned and requestMap is never touched.
			if(objectId == null)
				stLabel = "<input type=\"password\" name=\"Password\"  size=\"30\" />";
			else {
			
			drBusinessObject busObject = new drBusinessObject(drContext, objectId);
			String strPassword = busObject.getValue("Password");
			mode = (String) requestMap.get("mode");
			// Only a mode equal to "edit", ignoring case, gives a prefilled input; a null, empty
			// or any other mode gives a read-only label.
			if( (mode != null) && (!mode.isEmpty()) )
			{
				if(mode.equalsIgnoreCase("edit"))
					stLabel = "<input type=\"password\" name=\"Password\" value=\"" +escapeHtml(strPassword)+ "\" size=\"30\" />";
				else
					stLabel = "<label>" +escapeHtml(strPassword)+ "</label>";
			}
				else
					stLabel = "<label>" +escapeHtml(strPassword)+ "</label>";
			}
		}
		
		catch(Exception ex) {
			throw ex;
		}finally {
			// Any failure yields the label built so far
			return stLabel;
		}
	}
	
	/**
	 * Escapes in one pass, so an ampersand added for an entity is never escaped again; for example
	 * a<b"c becomes a&lt;b&quot;c, and a null value becomes the text "null".
	 */
	private static String escapeHtml(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
public static boolean setPassword(Context dbContext, String[] args) throws Exception {
		
		String newValue = "";
		try {
			HashMap programMap = (HashMap)JPO.unpackArgs(args);
			HashMap paramMap = (HashMap)programMap.get("paramMap");
			String objectId = (String)paramMap.get("objectId");
			HashMap requestMap = (HashMap)programMap.get("requestMap");

			drContext context = new drContext(dbContext);
			
			drBusinessObject busObject = new drBusinessObject(context, objectId);
			// The request value is a String array, and only its first element is used; a missing
			// entry leaves newValue empty, so nothing is written.
			String[]passwordEntry= (String[]) requestMap.get("Password");
			if(passwordEntry != null)
			newValue = passwordEntry[0];
			
			// Skips the write when the submitted text equals the stored value and the object is
			// already flagged encrypted; the edit input is prefilled with that stored, already
			// encrypted value, so submitting it unchanged does not encrypt it twice.
			if(newValue != null && (!newValue.isEmpty()) && !(newValue.equals(busObject.getValue("Password")) && "True".equalsIgnoreCase(busObject.getValue("isSourceControlPasswordEncrypted"))))
			{
			String encryptedPassword = drEncryptor.encryptKey(newValue);
			busObject.setValue("Password", encryptedPassword);
			busObject.setValue("isSourceControlPasswordEncrypted", "True");
			
			busObject.Update();
			}
			
		} catch (Exception e) {
			// The error is printed and then rethrown, so the caller still sees it and true is
			// returned only on success.
			System.out.println("Exception " +e.toString());
			throw e;
		}
		return true;
		
	}

}
