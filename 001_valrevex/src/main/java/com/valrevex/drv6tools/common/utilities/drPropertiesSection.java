package com.valrevex.drv6tools.common.utilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a section within a property file.
 * 
 */
public class drPropertiesSection
{
    /**
     * Items are kept in file order; comments, blank lines and key value pairs stay interleaved so
     * the section can be written back as it was read.
     */
    private ArrayList<drPropertyItem> propertyItemList;
    /**
     * The four cached views below are built on first use from the item list and are never rebuilt
     * here, so items added later do not show in them, except that setValue keeps the item map
     * current.
     */
    private ArrayList<String>         sectionKeys;
    private ArrayList<String>         valueKeys;
    private HashMap<String, String>   valueMap;
    private HashMap<String, drPropertyItem> propertyItemMap;
    private drPropertiesFile          propertiesFile;

    /**
     * Creates the section without a section title
     * 
     * @param propertiesFile
     * @param propertyItem
     */
    drPropertiesSection(drPropertiesFile propertiesFile, drPropertyItem propertyItem)
    {
        // Set the properties file this section belongs too
        this.propertiesFile = propertiesFile;

        // Create the property item list for this section
        this.propertyItemList = new ArrayList<drPropertyItem>();

        // The first item is taken as is, with no header and no trailing blank line.
        propertyItemList.add(propertyItem);
        propertyItem.setSection(this);
    }

    /**
     * Creates the property sections with a title
     * 
     * @param propertiesFile
     * @param sectionName
     * @param propertyItem
     */
    drPropertiesSection(
            drPropertiesFile propertiesFile, 
            String sectionName, 
            drPropertyItem propertyItem)
    {
        // Set the properties file this section belongs too
        this.propertiesFile = propertiesFile;

        // Create the property item list for this section
        this.propertyItemList = new ArrayList<drPropertyItem>();

        // Create the section title
        if (sectionName != null && !sectionName.isEmpty())
        {
            // A title that already carries the comment marker is kept unchanged, so "# Title" does
            // not become "# # Title".
            if (!sectionName.startsWith("#"))
            {
                // For example "Title" becomes "# Title".
                sectionName = "# " + sectionName;
            }
        } else
        {
            // Just put a comment marker there
            sectionName = "#";
        }
        // The layout is header, then the value item, then a blank line, so later values added with
        // insert land before that blank line.
        drPropertyItem sectionHeader = new drPropertyItem(propertiesFile, sectionName, drPropertyItemTypeEnum.Comment);
        sectionHeader.setSection(this);

        // Insert the section header
        this.propertyItemList.add(sectionHeader);

        // Append the key value
        this.propertyItemList.add(propertyItem);

        // Add a blank line
        drPropertyItem blankLine = new drPropertyItem(propertiesFile, "", drPropertyItemTypeEnum.BlankLines);
        propertyItemList.add(blankLine);

        propertyItem.setSection(this);
    }

    public drPropertiesFile getPropertiesFile()
    {
        return propertiesFile;
    }

    ArrayList<drPropertyItem> getPropertyItemList()
    {
        return propertyItemList;
    }

    /**
     * The comment lines of this section
     * 
     * @return comment lines
     */
    ArrayList<String> getSectionKeys()
    {
        // Built once; comments added after the first call are not included.
        if (sectionKeys == null)
        {
            sectionKeys = new ArrayList<String>();
            for (drPropertyItem propertyItem : getPropertyItemList())
            {
                // Process the comment items
                if (propertyItem.isComment())
                {
                    // A multi line comment adds each of its lines and then all its lines joined by
                    // newlines, so a lookup can match either one line or the whole block.
                    if (propertyItem.getLines().size() > 1)
                    {
                        StringBuilder joined = new StringBuilder();
                        String seperator = "";
                        for (String line : propertyItem.getLines())
                        {
                            joined.append(seperator);
                            joined.append(line);
                            // The separator goes in front of every line but the first, so lines
                            // "a" and "b" join to "a\nb".
                            if(seperator.isEmpty())
                            {
                                seperator = "\n";
                            }
                            sectionKeys.add(line);
                        }
                        sectionKeys.add(joined.toString());
                    } else
                    {
                        // A single line comment adds just that line.
                        String line = propertyItem.getLines().get(0);
                        sectionKeys.add(line);
                    }
                }
            }
        }
        return sectionKeys;
    }

    /**
     * The value keys in this section
     * 
     * @return value keys as strings
     */
    public ArrayList<String> getValueKeys()
    {
        // Cached on first call, like the section keys.
        if (valueKeys == null)
        {
            valueKeys = new ArrayList<String>();
            for (drPropertyItem propertyItem : getPropertyItemList())
            {
                // Process the name value pair items
                if (propertyItem.isValue())
                {
                    valueKeys.add(propertyItem.getKey());
                }
            }
        }

        return valueKeys;
    }

    /**
     * The key to value map of this section
     * 
     * @return
     */
    public HashMap<String, String> getValueMap()
    {
        if (valueMap == null)
        {
            valueMap = new HashMap<String, String>();
            for (drPropertyItem propertyItem : getPropertyItemList())
            {
                // Process the name value pair items
                if (propertyItem.isValue())
                {
                    // With a duplicate key the later item's value wins.
                    valueMap.put(propertyItem.getKey(), propertyItem.getValue());
                }
            }
        }

        return valueMap;
    }

    /**
     * The property item map for this section
     * 
     * @return
     */
    private HashMap<String, drPropertyItem> getPropertyItemMap()
    {
        if (propertyItemMap == null)
        {
            propertyItemMap = new HashMap<String, drPropertyItem>();
            for (drPropertyItem propertyItem : getPropertyItemList())
            {
                // Process the name value pair items
                if (propertyItem.isValue())
                {
                    // With a duplicate key the later item wins, so getValue and setValue work on
                    // the last occurrence.
                    propertyItemMap.put(propertyItem.getKey(), propertyItem);
                }
            }
        }

        return propertyItemMap;
    }

    /**
     * Sets the value of the property in the section
     * 
     * @param propertyName
     * @param value
     */
    void setValue(String propertyName, String value)
    {
        // An existing item is changed in place; only a new key gets a new item.
        drPropertyItem propertyItem = getValue(propertyName);
        if (propertyItem != null)
        {
            // Update the value of the given property
            propertyItem.setValue(value);
        } else
        {
            // Create new property item
            propertyItem = new drPropertyItem(this.getPropertiesFile(), propertyName, value);

            // Append it the bottom of the list
            addPropertyItem(propertyItem);

            // Keep the item map current so the next lookup finds this item
            getPropertyItemMap().put(propertyName, propertyItem);
        }
    }

    /**
     * The associated value in this section
     * 
     * @param propertyName
     * @return
     */
    drPropertyItem getValue(String propertyName)
    {
        // Returns null when the key is not in this section.
        if (getPropertyItemMap().containsKey(propertyName))
        {
            return getPropertyItemMap().get(propertyName);
        }

        // Value not found
        return null;
    }

    /**
     * Gives the index of the last item that is not blank lines, or 0 when every item is blank
     * lines.
     */
    private int getLastNonBlankPropertyItemIndex()
    {
        for (int i = getPropertyItemList().size() - 1; i >= 0; i--)
        {
            drPropertyItem propertyItem = getPropertyItemList().get(i);

            if (!propertyItem.isBlankLines())
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Adds an item to the list of properties
     * 
     * @param propertyItem
     */
    void addPropertyItem(drPropertyItem propertyItem)
    {
        // The default inserts before trailing blank lines and registers the item with the
        // properties file.
        this.addPropertyItem(propertyItem, true);
    }

    /**
     * Adds an item to the list of properties
     */
    void addPropertyItem(drPropertyItem propertyItem, boolean insert)
    {
        // Add it at the bottom of the section
        // Add before trailing blank lines
        if (insert && getPropertyItemList().size() > 0)
        {
            // Append the property item after the last non-blank property item 
            // and before any termination blank lines
            int index = getLastNonBlankPropertyItemIndex();
            // For a header, value and blank line section the last non-blank index is 1, so the
            // item goes in at 2, just before the blank line.
            getPropertyItemList().add(index + 1, propertyItem);
        } else
        {
            // Append the property item to the end of the section
            getPropertyItemList().add(propertyItem);
        }

        // Only inserted items are registered with the properties file map; appended items are not.
        if (insert)
        {
            // Update the property map
            this.getPropertiesFile().addToPropertyItemMap(propertyItem);
        }

        // Set the section the property belongs too
        propertyItem.setSection(this);
    }
}
