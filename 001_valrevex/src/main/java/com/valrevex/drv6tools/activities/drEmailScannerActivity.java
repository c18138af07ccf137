/*
 * Reads MAPI .msg email files stored on the object an activity runs on and copies chosen email
 * fields into that object's attributes, optionally checking the email's attachments back in to the
 * same object. The activity object's own attributes hold the configuration: which target attribute
 * receives each field, whether to check in attachments, with what format and document model, and
 * whether to push a shadow agent context. runActions calls the first ScanEmail, which passes every
 * file with a msg extension to the second ScanEmail. That one checks the file out to a temp
 * directory, opens it with Apache POI's MAPIMessage, sets the attributes, calls Update, then hands
 * any attachments to getAttachements and processAttachment. Every temp path goes into one list,
 * and the finally block deletes the paths in that list once scanning ends.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

import org.apache.poi.hsmf.exceptions.ChunkNotFoundException;

/** Extracts details from the email files on an object and populates existing attributes on that object.
 *  Attachments can optionally be checked in to the object.
 *  */
@SuppressWarnings("serial")
public class drEmailScannerActivity extends drToolsActivityObject {
	/**
	 * Cached temp directory, filled on first use by getTempDirectory; the checked-out email and
	 * the attachment subdirectory are both placed under it.
	 */
	private String tempDirectory;
	
	//Static values set on type to describe what this activity is doing. 
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.EmailScannerActivity");
	
	//Attribute names
	public static String ATTRIBUTE_NAME_DRL_EMAIL_TO_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlEmailToAttribute");
	public static String ATTRIBUTE_NAME_DRL_EMAIL_CC_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlEmailCCAttribute");
	public static String ATTRIBUTE_NAME_DRL_EMAIL_BCC_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlEmailBCCAttribute");
	public static String ATTRIBUTE_NAME_DRL_EMAIL_FROM_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlEmailFromAttribute");
	public static String ATTRIBUTE_NAME_DRL_EMAIL_SUBJECT_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlEmailSubjectAttribute");
	public static String ATTRIBUTE_NAME_DRL_EMAIL_DATE_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlEmailDateAttribute");
	public static String ATTRIBUTE_NAME_DRL_EMAIL_CONVERSATION_TOPIC_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlEmailConversationTopicAttribute");
	public static String ATTRIBUTE_NAME_DRL_EMAIL_MESSAGE_BODY_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlEmailMessageBodyAttribute");
	public static String ATTRIBUTE_NAME_DRL_CHECKIN_ATTACHMENTS_To_EMAIL_OBJECT = drConstants.getValue("drV6Tools.attribute.drlCheckInAttachmentsToEmailObject");
	public static String ATTRIBUTE_NAME_DRL_USING_COMMON_DOCUMENT_MODEL = drConstants.getValue("drV6Tools.attribute.drlUsingCommonDocumentModel");
	public static String ATTRIBUTE_NAME_DRL_CHECKIN_ATTACHMENTS_WITH_FORMAT = drConstants.getValue("drV6Tools.attribute.drlCheckInAttachmentsWithFormat");
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
		
	/**
	 * Every constructor only passes its arguments to the base class.
	 */
	public drEmailScannerActivity(drlToolsEnoviaObject toolsEnoviaContext, BusinessObjectWithSelect enoviaBusObject)
			throws MatrixException, drApplicationException {
		super(toolsEnoviaContext,enoviaBusObject);
	}

	public drEmailScannerActivity(drlToolsEnoviaObject toolsEnoviaContext, drBusinessObject drBusObj) {
		super(toolsEnoviaContext,drBusObj);
	}
	
	public drEmailScannerActivity(drlToolsEnoviaObject toolsEnoviaContext, String type, String name, String revision,
			String vault) throws MatrixException {
		super(toolsEnoviaContext,type,name,revision,vault);
	}

	public drEmailScannerActivity(drlToolsEnoviaObject toolsEnoviaContext, String objectID) throws MatrixException {
		super(toolsEnoviaContext,objectID);
	}

	public drEmailScannerActivity(drlToolsEnoviaObject toolsEnoviaContext) {
		super(toolsEnoviaContext);
	}
	
	/**
	 * Lazily fetches the temp directory; a null or empty cached value triggers a new lookup, so
	 * later calls reuse the same path.
	 */
	public String getTempDirectory() {
		if (this.tempDirectory == null || this.tempDirectory.isEmpty()){
			this.tempDirectory = drUsefulFunctions.getTempDirectory();
		}
		return this.tempDirectory;
	}
	
	/**
	 * Each getter in this group returns the name of the attribute on the scanned object that
	 * receives one email field; ScanEmail skips a field whose configured name is null or empty.
	 */
	public String getEmailToAttribute() throws  drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_EMAIL_TO_ATTRIBUTE);
	}
	
	public void setEmailToAttribute(String emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EMAIL_TO_ATTRIBUTE, emailAttributeName);
	}
	
	public String getEmailCCAttribute() throws  drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_EMAIL_CC_ATTRIBUTE);
	}
	
	public void setEmailCCAttribute(String emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EMAIL_CC_ATTRIBUTE, emailAttributeName);
	}
	
	public String getEmailBCCAttribute() throws  drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_EMAIL_BCC_ATTRIBUTE);
	}
	
	public void setEmailBCCAttribute(String emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EMAIL_BCC_ATTRIBUTE, emailAttributeName);
	}
	
	public String getEmailFromAttribute() throws  drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_EMAIL_FROM_ATTRIBUTE);
	}
	
	public void setEmailFromAttribute(String emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EMAIL_FROM_ATTRIBUTE, emailAttributeName);
	}

	public String getEmailSubjectAttribute() throws  drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_EMAIL_SUBJECT_ATTRIBUTE);
	}
	
	public void setEmailSubjectAttribute(String emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EMAIL_SUBJECT_ATTRIBUTE, emailAttributeName);
	}
	
	public String getEmailDateAttribute() throws  drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_EMAIL_DATE_ATTRIBUTE);
	}
	
	public void setEmailDateAttribute(String emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EMAIL_DATE_ATTRIBUTE, emailAttributeName);
	}
	
	public String getEmailConversationTopicAttribute() throws  drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_EMAIL_CONVERSATION_TOPIC_ATTRIBUTE);
	}
	
	public void setEmailConversationTopicAttribute(String emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EMAIL_CONVERSATION_TOPIC_ATTRIBUTE, emailAttributeName);
	}
	public String getEmailMessageBodyAttribute() throws  drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_EMAIL_MESSAGE_BODY_ATTRIBUTE);
	}
	
	public void setEmailMessageBodyAttribute(String emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EMAIL_MESSAGE_BODY_ATTRIBUTE, emailAttributeName);
	}
	
	/**
	 * The three flags below are read with getValueAsBoolean and decide whether attachments are
	 * checked in, whether the common document model is used, and whether a shadow agent context is
	 * pushed.
	 */
	public boolean getCheckInAttachmentsToEmailObject() throws  drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_CHECKIN_ATTACHMENTS_To_EMAIL_OBJECT);
	}
	
	public void setCheckInAttachmentsToEmailObject(boolean emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_CHECKIN_ATTACHMENTS_To_EMAIL_OBJECT, emailAttributeName);
	}
	
	public boolean getCheckInAttachmentsUsingCommonDocumentModel() throws  drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USING_COMMON_DOCUMENT_MODEL);
	}
	
	public void setCheckInAttachmentsUsingCommonDocumentModel(boolean emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_USING_COMMON_DOCUMENT_MODEL, emailAttributeName);
	}
	
	/**
	 * Format name passed unchanged to CheckIn for each attachment.
	 */
	public String getCheckInAttachmentsWithFormat() throws  drApplicationException, MatrixException {
		return getValue(ATTRIBUTE_NAME_DRL_CHECKIN_ATTACHMENTS_WITH_FORMAT);
	}
	
	public void setCheckInAttachmentsWithFormat(String emailAttributeName) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_CHECKIN_ATTACHMENTS_WITH_FORMAT, emailAttributeName);
	}
	
	public boolean getUseShadowAgent() throws drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
	}
	
	public void setUseShadowAgent(boolean incOwnerAndOrg) throws  drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, incOwnerAndOrg);
	}
	
	/**
	 * Scans first and only then delegates to the base class's runActions and returns its result,
	 * so a scan failure throws before the base actions run.
	 */
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject job)
			throws MatrixException, drApplicationException {
		ScanEmail(job.getSourceObject(),job.getParentObject(),job.getCurrentObject(),job.getRelationship(),job.getToObject(),job.getFromObject());
		return super.runActions(job);
	}
	
	/**
	 * Walks every file on the current object and scans each one whose extension is "msg", compared
	 * case-insensitively; the same attribute mapping is used for every such file. When no file
	 * matches, it only logs and returns.
	 */
	protected void ScanEmail(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws  drApplicationException {
		try {
			boolean emailFileFound = false;
			for (drBusinessObject.drFile drFileObj:currentObject.getFiles()){
				if (drFileObj != null && "msg".equalsIgnoreCase(drFileObj.getFileExtension())){
					emailFileFound = true;
					ScanEmail(drFileObj,sourceObject,parentObject,currentObject,relationship,toObject,fromObject);
				}	
			}
			if (!emailFileFound){
				log.info("No email files found on " + currentObject.getTNR() + " no operation performed by " + this.getTNR());
			}
		} catch (drApplicationException e) {
			// The message gets this prefix even if the inner overload already added one.
			throw new drApplicationException("Problem occured running Email Scanner: " + e.getMessage(),e);
		}
		
	}
	
	/**
	 * Scans one email file and writes the configured fields onto currentObject, then optionally
	 * checks in its attachments. The checkout, the MAPIMessage, the context push and the temp
	 * files are all released in the finally block, whether scanning succeeds or fails.
	 */
	protected void ScanEmail(drBusinessObject.drFile drEmailMessageFileObj, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws  drApplicationException {
		try {
			// Collects every temp path created during this scan: the email, each attachment file,
			// then the attachment directory.
			ArrayList<String> filesToDelete = new ArrayList<String>();
			org.apache.poi.hsmf.MAPIMessage msg = null;
			// The context is pushed before the inner try, and the finally block pops it when the
			// same flag reads true.
			if (this.getUseShadowAgent()){
				drContext().PushContext();
			}
			try {
				
				//Check file out to server.
				log.debug("Scanning email " + drEmailMessageFileObj.getFileName() + " on object " + currentObject.getTNR());
				log.debug("Checking out email file to temp server path");
				// The path is recorded right after checkout, so the email copy is deleted even if
				// opening or parsing it fails.
				String emailFilePath = currentObject.CheckOut(drEmailMessageFileObj, this.getTempDirectory(),false);
				filesToDelete.add(emailFilePath);
				
				//Crack open the file
				log.debug("Opening file as MAPIMessage");
				// msg stays null until this succeeds, so the finally block closes only a message
				// that was actually opened.
				msg = new org.apache.poi.hsmf.MAPIMessage(emailFilePath);

				//Pull Details from the Email
				log.debug("Pulling values from email");
				//Get From
				String displayFrom;
				// Every field below follows one pattern: skip it if no target attribute is
				// configured; otherwise read the chunk and set the value. A missing chunk only
				// logs, so the other fields are still written.
				if (getEmailFromAttribute() != null && !getEmailFromAttribute().isEmpty()){
					try {
						displayFrom = msg.getDisplayFrom();
						currentObject.setValue(this.getEmailFromAttribute(), displayFrom);
					} catch (org.apache.poi.hsmf.exceptions.ChunkNotFoundException e) {
						log.error("Failed to retrieve 'Display From' value from email. Error:" + e.getMessage());;
					}
				}
				
				//Get To
				String displayTo;
				if (getEmailToAttribute() != null && !getEmailToAttribute().isEmpty()){
					try {
						displayTo = msg.getDisplayTo();
						currentObject.setValue(this.getEmailToAttribute(), displayTo);
					} catch (org.apache.poi.hsmf.exceptions.ChunkNotFoundException e) {
						log.error("Failed to retrieve 'Display To' value from email. Error:" + e.getMessage());;
					}
				}
				
				//Get CC
				String displayCC;
				if (getEmailCCAttribute() != null && !getEmailCCAttribute().isEmpty()){
					try {
						displayCC = msg.getDisplayCC();
						currentObject.setValue(this.getEmailCCAttribute(), displayCC);
					} catch (org.apache.poi.hsmf.exceptions.ChunkNotFoundException e) {
						log.error("Failed to retrieve 'Display CC' value from email. Error:" + e.getMessage());;
					}
				}
				
				//Get BCC
				String displayBCC;
				if (getEmailBCCAttribute() != null && !getEmailBCCAttribute().isEmpty()){
					try {
						displayBCC = msg.getDisplayBCC();
						currentObject.setValue(this.getEmailBCCAttribute(), displayBCC);
					} catch (org.apache.poi.hsmf.exceptions.ChunkNotFoundException e) {
						log.error("Failed to retrieve 'Display BCC' value from email. Error:" + e.getMessage());;
					}
				}
				
				//Get Date
				if (getEmailDateAttribute() != null && !getEmailDateAttribute().isEmpty()){
					// messageDate holds a parsed date; an empty messageDateAsString means that no
					// Date header value was found.
					java.util.Date messageDate = null;
					String messageDateAsString = "";
					try {
						//Look for the header line labelled "Date:" and keep its value as a string,
						//which is used later on if it cannot be parsed as a date.
						String[] headers = msg.getHeaders();
						// The first header line starting with "date:", compared
						// case-insensitively, is used and the loop stops there.
						for (String aLine: headers) {
							if (aLine.toLowerCase().startsWith("date:")){
								// Keeps everything after the first colon, then trims it, so "Date:
								// value " becomes "value" and colons inside the time are
								// preserved.
								messageDateAsString = aLine.substring(aLine.indexOf(':') + 1);
								messageDateAsString = messageDateAsString.trim();
								//If Date one the header line returned convert Date!
								java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z");
								dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
								try {
									messageDate = dateFormat.parse(messageDateAsString);
								} catch (Exception e) {
									log.error("Failed to parse email date using message chunk value " + messageDateAsString + " trying to set value using string." , e);
									// The raw header string is kept, so an unparseable date is
									// still written as text below.
									messageDate = null;
								} 
								//set to date null to set string value later on.
								break;
							}
						}
					} catch (ChunkNotFoundException e) {
						log.error("Failed to get date value from the email message header chunk. Error: " + e.getMessage(),e);
					}
					// The message date chunk is used only when no header value was found; an
					// unparseable header never reaches it. Outcome: a Date from either source is
					// written, otherwise the raw header string, otherwise nothing.
					if ((messageDateAsString == null || messageDateAsString.isEmpty())){
						try {
							//Backup method get the date from the actual email using the message date chunk
							Calendar cal = msg.getMessageDate();
							messageDate = cal.getTime();
						} catch (ChunkNotFoundException he) {
							log.error("Failed to get date value from the offical email message chunk. Error: " + he.getMessage(),he);
							messageDate = null;
						}
					}
					//Now set value
					if (messageDate != null) {
						//set date parsed from previous method.
						currentObject.setValue(this.getEmailDateAttribute(), messageDate);
					} else if (messageDateAsString != null &&!messageDateAsString.isEmpty()){
						//If Date could not be resolved set string
						currentObject.setValue(this.getEmailDateAttribute(), messageDateAsString);
					}
				}
				
				//Get Subject
				String subject;
				if (getEmailSubjectAttribute() != null && !getEmailSubjectAttribute().isEmpty()){
					try {
						subject = msg.getSubject();
						currentObject.setValue(this.getEmailSubjectAttribute(), subject);
					} catch (org.apache.poi.hsmf.exceptions.ChunkNotFoundException e) {
						log.error("Failed to retrieve 'Subject' value from email. Error:" + e.getMessage());;
					}
				}
				
				//Get Conversation Topic
				String conversationTopic;
				if (getEmailConversationTopicAttribute() != null && !getEmailConversationTopicAttribute().isEmpty()){
					try {
						conversationTopic = msg.getConversationTopic();
						currentObject.setValue(this.getEmailConversationTopicAttribute(), conversationTopic);
					} catch (org.apache.poi.hsmf.exceptions.ChunkNotFoundException e) {
						log.error("Failed to retrieve 'Conversation Topic' value from email. Error:" + e.getMessage());;
					}
				}
				
				//Get Message Body
				String body;
				if (getEmailMessageBodyAttribute() != null && !getEmailMessageBodyAttribute().isEmpty()){
					try {
						body = msg.getTextBody();
						currentObject.setValue(this.getEmailMessageBodyAttribute(), body);
					} catch (ChunkNotFoundException e) {
						log.error("Failed to retrieve 'TextBody' value from email. Error:" + e.getMessage());;
					}
				}
				try {
					//Update modifications done
					log.debug("Updating " + currentObject.getTNR() + " with email details");
					// Update is called once after all fields are set; if it fails, the exception
					// is rethrown with the object's TNR and no attachments are checked in.
					currentObject.Update();
				} catch (Exception e){
					throw new drApplicationException("Problem occured saving updated email " + currentObject.getTNR() + ": " + e.getMessage(),e);
				}

				if (this.getCheckInAttachmentsToEmailObject()){
					//Checkin out email attachments
					org.apache.poi.hsmf.datatypes.AttachmentChunks[] attachments = msg.getAttachmentFiles();
					// An email without attachments never creates the attachment directory.
					if (attachments.length > 0){
						getAttachements(attachments, currentObject,filesToDelete);
					}
				}
					
			} catch (drApplicationException e) {
				// Application exceptions pass through unchanged; any other exception, including a
				// MatrixException thrown inside, is wrapped below.
				throw e;
			} catch (Exception e) {
				throw new drApplicationException("Problem occured running Email Scanner: " + e.getMessage(),e);
			} finally {
				// A close failure is only logged so that the context pop and the file cleanup
				// still run.
				if (msg != null){
					try {
						msg.close();
					} catch (IOException e) {
						log.error("Problem occured closing email file. " + e.getMessage());
					}
				}
				if (this.getUseShadowAgent()){
					drContext().PopContext();
				}
				
				// Paths are deleted in the order they were added, so attachment files go before
				// their directory, which must be empty to be removed.
				if (filesToDelete != null && !filesToDelete.isEmpty()){
					//Remove temp files
					log.debug("Cleaning temporary files");
					for (String fileToDelete:filesToDelete){
						File fileObj = new File(fileToDelete);
						try {
							fileObj.delete();
						} catch (Exception e) {
							log.error("Problem occured deleting file " + fileToDelete + ". " + e.getMessage());
						}
					}
					
				}
			}
		} catch (MatrixException e) {
			// Catches MatrixException thrown outside the inner try, such as when the shadow-agent
			// flag is read before or after it.
			throw new drApplicationException("Problem occured runningEmail Scanner: " + e.getMessage(),e);
		}
		
	}
	
	
	/**
	 * Writes each attachment into a subdirectory named after the object under the temp directory
	 * and checks it in to currentObject. Embedded messages are not checked in themselves; their
	 * attachments are processed recursively into the same directory. Each file is added to
	 * filesToDelete after check-in, and the directory at the end. A nested call also appends the
	 * directory, but the outermost call appends it last, after every file.
	 */
	protected void getAttachements(org.apache.poi.hsmf.datatypes.AttachmentChunks[] attachments, drBusinessObject currentObject,ArrayList<String> filesToDelete) throws Exception{
		//Encapsulate all attachments(incase they are not a file) in a sub directory under the temp directory. 
		//This directory will be deleted on exit.
		log.debug("Processing email attachments");
		String directoryPath = drUsefulFunctions.combineFilePaths(getTempDirectory(),currentObject.getName());
		directoryPath = drUsefulFunctions.cleanDirectory(directoryPath);
		File directory = new File(directoryPath);
		File attachmentFile = null;
		// mkdir creates only the last path level, so the temp directory must already exist; if
		// creation fails, processing stops with an exception.
		if (!directory.exists()){
			//Create the directory
			if (!directory.mkdir()){
				throw new drApplicationException("Failed to process attachments as cannot create temp directory " + directoryPath);				
			}
		}
		for (org.apache.poi.hsmf.datatypes.AttachmentChunks attachment:attachments){
			if (attachment.isEmbeddedMessage()){
				//recursivly step inside this to process files
				org.apache.poi.hsmf.MAPIMessage msg = attachment.getEmbeddedMessage();
				org.apache.poi.hsmf.datatypes.AttachmentChunks[] attachmentchunks = msg.getAttachmentFiles();
				getAttachements(attachmentchunks, currentObject, filesToDelete);
			} else {
				attachmentFile = processAttachment(attachment,directory);
				log.debug("Checking in attachment " + attachmentFile.getName() + " to " + currentObject.getTNR());
				// Two attachments with the same name are written to the same path, so the second
				// replaces the first file once the first has been checked in.
				currentObject.CheckIn(attachmentFile.getName(), directoryPath,this.getCheckInAttachmentsWithFormat(),true,true,"STORE",this.getCheckInAttachmentsUsingCommonDocumentModel(),"Email file attachment");
				filesToDelete.add(attachmentFile.getPath());
			}
		}
		//Once attachments have been checked in all delete the local files
		filesToDelete.add(directoryPath);
	}
	
	/**
	 * Writes one attachment's bytes into dir and returns the new file. The long file name takes
	 * priority over the short one. If neither is present, fileName is null and new File(null)
	 * throws NullPointerException.
	 */
	protected File processAttachment(org.apache.poi.hsmf.datatypes.AttachmentChunks attachment, File dir) throws IOException{
		
		String fileName = attachment.attachFileName != null ? attachment.attachFileName.toString() : null;
		if (attachment.attachLongFileName != null){
			fileName = attachment.attachLongFileName.toString();
		}
		// getName drops any directory components, so "sub/report.txt" becomes "report.txt" inside
		// dir.
		File f = new File(dir,new File(fileName).getName());
		File canonicalParent = f.getCanonicalFile().getParentFile();
		// Rejects names that still escape dir. For example, ".." survives getName, and dir/..
		// canonicalises to dir's parent, whose parent is not dir, so an IOException is thrown.
		if (canonicalParent == null || !canonicalParent.equals(dir.getCanonicalFile())){
			throw new IOException("Attachment file name " + fileName + " does not resolve to a file in " + dir.getPath());
		}
		OutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(f);
			// FileOutputStream replaces any existing file of that name, and the stream is closed
			// in finally even if the write fails.
			fileOut.write(attachment.attachData.getValue());
		} finally {
			if (fileOut != null) fileOut.close();
		}
		return f;
	}
	
}
