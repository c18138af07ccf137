/*
 * Holds email-sending settings bound to XML under the root element "EmailSettings", with propOrder
 * fixing the element order. Each yes/no setting is kept as a primitive boolean that @XmlTransient
 * hides from XML, and a paired ...ForXML String property carries it. The format is kept as
 * drEmailFormatEnum and carried as its text. The to, cc and bcc lists are written inside wrapper
 * elements. useEmailSettings never appears in XML and starts as true unless a subclass passes
 * false to the protected constructor.
 */
package com.valrevex.drv6tools.email;

import com.valrevex.drv6tools.common.drApplicationException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="EmailSettings")
@XmlType(name = "EmailSettings", propOrder={ "formatForXML", "to", "cc", "bcc", "smtpServer", "smtpUserName", "smtpPassword",
		"defaultSender", "userAsSenderForXML", "sendMultipleObjectsInOneEmailForXML",
		"attachCurrentObjectFilesForXML", "attachCurrentObjectFilesWithExtensions",
		"attachDerivedOutputFilesForXML", "attachDerivedOutputFilesWithExtensions",
		"attachResultsOfActivityForXML", "activityName", 
		"derivedOutputType", "derivedOutputRelationship", 
		"embedImagesForXML", "embedImagesWithFileExtensions"
})
public class drSendEmailSettings {

	// Null until set. getFormatForXML calls getText on it, so a format must be set before the
	// object is marshalled.
	private drEmailFormatEnum format;
	// Each list stays null unless it is set or read from XML, and a null list writes no wrapper
	// element.
	private drEmailRecipientSettings to;
	private drEmailRecipientSettings cc;
	private drEmailRecipientSettings bcc;
	
	private String defaultSender;
	// These SMTP values have no defaults; each stays null unless it is set or read from XML, and
	// this class does not read or check them.
	private String smtpServer;
	private String smtpUserName;
	private String smtpPassword;
	private boolean userAsSender;
	
	// Each attach or embed flag is paired with an extension string. That string is held as one
	// String and is not split or validated here.
	private boolean attachCurrentObjectFiles;
	private String attachCurrentObjectFilesWithExtensions;
	
	private boolean attachDerivedOutputFiles;
	private String attachDerivedOutputFilesWithExtensions;
	
	private boolean attachResultsOfActivity;
	private String activityName;
	
	// Type and relationship are kept exactly as given; this class does not use them itself.
	private String derivedOutputType;
	private String derivedOutputRelationship;
	
	private boolean embedImages;
	private boolean sendMultipleObjectsInOneEmail;
	private String embedImagesWithFileExtensions;
	
	// Its getter is @XmlTransient, so unmarshalling through the no-argument constructor keeps this
	// true.
	private boolean useEmailSettings = true;
	
	public drSendEmailSettings(){
	}
	
	// Lets subclasses start with useEmailSettings false.
	protected drSendEmailSettings(boolean useEmailSettings){
		this.useEmailSettings = useEmailSettings;
	}

	@XmlTransient
	public boolean isUseEmailSettings() {
		return useEmailSettings;
	}

	public void setUseEmailSettings(boolean useEmailSettings) {
		this.useEmailSettings = useEmailSettings;
	}

	@XmlTransient
	public drEmailFormatEnum getFormat() {
		return format;
	}
	public void setFormat(drEmailFormatEnum format) {
		this.format = format;
	}
	@XmlElement(name="format")
	public String getFormatForXML() {
		return getFormat().getText();
	}
	// Null or empty text gives textFormat, and unknown text throws drApplicationException. If the
	// element is missing altogether, this setter is not called and format stays null.
	public void setFormatForXML(String formatForXML) throws drApplicationException {
		setFormat(drEmailFormatEnum.fromString(formatForXML));
	}
	
	@XmlTransient
	public boolean isSendMultipleObjectsInOneEmail() {
		return sendMultipleObjectsInOneEmail;
	}

	public void setSendMultipleObjectsInOneEmail(boolean sendMultipleObjectsInOneEmail) {
		this.sendMultipleObjectsInOneEmail = sendMultipleObjectsInOneEmail;
	}
	
	@XmlElement(name="sendMultipleObjectsInOneEmail")
	public String isSendMultipleObjectsInOneEmailForXML() {
		if(sendMultipleObjectsInOneEmail==false)
			return null;
		return "true";
	}
	// Null or empty text means false. Otherwise Boolean.parseBoolean applies, so only "true" in
	// any letter case gives true, and "yes" gives false.
	public void setSendMultipleObjectsInOneEmailForXML(String sendMultipleObjectsInOneEmail) {
		if(sendMultipleObjectsInOneEmail==null || sendMultipleObjectsInOneEmail.isEmpty())
			this.sendMultipleObjectsInOneEmail = false;
		else
			this.sendMultipleObjectsInOneEmail = Boolean.parseBoolean(sendMultipleObjectsInOneEmail);
	}
	
	@XmlTransient
	public boolean isAttachCurrentObjectFiles() {
		return attachCurrentObjectFiles;
	}
	public void setAttachCurrentObjectFiles(boolean attachCurrentObjectFiles) {
		this.attachCurrentObjectFiles = attachCurrentObjectFiles;
	}
	
	@XmlElement(name="attachCurrentObjectFiles")
	public String isAttachCurrentObjectFilesForXML() {
		if(attachCurrentObjectFiles==false)
			return null;
		return "true";
	}
	public void setAttachCurrentObjectFilesForXML(String attachCurrentObjectFiles) {
		if(attachCurrentObjectFiles==null || attachCurrentObjectFiles.isEmpty())
			this.attachCurrentObjectFiles = false;
		else
			this.attachCurrentObjectFiles = Boolean.parseBoolean(attachCurrentObjectFiles);
	}
	
	@XmlTransient
	public boolean isAttachResultsOfActivity() {
		return attachResultsOfActivity;
	}
	public void setAttachResultsOfActivity(boolean attachResultsOfActivity) {
		this.attachResultsOfActivity = attachResultsOfActivity;
	}
	@XmlElement(name="attachResultsOfActivity")
	public String isAttachResultsOfActivityForXML() {
		if(attachResultsOfActivity==false)
			return null;
		return "true";
	}
	public void setAttachResultsOfActivityForXML(String attachResultsOfActivity) {
		if(attachResultsOfActivity==null || attachResultsOfActivity.isEmpty())
			this.attachResultsOfActivity = false;
		else
			this.attachResultsOfActivity = Boolean.parseBoolean(attachResultsOfActivity);
	}
	
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	
	public String getAttachCurrentObjectFilesWithExtensions() {
		return attachCurrentObjectFilesWithExtensions;
	}
	public void setAttachCurrentObjectFilesWithExtensions(String attachCurrentObjectFilesWithExtensions) {
		this.attachCurrentObjectFilesWithExtensions = attachCurrentObjectFilesWithExtensions;
	}
	
	@XmlTransient
	public boolean isAttachDerivedOutputFiles() {
		return attachDerivedOutputFiles;
	}
	public void setAttachDerivedOutputFiles(boolean attachDerivedOutputFiles) {
		this.attachDerivedOutputFiles = attachDerivedOutputFiles;
	}
	@XmlElement(name="attachDerivedOutputFiles")
	public String isAttachDerivedOutputFilesForXML() {
		if(attachDerivedOutputFiles==false)
			return null;
		return "true";
	}
	public void setAttachDerivedOutputFilesForXML(String attachDerivedOutputFiles) {
		if(attachDerivedOutputFiles==null || attachDerivedOutputFiles.isEmpty())
			this.attachDerivedOutputFiles = false;
		else
			this.attachDerivedOutputFiles = Boolean.parseBoolean(attachDerivedOutputFiles);
	}
	
	public String getAttachDerivedOutputFilesWithExtensions() {
		return attachDerivedOutputFilesWithExtensions;
	}
	public void setAttachDerivedOutputFilesWithExtensions(String attachDerivedOutputFilesWithExtensions) {
		this.attachDerivedOutputFilesWithExtensions = attachDerivedOutputFilesWithExtensions;
	}

	// Written as a to element holding one recipient element per entry; cc and bcc below have the
	// same shape.
	@XmlElementWrapper(name="to")
	@XmlElement(name="recipient")
	public drEmailRecipientSettings getTo() {
		return to;
	}
	public void setTo(drEmailRecipientSettings to) {
		this.to = to;
	}
	
	@XmlElementWrapper(name="bcc")
	@XmlElement(name="recipient")
	public drEmailRecipientSettings getBcc() {
		return bcc;
	}
	public void setBcc(drEmailRecipientSettings bcc) {
		this.bcc = bcc;
	}
	
	@XmlElementWrapper(name="cc")
	@XmlElement(name="recipient")
	public drEmailRecipientSettings getCc() {
		return cc;
	}
	public void setCc(drEmailRecipientSettings cc) {
		this.cc = cc;
	}
	
	public String getDefaultSender() {
		return defaultSender;
	}
	public void setDefaultSender(String defaultSender) {
		this.defaultSender = defaultSender;
	}
	
	public String getDerivedOutputType() {
		return derivedOutputType;
	}
	public void setDerivedOutputType(String derivedOutputType) {
		this.derivedOutputType = derivedOutputType;
	}
	
	public String getDerivedOutputRelationship() {
		return derivedOutputRelationship;
	}
	public void setDerivedOutputRelationship(String derviedOutputRelationship) {
		this.derivedOutputRelationship = derviedOutputRelationship;
	}
	
	@XmlTransient
	public boolean isEmbedImages() {
		return embedImages;
	}
	public void setEmbedImages(boolean embedImages) {
		this.embedImages = embedImages;
	}
	@XmlElement(name="embedImages")
	public String isEmbedImagesForXML() {
		if(embedImages==false)
			return null;
		return "true";
	}
	public void setEmbedImagesForXML(String embedImages) {
		if(embedImages==null || embedImages.isEmpty())
			this.embedImages = false;
		else
			this.embedImages = Boolean.parseBoolean(embedImages);
	}
	
	public String getEmbedImagesWithFileExtensions() {
		return embedImagesWithFileExtensions;
	}
	public void setEmbedImagesWithFileExtensions(String embedImagesWithFileExtensions) {
		this.embedImagesWithFileExtensions = embedImagesWithFileExtensions;
	}
	
	public String getSmtpPassword() {
		return smtpPassword;
	}
	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}
	
	public String getSmtpServer() {
		return smtpServer;
	}
	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}
	
	public String getSmtpUserName() {
		return smtpUserName;
	}
	public void setSmtpUserName(String smtpUserName) {
		this.smtpUserName = smtpUserName;
	}
	
	@XmlTransient
	public boolean isUserAsSender() {
		return userAsSender;
	}
	public void setUserAsSender(boolean userAsSender) {
		this.userAsSender = userAsSender;
	}
	// Unlike the other flags, both true and false are written, so the element is always present.
	@XmlElement(name="userAsSender")
	public String isUserAsSenderForXML() {
		if(userAsSender==true)
			return "true";
		return "false";
	}
	// A missing or empty element sets false.
	public void setUserAsSenderForXML(String userAsSender) {
		if(userAsSender==null || userAsSender.isEmpty())
			this.userAsSender = false;
		else
			this.userAsSender = Boolean.parseBoolean(userAsSender);
	}
}
