/*
 * Stores an if-condition as attributes on a business object and evaluates it: a left operand
 * source and value, a condition, and a right operand source and value. checkCondition asks
 * calculateLeftHandValue and calculateRightHandValue to resolve each side from one of the context
 * objects passed in. It then applies the stored condition to the two strings: wildcard-aware
 * equality that ignores case, ordering that is numeric when both sides parse as numbers and
 * case-insensitive text otherwise, containment that ignores case, or a regular expression. Every
 * getter reads the attribute again on each call, so the outcome follows whatever setValue last
 * stored. The only state kept in memory is the lazily built wildcard matcher and the parent
 * activity reference.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drMappingSourceEnum;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drIfConditionObject extends drBusinessObject {
	/**
	 * Attribute names are looked up through drConstants once, when the class initialises. The
	 * setters and getters below write and read only these attributes.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.IfConditionObject");

	public static String ATTRIBUTE_NAME_DRL_LEFT_HAND_SOURCE = drConstants.getValue("drV6Tools.attribute.drlLeftHandSource");
	public static String ATTRIBUTE_NAME_DRL_CONDITION = drConstants.getValue("drV6Tools.attribute.drlCondition");
	public static String ATTRIBUTE_NAME_DRL_RIGHT_HAND_SOURCE = drConstants.getValue("drV6Tools.attribute.drlRightHandSource");	
	public static String ATTRIBUTE_NAME_DRL_RIGHT_HAND_VALUE = drConstants.getValue("drV6Tools.attribute.drlRightHandValue");
	public static String ATTRIBUTE_NAME_DRL_LEFT_HAND_VALUE = drConstants.getValue("drV6Tools.attribute.drlLeftHandValue");
	
	/**
	 * Built on first use by getWildcardCompare and then reused by this instance. Conditions whose
	 * right value never holds '*' or '?' never create it.
	 */
	private drWildcardCompare wildcardCompare;
	/**
	 * Held only in memory, not stored as an attribute. It stays null until setParentActivity is
	 * called, and this class reads it nowhere except the getter.
	 */
	private drIfConditionActivity _parentActivity;

	
	/**
	 * Every constructor only delegates to drBusinessObject. The parent activity and wildcard
	 * matcher start unset whichever one is used.
	 */
	public drIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	public drIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {		
		super(drToolsEnoviaObject, drBusObj);
	}

	/**
	 * Casts the inherited context to the tools type. A context of any other class makes this throw
	 * ClassCastException.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return(drlToolsEnoviaObject)drContext();		
	}
	
	public drIfConditionActivity getParentActivity() {
		return _parentActivity;
	}

	public void setParentActivity(drIfConditionActivity _parentActivity) {
		this._parentActivity = _parentActivity;
	}

	private drWildcardCompare getWildcardCompare() {
		if(wildcardCompare==null) {
			wildcardCompare = new drWildcardCompare();
		}
		return wildcardCompare;
	}

	/**
	 * Enum overloads store the enum's text form, which the matching getter turns back into an enum
	 * with fromString.
	 */
	public void setLeftHandSource(drMappingSourceEnum source) throws drApplicationException {
		this.setLeftHandSource(source.getText());
	}

	public void setLeftHandSource(String source) throws drApplicationException  {
		this.setValue(ATTRIBUTE_NAME_DRL_LEFT_HAND_SOURCE, source);		
	}

	public drMappingSourceEnum getLeftHandSource() throws drApplicationException  {
		return drMappingSourceEnum.fromString(this.getValue(ATTRIBUTE_NAME_DRL_LEFT_HAND_SOURCE));
	}

	public void setCondition(drIfConditionsEnum ifCondition) throws drApplicationException {
		this.setCondition(ifCondition.getText());
	}

	public void setCondition(String ifCondition) throws drApplicationException {
		this.setValue(ATTRIBUTE_NAME_DRL_CONDITION, ifCondition);
	}

	public drIfConditionsEnum getCondition() throws drApplicationException {
		return drIfConditionsEnum.fromString(this.getValue(ATTRIBUTE_NAME_DRL_CONDITION));		
	}

	public void setRightHandSource(drMappingSourceEnum source) throws drApplicationException {
		this.setRightHandSource(source.getText());
	}

	public void setRightHandSource(String source) throws drApplicationException {
		this.setValue(ATTRIBUTE_NAME_DRL_RIGHT_HAND_SOURCE, source);
	}

	public drMappingSourceEnum getRightHandSource() throws drApplicationException {
		return drMappingSourceEnum.fromString(this.getValue(ATTRIBUTE_NAME_DRL_RIGHT_HAND_SOURCE));				
	}

	public void setRightHandValue(String value) throws drApplicationException {
		this.setValue(ATTRIBUTE_NAME_DRL_RIGHT_HAND_VALUE, value);
	}
	
	public String getRightHandValue() throws drApplicationException {
		return this.getValue(ATTRIBUTE_NAME_DRL_RIGHT_HAND_VALUE);
	}

	public void setLeftHandValue(String value) throws drApplicationException {
		this.setValue(ATTRIBUTE_NAME_DRL_LEFT_HAND_VALUE, value);
	}
	
	public String getLeftHandValue() throws drApplicationException {
		return this.getValue(ATTRIBUTE_NAME_DRL_LEFT_HAND_VALUE);		
	}
	
	/**
	 * Both operands are resolved before the switch, so any exception thrown while resolving either
	 * side propagates and no comparison runs. A null from either side is treated as an empty
	 * string from here on.
	 */
	public boolean checkCondition(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj) throws drApplicationException {
		boolean returnVal = false;

		String leftVal = calculateLeftHandValue(sourceObject, parentObject, currentObject, relationship, toObject, fromObject, fileObj);
		String rightVal = calculateRightHandValue(sourceObject, parentObject, currentObject, relationship, toObject, fromObject, fileObj);

		int result = 0;

		if(leftVal == null) {
			leftVal = "";
		}

		if(rightVal == null) {
			rightVal = "";
		}

		switch(this.getCondition()) {
		case Equals:
			returnVal = equals(leftVal, rightVal);
			break;		
		case NotEquals:
			returnVal = !equals(leftVal, rightVal);
			break;		
		// compare returns 1, 0 or -1 for numbers, or a compareToIgnoreCase result for text. For
		// left "10" and right "9" both parse, 10 > 9 gives 1 and the result is true, even though
		// "10" sorts before "9" as text.
		case GreaterThan:
			result = compare(leftVal, rightVal);
			if(result > 0) {
				returnVal = true;
			} else {
				returnVal = false;
			}

			break;
		// Zero counts as a match here, so equal numbers such as "5.0" and "5" give true.
		case GreaterThanOrEqualTo: 
			result = compare(leftVal, rightVal);
			if(result == 0) {
				returnVal = true;
			} else if(result > 0) {
				returnVal = true;
			} else {
				returnVal = false;
			}

			break;
		// The operands are swapped so the same compare can test left < right. For left "2" and
		// right "10", compare("10","2") is 1, so the result is true.
		case LessThan:
			result = compare(rightVal, leftVal);
			if(result > 0) {
				returnVal = true;
			} else {
				returnVal = false;
			}

			break;
		case LessThanOrEqualTo:
			result = compare(rightVal, leftVal);
			if(result == 0) {
				returnVal = true;
			} else if(result > 0) {
				returnVal = true;
			} else {
				returnVal = false;
			}

			break;
		// Both sides are lowercased, so the check ignores case. An empty right value is contained
		// in any string, so Contains gives true and DoesNotContain gives false.
		case Contains:
			returnVal = leftVal.toLowerCase().contains(rightVal.toLowerCase());
			break;
		case DoesNotContain:
			returnVal = !leftVal.toLowerCase().contains(rightVal.toLowerCase());
			break;
		// String.matches requires the whole left value to match the right value, which is the
		// pattern. For left "abc", "b" fails and ".*b.*" matches. A malformed pattern throws
		// PatternSyntaxException out of this method.
		case RegexMatch:
			returnVal = leftVal.matches(rightVal);
			break;
		case RegexNotMatch:
			returnVal = !leftVal.matches(rightVal);
			break;
		// An unmatched condition only logs, and returnVal keeps its initial false.
		default:
			log.debug("Condition is an unrecognised value");
		}

		// This log line reads the condition and both sources from the attributes again. The values
		// it prints are the ones left after null was replaced by "".
		log.debug(this.getTNR() + ": " + leftVal + "(" + this.getLeftHandSource().getText() + ") " + this.getCondition().getText() + " " + rightVal + " (" + this.getRightHandSource().getText() + ") = " + String.valueOf(returnVal));

		return returnVal;
	}

	/**
	 * The left source decides how the stored left value is read. It can be text to expand, an
	 * attribute or MQL selectable on one of the passed objects, a query, a lookup key or a JPO
	 * reference. Sources tied to an object throw when that object is null, except File, which
	 * falls back to "".
	 */
	protected String calculateLeftHandValue(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj) throws drApplicationException {
    String leftVal;
		switch(this.getLeftHandSource()) {
		// FixedValue expands the stored text against the context objects. Expression, further
		// down, returns the stored text unchanged.
		case FixedValue:
			leftVal = this.drContext().parseText(this.getLeftHandValue(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			break;
		case UserAdminObject:
			leftVal = drContext().getCurrentUserAdminObjectValue(this.getLeftHandValue());						
			break;
		case UserBusinessObject:
			// The current user's business object is fetched again on every evaluation.
			drBusinessObject drCurrentUserObj = drContext().getCurrentUserBusinessObject();		
			leftVal = drCurrentUserObj.getValue(this.getLeftHandValue());
			break;
		case UserBusinessObjectMQLSelectable:
			drBusinessObject drCurrentUserForMQLObj = drContext().getCurrentUserBusinessObject();		
			leftVal = drCurrentUserForMQLObj.getValueUsingMQLSelectable(this.getLeftHandValue());
			break;			
		case Attribute:
			if(currentObject!=null) {
				leftVal = currentObject.getValue(this.getLeftHandValue()); 						
			} else {
				throw new drApplicationException("Left hand source attribute value uses current object, current object is currently null. Unable to get value from attribute " + this.getLeftHandValue());				
			}
			break;
		case MQLSelectable:
			if(currentObject!=null) {
				leftVal = currentObject.getValueUsingMQLSelectable(this.getLeftHandValue()); 						
			} else {
				throw new drApplicationException("Left hand source mql selectable value uses current object, current object is currently null. Unable to get mql selectable " + this.getLeftHandValue());				
			}			
			break;
		// The stored text is expanded first, so the query runs with the context values substituted
		// in. Any failure is rethrown as drApplicationException carrying the expanded query text.
		case MQLCommand:
			String query = this.drContext().parseText(this.getLeftHandValue(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			try {
				leftVal = this.drContext().getResultFromMQLCommand(query,false);
			} catch(Exception ex) {
				throw new drApplicationException("Problem occured running query " + query + ". Error:" + ex.getMessage(), ex);
			}
			break;
		case Expression:
			leftVal = this.getLeftHandValue();
			break;		
		case Lookup:
		  leftVal = this.drContext().getLookupValue(this.getLeftHandValue());
		  break;
		case JPO:
			// All context objects are handed to the JPO call, except the file object.
			leftVal = this.drContext().getValueFromJPO(this.getLeftHandValue(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject, null);
			break;
		case Relationship:
			if(relationship!=null) {
				leftVal = relationship.getValue(this.getLeftHandValue());
			} else {
				throw new drApplicationException("Left hand source attribute value uses relationship, current relationship is currently null. Unable to get value from attribute " + this.getLeftHandValue());				
			}
			break;
		case From:
			if(fromObject!=null) {
				leftVal = fromObject.getValue(this.getLeftHandValue()); 						
			} else {
				throw new drApplicationException("Left hand source attribute value uses from, current from object is currently null. Unable to get value from attribute " + this.getLeftHandValue());				
			}			
			break;
		case To:
			if(toObject!=null) {
				leftVal = toObject.getValue(this.getLeftHandValue()); 						
			} else {
				throw new drApplicationException("Left hand source attribute value uses to, current to object is currently null. Unable to get value from attribute " + this.getLeftHandValue());				
			}			
			break;
		case Parent:
			if(parentObject!=null) {
				leftVal = parentObject.getValue(this.getLeftHandValue()); 						
			} else {
				throw new drApplicationException("Left hand source attribute value uses parent, current parent object is currently null. Unable to get value from attribute " + this.getLeftHandValue());				
			}			
			break;
		case Source:
			if(sourceObject!=null) {
				leftVal = sourceObject.getValue(this.getLeftHandValue()); 						
			} else {
				throw new drApplicationException("Left hand source attribute value uses source, current source object is currently null. Unable to get value from attribute " + this.getLeftHandValue());				
			}			
			break;
		// A missing file object is not an error, unlike the other object-based sources. The side
		// resolves to "", so an Equals condition against an empty right value is then true.
		case File:
  		if(fileObj!=null) {
  		  leftVal = getFileValue(fileObj,this.getLeftHandValue());
  		} else {
  		  log.debug("Left hand source attribute value uses file, file object is currently null. Unable to get value from file value " + this.getLeftHandValue());
  		  leftVal = "";
  		}	
  		break;
		// Reached for a source with no case above, which stops evaluation of the whole condition.
		default: 
			throw new drApplicationException("Left hand source is an unrecognised value");
		}
		
		return leftVal;
	}

	/**
	 * Mirrors calculateLeftHandValue with the same source cases listed in a different order.
	 * rightVal starts as null, but every case either assigns it or throws, and checkCondition maps
	 * a null result to "".
	 */
	protected String calculateRightHandValue(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj) throws drApplicationException {
		String rightVal = null;

		switch(this.getRightHandSource()) {
		case Attribute:
			if(currentObject!=null) {
				rightVal = currentObject.getValue(this.getRightHandValue()); 						
			} else {
				throw new drApplicationException("Right hand source attribute value uses current object, current object is currently null. Unable to get value from attribute " + this.getRightHandValue());				
			}
			break;
		case Expression:
			rightVal = this.getRightHandValue();
			break;		
		case FixedValue:
			rightVal = this.drContext().parseText(this.getRightHandValue(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			break;
		case MQLSelectable:
			if(currentObject!=null) {
				rightVal = currentObject.getValueUsingMQLSelectable(this.getRightHandValue()); 						
			} else {
				throw new drApplicationException("Right hand source mql selectable value uses current object, current object is currently null. Unable to get mql selectable " + this.getRightHandValue());				
			}			
			break;
		case UserAdminObject:
			rightVal = drContext().getCurrentUserAdminObjectValue(this.getRightHandValue());
		  break;
		case UserBusinessObject:
			drBusinessObject drCurrentUserObj = drContext().getCurrentUserBusinessObject();		
			rightVal = drCurrentUserObj.getValue(this.getRightHandValue());
			break;
		case UserBusinessObjectMQLSelectable:
			drBusinessObject drCurrentUserForMQLObj = drContext().getCurrentUserBusinessObject();		
			rightVal = drCurrentUserForMQLObj.getValueUsingMQLSelectable(this.getRightHandValue());
			break;			
		case MQLCommand:
			String query = this.drContext().parseText(this.getRightHandValue(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			try {
				rightVal = this.drContext().getResultFromMQLCommand(query,false);
			} catch(Exception ex) {
				throw new drApplicationException("Problem occured running query " + query + ". Error:" + ex.getMessage(), ex);
			}
			break;
		case Lookup:
		  rightVal = this.drContext().getLookupValue(this.getRightHandValue());
		  break;
		case JPO:
			rightVal = this.drContext().getValueFromJPO(this.getRightHandValue(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject, null);
			break;
		case Relationship:
			if(relationship!=null) {
				rightVal = relationship.getValue(this.getRightHandValue());
			} else {
				throw new drApplicationException("Right hand source attribute value uses relationship, current relationship is currently null. Unable to get value from attribute " + this.getRightHandValue());				
			}
			break;
		case From:
			if(fromObject!=null) {
				rightVal = fromObject.getValue(this.getRightHandValue()); 						
			} else {
				throw new drApplicationException("Right hand source attribute value uses from, current from object is currently null. Unable to get value from attribute " + this.getRightHandValue());				
			}			
			break;
		case To:
			if(toObject!=null) {
				rightVal = toObject.getValue(this.getRightHandValue()); 						
			} else {
				throw new drApplicationException("Right hand source attribute value uses to, current to object is currently null. Unable to get value from attribute " + this.getRightHandValue());				
			}			
			break;
		case Parent:
			if(parentObject!=null) {
				rightVal = parentObject.getValue(this.getRightHandValue()); 						
			} else {
				throw new drApplicationException("Right hand source attribute value uses parent, current parent object is currently null. Unable to get value from attribute " + this.getRightHandValue());				
			}			
			break;
		case Source:
			if(sourceObject!=null) {
				rightVal = sourceObject.getValue(this.getRightHandValue()); 						
			} else {
				throw new drApplicationException("Right hand source attribute value uses source, current source object is currently null. Unable to get value from attribute " + this.getRightHandValue());				
			}			
			break;
		// Same fallback as on the left side: with no file object this side becomes "" and only a
		// debug line is logged.
		case File:
      if(fileObj!=null) {
        rightVal = getFileValue(fileObj,this.getRightHandValue());
      } else {
        log.debug("Right hand source attribute value uses file, file object is currently null. Unable to get value from file value " + this.getRightHandValue());
        rightVal = "";
      } 
      break;
		default: 
			throw new drApplicationException("Right hand source is an unrecognised value");
		}
		
		return rightVal;
	}

	/**
	 * The second argument is the right-hand value and acts as the pattern. Wildcard matching is
	 * used only when it contains '*' or '?', so a backslash escape is honoured only in that case.
	 * For "ABC" against "a*" the match ignores case and succeeds. Without wildcards "ABC" equals
	 * "abc".
	 */
	private boolean equals(String string, String pattern) {
		if(pattern==null) {
			pattern = "";
		}
		
		if(string==null) {
			string = "";
		}

		if(pattern.contains("*") || pattern.contains("?")) {
			return getWildcardCompare().equalsOrMatch(string, pattern, true);
		}

		return string.equalsIgnoreCase(pattern);
	}

	/**
	 * Numeric comparison is used only when both strings parse as doubles. If either fails,
	 * including an empty string, the whole pair falls back to compareToIgnoreCase. So "10" vs "x"
	 * compares as text, and "" sorts before any non-empty value.
	 */
	private int compare(String val1, String val2) {
		try {
			double val1Num = Double.parseDouble(val1);
			double val2Num = Double.parseDouble(val2);

			if(val1Num==val2Num) {
				return 0;
			} else if(val1Num>val2Num) {
				return 1;
			}

			return -1;

		} catch(Exception e) {
			return val1.compareToIgnoreCase(val2);
		}
	}

	/**
	 * '*' matches any run of characters, including none, and '?' matches exactly one character. A
	 * backslash makes the next pattern character literal. It is an inner class, so each instance
	 * belongs to one drIfConditionObject.
	 */
	private class drWildcardCompare {
		boolean match(String string, String pattern, boolean ignoreCase) {
			return this.match(string, pattern, ignoreCase, 0, 0);
		}

		/**
		 * An exact, case-sensitive equality check returns first, before any pattern scanning.
		 */
		boolean equalsOrMatch(String string, String pattern, boolean ignoreCase) {
			if(string.equals(pattern)) {
				return true;
			}

			return this.match(string, pattern, ignoreCase, 0, 0);
		}    

		/**
		 * The two start indexes let the '*' branch restart matching on a later part of the string
		 * with the rest of the pattern. Top-level calls pass 0 and 0.
		 */
		private boolean match(String string, String pattern, boolean ignoreCase, int stringStartNdx, int patternStartNdx) {
			int pNdx = patternStartNdx;
			int sNdx = stringStartNdx;
			int pLen = pattern.length();

			// Checks the whole pattern length, not the part after patternStartNdx, so only a
			// pattern that is exactly "*" takes this shortcut.
			if (pLen == 1 && pattern.charAt(0) == '*') {
				return true;
			}

			int sLen = string.length();
			boolean nextIsNotWildcard = false;

			while (true) {
				// check if end of string and/or pattern occurred
				if (sNdx >= sLen) { // end of string still may have pending '*' in pattern
					while (pNdx < pLen && pattern.charAt(pNdx) == '*') {
						pNdx++;
					}

					return (pNdx >= pLen);
				}

				if (pNdx >= pLen) { // end of pattern, but not end of the string
					return false;
				}

				char p = pattern.charAt(pNdx);

				// handle escape and wildcard characters
				if (nextIsNotWildcard == false) {


					// The backslash is consumed without moving in the string, and the next pattern
					// character is then compared literally, even if it is '*' or '?'. A trailing
					// backslash leaves the pattern used up, so any string left over fails to
					// match.
					if (p == '\\') {
						pNdx++;
						nextIsNotWildcard = true;
						continue;
					}

					// Safe to advance, because the end-of-string check above guarantees a
					// character is left to consume.
					if (p == '?') {
						sNdx++;
						pNdx++;
						continue;
					}

					// Repeated '*' characters are collapsed, and then the rest of the pattern is
					// tried against each possible suffix, starting with the shortest. For "abcbc"
					// against "a*c", i=5 fails and i=4 matches the final "c". If no suffix works,
					// the match fails.
					if (p == '*') {
						char pnext = 0; // next pattern char
						if (pNdx + 1 < pLen) {
							pnext = pattern.charAt(pNdx + 1);
						}

						if (pnext == '*') { // double '*' have the same effect as one '*'
							pNdx++;
							continue;
						}                
						pNdx++;
						for (int i = string.length(); i >= sNdx; i--) {
							if (match(string, pattern, ignoreCase, i, pNdx)) {
								return true;
							}
						}
						return false;
					}
				} else {
					nextIsNotWildcard = false;
				}

				// check if pattern char and string char are equals
				if (ignoreCase) {
					if (Character.toLowerCase(p) != Character.toLowerCase(string.charAt(sNdx))) {
						return false;
					}
				} else {
					if (p != string.charAt(sNdx)) {
						return false;
					}
				}

				// everything matches for now, continue
				sNdx++;
				pNdx++;
			}
		}
	};
	
	/**
	 * Value names are matched ignoring case. A null, blank or unrecognised name returns "" and
	 * writes a debug log line, so a typo makes the operand empty rather than throwing.
	 */
	String getFileValue(drFile fileObj, String valueName) {
    String value = "";
   
    if((valueName!=null) && (!valueName.isEmpty())) {
      if(valueName.equalsIgnoreCase("format")) {
        value = fileObj.getFormat();
      } else if(valueName.equalsIgnoreCase("fileName")) {
        value = fileObj.getFileName();
      } else if(valueName.equalsIgnoreCase("fileExtension")) {
        value = fileObj.getFileExtension();
      } else if(valueName.equalsIgnoreCase("fileNameWithoutExtension")) {
        value = fileObj.getFileNameWithoutExtension();
      } else {
        log.debug("Source value name '" + valueName + "' is not recognised. Options are format, fileName, fileExtension or fileNameWithoutExtension");
      }
    } else {
      log.debug("Source value nsme is blank");
    }
    return value;
  }
	
}
