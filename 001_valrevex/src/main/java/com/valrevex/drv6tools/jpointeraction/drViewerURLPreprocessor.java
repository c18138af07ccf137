/*
 * Decides what a viewer link shows for a business object: either an icon link built from the
 * object's newest queue object, or the objectId, file name and format of a file on a related
 * derived output object. getViewerURLPreprocessor drives the flow: it skips objects locked by the
 * current user, finds the derived output settings object for the type or a parent type, asks
 * CheckNotInQueue for a queue object to report, and otherwise calls
 * retrieveFilesFromDerivedOutputs. Display options come from the "settings" map of the column,
 * field or command entry in the program map, which setSettingsValues reads when an instance is
 * built.
 */
package com.valrevex.drv6tools.jpointeraction;

import com.valrevex.drv6tools.activities.drDerivedOutputSettingsObject;
import com.valrevex.drv6tools.activities.drQueueObject;
import com.valrevex.drv6tools.activities.drQueueObjectRelationshipObject;
import com.valrevex.drv6tools.activities.drQueueObjectRelationshipObjects;
import com.valrevex.drv6tools.activities.drQueueObjectStatusEnum;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drBusinessType;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.debug.drLogger;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

public class drViewerURLPreprocessor {

	/**
	 * Comma-separated processor names that limit which queue objects are considered; empty means
	 * no limit.
	 */
	private String showForProcessor = "";
	private boolean showQueueObjectStatusCommentsAsTooltip = false;
	private boolean showLinkToQueueObjectOnFailure = false;
	private boolean showLinkToQueueObjectForAdmin = false;
	private boolean showProcessedIcon = false;

	/**
	 * Keys looked up in the settings map; each boolean key counts as true only when its text
	 * parses as "true".
	 */
	private static String DR_SETTING_SHOW_FOR_PROCESSOR = "dr show status for processors";
	private static String DR_SETTING_SHOW_QUEUE_OBJECT_STATUS_COMMENTS_AS_TOOLTIP = "dr show queue object status comments as tooltip";
	private static String DR_SETTING_SHOW_LINK_TO_QUEUE_OBJECT_ON_FAILURE = "dr icon link to queue object on failure";
	private static String DR_SETTING_SHOW_ALINK_TO_QUEUE_OBJECT_FOR_ADMIN = "dr icon link to queue object for admin";
	private static String DR_SETTING_PROCESSED_ICON = "dr show processed icon";


	private drlToolsEnoviaObject _drToolsEnoviaObject;

	protected final static Logger log = drLogger.getLogger(drContext.class);

	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return _drToolsEnoviaObject;
	}

	public drViewerURLPreprocessor(drlToolsEnoviaObject drToolsEnoviaObject) {
		_drToolsEnoviaObject = drToolsEnoviaObject;
	}

	/**
	 * Only this constructor reads settings from a program map; the single-argument constructor
	 * keeps every option at its default of empty or false.
	 */
	public drViewerURLPreprocessor(drlToolsEnoviaObject drToolsEnoviaObject, Map ProgramMap) {
		_drToolsEnoviaObject = drToolsEnoviaObject;

		setSettingsValues(ProgramMap);

	}

	private void setSettingsValues(Map	programMap) {

		Map settings = null;

		// Only the first of columnMap, fieldMap and commandMap present as a key is used, in that
		// order, even if its settings entry is missing.
		if (programMap != null) {
			if (programMap.containsKey("columnMap")) {

				HashMap columnMap = (HashMap) programMap.get("columnMap");
				if (columnMap != null) {
					if (columnMap.containsKey("settings")) {
						settings = (Map) columnMap.get("settings");
					}
				}
			} else if (programMap.containsKey("fieldMap")) {

				HashMap fieldMap = (HashMap) programMap.get("fieldMap");
				if (fieldMap != null) {
					if (fieldMap.containsKey("settings")) {
						settings = (Map) fieldMap.get("settings");
					}
				}
			} else if (programMap.containsKey("commandMap")) {

				HashMap fieldMap = (HashMap) programMap.get("commandMap");
				if (fieldMap != null) {
					if (fieldMap.containsKey("settings")) {
						settings = (Map) fieldMap.get("settings");
					}
				}
			}

			if (settings != null) {
				this.showForProcessor =  getSettingAsString(settings, DR_SETTING_SHOW_FOR_PROCESSOR);
				this.showQueueObjectStatusCommentsAsTooltip = getSettingAsBoolean(settings, DR_SETTING_SHOW_QUEUE_OBJECT_STATUS_COMMENTS_AS_TOOLTIP, false);
				this.showLinkToQueueObjectOnFailure = getSettingAsBoolean(settings, DR_SETTING_SHOW_LINK_TO_QUEUE_OBJECT_ON_FAILURE, false);
				this.showLinkToQueueObjectForAdmin = getSettingAsBoolean(settings, DR_SETTING_SHOW_ALINK_TO_QUEUE_OBJECT_FOR_ADMIN, false);
				this.showProcessedIcon = getSettingAsBoolean(settings, DR_SETTING_PROCESSED_ICON, false);

			}
		}


	}


	public String getShowForProcessor() {
		return showForProcessor;
	}

	public void setShowForProcessor(String showForProcessor) {
		this.showForProcessor = showForProcessor;
	}

	public boolean isShowQueueObjectStatusCommentsAsTooltip() {
		return showQueueObjectStatusCommentsAsTooltip;
	}

	public void setShowQueueObjectStatusCommentsAsTooltip(boolean showQueueObjectStatusCommentsAsTooltip) {
		this.showQueueObjectStatusCommentsAsTooltip = showQueueObjectStatusCommentsAsTooltip;
	}

	public boolean isShowLinkToQueueObjectOnFailure() {
		return showLinkToQueueObjectOnFailure;
	}

	public void setShowLinkToQueueObjectOnFailure(boolean showLinkToQueueObjectOnFailure) {
		this.showLinkToQueueObjectOnFailure = showLinkToQueueObjectOnFailure;
	}

	public boolean isShowLinkToQueueObjectForAdmin() {
		return showLinkToQueueObjectForAdmin;
	}

	public void setShowLinkToQueueObjectForAdmin(boolean showLinkToQueueObjectForAdmin) {
		this.showLinkToQueueObjectForAdmin = showLinkToQueueObjectForAdmin;
	}

	public boolean isShowProcessedIcon() {
		return showProcessedIcon;
	}

	public void setShowProcessedIcon(boolean showProcessedIcon) {
		this.showProcessedIcon = showProcessedIcon;
	}

	private boolean getSettingAsBoolean(Map settings, String settingName, boolean defaultValue) {

		boolean value = defaultValue;
		String valueAsString = getSettingAsString(settings, settingName);
		// Missing keys come back as "" and keys mapped to null as null, and both keep the default;
		// otherwise Boolean.parseBoolean applies, so "TRUE" is true and "yes" is false.
		if (valueAsString != null && !valueAsString.isEmpty()) {
			value = Boolean.parseBoolean(valueAsString);
		}

		return value;
	}

	private String getSettingAsString(Map settings, String settingName) {

		if (settings != null) {
			if (settings.containsKey(settingName)) {
				return (String)settings.get(settingName);
			}
		}

		return "";
	}


	private static String escapeHtml(String value) {
		String s = String.valueOf(value);
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		// The backslash is doubled first so the backslashes added by the later replacements stay
		// single; %, < and > become hex escapes so the text cannot close a surrounding script or
		// tag.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n")
				.replace("%", "\\x25").replace("<", "\\x3c").replace(">", "\\x3e");
	}

	public HashMap<String, String> getViewerURLPreprocessor(HashMap<String, String> map, HashMap<String, String> paramMap) throws drApplicationException
	{

		// The caller's map is filled in and returned, or null is returned when no viewer link
		// should be produced.
		String objectId = map.get("objectId");
		String fileName = map.get("fileName");
		try {

			Context context = drToolsEnoviaObject().context;


			// Get settings from column/field/command configuration

			drViewerURLPreprocessor drViewerURLPreprocessor = new drViewerURLPreprocessor(drToolsEnoviaObject(), paramMap);


			drBusinessObject drBusObj = new drBusinessObject(drToolsEnoviaObject(), objectId);

			// Return Null if object is locked by me
			if( drBusObj.isLocked() ) {

				// An object locked by the current user gets no viewer URL at all.
				if(drBusObj.getLockedToUsersName().equals(drToolsEnoviaObject().getUser())) {

					return null;

				}
			}

			drDerivedOutputSettingsObject drDerivedOutputSettingsObj = getDerivedOutputSettingsObject(drBusObj.getType());
			if (drDerivedOutputSettingsObj == null) {
				log.debug("Did not found Derived Output Setting object for type... " + drBusObj.getType());
				return null;
			}
			
			log.debug("Using Derived Output Settings... " + drDerivedOutputSettingsObj.getTNR());

			// The queue check runs only when the settings object asks for it; when it finds
			// nothing to report, the file lookup below runs instead.
			if (drDerivedOutputSettingsObj.getCheckForWaitingQueueObject()) {

					String message = "";
					String icon = "";
					String title = "Viewer";
					String returnURL = "";
					boolean bLink = false;

					drQueueObject drQueueObj = CheckNotInQueue(drBusObj, drViewerURLPreprocessor);
					if (drQueueObj != null) {

						// The queue object's status comments replace the default "Viewer" tooltip
						// only when that setting is on.
						if (drViewerURLPreprocessor.isShowQueueObjectStatusCommentsAsTooltip()) {
							title = drQueueObj.getStatusComments();
						}

						switch(drQueueObj.getStatus()){

							case BeingModified:
							case Processing:
								message = drDerivedOutputSettingsObj.getMessageIfBeingModifiedQueueObjectFound();
								icon = drDerivedOutputSettingsObj.getIconIfBeingModifiedQueueObjectFound();
								break;
							case Waiting:
								message = drDerivedOutputSettingsObj.getMessageIfWaitingQueueObjectFound();
								icon = drDerivedOutputSettingsObj.getIconIfWaitingQueueObjectFound();
								break;
							case Processed:
								if (drViewerURLPreprocessor.isShowProcessedIcon()) {
									message = drDerivedOutputSettingsObj.getMessageIfProcessedQueueObjectFound();
									icon = drDerivedOutputSettingsObj.getIconIfProcessedQueueObjectFound();
									break;
								}
								// Without the processed icon, fall through to the failure handling
							case ProcessingFailed:

								// The link to the queue object needs both link settings and the
								// "DRLTools Admin" assignment; everyone else gets the alert icon.
								if (	drViewerURLPreprocessor.isShowLinkToQueueObjectOnFailure() &&
										drViewerURLPreprocessor.isShowLinkToQueueObjectForAdmin() &&
										context.isAssigned("DRLTools Admin")) {
									bLink = true;
								}

								message = drDerivedOutputSettingsObj.getMessageIfFailedQueueObjectFound();
								icon = drDerivedOutputSettingsObj.getIconIfFailedQueueObjectFound();
								break;
						}

						// The message text goes through parseText with the business object before
						// it is placed in the alert.
						message = drToolsEnoviaObject().parseText(message, drBusObj);
						log.debug("Return message from Derived Output Setting object... " + drDerivedOutputSettingsObj.getTNR());

						if (bLink) {

							// Opens the queue object's tree page in a 575 by 575 dialog through
							// the icon.
							returnURL = "<a href='javascript:showNonModalDialog(\"../common/emxTree.jsp?objectId="
									+ drQueueObj.getObjectID()
									+ "\",575,575)'><img src=\""
									+ icon
									+ "\" border='0' alt=\"Viewer\" title=\"" + escapeHtml(title) + "\"></img></a>";
						} else {
							// The message is JavaScript-escaped and then HTML-escaped because it
							// sits in a JavaScript string inside an HTML attribute: the browser
							// decodes the entities first, so O'Neil becomes O\'Neil, is written as
							// O\&#39;Neil, and runs as O\'Neil.
							returnURL = "<a href=\"javascript:alert('" + escapeHtml(escapeJs(message)) + "');\"><img src=\""
									+ icon
									+ "\" border='0' alt=\"Viewer\" title=\"" + escapeHtml(title) + "\"></img></a>&#160;";
						}

						map.put("returnURL", returnURL);
						return map;
					}

			}


			// The mere presence of this key, whatever its value, stops the derived output lookup.
			if (map.containsKey("skipRetrieveFilesFromDerivedOutputs")) {
				return null;
			}

			return retrieveFilesFromDerivedOutputs(drDerivedOutputSettingsObj, drBusObj, fileName, map);

		} catch (MatrixException e) {
			throw new drApplicationException("Problem occured running ViewerURLPreprocessor: " + e.getMessage(), e);
		}
	}

	/**
	 * Walks the derived output objects related through the configured type and relationship and
	 * returns the first one that yields files, writing its objectId, first file name and that
	 * file's format into the map. An object whose description equals fileName, ignoring case,
	 * offers all its files; any other object counts only when the settings CAD Type is set and
	 * equals the object's "CAD Type", and then offers only files in the settings' view format.
	 * Returns null when no object qualifies.
	 */
	protected HashMap<String, String> retrieveFilesFromDerivedOutputs(drDerivedOutputSettingsObject drDerivedOutputSettingsObj, drBusinessObject drBusObj, String fileName, HashMap<String, String>map) throws drApplicationException, MatrixException {

		if (drDerivedOutputSettingsObj != null) {

			// Map the symbolic type name to the actual type name
			String typeName = drToolsEnoviaObject().getNameFromSymbolicName(drDerivedOutputSettingsObj.getDerivedOutputTypeSymbolicName(), drAdminTypesEnum.type);
			String relationshipName =  drDerivedOutputSettingsObj.getDerivedOutputRelationshipName();
			drRelationshipObjects drRelationshipObjs = drBusObj.getRelatedBusinessObjects(typeName,relationshipName, "","", true,true,"", "");

			if (drRelationshipObjs != null && !drRelationshipObjs.isEmpty()) {

				for (drRelationshipObject drRelationshipObject : drRelationshipObjs) {
					drBusinessObject drDerivedOutputObj = drRelationshipObject.getTargetBusinessObject();

					drBusinessObject.drFiles drFiles = null;

					if (fileName != null && fileName.equalsIgnoreCase(drDerivedOutputObj.getDescription())) {
						drFiles = drDerivedOutputObj.getFiles();
					}
					else {
						if (drDerivedOutputSettingsObj.getCADType() != null && !drDerivedOutputSettingsObj.getCADType().isEmpty()) {

							String derivedOutputObjCADType = drDerivedOutputObj.getValueAsString("CAD Type");
							// Check for CAD Type
							if (drDerivedOutputSettingsObj.getCADType().equalsIgnoreCase(derivedOutputObjCADType)) {

								String drDerivedOutputSettingsObjViewFileFormat = drDerivedOutputSettingsObj.getViewFileFormat();

								drBusinessObject.drFiles drFilesForFormats =  drDerivedOutputObj.getFiles();
								if (drFilesForFormats != null && !drFilesForFormats.isEmpty()) {
									drFiles = drFilesForFormats.getFilesForFormat(drDerivedOutputSettingsObjViewFileFormat);
								}
							}
						}
					}
					// An object that matches but has no files does not end the search; the loop
					// goes on to the next related object.
					if (drFiles != null && !drFiles.isEmpty()) {

						drBusinessObject.drFile drFile = drFiles.get(0);

						map.put("objectId", drDerivedOutputObj.getObjectID());
						map.put("fileName", drFile.getFileName());
						map.put("format", drFile.getFormat());
						return map;
					}
				}
			}



		}

		return null;
	}

	/**
	 * Returns the most recently originated queue object connected to the object, or null when
	 * there is none or its status should not be shown. Processed objects are returned only when
	 * the processed icon is enabled, and the four other listed statuses always are.
	 */
	protected drQueueObject CheckNotInQueue(drBusinessObject currentObject, drViewerURLPreprocessor drViewerURLPreprocessor) throws drApplicationException {

		String typeName = "*";
		String relationshipName = drToolsEnoviaObject().getDRToolsExternalTypeName(drQueueObjectRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);

		drQueueObject drReturnQueueObj = null;
		String sWhere = "";

		try {

			// Restrict the status to the processors listed in the settings
			if (UIUtil.isNotNullAndNotEmpty(drViewerURLPreprocessor.getShowForProcessor()))  {
					// Builds an OR of processor equality tests; for "A,B" this gives "
					// attribute[drlProcessor].value == 'A' || attribute[drlProcessor].value ==
					// 'B'". Names are not trimmed, so "A, B" tests against ' B'.
					String[] sProcessArray = drViewerURLPreprocessor.getShowForProcessor().split(",");
					StringBuffer sb = new StringBuffer();

					for (int i = 0; i < sProcessArray.length; i++ ){

						sb.append(" attribute[drlProcessor].value == ");
						sb.append("'"+sProcessArray[i]+"'");
						if((sProcessArray.length - 1 != i )) {
							sb.append(" ||");
						}

					}
					sWhere = sb.toString();
				}

			log.debug("Custom settings to View Process Status..." + sWhere);

			drRelationshipIDsOnlys drRelationshipIDsOnlys = currentObject.getRelatedBusinessObjectIDs(typeName, relationshipName,
					sWhere, "",false,true);

			drQueueObjectRelationshipObjects drConnectedQueueObjectRelationships = new drQueueObjectRelationshipObjects(drToolsEnoviaObject(), currentObject, drRelationshipIDsOnlys);

			if (null != drConnectedQueueObjectRelationships && !drConnectedQueueObjectRelationships.isEmpty())
			{
				for (drQueueObjectRelationshipObject drQueueObjectRelationshipObj : drConnectedQueueObjectRelationships) {

					drQueueObject drQueueObj = drQueueObjectRelationshipObj.getQueueObject();


					if (drReturnQueueObj == null) {

						drReturnQueueObj = drQueueObj;

					} else if (drQueueObj.getOriginated().after(drReturnQueueObj.getOriginated())){

						drReturnQueueObj = drQueueObj;

					}
				}
			} else {
				log.debug("Didn't find queue objects");
			}

			if (drReturnQueueObj == null) {
				return null;
			}

			drQueueObjectStatusEnum status = drReturnQueueObj.getStatus();

			log.debug("Queue object Status.." + drReturnQueueObj.getStatus());
			// Don't show anything if it is processed, unless the processed icon is enabled
			switch (status) {
				case BeingModified:
				case Processing:
				case Waiting:
				case ProcessingFailed:
					return drReturnQueueObj;
				case Processed:
					if (drViewerURLPreprocessor.isShowProcessedIcon()) {
						return drReturnQueueObj;
					}
			}

			return null;

		} catch (Exception e) {

			// Every failure, including one already of this type, is wrapped with this message.
			throw new drApplicationException("Problem occured checking if already connected to queue Object: " + e.getMessage(), e);
		}
	}


	/**
	 * Finds the settings object named after typeName or one of its parent types and prefers the
	 * closest name. The search name is the type followed by each parent, each parent ending in a
	 * comma: "Part" with parents A and B gives "Part,A,B,", and "Part" with no parents gives
	 * "Part". The priority list keeps the same order: Part, then A, then B, in the order
	 * getParentTypes returns them.
	 */
	protected drDerivedOutputSettingsObject getDerivedOutputSettingsObject(String typeName) throws drApplicationException{

		drDerivedOutputSettingsObject drDerivedOutputSettingsObj = null;
		String searchName = "";
		ArrayList<String> priorityList = new ArrayList<String>();

		if (typeName != null && !typeName.isEmpty())
		{
			drBusinessType busType = drToolsEnoviaObject().getBusinessType(typeName);

			StringBuilder nameBuilder = new StringBuilder();
			nameBuilder.append(typeName);
			priorityList.add(typeName);

			ArrayList<String>parentTypes = busType.getParentTypes();
			if (parentTypes != null && !parentTypes.isEmpty()){

				nameBuilder.append(",");

				for (String parentType : busType.getParentTypes()) {
					priorityList.add(parentType);
					nameBuilder.append(parentType);
					nameBuilder.append(",");
				}
			}

			searchName = nameBuilder.toString();
		}
		else {
			// A null or empty type name is an error, not a null result.
			throw new drApplicationException("Cannot get Derived Output Type Setting as setting value is blank");
		}

		// Get the settings objects named after the type or one of its parent types

		drBusinessObjects listOfBusinessObjects = drCache.getInstance().getListOfBusinessObjects(drToolsEnoviaObject(),
				drToolsEnoviaObject().getDRToolsInternalTypeName(drDerivedOutputSettingsObject.DRLTOOLS_CODE_TYPE_NAME),
				searchName, "*","", drToolsEnoviaObject().getSettingsVaultPattern(), 0);

		if (listOfBusinessObjects.isEmpty() == false) {

			drBusinessObject drBusObj = null;

			// With several matches, the one whose name equals the earliest priority entry,
			// ignoring case, wins; if no name matches, the first result is used.
			if (listOfBusinessObjects.size() > 1) {

				for(String priorityName : priorityList) {

					for(drBusinessObject checkBusObj : listOfBusinessObjects){

						if (priorityName.equalsIgnoreCase(checkBusObj.getName())) {
							drBusObj = checkBusObj;
							break;
						}
					}

					if (drBusObj != null) {
						break;
					}
				}

				if (drBusObj == null) {
					drBusObj = listOfBusinessObjects.get(0);
				}

			} else {
				drBusObj = listOfBusinessObjects.get(0);
			}

			drDerivedOutputSettingsObj = new drDerivedOutputSettingsObject(drToolsEnoviaObject(), drBusObj);
			return drDerivedOutputSettingsObj;
		}

		return null;
	}


}
