/*
 * Holds a license record on a business object: an encrypted key and an XML details document live
 * in two attributes, and the key decrypts to a pipe-joined string of object id, expiry date,
 * product code key, build number and license type number. The constructor that takes an existing
 * object decrypts the stored key and fills the fields through retrieveLicenseDetails.
 * updateTemporaryLicenseDetails and updateTemporaryExpiredLicenseDetails go the other way: they
 * set the fields, re-encrypt them in setup and save. getLicenseDetailsObject unmarshals the XML
 * once with a cached JAXB context and merges in the decoded fields, marking the result valid only
 * when the key's first field equals this object's id.
 */
package com.valrevex.licensing;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.debug.drLogger;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

@SuppressWarnings("javadoc")
public class drLicenseObject extends drBusinessObject {

	/**
	 * The marshaller, unmarshaller and context all start null; the package-private getters at the
	 * end build them on first use and keep them for this instance.
	 */
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	private JAXBContext jaxbContext;
	final Logger log = drLogger.getLogger(this.getClass());
	/**
	 * Read from drConstants when the class loads; the first attribute stores the encrypted key and
	 * the multiline one stores the XML details.
	 */
	public static String ATTRIBUTE_NAME_DRL_ARG1 = drConstants.getValue("drV6Tools.attribute.drlArg1");
	public static String ATTRIBUTE_NAME_DRL_MULTILINE_ARG1 = drConstants.getValue("drV6Tools.attribute.drlMultilineArg1");

	private Date licenseExpiryDate;
	private String licensedBuildNumber;
	private String licenseKeyId;
	private drLicenseTypesEnum licenseType;
	/**
	 * Bit mask checked against drProductCodesEnum numbers: setLicenseDetails lists each product
	 * whose bits are all set here.
	 */
	private int licensedProductCodeKey;
	/**
	 * Cached result of getLicenseDetailsObject; it stays null until that method is first called or
	 * a setter supplies one.
	 */
	private drLicenseDetailsObject licenseDetailsObject;

	/**
	 * Leaves every license field unset; no stored key is decoded on this path.
	 */
	protected drLicenseObject(drContext drcontext){
		super(drcontext);
	}

	/**
	 * The key is decoded right after the parent constructor, so the fields reflect the stored
	 * attribute; a key with fewer than five fields leaves them unset.
	 */
	protected drLicenseObject(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) throws drApplicationException {
		super(drToolsEnoviaObject, drBusObj);
		retrieveLicenseDetails();
	}

	public Date getLicenseExpiryDate() {
		return licenseExpiryDate;
	}

	public void setLicenseExpiryDate(Date licenseExpiryDate) {
		this.licenseExpiryDate = licenseExpiryDate;
	}

	public String getLicensedBuildNumber() {
		return licensedBuildNumber;
	}

	public void setLicensedBuildNumber(String licensedBuildNumber) {
		this.licensedBuildNumber = licensedBuildNumber;
	}

	public String getLicenseKeyId() {
		return licenseKeyId;
	}

	public void setLicenseKeyId(String licenseKeyId) {
		this.licenseKeyId = licenseKeyId;
	}

	public drLicenseTypesEnum getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(drLicenseTypesEnum licenseType) {
		this.licenseType = licenseType;
	}

	public int getLicensedProductCodeKey() {
		return licensedProductCodeKey;
	}

	public void setLicensedProductCodeKey(int licensedProductCodeKey) {
		this.licensedProductCodeKey = licensedProductCodeKey;
	}

	/**
	 * Writes the attribute only; the expiry, type, build and product fields are not decoded again
	 * from the new value.
	 */
	public void setLicenseKey(String licenseKey) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_ARG1, licenseKey);
	}

	public void setLicenseDetails(String licenseDetails) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG1, licenseDetails);
	}

	public String getLicenseKey() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_ARG1);
	}

	public String getLicenseDetails() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_MULTILINE_ARG1);
	}

	/**
	 * The object is built once per instance, so later changes to the fields or attributes don't
	 * reach it unless setLicenseDetailsObject replaces it.
	 */
	public drLicenseDetailsObject getLicenseDetailsObject() throws drApplicationException {
		if (licenseDetailsObject == null) {
			licenseDetailsObject = retrieveLicenseDetailsObject();
		}
		return licenseDetailsObject;
	}

	public void setLicenseDetailsObject(drLicenseDetailsObject licenseDetailsObject) {
		this.licenseDetailsObject = licenseDetailsObject;
	}

	/**
	 * This function is responsible for generating the license key from the license
	 * key id, expiry date, product code key, build number and license type
	 * information.
	 */
	private void setup() throws drApplicationException {
		log.debug("Forming key");
		String licenseKey = "";
		StringBuilder sourceToGenerateTempKey = new StringBuilder();
		// 0 index
		sourceToGenerateTempKey.append(getObjectID());
		sourceToGenerateTempKey.append("|");
		// 1 index
		sourceToGenerateTempKey.append(getLicenseExpiryDate());
		sourceToGenerateTempKey.append("|");
		// 2 index
		sourceToGenerateTempKey.append(getLicensedProductCodeKey());
		sourceToGenerateTempKey.append("|");
		// 3 index
		sourceToGenerateTempKey.append(getLicensedBuildNumber());
		sourceToGenerateTempKey.append("|");
		// 4 index
		sourceToGenerateTempKey.append(getLicenseType().getNumber());
		try {
			drEncryptDecrypt encode = new drEncryptDecrypt();
			log.debug("Start encryption");
			licenseKey = encode.encrypt(sourceToGenerateTempKey.toString());
			log.debug("licenseKey generated");
			log.debug("End encryption");
			setLicenseKey(licenseKey);
		} catch (Exception ex) {
			throw new drApplicationException(
					"Failed to update license object with temporary license key: " + ex.getMessage(), ex);
		}
	}

	protected void updateTemporaryLicenseDetails() throws drApplicationException {
		try {
			
			log.debug("Preparing information for creating temp license");
	
			// Starts from the current local time and forces only the minutes and seconds to 59, so
			// the hour and milliseconds keep their current values; a call at 10:15 gives an expiry
			// 30 days later at 10:59:59.
			Calendar cal = Calendar.getInstance();
	
			log.debug("Calculating number of days");
	
			cal.add(Calendar.DAY_OF_YEAR, 30);
	
			log.debug("Calculating minutes");
	
			cal.set(Calendar.MINUTE, 59);
	
			log.debug("Calculating seconds");
	
			cal.set(Calendar.SECOND, 59);
	
			log.debug("Calculating retrieving time");
	
			Date expiryDate = cal.getTime();
	
			log.debug("Updating expiry date");
	
			updateLicenseDetails(expiryDate);
	
		} catch (Exception ex) {
			log.debug("Error inside updateTemporaryLicenseDetails ");
			throw new drApplicationException(ex.getMessage());
		}
	}

	/**
	 * Uses the same steps as the 30-day path but goes one day back, producing a temporary key that
	 * has already expired; errors are wrapped inside updateLicenseDetails because this method has
	 * no try of its own.
	 */
	protected void updateTemporaryExpiredLicenseDetails() throws drApplicationException {

		log.debug("Preparing information for creating temp license");

		Calendar cal = Calendar.getInstance();

		log.debug("Calculating number of days");

		cal.add(Calendar.DAY_OF_YEAR, -1);

		log.debug("Calculating minutes");

		cal.set(Calendar.MINUTE, 59);

		log.debug("Calculating seconds");

		cal.set(Calendar.SECOND, 59);

		log.debug("Calculating retrieving time");

		Date expiryDate = cal.getTime();

		log.debug("Updating expiry date");

		updateLicenseDetails(expiryDate);

	}

	/**
	 * Always writes a TEMP license for the TOOLS code 127 and a fixed build number. The key is
	 * then rebuilt by setup before save, so the stored attribute matches the fields.
	 */
	private void updateLicenseDetails(Date expiryDate) throws drApplicationException {

		try {
			
			log.debug("Updating Expiry Date");
			setLicenseExpiryDate(expiryDate);

			log.debug("Updating Product Code Key");
			setLicensedProductCodeKey(drProductCodesEnum.TOOLS.getNumber());

			log.debug("Updating License Type");
			setLicenseType(drLicenseTypesEnum.TEMP);

			log.debug("Updating License Build");
			setLicensedBuildNumber("2022.23.5322");

			// setup has to come after the four setters above, because it reads those fields to
			// build the key.
			setup();
			log.debug("License Key updated");
			save();
		} catch (Exception ex) {
			log.debug("Error inside updateLicenseDetails ");
			throw new drApplicationException(ex.getMessage());
		}
	}

	private void retrieveLicenseDetails() throws drApplicationException {

		try {
			// Fetching key list
			ArrayList<String> licenseKeyList = getLicenseKeyList();

			log.debug("Retrieving license details");
			// A list with fewer than five fields, including the empty list returned when no key is
			// stored, leaves every field at its previous value instead of failing.
			if (licenseKeyList != null && licenseKeyList.size() >= 5) {

				// Setting license expiry date
				String expiryDateValue = licenseKeyList.get(1);
				Calendar cal = Calendar.getInstance();
				// Locale.ENGLISH matches the day and month names that Date.toString writes in
				// setup; the Calendar step returns the same instant that was parsed.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
				cal.setTime(sdf.parse(expiryDateValue));
				Date expiryDate = cal.getTime();
				// Updating expiry date drl object
				setLicenseExpiryDate(expiryDate);

				// Setting license build number
				setLicensedBuildNumber(licenseKeyList.get(3));

				// Setting license type
				setLicenseType(drLicenseTypesEnum.fromNumber(Integer.valueOf(licenseKeyList.get(4))));

				// Setting Licensed product code key
				setLicensedProductCodeKey(Integer.valueOf(licenseKeyList.get(2)));

				// Setting license key id
				setLicenseKeyId(licenseKeyList.get(0));

			}
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured while retrieving license details: " + ex.getMessage(),ex);
		}
	}

	/**
	 * Returns an empty list when the key attribute is null or empty; otherwise it returns the
	 * decrypted text split on literal pipe characters, in the order setup wrote them.
	 */
	private ArrayList<String> getLicenseKeyList() throws drApplicationException {

		ArrayList<String> licenseKeyList = new ArrayList<String>();
		String licenseKeyDetail;
		try {
			if (getLicenseKey() != null && !getLicenseKey().isEmpty()) {

				drEncryptDecrypt decrypt = new drEncryptDecrypt();
				licenseKeyDetail = decrypt.decrypt(getLicenseKey());
				// String.split drops trailing empty fields, so a key whose last values are empty
				// can give fewer than five entries.
				licenseKeyList.addAll(Arrays.asList(licenseKeyDetail.split("\\|")));

			}
			return licenseKeyList;
		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured while retrieving license key list : " + ex.getMessage(),
					ex);
		}

	}
	
	/**
	 * Decodes the key passed in rather than the stored one and returns field 0, the object id that
	 * setup writes; a null, empty or short key gives an empty string.
	 */
	protected  String getLicenseKeyObjectId( String licenseKey) throws drApplicationException {

		ArrayList<String> licenseKeyList = new ArrayList<String>();
		String licenseKeyDetail, objectId="";
		try {
			if (licenseKey != null && !licenseKey.isEmpty()) {

				drEncryptDecrypt decrypt = new drEncryptDecrypt();
				licenseKeyDetail = decrypt.decrypt(licenseKey);
				licenseKeyList.addAll(Arrays.asList(licenseKeyDetail.split("\\|")));

			}
			if (licenseKeyList != null && licenseKeyList.size() >= 5) {

				objectId=licenseKeyList.get(0);
				
	        }
			return objectId;

		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured while retrieving license key list : " + ex.getMessage(), ex);
		}

	}

	/**
	 * When no XML is stored, a new empty details object is used instead, so callers always get a
	 * non-null object that carries the decoded fields.
	 */
	private drLicenseDetailsObject retrieveLicenseDetailsObject() throws drApplicationException {

		drLicenseDetailsObject licenseDetailsObject = new drLicenseDetailsObject();
		String licenseDetails = getLicenseDetails();
		if (licenseDetails != null && !licenseDetails.isEmpty()) {
			StringReader inputStream = new StringReader(licenseDetails);
			try {
				licenseDetailsObject = (drLicenseDetailsObject) getUnmarshaller().unmarshal(inputStream);
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to convert XML into object. Please check configuration of license key in "+licenseDetails+": error "+ ex.getMessage(), ex);
			}
		}
		// The merge runs after unmarshalling, so the decoded expiry, type and build values replace
		// whatever the XML held for them.
		setLicenseDetails(licenseDetailsObject);
		return licenseDetailsObject;
	}

	private void setLicenseDetails(drLicenseDetailsObject licenseDetailsObject) throws drApplicationException {

		licenseDetailsObject.setLicenseExpiryDate(getLicenseExpiryDate());
		licenseDetailsObject.setLicenseType(getLicenseType());
		licenseDetailsObject.setLicensedBuildNumber(getLicensedBuildNumber());

		StringBuilder licensedProducts = new StringBuilder(200);
		for (drProductCodesEnum productCodesEnum : drProductCodesEnum.values()) {
			// Subset test, worked for a key of 5: DESIGNER (1) and PROCESSOR (4) match, while
			// COMPONENTS (2) and TOOLS (127, since 127 & 5 is 5) don't, giving "3dxdesigner,
			// 3dxprocessor".
			if ((productCodesEnum.getNumber() & getLicensedProductCodeKey()) == productCodesEnum.getNumber()) {
				if (licensedProducts.toString().length() == 0) {
					licensedProducts.append(productCodesEnum.getText());
				} else {
					licensedProducts.append(", ").append(productCodesEnum.getText());
				}
			}
		}
		// Valid is only ever set to true here; a key id taken from another object leaves the flag
		// at whatever default drLicenseDetailsObject has.
		if (this.getObjectID().equals(getLicenseKeyId())) {
			licenseDetailsObject.setValid(true);
		}
		licenseDetailsObject.setLicensedProducts(licensedProducts.toString());
	}

	/**
	 * Created once per instance and shared by both the marshaller and unmarshaller getters.
	 */
	JAXBContext getJaxbContext() throws drApplicationException {
		if (jaxbContext == null) {
			try {
				jaxbContext = JAXBContext.newInstance(drLicenseDetailsObject.class);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new drApplicationException("Failed to create JAXB context:" + ex.getMessage(), ex);
			}
		}
		return jaxbContext;
	}

	Marshaller getMarshaller() throws drApplicationException {
		if (marshaller == null) {
			try {
				marshaller = getJaxbContext().createMarshaller();
				// Formatted output makes this marshaller write indented XML.
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to create JAXB marshaller:" + ex.getMessage(), ex);
			}
		}
		return marshaller;
	}

	Unmarshaller getUnmarshaller() throws drApplicationException {
		if (unmarshaller == null) {
			try {
				unmarshaller = getJaxbContext().createUnmarshaller();
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to create JAXB unmarshaller:" + ex.getMessage(), ex);
			}
		}
		return unmarshaller;
	}

}
