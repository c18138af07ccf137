/*
 * Holds the outcome of a lookup of route templates for starting a route: the templates found, a
 * not-found flag and a settings object that most getters just pass through. The settings object
 * and the template collection are created empty on first access if none was set, so their getters
 * never return null. Storing a non-empty template collection clears the not-found flag; only
 * setNoRouteFound sets it back.
 */
package com.valrevex.drv6tools.route;

import com.valrevex.drv6tools.common.drBusinessObjects;

public class drInitiateRouteResult {

    private String noRouteFoundMessage;
    /**
     * Starts true, so a result that never receives templates reports that none were found.
     */
    private boolean noRouteFound = true;
    private drBusinessObjects routeTemplates;
    private drInitiateRouteSettings initiateRouteSettings;

    public String getCreateFormHeaderText() {
        return this.getInitiateRouteSettings().getCreateFormHeaderText();
    }

    public String getCreateFormTemplateLabelText() {
        return this.getInitiateRouteSettings().getCreateFormTemplateLabelText();
    }

    public String getRouteTemplateRelationship() {
        return this.getInitiateRouteSettings().getRouteTemplateRelationship();
    }

    public String getNoMatchingRouteFoundMessage() {
        return this.getInitiateRouteSettings().getNoMatchingRouteFoundMessage();
    }

    public String getRouteTemplateName() {
        return this.getInitiateRouteSettings().getRouteTemplateName();
    }

    public boolean isAutoStart() {
        return this.getInitiateRouteSettings().isAutoStart();
    }

    public boolean isOneRoutePerObject() {
        return this.getInitiateRouteSettings().isOneRoutePerObject();
    }

    public String getNoRouteFoundMessage() {

        // A message set explicitly wins; only while it is null is the settings message copied in,
        // and that copy is kept even if the settings object is replaced later.
        if (this.noRouteFoundMessage == null) {
            this.noRouteFoundMessage = this.getInitiateRouteSettings().getNoRouteFoundMessage();
        }

        return this.noRouteFoundMessage;
    }

    public void setNoRouteFoundMessage(String noRouteFoundMessage) {
        this.noRouteFoundMessage = noRouteFoundMessage;
    }

    public boolean isNoRouteFound() {
        return this.noRouteFound;
    }

    public void setNoRouteFound(boolean noRouteFound) {
        this.noRouteFound = noRouteFound;
    }

    public drBusinessObjects getRouteTemplates() {

        if (this.routeTemplates == null) {
            this.routeTemplates = new drBusinessObjects();
        }
        return this.routeTemplates;
    }

    /**
     * routeTemplates must not be null, since size() is called on it.
     */
    public void setRouteTemplates(drBusinessObjects routeTemplates) {

        // An empty collection leaves the flag as it was instead of forcing it to true.
        if (routeTemplates.size() > 0) {
            this.noRouteFound = false;
        }
        this.routeTemplates = routeTemplates;
    }

    public drInitiateRouteSettings getInitiateRouteSettings() {

        if (this.initiateRouteSettings == null) {
            this.initiateRouteSettings = new drInitiateRouteSettings();
        }
        return this.initiateRouteSettings;
    }

    /**
     * Passing null makes the next getter create a fresh settings object with all values null or
     * false.
     */
    public void setInitiateRouteSettings(drInitiateRouteSettings initiateRouteSettings) {
        this.initiateRouteSettings = initiateRouteSettings;
    }
}
