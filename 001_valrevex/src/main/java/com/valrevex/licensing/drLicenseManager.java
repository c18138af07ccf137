package com.valrevex.licensing;

import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.debug.drLogger;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.matrixone.apps.domain.DomainConstants;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.apache.log4j.Logger;

/**
 * drLicenseManager handles all checking and creation of licenses on the system.  It should be used elsewhere in the code and for
 * checking in to other applications.
 *
 */
public class drLicenseManager 
{
    /**
     * The marshaller, unmarshaller and JAXB context are built on first use and reused for the life
     * of this instance.
     */
    private Marshaller marshaller;

    private Unmarshaller unmarshaller;
    private JAXBContext jaxbContext;
    private drContext context;
    private drlToolsEnoviaObject toolsEnoviaObject;
	final Logger log = drLogger.getLogger(this.getClass()); 
    
    /**
     * Constructor: Nothing
     */
    public drLicenseManager() {
    }
    
    /**
     * Constructor: supplied with an ENOVIA context.
     * @param context
     */
    public drLicenseManager(Context context) {
        // One wrapper serves as both the drContext and the tools object, so both getters return
        // the same instance. The no-argument constructor leaves both null, and any method that
        // queries the database then fails.
        drlToolsEnoviaObject drlToolsEnoviaObject1 = new drlToolsEnoviaObject(context);
        this.toolsEnoviaObject = drlToolsEnoviaObject1;
        this.context = drlToolsEnoviaObject1;
    }

    /**
     * This gets the embedded drContext for the current drLicenseManager instance
     * @return Local instance drContext
     */
    public drContext getContext() {
        return context;
    }

    /**
     * This gets the embedded drlToolsEnoviaObject for the current drLicenseManager instance
     * @return Local instance of drlToolsEnoviaObject
     */
    public drlToolsEnoviaObject getToolsEnoviaObject() {
        return toolsEnoviaObject;
    }

    /**
     * This is the most important method in class.  It will check and return whether a valid license exists
     * on the system for the specified product.
     * @param productCode This is the product which licensing is being checked for
     * @return Whether license is valid for a specific product
     * @throws drApplicationException
     */
    public boolean checkLicense(drProductCodesEnum productCode) throws drApplicationException {
        try {
            drBusinessObject busObj = null;
            

            try {
                // A lookup failure is logged and handled like a missing object, so checkLicense
                // returns false instead of throwing.
                busObj = drCache.getInstance().getBusinessObject(getContext(), "DRLTools General Configuration Object", "3dxtools_license", "1", "3dxtools");
                
            } catch (drApplicationException ex) {
                log.debug("No license configuration business object found.");
            }
            
            if (busObj != null) {

                drLicenseObject licenseObject = getLicenseObject(busObj);
                
                // check if the license ID saved on object matches the customer environment.  If it doesn't, then it is invalid.
                if (!licenseObject.getObjectID().equals(licenseObject.getLicenseKeyId())) {
                    log.debug("License is not applicable to this environment.");
                }
                
                else {
                    if (licenseObject.getLicenseType() == drLicenseTypesEnum.FIXEDVERSION) {
                        log.debug("Checking license for fixed verson2022.23.5322");
                        // A fixed-version license applies only when its build number equals this
                        // literal exactly. Any other build returns false before the product check.
                        if (!licenseObject.getLicensedBuildNumber().equals("2022.23.5322")) {
                            log.debug("License not applicable for version 2022.23.5322");
                            return false;
                        }
                        log.debug("License applicable for version 2022.23.5322");    
                        return checkLicense(productCode, licenseObject);
                    }
                    else {
                        return checkLicense(productCode, licenseObject);
                    }
                }
            }
            else {
                log.debug("License is not applicable for product " + productCode.getText());
            }
        } catch (drApplicationException ex) {
            ex.printStackTrace();
            throw ex;
        }
        return false;
    }

    private boolean checkLicense(drProductCodesEnum productCode, drLicenseObject licenseObject) throws drApplicationException {
        
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        // Fixed-version licenses pass whatever their expiry date; all others must expire strictly
        // after now. The expiry date is read before the type is tested.
        if (currentDate.before(licenseObject.getLicenseExpiryDate()) || (licenseObject.getLicenseType() == drLicenseTypesEnum.FIXEDVERSION)) {
            
            // If the current date is within the license expiry date OR Fix version is licensed, do the PC check:
            log.debug("Checking license for product " + productCode.getText());
            
            int productCodeNum = productCode.getNumber();
            
            int licensedProductsNum = licenseObject.getLicensedProductCodeKey();
            
            // Licensed products form a bit set, and a product passes only when all of its bits are
            // set. Example: licensed 6 (binary 110) with product 4 gives 6 & 4 = 4, true; with
            // product 1 it gives 0, false.
            if ((licensedProductsNum & productCodeNum) == productCode.getNumber()) {
                log.debug("License applicable for product " + productCode.getText());
                return true;
            }
        } else {
            log.debug("License is expired.");
        }        
        return false;
    }
    
    /**
     * Returns the existing license object once it has been checked against the type property, or
     * creates one when none is found. It never returns null without throwing.
     */
    private drLicenseObject retrieveLicenseBusinessObject() throws drApplicationException {
        
        try {
            drLicenseObject licenseObject = null;
            
            drBusinessObject busObj = null;
            
            try {
				busObj = drCache.getInstance().getBusinessObject(getContext(), "DRLTools General Configuration Object", "3dxtools_license",
						"1", "3dxtools");
			} catch (drApplicationException ex) {
				log.debug("No license configuration business object found.");
            }
            
            if (busObj != null) {
                licenseObject = getLicenseObject(busObj);
             
                //This check if object is created using some other process than this java method.
                getContext().setTraceDisabled(true);
                // An existing object is accepted only when its ID ends with the "installed
                // version" property written when it was created.
                if (!validateLicenseObject(licenseObject.getObjectID(), false)) {
                	throw new drApplicationException("Object created using invalid process. Please contact your administrator");
                }
                getContext().setTraceDisabled(false);
            }
            else {
                licenseObject = createLicenseBusinessObject();
            }
            return licenseObject;
        } catch (drApplicationException ex) {
            throw new drApplicationException("Problem occured retrieving license Object: " + ex.getMessage(), ex);
        }
    }    
    
    private drLicenseObject getLicenseObject(drBusinessObject targetBusinessObject) throws drApplicationException {

    	 return new drLicenseObject(getToolsEnoviaObject(), targetBusinessObject);

    }
       
    /**
     * Retrieves the license object ID, or an empty string if no license object exists.
     * @return
     * @throws drApplicationException
     */
    private String getLicenseObjectID() throws drApplicationException {
        try {
            log.debug("Retrieving license object");
            String licenseObjectID = "";
            
			// The dump output is type|name|revision|id, so the id is the fourth field. With fewer
			// than four fields the method returns "".
			String mqlCommand = "temp query bus \"DRLTools General Configuration Object\" 3dxtools_license 1 select id dump |;";
			ArrayList<String> mqlResults = getContext().getResultFromMQLCommandAsList(mqlCommand, false);

            if ((mqlResults != null) && (mqlResults.size() > 0)) {
                String mqlResult = mqlResults.get(0);
                if ((mqlResult != null) && (!mqlResult.isEmpty())) {
                    
                    ArrayList<String> results = new ArrayList<String>();
                    results.addAll(Arrays.asList(mqlResult.split("\\|")));                
                    
                    if (results.size() >= 4) {
                        licenseObjectID = results.get(3);
                    }
                }
            }
            log.debug("License object found");
            return licenseObjectID;
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured retrieving license Object: " + ex.getMessage(), ex);
        }
    }
    
    
    /**
     * add configuration object for tools XML and return drLicenseObject
     * @return
     * @throws drApplicationException
     */
    private drLicenseObject createLicenseBusinessObject() throws drApplicationException {
        drLicenseObject licenseObject = null;
        try {
        	String mqlCommand = "add bus \"DRLTools General Configuration Object\" \"3dxtools_license\" \"1\" vault \"3dxtools\" policy \"DRLTools\" description \"License Configuration Object\" owner \"Test Everything\" "
									+ " select id dump |";
			
			
            getContext().setTraceDisabled(true);
            String licenseObjectId = getContext().getResultFromMQLCommand(mqlCommand.toString(), true);
            log.debug("Temp license is created");
            
            // Reject any value returned by the add command that is not an object ID before using
            // it to load the object.
            if (!drUsefulFunctions.isObjectID(licenseObjectId)) {
                throw new drApplicationException("Problem occured adding license Object. Error: returned value is not an object ID. Value = " + licenseObjectId);
            }

            drBusinessObject busObj = drCache.getInstance().getBusinessObject(getContext(), licenseObjectId);
            licenseObject = getLicenseObject(busObj);
            
            // validateLicenseObject both checks the new ID and records it in the type property, so
            // it must run exactly once per creation. If the property was empty the object gets a
            // temporary license; if it was already set, the object gets an expired one.
            if (validateLicenseObject(licenseObjectId, true)){
            	licenseObject.updateTemporaryLicenseDetails();
            	log.debug("Temp license is updated with 30 days validity");
            } else {
            	licenseObject.updateTemporaryExpiredLicenseDetails();
            	log.debug("Creating expired license");
            }
            // User and location counts are taken at creation time and stored as details XML with
            // the temporary license. save writes everything in one step.
            drLicenseDetailsObject licenseDetailsObject = new drLicenseDetailsObject();
            log.debug("Updating User Count");
            // update active person count and xml string
            licenseDetailsObject.setActiveUsersCount(getActiveUsersCount());
            
            log.debug("Updating Location Count");
            // update location count and xml string
            licenseDetailsObject.setLocationsCount(getLocationsCount());

            log.debug("Updating License details");
            licenseObject.setLicenseDetails(getLicenseDetails(licenseDetailsObject));
            
			licenseObject.save();

            getContext().setTraceDisabled(false);
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured adding license Object: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw ex;
        } catch (Exception ex) {
        	log.debug("Error Occured while adding license details");
            throw new drApplicationException(ex.getMessage());        	
        }
        return licenseObject;
    }
    
    /*
     * Validates the license object against the "installed version" property of type DRLTools;
     * for a new object the property is set from the object ID.
     */
	private boolean validateLicenseObject(String licenseObjectId, boolean newObject) throws drApplicationException {

		String mqlCommand = "print type DRLTools select property[installed version].value dump";
		String propValue;
		boolean valid = true;
		log.debug("Validating Temp license");
		try {
			propValue = getContext().getResultFromMQLCommand(mqlCommand.toString(), false);
			if(newObject)
			{
				// For a new object, the check passes only when the property exists and is empty.
				if(propValue == null || !propValue.isEmpty()) {
					log.debug("Not a valid new License object");
					valid = false;
				}
			} else {
				// endsWith is used, so the stored value must be the ID's trailing segment. With
				// "1213" stored, "12345.6789.101.1213" passes.
				if(!licenseObjectId.endsWith(propValue)) {
					log.debug("Not a valid License object");
					valid = false;
				}
			}
			
			if(newObject)
			{
				log.debug("Updating dependants of License object");
				getContext().PushContext();
				// Stores the fourth dot-separated part of the ID: "12345.6789.101.1213" stores
				// "1213". An ID with fewer than four parts throws and is wrapped below. The push
				// and pop must stay paired around this command.
				mqlCommand = "mod type DRLTools property \"installed version\" value " + licenseObjectId.split("\\.")[3];
				propValue = getContext().getResultFromMQLCommand(mqlCommand.toString(), false);
				getContext().PopContext();
			}

		} catch (Exception ex) {
            throw new drApplicationException("Problem occured validating new license object: Error " + ex.getMessage(), ex);
        }
		return valid;
	}
   
    /**
     * This method is called from outside of this class.  It is used typically to update the current licence from a user-provided XML string.
     * The procedures are:
     * - convert XML to an object
     * - check against an existing drLicenseObject and update if exists or create new
     * - apply changes and return a drLicenseDetailsObject.
     *
     * @param licenseDetailsXML User supplied XML update.
     * @return 
     * @throws drApplicationException
     */
    public drLicenseDetailsObject updateLicense(String licenseDetailsXML) throws drApplicationException {
        
        // Null or empty XML returns a blank details object and leaves the stored license
        // unchanged.
        drLicenseDetailsObject licenseObjectDetails = new drLicenseDetailsObject();
        if ((licenseDetailsXML != null) && (!licenseDetailsXML.isEmpty())) {
        
            StringReader       inputStream = new StringReader(licenseDetailsXML);

            try {
                // Convert XML to Object
                licenseObjectDetails = (drLicenseDetailsObject) getUnmarshaller().unmarshal(inputStream);
            } catch (JAXBException ex) {
                throw new drApplicationException("Failed to convert XML into object. Please check configuration of license key in " + licenseDetailsXML + ": error " + ex.getMessage(), ex);
            }
            
            try {
                // check against an existing drLicenseObject and update if exists or create new
                drLicenseObject licenseObject = retrieveLicenseBusinessObject();
                if (licenseObject == null) {
                    throw new drApplicationException("Failed to update license details.");
                }
                
                String updateLicenseObjId = licenseObject.getLicenseKeyObjectId(licenseObjectDetails.getLicenseKey());
                // The key in the supplied XML must resolve to this environment's license object
                // ID; otherwise nothing is saved.
                if (!(licenseObject.getObjectID().equals(updateLicenseObjId))) {
                    throw new drApplicationException("License is not applicable to this environment.");
                } 
                // apply changes and return a drLicenseDetailsObject
                licenseObject.setLicenseKey(licenseObjectDetails.getLicenseKey());
                licenseObject.setLicenseDetails(getLicenseDetails(licenseObjectDetails));
                licenseObject.save();
                // Returns the details re-read from the stored object, not the parsed input.
                licenseObjectDetails = this.getLicenseDetailsObject();
            } catch (drApplicationException ex) {
                throw ex;
            }
        }
        return licenseObjectDetails;
    }

    /**
     * Converts a request HashMap to license details XML, using the license key of the current license object.
     * @param requestMap
     * @return
     * @throws drApplicationException
     */
    private String getLicenseDetails(HashMap requestMap) throws drApplicationException 
    {
    	drLicenseDetailsObject licenseDetailObject = new drLicenseDetailsObject(requestMap);
        // The license object is retrieved, or created, only to copy its current key into the
        // request.
        drLicenseObject licenseObject = retrieveLicenseBusinessObject();
        licenseDetailObject.setLicenseKey(licenseObject.getLicenseKey());
        
        return getLicenseDetails(licenseDetailObject);
    }
    

    /**
     * Gets valid drLicenseDetailsObject
     * @return
     * @throws drApplicationException
     */
    public drLicenseDetailsObject getLicenseDetailsObject() throws drApplicationException {
        drLicenseObject licenseObject = retrieveLicenseBusinessObject();
        return licenseObject.getLicenseDetailsObject();
    }
    
   /**
     * A simple marshaller to convert a drLicenseDetailsObject instance to XML.
     *
     * @param licenseDetailsObject
     * @return 
     * @throws drApplicationException
     */
    private String getLicenseDetails(drLicenseDetailsObject licenseDetailsObject) throws drApplicationException {

        String requestXML = "";
        
        StringWriter strWriter = new StringWriter();

        try {
            getMarshaller().marshal(licenseDetailsObject, strWriter);
        } catch (JAXBException ex) {
            throw new drApplicationException("Failed to convert object to XML " + ex.getMessage(), ex);
        }

        requestXML = strWriter.toString();
        
        return requestXML;
    }
    

    /**
     * Builds the license request XML, adding active user count, location count and an encrypted checksum to the request map.
     * @param requestMap
     * @return
     * @throws drApplicationException
     */
    public String getRequestXML(HashMap requestMap) throws drApplicationException {
        
        log.debug("Preparing request XML");
        int activePerson = getActiveUsersCount();
        int locations = getLocationsCount();
        // The checksum is locations times active users: 3 locations and 40 users give 120. Only
        // the encrypted form goes into the map.
        int productCheckSum = locations * activePerson;
        
        drEncryptDecrypt encode = new drEncryptDecrypt();
        String checkSum = encode.encrypt(String.valueOf(productCheckSum));
        // Values are stored as strings because the drLicenseDetailsObject map constructor casts
        // them to String and parses them.
        requestMap.put("ActiveUsersCount", String.valueOf(activePerson));
        requestMap.put("LocationsCount", String.valueOf(locations));
        requestMap.put("CheckSum", checkSum);
        return getLicenseDetails(requestMap);        
    }
    
    private int getLocationsCount() throws drApplicationException {
        try {
            log.debug("Calculating locations");
            // calculate location count
            ArrayList<String> locationsNames = getContext().getResultFromMQLCommandAsList("list location");

            int locationCount = locationsNames.size();

            // At least one location is always reported, so the checksum still follows the user
            // count when no locations are defined.
            if (locationCount == 0) {
                locationCount = 1;
            }
            log.debug("Locations available " + locationCount);
            return locationCount;
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured while retrieving locations count. Error : " + ex.getMessage(), ex);
        }
    }

    private int getActiveUsersCount() throws drApplicationException {
        try {
            log.debug("Calculating active users");
            // calculate active person count
            ArrayList<String> activePersonIDs = getContext().getListOfBusinessObjectIDs(DomainConstants.TYPE_PERSON, "*", "*", "current==" + DomainConstants.STATE_PERSON_ACTIVE, 0);
            
            // Only persons in the active state are counted, and 0 is a valid result.
            int activePerson = activePersonIDs.size();
            log.debug("Active users available " + activePerson);
            return activePerson;
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured while retrieving active users count. Error : " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Returns the environment type choices.
     * @return Enumeration HashMap accessible in XML via application getBean() method.
     * @throws drApplicationException
     */
    public HashMap getEnvironmentTypes() throws drApplicationException {
            try {
                    HashMap rangeMap = new HashMap();
                    StringList fieldDisplayChoices = new StringList();
                    StringList fieldActualChoices = new StringList();

                    // Both lists must keep the same order, because each display choice pairs with
                    // the actual choice at the same index. The leading "" gives a blank option.
                    fieldDisplayChoices.add("");
                    fieldDisplayChoices.add("Production");
                    fieldDisplayChoices.add("Validation");
                    fieldDisplayChoices.add("Test");
                    fieldDisplayChoices.add("Development");
                    
                    fieldActualChoices.add("");
                    fieldActualChoices.add("Production");
                    fieldActualChoices.add("Validation");
                    fieldActualChoices.add("Test");
                    fieldActualChoices.add("Development");
                    
                    rangeMap.put("field_choices", fieldActualChoices);
                    rangeMap.put("field_display_choices", fieldDisplayChoices);
                    
                    return rangeMap;
            } catch (Exception ex) {
                    throw new drApplicationException("Problem occurred getting environment type ranges : " + ex.getMessage(), ex);
            }
    }

    
    
    /**
     * Creates and returns JAXB context.
     * 
     * @return JAXB context
     * @throws drApplicationException 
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

    
    /**
     * Creates and returns JAXB marshaller
     * 
     * @return JAXB marshaller data
     * @throws drApplicationException 
     */
    Marshaller getMarshaller() throws drApplicationException {
        if (marshaller == null) {
            try {
                marshaller = getJaxbContext().createMarshaller();
                // Formatted output adds line breaks and indentation to the stored details XML.
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            } catch (JAXBException ex) {
                throw new drApplicationException("Failed to create JAXB marshaller:" + ex.getMessage(), ex);
            }
        }
        return marshaller;
    }

    
    /**
     * Creates and returns JAXB unmarshaller
     * @return JAXB unmarshaller data
     * @throws drApplicationException 
     */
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
