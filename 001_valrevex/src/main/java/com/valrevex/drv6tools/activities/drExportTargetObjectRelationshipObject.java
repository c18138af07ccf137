/*
 * Links an export activity to one of its export targets through a relationship. It keeps the IDs
 * and resolves the activity, target and relationship objects from them when asked. It can be built
 * from IDs only, in which case each object is looked up and cached on first use, or from a loaded
 * relationship, in which case the target is resolved at once. Resolution goes through the shared
 * tools object and the parent activity.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.util.MatrixException;

public class drExportTargetObjectRelationshipObject {
  /**
   * The three IDs start empty, not null, so getters return a string before the setters run.
   */
  private String relationshipID = "";
  private String exprtTargetID = "";
  private String parentExportActivityID = "";
  private drExportTargetObject exportTargetObject;
  private drExportActivity _exportActivity;
  private drRelationshipObject relationship;

  private drlToolsEnoviaObject _drToolsEnoviaObject;  
  public drlToolsEnoviaObject drToolsEnoviaObject() { return _drToolsEnoviaObject; }
  public drContext drContext() { return drToolsEnoviaObject(); }

  public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ExportTargetRelationship");
  
  public String getRelationshipID() { return relationshipID; }
  public void setRelationshipID(String _relationshipID) { relationshipID = _relationshipID; }
  
  public String getExportTargetObjectID() { return exprtTargetID; }
  public void setExportTargetObjectID(String exportTargetObjectID) { this.exprtTargetID = exportTargetObjectID; }
  
  public String getParentExportActivityID() { return parentExportActivityID; }
  public void setParentExportActivityID(String _parentID) { parentExportActivityID = _parentID; }
  
  /**
   * Lazily asks the parent activity for the target with the stored ID and caches it; it needs the
   * parent activity to be resolvable.
   */
  public drExportTargetObject getExportTargetObject() throws drApplicationException { 
    if(exportTargetObject == null){
      setExportTargetObject(this.getParentExportActivity().getExportTargetObject(this.getExportTargetObjectID()));
    }
    return exportTargetObject; 
  }
  public void setExportTargetObject(drExportTargetObject drSignatureMappingFromSourceObject) { this.exportTargetObject = drSignatureMappingFromSourceObject; }
  
  public drExportActivity getParentExportActivity() throws drApplicationException { 
    if(_exportActivity == null){
      // The activity returned by ID is cast to drExportActivity, so an ID for any other activity
      // kind fails with a ClassCastException.
      setParentExportActivity((drExportActivity)drToolsEnoviaObject().getActivityObject(this.getParentExportActivityID()));
    }
    return _exportActivity; 
  }
  public void setParentExportActivity(drExportActivity drParentExportActivity) { this._exportActivity = drParentExportActivity; }

  //The relationship is loaded on request and cached
  public drRelationshipObject getRelationship() throws MatrixException, drApplicationException { 
    if(relationship==null){
      // Built from the activity ID, relationship ID and target ID with direction from, so the
      // activity is the from side. The result is cached for later calls.
      relationship = new drRelationshipObject(drContext(), this.getParentExportActivityID(), this.getRelationshipID(), this.getExportTargetObjectID(), drRelationshipObject.drRelationshipDirectionEnum.from);
    }
    return relationship; 
  }
  
  //Load the Relationship directly
  public void setRelationship(drRelationshipObject _drRelationship) {    this.relationship = _drRelationship;  }
  
  /**
   * IDs-only form: the source ID becomes the activity ID and the target ID the export target ID.
   * The relationship and target objects are resolved later on request.
   */
  public drExportTargetObjectRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject, drRelationshipIDsOnly drRelationshipIDsOnly, drExportActivity parentExportActivity) throws drApplicationException {
    this._drToolsEnoviaObject = drToolsEnoviaObject;
    this.setParentExportActivity(parentExportActivity);
    this.setParentExportActivityID(drRelationshipIDsOnly.getSourceID());
    this.setExportTargetObjectID(drRelationshipIDsOnly.getTargetID());
    this.setRelationshipID(drRelationshipIDsOnly.getRelationshipID());
  }

  /**
   * Full form: the activity ID comes from the activity object, and the target is resolved
   * immediately from the relationship's target business object.
   */
  public drExportTargetObjectRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject, drRelationshipObject drRelationship, drExportActivity parentExportActivity) throws drApplicationException {
    this._drToolsEnoviaObject = drToolsEnoviaObject;
    this.setParentExportActivity(parentExportActivity);
    this.setParentExportActivityID(parentExportActivity.getObjectID());    
    this.setRelationshipID(drRelationship.getObjectID());
    this.setRelationship(drRelationship);
    this.setExportTargetObjectID(drRelationship.getTargetBusinessObject().getObjectID());
    this.setExportTargetObject(this.getParentExportActivity().getExportTargetObject(drRelationship.getTargetBusinessObject()));
  }
  
}
