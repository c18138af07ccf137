/*
 * Holds relationships in an ArrayList and adds ordering and bulk updates on top of it. Sorting
 * orders the list with an inner comparator and then sorts each relationship's target object.
 * Attribute sorting and the source file setter are passed on to every element.
 */
package com.valrevex.drv6tools.export;

import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("serial")
public class drlExportRelationshipList extends ArrayList<drlExportRelationship> {

    /**
     * Orders the list first, then sorts each target object's own contents; getTargetObject may
     * build a temporary object when none is stored.
     */
    public void sort() {
        Collections.sort(this, new drlExportRelationshipByOrder());

        for (drlExportRelationship exportRelationship : this) {
            if (exportRelationship.getTargetObject() != null)
                exportRelationship.getTargetObject().sort();
        }
    }

    void sortAttributes() {

        for (drlExportRelationship exportRelationship : this) {
            exportRelationship.sortAttributes();
        }
    }

    //Sets the source file on every relationship
    public void setSourceFile(String sourceFile) {
        for (drlExportRelationship exportRelationship : this) {
            exportRelationship.setSourceFile(sourceFile);
        }
    }

    /**
     * Compares two relationships numerically when both orderBy values are non-empty and pass
     * drUsefulFunctions.isNumeric, so "2" comes before "10"; otherwise it compares text keys,
     * ignoring case.
     */
    private class drlExportRelationshipByOrder implements Comparator<drlExportRelationship> {

        @Override
        public int compare(drlExportRelationship objIn, drlExportRelationship objOut) {

            try {
                if ((objIn.getOrderBy() != null && !objIn.getOrderBy().isEmpty())
                        && (objOut.getOrderBy() != null && !objOut.getOrderBy().isEmpty())
                        && (drUsefulFunctions.isNumeric(objIn.getOrderBy()))
                        && (drUsefulFunctions.isNumeric(objOut.getOrderBy()))) {
                    double inNum = Double.parseDouble(objIn.getOrderBy());
                    double outNum = Double.parseDouble(objOut.getOrderBy());

                    if (inNum > outNum)
                        return 1;
                    else if (inNum < outNum)
                        return -1;
                    else
                        return 0;

                } else {
                    // The key is orderBy plus "_" when orderBy is set, then the relationship type
                    // and the target TNR; for example orderBy "5" gives "5_" followed by type and
                    // TNR, compared as text against a key that has no prefix.
                    String inKey = "";
                    if (objIn.getOrderBy() != null && !objIn.getOrderBy().isEmpty())
                        inKey = objIn.getOrderBy() + "_";

                    // A null relationship type is appended as the text "null".
                    inKey += objIn.getRelationshipType();

                    if (objIn.getTargetObject() != null)
                        inKey += objIn.getTargetObject().getTNR();

                    String outKey = "";
                    if (objOut.getOrderBy() != null && !objOut.getOrderBy().isEmpty())
                        outKey = objOut.getOrderBy() + "_";

                    outKey += objOut.getRelationshipType();

                    if (objOut.getTargetObject() != null)
                        outKey += objOut.getTargetObject().getTNR();


                    return inKey.compareToIgnoreCase(outKey);
                }
            } catch (Exception e) {
                // Any exception in the comparison above falls back to comparing the raw orderBy
                // strings, ignoring case.
                return objIn.getOrderBy().compareToIgnoreCase(objOut.getOrderBy());
            }
        }
    }
}
