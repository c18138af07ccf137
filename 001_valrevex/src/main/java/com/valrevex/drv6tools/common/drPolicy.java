/*
 * Wraps a Matrix policy. Its name and sequence details are read once at construction, while state
 * names, allowed formats and state symbolic names are loaded lazily through admin queries and MQL,
 * and each result is cached. A symbolic name is a policy property whose value equals one of the
 * policy's state names; two maps built together translate in each direction. The cached order of
 * the states list drives the previous-state and earlier-state checks.
 */
package com.valrevex.drv6tools.common;

import com.valrevex.drv6tools.common.admin.drPolicyAdminObject;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.Policy;
import matrix.util.MatrixException;

public class drPolicy {
	private drContext _drContext;
	private Policy _policy;
	private String _name = "";
	private String _sequence = "";
	private String _firstInSequence = "";
	private ArrayList<String> allowedFormats;
	private ArrayList<String> states;
	private HashMap<String, String> stateNamesBySymbolicName;
	private HashMap<String, String> stateSymbolicNameByName;

	/**
	 * Opens the policy only if it was closed, and closes it again only in that case, so a policy
	 * the caller already had open stays open.
	 */
	public drPolicy(drContext drContext, Policy policyObject) throws MatrixException {
		this._drContext = drContext;
		setPolicy(policyObject);
		boolean wasOpen = policyObject.isOpen();
		if (!wasOpen)
			policyObject.open(drContext().context);
		setName(policyObject.getName());
		setFirstInSequence(policyObject.getFirstInSequence(drContext().context));
		setSequence(policyObject.getSequence());
		if (!wasOpen)
			policyObject.close(drContext().context);
	}

	/**
	 * Builds a Matrix Policy from the name and hands it to the main constructor.
	 */
	public drPolicy(drContext drContext, String name) throws MatrixException {
		this(drContext, new Policy(name));
	}
	
	public drContext drContext() {
		return _drContext;
	}

	public Policy getPolicy() {
		return _policy;
	}

	private void setPolicy(Policy value) {
		_policy = value;
	}

	public String getName() {
		return _name;
	}

	public void setName(String value) {
		_name = value;
	}

	public String getSequence() {
		return _sequence;
	}

	public void setSequence(String value) {
		_sequence = value;
	}

	public String getFirstInSequence() {
		return _firstInSequence;
	}

	public void setFirstInSequence(String value) {
		_firstInSequence = value;
	}

	/**
	 * Fetched once through the format.name selectable and cached; a MatrixException is wrapped in
	 * drApplicationException.
	 */
	public ArrayList<String> getAllowedFormats() throws drApplicationException {
		if (allowedFormats == null) {
			allowedFormats = new ArrayList<String>();
			try {
				allowedFormats = drPolicyAdminObject.fetchListsFromDb(drContext(), "format.name", getName());
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to get state names from policy " + getPolicy(), ex);
			}
		}
		return allowedFormats;
	}

	/**
	 * Fetched once through the state.name selectable. The index-based methods below treat the
	 * order of this list as the state order.
	 */
	public ArrayList<String> getStates() throws drApplicationException {
		if (states == null) {
			states = new ArrayList<String>();
			try {
				states = drPolicyAdminObject.fetchListsFromDb(drContext(), "state.name", getName());
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to get state names from policy " + getPolicy(), ex);
			}
		}
		return states;
	}

	/**
	 * Null or empty input gives an empty string. A known symbolic name gives its state name, and a
	 * plain state name is returned unchanged. Anything else throws. If property state_Review holds
	 * Review, both state_Review and Review return Review.
	 */
	public String getStateNameBySymbolicName(String symbolicName) throws drApplicationException {
		if (symbolicName == null || symbolicName.isEmpty())
			return "";
		if (getStateNamesBySymbolicName().containsKey(symbolicName))
			return getStateNamesBySymbolicName().get(symbolicName);
		else if (getStates().contains(symbolicName))
			return symbolicName;
		else
			throw new drApplicationException("Policy " + getName() + " does not contain a state with a name or symbolic name of " + symbolicName);
	}

	/**
	 * The parameter is a state name. A value that is already a symbolic name is
	 * returned as it is.
	 */
	public String getStateSymbolicNameByName(String stateName) throws drApplicationException {
		if (stateName == null || stateName.isEmpty())
			return "";
		// The fallback checks the symbolic-name keys, not the state list, so a state name that has
		// no symbolic property throws instead of passing through.
		if (getStateSymbolicNamesByName().containsKey(stateName))
			return getStateSymbolicNamesByName().get(stateName);
		else if (getStateNamesBySymbolicName().containsKey(stateName))
			return stateName;
		else
			throw new drApplicationException("Policy " + getName() + " does not contain a state with a name or symbolic name of " + stateName);
	}

	/**
	 * Each of the two map getters fills both maps in one pass, so whichever is called first builds
	 * both.
	 */
	private HashMap<String, String> getStateNamesBySymbolicName() throws drApplicationException {
		if (stateNamesBySymbolicName == null) {
			retrieveStateSymbolicNameDetails();
		}
		return stateNamesBySymbolicName;
	}

	private HashMap<String, String> getStateSymbolicNamesByName() throws drApplicationException {
		if (stateSymbolicNameByName == null) {
			retrieveStateSymbolicNameDetails();
		}
		return stateSymbolicNameByName;
	}

	/**
	 * Lists every property name on the policy, then runs one MQL query per property to read its
	 * value. A property is kept only when its value is a state name. If two properties name the
	 * same state, the name-to-symbol map keeps the one read last.
	 */
	private void retrieveStateSymbolicNameDetails() throws drApplicationException {
		stateNamesBySymbolicName = new HashMap<String, String>();
		stateSymbolicNameByName = new HashMap<String, String>();
		try {
			ArrayList<String> propertyNames = drContext().getResultFromMQLCommandAsList("print policy '" + getName() + "' select property.name dump |", "\\|", false);
			for (String propertyName : propertyNames) {
				String value = drContext().getResultFromMQLCommand("print policy '" + getName() + "' select property[" + propertyName + "].value dump |");
				if (this.getStates().contains(value)) {
					stateNamesBySymbolicName.put(propertyName, value);
					stateSymbolicNameByName.put(value, propertyName);
				}
			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured retrieving State Symbolic Name Details for policy " + getName() + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * With states [A, B, C], B gives A, and the first state A gives A itself. A name outside the
	 * policy throws.
	 */
	public String getPreviousState(String currentState) throws drApplicationException {
		if (getStates().contains(currentState)) {
			int indexOf = getStates().indexOf(currentState);
			if (indexOf > 0)
				return getStates().get(indexOf - 1);
			else
				return currentState;
		} else {
			throw new drApplicationException("State " + currentState + " is not part of Policy " + getName() + " therefore cannot calculate previous state");
		}
	}

	/**
	 * True only when testIsEarlierState sits at a lower index than currentState. With [A, B, C],
	 * (C, A) is true and (B, B) is false. When currentState is the first state, the result is
	 * false without the second name being checked at all.
	 */
	public boolean isEarlierState(String currentState, String testIsEarlierState) throws drApplicationException {
		if (getStates().contains(currentState)) {
			int indexOfCurrentState = getStates().indexOf(currentState);
			if (indexOfCurrentState > 0) {
				if (getStates().contains(testIsEarlierState)) {
					int indexOfCurrentTestState = getStates().indexOf(testIsEarlierState);
					if (indexOfCurrentTestState < indexOfCurrentState)
						return true;
					else
						return false;
				} else {
					throw new drApplicationException("State " + testIsEarlierState + " is not part of Policy " + getName() + " therefore cannot calculate if earlier state");
				}
			} else {
				return false;
			}
		} else {
			throw new drApplicationException("State " + currentState + " is not part of Policy " + getName() + " therefore cannot calculate if earlier state");
		}
	}

}
