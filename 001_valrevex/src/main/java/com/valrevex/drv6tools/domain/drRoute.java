/*
 * Wraps a Route business object: typed accessors read and write its attributes by name through the
 * base class, and a set of methods builds a working route from a template. createNewRoute fills in
 * defaults, names, owns and saves the route, then connects each content object through "Object
 * Route" before calling initRoute. initRoute links the route to its template, copies every
 * template Route Node onto the route and grants access derived from the template's grants.
 * startRoute writes due dates on tasks from their day offsets before promoting. Task, template and
 * route setting IDs are read with MQL print commands; the route setting ID is cached in two fields
 * keyed by action timing.
 */
package com.valrevex.drv6tools.domain;

import com.valrevex.drv6tools.common.drAccess;
import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drPolicy;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.route.drRouteUtil;
import com.matrixone.apps.common.Route;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.AccessUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.eMatrixDateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import matrix.db.Access;
import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.MatrixException;
import matrix.util.Pattern;
import matrix.util.StringList;

public class drRoute extends drBusinessObject 
{
/**
 * Type name as a constant; the context-only constructor sets the same literal directly.
 */
public static final String DRLTOOLS_CODE_TYPE_NAME = "Route";
/**
 * Cached result of getRouteSettingObjectId, valid only for the action timing held in
 * routeSettingActionTiming.
 */
private String routeSettingObjectId;
/**
 * Action timing the cached routeSettingObjectId was looked up with; a call with any other timing
 * forces a new query.
 */
private String routeSettingActionTiming;

	/**
	 * Every constructor hands its arguments unchanged to drBusinessObject.
	 */
	public drRoute(drContext context, BusinessObjectWithSelect busSelect) throws MatrixException, drApplicationException 
	{
		super(context, busSelect);
	}
	
	public drRoute(drContext context, String objectId) throws MatrixException
	{
		super(context, objectId);
	}

	public drRoute(drContext context, BusinessObject bo) throws MatrixException
	{
		super(context, bo);
	}

	public drRoute(drContext context, String type, String name, String revision, String vault) throws MatrixException
	{
		super(context, type, name, revision, vault);
	}

	public drRoute(drContext context, HashMap<String, String> attribsMap) throws drApplicationException 
	{
		super(context, attribsMap);
	}
	
	public drRoute(drContext context, drBusinessObject drBusObj) 
	{
		super(context, drBusObj);
	}
	
	/**
	 * Only constructor that sets a type, so createNewRoute can ask the object generator for a name
	 * by getType().
	 */
	public drRoute(drContext context) 
	{
		super(context);
		setType("Route");
	}
	
	/**
	 * Accessors below read and write attributes by attribute name through getValue and setValue,
	 * and pass on their drApplicationException.
	 */
	public String getOriginator() throws drApplicationException
	{
		return getValue("Originator");
	}
	
	public void setOriginator(String originator) throws drApplicationException
	{
		setValue("Originator", originator );
	}


	public String getCurrentRouteNode() throws drApplicationException
	{
		return getValue("Current Route Node");
	}
	
	public void setCurrentRouteNode(String currentRouteNode) throws drApplicationException
	{
		setValue("Current Route Node", currentRouteNode );
	}


	public String getRouteInstructions() throws drApplicationException
	{
		return getValue("Route Instructions");
	}
	
	public void setRouteInstructions(String instructions) throws drApplicationException
	{
		setValue("Route Instructions", instructions );
	}


	public String getRouteCompletionAction() throws drApplicationException
	{
		return getValue("Route Completion Action");
	}
	
	public void setRouteCompletionAction(String value) throws drApplicationException
	{
		setValue("Route Completion Action", value );
	}


	public String getRouteStatus() throws drApplicationException
	{
		return getValue("Route Status");
	}
	
	public void setRouteStatus(String value) throws drApplicationException
	{
		setValue("Route Status", value);
	}


	public String getCoOwners() throws drApplicationException
	{
		return getValue("Co-Owners");
	}
	
	public void setCoOwners(String coOwners) throws drApplicationException
	{
		setValue("Co-Owners", coOwners);
	}


	public String getSubRouteVisibility() throws drApplicationException
	{
		return getValue("Sub Route Visibility");
	}
	
	public void setSubRouteVisibility(String visibility) throws drApplicationException
	{
		setValue("Sub Route Visibility", visibility);
	}


	/**
	 * initRoute reads this value: 'All' and 'Organization' connect the current person, and any
	 * other value is passed to Route.routeWithScope as a scope id.
	 */
	public String getRestrictMembers() throws drApplicationException
	{
		return getValue("Restrict Members");
	}
	
	public void setRestrictMembers(String restrictMembers) throws drApplicationException
	{
		setValue("Restrict Members", restrictMembers);
	}


	public String getRouteBasePurpose() throws drApplicationException
	{
		return getValue("Route Base Purpose");
	}
	
	public void setRouteBasePurpose(String value) throws drApplicationException
	{
		setValue("Route Base Purpose", value);
	}


	public String getRestartUponTaskRejection() throws drApplicationException
	{
		return getValue("Restart Upon Task Rejection");
	}
	
	public void setRestartUponTaskRejection(String value) throws drApplicationException
	{
		setValue("Restart Upon Task Rejection", value);
	}

	
	public String getAutoStopOnRejection() throws drApplicationException
	{
		return getValue("Auto Stop On Rejection");
	}
	
	public void setAutoStopOnRejection(String value) throws drApplicationException
	{
		setValue("Auto Stop On Rejection", value);
	}
	
	/**
	 * Creates the route, connects the content objects and initialises it from the route template.
	 * If no route base state is supplied, the route base state and policy are not set on the content connections.
	 */
	public drRoute createNewRoute(String routeTemplateId,
							  String routeBasePurpose,
							  String routeMemebers,
							  String routeCompletionAction,
							  String autoStopOnRejection,
							  String routeBaseState,
							  ArrayList<String> contentIds) throws drApplicationException
	{
		// Get new route name
		log.debug("Creating new " + getType() + " getting new name from object generator");
		// The name comes from the object generator for the current type, so the type must already
		// be set, as the context-only constructor does.
		String newRouteName = drContext().findObjectGeneratorForTypeAndGetNextName(getType());
		setName(newRouteName);
		log.debug("New route name = " + newRouteName);

		// Null and empty inputs are treated alike and replaced by a default; the effective value
		// is written to the attribute, so getRouteBasePurpose later returns 'Standard' when none
		// was given.
		if(routeBasePurpose == null || routeBasePurpose.isEmpty())
		{
			log.debug("Route base purpose not set. Setting to default 'Standard'");
			routeBasePurpose = "Standard";
		}
		else
		{
			log.debug("Route base purpose = " + routeBasePurpose);
		}
		setRouteBasePurpose(routeBasePurpose);
		
		// An empty value becomes 'All', which sends initRoute down the person-connection branch
		// instead of the scoped one.
		if(routeMemebers == null || routeMemebers.isEmpty())
		{
			log.debug("Route restrict memebers not set. Setting to default 'All'");
			routeMemebers = "All";
		}
		else
		{
			log.debug("Route restrict members = " + routeMemebers);
		}
		setRestrictMembers(routeMemebers);
	
		if(routeCompletionAction == null || routeCompletionAction.isEmpty())
		{
			log.debug("Route completion action not set. Setting to default 'Standard'");
			routeCompletionAction = "Notify Route Owner";
		}
		else
		{
			log.debug("Route completion action = " + routeCompletionAction);
		}
		setRouteCompletionAction(routeCompletionAction);
	
		// Each default is written to the attribute, so the saved route always has a non-empty
		// value for these four settings.
		if(autoStopOnRejection == null || autoStopOnRejection.isEmpty())
		{
			log.debug("Route auto stop on rejection not set. Setting to default 'Immediate'");
			autoStopOnRejection = "Immediate";
		}
		else
		{
			log.debug("Route auto stop on rejection = " + autoStopOnRejection);
		}
		setAutoStopOnRejection(autoStopOnRejection);
	
		log.debug("Route template ID = " + routeTemplateId);
		log.debug("Setting route owner = " + drContext().getCurrentApplicationUserName());
		// Owner is the current application user and is set before the first save.
		setOwner(drContext().getCurrentApplicationUserName());
		log.debug("Saving " + getTNR());
		// The route is stored here, before any content connection or template processing touches
		// it.
		save();		

		drBusinessObject drContentObject;
		// Each content id is loaded and connected with one Object Route relationship; a load or
		// setup failure throws drApplicationException and stops the loop.
		for(String objId : contentIds)
		{
			try 
			{
				drContentObject = new drBusinessObject(drContext(), objId);
			} 
			catch (MatrixException e) 
			{
				throw new drApplicationException("Problem occured getting content object with ID " + objId + ": " + e.getMessage(), e);	
			}
			log.debug("Connecting route content for " + getTNR() + " to " + drContentObject.getTNR() + " using relationship Object Route");
			drRelationshipObject drContentRelationshipObject = Connect(drContentObject, "Object Route", false);
			try
			{
				// The new connection is wrapped so its attributes can be set; the purpose is read
				// back from the route, so the default chosen above is used.
				drObjectRoute drObjectRoute = new drObjectRoute(drContext(), drContentRelationshipObject.getRelationship());
				log.debug("Setting Route Base Purpose on Object Route connection to " + getRouteBasePurpose());
				drObjectRoute.setRouteBasePurpose(getRouteBasePurpose());
				// Base state and base policy are set together as symbolic names, both taken from
				// the content object's own policy; with no state given, both stay unset.
				if(routeBaseState != null && !routeBaseState.isEmpty())
				{
					drPolicy policy = new drPolicy(drContext(), drContentObject.getPolicy());
					String symbolicStateName = policy.getStateSymbolicNameByName(routeBaseState);
					log.debug("Setting Route Base State to " + symbolicStateName);
					String symbolicPolicyName = drContext().getSymbolicNameForName(drContentObject.getPolicy(), drAdminTypesEnum.policy);
					log.debug("With Route Base State set setting the Route Base Policy to the policy of " + drContentObject.getTNR() + " = " + symbolicPolicyName);
					drObjectRoute.setRouteBasePolicy(symbolicPolicyName);
					drObjectRoute.setRouteBaseState(symbolicStateName);
				}
				// Writes the connection attributes set above in one update.
				drObjectRoute.Update();
			}
			catch (MatrixException e)
			{
				throw new drApplicationException("Problem occured setting up route " + e.getMessage(), e);
			}
		}
		
		// Init route
		initRoute(routeTemplateId);
		
		log.debug("Create route complete");
		return this;
	}
	

	/**
	 * Restrict Members must already be saved, since it is read back here to choose between scoped
	 * routing and a plain person connection.
	 */
	public void initRoute(String routeTemplateId) throws drApplicationException
	{
		// Scope id stays empty for 'All'; for any other value it carries the restrict-members
		// text, for example 'Organization' or a scope id.
		String sSelscopeId = "";
		String routeMemebers = getRestrictMembers();
		if (!routeMemebers.equals("All")) 
		{
			sSelscopeId = routeMemebers;
		}
		drRouteTemplate routeTemplate;
		try 
		{
			routeTemplate = new drRouteTemplate(drContext(), routeTemplateId);
		} 
		catch (MatrixException e) 
		{
			throw new drApplicationException("Problem occured getting route template using id " + routeTemplateId + ": " + e.getMessage(), e);
		}
		// Template checks run before anything is connected or changed on the route.
		routeTemplate.checksToUseRouteTemplateInRoute();

		// A value other than 'All' or 'Organization' is handed to Route.routeWithScope together
		// with the base purpose; otherwise the current person is connected through Project Route
		// if that person object exists.
		if (!routeMemebers.equals("All") && !routeMemebers.equals("Organization")) 
		{
			try
			{ 	
				Hashtable routeDetails = new Hashtable();
				if (getRouteBasePurpose() != null)
				{
					routeDetails.put("routeBasePurpose", getRouteBasePurpose());
				}
				Route.routeWithScope(drContext().context, sSelscopeId, getObjectID(), routeDetails);
			} 
			catch (Exception ranc) 
			{
				// Any failure, checked or unchecked, is rethrown carrying only its message.
				throw new drApplicationException(ranc.getMessage());
			}
		} 
		else 
		{
			drBusinessObject drPersonObject = drContext().getCurrentUserBusinessObject();
			if(drPersonObject.getExists())
			{
				Connect(drPersonObject, DomainObject.RELATIONSHIP_PROJECT_ROUTE, true);
			}
			else
			{
				log.debug("Person object for person " + drPersonObject.getName() + " does not exist. Unable to create connection " + DomainObject.RELATIONSHIP_PROJECT_ROUTE);
			}
		}
		setOriginator(drContext().getLoggedInUser());
		// Restrict Members is rewritten with the scope id only when that id is non-empty, so 'All'
		// is left as is and other values are written back unchanged.
		if (null != sSelscopeId && !sSelscopeId.equals("")) 
		{
			setRestrictMembers(sSelscopeId);
		}
		// Saves originator and restrict members before the template connection is made.
		save();
		try 
		{
			// Links the route to the template it was built from; getRouteTemplateId reads this
			// link back.
			Connect(routeTemplate, DomainObject.RELATIONSHIP_INITIATING_ROUTE_TEMPLATE, true);
		} 
		catch (Exception ex) 
		{
			throw new drApplicationException("Failed to create " + DomainObject.RELATIONSHIP_INITIATING_ROUTE_TEMPLATE + " from " + getTNR() + " to " + routeTemplate.getTNR() + ": " + ex.getMessage(), ex);
		}
		String sGroupType = PropertyUtil.getSchemaProperty("type_Group");
		// Template route nodes may point to a person, a route task user or a group object.
		Pattern typePattern = new Pattern(DomainObject.TYPE_PERSON);
		typePattern.addPattern(DomainObject.TYPE_ROUTE_TASK_USER);
		typePattern.addPattern(sGroupType);

		drRelationshipObjects templateRouteNodesList;
		try 
		{
			templateRouteNodesList = routeTemplate.getRelatedBusinessObjects(typePattern.getPattern(), DomainObject.RELATIONSHIP_ROUTE_NODE);
		} 
		catch (MatrixException ex) 
		{
			throw new drApplicationException("Problem occured getting template route nodes from " + routeTemplate.getTNR() + ": " + ex.getMessage(), ex);
		}
		AccessUtil accessUtility;
		try 
		{
			accessUtility = new AccessUtil();
		} 
		catch (Exception ex) 
		{
			throw new drApplicationException("Problem occured creation AccessUtil instance: " + ex.getMessage(), ex);
		}
		// For each template node, the same target is connected to the route with a new Route Node,
		// the template node's attributes are copied onto it, and for person or route task user
		// targets the template's grant for that grantee is mapped to one access level.
		for (drRelationshipObject templateRouteNodeRelObject : templateRouteNodesList) 
		{
			// Only Route Node relationships are processed; any other relationship type in the
			// result is skipped.
			if (templateRouteNodeRelObject.getType().equals(DomainObject.RELATIONSHIP_ROUTE_NODE)) 
			{
				drRouteNode routeNodeTemplate;
				try 
				{
					routeNodeTemplate = new drRouteNode(drContext(), templateRouteNodeRelObject.getRelationship());
				} 
				catch (MatrixException ex) 
				{
					throw new drApplicationException("Problem occured creating route node template instance: " + ex.getMessage(), ex);
				}
				drBusinessObject drPersonObject = routeNodeTemplate.getTargetBusinessObject();
				if (drPersonObject != null) 
				{
					drRelationshipObject relationShipRouteNode;
					try 
					{
						relationShipRouteNode = Connect(drPersonObject, DomainObject.RELATIONSHIP_ROUTE_NODE, true, false);
					} 
					catch (Exception ex) 
					{
						throw new drApplicationException("Failed to create " + DomainObject.RELATIONSHIP_ROUTE_NODE + " from " + getTNR() + " to " + drPersonObject.getTNR() + ": " + ex.getMessage(), ex);
					}
					drRouteNode routeNode;
					try 
					{
						routeNode = new drRouteNode(drContext(), relationShipRouteNode.getRelationship());
					} 
					catch (MatrixException ex) 
					{
						throw new drApplicationException("Problem occured creating route node instance: " + ex.getMessage(), ex);
					}
					// Attributes are copied before Update, so the new node is written with the
					// template's values.
					routeNode.copyAttributeValues(routeNodeTemplate);
					try 
					{
						routeNode.Update();
					} 
					catch (MatrixException ex) 
					{
						throw new drApplicationException("Problem occured updating route node: " + ex.getMessage(), ex);
					}
					// Group targets are connected as nodes but get no access entry.
					if (DomainObject.TYPE_PERSON.equals(drPersonObject.getType()) || DomainObject.TYPE_ROUTE_TASK_USER.equals(drPersonObject.getType())) 
					{
						String nodeName = drPersonObject.getName();
						if (DomainObject.TYPE_ROUTE_TASK_USER.equals(drPersonObject.getType())) 
						{
							// For a route task user the grantee is the name behind the template
							// node's symbolic task user, not the target object's name.
							nodeName = drContext().getNameFromSymbolicName(routeNodeTemplate.getRouteTaskUser());
						}
						try 
						{
							drAccess existingAccess = routeTemplate.getAccessForGranteeGrantor(nodeName, "Route Access Grantor");
							// With no grant under 'Route Access Grantor' on the template, no entry
							// is added for this node.
							if(existingAccess != null)
							{
								Access access = existingAccess.createAccessObject();
								// The first match wins, in the order add-remove, remove, add,
								// read-write, with read as the fallback; an access that passes
								// both the add-remove and the add check therefore yields
								// add-remove.
								if(AccessUtil.hasAddRemoveAccess(access))
								{
									accessUtility.setAccess(nodeName, "Route Access Grantor", accessUtility.getAddRemoveAccess());
								}
								else if(AccessUtil.hasRemoveAccess(access))
								{
									accessUtility.setAccess(nodeName, "Route Access Grantor", accessUtility.getRemoveAccess());
								}
								else if(AccessUtil.hasAddAccess(access))
								{
									accessUtility.setAccess(nodeName, "Route Access Grantor", accessUtility.getAddAccess());
								}
								else if(AccessUtil.hasReadWriteAccess(access))
								{
									accessUtility.setAccess(nodeName, "Route Access Grantor", accessUtility.getReadWriteAccess());
								}
								else
								{
									accessUtility.setAccess(nodeName, "Route Access Grantor", accessUtility.getReadAccess());
								}
							}
						} 
						catch (Exception ex) 
						{
							throw new drApplicationException("Problem occured getting and setting access rules for route :" + ex.getMessage(), ex);
						}
					}
				}
			}
		}
		// All collected entries are granted on the route in one call under the same grantor, and
		// only when at least one entry exists.
		if(accessUtility.getAccessList().size() > 0)
		{
			drContext().grantAccess(accessUtility.getAccessList(), this, "Route Access Grantor", true);
		}
	}

	/**
	 * Moves a node to another person: a new Route Node is connected from the route to that person,
	 * the old node's attributes are copied onto it, the node id is set to the new connection's own
	 * id and the route task user is cleared. The old node is deleted only after the new one is
	 * updated, and any MatrixException is wrapped.
	 */
	public void reassignNodeToPerson(String nodeID, String personID) throws drApplicationException
	{
		try
		{
			drRouteNode oldRouteNode = new drRouteNode(drContext(), nodeID);
			drBusinessObject userBo = new drBusinessObject(drContext(), personID);
			drRelationshipObject drRel = Connect(userBo, "Route Node", false);
			drRouteNode newNode = new drRouteNode(drContext(), drRel.getRelationship());
			newNode.copyAttributeValues(oldRouteNode);
			newNode.setRouteNodeID(newNode.getObjectID());
			newNode.setRouteTaskUser("");
			newNode.Update();
			oldRouteNode.Delete();
		}
		catch (MatrixException e)
		{
			throw new drApplicationException("Problem occured reassigning node to person: " + e.getMessage(), e);
		}
	}


	/**
	 * Due dates are written before promotion, so offsets count from the moment the route is
	 * started.
	 */
	public void startRoute() throws drApplicationException
	{
		updateScheduledCompletionDate();
		promote();
	}

	private void updateScheduledCompletionDate() throws drApplicationException
	{
		try
		{
			// Selectables read for each task, of which setDueDatesFromOffset uses only the
			// connection id and the due-date offset.
			DomainObject routeObj = DomainObject.newInstance(drContext().context, getObjectID());
			String OFFSET_FROM_ROUTE_START_DATE = "Route Start Date";
			String OFFSET_FROM_TASK_CREATE_DATE = "Task Create Date";
			StringList selectable = new StringList();
			selectable.add("attribute[" + DomainConstants.ATTRIBUTE_DUEDATE_OFFSET + "]");
			selectable.add("attribute[" + DomainConstants.ATTRIBUTE_DATE_OFFSET_FROM + "]");
			selectable.add("id[connection]");
			selectable.add("attribute[" + DomainConstants.ATTRIBUTE_ASSIGNEE_SET_DUEDATE + "]");
			selectable.add(Route.SELECT_TITLE);
			selectable.add(Route.SELECT_SCHEDULED_COMPLETION_DATE);
			selectable.add("attribute[" + DomainObject.ATTRIBUTE_ROUTE_SEQUENCE + "]");

			String whereClause = "";
			StringBuilder sb = new StringBuilder();
			// The filter joins three conditions: a non-empty due-date offset, an offset origin of
			// 'Route Start Date', and route sequence 1, with && between the first two and ||
			// before the third.
			sb.append("(attribute[" + DomainConstants.ATTRIBUTE_DUEDATE_OFFSET + "] !~~ \"\")");
			sb.append(" && (attribute[" + DomainConstants.ATTRIBUTE_DATE_OFFSET_FROM + "] ~~ \"" + OFFSET_FROM_ROUTE_START_DATE + "\")");
			sb.append(" || (attribute[" + DomainObject.ATTRIBUTE_ROUTE_SEQUENCE + "] == \"1\")");
			whereClause = sb.toString();

			MapList routeFirstOrderOffsetList = Route.getFirstOrderOffsetTasks(drContext().context, routeObj, selectable, whereClause);
			
			setDueDatesFromOffset(drContext().context, routeFirstOrderOffsetList);
		
		}
		catch (drApplicationException e)
		{
			// drApplicationException passes through unchanged; any other exception is wrapped with
			// the same message prefix.
			throw e;
		} 
		catch (MatrixException e)
		{
			throw new drApplicationException("Problem occured updating Scheduled Completion Date to route task: " + e.getMessage(), e);
		}
		catch (Exception e)
		{
			throw new drApplicationException("Problem occured updating Scheduled Completion Date to route task: " + e.getMessage(), e);
		}
	}

	/**
	 * Each selected task gets a Scheduled Completion Date of now plus its offset in days,
	 * formatted in the input date format with a US locale; for example an offset of '3' at start
	 * time D gives D plus three days at the same time of day.
	 */
	private void setDueDatesFromOffset(Context context, MapList routeFirstOrderOffsetList) throws drApplicationException
	{
	
		AttributeList taskAttributeList = new AttributeList();
        GregorianCalendar promotedDate = new GregorianCalendar();
        GregorianCalendar dueDate = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat(eMatrixDateFormat.getInputDateFormat(), Locale.US);
        Iterator itr = routeFirstOrderOffsetList.iterator();
        // The start point is the current moment; each task begins from a fresh clone of it, so
        // offsets from earlier tasks do not add up.
        promotedDate.setTime(new Date(promotedDate.getTime().getTime()));
        String str_newDueDate = "";
        String str_relId = "";
        String str_duedate = "";
        Map m = null;
        Relationship rel_rtn = null;
        Attribute dateAttribute = null;
        while (itr.hasNext())
        {
            dueDate = (GregorianCalendar)promotedDate.clone();
            m = (Map)itr.next();
            str_relId = (String)m.get("id[connection]");
            str_duedate = (String)m.get("attribute[" + DomainConstants.ATTRIBUTE_DUEDATE_OFFSET + "]");
            // Tasks without an offset, such as sequence-1 tasks matched only by their sequence,
            // are skipped.
            if (str_duedate == null || str_duedate.isEmpty())
            {
                continue;
            }
            rel_rtn = new Relationship(str_relId);
            // The offset must parse as an integer and may be negative; a non-numeric value throws
            // NumberFormatException, which the caller wraps in drApplicationException.
            dueDate.add(Calendar.DATE, Integer.parseInt(str_duedate));
            str_newDueDate = sdf.format(dueDate.getTime());
            dateAttribute = new Attribute(new AttributeType(DomainObject.ATTRIBUTE_SCHEDULED_COMPLETION_DATE), str_newDueDate);
            taskAttributeList.add(dateAttribute);
            try {
                // Attributes are written under a pushed context, and popContext in the finally
                // block restores the user context even when the write fails.
                ContextUtil.pushContext(context);
                try {
                    rel_rtn.setAttributes(context, taskAttributeList);
                } finally {
                    ContextUtil.popContext(context);
                }
            } catch (Exception e) {
                throw new drApplicationException("Problem occured updating Scheduled Completion Date from offset to route task: " + e.getMessage(), e);
            }
        }
	}
	
	/**
	 * Promotes the underlying business object with the caller's context and wraps MatrixException
	 * with the route's TNR.
	 */
	@Override
	public void promote() throws drApplicationException
	{
		try 
		{
			getBusinessObject().promote(drContext().context);
		} 
		catch (MatrixException mex) 
		{
			throw new drApplicationException("Failed to promote " + getTNR() + ": " + mex.getMessage(), mex);
		}
	}

	public drRelationshipObjects getContentObjects() throws drApplicationException
	{
		// The '*' wildcard matches content objects of every type.
		return getContentObjects("*");
	}
	
	/**
	 * Returns the objects connected to this route through Object Route, filtered by the given type
	 * pattern; drApplicationException is rethrown unchanged and other exceptions are wrapped.
	 */
	public drRelationshipObjects getContentObjects(String types) throws drApplicationException
	{
		drRelationshipObjects contentRelObjs = new drRelationshipObjects();
		
		try
		{
			contentRelObjs = getRelatedBusinessObjects(types, DomainConstants.RELATIONSHIP_OBJECT_ROUTE, "", "", true, false);
		} 
		catch (drApplicationException drEx)
		{
			throw drEx;
		}
		catch (MatrixException mex)
		{
			throw new drApplicationException("Failed to get content objects" + mex.getMessage(), mex);
		}
		catch (Exception e)
		{
			throw new drApplicationException("Failed to get content objects" + e.getMessage(), e);
		}
		return contentRelObjs;
	}

	/**
	 * Selects the target of each Route Node whose Title equals the given title; the title is
	 * escaped for MQL and its quotes are escaped again because the whole selectable sits inside
	 * double quotes. The raw dump text is returned, empty when no node matches.
	 */
	public String getTaskId(String taskTitle) throws drApplicationException
	{
		String id = "";
		try
		{
			id = drContext().getResultFromMQLCommand("escape print bus " + getObjectID() +
																	" select \"from[" + DomainConstants.RELATIONSHIP_ROUTE_NODE + "|attribute[" + DomainConstants.ATTRIBUTE_TITLE + "]==\\\"" + drUsefulFunctions.createEscapedStringForMql(taskTitle) + "\\\"].to.id\" dump");
		}
		catch (drApplicationException drEx)
		{
			throw drEx;
		}
		catch (Exception ex) 
		{
			throw new drApplicationException("Failed to get Task ID :" + ex.getMessage(), ex);
		}
		return id;
	}
	
	/**
	 * Reads the Initiating Route Template link made in initRoute and returns the raw dump text.
	 */
	public String getRouteTemplateId() throws drApplicationException
	{
		String id = "";
		try
		{
			id = drContext().getResultFromMQLCommand("print bus " + getObjectID() +
																	" select from[" + DomainConstants.RELATIONSHIP_INITIATING_ROUTE_TEMPLATE + "].to.id dump");
		}
		catch (drApplicationException drEx)
		{
			throw drEx;
		}
		catch (Exception ex) 
		{
			throw new drApplicationException("Failed to get Route Template ID :" + ex.getMessage(), ex);
		}
		return id;
	}
	
	/**
	 * Queries the template's route setting relationships whose response is 'Start' and whose
	 * action timing matches. The query runs again when nothing is cached, when the cached value is
	 * empty or when the timing differs; for example 'Before' then 'Before' queries once, and a
	 * later 'After' queries again and replaces the cache. An empty result is never reused.
	 */
	public String getRouteSettingObjectId(String actionTiming) throws drApplicationException, MatrixException
	{
		if(routeSettingObjectId == null || routeSettingObjectId.isEmpty() || !Objects.equals(actionTiming, routeSettingActionTiming))
		{
			String mqlCommand = "print bus " + getRouteTemplateId() + 
								" select from[" + drRouteUtil.RELATIONSHIP_DRLTOOLS_ROUTE_SETTING_RELATIONSHIP + 
								"|(attribute[" + drRouteUtil.ATTRIBUTE_DRL_ROUTE_RESPONSE + "]=='Start' && attribute[" + drRouteUtil.ATTRIBUTE_DRL_ROUTE_ACTION_TIMING + "]=='" + actionTiming + "')].to.id dump";
			routeSettingObjectId = drContext().getResultFromMQLCommand(mqlCommand);
			routeSettingActionTiming = actionTiming;
		}
		return routeSettingObjectId;
	}
}
