/*
 * Lists the comparison kinds a range can take, each holding the symbol text that the range parser
 * and setRangeFromRangeValue test against.
 */
package com.valrevex.drv6tools.common.admin;

public enum drRangeTypeAdminObjectEnum {
  /**
   * "> " and "< " keep a trailing space, matching the parser's prefixes.
   */
  BETWEEN("between"), EQUAL("="), NOT_EQUAL("!="), PROGRAM_RANGE("uses program"), GREATER_THAN("> "), LESS_THAN("< "), LESS_THAN_EQUAL("<="),
  GREATER_THAN_EQUAL(">="), MATCH_CASE("smatch"), NOT_MATCH_CASE("!smatch"), MATCH("match"), NOT_MATCH("!match");

  private String value;

  drRangeTypeAdminObjectEnum(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
