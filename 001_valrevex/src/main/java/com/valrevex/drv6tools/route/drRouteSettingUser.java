/*
 * JAXB-bound holder for the choose-users part of route settings: three boolean flags and a list of
 * per-task entries. They are written as elements in the propOrder sequence, with the tasks wrapped
 * in a chooseUsersForTasks element that holds one task element each.
 */
package com.valrevex.drv6tools.route;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "drRouteSettingUser", propOrder = { "chooseUsersForAllTasks", "showOnlyEditableTasks", "showTaskSequence", "chooseUsersForTasks" })
@XmlRootElement(name = "drRouteSettingUser")
public class drRouteSettingUser {
	
	private boolean chooseUsersForAllTasks;
	private boolean showOnlyEditableTasks;
	private boolean showTaskSequence;
	private ArrayList<drRouteSettingTask> chooseUsersForTasks;
	
	@XmlElement(name="chooseUsersForAllTasks") 
	public boolean isChooseUsersForAllTasks() {
		return chooseUsersForAllTasks;
	}

	public void setChooseUsersForAllTasks(boolean chooseUsersForAllTasks) {
		this.chooseUsersForAllTasks = chooseUsersForAllTasks;
	}

	@XmlElement(name="showOnlyEditableTasks") 
	public boolean isShowOnlyEditableTasks() {
		return showOnlyEditableTasks;
	}

	public void setShowOnlyEditableTasks(boolean showOnlyEditableTasks) {
		this.showOnlyEditableTasks = showOnlyEditableTasks;
	}

	@XmlElement(name="showTaskSequence") 
	public boolean isShowTaskSequence() {
		return showTaskSequence;
	}

	public void setShowTaskSequence(boolean showTaskSequence) {
		this.showTaskSequence = showTaskSequence;
	}

	@XmlElementWrapper(name="chooseUsersForTasks")
	@XmlElement(name="task")
	public ArrayList<drRouteSettingTask> getChooseUsersForTasks() {
		if (chooseUsersForTasks == null)
		{
			chooseUsersForTasks = new ArrayList<drRouteSettingTask>();
		}
		
		return chooseUsersForTasks;
	}

	public void setChooseUsersForTasks(ArrayList<drRouteSettingTask> routeSettingTask) {
		this.chooseUsersForTasks = routeSettingTask;
	}
}
