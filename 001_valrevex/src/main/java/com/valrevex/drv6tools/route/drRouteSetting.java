/*
 * JAXB bean holding settings for a route: lists of objects to promote and to demote, a user-choice
 * entry and a validation activity name. Both lists and the user entry are created empty on their
 * first getter call, so callers can add to the lists without a null check. Because the marshaller
 * reads through these getters, an unset instance still writes the wrapper and chooseUsers
 * elements.
 */
package com.valrevex.drv6tools.route;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Output order follows propOrder, so chooseUsers is written before the lists even though the
 * fields declare the lists first.
 */
@XmlType(name = "settings", propOrder = {
        "chooseUsers",
        "promoteAttachedObjects",
        "demoteAttachedObjects",
        "validationActivityName"
})
@XmlRootElement(name = "settings")
public class drRouteSetting {

    private ArrayList<drRouteSettingPromoteDemoteObject> promoteAttachedObjects;
    private ArrayList<drRouteSettingPromoteDemoteObject> demoteAttachedObjects;
    private drRouteSettingUser chooseUsers;
    private String validationActivityName;

    // Each list entry becomes a promote element inside a promoteAttachedObjects wrapper element.
    @XmlElementWrapper(name = "promoteAttachedObjects")
    @XmlElement(name = "promote")
    public ArrayList<drRouteSettingPromoteDemoteObject> getPromoteAttachedObjects() {

        if (this.promoteAttachedObjects == null) {
            this.promoteAttachedObjects = new ArrayList<>();
        }
        return this.promoteAttachedObjects;
    }

    // A null argument is replaced by an empty list on the next getter call.
    public void setPromoteAttachedObjects(ArrayList<drRouteSettingPromoteDemoteObject> promoteAttachedObjects) {
        this.promoteAttachedObjects = promoteAttachedObjects;
    }

    @XmlElementWrapper(name = "demoteAttachedObjects")
    @XmlElement(name = "demote")
    public ArrayList<drRouteSettingPromoteDemoteObject> getDemoteAttachedObjects() {

        if (this.demoteAttachedObjects == null) {
            this.demoteAttachedObjects = new ArrayList<>();
        }
        return this.demoteAttachedObjects;
    }

    public void setDemoteAttachedObjects(ArrayList<drRouteSettingPromoteDemoteObject> demoteAttachedObjects) {
        this.demoteAttachedObjects = demoteAttachedObjects;
    }

    @XmlElement(name = "chooseUsers")
    public drRouteSettingUser getChooseUsers() {

        if (this.chooseUsers == null) {
            this.chooseUsers = new drRouteSettingUser();
        }
        return this.chooseUsers;
    }

    public void setChooseUsers(drRouteSettingUser chooseUsers) {
        this.chooseUsers = chooseUsers;
    }

    // Stays null when the element is absent; unlike the other properties it gets no default.
    @XmlElement(name = "validationActivityName")
    public String getValidationActivityName() {
        return this.validationActivityName;
    }

    public void setValidationActivityName(String validationActivityName) {
        this.validationActivityName = validationActivityName;
    }
}
