/*
 * Holds one recipient entry for XML binding: a source kind and a value. The enum getter is hidden
 * from XML, the source is written as the "source" attribute through its text form, and the value
 * becomes the element text.
 */
package com.valrevex.drv6tools.email;

import com.valrevex.drv6tools.common.drApplicationException;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

public class drEmailRecipientSetting {

	private drEmailRecipientSourceEnum source;
	private String value;

	public drEmailRecipientSetting(drEmailRecipientSourceEnum source, String value){
		this.source = source;
		this.value = value;
	}

	public drEmailRecipientSetting(){

	}

	@XmlTransient
	public drEmailRecipientSourceEnum getSource() {
		// A null source defaults to value and is stored. getSourceForXML then yields null for that
		// kind, so a plain address is written without a source attribute.
		if(source==null)
			source = drEmailRecipientSourceEnum.value;
		return source;
	}
	public void setSource(drEmailRecipientSourceEnum source) {
		this.source = source;
	}

	@XmlAttribute(name="source")
	public String getSourceForXML() {
		return getSource().getText();
	}
	/**
	 * Null or empty text gives the value source, and unknown text throws drApplicationException.
	 */
	public void setSourceForXML(String sourceForXML) throws drApplicationException {
		setSource(drEmailRecipientSourceEnum.fromString(sourceForXML));
	}

	@XmlValue
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
