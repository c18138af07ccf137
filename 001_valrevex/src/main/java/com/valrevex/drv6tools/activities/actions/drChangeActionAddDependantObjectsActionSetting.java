package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * class drChangeActionAddDependantObjectsActionSetting : This class extends the
 * drBaseActionSetting. The getter and setter functions defined in this class
 * hold the drChangeActionAddDependantObjectsAction action values.
 * 
 *
 */
public class drChangeActionAddDependantObjectsActionSetting extends drBaseActionSetting {

  /**
   * Types whose affected items are expanded, bound from AddForTypes/AddForType elements. Matching
   * is exact and case-sensitive.
   */
  private ArrayList<String> AddForType;

  /**
   * Gets the type specified to process AddDependentObjectAction
   * 
   * @return ArrayList<String>
   */

  @XmlElementWrapper(name = "AddForTypes")
  @XmlElement(name = "AddForType")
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
   * One entry per object type, bound from CheckRelationships/CheckRelationship. The entry controls
   * how objects of that type are expanded.
   */
  private ArrayList<drCheckRelationshipsSetting> checkRelationshipSettings;

  /**
   * Gets the Relationship specified to check while processing
   * AddDependentObjectAction
   * 
   * @return ArrayList<drCheckRelationshipsSetting>
   */
  @XmlElementWrapper(name = "CheckRelationships")
  @XmlElement(name = "CheckRelationship")
  public ArrayList<drCheckRelationshipsSetting> getCheckRelationshipsSetting() {
    // Lazy creation avoids null when the XML holds no CheckRelationships element.
    if (checkRelationshipSettings == null)
      checkRelationshipSettings = new ArrayList<drCheckRelationshipsSetting>();
    return checkRelationshipSettings;
  }

  /**
   * Sets the Relationship specified to check while processing
   * AddDependentObjectAction
   * 
   * @param checkRelationshipSettings
   *          :ArrayList<drCheckRelationshipsSetting>
   */

  public void setCheckRelationshipsSetting(ArrayList<drCheckRelationshipsSetting> checkRelationshipSettings) {
    this.checkRelationshipSettings = checkRelationshipSettings;

  }
}
