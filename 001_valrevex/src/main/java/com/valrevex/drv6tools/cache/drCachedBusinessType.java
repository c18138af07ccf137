package com.valrevex.drv6tools.cache;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessType;
import com.valrevex.drv6tools.common.drContext;

import matrix.util.MatrixException;

/**
 * A snapshot of a business type that keeps the modified date as a staleness baseline and holds no
 * database handles.
 */
class drCachedBusinessType extends drBusinessType {

  private long lastCheckTime = System.currentTimeMillis();

  private String printModifiedMQLCommand;

  private String modifiedDateValue;

  drCachedBusinessType(drContext drContext, String name)
      throws drApplicationException, MatrixException {
    super(drContext, name);
    // Fetched while the context is still set. The context is cleared immediately afterwards.
    modifiedDateValue = getModified(drContext);
    // remove any live references to the database, as an object may be in this cache for minutes/hours and the
    // objects opened to retrieve values should be closed until the object is required from the cache and checked for
    // recent updates
    setdrContext(null);
    setBusinessType(null);
  }

  long getLastCheckTime() {
    long lastCheckTimeVal = lastCheckTime;
    lastCheckTime = System.currentTimeMillis();
    return lastCheckTimeVal;
  }

  String getModifiedDateValue() {
    return modifiedDateValue;
  }

  String getPrintModifiedMQLCommand() {
    if (printModifiedMQLCommand == null) {
      // The name is quoted so that type names containing spaces still form a single MQL argument.
      printModifiedMQLCommand = "print type '" + getName() + "' select modified dump |";
    }
    return printModifiedMQLCommand;
  }

  private String getModified(drContext context) throws drApplicationException, MatrixException {
    return context.getResultFromMQLCommand(getPrintModifiedMQLCommand());
  }

  /**
   * determine whether the type has been updated since the cached version of the business type has been created or
   * last checked
   *
   * @param context
   *          drContext
   * @return boolean true if type has not been updated in the database
   */
  boolean checkNotUpdated(drContext context) throws drApplicationException {
    try {

      // Unlike business objects, there is no existence check here. If the type is gone, the MQL
      // error becomes a MatrixException and yields false.
      String modified = getModified(context);
      // A null result would throw a NullPointerException here instead of reporting the type as
      // updated.
      if (modified.equalsIgnoreCase(getModifiedDateValue())) {
        return true;
      } else {
        log.debug(getName() + " has been modified");
        return false;
      }
    } catch (MatrixException ex) {
      log.debug("Failed to retrieve modified date value. Error:" + ex.getMessage(), ex);
      return false;
    }
  }
}
