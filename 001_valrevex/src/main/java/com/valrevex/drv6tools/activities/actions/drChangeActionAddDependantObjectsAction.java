/*
 * Adds objects connected to a change action's affected items to that change action, following
 * relationships configured per type. runThisAction opens a transaction when none is active, checks
 * a license and calls updateCAwithDependantObjects. That method reads the change action's affected
 * items and, for each one whose type is listed in AddForType, calls getDependantObjects.
 * getDependantObjects queries one relationship level per call using the CheckRelationship entry
 * matched to the object's type, then recurses into each new object, collecting ids into lists
 * shared across the whole run. Objects that checkAlreadyInCA finds already proposed in a change
 * action are skipped, and the collected ids are connected in one call.
 */
package com.valrevex.drv6tools.activities.actions;

import com.dassault_systemes.enovia.enterprisechangemgt.common.ChangeAction;
import com.dassault_systemes.enovia.enterprisechangemgt.util.ChangeUtil;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.matrixone.apps.common.util.ComponentsUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class drChangeActionAddDependantObjectsAction extends drBaseAction {

  /**
   * Type names whose affected items start a search. They are matched exactly and case-sensitively
   * through List.contains against each affected item's type.
   */
  private ArrayList<String> AddForType;

  public ArrayList<String> getAddForType() {
    if (AddForType == null) {
      AddForType = new ArrayList<String>();
    }
    return AddForType;
  }

  public void setAddForType(ArrayList<String> AddForType) {
    this.AddForType = AddForType;
  }

  /**
   * Per-type traversal rules; getCheckRelationshipsSetting(String) picks one of them for each
   * object visited.
   */
  private ArrayList<drCheckRelationshipsSetting> checkRelationshipSettings;

  /**
   * Set CheckRelationship Object.
   * 
   * @param checkRelationshipSettings
   *          : ArrayList&lt;drCheckRelationshipsSetting&gt;
   */
  public void setCheckRelationshipsSetting(ArrayList<drCheckRelationshipsSetting> checkRelationshipSettings) {
    this.checkRelationshipSettings = checkRelationshipSettings;

  }

  /**
   * Get CheckRelationship Object.
   * 
   * @return checkRelationshipSettings : ArrayList&lt;drCheckRelationshipsSetting
   *         &gt;
   */
  public ArrayList<drCheckRelationshipsSetting> getCheckRelationshipsSetting() {
    if (checkRelationshipSettings == null)
      checkRelationshipSettings = new ArrayList<drCheckRelationshipsSetting>();
    return checkRelationshipSettings;
  }

  /**
   * Get CheckRelationship Object.
   * 
   * @param typeName
   *          : String
   * @return checkRelationshipSettings : drCheckRelationshipsSetting
   */
  public drCheckRelationshipsSetting getCheckRelationshipsSetting(String typeName) {
    // Returns the first entry whose type equals typeName ignoring case, or null when none matches.
    // A null result makes getDependantObjects fall back to its wildcard defaults.
    drCheckRelationshipsSetting checkRelationshipsSetting = null;
    for (drCheckRelationshipsSetting relSetting : getCheckRelationshipsSetting()) {
      if (typeName.equalsIgnoreCase(relSetting.getType())) {
        checkRelationshipsSetting = relSetting;
        break;
      }
    }
    return checkRelationshipsSetting;
  }

  /**
   * Constructor for Add Dependant Object Action Class In Java.
   * 
   * @param owner
   *          :drActionActivity
   * @param action
   *          : drChangeActionAddDependantObjectsActionSetting
   */
  public drChangeActionAddDependantObjectsAction(drActionActivity owner, drChangeActionAddDependantObjectsActionSetting action) {
    super(owner, action);
    // Both lists come from the setting's getters, which create empty lists when the XML had none,
    // so neither is null after construction.
    setCheckRelationshipsSetting(action.getCheckRelationshipsSetting());
    setAddForType(action.getAddForType());
    // Marks this as an Action; the Check* subclasses set Check instead.
    this.actionType = drActionTypeEnum.Action;

  }

  @Override
  boolean runThisAction(drToolsRunOnObject runOnObject) throws drApplicationException {

    log.info("Checking matching type for " + runOnObject.getCurrentObject().getTNR() + " in " + getAddForType());
    // Records whether a caller already opened a transaction. Only a transaction started here is
    // committed or aborted here, so an outer caller keeps control of its own transaction.
    boolean bWasTranscationOpen = false;
    final Context context = getActionActivity().drContext().context;
    try {
      bWasTranscationOpen = context.isTransactionActive();
      if (!bWasTranscationOpen)
        context.start(true);

      final String changeApps[] = { "ENO_ECM_TP" };
      // The license check runs before anything is changed; if it throws, the catch below aborts
      // the transaction this method started.
      ComponentsUtil.checkLicenseReserved(context, changeApps);

      // Get Dependent Objects on CA
      updateCAwithDependantObjects(getActionActivity().drContext(), runOnObject);

      // Flags the shared context for a refresh after the change action's affected items have been
      // modified.
      getActionActivity().drContext().setRefreshRequired(true);
      if (!bWasTranscationOpen)
        context.commit();
    } catch (Exception ex) {
      // On any failure, a transaction opened here is aborted before the error is rethrown wrapped.
      // If the abort itself fails, that error is thrown instead of the original one.
      try {
        if (!bWasTranscationOpen && context.isTransactionActive())
          context.abort();
      } catch (MatrixException e) {
        throw new drApplicationException("Problem occurred . " + e.getMessage(), e);
      }
      throw new drApplicationException("Problem occurred . " + ex.getMessage(), ex);
    }
    // Success always returns true; failures surface as drApplicationException, never as false.
    return true;
  }

  /**
   * updateCAwithDependantObjects.
   * 
   * @param drcontext
   *          : drContext
   * @param runOnObject
   *          : drToolsRunOnObject
   * @throws drApplicationException
   *           when error occurs.
   */
  public void updateCAwithDependantObjects(drContext drcontext, drToolsRunOnObject runOnObject) throws drApplicationException {

    try {
      Context context = getActionActivity().drContext().context;
      // The change action is the run's source object, not the current object logged in
      // runThisAction.
      drBusinessObject changeActionBusinessObject = runOnObject.getSourceObject();
      log.info("Change Action >>> " + changeActionBusinessObject.getTNR());
      ChangeAction changeAction = new ChangeAction(changeActionBusinessObject.getObjectID());
      MapList mAffectedItemList = changeAction.getAffectedItems(context);
      StringList sCheckedObjectList = new StringList();

      StringList sDependantList = new StringList();
      // sDependantList and sCheckedObjectList are shared by every search in the loop, so an object
      // reachable from two affected items is collected at most once. sDependentReturnList ends up
      // as that same accumulated list, because getDependantObjects returns the list it was given.
      StringList sDependentReturnList = new StringList();
      for (int i = 0; i < mAffectedItemList.size(); i++) {
        Map mAffectedItemMap = (Map) mAffectedItemList.get(i);
        String sType = (String) mAffectedItemMap.get("type");
        String sObjectId = (String) mAffectedItemMap.get("id");
        drBusinessObject busObj = new drBusinessObject(drcontext, sObjectId);
        // Only affected items whose type is in AddForType start a search. With an empty AddForType
        // nothing is searched, and connectAffectedItems is still called with the empty list.
        if (getAddForType().contains(sType)) {
          sDependentReturnList = getDependantObjects(busObj, changeAction, sDependantList, sCheckedObjectList);
        }
      }
      log.info("List of objects to be added as dependant objects to CA>>> " + sDependentReturnList);
      if (sDependentReturnList != null) {
        // All collected ids are connected in a single call, after every search has finished.
        changeAction.connectAffectedItems(context, sDependentReturnList);
      }
    } catch (Exception ex) {
      throw new drApplicationException("Problem occurred . " + ex.getMessage(), ex);
    }
  }

  /**
   * getDependantObjects.
   * 
   * @param busObj
   *          : drBusinessObject
   * @param changeAction
   *          : ChangeAction
   * @param sDependantList
   *          : StringList
   * @param sCheckedObjectList
   *          : StringList
   * @throws Exception
   *           when error occurs.
   */

  public StringList getDependantObjects(drBusinessObject busObj, ChangeAction changeAction, StringList sDependantList, StringList sCheckedObjectList) throws Exception {
    // This method checks recursively every object connected to the processed ObjectID.
    String sTypePattern = "*";
    // Without a matching CheckRelationship entry, these wildcards, empty state filters and two
    // false direction flags are used.
    String sRelPattern = "*";
    String sIncludeStates = "";
    String sExcludeStates = "";
    String objectWhere = "";

    try {
      String sDirection = "";
      boolean getTo = false;
      boolean getFrom = false;
      String sItemId = "";
      StringList sExcludeTypes = new StringList();
      Context context = getActionActivity().drContext().context;

      drCheckRelationshipsSetting relSetting = getCheckRelationshipsSetting(busObj.getType());

      if (relSetting != null) {
        sTypePattern = relSetting.getTypePattern();
        sRelPattern = relSetting.getRelationshipPattern();
        sIncludeStates = relSetting.getIncludeStates();
        sExcludeStates = relSetting.getExcludeStates();
        // excludeTypes is split on commas; for example "A,B" gives two type names, each compared
        // exactly with a related object's type.
        sExcludeTypes = FrameworkUtil.split(relSetting.getExcludeTypes(), ",");
        // Only the exact values "to" and "from" set a direction flag; any other value leaves both
        // flags false.
        sDirection = relSetting.getDirection();
        // Check for Direction
        if (sDirection.equals("to"))
          getTo = true;
        if (sDirection.equals("from"))
          getFrom = true;
        // The include and exclude state lists become an object where clause built by
        // getWhereCondition.
        objectWhere = getWhereCondition(sIncludeStates, sExcludeStates);
      }
      DomainObject dObject = DomainObject.newInstance(context, busObj.getObjectID());
      // Connections are always read from the latest revision. If busObj is that revision, its
      // DomainObject is reused; otherwise a new DomainObject is built from the last revision id.
      String strLastRevId = dObject.getInfo(context, "last.id");
      StringList objectSelects = new StringList();
      objectSelects.add("id");
      drBusinessObject boObj = null;
      // Each query reads one level; depth comes from recursing into each newly found object.
      short recurseToLevel = (short) 1;
      StringList relationshipSelects = new StringList();
      MapList mRelatedObjects = new MapList();
      if (strLastRevId.equals(busObj.getObjectID())) {
        mRelatedObjects = dObject.getRelatedObjects(context, sRelPattern, // relationship pattern
            sTypePattern, // object pattern
            objectSelects, // object selects
            relationshipSelects, // relationship selects
            getTo, // to direction
            getFrom, // from direction
            recurseToLevel, // recursion level
            objectWhere, // object where clause
            null, 0, null, null, null);
      } else {
        mRelatedObjects = (new DomainObject(strLastRevId)).getRelatedObjects(context, sRelPattern, // relationship pattern
            sTypePattern, // object pattern
            objectSelects, // object selects
            relationshipSelects, // relationship selects
            getTo, // to direction
            getFrom, // from direction
            recurseToLevel, // recursion level
            objectWhere, // object where clause
            null, 0, null, null, null);
      }
      if (mRelatedObjects != null && !mRelatedObjects.isEmpty()) {
        log.info("Connected Items >>> " + mRelatedObjects);

        for (int j = 0; j < mRelatedObjects.size(); j++) {
          Map mRelatedObjectsMap = (Map) mRelatedObjects.get(j);
          sItemId = (String) mRelatedObjectsMap.get("id");
          boObj = new drBusinessObject(getActionActivity().drContext(), sItemId);
          // This lookup runs for every related object, including ones already in the checked list.
          boolean bHasCA = checkAlreadyInCA(context, sItemId);
          // The checked list prevents revisiting and endless recursion on cycles. Objects of
          // excluded types are added to it as well, so each object is recursed into only once.
          if ((!sCheckedObjectList.contains(sItemId))) {
            sCheckedObjectList.add(sItemId);
            if (!sExcludeTypes.contains(boObj.getType())) {
              // objects already proposed in a change action are skipped together with their connections
              if (bHasCA) {
                continue;
              }
              // An object is collected only if its type is not excluded and it is not already
              // proposed in a change action.
              sDependantList.add(sItemId);
            }
            log.info("For Change Action >>> " + changeAction.getName() + ">>" + boObj.getName() + "got connected");
            // Recursion continues through excluded types. For A connected to excluded X connected
            // to B, X is not collected, but B still is if it passes the filters.
            getDependantObjects(boObj, changeAction, sDependantList, sCheckedObjectList);
          }
        }
      }
    } catch (Exception ex) {
      // Each recursion level wraps the error again, so the message gains one "Problem occurred"
      // prefix per level.
      throw new drApplicationException("Problem occurred . " + ex.getMessage(), ex);
    }
    // Returns the same list that was passed in, now extended; the recursive call above ignores
    // this return value.
    return sDependantList;
  }

  /**
   * getWhereCondition.
   * 
   * @param sIncludeStates
   *          : String
   * @param sExcludeStates
   *          : String
   * @return String
   * @throws Exception
   *           When error occurs
   */
  public String getWhereCondition(String sIncludeStates, String sExcludeStates) throws Exception {

    String sArray[] = null;
    StringBuffer sReturn = new StringBuffer();
    try {

      // Include states take precedence; exclude states are used only when no include states are
      // given. Include "A,B" gives " current == 'A' || current == 'B'", exclude "A,B" gives "
      // current != 'A' && current != 'B'", and both empty give "".
      if (UIUtil.isNotNullAndNotEmpty(sIncludeStates)) {
        sArray = sIncludeStates.split(",");
        for (int i = 0; i < sArray.length; i++) {
          sReturn.append(" current == ");
          sReturn.append("'" + sArray[i] + "'");
          // The separator goes between terms only, never after the last one. Values are not
          // trimmed, so a space after a comma ends up inside the quotes.
          if (sArray.length - 1 != i) {
            sReturn.append(" ||");
          }
        }
      } else if (UIUtil.isNotNullAndNotEmpty(sExcludeStates)) {
        sArray = sExcludeStates.split(",");
        for (int i = 0; i < sArray.length; i++) {
          sReturn.append(" current != ");
          sReturn.append("'" + sArray[i] + "'");
          if (sArray.length - 1 != i) {
            sReturn.append(" &&");
          }
        }
      }
    } catch (Exception ex) {
      throw new drApplicationException("Problem occurred . " + ex.getMessage(), ex);
    }
    return sReturn.toString();
  }

  /**
   * Looks up the change objects in which sObjectId is proposed. The result map is keyed by that
   * object id, and a non-empty list there means at least one change object exists.
   */
  boolean checkAlreadyInCA(Context context, String sObjectId) throws Exception {

    try {
      StringList slSelectables = new StringList();
      slSelectables.add("id");
      Map mpProposedCAData = ChangeUtil.getChangeObjectsInProposed(context, slSelectables, new String[] { sObjectId }, 1);
      MapList mpProposedActionActionList = (MapList) mpProposedCAData.get(sObjectId);

      // an object that is already proposed in a change action is not added again.
      if (mpProposedActionActionList.isEmpty()) {
        return false;
      } else {
        return true;
      }
    } catch (Exception ex) {
      throw new drApplicationException("Problem occurred . " + ex.getMessage(), ex);
    }
  }
}
