/*
 * Holds the settings every action shares, read from XML: a name, a timing, a failure message and a
 * failure action, plus a list of child action settings. Because each child is itself a
 * drBaseActionSetting, nested XML builds a tree of actions. JAXB chooses the concrete subclass for
 * each child from its element name inside the actions wrapper element.
 */
package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * Every action setting subclass inherits these four plain values and the child list, so the shared
 * configuration is read the same way for all of them.
 */
public class drBaseActionSetting {
	private String name;
	private String timing;
	private String failMessage;
	private String failAction;

	private ArrayList<drBaseActionSetting> childActions;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(String timing) {
		this.timing = timing;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}

	public String getFailAction() {
		return failAction;
	}

	public void setFailAction(String failAction) {
		this.failAction = failAction;
	}

	/**
	 * Each child element inside the actions wrapper is unmarshalled to the class listed for its
	 * element name. For example, a checkState element yields a drCheckStateSetting and a forEach
	 * element yields a drForEachSetting. Children keep their XML order in the list.
	 */
	@XmlElementWrapper(name = "actions")
	@XmlElements({ @XmlElement(name = "ifState", type = drIfStateSetting.class),
			@XmlElement(name = "checkState", type = drCheckStateSetting.class),
			@XmlElement(name = "ifType", type = drIfTypeSetting.class),
			@XmlElement(name = "checkType", type = drCheckTypeSetting.class),
			@XmlElement(name = "ifCondition", type = drIfConditionSetting.class),
			@XmlElement(name = "checkCondition", type = drCheckConditionSetting.class),
			@XmlElement(name = "ifConnections", type = drIfConnectionsSetting.class),
			@XmlElement(name = "checkConnections", type = drCheckConnectionsSetting.class),
			@XmlElement(name = "forEach", type = drForEachSetting.class),
			@XmlElement(name = "actionActivity", type = drActionActivityNameSetting.class),
			@XmlElement(name = "get", type = drGetActionSetting.class),
			@XmlElement(name = "ifPermission", type = drIfPermissionSetting.class),
			@XmlElement(name = "checkPermission", type = drCheckPermissionSetting.class),
			@XmlElement(name = "ifPolicy", type = drIfPolicySetting.class),
			@XmlElement(name = "checkPolicy", type = drCheckPolicySetting.class),
			@XmlElement(name = "ifVariable", type = drIfVariableSetting.class),
			@XmlElement(name = "checkVariable", type = drCheckVariableSetting.class),
			@XmlElement(name = "variable", type = drVariableSetting.class),
			@XmlElement(name = "createChangeAction", type = drCreateChangeActionSetting.class),
			@XmlElement(name = "changeActionMapping", type = drChangeActionMappingActionSetting.class) })
	public ArrayList<drBaseActionSetting> getChildActions() {
		// Creating the list on first access lets JAXB and callers add children without a null
		// check. A setting with no actions element returns an empty list, not null.
		if (childActions == null) {
			childActions = new ArrayList<drBaseActionSetting>();
		}
		return childActions;
	}

	/**
	 * Setting null here only clears the field; the next getter call creates a fresh empty list.
	 */
	public void setChildActions(ArrayList<drBaseActionSetting> childActions) {
		this.childActions = childActions;
	}
}
