/* Stand-in for the ENOVIA API class com.dassault_systemes.search_navigate.delegation.utils.ActionsPerObject, written for this project from its callers. */
package com.dassault_systemes.search_navigate.delegation.utils;

import java.util.ArrayList;
import java.util.List;

import com.dassault_systemes.search_navigate.delegation.ActionAlreadyAddedException;
import com.dassault_systemes.search_navigate.delegation.InvalidActionException;

/** The actions added to one object found. */
public class ActionsPerObject {

	private final List<SearchAction> actions = new ArrayList<>();

	/** Adds the action; refused where it has no id or the object has an action with its id. */
	public void addAction(SearchAction action) throws InvalidActionException, ActionAlreadyAddedException {
		if (action == null || action.getId() == null || action.getId().isEmpty()) {
			throw new InvalidActionException("An action needs an id");
		}
		for (SearchAction a : actions) {
			if (a.getId().equals(action.getId())) {
				throw new ActionAlreadyAddedException("Action '" + action.getId() + "' is already added");
			}
		}
		actions.add(action);
	}

	/** The search's side: the actions added. */
	public List<SearchAction> getActions() {
		return actions;
	}
}
