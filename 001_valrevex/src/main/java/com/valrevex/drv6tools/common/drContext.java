/*
 * Wraps one matrix.db Context and routes most database work through it. The context is either
 * handed in by the caller or built and connected here: plain login, LDAP through a form login, or
 * a 3DPassport ticket. contextCreated records whether this instance built it, so Dispose shuts
 * down only its own connections. Query, lookup and text-substitution helpers all run MQL through
 * getResultFromMQLCommand, executeMQLCommand or MQLCommand.runCommandStream. That keeps error
 * checking and trace logging on one path. Per-instance caches are filled lazily on first use, and
 * startTransaction must run before commitTransaction or abortTransaction so that triggers switched
 * off are switched back on.
 */
package com.valrevex.drv6tools.common;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drCopyValuesElementDateValue;
import com.valrevex.drv6tools.activities.drCopyValuesElementTextManipulation;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.utilities.dr3DPassport;
import com.valrevex.drv6tools.common.utilities.drParameterMap;
import com.valrevex.drv6tools.common.utilities.drThreadLocalCookieStore;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.debug.drLogger;
import com.valrevex.drv6tools.debug.drLoggerUtil;
import com.valrevex.drv6tools.domain.dreServiceObjectGenerator;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.matrixone.apps.domain.util.AccessUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MailUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import matrix.db.Access;
import matrix.db.AccessList;
import matrix.db.BusinessObjectList;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.db.Person;
import matrix.db.Program;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.apache.log4j.Logger;

/**
 * Instance fields are unsynchronized mutable state. The only synchronized members are the LDAP and
 * 3DPassport connect methods, and they lock on the instance while sharing the static
 * cookieManager.
 */
public class drContext {
	
	/////////////////////////////////////////////////////////
	// VARIABLES
	public Context context;
	/**
	 * Set true only after this instance creates and connects the Context itself. Dispose checks it
	 * so a context passed in through a constructor is never shut down from here.
	 */
	private boolean contextCreated;
	/**
	 * Set true by each connect path on success and false on a failed connect. Constructors that
	 * adopt an existing Context leave it false.
	 */
	private boolean clientConnection;
	/**
	 * When true, getResultFromMQLCommand and getResultFromMQLCommandStreamAsStringBuilder skip
	 * their MQL trace lines. executeMQLCommand and CreateNew still trace.
	 */
	private boolean traceDisabled = false;
	/**
	 * Keyed by policy name and filled by getPolicy. It lives as long as this instance, so policy
	 * changes made in the database afterwards are not seen here.
	 */
	private HashMap<String, drPolicy> policyTypeCache;
	/**
	 * Built on first use from the context by getDateFormat. parseText uses it to format the ${now}
	 * token.
	 */
	private DateFormat dateFormat;
	/**
	 * Person object of the logged-in user, created once by getCurrentUserBusinessObject and reused
	 * for the life of this instance.
	 */
	private drBusinessObject currentUserBusinessObject;
	protected static final Logger log = drLogger.getLogger(drContext.class);
	/**
	 * Guards against nested pushes. PushContext does nothing while this is true, and PopContext
	 * pops only when it is true, so one pop undoes one push.
	 */
	private boolean contextPushed = false;
	/**
	 * Messages gathered for the caller. getReturnMessage joins them with newlines.
	 */
	private ArrayList<String> returnMessageList;
	private boolean refreshRequired = false;
	/**
	 * An empty value means no temp folder has been made yet. getTempDirectory creates one on first
	 * use and stores its path here.
	 */
	private String tempDirectory = "";	
	/**
	 * Terminates each record in streamed dump queries. buildMapFromResult cuts each record at the
	 * first occurrence of this text.
	 */
	private String recordSeparator;
	protected String drtoolsKey;
	/**
	 * Request parameters behind getRequestParameterValue and the ${req:...} tokens. It stays null
	 * when the instance is built without a map.
	 */
	protected drParameterMap parameterMap;
	/**
	 * The connect methods set this to the host. Otherwise getNotificationBaseURL fills it from
	 * MailUtil. sendMail builds object links from it.
	 */
	private String notificationBaseURL;
	private String tempSubDirectory;
	/**
	 * These three flags hold the options the current transaction was started with.
	 * commitTransaction and abortTransaction read transactionTriggerOff to decide whether to run
	 * "trigger on".
	 */
	private boolean transactionHistoryOff = false;
	private boolean transactionTriggerOff = false;
	private boolean transactionUpdate = false;
	/**
	 * Cached result of getLoggedInUser. It is worked out once and reused while non-empty.
	 */
	private String loggedInUser;
	/**
	 * Name/value pairs set by callers. The ${l:name} token reads them through getLookupValue.
	 */
	private HashMap<String,String> lookupValues;
	/**
	 * Paths deleted by cleanUpTempFilesAndFolders. getTempDirectory registers the temp folder it
	 * creates here.
	 */
	private ArrayList<String> filesAndFoldersForCleanup;
	/**
	 * Cache of admin selectable lists. The key is the admin type, plus "." and the selectable when
	 * one is given.
	 */
	private HashMap<String,ArrayList<String>> adminSelectablesMap;
	private String enoviaVersion;
	/**
	 * Static, so every instance in the JVM shares it. The first LDAP or 3DPassport connect creates
	 * it and installs it as the default CookieHandler; later connects reuse it.
	 */
	private static CookieManager cookieManager;
	private String settingsVaultPattern;
	/**
	 * Both values are read from drConstants once, when the class loads.
	 * ATTRIBUTE_NAME_DRL_SITE_USER_AGENT names the site property checked by
	 * getSiteShadowAgentUserName.
	 */
	public static String DRLTOOLS_POLICY = drConstants.getValue("drV6Tools.policy.DRLTools");
	public static String ATTRIBUTE_NAME_DRL_SITE_USER_AGENT = drConstants.getValue("drV6Tools.attribute.drlSiteUserAgent");
	
	/**
	 * Adopts a caller's context without connecting. contextCreated stays false, so Dispose only
	 * drops the reference, and the parameter map stays null.
	 */
	public drContext(Context _context)
	{
		context = _context;
		contextCreated = false;
		drLoggerUtil.setContextUser(_context);
	}
	
	/**
	 * Context created with a drTools key and request parameter map
	 * @param _context
	 * @param _drtoolsKey
	 * @param _parameterMap
	 */
	public drContext(Context _context, String _drtoolsKey, Map<String, String[]> _parameterMap)
	{
		// Same adoption as the one-argument constructor. The raw request map is wrapped in a
		// drParameterMap so request lookups and ${req:...} tokens can read it.
		context = _context;
		contextCreated = false;
		drtoolsKey = _drtoolsKey;
		parameterMap = new drParameterMap(_parameterMap);
		
		drLoggerUtil.setContextUser(_context);
	}
	
	/**
	 * Plain username and password connect with no vault, role, LDAP or 3DPassport. The catch-all
	 * checked exception in the signature is never thrown by connect itself.
	 */
	public drContext(String host, String userName, String password) throws MatrixException, drApplicationException
	{
		connect(host, userName, password, "", "", false, false, false);
		drLoggerUtil.setContextUser(userName);
	}
	
	/**
	 * Connects with the given options. Which path connect takes is decided by the two flags, and
	 * 3DPassport wins when both are true.
	 */
	public drContext(String host, String userName, String password, String vault, String role, boolean usingLDAP, boolean using3DPassport, boolean singleContextApplication) throws drApplicationException
	{
		connect(host, userName, password, vault, role, usingLDAP, using3DPassport, singleContextApplication);
		drLoggerUtil.setContextUser(userName);
	}
	
	/*
	 * Settings Vault
	 */
	public String getSettingsVaultPattern()
	{
		// A null or empty pattern counts as unset, so the cache is asked again on each call until
		// it returns something non-empty.
		if(settingsVaultPattern == null || settingsVaultPattern.isEmpty())
		{
			settingsVaultPattern = drCache.getInstance().getSettingsVaultPattern(this);
		}
		return settingsVaultPattern;
	}
	
	public String getNotificationBaseURL()
	{
		// On a FrameworkException the error is logged and the current value, possibly null, is
		// returned. Connected instances already have the host here and skip MailUtil.
		if(notificationBaseURL == null || notificationBaseURL.isEmpty())
		{
			try {
				notificationBaseURL = MailUtil.getBaseURL(context);
			} catch (FrameworkException e2) {
				log.error("Failed to get BaseURL using framework MailUtil",e2);
			}
		}
		return notificationBaseURL;
	}
	
	public void setNotificationBaseURL(String baseURL)
	{
		notificationBaseURL = baseURL;
	}
	
	/*
	 * Context Pushed 
	 */
	public boolean isContextPushed()
	{
		return contextPushed;
	}

	/*
	 * Client Connection
	 */
	public boolean isClientConnection()
	{
		return clientConnection;
	}
	
	/*
	 * Available methods from Context
	 */
	public boolean isConnected() throws drApplicationException
	{
		// Fails with drApplicationException rather than NullPointerException once the context is
		// gone, for example after Dispose or a failed connect.
		if(context != null)
			return context.isConnected();
		else
			throw new drApplicationException("Context object is NULL");
	}
	
	public String getHost() throws drApplicationException
	{
		// Returns the client host of the context, with the same null-context guard as isConnected.
		if(context != null)
			return context.getClientHost();
		else
			throw new drApplicationException("Context object is NULL");
	}
	
	/*
	 * DRTools Values
	 */
	public String getDRToolsKey() {
		return drtoolsKey;
	}
	
	public void setDRToolsKey(String _drtoolsKey) {
		drtoolsKey = _drtoolsKey;
	}
	
	public drParameterMap getParameterMap() {
		return parameterMap;
	}
	
	public void setParameterMap(Map<String, String[]> _parameterMap) {
		// Wraps the raw servlet-style map before storing it, so both setters leave a
		// drParameterMap in place.
		setParameterMap(new drParameterMap(_parameterMap));
	}
	
	public void setParameterMap(drParameterMap _parameterMap) {
		parameterMap = _parameterMap;
	}
	
	/*
	 * Client Connection
	 */
	public void setClientConnection(boolean _clientConnection)
	{
		clientConnection = _clientConnection;
	}	
	
	/*
	 * Record Separator
	 */
	public String getRecordSeparator()
	{
		// Null or empty falls back to "~~\n", which every streamed dump query then uses as its
		// record terminator.
		if(recordSeparator == null || recordSeparator.isEmpty())
		{
			recordSeparator = "~~\n";
		}
		return recordSeparator;
	}
	
	public void setRecordSeparator(String _recordSeparator)
	{
		recordSeparator = _recordSeparator;
	}
	
	/*
	 * Lookup Values
	 */
	public HashMap<String,String> getLookupValues() {
		// Created lazily so callers can put values in without a null check.
		if(lookupValues == null)
		{
			lookupValues = new HashMap<String, String>();
		}
		return lookupValues;
	}
	public void setLookupValues(HashMap<String, String> lookupValues) {
		this.lookupValues = lookupValues;
	}
	
	public String getLookupValue(String lookupName)
	{
		// A missing name gives "" rather than null, so an unknown ${l:name} token is replaced by
		// nothing.
		if(getLookupValues().containsKey(lookupName))
		{
			return getLookupValues().get(lookupName);
		}
		else
		{
			log.debug("Lookup Values '" + lookupName +"' does not exist");
			return "";
		}
	}
	
	public void setLookupValue(String lookupName, String lookupValue)
	{
		getLookupValues().put(lookupName, lookupValue);
	}
	
	/*
	 * MQL Selectables factory
	 */
	protected HashMap<String,drBusinessObjectMQLSelectableFactory> mqlSelectableFactory;
	
	protected HashMap<String,drBusinessObjectMQLSelectableFactory> getMQLSelectableFactory()
	{
		// The map always holds a "*" default factory. Type-specific factories are looked up by
		// exact type name, and getMQLSelectableFactory(String) falls back to "*".
		if(mqlSelectableFactory == null)
		{
			mqlSelectableFactory = new HashMap<String, drBusinessObjectMQLSelectableFactory>();
			drBusinessObjectMQLSelectableFactory defaultFactory = new drBusinessObjectMQLSelectableFactory();
			mqlSelectableFactory.put("*", defaultFactory);
		}
		return mqlSelectableFactory;
	}
	
	public drBusinessObjectMQLSelectableFactory getMQLSelectableFactory(String typeName)
	{
		// Returns the shared instance held in the map. Attributes that getListOfBusinessObjects
		// adds to it stay on it for later calls with the same type.
		if(getMQLSelectableFactory().containsKey(typeName))
		{
			return getMQLSelectableFactory().get(typeName);
		}
		else
		{
			return getMQLSelectableFactory().get("*");
		}
	}
	
	/*
	 * Cache of Policy objects
	 */
	private HashMap<String,drPolicy> getPolicyCache()
	{
		// Created lazily, one cache per drContext instance.
		if(policyTypeCache == null)
		{
			policyTypeCache = new HashMap<String, drPolicy>();
		}
		return policyTypeCache;
	}
	
	/*
	 * Temp Sub Directory
	 */
	public String getTempSubDirectory()
	{
		// The UUID is generated once per instance. getTempDirectory uses it as the folder name
		// under the drV6Tools temp root.
		if(tempSubDirectory == null || tempSubDirectory.isEmpty())
		{
			tempSubDirectory = drCommonUtils.createUUID();
		}
		
		return tempSubDirectory;
	}
	
	public void setTempSubDirectory(String _tempSubDirectory)
	{
		tempSubDirectory = _tempSubDirectory;
	}
	
	/*
	 * Temp Directory
	 */
	public void setTempDirectory(String tempDirPath)
	{
		tempDirectory = tempDirPath;
	}
	
	/*
	 * Transaction History Off
	 */
	public boolean isTransactionHistoryOff() {
		return transactionHistoryOff;
	}
	
	public void setTransactionHistoryOff(boolean _transactionHistoryOff)
	{
		transactionHistoryOff = _transactionHistoryOff;
	}

	/*
	 * Transaction Trigger Off
	 */
	public boolean isTransactionTriggerOff() {
		return transactionTriggerOff;
	}
	
	public void setTransactionTriggerOff(boolean _transactionTriggerOff)
	{
		transactionTriggerOff = _transactionTriggerOff;
	}
	
	/*
	 * Transaction Update
	 */
	public boolean isTransactionUpdate() {
		return transactionUpdate;
	}
	
	public void setTransactionUpdate(boolean _transactionUpdate)
	{
		transactionUpdate = _transactionUpdate;
	}
	
	/*
	 * Admin Selectables
	 */
	private HashMap<String,ArrayList<String>> getAdminSelectablesMap()
	{
		if( adminSelectablesMap == null )
		{
			adminSelectablesMap = new HashMap<String, ArrayList<String>>();
		}
		return adminSelectablesMap;
	}
	
	public ArrayList<String> getAdminSelectables(String adminType, String selectable) throws drApplicationException
	{
		// Key example: adminType "type" with selectable "attribute" gives key "type.attribute". A
		// null or empty selectable gives key "type" and an empty selectable in the command.
		String key = adminType;
		if(selectable != null && !selectable.isEmpty())
		{
			key += "." + selectable;
		}
		else
		{
			selectable = "";
		}
		
		// A cached list, even an empty one, is returned without running MQL again.
		if(getAdminSelectablesMap().containsKey(key))
		{
			return getAdminSelectablesMap().get(key);
		}
		else
		{
			try {
				// The first line of the output is skipped and the rest are trimmed into the list.
				// Output of one line or less gives an empty list, which is still cached.
				ArrayList<String> mqlResults = getResultFromMQLCommandAsList("print " + adminType + " selectable " + selectable);
				ArrayList<String> selectables = new ArrayList<String>();
				if(mqlResults != null && mqlResults.size() > 1)
				{
					for(int i=1; i < mqlResults.size(); i++)
					{
						String selectableVal = mqlResults.get(i);
						selectableVal = selectableVal.trim();
						selectables.add(selectableVal);
					}
				}
				getAdminSelectablesMap().put(key, selectables);
				return selectables;
				
			} catch (MatrixException ex) {
				// MatrixException is rewrapped with the full command text. drApplicationException
				// from the MQL call passes through unchanged.
				throw new drApplicationException("Problem occured running mql command: print " + adminType + " selectable " + selectable + ". Error: " + ex.getMessage(), ex );
			}
		}
	}
	
	/*
	 * Temp files and folders to be cleaned up
	 */
	public ArrayList<String> getFilesAndFoldersForCleanup() {
		// Lazily created list of paths that cleanUpTempFilesAndFolders deletes.
		if(filesAndFoldersForCleanup == null)
		{
			filesAndFoldersForCleanup = new ArrayList<String>();
		}
		return filesAndFoldersForCleanup;
	}
	
	public String getTempDirectory() throws drApplicationException
	{
		if(tempDirectory == null || tempDirectory.isEmpty())
		{
			// Trace: the system temp folder, joined with "drV6Tools", is created first. Then the
			// per-instance UUID is appended, e.g. <tmp>/drV6Tools/<uuid>.
			tempDirectory = System.getProperty("java.io.tmpdir");
			tempDirectory = drUsefulFunctions.combineFilePaths(tempDirectory, "drV6Tools");
			
			if(drCommonUtils.createDir(tempDirectory) == false)
			{
				throw new drApplicationException("Failed to create temp directory " + tempDirectory);
			}
			
			tempDirectory = drUsefulFunctions.combineFilePaths(tempDirectory, getTempSubDirectory());
			
			int counter = 1;
			String tempDirOrg = tempDirectory;
			
			File tempDirObj = new File(tempDirectory);
			// If that folder already exists, _1, _2 and so on are appended to the original path
			// until a free name is found. For example, <uuid> taken and <uuid>_1 free gives
			// <uuid>_1.
			while(tempDirObj.exists())
			{
				tempDirectory = tempDirOrg + "_" + Integer.toString(counter);
				tempDirObj = new File(tempDirectory);
				counter++;
			}
			
			if(drCommonUtils.createDir(tempDirectory) == false)
			{
				throw new drApplicationException("Failed to create temp directory " + tempDirectory);
			}
			// Registers the new folder for cleanup. Later calls return the stored path without
			// checking that it still exists.
			getFilesAndFoldersForCleanup().add(tempDirectory);
		}
		return tempDirectory;
	}
	
	/*
	 * Business Types 
	 */
	public drBusinessType getBusinessType(String name) throws drApplicationException
	{
		// Type and relationship definitions come from the shared drCache singleton, not from a
		// per-instance map like policies.
		return drCache.getInstance().getBusinessType(this, name);
	}
	
	public boolean isParentOfType(String typeName, String parentName) throws drApplicationException
	{
		drBusinessType typeObj = getBusinessType(typeName);
		// Works on the cached drBusinessType. An unknown type name fails in getBusinessType before
		// the parent check runs.
		return typeObj.isParentOfType(parentName);
	}
	
	/*
	 * Relationship Types
	 */
	public drRelationshipType getRelationshipType(String name) throws drApplicationException
	{
		return drCache.getInstance().getRelationshipType(this, name);
	}
	
	/*
	 * policy object 
	 */
	public drPolicy getPolicy(String name) throws drApplicationException
	{
		// Only policies that construct without error are cached. A failed name is tried again on
		// the next call.
		if(getPolicyCache().containsKey(name))
		{
			return getPolicyCache().get(name);
		}
		else
		{
			try {
				drPolicy policy = new drPolicy(this, name);
				getPolicyCache().put(name, policy);
				return policy;
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to get policy " + name + ": " + ex.getMessage(),ex);
			}
		}
	}
	
	protected void setContext(Context _context)
	{
		context = _context;
	}
	
	public void reconnect(String host, String userName, String password, String vault, String role, Boolean usingLDAP, Boolean using3DPassport, Boolean singleContextApplication) throws drApplicationException
	{
		// Drops the reference to the current context before running the same connect selection as
		// the full constructor.
		context = null;
		connect(host, userName, password, vault, role, usingLDAP, using3DPassport, singleContextApplication);
	}
	
	private void connect(String host, String userName, String password, String vault, String role, Boolean usingLDAP, Boolean using3DPassport, Boolean singleContextApplication) throws drApplicationException
	{
		// 3DPassport is checked before LDAP; the plain user/password connect is used only when
		// both flags are false.
		if(using3DPassport)
		{
			connect3DPassport(host, userName, password, vault, role, singleContextApplication);
		}
		else if (usingLDAP)
		{
			connectLDAP(host, userName, password, vault, role, singleContextApplication);
		}
		else
		{
			connect(host, userName, password, vault, role);
		}
	}
	
	private void connect(String host, String userName, String password, String vault, String role) throws drApplicationException			
	{
		log.debug("Creating enovia context....");
		log.debug("host = " + host );
		log.debug("user = " + userName);
		// Using the host as notification base means sendMail links for client connections point at
		// the server that was connected to.
		notificationBaseURL = host;
		String msg;
		
		try {
			context = new Context(host);
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to create enovia Context object " + ex.getMessage(), ex);
		}
		
		// Credentials go straight onto the Context. Vault and role are set only when non-empty,
		// leaving the server defaults otherwise.
		context.setUser(userName);
		context.setPassword(password);
		if(vault != null && !vault.isEmpty())
		{
			context.setVault(vault);
		}
		if(role != null && !role.isEmpty())
		{
			context.setRole(role);
		}

		try {
			log.debug("connecting to database");
			context.connect();
			// A connect that returns without error but leaves the context unconnected is treated
			// as a failure, and both status flags are cleared.
			if(context.isConnected() == false)
			{
				log.debug("Connection failed");
				context = null;
				setContextCreated(false);
				setClientConnection(false);
				throw new drApplicationException("Failed to connect to the Enovia Database");
			}
			log.debug("connected");
			setContextCreated(true);
			setClientConnection(true);
			
		} catch (Exception e) {
			log.debug("Problem occured connecting");
			
			msg = e.getLocalizedMessage();
			log.error(msg);
			if(msg != null)
			{
				// The message text is matched against known failure texts, and a hint is appended.
				// The first match wins; messages matching none pass through unchanged.
				if(msg.contains("XML: java.lang.NullPointerException"))
				{
					msg = "Enovia reported the following error: " + msg + "\nThis can be due to a network address change.\nRestart Tomcat and try again.";
				}
				else if (msg.contains(" XML: Expected"))
				{
					msg = "Enovia reported the following error: " + msg + "\nThis can be due to wrong library versions. Please re-run thedrV6Tools installation package.";
				}
				else if (msg.contains("ConnectException: Connection refused: connect"))
				{
					msg = "Enovia reported the following error: " + msg + "\nEnsure the host value " + host + " points to an enovia host and it is running";
				}
				else if (!host.contains("http"))			
				{
					if(msg.contains("java.lang.NullPointerException"))
					{
						msg = "Enovia reported the following error: " + msg 
								+ "\nFor thick client connections please ensure all jar files are at the correct version and the windows enviroment PATH setting includes a path to the enovia code bin directory <enovia>\\server\\win_b64\\code\\bin. \n" + drUsefulFunctions.joinStackTrace(e);
					}
				}
			}
			else
			{
				msg = e.getMessage();
			}
			
			throw new drApplicationException(msg, e);
		}
	}
	
	private synchronized void connect3DPassport(String host, String userName, String password, String vault, String role, Boolean singleContextApplication) throws drApplicationException
	{
		log.debug("Creating enovia context using 3D Passport....");
		log.debug("host = " + host );
		log.debug("user = " + userName);
		notificationBaseURL = host;
		
		//create cookie store
		if(cookieManager == null)
		{
			if(singleContextApplication)
			{
				cookieManager = new CookieManager(null,CookiePolicy.ACCEPT_ALL);
				CookieHandler.setDefault(cookieManager);
			}
			else
			{
				cookieManager = new CookieManager(new drThreadLocalCookieStore(), CookiePolicy.ACCEPT_ALL);
				CookieHandler.setDefault(cookieManager);
			}
		}
		else
		{
			// On later connects in a multi-context setup, the store is emptied so cookies from an
			// earlier login are not sent with this one.
			if(!singleContextApplication)
			{
				cookieManager.getCookieStore().removeAll();
			}
		}
		
		try {
			log.debug("Retrieving ticket from 3DPassport");
			// The ticket is appended to the host to form the Context address. Only the user is set
			// on the context, so the password is used only to obtain the ticket.
			String ticket = dr3DPassport.getTicket(host, userName, password);
			
			context = new Context(host + ticket);
			context.setUser(userName);
			
			log.debug("connecting to database");
			if(vault != null && !vault.isEmpty())
			{
				context.setVault(vault);
			}
			if(role != null && !role.isEmpty())
			{
				context.setRole(role);
			}
			context.connect();
			// Same failure handling as the plain connect: an unconnected context is discarded and
			// both flags are cleared before throwing.
			if(context.isConnected() == false)
			{
				log.debug("Connection failed");
				context = null;
				setContextCreated(false);
				setClientConnection(false);
				throw new drApplicationException("Failed to connect to the Enovia Database");
			}
			log.debug("connected");
			setContextCreated(true);
			setClientConnection(true);
			
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to create enovia Context object " + ex.getMessage(), ex);
		}

	}
	
	private synchronized void connectLDAP(String host, String userName, String password, String vault, String role, Boolean singleContextApplication) throws drApplicationException
	{
		log.debug("Creating enovia context using LDAP....");
		log.debug("host = " + host );
		log.debug("user = " + userName);
		notificationBaseURL = host;
		
		try {
			//create cookie store
			if(cookieManager == null)
			{
				if(singleContextApplication)
				{
					cookieManager = new CookieManager(null,CookiePolicy.ACCEPT_ALL);
					CookieHandler.setDefault(cookieManager);
				}
				else
				{
					cookieManager = new CookieManager(new drThreadLocalCookieStore(), CookiePolicy.ACCEPT_ALL);
					CookieHandler.setDefault(cookieManager);
				}
			}
			else
			{
				if(!singleContextApplication)
				{
					cookieManager.getCookieStore().removeAll();
				}
			}
			
			//do unauthenticated request to get cookies
			StringBuilder sbdefaultLoginPath = new StringBuilder();
			// First request: an unauthenticated GET of emxLogin.jsp. Its only purpose is to
			// collect session cookies into the cookie manager before the login POST.
			String defaultLoginPath = sbdefaultLoginPath.append(host).append("/emxLogin.jsp").toString();
			URL defaultLoginServerURL = new URL(defaultLoginPath);
			Object openedConnection = defaultLoginServerURL.openConnection();
			URLConnection defaultLoginConnection = null;
			if(openedConnection instanceof HttpsURLConnection)
			{
				defaultLoginConnection = (HttpsURLConnection)openedConnection;
			}
			else if (openedConnection instanceof HttpURLConnection)
			{
				defaultLoginConnection = (HttpURLConnection)openedConnection;
			}			
            defaultLoginConnection.setDoInput(true);
            defaultLoginConnection.setDoOutput(true);
            defaultLoginConnection.setUseCaches(false);
            defaultLoginConnection.setAllowUserInteraction(false);
            defaultLoginConnection.setRequestProperty("Connection","Close");
            int responseCode = 0;
            // Any response other than 200 fails the connect. The error body is reduced to plain
            // text and included in the message.
            if(defaultLoginConnection instanceof HttpsURLConnection)
            {
            	responseCode = ((HttpsURLConnection)defaultLoginConnection).getResponseCode();
            	if( responseCode != HttpsURLConnection.HTTP_OK)
            	{
            		String errorText = getInputStreamAsPlainText( ((HttpsURLConnection)defaultLoginConnection).getErrorStream());
            		throw new drApplicationException("Call to default login failed with response code " + Integer.toString(responseCode) + ". URL:" + defaultLoginPath + "\n" + errorText );
            	}
            }
            else if(defaultLoginConnection instanceof HttpURLConnection)
            {
            	responseCode = ((HttpURLConnection)defaultLoginConnection).getResponseCode();
            	if( responseCode != HttpURLConnection.HTTP_OK)
            	{
            		String errorText = getInputStreamAsPlainText( ((HttpURLConnection)defaultLoginConnection).getErrorStream());
            		throw new drApplicationException("Call to default login failed with response code " + Integer.toString(responseCode) + ". URL:" + defaultLoginPath + "\n" + errorText );
            	}
            }
            
			//do j_security_check authentication
			URL u = new URL(host + "/j_security_check");
			// Credentials are URL-encoded as form fields and posted to j_security_check on the
			// same host, so the cookies from the first request travel with it.
			String postData = "j_username=" + URLEncoder.encode(userName, "UTF-8")	+ "&j_password=" + URLEncoder.encode(password, "UTF-8");
            HttpURLConnection c = (HttpURLConnection)u.openConnection();
            
            c.setRequestMethod("POST");
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            DataOutputStream wr = new DataOutputStream (c.getOutputStream ());
            wr.writeBytes (postData);
            wr.flush ();
            wr.close ();

            responseCode = c.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
        	{
        		String errorText = getInputStreamAsPlainText(c.getErrorStream());
        		throw new drApplicationException("Call to j_security login failed with response code " + Integer.toString(responseCode) + ". URL:"+ u.toString() + "\n" + errorText );
        	}
            
            //check the login response for an error page
            String responseText = getInputStreamAsPlainText(c.getInputStream());
            // A successful login and a rejected one can both return 200. The body is therefore
            // searched for "Login Error" to detect a rejected login.
            if (responseText.contains("Login Error"))
        	{
        		throw new drApplicationException("Call to j_security login failed\n" + responseText); 
        	}
            
		} catch (Exception e) {
			throw new drApplicationException("Connection to Enovia j_security for LDAP authentication failed:" + e.getMessage(),e);
		}
		
		//create context object
		try {
			// The Context gets no user or password. It relies on the authenticated session cookies
			// that the two requests above left in the default CookieHandler.
			context = new Context(host);
			
			log.debug("connecting to database");
			if(vault != null && !vault.isEmpty())
			{
				context.setVault(vault);
			}
			if(role != null && !role.isEmpty())
			{
				context.setRole(role);
			}
			context.connect();
			if(context.isConnected() == false)
			{
				log.debug("Connection failed");
				context = null;
				setContextCreated(false);
				setClientConnection(false);
				throw new drApplicationException("Failed to connect to the Enovia Database");
			}
			log.debug("connected");
			setContextCreated(true);
			setClientConnection(true);
			
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to create enovia Context object " + ex.getMessage(), ex);
		}

	}
	
	/**
	 * A null stream, as getErrorStream can return, gives "". Otherwise every line is read with a
	 * trailing newline and the HTML is flattened.
	 */
	private String getInputStreamAsPlainText(InputStream in) throws drApplicationException {
		try {
		
			String textOnly = "";
			
			if(in != null)
			{	
				StringBuilder content = new StringBuilder();
				BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(in));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					content.append(line).append("\n");
				}
				bufferedReader.close();
			
				textOnly = getHTMLAsPlainText(content.toString());
			}
			return textOnly;
		} catch (IOException ex) {
			throw new drApplicationException("Failed to read input stream: " + ex.getMessage(),ex);
		}
	}
	
	private String getHTMLAsPlainText(String html) {		
		
		String htmlBody = html.replaceAll("<hr>", "");
		
        //Remove elements that have open and close tags
		String plainTextBody = htmlBody.replaceAll( "<[^<>]+>([^<>]*)<[^<>]+>", "$1");
		
        //Remove the standard break elements that do not have an end tag
		plainTextBody = plainTextBody.replaceAll("<br ?/>", "");
		
		// Multiline mode: removes every line that holds only spaces or tabs, including its line
		// break.
		plainTextBody = plainTextBody.replaceAll("(?m)^[ \t]*\r?\n", "");
		
		//Remove any leading or trailing white space characters and tabs
		plainTextBody = plainTextBody.replaceAll("^\\s*|\\s*$|\t", "");
				
		//Remove any leading or trailing line breaks
		plainTextBody = plainTextBody.trim();

        //return the plain text
		return plainTextBody;
    }
	
	public void Dispose()
	{
		// Shutdown happens only for contexts this instance connected. Errors are logged at debug
		// level, and the reference and flag are cleared in every case.
		if ((isContextCreated())) 
		{
			if(context != null)
			{
				try 
				{
					context.shutdown();
				}
				catch (Exception e)
				{
					log.debug("Problem occured close connection", e);
				}
			}
		}
		setContext(null);
		setContextCreated(false);
	}
	
	protected void setContextCreated(boolean _contextCreated) {
		contextCreated = _contextCreated;
	}
	
	public boolean isContextCreated()
	{
		return contextCreated;
	}
	
	public boolean isContextConnected()
	{
		boolean connected;
		try
		{
			// Any exception, including a NullPointerException from a null context, is reported as
			// not connected rather than thrown.
			connected = context.isConnected();
		}
		catch (Exception e)
		{
			log.debug("Problem occured checking if context is created: " + e.getMessage(), e);
			connected = false;
		}
		return connected;
	}
	
	public ArrayList<String> getReturnMessageList() {
		if(returnMessageList == null)
		{
			returnMessageList = new ArrayList<String>();
		}
		return returnMessageList;
	}
	
	public void setReturnMessageList(ArrayList<String> returnMessageList) {
		this.returnMessageList = returnMessageList;
	}

	public void addFileOrFolderForCleanup(String filePath)
	{
		getFilesAndFoldersForCleanup().add(filePath);
	}
	
	/**
	 * Nothing is done when the list is empty.
	 */
	public void cleanUpTempFilesAndFolders()
	{
		if(getFilesAndFoldersForCleanup().size() > 0)
		{
			log.debug("Cleaning up and removing temp files");
			// Walks from the last entry to the first, so paths registered after a folder, such as
			// files created inside it, are removed before the folder itself.
			for(int i = (getFilesAndFoldersForCleanup().size()-1); i >= 0; i--)
			{
				String fileFolderPath = getFilesAndFoldersForCleanup().get(i);
				try {
					drCommonUtils.deleteFileOrDir(fileFolderPath);
				}
				catch(Exception e)
				{
					// A failed delete is logged and the loop goes on. The list is cleared
					// afterwards even if some paths could not be removed.
					log.error("Problem occured deleting temp file or directory: " + e.getMessage(),e);
				}
			}
			getFilesAndFoldersForCleanup().clear();
		}
	}
	
	/***
	 * Pushing Context
	 */
	private String getShadowAgentDefaultUserName() throws MatrixException, drApplicationException
	{		
		// Resolves the user agent Person name through the schema symbolic name "person_UserAgent".
		// This returns "" when neither the symbolic lookup nor the plain name check finds it.
		return getNameFromSymbolicName("person_UserAgent", drAdminTypesEnum.person);
	}
	
	/*
	 * Site user agent: symbolic name person_<site name without spaces>UserAgent,
	 * then the site property, then the default user agent
	 */
	private String getSiteShadowAgentUserName() throws drApplicationException, MatrixException
	{
		// Reads the Site value from the logged-in user's Person admin object.
		String siteName = getCurrentUserAdminObjectValue("Site");
		String userName;
		if(siteName != null && !siteName.isEmpty())
		{
			// Spaces are removed from the site name to build the symbolic name. For example, site
			// "North Site" gives "person_NorthSiteUserAgent".
			String symbolicName = "person_" + siteName.replace(" ", "") + "UserAgent";
			log.debug("Getting site user agent name. Checking using symbolic name " + symbolicName);
			userName = getNameFromSymbolicName(symbolicName, drAdminTypesEnum.person);
			if( ( userName == null || userName.isEmpty() ) )
			{
				log.debug("Not found using symbolic name. Checking Site " + siteName + " for property " + ATTRIBUTE_NAME_DRL_SITE_USER_AGENT);
				userName = getPropertyValue(siteName, ATTRIBUTE_NAME_DRL_SITE_USER_AGENT, drAdminTypesEnum.site);
			}
			// Resolution order: first the site symbolic name, then the site's user agent property,
			// then the system default agent.
			if( ( userName == null || userName.isEmpty() ) )
			{
				log.debug("Site user agent not found using symbolic name or Site property. Using system default User Agent");
				userName = getShadowAgentDefaultUserName();
			}
		}
		else
		{
			log.debug("No site defined on user " + getCurrentApplicationUserName() + " using system default User Agent");
			userName = getShadowAgentDefaultUserName();
		}

		return userName;
	}
	
	private String getShadowAgentPassword() throws MatrixException, drApplicationException
	{
		// The password is stored as the code of the emxcommonSessionInfo program. The program is
		// opened, read and closed using the current context.
		String passwordFile = "emxcommonSessionInfo";
		Program prog = new Program(passwordFile, false, false, false, false);
		prog.open(context);
		String passwd = prog.getCode(context);
		prog.close(context);
		// stored value is encrypted twice
		for (int i = 0; i < 2; i++) {
			// FrameworkUtil.decrypt is applied twice in a row. A failure in either pass is
			// reported as a drApplicationException.
			try{ passwd = FrameworkUtil.decrypt(passwd); }catch(Exception ex)
			{
				throw new drApplicationException("Problem occured decrypting super user password",ex);
			}
		}
		return passwd;
	}
	
	public void PushContext() throws drApplicationException 
	{
		try
		{
			// Shortcut that pushes to the system default user agent.
			String userName = getShadowAgentDefaultUserName();
			PushContext(userName);
		}
		catch (Exception e)
		{
			throw new drApplicationException("Problem occured pushing context: " + e.getMessage(), e);
		}
	}
	
	public void PushContext(String shadowAgentUserName) throws drApplicationException 
	{
		try
		{
			// When already pushed the call does nothing, so a second push never stacks. The first
			// PopContext restores the original user.
			if(contextPushed == false)
			{
				if(shadowAgentUserName != null && !shadowAgentUserName.isEmpty())
				{
					// Names holding "${" are tokens. "${SiteUserAgent}" and "${UserAgent}" are
					// matched without regard to case, and any other token is resolved by parseText
					// against the logged-in user's Person object.
					if(shadowAgentUserName.contains("${"))
					{
						if(shadowAgentUserName.equalsIgnoreCase("${SiteUserAgent}"))
						{
							shadowAgentUserName = getSiteShadowAgentUserName();
						}
						else if(shadowAgentUserName.equalsIgnoreCase("${UserAgent}"))
						{
							shadowAgentUserName = getShadowAgentDefaultUserName();
						}
						else
						{
							shadowAgentUserName = parseText(shadowAgentUserName, getCurrentUserBusinessObject());
						}
					}
				}
				
				// An empty or null name after resolution falls back to the default user agent.
				if(shadowAgentUserName == null || shadowAgentUserName.isEmpty())
				{
					shadowAgentUserName = getShadowAgentDefaultUserName();
				}
				
				String password = getShadowAgentPassword();
				// The push keeps the current vault of the context and uses the decrypted shadow
				// agent password.
				String vault = context.getVault().getName();
				
				log.debug("Pushing context to user " + shadowAgentUserName + ". Current User = " + getCurrentApplicationUserName());
				ContextUtil.pushContext(context, shadowAgentUserName, password, vault);
				// Set only after pushContext succeeds, so a failed push leaves the flag false and
				// PopContext will not pop.
				contextPushed = true;
			}
		}
		catch (Exception e)
		{
			throw new drApplicationException("Problem occured pushing context: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Popping Context
	 */
	public void PopContext()
	{
		try
		{
			if(contextPushed)
			{
				// The flag is cleared before popping, so a failed pop is logged and not retried by
				// a later PopContext.
				contextPushed = false;
				ContextUtil.popContext(context);
			}
		}
		catch (Exception e)
		{
			log.error("Problem occured popping context: " + e.getMessage(), e);
		}
	}
	
	/***
	 * Start Transaction
	 */
	public boolean startTransaction(boolean update) throws drApplicationException {
		// The shorter overloads fill the missing flags from the values stored on this instance,
		// which describe the previous transaction.
		return startTransaction(update,isTransactionHistoryOff());
	}
	
	public boolean startTransaction(boolean update, boolean historyOff) throws drApplicationException {
		return startTransaction(update,historyOff,isTransactionTriggerOff());
	}
	
	public boolean startTransaction(boolean update, boolean historyOff, boolean triggerOff) throws drApplicationException {
		try {
			boolean transactionStarted = false;
			// Returns false and changes no stored flag when a transaction is already active, so
			// callers must commit or abort only what they started.
			boolean transactionActive = context.isTransactionActive();
			if (transactionActive == false) {
				// The flags are stored before starting, so commitTransaction and abortTransaction
				// know whether triggers must be switched back on.
				setTransactionUpdate(update);
				setTransactionHistoryOff(historyOff);
				setTransactionTriggerOff(triggerOff);
				
				context.start(update, historyOff, triggerOff);
				
				if (triggerOff)
				{
					// Switching triggers needs admin rights. A non-admin who is not already pushed
					// is pushed to the user agent just for the "trigger off" command, then popped.
					if(!isSystemAdmin() && !isContextPushed())
					{
						PushContext();
						executeMQLCommand("trigger off");
						PopContext();
					}
					else
					{
						executeMQLCommand("trigger off");
					}
				}
				// True means this call opened the transaction and the caller owns the commit or
				// abort.
				transactionStarted = true;
			}
			return transactionStarted;
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem Starting Transaction: " + ex.getMessage(),ex);
		}
	}

	/**
	 * Commit the transaction
	 */
	public void commitTransaction() throws drApplicationException {
		try {
			boolean transactionActive = context.isTransactionActive();
			// With no active transaction, nothing happens, and "trigger on" does not run either.
			if (transactionActive == true) {
				try {
					context.commit();
				} catch (Exception e) {
					throw e;
				} finally {
					// Runs in finally, so triggers come back on even when the commit throws. The
					// flag is cleared afterwards so a later commit does not repeat it.
					if (isTransactionTriggerOff()) {
						if(!isSystemAdmin() && !isContextPushed())
						{
							PushContext();
							executeMQLCommand("trigger on");
							PopContext();
						}
						else
						{
							executeMQLCommand("trigger on");
						}
						setTransactionTriggerOff(false);
					}
				}
			}
		} catch (Exception ex) {
			throw new drApplicationException("Problem Commiting Transaction: " + ex.getMessage(),ex);
		}
	}

	/**
	 * Abort the transaction
	 */
	public void abortTransaction() throws drApplicationException {
		try {
			boolean transactionActive = context.isTransactionActive();
			if (transactionActive == true) {
				try {
					// Mirrors commitTransaction, including the trigger restore in finally and the
					// push needed for non-admin users.
					context.abort();
				} catch (Exception e) {
					throw e;
				} finally {
					if (isTransactionTriggerOff()) {
						if(!isSystemAdmin() && !isContextPushed())
						{
							PushContext();
							executeMQLCommand("trigger on");
							PopContext();
						}
						else
						{
							executeMQLCommand("trigger on");
						}
						setTransactionTriggerOff(false);
					}
				}
			}
		} catch (Exception ex) {
			throw new drApplicationException("Problem Aborting Transaction: " + ex.getMessage(),ex);
		}
	}

	/**
	 * Get list of environment variable names
	 */
	public ArrayList<String> getEnvironmentVariableNames() throws drApplicationException {
		try {
			// Each line of the output becomes one list entry.
			return getResultFromMQLCommandAsList("listnames env");
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occured getting enivroment variable names list: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Set environment variable
	 */
	public void setEnvironmentVariable(String variableName, String value, boolean global) throws drApplicationException {
		try {
			StringBuilder mqlCommand = new StringBuilder();
			
			mqlCommand.append("set env ");
			if(global)
			{
				mqlCommand.append("global ");
			}
			// Name and value are each wrapped in double quotes. For example, name "MYVAR", value
			// "1" and global true give: set env global "MYVAR" "1".
			mqlCommand.append("\"");
			mqlCommand.append(variableName);
			mqlCommand.append("\"");
			mqlCommand.append(" ");
			mqlCommand.append("\"");
			mqlCommand.append(value);
			mqlCommand.append("\"");
			 
			// Runs through getResultFromMQLCommand, so any MQL error text raises a
			// drApplicationException.
			getResultFromMQLCommand(mqlCommand.toString(), false);
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occured setting enivroment variable " + variableName + " to value " + value +": " + e.getMessage(), e);
		}
	}
	
	public void UnSetEnvironmentVariable(String variableName, boolean global) throws drApplicationException {
		try {
			StringBuilder mqlCommand = new StringBuilder();
			
			// Same quoting as setEnvironmentVariable. The global flag decides whether the global
			// scope is unset.
			mqlCommand.append("unset env ");
			if(global)
			{
				mqlCommand.append("global ");
			}
			mqlCommand.append("\"");
			mqlCommand.append(variableName);
			mqlCommand.append("\"");
			 
			getResultFromMQLCommand(mqlCommand.toString(), false);
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occured unsetting enivroment variable " + variableName + ": " + e.getMessage(), e);
		}
	}
	
	public void setEnvironmentVariable(String variableName, String value) throws drApplicationException {
		// The two-argument forms work on the non-global scope.
		setEnvironmentVariable(variableName, value, false);
	}
	
	public void UnSetEnvironmentVariable(String variableName) throws drApplicationException {
		UnSetEnvironmentVariable(variableName, false);
	}

	/**
	 * Get environment variable value
	 */
	public String getEnvironmentVariable(String variableName) throws drApplicationException {
		try {
			// The name is sent unquoted, and the result comes back trimmed. A null result is
			// turned into "".
			String value = getResultFromMQLCommand("get env " + variableName, false);
			if(value == null)
			{
				value = "";
			}
			return value;
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occured getting enivroment variable " + variableName + ": " + e.getMessage(), e);
		}
	}
	
	/*
	 * Request parameter values
	 */
	public String getRequestParameterValue(String keyName)
	{
		String value = "";
		
		// Returns only the first value of a multi-valued parameter, and "" when the map is unset,
		// the key is absent or the array is empty.
		if(getParameterMap() != null)
		{
			if(getParameterMap().containsKey(keyName))
			{
				String[] values = getParameterMap().get(keyName);
				if(values != null && values.length > 0)
				{
					value = values[0];
				}
			}
			else
			{
				log.debug("Request paramter map does not contain key " + keyName);
			}
		}
		else
		{
			log.debug("Request pareamter map not set. unable to get value for key " + keyName);
		}
		return value;
	}
	
	public ArrayList<String> getRequestParameterValues(String keyName)
	{
		ArrayList<String> values = new ArrayList<String>();
		
		if(getParameterMap() != null)
		{
			if(getParameterMap().containsKey(keyName))
			{
				String[] paramvalues = getParameterMap().get(keyName);
				// Returns all values in request order, or an empty list when the map is unset or
				// the key is absent.
				values.addAll( Arrays.asList(paramvalues) );
			}
			else
			{
				log.debug("Request paramter map does not contain key " + keyName);
			}
		}
		else
		{
			log.debug("Request pareamter map not set. unable to get value for key " + keyName);
		}
		return values;
	}
	
	/*
	 * User Specific values
	 */
	public String getCurrentUserFCSURL() throws drApplicationException
	{
		String siteName = getCurrentUserAdminObjectValue("Site");
		String fcsURL = "";
		if(siteName != null && !siteName.isEmpty())
		{
			// Dump output is split on "|". When the site has several locations only the first FCS
			// URL is returned, and an empty site name returns "".
			String mqlCommand = "print site \"" + siteName + "\" select location.fcsurl dump |;";
			try
			{
				ArrayList<String> resultList = getResultFromMQLCommandAsList(mqlCommand, "\\|", false);
				if(resultList != null && !resultList.isEmpty())
				{
					fcsURL = resultList.get(0);
				}
			} 
			catch (MatrixException ex) 
			{
				throw new drApplicationException("Problem occured getting FCS URL. Error: " + ex.getMessage(), ex );
			}
		}
		return fcsURL;
	}
	
	public String getCurrentUserAdminObjectValue(String valueName) throws drApplicationException
	{
		String mqlSelectStmt = "";
		String user = getLoggedInUser();
		
		if(user != null && !user.isEmpty())
		{
			// Returns the raw dump for one selectable of the logged-in user's Person admin object.
			// Several values stay joined by "|".
			mqlSelectStmt = "print person \"" + user + "\" select \"" + valueName + "\" dump |";
			try {
				return getResultFromMQLCommand(mqlSelectStmt, false);
			} catch (MatrixException e) {
				throw new drApplicationException("Problem occured getting value " + valueName +" from Person " + getLoggedInUser(), e);
			}
		}
		else
		{
			log.error("Failed to get currently logged in user. Unable to get property " + valueName);
			return "";
		}
	}
	
	public drBusinessObject getCurrentUserBusinessObject() throws drApplicationException
	{
		if(currentUserBusinessObject == null)
		{
			String userName = getLoggedInUser();
			// The Person object is looked up with revision "-" in the "eService Production" vault,
			// then cached for the life of this instance.
			String vault = "eService Production";
			try {
				currentUserBusinessObject = new drBusinessObject(this, "Person", userName, "-", vault);
			} catch (MatrixException e) {
				throw new drApplicationException("Problem occured creating current user object: " + e.getMessage(),e);
			}
		}
		return currentUserBusinessObject;
	}
	
	public String getLoggedInUser() throws drApplicationException
	{
		String mxLoggedInUserName = "";
		String appRealUserName = "";
		String userName = null;
		String envUserName = "";
		boolean userObjectExists = false;
		
		// Resolution order: MX_LOGGED_IN_USER_NAME, APPREALUSER, USER, then the context user. Each
		// environment value is accepted only if a Person business object with that name exists.
		if(loggedInUser == null || loggedInUser.isEmpty())
		{
			log.debug("Getting current logged in user");
			try {
				mxLoggedInUserName = getResultFromMQLCommand("get env MX_LOGGED_IN_USER_NAME");
				if (mxLoggedInUserName == null || mxLoggedInUserName.length() == 0)
				{
					//not set
				}
				else if(mxLoggedInUserName != null && mxLoggedInUserName.length() != 0) 
				{
					// Boolean.parseBoolean reads the select exists dump, so only text "true", in
					// any case, counts as existing.
					userObjectExists = getResultFromMQLCommandAsBoolean("print bus Person '" + mxLoggedInUserName + "' - select exists dump |");
					if(userObjectExists)
					{
						userName = mxLoggedInUserName;
					}
					else
					{
						log.debug("MX Logged In User " + mxLoggedInUserName + " does not have a Person business object and cannot therefore be the logged in user. Checking other values");
					}
				}
			} catch (MatrixException e1) {
				throw new drApplicationException("Problem occured getting current user using MX_LOGGED_IN_USER_NAME: " + e1.getMessage(), e1);
			}
	
			if (userName == null || userName.isEmpty()) {
				try {
					appRealUserName = getResultFromMQLCommand("get env APPREALUSER");
					userObjectExists = getResultFromMQLCommandAsBoolean("print bus Person '" + appRealUserName + "' - select exists dump |");
					if(userObjectExists)
					{
						userName = appRealUserName;
					}
					else
					{
						log.debug("App Real User " + appRealUserName + " does not have a Person business object and cannot therefore be the logged in user. Checking other values");
					}
				} catch (MatrixException e1) {
					throw new drApplicationException("Problem occured getting current user using APPREALUSER: " + e1.getMessage(), e1);
				}
			}
			
			if (userName == null || userName.isEmpty()) {
				try {
					envUserName = getResultFromMQLCommand("get env USER");
					userObjectExists = getResultFromMQLCommandAsBoolean("print bus Person '" + envUserName + "' - select exists dump |");
					if(userObjectExists)
					{
						userName = envUserName;
					}
					else
					{
						log.debug("Env User " + envUserName + " does not have a Person business object and cannot therefore be the logged in user. Checking other values");
					}
				} catch (MatrixException e1) {
					throw new drApplicationException("Problem occured getting current user using ENV USER: " + e1.getMessage(), e1);
				}
				// Unlike the two earlier steps, a non-empty USER value is taken whether or not the
				// existence check above passed.
				if (envUserName == null || envUserName.length() == 0)
				{
					//not set
				}
				else if (envUserName != null && envUserName.length() != 0) {
					userName = envUserName;
				}
			}
			
			if (userName == null || userName.isEmpty()) {
				userName = context.getUser();
			}
			// Cached here. Because the check above treats an empty value as unset, an empty result
			// is worked out again on the next call.
			loggedInUser = userName;
		}
		return loggedInUser;
	}
	
	public String getUser()
	{
		// Reads the user straight from the context on every call.
		return context.getUser();
	}
	
	public Person getPerson()
	{
		return new Person(getUser());
	}
	
	public boolean isSystemAdmin() throws drApplicationException
	{
		try {
			// Opens the Person of the context user on each call; the result is not cached.
			Person person = getPerson();
			person.open(context);
			boolean systemAdmin = person.isSystemAdmin();
			person.close(context);
			return systemAdmin;
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured checking person is System Admin: " + ex.getMessage(), ex);
		}
	}
	
	public boolean isBusinessAdmin() throws drApplicationException
	{
		try {
			// Same open/read/close sequence as isSystemAdmin, reading the business admin flag
			// instead.
			Person person = getPerson();
			person.open(context);
			boolean businessAdmin = person.isBusinessAdmin();
			person.close(context);
			return businessAdmin;
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured checking person is System Admin: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Get current application user name or context user
	 */
	public String getCurrentApplicationUserName()
	{
		try
		{
			// Falls back to the context user when the Person object is missing or cannot be built.
			drBusinessObject drCurrentAppUser = getCurrentUserBusinessObject();
	   		if(drCurrentAppUser.getExists())
	   		{
	   			return drCurrentAppUser.getName();
	   		}
	   		else
	   		{
	   			return getUser();
	   		}
		}
		catch (drApplicationException ex)
		{
			log.debug("Problem occured getting currently logged in users business object. " + ex.getMessage());
			return getUser();
		}
	}
	
	/**
	 * Create as composee
	 */
	public String CreateAsComposee(String type, String name, String revision, String policy, String composerObjectID, String compositionRelationshipName ) throws drApplicationException {
		
		StringBuilder mqlCommand = new StringBuilder();
		// The escape prefix and addEscapeCharacters protect type, name, revision and policy. The
		// composer object ID and relationship name are inserted as given.
		mqlCommand.append("escape add bus \"");
		mqlCommand.append(drUsefulFunctions.addEscapeCharacters(type));
		mqlCommand.append("\" \"");
		mqlCommand.append(drUsefulFunctions.addEscapeCharacters(name));
		mqlCommand.append("\" \"");
		mqlCommand.append(drUsefulFunctions.addEscapeCharacters(revision));
		mqlCommand.append("\" policy \"");
		mqlCommand.append(drUsefulFunctions.addEscapeCharacters(policy));
		mqlCommand.append("\" composer ");
		mqlCommand.append(composerObjectID);
		mqlCommand.append(" composition \"");
		mqlCommand.append(compositionRelationshipName);
		mqlCommand.append("\" select id dump |");
		
		try {
			// The select id dump at the end of the command makes the result the ID of the new
			// object.
			return getResultFromMQLCommand(mqlCommand.toString());
		} catch (drApplicationException ex) {
			throw new drApplicationException("Failed to create as composee using MQL command " + mqlCommand.toString() + ". Error: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to create as composee using MQL command " + mqlCommand.toString() + ". Error: " + ex.getMessage(), ex);
		}
	
	}

	/**
	 * Create drBusinessObject
	 */
	public drBusinessObject CreateNew(String objectGeneratorName,String typeSymbolicName, String policySymbolicName, String vault) throws MatrixException, drApplicationException {       
	      MQLCommand command = new MQLCommand();       
	      StringBuilder strMQL = new StringBuilder();             
	      ArrayList<String> lstReturnVals = null;       
	      String null1 = "Null";       
	      String strID = null;       
	      // Calls the number generator program with positional arguments: generator name, an empty
	      // argument, policy, "Null", vault, another empty argument, then the type symbolic name.
	      strMQL.append("execute program eServicecommonNumberGenerator.tcl ");                      
	      strMQL.append("'" + objectGeneratorName + "' ");              
	      strMQL.append("'' "); 
	      strMQL.append("'" + policySymbolicName + "' ");       
	      strMQL.append("\'"+ null1 +"\' ");       
	      strMQL.append("'" + vault + "'");
	      strMQL.append(" ''");
	      strMQL.append(" '" + typeSymbolicName + "'"); 

	      log.trace("MQL>" + strMQL.toString());       

	      command.open(context);       
	      command.executeCommand(context, strMQL.toString());       
	      String err = command.getError();       
	      String strRes = command.getResult().trim();       
	      command.close(context);       
	      // An empty result fails at once, and the MQL error text is added to the message.
	      if (strRes.isEmpty()) throw new drApplicationException("no results returned for MQL command " + strMQL.toString() + " " + err);       
	      lstReturnVals = new ArrayList<String>();       
	      // The result is split on "|". A first field of "1" marks failure and the second field is
	      // the error text; otherwise the second field is the new object ID.
	      lstReturnVals.addAll(Arrays.asList(strRes.split("\\|")));       
	      if (lstReturnVals.size() >= 2) {           
	            err = lstReturnVals.get(1);      
	      } else {           
	            err = "unknown";       
	      }       
	        if (lstReturnVals.get(0).equals("1"))throw new drApplicationException("Failed to create new. Error: " + err);       
	        
	        strID = lstReturnVals.get(1);
	        strID = strID.trim();
	        drBusinessObject busObj = new drBusinessObject(this , strID);
	        try
	        {
	        	// The object is checked to exist before returning. This catch also receives the
	        	// not-found exception above and rewraps it with the same generator error text.
	        	if(busObj.getExists() == false)
	        	{
	        		throw new drApplicationException("Failed to create new. Error: " + err);
	        	}
	        	log.debug("Created object : " + busObj.getTNR());
	        	return busObj;
	        }
	        catch (Exception e)
	        {
	        	throw new drApplicationException("Failed to create new. Error: " + err + ". Execption thrown testing object existance " + e.getMessage());
	        }
 
	}
	
	/*
	 * Get business object IDs
	 */
	public ArrayList<String> getListOfBusinessObjectIDs( String type, String name, String revision ) throws MatrixException, drApplicationException
	{
		// Limit 0 means no limit clause, and an empty where means no where clause.
		return getListOfBusinessObjectIDs( type, name, revision, "", 0);
	}
	
	public ArrayList<String> getListOfBusinessObjectIDs( String type, String name, String revision, String where, int limit ) throws MatrixException, drApplicationException
	{
		return getListOfBusinessObjectIDs(type, name, revision, where, "", limit);
	}
	
	public ArrayList<String> getListOfBusinessObjectIDs( String type, String name, String revision, String where, String vault, int limit ) throws MatrixException, drApplicationException
	{
		// Runs the streamed query with no basics and no attributes, so each map holds type, name,
		// revision and id. Only the id values are kept.
		ArrayList<HashMap<String, String>> listOfBusinessObjectsFromResultStream 
		= getListOfBusinessObjectsFromResultStream( type, name, revision, where, false, null, null, limit, null, "|", null, vault );
		
		ArrayList<String> listOfIDs = new ArrayList<String>();
		
		for(HashMap<String, String> hashMap : listOfBusinessObjectsFromResultStream)
		{
			listOfIDs.add(hashMap.get("id"));
		}
		
		return listOfIDs;

	}
	
	public drBusinessObjects getListOfBusinessObjects( String type, String name, String revision, int limit ) throws drApplicationException
	{
		// These overloads fill in an empty where, no extra attributes and, where missing, no
		// limit, then delegate to the factory for the type.
		return getListOfBusinessObjects( type, name, revision, "", limit);
	}
	
	public drBusinessObjects getListOfBusinessObjects( String type, String name, String revision ) throws drApplicationException
	{
		return getListOfBusinessObjects( type, name, revision, "" );
	}
	
	public drBusinessObjects getListOfBusinessObjects( String type, String name, String revision, String where, int limit ) throws drApplicationException
	{
		return getListOfBusinessObjects( type, name, revision, where, null, limit);
	}
	
	public drBusinessObjects getListOfBusinessObjects( String type, String name, String revision, String where ) throws drApplicationException
	{
		return getListOfBusinessObjects( type, name, revision, where, null);
	}

	public drBusinessObjects getListOfBusinessObjects( String type, String name, String revision, String where, ArrayList<String> selectAttributes, int limit ) throws drApplicationException
	{
		drBusinessObjectMQLSelectableFactory busObjFactory = getMQLSelectableFactory(type);
		// Added names go into the shared factory for this type and stay there for later calls.
		if(selectAttributes != null)
		{
			for(String attributeName : selectAttributes)
			{
				busObjFactory.getMQLAttributes().add(attributeName);
			}
		}
		
		// The catch only rethrows, so factory errors reach the caller unchanged.
		try
		{
			return busObjFactory.getListOfBusinessObjects(this, type, name, revision, where, limit);
		}
		catch (drApplicationException ex)
		{
			throw ex;
		}
	}
	
	public drBusinessObjects getListOfBusinessObjects( String type, String name, String revision, String where, ArrayList<String> selectAttributes ) throws drApplicationException
	{
		// Same as the limited overload, without a limit, so the factory query returns every match.
		drBusinessObjectMQLSelectableFactory busObjFactory = getMQLSelectableFactory(type);
		if(selectAttributes != null)
		{
			for(String attributeName : selectAttributes)
			{
				busObjFactory.getMQLAttributes().add(attributeName);
			}
		}
		
		try
		{
			return busObjFactory.getListOfBusinessObjects(this, type, name, revision, where);
		}
		catch (drApplicationException ex)
		{
			throw ex;
		}
	}
	
	public ArrayList<HashMap<String, String>> getListOfBusinessObjectsFromResultStreamWithPaging(
			String typePattern,
			String namePattern, 
			String revisionPattern, 
			String wherePattern, 
			boolean retrieveAllBasics, 
			ArrayList<String> attributes,
			ArrayList<String> mqlSelectables, 
			int queryPageSize,
			String multiValueSeperator,
			String dumpDelimeter) throws drApplicationException
	{
		
		
		// Pages through results ordered by name. After each page the where clause is narrowed to
		// names at or above the last name seen, with the user's where kept inside it.
		String pageSizeWhereClause = wherePattern;
		String previousType = null;
		String previousName = null;
		String previousRevision = null;
		int pageCount = 0;
		boolean continuePaging = true;
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		
		ArrayList<String> orderBy = new ArrayList<>();
		orderBy.add("name");
		
		while(continuePaging)
		{
			
			log.debug("Runing paging query: page=" + Integer.toString(pageCount) + " retrieved=" + Integer.toString(results.size()) + " type=" + typePattern + " name=" + namePattern + " revision=" + revisionPattern + " where=" + pageSizeWhereClause );
			
			ArrayList<HashMap<String, String>> pageResults = getListOfBusinessObjectsFromResultStream(typePattern, namePattern, revisionPattern, pageSizeWhereClause, retrieveAllBasics, attributes, mqlSelectables, queryPageSize, multiValueSeperator, dumpDelimeter, orderBy);
			
			// A page smaller than queryPageSize is the last one. An empty page also ends the loop.
			if(pageResults != null && !pageResults.isEmpty())
			{
				//check to see if any more data to collect or this is the last page
				if(pageResults.size() < queryPageSize)
				{
					continuePaging = false;
				}
				
				// Because the narrowed clause uses >=, each later page starts by repeating the
				// previous last object. That object, and any before it with the same name, is
				// removed first.
				if(previousType != null && !previousType.isEmpty() )
				{
					pageResults = filterQueryForUnwantedObjects(previousType, previousName, previousRevision, pageResults);
				}
				
				if(!pageResults.isEmpty())
				{
					pageCount++;				
					// updating where clause with last name
					HashMap<String, String> lastResult = pageResults.get(pageResults.size() - 1);
					previousType = lastResult.get("type");
					previousName = lastResult.get("name");
					previousRevision = lastResult.get("revision");
					
					if(wherePattern != null && !wherePattern.isEmpty())
					{
						pageSizeWhereClause = "(name >= \"" + previousName + "\") && " + wherePattern;
					}
					else
					{
						pageSizeWhereClause = "name >= \"" + previousName + "\"";
					}
					results.addAll(pageResults);
				}
				else
				{
					// finished, nothing left after filtering
					continuePaging = false;
				}
			}
			else
			{
				continuePaging = false;
			}
		}
		return results;
	}
	
	
	/**
	 * Mutates and returns the given list. Only the leading run of rows sharing the previous name
	 * is examined, and nothing is removed if the exact type, name and revision are not found
	 * there.
	 */
	public ArrayList<HashMap<String, String>> filterQueryForUnwantedObjects(String type, String name, String revision, ArrayList<HashMap<String, String>> results)
	{
		String queryType;
		String queryName;
		String queryRevision;
		
		int i = 0;
		for(HashMap<String, String> queryItem : results)
		{
			queryType = queryItem.get("type");
			queryName = queryItem.get("name");
			queryRevision = queryItem.get("revision");
			
			// The first row with a different name ends the scan, because rows are ordered by name.
			if(!queryName.equals(name))
			{
				break;
			}
			
			if(queryType.equals(type) && queryName.equals(name) && queryRevision.equals(revision))
			{
				// remove the match and everything before it
				if( i == 0)
				{
					results.remove(0);
				}
				else
				{
					for(; i != 0 ; i--)
					{
						results.remove(i);
					}
					results.remove(0);
				}
				break;
			}
			i++;
		}
		
		return results;
	}
	
	public ArrayList<HashMap<String, String>> getListOfBusinessObjectsFromResultStream( 
			String typePattern, 
			String namePattern, 
			String revisionPattern, 
			String wherePattern, 
			ArrayList<String> attributes ) throws drApplicationException
	{
		// Retrieves all basics plus the given attributes, with no MQL selectables.
		return getListOfBusinessObjectsFromResultStream( typePattern, namePattern, revisionPattern, wherePattern, true, attributes, null);
	}
	
	public ArrayList<HashMap<String, String>> getListOfBusinessObjectsFromResultStream( 
			String typePattern, 
			String namePattern, 
			String revisionPattern, 
			String wherePattern, 
			boolean retrieveAllBasics, 
			ArrayList<String> attributes,
			ArrayList<String> mqlSelectables ) throws drApplicationException
	{
		// Defaults: no limit, "," between repeated selectable values, and "|" as the dump
		// delimiter.
		return getListOfBusinessObjectsFromResultStream(typePattern, namePattern, revisionPattern, wherePattern, retrieveAllBasics, attributes, mqlSelectables, 0, ",","|");
	}
	
	public ArrayList<HashMap<String, String>> getListOfBusinessObjectsFromResultStream( 
			String typePattern, 
			String namePattern, 
			String revisionPattern, 
			String wherePattern, 
			boolean retrieveAllBasics, 
			ArrayList<String> attributes,
			ArrayList<String> mqlSelectables,
			int limit,
			String multiValueSeperator,
			String dumpDelimeter) throws drApplicationException
	{
		return getListOfBusinessObjectsFromResultStream(typePattern, namePattern, revisionPattern, wherePattern, retrieveAllBasics, attributes, mqlSelectables, limit, multiValueSeperator, dumpDelimeter, null);
	}
	
	public ArrayList<HashMap<String, String>> getListOfBusinessObjectsFromResultStream( 
			String typePattern, 
			String namePattern, 
			String revisionPattern, 
			String wherePattern, 
			boolean retrieveAllBasics, 
			ArrayList<String> attributes,
			ArrayList<String> mqlSelectables,
			int limit,
			String multiValueSeperator,
			String dumpDelimeter,
			ArrayList<String> orderBy) throws drApplicationException
	{
		return getListOfBusinessObjectsFromResultStream(typePattern, namePattern, revisionPattern, wherePattern, retrieveAllBasics, attributes, mqlSelectables, limit, multiValueSeperator, dumpDelimeter, orderBy,null);
	}
	
	public ArrayList<HashMap<String, String>> getListOfBusinessObjectsFromResultStream( 
			String typePattern, 
			String namePattern, 
			String revisionPattern, 
			String wherePattern, 
			boolean retrieveAllBasics, 
			ArrayList<String> attributes,
			ArrayList<String> mqlSelectables,
			int limit,
			String multiValueSeperator,
			String dumpDelimeter,
			ArrayList<String> orderBy,
			String vault) throws drApplicationException
	{
		// Two passes. The first is a dump query for basics and attributes, split into records by
		// the record separator. The second, only when mqlSelectables are given, fills them in by
		// matching object IDs.
		boolean fetchAttributes = true;
		boolean fetchSelectables = true;
		String recordSeparator = getRecordSeparator();
		StringBuilder builder = new StringBuilder();
		BufferedReader bufreader = null;
		String currentLine;
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();		
		// Names in this list are selected directly rather than as attribute[...] when they appear
		// in the attributes argument.
		ArrayList<String> basics = new ArrayList<String>();
		basics.add("id");
		basics.add("vault");
		basics.add("policy");
		basics.add("owner");
		basics.add("grantee");
		basics.add("originated");
		basics.add("modified");
		basics.add("description");
		
		//validation
		// Null values
		if(typePattern == null || typePattern.isEmpty())
		{
			typePattern = "*";
		}
		if(namePattern == null || namePattern.isEmpty())
		{
			namePattern = "*";
		}
		if(revisionPattern == null || revisionPattern.isEmpty())
		{
			revisionPattern = "*";
		}
		if(wherePattern == null)
		{
			wherePattern = "";
		}
		if( attributes == null || attributes.isEmpty() )
		{
			fetchAttributes = false;
		}
		
		if( mqlSelectables == null || mqlSelectables.isEmpty() )
		{
			fetchSelectables = false;
		}
		
		//Final results
		HashMap<String,HashMap<String,String>> resultsMap = new HashMap<String, HashMap<String,String>>();
		
		//************** FIRST PART *********************
		// run main query and add attributes results to results list
		// query: bus <type> <name> <revision> [vault <vault>] [where "<expression>"] [orderby <selectable>] [limit <#>] select <selectable> <selectable> dump <delimeter> recordseparator <seperator>
		
		String query = "temp query bus \"" + typePattern + "\" \"" + namePattern + "\" \"" + revisionPattern + "\" ";
		
		if (vault != null && !vault.isEmpty())
		{
			query += "vault \"" + vault + "\" ";
		}
		
		if (!wherePattern.isEmpty())
		{
			// A where clause holding a single quote is wrapped in double quotes, otherwise in
			// single quotes. For example, current=='Released' becomes where "current=='Released'".
			if(wherePattern.contains("\'"))
			{
				query += "where \"" + wherePattern + "\" ";
			}
			else
			{
				query += "where '" + wherePattern + "' ";
			}
		}
		
		if(orderBy != null && !orderBy.isEmpty())
		{
			for(String orderByAttribute : orderBy)
			{
				query += "orderby '" + orderByAttribute + "' ";
			}
		}
		
		if(limit > 0)
		{
			query += " limit " + limit;
		}
		
		if(retrieveAllBasics)
		{
			query += " select id vault policy owner grantee originated modified description ";
		}
		else
		{
			query += " select id ";
		}
		
		if(fetchAttributes)
		{
			for (String attribute : attributes)
			{
				// Example: attributes [owner, Weight] add "owner attribute[Weight]" to the select.
				if(basics.contains(attribute))
				{
					query += attribute + " ";
				}
				else
				{
					query += "attribute[" + attribute + "] ";
				}
			}
		}
		// Dump output puts the selected values in select order, separated by the delimiter, and
		// ends each record with recordSeparator.
		query += "dump " + dumpDelimeter + " recordseparator \"" + recordSeparator + "\"";
		
		ArrayList<String> retrievedAttributes = new ArrayList<String>();
		// Positional names for dump fields: type, name and revision, which the dump always outputs
		// first, then the basics or just id, then the attributes in request order. Their order
		// must match the select built above.
		retrievedAttributes.add("type");
		retrievedAttributes.add("name");
		retrievedAttributes.add("revision");
		if(retrieveAllBasics)
		{
			retrievedAttributes.addAll(basics);
		}
		else
		{
			retrievedAttributes.add("id");
		}
		if(attributes != null)
		{
			retrievedAttributes.addAll(attributes);
		}
		
		try
		{
			log.trace("MQL>" + query); 
			
			if(fetchSelectables)
			{
				builder = new StringBuilder();
				bufreader = new BufferedReader(MQLCommand.runCommandStream(context, query));
				
				while ((currentLine = bufreader.readLine()) != null) 
				{		
					builder.append(currentLine + "\n");
					
					//check for record seperator using current 
					if((currentLine + "\n").contains(recordSeparator))
					{
						HashMap<String,String> resultItemMap = buildMapFromResult(builder, retrievedAttributes, dumpDelimeter);
						
						results.add(resultItemMap);
						// When selectables will be fetched, each record is also indexed by id, so
						// the second pass can find it.
						resultsMap.put(resultItemMap.get("id"),resultItemMap);
						
						builder.delete(0, builder.length());
					}
				}
			}
			else
			{
				builder = new StringBuilder();
				bufreader = new BufferedReader(MQLCommand.runCommandStream(context, query));	
				while ((currentLine = bufreader.readLine()) != null) 
				{		
					builder.append(currentLine + "\n");
					//check for record seperator using current 
					if((currentLine + "\n").contains(recordSeparator))
					{
						HashMap<String,String> resultItemMap = buildMapFromResult(builder, retrievedAttributes, dumpDelimeter);
						
						results.add(resultItemMap);
						
						builder.delete(0, builder.length());
					}
				}
			}
			
		}
		catch (IOException ex)
		{
			throw new drApplicationException("Error reading result stream " + ex.getMessage(),ex);
		}
		catch (MatrixException ex) 
		{
			throw new drApplicationException("Failed to stream query: " + query + " " + ex.getMessage(),ex);
		}
		finally
		{
			try {
				if(bufreader != null)
					bufreader.close();
			} catch (IOException ex) {
				throw new drApplicationException("Error closing result stream " + ex.getMessage(),ex);
			}
		}
		
		
		
		//*************** SECOND PART **********************
		// run main query again but with select statements for each mql selectable also add these results to results list
		// query: bus <type> <name> <revision> [where "<expression>"] [orderby <selectable>] [limit <#>] select <selectable> <selectable>
		if(fetchSelectables)
		{
			builder.delete(0, builder.length());
			
			// The second query repeats the pattern, where, order and limit of the first, so it is
			// expected to return the same objects. It selects id plus the selectables without
			// dump.
			query = "temp query bus \"" + typePattern + "\" \"" + namePattern + "\" \"" + revisionPattern + "\" ";
			
			if (!wherePattern.isEmpty())
			{
				if(wherePattern.contains("\'"))
				{
					query += "where \"" + wherePattern + "\" ";
				}
				else
				{
					query += "where '" + wherePattern + "' ";
				}
			}
			
			if(orderBy != null && !orderBy.isEmpty())
			{
				for(String orderByAttribute : orderBy)
				{
					query += "orderby '" + orderByAttribute + "' ";
				}
			}
			
			if(limit > 0)
			{
				query += " limit " + limit;
			}
			
			query += " select id ";
			
			for (String mqlSelectable : mqlSelectables)
			{
				query += mqlSelectable + " ";
			}
			
			try
			{
				log.trace("MQL>" + query); 
				bufreader = new BufferedReader(MQLCommand.runCommandStream(context, query));
					
				// Non-dump output gives a "businessobject ..." header, an "    id = ..." line,
				// then "    name = value" lines. Lines not matching this pattern continue the
				// previous value.
				String pattern = "    (.*) =(?:$| (.*))";
				String attributePattern = "attribute\\[(.*)\\]";
				StringBuilder value = new StringBuilder();
				String name = "";					
				ArrayList<String> lineValues = new ArrayList<String>();
				HashMap<String,String> info = null;
				while ((currentLine = bufreader.readLine()) != null) 
				{
					if(currentLine.startsWith("businessobject"))
					{
						// Before moving to a new object, the last pending selectable value of the
						// previous object is stored.
						if(name != null && !name.isEmpty())
						{
							if(info.containsKey(name) && !info.get(name).isEmpty())
							{
								value.insert(0, multiValueSeperator );
								value.insert(0, info.get(name));
							}				
							info.put(name,value.toString());
							name = "";
							value.delete(0, value.length());
						}
						// The line after the header is the id line, and its second " = " part is
						// the object ID.
						currentLine = bufreader.readLine();
						lineValues = new ArrayList<String>();
						lineValues.addAll(Arrays.asList(currentLine.split(" \\= ")));
						info = resultsMap.get(lineValues.get(1));
						if(info == null)
						{
							// An ID missing from the first pass means the objects changed between
							// the two queries, so the whole call fails.
							throw new drApplicationException("Failed to find matching result for MQL selectable in retrieved list using " + lineValues.get(1) +" data must have changed mid-query. ");
						}
						// Every requested selectable starts as "", so objects without a value
						// still have the key.
						for(String mqlSelectable : mqlSelectables )
						{
							info.put(mqlSelectable,"");
						}
					}
					else
					{
						boolean matches = Pattern.matches(pattern, currentLine );
						if(matches)
						{
							if(info != null)
							{
								if(name != null && !name.isEmpty())
								{
									// A selectable name seen again for the same object is appended
									// after multiValueSeperator. For example, two from.name lines
									// give "A,B" with the default ",".
									if(info.containsKey(name))
									{
										if(!info.get(name).isEmpty())
										{
											value.insert(0,multiValueSeperator);
											value.insert(0,info.get(name));
										}
									}							
									info.put(name,value.toString());
								}
							}
							value.delete(0, value.length());
							name = "";
							
							lineValues = new ArrayList<String>();
							lineValues.addAll(Arrays.asList(currentLine.split(" \\= ")));
							name = lineValues.get(0);
							name = name.trim();
							
							matches = Pattern.matches(attributePattern, name );
							if(matches)
							{
								// "attribute[" is 10 characters, so this keeps the name inside the
								// brackets. For example, "attribute[Weight]" is stored under
								// "Weight".
								name = name.substring(10, (name.length() - 1));
							}
							
							String seperator = "";
							// Parts after the first are rejoined with " = ", so a value that
							// itself holds " = " is kept whole.
							for(int i=1; i < lineValues.size(); i++)
							{
								value.append(seperator);
								value.append(lineValues.get(i));
								seperator = " = ";
							}
						}
						else
						{
							// A continuation line is appended with its line break restored,
							// keeping multi-line values intact.
							value.append("\n" + currentLine);
						}
					}
				}
				
				// Stores the value still pending when the stream ends.
				if(name != null && !name.isEmpty())
				{
					if(info.containsKey(name))
					{
						if(!info.get(name).isEmpty())
						{
							value.insert(0, multiValueSeperator);
							value.insert(0,info.get(name));
						}
					}				
					info.put(name,value.toString());
				}
				
			}
			catch (IOException ex)
			{
				throw new drApplicationException("Error reading result stream " + ex.getMessage(),ex);
			}
			catch (MatrixException ex) 
			{
				throw new drApplicationException("Failed to run query: " + query + " " + ex.getMessage(),ex);
			}
			finally
			{
				try {
					if(bufreader != null)
						bufreader.close();
				} catch (IOException ex) {
					throw new drApplicationException("Error closing result stream " + ex.getMessage(),ex);
				}
			}
		}
		
		return results;
	}
	
	public ArrayList<HashMap<String, String>> getListOfBusinessObjectsMQLSelectablesFromResultStream( 
			String typePattern, 
			String namePattern, 
			String revisionPattern, 
			String wherePattern, 
			ArrayList<String> mqlSelectables,
			boolean expandType,
			int limit,
			String multiValueSeperator,
			String dumpDelimeter) throws drApplicationException
	{
		
		// Starts with empty collections, so each call returns only the objects this query finds.
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		HashMap<String,HashMap<String,String>> resultsMap = new HashMap<String, HashMap<String,String>>();
		
		return getListOfBusinessObjectsMQLSelectablesFromResultStream(typePattern, namePattern, revisionPattern, wherePattern, mqlSelectables, expandType, limit, multiValueSeperator, dumpDelimeter, results, resultsMap);
		
	}
	
	private ArrayList<HashMap<String, String>> getListOfBusinessObjectsMQLSelectablesFromResultStream( 
			String typePattern, 
			String namePattern, 
			String revisionPattern, 
			String wherePattern, 
			ArrayList<String> mqlSelectables,
			boolean expandType,
			int limit,
			String multiValueSeperator,
			String dumpDelimeter,
			ArrayList<HashMap<String, String>> results,
			HashMap<String,HashMap<String,String>> resultsMap) throws drApplicationException
	{
		
		String query;
		BufferedReader bufreader = null;
		
		// Callers can pass existing collections to merge several queries. Objects already in
		// resultsMap are reused by id and their selectable keys reset to "".
		if(results == null)
		{
			results = new ArrayList<HashMap<String, String>>();
		}
		
		if(resultsMap == null)
		{
			resultsMap = new HashMap<String, HashMap<String,String>>();
		}
		
	
		query = "temp query bus \"" + typePattern + "\" \"" + namePattern + "\" \"" + revisionPattern + "\" ";
		
		if (expandType == false)
		{
			// Without expandType, !expandtype keeps out objects of sub-types of typePattern.
			query += " !expandtype ";
		}
		
		if (!wherePattern.isEmpty())
		{
			// Unlike the two-pass query, the where clause here is always wrapped in single quotes.
			query += "where '" + wherePattern + "'";
		}
		
		if(limit > 0)
		{
			query += " limit " + limit;
		}
		
		query += " select id ";
		
		for (String mqlSelectable : mqlSelectables)
		{
			query += mqlSelectable + " ";
		}
		
		try
		{
			bufreader = new BufferedReader(MQLCommand.runCommandStream(context, query));
				
			String currentLine;
			String pattern = "    (.*) =(?:$| (.*))";
			String attributePattern = "attribute\\[(.*)\\]";
			StringBuilder value = new StringBuilder();
			String name = "";					
			ArrayList<String> lineValues = new ArrayList<String>();
			HashMap<String,String> info = null;
			while ((currentLine = bufreader.readLine()) != null) 
			{
				if(currentLine.startsWith("businessobject"))
				{
					if(name != null && !name.isEmpty())
					{
						if(info.containsKey(name) && !info.get(name).isEmpty())
						{
							value.insert(0, multiValueSeperator );
							value.insert(0, info.get(name));
						}				
						info.put(name,value.toString());
						name = "";
						value.delete(0, value.length());
					}
					currentLine = bufreader.readLine();
					lineValues = new ArrayList<String>();
					lineValues.addAll(Arrays.asList(currentLine.split(" \\= ")));
					
					String id = lineValues.get(1);
					
					// An object not seen before gets a new map holding its id and is appended to
					// results in stream order.
					if(resultsMap.containsKey(id))
					{
						info = resultsMap.get(id);
					}
					else
					{
						info = new HashMap<String,String>();
						info.put("id",id);
						resultsMap.put(id, info);
						results.add(info);
					}
					
					for(String mqlSelectable : mqlSelectables )
					{
						info.put(mqlSelectable,"");
					}
				}
				else
				{
					// Parsing from here on is the same as the second pass of
					// getListOfBusinessObjectsFromResultStream: multi-values joined with the
					// separator, attribute[...] names shortened, continuation lines appended.
					boolean matches = Pattern.matches(pattern, currentLine );
					if(matches)
					{
						if(info != null)
						{
							if(name != null && !name.isEmpty())
							{
								if(info.containsKey(name))
								{
									if(!info.get(name).isEmpty())
									{
										value.insert(0,multiValueSeperator);
										value.insert(0,info.get(name));
									}
								}							
								info.put(name,value.toString());
							}
						}
						value.delete(0, value.length());
						name = "";
						
						lineValues = new ArrayList<String>();
						lineValues.addAll(Arrays.asList(currentLine.split(" \\= ")));
						name = lineValues.get(0);
						name = name.trim();
						
						matches = Pattern.matches(attributePattern, name );
						if(matches)
						{
							name = name.substring(10, (name.length() - 1));
						}
						
						String seperator = "";
						for(int i=1; i < lineValues.size(); i++)
						{
							value.append(seperator);
							value.append(lineValues.get(i));
							seperator = " = ";
						}
					}
					else
					{
						value.append("\n" + currentLine);
					}
				}
			}
			
			// Stores the value still pending when the stream ends.
			if(name != null && !name.isEmpty())
			{
				if(info.containsKey(name))
				{
					if(!info.get(name).isEmpty())
					{
						value.insert(0, multiValueSeperator);
						value.insert(0,info.get(name));
					}
				}				
				info.put(name,value.toString());
			}
			
		}
		catch (IOException ex)
		{
			throw new drApplicationException("Error reading result stream " + ex.getMessage(),ex);
		}
		catch (MatrixException ex) 
		{
			throw new drApplicationException("Failed to run query: " + query + " " + ex.getMessage(),ex);
		}
		finally
		{
			try {
				if(bufreader != null)
					bufreader.close();
			} catch (IOException ex) {
				throw new drApplicationException("Error closing result stream " + ex.getMessage(),ex);
			}
		}
		
		
		return results;
	}
		
	private HashMap<String,String> buildMapFromResult(StringBuilder result, ArrayList<String> attributes, String dumpDelimeter )
	{
		HashMap<String,String> resultItem = new HashMap<String, String>();
		int i = 0;
		ArrayList<String> resultList = new ArrayList<String>();
		
		
		//remove record separator
		result.delete(result.indexOf(getRecordSeparator()), result.length());
		String resultString = result.toString();
		
		if(resultString != null && !resultString.isEmpty())
		{
			// split takes a regular expression, so "|" is escaped. Any other delimiter is passed
			// to split as given.
			if(dumpDelimeter.equals("|"))
			{
				dumpDelimeter = "\\|";
			}
			resultList.addAll(Arrays.asList(resultString.split(dumpDelimeter)));
		}
		
		// split drops trailing empty fields, so missing fields are padded with "". For example,
		// "Part|P1|A|123|" with names [type, name, revision, id, Weight] gives Weight "".
		while(attributes.size() > resultList.size())
		{
			resultList.add(""); 
		}
		i=0;
		// Names and fields are paired by position, and fields beyond the number of names are
		// ignored.
		for(String attributeName : attributes)
		{
			String attributeValue =  resultList.get(i);
			resultItem.put(attributeName, attributeValue); 
			i++;
		}
		return resultItem;
		
	}
	
	public String getNameFromSymbolicName(String symbolicName) throws drApplicationException 
	{		
		ArrayList<String> values = new ArrayList<String>();
		if(symbolicName != null && !symbolicName.isEmpty())
		{
			// The text before the first underscore chooses the admin type. For example,
			// "type_Part" is looked up as a type.
			values.addAll(Arrays.asList(symbolicName.split("_")));
			if(values.size() > 1)
			{
				String adminTypeString = values.get(0);
				if(drAdminTypesEnum.isAdminType(adminTypeString))
				{
					drAdminTypesEnum adminType = drAdminTypesEnum.fromString(adminTypeString);
					return getNameFromSymbolicName(symbolicName, adminType );
				}
				else
				{
					// Input with no underscore or with an unknown prefix is returned unchanged, so
					// plain names pass through.
					return symbolicName;
				}
			}
			else
			{
				return symbolicName;
			}
		}
		else
		{
			return symbolicName;
		}
	}
	
	public String getNameFromSymbolicName(String symbolicName, drAdminTypesEnum adminType ) 			
			throws drApplicationException {

		
		String val;
		ArrayList<String> vals = new ArrayList<String>();
		String returnVal = "";
		if ((symbolicName != null) && (!symbolicName.isEmpty())) {
			
			String adminTypeText;
			// attribute and webform are mapped to the shorter words used in the " to <type> "
			// marker and the list fallback below; other types use their enum text.
			if( adminType == drAdminTypesEnum.attribute)
			{
				adminTypeText = "att";
			}
			else if(adminType == drAdminTypesEnum.webform )
			{
				adminTypeText = "form";
			}
			else
			{
				adminTypeText = adminType.getText();
			}
			
			// The property dump is split on " to <type> ". Exactly two parts means found, and the
			// second part is the real name; for example, "... to type Part" gives "Part".
			String seperator = " to " + adminTypeText.toLowerCase() + " ";
			try {
				val = getResultFromMQLCommand("print program eServiceSchemaVariableMapping.tcl select property[" + symbolicName + "] dump;");
			} catch (MatrixException ex) {
				throw new drApplicationException("Problem occured running symbolic name lookup " + ex.getMessage(), ex);
			}
			if (val != null) {
				vals.addAll(Arrays.asList(val.split(seperator)));
				if (vals.size() == 2) {
					returnVal = vals.get(1);
				}
			}

			if (adminType != null) {
				// Fallback: if an admin object named exactly like the symbolic name exists, that
				// name itself is returned. Tables need the system keyword in the list command.
				if (returnVal == null || returnVal.isEmpty()) {
					try {
						if (adminType == drAdminTypesEnum.table) {
							val = getResultFromMQLCommand("list " + adminTypeText + " system " + symbolicName, false);
						} else {
							val = getResultFromMQLCommand("list " + adminTypeText + " " + symbolicName, false);
						}
					} catch (MatrixException ex) {
						throw new drApplicationException("Problem occured doing admin object name lookup. " + ex.getMessage(), ex);
					}
					if (val != null && !val.isEmpty()) {
						returnVal = symbolicName;
					}
				}
			}

		}
		// Returns "" when neither the schema mapping nor the fallback finds a match.
		return returnVal;
	}
	
	public String getPropertyValue(String adminObjectName, String propertyName, drAdminTypesEnum adminType) throws drApplicationException
	{
		String adminTypeText = adminType.getText();
		String mqlCommand = "";
		// Tables are system objects in MQL, so their print command needs the system keyword.
		if(adminType == drAdminTypesEnum.table)
		{
			mqlCommand = "print "+ adminTypeText + " '" + adminObjectName + "' system select property[" + propertyName + "].value dump";
		}
		else
		{
			mqlCommand = "print " + adminTypeText + " '" + adminObjectName + "' select property[" + propertyName + "].value dump";
		}
		// Returns the trimmed dump of the property value, or "" when the property is not set.
		try {
			return getResultFromMQLCommand(mqlCommand);
		} catch (MatrixException ex) {
			throw new drApplicationException("Property occured getting property value using " + mqlCommand + ". Error: " + ex.getMessage(), ex );
		}
	}
	
	public String getSymbolicNameForName(String adminObjectName, drAdminTypesEnum adminType) throws drApplicationException{
		return getSymbolicNameForName(adminObjectName, adminType,false);
	}
	
	public String getSymbolicNameForName(String adminObjectName, drAdminTypesEnum adminType, boolean throwExceptionsIfNoSymblicName) throws drApplicationException{
		
		String adminTypeText = adminType.getText();
		String mqlCommand = "";
		// Lists every property pointing at the admin object. Tables add system, and webforms use
		// the form keyword.
		if(adminType == drAdminTypesEnum.table)
		{
			mqlCommand = "list property to " + adminTypeText + " '" + adminObjectName + "' system";
		}
		else if (adminType == drAdminTypesEnum.webform)
		{
			mqlCommand = "list property to form '" + adminObjectName + "'";
		}
		else
		{
			mqlCommand = "list property to " + adminTypeText + " '" + adminObjectName + "'";
		}
		ArrayList<String> propertyList = null;
		try {
			propertyList = getResultFromMQLCommandAsList(mqlCommand);
		} catch (MatrixException ex) {
			// MQL errors are ignored unless the caller asks for exceptions, and the loop below
			// then sees no lines.
			if(throwExceptionsIfNoSymblicName)
			{
				throw new drApplicationException("Problem occured running symbolic name lookup " + ex.getMessage(), ex);
			}
		}
		if(propertyList != null && !propertyList.isEmpty())
		{
			for (String propertyLineString : propertyList) {
				
				ArrayList<String> propertyLineList = new ArrayList<String>();
				if (propertyLineString != null && !propertyLineString.isEmpty()) {
					propertyLineList.addAll(Arrays.asList(propertyLineString.split(" ")));
					// Lines with fewer than seven space-separated words are skipped.
					if (propertyLineList.size() >= 7) {
						
						// word 0 is the symbolic name, words 2 and 3 are the type and name
						// of the admin object holding the property
						
						String adminToType = propertyLineList.get(2);
						String adminToName = propertyLineList.get(3);
						
						if( (adminToType != null && !adminToType.isEmpty()) && (adminToName != null && !adminToName.isEmpty()) ) {
							if(adminToName.equalsIgnoreCase("eServiceSchemaVariableMapping.tcl") && adminToType.equalsIgnoreCase("program") ) {
								return propertyLineList.get(0);
							}
						}
					}
				}
			}
		}
		// When nothing is found, the result is "" or an exception, depending on the flag.
		if(throwExceptionsIfNoSymblicName)
		{
			throw new drApplicationException("No symbolic name found for " + adminTypeText + " " + adminObjectName ); 
		}
		else
		{
			log.debug("No symbolic name found for " + adminTypeText + " " + adminObjectName);
			return "";
		}
		
	}

	/*
	 * MQL Evaluation routines
	 */
	
	public ArrayList<String> getResultFromMQLCommandAsList(String mqlCommand) throws drApplicationException, MatrixException 
	{
		// Splits on line breaks and does not treat an empty result as an error.
		return getResultFromMQLCommandAsList(mqlCommand, false);
	}
	
	public ArrayList<String> getResultFromMQLCommandAsList(String mqlCommand, boolean throwExceptionIfBlank)
			throws drApplicationException, MatrixException {
		return getResultFromMQLCommandAsList(mqlCommand, "\n", throwExceptionIfBlank);
	}

	public ArrayList<String> getResultFromMQLCommandAsList(String mqlCommand, String seperator, boolean throwExceptionIfBlank)
			throws drApplicationException, MatrixException {
		String strRes = "";
		ArrayList<String> results = new ArrayList<String>();
		strRes = getResultFromMQLCommand(mqlCommand, throwExceptionIfBlank);
		if (strRes != null && !strRes.isEmpty()) {
			// The -1 limit keeps empty fields between separators. The result was already trimmed,
			// so a final line break does not add an empty entry, and an empty result gives an
			// empty list.
			results.addAll(Arrays.asList(strRes.split(seperator, -1)));
		}
		return results;
	}
	
	public String getResultFromMQLCommand(String mqlCommand, boolean throwExceptionIfBlank) throws drApplicationException, MatrixException {
		
		String ignore = null;
		return getResultFromMQLCommand(mqlCommand, throwExceptionIfBlank, ignore);
	}
	
	public String getResultFromMQLCommand(String mqlCommand, boolean throwExceptionIfBlank, String ignoreWarningErrorMessage) throws drApplicationException, MatrixException {
		
		ArrayList<String> ignoreWarningErrorMessages = null;
		
		// A null or empty ignore text means no message is ignored.
		if(ignoreWarningErrorMessage != null)
		{
			if(!ignoreWarningErrorMessage.isEmpty() )
			{
				ignoreWarningErrorMessages = new ArrayList<String>();
				ignoreWarningErrorMessages.add(ignoreWarningErrorMessage);
			}
		}
		
		return getResultFromMQLCommand(mqlCommand, throwExceptionIfBlank, ignoreWarningErrorMessages);
	}
	
	public String getResultFromMQLCommand(String mqlCommand, boolean throwExceptionIfBlank, ArrayList<String> ignoreWarningErrorMessages) throws drApplicationException, MatrixException {
	
		MQLCommand command = new MQLCommand();
		String strRes = "";
		String err = "";
		StringBuilder strMQL = new StringBuilder();
		
		strMQL.append(mqlCommand);
		if(!isTraceDisabled())
		{
			log.trace("MQL>" + strMQL.toString());
		}
		
		// One MQLCommand per call, opened on the current context and closed in finally even when
		// the command fails.
		command.open(context);
		try
		{
			command.executeCommand(context, strMQL.toString());
			
			err = command.getError();
			// MQL reports failure through getError rather than by throwing. Any non-empty error
			// text fails the call unless it contains one of the ignore texts.
			if(err != null && !err.isEmpty())
			{
				boolean reportError = true;
				
				if(ignoreWarningErrorMessages != null)
				{
					if(!ignoreWarningErrorMessages.isEmpty())
					{
						log.debug("testing error message to see if it can be ignored");
						for(String ignoreWarningErrorMessage : ignoreWarningErrorMessages)
						{
							if(err.contains(ignoreWarningErrorMessage))
							{
								// A match only clears the error; the result is still read and
								// returned as usual.
								reportError = false;
								log.error("Match found! error can be ignored:" + err);
							}
						}
					}
				}
				if(reportError)
				{
					throw new drApplicationException("Error occured running MQL statement " + mqlCommand + ": " + err + ". User " + context.getUser());
				}
			}
			// The result is trimmed, so trailing line breaks from MQL never reach callers.
			strRes = command.getResult().trim();
			if(!isTraceDisabled())
			{
				log.trace("MQL Result> " + strRes);
			}
		}
		catch (Exception e) 
		{
			throw new drApplicationException(e.getMessage(), e);
		}
		finally{
			command.close(context);
		}

		// The blank check runs after close, and its message includes any ignored error text.
		if (strRes.isEmpty() && throwExceptionIfBlank) {
			throw new drApplicationException("no results returned, error=" + err );
		}

		return strRes;
	}
	
	public StringBuilder getResultFromMQLCommandStreamAsStringBuilder(String mqlCommand) throws drApplicationException {
		String currentLine;
		StringBuilder strMQL = new StringBuilder();
		strMQL.append(mqlCommand);
		StringBuilder builder1 = new StringBuilder();
		BufferedReader br = null;
        try {
            if(!isTraceDisabled())
            {
            	log.trace("MQL>" + mqlCommand);
            }
            
            // Streams the output line by line, so large results need not fit in one MQLCommand
            // result.
            br = getResultFromMQLCommandStreamAsReader(mqlCommand);
            while ((currentLine = br.readLine()) != null) {
            	builder1.append(currentLine + "\n");
            }
            //remove last line break
            if(builder1.length() > 0)
            {
            	if(builder1.lastIndexOf("\n") == builder1.length() - 1 )
            	{
            		builder1.replace(builder1.lastIndexOf("\n"), builder1.length(), "");
            	}
            }
            return builder1;
		} catch (Exception e) {
			throw new drApplicationException(e.getMessage(), e);
		
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				throw new drApplicationException(e.getMessage(), e);
			}
		}
	}
	
	
	public ArrayList<String> getResultFromMQLCommandStreamAsList(String mqlCommand) throws drApplicationException {

		StringBuilder strMQL = new StringBuilder();
		strMQL.append(mqlCommand);

		ArrayList<String> results = new ArrayList<String>();
		BufferedReader br = null;
		String currentLine;
		try {

			// One entry per output line, with no trimming and no empty-line filtering.
			br = getResultFromMQLCommandStreamAsReader(mqlCommand);

			while ((currentLine = br.readLine()) != null) {
				results.add(currentLine);
			}

			return results;
		} catch (Exception e) {
			throw new drApplicationException(e.getMessage() + ". MQL Command = " + mqlCommand, e);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				// A close failure is only logged, so lines already read are still returned.
				log.error("Failed to close MQL Command Stream buffer reader: " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * The caller owns the returned reader and must close it.
	 */
	public BufferedReader getResultFromMQLCommandStreamAsReader(String mqlCommand) throws MatrixException, drApplicationException
	{
		StringBuilder strMQL = new StringBuilder();
		strMQL.append(mqlCommand);
		try
		{
			return new BufferedReader(MQLCommand.runCommandStream(context, strMQL.toString()));
		}
		catch (Exception e) 
		{
			throw new drApplicationException(e.getMessage(), e);
		}
	}
	
	public String getResultFromMQLCommand(String mqlCommand) throws drApplicationException, MatrixException {	
		// No blank check, no ignore texts, trimmed result.
		return getResultFromMQLCommand(mqlCommand, false);	
	}
	
	
	public boolean getResultFromMQLCommandAsBoolean(String mqlCommand) throws drApplicationException {	
		return getResultFromMQLCommandAsBoolean(mqlCommand, false);	
	}
	
	public boolean getResultFromMQLCommandAsBoolean(String mqlCommand, boolean throwExceptionIfBlank) throws drApplicationException {
		try {
			String mqlResult = getResultFromMQLCommand(mqlCommand, throwExceptionIfBlank);
			// Boolean.parseBoolean ignores case, so "TRUE" gives true, while empty or any other
			// text gives false.
			return Boolean.parseBoolean(mqlResult);
		} catch (MatrixException ex) {
			throw new drApplicationException(ex.getMessage(), ex );
		}
	}
	
	/*
	 * Object Generators from drV6Tools
	 */
	public String findObjectGeneratorForTypeAndGetNextName(String typeName) throws drApplicationException
	{
		// Defaults to generating a fallback name when no generator is found.
		return findObjectGeneratorForTypeAndGetNextName(typeName, true);
	}
	
	public String findObjectGeneratorForTypeAndGetNextName(String typeName, boolean ifNotFoundCreateSystemCalculatedName) throws drApplicationException
	{
		String nextName = "";
		
		boolean pushedContext = false;
		// Reading generators may need more access than the user has, so the context is pushed to
		// the user agent. It is popped in finally only if this call pushed it.
		if(isContextPushed() == false)
		{
			PushContext();
			pushedContext = true;
		}
		try
		{
			dreServiceObjectGenerator foundObjectGeneratorForType = findObjectGeneratorForType(typeName);		
			if(foundObjectGeneratorForType != null)
			{
				nextName = foundObjectGeneratorForType.getNextName();
			}
			else if(ifNotFoundCreateSystemCalculatedName)
			{
				// Fallback name is the type name, a dash and the current time in milliseconds,
				// e.g. "Part-" followed by those digits.
				nextName = typeName + "-" + System.currentTimeMillis();
			}
		}
		catch (drApplicationException e)
		{
			throw e;
		}
		finally
		{
			if(pushedContext)
			{
				PopContext();
			}
		}
		return nextName;
	}
	
	public ArrayList<dreServiceObjectGenerator> findObjectGeneratorsForType(String typeName) throws drApplicationException
	{
		//look up type, followed by its parent types to find object generator
		// find type using symbolic name
		drBusinessType typeObj = getBusinessType(typeName);
		String symbolicName = typeObj.getSymbolicName();
		ArrayList<dreServiceObjectGenerator> findObjectGeneratorsUsingName = findObjectGeneratorsUsingName(symbolicName);
		if(findObjectGeneratorsUsingName != null && !findObjectGeneratorsUsingName.isEmpty())
		{
			return findObjectGeneratorsUsingName;
		}
		else
		{
			String parentType = typeObj.getParent();
			if(parentType != null && !parentType.isEmpty())
			{
				return findObjectGeneratorsForType(parentType);
			}
			else
			{
				return null;
			}
		}
	}
	
	public ArrayList<dreServiceObjectGenerator> findObjectGeneratorsUsingName(String name) throws drApplicationException
	{
		try
		{
			// Matches every revision of "eService Object Generator" objects with that name.
			ArrayList<String> listOfBusinessObjectIDs = getListOfBusinessObjectIDs("eService Object Generator", name, "*");
			
			if (listOfBusinessObjectIDs != null && listOfBusinessObjectIDs.size() > 0)
			{
				//valid id found
				ArrayList<dreServiceObjectGenerator> objectGeneratorsForType = new ArrayList<dreServiceObjectGenerator>();
				for(String objectID : listOfBusinessObjectIDs)
				{
					dreServiceObjectGenerator objectGeneratorForType = new dreServiceObjectGenerator(this, objectID);
					objectGeneratorsForType.add(objectGeneratorForType);
				}
				return objectGeneratorsForType;
			}
			else
			{
				// Returns null rather than an empty list when nothing matches, and callers test
				// for null.
				return null;
			}
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException("Pronlem occured getting object generator with name " + name + ": " + ex.getMessage(), ex);
		}
	}
	
	public dreServiceObjectGenerator findObjectGeneratorForType(String typeName) throws drApplicationException
	{
		ArrayList<dreServiceObjectGenerator> objectGeneratorsForType = findObjectGeneratorsForType(typeName);
		if(objectGeneratorsForType != null && objectGeneratorsForType.size() > 0)
		{
			// When several generators match, only the first one found is used.
			return objectGeneratorsForType.get(0);
		}
		else
		{
			return null;
		}
	}
	
	/*
	 * Escape mail send
	 */
	public void sendMail(String toUser, String subject, String message, String objectId)  throws drApplicationException
	{
		try
		{
			drBusinessObject currentObject = null;
			// A null or empty ID sends mail with no object attached and no link.
			if(objectId != null && !objectId.isEmpty())
			{
				currentObject = new drBusinessObject(this, objectId);
			}
			
			sendMail(toUser, subject, message, null, null, currentObject, null, null, null );
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException("Problem occured sending mail: " + ex.getMessage(), ex);
		}
	}
	public void sendMail(
			String toUser,
			String subject,
			String message,
			drBusinessObject sourceObject,
			drBusinessObject parentObject,
			drBusinessObject currentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject
			)  throws drApplicationException
	{
		try
		{
			String busIDDetails = "";
			HashMap<String, String> specialValues = new HashMap<String, String>();
			String objectURL;
			
			if (currentObject != null) 
			{
				busIDDetails = "bus " + currentObject.getObjectID();

				// Link building depends on the base URL. One ending in ".jsp" gets
				// "?objectId=<id>"; one ending in "/" gets
				// "common/emxNavigator.jsp?objectId=<id>"; otherwise
				// "/common/emxNavigator.jsp?objectId=<id>" is added.
				if (getNotificationBaseURL() != null && !getNotificationBaseURL().isEmpty())
				{
					if(getNotificationBaseURL().toLowerCase().endsWith(".jsp")) {
						objectURL = getNotificationBaseURL() + "?objectId=" + currentObject.getObjectID();
					}
					else if (getNotificationBaseURL().toLowerCase().endsWith("/")) {
						objectURL = getNotificationBaseURL() + "common/emxNavigator.jsp?objectId=" + currentObject.getObjectID();
					}
					else {
						objectURL = getNotificationBaseURL() + "/common/emxNavigator.jsp?objectId=" + currentObject.getObjectID();
					}

					// If the message mentions objectURL, the link is supplied as a special value
					// for ${objectURL}; otherwise it is appended to the end of the message.
					if (message.contains("objectURL")) {
						specialValues.put("objectURL", objectURL);
					}
					else {
						message += "\n\n" + objectURL + "\n";
					}
				}
			}

			// Tokens are substituted before escaping, so substituted values are escaped too and
			// cannot break the single-quoted MQL strings.
			subject = parseText(subject, currentObject);
			subject = drUsefulFunctions.addEscapeCharacters(subject);
			message = parseText(message, currentObject, specialValues);
			message = drUsefulFunctions.addEscapeCharacters(message);

			toUser = buildUserList(toUser);

			// Attaching the object with "bus <id>" ties the mail to it. The recipient list comes
			// from buildUserList.
			String mqlCommand = "escape send mail " + busIDDetails + " to " + toUser + " subject '" + subject + "' text '" + message + "'";
			executeMQLCommand(mqlCommand);
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException("Problem occured sending mail: " + ex.getMessage(), ex);
		}
	}
	
	private String buildUserList(String userName) throws drApplicationException {
		// users separated by | or , are each quoted and joined with commas
		try {
			String tempUser;
			ArrayList<String> users = new ArrayList<String>();

			// A "|" separator is checked before ",". For example, "userA, userB" gives
			// "'userA','userB'", with quotes removed from and each name trimmed.
			if (userName.contains("|")) {
				users.addAll(Arrays.asList(userName.split("\\|")));
			} else if (userName.contains(",")) {
				users.addAll(Arrays.asList(userName.split("\\,")));
			} else {
				// A single name that already ends in a quote is returned as is, and otherwise it
				// is wrapped in single quotes.
				if (userName.endsWith("'") || userName.endsWith("\"")) {
					return userName;
				}
				return "'" + userName + "'";
			}
			StringBuilder val = new StringBuilder();

			for (String user : users) {
				tempUser = user.replace("'", "");
				if (!tempUser.trim().isEmpty()) {
					val.append("'").append(tempUser.trim()).append("'");
					// The comma is decided by the list position of the entry. Blank entries add no
					// name, so the separators follow the entries that are kept.
					if (users.indexOf(user) != users.size() - 1) {
						val.append(",");
					}

				}
			}

			userName = val.toString();
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured building mail user list: " + ex.getMessage(), ex);
		}
		return userName;
	}

	/**
	 * Create select statement
	 */
	public String createSelectStatement(String typeName, boolean retrieveBasics, boolean retrieveAllAttributes, ArrayList<String> attributes, ArrayList<String> selectables, boolean retrieveFileDetails) throws drApplicationException {
		StringBuilder stringBuilder = new StringBuilder(" select ");
		String seperator = " ";
		// Example: basics true and attributes [Weight] give " select type name revision vault
		// description owner policy current attribute[Weight]".
		if (retrieveBasics) {
			stringBuilder.append("type name revision vault description owner policy current");
		}
		
		// An explicit attribute list takes precedence, and attribute[*] is used only when no list
		// is given.
		if (attributes != null && !attributes.isEmpty()) {
			for (String attribute : attributes) {
				stringBuilder.append(seperator);
				stringBuilder.append("attribute[");
				stringBuilder.append(attribute);
				stringBuilder.append("]");
			}
		} else if (retrieveAllAttributes) {
			stringBuilder.append(seperator);
			stringBuilder.append("attribute[*]");
		}

		if (selectables != null && !selectables.isEmpty()) {
			for (String selectable : selectables) {
				stringBuilder.append(seperator);
				stringBuilder.append(selectable);
			}
		}

		// Adds each format and its file names to the select.
		if (retrieveFileDetails) {
			stringBuilder.append(seperator);
			stringBuilder.append("format format.file.name");
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Create relationship select statement
	 */
	public String createRelationshipSelectStatement(String typeName, boolean retrieveAllAttributes, ArrayList<String> attributes, ArrayList<String> selectables ) throws drApplicationException {
		StringBuilder stringBuilder = new StringBuilder(" select ");
		String seperator = " ";
		// Relationship selects always start with type and name; the attribute and selectable rules
		// match createSelectStatement.
		stringBuilder.append("type name");
		
		if (attributes != null && !attributes.isEmpty()) {
			for (String attribute : attributes) {
				stringBuilder.append(seperator);
				stringBuilder.append("attribute[");
				stringBuilder.append(attribute);
				stringBuilder.append("]");
			}
		} else if (retrieveAllAttributes) {
			stringBuilder.append(seperator);
			stringBuilder.append("attribute[*]");
		}

		if (selectables != null && !selectables.isEmpty()) {
			for (String selectable : selectables) {
				stringBuilder.append(seperator);
				stringBuilder.append(selectable);
			}
		}

		return stringBuilder.toString();
	}
	
	/**
	 * Execute MQL Command
	 */
	public void executeMQLCommand(String mqlCommand) throws MatrixException, drApplicationException {
		// Unlike getResultFromMQLCommand, this has no ignore list, discards the result and always
		// writes the trace line.
		MQLCommand command = new MQLCommand();
		String err = "";
		StringBuilder strMQL = new StringBuilder();
		strMQL.append(mqlCommand);

		log.trace("MQL>" + strMQL.toString());
		command.open(context);
		try {

			command.executeCommand(context, strMQL.toString());
			err = command.getError();
			// Any error text fails the call. The exception is rethrown as is so its message is not
			// wrapped twice.
			if (err != null && !err.isEmpty()) {
				throw new drApplicationException("Error occured running MQL statement " + mqlCommand + ": " + err + ". User " + context.getUser() );
			}
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e) {
			throw new drApplicationException(e.getMessage(), e);
		} finally {
			command.close(context);
		}
	}
	
	/**
	 * Text Parsing
	 * 
	 */
	
	public static String parseTextPattern() {
		// Matches a ${...} token whose body uses only the listed characters. Braces are not
		// allowed inside, so tokens cannot nest; for example, "Name: ${o:name}" yields the token
		// "${o:name}".
		return "(\\$\\{[a-zA-Z0-9\\s\\-\\|_:~&@#£%=<>,;/\\*\\?\\+\\[\\]\\.\\(\\)\\\"\\'\\^\\\\]*\\})";
	}
	
	public String parseText(String textToBeParsed, drBusinessObject currentObject) throws drApplicationException
	{
		// Only the current object is supplied, so tokens for source, parent, relationship, to and
		// from objects give "" and are logged.
		return parseText(textToBeParsed, null, null, currentObject, null, null, null);
	}
	
	public String parseText(String textToBeParsed, drBusinessObject currentObject, HashMap<String,String> specialValues) throws drApplicationException
	{
		return parseText(textToBeParsed, null, null, currentObject, null, null, null, specialValues);
	}
	
	public String parseText(String textToBeParsed, drToolsRunOnObject runOnObject) throws drApplicationException
	{
		return parseText(textToBeParsed, runOnObject, null);
	}
	
	public String parseText(String textToBeParsed, drToolsRunOnObject runOnObject, HashMap<String,String> specialValues) throws drApplicationException
	{
		// Takes every object from the run-on holder. A null holder fails here with no null check.
		return parseText(textToBeParsed,
				runOnObject.getSourceObject(), 
				runOnObject.getParentObject(), 
				runOnObject.getCurrentObject(),
				runOnObject.getRelationship(),
				runOnObject.getToObject(),
				runOnObject.getFromObject(),
				specialValues
				);
	}
	
	public String parseText(String textToBeParsed, 
			drBusinessObject sourceObject, 
			drBusinessObject parentObject, 
			drBusinessObject currentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject
			) throws drApplicationException
	{
		return parseText(textToBeParsed, sourceObject,parentObject, currentObject, relationship, toObject, fromObject, null);
	}
	
	public String parseText(String textToBeParsed, 
							drBusinessObject sourceObject, 
							drBusinessObject parentObject, 
							drBusinessObject currentObject,
							drRelationshipObject relationship,
							drBusinessObject toObject,
							drBusinessObject fromObject,
							HashMap<String,String> specialValues
							) throws drApplicationException
	{
		try
		{
			// Null or empty text is returned unchanged.
			if(textToBeParsed != null && !textToBeParsed.isEmpty() )
			{
				Pattern p = Pattern.compile(parseTextPattern());
				Matcher m = p.matcher(textToBeParsed);
				// The matcher scans the original text, while replacements go into textToBeParsed.
				// Because replace swaps every copy of a token, a repeated token is resolved again
				// but finds nothing left to replace.
				while (m.find()) 
				{
					String match = m.group();
					// Removes every $, { and } from the token. For example, "${o:name~upper}"
					// becomes "o:name~upper".
					String matchDetails = match.replaceAll("[\\$\\{\\}]", "");
					String attributeName = matchDetails;
					String value = "";
					String formatString = "";
					
					// A single "~" splits the token into the value reference and a format string.
					// With more than one "~" the whole token is kept as the name.
					if(attributeName.contains("~"))
					{
						ArrayList<String> attributeNameValues = new ArrayList<String>();
						attributeNameValues.addAll(Arrays.asList(attributeName.split("~")));
						if(attributeNameValues.size() == 2)
						{
							attributeName = attributeNameValues.get(0);
							formatString = attributeNameValues.get(1);
						}
					}
					
					// A "source:name" reference must have exactly two parts, or parsing fails. The
					// source word is matched by prefix without regard to case, and the first
					// matching branch wins.
					if(attributeName.contains(":"))
					{
						ArrayList<String> attributeNameValues = new ArrayList<String>();
						attributeNameValues.addAll(Arrays.asList(attributeName.split(":")));
						if(attributeNameValues.size() == 2)
						{
							String valueFrom = attributeNameValues.get(0);
							String valueAttributeName = attributeNameValues.get(1);
							
							valueFrom = valueFrom.toLowerCase();
							if(valueFrom.startsWith("o"))
							{
								// For object values, a special value stored under the full
								// "o:name" reference is used before the current object's own
								// value.
								if(specialValues != null && specialValues.containsKey(attributeName))
								{
									value = specialValues.get(attributeName);
								}
								else if(currentObject != null) {
									value = currentObject.getValue(valueAttributeName);
								}
								else {
									log.debug("Unable to map object attribute " + valueAttributeName + " to query " + textToBeParsed + " as current object is null");
								}
							}
							else if(valueFrom.startsWith("l"))
							{
								// Example: "${l:myKey}" gives getLookupValue("myKey"), or "" when
								// the key is not set.
								value = getLookupValue(valueAttributeName);
							}
							else if(valueFrom.startsWith("mqlsel"))
							{
								if(currentObject != null)
								{
									value = currentObject.getValueUsingMQLSelectable(valueAttributeName);
								}
								else {
									log.debug("Unable to map object MQL Selectable " + valueAttributeName + " to query " + textToBeParsed + " as current object is null");
								}
							}
							else if(valueFrom.startsWith("mqlcom"))
							{
								try {
									value = getResultFromMQLCommand(valueAttributeName, false);
								} catch (MatrixException ex) {
									throw new drApplicationException("Problem occured running MQL command " + valueAttributeName + " for text parsing in setting value " + textToBeParsed + ". Error: " + ex.getMessage(), ex);
								}
							}
							else if(valueFrom.startsWith("p"))
							{
								if(parentObject != null)
								{
									value = parentObject.getValue(valueAttributeName);
								}
								else {
									log.debug("Unable to map parent attribute " + valueAttributeName + " to query " + textToBeParsed + " as parent object is null");
								}
							}
							else if(valueFrom.startsWith("rel"))
							{
								if(relationship != null)
								{
									value = relationship.getValue(valueAttributeName);
								}
								else {
									log.debug("Unable to map relationship attribute " + valueAttributeName + " to query " + textToBeParsed + " as relationship object is null");
								}
							}
							else if(valueFrom.startsWith("t"))
							{
								if(toObject != null)
								{
									value = toObject.getValue(valueAttributeName);
								}
								else {
									log.debug("Unable to map to object attribute " + valueAttributeName + " to query " + textToBeParsed + " as to object is null");
								}
							}
							else if(valueFrom.startsWith("f"))
							{
								if(fromObject != null)
								{
									value = fromObject.getValue(valueAttributeName);
								}
								else {
									log.debug("Unable to map from object attribute " + valueAttributeName + " to query " + textToBeParsed + " as from object is null");
								}
							}
							else if(valueFrom.startsWith("s"))
							{
								if(sourceObject != null)
								{
									value = sourceObject.getValue(valueAttributeName);
								}
								else {
									log.debug("Unable to map source object attribute " + valueAttributeName + " to query " + textToBeParsed + " as source object is null");
								}
							}
							else if(valueFrom.equals("version"))
							{
								if(currentObject != null)
								{
									// The version or master object of a document is read through
									// drDocumentObject. On any error the value comes from the
									// current object instead.
									try
									{
										drDocumentObject cmdObj = new drDocumentObject(this, currentObject);
										drBusinessObject versionObj = cmdObj.getVersionBusinessObject();
										value = versionObj.getValue(valueAttributeName);
									}
									catch (Exception ex)
									{
										log.error("Problem occured getting value from version object. Retrieving from currnet object instead", ex);
										value = currentObject.getValue(valueAttributeName);
									}
								}
								else {
									log.debug("Unable to map source version object attribute " + valueAttributeName + " to query " + textToBeParsed + " as current object is null");
								}
							}
							else if(valueFrom.equals("master"))
							{
								if(currentObject != null)
								{
									try
									{
										drDocumentObject cmdObj = new drDocumentObject(this, currentObject);
										drBusinessObject versionObj = cmdObj.getMainBusinessObject();
										value = versionObj.getValue(valueAttributeName);
									}
									catch (Exception ex)
									{
										log.error("Problem occured getting value from master object. Retrieving from currnet object instead", ex);
										value = currentObject.getValue(valueAttributeName);
									}
								}
								else {
									log.debug("Unable to map source version object attribute " + valueAttributeName + " to query " + textToBeParsed + " as current object is null");
								}
							}
							else if(valueFrom.startsWith("req"))
							{
								value = getRequestParameterValue(valueAttributeName);
							}
							else if(valueFrom.equals("rpe"))
							{
								// "rpe" must match exactly and reads a non-global MQL environment
								// variable.
								value = getEnvironmentVariable(valueAttributeName);
							}
							else if(valueFrom.startsWith("userb"))
							{
								value = getCurrentUserBusinessObject().getValue(valueAttributeName);
							}
							else if(valueFrom.startsWith("usera"))
							{
								value = getCurrentUserAdminObjectValue(valueAttributeName);
							}
							else if(valueFrom.equals("jpo"))
							{
								// The part after the colon names "program.method", or just a
								// program, and all context objects are passed on to the JPO.
								value = getValueFromJPO( valueAttributeName , sourceObject, parentObject, currentObject, relationship, toObject, fromObject, specialValues );
							}
							else
							{
								log.error("Unable parse value as 'value from' key value is not recognised. Value = '" + valueFrom + "'");
							}
						}
						else
						{
							throw new drApplicationException("Problem occured parsing query " + textToBeParsed + " value " + attributeName + " does not consist of two parts 'from:name'");
						}
					}
					else if(specialValues != null && specialValues.containsKey(attributeName))
					{
						value = specialValues.get(attributeName);
					}
					else if(attributeName.equalsIgnoreCase("new_guid"))
					{
						value = drCommonUtils.createUUID();
					}
					else if(attributeName.equalsIgnoreCase("now"))
					{
						Date dateVal = new Date();
						value = getDateFormat().format(dateVal);
					}
					else if(currentObject != null)
					{
							value = currentObject.getValue(attributeName);
					}
					else
					{
						log.error("Parse value: current object and special values do not contain " + attributeName);
						value = "";
					}
					
					//check if format string needs applied
					if(formatString != null && !formatString.isEmpty())
					{
						// The format string is split on ":". The first part picks the operation,
						// and the rest are arguments.
						ArrayList<String> formatStringValues = new ArrayList<String>();
						formatStringValues.addAll(Arrays.asList(formatString.split(":")));
						String format = formatStringValues.get(0);
						format = format.toLowerCase();
						
						if(format.equalsIgnoreCase("date"))
						{
							// Date formats rejoin the remaining parts with ":", so patterns such
							// as "HH:mm" survive the split.
							formatStringValues.remove(0);
							format = drUsefulFunctions.joinArrayList(formatStringValues, ":");
							value = drCopyValuesElementDateValue.calculateValue( this, value, format, log);
						}
						else
						{
							// Other formats get up to three arguments, and missing ones are "".
							// For example, "~fmt:a:b" passes "fmt", "a", "b", "".
							String arg1 = "";
							String arg2 = "";
							String arg3 = "";
							if(formatStringValues.size() > 1)
							{
								arg1 = formatStringValues.get(1);
								if(formatStringValues.size() > 2)
								{
									arg2 = formatStringValues.get(2);
									if(formatStringValues.size() > 3)
									{
										arg3 = formatStringValues.get(3);
									}
								}
							}
							
							value = drCopyValuesElementTextManipulation.calculateValue(value, format, arg1, arg2, arg3);
						}
					}
					
					// Rebuilds the token from the stripped text to replace it, which works because
					// the token body had no $ or braces to begin with.
					textToBeParsed = textToBeParsed.replace("${" + matchDetails + "}", value);
				}
			}
			return textToBeParsed;
		}
		catch (drApplicationException ex)
		{
			// The message includes the text as substituted so far, which can help locate the
			// failing token.
			throw new drApplicationException("Problem occured parsing query " + textToBeParsed + ":" + ex.getMessage(), ex);
		}
	}
	
	/*
	 * JPO Actions
	 */
	public String getValueFromJPO(String jpoProgramAndMethodName, 
			drBusinessObject sourceObject, 
			drBusinessObject parentObject, 
			drBusinessObject currentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject,
			HashMap<String,String> specialValues) throws drApplicationException {

		String jpoProgramName = "";
		String jpoMethodName = "";
		if (jpoProgramAndMethodName != null && !jpoProgramAndMethodName.isEmpty()) {

			// The split is at the last dot, so dotted program names stay intact. For example,
			// "myProg.getValue" calls method getValue, and "myProg" alone calls MxMain.
			if (jpoProgramAndMethodName.contains(".")) {
				// split into two parts
				int indexOfDot = jpoProgramAndMethodName.lastIndexOf(".");
				jpoProgramName = jpoProgramAndMethodName.substring(0, indexOfDot);
				jpoMethodName = jpoProgramAndMethodName.substring(indexOfDot + 1);
			} else {
				jpoProgramName = jpoProgramAndMethodName;
				jpoMethodName = "MxMain";
			}

			return getValueFromJPO(jpoProgramName, jpoMethodName, sourceObject, parentObject,
					currentObject, relationship, toObject, fromObject, specialValues);

		} else {
			// An empty reference aborts processing rather than returning an empty value.
			throw new drAbortProcessException("JPO Program and Method Name value not set");
		}
	}
	
	public String getValueFromJPO(String jpoProgramName, String jpoMethodName, 
			drBusinessObject sourceObject, 
			drBusinessObject parentObject, 
			drBusinessObject currentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject,
			HashMap<String,String> specialValues) throws drApplicationException {

		
		// Only non-null objects are added to the map, and their IDs are keyed as objectId,
		// sourceObjectId, parentObjectId, relationshipId, fromObjectId and toObjectId.
		HashMap paramMap = new HashMap();
				
		if(currentObject != null)
		{
			paramMap.put("objectId", currentObject.getObjectID());
		}
		if(sourceObject != null)
		{
			paramMap.put("sourceObjectId", sourceObject.getObjectID());	
		}
		if(parentObject != null)
		{
			paramMap.put("parentObjectId", parentObject.getObjectID());
		}
		if(relationship != null)
		{
			paramMap.put("relationshipId", relationship.getObjectID());
		}
		if(fromObject != null)
		{
			paramMap.put("fromObjectId", fromObject.getObjectID());
		}
		if(toObject != null)
		{
			paramMap.put("toObjectId", toObject.getObjectID());
		}
		
		log.debug("Getting value from JPO " + jpoProgramName + " method " + jpoMethodName );
		
		try {
			// The packed map is passed as the only argument and the result is cast to String. Any
			// failure, including a bad cast, becomes a drApplicationException.
			return (String) JPO.invoke(context, jpoProgramName, null, jpoMethodName, JPO.packArgs(paramMap), String.class);

		} catch (Exception e) {
			throw new drApplicationException("Problem occured running Invoking JPO: " + e.getMessage(), e);
		}
	}
	
	/*
	 * Return messages
	 */
	public void setReturnMessage(String message)
	{
		// Replaces all earlier messages with this single one.
		getReturnMessageList().clear();
		appendReturnMessage(message);
	}
	
	public void appendReturnMessage(String message)
	{
		getReturnMessageList().add(message);
	}
		
	public String getReturnMessage()
	{
		// Every message is followed by a line break, and an empty list gives "".
		StringBuilder builder = new StringBuilder();
		for(String message : getReturnMessageList())
		{
			builder.append(message);
			builder.append("\n");
		}
		return builder.toString();
	}
	
	public boolean isRefreshRequired()
	{
		return refreshRequired;
	}
	
	public void setRefreshRequired(boolean refreshRequired)
	{
		this.refreshRequired = refreshRequired;
	}
	
	/**
	 * Misc Methods
	 */
	public static StringList getStringListFromString(String value )
	{
		// Splits on "=" by default. For example, "a=b" gives [a, b].
		return getStringListFromString(value, "=");
	}

	public static StringList getStringListFromString(String value, String seperator) {

		// The separator is a regular expression, so characters such as "|" or "." must be escaped
		// by the caller.
		String parts[] = value.split(seperator);

		StringList sl = new StringList();
		for (int i = 0; i < parts.length; i++) {
			sl.add(parts[i]);
		}
		return sl;
	}
	
	/*
	 * Enovia Date Format
	 */
	public void setDateFormat(DateFormat _dateFormat)
	{
		dateFormat = _dateFormat;
	}
	public DateFormat getDateFormat() throws drApplicationException
	{
		// Built once from the context's date settings and reused, unless replaced by
		// setDateFormat.
		if(dateFormat == null)
		{
			try {
				dateFormat = DateFormatUtil.initDateFormat(context);
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to get Enovia Date Format: " + ex.getMessage(), ex );
			}
		}
		return dateFormat;
	}
	
	
	/*
	 * Access
	 */
	public void grantAccess(
			Access access, 
			drBusinessObjects busObjectList,
			String grantor, 
			boolean override) throws drApplicationException
	{
		// Single access entries and single objects are wrapped into lists and handled by the list
		// form.
		AccessList accessList = new AccessList();
		accessList.addAccess(access);
		grantAccess(accessList,busObjectList,grantor,override);
	}
	
	public void grantAccess(
			Access access, 
			drBusinessObject busObject,
			String grantor, 
			boolean override) throws drApplicationException
	{
		AccessList accessList = new AccessList();
		accessList.addAccess(access);
		grantAccess(accessList,busObject,grantor,override);
	}
	
	public void grantAccess(
			AccessList accessList,
			drBusinessObject busObject,
			String grantor, 
			boolean override) throws drApplicationException
	{
		drBusinessObjects busObjectList = new drBusinessObjects();
		busObjectList.add(busObject);
		grantAccess(accessList,busObjectList,grantor,override);
	}
	
	public void grantAccess(
			AccessList accessList,
			drBusinessObjects busObjectList,
			String grantor, 
			boolean override
			) throws drApplicationException 
	{
		boolean transactionStarted = false;
		// Starts an update transaction only when none is active. Commit and abort below run only
		// when this call started it.
		if(startTransaction(true))
		{
			transactionStarted = true;
		}
		
		try
		{
			// With override, one grant call covers all objects with the given access list.
			if(override)
			{
				BusinessObjectList busList = new BusinessObjectList();
				for(drBusinessObject busObject : busObjectList)
				{
					busList.add(busObject.getBusinessObject());
				}
				AccessUtil.grantAccess(context, busList, accessList, grantor);
				if(transactionStarted)
				{
					commitTransaction();
				}
			}
			else
			{
				BusinessObjectList busList = new BusinessObjectList();
				for(drBusinessObject busObject : busObjectList)
				{
					
					busList.add(busObject.getBusinessObject());
					// Without override, each object's access list is first compared and rebuilt
					// for the grantor. The list returned for one object becomes the input for the
					// next.
					accessList = busObject.compareAndBuildAccessForGrantor(this, accessList, grantor);
					AccessUtil.grantAccess(context, busList, accessList, grantor);
					busList.clear();
				}
				if(transactionStarted)
				{
					commitTransaction();
				}
			}
		}
		catch (Exception e)
		{
			// Any failure aborts a transaction this call started, then rethrows with the original
			// message.
			if(transactionStarted)
			{
				abortTransaction();
			}
			throw new drApplicationException(e.getMessage(), e);
		}
		
	}
	
	/*
	 * Enovia Version Methods
	 */
	public String getEnoviaVersion() {
		
		// An empty or null value is queried again. MQL failures are logged and null is returned,
		// so the next call tries again.
		if(enoviaVersion == null || enoviaVersion.isEmpty())
		{
			try {
				enoviaVersion = getResultFromMQLCommand("version");
			} catch (drApplicationException ex) {
				log.error("Failed to get enovia version", ex);
			} catch (MatrixException ex) {
				log.error("Failed to get enovia version", ex);
			}
		}
		return enoviaVersion;
	} 
	
	public  void setEnoviaVersion(String enoviaVersion) {
		this.enoviaVersion = enoviaVersion;
	}

	/**
	 * Checked by getResultFromMQLCommand and the StringBuilder stream reader before they write MQL
	 * trace lines.
	 */
	public boolean isTraceDisabled() {
		return traceDisabled;
	}

	public void setTraceDisabled(boolean traceDisabled) {
		this.traceDisabled = traceDisabled;
	}	

}
