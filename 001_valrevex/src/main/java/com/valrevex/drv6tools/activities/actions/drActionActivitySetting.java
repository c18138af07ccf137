/*
 * Maps the XML "setting" element of an action activity to an ordered list of action settings
 * through JAXB. Each child element inside the wrapper is bound to a concrete drBaseActionSetting
 * subclass chosen by its element name, so the list keeps both the document order and the mixed
 * types of the configured actions.
 */
package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setting")
@XmlType(name = "setting", propOrder = { "actions" })
public class drActionActivitySetting {
	// Holds the top-level action settings in document order; it stays null until it is first read
	// or set.
	private ArrayList<drBaseActionSetting> actions;
	
	// JAXB picks the subclass from the exact, case-sensitive element name, so an element named
	// checkState becomes a drCheckStateSetting, and an element whose name is not listed here is
	// not bound to the list.
	@XmlElements({
		@XmlElement(name = "ifState", type = drIfStateSetting.class),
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
		@XmlElement(name = "changeActionMapping", type = drChangeActionMappingActionSetting.class),
		@XmlElement(name = "ChangeActionAddDependantObjectsAction", type = drChangeActionAddDependantObjectsActionSetting.class)
	})
	@XmlElementWrapper
	public ArrayList<drBaseActionSetting> getActions() {
		// Creating the list on first read means callers never see null and can add to it directly.
		if (actions == null)
			actions = new ArrayList<>();
		return actions;
	}

	public void setActions(ArrayList<drBaseActionSetting> actions) {
		this.actions = actions;
	}
	
}
