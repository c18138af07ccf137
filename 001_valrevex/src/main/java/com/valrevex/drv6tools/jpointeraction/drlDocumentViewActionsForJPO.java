/*
 * Builds, for each object row in the packed JPO arguments, an HTML table of file-action links, and
 * returns a Vector with one string per row in input order. For each object that exists, MQL
 * queries may first move the file lookup to a related version object. Its formats and files are
 * then walked in reverse order, and each file that passes the Title filter becomes one table row
 * through buildTCLTable. buildTCLTable lets drToolsEnoviaObject.getViewerURLPreprocessor replace
 * the id, format and name, or supply finished returnURL markup, and otherwise writes an icon link
 * whose script values pass through escapeForAttributeScript. The first exception, such as an MQL
 * query with no output, ends the whole call.
 */
package com.valrevex.drv6tools.jpointeraction;

import com.valrevex.drToolsEnoviaObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.i18nNow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.File;
import matrix.db.FileItr;
import matrix.db.FileList;
import matrix.db.Format;
import matrix.db.FormatItr;
import matrix.db.FormatList;
import matrix.db.JPO;
import matrix.db.MQLCommand;

public class drlDocumentViewActionsForJPO {

	public static Vector drlDocumentViewActions(Context context, String[] args) throws Exception {

		Vector fileActionsVector = new Vector();

		try {
			// The packed map must hold "objectList" (a MapList of rows keyed by "id") and
			// "paramList" (a Map holding "languageStr").
			HashMap programMap = (HashMap) JPO.unpackArgs(args);
			MapList objectList = (MapList) programMap.get("objectList");
			Map paramList = (Map) programMap.get("paramList");
			Iterator objectListItr = objectList.iterator();

			String languageStr = (String) paramList.get("languageStr");
			String title = "";
			String objectId = null;
			String fileActions = null;
			String fileName = null;
			String fileFormat = null;
			String returnURL = "";
			boolean canCheckout = false;
			boolean canCheckin = false;
			boolean canViewAndDownload = false;
			boolean canUnlock = false;
			String strViewerURL = null;
			String downloadURL = null;
			String downloadToolTip = i18nNow.getI18nString(
					"emxComponents.DocumentSummary.ToolTipDownload", "emxComponentsStringResource", languageStr);
			String viewerTip = "Default";
			String viewerLabel = i18nNow.getViewerI18NString(viewerTip, context.getSession().getLanguage());

			// Each row adds exactly one Vector entry, so output index i matches input row i. A row
			// with no id, or an id whose object does not exist, adds an empty string.
			while (objectListItr.hasNext()) {
				fileName = "";
				fileActions = "";
				returnURL = "";
				StringBuffer fileActionsStrBuff = new StringBuffer();
				java.util.Map objectMap = (java.util.Map) objectListItr.next();
				objectId = (String) objectMap.get("id");
				if (objectId != null && !objectId.isEmpty()) {
					BusinessObject busObj = new BusinessObject(objectId);
					if (busObj.exists(context)) {
						// The dump output separates fields with commas: first the Is Version
						// Object value, then the from-side id of any Active Version connection.
						String strVersionAndID = getResultFromMQLCommand(context,
								"print bus " + objectId + " select attribute[Is Version Object] to[Active Version].from.id dump ,;");
						// An empty result never reaches this test, because getResultFromMQLCommand
						// throws on empty output and that aborts the whole call.
						if (strVersionAndID != null && !strVersionAndID.isEmpty()) {
							String[] vals = strVersionAndID.split(",");
							if (vals != null && vals.length >= 2) {
								String strIsVersion = vals[0];
								boolean isVersionObject = "true".equalsIgnoreCase(strIsVersion);
								// A version object is replaced by the object on the from side of
								// its Active Version connection, and both objectId and busObj
								// follow the switch.
								if (isVersionObject && vals[1] != null && !vals[1].isEmpty()) {
									objectId = vals[1];
									busObj = new BusinessObject(objectId);
								}
							} else {
								String strMoveFileToVersionAndVersionObjectId = getResultFromMQLCommand(context,
										"print bus " + objectId + " select attribute[Move Files To Version] from[Latest Version].to.id dump , ;");
								if (strMoveFileToVersionAndVersionObjectId != null && !strMoveFileToVersionAndVersionObjectId.isEmpty()) {
									String[] tempArr = strMoveFileToVersionAndVersionObjectId.split(",");
									if (tempArr != null && tempArr.length >= 2) {
										String strMoveFileToVersion = tempArr[0];
										if (strMoveFileToVersion.equalsIgnoreCase("True") && tempArr[1] != null
												&& !tempArr[1].isEmpty()) {
											String versionObjectId = tempArr[1];
											// Only busObj changes here, so files are read from the
											// latest version object while objectId keeps the id
											// queried above.
											busObj = new BusinessObject(versionObjectId);
										}
									}
								}
							}
						}
						fileActionsStrBuff.append("<table cellspacing=\"0\" cellpadding=\"1\">");
						FormatList formatList = busObj.getFormats(context);
						FormatItr formatListItr = new FormatItr(formatList);
						// Formats, and the files within each format, are visited last to first, so
						// rows appear in the reverse of the iterator order.
						ArrayList<Format> reversedFormatList = reverseFormatIterator(formatListItr);
						for (Format format : reversedFormatList) {
							FileList fileList = busObj.getFiles(context, format.getName());
							FileItr fileListItr = new FileItr(fileList);
							ArrayList<File> reversedFileList = reverseFileIterator(fileListItr);
							for (File file : reversedFileList) {
								fileName = file.getName();
								fileFormat = file.getFormat();
								if (fileName != null && !fileName.isEmpty()) {
									// When the row carries a Title, only files whose name equals
									// it ignoring case are listed. For example, Title "Spec.PDF"
									// matches the file "spec.pdf".
									if (objectMap.containsKey("attribute[Title]")) {
										title = objectMap.get("attribute[Title]").toString();
										if (title.equalsIgnoreCase(fileName)) {
											fileActionsStrBuff.append(buildTCLTable(objectId, fileFormat, fileName, returnURL, context).toString());
										}
									} else {
										fileActionsStrBuff.append(buildTCLTable(objectId, fileFormat, fileName, returnURL, context).toString());
									}
								}
							}
						}
						fileActionsStrBuff.append("</table>");
					}
				}
				fileActions = fileActionsStrBuff.toString();
				fileActionsVector.add(fileActions);

			}

			return fileActionsVector;

		} catch (Exception ex) {
			// The stack trace is printed and the same exception is rethrown, so the caller still
			// sees the failure.
			ex.printStackTrace();
			throw ex;
		}
	}

	private static StringBuffer buildTCLTable(String objectId, String fileFormat, String fileName, String returnURL, Context context) throws Exception {
		StringBuffer fileActionsStrBuff = new StringBuffer();
		HashMap map = new HashMap();
		map.put("objectId", objectId);
		map.put("format", fileFormat);
		map.put("fileName", fileName);
		// The preprocessor's returned map replaces the inputs. If it returns null, the original
		// id, format and name are kept and returnURL stays as the caller passed it.
		map = drToolsEnoviaObject.getViewerURLPreprocessor(context, map);

		if (map != null) {
			// Assigning returnURL changes only this method's copy; the caller's variable keeps its
			// empty value.
			if (map.containsKey("returnURL"))
				returnURL = (String) map.get("returnURL");
			else
				returnURL = "";

			objectId = (String) map.get("objectId");
			fileFormat = (String) map.get("format");
			fileName = (String) map.get("fileName");
		}
		
		fileActionsStrBuff.append("<tr><td nowrap=\"nowrap\">");

		// Non-empty returnURL markup from the preprocessor is written as-is in place of the
		// generated link.
		if (returnURL != null && !returnURL.isEmpty()) {
			fileActionsStrBuff.append(returnURL);
		} else {
			// The test is a substring check. Any name containing "pdf", such as "pdfnotes.txt",
			// gets the PDF icon, and all other names get the download icon.
			if (fileName.contains("pdf")) {
				fileActionsStrBuff.append(
						"<a onclick=\"var w=top;while(w&amp;&amp;!w.tvcOI){if(w.opener){w=w.opener.top;}else{w=null;}}if(w)w.tvcOIView(event,&#039;"
								+ escapeForAttributeScript(objectId) + "&#039;,&#039;" + escapeForAttributeScript(fileFormat) + "&#039;,&#039;" + escapeForAttributeScript(fileName) + "&#039;);\">"
								+ "<img border=\"0\" src=\"images/iconActionPDF.gif\" style=\"cursor:pointer;\" alt=\"Viewer\" title=\"Viewer\"></img></a>&#160;");
			} else {
				fileActionsStrBuff.append(
						"<a onclick=\"var w=top;while(w&amp;&amp;!w.tvcOI){if(w.opener){w=w.opener.top;}else{w=null;}}if(w)w.tvcOIView(event,&#039;"
								+ escapeForAttributeScript(objectId) + "&#039;,&#039;" + escapeForAttributeScript(fileFormat) + "&#039;,&#039;" + escapeForAttributeScript(fileName) + "&#039;);\">"
								+ "<img border=\"0\" src=\"images/iconActionDownload.gif\" style=\"cursor:pointer;\" alt=\"Viewer\" title=\"Viewer\"></img></a>&#160;");
			}
		}
		fileActionsStrBuff.append("</td></tr>");
		return fileActionsStrBuff;
	}

	// escapes a value for a single-quoted JavaScript string inside an HTML attribute
	private static String escapeForAttributeScript(String value) {
		// A null result becomes the text "null" when it is concatenated into the script.
		if (value == null) {
			return null;
		}
		// The JavaScript escape runs first, then HTML escaping; e.g. O'Brien becomes
		// O\&#039;Brien, which the browser decodes back to O\'Brien inside the onclick handler.
		String escaped = value.replace("\\", "\\\\").replace("'", "\\'");
		return escaped.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#039;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static ArrayList<Format> reverseFormatIterator(FormatItr iterator) {
		ArrayList<Format> reversedList = new ArrayList();
		while (iterator.next()) {
			// Each item is inserted at index 0, so the order a, b, c becomes c, b, a.
			reversedList.add(0, iterator.obj());
		}
		return reversedList;
	}

	private static ArrayList<File> reverseFileIterator(FileItr iterator) {
		ArrayList<File> reversedList = new ArrayList();
		while (iterator.next()) {
			reversedList.add(0, iterator.obj());
		}
		return reversedList;
	}

	private static String getResultFromMQLCommand(Context context, String mqlCommand) throws Exception {
		MQLCommand command = new MQLCommand();
		StringBuilder strMQL = new StringBuilder();
		strMQL.append(mqlCommand);
		command.open(context);
		command.executeCommand(context, strMQL.toString());
		String err = command.getError();
		// The output is trimmed before the emptiness check, so output that is only whitespace also
		// throws.
		String strRes = command.getResult().trim();
		// The command is closed before an empty result is reported, and the error text is carried
		// in the exception message.
		command.close(context);
		if (strRes.isEmpty()) {
			throw new Exception("no results returned, error=" + err);
		}
		return strRes;
	}

}
