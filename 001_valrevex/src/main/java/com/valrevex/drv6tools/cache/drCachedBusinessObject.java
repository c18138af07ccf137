package com.valrevex.drv6tools.cache;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObjects;

import java.util.concurrent.ConcurrentHashMap;

import matrix.util.MatrixException;

/**
 * A snapshot of a business object that holds attribute values and the modified date but no live
 * database handle or context. Related-object lookups are memoised per query key.
 */
class drCachedBusinessObject extends drBusinessObject {

  private long lastCheckTime = System.currentTimeMillis();

  private String printModifiedMQLCommand;

  private String printExistsMQLCommand;

  private String modifiedDateValue;

  private final ConcurrentHashMap<String, drCachedRelationshipObjects> cachedRelationships = new ConcurrentHashMap<String, drCachedRelationshipObjects>();

  /**
   * Loads everything needed up front, so that later cache hits never need the database handle. The
   * modified date captured here is the baseline for staleness checks.
   */
  drCachedBusinessObject(drContext drContext, String type, String name, String revision, String vault)
      throws MatrixException, drApplicationException {
    super(drContext, type, name, revision, vault);
    // Retrieve and store any values read from the system
    getAttributeValues(true);
    // Read after getAttributeValues, in the same load, so the baseline matches the values that
    // were cached.
    modifiedDateValue = getValue("modified");
    // remove any live references to the database, as an object may be in this cache for minutes/hours and the
    // objects opened to retrieve values should be closed until the object is required from the cache and checked for
    // recent updates
    setBusinessObject(null);
    // The context is cleared so that a cached instance never holds a caller's session. Any code
    // that needs one, such as getRelatedBusinessObjects, must set it temporarily.
    setdrContext(null);
  }

  drCachedBusinessObject(drContext drContext, String objectID) throws MatrixException, drApplicationException {
    super(drContext, objectID);
    getAttributeValues(true);
    modifiedDateValue = getValue("modified");
    setBusinessObject(null);
    setdrContext(null);
  }

  long getLastCheckTime() {
    // Not atomic. Concurrent callers may both see an expired time and both hit the database, which
    // only costs an extra round trip.
    long lastCheckTimeVal = lastCheckTime;
    lastCheckTime = System.currentTimeMillis();
    return lastCheckTimeVal;
  }

  ConcurrentHashMap<String, drCachedRelationshipObjects> getCachedRelationships() {
    return cachedRelationships;
  }

  String getModifiedDateValue() {
    return modifiedDateValue;
  }

  String getPrintModifiedMQLCommand() {
    if (printModifiedMQLCommand == null) {
      // Built lazily and then reused. It depends only on the object ID, which does not change for
      // a cached instance.
      printModifiedMQLCommand = "print bus " + getObjectID() + " select modified dump |";
    }
    return printModifiedMQLCommand;
  }

  String getPrintExistsMQLCommand() {
    if (printExistsMQLCommand == null) {
      printExistsMQLCommand = "print bus " + getObjectID() + " select exists dump |";
    }
    return printExistsMQLCommand;
  }

  /**
   * determine whether the object has been updated since the cached version of the business object has been created or
   * last checked
   *
   * @param context
   *          drContext
   * @return boolean true if object has not been updated in the database
   */
  boolean checkNotUpdated(drContext context) throws drApplicationException {
    try {

      String exists = context.getResultFromMQLCommand(getPrintExistsMQLCommand());

      // A missing or non-TRUE exists result falls through to return false, which makes the caller
      // reload the object. The reload then removes it from the maps.
      if (exists != null && exists.equalsIgnoreCase("TRUE")) {
        String modified = context.getResultFromMQLCommand(getPrintModifiedMQLCommand());

        // Compared case-insensitively against the baseline. Any difference, even one caused by a
        // change that did not touch cached values, causes a full reload.
        if (modified.equalsIgnoreCase(getModifiedDateValue())) {
          return true;
        } else {
          log.debug(getTNR() + " has been modified");
          return false;
        }
      }
    } catch (MatrixException ex) {
      log.debug("Failed to retrieve modified date value. Error:" + ex.getMessage(), ex);
      // Query errors count as updated, so the caller reloads. That reload surfaces the error as a
      // drApplicationException if it persists.
      return false;
    }
    return false;
  }

  drRelationshipObjects getRelatedBusinessObjects(drContext context, String typePattern, String relationshipPattern)
      throws MatrixException, drApplicationException {
    return getRelatedBusinessObjects(context, typePattern, relationshipPattern, "", "", true, true);
  }

  /**
   * Related-object lists are cached on this instance without expiry. They are discarded only when
   * this cached object is replaced after a detected modification.
   */
  drRelationshipObjects getRelatedBusinessObjects(drContext context, String typePattern, String relationshipPattern,
      String objectWhere, String relationshipWhere, boolean getTo, boolean getFrom) throws drApplicationException {

    drCachedRelationshipObjects cachedRelationshipObjs = null;
    String key = getRelatedObjectKey(typePattern, relationshipPattern, objectWhere, relationshipWhere, getTo, getFrom);

    // check whether the cached relationship map contains the Objects for the related object pattern
    if (getCachedRelationships().containsKey(key)) {
      // retrieve previously retrieved object
      cachedRelationshipObjs = getCachedRelationships().get(key);
    } else {
      // set the drContext to enable retrieval of the related object ID's only
      synchronized (this) {
      setdrContext(context);
      try {
        drRelationshipIDsOnlys relatedBusinessObjectIDs = getRelatedBusinessObjectIDs(typePattern, relationshipPattern,
            objectWhere,
            relationshipWhere, getTo, getFrom);

        // Building this loads every target object through the cache and opens each relationship
        // once, so the first lookup is much slower than later ones.
        cachedRelationshipObjs = new drCachedRelationshipObjects(context, this, relatedBusinessObjectIDs);
      } finally {
        setdrContext(null);
      }
      }
      // store this cachedRelationshipObjects in the main map to ensure that the values are retrieved from a cache in
      // future
      getCachedRelationships().put(key, cachedRelationshipObjs);
    }

    // return the list of returned relationship object IDs as drRelationshipObjects for use in this context
    return cachedRelationshipObjs.getRelationshipObjects(context, this);
  }

  String getRelatedObjectKey(String typePattern, String relationshipPattern, String objectWhere,
      String relationshipWhere,
      boolean getTo, boolean getFrom) {
    StringBuilder str = new StringBuilder();
    str.append("T:").append(typePattern);
    str.append("R:").append(relationshipPattern);
    str.append("O:").append(objectWhere);
    str.append("W:").append(relationshipWhere);
    // The "T:" prefix is used twice, once for the type pattern and once for getTo. Since order is
    // fixed, keys stay distinct in practice.
    str.append("T:").append(Boolean.toString(getTo));
    str.append("F:").append(Boolean.toString(getFrom));
    return str.toString();
  }
}
