/*
 * Defines a cascade selection that offers no options of its own. Its selection list is created
 * empty, marked as changed and flagged to be calculated on completion, so parsing of values waits
 * until the cascade completes. The constructors and AddToSelectionList only pass through to the
 * base class.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drlCascadeSelectionTopLevelCopyValuesListObject extends drlCascadeSelectionBaseObject {



    /* CONSTRUCTORS */
    public drlCascadeSelectionTopLevelCopyValuesListObject(drlCascadeManager drlCascadeManagerObj)
    {
        super(drlCascadeManagerObj);
    }
    public drlCascadeSelectionTopLevelCopyValuesListObject(drlCascadeManager drlCascadeManagerObj, String type, String name, String revision, String vault) throws MatrixException
    {
        super(drlCascadeManagerObj, type, name, revision, vault);
    }
    public drlCascadeSelectionTopLevelCopyValuesListObject(drlCascadeManager drlCascadeManagerObj, String objectID) throws MatrixException
    {
        super(drlCascadeManagerObj, objectID);
    }
    public drlCascadeSelectionTopLevelCopyValuesListObject(drlCascadeManager drlCascadeManagerObj, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
    {
        super(drlCascadeManagerObj, businessObjectWithSelect);
    }
    public drlCascadeSelectionTopLevelCopyValuesListObject(drlCascadeManager drlCascadeManagerObj, drBusinessObject drBusObj)
    {
        super(drlCascadeManagerObj, drBusObj);
    }

    @Override
    public drlCascadeBean AddToSelectionList(drlCascadeBean cascadeBean) throws drApplicationException {
        return super.AddToSelectionList(cascadeBean);
    }
    
    @Override
    public drlCascadeSelectionListBean RetrieveSelectionList(drlCascadeBean cascadeBean) throws drApplicationException {
        
        // A new list replaces the base class's list on every call, so nothing the base class would
        // configure is applied and no options are added. Both flags are set each time because the
        // list is rebuilt from scratch.
        drlCascadeSelectionListBean selectionList = new drlCascadeSelectionListBean();
        selectionList.setCalculateOnCompletion(true);
        selectionList.setSelectionChanged(true);

        return selectionList;
    }
}
