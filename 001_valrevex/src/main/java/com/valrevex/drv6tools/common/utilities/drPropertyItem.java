package com.valrevex.drv6tools.common.utilities;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is a key = value pair and comments, in the property file
 * 
 */
class drPropertyItem
{
    private drPropertiesFile    propertiesFile;
    private ArrayList<String>   lines;
    private drPropertyItemTypeEnum itemType;
    private String              key;
    private String              value;
    /**
     * Column where continuation lines start, worked out from the parsed lines and used when a
     * value is written back over several lines.
     */
    private int                 multilinePadding;
    private drPropertiesSection section;

    /**
     * Creates a property item (could be a name value pair or a comment section)
     * 
     * @param line
     */
    drPropertyItem(drPropertiesFile propertiesFile, String line, drPropertyItemTypeEnum itemType)
    {
        // Create the line list
        this.lines = new ArrayList<String>();

        // Add the line to the list
        this.lines.add(line);
        
        // What type of item is this
        this.itemType = itemType;

        // The property file this belongs to
        this.propertiesFile = propertiesFile;
    }

    /**
     * Creates the name value pair item
     * 
     * @param propertyName
     * @param value
     */
    public drPropertyItem(
            drPropertiesFile propertiesFile, 
            String propertyName, 
            String value)
    {
        // Set the properties file this item belongs too
        this.propertiesFile = propertiesFile;
        
        // Set the key
        this.key = propertyName;

        // create the value
        if (value == null)
        {
            value = "";
        }
        this.value = value;

        // Create the line list
        this.lines = new ArrayList<String>();

        // Add the name value pair item
        lines.add(propertyName + " = " + value);

        // This is a name value pair
        this.itemType = drPropertyItemTypeEnum.Value;
    }
    
    public drPropertiesFile getPropertiesFile()
    {
        return propertiesFile;
    }
    
    /**
     * Item type (can be a comment, blank lines or a keyvalue pair)
     * 
     * @return
     */
    drPropertyItemTypeEnum getItemType()
    {
        return this.itemType;
    }

    /**
     * The list of lines this property takes
     * 
     * @return
     */
    ArrayList<String> getLines()
    {
        return lines;
    }

    /**
     * The property key
     * 
     * @return
     */
    String getKey()
    {
        // Key and value are parsed lazily from the first line for items read as raw lines.
        if (key == null)
        {
            calculateKeyValue();
        }
        return key;
    }

    /**
     * The property value
     * 
     * @return
     */
    String getValue()
    {
        if (value == null)
        {
            calculateKeyValue();
        }
        return value;
    }

    /**
     * The amount of padding on the multiline value
     * 
     * @return
     */
    private int getMultilinePadding()
    {
        return multilinePadding;
    }

    /**
     * The section this item belongs to
     * 
     * @return
     */
    drPropertiesSection getSection()
    {
        return section;
    }

    /**
     * Sets the section this item belongs to
     * @param section
     */
    void setSection(drPropertiesSection section)
    {
        this.section = section;
    }

    /**
     * Adds a line to this property item
     * 
     * @param line
     */
    void addLine(String line)
    {
        getLines().add(line);
    }

    /**
     * Is this property a name value pair item
     * 
     * @return True if so, otherwise false
     */
    boolean isValue()
    {
        if (getItemType() == drPropertyItemTypeEnum.Value)
        {
            return true;
        }
        return false;
    }

    /**
     * Is this property a comment section
     * 
     * @return True if so, otherwise false
     */
    boolean isComment()
    {
        if (getItemType() == drPropertyItemTypeEnum.Comment)
        {
            return true;
        }
        return false;
    }

    /**
     * Is this property a blank lines section
     * 
     * @return True if so, otherwise false
     */
    boolean isBlankLines()
    {
        if (getItemType() == drPropertyItemTypeEnum.BlankLines)
        {
            return true;
        }
        return false;
    }

    /**
     * Does the last line of this property end with a continuation marker
     * 
     * @return True if it continues on the next line, otherwise false
     */
    boolean hasContinuationLine()
    {
        boolean hasContinuation = false;
        String line = getLastLine();
        // The marker must follow a space, so "a\\" does not count but "a \\" does.
        if (!line.isEmpty() && line.endsWith(" \\"))
        {
            hasContinuation = true;
        }
        return hasContinuation;
    }

    /**
     * Is this property a multi line item
     * 
     * @return True if multiple lines, otherwise false
     */
    boolean isMultiLine()
    {
        if (getLines().size() > 1)
        {
            return true;
        }

        return false;
    }


    /**
     * Does this value have multiple entries
     * 
     * @return
     */
    boolean isMultiValue()
    {
        // The value is parsed first if needed; any comma marks several entries.
        if (value == null)
        {
            calculateKeyValue();
        }

        return value.contains(",");
    }

    /**
     * Converts the property value to a list
     * 
     * @return The list of property items
     */
    private ArrayList<String> getValueAsList()
    {
        ArrayList<String> values = new ArrayList<String>();

        // getValue parses the item first where that has not been done yet
        if (getValue() != null && !value.isEmpty())
        {

            ArrayList<String> untrimmedValues = new ArrayList<String>();
            // "a, b,c" gives "a", "b" and "c" after the trim; an empty or null value gives an
            // empty list.
            untrimmedValues.addAll(Arrays.asList(value.split(",")));

            for (String untrimmedValue : untrimmedValues)
            {

                // We do trim here, is is not the end of the world
                untrimmedValue = untrimmedValue.trim();

                values.add(untrimmedValue);
            }

        }

        return values;
    }

    /**
     * Sets a multi value from list
     * 
     * @param values
     */
    private void setValueFromList(
            ArrayList<String> values,
            boolean           usingMultiLine)
    {
        // The existing value decides the separator: ", " when it already uses comma space,
        // otherwise a bare comma.
        String seperator = ",";
        if (value != null && value.contains(", "))
        {
            seperator = ", ";
        }

        // Set the value
        if (values == null && !values.isEmpty())
        {
            // There is no value, so just set the line
            String line = getKey() + " = ";

            // Clear out the existing lines
            this.lines.clear();

            // Add this one line
            this.lines.add(line);
        } else
        {
            // Create the comma seperated list of values
            this.value = drUsefulFunctions.joinArrayList(values, seperator);

            // Determine if we add multiline or a single line key = value pair
            if (usingMultiLine)
            {
                // Convert value into the property item list
                String line = getKey() + " = ";

                // Calculate the padding on the item
                int padding = getMultilinePadding();
                // A key line longer than the stored padding sets the indent; a shorter one is
                // padded out to it so all entries line up.
                if (line.length() > padding)
                {
                    padding = line.length();
                } else
                {
                    // Create the padding from the key length
                    line = drUsefulFunctions.padRight(line, padding);
                }

                // Complete the first line
                line += values.get(0);

                // Clear out the existing lines
                this.lines.clear();

                // Write out the remaining list
                if (values.size() > 1)
                {
                    // Append the line termination character
                    line += " \\";

                    // Add the first line to the list
                    this.lines.add(line);

                    // Append the remaining lines
                    for (int i = 1; i < values.size(); i++)
                    {
                        // Create the line
                        line = values.get(i);

                        // Append with padding 
                        line = drUsefulFunctions.padLeft(line, padding + line.length());

                        // Every line but the last ends with the continuation marker.
                        if (i < values.size() - 1)
                        {
                            // Add the continuation character
                            line += " \\";
                        }

                        // Add the lines to the list
                        this.lines.add(line);
                    }
                } else
                {
                    // There is just one entry, so just add the line
                    this.lines.add(line);
                }

            } else
            {
                // Single line form, for example "key = a, b".
                String line = getKey() + " = " + value;

                // Clear out the existing lines
                this.lines.clear();

                // Write out the new line
                this.lines.add(line);
            }
        }
    }

    /**
     * Sets the value of a name value pair item
     * 
     * @param value
     */
    void setValue(String value)
    {
        // The key field is used directly here, so an item read as raw lines should have had getKey
        // called before this.
        this.value = value;

        // create the value
        if (value == null)
        {
            value = "";
        }
        this.value = value;

        // Create the line list
        this.lines.clear();

        // Add the name value pair item
        lines.add(key + " = " + this.value);
    }
    
    /**
     * Updates (if required) the property item value
     * 
     * @param usingPropertyItem
     */
    boolean setValue(drPropertyItem usingPropertyItem)
    {
        boolean valueUpdated = false;

        // Merging several entries needs append mode in the owning file; each missing entry is
        // added once, in order.
        if ((usingPropertyItem.isMultiValue() || isMultiValue()) && getPropertiesFile().isMultiValueAppend())
        {
            // Get the values as a list of strings
            ArrayList<String> usingValues = usingPropertyItem.getValueAsList();

            // Get the current value lists
            ArrayList<String> currentValues = this.getValueAsList();

            // Add the missing using constraint value set to the current values
            boolean updated = false;
            for (String usingValue : usingValues)
            {
                if (!currentValues.contains(usingValue))
                {
                    updated = true;
                    currentValues.add(usingValue);
                }
            }

            // Was there an update
            if (updated)
            {
                // Get the multi line status
                boolean usingMultiLine = usingPropertyItem.isMultiLine() || this.isMultiLine();

                // Set the value from the using constraint value list
                this.setValueFromList(currentValues, usingMultiLine);
                valueUpdated = true;
            }

        } else if (!usingPropertyItem.isMultiValue() && !isMultiValue() && getPropertiesFile().isValueAppend())
        {
            // A single value that differs is added as a second entry, so "a" with "b" becomes
            // "a,b".
            if (!this.getValue().equals(usingPropertyItem.getValue()))
            {
                boolean usingMultiLine = usingPropertyItem.isMultiLine() || this.isMultiLine();

                // Get the current value lists
                ArrayList<String> currentValues = this.getValueAsList();

                // Append the other value
                currentValues.add(usingPropertyItem.getValue());

                // Set the value from the using constraint value list
                this.setValueFromList(currentValues, usingMultiLine);
                valueUpdated = true;
            }
        } else
        {
            // Allow the using property to override
            this.setValueByOverwrite(usingPropertyItem);
            // Without append mode the other item replaces this one, and the return value is then
            // always true.
            valueUpdated = true;
        }

        // Update the property item value
        return valueUpdated;
    }

    /**
     * Allows for overwriting some property values
     * @param usingPropertyItem
     */
    private void setValueByOverwrite(drPropertyItem usingPropertyItem)
    {
        // Allow the using property to override
        this.value = usingPropertyItem.value;
        this.key = usingPropertyItem.key;
        // The line list is shared with the other item, not copied, so later changes to one show in
        // the other.
        this.lines = usingPropertyItem.lines;
        this.itemType = usingPropertyItem.itemType;
        this.multilinePadding = usingPropertyItem.multilinePadding;
    }

    /**
     * Calculates the key and value for this item
     */
    private void calculateKeyValue()
    {
        if (isValue())
        {
            String firstLine = getLines().get(0);

            // Separate the key from the value
            int indexOfEquals = firstLine.indexOf('=');
            // A line with no '=' is all key with an empty value.
            if (indexOfEquals >= 0)
            {
                this.key = firstLine.substring(0, indexOfEquals);
                if (firstLine.length() > indexOfEquals + 1)
                {
                    this.value = firstLine.substring(indexOfEquals + 1);

                    // Trim off the trailing multiline descriptor
                    if (value.endsWith("\\"))
                    {
                        // Only the final backslash is cut; surrounding spaces go with the trim
                        // below.
                        value = value.substring(0, value.length() - 1);
                    }

                    // Determine the padding on this multi line item
                    multilinePadding = key.length() + calculatePadding(value) + 1;

                    // And trim in (most layers don't care)
                    value = value.trim();
                } else
                {
                    this.value = "";
                }

                // Just a precaution
                key = key.trim();

                // Process the remaining lines
                if (getLines().size() > 1)
                {
                    for (int i = 1; i < getLines().size(); i++)
                    {
                        String nextLine = getLines().get(i);

                        // Trim off the trailing multiline descriptor
                        if (nextLine.endsWith("\\"))
                        {
                            nextLine = nextLine.substring(0, nextLine.length() - 1);
                        }

                        // Determine the padding on this multi line item
                        multilinePadding = calculatePadding(nextLine) + 1;

                        // Trim off the leading line padding
                        nextLine = nextLine.trim();

                        // Append the next line to the value
                        value += nextLine;
                    }
                }
            } else
            {
                // There is no value
                this.key = firstLine;
                this.value = "";
            }
        } else
        {
            // Comments and blank lines have an empty key and value.
            this.key = "";
            this.value = "";
        }
    }

    /**
     * Calculate the amount of line padding
     * @param line
     * @return The amount of padding
     */
    private int calculatePadding(String line)
    {
        int spaceCount = 0;
        // Counts only leading spaces; tabs end the count.
        for (char c: line.toCharArray())
        {
            if (c != ' ')
            {
                break;
            }
            spaceCount++;
        }
        return spaceCount;
    }

    /**
     * The last line of multiline item
     * 
     * @return
     */
    private String getLastLine()
    {
        // Assumes the item has at least one line, which both constructors ensure.
        return getLines().get(getLines().size() - 1);
    }
}
