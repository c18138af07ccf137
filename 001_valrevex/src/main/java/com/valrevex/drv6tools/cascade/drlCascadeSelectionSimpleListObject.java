/*
 * Drives a selection list whose options come from the stored drlValue entries; each entry is
 * either a plain value or a display value followed by pipe-separated internal values.
 * RetrieveSelectionList appends those options to the list prepared by the base class. When an
 * option is picked, UpdateCalculatedValuesAndSelectionList splits its internal value on pipes and
 * assigns the pieces, by position, to the attributes configured in the base class. It then parses
 * each piece, lets the cascade manager recalculate, attaches the dependant lists allowed in the
 * current mode and records completeness. ParseValueOnCompletion repeats the positional split for
 * lists flagged to be calculated at completion.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drlCascadeSelectionSimpleListObject extends drlCascadeSelectionBaseObject {

    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionSimpleList");
    public static String ATTRIBUTE_NAME_DRL_VALUE = drConstants.getValue("drV6Tools.attribute.drlValue");

    
    /**
     * Reads the drlValue attribute as a list of strings through the base class, and
     * RetrieveSelectionList turns each entry into one option.
     */
    public ArrayList<String> getAssignsValues() throws MatrixException, drApplicationException {
        return this.getValueAsListOfString("drlValue");
    }
    /**
     * Stores the whole string into drlValue; how it is split into the list that getAssignsValues
     * reads back is up to the base class.
     */
    public void setAssignsValues(String assignsValues) throws drApplicationException {
        this.setValue("drlValue", assignsValues);
    }    
    
    /* CONSTRUCTORS */
    public drlCascadeSelectionSimpleListObject(drlCascadeManager drlCascadeManagerObj)
    {
        super(drlCascadeManagerObj);
    }
    public drlCascadeSelectionSimpleListObject(drlCascadeManager drlCascadeManagerObj, String type, String name, String revision, String vault) throws MatrixException
    {
        super(drlCascadeManagerObj, type, name, revision, vault);
    }
    public drlCascadeSelectionSimpleListObject(drlCascadeManager drlCascadeManagerObj, String objectID) throws MatrixException
    {
        super(drlCascadeManagerObj, objectID);
    }
    public drlCascadeSelectionSimpleListObject(drlCascadeManager drlCascadeManagerObj, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
    {
        super(drlCascadeManagerObj, businessObjectWithSelect);
    }
    public drlCascadeSelectionSimpleListObject(drlCascadeManager drlCascadeManagerObj, drBusinessObject drBusObj)
    {
        super(drlCascadeManagerObj, drBusObj);
    }

    @Override
    public drlCascadeBean AddToSelectionList(drlCascadeBean cascadeBean) throws drApplicationException {
        return super.AddToSelectionList(cascadeBean);
    }
    
    @Override
    public drlCascadeSelectionListBean RetrieveSelectionList(drlCascadeBean cascadeBean) throws drApplicationException {
        
        // Starts from the base class's list, so the options below are appended to whatever the
        // base class sets up.
        drlCascadeSelectionListBean selectionList = super.RetrieveSelectionList(cascadeBean);

        try {
            ArrayList<String> values = getAssignsValues();
            for (String value : values)
            {
                // Null and empty entries are skipped and produce no option.
                if (value != null && !value.isEmpty())
                {
                    String displayValue = value;
                    String internalValue = value;
                    // When an entry has a pipe, the first piece is shown and the rest, rejoined
                    // with pipes, becomes the internal value: "Red|R|255" gives display "Red" and
                    // internal "R|255". Without a pipe, both values are the whole entry.
                    if (value.contains("|"))
                    {
                        ArrayList<String> valuesInSelect = new ArrayList<String>();
                        // String.split drops trailing empty pieces, so "Red|R|" splits into two
                        // pieces, not three.
                        valuesInSelect.addAll(Arrays.asList(value.split("\\|")));
                        displayValue = valuesInSelect.get(0);
                        valuesInSelect.remove(0);
                        internalValue = drUsefulFunctions.joinArrayList(valuesInSelect, "|");
                    }
                    
                    selectionList.AddOption(new drlCascadeOptionBean(displayValue,internalValue));
                }
            }
            return selectionList;
        } catch (MatrixException ex) {
            throw new drApplicationException(ex.getMessage(),ex);
        }
    }


    @Override
    public drlCascadeBean UpdateCalculatedValuesAndSelectionList(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {
                
        // Calculate values and display values attached to selection list

        cascadeBean = this.CalculateValuesFromText(cascadeBean, updatedList);

        // Runs after this list's calculated values are stored; the manager recalculates from the
        // bean, and the bean it returns replaces the current one.
        cascadeBean = drlCascadeManagerObject().UpdateCalculatedValues(cascadeBean);

        drlCascadeSelectionListRelationshipObjects myDependantSelectionObjects = null;
        try {
            myDependantSelectionObjects = this.getDependantSelectionObjects();
        } catch (MatrixException ex) {
            throw new drApplicationException(ex.getMessage(),ex);
        }
        
        // Dependant lists left from an earlier selection are dropped before new ones are attached,
        // so changing the selection leaves no stale lists behind.
        updatedList.ClearDependantSelectionList(); 

        // The base class handles the update only when no dependant relationship exists at all. A
        // dependant that exists but is disabled in the current mode still counts, so the base
        // class is not called in that case.
        if (!myDependantSelectionObjects.isEmpty())
        {
   
            for (drlCascadeSelectionListRelationshipObject dependantSelectionObject : myDependantSelectionObjects)
            {
                drlCascadeSelectionBaseObject drlCascadeSelectionBaseObj = dependantSelectionObject.getCascadeSelectionObject();
                
                // A dependant disabled for the current mode is skipped and adds no list.
                if (drlCascadeManagerObject().SelectionEnabledForCurrentMode(cascadeBean, drlCascadeSelectionBaseObj)) {
                    drlCascadeSelectionBaseObj.AddToSelectionList(cascadeBean, updatedList);
                }
            }
            
        } else // cascade further if this is leaf object
        {
            cascadeBean = super.UpdateCalculatedValuesAndSelectionList(cascadeBean, updatedList);
        }

        // Check to see if all selection lists have a selected value and if so, the selection list is complete
        // Don't combine the code in the foreach loop below to the previous "else" because we want to check for incompletion across all dependant selection lists
        if (!updatedList.getDependantSelectionLists().isEmpty())
        {            
            // The list is assumed complete until one dependant list proves incomplete. For
            // example, two dependants with one still unselected leave it false, and with no
            // dependant lists the list is complete.
            updatedList.setSelectionComplete(true);
            
            for (drlCascadeSelectionListBean dependantSelectionList : updatedList.getDependantSelectionLists())
            {
                if (!dependantSelectionList.isSelectionComplete())
                {
                    updatedList.setSelectionComplete(false);
                    break;
                }
            }
        } else
        {
            updatedList.setSelectionComplete(true);
        }
        
        return cascadeBean;
    }
    
    
    /**
     * Parses each positional value with the base class's ParseValue against the manager's source
     * object. It then stores the parsed value and display value under the attribute name in
     * updatedList's calculated maps. HashMap iteration parses the attributes in no fixed order,
     * and the bean is returned unchanged.
     */
    private drlCascadeBean CalculateValuesFromText(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException
    {
        HashMap <String,String> outputValues = this.CalculateValuesAsHashMapFromText(cascadeBean, updatedList);
        
        for (String attributeName : outputValues.keySet())
        {
            String value = outputValues.get(attributeName);
            drlCascadeSelectionBaseObject.drlCascadeParsedValues parsedValues = this.ParseValue(value, drlCascadeManagerObject().getSourceObject(), true, updatedList, cascadeBean);
            updatedList.getCalculatedValues().put(attributeName, parsedValues.getValue());
            updatedList.getCalculatedDisplayValues().put(attributeName, parsedValues.getDisplayValue());
        }
        return cascadeBean;
    }    

    /**
     * Pairs the selected option's internal pieces with the configured attributes by index:
     * internal "R|255" with attributes Color, Code and Extra gives Color=R, Code=255 and an empty
     * Extra. Pieces beyond the attribute count are ignored. A null or empty internal value gives
     * every attribute an empty string, and no configured attributes gives an empty map.
     */
    private HashMap<String, String> CalculateValuesAsHashMapFromText(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {
            String selectedInternalValue = updatedList.getSelectedOption().getInternalValue();

            ArrayList<String> valuesInSelect = new ArrayList<String>();
            HashMap <String,String> outputValues = new HashMap<String, String>();
                    
            if (selectedInternalValue != null && !selectedInternalValue.isEmpty())
            {
                valuesInSelect.addAll(Arrays.asList(selectedInternalValue.split("\\|")));
            } else
            {
                // If it is null, then create a one element array to that we default everything
                valuesInSelect.add("");
            }

            ArrayList<String> attributeList = this.getAssignsValuesToAttributes();
                    
            if (attributeList != null && !attributeList.isEmpty())
            {
                for (int i=0; i < attributeList.size(); i++)
                {
                    String attributeName = attributeList.get(i);
                    String value = "";
                    if (valuesInSelect.size() > i)
                    {
                        value = valuesInSelect.get(i); // in case there are more attributes than options, excess attributes get empty strings
                    }
                    outputValues.put(attributeName,value);
                }
            }
        return outputValues;
    }
    
    @Override
    public void ParseValueOnCompletion(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException {

        // Does nothing unless the list is flagged to calculate on completion. Each positional
        // value is then passed to the base class's string overload of ParseValueOnCompletion, in
        // HashMap order.
        if (updatedList.isCalculateOnCompletion())
        {
            log.debug("Parsing final search list select option values");
            HashMap<String, String> outputValues = this.CalculateValuesAsHashMapFromText(cascadeBean, updatedList);
            
            for (String assignedValueName : outputValues.keySet())
            {              
                String unparsedValue = outputValues.get(assignedValueName);        
                this.ParseValueOnCompletion(unparsedValue, cascadeBean, updatedList);
            }
        }
    }    
}
