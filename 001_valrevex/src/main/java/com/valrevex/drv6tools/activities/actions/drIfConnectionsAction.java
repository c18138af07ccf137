/*
 * Passes or fails an action based on how many objects are connected to the current object.
 * runThisAction counts them in one of two ways. When the query setting has a query, it runs the
 * built expand query through getRelatedObjects; otherwise it asks the current object for related
 * objects matching the type and relationship patterns. The count is then checked against minimum
 * and maximum, where zero means no bound on that side. Only the count is used; the run-on objects
 * that getRelatedObjects builds are discarded.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drToolsRunOnObject;

import java.util.ArrayList;
import java.util.Arrays;

import matrix.util.MatrixException;

public class drIfConnectionsAction extends drBaseAction {

    /**
     * Used together with relationshipPattern only when the query setting's query is empty.
     */
    private String typePattern;
    private String relationshipPattern;
    private drQuerySetting querySetting;
    /**
     * A zero value leaves that bound unchecked; see runThisAction.
     */
    private int maximum;
    private int minimum;

    public drIfConnectionsAction(drActionActivity actionActivity, drIfConnectionsSetting setting) {
        super(actionActivity, setting);
        this.setTypePattern(setting.getTypePattern());
        this.setRelationshipPattern(setting.getRelationshipPattern());
        this.setQuerySetting(setting.getQuerySetting());

        this.setMaximum(setting.getMaximum());
        this.setMinimum(setting.getMinimum());
        actionType = drActionTypeEnum.Action;
    }

    @Override
    boolean runThisAction(drToolsRunOnObject runOnObject) throws drApplicationException {
        super.runThisAction(runOnObject);

        try {

            drBusinessObject currentObject = runOnObject.getCurrentObject();

            int total = 0;
            String query = this.getQuerySetting().getQuery();

            // This choice tests getQuery, while getRelatedObjects runs buildExpandQuery from the
            // same setting.
            if (!query.isEmpty()) {
                log.debug("Getting relatetd objects for " + currentObject.getTNR() + " using defined query.");
                ArrayList<drToolsRunOnObject> toolsRunOnObjects = getRelatedObjects(runOnObject);
                total = toolsRunOnObjects.size();
            } else {
                log.debug("Getting relatetd objects for " + currentObject.getTNR() + " using " + this.getTypePattern() + " type pattern and " + this.getRelationshipPattern() + " relationship pattern");
                drRelationshipObjects relationshipObjects = currentObject.getRelatedBusinessObjects(this.getTypePattern(), this.getRelationshipPattern());
                total = relationshipObjects.size();
            }

            log.debug("Found " + total + " related objects");

            log.debug("Checking for " + this.getMinimum() + " minimum and " + this.getMaximum() + " maximum connections.");

            // Examples: min 2 and max 5 pass for totals 2 to 5 and fail for 6; min 2 and max 0
            // pass for 2 or more; min 0 and max 3 fail only above 3.
            if (this.getMinimum() > 0 && this.getMaximum() > 0) {
                if (total >= this.getMinimum() && total <= this.getMaximum()) {
                    return true;
                } else {
                    return false;
                }

            } else if (this.getMinimum() > 0 && this.getMaximum() == 0) {
                if (total >= this.getMinimum()) {
                    return true;
                } else {
                    return false;
                }

            } else if (this.getMaximum() > 0 && this.getMinimum() == 0) {
                if (total > this.getMaximum()) {
                    return false;
                }

            }
            // Reached by the maximum-only case within its bound and by every pairing not matched
            // above, such as both bounds zero.
            return true;

        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured getting related objects object. Error : " + ex.getMessage(), ex);
        }
    }

    /**
     * Runs the query and wraps each usable result line in a drToolsRunOnObject; an empty parsed
     * query or no MQL output gives an empty list, which counts as zero connections.
     */
    private ArrayList<drToolsRunOnObject> getRelatedObjects(drToolsRunOnObject runOnObject) throws drApplicationException {
        ArrayList<drToolsRunOnObject> toolsRunOnObjects = new ArrayList<drToolsRunOnObject>();
        try {
            drQuerySetting querySetting = this.getQuerySetting();
            String query = querySetting.buildExpandQuery();

            // The built query is passed through parseText with the run-on object before it is sent
            // to the database.
            String parsedQuery = this.getActionActivity().drContext().parseText(query, runOnObject);
            log.info("Checking in database using '" + parsedQuery + "' query.");
            if (!parsedQuery.isEmpty()) {
                ArrayList<String> mqlResults = getActionActivity().drContext().getResultFromMQLCommandAsList(parsedQuery);
                String objectId = "";
                String relId = "";
                if (mqlResults != null && !mqlResults.isEmpty()) {
                    for (String line : mqlResults) {
                        if (line != null && !line.isEmpty()) {
                            ArrayList<String> values = new ArrayList<String>();
                            // Columns are separated by | (escaped because split takes a regex);
                            // split drops trailing empty strings, so a line ending in empty
                            // columns yields fewer values.
                            String[] splitLine = line.split("\\|");
                            values.addAll(Arrays.asList(splitLine));
                            // The query setting decides which column holds the object id; lines
                            // whose value is not an object id are logged and skipped, so they are
                            // not counted.
                            objectId = querySetting.getObjectId(values);
                            if (!drUsefulFunctions.isObjectID(objectId)) {
                                log.info("Object id is invalid. Please check objectIdIndex in setting. ID = " + objectId);
                                continue;
                            }
                            drRelationshipObject relObject = null;
                            drBusinessObject toObject = null;
                            drBusinessObject fromObject = null;

                            // Only expand queries carry a relationship id; when one is present the
                            // relationship and its to and from objects are loaded, otherwise all
                            // three stay null.
                            if (querySetting.isExpandQuery()) {
                                relId = querySetting.getRelationshipId(values);
                                if (relId != null && !relId.isEmpty()) {
                                    relObject = new drRelationshipObject(this.getActionActivity().drContext(), relId);
                                    toObject = relObject.getToObject();
                                    fromObject = relObject.getFromObject();
                                }
                            }

                            drBusinessObject busObject = new drBusinessObject(this.getActionActivity().drContext(), objectId);
                            // The current object of the incoming run-on object is passed alongside
                            // the found object and the relationship parts.
                            drToolsRunOnObject depedantRunOnObject = new drToolsRunOnObject(this.getActionActivity(), runOnObject.getCurrentObject(), busObject, relObject, toObject, fromObject);
                            toolsRunOnObjects.add(depedantRunOnObject);
                        }
                    }
                }
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occurred validating type. " + ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new drApplicationException("Problem occurred validating type. " + ex.getMessage(), ex);
        }
        log.info("Found total " + toolsRunOnObjects.size() + " related objects.");
        return toolsRunOnObjects;
    }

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

    /**
     * Never returns null: a missing setting is replaced with a new drQuerySetting, which is kept
     * in the field.
     */
    public drQuerySetting getQuerySetting() {
        if (querySetting == null) {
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
