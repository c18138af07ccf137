/* Stand-in for the ENOVIA API class com.dassault_systemes.search_navigate.delegation.SearchActionDelegationAdp, written for this project from its callers. */
package com.dassault_systemes.search_navigate.delegation;

/** Base class of search-action plug-ins. */
public abstract class SearchActionDelegationAdp implements ISearchActionsDelegation {

	protected SearchActionDelegationAdp() {
	}
}
