/*
 * Finds the first matching row in a CSV table stored on the activity and copies values from that
 * row into the context's lookup values. Column definitions come from an XML settings attribute
 * read through JAXB, together with comma-separated input and output name attributes. Each run
 * rebuilds the input and output columns and evaluates each configured column's conditions against
 * the run's objects to choose the active ones. It then reloads the rows and tests them in order
 * against every active input. The settings object and the JAXB context, marshaller and
 * unmarshaller are created lazily and cached in fields.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class drLookupValuesActivity extends drToolsActivityObject {

    /**
     * Attribute names are read from drConstants by key at class load. The inputs and outputs
     * attributes hold comma-separated column names, the settings attribute holds XML, and the
     * values attribute holds the CSV table.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants
            .getValue("drV6Tools.type.LookupValuesActivity");
    public static String ATTRIBUTE_NAME_INPUTS = drConstants
            .getValue("drV6Tools.attribute.drlInputs");
    public static String ATTRIBUTE_NAME_SETTINGS = drConstants
            .getValue("drV6Tools.attribute.drlSettings");
    public static String ATTRIBUTE_NAME_OUTPUTS = drConstants
            .getValue("drV6Tools.attribute.drlOutputs");
    public static String ATTRIBUTE_NAME_VALUES = drConstants
            .getValue("drV6Tools.attribute.drlValue");

    /**
     * Cached result of parsing the settings attribute: filled on the first getLookupValuesSettings
     * call and replaced by setLookupValuesSettings.
     */
    private drLookupValuesSettings lookupValuesSettings;
    /**
     * This field and the three after it are rebuilt on every lookupValues call by
     * setupInputColumns and setupOutputColumns, and they stay null until the first run.
     */
    private drLookupValuesInputColumns inputs;
    private drLookupValuesOutputColumns outputs;
    private HashMap<String, drLookupValuesInputColumn> inputColumnsHashMap;
    private HashMap<String, drLookupValuesOutputColumn> outputColumnsHashMap;
    /**
     * Columns whose conditions held for the current run, in the order they were added.
     */
    private ArrayList<drLookupValuesInputColumn> activeInputs;
    private ArrayList<drLookupValuesOutputColumn> activeOutputs;
    /**
     * Created once from jaxbContext on first use, then reused for every later conversion.
     */
    private Marshaller marshaller;
    private Unmarshaller unmarshaller;
    private JAXBContext jaxbContext;
    /**
     * Rows parsed from the values attribute, replaced by loadRows on each lookupValues call.
     */
    private drLookupValuesRows rows;

    /**
     * Each constructor only forwards to the matching base-class constructor, and all lookup state
     * is built later by lookupValues or by the lazy getters.
     */
    public drLookupValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect boSelect) throws MatrixException, drApplicationException {
        super(drToolsEnoviaObject, boSelect);
    }

    public drLookupValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
        super(drToolsEnoviaObject, drBusObj);
    }

    public drLookupValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name,
            String rev, String vault) throws MatrixException {
        super(drToolsEnoviaObject, type, name, rev, vault);
    }

    public drLookupValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject, String oid) throws MatrixException {
        super(drToolsEnoviaObject, oid);
    }

    public drLookupValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
        super(drToolsEnoviaObject);
    }

    
    /**
     * Splits the inputs attribute on commas; setupInputColumns adds a default column for each name
     * here that has no configured column.
     */
    public ArrayList<String> getInputNames() throws drApplicationException {
        return getValueAsListOfString(ATTRIBUTE_NAME_INPUTS, ",");
    }

    public void setInputNames(String inputs) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_INPUTS, inputs);
    }
 
    public ArrayList<String> getOutputNames() throws drApplicationException {
        return getValueAsListOfString(ATTRIBUTE_NAME_OUTPUTS, ",");
    }

    public void setOutputNames(String outputs) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_OUTPUTS, outputs);
    }
    
    public String getSettings() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_SETTINGS);
    }
    
    public void setSettings(String settings) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_SETTINGS, settings);
    }
    
    public String getValues() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_VALUES);
    }
    
    public void setValues(String values) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_VALUES, values);
    }

    /**
     * Parses the settings XML once and caches the result; a null or empty attribute yields a new
     * default drLookupValuesSettings instead. Later calls return the cached object even after
     * setSettings changes the attribute.
     */
    drLookupValuesSettings getLookupValuesSettings() throws drApplicationException {
        if (this.lookupValuesSettings == null) {
            String settings = getSettings();
            if (settings != null && !settings.isEmpty()) {
                StringReader inputStream = new StringReader(settings);
                try {
                    this.lookupValuesSettings = (drLookupValuesSettings) getUnmarshaller().unmarshal(inputStream);
                }
                catch (JAXBException ex) {
                    // The message names the settings attribute and this object's TNR, so the bad
                    // configuration can be located.
                    throw new drApplicationException("Failed to convert XML into object. Please check configuration of " + ATTRIBUTE_NAME_SETTINGS + " in " + this.getTNR() + ": error " + ex.getMessage(), ex);
                }
            }
            else {
                this.lookupValuesSettings = new drLookupValuesSettings();
            }
        }
        return lookupValuesSettings;
    }
    
    /**
     * Stores the object in the cache and writes it to the settings attribute as formatted XML. A
     * null argument clears the attribute to an empty string, so the next getLookupValuesSettings
     * call creates a default settings object.
     */
    void setLookupValuesSettings(drLookupValuesSettings lookupValuesSettings) throws drApplicationException {
        this.lookupValuesSettings = lookupValuesSettings;
        if (lookupValuesSettings == null) {
            setSettings("");
        }
        else {
            StringWriter strWriter = new StringWriter();
            try {
                getMarshaller().marshal(lookupValuesSettings, strWriter);
            }
            catch (JAXBException ex) {
                throw new drApplicationException(
                    "Failed to convert object to XML " + ex.getMessage(), ex);
            }
            setSettings(strWriter.toString());
        }
    }

    /**
     * Returns null until setupInputColumns has run, and the same holds for getOutputs and both map
     * getters.
     */
    public drLookupValuesInputColumns getInputs() throws drApplicationException {
        return inputs;
    }

    HashMap<String, drLookupValuesInputColumn> getInputColumnsHashMap() throws drApplicationException {
        return inputColumnsHashMap;
    }

    public drLookupValuesOutputColumns getOutputs() throws drApplicationException {
        return outputs;
    }

    HashMap<String, drLookupValuesOutputColumn> getOutputColumnsHashMap() throws drApplicationException {
        return outputColumnsHashMap;
    }

    /**
     * Creates an empty list on first use, so a caller before the first run gets an empty list
     * rather than null.
     */
    public ArrayList<drLookupValuesInputColumn> getActiveInputs() {
        if (activeInputs == null) {
            activeInputs = new ArrayList<>();
        }
        return activeInputs;
    }
    
    public ArrayList<drLookupValuesOutputColumn> getActiveOutputs() {
        if (activeOutputs == null) {
            activeOutputs = new ArrayList<>();
        }
        return activeOutputs;
    }
    
    /**
     * The context is built for drLookupValuesSettings only, which is why the unmarshal result can
     * be cast to that type.
     */
    JAXBContext getJaxbContext() throws drApplicationException {
        if (jaxbContext == null) {
            try {
                jaxbContext = JAXBContext.newInstance(drLookupValuesSettings.class);
            }
            catch (JAXBException ex) {
                throw new drApplicationException("Failed to create JAXB context:" + ex.getMessage(), ex);
            }
        }
        return jaxbContext;
    }
    
    Marshaller getMarshaller() throws drApplicationException {
        if (marshaller == null) {
            try {
                marshaller = getJaxbContext().createMarshaller();
                // Formatted output makes the XML that setLookupValuesSettings writes indented.
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            }
            catch (JAXBException ex) {
                throw new drApplicationException("Failed to create JAXB marshaller:" + ex.getMessage(), ex);
            }
        }
        return marshaller;
    }
    
    Unmarshaller getUnmarshaller() throws drApplicationException {
        if (unmarshaller == null) {
            try {
                unmarshaller = getJaxbContext().createUnmarshaller();
            }
            catch (JAXBException ex) {
                throw new drApplicationException("Failed to create JAXB unmarshaller:" + ex.getMessage(), ex);
            }
        }
        return unmarshaller;
    }
    
    /**
     * Loads rows only when none are cached, whereas lookupValues reloads them on every call.
     */
    public drLookupValuesRows getRows() throws drApplicationException {
        if (rows == null) {
            loadRows();
        }
        return rows;
    }
    
    /**
     * Returns null when no column has the given name, and it depends on the map built by
     * setupInputColumns.
     */
    drLookupValuesInputColumn getInput(String inputName) throws drApplicationException {
        if (getInputColumnsHashMap().containsKey(inputName)) {
            return getInputColumnsHashMap().get(inputName);
        }
        else {
            return null;
        }
    }

    @Override
    public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
        // The lookup's outcome is not returned from here: a match is written into the context's
        // lookup values, and the base class supplies the return value.
        lookupValues(
            runOnObject.getSourceObject(),
            runOnObject.getParentObject(),
            runOnObject.getCurrentObject(),
            runOnObject.getRelationship(),
            runOnObject.getToObject(),
            runOnObject.getFromObject());
        return super.runActions(runOnObject);
    }
    
    public void lookupValues(
            drBusinessObject sourceObject,
            drBusinessObject parentObject, 
            drBusinessObject currentObject, 
            drRelationshipObject relationship, 
            drBusinessObject toObject, 
            drBusinessObject fromObject) throws drApplicationException {
        
        // Columns are set up before rows are loaded and matched, because lookupMatchingRow and
        // setOutputValues iterate the active lists that these calls rebuild.
        setupInputColumns(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
        setupOutputColumns(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
        
        // Rows are reloaded on every run, so a change to the values attribute is picked up here,
        // unlike the cached settings.
        loadRows();
        
        drLookupValuesRow matchingRow = lookupMatchingRow(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
        
        // When no row matches, no lookup values are set and the method returns normally.
        if (matchingRow != null) {
            setOutputValues(matchingRow, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
        }
        
    }
    
    /**
     * For each active output column, the cell under the column's name in the matching row is
     * parsed against the run's objects and stored under the column's target value. For example, an
     * output column named Colour with target value colour and a cell holding Red sets the lookup
     * value colour to the parsed text of Red.
     */
    void setOutputValues(
            drLookupValuesRow matchingRow, 
            drBusinessObject sourceObject, 
            drBusinessObject parentObject, 
            drBusinessObject currentObject, 
            drRelationshipObject relationship, 
            drBusinessObject toObject, 
            drBusinessObject fromObject) throws drApplicationException {
        for (drLookupValuesOutputColumn outputColumn : getActiveOutputs()) {
            String outputValue;
            outputValue = matchingRow.getValue(outputColumn.getName());
            outputValue = this.drContext().parseText(outputValue, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
            this.log.debug("Setting lookup " + outputColumn.getTargetValue() + " = " + outputValue);
            this.drContext().setLookupValue(outputColumn.getTargetValue(), outputValue);
        }
    }
    
    /**
     * Returns the first row, in CSV order, that passes checkInput for every active input, and
     * checking a row stops at its first failing input. With no active inputs the first row
     * matches, and with no rows the result is null. For example, if row one fails the Type input
     * and row two passes all inputs, row two is returned.
     */
    drLookupValuesRow lookupMatchingRow(
            drBusinessObject sourceObject, 
            drBusinessObject parentObject, 
            drBusinessObject currentObject, 
            drRelationshipObject relationship, 
            drBusinessObject toObject, 
            drBusinessObject fromObject) throws drApplicationException {
        for (drLookupValuesRow lookupValuesRow : getRows()) {
            boolean matchFound = true;
            this.log.debug("Checking " + lookupValuesRow.getRowName() + " for match");
            for (drLookupValuesInputColumn inputColumn : getActiveInputs()) {
                if (!inputColumn.checkInput(lookupValuesRow, sourceObject, parentObject, currentObject, relationship, toObject, fromObject)) {
                    matchFound = false;
                    break;
                }
            }
            if (matchFound) {
                this.log.debug("Match found");
                return lookupValuesRow;
            }
        }
        this.log.debug("No match found");
        return null;
    }
    
    /**
     * The first CSV record is taken as the header, so each row's values are keyed by column name,
     * and RFC4180 quoting rules apply.
     */
    private void loadRows() throws drApplicationException {
        rows = new drLookupValuesRows();
        this.log.debug("Loading row values");
        StringReader inputStream = new StringReader(getValues());
        CSVFormat format = CSVFormat.RFC4180.withHeader();
        try {
            CSVParser parser = new CSVParser(inputStream, format);
            for (CSVRecord record : parser) {
                drLookupValuesRow row = new drLookupValuesRow(record);
                rows.add(row);
            }
            parser.close();
        } catch (IOException ex) {
            // An IOException is logged at SEVERE and not rethrown, so the lookup continues with
            // whatever rows were added before it.
            Logger.getLogger(drLookupValuesActivity.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.log.debug(Long.toString(rows.size()) + " rows loaded");
    }

    /**
     * Rebuilds all input column state for this run from the settings and from the inputs
     * attribute.
     */
    private void setupInputColumns(
            drBusinessObject sourceObject, 
            drBusinessObject parentObject, 
            drBusinessObject currentObject, 
            drRelationshipObject relationship, 
            drBusinessObject toObject, 
            drBusinessObject fromObject) throws drApplicationException {
        drLookupValuesInputColumn inputColumn;
        this.log.debug("Setting input columns");
        activeInputs = new ArrayList<drLookupValuesInputColumn>();
        inputColumnsHashMap = new HashMap<>();
        this.inputs = new drLookupValuesInputColumns();
        // Each configured column is wrapped for this run and marked active only when its
        // conditions hold for the run's objects. If two settings share a name, the map keeps the
        // later one, but both stay in inputs and both can be active.
        for (drLookupValuesInputColumn inputColumnSetting : this.getLookupValuesSettings().getInputs()) {
            inputColumn = new drLookupValuesInputColumn(this.drToolsEnoviaObject(), inputColumnSetting);
            inputs.add(inputColumn);
            inputColumnsHashMap.put(inputColumn.getName(), inputColumn);
            boolean isActive = inputColumn.checkColumnConditions(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
            inputColumn.setColumnActive(isActive);
            if (inputColumn.isColumnActive()) {
                this.getActiveInputs().add(inputColumn);
            }
        }
        // Puts every column in inputs into the map again under its name, which yields the same
        // entries the first loop left.
        for (drLookupValuesInputColumn lookupValuesInputColumnSetting : this.inputs) {
            inputColumnsHashMap.put(lookupValuesInputColumnSetting.getName(), lookupValuesInputColumnSetting);
        }
        // Input names without a configured column get a default column that is always active
        for (String input : this.getInputNames()) {
            // A name that already has a configured column keeps that column and its conditions, so
            // only unknown names get a default column.
            if (!inputColumnsHashMap.containsKey(input)) {
                inputColumn = new drLookupValuesInputColumn(this.drToolsEnoviaObject(), input);
                inputs.add(inputColumn);
                inputColumnsHashMap.put(input, inputColumn);
                // The default column is also added to the input list of the settings object cached
                // in lookupValuesSettings.
                this.getLookupValuesSettings().getInputs().add(inputColumn);
                this.getActiveInputs().add(inputColumn);
            }
        }
    }
    
    /**
     * Applies the same steps as setupInputColumns to the output columns from the settings and the
     * outputs attribute.
     */
    private void setupOutputColumns(
            drBusinessObject sourceObject, 
            drBusinessObject parentObject, 
            drBusinessObject currentObject, 
            drRelationshipObject relationship, 
            drBusinessObject toObject, 
            drBusinessObject fromObject) throws drApplicationException {
        drLookupValuesOutputColumn outputColumn;
        this.log.debug("Setting output columns");
        activeOutputs = new ArrayList<drLookupValuesOutputColumn>();
        outputColumnsHashMap = new HashMap<>();
        this.outputs = new drLookupValuesOutputColumns();
        for (drLookupValuesOutputColumn outputColumnSetting : this.getLookupValuesSettings().getOutputs()) {
            outputColumn = new drLookupValuesOutputColumn(this.drToolsEnoviaObject(), outputColumnSetting);
            outputs.add(outputColumn);
            outputColumnsHashMap.put(outputColumn.getName(), outputColumn);
            boolean isActive = outputColumn.checkColumnConditions(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
            outputColumn.setColumnActive(isActive);
            if (outputColumn.isColumnActive()) {
                this.getActiveOutputs().add(outputColumn);
            }
        }
        for (drLookupValuesOutputColumn lookupValuesOutputColumnSetting : this.outputs) {
            outputColumnsHashMap.put(lookupValuesOutputColumnSetting.getName(), lookupValuesOutputColumnSetting);
        }
        // Output names without a configured column get a default column that is always active
        for (String output : this.getOutputNames()) {
            // As with inputs, only names missing from the map get a default column, which is added
            // to the settings' output list and made active without any condition check.
            if (!outputColumnsHashMap.containsKey(output)) {
                outputColumn = new drLookupValuesOutputColumn(this.drToolsEnoviaObject(), output);
                outputs.add(outputColumn);
                outputColumnsHashMap.put(output, outputColumn);
                this.getLookupValuesSettings().getOutputs().add(outputColumn);
                this.getActiveOutputs().add(outputColumn);
            }
        }
        
    }
    
}
