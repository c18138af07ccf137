package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * class drChangeActionMappingActionSetting : This class extends the 
 * drIfConditionSetting. The getter and setter functions defined in this
 * class hold the changeActionMapping action values.
 *
 */
public class drChangeActionMappingActionSetting extends drIfConditionSetting {

  /**
   * Extends the condition setting, so the mapping is also guarded by the inherited condition
   * values. Copy values are bound from copyValues/copyValue.
   */
  private ArrayList<drCopyValuesSetting> copyValues;

  private String runningFrom;

  @XmlElementWrapper(name = "copyValues")
  @XmlElement(name = "copyValue")
  public ArrayList<drCopyValuesSetting> getCopyValues() {
    // Lazy creation returns an empty list when no copyValue elements were given.
    if (copyValues == null) {
      copyValues = new ArrayList<drCopyValuesSetting>();
    }
    return copyValues;
  }

  public void setCopyValues(ArrayList<drCopyValuesSetting> copyValues) {
    this.copyValues = copyValues;
  }

  @XmlElement(name = "runningFrom")
  public String getRunningFrom() {
    return runningFrom;
  }

  public void setRunningFrom(String runningFrom) {
    this.runningFrom = runningFrom;
  }
}
