package com.valrevex.drv6tools;

import com.dassault_systemes.enovia.enterprisechangemgt.util.ChangeUtil;
import com.valrevex.drToolsEnoviaObject;
import com.valrevex.drv6tools.activities.actions.drActionActivity;
import com.valrevex.drv6tools.activities.drChangePolicyActivity;
import com.valrevex.drv6tools.activities.drCheckInDataToObjectActivity;
import com.valrevex.drv6tools.activities.drCopyValuesActivity;
import com.valrevex.drv6tools.activities.drCreateExportQueueObjectActivity;
import com.valrevex.drv6tools.activities.drCreateObjectActivity;
import com.valrevex.drv6tools.activities.drCreateQueueObjectActivity;
import com.valrevex.drv6tools.activities.drEmailScannerActivity;
import com.valrevex.drv6tools.activities.drExportActivity;
import com.valrevex.drv6tools.activities.drGeneralConfigurationObject;
import com.valrevex.drv6tools.activities.drIfConditionActivity;
import com.valrevex.drv6tools.activities.drInitiateRouteActivity;
import com.valrevex.drv6tools.activities.drInvokeJPOActivity;
import com.valrevex.drv6tools.activities.drLookupValuesActivity;
import com.valrevex.drv6tools.activities.drNewFromTemplateActivty;
import com.valrevex.drv6tools.activities.drSequenceNumberActivity;
import com.valrevex.drv6tools.activities.drSignatureMappingActivity;
import com.valrevex.drv6tools.activities.drSyncFileNameWithIDActivity;
import com.valrevex.drv6tools.activities.drToolsActivityObject;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drBusinessType;
import com.valrevex.drv6tools.common.drCommonUtils;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.common.utilities.drZIPFilesUtility;
import com.valrevex.drv6tools.email.drSendEmailActivity;
import com.valrevex.drv6tools.jpointeraction.drDocumentActions;
import com.valrevex.drv6tools.jpointeraction.drViewerURLPreprocessor;
import com.valrevex.drv6tools.reporting.drPdfMergerActivity;
import com.valrevex.drv6tools.reporting.drPdfReportActivity;
import com.valrevex.drv6tools.reporting.drPdfStamperActivity;
import com.valrevex.drv6tools.reporting.drXLReportActivity;
import com.valrevex.drv6tools.triggers.drRelationshipActionTrigger;
import com.valrevex.drv6tools.triggers.drRelationshipCheckTrigger;
import com.valrevex.drv6tools.triggers.drToolsTriggerObject;
import com.valrevex.drv6tools.triggers.drTypeActionTrigger;
import com.valrevex.drv6tools.triggers.drTypeCheckTrigger;
import com.valrevex.licensing.drLicenseManager;
import com.valrevex.licensing.drProductCodesEnum;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.db.Policy;
import matrix.db.Relationship;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Extends drContext, so every method here works through the inherited session, request parameters,
 * environment variables, log, temp-file cleanup and return-message buffer; returnFiles and the
 * appended return message accumulate across calls made on the same instance.
 */
public class drlToolsEnoviaObject extends drContext
{
	/**
	 * Created lazily by getReturnFiles, and every return-file method in this class reads it
	 * through that getter; addReturnFile keeps one entry per path by removing any entry whose path
	 * matches ignoring case before adding.
	 */
	private ArrayList<drReturnFile> returnFiles;
	/**
	 * Base name for the archive built by getReturnFile when several files are returned; when
	 * empty, the first file name found is used instead.
	 */
	private String returnFilesPackageName = "";
	/**
	 * getPostProcessorURL turns a null value into an empty string, so callers of the getter never
	 * receive null.
	 */
	private String postProcessorURL = "";
	/**
	 * getPostProcessTargetFrame substitutes "content" whenever this is null or empty.
	 */
	private String postProcessTargetFrame = "";
	
	/**
	 * Wraps an existing session; the static entry points below build instances through this
	 * constructor.
	 */
	public drlToolsEnoviaObject(Context context)
	{
		super(context);
	}
	
	/**
	 * Request-handling variant that also hands drToolsKey and the request parameter map to
	 * drContext.
	 */
	public drlToolsEnoviaObject(Context context, String drToolsKey, Map<String,String[]> parameterMap)
	{
		super(context, drToolsKey, parameterMap);
	}
	
	public drlToolsEnoviaObject(String host, String userName, String password, String vault,
    		String role, boolean usingLDAP, boolean using3DPassport, boolean singleContextApplication) throws drApplicationException
	{
		super(host, userName, password, vault, role, usingLDAP, using3DPassport, singleContextApplication);
	}
	
	/**
	 * Parses one emxTableRowId value laid out as relId|targetId|sourceId|page,row; every field
	 * defaults to an empty string, so a short or missing value gives empty fields rather than
	 * nulls and callers test isEmpty. As a non-static inner class it can only be created through
	 * an instance of the outer object.
	 */
	public class drSelectedRowObject
	{
		private String relId = "";
		private String sourceId = "";
		private String targetId = "";
		private String page = "";
		private String row = "";
		
		public drSelectedRowObject(String rowDetails)
		{
			// Null or empty input leaves all five fields empty.
			if (rowDetails != null && (rowDetails.isEmpty() == false))
			{
				// we should be left with relID|targetID|sourceID|page,row
				ArrayList<String> rowDetailsVals = new ArrayList<String>();
				// split takes a regex, so the pipe is escaped; split also drops trailing empty
				// fields, so "r1|t1||" gives only two parts. Example: "r1|t1|s1|0,3" gives relId
				// r1, targetId t1, sourceId s1, page 0 and row 3.
				rowDetailsVals.addAll(Arrays.asList(rowDetails.split("\\|")));
				
				// With fewer than four parts no field is set at all, not even relId.
				if (rowDetailsVals.size() >= 4)
				{
					this.relId = rowDetailsVals.get(0);
					this.targetId = rowDetailsVals.get(1);
					this.sourceId = rowDetailsVals.get(2);
					
					String postionDetails = rowDetailsVals.get(3);
					
					if (postionDetails != null && (postionDetails.isEmpty() == false))
					{
						// we should be left with page,row
						ArrayList<String> postionDetailsVals = new ArrayList<String>();
						// Page and row are set only when the position part has both values; a
						// position of "0" alone leaves them empty while the three ids are kept.
						postionDetailsVals.addAll(Arrays.asList(postionDetails.split(",")));
						
						if (postionDetailsVals.size() >= 2)
						{
							this.page = postionDetailsVals.get(0);
							this.row = postionDetailsVals.get(1);
						}
					}
				}
			}
		}

		public String getPage() 
		{
			return page;
		}

		public String getRelId() 
		{
			return relId;
		}

		public String getRow() 
		{
			return row;
		}

		public String getSourceId() 
		{
			return sourceId;
		}

		public String getTargetId() 
		{
			return targetId;
		}
	}
	
	/**
	 * The default is written back into the field, so after the setter is called with null or empty
	 * the next read again yields "content".
	 */
	public String getPostProcessTargetFrame()
	{
		if (this.postProcessTargetFrame == null || this.postProcessTargetFrame.isEmpty())
			this.postProcessTargetFrame = "content";
		return postProcessTargetFrame;
	}

	public void setPostProcessTargetFrame(String postProcessTargetFrame)
	{
		this.postProcessTargetFrame = postProcessTargetFrame;
	}

	public String getPostProcessorURL()
	{
		if (this.postProcessorURL == null)
			this.postProcessorURL = "";
		return postProcessorURL;
	}

	public void setPostProcessorURL(String postProcessorURL)
	{
		this.postProcessorURL = postProcessorURL;
	}

	/**
	 * Creates the list on first use; this is the single point where the field can change from
	 * null.
	 */
	public ArrayList<drReturnFile> getReturnFiles()
	{
		if (this.returnFiles == null)
			this.returnFiles = new ArrayList<drReturnFile>();
		return returnFiles;
	}
	
	public String getReturnFilesPackageName() 
	{
		return returnFilesPackageName;
	}

	public void setReturnFilesPackageName(String returnFilesPackageName) 
	{
		this.returnFilesPackageName = returnFilesPackageName;
	}

	/**
	 * Builds one drSelectedRowObject per emxTableRowId request value, in request order; malformed
	 * values still produce an entry with empty ids, so callers check the ids before using them.
	 */
	public ArrayList<drSelectedRowObject> getSelectedRowObjects()
	{
		ArrayList<drSelectedRowObject> selectedRowObjects = new ArrayList<drSelectedRowObject>();
		
		ArrayList<String> tableRowIds = this.getRequestParameterValues("emxTableRowId");
		for (String tableRowId : tableRowIds)
		{
			// the row id should look like this
			// targetRelID|targetID|objectID|page,row
			drSelectedRowObject selectedRow = new drSelectedRowObject(tableRowId);
			selectedRowObjects.add(selectedRow);
		}
		
		return selectedRowObjects;
	}
	
	/**
	 * Returns the single file directly, or zips every file into one archive in the temp directory
	 * when there are several; an empty list throws drApplicationException.
	 */
	public drReturnFile getReturnFile() throws drApplicationException
	{
		if (this.getReturnFiles().isEmpty())
			throw new drApplicationException("No files to return");
		else if (this.getReturnFiles().size() == 1)
			return this.getReturnFiles().get(0);
		else
		{
			String fileName = ""; 
			// The archive is always described with this generic content type, whatever the types
			// of the files inside.
			String contentType = "octet-stream";
			ArrayList<String> filesToZip = new ArrayList<String>();
			
			// A set package name wins; otherwise the loop below takes the name of the first file
			// that has a non-empty one.
			if (this.getReturnFilesPackageName() != null && (this.getReturnFilesPackageName().isEmpty() == false))
				fileName = this.getReturnFilesPackageName();
			
			for (drReturnFile returnFile : this.getReturnFiles())
			{
				// Only true while no name has been chosen, so the first non-empty file name fixes
				// the archive name and later files contribute only their paths.
				if (fileName == null || fileName.isEmpty())
					fileName = returnFile.getFileName();
				
				filesToZip.add(returnFile.getFilePath());
			}
			
			// The chosen name goes through getFileNameWithoutExtension, and ".zip" is appended
			// unless the result already ends with it ignoring case, so the archive name always
			// ends in .zip.
			fileName = drUsefulFunctions.getFileNameWithoutExtension(fileName);
			if (fileName.toLowerCase().endsWith(".zip") == false)
				fileName = fileName + ".zip";
			
			String filePath = drUsefulFunctions.combineFilePaths(this.getTempDirectory(), fileName);
			
			// The temp directory is passed along with the paths, and the archive itself is written
			// into that same directory under the name chosen above.
			drZIPFilesUtility.ZipFiles(filePath, filesToZip, this.getTempDirectory());
			
			return new drReturnFile(fileName, filePath, contentType);
		}
	}
	
	/**
	 * Maps a DRLTools type name to the name searched for in the database; here it returns its
	 * argument unchanged, and every trigger lookup passes its type through it, so changing it
	 * changes which definitions are found.
	 */
	public String getDRToolsExternalTypeName(String drToolsTypeName)
	{
		return drToolsTypeName;
	}
	
	/**
	 * Counterpart used by getActivityObject; returning the type unchanged means the tests there
	 * compare the stored type name exactly and case-sensitively.
	 */
	public String getDRToolsInternalTypeName(String typeName)
	{
		return typeName;
	}
	
	/**
	 * Loads the activity's business object through the shared drCache, wraps any cache failure in
	 * a drApplicationException with context, then lets the other overload pick the activity class.
	 */
	public drToolsActivityObject getActivityObject(String objectID) throws drApplicationException
	{
		drBusinessObject drBusObj = null;
		
		try 
		{
			drBusObj = drCache.getInstance().getBusinessObject(this, objectID);
		} 
		catch (drApplicationException e)
		{
			throw new drApplicationException("Problem occured retrieving Activity Object: " + e.getMessage(), e);
		}
		
		return this.getActivityObject(drBusObj);
	}
	
	/**
	 * Chooses the implementation by exact match of the object's type against each class's
	 * DRLTOOLS_CODE_TYPE_NAME, testing in the order below and returning the first match; a type
	 * with no match throws, so a new activity type needs its own branch here.
	 */
	public drToolsActivityObject getActivityObject(drBusinessObject drBusObj) throws drApplicationException
	{
		String activityTypeName = this.getDRToolsInternalTypeName(drBusObj.getType());
    	
		if (activityTypeName.equals(drCopyValuesActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drCopyValuesActivity(this, drBusObj);
		else if (activityTypeName.equals(drNewFromTemplateActivty.DRLTOOLS_CODE_TYPE_NAME))
    		return new drNewFromTemplateActivty(this, drBusObj);
		else if (activityTypeName.equals(drChangePolicyActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drChangePolicyActivity(this, drBusObj);
		else if (activityTypeName.equals(drCreateQueueObjectActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drCreateQueueObjectActivity(this, drBusObj);
		else if (activityTypeName.equals(drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drIfConditionActivity(this, drBusObj);
		else if (activityTypeName.equals(drSequenceNumberActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drSequenceNumberActivity(this, drBusObj);
		else if (activityTypeName.equals(drInvokeJPOActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drInvokeJPOActivity(this, drBusObj);
		else if (activityTypeName.equals(drSignatureMappingActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drSignatureMappingActivity(this, drBusObj);
		else if (activityTypeName.equals(drSyncFileNameWithIDActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drSyncFileNameWithIDActivity(this, drBusObj);
		else if (activityTypeName.equals(drCreateExportQueueObjectActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drCreateExportQueueObjectActivity(this, drBusObj);
		else if (activityTypeName.equals(drExportActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drExportActivity(this, drBusObj);
		else if (activityTypeName.equals(drPdfReportActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drPdfReportActivity(this, drBusObj);
		else if (activityTypeName.equals(drEmailScannerActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drEmailScannerActivity(this, drBusObj);
		else if (activityTypeName.equals(drCheckInDataToObjectActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drCheckInDataToObjectActivity(this, drBusObj);
		else if (activityTypeName.equals(drPdfStamperActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drPdfStamperActivity(this, drBusObj);
		else if (activityTypeName.equals(drPdfMergerActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drPdfMergerActivity(this, drBusObj);
		else if (activityTypeName.equals(drInitiateRouteActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drInitiateRouteActivity(this, drBusObj);
		else if (activityTypeName.equals(drXLReportActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drXLReportActivity(this, drBusObj);
		else if (activityTypeName.equals(drSendEmailActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drSendEmailActivity(this, drBusObj);
		else if (activityTypeName.equals(drCreateObjectActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drCreateObjectActivity(this, drBusObj);
		else if (activityTypeName.equals(drLookupValuesActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drLookupValuesActivity(this, drBusObj);
		else if (activityTypeName.equals(drActionActivity.DRLTOOLS_CODE_TYPE_NAME))
    		return new drActionActivity(this, drBusObj);
		else
			throw new drApplicationException("Failed to find drtools activity object for type " + activityTypeName);
	}
	
	/**
	 * Looks up with no extra filter, so only names built from event, type, parent types and the
	 * bare event are searched; any trigger kind other than ACTION or CHECK throws.
	 */
	public drToolsTriggerObject getTypeTriggerObject(drlToolsTriggerTypeEnum triggerType, String eventName, String typeName) throws drApplicationException
	{
		switch (triggerType)
		{
			case ACTION:
			{
				return this.getActionTriggerObject(eventName, typeName, null);
			}
			case CHECK:
			{
				return this.getCheckTriggerObject(eventName, typeName, null);
			}
			default:
			{
				throw new drApplicationException("Action Type Not Implemented Yet");
			}
		}
	}

	/**
	 * Finds the best-named definition through getTriggerObject and wraps it; null means no
	 * definition exists, and callers treat that as nothing to run.
	 */
	public drTypeActionTrigger getActionTriggerObject(String eventName, String typeName, String additionalFilter) throws drApplicationException
	{
		drBusinessObject drBusObj = this.getTriggerObject(eventName, typeName, additionalFilter, drTypeActionTrigger.DRLTOOLS_CODE_TYPE_NAME);
		
		if (drBusObj != null)
			return new drTypeActionTrigger(this, drBusObj);
		else
			return null;
	}
	
	/**
	 * Same lookup as getActionTriggerObject, but against the check-trigger type name; returns null
	 * when nothing matches.
	 */
	public drTypeCheckTrigger getCheckTriggerObject(String eventName, String typeName, String additionalFilter) throws drApplicationException
	{
		drBusinessObject drBusObj = this.getTriggerObject(eventName, typeName, additionalFilter, drTypeCheckTrigger.DRLTOOLS_CODE_TYPE_NAME);
		
		if (drBusObj != null)
			return new drTypeCheckTrigger(this, drBusObj);
		else
			return null;
	}
	
	/**
	 * Relationship counterpart of getTypeTriggerObject, where typeName is the relationship type;
	 * kinds other than ACTION or CHECK throw.
	 */
	public drToolsTriggerObject getRelationshipTriggerObject(drlToolsTriggerTypeEnum triggerType, String eventName, String typeName) throws drApplicationException
	{
		switch (triggerType)
		{
			case ACTION:
			{
				return this.getRelationshipActionTriggerObject(eventName, typeName);
			}
			case CHECK:
			{
				return this.getRelationshipCheckTriggerObject(eventName, typeName);
			}
			default:
			{
				throw new drApplicationException("Relationship Action Not Implemented Yet");
			}
		}
	}
	
	/**
	 * Wraps the relationship action definition named event_relationshipType, or returns null when
	 * none exists.
	 */
	public drRelationshipActionTrigger getRelationshipActionTriggerObject(String eventName, String typeName) throws drApplicationException
	{
		drBusinessObject drBusObj = this.getRelationshipTriggerObject(eventName, typeName, drRelationshipActionTrigger.DRLTOOLS_CODE_TYPE_NAME);
		
		if (drBusObj != null)
			return new drRelationshipActionTrigger(this, drBusObj);
		else
			return null;
	}

	/**
	 * Check-trigger counterpart of getRelationshipActionTriggerObject, with the same null result
	 * when nothing matches.
	 */
	public drRelationshipCheckTrigger getRelationshipCheckTriggerObject(String eventName, String typeName) throws drApplicationException
	{
		drBusinessObject drBusObj = this.getRelationshipTriggerObject(eventName, typeName, drRelationshipCheckTrigger.DRLTOOLS_CODE_TYPE_NAME);
		
		if (drBusObj != null)
			return new drRelationshipCheckTrigger(this, drBusObj);
		else
			return null;
	}

	/**
	 * Unlike getTriggerObject, this searches only the single name event_relType, with any
	 * revision, in the settings vaults; there is no parent-type or bare-event fallback, and the
	 * first result is taken when several come back. Example: event Create and relationship type
	 * Part Link search for Create_Part Link.
	 */
	public drBusinessObject getRelationshipTriggerObject(String eventName, String typeName, String externalType) throws drApplicationException
	{
		String type = this.getDRToolsExternalTypeName(externalType);
		String name = eventName + "_" + typeName;
		String revision = "*";
		drBusinessObjects listOfBusinessObjects;
		
		try 
		{
			listOfBusinessObjects = drCache.getInstance().getListOfBusinessObjects(this, type, name, revision, "", this.getSettingsVaultPattern());
		} 
		catch (drApplicationException e)
		{
			// Application exceptions pass through unchanged, and any other failure is wrapped, so
			// callers only ever see drApplicationException.
			throw e;
		} 
		catch (Exception e)
		{
			throw new drApplicationException("Problem occured running search for Relationship Trigger: " + e.getMessage(), e);
		}		
		
		if (listOfBusinessObjects.isEmpty() == false)
		{
			return listOfBusinessObjects.get(0);
		}
		else
			return null;
	}
	
	/**
	 * Type check entry point; only args[0], the object id, is read. Any exception, including a
	 * missing argument, becomes return code 1, which fails the event instead of propagating.
	 */
	public int RunTypeCheckTrigger(Context context, String[] args, BusinessObject businessObj) throws Exception
    {
    	  try 
    	  {
    		  // emxExpressionTrigger does not pass packed arguments, we only get one parameter 
    		  //  which is the ID of the current object.
    		  
    		  String objectID = args[0];
    		  
    		  return this.RunTypeCheckTrigger(objectID);
    	  }
    	  catch (Exception ex) 
    	  {
    		  return 1;
    	  }
    }
	
	/**
	 * Always returns 0 and reads none of its arguments.
	 */
	public int RunTypeOverrideTrigger(Context context, String[] args, BusinessObject businessObj) throws Exception
    {
    	  return 0;
    }
	
	/**
	 * Action counterpart of the check entry point above; here exceptions are rethrown rather than
	 * turned into 1.
	 */
	public int RunTypeActionTrigger(Context context, String[] args, BusinessObject businessObj) throws Exception
    {
    	  try 
    	  {
    		  // emxExpressionTrigger does not pass packed arguments, we only get one parameter 
    		  //  which is the ID of the current object.
    		  
    		  String objectID = args[0];
    		  return this.RunTypeActionTrigger(objectID);
    	  }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Runs the action trigger named by drToolsKey for a UI command. The context object comes from
	 * objectID or, in create mode, from the newObjectId request parameter, and one run-on object
	 * is built per selected table row with that context object as its source. Without table rows,
	 * a single run-on object wraps the context object, which may be null.
	 */
	public int RunServerCommandActionTrigger(String objectID, String drToolsKey, String tableRowIDs) throws Exception
    {
    	  try 
    	  {
    		  
    		  drBusinessObject busObj = null;    		  
    		  drToolsRunOnObjects runOnObjects = new drToolsRunOnObjects();
    		  
    		  // Only null is rejected; an empty key passes and is used as the event part of the
    		  // trigger name.
    		  if (drToolsKey == null)
    			  throw new drApplicationException("drToolsKey value passed into URL is blank");
    		  
    		  log.debug("DRTools Key: " + drToolsKey);
    		  
    		  if (objectID != null && (objectID.isEmpty() == false))
    		  {
    			  log.debug("Object ID: " + objectID.toString());
        		  busObj = new drBusinessObject(this, objectID);
    		  }
    		  else
    		  {
    			  String mode = this.getRequestParameterValue("mode");
    			  
    			  // In create mode no objectID arrives, so the id of the just-created object is
    			  // read from newObjectId; in any other mode busObj stays null.
    			  if (mode != null && mode.equalsIgnoreCase("create"))
        		  {
        			  log.debug("Operation is a create event, getting new object id");
        			  objectID = this.getRequestParameterValue("newObjectId");
        			  
        			  if (objectID != null && (objectID.isEmpty() == false))
                	  {
            			  log.debug("New Object ID: " + objectID.toString());
                		  busObj = new drBusinessObject(this, objectID);
                	  } 
        		  }
    		  }    		  
    		  
    		  // this should contain the details of <relationshipID>|<targetID> for each selected object
    		  if (tableRowIDs != null && (tableRowIDs.isEmpty() == false))
    		  {
    			  ArrayList<String> objectsAndRelationshipsArray = new ArrayList<String>();
					// Rows are comma-separated, and each row is relId|objectId or just objectId.
					// Example: "r1|o1,o2" yields two run-on objects, o1 with relationship r1 and
					// o2 with none, both with busObj as source.
					objectsAndRelationshipsArray.addAll(Arrays.asList(tableRowIDs.split(",")));
					for (String objectAndRelationship : objectsAndRelationshipsArray)
					{
						
						ArrayList<String> objectAndRelationshipArray = new ArrayList<String>();
						objectAndRelationshipArray.addAll(Arrays.asList(objectAndRelationship.split("\\|")));
						String relationshipID = null; 
						String relatedObjectID = null;
						
						// If we only have one value in the list then just get the Object ID
						// If we have 2 values, 1st is relationship ID, second is Object ID
						if (objectAndRelationshipArray.size() == 1)
							relatedObjectID = objectAndRelationshipArray.get(0);
						else if (objectAndRelationshipArray.size() >= 2)
						{
							relationshipID = objectAndRelationshipArray.get(0);
							relatedObjectID = objectAndRelationshipArray.get(1);
						}
						
						// Rows with an empty object id are skipped, and rows whose object no
						// longer exists are only logged, so the run-on list can end up empty.
						if (relatedObjectID != null && (relatedObjectID.isEmpty() == false)) 
						{
							drBusinessObject currentObj = new drBusinessObject(this, relatedObjectID);
							
							if (currentObj.getExists())
							{
								drRelationshipObject relationshipObj = null;
								if (relationshipID != null && (relationshipID.isEmpty() == false)) // Can be null depending on how many values are passed in to the method
								{
									relationshipObj = new drRelationshipObject(this, relationshipID);
									// A stale relationship id does not drop the row; the object
									// still runs, just without a relationship.
									if (relationshipObj.getExists() == false)
									{
										log.debug("Looping selected table rows. On selected row " + objectAndRelationship + " relationship does not exist using relationship ID " + relationshipID);
										relationshipObj = null;
									}
								}

								drToolsRunOnObject runOnObject = new drToolsRunOnObject(currentObj, busObj, relationshipObj);
								runOnObjects.add(runOnObject);
								
							}
							else 
							{
								log.debug("Looping selected table rows. On selected row " + objectAndRelationship + " object does not exist using object ID " + relatedObjectID);
							}
						}
					}
    		  }
    		  else
    		  {
    			  // With no selected rows, the context object becomes the only run-on object, even
    			  // when it is null.
    			  drToolsRunOnObject runOnObject = new drToolsRunOnObject(busObj);
    			  runOnObjects.add(runOnObject);
    		  }
    		  
    		  // Zero entries here means every selected row was skipped; this counts as success and
    		  // nothing runs.
    		  if (runOnObjects != null && runOnObjects.size() > 0)
    		  {
    			  return this.RunServerCommandActionTrigger(drToolsKey, runOnObjects);
    		  }
    		  else 
    		  {
    			  log.debug("Failed to find any objects to run command on");
    			  return 0;
    		  }
    	 }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Finds one action trigger from drToolsKey as event and the first run-on object's type, then
	 * runs it once over the whole list, so rows of other types also run under the first row's
	 * trigger. Ok appends a success message per row and returns 0; Warn and both Fail codes append
	 * a failure message per row and return 1; any other code returns 0 with no message.
	 */
	public int RunServerCommandActionTrigger(String drToolsKey, drToolsRunOnObjects runOnObjects) throws Exception
    {
    	  try 
    	  {
    		  if (runOnObjects == null || runOnObjects.size() <= 0)
    			  throw new drApplicationException("Run object objects list is null");
    		  
  		      // use the first one - get the type name from this
			  drToolsRunOnObject runOnObject = runOnObjects.get(0);
     	       
     	      drBusinessObject busObj = runOnObject.getCurrentObject();
     	      String typeName = "";
     	       
     	      // A null current object leaves the type empty, so getTriggerObject searches
     	      // drToolsKey_ followed by the bare drToolsKey.
     	      if (busObj != null)
     	    	  typeName = busObj.getType();
     	    	  
     	      drTypeActionTrigger typeActionTrigger = this.getActionTriggerObject(drToolsKey, typeName, null);
     	       
     	      // No matching trigger is not an error; the command succeeds with no message.
     	      if (typeActionTrigger == null)
     	    	  return 0;
     	      
     	      if (busObj != null)
     	    	 log.debug("Running Trigger " + typeActionTrigger.getTNR() + " on " + busObj.getTNR() + " as 1 of " + Integer.toString(runOnObjects.size()) + " objects");
     	      else
     	    	 log.debug("Running Trigger " + typeActionTrigger.getTNR() + " with no selected business object");
     	       
     	      drlToolsActivityReturnTypesEnum retCode = typeActionTrigger.runActions(runOnObjects);
     	       
	     	  switch (retCode)
	     	  {
	     	  	case Ok:
	     	  	{
	     	  		for (drToolsRunOnObject runOnObj : runOnObjects)
	     	  			this.appendReturnMessage(typeActionTrigger.getSuccessReturnMessage(runOnObj.getCurrentObject(), runOnObj.getSourceObject(),  runOnObj.getRelationship()));
	     	  		
	     	        return 0;
	     	  	}
	     	  	case Warn:
	     	  	case FailAndAbort:
	     	  	case FailAndContinue:
	     	  	{
	     	  		for (drToolsRunOnObject runOnObj : runOnObjects)
	     	  			this.appendReturnMessage(typeActionTrigger.getFailureReturnMessage(runOnObj.getCurrentObject(), runOnObj.getSourceObject(),  runOnObj.getRelationship()));
	     	  		
	     	  		return 1;
	     	  	}
	     	  	default:
     	       	{
     	       		return 0;
     	       	}
	     	  }
    	  }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Handles type action events. validateObjectID may substitute the id of a new revision or
	 * copy, the event is skipped if it is inactivated for that object, and the trigger found for
	 * event and type runs on it. The finally block cleans temp files and folders on every exit,
	 * including early returns and exceptions.
	 */
	public int RunTypeActionTrigger(String objectID) throws Exception
	{				
		try
		{
			drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
		
			String eventName = this.getEnvironmentVariable("EVENT");
			log.debug("Event: " + eventName);
			
			objectID = this.validateObjectID(objectID);
			
			// An empty id after validation leaves nothing to act on, so the event continues.
			if (objectID.isEmpty())
				return 0;
			
			// Suppression is checked against the resolved id, so an inactivation stored for the
			// original object does not apply to its new revision or copy.
			if (this.checkTriggerIsActive(objectID, eventName) == false)
			{
				return 0;
			}
			
			drBusinessObject drBusObj = new drBusinessObject(this, objectID);
			
			drTypeActionTrigger typeActionTrigger = this.getActionTriggerObject(eventName, drBusObj.getType(), null);
			if (typeActionTrigger == null)
				return 0;
			
			log.debug("Running Trigger " +typeActionTrigger.getTNR() + " on " + drBusObj.getTNR());
			
			// In the mapping below, Ok and any unlisted code let the event continue, while Warn
			// fails it just like the two Fail codes.
			retCode = typeActionTrigger.runActions(drBusObj);
			
			// send a return code back through to indicate that MQL command failed 
			// at this point changes made by this command will be rolled back
			switch (retCode)
			{
				case Ok:
				{				
					return 0;
				}
				case Warn:
				case FailAndAbort:
				case FailAndContinue:
				{
					return 1;
				}
				default:
				{
					return 0;
				}
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.cleanUpTempFilesAndFolders();
		}
	}
	
	/**
	 * Relationship events identify the connection through RELID, falling back to ID; the args and
	 * relationshipObj parameters are not read.
	 */
	public int RunRelationshipActionTrigger(Context context, String[] args, Relationship relationshipObj) throws Exception
    {
    	  try 
    	  {
    		String objectID = this.getEnvironmentVariable("RELID");
    		if (objectID == null || objectID.isEmpty())
    			objectID = this.getEnvironmentVariable("ID");
    		
    		return this.RunRelationshipActionTrigger(objectID);
    	  }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * If either FROMOBJECTID or TOOBJECTID is empty, both ends are read from the connection
	 * itself; when objectID is also empty they keep the values read from the environment.
	 */
	public int RunRelationshipActionTrigger(String objectID) throws Exception
	{
		try 
		{
			String fromID = this.getEnvironmentVariable("FROMOBJECTID"); 			
			String toID = this.getEnvironmentVariable("TOOBJECTID");
			
			if ((fromID == null || fromID.isEmpty()) || (toID == null || toID.isEmpty()))
			{
				if (objectID != null && objectID.isEmpty() == false)
				{
					// With dump | the output is "fromId|toId", split on the escaped pipe, so index
					// 0 is the from end and index 1 the to end.
					ArrayList<String> values = this.getResultFromMQLCommandAsList("print connection " + objectID + " select from.id to.id dump |", "\\|", true);
					
					fromID = values.get(0);
					toID = values.get(1);
				}
			}
			
			// The argument order is objectID, toID, fromID, matching the three-argument overload.
			return this.RunRelationshipActionTrigger(objectID, toID, fromID);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	/**
	 * Builds the relationship object from type, both end ids and id, relative to the to end, and
	 * runs the action trigger found for the event and relationship type.
	 */
	public int RunRelationshipActionTrigger(String objectID, String toID, String fromID) throws Exception
	{				
		try
		{
			drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
			
			// Line feeds are stripped so an id followed by a newline still matches; objectID has
			// to be non-null here because replace is called on it.
			objectID = objectID.replace("\n", "");
			log.debug("Object ID: " + objectID);
			
			String eventName = this.getEnvironmentVariable("EVENT");
			String relType = this.getEnvironmentVariable("RELTYPE");
			
			log.debug("Event: " + eventName);
			
			// An empty id or an inactivated event returns success without running anything;
			// suppression here is keyed by the relationship id.
			if (objectID.isEmpty() || this.checkTriggerIsActive(objectID, eventName) == false)
			{
				return 0;
			}
			
			// On a delete event the relationship may already be gone, so null the objectID and use the from and to object ids instead
			if ("Delete".equalsIgnoreCase(eventName))
			{
				log.debug("In Delete Event action trigger. Nulling objectID");
				objectID = null;
			}
			
			// On Delete the id is null, so the relationship object is built from its type and the
			// two end ids alone.
			drRelationshipObject drRelObj = new drRelationshipObject(this, relType, toID, objectID, fromID, drRelationshipObject.drRelationshipDirectionEnum.to);
			
			// relType can be empty so take it from the relationship object
			if (relType == null || relType.isEmpty())
				relType = drRelObj.getType();
			   
			// RELTYPE is used when present, otherwise the type read from the relationship object.
			drRelationshipActionTrigger relationshipTrigger = this.getRelationshipActionTriggerObject(eventName, relType);
			if (relationshipTrigger == null)
				return 0;
			
			log.debug("Running Trigger " + relationshipTrigger.getTNR() + " on " + drRelObj.getTNR());
			
			retCode = relationshipTrigger.runActions(drRelObj);
			
			// send a return code back through to indicate that MQL command failed 
			// at this point changes made by this command will be rolled back
			switch (retCode)
			{
				case Ok:
				{				
					return 0;
				}
				case Warn:
				case FailAndAbort:
				case FailAndContinue:
				{
					return 1;
				}
				default:
				{
					return 0;
				}
			}
		}
		catch (Exception ex)
		{
			// Unlike the type handlers, this one logs the error before rethrowing it.
			log.error("Error occured in RunRelationshipActionTrigger: " + ex.getMessage(), ex);
			throw ex;
		}
		finally
		{
			this.cleanUpTempFilesAndFolders();
		}
	}
	
	/**
	 * Attribute action entry point; only args[0], the object id, is read, and exceptions are
	 * rethrown.
	 */
	public int RunAttributeActionTrigger(Context context, String[] args, BusinessObject businessObj) throws Exception
    {
    	  try 
    	  {
    		  // emxExpressionTrigger does not pass packed arguments, the first parameter 
    		  //  is the ID of the current object.
    		  
    		  String objectID = args[0];
    	       
    		  return this.RunAttributeActionTrigger(objectID);
    	  }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Attribute check entry point; like the action version, it reads only args[0] and rethrows
	 * exceptions.
	 */
	public int RunAttributeCheckTrigger(Context context, String[] args, BusinessObject businessObj) throws Exception
    {
    	  try 
    	  {
    		  // emxExpressionTrigger does not pass packed arguments, the first parameter 
    		  //  is the ID of the current object.
    		  
    		  String objectID = args[0];
    	       
    		  return this.RunAttributeCheckTrigger(objectID);
    	  }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Runs the action trigger for an attribute change, using ATTRNAME as the extra filter;
	 * ATTRVALUE is only logged. Example: event E on type Part with attribute Weight gives priority
	 * E_Part_Weight, then E_parent_Weight for each parent type, then plain E, so a definition
	 * named E_Part alone is not among the candidates.
	 */
	public int RunAttributeActionTrigger(String objectID) throws Exception
	{				
		try
		{
			drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
			
			log.debug("Object ID: " + objectID.toString());
			
			String eventName = this.getEnvironmentVariable("EVENT");			
			log.debug("Event: " + eventName);
			
			// Unlike RunTypeActionTrigger, the id does not pass through validateObjectID and is
			// used exactly as given.
			if (this.checkTriggerIsActive(objectID, eventName) == false)
			{
				return 0;
			}
			
			String attributeName = this.getEnvironmentVariable("ATTRNAME");
			log.debug("Attribute Name: " + attributeName);
			String attributeVal = this.getEnvironmentVariable("ATTRVALUE");
			log.debug("Attribute Value: " + attributeVal);
			
			drBusinessObject drBusObj = new drBusinessObject(this, objectID);
			
			drTypeActionTrigger typeActionTrigger = this.getActionTriggerObject(eventName, drBusObj.getType(), attributeName);
			if (typeActionTrigger == null)
				return 0;
			
			log.debug("Running Trigger " + typeActionTrigger.getTNR() + " on " + drBusObj.getTNR());
			
			retCode = typeActionTrigger.runActions(drBusObj);			
			
            // send a return code back through to indicate that MQL command failed 
            // at this point changes made by this command will be rolled back
			switch (retCode)
            {
	            case Ok:
	            {				
	                return 0;
	            }
	            case Warn:
	            case FailAndAbort:
	            case FailAndContinue:
	            {
	            	return 1;
	            }
	            default:
	            {
	            	return 0;
	            }
            }
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.cleanUpTempFilesAndFolders();
		}
	}
	
	/**
	 * Check-trigger form of the attribute handler. It writes the proposed value into the object
	 * before choosing the trigger, so both the choice and the checks see the new value.
	 */
	public int RunAttributeCheckTrigger(String objectID) throws Exception
	{				
		try
		{
			drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
			
			log.debug("Object ID: " + objectID.toString());
			
			String eventName = this.getEnvironmentVariable("EVENT"); 
			
			log.debug("Event: " + eventName);
			
			if (this.checkTriggerIsActive(objectID, eventName) == false)
			{
				return 0;
			}
			
			String attributeName = this.getEnvironmentVariable("ATTRNAME");
			log.debug("Attribute Name: " + attributeName);
			String attributeVal = this.getEnvironmentVariable("ATTRVALUE");
			log.debug("Attribute Value: " + attributeVal);
			
			drBusinessObject drBusObj = new drBusinessObject(this, objectID);
			
			// this needs to be before we get the check trigger as it may be possible for this new value to alter the check triggers we should run 
			String attributeValNew = this.getEnvironmentVariable("NEWATTRVALUE");
			log.debug("New Attribute Value: " + attributeValNew);
			
			// The value is applied only when an attribute name is known and NEWATTRVALUE is
			// non-null; an empty new value still counts and is applied.
			if (attributeName != null && (attributeName.isEmpty() == false) && attributeValNew != null)
				drBusObj.setValue(attributeName, attributeValNew);
			
			drTypeCheckTrigger typeCheckTrigger = this.getCheckTriggerObject(eventName, drBusObj.getType(), attributeName);
			if (typeCheckTrigger == null)
				return 0;
			
			log.debug("Running Trigger " + typeCheckTrigger.getTNR() + " on " + drBusObj.getTNR());
			
			retCode = typeCheckTrigger.runActions(drBusObj);			
			
            // send a return code back through to indicate that MQL command failed 
            // at this point any changes made by this command will be rolled back
			switch (retCode)
            {
	            case Ok:
	            {				
	                return 0;
	            }
	            case Warn:
	            case FailAndAbort:
	            case FailAndContinue:
	            {
	            	return 1;
	            }
	            default:
	            {
	            	return 0;
	            }
            }
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.cleanUpTempFilesAndFolders();
		}
	}
	
	/**
	 * Policy action entry point; args[0] is the object id, and the Context and BusinessObject
	 * parameters are not read.
	 */
	public int RunPolicyActionTrigger(Context context, String[] args, BusinessObject businessObj) throws Exception
    {
    	  try 
    	  {
    		  // emxExpressionTrigger does not pass packed arguments, the first parameter 
    		  //  is the ID of the current object.
    		  
    		  String objectID = args[0];
    	       
    		  return this.RunPolicyActionTrigger(objectID);
    	  }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Policy check entry point, reading only args[0] and rethrowing any exception.
	 */
	public int RunPolicyCheckTrigger(Context context, String[] args, BusinessObject businessObj) throws Exception
    {
    	  try 
    	  {
    		  // emxExpressionTrigger does not pass packed arguments, the first parameter 
    		  //  is the ID of the current object.
    		  
    		  String objectID = args[0];
    	       
    		  return this.RunPolicyCheckTrigger(objectID);
    	  }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Runs the policy action trigger for a state event, searching first with the transition filter
	 * policy_state_next and then with policy_state. Example: policy MyPolicy, state Preliminary,
	 * next state Review and event Promote on type Part try
	 * Promote_Part_MyPolicy_Preliminary_Review first, then Promote_Part_MyPolicy_Preliminary. Each
	 * search also falls back to parent types and the bare event name, so a definition named just
	 * Promote satisfies the first search and the state-only search is not reached.
	 */
	public int RunPolicyActionTrigger(String objectID) throws Exception
	{				
		try
		{
			drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
			
			log.debug("Object ID: " + objectID.toString());
			
			String eventName = this.getEnvironmentVariable("EVENT");			
			log.debug("Event: " + eventName);
			
			if (this.checkTriggerIsActive(objectID, eventName) == false)
			{
				return 0;
			}
			
			String policyName = this.getEnvironmentVariable("POLICY");			
			log.debug("Policy: " + policyName);
			
			String stateName = this.getEnvironmentVariable("STATENAME");
			// A missing STATENAME or NEXTSTATE becomes an empty string; without a next state only
			// the state-level filter is used, and without a state that filter ends in an
			// underscore, as in MyPolicy_.
			if (stateName != null && (stateName.isEmpty() == false))
				log.debug("State Name: " + stateName);
			else
			{
				log.debug("Failed to find state value for this policy event");
				stateName = "";
			}
			
			String nextState = this.getEnvironmentVariable("NEXTSTATE");
			if (nextState != null && (nextState.isEmpty() == false))
				log.debug("Next State Name: " + nextState);
			else
			{
				log.debug("Failed to find next state value for this policy event");
				nextState = "";
			}
			
			drBusinessObject drBusObj = new drBusinessObject(this, objectID);
			
			drTypeActionTrigger typeActionTrigger = null;
			
			// try the trigger for the state transition first, then fall back to the state only
			if (nextState != null && (nextState.isEmpty() == false))
				typeActionTrigger = this.getActionTriggerObject(eventName, drBusObj.getType(), policyName + "_" + stateName + "_" + nextState);
			
			if (typeActionTrigger == null)
				typeActionTrigger = this.getActionTriggerObject(eventName, drBusObj.getType(), policyName + "_" + stateName);
			
			if (typeActionTrigger == null)
				return 0;
			
			log.debug("Running Trigger " + typeActionTrigger.getTNR() + " on " + drBusObj.getTNR());
			
			log.debug("Environment variables:");
			// Listing the MQL environment only feeds the debug log; a failure is logged and the
			// trigger still runs.
			try
			{
				log.debug(this.getResultFromMQLCommand("list env"));
			}
			catch (Exception e)
			{
				log.error("Problem occured getting enviroment variables, error:" + e.getMessage(), e);
			}
			
			retCode = typeActionTrigger.runActions(drBusObj);
			
            // send a return code back through to indicate that MQL command failed 
            // at this point changes made by this command will be rolled back
			switch (retCode)
            {
	            case Ok:
	            {				
	                return 0;
	            }
	            case Warn:
	            case FailAndAbort:
	            case FailAndContinue:
	            {
	            	return 1;
	            }
	            default:
	            {
	            	return 0;
	            }
            }
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.cleanUpTempFilesAndFolders();
		}
	}
	
	/**
	 * Check-trigger twin of RunPolicyActionTrigger, with the same transition-first lookup and the
	 * same fallbacks.
	 */
	public int RunPolicyCheckTrigger(String objectID) throws Exception
	{				
		try
		{
			drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
			
			log.debug("Object ID: " + objectID.toString());
			
			String eventName = this.getEnvironmentVariable("EVENT");
	    			        	        
			log.debug("Event: " + eventName);
			
			if (this.checkTriggerIsActive(objectID, eventName) == false)
			{
				return 0;
			}
			
			String policyName = this.getEnvironmentVariable("POLICY");			
			log.debug("Policy: " + policyName);
			
			String stateName = this.getEnvironmentVariable("STATENAME");
			if (stateName != null && (stateName.isEmpty() == false))
				log.debug("State Name: " + stateName);
			else
			{
				log.debug("Failed to find state value for this policy event");
				stateName = "";
			}
			
			String nextState = this.getEnvironmentVariable("NEXTSTATE");
			if (nextState != null && (nextState.isEmpty() == false))
				log.debug("Next State Name: " + nextState);
			else
			{
				log.debug("Failed to find next state value for this policy event");
				nextState = "";
			}
			
			drBusinessObject drBusObj = new drBusinessObject(this, objectID);
			
			drTypeCheckTrigger typeCheckTrigger = null;
			
			// try the trigger for the state transition first, then fall back to the state only
			if (nextState != null && (nextState.isEmpty() == false))
				typeCheckTrigger = this.getCheckTriggerObject(eventName, drBusObj.getType(), policyName + "_" + stateName + "_" + nextState);
			
			if (typeCheckTrigger == null)
				typeCheckTrigger = this.getCheckTriggerObject(eventName, drBusObj.getType(), policyName + "_" + stateName);
			
			if (typeCheckTrigger == null)
				return 0;
			
			log.debug("Running Trigger " + typeCheckTrigger.getTNR() + " on " + drBusObj.getTNR());
			
			log.debug("Environment variables:");
			try
			{
				log.debug(this.getResultFromMQLCommand("list env"));
			}
			catch (Exception e)
			{
				log.error("Problem occured getting enviroment variables, error:" + e.getMessage(), e);
			}
			
			retCode = typeCheckTrigger.runActions(drBusObj);
			
            // send a return code back through to indicate that MQL command failed 
            // at this point changes made by this command will be rolled back
			switch (retCode)
            {
	            case Ok:
	            {				
	                return 0;
	            }
	            case Warn:
	            case FailAndAbort:
	            case FailAndContinue:
	            {
	            	return 1;
	            }
	            default:
	            {
	            	return 0;
	            }
            }
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.cleanUpTempFilesAndFolders();
		}
	}
	
	/**
	 * Expands the run-on object into its source, parent, current, relationship, to and from
	 * objects for the general parseText overload, passing null as the last argument.
	 */
	@Override
	public String parseText(String textToBeParsed, drToolsRunOnObject currentRunOnObject) throws drApplicationException
	{
		return this.parseText(textToBeParsed, currentRunOnObject.getSourceObject(), currentRunOnObject.getParentObject(), currentRunOnObject.getCurrentObject(),
				currentRunOnObject.getRelationship(), currentRunOnObject.getToObject(), currentRunOnObject.getFromObject(), null);
	}
	
	public Result deleteCADObject(String objectID, String drToolsKey, String tableRowIDs)
	{
		Result r = null;
		
		try
		{
			try
			{
				this.log.debug("Commmited");
				
				r = new Result(this.getReturnMessage(), Result.eResultType.refresh);
			}
			catch (Exception e)
			{
				this.log.error("Problem occured disconnecting objects: " + e.getMessage(), e);
				throw e;
			}
		}
		catch (Exception ex)
		{
			r = new Result(1, ex.toString());
		}
		
		return r;
	}
	
	/**
	 * Deletes the connections of the selected table rows in one transaction; a row is removed only
	 * when its relationship and both ends still exist, and other rows are skipped without a
	 * message. Any failure aborts the whole transaction, undoing earlier deletions from the loop,
	 * and the error becomes a Result with code 1 and the exception text.
	 */
	public Result disconnect(String objectID, String drToolsKey, String tableRowIDs)
	{
		Result r = null;
		
		try
		{			
			this.startTransaction(true);
			
			try
			{
				ArrayList<drSelectedRowObject> selectedRowObjects = this.getSelectedRowObjects();
				
				this.log.debug("Disconnecting " + Integer.toString(selectedRowObjects.size()) + " connections. Starting tranaction");
				
				for (drSelectedRowObject selectedRowObject : selectedRowObjects)
				{
					this.log.debug("Removing connection " + selectedRowObject.getRelId());
					
					drRelationshipObject relObj = new drRelationshipObject(this, selectedRowObject.getRelId());
					
					if (relObj.getExists())
					{
						drBusinessObject fromObject = relObj.getFromObject();
						drBusinessObject toObject = relObj.getToObject();
						
						// Check that objects are not deleted
						if (fromObject.getExists() && toObject.getExists())
						{
							String message = "Disconnected " + relObj.getType() + " from " + fromObject.getTNR() + " to " + toObject.getTNR();
							this.log.debug(message);
							
							// The message is built before Delete, while the relationship's type
							// and ends can still be read.
							relObj.Delete();
							
							// setup return message for replacing table command
							this.appendReturnMessage(message);
						}
					}
				}
				
				this.log.debug("Commiting disconnect tranaction");
				this.commitTransaction();
				
				this.log.debug("Commmited");
				
				r = new Result(this.getReturnMessage(), Result.eResultType.refresh);
			}
			catch (Exception e)
			{
				this.log.error("Problem occured disconnecting objects: " + e.getMessage(), e);
				this.abortTransaction();
				throw e;
			}
		}
		catch (Exception ex)
		{
			r = new Result(1, ex.toString());
		}
		
		return r;
	}
	
	/**
	 * Connects each selected row's source object to its target object with the relationship named
	 * by the relationship request parameter, all in one transaction that is aborted on the first
	 * failure and reported as a Result with code 1.
	 */
	public Result connect(String objectID, String drToolsKey, String tableRowIDs)
	{
		Result r = null;
		
		try
		{
			this.startTransaction(true);
			
			try
			{
				ArrayList<drSelectedRowObject> selectedRowObjects = this.getSelectedRowObjects();
				
				this.log.debug("Connecting " + Integer.toString(selectedRowObjects.size()) + " objects. Starting tranaction");
				
				String relationshipName = this.getRequestParameterValue("relationship");
				
				for (drSelectedRowObject selectedRowObject : selectedRowObjects)
				{
					// sourceId becomes the from end and targetId the to end; rows that failed to
					// parse carry empty ids and are still passed on.
					drBusinessObject fromObject = new drBusinessObject(this, selectedRowObject.getSourceId());
					drBusinessObject toObject = new drBusinessObject(this, selectedRowObject.getTargetId());
					
					fromObject.Connect(toObject, relationshipName, true);
					
					String message = "Connected " + fromObject.getTNR() + " to " + toObject.getTNR() + " using " + relationshipName;
					this.log.debug(message);
					
					// setup return message for replacing table command
					this.appendReturnMessage(message);
				}
				
				this.log.debug("Commiting connect tranaction");
				this.commitTransaction();
				
				this.log.debug("Commmited");
				
				r = new Result(this.getReturnMessage(), Result.eResultType.refresh);
			}
			catch (Exception e)
			{
				this.log.error("Problem occured connecting objects: " + e.getMessage(), e);
				this.abortTransaction();
				throw e;
			}
		}
		catch (Exception ex)
		{
			r = new Result(1, ex.toString());
		}
		
		return r;
	}
	
	/**
	 * Returns false when triggerName appears in the comma-separated list held in environment
	 * variable InactivateDRToolsTriggers_ followed by the object id. The comparison ignores case
	 * but does not trim, so "Modify, Promote" does not match Promote. Example: a stored list
	 * "Modify,Promote" with triggerName "promote" gives false; an unset or empty variable gives
	 * true.
	 */
	public boolean checkTriggerIsActive(String objectID, String triggerName) throws drApplicationException
	{
		ArrayList<String> values = new ArrayList<String>();
		
		String turndOffTriggers = this.getEnvironmentVariable("InactivateDRToolsTriggers_" + objectID);
		
		if (turndOffTriggers != null && (turndOffTriggers.isEmpty() == false))
		{
			values.addAll(Arrays.asList(turndOffTriggers.split(",")));

			for (String val : values)
			{
				if (val.equalsIgnoreCase(triggerName))
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Finds the first entry whose path equals filePath ignoring case and removes it only after the
	 * loop ends, so the list is not changed while being iterated.
	 */
	public void removeReturnFile(String filePath)
	{
		drReturnFile removeReturnFileObj = null;
		for (drReturnFile returnFile : this.getReturnFiles())
			if (returnFile.getFilePath().equalsIgnoreCase(filePath))
			{
				removeReturnFileObj = returnFile;
				break;
			}
		
		if (removeReturnFileObj != null)
			this.getReturnFiles().remove(removeReturnFileObj);
	}
	
	/**
	 * Defaults inline to true.
	 */
	public void addReturnFile(String fileName, String filePath, String contentType)
	{
		addReturnFile(fileName, filePath, contentType, true);		
	}
	
	public void addReturnFile(String fileName, String filePath, String contentType, boolean inline)
	{
		drReturnFile returnFileObj = new drReturnFile(fileName, filePath, contentType, inline);
		addReturnFile(returnFileObj);
	}
	
	/**
	 * Replacing any entry with the same path keeps one entry per file, and each added file is also
	 * registered with addFileOrFolderForCleanup.
	 */
	public void addReturnFile(drReturnFile returnFileObj)
	{	
		this.removeReturnFile(returnFileObj.getFilePath());
		this.getReturnFiles().add(returnFileObj);
		this.addFileOrFolderForCleanup(returnFileObj.getFilePath());
	}
	
	public boolean hasReturnFile()
	{
		if (this.getReturnFiles().size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Adds triggerName to this object's suppression list unless it is already present, ignoring
	 * case. Example: with "Modify" stored, inactivating Promote stores Modify and Promote joined
	 * by drCommonUtils.joinStringArray, while inactivating MODIFY writes back the stored text
	 * unchanged.
	 */
	public void inactivateDRToolsTrigger(String objectID, String triggerName) throws drApplicationException
	{
		ArrayList<String> values = new ArrayList<String>();
				
		String turndOffTriggers = this.getEnvironmentVariable("InactivateDRToolsTriggers_" + objectID);
		
		if (turndOffTriggers != null && (turndOffTriggers.isEmpty() == false))
		{
			values.addAll(Arrays.asList(turndOffTriggers.split(",")));
			
			boolean found = false;
			
			for (String val : values)
			{
				if (val.equalsIgnoreCase(triggerName))
				{
					found = true;
					break;
				}
			}
			
			if (found == false)
			{
				values.add(triggerName);
				turndOffTriggers = drCommonUtils.joinStringArray(values);
			}
		}
		else
		{
			turndOffTriggers = triggerName;
		}
		
		this.setEnvironmentVariable("InactivateDRToolsTriggers_" + objectID, turndOffTriggers);
	}
	
	/**
	 * Removes every case-insensitive match of triggerName and stores the remaining names; when no
	 * list is stored, the value read is written back unchanged.
	 */
	public void activateDRToolsTrigger(String objectID, String triggerName) throws drApplicationException
	{		
		String turndOffTriggers = this.getEnvironmentVariable("InactivateDRToolsTriggers_" + objectID);
		
		if (turndOffTriggers != null && (turndOffTriggers.isEmpty() == false))
		{
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<String> newValues = new ArrayList<String>();
			values.addAll(Arrays.asList(turndOffTriggers.split(",")));

			for (String val : values)
			{
				if (val.equalsIgnoreCase(triggerName) == false)
				{
					newValues.add(val);
				}
			}
			
			turndOffTriggers = drCommonUtils.joinStringArray(newValues);
		}
		
		this.setEnvironmentVariable("InactivateDRToolsTriggers_" + objectID, turndOffTriggers);
	}
	
	/**
	 * Static entry point that wraps the context in a new instance and delegates to
	 * drViewerURLPreprocessor with no program map.
	 */
	public static HashMap<String, String> getViewerURLPreprocessor(Context context, HashMap<String,String> map) throws Exception
    {
		try
		{
			drlToolsEnoviaObject drToolsEnoviaObj = new drlToolsEnoviaObject(context);
	    	
			drViewerURLPreprocessor drViewerURLPreprocesor = new drViewerURLPreprocessor(drToolsEnoviaObj);
			
	    	return drViewerURLPreprocesor.getViewerURLPreprocessor(map, null);
		}
	    catch (Exception ex) 
	  	{
			throw ex;
	  	}
    }
	
    /**
     * Creates a business object from the unpacked type, name, revision, vault and policy and
     * returns its id; type, name, vault and policy must be non-empty, while revision may be empty
     * or missing.
     */
    public static String createRemote(Context ctx, String[] args) throws Exception
    {      
          // unpacking the arguments - these get packed up so we can pass as a single string array to the remote method call 
          HashMap<String, String> busDataUpdate = (HashMap) JPO.unpackArgs(args);
          
          String type = busDataUpdate.get("type");
          String objectID = "";          
          
          if (type == null || (type.isEmpty()))
        	  throw new Exception("CreateRemote Failed: Type Value not set");
          
          String name = busDataUpdate.get("name");
          
          if (name == null || (name.isEmpty()))
        	  throw new Exception("CreateRemote Failed: name Value not set");
          
          String revision = busDataUpdate.get("revision");
          String vault = busDataUpdate.get("vault");
          
          if (vault == null || (vault.isEmpty()))
        	  throw new Exception("CreateRemote Failed: vault Value not set");
          
          String policy = busDataUpdate.get("policy");

          if (policy == null || (policy.isEmpty()))
        	  throw new Exception("CreateRemote Failed: policy Value not set");
          
          // Starts as true so that, if anything throws before the real value is read, the catch
          // block cannot abort a transaction this method did not start.
          boolean transactionActive = true;
          
          boolean historyOff = false;
          boolean triggerOff = false;          
          
          try
          {
        	  // process any settings
        	  if (busDataUpdate.containsKey("*HISTORY_OFF*"))
              {
            	  // Boolean.parseBoolean accepts only "true" in any case, so other text leaves
            	  // history on; both flags take effect only when this method starts the
            	  // transaction itself.
            	  historyOff = Boolean.parseBoolean(busDataUpdate.get("*HISTORY_OFF*"));
              }
              
              if (busDataUpdate.containsKey("*TRIGGER_OFF*"))
              {
            	  triggerOff = Boolean.parseBoolean(busDataUpdate.get("*TRIGGER_OFF*"));
              }
        	  
        	  // An enclosing transaction is reused, leaving the caller to commit or abort it.
        	  transactionActive = ctx.isTransactionActive();
              
              if (transactionActive == false)
            	  ctx.start(true, historyOff, triggerOff);
              
              BusinessObject businessObject = new BusinessObject(type, name, revision, vault);
                              
              businessObject.create(ctx, policy);
              
              objectID = businessObject.getObjectId();
              
              if (transactionActive == false)
            	  ctx.commit();
              
              return objectID;
          }
          catch (Exception e)
          {
        	  // Only a transaction started here is aborted, and only while it is still open.
        	  if (transactionActive == false && ctx.isTransactionActive())
        		  ctx.abort();
        	  
        	  throw e;
          }
    }
    
    /**
     * Like createRemote, but creates the object through drContext.CreateAsComposee under the
     * composer object and composition relationship given in the map; no vault is read, and
     * composer and composition must be non-empty.
     */
    public static String createAsComposeeRemote(Context ctx, String[] args) throws Exception
    {      
          // unpacking the arguments - these get packed up so we can pass as a single string array to the remote method call 
          HashMap<String, String> busDataUpdate = (HashMap) JPO.unpackArgs(args);
          
          String type = busDataUpdate.get("type");
          String objectID = "";          
          
          if (type == null || (type.isEmpty()))
        	  throw new Exception("CreateRemote Failed: Type Value not set");
          
          String name = busDataUpdate.get("name");
          
          if (name == null || (name.isEmpty()))
        	  throw new Exception("CreateRemote Failed: name Value not set");
          
          String revision = busDataUpdate.get("revision");
          
          String policy = busDataUpdate.get("policy");

          if (policy == null || (policy.isEmpty()))
        	  throw new Exception("CreateRemote Failed: policy Value not set");
          
          String composerObjectID = busDataUpdate.get("composer");

          if (composerObjectID == null || (composerObjectID.isEmpty()))
        	  throw new Exception("CreateRemote Failed: composer Value not set");
          
          String compositionRelationshipName = busDataUpdate.get("composition");

          if (compositionRelationshipName == null || (compositionRelationshipName.isEmpty()))
        	  throw new Exception("CreateRemote Failed: composition Value not set");
          
          boolean transactionActive = true;
          
          boolean historyOff = false;
          boolean triggerOff = false;          
          
          try
          {
        	  // process any settings
        	  if (busDataUpdate.containsKey("*HISTORY_OFF*"))
              {
            	  historyOff = Boolean.parseBoolean(busDataUpdate.get("*HISTORY_OFF*"));
              }
              
              if (busDataUpdate.containsKey("*TRIGGER_OFF*"))
              {
            	  triggerOff = Boolean.parseBoolean(busDataUpdate.get("*TRIGGER_OFF*"));
              }
        	  
        	  transactionActive = ctx.isTransactionActive();
              
              if (transactionActive == false)
            	  ctx.start(true, historyOff, triggerOff);
              
              drContext drcontext = new drContext(ctx);
              
              objectID = drcontext.CreateAsComposee(type, name, revision, policy, composerObjectID, compositionRelationshipName);
              
              if (transactionActive == false)
            	  ctx.commit();
              
              return objectID;
          }
          catch (Exception e)
          {
        	  if (transactionActive == false && ctx.isTransactionActive())
        		  ctx.abort();
        	  
        	  throw e;
          }
    }
    
    /**
     * Applies a map of values to the object whose id is under *ID*, comparing keys ignoring case.
     * objectID, *ID*, *DELETE_HISTORY*, *HISTORY_OFF* and *TRIGGER_OFF* are settings; Created,
     * Originated and Modified are ignored; Name, Revision, Description, Owner, Policy, Vault,
     * Current, Project and Organization are set one by one; every other key is an attribute name.
     * Attributes are collected and set in a single call after the loop.
     */
    public static int saveRemote(Context ctx, String[] args) throws Exception
    {
    	// unpacking the arguments - these get packed up so we can pass as a single string array to the remote method call 
        HashMap<String, String> busDataUpdate = (HashMap) JPO.unpackArgs(args);
        
        String busID = busDataUpdate.get("*ID*");
        BusinessObject businessObject = new BusinessObject(busID);
        
        AttributeList attributeList = new AttributeList();
        
        Iterator itr = busDataUpdate.entrySet().iterator();
        
        String key, value;
        boolean transactionActive = true;
        
        boolean historyOff = false;
        boolean triggerOff = false;
        
        try
        {
        	drContext drcontext = new drContext(ctx);
        	
	        if (busDataUpdate.containsKey("*HISTORY_OFF*"))
            {
          	  historyOff = Boolean.parseBoolean(busDataUpdate.get("*HISTORY_OFF*"));
            }
            
            if (busDataUpdate.containsKey("*TRIGGER_OFF*"))
            {
          	  triggerOff = Boolean.parseBoolean(busDataUpdate.get("*TRIGGER_OFF*"));
            }
        	  
        	transactionActive = ctx.isTransactionActive();
            
            if (transactionActive == false)
          	  ctx.start(true, historyOff, triggerOff);
        	
	        while (itr.hasNext()) 
	        {
	             Map.Entry e = (Map.Entry)itr.next();
	             
	             key = (String)e.getKey();
	             value = (String)e.getValue();
	             
	             if (key.equalsIgnoreCase("objectID") || key.equalsIgnoreCase("*ID*") || key.equalsIgnoreCase("*DELETE_HISTORY*") || key.equalsIgnoreCase("*HISTORY_OFF*") || key.equalsIgnoreCase("*TRIGGER_OFF*"))
	            	 continue; // these are settings, not values to set
	             else if (key.equalsIgnoreCase("Name"))
	             {
	            	 // The object is opened to read its current name, and change runs only when
	            	 // the value differs; its result is wrapped in a new BusinessObject that
	            	 // replaces businessObject, so later keys and the final attribute update act
	            	 // on the renamed object.
	            	 businessObject.open(ctx);
	            	 
	            	 if (value.equals(businessObject.getName()) == false)
	            	 {
	            		 // This creates a new bus object so set it
	            		businessObject = new BusinessObject(businessObject.change(ctx, businessObject.getTypeName(), value, businessObject.getRevision(), businessObject.getVault(), businessObject.getPolicy(ctx).getName()));	 
	            	 }
	            	 
	            	 businessObject.close(ctx);
	            	 
	            	 continue;
	             }
	             else if (key.equalsIgnoreCase("Revision"))
	             {
	            	 businessObject.open(ctx);
	            	
	            	 // Same pattern for the revision, keeping type, name, vault and policy.
	            	 if (value.equals(businessObject.getRevision()) == false)
	            	 {
	            		// This creates a new bus object so set it
	            		businessObject = new BusinessObject(businessObject.change(ctx, businessObject.getTypeName(), businessObject.getName(), value, businessObject.getVault(), businessObject.getPolicy(ctx).getName()));
	            	 }
	            	 
	            	 businessObject.close(ctx);
	            	 
	            	 continue;
	             }
	        	 else if (key.equalsIgnoreCase("Description"))
	        	 {
	            	// Basic fields are written with an immediate update per key, unlike
	            	// attributes, which are gathered and written together.
	            	businessObject.setDescription(ctx, value);
	            	businessObject.update(ctx);
	        	 }
	            else if (key.equalsIgnoreCase("Owner"))
	            {
	            	businessObject.setOwner(ctx, value);
	            	businessObject.update(ctx);
	            }
	            else if (key.equalsIgnoreCase("Policy"))
	            {
	            	Policy p = new Policy(value);
	            	businessObject.setPolicy(ctx, p);
	            	businessObject.update(ctx);
	            }
	            else if (key.equalsIgnoreCase("Vault"))
	            {
	            	Vault v = new Vault(value);
	            	businessObject.setVault(ctx, v);
	            	businessObject.update(ctx);
	            }
	            else if (key.equalsIgnoreCase("Current"))
	            {
	            	// The state is changed with an MQL mod bus command, with the object id and the
	            	// new state passed as $1 and $2.
	            	MqlUtil.mqlCommand(ctx, "mod bus $1 current $2", businessObject.getObjectId(), value);
	            }
	            else if (key.equalsIgnoreCase("Created") || key.equalsIgnoreCase("Originated") || key.equalsIgnoreCase("Modified"))
	              	continue; // skip these - can't set them
	              else if (key.equalsIgnoreCase("Project") || key.equalsIgnoreCase("Organization") )
	              {
	                 	// check if user is admin
	                 	boolean isAdmin = drcontext.isSystemAdmin();
	                 	
	             	  
	                 	// Users who are not system administrators get a pushed context for the
	                 	// project or organization change, and the finally block pops it even if
	                 	// the update fails.
	                 	if (isAdmin == false)
	                 		drcontext.PushContext();
	                 	
	                 	try
	                 	{
	                 	
	                 	if (key.equalsIgnoreCase("Project"))
	                 	{
	                 		businessObject.setProjectOwner(ctx, value);
	                 		businessObject.update(ctx);
	                 	}
	                 	else if (key.equalsIgnoreCase("Organization"))
	                 	{
	                 		businessObject.setOrganizationOwner(ctx, value);
	                 		businessObject.update(ctx);
	                 	}
	                 	
	                 	}
	                 	finally
	                 	{
	                 		if (isAdmin == false)
	                 			drcontext.PopContext();
	                 	}
	                 
	              }
	
	            else
	            {
	                // Any key not handled above becomes an attribute, with its value used as
	                // given.
	                AttributeType attributeType = new AttributeType(key);
	                Attribute a = new Attribute(attributeType, value);
	                  
	                attributeList.add(a);
	            }
        }
	        
	       // An empty list skips the call, so a map of only settings and basic fields makes no
	       // attribute change.
	       if (attributeList.isEmpty() == false)
	       {
	           businessObject.setAttributes(ctx, attributeList);
	       }
            if (transactionActive == false)
            	ctx.commit();
            
    		// nothing to return, just return 0 to the client and allow it to carry on
            return 0;
        }
        catch (Exception e)
        {
      	  if (transactionActive == false && ctx.isTransactionActive())
      		  ctx.abort();
      	  
      	  throw e;
        }
    }
    
    /**
     * Deletes history entries of the event under *EVENT* on the object under *ID*; *LAST* is
     * parsed with Boolean.parseBoolean, so a missing key gives false. When no transaction is
     * active it starts one with a plain start, without the history or trigger switches the other
     * remote methods accept.
     */
    public static int deleteHistoryRemote(Context ctx, String[] args) throws Exception
	{
    	HashMap<String, String> busDataUpdate = (HashMap) JPO.unpackArgs(args);
    	
    	boolean transactionActive = false;
    	
    	try
    	{  
	        String busID = busDataUpdate.get("*ID*");
	        String deleteHistoryEventName = busDataUpdate.get("*EVENT*");
	        String lastText = busDataUpdate.get("*LAST*");
	        boolean last = Boolean.parseBoolean(lastText);
	        
	        transactionActive = ctx.isTransactionActive();
	        
	        if (transactionActive == false)
	      	  ctx.start(true);
	        
	        drContext drContext = new drContext(ctx);
	        drBusinessObject drBusObj = new drBusinessObject(drContext, busID);
	        drBusObj.deleteHistory(deleteHistoryEventName, last);
	        
	        if (transactionActive == false)
	      	  ctx.commit();
	        
	        // nothing to return, just return 0 to the client and allow it to carry on
	        return 0;
    	}
        catch (Exception e)
        {
      	  if (transactionActive == false && ctx.isTransactionActive())
      		  ctx.abort();
      	  
      	  throw e;
        }
	}
    
    /**
     * Computes the next number from the sequence number activity whose id is under
     * sequenceNumberActivityID, passing that activity's own shadow-agent setting to
     * CalculateSequenceNumber; any failure is rethrown with a prefixed message, and no transaction
     * is started here.
     */
    public static String calculateSequenceNumberRemote(Context ctx, String[] args) throws Exception
    {
    	HashMap<String, String> busDataUpdate = (HashMap) JPO.unpackArgs(args);
    	String sequenceNumber = "";

    	String objectID = busDataUpdate.get("sequenceNumberActivityID");
    	
    	if (objectID == null || (objectID.isEmpty()))
      	  throw new Exception("calculateSequenceNumberRemote Failed: sequenceNumberActivityID Value not set");
    	
    	drlToolsEnoviaObject drEnoviaObj= new drlToolsEnoviaObject(ctx);
    	
    	try
    	{
    		drSequenceNumberActivity sequenceNumberActivityObj = new drSequenceNumberActivity(drEnoviaObj, objectID);
   	     
   	     	sequenceNumber = sequenceNumberActivityObj.CalculateSequenceNumber(sequenceNumberActivityObj.getUseShadowAgent());
    	}
    	catch (Exception ex)
    	{
    		throw new Exception("Problem occured getting sequence number object " + ex.getMessage(), ex);
    	}
    	
    	return sequenceNumber;
      
    }
    
    /**
     * Runs the MQL text under mqlCommand with the caller's context and returns its output; on
     * failure the command text is included in the error message.
     */
    public static String runMQLCommandRemote(Context ctx, String[] args) throws Exception
    {
    	HashMap<String, String> busDataUpdate = (HashMap) JPO.unpackArgs(args);
    	
    	String mqlCommand = busDataUpdate.get("mqlCommand");
    	
    	if (mqlCommand == null || (mqlCommand.isEmpty()))
       	  throw new Exception("runMQLCommandRemote Failed: mqlCommand Value not set");
    	
    	drlToolsEnoviaObject drEnoviaObj = new drlToolsEnoviaObject(ctx);
    	
    	try
    	{
    		return drEnoviaObj.getResultFromMQLCommand(mqlCommand);
    	}
    	catch (Exception ex)
    	{
    		throw new Exception("Problem occured running MQL command " + mqlCommand + ". Error: " + ex.getMessage(), ex);
    	}
    }
	
	/**
	 * Table column program: for each row of objectList it asks the viewer preprocessor, with
	 * skipRetrieveFilesFromDerivedOutputs set, for a returnURL and adds it, or an empty string, so
	 * the vector holds one entry per row in row order. A new wrapper and preprocessor are created
	 * for every row.
	 */
	public static Vector getIconOndrlStatusUpdate(Context context, String[] args)throws Exception
	{

		Vector vActions = new Vector(); 
	    try 
	    {
	        
	        HashMap programMap = (HashMap)JPO.unpackArgs(args);
	        MapList objectList = (MapList)programMap.get("objectList");
	                
	        if (objectList != null && objectList.size() > 0) 
	        {
	            String objectId	="";
	            String sRetunURL ="";

	            for (int i = 0; i < objectList.size(); i++) 
	            {
	                sRetunURL ="";
	                objectId = (String) ((Map) objectList.get(i)).get(DomainObject.SELECT_ID);
	                
	                //see if the viewer is capable of viewing
	        		
	        		HashMap<String, String> map = new HashMap<String, String>(); 
	        		map.put("objectId", objectId);
	        		
	        		map.put("skipRetrieveFilesFromDerivedOutputs", "skip");
	        		
	        		drlToolsEnoviaObject drToolsEnoviaObj = new drlToolsEnoviaObject(context);
	            	
					drViewerURLPreprocessor drViewerURLPreprocesor = new drViewerURLPreprocessor(drToolsEnoviaObj);
					
					map = drViewerURLPreprocesor.getViewerURLPreprocessor(map, programMap);
					
					if(map != null && map.containsKey("returnURL"))
					{
						sRetunURL = map.get("returnURL");
						
					}
	                
	                vActions.add(sRetunURL);
	            }
	            return vActions;
	        }
	    } 
	    catch (Exception e) 
	    {
	    		throw new Exception("Problem occured  viewing file Error: " + e.getMessage(), e);
	    } 
	    finally 
	    {
	        return vActions;
	    }
	}
	
	
/**
 * Table column program that prefers the returnURL from the static getViewerURLPreprocessor of
 * drToolsEnoviaObject, without the skip flag, and otherwise renders the activity HTML from
 * drDocumentActions; rows without activity get an empty string, so each row yields one entry.
 */
public static Vector getActivityHTMLForTable (Context context, String[] args)throws Exception
{
	Vector vActions = new Vector();
	
	try 
	{
        
        HashMap programMap= (HashMap) JPO.unpackArgs(args);
        
        MapList objectList = (MapList)programMap.get("objectList");
                
        if (objectList != null && objectList.size() > 0) {
            
            String objectId	= "";
            String sRetunURL	= "";
            
            for (int i = 0; i < objectList.size(); i++) 
            {
                sRetunURL = "";
                objectId = (String) ((Map) objectList.get(i)).get(DomainObject.SELECT_ID);
                
                //see if the viewer is capable of viewing
        		
        		HashMap<String, String> map = new HashMap<String, String>(); 
        		map.put("objectId", objectId);
        		
        		new drlToolsEnoviaObject(context);
        					
				map = drToolsEnoviaObject.getViewerURLPreprocessor(context, map);
				
				if(map != null && map.containsKey("returnURL"))
				{
					sRetunURL = map.get("returnURL");
					vActions.add(sRetunURL);
				}
				else
				{
					drDocumentActions drDocActions = new drDocumentActions(context, programMap);
	                
	                StringBuffer str = new StringBuffer();
	                drDocActions.setupForObject(objectId);
	                
	                if (drDocActions.isShowActivity())
	                {
	                    Map contentObjectMap = new HashMap();
	                    contentObjectMap.put("id", objectId);
	                    drDocActions.addActivityHTML(contentObjectMap,str);
	                }
	
	                vActions.add(str.toString());
				}        	
            }  
            
            return vActions;
        }
    }
    catch(Exception e) 
    {
    	throw new Exception("Problem occured  viewing file Error: " + e.getMessage(), e);
    
    }
    finally 
    {
        return vActions;
    }
}

	  
	/**
	 * Single-object form of getIconOndrlStatusUpdate: it reads objectId from requestMap, asks the
	 * preprocessor with the skip flag and the whole parameter map, and returns returnURL or an
	 * empty string.
	 */
	public static String getStatusIcon(Context context, String[] args)throws Exception 
	{
	    try
	    {
	    	HashMap paramMap = (HashMap)JPO.unpackArgs(args);
	    	HashMap requestMap = (HashMap)paramMap.get("requestMap");
	        String objectId = (String)requestMap.get("objectId");
	        
	        log.debug("Running getStatus method to get Process Status ");
	        
            HashMap<String, String> map = new HashMap<String, String>(); 
    		map.put("objectId", objectId);
    		
    		map.put("skipRetrieveFilesFromDerivedOutputs", "skip");
    		
    		drlToolsEnoviaObject drToolsEnoviaObj = new drlToolsEnoviaObject(context);
        	
			drViewerURLPreprocessor drViewerURLPreprocesor = new drViewerURLPreprocessor(drToolsEnoviaObj);
			
			map = drViewerURLPreprocesor.getViewerURLPreprocessor(map, paramMap);
			
			if(map != null && map.containsKey("returnURL"))
			{
				return map.get("returnURL");
			}
			else
				return "";
	    }
	    catch(Exception e) 
	    {
	    	throw new Exception("Problem occured  viewing file Error: " + e.getMessage(), e);
	    	
	    }
    }
	
	/**
	 * Single-object form of getActivityHTMLForTable: it returns the returnURL if one is given,
	 * otherwise the activity HTML, which is empty when isShowActivity is false.
	 */
	public static String getActivityHTML(Context context, String[] args)throws Exception
	{
	    try 
	    {
	    	HashMap paramMap= (HashMap) JPO.unpackArgs(args);
	    	HashMap requestMap = (HashMap)paramMap.get("requestMap");
	        String objectId = (String)requestMap.get("objectId");
	        
            HashMap<String, String> map = new HashMap<String, String>(); 
    		map.put("objectId", objectId);
    		
    		map = drToolsEnoviaObject.getViewerURLPreprocessor(context, map);
			
			if(map != null && map.containsKey("returnURL"))
			{
				return map.get("returnURL");
			}
			else
			{
				drDocumentActions drDocActions = new drDocumentActions(context, paramMap);
                
	            StringBuffer str = new StringBuffer();
	            drDocActions.setupForObject(objectId);
	            
	            if (drDocActions.isShowActivity())
	            {
	                Map contentObjectMap = new HashMap();
	                contentObjectMap.put("id", objectId);
	                drDocActions.addActivityHTML(contentObjectMap,str);
	            }
	            return str.toString();
			}        	
        }
        catch(Exception e) {
                throw e;
        }
    }	

	/**
	 * Relationship check entry point; it resolves the id from RELID and then ID, like the action
	 * version.
	 */
	public int RunRelationshipCheckTrigger(Context context, String[] args, Relationship relationshipObj) throws Exception
    {
    	  try 
    	  {
    		String objectID = this.getEnvironmentVariable("RELID");
    		if (objectID == null || objectID.isEmpty())
    			objectID = this.getEnvironmentVariable("ID");
    		return this.RunRelationshipCheckTrigger(objectID);
    	  }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Fills in missing end ids from the connection exactly as the action version does before
	 * delegating.
	 */
	public int RunRelationshipCheckTrigger(String objectID) throws Exception
	{
		try 
		{
			String fromID = this.getEnvironmentVariable("FROMOBJECTID"); 			
			String toID = this.getEnvironmentVariable("TOOBJECTID");
			
			if ((fromID == null || fromID.isEmpty()) || (toID == null || toID.isEmpty()))
			{
				if (objectID != null && objectID.isEmpty() == false)
				{
					ArrayList<String> values = this.getResultFromMQLCommandAsList("print connection " + objectID + " select from.id to.id dump |", "\\|", true);
					
					fromID = values.get(0);
					toID = values.get(1);
				}
			}
			
			return this.RunRelationshipCheckTrigger(objectID, toID, fromID);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	/**
	 * Check version of the relationship handler. It writes NEWATTRVALUE into the relationship
	 * object before choosing the trigger, so the checks see the proposed value; unlike the action
	 * version, it has no Delete case and builds the relationship without RELTYPE.
	 */
	public int RunRelationshipCheckTrigger(String objectID, String toID, String fromID) throws Exception
	{				
		try
		{			
			drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
			
			objectID = objectID.replace("\n", "");
			log.debug("Object ID: " + objectID.toString());
			
			String eventName = this.getEnvironmentVariable("EVENT");
			String relType = this.getEnvironmentVariable("RELTYPE");
			
			log.debug("Event: " + eventName);
			
			if (objectID.isEmpty() || this.checkTriggerIsActive(objectID, eventName) == false)
			{
				return 0;
			}
			
			drRelationshipObject drRelObj = new drRelationshipObject(this, toID, objectID, fromID, drRelationshipObject.drRelationshipDirectionEnum.to);
			
			String attributeName = this.getEnvironmentVariable("ATTRNAME");
			log.debug("Attribute Name: " + attributeName);
			String attributeVal = this.getEnvironmentVariable("ATTRVALUE");
			
			log.debug("Old Attribute Value: " + attributeVal);
			
			// this needs to be before we get the check trigger as it may be possible for this new value to alter the check triggers we should run 
			String attributeValNew = this.getEnvironmentVariable("NEWATTRVALUE");
			log.debug("New Attribute Value: " + attributeValNew);
			
			// Only a missing attribute name or a null value skips this; an empty new value is
			// applied.
			if (attributeName != null && (attributeName.isEmpty() == false) && attributeValNew != null)
				drRelObj.setValue(attributeName, attributeValNew);
			
			// relType can be empty so take it from the relationship object
			if (relType == null || relType.isEmpty())
				relType = drRelObj.getType();
			
			drRelationshipCheckTrigger relationshipTrigger = this.getRelationshipCheckTriggerObject(eventName, relType);
			if (relationshipTrigger == null)
				return 0;
			
			log.debug("Running Trigger " + relationshipTrigger.getTNR() + " on " + drRelObj.getTNR());
			
			retCode = relationshipTrigger.runActions(drRelObj);
			
			// send a return code back through to indicate that MQL command failed 
			// at this point any changes made by this command will be rolled back
			switch (retCode)
			{
				case Ok:
				{				
					return 0;
				}
				case Warn:
				case FailAndAbort:
				case FailAndContinue:
				{
					return 1;
				}
				default:
				{
					return 0;
				}
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.cleanUpTempFilesAndFolders();
		}
	}
	
	/**
	 * Entry for type check events. Create goes to RunTypeCreateCheckTrigger, which describes the
	 * new object from environment values instead of an id; other events need a non-empty,
	 * unsuppressed id and use policy_state as the filter when STATENAME is set.
	 */
	public int RunTypeCheckTrigger(String objectID) throws Exception
	{				
		try
		{
			drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
		
			String eventName = this.getEnvironmentVariable("EVENT");
	        	        
			log.debug("Event: " + eventName);
			
			// The create path does not consult checkTriggerIsActive, so inactivation has no effect
			// on create checks.
			if (eventName != null && eventName.equalsIgnoreCase("Create"))
			{
				return this.RunTypeCreateCheckTrigger(eventName);
			}
			else
			{
				if (objectID == null || objectID.isEmpty() || this.checkTriggerIsActive(objectID, eventName) == false)
					return 0;
				
				String additionalFilter = null;
				
				String policyName = this.getEnvironmentVariable("POLICY");
				log.debug("Policy: " + policyName);
							
				// Without STATENAME the filter stays null, so the candidates are event_type,
				// event_parent and event; with policy MyPolicy and state Preliminary the filter
				// becomes MyPolicy_Preliminary.
				String stateName = this.getEnvironmentVariable("STATENAME");
				if (stateName != null && (stateName.isEmpty() == false))
				{
					log.debug("State Name: " + stateName);
					additionalFilter = policyName + "_" + stateName;
				}
				else
				{
					log.debug("Failed to find state value for this policy event");
					stateName = "";
				}
				
				drBusinessObject drBusObj = new drBusinessObject(this, objectID);
				
				drTypeCheckTrigger typeCheckTrigger = this.getCheckTriggerObject(eventName, drBusObj.getType(), additionalFilter);
				if (typeCheckTrigger == null)
					return 0;
				
				log.debug("Running Trigger " + typeCheckTrigger.getTNR() + " on " + drBusObj.getTNR());
				
				retCode = typeCheckTrigger.runActions(drBusObj);
				
				switch (retCode)
				{
					case Ok:
					{				
						return 0;
					}
					case Warn:
					case FailAndAbort:
					case FailAndContinue:
					{
						return 1;
					}
					default:
					{
						return 0;
					}
				}
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.cleanUpTempFilesAndFolders();
		}
	}
	
	/**
	 * Falls back to the ID environment value when no id is given. For Revision and MajorRevision
	 * events it returns the id of the new revision found from TYPE, NAME and NEWREV or
	 * NEWREVISION; for Copy it returns the id of the copy found from TYPE, NEWNAME and the same
	 * revision values. Other events keep the id unchanged.
	 */
	private String validateObjectID(String objectID) throws Exception
	{
		if (objectID == null || objectID.isEmpty())
		{
			log.debug("Passed in object id is empty. attempting to retrieve from env value 'ID'");
			objectID = this.getEnvironmentVariable("ID");
		}
		
		log.debug("Object ID: " + objectID.toString());
			
		String eventName = this.getEnvironmentVariable("EVENT");			
		log.debug("Event: " + eventName);
		
		// for revise and copy events look up the ID of the newly created object
		if (eventName != null)
		{
			if (eventName.equalsIgnoreCase("Revision") || eventName.equalsIgnoreCase("MajorRevision"))
			{
				log.debug("Operation is Revision, getting Object ID of new Revision object and setting as current");
				String typeName = this.getEnvironmentVariable("TYPE");
				String name = this.getEnvironmentVariable("NAME");
				String newRevision = this.getEnvironmentVariable("NEWREV"); 
				   
				// NEWREVISION is read only when NEWREV is empty; if both are unset, the null
				// revision becomes an empty string in getBusinessObjectIdByTNR.
				if (newRevision == null || newRevision.isEmpty())
					newRevision = this.getEnvironmentVariable("NEWREVISION");
				   
				objectID = this.getBusinessObjectIdByTNR(typeName, name, newRevision);
				
				log.debug("Object ID now set : " + objectID.toString());
			}
			else if (eventName.equalsIgnoreCase("Copy"))
			{
				log.debug("Operation is Copy, getting Object ID of new object and setting as current");
				String typeName = this.getEnvironmentVariable("TYPE");
				String name = this.getEnvironmentVariable("NEWNAME"); 
				String newRevision = this.getEnvironmentVariable("NEWREV"); 
				   
				if (newRevision == null || newRevision.isEmpty())
					newRevision = this.getEnvironmentVariable("NEWREVISION");
				
				objectID = this.getBusinessObjectIdByTNR(typeName, name, newRevision);
				
				log.debug("Object ID now set : " + objectID.toString());
			}
		}
		
		return objectID;
	}
	
	/**
	 * Prints the id of the object with the given type, name and revision through placeholders,
	 * replacing null parts with empty strings; the output is trimmed and a null result becomes an
	 * empty string. It uses the inherited context field rather than a parameter.
	 */
	private String getBusinessObjectIdByTNR(String typeName, String name, String revision) throws Exception
	{
		String result = MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select $4 dump $5",
				typeName == null ? "" : typeName, name == null ? "" : name, revision == null ? "" : revision, "id", "|");
		return result == null ? "" : result.trim();
	}
	
	/**
	 * Finds the definition of externalTypeName that best fits the event. It builds a priority list
	 * of names, most specific first, searches for all of them at once through drCache with any
	 * revision in the settings vaults, and when several match returns the first in priority order.
	 * Example: event Modify, type Part with parent Base and filter W give priority Modify_Part_W,
	 * Modify_Base_W, Modify and the search name Modify_Part_W,Modify_Base_W,Modify.
	 */
	private drBusinessObject getTriggerObject(String eventName, String typeName, String additionalFilter, String externalTypeName) throws drApplicationException
	{		
		String name;
		ArrayList<String> priorityList = new ArrayList<String>();
		String type = this.getDRToolsExternalTypeName(externalTypeName);
		
		if (typeName != null && (typeName.isEmpty() == false))
		{
			// The type is resolved first because its parent types, in the order getParentTypes
			// returns them, extend the priority list.
			drBusinessType busType = this.getBusinessType(typeName);

			StringBuilder nameBuilder = new StringBuilder();
			
			// Start with the full name
			nameBuilder.append(eventName).append("_").append(typeName);
			
			if (additionalFilter != null && (additionalFilter.isEmpty() == false))
			{
				nameBuilder.append("_").append(additionalFilter);
			}
			
			priorityList.add(nameBuilder.toString());
			
			// The comma begins the search list; each parent name and finally the bare event name
			// are appended after it.
			nameBuilder.append(",");
			
			ArrayList<String> parentTypes = busType.getParentTypes();
			
			// If no trigger is found for the type then see if one is found for any parent types
			if (parentTypes != null && (parentTypes.isEmpty() == false))
			{
				for (String parentType : parentTypes)
				{
					StringBuilder parentNameBuilder = new StringBuilder();
					parentNameBuilder.append(eventName).append("_").append(parentType);
					
					if (additionalFilter != null && (additionalFilter.isEmpty() == false))
					{
						parentNameBuilder.append("_").append(additionalFilter);
					}
					
					priorityList.add(parentNameBuilder.toString());
					
					nameBuilder.append(parentNameBuilder.toString());
					
					nameBuilder.append(",");
				}
			}

			// If nothing is found for any parent types then simply search for the event name
			priorityList.add(eventName);
			nameBuilder.append(eventName);
			
			name = nameBuilder.toString();
		}
		else
		{
			// With no type, the name is the event, an underscore, the type and any filter,
			// followed by the bare event. Example: event Run with an empty type gives Run_ then
			// Run, searched as Run_,Run.
			name = eventName + "_" + typeName;
			
			if (additionalFilter != null && (additionalFilter.isEmpty() == false))
			{
				name = name + "_" + additionalFilter;
			}
			
			priorityList.add(name);
			
			name = name + "," + eventName; // we will find all these + anything with a name of just eventName
			
			priorityList.add(eventName);
		}
		
		String revision = "*";
		drBusinessObjects listOfBusinessObjects;
		
		try 
		{
			log.debug("Searching for " + type + " using name " + name);
			
			listOfBusinessObjects = drCache.getInstance().getListOfBusinessObjects(this, type, name, revision, "", this.getSettingsVaultPattern());
		} 
		catch (drApplicationException e)
		{
			throw e;
		} 
		catch (Exception e)
		{
			throw new drApplicationException("Problem occured running search for Trigger: " + e.getMessage(), e);
		}		
		
		if (listOfBusinessObjects.isEmpty() == false)
		{
			drBusinessObject drBusObj = null;
			
			// Names are matched exactly, ignoring case, and the outer loop stops at the first
			// priority name found, so a more specific definition always beats a more general one.
			if (listOfBusinessObjects.size() > 1)
			{
				log.debug("Found multiple " + type + " checking priority order");
				
				for (String priorityName : priorityList)
				{
					log.debug("Checking " + priorityName);
					
					// Look for the object matching the name in the priority objects
					for (drBusinessObject checkBusObj : listOfBusinessObjects)
					{
						if (priorityName.equalsIgnoreCase(checkBusObj.getName()))
						{
							log.debug("Found match");
							
							drBusObj = checkBusObj;
							break;
						}
					}		
					
					// if we've found it then stop looking
					if (drBusObj != null)
						break;
				}
				
				// if no name matched then just pick the first one
				if (drBusObj == null)
				{
					// When no returned name matches any priority entry, the first search result is
					// used.
					drBusObj = listOfBusinessObjects.get(0);
				}
			}
			else
			{
				log.debug("Found single " + type);
				drBusObj = listOfBusinessObjects.get(0);
			}
			
			log.debug("Using " + type + " with name '" + drBusObj.getName() + "'");
			
			return drBusObj;
		}
		else
		{
			log.debug("No " + type + " found using name of either " + name);
			return null;
		}
	}
	
	/**
	 * Each license check builds a fresh drLicenseManager on the given context; args is not read.
	 */
	public static boolean has3dxcomponetsAccess(Context context, String[] args) throws drApplicationException
	{
		drLicenseManager licenseManager = new drLicenseManager(context);
		return licenseManager.checkLicense(drProductCodesEnum.COMPONENTS);
	}
	
	public static boolean has3dxprocessorAccess(Context context, String[] args) throws drApplicationException
	{
		drLicenseManager licenseManager = new drLicenseManager(context);
		return licenseManager.checkLicense(drProductCodesEnum.PROCESSOR);
	}
	
	/**
	 * COMPONENTS is checked first, and PROCESSOR is asked for only when that check fails.
	 */
	public static boolean has3dxprocessorOr3dxcomponentsAccess(Context context, String[] args) throws drApplicationException
	{
		boolean hasAccess = false;
		
		drLicenseManager licenseManager = new drLicenseManager(context);
		
		hasAccess = licenseManager.checkLicense(drProductCodesEnum.COMPONENTS);
		
		if (hasAccess == false)
		{
			hasAccess = licenseManager.checkLicense(drProductCodesEnum.PROCESSOR);
		}
		
		return hasAccess;
	}	
	
	/**
	 * Check-trigger copy of the resolution logic in RunServerCommandActionTrigger, with the same
	 * id and create-mode handling, the same row parsing and the same result of 0 when every row is
	 * skipped.
	 */
	public int RunServerCommandCheckTrigger(String objectID, String drToolsKey, String tableRowIDs) throws Exception
    {
    	  try 
    	  {
    		  
    		  drBusinessObject busObj = null;    		  
    		  drToolsRunOnObjects runOnObjects = new drToolsRunOnObjects();
    		  
    		  if (drToolsKey == null)
    			  throw new drApplicationException("drToolsKey value passed into URL is blank");
    		  
    		  log.debug("DRTools Key: " + drToolsKey);
    		  
    		  if (objectID != null && (objectID.isEmpty() == false))
    		  {
    			  log.debug("Object ID: " + objectID.toString());
        		  busObj = new drBusinessObject(this, objectID);
    		  }
    		  else
    		  {
    			  String mode = this.getRequestParameterValue("mode");
    			  
    			  if (mode != null && mode.equalsIgnoreCase("create"))
        		  {
        			  log.debug("Operation is a create event, getting new object id");
        			  objectID = this.getRequestParameterValue("newObjectId");
        			  
        			  if (objectID != null && (objectID.isEmpty() == false))
                	  {
            			  log.debug("New Object ID: " + objectID.toString());
                		  busObj = new drBusinessObject(this, objectID);
                	  } 
        		  }
    		  }    		  
    		  
    		  // this should contain the details of <relationshipID>|<targetID> for each selected object
    		  if (tableRowIDs != null && (tableRowIDs.isEmpty() == false))
    		  {
    			  ArrayList<String> objectsAndRelationshipsArray = new ArrayList<String>();
					objectsAndRelationshipsArray.addAll(Arrays.asList(tableRowIDs.split(",")));
					for (String objectAndRelationship : objectsAndRelationshipsArray)
					{
						
						ArrayList<String> objectAndRelationshipArray = new ArrayList<String>();
						objectAndRelationshipArray.addAll(Arrays.asList(objectAndRelationship.split("\\|")));
						String relationshipID = null; 
						String relatedObjectID = null;
						
						// If we only have one value in the list then just get the Object ID
						// If we have 2 values, 1st is relationship ID, second is Object ID
						if (objectAndRelationshipArray.size() == 1)
							relatedObjectID = objectAndRelationshipArray.get(0);
						else if (objectAndRelationshipArray.size() >= 2)
						{
							relationshipID = objectAndRelationshipArray.get(0);
							relatedObjectID = objectAndRelationshipArray.get(1);
						}
						
						if (relatedObjectID != null && (relatedObjectID.isEmpty() == false)) 
						{
							drBusinessObject currentObj = new drBusinessObject(this, relatedObjectID);
							
							if (currentObj.getExists())
							{
								drRelationshipObject relationshipObj = null;
								if (relationshipID != null && (relationshipID.isEmpty() == false)) // Can be null depending on how many values are passed in to the method
								{
									relationshipObj = new drRelationshipObject(this, relationshipID);
									if (relationshipObj.getExists() == false)
									{
										log.debug("Looping selected table rows. On selected row " + objectAndRelationship + " relationship does not exist using relationship ID " + relationshipID);
										relationshipObj = null;
									}
								}

								drToolsRunOnObject runOnObject = new drToolsRunOnObject(currentObj, busObj, relationshipObj);
								runOnObjects.add(runOnObject);
								
							}
							else 
							{
								log.debug("Looping selected table rows. On selected row " + objectAndRelationship + " object does not exist using object ID " + relatedObjectID);
							}
						}
					}
    		  }
    		  else
    		  {
    			  drToolsRunOnObject runOnObject = new drToolsRunOnObject(busObj);
    			  runOnObjects.add(runOnObject);
    		  }
    		  
    		  if (runOnObjects != null && runOnObjects.size() > 0)
    		  {
    			  return this.RunServerCommandCheckTrigger(drToolsKey, runOnObjects);
    		  }
    		  else 
    		  {
    			  log.debug("Failed to find any objects to run command on");
    			  return 0;
    		  }
    	 }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Runs the check trigger found for drToolsKey and the first run-on object's type over every
	 * run-on object, appending a success or failure message per row; Warn and both Fail codes
	 * return 1, Ok and any other code return 0.
	 */
	public int RunServerCommandCheckTrigger(String drToolsKey, drToolsRunOnObjects runOnObjects) throws Exception
    {
    	  try 
    	  {
    		  if (runOnObjects == null || runOnObjects.size() <= 0)
    			  throw new drApplicationException("Run object objects list is null");
    		  
  		      // use the first one - get the type name from this
			  drToolsRunOnObject runOnObject = runOnObjects.get(0);
     	       
     	      drBusinessObject busObj = runOnObject.getCurrentObject();
     	      String typeName = "";
     	       
     	      if (busObj != null)
     	    	  typeName = busObj.getType();
     	    	  
     	      drTypeCheckTrigger typeCheckTrigger = this.getCheckTriggerObject(drToolsKey, typeName, null);
     	       
     	      if (typeCheckTrigger == null)
     	    	  return 0;
     	      
     	      if (busObj != null)
     	    	 log.debug("Running Trigger " + typeCheckTrigger.getTNR() + " on " + busObj.getTNR());
     	      else
     	    	 log.debug("Running Trigger " + typeCheckTrigger.getTNR() + " with no selected business object");
     	       
     	      drlToolsActivityReturnTypesEnum retCode = typeCheckTrigger.runActions(runOnObjects);
     	       
	     	  switch (retCode)
	     	  {
	     	  	case Ok:
	     	  	{
	     	  		for (drToolsRunOnObject runOnObj : runOnObjects)
	     	  			this.appendReturnMessage(typeCheckTrigger.getSuccessReturnMessage(runOnObj.getCurrentObject(), runOnObj.getSourceObject(),  runOnObj.getRelationship()));
	     	  		
	     	        return 0;
	     	  	}
	     	  	case Warn:
	     	  	case FailAndAbort:
	     	  	case FailAndContinue:
	     	  	{
	     	  		for (drToolsRunOnObject runOnObj : runOnObjects)
	     	  			this.appendReturnMessage(typeCheckTrigger.getFailureReturnMessage(runOnObj.getCurrentObject(), runOnObj.getSourceObject(),  runOnObj.getRelationship()));
	     	  		
	     	  		return 1;
	     	  	}
	     	  	default:
     	       	{
     	       		return 0;
     	       	}
	     	  }
    	  }
    	  catch (Exception ex) 
    	  {
    		  throw ex;
    	  }
    }
	
	/**
	 * Builds the object from TYPE, NAME, REVISION and VAULT plus POLICY, since during creation it
	 * is described only by these values, then runs the create check trigger found for event and
	 * type with no filter.
	 */
	public int RunTypeCreateCheckTrigger(String eventName) throws Exception
	{				
		try
		{
			drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
			
			String type = this.getEnvironmentVariable("TYPE");
			String name = this.getEnvironmentVariable("NAME");
			String revision = this.getEnvironmentVariable("REVISION");
			String policy = this.getEnvironmentVariable("POLICY");
			String vault = this.getEnvironmentVariable("VAULT");
			
			drBusinessObject drBusObj = new drBusinessObject(this, type, name, revision, vault);
			drBusObj.setPolicy(policy);
			
			drTypeCheckTrigger typeCheckTrigger = this.getCheckTriggerObject(eventName, drBusObj.getType(), null);
			if (typeCheckTrigger == null)
				return 0;
			
			log.debug("Running Trigger " + typeCheckTrigger.getTNR() + " on " + drBusObj.getTNR());
			
			retCode = typeCheckTrigger.runActions(drBusObj);
			
			switch (retCode)
			{
				case Ok:
				{				
					return 0;
				}
				case Warn:
				case FailAndAbort:
				case FailAndContinue:
				{
					return 1;
				}
				default:
				{
					return 0;
				}
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.cleanUpTempFilesAndFolders();
		}
	}
	
	/**
	 * Deletes the target of each selected row together with its configured related objects, or,
	 * with no rows, the object given by objectID. With rows, a refresh Result is built after every
	 * row, so the one returned carries every message appended so far, and a row that cannot be
	 * deleted adds a message with the object's name. Without rows, success gives homePage and
	 * failure noaction.
	 */
	public Result deleteCADObject(Context context, String objectID, String drToolsKey, String tableRowIDs)
	{
		Result r = null;
		boolean bReturn = false;
		try
		{
			try
			{
				ArrayList<drSelectedRowObject> selectedRowObjects = this.getSelectedRowObjects();
				String sObjectId = "";
				if(selectedRowObjects != null && !selectedRowObjects.isEmpty()){

					for (drSelectedRowObject selectedRowObject : selectedRowObjects)
					{
						sObjectId = selectedRowObject.getTargetId();
						// The DomainObject is read only to name the object in the failure message.
						DomainObject dObject = DomainObject.newInstance(context, sObjectId);
						
						bReturn = deleteObjectAndRelatedObjects(context, sObjectId);
						if(bReturn){
							r = new Result(this.getReturnMessage(), Result.eResultType.refresh);
						}else{
							this.appendReturnMessage("All the requirements are not satisfied to delete an object for " + dObject.getInfo(context, "name"));
							r = new Result(this.getReturnMessage(), Result.eResultType.refresh);
						}
					}
				}else{
					bReturn = deleteObjectAndRelatedObjects(context, objectID);
					 if(bReturn){
							r = new Result(this.getReturnMessage(), Result.eResultType.homePage);
						}else{
							this.appendReturnMessage("All the requirements are not satisfied to delete an object");
							r = new Result(this.getReturnMessage(), Result.eResultType.noaction);
						}
				}
			}
			catch (Exception e)
			{
				this.log.error("Problem occured disconnecting objects: " + e.getMessage(), e);
				throw e;
			}
		}
		catch (Exception ex)
		{
			// Any exception becomes a Result with code 1 and the exception text instead of being
			// thrown.
			r = new Result(1, ex.toString());
		}
		
		return r;
	}
	
	/**
	 * Returns true only when the DeleteCADSettings configuration has an entry named after the
	 * object's type plus _EXPAND and deleteListOfObjects succeeds; otherwise false. That entry is
	 * an MQL query whose ${ID} placeholder gets the object's id, and the last pipe-separated field
	 * of each output line joins the delete list after the object itself. Example: an output line
	 * a|b|X adds X.
	 */
	public boolean deleteObjectAndRelatedObjects(Context context, String sObjectId)throws Exception
	{
		boolean bSuccess = false;
		try
		{
			Map mInfoMap = new HashMap();
			HashMap<String, String> hSettingMap = getGeneralConfigSettings();
			if(hSettingMap != null && !hSettingMap.isEmpty()){
				
				mInfoMap = getObjectDetails(context, sObjectId);
				StringList sDeleteObjectList = new StringList();
				sDeleteObjectList.add(sObjectId);
				String sCurrentObjectType = new StringBuilder((String)mInfoMap.get("type")).append("_EXPAND").toString();
				// The state entry holds the comma-separated states in which deleteListOfObjects
				// lets deletion go ahead.
				StringList sStateList = FrameworkUtil.split(hSettingMap.get("state"), ",");
				if(hSettingMap.containsKey(sCurrentObjectType)){
					
					String sQuery = hSettingMap.get(sCurrentObjectType);
					sQuery = sQuery.replace("${ID}", (String)mInfoMap.get("id"));
					
					String slResult = MqlUtil.mqlCommand(context, sQuery);
					
					if(UIUtil.isNotNullAndNotEmpty(slResult))
					{
						// Blank query output leaves only the object itself in the list.
						StringList sObjectIDList = FrameworkUtil.split(slResult, "\n");
						for(String sId : sObjectIDList){
							StringList sList = FrameworkUtil.split(sId, "|");
							
							sDeleteObjectList.add(sList.get(sList.size() -1));
						}
					}
					
					bSuccess = deleteListOfObjects(context, sStateList, mInfoMap, sDeleteObjectList, sObjectId);
				}
					
			}
			
		}catch(Exception e)
		{
			throw new  drApplicationException("Problem occurred .in method deleteObjectAndRelatedObjects " + e.getMessage(), e);
		}
		return bSuccess;
	}
	/**
	 * Reads type, current state, first and last revision and id in one getInfo call;
	 * deleteObjectAndRelatedObjects and deleteListOfObjects depend on exactly these keys.
	 */
	public Map<String, String> getObjectDetails(Context context, String sObjectId)throws Exception
	{
		Map mInfoMap = new HashMap<String, String>();
		try
		{
			StringList sSelectableList = new StringList();
			//Add status select
			sSelectableList.add("type");
			sSelectableList.add("current");
			sSelectableList.add("first");
			sSelectableList.add("last");
			sSelectableList.add("id");
			DomainObject dObj = DomainObject.newInstance(context, sObjectId);
			mInfoMap = dObj.getInfo(context, sSelectableList);
			
			
		}catch(Exception e){
			throw new  drApplicationException("Problem occurred .in method getObjectDetails " + e.getMessage(), e);
		}
		return mInfoMap;
	}
	
	/**
	 * Reads the configuration object named DeleteCADSettings, revision 1, in vault 3dxtools. The
	 * attribute named by ATTRIBUTE_NAME_DRL_MULTILINE_ARG1 supplies key/value pairs, and getArg1
	 * is stored under key state, replacing any state pair from that text.
	 */
	public HashMap<String, String> getGeneralConfigSettings()throws Exception
	{
		HashMap<String, String> hSettingsMap = new HashMap<String, String>();

		try
		{
			String sVault = "3dxtools";
			drContext drContext = new drContext(context);
			
			//getting delete CAD settings
			drGeneralConfigurationObject dObject = new drGeneralConfigurationObject(drContext, "DRLTools General Configuration Object", "DeleteCADSettings", "1", sVault);
			hSettingsMap = dObject.getValueAsHashMap(drGeneralConfigurationObject.ATTRIBUTE_NAME_DRL_MULTILINE_ARG1);
			hSettingsMap.put("state", dObject.getArg1());
							
		}catch(Exception e){
			throw new  drApplicationException("Problem occurred .in method getGeneralConfigSettings " + e.getMessage(), e);
		}
		return hSettingsMap;
	}
	
	/**
	 * Deletes the collected ids only when the object's current state is in the allowed list, its
	 * first and last revision are the same, and it is not proposed in a change action. Triggers
	 * are switched off around the delete, and the finally block switches them back on even if it
	 * fails. The delete runs in a transaction started and committed here, and only when none was
	 * already active; true is returned once the delete call completes.
	 */
	public boolean deleteListOfObjects(Context context, StringList sStateList , Map mInfoMap, StringList sDeleteObjectList, 
			String sObjectId) throws Exception
	{
		boolean transactionActive = false;
		boolean bReturn = false;
		try 
		{
			// Getting state and Revision
			String sCurrent = (String)mInfoMap.get("current");
			String sFirst = (String)mInfoMap.get("first");
			String sLast = (String)mInfoMap.get("last");

			if(sStateList.contains(sCurrent) && sFirst.equals(sLast)){
				if(!checkAlreadyInCA(context, sObjectId)){
					
					MQLCommand mql = new MQLCommand();
					mql.executeCommand(context, "trigger off", new StringList());
					try
					{
					transactionActive = context.isTransactionActive();
					if(!transactionActive) {
						context.start(true);
						DomainObject.deleteObjects(context, (String[])sDeleteObjectList.toArray(new String[sDeleteObjectList.size()]));
						bReturn  = true;
					}
			        if(!transactionActive)
			        	context.commit();
					}
					finally
					{
						mql.executeCommand(context, "trigger on", new StringList());
					}
					
				}
			}
		}
		catch (Exception e) 
		{
			// Exceptions are not rethrown: a transaction started here is aborted and the method
			// returns false, and only a failure of the abort itself is thrown.
			try
			{
				if (!transactionActive && context.isTransactionActive())
					context.abort();
			}catch (MatrixException ex) {
				throw new  drApplicationException("Problem occurred . " + ex.getMessage(), ex);
			}
		} 
		return bReturn;
	}
	
	/**
	 * Checks whether the object is part of a proposed change action.
	 * @param context the matrix context
	 * @param sObjectId the ID of the object to check
	 * @return true if the object is proposed in a change action
	 * @throws Exception 
	 */
	boolean checkAlreadyInCA(Context context, String sObjectId) throws Exception
	{
		try
		{
			StringList slSelectables = new StringList();

			slSelectables.add("id");
			
			Map mpProposedCAData = ChangeUtil.getChangeObjectsInProposed(context,slSelectables,new String[]{sObjectId},1);
			
			// The result is keyed by object id, so the entry for the single id passed in lists the
			// change objects that propose it.
			MapList mpProposedActionActionList = (MapList) mpProposedCAData.get(sObjectId);
			if (mpProposedActionActionList.isEmpty()) {
				return false;
			}
			return true;
		}
		catch(Exception e){
			throw new  drApplicationException("Problem occurred . " + e.getMessage(), e);
		}
	}
}
