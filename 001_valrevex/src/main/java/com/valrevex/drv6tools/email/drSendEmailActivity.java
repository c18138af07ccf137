/*
 * Sends email for a workflow activity, either through the context's built-in sendMail call with
 * just a user, subject and message, or by building a MIME message itself from XML settings stored
 * on the activity object. The settings attribute is parsed with JAXB into drSendEmailSettings and
 * cached, together with the extension lists, SMTP host and mail session derived from it.
 * runActions chooses between one email per run-on object and one email for all of them, and
 * sendEmail optionally pushes a different context around the work when the use-shadow-agent
 * attribute is set. sendMimeEmail gets an SMTP transport, builds the message through
 * getMimeMessage (sender, recipients, subject, body, then attachments) and sends it. Recipients
 * come from MQL lookups of persons, roles and groups, or from addresses found in attribute values
 * or parsed text.
 */
package com.valrevex.drv6tools.email;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drNewFromTemplateRelationshipObject;
import com.valrevex.drv6tools.activities.drNewFromTemplateRelationshipObjects;
import com.valrevex.drv6tools.activities.drToolsActivityObject;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.utilities.drPropertiesFile;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drReturnFile;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drSendEmailActivity extends drToolsActivityObject {
	/**
	 * These names are read from drConstants once, when the class is loaded; every getter and
	 * setter below reads or writes the attribute whose name was resolved here.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME=drConstants.getValue("drV6Tools.type.SendEmailActivity");
	// initialise attribute names for register code object
	public static String ATTRIBUTE_NAME_DRL_SUBJECT=drConstants.getValue("drV6Tools.attribute.drlSubject");
	public static String ATTRIBUTE_NAME_DRL_MESSAGE=drConstants.getValue("drV6Tools.attribute.drlMessage");
	public static String ATTRIBUTE_NAME_DRL_USER=drConstants.getValue("drV6Tools.attribute.drlUser");
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT=drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
	/**
	 * Holds the XML form of drSendEmailSettings; getEmailSettings unmarshals it and
	 * setEmailSettings marshals it back.
	 */
	public static String ATTRIBUTE_NAME_SETTINGS=drConstants.getValue("drV6Tools.attribute.drlSettings");
	/**
	 * Holds the per-object message template that addMessage parses once for each run-on object
	 * when several objects share one email.
	 */
	public static String ATTRIBUTE_NAME_DRL_MULTILINE_ARG_1=drConstants.getValue("drV6Tools.attribute.drlMultilineArg1");
	
	
	/**
	 * Filled on first call to getTempDirectory; an empty value is looked up again.
	 */
	private String tempDirectory;
	// email settings and xml serializers
	private drSendEmailSettings emailSettings;
	/**
	 * The JAXB context, marshaller and unmarshaller are each created on first use and then reused
	 * for the life of this object.
	 */
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	private JAXBContext jaxbContext;
	/**
	 * Set by getSmtpHost only when a non-empty host is found; while it stays empty, every call
	 * repeats the lookup.
	 */
	private String smtpHost;
	/**
	 * Built once by getMailSession, so the SMTP host it carries is the one found on the first
	 * call.
	 */
	private Session mailSession;
	/**
	 * Filled on first call to getTemplateRelationships and never refreshed afterwards.
	 */
	private drNewFromTemplateRelationshipObjects templateRelationships;
	/**
	 * These three lists are derived once from the comma-separated settings and cached; later
	 * changes to the settings do not rebuild them.
	 */
	private ArrayList<String> embedImagesWithExtensions;
	private ArrayList<String> attachCurrentObjectFilesWithExtensions;
	private ArrayList<String> attachDerivedOutputFilesWithExtensions;
	
	
	/**
	 * @param drToolsEnoviaObject
	 * @param businessObjectWithSelect
	 * @throws MatrixException
	 * @throws drApplicationException
	 */
	public drSendEmailActivity(drlToolsEnoviaObject drToolsEnoviaObject,BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject,businessObjectWithSelect);
	}
	
	/**
	 * Wraps an already loaded drBusinessObject; all constructors only delegate to the base class,
	 * so settings, session and caches are built lazily on first use.
	 */
	public drSendEmailActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject,drBusObj);
	}
	
	/**
	 * @param drToolsEnoviaObject
	 * @param type
	 * @param name
	 * @param revision
	 * @param vault
	 * @throws MatrixException
	 */
	public drSendEmailActivity(drlToolsEnoviaObject drToolsEnoviaObject,String type, String name, String revision,
			String vault) throws MatrixException {
		super(drToolsEnoviaObject,type, name, revision, vault);
	}
	/**
	 * @param drToolsEnoviaObject
	 * @param objectID
	 * @throws MatrixException
	 */
	public drSendEmailActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject,objectID);
	}
	public drSendEmailActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}
	public String getSettings() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_SETTINGS);
	}

	/**
	 * Writes only the attribute; once getEmailSettings has cached a parsed object it keeps
	 * returning that object, so use setEmailSettings to change both together.
	 */
	public void setSettings(String settings) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_SETTINGS,settings);
	}

	public String getTempDirectory() {
		// Looked up lazily and fetched again whenever the cached value is null or empty.
		if(tempDirectory==null || tempDirectory.isEmpty()){
			tempDirectory=drUsefulFunctions.getTempDirectory();
		}
		return tempDirectory;
	}
	
	protected String getSubject() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_SUBJECT);
	}
	public void setSubject( String value ) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_SUBJECT,value);
	} 

	public String getMessage() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_MESSAGE);
	}
	public void setMessage( String value ) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_MESSAGE,value);
	}
	protected String getUser() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_USER);
	}
	public void setUser( String value ) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_USER,value);
	}
	
	/**
	 * Read from the attribute on every call, so sendEmail decides pushing and popping the context
	 * separately by reading it twice.
	 */
	public boolean getUseShadowAgent() throws drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
	}	
	
	public void setUseShadowAgent( boolean value ) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT,value);
	}
	/**
	 * Per-object template text is stored in the generic multiline argument attribute rather than a
	 * dedicated one.
	 */
	protected String getPerObjectMessageText() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG_1);
	}
	
	public void setPerObjectMessageText( String value ) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG_1,value);
	}
	
	/**
	 * Returns the template relationship objects for this object.
	 */
	public drNewFromTemplateRelationshipObjects getTemplateRelationships() throws MatrixException, drApplicationException {
		if(templateRelationships==null){
			// The wildcard accepts any type on the far end, so only the relationship name
			// restricts which template objects are found.
			String typeName="*";
			String relationshipName=drToolsEnoviaObject().getDRToolsExternalTypeName(drNewFromTemplateRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
	  		// The lookup goes through drCache and its result is kept in templateRelationships, so
	  		// it runs once per activity object.
	  		drRelationshipObjects relationshipObjects=drCache.getInstance().getRelatedBusinessObjects(drContext(),this.getObjectID(), typeName, relationshipName, "", "", false, true);
	  		templateRelationships=new drNewFromTemplateRelationshipObjects(drToolsEnoviaObject(),this,relationshipObjects);
		}
		return templateRelationships;
	}

	drSendEmailSettings getEmailSettings() throws drApplicationException {
		if(emailSettings==null){
			String settings=getSettings();
			// An empty or missing settings attribute is not an error: default settings built with
			// false are used and cached instead.
			if(settings!=null && !settings.isEmpty()){
				StringReader inputStream=new StringReader(settings);
				try {
					emailSettings=(drSendEmailSettings)getUnmarshaller().unmarshal(inputStream);
				} catch (JAXBException ex) {
					// The object's type, name and revision are added so the misconfigured activity
					// can be found from the error text.
					throw new drApplicationException("Failed to convert XML into object. Please check configuration of "+ATTRIBUTE_NAME_SETTINGS+" in "+this.getTNR()+": error "+ex.getMessage(),ex);
				}
			}else{
				emailSettings=new drSendEmailSettings(false);
			}
		}
		return emailSettings;
	}

	void setEmailSettings(drSendEmailSettings emailSettings) throws drApplicationException {
		this.emailSettings=emailSettings;
		// Passing null stores an empty string and leaves the cache null, so the next
		// getEmailSettings call rebuilds default settings from the empty attribute.
		if(emailSettings==null){
			setSettings("");
		}else{
			StringWriter strWriter=new StringWriter();
			try {
				// The marshaller writes formatted XML, so the stored attribute is indented across
				// several lines.
				getMarshaller().marshal(emailSettings, strWriter);
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to convert object to XML "+ex.getMessage(),ex);
			}
			setSettings(strWriter.toString());
		}
	}
	
	public ArrayList<String> getEmbedImagesWithExtensions() throws drApplicationException {
		if(embedImagesWithExtensions==null){
			embedImagesWithExtensions=new ArrayList<String>();
			// The setting is split on commas as it stands, with no trimming: "png,jpg" gives the
			// list [png, jpg]; when it is blank the three image defaults below are used instead.
			if(getEmailSettings().getEmbedImagesWithFileExtensions()!=null && !getEmailSettings().getEmbedImagesWithFileExtensions().isEmpty()){
				embedImagesWithExtensions.addAll(Arrays.asList(getEmailSettings().getEmbedImagesWithFileExtensions().split(",")));
			}else{
				// add defaults
				embedImagesWithExtensions.add("png");
				embedImagesWithExtensions.add("jpg");
				embedImagesWithExtensions.add("gif");
			}
		}
		return embedImagesWithExtensions;
	}
	
	boolean isAttachCurrentObjectFilesWithExtensions() throws drApplicationException {
		// True only when an extension list is configured; attachCurrentObjectFiles uses this to
		// choose between filtering by extension and attaching every file.
		if(getEmailSettings().getAttachCurrentObjectFilesWithExtensions()!=null && !getEmailSettings().getAttachCurrentObjectFilesWithExtensions().isEmpty()){
			return true;
		}
		return false;
	}
	
	ArrayList<String> getAttachCurrentObjectFilesWithExtensions() throws drApplicationException {
		if(attachCurrentObjectFilesWithExtensions==null){
			attachCurrentObjectFilesWithExtensions=new ArrayList<String>();
			// A blank setting gives an empty list rather than null, but callers only ask for the
			// list after the matching is-method returned true.
			if(getEmailSettings().getAttachCurrentObjectFilesWithExtensions()!=null && !getEmailSettings().getAttachCurrentObjectFilesWithExtensions().isEmpty()){
				attachCurrentObjectFilesWithExtensions.addAll(Arrays.asList(getEmailSettings().getAttachCurrentObjectFilesWithExtensions().split(",")));
			}
		}
		return attachCurrentObjectFilesWithExtensions;
	}

	boolean isAttachDerivedOutputFilesWithExtensions() throws drApplicationException {
		// Same rule as for current-object files, applied to files on derived output objects.
		if(getEmailSettings().getAttachDerivedOutputFilesWithExtensions()!=null && !getEmailSettings().getAttachDerivedOutputFilesWithExtensions().isEmpty()){
			return true;
		}
		return false;
	}

	ArrayList<String> getAttachDerivedOutputFilesWithExtensions()throws drApplicationException  {
		if(attachDerivedOutputFilesWithExtensions==null){
			attachDerivedOutputFilesWithExtensions=new ArrayList<String>();
			if(getEmailSettings().getAttachDerivedOutputFilesWithExtensions()!=null && !getEmailSettings().getAttachDerivedOutputFilesWithExtensions().isEmpty()){
				attachDerivedOutputFilesWithExtensions.addAll(Arrays.asList(getEmailSettings().getAttachDerivedOutputFilesWithExtensions().split(",")));
			}
		}
		return attachDerivedOutputFilesWithExtensions;
	}

	boolean isUseEmailSettings() throws drApplicationException{
		return getEmailSettings().isUseEmailSettings();
	}
	
	JAXBContext getJaxbContext() throws drApplicationException {
		if(jaxbContext==null){
			try {
				// The context is bound to drSendEmailSettings only, so the XML root must map to
				// that class.
				jaxbContext = JAXBContext.newInstance(drSendEmailSettings.class);
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to create JAXB context:"+ex.getMessage(),ex);
			}
		}
		return jaxbContext;
	}

	Marshaller getMarshaller() throws drApplicationException {
		if(marshaller==null){
			try {
				marshaller = getJaxbContext().createMarshaller();
			    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to create JAXB marshaller:"+ex.getMessage(),ex);
			}
		}
		return marshaller;
	}

	Unmarshaller getUnmarshaller() throws drApplicationException {
		if(unmarshaller==null){
			try {
				unmarshaller = getJaxbContext().createUnmarshaller();
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to create JAXB unmarshaller:"+ex.getMessage(),ex);
			}
		}
		return unmarshaller;
	}

	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObjects runOnObjects)throws MatrixException, drApplicationException {
		// One email for all run-on objects is sent only when the settings are in use and ask for
		// it; in that case the base class run is skipped and Ok is returned. Otherwise the base
		// class handles the collection.
		if(isUseEmailSettings() && getEmailSettings().isSendMultipleObjectsInOneEmail()){
			log.debug("Running with Send Multiple Objects In One Email");
			sendEmail(runOnObjects);
			return drlToolsActivityReturnTypesEnum.Ok;
		}else{
			return super.runActions(runOnObjects);
		}
	}
	
	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject  runOnObject) throws MatrixException, drApplicationException {
		// The email is sent before the base class run for the object; if sending throws, the base
		// run does not happen.
		sendEmail(runOnObject);
		return super.runActions(runOnObject);
	}	
	
	public void sendEmail(drToolsRunOnObject  runOnObject) throws drApplicationException {
		try {
			// When the shadow agent flag is set, the context is pushed before any mail work and
			// popped in the finally block, so it is restored even if sending fails.
			if(getUseShadowAgent()){
				drContext().PushContext();
			}
			try{
				// With settings in use, the single object is wrapped in a one-element collection
				// so the same MIME path serves both per-object and multi-object sending.
				if(isUseEmailSettings()){
					log.debug("Running with One Email per Object");
					drToolsRunOnObjects runOnObjects=new drToolsRunOnObjects();
					runOnObjects.add(runOnObject);
					sendMimeEmail(runOnObjects);
				}else{
					log.debug("Using simple settings for SendEmailActivity");
					// The user attribute is parsed against this run-on object, so it can name
					// users taken from the object's own values.
					String sendEmailToUser=drContext().parseText(getUser(),runOnObject);
					if(sendEmailToUser!=null && !sendEmailToUser.isEmpty()){
						log.debug("Sending mail to user "+sendEmailToUser);
						// The subject and message attributes are passed unparsed, together with
						// every related object of the run-on object, to the context's own mail
						// call.
						drContext().sendMail(sendEmailToUser,getSubject(),getMessage(),runOnObject.getSourceObject(),runOnObject.getParentObject(),runOnObject.getCurrentObject(),runOnObject.getRelationship(),runOnObject.getToObject(),runOnObject.getFromObject());
					}else{
						log.debug("Not send email as user name is blank");
					}
				}
			}catch(drApplicationException e){
				// Already wrapped errors pass through unchanged; any other exception is wrapped
				// once with the sending prefix.
				throw e;
			}catch(Exception e){
				throw new drApplicationException("Problem occured running Sending Email: "+e.getMessage(),e);
			}finally{
				if(getUseShadowAgent()){
					drContext().PopContext();
				}
			}
		} catch (MatrixException e) {
			// Catches MatrixException thrown by getUseShadowAgent or by pushing and popping the
			// context, which happen outside the inner try.
			throw new drApplicationException("Problem occured running Sending Email: "+e.getMessage(),e);
		}
	}

	/**
	 * Always takes the MIME path, unlike the single-object overload; runActions only calls it when
	 * the email settings are in use.
	 */
	public void sendEmail( drToolsRunOnObjects  runOnObjects) throws drApplicationException {
		try {
			if(getUseShadowAgent()){
				drContext().PushContext();
			}
			try{
				sendMimeEmail(runOnObjects);
			}catch(drApplicationException e){
				throw e;
			}catch(Exception e){
				throw new drApplicationException("Problem occured running Sending Email: "+e.getMessage(),e);
			}finally{
				if(getUseShadowAgent()){
					drContext().PopContext();
				}
			}
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occured running Sending Email: "+e.getMessage(),e);
		}
	}

	void sendMimeEmail(drToolsRunOnObjects runOnObjects) throws drApplicationException {
		
		Transport transport;
		try {
			log.debug("Getting smtp session object");
			// The transport is obtained before the message is built, so a missing SMTP provider
			// fails before any files are checked out or activities run.
			transport = getMailSession().getTransport();
		} catch (NoSuchProviderException ex) {
			throw new drApplicationException("Problem occured getting email transport method. Error: "+ex.getMessage(),ex);
		}
		log.debug("Creating email message");
		// Building the message can run the attachment activity and check out files, all before any
		// connection to the server is opened.
		MimeMessage mimeMessage=getMimeMessage(runOnObjects);
		try {
			log.debug("Connecting to smtp session");
			// Credentials are used only when a user name is configured; otherwise the server is
			// contacted without authentication.
			if(getEmailSettings().getSmtpUserName()!=null && !getEmailSettings().getSmtpUserName().isEmpty()){
				transport.connect(getEmailSettings().getSmtpUserName(), getEmailSettings().getSmtpPassword());
			}else{
				transport.connect();
			}
		} catch (MessagingException ex) {
			throw new drApplicationException("Failed to connect to email transport method. Error: "+ex.getMessage(),ex);
		}
		try {
			log.debug("Sending email message using smtp server");
			// The envelope recipients come from every To, Cc and Bcc address added by
			// addRecipients.
			transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
			log.debug("Message sent");
		} catch (MessagingException ex) {
			throw new drApplicationException("Failed to semd email. Error: "+ex.getMessage(),ex);
		}finally{
			try {
				log.debug("Closing smtp session");
				// A failure on close is only logged, so it cannot hide the result or the error of
				// the send itself.
				transport.close();
			} catch (MessagingException ex) {
				log.error("Problem occured closing mail transport method. Error: "+ex.getMessage(),ex);
			}
		}
	}

	/**
	 * Session.getInstance returns a new session for this activity, so the host read here is the
	 * one used.
	 */
	Session getMailSession() throws drApplicationException {
		if(mailSession==null){
			Properties props = new Properties();
			// Only protocol and host are set; the port and every other transport option keep the
			// mail library's defaults, and debug output is switched on for the session.
			props.setProperty("mail.transport.protocol", "smtp");
			log.debug("setting mail session to smtp host "+getSmtpHost());
			props.setProperty("mail.host", getSmtpHost());
			mailSession = Session.getInstance(props, null);
			mailSession.setDebug(true);
		}
		return mailSession;
	}

	String getSmtpHost() throws drApplicationException {
		if(smtpHost==null || smtpHost.isEmpty()){
			// The server named in the email settings wins; the MX_SMTP_HOST entry of enovia.ini is
			// only read when that is blank.
			if(getEmailSettings().getSmtpServer()!=null && !getEmailSettings().getSmtpServer().isEmpty()){
				smtpHost=getEmailSettings().getSmtpServer();
			}else{
				log.debug("loading smtp host for enovia.ini file");
				drPropertiesFile enoviaIniPropertiesFile = drUsefulFunctions.loadEnoviaINIPropertiesFile();
				smtpHost = enoviaIniPropertiesFile.getValueAsString("MX_SMTP_HOST");
			}
			// When neither source gives a host, an error is thrown and smtpHost stays empty, so a
			// later call tries both sources again.
			if(smtpHost==null || smtpHost.isEmpty()){
				throw new drApplicationException("SMTP Host is not set in either Email Settings in "+this.getTNR()+" or MX_SMTP_HOST value in enovia.ini file");
			}
		}
		return smtpHost;
	}

	MimeMessage getMimeMessage(drToolsRunOnObjects runOnObjects) throws drApplicationException{
		
		// The collection must hold at least one object; the first one supplies the subject and the
		// main message text for the whole email.
		drToolsRunOnObject runOnObject=runOnObjects.get(0);
		
		// The message is tied to the cached session, so it uses the SMTP host chosen on the first
		// getMailSession call.
		MimeMessage message = new MimeMessage(getMailSession());
		log.debug("Adding sender");
		addSender(message);
		log.debug("Adding recipients");
		addRecipients(message, runOnObjects);
		log.debug("Adding subject");
		addSubject(message,runOnObject);
		log.debug("Adding message body");
		addMessage( message, runOnObjects);
		
		return message;		
	}


	void addSubject(MimeMessage message,drToolsRunOnObject runOnObject) throws drApplicationException {
		// Subject text is parsed against a single run-on object, so in a multi-object email only
		// the first object's values appear in it.
		String subject=drContext().parseText(getSubject(),runOnObject);
		try {
			message.setSubject(subject);
		} catch (MessagingException ex) {
			throw new drApplicationException("Problem occured settings email subject to "+subject+". Error: "+ex.getMessage(),ex);
		}
	}
	
	void addSender(MimeMessage message) throws drApplicationException {
		String userDisplayName=null;
		String emailAddress=null;
		// add sender
		if(getEmailSettings().isUserAsSender()){
			// add the current user as sender
			userDisplayName = drContext().getCurrentUserAdminObjectValue("fullname");
			emailAddress=drContext().getCurrentUserAdminObjectValue("email");
			log.debug("Using current user as sender. Email = "+emailAddress+" Fullname = "+userDisplayName);
		}
		// If the current user has no email address the default sender is used; a full name already
		// read is kept, so the default address then goes out under the user's display name.
		if(emailAddress==null || emailAddress.isEmpty()){
			// no user email address so use the default sender
			emailAddress = getEmailSettings().getDefaultSender();
			log.debug("Using default sender email address "+emailAddress);
		}
		if(emailAddress!=null && !emailAddress.isEmpty()){
			try {
				InternetAddress internetAddress;
				// The two-argument InternetAddress constructor encodes the display name, which is
				// why it alone can throw UnsupportedEncodingException.
				if(userDisplayName!=null && !userDisplayName.isEmpty()){
					try {
						internetAddress=new InternetAddress(emailAddress,userDisplayName);
					} catch (UnsupportedEncodingException ex) {
						throw new drApplicationException("Problem occured settings email sender to "+emailAddress+" using display name "+userDisplayName+". Error: "+ex.getMessage(),ex);
					}
				}else{
					internetAddress=new InternetAddress(emailAddress);				
				}
				// The same address is set as both Sender and From.
				message.setSender(internetAddress);
				message.setFrom(internetAddress);
			} catch (MessagingException ex) {
				throw new drApplicationException("Problem occured settings email sender to "+emailAddress+" "+userDisplayName+". Error: "+ex.getMessage(),ex);
			}		
		}else{
			// Without either a user address or a default sender the message cannot be built, so
			// sending stops here.
			throw new drApplicationException("No default sender setting defined in "+getTNR());
		}
	}	
	
	void addRecipients(MimeMessage message, drToolsRunOnObjects runOnObjects) throws drApplicationException {
		
		// One list is shared by every run-on object and every To, Cc and Bcc lookup for this
		// message, so whatever drEmailRecipients.getRecipients records in it carries over from one
		// call to the next.
		ArrayList<String> addedEmailAddresses=new ArrayList<String>();
		// loop through all run on object and retrieve recipients
		InternetAddress[] recipients; 
		// Every source is evaluated again for each run-on object, so with two objects and all four
		// sources set there are up to eight lookups and addRecipients calls.
		for(drToolsRunOnObject runOnObject : runOnObjects){
			log.debug("Adding recipiets for "+runOnObject.getTNR());
			// add recipients based on user drlUser attribute
			if(getUser()!=null && !getUser().isEmpty()){
				log.debug("Setting 'To' recipients from user value");
				// The user attribute is checked unparsed here and parsed per object inside
				// getRecipientsFromUsersValue.
				recipients=getRecipientsFromUsersValue(runOnObject,addedEmailAddresses);
				if(recipients!=null && recipients.length>0){			
					try {
						message.addRecipients(Message.RecipientType.TO, recipients);
					} catch (MessagingException ex) {
						throw new drApplicationException("Problem occured settings email recipient 'To' list from user value " +getUser() +" . Error: "+ex.getMessage(),ex);
					}
				}
			}
			
			// add recipients based on to value
			if(getEmailSettings().getTo()!=null && !getEmailSettings().getTo().isEmpty()){
				log.debug("Setting 'To' recipients");
				// To, Cc and Bcc follow the same pattern: resolve every setting for this object,
				// then add the result only when it is non-empty.
				recipients=getRecipients(getEmailSettings().getTo(),runOnObject,addedEmailAddresses);
				if(recipients!=null && recipients.length>0){
					try {
						message.addRecipients(Message.RecipientType.TO, recipients);
					} catch (MessagingException ex) {
						throw new drApplicationException("Problem occured settings email recipient 'To' list . Error: "+ex.getMessage(),ex);
					}
				}
			}
			
			// add recipients based on cc value
			if(getEmailSettings().getCc()!=null && !getEmailSettings().getCc().isEmpty()){
				log.debug("Setting 'Cc' recipients");
				recipients=getRecipients(getEmailSettings().getCc(),runOnObject,addedEmailAddresses);
				if(recipients!=null && recipients.length>0){
					try {
						message.addRecipients(Message.RecipientType.CC, recipients);
					} catch (MessagingException ex) {
						throw new drApplicationException("Problem occured settings email recipient 'CC' list . Error: "+ex.getMessage(),ex);
					}
				}
			}
			
			// add recipients based on bcc value
			if(getEmailSettings().getBcc()!=null && !getEmailSettings().getBcc().isEmpty()){
				log.debug("Setting 'Bcc' recipients");
				recipients=getRecipients(getEmailSettings().getBcc(),runOnObject,addedEmailAddresses);
				if(recipients!=null && recipients.length>0){
					try {
						message.addRecipients(Message.RecipientType.BCC, recipients);
					} catch (MessagingException ex) {
						throw new drApplicationException("Problem occured settings email recipient 'BCC' list . Error: "+ex.getMessage(),ex);
					}
				}
			}
		}
	}
	
	void addRecipients(MimeMessage message, drToolsRunOnObjects runOnObjects,drEmailRecipientSettings recipientSettings,Message.RecipientType recipientType, String recipientTypeText) throws drApplicationException {

		
		
	}
	
	InternetAddress[] getRecipientsFromUsersValue(drToolsRunOnObject runOnObject,ArrayList<String> addedEmailAddresses) throws drApplicationException {

		InternetAddress[] recipients;
		drEmailRecipients emailRecipients=new drEmailRecipients();

		// After parsing, the text is treated as one or more person names and looked up with an MQL
		// list command.
		String sendEmailToUser=drContext().parseText(getUser(),runOnObject);
		if(sendEmailToUser!=null && !sendEmailToUser.isEmpty()){
			log.debug("Checking user names to retrieve email addresses: "+sendEmailToUser);
			retrieveRecipientsFromENOVIAUsers(emailRecipients,"person",sendEmailToUser);
		}
		if(!emailRecipients.isEmpty()){
			// Returns null rather than an empty array when nothing was found; addRecipients checks
			// for both.
			recipients=emailRecipients.getRecipients(addedEmailAddresses);
		}else{
			recipients=null;
		}
		return recipients;
	}
	
	InternetAddress[] getRecipients(drEmailRecipientSettings recipientSettings, drToolsRunOnObject runOnObject,ArrayList<String> addedEmailAddresses) throws drApplicationException {
		
		drEmailRecipients emailRecipients=new drEmailRecipients();
		
		InternetAddress[] recipients; 
		// Each setting adds its recipients into the same drEmailRecipients, so the whole list for
		// one recipient type is converted in one getRecipients call.
		if(recipientSettings!=null && !recipientSettings.isEmpty()){
			for(drEmailRecipientSetting emailRecipientSetting : recipientSettings){
				retrieveRecipients(emailRecipientSetting,emailRecipients,runOnObject);
			}
		}
		if(!emailRecipients.isEmpty()){
			recipients=emailRecipients.getRecipients(addedEmailAddresses);
		}else{
			recipients=null; 
		}
		return recipients;
	}

	void retrieveRecipients(drEmailRecipientSetting emailRecipientSetting, drEmailRecipients emailRecipients, drToolsRunOnObject runOnObject) throws drApplicationException {
		// Each setting's source decides how its value is turned into recipients; any source not
		// handled here adds nothing.
		switch(emailRecipientSetting.getSource()){
			case group :
			case role :
				// Group and role share one path: both list the members of the named admin object
				// through MQL.
				retrieveRecipientsFromENOVIARoleOrGroup(emailRecipients, emailRecipientSetting.getSource().getText(), emailRecipientSetting.getValue(),runOnObject);
				break;
			case person:
				// Person values are used as they stand, without parsing against the run-on object
				// and without a check that the person exists.
				retrieveRecipientsFromENOVIAUser(emailRecipients, emailRecipientSetting.getSource().getText(),emailRecipientSetting.getValue());
				break;
			case value:
				drBusinessObject currentObj = runOnObject.getCurrentObject();
				String result;
				// If the value names an attribute on the current object, that attribute's value is
				// used; only otherwise is the value parsed as text.
				if(currentObj.HasAttribute(emailRecipientSetting.getValue())){
					result=currentObj.getValue(emailRecipientSetting.getValue());
					log.debug("Retrieving recipients from "+currentObj.getTNR()+" attribute "+emailRecipientSetting.getValue()+". Value = "+result);					
				}else{
					// not an attribute name so parse the value as text
					result=drContext().parseText(emailRecipientSetting.getValue(),runOnObject);
					log.debug("Retrieving recipients by parsing value "+emailRecipientSetting.getValue()+". Result = "+result);
				}
				if(result!=null && !result.isEmpty()){
					ArrayList<String> values=new ArrayList<String>();
					ArrayList<String> possibleEnoviaUser=new ArrayList<String>();
					// The result is split on newline, carriage return, colon, comma, semicolon and
					// pipe, so a value holding two user names separated by a semicolon yields two
					// tokens.
					values.addAll(Arrays.asList(result.split("(\\n|\\r|:|,|;|\\|)")));
					for(String value : values){
						if(value!=null){
							value=value.trim();
							if(!value.isEmpty()){
								// A token with an @ and no whitespace is taken as an address and
								// added directly; every other token is collected as a possible
								// user name.
								if(value.matches("^\\S+@\\S+$")){// check if valid email address
									// add email address
									drEmailRecipient recipientObj=new drEmailRecipient(value);
									emailRecipients.add(recipientObj);
								}else{
									possibleEnoviaUser.add(value);
								}
								
							}
						}
					}
					if(!possibleEnoviaUser.isEmpty()){
						// All possible user names are joined with commas and looked up in one MQL
						// list command; names that match no person add nothing.
						String possibleUsers=drUsefulFunctions.joinArrayList(possibleEnoviaUser,",");
						log.debug("Checking possible user names to retrieve email addresses: "+possibleUsers);
						retrieveRecipientsFromENOVIAUsers(emailRecipients, "person",possibleUsers);
					}
				}
				break;
			default:
				break;
		}
	}

	void retrieveRecipientsFromENOVIARoleOrGroup(drEmailRecipients emailRecipients,String adminType,String adminName, drToolsRunOnObject runOnObject) throws drApplicationException {
		// The role or group name is parsed against the run-on object before it is quoted into MQL
		// commands.
		adminName=drContext().parseText(adminName,runOnObject);
		if(adminName!=null && !adminName.isEmpty()){
			// A name holding a double quote would end the quoted MQL name early, so such names are
			// logged and skipped.
			if(!isQuotableAdminName(adminName)){
				log.error("Unable to add Users from "+adminType+" as name contains a double quote: "+adminName);
				return;
			}
			// The list command checks that the role or group exists; an error from it is treated
			// the same as an empty result and only logged.
			String sCmd = "list "+adminType+" \"" + adminName + "\"";
			String sRole;
			try {
				sRole = drContext().getResultFromMQLCommand(sCmd,false);
			} catch (MatrixException e) {
				sRole=null;
			}
			if (sRole!=null && !sRole.isEmpty()) {
				// Prints each member's name, full name and email, with pipe as the dump separator.
				String mqlCommand = "print " + adminType + " \"" + adminName + "\" select person.name person.fullname person.email dump |";
				retrieveRecipientsFromMQLCommand(emailRecipients, mqlCommand);
			}else{
				log.error("Unable to add Users from "+adminType+" \"" + adminName + "\" does not exist");
			}
		}
	}

	void retrieveRecipientsFromENOVIAUser(drEmailRecipients emailRecipients,String adminType,String adminName) throws drApplicationException {
		if(!isQuotableAdminName(adminName)){
			log.error("Unable to add User from "+adminType+" as name contains a double quote: "+adminName);
			return;
		}
		// Prints a single person's name, full name and email, with pipe as the dump separator.
		String mqlCommand = "print "+adminType+" \"" + adminName + "\" select name fullname email dump |";
		retrieveRecipientsFromMQLCommand(emailRecipients, mqlCommand);
	}
	
	void retrieveRecipientsFromENOVIAUsers(drEmailRecipients emailRecipients,String adminType,String adminName) throws drApplicationException {
		if(!isQuotableAdminName(adminName)){
			log.error("Unable to add Users from "+adminType+" as name contains a double quote: "+adminName);
			return;
		}
		// The list form accepts a comma-separated list of names and prints one line per matching
		// person.
		String mqlCommand = "list "+adminType+" \"" + adminName + "\" select name fullname email dump |";
		retrieveRecipientsFromMQLListCommand(emailRecipients, mqlCommand);
	}

	private static boolean isQuotableAdminName(String adminName) {
		// A null name passes the check.
		return adminName==null || adminName.indexOf('"')<0;
	}

	void retrieveRecipientsFromMQLCommand(drEmailRecipients emailRecipients, String mqlCommand) throws drApplicationException {
		try {
			// The output is split on pipes and newlines, so the parts arrive grouped by field: all
			// names, then all full names, then all emails.
			ArrayList<String> fullNameAndEmailList=drContext().getResultFromMQLCommandAsList(mqlCommand, "(\\||\n)", false);
			if(fullNameAndEmailList!=null && !fullNameAndEmailList.isEmpty()){
				// Each field group takes a third of the list. With six parts for two users, user 1
				// gets parts 1, 3 and 5 (name, full name, email); if the size is not a multiple of
				// three, integer division drops the trailing parts.
				int numberOfUsers=fullNameAndEmailList.size()/3;
				for(int i=0;i<numberOfUsers;i++){
					String name=fullNameAndEmailList.get(i);
					String fullName=fullNameAndEmailList.get(i+numberOfUsers);
					String email=fullNameAndEmailList.get(i+numberOfUsers+numberOfUsers);
					drEmailRecipient recipientObj=new drEmailRecipient(email,fullName,name);
					emailRecipients.add(recipientObj);
				}			
			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to retrieve email recipients using mql command "+mqlCommand+". Error: "+ex.getMessage(),ex);
		}
	}


	void retrieveRecipientsFromMQLListCommand(drEmailRecipients emailRecipients, String mqlCommand) throws drApplicationException {
		try {
			// Each output line holds one person, so lines are read separately and split into
			// fields.
			ArrayList<String> fullNameAndEmailList=drContext().getResultFromMQLCommandAsList(mqlCommand, "\n", false);
			if(fullNameAndEmailList!=null && !fullNameAndEmailList.isEmpty()){
				ArrayList<String> values;
				for(String nameAndEmailLine : fullNameAndEmailList){
					if(nameAndEmailLine!=null && !nameAndEmailLine.isEmpty()){
						values=new ArrayList<String>();
						// The limit of -1 keeps trailing empty fields, so a line for a person with
						// no email still splits into three parts; without it that line would give
						// two parts and be logged as malformed.
						values.addAll(Arrays.asList(nameAndEmailLine.split("\\|",-1)));
						if(values.size()==3){
							String name=values.get(0);
							String fullName=values.get(1);
							String email=values.get(2);
							drEmailRecipient recipientObj=new drEmailRecipient(email,fullName,name);
							emailRecipients.add(recipientObj);
						}else{
							log.error("Result to retrieve recipient from mql list command does not equal the expected 3 parts. line value = "+nameAndEmailLine+". MQL command = "+mqlCommand);
						}
					}
				}
			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to retrieve email recipients using mql command "+mqlCommand+". Error: "+ex.getMessage(),ex);
		}
	}

	void addMessage(MimeMessage message, drToolsRunOnObjects runOnObjects) throws drApplicationException {
		
		String perObjectMessageText="";
		
		// Per-object text is built only when one email covers several objects and a per-object
		// template is set; otherwise it stays empty.
		if(getEmailSettings().isSendMultipleObjectsInOneEmail() && getPerObjectMessageText()!=null && !getPerObjectMessageText().isEmpty()){
			log.debug("Calculating per object message text");
			for(drToolsRunOnObject runOnObject : runOnObjects){
				log.debug("Calculating per object message text for "+runOnObject.getTNR());
				HashMap<String, String> specialValues=new HashMap<String,String>();
				specialValues.put("objectURL", getObjectURL(runOnObject));
				String messageText=drContext().parseText(getPerObjectMessageText(),runOnObject,specialValues);
				log.debug("text: "+messageText);
				// Each object's parsed text is appended with no separator, so any line breaks must
				// come from the template itself.
				perObjectMessageText+=messageText;
			}
		}

		
		// The main message is parsed against the first object only; per-object details reach it
		// only through the perObjectMessageText value.
		drToolsRunOnObject runOnObject=runOnObjects.get(0);
		
		HashMap<String, String> specialValues=new HashMap<String,String>();
		specialValues.put("objectURL", getObjectURL(runOnObject));
		// perObjectMessageText is always supplied, as an empty string when it was not computed, so
		// the template can reference it in either mode.
		specialValues.put("perObjectMessageText", perObjectMessageText);
		String messageText=drContext().parseText(getMessage(),runOnObject,specialValues);
		log.debug("Email Message Text: "+messageText);
		MimeMultipart multipart = new MimeMultipart();
		// Only text and HTML formats add a body part; any other format sends just the attachments.
		if(getEmailSettings().getFormat()==drEmailFormatEnum.textFormat){
			try {
				BodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setContent(messageText, "text/plain");
				multipart.addBodyPart(messageBodyPart);
			} catch (MessagingException ex) {
				throw new drApplicationException("Problem occured settings message plain text content to:\n"+messageText+"\nError: "+ex.getMessage(),ex);
			}
		}else if(getEmailSettings().getFormat()==drEmailFormatEnum.htmlFormat){
			try {
				BodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setContent(messageText, "text/html");
				multipart.addBodyPart(messageBodyPart);
			} catch (MessagingException ex) {
				throw new drApplicationException("Problem occured settings message html content to:\n"+messageText+"\nError: "+ex.getMessage(),ex);
			}
			// Images are embedded only for HTML, since a plain-text body has no way to refer to
			// them.
			if(getEmailSettings().isEmbedImages()){
				addEmbeddedImages(multipart);
			}
		}
		// Attachments follow the body in a fixed order: activity results, then current object
		// files, then derived output files.
		if(getEmailSettings().isAttachResultsOfActivity()){	
			attachResultsOfActivity(multipart,runOnObjects);
		}
		if(getEmailSettings().isAttachCurrentObjectFiles()){
			attachCurrentObjectFiles(multipart,runOnObjects);
		}
		if(getEmailSettings().isAttachDerivedOutputFiles()){
			attachDerivedOutputFiles(multipart,runOnObjects);
		}
		
		try {
			message.setContent(multipart);
		} catch (MessagingException ex) {
			throw new drApplicationException("Problem occured adding multipart message to message. Error: "+ex.getMessage(),ex);
		}
		
	}
	

	void attachResultsOfActivity(MimeMultipart multipart,drToolsRunOnObjects runOnObjects) throws drApplicationException {
		for(drToolsRunOnObject runOnObject : runOnObjects){
			log.debug("Attaching files from activity "+getEmailSettings().getActivityName()+" on "+runOnObject.getTNR());
			drToolsRunOnObjects runActivityOnObjects=new drToolsRunOnObjects();			
			runActivityOnObjects.add(runOnObject);
			try {
				// The activity runs once per object, each with a one-element collection, so every
				// run's return files belong to that object.
				drToolsEnoviaObject().RunServerCommandActionTrigger(getEmailSettings().getActivityName(), runActivityOnObjects);
			} catch (Exception ex) {
				throw new drApplicationException("Error occured running "+getEmailSettings().getActivityName()+" on "+runOnObject.getTNR()+": "+ex.getMessage(),ex);
			}
			if(drToolsEnoviaObject().getReturnFiles()!=null && !drToolsEnoviaObject().getReturnFiles().isEmpty()){
				log.debug("Adding generated files");
				for(drReturnFile returnFile : drToolsEnoviaObject().getReturnFiles()){
					attachFile(multipart, returnFile.getFilePath(), returnFile.getFileName());
				}
				// The shared return-file list is cleared after attaching, so the next object's run
				// does not attach the same files again.
				drToolsEnoviaObject().getReturnFiles().clear();
			}else{
				log.debug("Running "+getEmailSettings().getActivityName()+" on "+runOnObject.getTNR()+" did not create any files to attach to email");				
			}
		}
	}
	

	void attachCurrentObjectFiles(MimeMultipart multipart,drToolsRunOnObjects runOnObjects) throws drApplicationException {
		for(drToolsRunOnObject runOnObject : runOnObjects){
			log.debug("Attaching files from "+runOnObject.getTNR());
			drBusinessObject currentObject=runOnObject.getCurrentObject();
			drBusinessObject.drFiles files;
			// Files are filtered by extension only when an extension list is configured; otherwise
			// every file on the object is attached.
			if(isAttachCurrentObjectFilesWithExtensions()){
				files=currentObject.getFiles().getFilesWithExtension(getAttachCurrentObjectFilesWithExtensions());
			}else{
				files=currentObject.getFiles();
			}
			if(files!=null && !files.isEmpty()){
				for(drBusinessObject.drFile file : files){
					log.debug("Attaching file "+file.getFileName()+" from "+currentObject.getTNR());
					attachFileToEmail( multipart, currentObject, file);
				}
			}else{
				log.debug("No files to attach found on "+currentObject.getTNR());
			}
		}
	}
	

	void attachDerivedOutputFiles(MimeMultipart multipart,drToolsRunOnObjects runOnObjects) throws drApplicationException {
		for(drToolsRunOnObject runOnObject : runOnObjects){
			log.debug("Attaching derived output files from "+runOnObject.getTNR());
			drBusinessObject currentObject=runOnObject.getCurrentObject();

			drDocumentObject documentObject=new drDocumentObject(this.drContext(),currentObject);
			// Files are looked up on the object drDocumentObject names as holding them, which may
			// differ from the current object itself.
			drBusinessObject busObjWithFiles = documentObject.getBusinessObjectContainingFiles();

			drRelationshipObjects relatedDerivedOutputObjects;
			try {
				log.debug("Retrieving related '"+getEmailSettings().getDerivedOutputType()+"' connected using relationship '"+getEmailSettings().getDerivedOutputRelationship()+"' from "+busObjWithFiles.getTNR());
				// The derived output type and relationship both come from the email settings; an
				// empty result means nothing is attached for that object.
				relatedDerivedOutputObjects = busObjWithFiles.getRelatedBusinessObjects(getEmailSettings().getDerivedOutputType(), getEmailSettings().getDerivedOutputRelationship());
			} catch (MatrixException ex) {
				throw new drApplicationException("Problem occured retrieving derived output objects: "+ex.getMessage(),ex);
			}
			// Each related object is reached through its relationship's target, and its files are
			// filtered by the derived output extension list when one is set.
			for(drRelationshipObject derivedOutputRelationshipObject : relatedDerivedOutputObjects){
				drBusinessObject derivedOutputObject = derivedOutputRelationshipObject.getTargetBusinessObject();
				log.debug("Retriving files from derived outut object "+derivedOutputObject.getTNR());
				drBusinessObject.drFiles files;
				if(isAttachDerivedOutputFilesWithExtensions()){
					files=derivedOutputObject.getFiles().getFilesWithExtension(getAttachDerivedOutputFilesWithExtensions());
				}else{
					files=derivedOutputObject.getFiles();
				}
				if(files!=null && !files.isEmpty()){
					for(drBusinessObject.drFile file : files){
						log.debug("Attaching file "+file.getFileName()+" from "+derivedOutputObject.getTNR());
						attachFileToEmail( multipart, derivedOutputObject, file);
					}
				}else{
					log.debug("No files to attach found on derived output "+derivedOutputObject.getTNR());
				}
			}
		}
	}
	
	void attachFileToEmail(MimeMultipart multipart, drBusinessObject currentObject, drBusinessObject.drFile file) throws drApplicationException {
		String filePath;
		try {
			// The file is checked out to the context's temp directory, and attachFile registers
			// that copy for cleanup.
			filePath = currentObject.CheckOut(file, drContext().getTempDirectory(),false);
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured getting file "+file.getFileName()+" from "+currentObject.getTNR()+" to attache to email. Error: "+ex.getMessage(),ex);
		}
		attachFile( multipart, filePath, file.getFileName());
	}

	void attachFile(MimeMultipart multipart,String filePath,String fileName) throws drApplicationException {
		// add file to list for cleanup
		drToolsEnoviaObject().addFileOrFolderForCleanup(filePath);
		try{
			log.debug("Attaching file "+filePath+" to email with name "+fileName);
			BodyPart messageBodyPart = new MimeBodyPart();
			// FileDataSource reads the file only when the message content is written, so the
			// checked-out copy must stay on disk until the send has finished.
			DataSource source = new FileDataSource(filePath);
			messageBodyPart.setDataHandler(new DataHandler(source));
			// The attachment carries the stored file name, not the temp path it was checked out
			// to.
			messageBodyPart.setFileName(fileName);
			multipart.addBodyPart(messageBodyPart);
		} catch (MessagingException ex) {
			throw new drApplicationException("Problem occured adding file "+filePath+" for attachment message. Error: "+ex.getMessage(),ex);
		}
	}


	void addEmbeddedImages(MimeMultipart multipart) throws drApplicationException {
		ArrayList<String> imagesToEmbed=getImagesToEmbed();
		// Images come from files on every connected template object whose extension is in the
		// embed list.
		if(imagesToEmbed==null || imagesToEmbed.isEmpty()){
			log.debug("No images to embed found");
		}else{
			for(String imageToEmbed: imagesToEmbed){
				addEmbeddedImages( multipart, imageToEmbed);
			}
		}
	}
	

	ArrayList<String> getImagesToEmbed() throws drApplicationException {
		ArrayList<String> imagesToEmbed = new ArrayList<String>();
		try {
			for(drNewFromTemplateRelationshipObject drNewFromTemplateRelationship : getTemplateRelationships()){
				drBusinessObject drTemplateBusObj = drNewFromTemplateRelationship.getTemplateBusinessObject();
				// With no embed extensions configured, the png, jpg and gif defaults decide which
				// template files are picked.
				drBusinessObject.drFiles fileObjs = drTemplateBusObj.getFiles().getFilesWithExtension(getEmbedImagesWithExtensions());
					for(drBusinessObject.drFile drFileObj:fileObjs){
						// Each image is checked out to the temp directory and registered for
						// cleanup; its path, not its stored name, is returned.
						String templateFilePath = drTemplateBusObj.CheckOut(drFileObj, drContext().getTempDirectory(),false);
						imagesToEmbed.add(templateFilePath);
						drToolsEnoviaObject().addFileOrFolderForCleanup(templateFilePath);
					}
			}
			return imagesToEmbed;
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured getting template images to embed in email. Error: "+ex.getMessage(),ex);
		}
	}
	

	void addEmbeddedImages(MimeMultipart multipart,String imageFilePath) throws drApplicationException {
		File file=new File(imageFilePath);
		// A missing file is only logged, so one absent image does not stop the email.
		if(file.exists()){
			try{
				BodyPart messageBodyPart = new MimeBodyPart();
				DataSource fds = new FileDataSource(imageFilePath);
				messageBodyPart.setDataHandler(new DataHandler(fds));
				// The Content-ID is the file name in angle brackets, so the HTML body can refer to
				// the image as cid followed by that file name.
				messageBodyPart.setHeader("Content-ID", "<"+file.getName()+">");
				multipart.addBodyPart(messageBodyPart);
			} catch (MessagingException ex) {
				throw new drApplicationException("Problem occured adding embedded image "+imageFilePath+"\nError: "+ex.getMessage(),ex);
			}
		}else{
			log.debug("unable to embedded image in email as file does not exist: "+imageFilePath);
		}
	}
	
	String getObjectURL(drToolsRunOnObject runOnObject){
		String notificationBaseURL=this.drContext().getNotificationBaseURL();
		drBusinessObject currentObject = runOnObject.getCurrentObject();
		String objectURL="";
		// An empty string is returned when there is no current object or no notification base URL,
		// so templates still get a value.
		if(currentObject!=null && (notificationBaseURL!=null && !notificationBaseURL.isEmpty())){
			// The suffix check ignores case. A base ending in .jsp gets only the objectId query;
			// one ending in a slash gets common/emxNavigator.jsp appended; any other base gets a
			// slash added before that path.
			if(notificationBaseURL.toLowerCase().endsWith(".jsp")){
				objectURL=notificationBaseURL+"?objectId="+currentObject.getObjectID();
			}else if(notificationBaseURL.toLowerCase().endsWith("/")){
				objectURL=notificationBaseURL+"common/emxNavigator.jsp?objectId="+currentObject.getObjectID();
			}else{
				objectURL=notificationBaseURL+"/common/emxNavigator.jsp?objectId="+currentObject.getObjectID();
			}
		}
		return objectURL;
	}
}
