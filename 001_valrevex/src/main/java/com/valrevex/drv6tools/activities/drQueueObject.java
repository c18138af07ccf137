/*
 * Wraps a queue business object whose state lives in named attributes, with each getter and setter
 * mapping one configured attribute name onto the inherited getValue and setValue family. Request
 * parameters are held as a JSON string and converted to and from drParameterMap with Gson. The
 * duration attribute is derived from the started and completed dates whenever a completion date is
 * set. The referenced object is cached in a field and loaded lazily from its stored id. Priority
 * order drives compareTo, and drQueueObjects also uses it, with the originated date as a
 * tie-break, to sort lists. retrieveStatusAndProcessedBy reloads two attributes through one
 * selectable query.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.utilities.drParameterMap;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drQueueObject extends drBusinessObject implements Comparable<drQueueObject>{
	/**
	 * Cached referenced object. getRefObject fills it from the stored id only while it is null.
	 * setRefObjectOnly changes it without writing the attribute, so this field and the attribute
	 * can disagree.
	 */
	private drBusinessObject	_RefObject;
	// 3DEXPERIENCE DRLTools.Type
	public static String		  DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ProcessorSystemQueueObject"); //$NON-NLS-1$
	
	// 3DEXPERIENCE DRLTools.attribute.names
	public static String         ATTRIBUTE_NAME_DRL_MAIL_USER = drConstants.getValue("drV6Tools.attribute.drlMailUser"); //$NON-NLS-1$
	/**
	 * Each attribute name below is looked up through drConstants once, when the class is
	 * initialised. The fields are public and not final, so any code can reassign them afterwards.
	 */
	public static String         ATTRIBUTE_NAME_DRL_REF_USER  = drConstants.getValue("drV6Tools.attribute.drlRefUser"); //$NON-NLS-1$
	public static String		 ATTRIBUTE_NAME_DRL_COMPLETED_AT =  drConstants.getValue("drV6Tools.attribute.drlCompletedAt"); //$NON-NLS-1$
	public static String		 ATTRIBUTE_NAME_DRL_STARTED_AT = drConstants.getValue("drV6Tools.attribute.drlStartedAt");//$NON-NLS-1$
	public static String 		 ATTRIBUTE_NAME_DRL_DURATION = drConstants.getValue("drV6Tools.attribute.drlDuration");//$NON-NLS-1$
	public static String 		 ATTRIBUTE_NAME_DRL_PROCESSED_BY = drConstants.getValue("drV6Tools.attribute.drlProcessedBy"); //$NON-NLS-1$
	public static String 		 ATTRIBUTE_NAME_DRL_PROCESSED_COUNT = drConstants.getValue("drV6Tools.attribute.drlProcessedCount");//$NON-NLS-1$
	public static String		 ATTRIBUTE_NAME_DRL_ABORT_PROCESSING = drConstants.getValue("drV6Tools.attribute.drlAbortProcessing"); //$NON-NLS-1$
	public static String		 ATTRIBUTE_NAME_DRL_REF_OBJECT = drConstants.getValue("drV6Tools.attribute.drlRefObject");//$NON-NLS-1$
	public static String         ATTRIBUTE_NAME_DRL_PROCESSOR  = drConstants.getValue("drV6Tools.attribute.drlProcessor"); //$NON-NLS-1$ 
	public static String         ATTRIBUTE_NAME_DRL_STATUS_COMMENTS  = drConstants.getValue("drV6Tools.attribute.drlStatusComments"); //$NON-NLS-1$
	public static String		 ATTRIBUTE_NAME_DRL_FCS_SITE = drConstants.getValue("drV6Tools.attribute.drlFCSSite"); //$NON-NLS-1$
	public static String		 ATTRIBUTE_NAME_DRL_ATTRIBUTES = drConstants.getValue("drV6Tools.attribute.drlAttributes"); //$NON-NLS-1$
	public static String		 ATTRIBUTE_NAME_DRL_ASSIGNED_To_SYSTEM = drConstants.getValue("drV6Tools.attribute.drlAssignedToSystem"); //$NON-NLS-1$
	public static String		 ATTRIBUTE_NAME_DRL_STATUS = drConstants.getValue("drV6Tools.attribute.drlStatus"); //$NON-NLS-1$
	public static String		 ATTRIBUTE_NAME_DRL_FILE_NAME = drConstants.getValue("drV6Tools.attribute.drlFileName"); //$NON-NLS-1$
	public static String 		 ATTRIBUTE_NAME_DRL_PROCESS_DETAILS  = drConstants.getValue("drV6Tools.attribute.drlProcessDetails");//$NON-NLS-1$
	public static String 		ATTRIBUTE_NAME_DRL_REQUEST_PARAMETERS = drConstants.getValue("drV6Tools.attribute.drlRequestParameters");//$NON-NLS-1$
	public static String		ATTRIBUTE_NAME_DRL_ENVIRONMENT_VARIABLES = drConstants.getValue("drV6Tools.attribute.drlEnvironmentVariables");//$NON-NLS-1$
	public static String	 	ATTRIBUTE_NAME_PRIORITY_ORDER	=	drConstants.getValue("drV6Tools.attribute.drlPriorityOrder");//$NON-NLS-1$

	/**
	 * Narrows the inherited context to drlToolsEnoviaObject; the cast fails at runtime if the
	 * context is some other drContext.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return (drlToolsEnoviaObject) this.drContext();
	}
	

	public  drQueueObject(drlToolsEnoviaObject drToolsEnoviaObject) {
		super( drToolsEnoviaObject );
		// The configured queue type is translated to its external type name before being set. The
		// vault is fixed to "3dxtools" for every object created through this constructor.
		setType( this.drToolsEnoviaObject().getDRToolsExternalTypeName(DRLTOOLS_CODE_TYPE_NAME) );
		setVault("3dxtools"); //$NON-NLS-1$
	}
	
	public drQueueObject(drlToolsEnoviaObject drToolsEnoviaObject, String strType, String strName, String strRev, String vaultName ) throws MatrixException {
		super(drToolsEnoviaObject, strType, strName, strRev, vaultName );
	}

	public drQueueObject(drlToolsEnoviaObject drToolsEnoviaObject, String strObjectId ) throws MatrixException  {
		super(drToolsEnoviaObject, strObjectId );
	}
	
	public drQueueObject(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect objWS ) throws MatrixException, drApplicationException  {
		super(drToolsEnoviaObject, objWS );		
	}
	public drQueueObject(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj ) {
		super( drToolsEnoviaObject, drBusObj );
	}
	public boolean getMailUser() throws MatrixException,drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_MAIL_USER );		
	}
	public void setMailUser(boolean bSendMailUser) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_MAIL_USER,bSendMailUser);		
	}
	public String getProcessor() throws drApplicationException  {
		// A missing attribute is returned as "", so callers can compare the result without a null
		// check. The attribute is read twice here.
		if(getValue(ATTRIBUTE_NAME_DRL_PROCESSOR)== null)
		{
			return "";//$NON-NLS-1$
		}
		return getValue(ATTRIBUTE_NAME_DRL_PROCESSOR);		
	}
	public ArrayList<String> getProcessors() throws drApplicationException {
		// Reads the same attribute as getProcessor but passes "," as the separator, so one stored
		// value such as "a,b" can name several processors.
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_PROCESSOR,",");//$NON-NLS-1$
	}
	public void setProcessor(String processor) throws drApplicationException {		
		setValue(ATTRIBUTE_NAME_DRL_PROCESSOR,processor);		
	}
	public String getRefUser() throws drApplicationException {
		
		return getValue(ATTRIBUTE_NAME_DRL_REF_USER);
	}
	public void setRefUser(String refUser) throws drApplicationException {		
		setValue(ATTRIBUTE_NAME_DRL_REF_USER,refUser);		
	}
	public String getStatusComments() throws drApplicationException {
		
		return getValue(ATTRIBUTE_NAME_DRL_STATUS_COMMENTS);
	}
	public void setStatusComments(String statusComments) throws drApplicationException {		
		setValue(ATTRIBUTE_NAME_DRL_STATUS_COMMENTS,statusComments);		
	}
	
	public String getFCSSite() throws drApplicationException {		
		return getValue(ATTRIBUTE_NAME_DRL_FCS_SITE);
	}
	public void setFCSSite(String value) throws drApplicationException {		
		setValue(ATTRIBUTE_NAME_DRL_FCS_SITE,value);		
	}
	public String getAttributes() throws drApplicationException {		
		return getValue(ATTRIBUTE_NAME_DRL_ATTRIBUTES);
	}
	public void setAttributes(String value) throws drApplicationException {		
		setValue(ATTRIBUTE_NAME_DRL_ATTRIBUTES,value);		
	}
	
	/**
	 * When no parameters are stored (null or empty string), a new empty drParameterMap is
	 * returned. Otherwise the JSON is parsed with Gson, and any parse error is rethrown as
	 * drApplicationException with the raw stored text included in the message.
	 */
	public drParameterMap getRequestParamtersAsMap() throws drApplicationException
	{
		drParameterMap parameterMap = null;
		String requestParamters = getRequestParameters();
		if(requestParamters!=null && !requestParamters.isEmpty())		
		{	
			try 
			{
				// Pretty printing only affects output, so it has no effect on this parse.
				Gson gMapper = new GsonBuilder().setPrettyPrinting().create();
				parameterMap =gMapper.fromJson(requestParamters, drParameterMap.class);
			} 
			catch(Exception ex) 
			{
				throw new drApplicationException(("Problem occred converting serialised value " + requestParamters + " to parameter map: " + ex.getMessage()), ex); //$NON-NLS-1$ 
			}
		}

		else
		{	
			parameterMap = new drParameterMap();
		}
		return parameterMap;
	}
	
	public String getRequestParameters() throws drApplicationException {
		
		return getValue(ATTRIBUTE_NAME_DRL_REQUEST_PARAMETERS);
	}
	/**
	 * Serialises the map to pretty-printed JSON and stores it through the String overload. Gson
	 * writes a null map as the text null, which Gson reads back as a null map.
	 */
	public void setRequestParameters(drParameterMap paramtersMap) throws drApplicationException {
		
		String paramterString = "";
		try 
		{
			Gson oMapper = new GsonBuilder().setPrettyPrinting().create();
			paramterString =oMapper.toJson(paramtersMap);
		} 
		catch(Exception ex) 
		{
			throw new drApplicationException(("Problem occured converting parameter map to serialised value: " + ex.getMessage()), ex); //$NON-NLS-1$ //$NON-NLS-2$
		}
		setRequestParameters(paramterString);		
	}
	
	public void setRequestParameters(String requestParameters) throws drApplicationException {		
		setValue(ATTRIBUTE_NAME_DRL_REQUEST_PARAMETERS, requestParameters);		
	}
	
	public String getEnvironmentVariables() throws drApplicationException {
		
		return getValue(ATTRIBUTE_NAME_DRL_ENVIRONMENT_VARIABLES);
	}
	public void setEnvironmentVariables(String environmentVariables) throws drApplicationException {		
		setValue(ATTRIBUTE_NAME_DRL_ENVIRONMENT_VARIABLES, environmentVariables);		
	}
	
	public String getAssignedToSystem() throws drApplicationException {		
		return getValue(ATTRIBUTE_NAME_DRL_ASSIGNED_To_SYSTEM);
	}
	public void setAssignedToSystem(String drAssignedtoSystem) throws drApplicationException {		
		setValue(ATTRIBUTE_NAME_DRL_ASSIGNED_To_SYSTEM,drAssignedtoSystem);		
	}
	
	public java.util.Date getCompletedAt() throws drApplicationException, MatrixException, ParseException {		
		return getValueAsDate(ATTRIBUTE_NAME_DRL_COMPLETED_AT);		
	}
	/**
	 * The completion date is stored first, then the duration is recomputed only when both dates
	 * are present. MatrixException and ParseException from reading the start date are only logged
	 * at debug level, so the completion date stays set even if the duration is not updated.
	 * drApplicationException from that read still propagates.
	 */
	public void setCompletedAt(java.util.Date completedAt) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_COMPLETED_AT,completedAt);
		try {
			if(completedAt != null && this.getStartedAt()!=null) {
				this.setDuration(this.getStartedAt(),completedAt);				
			}
		} catch (MatrixException ex) {
			super.log.debug("Problem occured setting duration: " + ex.getMessage(),ex); //$NON-NLS-1$
		} catch (ParseException ex) {
			super.log.debug("Problem occured setting duration: " + ex.getMessage(),ex); //$NON-NLS-1$
		}
		
	}
	public java.util.Date getStartedAt() throws drApplicationException, MatrixException, ParseException {		
		return getValueAsDate(ATTRIBUTE_NAME_DRL_STARTED_AT);
	}
	public void setStartedAt(java.util.Date startedAt) throws drApplicationException {		
		setValue(ATTRIBUTE_NAME_DRL_STARTED_AT,startedAt);			
	}
	
	public String getDuration() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_DURATION);
	}
	public void setDuration(String duration) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_DURATION,duration);		
	}
	
	/**
	 * If either date is null, the duration is stored as "", which clears it. Example: a start of
	 * 10:00:00 and an end of 11:02:05 give 3725 s, so 3725/3600=1, (3725%3600)/60=2 and 3725%60=5,
	 * producing "01:02:05". %02d sets only a minimum width, so 100 hours or more shows three
	 * digits. An end before the start yields negative fields, e.g. -5 s becomes "00:00:-5".
	 */
	public void setDuration(Date startTime, Date endTime) throws drApplicationException {
		String displayVal = "";//$NON-NLS-1$
		if(startTime != null && endTime != null) {
			try {				
					// Integer division truncates the millisecond difference to whole seconds.
					long interval = (endTime.getTime() - startTime.getTime()) / 1000;                
					displayVal =	String.format("%02d:%02d:%02d", interval / 3600, (interval % 3600) / 60,(interval % 60) ); //$NON-NLS-1$						
			}catch(Exception e) {
				super.log.debug("Problem occured calculation duration: " + e.getMessage(),e); //$NON-NLS-1$				
			}
		}		
		
		setValue(ATTRIBUTE_NAME_DRL_DURATION,displayVal);		
	}
	
	public String getProcessDetails() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_PROCESS_DETAILS);
	}
	
	public void setProcessDetails(String processDetails) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_PROCESS_DETAILS,processDetails);		
	}
	
	public String getProcessedBy() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_PROCESSED_BY);
	}
	
	public void setProcessedBy(String processedBy)  throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_PROCESSED_BY,processedBy);		
	}
	
	public int getProcessedCount() throws drApplicationException {
		int processedCount = getValueAsInteger(ATTRIBUTE_NAME_DRL_PROCESSED_COUNT);
		// Any negative stored count is reported as 0.
		if(processedCount < 0) {
			processedCount = 0;
		}
		return processedCount;
	}
	
	public void setProcessedCount(int processCount) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_PROCESSED_COUNT,processCount);		
	}
	
	public String getFileName() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_FILE_NAME);
	}
	
	public void setFileName(String fileName) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_FILE_NAME,fileName);		
	}
	
	public int getPriorityOrder() throws drApplicationException {
		String priorityOrderValue = getValue(ATTRIBUTE_NAME_PRIORITY_ORDER);
		// A missing or empty value counts as priority 1. A non-numeric value makes parseInt throw
		// NumberFormatException, which is unchecked, so it is not caught by the
		// drApplicationException handlers in compareTo or drQueueObjects.
		if(priorityOrderValue==null || priorityOrderValue.isEmpty()){return 1;}
		return Integer.parseInt(priorityOrderValue);
	}
	
	public void setPriorityOrder(String priorityOrder) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_PRIORITY_ORDER,priorityOrder);		
	}
	
	public void setPriorityOrder(int priorityOrder) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_PRIORITY_ORDER,priorityOrder);		
	}
	
	
	public boolean isAbortProcessing() throws MatrixException,drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ABORT_PROCESSING);
	}
	
	public void setAbortProcessing(boolean bAbortProcessing) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ABORT_PROCESSING,bAbortProcessing);		
	}
	public drBusinessObject getRefObject() throws drApplicationException, MatrixException {
		// If the stored id is null or empty the field stays null, so every call retries the
		// lookup.
		if(_RefObject == null) {
			String _refObjectId = getValue(ATTRIBUTE_NAME_DRL_REF_OBJECT);
			if(_refObjectId!= null && !_refObjectId.isEmpty()) {
				_RefObject = new drBusinessObject(this.drContext(), _refObjectId);
			}
		}
		return _RefObject;
	}
	
	public void setRefObject(drBusinessObject attachedObject) throws drApplicationException {
		_RefObject= attachedObject;
		// Passing null clears only the cached field and leaves the attribute untouched, so the
		// next getRefObject reloads the object from the old stored id.
		if(_RefObject != null) {
			setValue(ATTRIBUTE_NAME_DRL_REF_OBJECT,attachedObject.getObjectID());
		}
	}
	
	public void setRefObjectOnly(drBusinessObject attachedObject) throws drApplicationException {
		_RefObject= attachedObject;
	}
	
	public drQueueObjectStatusEnum getStatus() throws drApplicationException {
		// A stored status that is null or does not match any enum text makes fromString throw
		// drApplicationException.
		return  drQueueObjectStatusEnum.fromString(getValue(ATTRIBUTE_NAME_DRL_STATUS));
	}
	
	public void setStatus(drQueueObjectStatusEnum status) throws drApplicationException {
		// status must not be null, because its text is read before storing.
		setValue(ATTRIBUTE_NAME_DRL_STATUS,status.getText());
	}
	
	public void retrieveStatusAndProcessedBy() throws drApplicationException {
		
		// Both attributes are requested in one selectable string and are expected back in this
		// order: index 0 is the status and index 1 is the processed-by value. If only one value
		// comes back, processed-by is set to "".
		String attributes = "attribute["+ ATTRIBUTE_NAME_DRL_STATUS + "]" +
							" attribute["+ ATTRIBUTE_NAME_DRL_PROCESSED_BY + "]";
		
		ArrayList<String> value = getValueUsingMQLSelectableAsList(attributes);
		
		if(value == null || value.isEmpty()) {
			throw new drApplicationException("Faled to update status and processed by values");
		}
		else {
			setValue(ATTRIBUTE_NAME_DRL_STATUS,value.get(0));
		
			if(value.size()>1) {
				setValue(ATTRIBUTE_NAME_DRL_PROCESSED_BY,value.get(1));
			}
			else {
				setValue(ATTRIBUTE_NAME_DRL_PROCESSED_BY,"");
			}
		}
		
	}
	

	@Override
	public int compareTo(drQueueObject objIn) {
		
		try {	
			// Lower priority numbers sort first, e.g. 1 against 3 gives -2. A
			// drApplicationException treats the two objects as equal.
			return (this.getPriorityOrder()- objIn.getPriorityOrder());
		} catch (drApplicationException e) {
			return 0;
		}
		
	}
}
