/*
 * Holds one range restriction on an attribute: a comparison kind, one or two operand strings and,
 * for between ranges, whether each bound is inclusive. Range text from an MQL query is split on
 * "|", and each piece is parsed by findRangeFromString into a new instance that is appended to the
 * attribute's range list. getRangeToString and setRangeFromString convert the kind to and from its
 * word form, and setRangeFromRangeValue reads its symbol form. doesNotMatch compares two instances
 * field by field.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;

public class drRangeAdminObject {

  /**
   * Comparison kind; null when unset or when either string setter found no match, and
   * getRangeToString then yields an empty string.
   */
  private drRangeTypeAdminObjectEnum range;

  /**
   * First operand: the compared value, the lower bound of a between range, or the program of a
   * program range.
   */
  private String value;

  /**
   * Second operand: the upper bound of a between range or the text after "with input" of a program
   * range; empty for the other kinds.
   */
  private String secondValue;

  /**
   * Whether value is an inclusive bound; only the between branch of the parser sets the two flags
   * from text.
   */
  boolean inclusiveValOne;

  boolean inclusiveValTwo;

  /**
   * Used as a parser handle in retrieve; the strings start empty rather than null, which
   * doesNotMatch relies on when it calls equals on them.
   */
  public drRangeAdminObject() {

    this.range = null;
    this.value = "";
    this.secondValue = "";
    this.inclusiveValOne = false;
    this.inclusiveValTwo = false;

  }

  /**
   * For single-operand kinds: the second operand is empty and both bounds are exclusive.
   */
  public drRangeAdminObject(String value, drRangeTypeAdminObjectEnum range) {

    this.value = value;
    this.range = range;
    this.secondValue = "";
    this.inclusiveValOne = false;
    this.inclusiveValTwo = false;
  }

  @Override
  public String toString() {

    // Word form of the kind, then both operands, each followed by a space, e.g. "equal 5  " for an
    // equal range on 5 with no second value.
    return getRangeToString() + " " + value + " " + secondValue + " ";
  }

  /**
   * Produces the word forms that setRangeFromString reads back, so the two round-trip; a null kind
   * yields an empty string.
   */
  public java.lang.String getRangeToString() {

    if (range != null) {
      switch (range) {

        case BETWEEN -> {
          return "between";
        }
        case EQUAL -> {
          return "equal";
        }
        case NOT_EQUAL -> {
          return "not equal";
        }
        case PROGRAM_RANGE -> {
          return "uses program";
        }
        case GREATER_THAN -> {
          return "greater than";
        }
        case LESS_THAN -> {
          return "less than";
        }
        case LESS_THAN_EQUAL -> {
          return "less than or equal to";
        }
        case GREATER_THAN_EQUAL -> {
          return "greater than or equal to";

        }
        case MATCH_CASE -> {
          return "match case";
        }

        case NOT_MATCH_CASE -> {
          return "not match case";
        }

        case MATCH -> {
          return "match";
        }
        case NOT_MATCH -> {
          return "not match";
        }
        default -> {return "";}
      }
 }

    else return "";
 }

  public drRangeTypeAdminObjectEnum getRange() {

    return range;
  }

  /**
   * Reads the symbol form, the same strings the enum stores; "> " and "< " match only with their
   * trailing space. Null, empty or unknown input sets the kind to null.
   */
  public void setRangeFromRangeValue(String rangeValue) {

    if (!(rangeValue == null || rangeValue.isEmpty())) {
      if (rangeValue.equals("between"))
        this.range = drRangeTypeAdminObjectEnum.BETWEEN;
      else if (rangeValue.equals("="))
        this.range = drRangeTypeAdminObjectEnum.EQUAL;
      else if (rangeValue.equals("!="))
        this.range = drRangeTypeAdminObjectEnum.NOT_EQUAL;
      else if (rangeValue.equals("uses program"))
        this.range = drRangeTypeAdminObjectEnum.PROGRAM_RANGE;
      else if (rangeValue.equals("> "))
        this.range = drRangeTypeAdminObjectEnum.GREATER_THAN;
      else if (rangeValue.equals("< "))
        this.range = drRangeTypeAdminObjectEnum.LESS_THAN;
      else if (rangeValue.equals("<="))
        this.range = drRangeTypeAdminObjectEnum.LESS_THAN_EQUAL;
      else if (rangeValue.equals(">="))
        this.range = drRangeTypeAdminObjectEnum.GREATER_THAN_EQUAL;
      else if (rangeValue.equals("smatch"))
        this.range = drRangeTypeAdminObjectEnum.MATCH_CASE;
      else if (rangeValue.equals("!smatch"))
        this.range = drRangeTypeAdminObjectEnum.NOT_MATCH_CASE;
      else if (rangeValue.equals("match"))
        this.range = drRangeTypeAdminObjectEnum.MATCH;
      else if (rangeValue.equals("!match"))
        this.range = drRangeTypeAdminObjectEnum.NOT_MATCH;
      else
        this.range = null;
    } else {
      this.range = null;
    }
   }

  /**
   * Inverse of getRangeToString, e.g. "less than or equal to" gives LESS_THAN_EQUAL; anything
   * else, null or empty included, sets the kind to null.
   */
  public void setRangeFromString(String rangeValue) {

    if (!(rangeValue == null || rangeValue.isEmpty())) {
      if (rangeValue.equals("between"))
        this.range = drRangeTypeAdminObjectEnum.BETWEEN;
      else if (rangeValue.equals("equal"))
        this.range = drRangeTypeAdminObjectEnum.EQUAL;
      else if (rangeValue.equals( "not equal"))
        this.range = drRangeTypeAdminObjectEnum.NOT_EQUAL;
      else if (rangeValue.equals("uses program"))
        this.range = drRangeTypeAdminObjectEnum.PROGRAM_RANGE;
      else if (rangeValue.equals("greater than"))
        this.range = drRangeTypeAdminObjectEnum.GREATER_THAN;
      else if (rangeValue.equals("less than"))
        this.range = drRangeTypeAdminObjectEnum.LESS_THAN;
      else if (rangeValue.equals( "less than or equal to"))
        this.range = drRangeTypeAdminObjectEnum.LESS_THAN_EQUAL;
      else if (rangeValue.equals( "greater than or equal to"))
        this.range = drRangeTypeAdminObjectEnum.GREATER_THAN_EQUAL;
      else if (rangeValue.equals("match case"))
        this.range = drRangeTypeAdminObjectEnum.MATCH_CASE;
      else if (rangeValue.equals("not match case"))
        this.range = drRangeTypeAdminObjectEnum.NOT_MATCH_CASE;
      else if (rangeValue.equals("match"))
        this.range = drRangeTypeAdminObjectEnum.MATCH;
      else if (rangeValue.equals("not match"))
        this.range = drRangeTypeAdminObjectEnum.NOT_MATCH;
      else
        this.range = null;
    } else {
      this.range = null;
    }
  }

  public void setRange(drRangeTypeAdminObjectEnum range) {

    this.range = range;
  }

  /**
   * A null operand is replaced by an empty string on read, so callers get a non-null value.
   */
  public String getValue() {

    if (this.value == null) {
      this.value = "";
    }
    return value;
  }

  public void setValue(String value) {

    this.value = value;
  }

  public String getSecondValue() {

    if (this.secondValue == null) {
      this.secondValue = "";
    }
    return secondValue;
  }

  public void setSecondValue(String SecondValue) {

    this.secondValue = SecondValue;
  }

  public boolean isInclusiveValOne() {

    return inclusiveValOne;
  }

  public void setInclusiveValOne(boolean inclusiveValOne) {

    this.inclusiveValOne = inclusiveValOne;
  }

  public boolean isInclusiveValTwo() {

    return inclusiveValTwo;
  }

  public void setInclusiveValTwo(boolean inclusiveValTwo) {
    this.inclusiveValTwo = inclusiveValTwo;
  }

  /**
   * Appends one parsed range per "|"-separated piece to the attribute's list; this instance only
   * serves as the parser and the range argument is overwritten each time. A last piece with no "|"
   * is parsed too unless it is a lone newline, e.g. "= 3|!= 4" adds two ranges.
   */
  public void addRangeFromMql(String result, drAttributeAdminObject attribute, drRangeAdminObject range) {

    // Consume the "|"-separated range definitions one at a time
    while (!result.isEmpty()) {

      int index = result.indexOf("|");
      if (index != -1) {
        String toAdd = result.substring(0, index);
        result = result.substring(index + 1, result.length());
        range = this.findRangeFromString(toAdd);
        attribute.getRanges().add(range);
      } else if ((result.equals("")) || (result.equals("\n")))
        break;
      else {

        range = this.findRangeFromString(result);
        attribute.getRanges().add(range);
        break;
      }
    }
  }

  /**
   * A leading prefix picks the kind and the trimmed rest becomes the operand. Prefixes are tested
   * in order; "!=" and "!smatch" still reach their own branches because they do not start with "="
   * or "smatch".
   */
  public drRangeAdminObject findRangeFromString(String toAdd) {

    drRangeTypeAdminObjectEnum range;
    drRangeAdminObject DrRange = null;

    if (toAdd.indexOf("between") == 0) {

      range = drRangeTypeAdminObjectEnum.BETWEEN;
      DrRange = new drRangeAdminObject("", range);
      // Skip the 7 characters of "between"; the rest lists each bound followed by an inclusive or
      // exclusive keyword.
      toAdd = toAdd.substring(7).trim();
      Boolean firstValueSet = false;
      String rangeValue = "";

      String[] values = toAdd.split(" ");

      // Words gather into rangeValue until a keyword closes a bound: the first keyword sets value,
      // later ones secondValue. "between 1 inclusive 10 exclusive" gives value "1" inclusive and
      // secondValue "10" exclusive; multi-word bounds are rejoined with single spaces.
      for (String val : values) {
        if (val.equalsIgnoreCase("inclusive")) {
          if (!firstValueSet) {
            DrRange.setInclusiveValOne(true);
            DrRange.setValue(rangeValue);
            firstValueSet = true;
          } else {
            DrRange.setInclusiveValTwo(true);
            DrRange.setSecondValue(rangeValue);
          }
          rangeValue = "";
        } else if (val.equalsIgnoreCase("exclusive")) {
          if (!firstValueSet) {
            DrRange.setInclusiveValOne(false);
            DrRange.setValue(rangeValue);
            firstValueSet = true;
          } else {
            DrRange.setInclusiveValTwo(false);
            DrRange.setSecondValue(rangeValue);
          }
          rangeValue = "";
        } else if ("".equals(rangeValue)) {
          rangeValue = val;
        } else {
          rangeValue = rangeValue + " " + val;
        }
      }
    } else if (toAdd.indexOf("=") == 0) {
      range = drRangeTypeAdminObjectEnum.EQUAL;
      toAdd = toAdd.substring(1).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else if (toAdd.indexOf("!=") == 0) {
      range = drRangeTypeAdminObjectEnum.NOT_EQUAL;
      toAdd = toAdd.substring(2).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else if (toAdd.indexOf("> ") == 0) {
      range = drRangeTypeAdminObjectEnum.GREATER_THAN;
      toAdd = toAdd.substring(2).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else if (toAdd.indexOf(">=") == 0) {
      range = drRangeTypeAdminObjectEnum.GREATER_THAN_EQUAL;
      toAdd = toAdd.substring(2).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else if (toAdd.indexOf("< ") == 0) {
      range = drRangeTypeAdminObjectEnum.LESS_THAN;
      toAdd = toAdd.substring(2).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else if (toAdd.indexOf("<=") == 0) {
      range = drRangeTypeAdminObjectEnum.LESS_THAN_EQUAL;
      toAdd = toAdd.substring(2).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else if (toAdd.indexOf("smatch") == 0) {
      range = drRangeTypeAdminObjectEnum.MATCH_CASE;
      toAdd = toAdd.substring(6).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else if (toAdd.indexOf("!smatch") == 0) {
      range = drRangeTypeAdminObjectEnum.NOT_MATCH_CASE;
      toAdd = toAdd.substring(7).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else if (toAdd.indexOf("match") == 0) {
      range = drRangeTypeAdminObjectEnum.MATCH;
      toAdd = toAdd.substring(5).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else if (toAdd.indexOf("!match") == 0) {
      range = drRangeTypeAdminObjectEnum.NOT_MATCH;
      toAdd = toAdd.substring(6).trim();
      DrRange = new drRangeAdminObject(toAdd, range);
    } else {
      // Text with no known prefix is read as a program range; the first 12 characters, the length
      // of "uses program", are skipped.
      range = drRangeTypeAdminObjectEnum.PROGRAM_RANGE;
      toAdd = toAdd.substring(12).trim();

      // Text after "with input" (10 characters) becomes the second operand, e.g. "uses program P
      // with input X" gives value "P" and secondValue "X".
      if (toAdd.indexOf("with input") != -1) {
        String val1 = toAdd.substring(0, toAdd.indexOf("with input")).trim();
        String val2 = toAdd.substring(toAdd.indexOf("with input") + 10).trim();
        DrRange = new drRangeAdminObject(val1, range);
        DrRange.setSecondValue(val2);
      }
      else {
        DrRange = new drRangeAdminObject(toAdd, range);
      }

    }

    return DrRange;

  }

  /**
   * Runs an MQL print of the attribute's ranges, splits the output on "|", parses each piece and
   * appends it to the attribute's list. Any failure in the query or the parsing is rethrown as
   * drApplicationException with the attribute name and the cause message.
   */
  public static void retrieve(drContext context, drAttributeAdminObject attribute) throws drApplicationException {
    ArrayList<String> ranges = new ArrayList<>();
    try {
      ranges = context.getResultFromMQLCommandAsList("print attribute \"" + attribute.getName() + "\" select range dump |", "\\|", false);
      for (String rangeString : ranges) {
        drRangeAdminObject range = new drRangeAdminObject();
        range = range.findRangeFromString(rangeString);
        attribute.getRanges().add(range);
      }
    } catch (Exception ex) {
      throw new drApplicationException("cannot retrive ranges for attribute" + attribute.getName() + " " + ex.getMessage(), ex);
    }
  }

  /**
   * True if either operand, either inclusive flag or the kind differs from rangeInDB; operands are
   * compared case-sensitively.
   */
  public boolean doesNotMatch(com.valrevex.drv6tools.common.admin.drRangeAdminObject rangeInDB) {

    if (!value.equals(rangeInDB.getValue()))
      return true;
    if (!secondValue.equals(rangeInDB.getSecondValue()))
      return true;
    if (inclusiveValOne != rangeInDB.isInclusiveValOne())
      return true;
    if (inclusiveValTwo != rangeInDB.isInclusiveValTwo())
      return true;
    if (range != rangeInDB.getRange())
      return true;

    return false;

  }

}
