/*
 * Represents a route template business object. Plain attribute getters and setters pass fixed
 * names to the inherited getValue and setValue. getRouteTemplate builds a platform RouteTemplate
 * domain object from this object's id on first use and caches it. checksToUseRouteTemplateInRoute
 * checks that the object is in the Active state of the Route Template policy before it is used in
 * a route. Policy and state names are looked up from symbolic names through the context on every
 * call. Failures in both methods reach the caller as drApplicationException.
 */
package com.valrevex.drv6tools.domain;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drPolicy;
import com.matrixone.apps.common.RouteTemplate;

import java.util.HashMap;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drRouteTemplate extends drBusinessObject
{
    /**
     * Stays null until getRouteTemplate first succeeds; from then on that same instance is
     * returned.
     */
    RouteTemplate routeTemplate;

    /**
     * Schema type name this wrapper stands for.
     */
    public static final String DRLTOOLS_CODE_TYPE_NAME = "Route Template";

  public drRouteTemplate(drContext drContextObj, BusinessObjectWithSelect sBusinessObject)
  throws MatrixException, drApplicationException
    {
        super(drContextObj, sBusinessObject);
    }

    public drRouteTemplate(drContext drContextObj, String strObjectID)
            throws MatrixException
    {
        super(drContextObj, strObjectID);
    }

    public drRouteTemplate(drContext drContextObj, BusinessObject businessObject)
            throws MatrixException
    {
        super(drContextObj, businessObject);
    }

    /**
     * Finds the object by its type, name, revision and vault.
     */
    public drRouteTemplate(drContext drContextObj, String strType, String strName, String strRevision, String strVault)
            throws MatrixException
    {
        super(drContextObj, strType, strName, strRevision, strVault);
    }

  /**
   * Builds the object from a map of attribute values instead of an existing database object.
   */
  public drRouteTemplate(drContext drContextObj, HashMap<String, String> attributeMap)
      throws drApplicationException
  {
    super(drContextObj, attributeMap);
  }

    public drRouteTemplate(drContext drContextObj, drBusinessObject drBaseObject)
    {
        super(drContextObj, drBaseObject);
    }

    public drRouteTemplate(drContext drContextObj)
    {
        super(drContextObj);
    }

    public String getOriginator() throws drApplicationException {
      return getValue("Originator");
    }

    public void setOriginator(String sValue) throws drApplicationException {
      setValue("Originator",sValue);
    }

    public String getRouteInstructions() throws drApplicationException {
      return getValue("Route Instructions");
    }

    public void setRouteInstructions(String sValue) throws drApplicationException {
      setValue("Route Instructions",sValue);
    }

    /**
     * Co-Owners comes back as one string; no splitting into separate owners happens here.
     */
    public String getCoOwners() throws drApplicationException {
      return getValue("Co-Owners");
    }

    public void setCoOwners(String sValue) throws drApplicationException {
      setValue("Co-Owners",sValue);
    }

    public String getTaskEditSetting() throws drApplicationException {
      return getValue("Task Edit Setting");
    }

    public void setTaskEditSetting(String sValue) throws drApplicationException {
      setValue("Task Edit Setting",sValue);
    }

    public String getRestrictMembers() throws drApplicationException {
      return getValue("Restrict Members");
    }

    public void setRestrictMembers(String sValue) throws drApplicationException {
      setValue("Restrict Members",sValue);
    }

    public String getRouteBasePurpose() throws drApplicationException {
      return getValue("Route Base Purpose");
    }

    public void setRouteBasePurpose(String sValue) throws drApplicationException {
      setValue("Route Base Purpose",sValue);
    }

    public String getAutoStopOnRejection() throws drApplicationException {
      return getValue("Auto Stop On Rejection");
    }

    public void setAutoStopOnRejection(String sValue) throws drApplicationException {
      setValue("Auto Stop On Rejection",sValue);
    }

    public RouteTemplate getRouteTemplate()
          throws drApplicationException
    {
        // The field is assigned only when construction succeeds. After a failure it stays null, so
        // the next call tries again.
        if (routeTemplate == null)
        {
            try
            {
            	routeTemplate = new RouteTemplate(getObjectID());
            }
            catch (Exception ex)
            {
                // Any exception from the constructor is wrapped, and the original is kept as the
                // cause.
                throw new drApplicationException("Problem occured getting RouteTemplate domain object : " + ex.getMessage(), ex);
            }
        }
        return routeTemplate;
    }

    public void checksToUseRouteTemplateInRoute()
        throws drApplicationException
    {
        try
        {
            log.debug("Checking if Route Template is available for use in route");
            // Resolves the actual policy name from its symbolic name, so the check follows the
            // schema mapping rather than a hard-coded name.
            String routeTemplatePolicyName = drContext().getNameFromSymbolicName("policy_RouteTemplate");
            drPolicy policyObj = drContext().getPolicy(routeTemplatePolicyName);
            String activeStateName = policyObj.getStateNameBySymbolicName("state_Active");
            String currentState = getCurrent();
            log.debug("Checking to see if current object state '" + currentState + "' eqauls '" +  activeStateName + "'");
            // Exact, case-sensitive match. A null current state fails the check too, because
            // equals is called on the active state name.
            if (!activeStateName.equals(currentState))
            {
               throw new drApplicationException(getTNR() + " in incorrect state '" + currentState + "' it must eqauls '" + activeStateName + "'");
            }
        }
        catch (Exception ex)
        {
            // This also catches the mismatch thrown just above and wraps it again with the same
            // message. Lookup errors end up the same way, so callers only ever see
            // drApplicationException.
            throw new drApplicationException(ex.getMessage(), ex);
        }
    }
}
