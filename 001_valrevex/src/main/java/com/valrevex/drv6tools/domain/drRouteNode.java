/*
 * Wraps a route node relationship and exposes its attributes as typed getters and setters, each
 * passing a fixed attribute name to the inherited getValue, setValue, getValueAsDate or
 * getValueAsBoolean. Every constructor only forwards its arguments to drRelationshipObject, so how
 * the relationship is found, expanded or selected is decided there. Most attributes travel as
 * plain strings with no parsing or checks in this class. The two completion dates are read as Date
 * and the delegation flag as Boolean, which is why those getters also declare ParseException or
 * MatrixException. A caller builds a node through one of the constructors, then reads or writes
 * attributes by name through the accessors.
 */
package com.valrevex.drv6tools.domain;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;

/**
 * Declares no fields of its own; all state lives in the inherited relationship object.
 */
public class drRouteNode
  extends drRelationshipObject
{

  /**
   * Takes the relationship type, the target id, a direction given as a String, an expand level and
   * select maps for objects and relationships. All of them are forwarded unchanged. Unlike the
   * other forms, the direction here is a String rather than drRelationshipDirectionEnum.
   */
  public drRouteNode(drContext drContextObj, drBusinessObject sourceObject, String relationshipType, String targetObjectID,
                     String direction, String expandLevel, HashMap<String, String> hmObjectSelect,
                     HashMap<String, String> hmRelSelect)
    throws drApplicationException
  {
    super(drContextObj, sourceObject, relationshipType, targetObjectID, direction, expandLevel, hmObjectSelect, hmRelSelect);
  }

  /**
   * Builds the node from rows already fetched with selects, so the caller supplies both the
   * relationship row and the target object row.
   */
  public drRouteNode(drContext drContextObj, drBusinessObject sourceObject, RelationshipWithSelect relationshipWithSelectObj,
                     BusinessObjectWithSelect targetObjectWithSelect, drRelationshipObject.drRelationshipDirectionEnum relDirectionEnum)
    throws MatrixException, drApplicationException
  {
    super(drContextObj, sourceObject, relationshipWithSelectObj, targetObjectWithSelect, relDirectionEnum);
  }

  /**
   * Names the node by its relationship id and target id. The source end is passed as an already
   * built drBusinessObject.
   */
  public drRouteNode(drContext drContextObj, drBusinessObject sourceObject, String relationShipID, String targetObjectID,
                     drRelationshipObject.drRelationshipDirectionEnum relDirectionEnum)
    throws MatrixException, drApplicationException
  {
    super(drContextObj, sourceObject, relationShipID, targetObjectID, relDirectionEnum);
  }

  /**
   * Same identification as the form above, but the source end is given only by its object id.
   */
  public drRouteNode(drContext drContextObj, String sourceObjectID, String relationShipID, String targetObjectID, drRelationshipObject.drRelationshipDirectionEnum relDirectionEnum)
    throws MatrixException, drApplicationException
  {
    super(drContextObj, sourceObjectID, relationShipID, targetObjectID, relDirectionEnum);
  }

  /**
   * Wraps an existing Relationship. No direction is passed in this form.
   */
  public drRouteNode(drContext drContextObj, Relationship relationship)
    throws MatrixException
  {
    super(drContextObj, relationship);
  }

  /**
   * Only the relationship id and a direction are given; neither end object is passed.
   */
  public drRouteNode(drContext drContextObj, String relationshipID, drRelationshipObject.drRelationshipDirectionEnum relDirectionEnum)
    throws MatrixException
  {
    super(drContextObj, relationshipID, relDirectionEnum);
  }

  public drRouteNode(drContext drContextObj, String relationshipID)
    throws MatrixException
  {
    super(drContextObj, relationshipID);
  }

  /**
   * Takes the ids bundled in drRelationshipIDsOnly together with an explicit direction. The form
   * below takes the same ids without one.
   */
  public drRouteNode(drContext drContextObj, drRelationshipIDsOnly relationshipIDsOnly, drRelationshipObject.drRelationshipDirectionEnum relDirectionEnum)
    throws MatrixException, drApplicationException
  {
    super(drContextObj, relationshipIDsOnly, relDirectionEnum);
  }

  public drRouteNode(drContext drContextObj, drRelationshipIDsOnly relationshipIDsOnly)
    throws MatrixException, drApplicationException
  {
    super(drContextObj, relationshipIDsOnly);
  }

  /**
   * Passes only the context, so nothing identifying a relationship is set at construction.
   */
  public drRouteNode(drContext drContextObj)
  {
    super(drContextObj);
  }

  /**
   * Each getter and setter pair from here on passes one literal attribute name to the inherited
   * accessors. A misspelt name compiles without error, so each literal must match the attribute
   * name exactly.
   */
  public String getComments()
    throws drApplicationException
  {
    return getValue("Comments");
  }

  public void setComments(String sValue)
    throws drApplicationException
  {
    setValue("Comments", sValue);
  }

  public String getReviewersComments()
    throws drApplicationException
  {
    return getValue("Reviewers Comments");
  }

  public void setReviewersComments(String sValue)
    throws drApplicationException
  {
    setValue("Reviewers Comments", sValue);
  }

  public String getAssigneeSetDueDate()
    throws drApplicationException
  {
    // The assignee due date and the two offset attributes below are kept as raw strings; no date
    // arithmetic or validation happens in this class.
    return getValue("Assignee Set Due Date");
  }

  public void setAssigneeSetDueDate(String sValue)
    throws drApplicationException
  {
    setValue("Assignee Set Due Date", sValue);
  }

  public String getDateOffsetFrom()
    throws drApplicationException
  {
    return getValue("Date Offset From");
  }

  public void setDateOffsetFrom(String sValue)
    throws drApplicationException
  {
    setValue("Date Offset From", sValue);
  }

  public String getDueDateOffset()
    throws drApplicationException
  {
    return getValue("Due Date Offset");
  }

  public void setDueDateOffset(String sValue)
    throws drApplicationException
  {
    setValue("Due Date Offset", sValue);
  }

  public String getReviewCommentsNeeded()
    throws drApplicationException
  {
    return getValue("Review Comments Needed");
  }

  public void setReviewCommentsNeeded(String sValue)
    throws drApplicationException
  {
    setValue("Review Comments Needed", sValue);
  }

  public String getReviewTask()
    throws drApplicationException
  {
    return getValue("Review Task");
  }

  public void setReviewTask(String sValue)
    throws drApplicationException
  {
    setValue("Review Task", sValue);
  }

  public String getTemplateTask()
    throws drApplicationException
  {
    return getValue("Template Task");
  }

  public void setTemplateTask(String sValue)
    throws drApplicationException
  {
    setValue("Template Task", sValue);
  }

  public String getChangeStateOnReject()
    throws drApplicationException
  {
    return getValue("Change State On Reject");
  }

  public void setChangeStateOnReject(String sValue)
    throws drApplicationException
  {
    setValue("Change State On Reject", sValue);
  }

  public String getPromoteOnComplete()
    throws drApplicationException
  {
    return getValue("Promote On Complete");
  }

  public void setPromoteOnComplete(String sValue)
    throws drApplicationException
  {
    setValue("Promote On Complete", sValue);
  }

  public String getPromoteOnState()
    throws drApplicationException
  {
    return getValue("Promote On State");
  }

  public void setPromoteOnState(String sValue)
    throws drApplicationException
  {
    setValue("Promote On State", sValue);
  }

  public String getTitle()
    throws drApplicationException
  {
    return getValue("Title");
  }

  public void setTitle(String sValue)
    throws drApplicationException
  {
    setValue("Title", sValue);
  }

  public Date getActualCompletionDate()
    throws drApplicationException, ParseException
  {
    // getValueAsDate turns the stored text into a Date; text it cannot parse reaches the caller as
    // ParseException.
    return getValueAsDate("Actual Completion Date");
  }

  public void setActualCompletionDate(Date sValue)
    throws drApplicationException
  {
    // Uses the Date overload of setValue, so how the date is written as text is decided there
    // rather than here.
    setValue("Actual Completion Date", sValue);
  }

  public String getApprovalStatus()
    throws drApplicationException
  {
    return getValue("Approval Status");
  }

  public void setApprovalStatus(String sValue)
    throws drApplicationException
  {
    setValue("Approval Status", sValue);
  }

  public String getRouteAction()
    throws drApplicationException
  {
    return getValue("Route Action");
  }

  public void setRouteAction(String sValue)
    throws drApplicationException
  {
    setValue("Route Action", sValue);
  }

  public String getRouteBranch()
    throws drApplicationException
  {
    return getValue("Route Branch");
  }

  public void setRouteBranch(String sValue)
    throws drApplicationException
  {
    setValue("Route Branch", sValue);
  }

  public String getRouteInstructions()
    throws drApplicationException
  {
    return getValue("Route Instructions");
  }

  public void setRouteInstructions(String sValue)
    throws drApplicationException
  {
    setValue("Route Instructions", sValue);
  }

  public String getRouteSequence()
    throws drApplicationException
  {
    // Route Sequence comes back as a string; a caller that orders nodes by it must parse it to a
    // number itself.
    return getValue("Route Sequence");
  }

  public void setRouteSequence(String sValue)
    throws drApplicationException
  {
    setValue("Route Sequence", sValue);
  }

  public Date getScheduledCompletionDate()
    throws drApplicationException, ParseException
  {
    // Read the same way as the actual completion date, and it can raise the same ParseException.
    return getValueAsDate("Scheduled Completion Date");
  }

  public void setScheduledCompletionDate(Date sValue)
    throws drApplicationException
  {
    setValue("Scheduled Completion Date", sValue);
  }

  public String getApproversResponsibility()
    throws drApplicationException
  {
    return getValue("Approvers Responsibility");
  }

  public void setApproversResponsibility(String sValue)
    throws drApplicationException
  {
    setValue("Approvers Responsibility", sValue);
  }

  public String getRouteNodeID()
    throws drApplicationException
  {
    // Reads the node id stored as an attribute, which is separate from the relationship id taken
    // by the constructors.
    return getValue("Route Node ID");
  }

  public void setRouteNodeID(String sValue)
    throws drApplicationException
  {
    setValue("Route Node ID", sValue);
  }

  public String getTaskRequirement()
    throws drApplicationException
  {
    return getValue("Task Requirement");
  }

  public void setTaskRequirement(String sValue)
    throws drApplicationException
  {
    setValue("Task Requirement", sValue);
  }

  public Boolean getAllowDelegation()
    throws drApplicationException, MatrixException
  {
    // getValueAsBoolean converts the stored text to a Boolean and can also raise MatrixException.
    return getValueAsBoolean("Allow Delegation");
  }

  public void setAllowDelegation(Boolean sValue)
    throws drApplicationException
  {
    // Unboxes the argument before the call, so passing null throws NullPointerException before
    // anything is written.
    setValue("Allow Delegation", sValue.booleanValue());
  }

  public String getParallelNodeProcessionRule()
    throws drApplicationException
  {
    return getValue("Parallel Node Procession Rule");
  }

  public void setParallelNodeProcessionRule(String sValue)
    throws drApplicationException
  {
    setValue("Parallel Node Procession Rule", sValue);
  }

  public String getRouteTaskUser()
    throws drApplicationException
  {
    return getValue("Route Task User");
  }

  public void setRouteTaskUser(String sValue)
    throws drApplicationException
  {
    setValue("Route Task User", sValue);
  }

  public String getRouteTaskUserCompany()
    throws drApplicationException
  {
    return getValue("Route Task User Company");
  }

  public void setRouteTaskUserCompany(String sValue)
    throws drApplicationException
  {
    setValue("Route Task User Company", sValue);
  }


}
