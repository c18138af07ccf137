/*
 * Decides, for the object a tools run is on, whether to create a queue object, and if so creates
 * it and links it back to that object. runActions hands the run's objects to CreateQueueObject,
 * which checks the version flag, the EVENT environment variable and the file-extension list. On
 * checkin it also calls CheckNotAlreadyInQueue. Once creation is chosen, the queue object is
 * filled from this activity's attributes, optionally under a pushed shadow-agent context. The
 * settings attribute is parsed into a map once per instance and cached in settingsValueMap, and
 * getParsedSettingValue adds a second cache of macro-expanded values.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drCreateQueueObjectActivity extends drToolsActivityObject {

    /**
     * Attribute and type names are looked up through drConstants when the class loads, and every
     * getter and setter below reads or writes through them.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CreateQueueObjectActivity");
    public static String ATTRIBUTE_NAME_DRL_ATTRIBUTES = drConstants.getValue("drV6Tools.attribute.drlAttributes");
    public static String ATTRIBUTE_NAME_DRL_ASSIGNED_TO_SYSTEM = drConstants.getValue("drV6Tools.attribute.drlAssignedToSystem");
    public static String ATTRIBUTE_NAME_DRL_RUN_FOR_FILE_EXTENSIONS = drConstants.getValue("drV6Tools.attribute.drlRunForFileExtensions");
    public static String ATTRIBUTE_NAME_DRL_PROCESSOR = drConstants.getValue("drV6Tools.attribute.drlProcessor");
    public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
    public static String ATTRIBUTE_NAME_DRL_INCLUDE_REQUEST_PARAMETERS = drConstants.getValue("drV6Tools.attribute.drlIncludeRequestParamters");
    public static String ATTRIBUTE_NAME_DRL_REQUIRES_BUSINESS_OBJECT = drConstants.getValue("drV6Tools.attribute.drlRequiresBusinessObject");
    public static String ATTRIBUTE_NAME_DRL_MAIL_USER = drConstants.getValue("drV6Tools.attribute.drlMailUser");
    public static String ATTRIBUTE_NAME_DRL_ENABLE_ON_VERSION_OBJECTS = drConstants.getValue("drV6Tools.attribute.drlEnableOnVersionObjects");
    public static String ATTRIBUTE_NAME_SETTINGS = drConstants.getValue("drV6Tools.attribute.drlSettings");
    public static String ATTRIBUTE_NAME_PRIORITY_ORDER = drConstants.getValue("drV6Tools.attribute.drlPriorityOrder");

    /**
     * Key looked up in the map built from the settings attribute; see isDoNotCheckAlreadyInQueue.
     */
    public static String SETTING_NAME_DO_NOT_CHECK_ALREADY_IN_QUEUE = "DO_NOT_CHECK_ALREADY_IN_QUEUE";

    /**
     * Stays null until the first getSettingsValueMap call and is never cleared here, so later
     * edits to the settings attribute are not seen by this instance.
     */
    private HashMap<String, String> settingsValueMap;

	public drCreateQueueObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect objWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, objWithSelect);
	}

	public drCreateQueueObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drCreateQueueObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, String physicalID) throws MatrixException {
		super(drToolsEnoviaObject, physicalID);
	}

	public drCreateQueueObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

    public drCreateQueueObjectActivity(drlToolsEnoviaObject drToolsEnviaObject,
    		   String type,
                   String name,
                   String revision,
                   String vault) throws  MatrixException
    {
        super(drToolsEnviaObject, type, name, revision, vault);
    }

	public boolean getMailUser() throws MatrixException, drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_MAIL_USER);
	}

	public boolean getIncludeRequestParameters() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_INCLUDE_REQUEST_PARAMETERS);
	}

	public void setIncludeRequestParameters(boolean includeRequestParameters) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_INCLUDE_REQUEST_PARAMETERS, includeRequestParameters);
	}

	public boolean getRequiresBusinessObject() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_REQUIRES_BUSINESS_OBJECT);
	}

	public void setRequiresBusinessObject(boolean requiresBusinessObject) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_REQUIRES_BUSINESS_OBJECT, requiresBusinessObject);
	}

	public boolean getEnableOnVersionObjects() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ENABLE_ON_VERSION_OBJECTS);
	}

	public void setEnableOnVersionObjects(boolean enableOnVersionObjects) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ENABLE_ON_VERSION_OBJECTS, enableOnVersionObjects);
	}

	public String getAttributes() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_ATTRIBUTES);
	}

	public void setAttributes(String attributes) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ATTRIBUTES, attributes);
	}

	public String getAssignedToSystem() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_ASSIGNED_TO_SYSTEM);
	}

	public void setAssignedToSystem(String attributes) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ASSIGNED_TO_SYSTEM, attributes);
	}

	
	/**
	 * Splits the comma-separated attribute into a list. CreateQueueObject treats a null or empty
	 * list as no extension filter, so it creates the queue object without looking at files.
	 */
	public ArrayList<String> getRunForFileExtensions() throws drApplicationException, MatrixException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_RUN_FOR_FILE_EXTENSIONS, ",");
	}

	public void setRunForFileExtensions(String runForFileExtensions) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_RUN_FOR_FILE_EXTENSIONS, runForFileExtensions);
	}

	public String getProcessor() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_PROCESSOR);
	}

	public void setProcessor(String processor) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_PROCESSOR, processor);
	}
	
	public String getPriorityOrder() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_PRIORITY_ORDER);
	}

	public void setPriorityOrder(String priorityOrder) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_PRIORITY_ORDER, priorityOrder);
	}

	public boolean getUseShadowAgent() throws drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
	}

	public void setUseShadowAgent(boolean useShadowAgent) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, useShadowAgent);
	}
	
	/**
	 * True only when the key is present with a non-empty value that Boolean.parseBoolean accepts
	 * after trimming. For example " TRUE " gives true, while "yes" or "1" gives false.
	 */
	public boolean isDoNotCheckAlreadyInQueue() throws drApplicationException {
		boolean doNotCheckAlreadyInQueue = false;
		if(getSettingsValueMap().containsKey(SETTING_NAME_DO_NOT_CHECK_ALREADY_IN_QUEUE)) {
			String valueStr = getSettingsValueMap().get(SETTING_NAME_DO_NOT_CHECK_ALREADY_IN_QUEUE);
			if(valueStr != null && !valueStr.isEmpty()) {
				doNotCheckAlreadyInQueue = Boolean.parseBoolean(valueStr.trim());
			}
		}
		return doNotCheckAlreadyInQueue;
	}

	/**
	 * Lazily builds the settings map on first use and returns the same map instance afterwards.
	 */
	HashMap<String,String> getSettingsValueMap() throws drApplicationException {
		if(settingsValueMap == null) {
			settingsValueMap = getValueAsHashMap(ATTRIBUTE_NAME_SETTINGS);
		}
		return settingsValueMap;
	}
	
	/**
	 * The cache key is the settings attribute name, a dot and the setting name. A value is cached
	 * on first expansion and returned on later calls, even if the current run-on object has
	 * changed since.
	 */
	String getParsedSettingValue(String name) throws drApplicationException {
		String list = ATTRIBUTE_NAME_SETTINGS + "." + name;
		if(getParsedValues().containsKey(list)) {
			return getParsedValues().get(list);
		}
		// A setting that is absent returns "" and is not cached, so every call for it reads the
		// map again.
		String value = "";
		if(getSettingsValueMap().containsKey(name)) {
			value = getSettingsValueMap().get(name);			
			//Check for Trigger for parsing if need be
			if(this.getCurrentRunOnObject() != null) {
				// Expands macros in the raw value against the six objects of the current run.
				String toCheck = drContext().parseText(value, this.getCurrentRunOnObject().getSourceObject(), this.getCurrentRunOnObject().getParentObject(), this.getCurrentRunOnObject().getCurrentObject(), this.getCurrentRunOnObject().getRelationship(), this.getCurrentRunOnObject().getToObject(), this.getCurrentRunOnObject().getFromObject());
				if(!value.equals(toCheck)) {
					log.debug("Attribute " + ATTRIBUTE_NAME_SETTINGS + " setting value " + name + " changed using macro from " + value + " to " + toCheck);
					value = toCheck;
				}
			}else {
				// A typed null variable selects the parseText overload that takes a
				// drBusinessObject when there is no run-on object.
				drBusinessObject busObj = null;
				String toCheck = drContext().parseText(value, busObj);
				if(!value.equals(toCheck)) {
					log.debug("Attribute " + ATTRIBUTE_NAME_SETTINGS + " setting value " + name + " changed using macro from " + value + " to " + toCheck);
					value = toCheck;
				}
			
			}
			// Only values of settings that exist are stored, whether or not macro expansion
			// changed them.
			getParsedValues().put(list, value);
		}
		return value;
	}

	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject drRunOnObject) throws MatrixException, drApplicationException {
	    	// The queue object is created before the parent's actions run; if CreateQueueObject
	    	// throws, super.runActions is never reached.
	    	CreateQueueObject(drRunOnObject.getSourceObject(),
	    						      drRunOnObject.getParentObject(),
	                          drRunOnObject.getCurrentObject(),
	                          drRunOnObject.getRelationship(),
	                          drRunOnObject.getToObject(),
	                          drRunOnObject.getFromObject());

		return super.runActions(drRunOnObject);
	}

    public void  CreateQueueObject(drBusinessObject sourceObject,
                                drBusinessObject parentObject,
                                drBusinessObject currentObject,
                                drRelationshipObject relObj,
                                drBusinessObject toObject,
                                drBusinessObject fromObject) throws drApplicationException
    {
        try
        {
            // The flag is set by the branches below and read once afterwards. fileName stays ""
            // unless the checkin branch fills it in.
            boolean createQueueObject = false;
            String fileName = "";
                // Enters the file checks only when there is a current object that is either not a
                // version object or allowed on version objects. A version object with the option
                // off falls to the else branch, where it may still be queued if no business object
                // is required.
                if ((currentObject != null) &&
                    ((currentObject.getValueAsBoolean("Is Version Object") == false) ||
                     (getEnableOnVersionObjects() == true)))
                {
                	// The EVENT environment variable chooses between the checkin path, which has a
                	// duplicate check, and the general path, which has none.
                	String strEvent = drContext().getEnvironmentVariable("EVENT");
                	
                    ArrayList<String> runForFileExtensions = getRunForFileExtensions();
	                if ((strEvent != null) && (strEvent.equalsIgnoreCase("Checkin") == true))
	                {
	                    // On checkin, the original file name narrows both the duplicate check and
	                    // the extension match to that one file.
	                    fileName = drContext().getEnvironmentVariable("FILENAME_ORIGINAL");
	                    // If an active queue entry already exists for this processor and file,
	                    // createQueueObject stays false and nothing is created.
	                    if (CheckNotAlreadyInQueue(currentObject, fileName))
	                    {
                    	// With no extension list, every checkin that passes the duplicate check is
                    	// queued.
                    	if (runForFileExtensions != null && runForFileExtensions.isEmpty() == false) {
		                    if ((fileName != null) && (fileName.isEmpty() == false))
		                    {
		                        // If the named file is not found on the object, the flag stays
		                        // false and no queue object is created.
		                        drBusinessObject.drFile drFileObj = currentObject.getFiles().getFileByName(fileName);
		                        if (drFileObj != null)
		                        {
		        	                // Case-insensitive match: a list entry "DOCX" matches a file
		        	                // whose extension is "docx".
		        	                for (String strFileExtension : runForFileExtensions)
		        	                {
		        	                    if (strFileExtension.equalsIgnoreCase(drFileObj.getFileExtension()) == true)
		        	                    {
		        	                        createQueueObject = true;
		        	                        break;
		        	                    }
		        	                }
		                        }
		                    }
		                    else
		                    {
			        			log.debug("Checking if Create Queue Object should be run based on file extensions");
		        	            // With no file name on checkin, any file on the object with a
		        	            // listed extension is enough. The break leaves only the inner
		        	            // loop, but the flag stays true.
		        	            for (String strFileExtension : runForFileExtensions)
		        	            {
		        	                for (drBusinessObject.drFile drFileObj : currentObject.getFiles())
		        	                {
		        	                    if (strFileExtension.equalsIgnoreCase(drFileObj.getFileExtension()) == true)
		        	                    {
		        	                        createQueueObject = true;
		        	                        break;
		        	                    }
		                            }
		        	            }
		                    }
		                } else {
		                	createQueueObject = true;
		                }
	                }
	            } else {
                	// Outside checkin there is no duplicate check, so each such run can add
                	// another queue object.
                	if (runForFileExtensions != null && runForFileExtensions.isEmpty() == false) {
        	            log.debug("Checking if Create Queue Object should be run based on file extensions");
		        		drBusinessObject toUse = currentObject;
	            		try {
		                    // The document wrapper looks for the object that actually holds the
		                    // files. If that fails, the error is logged and the current object
		                    // itself is checked.
		                    drDocumentObject cdmObj = new drDocumentObject(drContext(), currentObject);
		            		toUse = cdmObj.getBusinessObjectContainingFiles();
		            	} catch(Exception ex_ignore) {		            		
		            		log.debug("Failed to get object with files from " + currentObject.getTNR() + ". Error:" + ex_ignore.getMessage() , ex_ignore);
		            	}
		        		// If no object or no files are found, the flag stays false, so an
		        		// extension filter with nothing to match blocks creation.
		        		if(toUse != null && toUse.getFiles() != null && toUse.getFiles().size() > 0) {
        		            for (String strFileExtension : runForFileExtensions)
        		            {
        		                for (drBusinessObject.drFile drFileObj : toUse.getFiles())
        		                {
        		                    if (strFileExtension.equalsIgnoreCase(drFileObj.getFileExtension()) == true)
        		                    {
        		                        createQueueObject = true;
        		                        break;
        		                    }
        		                }
        		            }
                        }
        	        } else {
        	        	createQueueObject = true;
        	        }
	            }
            }
            else
            {
                // Reached when there is no current object, or when a version object is not
                // enabled. Creation then depends only on the requires-business-object attribute.
                if (!getRequiresBusinessObject())
                {
                    log.debug("Queue object creation does not require business object. creating");
    				createQueueObject = true;
                }
                else
                {
					log.error("Queue object creation " + getTNR() + " requires current business object, but business object is not set");
                }
            }

            if (createQueueObject == true)
            {
				// The context is pushed before the try so that the finally block can pop it under
				// the same condition, keeping push and pop paired even when creation fails.
				if (getUseShadowAgent())
                {
					drContext().PushContext();
                }
                
                try
                {
		    		log.debug("Creating Queue Object");
                    // Without a current object the queue object gets no revision, description or
                    // reference object, and it is not linked afterwards.
                    drQueueObject drQueueObj = new drQueueObject(drToolsEnoviaObject());
                    if (currentObject != null)
                    {
                        // The revision holds the current object's type-name-revision text, which
                        // ties each queue object to its source.
                        drQueueObj.setRevision(currentObject.getTNR());
                        drQueueObj.setDescription("Queue Object for: " + currentObject.getTNR() + "\nCreated by " + getTNR());
                        drQueueObj.setRefObject(currentObject);
                    }
                    drQueueObj.setRefUser(drContext().getCurrentApplicationUserName());
                    drQueueObj.setFCSSite(drContext().getCurrentUserAdminObjectValue("site"));
                    drQueueObj.setProcessor(getProcessor());
                    drQueueObj.setAttributes(getAttributes());
                    // Waiting is one of the statuses CheckNotAlreadyInQueue treats as active, so a
                    // later checkin for the same processor and file will not queue again.
                    drQueueObj.setStatus(drQueueObjectStatusEnum.Waiting);
                    drQueueObj.setAssignedToSystem(getAssignedToSystem());
                    drQueueObj.setFileName(fileName);
                    drQueueObj.setMailUser(getMailUser());
                    // Request parameters are copied only when the option is on and the context map
                    // is non-null and non-empty.
                    if (getIncludeRequestParameters() && drContext().getParameterMap() != null && drContext().getParameterMap().isEmpty() == false)
                    {
                    	   drQueueObj.setRequestParameters(drContext().getParameterMap());
                    }
                    drQueueObj.setPriorityOrder(getPriorityOrder());
                    // The object must exist before Connect can link it to the current object in
                    // the next step.
                    drQueueObj.Create(null);
                    if (currentObject != null)
                    {
                			log.debug("Queue Object Created, Linking back to original object");
                        currentObject.Connect(drQueueObj, drToolsEnoviaObject().getDRToolsExternalTypeName(drQueueObjectRelationshipObject.DRLTOOLS_CODE_TYPE_NAME), true);
                    }
                }
                catch (drApplicationException drEx)
                {
                    throw drEx;
                }
                catch (Exception ex)
                {
                    throw new drApplicationException("Problem occured running Create Queue Object: " + ex.getMessage(), ex);
                }
                finally
                {
                    if (getUseShadowAgent())
                    {
                		drContext().PopContext();
                    }
                }
            }
            else
            {
            		log.debug("Not creating queue object");
            }
        }
        catch (MatrixException me)
        {
            throw new drApplicationException("Problem occured running Create Queue Object: " + me.getMessage(), me);
        }
    }

    /**
     * Returns true when the object may be queued, meaning no active queue object for this
     * processor exists, or the check is turned off in settings.
     */
    protected boolean CheckNotAlreadyInQueue(drBusinessObject currentObject, String fileName) throws drApplicationException {
    	if(!isDoNotCheckAlreadyInQueue()) {
    		log.debug("Checking to see if already in processor queue");
	    	// The queue object type and the link relationship are resolved to their external names
	    	// for the related-object query below.
	    	String strRelationshipType = drToolsEnoviaObject().getDRToolsExternalTypeName(drQueueObject.DRLTOOLS_CODE_TYPE_NAME);
	    	String strRelationshipName = drToolsEnoviaObject().getDRToolsExternalTypeName(drQueueObjectRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
	    	StringBuilder sbWhereCondition = new StringBuilder();
	    	try {
		    	// Example: processor "P1" and file "a.pdf" build attribute[proc] == "P1" AND
		    	// ((attribute[file] == "a.pdf") OR (attribute[file] == "")). A queue entry with a
		    	// blank file name therefore counts against every file.
		    	sbWhereCondition.append("attribute[");
		    	sbWhereCondition.append(drQueueObject.ATTRIBUTE_NAME_DRL_PROCESSOR);
		    	sbWhereCondition.append("] == \"");
		    	sbWhereCondition.append(getProcessor());
	            if ((fileName != null) && (fileName.isEmpty() == false))
	            {
			    	sbWhereCondition.append("\" AND ((attribute[");
			    	sbWhereCondition.append(drQueueObject.ATTRIBUTE_NAME_DRL_FILE_NAME);
			    	sbWhereCondition.append("] == \"");
			    	sbWhereCondition.append(fileName);
			    	sbWhereCondition.append("\") OR (attribute[");
			    	sbWhereCondition.append(drQueueObject.ATTRIBUTE_NAME_DRL_FILE_NAME);
			    	sbWhereCondition.append("] == \"\"))");
	            }
	            else
	            {
			    	// Without a file name, only queue entries whose file name is blank are
			    	// matched.
			    	sbWhereCondition.append("\" AND attribute[");
			    	sbWhereCondition.append(drQueueObject.ATTRIBUTE_NAME_DRL_FILE_NAME);
			    	sbWhereCondition.append("] == \"\"");
	            }
	            
				drRelationshipIDsOnlys topLevelRelationships = currentObject.getRelatedBusinessObjectIDs(
						strRelationshipType,
						strRelationshipName,
						sbWhereCondition.toString(),
						"",
						false,
						true);
				drQueueObjectRelationshipObjects drConnectedQueueObjectRelationships = new drQueueObjectRelationshipObjects(drToolsEnoviaObject(), currentObject, topLevelRelationships);
		
				for (drQueueObjectRelationshipObject drQueueObjectRelationshipObj : drConnectedQueueObjectRelationships)
				{
					drQueueObject drQueueObj = drQueueObjectRelationshipObj.getQueueObject();
					// The processor is compared again case-insensitively on each returned queue
					// object before its status is checked.
					if (getProcessor().equalsIgnoreCase(drQueueObj.getProcessor()))
					{
						// Processing, Aborting, BeingModified and Waiting count as active. Any
						// other status does not block, and the loop goes on to the next link.
						switch (drQueueObj.getStatus())
	    	        	{
	    	            case Processing:
	    	            case Aborting:
	    	        		case BeingModified:
	    	            case Waiting:
	    	            		log.debug(currentObject.getTNR() + " is already linked to an active queue object for processor " + getProcessor());	    	            		
	    	                return false;
	    				}
					}
				}
				return true;
	    	}
	        catch (Exception ex)
	        {
	            throw new drApplicationException("Problem occured checking if already connected to queue Object: " + ex.getMessage(), ex);
	        }
    	}
    	// When the setting is true, no query runs and the caller always proceeds.
    	log.debug("Do Not Check Already in Queue setting is set to TRUE. Skipping check");
    	return true;
     }
}
