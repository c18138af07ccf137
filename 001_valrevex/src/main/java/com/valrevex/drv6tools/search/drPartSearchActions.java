/*
 * Search action delegation that handles both calls the same way, by adding the configured actions
 * to each object.
 */
package com.valrevex.drv6tools.search;

import com.dassault_systemes.search_navigate.delegation.utils.ActionsHelper;

public class drPartSearchActions extends drSearchActions {
	public drPartSearchActions() {
		
	}
	public void computeActions(ActionsHelper actionsHelper) {
		addActions(actionsHelper);
	}
	
	public void getAllActions(ActionsHelper actionsHelper) {
		addActions(actionsHelper);
	}
}
