/*
 * Holds the details of a license request or an issued license in one bean, which JAXB reads from
 * and writes to a licenseDetails XML element. drLicenseManager fills it in three ways: JAXB
 * unmarshalling through the no-argument constructor, setters, or the HashMap constructor that
 * reads the string entries of a request. The properties named in propOrder are written in that
 * order. Expiry date, build number, licensed products, license type and the valid flag are marked
 * XmlTransient, so they never reach the XML and are lost on a round trip.
 */
package com.valrevex.licensing;

import java.util.Date;
import java.util.HashMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB Class for converting Request/License details to/from XML format.
 *
 */
@XmlType(name="licenseDetails",
        propOrder={
          "issuedBy",
          "environmentName",
          "environmentType",
          "customerName",
          "customerAddress",
          "customerContactName",
          "customerContactEmailAddresses",
          "varName",
          "varContactName",
          "varContactEmailAddresses",
          "locationsCount",
          "activeUsersCount",
          "licenseKey",
          "checkSum",
          "requestNotes"
        }
      )
@XmlRootElement(name = "licenseDetails")
public class drLicenseDetailsObject 
{
	// String properties start as "" so that, when left unset, they marshal as empty elements
	// instead of being omitted from the XML.
	private String issuedBy = "";
     private String environmentName = "";
     private String environmentType = "";
     private String customerName = "";
     private String customerAddress = "";
     private String customerContactName = "";
     private String customerContactEmailAddresses = "";
     private String varName = "";
     private String varContactName = "";
     private String varContactEmailAddresses = "";
     // requestNotes is declared before the counts but is written last, because the XML order comes
     // from propOrder and not from declaration order.
     private String requestNotes = "";
     // Both counts default to 0 and, being primitives, are always written to the XML.
     private int locationsCount;
     private int activeUsersCount;
     private String licenseKey = "";
     private String checkSum = "";
     
     // Not marshalled to XML.
     private Date licenseExpiryDate;
     // Unlike licensedProducts, this has no "" default and stays null until set.
     private String licensedBuildNumber;
     private String licensedProducts = "";
     private drLicenseTypesEnum licenseType;
        
	// Stays false until a caller sets it; it is never derived from the other fields.
	private boolean valid = false;

	
	/**
     * Constructor
     */
    public drLicenseDetailsObject() {
    }
    
    /**
     * Constructor for converting HashMap to object.
     * @param requestMap
     */
    public drLicenseDetailsObject(HashMap requestMap) {
    	// A key missing from the map sets the field to null and replaces its "" default. issuedBy
    	// and licenseKey are not read here and keep "". Every value must be a String, or the cast
    	// throws ClassCastException.
    	environmentName = (String) requestMap.get("EnvironmentName");
        environmentType = (String) requestMap.get("EnvironmentType");
        customerName = (String) requestMap.get("CustomerName");
        customerAddress = (String) requestMap.get("CustomerAddress");
        customerContactName = (String) requestMap.get("CustomerContactName");
        customerContactEmailAddresses = (String) requestMap.get("CustomerContactEmailAddresses");
        varName = (String) requestMap.get("VARName");
        varContactName = (String) requestMap.get("VARContactName");
        varContactEmailAddresses = (String) requestMap.get("VARContactEmailAddresses");
        requestNotes = (String) requestMap.get("RequestNotes");
        // The count must be present and numeric: a missing key hands null to Integer.valueOf, and
        // text such as "abc" also throws NumberFormatException. "12" becomes 12.
        // drLicenseManager.getRequestXML stores both counts with String.valueOf so that they parse
        // here.
        locationsCount = Integer.valueOf((String)requestMap.get("LocationsCount"));
        activeUsersCount = Integer.valueOf((String)requestMap.get("ActiveUsersCount"));
        // In drLicenseManager.getRequestXML this is the encrypted text of locations multiplied by
        // active users, for example 2 × 40 = 80.
        checkSum = (String) requestMap.get("CheckSum");
    }

    // Property getters and setters (JAXB annotations are required for properties meant to be marshalled).
	
    @XmlElement(name = "issuedBy")
	public String getIssuedBy() {
		return issuedBy;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	// Annotations sit on the getters, so JAXB maps each getter/setter pair as a property. Renaming
	// a pair means updating its propOrder entry as well.
	@XmlElement(name = "environmentName")
	public String getEnvironmentName() {
		return environmentName;
	}

	public void setEnvironmentName(String environmentName) {
		this.environmentName = environmentName;
	}

	@XmlElement(name = "environmentType")
	public String getEnvironmentType() {
		return environmentType;
	}

	public void setEnvironmentType(String environmentType) {
		this.environmentType = environmentType;
	}

	@XmlElement(name = "customerName")
	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	@XmlElement(name = "customerAddress")
	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	@XmlElement(name = "customerContactName")
	public String getCustomerContactName() {
		return customerContactName;
	}

	public void setCustomerContactName(String customerContactName) {
		this.customerContactName = customerContactName;
	}

	@XmlElement(name = "customerContactEmailAddresses")
	public String getCustomerContactEmailAddresses() {
		return customerContactEmailAddresses;
	}

	public void setCustomerContactEmailAddresses(
			String customerContactEmailAddresses) {
		this.customerContactEmailAddresses = customerContactEmailAddresses;
	}

	@XmlElement(name = "varName")
	public String getVarName() {
		return varName;
	}

	// The parameter name differs from the field, so the assignment needs no this qualifier.
	public void setVarName(String vARName) {
		varName = vARName;
	}

	@XmlElement(name = "varContactName")
	public String getVarContactName() {
		return varContactName;
	}

	public void setVarContactName(String vARContactName) {
		varContactName = vARContactName;
	}

	@XmlElement(name = "varContactEmailAddresses")
	public String getVarContactEmailAddresses() {
		return varContactEmailAddresses;
	}

	public void setVarContactEmailAddresses(String vARContactEmailAddresses) {
		varContactEmailAddresses = vARContactEmailAddresses;
	}

	@XmlElement(name = "requestNotes")
	public String getRequestNotes() {
		return requestNotes;
	}

	public void setRequestNotes(String requestNotes) {
		this.requestNotes = requestNotes;
	}

	// In the XML, locationsCount comes before activeUsersCount, as listed in propOrder.
	@XmlElement(name = "locationsCount")
	public int getLocationsCount() {
		return locationsCount;
	}

	public void setLocationsCount(int locationsCount) {
		this.locationsCount = locationsCount;
	}

	@XmlElement(name = "activeUsersCount")
	public int getActiveUsersCount() {
		return activeUsersCount;
	}

	public void setActiveUsersCount(int activeUsersCount) {
		this.activeUsersCount = activeUsersCount;
	}

	// drLicenseManager.updateLicense takes this key from unmarshalled XML and checks it against
	// the stored license object before saving.
	@XmlElement(name = "licenseKey")
	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	@XmlElement(name = "checkSum")
	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
	
	// XmlTransient keeps the expiry date out of the XML, so an unmarshalled object has it null
	// until a setter fills it.
	@XmlTransient
	public Date getLicenseExpiryDate() {
		return licenseExpiryDate;
	}

	public void setLicenseExpiryDate(Date licenseExpiryDate) {
		this.licenseExpiryDate = licenseExpiryDate;
	}
    	
	@XmlTransient
	public String getLicensedBuildNumber() {
		return licensedBuildNumber;
	}

	public void setLicensedBuildNumber(String licensedBuildNumber) {
		this.licensedBuildNumber = licensedBuildNumber;
	}	
	
	@XmlTransient
	public String getLicensedProducts() {
		return licensedProducts;
	}

	public void setLicensedProducts(String licensedProducts) {
		this.licensedProducts = licensedProducts;
	}

	@XmlTransient
	public drLicenseTypesEnum getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(drLicenseTypesEnum licenseType) {
		this.licenseType = licenseType;
	}

	// The is prefix makes this the boolean property getter, and XmlTransient keeps it out of the
	// XML.
	@XmlTransient
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
