package com.valrevex.drv6tools.common.utilities;

import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;

/**
 * Extends the MatchResult interface to support named regular expression groups.
 */
public interface drNamedMatchResult extends MatchResult
{
  /**
   * As a drop-in replacement to {@link MatchResult#group(int)}, returns 
   * specified group associated with the provided group name.
   *
   * @param  name  The desired group name.
   * @return The specified group or null if no such group exists.
   * @throws IllegalStateException  If no match exists.
   */
  public String group(String name);

  /**
   * Returns a map of all named groups.  Keys are group names and values are
   * strings representing the matched value for the corresponding group name.
   *
   * @return  A map of all named groups.
   * @throws IllegalStateException  If no match exists.
   */
  public Map<String, String> namedGroups();

  /**
   * Returns a list of all named groups in order as they appeared in the
   * pattern.
   *
   * @return  An ordered list of all named groups.
   * @throws IllegalStateException  If no match exists.
   */
  public List<String> orderedGroups();

  /**
   * Returns the start index for the specified captured group.
   * 
   * @param  name  Named group to return start index for.
   * @return The start index for the specified captured group.
   * @throws IllegalStateException  If no match exists or named group is
   *                                invalid.
   */
  public int start(String name);

  /**
   * Returns the end index for the specified captured group.
   * 
   * @param  name  Named group to return end index for.
   * @return The end index for the specified captured group.
   * @throws IllegalStateException  If no match exists or named group is
   *                                invalid.
   */
  public int end(String name);
}
