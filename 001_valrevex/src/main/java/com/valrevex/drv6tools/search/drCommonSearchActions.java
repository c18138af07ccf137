/*
 * Search action delegation that routes both the compute and list-all calls to the shared
 * addActions logic.
 */
package com.valrevex.drv6tools.search;

import com.dassault_systemes.search_navigate.delegation.utils.ActionsHelper;

public class drCommonSearchActions extends drSearchActions {
	public drCommonSearchActions() {
		
	}
	public void computeActions(ActionsHelper actionsHelper) {
		addActions(actionsHelper);
	}
	
	public void getAllActions(ActionsHelper actionsHelper) {
		addActions(actionsHelper);
	}	
}
