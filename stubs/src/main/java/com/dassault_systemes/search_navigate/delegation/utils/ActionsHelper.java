/* Stand-in for the ENOVIA API class com.dassault_systemes.search_navigate.delegation.utils.ActionsHelper, written for this project from its callers. */
package com.dassault_systemes.search_navigate.delegation.utils;

import java.util.ArrayList;
import java.util.List;

import javax.json.JsonObject;

import matrix.db.Context;
import stubs.enovia.BusObject;
import stubs.enovia.Store;

/** What the search hands a plug-in: the context, the objects found and the request's JSON data. */
public class ActionsHelper {

	private final Context context;
	private final List<ObjectInfo> objects = new ArrayList<>();
	private final JsonObject requestData;

	/** The search's side: the objects found, by id (ids the store does not hold are left out). */
	public ActionsHelper(Context context, List<String> objectIds, JsonObject requestData) {
		this.context = context;
		this.requestData = requestData;
		for (String id : objectIds) {
			BusObject b = Store.get().object(id);
			if (b != null) {
				objects.add(new ObjectInfo(b.id, b.type));
			}
		}
	}

	public Context getContext() {
		return context;
	}

	/** The objects found (ObjectInfo). */
	public List getObjects() {
		return objects;
	}

	public JsonObject getRequestDataJson() {
		return requestData;
	}
}
