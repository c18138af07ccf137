package com.valrevex.drv6tools.cache;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drBusinessType;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.drRelationshipType;
import com.valrevex.drv6tools.debug.drLogger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import matrix.util.MatrixException;

import org.apache.log4j.Logger;

/**
 * Cache is designed to reduce the number BusinessObject calls that are sent to the database by limiting the number of
 * objects are returned to the same one read from the database. This cache provides provides methods to retrieve the
 * cached object and check whether the modified value of that object has changed to indicate the object has been
 * updated and needs to be retrieved from the database.
 *
 * @see {@link com.valrevex.drv6tools.cache.drCachedBusinessObject}
 * @see {@link drCachedBusinessType}
 * @see {@link drCachedBusinessObjectQueryList}
 * @see {@link drCachedRelationshipObjects}
 * @see {@link drCachedRelationshipObject}
 * @see {@link drCachedRelationshipType}
 */
public class drCache {

  /** Singleton instance of the drCache */
  private static final drCache instance = new drCache();

  /** Log4j Logger for this */
  protected final Logger log = drLogger.getLogger(getClass());

  /** Map of previously retrieved Business Objects, mapped to their ID */
  private final ConcurrentHashMap<String, drCachedBusinessObject> cachedBusinessObjectsByID = new ConcurrentHashMap<String, drCachedBusinessObject>();

  /** Map of previously retrieved Business Objects, mapped via Type-Name-revision values */
  private final ConcurrentHashMap<String, drCachedBusinessObject> cachedBusinessObjectsByTNR = new ConcurrentHashMap<String, drCachedBusinessObject>();

  /** Map of previously retrieved Business Type Objects, mapped via name value */
  private final ConcurrentHashMap<String, drCachedBusinessType> cachedBusinessTypes = new ConcurrentHashMap<String, drCachedBusinessType>();

  /** Map of previously retrieved Relationship Type Objects, mapped via name value */
  private final ConcurrentHashMap<String, drCachedRelationshipType> cachedRelationshipTypes = new ConcurrentHashMap<String, drCachedRelationshipType>();

  /** Map of previously retrieved lists of Business Objects, retrieved using the same criteria */
  private final ConcurrentHashMap<String, drCachedBusinessObjectQueryList> cachedBusinessObjectQueryList = new ConcurrentHashMap<String, drCachedBusinessObjectQueryList>();

  /** 3DXtools Settings Vault pattern */
  private String settingsVaultPattern;

  /**
   * Empty constructor
   */
  private drCache() {
    // Runs only once, when the static instance field is initialised on first use of the class, so
    // this debug line appears once per class loader.
    super();
    log.debug("Creating Business Object Cache");
  }

  /**
   * Retrieve Singleton instance of the drCache
   *
   * @return drCache instances
   */
  public static drCache getInstance() {
    // Every caller shares this one instance and its maps. The maps are concurrent, but each
    // check-then-refresh sequence below is not atomic, so two threads may both reload the same
    // object and the last put wins.
    return instance;
  }

  /**
   * Remove all cached values, this will require refreshing of any values already retrieved from the database
   */
  public void clearCache() {
    // The count covers only the by-ID map. TNR, type, relationship type and query-list entries are
    // cleared as well but are not counted in the log line.
    int count = cachedBusinessObjectsByID.size();
    log.debug("Clearing " + Integer.toString(count) + " from Cached Business Objects list");
    cachedBusinessObjectsByID.clear();
    cachedBusinessObjectsByTNR.clear();
    cachedBusinessTypes.clear();
    cachedRelationshipTypes.clear();
    cachedBusinessObjectQueryList.clear();
  }

  /**
   * Get Vault name pattern that could be used for 3DXtools
   *
   * @param context
   *          drContext
   * @return vault name pattern
   */
  public String getSettingsVaultPattern(drContext context) {

    // The result is memoised on the singleton and is never reset by clearCache. Once it becomes
    // "3dxtools" or "*", no further MQL call is made for the life of the class.
    if (settingsVaultPattern == null || settingsVaultPattern.isEmpty()) {
      try {
        // Any non-empty output from listing the vault is taken to mean the vault exists. An empty
        // or null result leaves the pattern unset, so the fallback below applies.
        String result = context.getResultFromMQLCommand("list vault 3dxtools", false);
        if (result != null && !result.isEmpty()) {
          settingsVaultPattern = "3dxtools";
        }
      } catch (Exception ex) {
        // A failed lookup is logged and swallowed rather than thrown, and the method falls back to
        // the wildcard pattern below.
        log.error("Problem occurred testing vault name for 3dxtools", ex);
      }
      // This covers both an empty MQL result and an exception, so callers always receive a
      // non-empty pattern.
      if (settingsVaultPattern == null || settingsVaultPattern.isEmpty()) {
        settingsVaultPattern = "*";
      }
    }
    return settingsVaultPattern;
  }

  /**
   * Used to retrieve an instance of a Business Type object from a Type Caches, if cache does not contain the type
   * object then obtain it from the database via {@link #retrieveAndAddBusinessType(drContext, String)}
   *
   * @param context
   *          drContext
   * @param name
   *          Name of the Type object to be returned
   * @return drBusinessType
   * @throws drApplicationException
   *           thrown when Business Type cannot be retrieved from cache or database
   */
  public drBusinessType getBusinessType(drContext context, String name) throws drApplicationException {

    // containsKey followed by get is not atomic. If clearCache runs in between, get returns null
    // and checkNotUpdated throws a NullPointerException.
    if (cachedBusinessTypes.containsKey(name)) {
      drCachedBusinessType typeObj = cachedBusinessTypes.get(name);
      // Check whether object has been updated since last check.
      if (checkNotUpdated(context, typeObj)) {
        // Callers always receive a new drBusinessType built from the cached entry, never the
        // cached instance, so the cached entry itself is not handed out.
        return cloneBusinessType(context, typeObj);
      } else {
        // A stale entry is not removed here. It is overwritten when retrieveAndAddBusinessType
        // puts the fresh copy under the same name.
        log.debug(typeObj.getName() + " changed refreshing from database");
      }
    }

    // This is reached both on a cache miss and after a detected change. Either path makes a
    // database read and replaces the map entry.
    drCachedBusinessType typeObj = retrieveAndAddBusinessType(context, name);
    return cloneBusinessType(context, typeObj);
  }

  /**
   * Used to retrieve an instance of a Relationship Type object from a Type Cache, if cache does not contain the type
   * object then obtain it from the database via {@link #retrieveAndAddRelationshipType(drContext, String)}
   *
   * @param context
   *          drContext
   * @param name
   *          Name of the Type object to be returned
   * @return drRelationshipType
   * @throws drApplicationException
   *           thrown when Relationship Type cannot be retrieved from cache or database
   */
  public drRelationshipType getRelationshipType(drContext context, String name) throws drApplicationException {

    if (cachedRelationshipTypes.containsKey(name)) {
      drCachedRelationshipType relationshipTypeObj = cachedRelationshipTypes.get(name);
      // Check whether object has been updated since last check.
      if (checkNotUpdated(context, relationshipTypeObj)) {
        // Same pattern as getBusinessType: a wrapper is returned and the cached relationship type
        // stays inside the cache.
        return cloneRelationshipType(context, relationshipTypeObj);
      } else {
        log.debug(relationshipTypeObj.getName() + " changed refreshing from database");
      }
    }

    drCachedRelationshipType relationshipTypeObj = retrieveAndAddRelationshipType(context, name);
    return cloneRelationshipType(context, relationshipTypeObj);
  }

  /**
   * Used to retrieve instances of a Business Objects from a Cache that match the specified type, name and revision
   *
   * @param context
   *          drContext
   * @param type
   *          type to match
   * @param name
   *          name to match
   * @param revision
   *          revision to match
   * @param vault
   *          vault Pattern
   * @return drBusinessObject
   * @throws drApplicationException
   *           thrown when Business Objects cannot be retrieved from cache or database
   */
  public drBusinessObject getBusinessObject(drContext context, String type, String name, String revision,
      String vault) throws drApplicationException {

    // The vault is not part of the key. The same type/name/revision requested with different vault
    // patterns shares one cache entry, and vault is only used on a miss.
    String key = getTNRKey(type, name, revision);
    if (cachedBusinessObjectsByTNR.containsKey(key)) {
      drCachedBusinessObject busObj = cachedBusinessObjectsByTNR.get(key);
      // Check whether object has been updated since last check.
      if (checkNotUpdated(context, busObj)) {
        // A hit within the 10 second window returns the cached copy without any database round
        // trip. After the window, one exists check and one modified-date check are made.
        return cloneBusinessObject(context, busObj);
      } else {
        log.debug(busObj.getTNR() + " changed refreshing from database");
      }
    }

    // On a miss the object is loaded by TNR, then indexed by both TNR and object ID in addToCache.
    // Because of this, a later lookup by ID hits the cache too.
    drCachedBusinessObject busObj = retrieveAndAddBusinessObject(context, type, name, revision, vault);
    return cloneBusinessObject(context, busObj);
  }

  /**
   * Used to retrieve an instance of a Business Objects from a Cache that match the ID
   *
   * @param context
   *          drContext
   * @param objectID
   *          objectID
   * @return drBusinessObject
   * @throws drApplicationException
   *           thrown when Business Objects cannot be retrieved from cache or database
   */
  public drBusinessObject getBusinessObject(drContext context, String objectID) throws drApplicationException {
    // Unlike the TNR lookup, all the cache work is delegated so that related-object code can reuse
    // the cached instance directly.
    drCachedBusinessObject busObj = getCachedBusinessObject(context, objectID);
    return cloneBusinessObject(context, busObj);
  }

  /**
   * Used to retrieve the cached object from the map via the ID, if they are not in the cached list then they are
   * retrieved from the database via {@link #retrieveAndAddBusinessObject(drContext, String)}
   *
   * @param context
   *          drContext
   * @param objectID
   *          objectID
   * @return drCachedBusinessObject
   * @throws drApplicationException
   *           thrown when Business Objects cannot be retrieved from cache or database
   */
  drCachedBusinessObject getCachedBusinessObject(drContext context, String objectID) throws drApplicationException {
    // Package-private because it returns the shared cached instance itself. Public callers go
    // through getBusinessObject, which wraps it in a new instance.
    if (cachedBusinessObjectsByID.containsKey(objectID)) {
      drCachedBusinessObject busObj = cachedBusinessObjectsByID.get(objectID);
      // Check whether object has been updated since last check.
      if (checkNotUpdated(context, busObj)) {
        return busObj;
      } else {
        log.debug(busObj.getTNR() + " changed refreshing from database");
      }
    }
    // This may return an object whose getExists() is false. Such an object is not stored in either
    // map, so every later call for the same ID hits the database again.
    return retrieveAndAddBusinessObject(context, objectID);
  }

  /**
   * Retrieve a list of matching business objects from cache that match the type and name and optionally the
   * revision/vault
   *
   * @param context
   *          drContext
   * @param type
   *          type
   * @param name
   *          name
   * @param revision
   *          revision
   * @param vault
   *          vault
   * @return drBusinessObjects
   * @throws drApplicationException
   *           if unable to retrieve list of Business Objects
   */
  public drBusinessObjects getListOfBusinessObjects(drContext context, String type, String name, String revision,
      String vault) throws drApplicationException {
    // Passing an empty where clause gives the key "W:" with nothing after it. So does a null
    // where, so both forms share the same cached query list.
    return getListOfBusinessObjects(context, type, name, revision, "", vault);
  }

  /**
   * Retrieve a list of matching business objects from cache that match the type, name and revision
   *
   * @param context
   *          drContext
   * @param type
   *          type
   * @param name
   *          name
   * @param revision
   *          revision
   * @param where
   *          where
   * @param vault
   *          vault
   * @return drBusinessObjects
   * @throws drApplicationException
   *           if unable to retrieve list of Business Objects
   */
  public drBusinessObjects getListOfBusinessObjects(drContext context, String type, String name, String revision,
      String where, String vault) throws drApplicationException {
    // A limit of 0 is passed through to context.getListOfBusinessObjectIDs and also becomes part
    // of the query key, as "L:0".
    return getListOfBusinessObjects(context, type, name, revision, where, vault, 0);
  }

  /**
   * Retrieve a list of matching business objects from cache that match the type, name and revision
   *
   * @param context
   *          drContext
   * @param type
   *          type
   * @param name
   *          name
   * @param revision
   *          revision
   * @param where
   *          where
   * @param vault
   *          vault
   * @param limit
   *          limit
   * @return drBusinessObjects
   * @throws drApplicationException
   *           if unable to retrieve list of Business Objects
   */
  public drBusinessObjects getListOfBusinessObjects(drContext context, String type, String name, String revision,
      String where, String vault, int limit) throws drApplicationException {
    try {
      drBusinessObjects busObjs = new drBusinessObjects();
      // The vault is not included in the key, so queries that differ only by vault pattern share
      // one cached ID list for up to 30 seconds.
      String key = getQueryKey(type, name, revision, where, limit);
      drCachedBusinessObjectQueryList cachedList = null;
      if (cachedBusinessObjectQueryList.containsKey(key)) {
        // The same non-atomic containsKey/get pair as elsewhere: a concurrent clearCache can make
        // cachedList null here, and getLastCheckTime then throws.
        cachedList = cachedBusinessObjectQueryList.get(key);
        // check whether period has expired since last check
        long test = System.currentTimeMillis();
        // The query list timestamp is never refreshed. A list is reused for 30 seconds after it
        // was built and then re-queried in full, with no modified-date check on the list itself.
        if (test >= cachedList.getLastCheckTime() + getListCheckPeriod()) {
          // Discarding the list forces a fresh query below, which replaces the map entry under the
          // same key.
          cachedList = null;
        }
      }

      if (cachedList == null) {
        // Retrieve list of Object IDs from the database.
        ArrayList<String> objectIDs = context.getListOfBusinessObjectIDs(type, name, revision, where, vault, limit);

        // The new list's timestamp is taken now, after the query has returned, so the 30 second
        // window starts from the end of the query.
        cachedList = new drCachedBusinessObjectQueryList();

        // Only IDs are cached for the query. Each object is still resolved through the by-ID cache
        // below, so individual objects keep their own 10 second freshness check.
        cachedList.addAll(objectIDs);

        // Add the list of object IDs to be be used again
        cachedBusinessObjectQueryList.put(key, cachedList);
      }

      // iterate through the list returned
      if (cachedList != null && cachedList.size() > 0) {
        // Resolution is one call per ID. An ID whose object has since been deleted still yields an
        // entry, because getBusinessObject does not filter out non-existent objects.
        for (String objectID : cachedList) {
          // for each value, retrieve it from another cache or database and build a Business object
          drBusinessObject busObj = getBusinessObject(context, objectID);
          busObjs.add(busObj);
        }
      }

      return busObjs;
    } catch (MatrixException e) {
      // The MatrixException cause is not chained, and vault and limit are left out of the message.
      throw new drApplicationException("Failed to retrieve list of objects with type:" + type + " name:" + name
          + " revision:" + revision + " where:" + where);
    }

  }

  /**
   * Returns a list of Objects that are related to the provided source object, on a relationship that matches the
   * relationship pattern and which other objects/target objects match the type pattern, used by code to retrieve
   * runtime relationships
   *
   * @param context
   *          drContext
   * @param sourceObjectID
   *          SourceObject ID
   * @param typePattern
   *          Type Pattern of target object
   * @param relationshipPattern
   *          Relationship pattern of a relationship to match
   * @return drRelationshipObjects
   * @throws MatrixException
   *           MatrixException thrown if anything goes wrong
   * @throws drApplicationException
   */
  public drRelationshipObjects getRelatedBusinessObjects(drContext context, String sourceObjectID, String typePattern,
      String relationshipPattern)
      throws MatrixException, drApplicationException {
    // The defaults are no where clauses and both directions, so this form never narrows by
    // direction.
    return getRelatedBusinessObjects(context, sourceObjectID, typePattern, relationshipPattern, "", "", true, true);
  }

  /**
   * Returns a list of Objects that are related to the provided source object, on a relationship that matches the
   * relationship pattern and which other objects/target objects match the type pattern, used by code to retrieve
   * runtime relationships
   *
   * @param context
   *          drContext
   * @param sourceObjectID
   *          SourceObject ID
   * @param typePattern
   *          Type Pattern of target object
   * @param relationshipPattern
   *          Relationship pattern of a relationship to match
   * @param objectWhere
   *          where expression on the target object
   * @param relationshipWhere
   *          where expression on the relationship itself
   * @return drRelationshipObjects
   * @throws drApplicationException
   *           thrown if anything goes wrong
   */
  public drRelationshipObjects getRelatedBusinessObjects(drContext context, String sourceObjectID, String typePattern,
      String relationshipPattern, String objectWhere, String relationshipWhere, boolean getTo, boolean getFrom)
      throws drApplicationException {

    // retrieve the source object from the cache
    drCachedBusinessObject busObj = getCachedBusinessObject(context, sourceObjectID);
    // getCachedBusinessObject either returns an object or throws, so this else branch is not
    // reached through the shown code path.
    if (busObj != null) {
      // call method on the cached Business Object to retrieve the related object
      return busObj.getRelatedBusinessObjects(context, typePattern, relationshipPattern, objectWhere, relationshipWhere,
          getTo, getFrom);
    } else {
      throw new drApplicationException("Failed to retrieve object with ID from Settings Cache " + sourceObjectID);
    }
  }

  /**
   * Clone a drBusinessObject from the drCachedBusinessObject that was found in the cache
   *
   * @param context
   *          drContext
   * @param cachedObj
   *          drCachedBusinessObject
   * @return drBusinessObject
   */
  drBusinessObject cloneBusinessObject(drContext context, drCachedBusinessObject cachedObj) {
    // Clone drBusnessObject from the cached object by constructor
    return new drBusinessObject(context, cachedObj);
  }

  /**
   * Clone a drBusinessType from the drCachedBusinessType that was found in the cache
   *
   * @param context
   *          drContext
   * @param cachedType
   *          drCachedBusinessType
   * @return drBusinessType
   */
  drBusinessType cloneBusinessType(drContext context, drCachedBusinessType cachedType)
      throws drApplicationException {
    // Clone drBusnessType from the cached object by constructor
    return new drBusinessType(context, cachedType);
  }

  /**
   * Clone a drRelationshipType from the drCachedRelationshipType that was found in the cache
   *
   * @param context
   *          drContext
   * @param cachedType
   *          drCachedRelationshipType
   * @return drRelationshipType
   */
  drRelationshipType cloneRelationshipType(drContext context, drCachedRelationshipType cachedType) {
    // Unlike cloneBusinessType, this wrapper declares no checked exception.
    return new drRelationshipType(context, cachedType);
  }

  /**
   * Retrieve drBusinessObject for the matching type, name and revision from the database by creating an instance of the
   * drCachedBusinessObject for the same Type-Name-Revision values
   *
   * @param context
   *          drContext
   * @param type
   *          type
   * @param name
   *          name
   * @param revision
   *          revision
   * @param vault
   *          vault
   * @return drCachedBusinessObject
   * @throws drApplicationException
   *           thrown if an error occurs in retrieving the Business Object
   */
  drCachedBusinessObject retrieveAndAddBusinessObject(drContext context, String type, String name, String revision,
      String vault) throws drApplicationException {
    try {
      // The constructor reads attributes and the modified date, then drops its database handles. A
      // MatrixException from any of those steps is wrapped below.
      drCachedBusinessObject busObj = new drCachedBusinessObject(context, type, name, revision, vault);
      // Non-existent objects pass through addToCache, which removes their stale entries instead of
      // storing them. They are still returned to the caller.
      return addToCache(busObj);
    } catch (MatrixException ex) {
      throw new drApplicationException(
          "Problem occured retrieving businessobject with type:" + type + " name:" + name + " revision: " + revision
              + ". Error:" + ex.getMessage(),
          ex);
    }
  }

  /**
   * Retrieve drBusinessType for the matching name, from the database by creating an instance of the
   * drCachedBusinessType for the same name
   *
   * @param context
   *          drContext
   * @param name
   *          name
   * @return drCachedBusinessType
   * @throws drApplicationException
   *           thrown if an error occurs in retrieving the Business Type
   */
  drCachedBusinessType retrieveAndAddBusinessType(drContext context, String name) throws drApplicationException {
    try {
      drCachedBusinessType typeObj = new drCachedBusinessType(context, name);
      // Stored under the name reported by the type object, which is not necessarily the name the
      // caller asked with.
      return addToCache(typeObj);
    } catch (MatrixException ex) {
      throw new drApplicationException(
          "Problem occured retrieving business type name:" + name + ". Error:" + ex.getMessage(),
          ex);
    }
  }

  /**
   * Retrieve drRelationshipType for the matching name, from the database by creating an instance of the
   * drCachedRelationshipType for the same name
   *
   * @param context
   *          drContext
   * @param name
   *          name
   * @return drCachedRelationshipType
   * @throws drApplicationException
   *           thrown if an error occurs in retrieving the Relationship Type
   */
  drCachedRelationshipType retrieveAndAddRelationshipType(drContext context, String name)
      throws drApplicationException {
    try {
      drCachedRelationshipType RelatinoshipObj = new drCachedRelationshipType(context, name);
      return addToCache(RelatinoshipObj);
    } catch (MatrixException ex) {
      // The message says "business type" even though this path loads a relationship type.
      throw new drApplicationException(
          "Problem occured retrieving business type name:" + name + ". Error:" + ex.getMessage(),
          ex);
    }
  }

  /**
   * Retrieve drBusinessObject for the matching object ID, from the database by creating an instance of the
   * drCachedBusinessObject for the same ID
   *
   * @param context
   *          drContext
   * @param objectID
   *          objectID
   * @return drCachedBusinessObject
   * @throws drApplicationException
   *           thrown if an error occurs in retrieving the Business Object
   */
  drCachedBusinessObject retrieveAndAddBusinessObject(drContext context, String objectID) throws drApplicationException {
    try {
      // Loading by ID fills in the TNR fields, so addToCache can index this object under its TNR
      // key as well.
      drCachedBusinessObject busObj = new drCachedBusinessObject(context, objectID);
      return addToCache(busObj);
    } catch (MatrixException ex) {
      throw new drApplicationException(
          "Problem occured retrieving businessobject with ID " + objectID + ". Error:" + ex.getMessage(), ex);
    }
  }

  /**
   * add to cache, replacing any previous entry with the same name
   *
   * @param typeObj
   *          drCachedBusinessType
   */
  private drCachedBusinessType addToCache(drCachedBusinessType typeObj) {
    cachedBusinessTypes.put(typeObj.getName(), typeObj);
    return typeObj;
  }

  /**
   * add to cache, replacing any previous entry with the same name
   *
   * @param relationshipObj
   *          drCachedRelationshipType
   */
  private drCachedRelationshipType addToCache(drCachedRelationshipType relationshipObj) {
    cachedRelationshipTypes.put(relationshipObj.getName(), relationshipObj);
    return relationshipObj;
  }

  /**
   * an BusinessObject to the cache and analysis its contents correctly. If the object does not exist remove if
   * from the cache; if the object does exist then adds the object.
   *
   * @param busObj
   *          drCachedBusinessObject
   * @return drCachedBusinessObject
   */
  drCachedBusinessObject addToCache(drCachedBusinessObject busObj) {
    // The TNR key is built before the existence check so that both branches can use it. getTNRKey
    // never returns null or empty, because it always contains the "T:N:R:" prefixes.
    String key = getTNRKey(busObj);
    if (busObj.getExists()) {
      log.debug("Adding " + busObj.getTNR() + " to cache");
      // Adding the TNR to the Cache objects map
      cachedBusinessObjectsByTNR.put(key, busObj);
      // Adding the Object ID to the Cache objects map
      cachedBusinessObjectsByID.put(busObj.getObjectID(), busObj);
    } else {
      // Removal runs only when an entry is present. An object that never existed leaves the maps
      // unchanged, and the object is still returned to the caller.
      if (key != null && !key.isEmpty() && cachedBusinessObjectsByTNR.containsKey(key)) {
        log.debug("Business Object with key " + key + " does not exist. Removing from Cache");
        cachedBusinessObjectsByTNR.remove(key);
      }
      if (busObj.getObjectID() != null && !busObj.getObjectID().isEmpty()
          && cachedBusinessObjectsByID.containsKey(busObj.getObjectID())) {
        log.debug("Business Object with ID " + busObj.getObjectID() + " does not exist. Removing from Cache");
        cachedBusinessObjectsByID.remove(busObj.getObjectID());
      }
    }
    return busObj;
  }

  /**
   * Utility method to build the Type Name Revision key string
   *
   * @param busObj
   *          drCachedBusinessObject
   * @return String TNR key
   */
  String getTNRKey(drCachedBusinessObject busObj) {
    return getTNRKey(busObj.getType(), busObj.getName(), busObj.getRevision());
  }

  /**
   * Utility method to build the Type Name Revision key string
   *
   * @param type
   *          type
   * @param name
   *          name
   * @param revision
   *          revision
   * @return String TNR key
   */
  String getTNRKey(String type, String name, String revision) {
    StringBuilder str = new StringBuilder();
    // Null parts are appended as "null". A null type therefore produces "T:nullN:..." and does not
    // collide with an empty type, unlike in getQueryKey.
    str.append("T:").append(type).append("N:").append(name).append("R:").append(revision);
    return str.toString();
  }

  /**
   * Builds the key for the query-list cache. Nulls are mapped to "" here, so for example
   * type=null, name "A", revision "1", limit 0 gives "T:N:AR:1W:L:0". The vault is not part of the
   * key.
   */
  String getQueryKey(String type, String name, String revision, String where, int limit) {
    StringBuilder str = new StringBuilder();
    if (type == null) {
      type = "";
    }
    if (name == null) {
      name = "";
    }
    if (revision == null) {
      revision = "";
    }
    if (where == null) {
      where = "";
    }
    str.append("T:").append(type).append("N:").append(name).append("R:").append(revision).append("W:").append(where)
        .append("L:").append(Integer.toString(limit));
    return str.toString();
  }

  /**
   * Returns the period between the last check and this check 10 seconds
   *
   * @return long check period of time
   */
  long getCheckPeriod() {

    // This is the window during which cached objects and types are trusted without asking the
    // database. Within it, changes made by others are not seen.
    return 10000; // 10 seconds
  }

  /**
   * Returns the period between the last check and this check 30 seconds
   *
   * @return long check period of time
   */
  long getListCheckPeriod() {

    // The lifetime of a cached query ID list. It is never revalidated early, so objects created in
    // the meantime stay missing from the list for up to 30 seconds.
    return 30000; // 30 seconds
  }

  /**
   * Check whether the Business Object has been updated, using the Modified date value from the object,
   * ideally this will only need to be run against the database to check the Modified Date Value. If the Modified dates
   * match then that the object has not been updated and the cached value can be used
   *
   * @param context
   *          drContext
   * @param busObj
   *          drCachedBusinessObject
   * @return boolean true if object has not been updated
   * @throws drApplicationException
   *           thrown
   */
  boolean checkNotUpdated(drContext context, drCachedBusinessObject busObj) throws drApplicationException {
    // check whether period has expired since last check
    long test = System.currentTimeMillis();
    // getLastCheckTime also resets the timestamp to now. Because of that, each call both reads and
    // restarts the 10 second window, even when the database check then fails.
    if (test >= busObj.getLastCheckTime() + getCheckPeriod()) {
      // get the modified value from the cached value and then from the database and compare making sure to use the
      // latest context
      return busObj.checkNotUpdated(context);
    }
    // Within the window the entry is assumed fresh, with no database access at all.
    return true;
  }

  /**
   * Check whether the Business Type has been updated, using the Modified date value from the object
   *
   * @param context
   *          drContext
   * @param typeObj
   *          drCachedBusinessType
   * @return boolean true if object has not been updated
   * @throws drApplicationException
   *           thrown
   */
  boolean checkNotUpdated(drContext context, drCachedBusinessType typeObj) throws drApplicationException {
    // check whether period has expired since last check
    long test = System.currentTimeMillis();
    // The same read-and-reset of the check time as for business objects.
    if (test >= typeObj.getLastCheckTime() + getCheckPeriod()) {
      // get the modified value from the cached value and then from the database and compare making sure to use the
      // latest context
      return typeObj.checkNotUpdated(context);
    }
    return true;
  }

  /**
   * Check whether the Relationship Type has been updated, using the Modified date value from the object
   *
   * @param context
   *          drContext
   * @param relatinshipObj
   *          drCachedRelationshipType
   * @return boolean true if object has not been updated
   * @throws drApplicationException
   *           thrown
   */
  boolean checkNotUpdated(drContext context, drCachedRelationshipType relatinshipObj) throws drApplicationException {
    // check whether period has expired since last check
    long test = System.currentTimeMillis();
    // The same read-and-reset of the check time as for business objects.
    if (test >= relatinshipObj.getLastCheckTime() + getCheckPeriod()) {
      // get the modified value from the cached value and then from the database and compare making sure to use the
      // latest context
      return relatinshipObj.checkNotUpdated(context);
    }
    return true;
  }
}
