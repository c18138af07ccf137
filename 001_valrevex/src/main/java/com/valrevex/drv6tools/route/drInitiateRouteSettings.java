/*
 * Plain bean of options for starting a route, read from and written to XML by JAXB under a
 * settings root element. Each getter carries an XmlElement with the same name as its property, and
 * propOrder fixes the order the elements are written in. Nothing sets defaults, so absent elements
 * leave strings null and booleans false. drInitiateRouteResult exposes these values through its
 * own getters.
 */
package com.valrevex.drv6tools.route;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder must name every bound property exactly as spelled here; adding a getter/setter pair
 * without listing it makes JAXB reject the class when the context is built.
 */
@XmlType(name = "settings", propOrder = {
        "routeTemplateRelationship",
        "routeTemplateName",
        "oneRoutePerObject",
        "createFormHeaderText",
        "createFormTemplateLabelText",
        "noRouteFoundMessage",
        "noMatchingRouteFoundMessage",
        "autoStart"
})
@XmlRootElement(name = "settings")
public class drInitiateRouteSettings {

    private String routeTemplateRelationship;
    private String routeTemplateName;
    // Unmarshalled as an XML Schema boolean, so true, false, 1 and 0 are accepted; a missing
    // element leaves false.
    private boolean oneRoutePerObject;
    private String createFormHeaderText;
    private String createFormTemplateLabelText;
    // drInitiateRouteResult copies this value only while its own message field is still null.
    private String noRouteFoundMessage;
    private String noMatchingRouteFoundMessage;
    // Read through drInitiateRouteResult.isAutoStart; false when the element is absent from the
    // XML.
    private boolean autoStart;

    @XmlElement(name = "routeTemplateRelationship")
    public String getRouteTemplateRelationship() {
        return this.routeTemplateRelationship;
    }

    public void setRouteTemplateRelationship(String routeTemplateRelationship) {
        this.routeTemplateRelationship = routeTemplateRelationship;
    }

    @XmlElement(name = "routeTemplateName")
    public String getRouteTemplateName() {
        return this.routeTemplateName;
    }

    public void setRouteTemplateName(String routeTemplateName) {
        this.routeTemplateName = routeTemplateName;
    }

    @XmlElement(name = "createFormHeaderText")
    public String getCreateFormHeaderText() {
        return this.createFormHeaderText;
    }

    public void setCreateFormHeaderText(String createFormHeaderText) {
        this.createFormHeaderText = createFormHeaderText;
    }

    @XmlElement(name = "createFormTemplateLabelText")
    public String getCreateFormTemplateLabelText() {
        return this.createFormTemplateLabelText;
    }

    public void setCreateFormTemplateLabelText(String createFormTemplateLabelText) {
        this.createFormTemplateLabelText = createFormTemplateLabelText;
    }

    @XmlElement(name = "noRouteFoundMessage")
    public String getNoRouteFoundMessage() {
        return this.noRouteFoundMessage;
    }

    public void setNoRouteFoundMessage(String noRouteFoundMessage) {
        this.noRouteFoundMessage = noRouteFoundMessage;
    }

    @XmlElement(name = "noMatchingRouteFoundMessage")
    public String getNoMatchingRouteFoundMessage() {
        return this.noMatchingRouteFoundMessage;
    }

    public void setNoMatchingRouteFoundMessage(String noMatchingRouteFoundMessage) {
        this.noMatchingRouteFoundMessage = noMatchingRouteFoundMessage;
    }

    @XmlElement(name = "oneRoutePerObject")
    public boolean isOneRoutePerObject() {
        return this.oneRoutePerObject;
    }

    public void setOneRoutePerObject(boolean oneRoutePerObject) {
        this.oneRoutePerObject = oneRoutePerObject;
    }

    // Reads the field directly, as the other getters do through this.
    @XmlElement(name = "autoStart")
    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
