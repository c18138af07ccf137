package com.valrevex.drv6tools.common.utilities;

import com.valrevex.drv6tools.common.drApplicationException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the file as ordered items (blank runs, comment runs and values) grouped into sections, so
 * saving writes the lines back in their original order.
 */
public class drPropertiesFile {

    private ArrayList<drPropertyItem> propertyItemList;
    private HashMap<String, drPropertyItem> propertyItemMap;
    private ArrayList<drPropertiesSection> propertySectionList;
    private HashMap<String, drPropertiesSection> propertySectionMap;

    private boolean valueAppend = false;
    private boolean multiValueAppend = true;

    private String filePath;

    public drPropertiesFile(String filePath) throws drApplicationException {

        this.filePath = filePath;
        ArrayList<String> lines = drUsefulFunctions.ReadFromFileAsArrayList(this.filePath);
        
        // loop all lines of the file
        drPropertyItem propertyItem = null;
        
        for (int i = 0; i < lines.size(); i++) {
            
            // get the current line
            String line = lines.get(i);
            
            // check if line is blank
            if (isBlankLine(line)){
                // Consecutive blank lines fold into one item, as do consecutive comment lines.
                if (propertyItem != null && propertyItem.getItemType() == drPropertyItemTypeEnum.BlankLines) {
                    propertyItem.addLine(line);
                } else {
                    // create a blank lines item and add the current line to it
                    propertyItem = new drPropertyItem(this, line, drPropertyItemTypeEnum.BlankLines);
                    getPropertyItemList().add(propertyItem);
                }
            } else if (isCommentsLine(line)){
                // check if line is a comments line
                
                // comments line
                if (propertyItem != null && propertyItem.getItemType() == drPropertyItemTypeEnum.Comment) {
                    propertyItem.addLine(line);
                } else {
                    propertyItem = new drPropertyItem(this, line, drPropertyItemTypeEnum.Comment);
                    getPropertyItemList().add(propertyItem);
                }

            } else {
                
                // if it is not blank line or comments line then it is a property/value line (or the end of such a line)
                
                // check if the property/value line is continued to the next line, if so add current line to the current property item
                // and continue
                if (propertyItem != null && propertyItem.isValue() && propertyItem.hasContinuationLine()) {
                    propertyItem.addLine(line);
                } else {
                    // create a new property item
                propertyItem = new drPropertyItem(this, line, drPropertyItemTypeEnum.Value);
                getPropertyItemList().add(propertyItem);
                }
            
            }
            
        }

        // import the property list into properties selection
        drPropertiesSection propertySection = null;
        for (int i = 0; i < getPropertyItemList().size(); i++) {
            propertyItem = getPropertyItemList().get(i);

            // The first item always opens a section even if it is not a comment; after that each
            // comment item opens a new section.
            if (propertySection == null) {
                propertySection = new drPropertiesSection(this, propertyItem);
                getPropertySectionList().add(propertySection);
            } else if (propertyItem.isComment()) {
                // a new section
                // the comment is the section name
                propertySection = new drPropertiesSection(this, propertyItem);
                getPropertySectionList().add(propertySection);
            } else {
                propertySection.addPropertyItem(propertyItem, false);
            }
        }

    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return getFile().getName();
    }

    public File getFile() {
        return new File(getFilePath());
    }

    public String getValueAsString(String propertyName) {

        drPropertyItem value = getValue(propertyName);

        if (value != null) {
            return value.getValue();
        }

        return "";
    }

    /**
     * Gets all values appearing in the section header
     *
     * @param sectionName The name of the section header
     * @return Hashmap key and value of the section
     */
    public HashMap<String, String> getValuesInSection(String sectionName) {

        drPropertiesSection propertySection = getPropertySection(sectionName);

        if (propertySection != null) {

            return propertySection.getValueMap();

        }

        return null;
    }

    public boolean isMultiValueAppend() {
        return multiValueAppend;
    }

    public void setMultiValueAppend(boolean multiValueAppend) {
        this.multiValueAppend = multiValueAppend;
    }

    public boolean isValueAppend() {
        return valueAppend;
    }

    public void setValueAppend(boolean valueAppend) {
        this.valueAppend = valueAppend;
    }

    private drPropertiesSection getPropertySection(ArrayList<String> sectionNames) {

        for (String sectionName : sectionNames) {

            drPropertiesSection propertySection = getPropertySection(sectionName);

            if (propertySection != null) {
                return propertySection;
            }
        }

        return null;
    }

    drPropertiesSection getPropertySection(String sectionName) {

        drPropertiesSection propertySection = null;

        if (sectionName != null && !sectionName.isEmpty()) {
            // Names are looked up in the form "# name", so "Main" and "# Main" find the same
            // section; null or empty looks up "#".
            if (!sectionName.startsWith("#")) {
                sectionName = "# " + sectionName;
            }
        } else {
            sectionName = "#";
        }

        // The section map is built on first use from the section keys, and later sections with the
        // same key replace earlier ones.
        if (getPropertySectionMap().containsKey(sectionName)) {
            propertySection = getPropertySectionMap().get(sectionName);
        }

        return propertySection;
    }

    /**
     * Property names are global to the file, not per section; a duplicate key keeps the last item.
     */
    drPropertyItem getValue(String propertyName) {

        if (getPropertyItemMap().containsKey(propertyName)) {
            return getPropertyItemMap().get(propertyName);
        }

        return null;
    }

    public void setValue(String sectionName, String propertyName, String value) {

        drPropertyItem propertyItem = getValue(propertyName);

        // An existing property is updated wherever it sits, even if sectionName names another
        // section.
        if (propertyItem != null) {
            propertyItem.setValue(value);
        } else {

            // try and find an existing section
            drPropertiesSection propertySection = getPropertySection(sectionName);

            if (propertySection != null) {
                propertySection.setValue(propertyName, value);
            } else {

                // create an new property item
                propertyItem = new drPropertyItem(this, propertyName, value);
                // The new item is put in the key map here; on the other branches the section is
                // trusted to register it.
                getPropertyItemMap().put(propertyItem.getKey(), propertyItem);

                // create a new section
                // with section name
                propertySection = new drPropertiesSection(this, sectionName, propertyItem);
                addPropertiesSelection(propertySection);

            }

        }

    }

    private void addPropertiesSelection(drPropertiesSection propertySection) {

        getPropertySectionList().add(propertySection);

        // add keys
        for (String key : propertySection.getSectionKeys()) {
            getPropertySectionMap().put(key, propertySection);
        }

    }

    public void setValue(String propertyName, String value) {

        drPropertyItem propertyItem = getValue(propertyName);

        if (propertyItem != null) {
            propertyItem.setValue(value);
        } else {

            // create an new property item
            propertyItem = new drPropertyItem(this, propertyName, value);
            if (getPropertySectionList().isEmpty()) {
                // With no sections yet, the new property opens the first section.
                getPropertyItemMap().put(propertyItem.getKey(), propertyItem);
                addPropertiesSelection(new drPropertiesSection(this, propertyItem));
            } else {
                drPropertiesSection lastPropertySection = getLastPropertySection();
                // A new property goes into the last section.
                lastPropertySection.addPropertyItem(propertyItem);
            }

        }

    }

    void addToPropertyItemMap(drPropertyItem propertyItem) {
        getPropertyItemMap().put(propertyItem.getKey(), propertyItem);
    }

    private drPropertiesSection getLastPropertySection() {
        return getPropertySectionList().get(getPropertySectionList().size() - 1);
    }

    private ArrayList<drPropertiesSection> getPropertySectionList() {
        if (propertySectionList == null) {
            propertySectionList = new ArrayList<drPropertiesSection>();
        }
        return propertySectionList;
    }

    private HashMap<String, drPropertiesSection> getPropertySectionMap() {
        if (propertySectionMap == null) {
            propertySectionMap = new HashMap<String, drPropertiesSection>();
            for (drPropertiesSection propertiesSection : getPropertySectionList()) {
                for (String key : propertiesSection.getSectionKeys()) {
                    propertySectionMap.put(key, propertiesSection);
                }
            }
        }
        return propertySectionMap;
    }

    private ArrayList<drPropertyItem> getPropertyItemList() {
        if (propertyItemList == null) {
            propertyItemList = new ArrayList<drPropertyItem>();
        }
        return propertyItemList;
    }

    private HashMap<String, drPropertyItem> getPropertyItemMap() {

        if (propertyItemMap == null) {
            propertyItemMap = new HashMap<String, drPropertyItem>();

            for (drPropertyItem propertyItem : getPropertyItemList()) {
                if (propertyItem.isValue()) {
                    propertyItemMap.put(propertyItem.getKey(), propertyItem);
                }
            }

        }

        return propertyItemMap;
    }

    private boolean isCommentsLine(String line) {

        String trimmedLine = line.trim();
        
        // A line counts as a comment when its trimmed text starts with "#".
        if (trimmedLine.equals("#") || trimmedLine.startsWith("#")){
                    return true;   
        }
        
        return false;
    }
    
    private boolean isBlankLine(String line) {
        return line.trim().isEmpty();
    }

    /**
     * Merges the values of the addPropertiesFile to existing items
     *
     * @param addPropertiesFile The properties file to be merged
     * with the existing file
     * @return whether the existing file was updated by the merge
     */
    public boolean merge(drPropertiesFile addPropertiesFile) {

        boolean updated = false;

        if (addPropertiesFile != null) {

            // create a list for the loop to avoid concurrency exception
            ArrayList<drPropertiesSection> propertySectionListForLoop = new ArrayList<drPropertiesSection>();
            propertySectionListForLoop.addAll(addPropertiesFile.getPropertySectionList());

            // for each section in the addPropertiesFile ( new properties file to be merged with the existing data )
            for (drPropertiesSection addPropertiesSection : propertySectionListForLoop) {

                // try and find the exiting properties section
                drPropertiesSection existingPropertiesSelection = this.getPropertySection(addPropertiesSection.getSectionKeys());

                if (existingPropertiesSelection == null) {

                    // if no existing properties section found add the new section to the current properties file
                    addPropertiesSelection(addPropertiesSection);
                    for (String valueKey : addPropertiesSection.getValueKeys()) {
                        addToPropertyItemMap(addPropertiesSection.getValue(valueKey));
                    }
                    updated = true;
                } else {

                    // otherwise the section exists and we should add non exiting properties to it
                    for (String valueKey : addPropertiesSection.getValueKeys()) {
                        drPropertyItem addValue = addPropertiesSection.getValue(valueKey);
                        drPropertyItem existingValue = existingPropertiesSelection.getValue(valueKey);

                        if (existingValue == null) {
                            existingPropertiesSelection.addPropertyItem(addValue);
                            updated = true;
                        } else {

                            // Existing values are updated through the item's own setValue, which
                            // reports whether anything changed.
                            boolean valuedUpdated = existingValue.setValue(addValue);

                            if (valuedUpdated) {
                                updated = true;
                            }
                        }

                    }
                }
            }
        }
        return updated;
    }

    /**
     * Writes the lines of all sections to the file path, separated by new lines
     *
     * @param filePath the path of the file to write to
     * @throws drApplicationException throws drApplicationException
     */
    public void save(String filePath) throws drApplicationException {

        StringBuilder
        builder = new StringBuilder();
        // The separator goes before every line except the first, so the file ends without a
        // trailing newline.
        String seperator = "";
        
        for (drPropertiesSection propertiesSection : getPropertySectionList()){
            for (drPropertyItem propertyItem : propertiesSection.getPropertyItemList()) {
                for (String line : propertyItem.getLines()){
                    
                    builder.append(seperator);
                    builder.append(line);
                    
                    if (seperator.isEmpty()){
                        seperator = "\n";
                    }
                    
                }
            }
        }
        
        drUsefulFunctions.WriteToFile(builder, filePath);

    }
}
