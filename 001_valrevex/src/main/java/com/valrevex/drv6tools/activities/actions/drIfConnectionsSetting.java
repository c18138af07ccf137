/*
 * Configuration for drIfConnectionsAction: type and relationship patterns, an optional query
 * element, and the connection count bounds that the action's constructor copies across.
 */
package com.valrevex.drv6tools.activities.actions;

import javax.xml.bind.annotation.XmlElement;

public class drIfConnectionsSetting extends drBaseActionSetting {

   /**
    * The patterns start as empty strings rather than null.
    */
   private String typePattern = "";
   private String relationshipPattern = "";
   private drQuerySetting querySetting;
   /**
    * Both bounds default to zero, which drIfConnectionsAction reads as no limit on that side.
    */
   private int maximum;
   private int minimum;


    public String getTypePattern() {
        return typePattern;
    }

    public void setTypePattern(String typePattern) {
        this.typePattern = typePattern;
    }

    public String getRelationshipPattern() {
        return relationshipPattern;
    }

    public void setRelationshipPattern(String relationshipPattern) {
        this.relationshipPattern = relationshipPattern;
    }

    @XmlElement(name="query")
    public drQuerySetting getQuerySetting() {
        // A missing query element yields a new drQuerySetting rather than null.
        if(querySetting == null)
        {
            querySetting = new drQuerySetting();
        }
        return querySetting;
    }

    public void setQuerySetting(drQuerySetting querySetting) {
        this.querySetting = querySetting;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }
    
    
}
