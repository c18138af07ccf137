/*
 * Keeps named lists of strings on the owning activity, so all actions of that activity share the
 * same variables. runThisAction acts on operation, compared case-insensitively. Add appends,
 * Remove drops one occurrence, Set replaces the list with the single value, and Clear deletes the
 * variable. Values are first parsed against the current object by the activity context. Nothing is
 * done when operation or variable is null or empty, and the method returns true unless it throws.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drToolsRunOnObject;

import java.util.ArrayList;
import java.util.HashMap;

public class drVariableAction extends drBaseAction {
	
	private String variable;
	private String operation;
	private String value;
	
	public drVariableAction(drActionActivity actionActivity,
			drVariableSetting actionSetting) {
		super(actionActivity, actionSetting);
		
		setName(actionSetting.getName());
		setVariable(actionSetting.getVariable());
		setOperation(actionSetting.getOperation());
		setValue(actionSetting.getValue());
	}

	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		super.runThisAction(runOnObject);

		if (getOperation() != null && !getOperation().isEmpty()) {
			try {
				if (getVariable() != null && !getVariable().isEmpty()) {
					if ("Add".equalsIgnoreCase(getOperation())) {
						addVariable(runOnObject);
					} else if ("Remove".equalsIgnoreCase(getOperation())) {
						removeVariable(runOnObject);
					} else if ("Clear".equalsIgnoreCase(getOperation())) {
						clearStoredVariableValues(getVariable());
					} else if ("Set".equalsIgnoreCase(getOperation())) {
						setVariable(runOnObject);
					} else {
						log.debug("Invalid operation value. '" + getOperation()
								+ "' is not yet implemented");
					}
				}
			} catch (drApplicationException ex) {
				// A drApplicationException passes through unchanged. Any other exception, runtime
				// ones included, is wrapped, so callers see a single exception type.
				throw ex;
			} catch (Exception ex) {
				throw new drApplicationException(
						"Failed to run variable action. error " + ex.getMessage(),
						ex);
			}
		}
		return true;
	}

	/**
	 * A null or empty value is neither parsed nor stored, so Add with no value leaves the variable
	 * untouched. Duplicates are kept: adding x twice gives [x, x].
	 */
	private void addVariable(drToolsRunOnObject runOnObject) throws drApplicationException {
		log.debug("Defined value '" + getValue() + "' to be added to "
				+ getVariable());

		String valueToAdd = getValue();
		if (valueToAdd != null && !valueToAdd.isEmpty()) {
			valueToAdd = getActionActivity().drContext().parseText(
					valueToAdd, runOnObject);
			log.debug("Parsed value is : " + valueToAdd);
			addStoredVariableValue(getVariable(), valueToAdd);
		}
		log.debug("Added '" + valueToAdd + "' to "
				+ getVariable());
	}	

	/**
	 * ArrayList.remove(Object) drops only the first equal entry, so removing x from [x, y, x]
	 * leaves [y, x]. A value that is not in the list leaves it unchanged.
	 */
	private void removeVariable(drToolsRunOnObject runOnObject) throws drApplicationException {
		log.debug("Defined value '" + getValue() + "' to be removed from "
				+ getVariable());

		String valueToAdd = getValue();
		if (valueToAdd != null && !valueToAdd.isEmpty()) {
			valueToAdd = getActionActivity().drContext().parseText(
					valueToAdd, runOnObject);
			log.debug("Parsed value is : " + valueToAdd);
			removeStoredVariableValue(getVariable(), valueToAdd);
		}
		log.debug("Removed '" + valueToAdd + "' from "
				+ getVariable());
	}

	/**
	 * Overloads setVariable(String): this one stores a value, while the other stores the variable
	 * name. Set with value a gives [a] whatever the list held before. An empty value keeps the old
	 * list.
	 */
	private void setVariable(drToolsRunOnObject runOnObject) throws drApplicationException {
		log.debug("Defined value '" + getValue() + "' to be set to "
				+ getVariable());

		String valueToAdd = getValue();
		if (valueToAdd != null && !valueToAdd.isEmpty()) {
			valueToAdd = getActionActivity().drContext().parseText(
					valueToAdd, runOnObject);
			log.debug("Parsed value is : " + valueToAdd);
			setStoredVariableValue(getVariable(), valueToAdd);
		}
		log.debug("Completed '" + valueToAdd + "' set to "
				+ getVariable());
	}
		
	public HashMap<String, ArrayList<String>> getStoredVariables() {
		return getActionActivity().getStoredVariables();
	}
	
	/**
	 * A variable with no entry gets a new empty list put into the shared map, so even a read
	 * creates the entry that Clear later removes.
	 */
	public ArrayList<String> getStoredVariableValues(String variableName) {
		ArrayList<String> values = getStoredVariables().get(variableName);
		if(values == null) {
			values = new ArrayList<String>();
			setStoredVariableValues(variableName, values);
		}
		return values;
	}
	
	public void addStoredVariableValue(String variableName,
			String value) {
		ArrayList<String> values = getStoredVariableValues(variableName);
		values.add(value);
		// The list is already in the map and is changed in place, so this put stores the same
		// reference again.
		setStoredVariableValues(variableName, values);
	}
	
	public void removeStoredVariableValue(String variableName,
			String value) {
		ArrayList<String> values = getStoredVariableValues(variableName);
		values.remove(value);
		setStoredVariableValues(variableName, values);
	}
	
	public void setStoredVariableValues(String variableName,
			ArrayList<String> values) {
		getStoredVariables().put(variableName, values);
	}
	
	
	/**
	 * This always builds a new one-element list, so anyone holding the old list does not see the
	 * change.
	 */
	public void setStoredVariableValue(String variableName,
			String value) {
		ArrayList<String> values = new ArrayList<String>();
		values.add(value);
		setStoredVariableValues(variableName, values);
	}
	
	/**
	 * Removes the entry entirely, unlike resetStoredVariableValues, which keeps the name mapped to
	 * an empty list.
	 */
	public void clearStoredVariableValues(String variableName) {
		getStoredVariables().remove(variableName);
	}
	
	public void resetStoredVariableValues(String variableName) {
		setStoredVariableValues(variableName, new ArrayList<String>());
	}

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
