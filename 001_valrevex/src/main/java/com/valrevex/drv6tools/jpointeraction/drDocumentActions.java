/*
 * Decides, for one document object at a time, which actions a row, field or command shows, and
 * writes the link for a configured activity command. The constructor finds a settings map inside
 * the program map and stores the configured defaults. setupForObject then resets the per-object
 * flags from those defaults and narrows the activity flag in two steps: first by named condition
 * sets, then by file extensions found on the object, its version objects or its derived outputs.
 * The condition sets, extension list and viewer URL preprocessor are built lazily and kept for the
 * instance's lifetime, so one instance can serve many objects. The public is* getters expose the
 * last result, and addActivityHTML or addActivityHREF append the activity link.
 */
package com.valrevex.drv6tools.jpointeraction;

import com.valrevex.drToolsEnoviaObject;
import com.valrevex.drv6tools.activities.drDerivedOutputSettingsObject;
import com.valrevex.drv6tools.activities.drIfConditionActivity;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.debug.drLogger;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.apache.log4j.Logger;

/**
 * One instance holds the settings of one column, field or command. Call setupForObject before
 * reading an object's flags, because the flags keep the previous object's result until then.
 */
public class drDocumentActions
{
	/**
	 * Shared tools object. drContext() also casts it to drContext, so it must be of both kinds.
	 */
	private drlToolsEnoviaObject _drToolsEnoviaObject;
	
	/**
	 * The default* fields hold the configured starting values. setupDefaults copies them into the
	 * show* fields at the start of each setupForObject call. These initial values remain only when
	 * no settings map is found.
	 */
	private boolean defaultShowActivity = true;
	private boolean defaultShowViewer = true;
	private boolean defaultShowDownload = true;
	private boolean defaultShowCheckOut = true;
	private boolean defaultShowCheckIn = true;
	private boolean defaultShowSubscribe = true;
	private boolean defaultShowAddFiles = true;
	
	/**
	 * Activity settings read once from the settings map. Each one is "" when its setting is
	 * absent.
	 */
	private String activityName;
	private String activityIcon;
	private String activityConditions;
	private String activityTooltip;
	
	/**
	 * Lazy, cached split of showActivityForFileExtensions. It is built on first use and is not
	 * rebuilt if the string is later changed through its setter.
	 */
	private ArrayList<String> showActivityForFileExtensionsAsList;
	private String showActivityForFileExtensions;
	/**
	 * When true, a file name whose own extension does not match is checked again through the
	 * derived output file found for it.
	 */
	private boolean showActivityCheckDerivedOutput;
	
	/**
	 * Created on first use by getViewerURLPreprocessor and reused for every object.
	 */
	private drViewerURLPreprocessor viewerURLPreprocessor;
	
	/**
	 * Per-object results. setupDefaults overwrites them, and the checks in setupForObject may then
	 * change them.
	 */
	private boolean showActivity = true;
	private boolean showViewer = true;
	private boolean showDownload = true;
	/**
	 * Configuration only. When the activity ends up hidden, these can switch the viewer or the
	 * download back on.
	 */
	private boolean showViewerIfActivityFalse = false;
	private boolean showDownloadIfActivityFalse = false;
	private boolean showCheckOut = true;
	private boolean showCheckIn = true;
	private boolean showSubscribe = true;
	private boolean showAddFiles = true;
	
	/**
	 * When true, any related derived output holding a file with a listed extension shows the
	 * activity. This is checked after the file-name checks fail.
	 */
	private boolean checkForAnyDerivedOutput = false;
	
	/**
	 * Instance-wide power-by switch. A type's derived output settings can also turn power-by on
	 * for that type's objects.
	 */
	private boolean usingPowerBy = false;
	
    /**
     * Keys read from the settings map by setSettingsValues.
     */
    private static String DR_SETTING_SHOW_ACTIVITY = "dr show activity";
    private static String DR_SETTING_SHOW_ACTIVITY_FOR_FILE_EXTENSIONS = "dr show activity for file extensions";
    private static String DR_SETTING_SHOW_ACTIVITY_CHECK_DERIVED_OUTPUT = "dr show activity check derived output";
    private static String DR_SETTING_SHOW_ACTIVITY_CHECK_FOR_ANY_DERIVED_OUTPUT = "dr show activity check for any derived output";
    private static String DR_SETTING_ACTIVITY_NAME = "dr activity name";
    private static String DR_SETTING_ACTIVITY_ICON = "dr activity icon";
    private static String DR_SETTING_ACTIVITY_TOOLTIP = "dr activity tooltip";
    private static String DR_SETTING_ACTIVITY_CONDITIONS = "dr activity conditions";
    private static String DR_SETTING_SHOW_VIEWER = "dr show viewer";
    private static String DR_SETTING_SHOW_VIEWER_IF_ACTIVITY_FALSE = "dr show viewer if activity false";
    private static String DR_SETTING_SHOW_DOWNLOAD = "dr show download";
    private static String DR_SETTING_SHOW_DOWNLOAD_IF_ACTIVITY_FALSE = "dr show download if activity false";
    private static String DR_SETTING_SHOW_CHECK_OUT = "dr show check out";
    private static String DR_SETTING_SHOW_CHECK_IN = "dr show check in";
    private static String DR_SETTING_SHOW_SUBSCRIBE = "dr show subscribe";
    private static String DR_SETTING_SHOW_ADD_FILES = "dr show add files";
    private static String DR_SETTING_USING_POWERBY = "dr using powerby";

	/**
	 * Built from activityConditions on first use and then kept, so the condition objects are
	 * searched for only once per instance.
	 */
	drActivityIfConditionSets ifConditionSet;
	
	protected final Logger log = drLogger.getLogger(this.getClass());
	
    public drDocumentActions(Context context, Map programMap)
	{
		// Wraps the raw Context in a new tools object and delegates to the other constructor.
		this(new drToolsEnoviaObject(context), programMap);
	}

	/**
	 * Settings are read here, once. Later changes to programMap are not seen by this instance.
	 */
	public drDocumentActions(drlToolsEnoviaObject drToolsEnoviaObject, Map programMap)
    {
		_drToolsEnoviaObject = drToolsEnoviaObject;
    	setSettingsValues(programMap);
    }
    
    // Condition sets are separated by '|'; the activity passes if any one set passes
    private class drActivityIfConditionSets extends ArrayList<drActivityIfConditionSet>
    {
    	/**
    	 * Raw setting text, for example "A,B|C", which means (A and B) or C.
    	 */
    	private String ifConditionSets;
    	
    	private ArrayList<String> ifConditionNamesList;
    	
    	/**
    	 * Loads every condition object eagerly. A blank setting, or any unknown or duplicated
    	 * condition name, therefore throws here, on the first setupForObject that needs
    	 * conditions, rather than while checking objects.
    	 */
    	public drActivityIfConditionSets(String ifConditionSets)  throws drApplicationException
    	{
    		this.ifConditionSets = ifConditionSets;
    		
			// The list comes from the raw setting split on '|'. Each piece becomes one set.
			for (String ifConditionName : getIfConditionNamesList())
			{
				drActivityIfConditionSet ifConditionSet = new drActivityIfConditionSet(ifConditionName);
				
				// Called only for its side effect of searching for and caching the condition
				// objects. It throws on a name that cannot be found.
				ifConditionSet.getIfConditionObjects();
				
				add(ifConditionSet);
			}
    	}
    	
		private String getIfConditionSets() throws drApplicationException
		{
			// Blank input is rejected with the setting's key in the message. hasIfConditions
			// normally prevents this call when the setting is blank.
			if( ifConditionSets == null || ifConditionSets.isEmpty())
			{
				throw new drApplicationException(DR_SETTING_ACTIVITY_CONDITIONS + " is blank");
			}
			
			return ifConditionSets;
		}
		
		private ArrayList<String> getIfConditionNamesList() throws drApplicationException
		{
			if( ifConditionNamesList == null)
			{
				ifConditionNamesList = new ArrayList<String>();
				// split takes a regex, so '|' is escaped. String.split drops trailing empty
				// pieces, so "A|" gives the single set [A].
				ifConditionNamesList.addAll(Arrays.asList(getIfConditionSets().split("\\|")));
			}
		    return ifConditionNamesList;
		}
		
		/**
		 * Any-of rule: sets are evaluated in setting order, and the method returns true at the
		 * first set that passes and false when none does.
		 */
		public boolean checkConditions(drBusinessObject businessObj) throws drApplicationException
		{
		    for (drActivityIfConditionSet activityIfConditionSet : this)
		    {
		        boolean checkConditions = activityIfConditionSet.checkConditions(businessObj);
		        if ( checkConditions == true)
		        {
		        	return true;
		        }
		    }
		    
		    return false;
		}
    }
    
    // Comma separated condition names; the set passes only if every condition passes
    private class drActivityIfConditionSet
    {
        /**
         * Raw comma-separated names. The same string is also passed as the name pattern to the
         * cache search.
         */
        private String ifConditionNames;
        private ArrayList<String> ifConditionNamesList;
        private ArrayList<drIfConditionActivity> ifConditionObjects;

        public drActivityIfConditionSet(String ifConditionNames)  
         {
         	this.ifConditionNames = ifConditionNames;
         }
 		
 		private String getIfConditionNames()
 		{
 		    return ifConditionNames;
 		}

 		/**
 		 * Names are split on ',' with no trimming, so each must equal an object name exactly,
 		 * spaces included.
 		 */
 		private ArrayList<String> getIfConditionNamesList() 
 		{
 			if( ifConditionNamesList == null)
 			{
 				ifConditionNamesList = new ArrayList<String>();
 				ifConditionNamesList.addAll(Arrays.asList(getIfConditionNames().split(",")));
 			}
 		    return ifConditionNamesList;
 		}
 		
         /**
          * On the first call, fetches every condition object whose name matches the raw name
          * string and caches them. It throws when nothing matches, when two found objects share a
          * name, or when any listed name has no object. Found objects that are not in the list are
          * kept. Example: names "A,B" with objects A and B found gives two conditions; if only A
          * is found, B raises the "Failed to find" error.
          */
         public ArrayList<drIfConditionActivity> getIfConditionObjects() throws drApplicationException
         {
             if (ifConditionObjects == null)
             {
                 log.debug("Searching for " + drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME + " with name(s) matching " + getIfConditionNames());
                 
                 // Searched through the shared cache by condition type, using the raw name string
                 // as the name and the settings vault pattern as the vault.
                 drBusinessObjects listOfBusinessObjects = drCache.getInstance().getListOfBusinessObjects(drToolsEnoviaObject(), drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME, getIfConditionNames(),  
                         "*", "", drToolsEnoviaObject().getSettingsVaultPattern());
                 
                 if (listOfBusinessObjects == null ||  listOfBusinessObjects.isEmpty())
                 {
                     throw new drApplicationException("Failed to find " + drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME + " with name(s) matching " + getIfConditionNames());
                 }
                 
                 ArrayList<String> foundConditionNamesList = new ArrayList<String>();
                 
                 // Replaced only after the search succeeds. If an exception is thrown below, a
                 // partly filled list stays cached.
                 ifConditionObjects = new ArrayList<drIfConditionActivity>();
                 
                 for (drBusinessObject businessObject : listOfBusinessObjects)
                 {
                     // Duplicates are detected by exact object name.
                     if (foundConditionNamesList.contains(businessObject.getName()))
                     {
                         throw new drApplicationException("Multiple " + drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME + " with name matching " + businessObject.getName()  + " found");
                     }
                     
                     drIfConditionActivity ifCondition = new drIfConditionActivity(drToolsEnoviaObject(), businessObject);
                     
                     ifConditionObjects.add(ifCondition);
                     
                     foundConditionNamesList.add(businessObject.getName());
                 }
                 
                 // Each requested name must have been found. This catches names that the search
                 // pattern did not return.
                 for (String ifConditionName : getIfConditionNamesList())
                 {
                     if (!foundConditionNamesList.contains(ifConditionName))
                     {
                         throw new drApplicationException("Failed to find " + drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME + " with name matching " + ifConditionName);
                     }
                 }
             }
     
             return ifConditionObjects;
         }
         
 		/**
 		 * All-of rule: stops at the first condition that fails. The object is passed as both the
 		 * first and the third argument, and the other arguments are left null.
 		 */
 		public boolean checkConditions(drBusinessObject businessObj) throws drApplicationException
 		{
 			for (drIfConditionActivity ifConditionActivity : getIfConditionObjects())
 			{
 				boolean checkConditions = ifConditionActivity.checkConditions(businessObj, null, businessObj, null, null, null, null);
 				if ( checkConditions == false)
 				{
 					return false;
 				}
 			}
 			
 			return true;
 		}
     }    
    
    /**
     * Accessor for the shared tools object, also used by the inner classes.
     */
    drlToolsEnoviaObject drToolsEnoviaObject()
	{
		return _drToolsEnoviaObject;
	}
	
	/**
	 * This is a cast, not a conversion: the tools object must itself be a drContext, or a
	 * ClassCastException is thrown.
	 */
	drContext drContext()
	{
		return (drContext)drToolsEnoviaObject();
	}
	
	/**
	 * Getters and setters for the default* fields. A change takes effect at the next
	 * setupForObject, when setupDefaults copies the defaults into the flags.
	 */
	boolean isDefaultShowAddFiles()
	{
		return defaultShowAddFiles;
	}

	void setDefaultShowAddFiles(boolean defaultShowAddFiles)
	{
		this.defaultShowAddFiles = defaultShowAddFiles;
	}
	
	/**
	 * The public is* flags hold the result of the last setupForObject call. Setting one directly
	 * is undone by the next call.
	 */
	public boolean isShowAddFiles()
	{
		return showAddFiles;
	}

	void setShowAddFiles(boolean showAddFiles)
	{
		this.showAddFiles = showAddFiles;
	}
	
    public boolean isUsingPowerBy()
	{
		return usingPowerBy;
	}

	public void setUsingPowerBy(boolean usingPowerBy)
	{
		this.usingPowerBy = usingPowerBy;
	}
	
	boolean isDefaultShowActivity()
    {
        return defaultShowActivity;
    }

    void setDefaultShowActivity(boolean defaultShowActivity)
    {
        this.defaultShowActivity = defaultShowActivity;
    }

    boolean isDefaultShowCheckIn()
    {
        return defaultShowCheckIn;
    }

    void setDefaultShowCheckIn(boolean defaultShowCheckIn)
    {
        this.defaultShowCheckIn = defaultShowCheckIn;
    }

    boolean isDefaultShowCheckOut()
    {
        return defaultShowCheckOut;
    }

    void setDefaultShowCheckOut(boolean defaultShowCheckOut)
    {
        this.defaultShowCheckOut = defaultShowCheckOut;
    }

    boolean isDefaultShowDownload()
    {
        return defaultShowDownload;
    }

    void setDefaultShowDownload(boolean defaultShowDownload)
    {
        this.defaultShowDownload = defaultShowDownload;
    }

    boolean isDefaultShowSubscribe()
    {
        return defaultShowSubscribe;
    }

    void setDefaultShowSubscribe(boolean defaultShowSubscribe)
    {
        this.defaultShowSubscribe = defaultShowSubscribe;
    }

    boolean isDefaultShowViewer()
    {
        return defaultShowViewer;
    }

    void setDefaultShowViewer(boolean defaultShowViewer)
    {
        this.defaultShowViewer = defaultShowViewer;
    }

    public boolean isShowActivity()
    {
        return showActivity;
    }

    void setShowActivity(boolean showActivity)
    {
        this.showActivity = showActivity;
    }

    public boolean isShowCheckIn()
    {
        return showCheckIn;
    }

    void setShowCheckIn(boolean showCheckIn)
    {
        this.showCheckIn = showCheckIn;
    }

    public boolean isShowCheckOut()
    {
        return showCheckOut;
    }

    void setShowCheckOut(boolean showCheckOut)
    {
        this.showCheckOut = showCheckOut;
    }

    public boolean isShowDownload()
    {
        return showDownload;
    }

    void setShowDownload(boolean showDownload)
    {
        this.showDownload = showDownload;
    }

    public boolean isShowSubscribe()
    {
        return showSubscribe;
    }

    void setShowSubscribe(boolean showSubscribe)
    {
        this.showSubscribe = showSubscribe;
    }

    public boolean isShowViewer()
    {
        return showViewer;
    }

    void setShowViewer(boolean showViewer)
    {
        this.showViewer = showViewer;
    }

    String getActivityConditions()
    {
        return activityConditions;
    }

    void setActivityConditions(String activityConditions)
    {
        this.activityConditions = activityConditions;
    }

    String getActivityIcon()
    {
        return activityIcon;
    }

    void setActivityIcon(String activityIcon)
    {
        this.activityIcon = activityIcon;
    }

    String getActivityName()
    {
        return activityName;
    }

    void setActivityName(String activityName)
    {
        this.activityName = activityName;
    }

    boolean isShowDownloadIfActivityFalse()
    {
        return showDownloadIfActivityFalse;
    }

    void setShowDownloadIfActivityFalse(boolean showDownloadIfActivityFalse)
    {
        this.showDownloadIfActivityFalse = showDownloadIfActivityFalse;
    }

    boolean isShowViewerIfActivityFalse()
    {
        return showViewerIfActivityFalse;
    }

    void setShowViewerIfActivityFalse(boolean showViewerIfActivityFalse)
    {
        this.showViewerIfActivityFalse = showViewerIfActivityFalse;
    }

    public String getActivityTooltip()
    {
        return activityTooltip;
    }

    void setActivityTooltip(String activityTooltip)
    {
        this.activityTooltip = activityTooltip;
    }

    boolean isShowActivityCheckDerivedOutput()
    {
        return showActivityCheckDerivedOutput;
    }

    void setShowActivityCheckDerivedOutput(boolean showActivityCheckDerivedOutput)
    {
        this.showActivityCheckDerivedOutput = showActivityCheckDerivedOutput;
    }

    /**
     * Created once per instance and reused for every object. It also supplies the derived output
     * settings for each type.
     */
    drViewerURLPreprocessor getViewerURLPreprocessor()
	{
		if( viewerURLPreprocessor == null)
		{
			viewerURLPreprocessor = new drViewerURLPreprocessor(drToolsEnoviaObject());
		}
		return viewerURLPreprocessor;
	}
	
	/**
	 * True when the extensions setting has any text. The text is not checked for usable entries.
	 */
	boolean hasShowActivityForFileExtensions()
	{
		if( getShowActivityForFileExtensions() != null  && !getShowActivityForFileExtensions().isEmpty())
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isCheckForAnyDerivedOutput()
	{
		return checkForAnyDerivedOutput;
	}

	public void setCheckForAnyDerivedOutput(boolean checkForAnyDerivedOutput)
	{
		this.checkForAnyDerivedOutput = checkForAnyDerivedOutput;
	}
	
	String getShowActivityForFileExtensions()
	{
		return showActivityForFileExtensions;
	}

	void setShowActivityForFileExtensions(String showActivityForFileExtensions)
	{
		this.showActivityForFileExtensions = showActivityForFileExtensions;
	}
	
	/**
	 * Example: ".pdf,DOCX" becomes [".pdf", "DOCX"]. checkFileNameForExtension later drops the
	 * leading dot and ignores case. A null or empty setting gives an empty list, which matches
	 * nothing.
	 */
	private ArrayList<String> getShowActivityForFileExtensionsAsList() throws drApplicationException
	{
		if( showActivityForFileExtensionsAsList == null)
		{
			showActivityForFileExtensionsAsList = new ArrayList<String>();
			if( getShowActivityForFileExtensions() != null  && !getShowActivityForFileExtensions().isEmpty())
			{
				showActivityForFileExtensionsAsList.addAll(Arrays.asList(getShowActivityForFileExtensions().split(",")));
			}
		}
	    return showActivityForFileExtensionsAsList;
	}

	/**
	 * True for any non-blank conditions setting. The text is parsed only when getIfConditionSet is
	 * first called.
	 */
	private boolean hasIfConditions()
	{
		if( getActivityConditions() != null  && !getActivityConditions().isEmpty() )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * If construction throws, the field stays null, so the search is tried again on the next call.
	 */
	private drActivityIfConditionSets getIfConditionSet() throws drApplicationException
	{
		if( ifConditionSet == null)
		{
			ifConditionSet = new drActivityIfConditionSets(getActivityConditions());
		}
	    return ifConditionSet;
	}
	
    /**
     * Convenience entry for callers that have only an id. The map then holds only "id", so the
     * file-name checks that read map attributes find nothing and fall back to the version objects
     * of the loaded object.
     */
    public void setupForObject(String objectId) throws drApplicationException
    {
    	HashMap<String, String> contentObjectMap = new HashMap<String, String>();
    	contentObjectMap.put("id", objectId);
    	
    	setupForObject(contentObjectMap);
    }
    		
    /**
     * Recomputes every per-object flag, and the order matters. Defaults are applied first; the
     * activity is then narrowed by conditions, and by extensions only if conditions passed. Last,
     * the viewer and download may be switched back on if the activity ended up hidden. Example:
     * defaults activity=true, viewer=false, viewer-if-activity-false=true; the conditions fail, so
     * activity becomes false and viewer becomes true.
     */
    public void setupForObject(Map contentObjectMap) throws drApplicationException
    {
    	try
		{	
    		setupDefaults();

    		if( isShowActivity() == true)
			{
				log.trace("Show activity enabled");
				if( hasIfConditions() == true || hasShowActivityForFileExtensions() == true)
				{
		            // The business object is built only when a check needs it, from a string copy
		            // of the content map.
		            drBusinessObject businessObj = new drBusinessObject(drContext(), contentMapToHashMap(contentObjectMap));

		            if( hasIfConditions() == true)
		    		{
		    			boolean checkConditions = getIfConditionSet().checkConditions(businessObj);
		    			
		    			log.trace("Checking if conditions returned " + Boolean.toString(checkConditions));

		    			setShowActivity(checkConditions);
		    		}
		            
		    		// Skipped when the conditions already hid the activity, which avoids the file
		    		// and relationship lookups.
		    		if( isShowActivity() == true && hasShowActivityForFileExtensions() == true)
		    		{
		    			boolean checkExtensions = checkFileExtensions(businessObj, contentObjectMap);

		    			log.trace("Checking file extensions returned " + Boolean.toString(checkExtensions));

		    			setShowActivity(checkExtensions);
		    		}
				}
			}

			// Also reached when the activity was hidden by default, not only when a check failed.
			if( isShowActivity() == false)
			{
				// These only turn flags on, never off. A viewer that is already shown stays shown.
				if( isShowViewer() == false  &&  isShowViewerIfActivityFalse() == true)
				{
					setShowViewer(true);
				}
				
				if( isShowDownload() == false  &&  isShowDownloadIfActivityFalse() == true)
				{
					setShowDownload(true);
				}
			}
		}
		catch (drApplicationException e)
		{
			// Application errors are logged and rethrown unchanged. Any other exception is logged
			// and wrapped, so callers see only drApplicationException.
			log.error("Problem occured setting object for object: Error: " + e.getMessage(), e);
			throw e;
		}
		catch (Exception e)
		{
			log.error("Problem occured setting object for object: Error: " + e.getMessage(), e);
			throw new drApplicationException("Problem occured setting object for object: Error: " + e.getMessage(), e);
		}
    }
    
    /**
     * Returns true when a file tied to the object has a listed extension. If the object's type has
     * no derived output settings, it returns false and the activity is hidden. In power-by mode
     * only the related derived output files are checked. Otherwise the file name comes from the
     * content map (the version object's Title, or FileName), then from the Title of the object's
     * version objects, and finally any derived output may be checked.
     */
    private boolean checkFileExtensions(drBusinessObject businessObj, Map contentObjectMap) throws drApplicationException
    {
		// Settings are looked up by the object's type through the viewer URL preprocessor.
		drDerivedOutputSettingsObject derivedOutputSettingsObj = getViewerURLPreprocessor().getDerivedOutputSettingsObject(businessObj.getType());
		
		if( derivedOutputSettingsObj != null )
		{
			boolean usingPowerByForType = isUsingPowerBy();
			if( derivedOutputSettingsObj.isUsingPowerBy() == true)
			{
				// Switches power-by on for this object only, so later objects handled by this
				// instance start again from the configured setting.
				usingPowerByForType = true;
			}
			
			// Power-by mode returns false or true inside this branch in every case, so the map,
			// version-object and any-derived-output checks below never run for it.
			if( usingPowerByForType == true)
  			{
				try
				{
					log.trace("Using powerby checking file extensions");
	
					// The derived output type is configured by symbolic name and resolved to the
					// real type name before the query.
					String typeName = drToolsEnoviaObject().getNameFromSymbolicName(derivedOutputSettingsObj.getDerivedOutputTypeSymbolicName(), drAdminTypesEnum.type);
					String relationshipName = derivedOutputSettingsObj.getDerivedOutputRelationshipName();
					
					// Fetches related objects of the derived output type over the configured
					// relationship.
					drRelationshipObjects drRelationshipObjs = businessObj.getRelatedBusinessObjects(typeName, relationshipName, "", "", true, true, "", "");
		
					if( drRelationshipObjs != null && drRelationshipObjs.isEmpty() == false)
					{
		    			for(drRelationshipObject drRelationshipObject : drRelationshipObjs)
		    			{
		       				drBusinessObject drDerivedOutputObj = drRelationshipObject.getTargetBusinessObject();
               		    	
		       				drBusinessObject.drFiles derivedOutputFiles = drDerivedOutputObj.getFiles();
		               		
		       				if( derivedOutputFiles != null)
		       				{
		       					for(drBusinessObject.drFile file : derivedOutputFiles)
		       					{
		       						String fileName = file.getFileName();
		       						
		       						// The first derived output file with a listed extension
		       						// decides the result. Files on the object itself are not
		       						// examined in this mode.
		       						if( checkFileNameForExtension(fileName) )
		       						{
		       							return true;
		       						}
		       					}
		       				}
		    			}
		    			
		     			return false;
					}
					
					return false;
				}
				catch(MatrixException ex)
				{
					// A MatrixException from the lookups is wrapped, with the object's type added
					// to the message.
					throw new drApplicationException("Problem occured getting derived output setting object for " +  businessObj.getType() + ": Error: " + ex.getMessage(), ex);
				}
  			}
			else
			{
				// Set when the map marks the row as a version object. It decides whether the
				// object's own version objects are searched below.
				boolean isVersionObject = false;
			    if( contentObjectMap.containsKey("attribute[" + drBusinessObject.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "]" ) == true )
			    {
			        String isVersionObjectString = (String)contentObjectMap.get("attribute[" + drBusinessObject.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "]");
			        // "true" in any case counts. A present value that is anything else is treated
			        // as not a version object.
			        if( isVersionObjectString != null && isVersionObjectString.equalsIgnoreCase("True"))
			        {
			        	isVersionObject = true;
			        	
			        	if( contentObjectMap.containsKey("attribute[" + drBusinessObject.ATTRIBUTE_NAME_TITLE + "]") == true)
			        	{
			            	String fileName = (String)contentObjectMap.get("attribute[" + drBusinessObject.ATTRIBUTE_NAME_TITLE + "]");
			            	if( fileName != null  && !fileName.isEmpty())
			            	{
		    					// Falls through to the derived outputs only when the name itself
		    					// does not match and the setting asks for that check.
		    					if( checkFileNameForExtension(fileName) == true)
		    					{
		    						return true;
		    					}
		    					else if( isShowActivityCheckDerivedOutput() == true)
		    					{
		    						if( checkFileNameOnDerivedOutput(fileName, businessObj, derivedOutputSettingsObj) == true)
		    						{
		    							return true;
		    						}
		    					}
			            	}
			            	else
			            	{
			            		log.trace("Checking file extensions. Is version object but Title not set");
			            	}
			        	}
			        }
			        else
			        {
			        	log.trace("Checking file extensions. Has attribute but is not a version object");
			        }
			    }
			    else if( contentObjectMap.containsKey("FileName") == true)
			    {
			        String fileName = (String)contentObjectMap.get("FileName");
			        if( fileName != null && !fileName.isEmpty())
			        {
						if( checkFileNameForExtension(fileName) == true)
						{
							return true;
						}
						else if( isShowActivityCheckDerivedOutput() == true)
						{
							if( checkFileNameOnDerivedOutput(fileName, businessObj, derivedOutputSettingsObj) == true)
							{
								return true;
							}
						}
			        }
			    }
			    
			    // Skipped for any row marked as a version object, even one whose Title was missing
			    // or did not match.
			    if( isVersionObject == false)
			    {
			    	drBusinessObjects versionBusObjs;
			    	
			    	try
			    	{
				    	// If wrapping the object or reading its versions throws
				    	// drApplicationException, the object itself is checked in place of its
				    	// versions.
				    	drDocumentObject docObj = new drDocumentObject(drContext(), businessObj);
				    	
				    	versionBusObjs = docObj.getVersionBusinessObjects();
				    	
				    	log.trace("Checking file extensions. Checking attached version object");
				    }
			    	catch (drApplicationException e)
			    	{
			    		log.debug("Current object does not follow the CDM data model. Adding main object to version list.");
			    		
			    		versionBusObjs = new drBusinessObjects();
			    		versionBusObjs.add(businessObj);
			    	}
			    	
			    	if( versionBusObjs != null && versionBusObjs.isEmpty() == false)
			    	{
				        for( drBusinessObject versionBusObj : versionBusObjs)
				        {
				            // Each version's Title is taken as its file name, as with the Title
				            // read from the map.
				            String fileName = versionBusObj.getValue(drBusinessObject.ATTRIBUTE_NAME_TITLE);
				            if( fileName != null && !fileName.isEmpty())
				            {
								if( checkFileNameForExtension(fileName) == true)
								{
									return true;
	    						}
								else if( isShowActivityCheckDerivedOutput() == true)
								{
									// The derived output lookup here uses the version object, not
									// the document.
									if( checkFileNameOnDerivedOutput(fileName, versionBusObj, derivedOutputSettingsObj) == true)
		    						{
		    							return true;
		    						}
								}
				            }
			            	else
			            	{
			            		log.trace("Checking file extensions. Title attribute on version object not set");
			            	}
			            }
			    	}
			    	else
			    	{
			    		log.trace("Checking file extensions. Version objects are null");
			    	}
			    }
    		
			    // Runs last and does not depend on any file name. It applies to both version and
			    // non-version rows.
			    if( isCheckForAnyDerivedOutput() == true)
			    {
					log.debug("Checking for any derived output with matching file extension");

					if( checkForAnyDerivedOutput(businessObj, derivedOutputSettingsObj) == true)
    		        {
    					return true;
    		        }
			    }
			}
		}
		else
		{
			log.debug("No " + drDerivedOutputSettingsObject.DRLTOOLS_CODE_TYPE_NAME + " defined for type " + businessObj.getType());
		}
			
		return false;
    }
    
	/**
	 * Finds the object that holds the files for businessObj and asks the preprocessor which
	 * derived output file corresponds to fileName. That file's name is then tested against the
	 * extensions. Returns false when no "fileName" key comes back.
	 */
	private boolean checkFileNameOnDerivedOutput(String fileName, drBusinessObject businessObj, drDerivedOutputSettingsObject derivedOutputSettingsObj) throws drApplicationException
    {
        HashMap map = new HashMap();
        
        try
        {
	    	drDocumentObject docObj = new drDocumentObject(drContext(), businessObj);
	    	
	        drBusinessObject busObjWithFiles = docObj.getBusinessObjectContainingFiles();

	        // The map is passed in and replaced by the return value, which is null-checked below.
	        map = getViewerURLPreprocessor().retrieveFilesFromDerivedOutputs(derivedOutputSettingsObj, busObjWithFiles, fileName, map);
	
	        if( map != null && map.containsKey("fileName") == true)
	    	{
	        	String derivedOutputFileName = (String)map.get("fileName");
	        	
	        	if( checkFileNameForExtension(derivedOutputFileName) == false)
	        	{
	        		return false;
	        	}
	        	else
	        	{
	        		return true;
	        	}
	    	}
	    }
	    catch(MatrixException ex)
	    {
	        throw new drApplicationException("Problem occured checking connected derived outputs for matching file extension. Error: " + ex.getMessage(), ex);
	    }
        
        return false;
    }
	
    /**
     * Unlike the name-based checks, any file on any related derived output with a listed extension
     * is enough. Filtering is left to getFilesWithExtension, which receives the raw configured
     * list.
     */
    private boolean checkForAnyDerivedOutput(drBusinessObject businessObj, drDerivedOutputSettingsObject derivedOutputSettingsObj) throws drApplicationException
    {
        try
        {
			String typeName = drToolsEnoviaObject().getNameFromSymbolicName(derivedOutputSettingsObj.getDerivedOutputTypeSymbolicName(), drAdminTypesEnum.type);
			String relationshipName = derivedOutputSettingsObj.getDerivedOutputRelationshipName();
			
			drRelationshipObjects drRelationshipObjs = businessObj.getRelatedBusinessObjects(typeName, relationshipName, "", "", true, true, "", "");

			if( drRelationshipObjs != null && drRelationshipObjs.isEmpty() == false)
			{
				log.debug("Found " + typeName + " checking for matching file extensions");

				for(drRelationshipObject drRelationshipObject : drRelationshipObjs)
    			{
					drBusinessObject derivedOutputObj = drRelationshipObject.getTargetBusinessObject();
                	
                	drBusinessObject.drFiles filesObj = derivedOutputObj.getFiles().getFilesWithExtension(getShowActivityForFileExtensionsAsList());
                    
        			if( filesObj != null   &&  filesObj.isEmpty() == false)
                	{
                		return true;
                	}
    			}
			}
        }
        catch(MatrixException ex)
        {
            throw new drApplicationException("Problem occured checking connected derived outputs for matching file extension. Error: " + ex.getMessage(), ex);
        }
        
    	return false;
    }
    
	/**
	 * Takes the text after the last '.' and compares it, ignoring case, with each configured
	 * extension after one leading dot is removed. Example: "Report.V2.PDF" gives "PDF", which
	 * matches ".pdf". With no dot, lastIndexOf returns -1 and the whole name is compared. Entries
	 * are not trimmed, so " pdf" never matches.
	 */
	private boolean checkFileNameForExtension(String fileName) throws drApplicationException
	{
	    for (String extension : getShowActivityForFileExtensionsAsList())
	    {
	    	if( extension != null)
	    	{
	    		if( extension.startsWith("."))
	        	{
	    			extension = extension.substring(1);
	        	}
	    		
		 		String ext = "";
		 		
		 		int mid= fileName.lastIndexOf(".");

		 		ext=fileName.substring(mid+1,fileName.length());

		 		if( ext.equalsIgnoreCase(extension) == true)
				{
					return true;
				}
	    	}
	    }
	    
	    return false;
	}
	    
    /**
     * Appends an anchor that opens the activity page in the listHidden frame, with an icon image
     * that uses the tooltip as its alt and title text. When the activity name or icon is blank,
     * nothing is appended and only an error is logged. The object id is the map's "fileId" when
     * present, otherwise "id".
     */
    public void addActivityHTML(Map contentObjectMap, StringBuffer strBuf) throws drApplicationException
    {
        try 
        {
        	if( getActivityName() != null && !getActivityName().isEmpty() )
        	{
        		if( getActivityIcon() != null && !getActivityIcon().isEmpty() )
            	{
                	String objectID;
                	
                	if( contentObjectMap.containsKey("fileId") == true )
                	{
                		objectID = (String)contentObjectMap.get("fileId");
                	}
                	else
                	{
                		objectID = (String)contentObjectMap.get("id");
                	}
                	
			        // The activity name and object id are appended as given. Only the file name
			        // goes through URL encoding.
			        strBuf.append("<a target='listHidden' href=\"../drV6Tools/drV6Tools.jsp?drtoolsKey=");
			        strBuf.append(getActivityName());
					// "&amp;" is used because the URL is written inside an HTML attribute.
					strBuf.append("&amp;objectId=");
			        strBuf.append(objectID);
			        // A version-object row takes its file name from Title. The lowercase
			        // "filename" key is tried only when the attribute key is missing. A version
			        // row with a blank Title, or a value other than "true", adds no fileName.
			        if( contentObjectMap.containsKey("attribute[" + drBusinessObject.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "]" ) == true )
			        {
						String isVersionObject = (String)contentObjectMap.get("attribute[" + drBusinessObject.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "]");
						if( isVersionObject != null && isVersionObject.equalsIgnoreCase("True"))
						{
				        	if( contentObjectMap.containsKey("attribute[" + drBusinessObject.ATTRIBUTE_NAME_TITLE + "]") == true)
				          	{
						        String fileName = (String)contentObjectMap.get("attribute[" + drBusinessObject.ATTRIBUTE_NAME_TITLE + "]");
						        if( fileName != null && !fileName.isEmpty())
						        {
						        	strBuf.append("&amp;fileName=");
						        	strBuf.append(encodeUrlParameter(fileName));
						        }
				        	}
						}
			        }
			        else if( contentObjectMap.containsKey("filename") == true )
			        {
			        	String fileName = ((String)contentObjectMap.get("filename")); 
			        	if( fileName != null && !fileName.isEmpty())
				        {
				        	strBuf.append("&amp;fileName=");
				        	strBuf.append(encodeUrlParameter(fileName));
				        }
			        }
			        strBuf.append("\">");
			        strBuf.append("<img border=\"0\" src=\"");
			        strBuf.append(getActivityIcon());
					strBuf.append("\" alt=\"");
			        strBuf.append(getActivityTooltip());
			        strBuf.append("\" title=\"");
			        strBuf.append(getActivityTooltip());
			        // The &#160; entity adds a non-breaking space after the link.
			        strBuf.append("\"></img></a>&#160;");
            	}
            	else
            	{
            		log.error("Missing activity icon. Unable to add activity command icon to actions");
            	}
        	}
        	else
        	{
        		log.error("Missing activity name. Unable to add activity command to actions");
        	}
		}
		catch (Exception e)
		{
			// Any exception, including UnsupportedEncodingException from encoding, is logged and
			// wrapped.
			log.error("Problem occured adding Acivity URL to buffer: Error: " + e.getMessage(), e);
		    throw new drApplicationException("Problem occured adding Acivity URL to buffer: Error: " + e.getMessage(), e);
		}
    }
    
    /**
     * Same URL as addActivityHTML, but only the bare href is appended, with no anchor or image
     * markup. The "&amp;" separators are still used.
     */
    public void addActivityHREF(Map contentObjectMap, StringBuffer strBuf) throws drApplicationException
    {
        try 
        {
        	if( getActivityName() != null && !getActivityName().isEmpty())
        	{
        		// The icon is still required even though no image is written here, so a blank icon
        		// setting yields no href.
        		if( getActivityIcon() != null && !getActivityIcon().isEmpty())
            	{
                	String objectID;
                	
                	if( contentObjectMap.containsKey("fileId") == true )
                	{
                		objectID = (String)contentObjectMap.get("fileId");
                	}
                	else
                	{
                		objectID = (String)contentObjectMap.get("id");
                	}
                	
			        // Relative URL with no anchor markup. The caller supplies whatever wraps it.
			        strBuf.append("../drV6Tools/drV6Tools.jsp?drtoolsKey=");
			        strBuf.append(getActivityName());
					strBuf.append("&amp;objectId=");
			        strBuf.append(objectID);
			        // Same file-name rules as addActivityHTML: Title for version rows, otherwise
			        // the lowercase "filename" key.
			        if( contentObjectMap.containsKey("attribute[" + drBusinessObject.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "]" ) == true )
			        {
						String isVersionObject = (String)contentObjectMap.get("attribute[" + drBusinessObject.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "]");
						if( isVersionObject != null && isVersionObject.equalsIgnoreCase("True"))
						{
				        	if( contentObjectMap.containsKey("attribute[" + drBusinessObject.ATTRIBUTE_NAME_TITLE + "]") == true)
				          	{
						        String fileName = (String)contentObjectMap.get("attribute[" + drBusinessObject.ATTRIBUTE_NAME_TITLE + "]");
						        if( fileName != null && !fileName.isEmpty())
						        {
						        	strBuf.append("&amp;fileName=");
						        	strBuf.append(encodeUrlParameter(fileName));
						        }
				        	}
						}
			        }
			        else if( contentObjectMap.containsKey("filename") == true )
			        {
			        	String fileName = ((String)contentObjectMap.get("filename")); 
			        	if( fileName != null && !fileName.isEmpty())
				        {
				        	strBuf.append("&amp;fileName=");
				        	strBuf.append(encodeUrlParameter(fileName));
				        }
			        }
            	}
            	else
            	{
            		log.error("Missing activity icon. Unable to add activity command icon to actions");
            	}
        	}
        	else
        	{
        		log.error("Missing activity name. Unable to add activity command to actions");
        	}
		}
		catch (Exception e)
		{
			log.error("Problem occured adding Acivity URL to buffer: Error: " + e.getMessage(), e);
		    throw new drApplicationException("Problem occured adding Acivity URL to buffer: Error: " + e.getMessage(), e);
		}
    }
    
    /**
     * Form encoding in UTF-8, so spaces become '+': "my file.pdf" becomes "my+file.pdf". The
     * checked exception cannot occur for UTF-8 but must still be declared.
     */
    private static String encodeUrlParameter(String value) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(value, "UTF-8");
    }
    
    /**
     * Copies each configured default into its per-object flag, so results from a previous object
     * never carry over. The last call writes usingPowerBy back unchanged.
     */
    private void setupDefaults()
    {
        setShowActivity( isDefaultShowActivity() );
        setShowCheckIn( isDefaultShowCheckIn() );
        setShowCheckOut( isDefaultShowCheckOut() );
        setShowDownload( isDefaultShowDownload() );
        setShowSubscribe( isDefaultShowSubscribe() );
        setShowViewer( isDefaultShowViewer() );
        setShowAddFiles( isDefaultShowAddFiles() );
        setUsingPowerBy( isUsingPowerBy() );
    }

    /**
     * Flattens the content map to strings for drBusinessObject. A StringList becomes its items
     * joined with commas, so ["a","b"] gives "a,b"; any other value uses toString. Keys must be
     * Strings because of the cast in the get call.
     */
    private HashMap<String, String> contentMapToHashMap(Map contentObjectMap)
    {
        HashMap<String, String> contentObjectHashMap = new HashMap<String, String>();
        
        for (Object attributeName : contentObjectMap.keySet())
        {
            Object value = contentObjectMap.get(((String)attributeName));
            if( value instanceof StringList )
            {
               	StringList stringList = (StringList)value;
               	
       			StringBuilder str = new StringBuilder();

      			for ( int i = 0; i < stringList.size(); i++ )
               	{
           		    if ( i > 0 )
           		    {
           		    	str.append(",");
           		    }
           		    
           		    str.append((String)stringList.get(i));
               	}
            	
            	contentObjectHashMap.put(attributeName.toString(), str.toString());
            }
            else
            {
            	contentObjectHashMap.put(attributeName.toString(), value.toString());
            }
        }
        
        return contentObjectHashMap;
    }
    
    /**
     * Takes the settings from the first of "columnMap", "fieldMap" or "commandMap" found in
     * programMap, in that order. A later key is ignored once an earlier one is present, even if
     * the earlier one holds no settings. Without settings, every field keeps its initializer.
     */
    private void setSettingsValues(Map programMap)
    {
		Map settings = null;
		
		if( programMap != null )
		{
			if( programMap.containsKey("columnMap") == true)
			{
	        	HashMap columnMap = (HashMap)programMap.get("columnMap" );
	        	if ( columnMap!= null && columnMap.containsKey("settings") == true )
	        	{
	        		settings = (Map) columnMap.get("settings");
	        	}
			}
			else if( programMap.containsKey("fieldMap") == true)
			{
				HashMap fieldMap = (HashMap)programMap.get("fieldMap" );
	        	if ( fieldMap!= null && fieldMap.containsKey("settings") == true )
	        	{
	        		settings = (Map) fieldMap.get("settings");
	        	}
			}
			else if( programMap.containsKey("commandMap") == true)
			{
				HashMap fieldMap = (HashMap)programMap.get("commandMap" );
	        	if ( fieldMap!= null && fieldMap.containsKey("settings") == true )
	        	{
	        		settings = (Map) fieldMap.get("settings");
	        	}
			}
        	
			if( settings != null)
			{
	        	// When settings exist, the activity is hidden unless explicitly enabled, unlike
	        	// the other show defaults.
	        	defaultShowActivity = getSettingAsBoolean(settings, DR_SETTING_SHOW_ACTIVITY, false);
	    
	        	defaultShowCheckIn = getSettingAsBoolean(settings, DR_SETTING_SHOW_CHECK_IN, true);
	        	defaultShowCheckOut = getSettingAsBoolean(settings, DR_SETTING_SHOW_CHECK_OUT, true);
	        	defaultShowDownload = getSettingAsBoolean(settings, DR_SETTING_SHOW_DOWNLOAD, true);
	        	defaultShowSubscribe = getSettingAsBoolean(settings, DR_SETTING_SHOW_SUBSCRIBE, true);
	        	defaultShowViewer = getSettingAsBoolean(settings, DR_SETTING_SHOW_VIEWER, true);
	        	defaultShowAddFiles = getSettingAsBoolean(settings, DR_SETTING_SHOW_ADD_FILES, true);
	    
				// Defaults to the download default just read. So when download is off by default,
				// it stays off for a hidden activity unless this setting is true.
				showDownloadIfActivityFalse = getSettingAsBoolean(settings, DR_SETTING_SHOW_DOWNLOAD_IF_ACTIVITY_FALSE, defaultShowDownload);
				// Same fallback as the download case, using the viewer default.
				showViewerIfActivityFalse = getSettingAsBoolean(settings, DR_SETTING_SHOW_VIEWER_IF_ACTIVITY_FALSE, defaultShowViewer);
	
				// Missing string settings become "", which the null-and-empty checks elsewhere
				// treat as unset.
				activityName = getSettingAsString(settings, DR_SETTING_ACTIVITY_NAME);
				activityIcon = getSettingAsString(settings, DR_SETTING_ACTIVITY_ICON);
				activityConditions = getSettingAsString(settings, DR_SETTING_ACTIVITY_CONDITIONS);
				activityTooltip = getSettingAsString(settings, DR_SETTING_ACTIVITY_TOOLTIP);
				
				showActivityForFileExtensions = getSettingAsString(settings, DR_SETTING_SHOW_ACTIVITY_FOR_FILE_EXTENSIONS);
				
				// Both derived output checks are off unless their settings say "true".
				checkForAnyDerivedOutput = getSettingAsBoolean(settings, DR_SETTING_SHOW_ACTIVITY_CHECK_FOR_ANY_DERIVED_OUTPUT, false);
				showActivityCheckDerivedOutput = getSettingAsBoolean(settings, DR_SETTING_SHOW_ACTIVITY_CHECK_DERIVED_OUTPUT, false);
				
				usingPowerBy = getSettingAsBoolean(settings, DR_SETTING_USING_POWERBY, false);
			}
		}
    }
    
    /**
     * A blank or missing setting keeps defaultValue. Any other text gives true only for "true" in
     * any case, so "yes" or "1" gives false.
     */
    private boolean getSettingAsBoolean(Map settings, String settingName, boolean defaultValue)
    {
        boolean value = defaultValue;
        
        String valueAsString = getSettingAsString(settings, settingName);
        if (valueAsString != null &&  !valueAsString.isEmpty()  )
        {
        	value = Boolean.parseBoolean(valueAsString);
        }
            
        return value;
    }
    
    /**
     * Returns "" when the key is missing, but a key mapped to null returns null, so callers check
     * for both.
     */
    private String getSettingAsString(Map settings, String settingName)
    {
        if ( settings != null && settings.containsKey(settingName))
        {
            return (String)settings.get(settingName);
        }

        return "";
    }
}
