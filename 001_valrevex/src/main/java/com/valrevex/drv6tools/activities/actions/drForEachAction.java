/*
 * Runs its child actions once for each object found related to the current run-on object.
 * getRelatedObjects picks the source: with routeContent set it hands off to getRouteContent;
 * otherwise it runs the MQL query built and parsed from the query setting and reads an object id,
 * and for expand queries a relationship id, from each pipe-separated result line. Every candidate
 * must pass checkMatchingType against the configured types before runChildActions receives it.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.matrixone.apps.domain.DomainConstants;

import java.util.ArrayList;
import java.util.Arrays;

import matrix.util.MatrixException;

public class drForEachAction extends drBaseAction {

	/**
	 * Type names an object must be a kind of; an empty list lets every object through.
	 */
	private ArrayList<String> types;
	private drQuerySetting querySetting;
	/**
	 * When true, related objects come from route content and the query setting is not used.
	 */
	private boolean routeContent;

	public drForEachAction(drActionActivity actionActivity, drForEachSetting setting) {
		super(actionActivity, setting);
		setTypes(setting.getTypes());
		setQuerySetting(setting.getQuerySetting());
		setRouteContent(setting.isRouteContent());

		actionType = drActionTypeEnum.Action;
	}

	/**
	 * No work of its own beyond the base call; the objects are gathered and processed in
	 * runChildActions.
	 */
	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject) throws drApplicationException {
		super.runThisAction(runOnObject);

		return true;
	}

	/**
	 * Runs every child action on each related object in turn. The result stays Passed unless a
	 * child returns FailAndContinue, which is remembered while the loops go on; FailAndStop
	 * returns at once. Example: with objects O1, O2 and children A, B, if A on O1 gives
	 * FailAndContinue and B on O1 gives FailAndStop, O2 never runs and FailAndStop is returned.
	 */
	@Override
	drActionResultEnum runChildActions(drActionResultObject resultObject, drToolsRunOnObject runOnObject)
			throws drApplicationException {
		drActionResultEnum retCode = drActionResultEnum.Passed;
		ArrayList<drToolsRunOnObject> toolsRunOnObjects = getRelatedObjects(runOnObject);
		for (drToolsRunOnObject toolsRunOnObject : toolsRunOnObjects) {
			for (drBaseAction childAction : getChildActions()) {
				drActionResultEnum result = childAction.runAction(resultObject, toolsRunOnObject);
				switch (result) {
				case FailAndStop:
					log.debug(childAction.getName() + " action returned Fail and Stop, stopping process");
					retCode = result;
					return retCode;
				case FailAndContinue:
					retCode = result;
					break;
				default:
					break;
				}
			}
		}
		return retCode;

	}

	/**
	 * A current object of type Route is expanded over Object Route; any other object falls back to
	 * the emxTableRowId request parameter, and a missing or empty parameter gives an empty list.
	 */
	private ArrayList<drToolsRunOnObject> getRouteContent(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		log.debug("Getting route content");
		ArrayList<drToolsRunOnObject> toolsRunOnObjects = new ArrayList<>();

		try {
			drBusinessObject currentObject = runOnObject.getCurrentObject();
			if (currentObject != null && "Route".equals(currentObject.getType())) {
				log.debug("Current object is route type. Getting content using 'Object Route' relationship");
				drRelationshipObjects relatedObjects = currentObject.getRelatedBusinessObjects("",
						DomainConstants.RELATIONSHIP_OBJECT_ROUTE);
				for (drRelationshipObject relatedObject : relatedObjects) {
					// the content is the far end of the expansion from the route (getFromObject of an
					// expanded relationship gives the route itself)
					drBusinessObject busObject = relatedObject.getTargetBusinessObject();
					if (checkMatchingType(busObject)) {
						// The relationship and its two ends are passed on so child actions can
						// work with the connection as well as the content object.
						drToolsRunOnObject depedantRunOnObject = new drToolsRunOnObject(getActionActivity(),
								runOnObject.getCurrentObject(), busObject, relatedObject, relatedObject.getToObject(),
								relatedObject.getFromObject());
						toolsRunOnObjects.add(depedantRunOnObject);
					}
				}
			} else {
				log.debug("Current object is not route type. Getting content ids using drContent param map using "
						+ "emxTableRowId key");
				String emxTableRowId = getActionActivity().drContext().getRequestParameterValue("emxTableRowId");
				if (emxTableRowId != null && !emxTableRowId.isEmpty()) {
					log.debug("Preparing content list using the selected documents " + emxTableRowId);
					ArrayList<String> values = new ArrayList<>();

					// Each comma-separated value is used directly as an object id: "id1,id2"
					// yields two candidate objects.
					values.addAll(Arrays.asList(emxTableRowId.split(",")));
					log.debug("Content list prepared " + values);

					for (String value : values) {
						drBusinessObject busObject = new drBusinessObject(getActionActivity().drContext(), value);
						if (checkMatchingType(busObject)) {
							drToolsRunOnObject depedantRunOnObject = new drToolsRunOnObject(getActionActivity(),
									runOnObject.getCurrentObject(), busObject, null, null, null);
							toolsRunOnObjects.add(depedantRunOnObject);
						}
					}
				}
			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured getting route content. Error : " + ex.getMessage(), ex);
		}
		log.debug("Found total route content : " + toolsRunOnObjects.size());
		return toolsRunOnObjects;
	}

	/**
	 * Returns route content early when routeContent is set. Otherwise the query text is resolved
	 * against the current run-on object; an empty resolved query, or an MQL call returning no
	 * lines, gives an empty list. Any exception is wrapped in a drApplicationException.
	 */
	private ArrayList<drToolsRunOnObject> getRelatedObjects(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		ArrayList<drToolsRunOnObject> toolsRunOnObjects = new ArrayList<>();
		try {
			if (isRouteContent()) {
				return getRouteContent(runOnObject);
			}

			drQuerySetting querySetting = getQuerySetting();
			String query = querySetting.buildExpandQuery();

			String parsedQuery = getActionActivity().drContext().parseText(query, runOnObject);
			log.info("Checking in database using '" + parsedQuery + "' query.");

			if (!parsedQuery.isEmpty()) {
				ArrayList<String> mqlResults = getActionActivity().drContext()
						.getResultFromMQLCommandAsList(parsedQuery);

				String objectId = "";
				String relId = "";
				if (mqlResults != null && !mqlResults.isEmpty()) {
					for (String line : mqlResults) {
						if (line != null && !line.isEmpty()) {
							ArrayList<String> values = new ArrayList<>();
							// The pipe is escaped because split takes a regular expression; a line
							// "a|b|c" becomes [a, b, c], and the query setting picks the id
							// columns from that list.
							String[] splitLine = line.split("\\|");
							values.addAll(Arrays.asList(splitLine));
							objectId = querySetting.getObjectId(values);

							// A line without a valid object id is logged and skipped rather than
							// failing the action.
							if (!drUsefulFunctions.isObjectID(objectId)) {
								log.info("Object id is invalid. Please check objectIdIndex in setting. ID = "
										+ objectId);
								continue;
							}

							drRelationshipObject relObject = null;
							drBusinessObject toObject = null;
							drBusinessObject fromObject = null;
							// Relationship details are filled only for expand queries that give a
							// relationship id; otherwise they stay null.
							if (querySetting.isExpandQuery()) {
								relId = querySetting.getRelationshipId(values);
								if (relId != null && !relId.isEmpty()) {
									relObject = new drRelationshipObject(getActionActivity().drContext(), relId);
									toObject = relObject.getToObject();
									fromObject = relObject.getFromObject();
								}
							}

							drBusinessObject busObject = new drBusinessObject(getActionActivity().drContext(),
									objectId);
							if (checkMatchingType(busObject)) {
								drToolsRunOnObject depedantRunOnObject = new drToolsRunOnObject(getActionActivity(),
										runOnObject.getCurrentObject(), busObject, relObject, toObject, fromObject);
								toolsRunOnObjects.add(depedantRunOnObject);
							}
						}
					}
				}
			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred getting related objects. " + ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new drApplicationException("Problem occurred getting related objects. " + ex.getMessage(), ex);
		}
		log.info("Found total " + toolsRunOnObjects.size() + " related objects.");
		return toolsRunOnObjects;
	}

	/**
	 * Returns true at once when no types are configured. Otherwise one MQL print per type asks
	 * whether the object is a kind of it, stopping at the first TRUE, compared without case.
	 * Example: types [Document, Part] and an object whose type derives from Part give FALSE then
	 * TRUE, so two calls and a match.
	 */
	private boolean checkMatchingType(drBusinessObject busObject) throws drApplicationException {
		boolean matchFound = false;
		try {
			if (getTypes().isEmpty()) {
				log.info("Type matching is skipped as no type configured.");
				return true;
			}

			log.info("Checking for matching type in " + getTypes());
			for (String type : getTypes()) {
				String matchType = getActionActivity().drContext().getResultFromMQLCommand(
						"print bus " + busObject.getObjectID() + " select type.kindof[" + type + "] dump");
				if ("TRUE".equalsIgnoreCase(matchType)) {
					log.info(
							"Match found for '" + busObject.getTNR() + "'  with type '" + type + "' defined in " + getName() + " action.");
					matchFound = true;
					break;
				}
			}
			log.info("Found matching type is " + matchFound);
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred validating type. " + ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new drApplicationException("Problem occurred validating type. " + ex.getMessage(), ex);
		}
		return matchFound;
	}

	public ArrayList<String> getTypes() {
		if (types == null) {
			types = new ArrayList<>();
		}
		return types;
	}

	public void setTypes(ArrayList<String> types) {
		this.types = types;
	}

	/**
	 * A missing query setting is replaced by a default drQuerySetting, so buildExpandQuery always
	 * has an object to run on.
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

	public boolean isRouteContent() {
		return routeContent;
	}

	public void setRouteContent(boolean routeContent) {
		this.routeContent = routeContent;
	}

}
