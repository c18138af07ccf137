/* Stand-in for the ENOVIA API class com.dassault_systemes.enovia.changeaction.interfaces.IChangeAction, written for this project from its callers. */
package com.dassault_systemes.enovia.changeaction.interfaces;

import matrix.db.Context;

/** The team of a change action. */
public interface IChangeAction {

	void AddPersonAsContributor(Context context, String person) throws Exception;

	void AddPersonAsFollower(Context context, String person) throws Exception;

	void AddPersonAsReviewer(Context context, String person) throws Exception;
}
