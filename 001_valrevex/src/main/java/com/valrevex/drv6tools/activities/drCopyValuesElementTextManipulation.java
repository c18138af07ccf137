/*
 * Derives one text fragment for a copy-values target attribute by reading a raw value from the
 * object picked by the element's source setting and reshaping it with a configured text
 * manipulation. The manipulation type and its arguments are stored as attributes on the element's
 * own business object, and the getters read them again on each calculation. A static overload
 * applies the same manipulations to plain string arguments and parses the numeric ones itself. The
 * public static string helpers return an empty or unchanged string, rather than throwing, when the
 * input is null or shorter than the requested cut.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drCopyValuesElementTextManipulation extends drCopyValuesElementObject 
{
	/**
	 * These names are resolved from drConstants keys once, when the class is initialised, and each
	 * pair of accessors below reads or writes the attribute with that resolved name.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME =  drConstants.getValue("drV6Tools.type.CopyValuesElementTextManipulation");
	public static String ATTRIBUTE_NAME_DRL_TEXT_MANIPULATION_TYPE = drConstants.getValue("drV6Tools.attribute.drlTextManipulationType");
	public static String ATTRIBUTE_NAME_DRL_ARG_1 = drConstants.getValue("drV6Tools.attribute.drlArg1");
	public static String ATTRIBUTE_NAME_DRL_ARG_2 = drConstants.getValue("drV6Tools.attribute.drlArg2");
	public static String ATTRIBUTE_NAME_DRL_ARG_3 = drConstants.getValue("drV6Tools.attribute.drlArg3");
	
	/**
	 * The cast assumes the context given to the constructor is a drlToolsEnoviaObject; any other
	 * context fails here with a ClassCastException.
	 */
	@Override
	public drlToolsEnoviaObject drToolsEnoviaObject()
	{
		return (drlToolsEnoviaObject) drContext();
	}

	public drCopyValuesElementTextManipulation(drlToolsEnoviaObject drToolsEnoviaObject)
	{
		super(drToolsEnoviaObject);
	}
	
	public drCopyValuesElementTextManipulation(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String type, String name, String revision, String vault) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, type, name, revision, vault);
	}
	
	public drCopyValuesElementTextManipulation(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String objectID) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, objectID);
	}
	
	public drCopyValuesElementTextManipulation(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, businessObjectWithSelect);
	}
	
	public drCopyValuesElementTextManipulation(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, drBusinessObject drBusObj) 
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, drBusObj);
	}

	/**
	 * Only the enum's canonical text is stored. getTextManipulationType turns it back into the
	 * enum through fromString, which throws for a blank or unknown value.
	 */
	public void setTextManipulationType(drCopyValuesElementTextManipulationTypeEnum textManipulationType) throws drApplicationException{
		setValue(ATTRIBUTE_NAME_DRL_TEXT_MANIPULATION_TYPE, textManipulationType.getText());
	}
	
	public drCopyValuesElementTextManipulationTypeEnum getTextManipulationType() throws drApplicationException{
		return drCopyValuesElementTextManipulationTypeEnum.fromString(getValue(ATTRIBUTE_NAME_DRL_TEXT_MANIPULATION_TYPE));
	}
	
	public void setArg1(String value) throws drApplicationException{
		setValue(ATTRIBUTE_NAME_DRL_ARG_1, value);
	}
	
	public String getArg1() throws drApplicationException{
		return getValue(ATTRIBUTE_NAME_DRL_ARG_1);
	}
	
	/**
	 * Any parse or lookup failure surfaces as MatrixException, and the instance
	 * calculateValue(String) wraps that in an application error.
	 */
	public int getArg1AsInteger() throws drApplicationException, MatrixException{
		return getValueAsInteger(ATTRIBUTE_NAME_DRL_ARG_1);
	}
	
	public void setArg2(String value) throws drApplicationException{
		setValue(ATTRIBUTE_NAME_DRL_ARG_2, value);
	}
	
	public String getArg2() throws drApplicationException{
		return getValue(ATTRIBUTE_NAME_DRL_ARG_2);
	}
	
	public int getArg2AsInteger() throws drApplicationException, MatrixException{
		return getValueAsInteger(ATTRIBUTE_NAME_DRL_ARG_2);
	}
	
	public void setArg3(String value) throws drApplicationException{
		setValue(ATTRIBUTE_NAME_DRL_ARG_3, value);
	}
	
	public String getArg3() throws drApplicationException{
		return getValue(ATTRIBUTE_NAME_DRL_ARG_3);
	}
	
	public int getArg3AsInteger() throws drApplicationException, MatrixException{
		return getValueAsInteger(ATTRIBUTE_NAME_DRL_ARG_3);
	}
	
	/**
	 * Reads the raw value and then applies the manipulation. For most sources, this element's own
	 * value attribute (getValue()) is the name of what to read from the chosen object. A required
	 * object that is null raises an application error that names this element's TNR, so the
	 * configuration can be traced.
	 */
	@Override
	public String calculateValue(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj, HashMap<String, String> internalValues) throws drApplicationException {

		String value = "";
		
		switch(getSource())
		{
			case object:
			{
				if (currentObject == null )
				{
					throw new drApplicationException("Current Object is null. Please check configuration of " + getTNR());
				}
				
				value = currentObject.getValue(getValue());				
				break;
			}
			case from:
			{
				if (fromObject == null )
				{
					throw new drApplicationException("From Object is null. Please check configuration of " + getTNR());
				}
				
				value = fromObject.getValue(getValue());				
				break;
			}
			case to:
			{
				if (toObject == null )
				{
					throw new drApplicationException("To Object is null. Please check configuration of " + getTNR());
				}
				
				value = toObject.getValue(getValue());				
				break;
			}
			case parent:
			{
				if (parentObject == null )
				{
					throw new drApplicationException("Parent Object is null. Please check configuration of " + getTNR());
				}
				
				value = parentObject.getValue(getValue());				
				break;
			}
			case relationship:
			{
				try {
					// Any failure here, including a null relationship, is rethrown as an
					// application error with the original cause attached.
					value = relationship.getValue(getValue());
				} catch (Exception e) {
					throw new drApplicationException("Problem occured getting value from relationship: " + e.getMessage(), e);
				}
				break;
			}
			case user:
			{
				// Reads from the business object of the user in the current context, so the result
				// depends on who runs the activity.
				drBusinessObject drCurrentUser = drContext().getCurrentUserBusinessObject();
				value = drCurrentUser.getValue(getValue());
				break;
			}
	    
			case source:
			{
				if (sourceObject == null )
				{
					throw new drApplicationException("Source Object is null. Please check configuration of " + getTNR());
				}
			
				value = sourceObject.getValue(getValue());				
				break;
			}
			case lookup:
			{
				// Here the element's value is a lookup key passed to the context instead of an
				// attribute name.
				value = drContext().getLookupValue(getValue()); 
			    break;
			}
			case file:
			{
				// Every unusable file case logs at debug level and leaves the value as "", so
				// calculation continues instead of failing.
				value = "";
				if (fileObj != null)
				{
					String name = getValue();
					if (name == null || name.isEmpty())
					{
						log.debug("Unable to use 'File' source " + getTNR() + " as value is blank and needs to be set to either 'File Name', 'Format', 'File Extension' or 'File Name Without Extension'");
					}
					else
					{
						// Spaces are removed and the comparison ignores case, so "File Name
						// Without Extension" becomes "filenamewithoutextension" and matches the
						// last branch.
						name = name.replace(" ", "");
						if (name.equalsIgnoreCase("filename"))
						{
							value = fileObj.getFileName();
						}
						else if (name.equalsIgnoreCase("format"))
						{
							value = fileObj.getFormat();
						}
						else if (name.equalsIgnoreCase("fileextension"))
						{
							value = fileObj.getFileExtension();
						}
						else if (name.equalsIgnoreCase("filenamewithoutextension"))
						{
							value = fileObj.getFileNameWithoutExtension();
						}
						else
						{
							log.debug("Unable to use 'File' source " + getTNR() + " as value is set to " +getValue() + " and needs to be set to either 'File Name', 'Format', 'File Extension' or 'File Name Without Extension'");
						}
					}
				}
				else
				{
					log.debug("Unable to use 'File' source " + getTNR() + " as file object is not set");
				}
				break;
			}
			// A source with no case here, such as useradmin, raises an application error.
			default:
			{
				throw new drApplicationException("Not implemented yet");
			}
		}
		
		// The manipulation is applied to every source result, including the "" that the file
		// fallbacks leave.
		value = calculateValue(value);
		return value;
	}
	
	
	/**
	 * Instance form: reads the manipulation type and integer arguments from this object's
	 * attributes. A null value is treated as "". Unknown or unhandled types return the value
	 * unchanged.
	 */
	protected String calculateValue(String value) throws drApplicationException {
		try
		{
			// A null input is mapped to "" so that the helpers below always receive a string.
			if (value == null)
			{
				value = "";
			}
			// Arguments are read only inside the chosen case. For toUpper, for example, Arg1 is
			// never read, so leaving it blank does no harm.
			switch(getTextManipulationType())
			{
				case left:
				{
					value = Left(value, getArg1AsInteger());
					break;
				}
				case right:
				{
					value = Right(value, getArg1AsInteger());
					break;
				}
				case mid:
				{
					value = Mid(value, getArg1AsInteger(), getArg2AsInteger());
					break;
				}
				case split:
				{
					// Arg1 is passed as the raw delimiter, and Arg2 is the zero-based or negative
					// index of the part to return.
					value = Split(value, getArg1(), getArg2AsInteger());
					break;
				}
				case trimLeft:
				{
					value = TrimLeft(value, getArg1AsInteger());
					break;
				}
				case trimRight:
				{
					value = TrimRight(value, getArg1AsInteger());
					break;
				}
				case toLower:
				{
					value = ToLower(value);
					break;
				}
				case toUpper:
				{
					value = ToUpper(value);
					break;
				}
				case removeDuplicates:
				{
					value = RemoveDuplicates(value, getArg1(), getArg2());
					break;
				}
				default:
				{
				}
			}
			
			return value;
		}
		catch(MatrixException ex)
		{
			throw new drApplicationException("Problem occured calculating text manipulation value " + ex.getMessage(), ex);
		}
	}
	
	
	public static String calculateValue(String value, String textManipulationType, String arg1, String arg2, String arg3) throws drApplicationException {

		// The type text is resolved first, so an unrecognised name throws before any manipulation
		// runs.
		return calculateValue(value, drCopyValuesElementTextManipulationTypeEnum.fromString(textManipulationType), arg1, arg2, arg3);
	}
	
	/**
	 * Static form taking the arguments as strings. Any exception, including a failure to parse an
	 * argument, is rethrown as an application error.
	 */
	public static String calculateValue(String value, drCopyValuesElementTextManipulationTypeEnum textManipulationType, String arg1, String arg2, String arg3) throws drApplicationException {
		
		try
		{
			if (value == null)
			{
				value = "";
			}
			// A null enum makes this switch throw NullPointerException, which the catch below
			// wraps like any other failure.
			switch(textManipulationType)
			{
				case left:
				{
					// Numeric arguments are parsed only for the case that needs them. The labels
					// name the attribute in the error message.
					value = Left(value, stringToInt(arg1, "drlArg1"));
					break;
				}
				case right:
				{
					value = Right(value, stringToInt(arg1, "drlArg1"));
					break;
				}
				case mid:
				{
					value = Mid(value, stringToInt(arg1, "drlArg1"), stringToInt(arg2, "drlArg2"));
					break;
				}
				case split:
				{
					value = Split(value, arg1, stringToInt(arg2, "drlArg2"));
					break;
				}
				case trimLeft:
				{
					value = TrimLeft(value, stringToInt(arg1, "drlArg1"));
					break;
				}
				case trimRight:
				{
					value = TrimRight(value, stringToInt(arg1, "drlArg1"));
					break;
				}
				case toLower:
				{
					value = ToLower(value);
					break;
				}
				case toUpper:
				{
					value = ToUpper(value);
					break;
				}
				case removeDuplicates:
				{
					value = RemoveDuplicates(value, arg1, arg2);
					break;
				}
				default:
				{
				}
			}
			
			return value;
		}
		catch(Exception ex)
		{
			throw new drApplicationException("Problem occured calculating text manipulation value " + ex.getMessage(), ex);
		}
	}

	/**
	 * Splits the value, keeps the first occurrence of each part in its original order, and joins
	 * the result. For example, "a|b|a|c" with split "|" and a blank separator gives "a|b|c", and
	 * with separator ";" gives "a;b;c". When the value is non-empty, splitChar must not be null.
	 */
	private static String RemoveDuplicates(String value, String splitChar, String seperator)
	{
		ArrayList<String> values = new ArrayList<String>();
		if (value != null && !value.isEmpty())
		{
			// The separator default is taken before the escape on the next line, so output is
			// joined with "|" rather than "\\|".
			if (seperator == null || seperator.isEmpty()) seperator = splitChar;
			// String.split treats splitChar as a regular expression. Only "|" is escaped here; any
			// other delimiter is passed to split unchanged.
			if (splitChar.equals("|")) splitChar = "\\|";
			values.addAll(Arrays.asList(value.split(splitChar)));
		
		}

		if (seperator == null || seperator.isEmpty())
		{
			// Only reached here for an empty value; otherwise the separator was already set from
			// the unescaped split character above.
			seperator = splitChar;
		}

		ArrayList<String> returnValues = new ArrayList<String>();

		for (String val : values)
		{
			if (!returnValues.contains(val))
			{
				returnValues.add(val);
			}
		}

		String returnValue = "";
		// If no parts were collected, joining an empty list yields "".
		returnValue =  String.join(seperator, returnValues);
		return returnValue;
	}

	/**
	 * Converts a numeric argument. Null, blank or non-numeric text such as "3a" raises an
	 * application error that includes the argument label and the raw value.
	 */
	private static int stringToInt(String value, String name) throws drApplicationException
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch(Exception e)
		{
			throw new drApplicationException("Failed to parse " +  name + " value " + value + " as an integer value", e);
		}
	}
	
	/**
	 * Example: Left("ABCDEF", 3) gives "ABC". Text no longer than length is returned unchanged,
	 * and null stays null.
	 */
	public static String Left(String text, int length)
	{
		String value = text;
		if (text != null && text.length() > length)
		{
			value = text.substring(0, length);
		}
		return value;
	}

	/**
	 * Example: Right("ABCDEF", 2) takes substring(4, 6) and gives "EF". Short text is returned
	 * unchanged.
	 */
	public static String Right(String text, int length)
	{
		String value = text;
		if (text != null && text.length() > length)
		{
			value = text.substring(text.length()-length, text.length());
		}
		return value;
	}

	/**
	 * end is an exclusive character index, not a length. Mid("ABCDEF", 1, 4) gives "BCD", and an
	 * end at or past the length returns everything from start. A start at or past the length gives
	 * "".
	 */
	public static String Mid(String text, int start, int end)
	{
		String value = "";
		if (text != null && text.length() > start)
		{
			if (text.length() <= end)
			{
				return text.substring(start, text.length());
			}
			value = text.substring(start, end);
		}
		return value;
	}

	/**
	 * Returns everything from start onward, for example Mid("ABCDEF", 2) gives "CDEF", or "" when
	 * start is at or past the length.
	 */
	public static String Mid(String text, int start)
	{
		String value = "";
		if (text != null && text.length() > start)
		{
			return text.substring(start, text.length());
		}
		return value;
	}

	/**
	 * Example: TrimLeft("ABCDEF", 2) gives "CDEF". Unlike Left, removing as many characters as the
	 * text holds, or more, gives "" rather than the original.
	 */
	public static String TrimLeft(String text, int trimCharCount)
	{
		String value = "";
		
		if (text != null && text.length() > trimCharCount)
		{
			value = text.substring((trimCharCount), text.length());
		}
		
		return value;
	}
	
	/**
	 * Example: TrimRight("ABCDEF", 2) gives "ABCD". A count equal to or greater than the length
	 * gives "".
	 */
	public static String TrimRight(String text, int trimCharCount)
	{
		String value = "";
		
		if (text != null && text.length() > trimCharCount)
		{
			value = text.substring(0, text.length()-(trimCharCount));
		}
		
		return value;
	}
	

	//Change
	public static String ToUpper(String text)
	{
		// Uses the default locale's case rules, and null becomes "".
		if (text != null)
		{
			return text.toUpperCase();
		}
		return "";
	}
	
	public static String ToLower(String text)
	{
		if (text != null)
		{
			return text.toLowerCase();
		}
		return "";
	}

	//Split
	public static String Split(String text, String splitChar, int returnVal)
	{
		if (text != null)
		{
			// The delimiter is a regular expression, and trailing empty parts are dropped by
			// String.split.
			String[] values = text.split(splitChar);
			if (values != null)
			{
				int index = returnVal; 
				// A negative index counts from the end. For "a,b,c" split on "," with returnVal
				// -1, the index is 3 + (-1) = 2, which gives "c".
				if (returnVal < 0)
				{
					index = values.length + returnVal;
				}

				// An index that is still negative or past the last part gives "" instead of
				// throwing.
				if(index >=0 && values != null && values.length > index)
				{
					return values[index];
				}
			}
		}
		return "";
	}
}
