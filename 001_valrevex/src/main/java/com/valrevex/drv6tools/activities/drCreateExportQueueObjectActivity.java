/*
 * Builds an export list for a queue object, as newline-separated "kind|id" entries. The list can
 * name the current object, the objects reached by an MQL expand from it and, optionally, the
 * connecting relationships, each filtered by type lists read from this activity's attributes. The
 * finished text goes into an in-memory field through the overridden setAttributes and
 * getAttributes, then the superclass CreateQueueObject is called. Boolean attributes decide which
 * parts are gathered. If nothing is gathered, the superclass is never called.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;
import java.util.Arrays;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drCreateExportQueueObjectActivity extends
		drCreateQueueObjectActivity {

	/**
	 * Backs the overridden getAttributes and setAttributes; CreateQueueObject fills it just before
	 * delegating to the superclass.
	 */
	private String attributesValue = "";
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants
			.getValue("drV6Tools.type.CreateExportQueueObjectActivity");
	public static String ATTRIBUTE_NAME_DRL_EXPAND_STATEMENT_CONDITIONS = drConstants
			.getValue("drV6Tools.attribute.drlExpandStatementConditions");
	public static String ATTRIBUTE_NAME_DRL_INCLUDE_RELATIONSHIPS = drConstants
			.getValue("drV6Tools.attribute.drlIncludeRelationships");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_CURRENT_OBJECT = drConstants
			.getValue("drV6Tools.attribute.drlExportCurrentObject");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_EXPAND_RESULTS = drConstants
			.getValue("drV6Tools.attribute.drlExportExpandResults");
	public static String ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE = drConstants
			.getValue("drV6Tools.attribute.drlTypesToInclude");
	public static String ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE = drConstants
			.getValue("drV6Tools.attribute.drlRelationshipsToInclude");
	
	
	@Override
	public String getAttributes() throws drApplicationException {
		return attributesValue;
	}

	@Override
	public void setAttributes(String value) throws drApplicationException {
		attributesValue = value;
	}

	/**
	 * The value is pasted verbatim into the expand command after the object ID, so it must be
	 * valid MQL expand syntax.
	 */
	public String getExpandStatementConditions()
			throws drApplicationException {

		return getValue(ATTRIBUTE_NAME_DRL_EXPAND_STATEMENT_CONDITIONS);

	}

	/**
	 * Writes the expand statement conditions attribute.
	 */
	public void setExpandStatementConditions(String value)
			throws drApplicationException {

		setValue(ATTRIBUTE_NAME_DRL_EXPAND_STATEMENT_CONDITIONS, value);

	}

	public boolean getIncludeRelationships() throws drApplicationException,
			MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_INCLUDE_RELATIONSHIPS);
	}

	public void setIncludeRelationships(boolean value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_INCLUDE_RELATIONSHIPS, value);
	}
	
	public boolean getExportCurrentObject() throws drApplicationException,
			MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_EXPORT_CURRENT_OBJECT);
	}

	public void setExportCurrentObject(boolean value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_CURRENT_OBJECT, value);
	}
	
	public boolean getExportExpandResults() throws drApplicationException,
			MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_EXPORT_EXPAND_RESULTS);
	}

	public void setExportExpandResults(boolean value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_EXPAND_RESULTS, value);
	}
	
	/**
	 * An empty result means no type filter, and every expanded object ID is exported without being
	 * opened.
	 */
	public ArrayList<String> getTypesToInclude() throws drApplicationException,
			MatrixException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE);
	}

	public void setTypesToInclude(String value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE, value);
	}
	
	/**
	 * An empty result means no relationship-type filter, and every relationship ID is exported
	 * without being opened.
	 */
	public ArrayList<String> getRelationshipsToInclude() throws drApplicationException,
			MatrixException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE);
	}

	public void setRelationshipsToInclude(String value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE, value);
	}

	public drCreateExportQueueObjectActivity(
			drlToolsEnoviaObject drToolsEnoviaObject,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drCreateExportQueueObjectActivity(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drCreateExportQueueObjectActivity(
			drlToolsEnoviaObject drToolsEnoviaObject, String type, String name,
			String revision, String vault) throws MatrixException {

		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drCreateExportQueueObjectActivity(
			drlToolsEnoviaObject drToolsEnoviaObject, String objectID)
			throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}
	
	public drCreateExportQueueObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		
		super(drToolsEnoviaObject);
		
	}
	
	/**
	 * Gathers entries in this order: the current object, then, for each expand row, its object and
	 * optionally its relationship. The package line comes last. There is no deduplication, so an
	 * object reached by two expand rows is listed twice.
	 */
	@Override
	public void CreateQueueObject(drBusinessObject sourceObject,
			drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {

		String objectID = "";
		String relationshipID = "";
		String direction = "";
		ArrayList<String> exportList = new ArrayList<String>();
		
		try {
			
			log.debug("Creating export queue object export list");
			
			// When enabled, this is always the first entry in the list.
			if(getExportCurrentObject()){
				exportList.add("object|" + currentObject.getObjectID());
			}
			
			if(getExportExpandResults()){

				
				// With "dump |", each result row comes back as one pipe-separated line. The bus ID
				// and relationship ID are selected last, in that order, which the field positions
				// below rely on.
				String mqlSelect = "expand bus " + currentObject.getObjectID() + " " +  getExpandStatementConditions() + " select bus id select relationship id dump |;";
				
				ArrayList<String> mqlResults = new ArrayList<String>();
				
				try {
				
				mqlResults = drContext().getResultFromMQLCommandAsList(mqlSelect);
				
				}catch (MatrixException e){
					
					throw new drApplicationException("Problem occured running expand statement to retrieve objects to export. MQL = " + mqlSelect + ". " + e.getMessage(), e);
					
				}
				
				// A null or empty result simply adds no expand entries and is not treated as an
				// error.
				if(mqlResults!=null && !mqlResults.isEmpty()){
					for(String line : mqlResults) {
						
						if(line!=null && !line.isEmpty()) {
							ArrayList<String> values = new ArrayList<String>();
							String[] splitLine = line.split("\\|");
							
							values.addAll(Arrays.asList(splitLine));
							
							// For a row split into n fields, the third field is taken as the
							// direction and fields n-2 and n-1 as the object and relationship IDs.
							// A row with fewer than three fields throws IndexOutOfBoundsException.
							direction = values.get(2);
							objectID = values.get(values.size()-2);
							relationshipID =values.get(values.size()-1);
							//for bus in results
							if(!getTypesToInclude().isEmpty()) {
								
								try {
									
									drBusinessObject busObj = new drBusinessObject (drContext(), objectID);
									
									if(getTypesToInclude().contains(busObj.getType())) {
										log.debug("Adding Object " + busObj.getTNR() + " to export list");
										exportList.add("object|" + busObj.getObjectID());
									}else{
										log.debug("Type " + busObj.getType() + " is not included in the list of types to be exported. Not exporting " + busObj.getTNR());
									}
									
								}catch (MatrixException e){
									
									throw new drApplicationException("Problem occured getting object for export " + e.getMessage(), e);
									
								}
								
							}else{
								log.debug("Adding Object " + objectID + " to export list (all objects set to export)");
								exportList.add("object|" + objectID);		
							}

							// The relationship from the same row is considered only when this flag
							// is set, independent of whether the object itself passed the type
							// filter.
							if(this.getIncludeRelationships()) {
								
								if(!getRelationshipsToInclude().isEmpty()) {
								
									try {
										
										// The direction text from the row is converted with
										// fromString so the relationship can be opened from the
										// right side before its type is checked.
										drRelationshipObject relObj = new drRelationshipObject (drContext(), relationshipID, drRelationshipObject.drRelationshipDirectionEnum.fromString(direction));
										
										if(getRelationshipsToInclude().contains(relObj.getType())) {
											log.debug("Adding Relationship " + relObj.getTNR() + " to export list");
											exportList.add("relationship|" + relObj.getObjectID());	
										}else{
											log.debug("Relationship Type " + relObj.getType() + " is not included in the list of types to be exported. Not exporting " + relObj.getTNR());
										}
										
									}catch (MatrixException e){
										
										throw new drApplicationException("Problem occured getting relationship for export " + e.getMessage(), e);
										
									}
									
								}else{
									log.debug("Adding Relationship " + relationshipID + " to export list (all relationships set to export)");
									exportList.add("relationship|" + relationshipID);		
								}
								
							}
						}
						
					}
				}
				
			}
			
	
		}catch (drApplicationException e){
			throw e;
		} catch (MatrixException e) {
			throw new drApplicationException(e.getMessage(), e);
		}
		// The package entry is added only when at least one export entry exists, so a package
		// never appears alone.
		if(exportList!=null && !exportList.isEmpty()) {
			//add package
			exportList.add("packageName|" + currentObject.getName());

			// Each entry, including the last, ends with a newline. For example, one object plus
			// the package gives "object|ID\npackageName|NAME\n".
			StringBuilder sb = new StringBuilder();
			for(String line : exportList) {	
				sb.append(line);
				sb.append("\n");
			}
			
			// The text is stored before delegating, so it is already in the field when the
			// superclass call runs.
			setAttributes(sb.toString());
			
			super.CreateQueueObject(sourceObject, parentObject, currentObject,
					relationship, toObject, fromObject);
		}else{
			
			log.debug("No objects to export");
			
		}

	}
	
}
