package com.valrevex.drv6tools.cache;

import java.util.ArrayList;

/**
 * drCachedBusinessObjectQueryList extends on ArrayList of Strings which represent Business Object ID's retrieved from a
 * query be tracking the value of lastCheckTime as the time the list was created, to tell when it needs to be refreshed.
 *
 * @see {@link com.valrevex.drv6tools.cache.drCache}
 */
public class drCachedBusinessObjectQueryList extends ArrayList<String> {

  /**
   * Set only at construction and never reset, so a list expires a fixed period after it was built.
   */
  private long lastCheckTime = System.currentTimeMillis();

  /**
   * Unlike the object and type caches, reading this does not reset the timestamp.
   */
  long getLastCheckTime() {
    return lastCheckTime;
  }
}
