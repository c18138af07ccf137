/*
 * Reads and writes the configuration of a cascade activity, held as attributes on a business
 * object whose attribute names are looked up through drConstants. RetrieveSelectionList is the
 * main path: it fills a drlCascadeBean with header texts, the source object's state and the
 * manager's key. It then lets each linked selection object that is enabled for the bean's mode add
 * itself to the list. The linked selection objects and the parsed settings map are loaded on first
 * use and kept for the life of this object. The context passed to every constructor is a
 * drlCascadeManager, which later calls cast back to.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drToolsActivityObject;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drlCascadeActivity extends drToolsActivityObject
{
    /**
     * Each attribute and type name below is read from drConstants when the class loads, so the
     * stored names can change without changing these accessors.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME                                        = drConstants.getValue("drV6Tools.type.CascadeActivity");

    public static String ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT               = drConstants.getValue("drV6Tools.attribute.drlRelationshipToSourceObject");
    public static String ATTRIBUTE_NAME_DRL_RELATIONSHIP_IS_FROM_SOURCE_OBJECT          = drConstants.getValue("drV6Tools.attribute.drlRelationshipIsFromSourceObject");
    public static String ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT_BY_TYPE       = drConstants.getValue("drV6Tools.attribute.drlRelationshipToSourceObjectByType");
    public static String ATTRIBUTE_NAME_DRL_MODE                                        = drConstants.getValue("drV6Tools.attribute.drlMode");
    public static String ATTRIBUTE_NAME_DRL_TARGET_URL                                  = drConstants.getValue("drV6Tools.attribute.drlTargetURL");
    public static String ATTRIBUTE_NAME_DRL_VALUES_TO_APPEND_TO_TARGET_URL              = drConstants.getValue("drV6Tools.attribute.drlValuesToAppendToTargetURL");
    public static String ATTRIBUTE_NAME_DRL_HEADER                                      = drConstants.getValue("drV6Tools.attribute.drlHeader");
    public static String ATTRIBUTE_NAME_DRL_SUBHEADER                                   = drConstants.getValue("drV6Tools.attribute.drlSubHeader");
    public static String ATTRIBUTE_NAME_DRL_SIDEPANELTEXT                               = drConstants.getValue("drV6Tools.attribute.drlSidePanelText");
    public static String ATTRIBUTE_NAME_DRL_SHOWSIDEPANEL                               = drConstants.getValue("drV6Tools.attribute.drlShowSidePanel");
    public static String ATTRIBUTE_NAME_USE_SHADAOW_AGENT                               = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
    public static String ATTRIBUTE_NAME_SETTINGS                                        = drConstants.getValue("drV6Tools.attribute.drlSettings");

    public static String SETTING_NAME_DRAG_AND_DROP_ONE_OBJECT_PER_FILE                 = "DRAG_AND_DROP_ONE_OBJECT_PER_FILE";

    /**
     * Null until getDependantSelectionObjects first runs; after that the same sorted list is
     * reused and never reloaded.
     */
    private drlCascadeSelectionListRelationshipObjects                                  dependantSelectionObjects;
    /**
     * Null until getSettingsValueMap first runs, then reused without re-reading the attribute.
     */
    private HashMap<String,String>                                                      settingsValueMap;

    public drlCascadeActivity(final drlCascadeManager drlCascadeManagerObj)
    {
        super(drlCascadeManagerObj);
    }

    public drlCascadeActivity(final drlCascadeManager drlCascadeManagerObj, final drBusinessObject drBusObj)
    {
        super(drlCascadeManagerObj, drBusObj);
    }

    public drlCascadeActivity(final drlCascadeManager drlCascadeManagerObj, final BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
    {
        super(drlCascadeManagerObj, businessObjectWithSelect);
    }

    public drlCascadeActivity(final drlCascadeManager drlCascadeManagerObj, final String type, final String name, final String revision, final String vault) throws MatrixException
    {
        super(drlCascadeManagerObj, type, name, revision, vault);
    }

    public drlCascadeActivity(final drlCascadeManager drlCascadeManagerObj, final String objectID) throws MatrixException
    {
        super(drlCascadeManagerObj, objectID);
    }

    /**
     * The cast holds because every constructor takes a drlCascadeManager as its context.
     */
    public drlCascadeManager drlCascadeManagerObject()
    {
        return (drlCascadeManager)drContext();
    }

    /**
     * Always returns Ok without doing work; this activity only builds selection lists and is not
     * meant to run as an action.
     */
    @Override
    public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException
    {
        log.warn("DRLTools Cascade Activity Should not be called in a run action context");
        return drlToolsActivityReturnTypesEnum.Ok;
    }

    public boolean getUseShadowAgent() throws drApplicationException, MatrixException
    {
        return getValueAsBoolean(ATTRIBUTE_NAME_USE_SHADAOW_AGENT);
    }

    public void    setUseShadowAgent(boolean value) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_USE_SHADAOW_AGENT, value);
    }

    public String getMode() throws drApplicationException
    {
        return getValue(ATTRIBUTE_NAME_DRL_MODE);
    }

    public void    setMode(final String mode) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_MODE, mode);
    }

    public String  getHeader() throws drApplicationException
    {
        return getValue(ATTRIBUTE_NAME_DRL_HEADER);
    }

    public void    setHeader(final String header) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_HEADER,header);
    }

    public String  getSubHeader() throws drApplicationException
    {
        return getValue(ATTRIBUTE_NAME_DRL_SUBHEADER);
    }

    public void    setSubHeader(String subHeader) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_SUBHEADER,subHeader);
    }

    public String getSidePanelText() throws drApplicationException
    {
        return getValue(ATTRIBUTE_NAME_DRL_SIDEPANELTEXT);
    }

    public void    setSidePanelText(final String sidePanelText) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_SIDEPANELTEXT,sidePanelText);
    }

    public String  getShowSidePanel() throws drApplicationException
    {
        return getValue(ATTRIBUTE_NAME_DRL_SHOWSIDEPANEL);
    }

    public void    setShowSidePanel(String ShowSidePanel) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_SHOWSIDEPANEL,ShowSidePanel);
    }

    public String getTargetURL() throws drApplicationException
    {
        return getValue(ATTRIBUTE_NAME_DRL_TARGET_URL);
    }

    public void    setTargetURL(final String url) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_TARGET_URL, url);
    }

    /**
     * The separator passed is a backslash followed by a comma; how the attribute text is split is
     * up to getValueAsListOfString.
     */
    public ArrayList<String> getValuesToAppendToTargetURL() throws MatrixException, drApplicationException
    {
        return getValueAsListOfString(ATTRIBUTE_NAME_DRL_VALUES_TO_APPEND_TO_TARGET_URL,"\\,");
    }

    /**
     * Writes the same attribute that getValuesToAppendToTargetURL reads, as one unsplit string.
     */
    public void    setAssignsValuesToAttributes(final String valuesToAppendToURL) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_VALUES_TO_APPEND_TO_TARGET_URL, valuesToAppendToURL);
    }

    public String  getRelationshipToSourceObject() throws drApplicationException
    {
        return getValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT);
    }

    public void    setRelationshipToSourceObject(final String relationshipToSourceObject) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT,relationshipToSourceObject);
    }

    /**
     * Parses the attribute into a map keyed by type name, using "=" between each key and its
     * value.
     */
    public HashMap<String,String> getRelationshipToSourceObjectByType() throws drApplicationException
    {
        return getValueAsHashMap(ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT_BY_TYPE,"=");
    }

    public void    setRelationshipToSourceObjectByType(final String relationshipToSourceObjectByType) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT_BY_TYPE,relationshipToSourceObjectByType);
    }

    /**
     * Chooses a relationship by the source object's type first, then falls back to the single
     * default. With a map {Part=RelA}, a Part source gives RelA, while a Document source, or a
     * null map, gives getRelationshipToSourceObject().
     */
    public String getRelationshipForSourceObject(final drBusinessObject sourceObject) throws drApplicationException
    {
        final String typeName = sourceObject.getType();
        final HashMap<String,String> relationshipToSourceObjectByType = getRelationshipToSourceObjectByType();

        if (null != relationshipToSourceObjectByType && relationshipToSourceObjectByType.containsKey(typeName))
        {
            return relationshipToSourceObjectByType.get(typeName);
        }

        return getRelationshipToSourceObject();
    }

    public boolean getRelationshipIsFromSourceObject() throws drApplicationException
    {
        return getValueAsBoolean(ATTRIBUTE_NAME_DRL_RELATIONSHIP_IS_FROM_SOURCE_OBJECT);
    }

    public void    setRelationshipIsFromSourceObject(final boolean relationshipIsFromSourceObject) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_IS_FROM_SOURCE_OBJECT,relationshipIsFromSourceObject);
    }

    // Additional properties held in the Settings attribute, read once and cached
    public HashMap<String,String> getSettingsValueMap() throws drApplicationException
    {
        // The attribute is parsed only once; a later change to it is not seen by this object.
        if (null==settingsValueMap)
        {
            settingsValueMap=getValueAsHashMap(ATTRIBUTE_NAME_SETTINGS);
        }
        return  settingsValueMap;
    }

    // Reads the DRAG_AND_DROP_ONE_OBJECT_PER_FILE setting; false when absent or blank
    public boolean isDragAndDropOneObjectPerFile() throws drApplicationException
    {
        boolean value = false;

        // Boolean.parseBoolean ignores case, so "TRUE" gives true, and any other non-blank text,
        // such as "yes", gives false.
        if (getSettingsValueMap().containsKey(SETTING_NAME_DRAG_AND_DROP_ONE_OBJECT_PER_FILE))
        {
            final String valueAsString = getSettingsValueMap().get(SETTING_NAME_DRAG_AND_DROP_ONE_OBJECT_PER_FILE);

            if (null!=valueAsString && !valueAsString.isEmpty())
            {
                value= Boolean.parseBoolean(valueAsString);
            }
        }

        return value;
    }

    /**
     * Returns null when the bean's source id is empty, so callers must check before use; a lookup
     * failure is rethrown with the id in the message.
     */
    public drBusinessObject RetrieveSourceBusinessObject(final drlCascadeBean cascadeBean) throws drApplicationException
    {
        drBusinessObject busObj = null;

        if (!cascadeBean.getSourceObjectId().isEmpty())
        {
            try
            {
                busObj = new drBusinessObject(drContext(),cascadeBean.getSourceObjectId());
            }
            catch(MatrixException ex)
            {
                throw new drApplicationException("Failed to get Source Business object using ID " + cascadeBean.getSourceObjectId(), ex);
            }
        }

        return busObj;
    }

    /**
     * Builds a fresh bean on each call. Both the display name and the cascade name are set from
     * getName(). The mode is stored on the bean first, because the manager's mode check below
     * reads it from the bean.
     */
    public drlCascadeBean RetrieveSelectionList(String sourceObjectID, String mode ) throws drApplicationException
    {
        try
        {
            drlCascadeBean cascadeBean = new drlCascadeBean();
            cascadeBean.setCascadeDescription(getDescription());
            cascadeBean.setCascadeDisplayName(getName());
            cascadeBean.setCascadeName(getName());
            cascadeBean.setCascadeObjectId(getObjectID());
            cascadeBean.setMode(mode);
            cascadeBean.setHeader(getHeader());
            cascadeBean.setSubHeader(getSubHeader());
            cascadeBean.setSidePanelText(getSidePanelText());
            cascadeBean.setShowSidePanelText(getShowSidePanel());
            cascadeBean.setSourceObjectId(sourceObjectID);
            cascadeBean.setDRToolsKey(drlCascadeManagerObject().getDRToolsKey());

            // The current state is set only when a source id was given; otherwise it keeps the
            // bean's own default.
            drBusinessObject busObj = RetrieveSourceBusinessObject(cascadeBean);
            if (null!=busObj)
            {
                cascadeBean.setCurrentState(busObj.getState());
            }

            // The list is sorted when it is loaded, so selections are added in that sorted order.
            final drlCascadeSelectionListRelationshipObjects dependantSelectionObjs = getDependantSelectionObjects();

            for(drlCascadeSelectionListRelationshipObject dependantSelectionObject:dependantSelectionObjs)
            {
                final drlCascadeSelectionBaseObject cascadeSelectionBaseObj = dependantSelectionObject.getCascadeSelectionObject();

                // Each selection object adds its own entries to the bean; objects the manager
                // rules out for this mode are skipped entirely.
                if (drlCascadeManagerObject().SelectionEnabledForCurrentMode(cascadeBean, cascadeSelectionBaseObj))
                {
                    cascadeSelectionBaseObj.AddToSelectionList(cascadeBean);
                }
            }

            return cascadeBean;
        }
        catch(Exception e)
        {
            throw new drApplicationException(e.getMessage(),e);
        }
    }

    /**
     * Finds the selection objects linked to this activity through the relationship whose name the
     * manager maps from the selection type. They are fetched through the shared drCache, wrapped,
     * sorted and then kept in the field.
     */
    protected drlCascadeSelectionListRelationshipObjects getDependantSelectionObjects() throws MatrixException, drApplicationException
    {
        if (null == dependantSelectionObjects)
        {
            final String relationshipName = drlCascadeManagerObject().getDRToolsExternalTypeName(drlCascadeSelectionListRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
            final drRelationshipObjects relationshipObjs = drCache.getInstance().getRelatedBusinessObjects(drContext(),getObjectID(),"", relationshipName ,"","",false,true);
            dependantSelectionObjects = new drlCascadeSelectionListRelationshipObjects(drlCascadeManagerObject(),relationshipObjs);
            dependantSelectionObjects.sort();
            log.debug(getName()+ ": Found "+ dependantSelectionObjects.size()+ " dependant Cascade Selection objects");
        }

        return dependantSelectionObjects;
    }
}
