/* Stand-in for the ENOVIA API class com.dassault_systemes.search_navigate.delegation.ISearchActionsDelegation, written for this project from its callers. */
package com.dassault_systemes.search_navigate.delegation;

import com.dassault_systemes.search_navigate.delegation.utils.ActionsHelper;

/** A plug-in of the search: it adds actions to the objects a search returns. */
public interface ISearchActionsDelegation {

	void addActions(ActionsHelper actionsHelper);
}
