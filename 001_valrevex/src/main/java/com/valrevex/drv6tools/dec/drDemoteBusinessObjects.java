package com.valrevex.drv6tools.dec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * This class is a list of demote objects. It has the additional functionality
 * of retrieving an object from the list using the objectID instead of index
 * value.
 *
 */
class drDemoteBusinessObjects extends
		ArrayList<drDemoteBusinessObject> {

	/**
	 * Maps both the main and version object IDs to the same entry, so a lookup by either ID finds
	 * it. Only add keeps it in step; other list operations such as remove or addAll do not update
	 * it.
	 */
	private HashMap<String, drDemoteBusinessObject> demoteBusinessObjectsMap;

	@Override
	public boolean add(drDemoteBusinessObject demoteBusinessObj) {
		getDemoteBusinessObjectsMap()
				.put(demoteBusinessObj.getMainObject().getObjectID(),
						demoteBusinessObj);
		getDemoteBusinessObjectsMap().put(
				demoteBusinessObj.getVersionObject().getObjectID(),
				demoteBusinessObj);
		return super.add(demoteBusinessObj);
	}

	private HashMap<String, drDemoteBusinessObject> getDemoteBusinessObjectsMap() {
		if (this.demoteBusinessObjectsMap == null) {
			this.demoteBusinessObjectsMap = new HashMap<String, drDemoteBusinessObject>();
		}
		return this.demoteBusinessObjectsMap;
	}

	/**
	 * Get demote object using the object ID.
	 * 
	 * @param objectID
	 * @return
	 */
	drDemoteBusinessObject getDemoteObject(String objectID) {
		return this.getDemoteBusinessObjectsMap().get(objectID);
	}

	/**
	 * Check whether the demote object exists in the current list.
	 * 
	 * @param busId
	 * @return
	 */
	boolean hasDemoteObject(String busId) {
		return this.getDemoteBusinessObjectsMap().containsKey(busId);
	}

	/**
	 * Sort the list of objects based on the level value.
	 */
	public void sort() {
		// Sorts ascending by level so parents, which have lower levels, come before their
		// children.
		Collections.sort(this, new drDemoteBusinessObjectsByLevel());
	}

	/**
	 * Class used to compare the demote objects by level value.
	 *
	 */
	public class drDemoteBusinessObjectsByLevel implements
			Comparator<drDemoteBusinessObject> {

		@Override
		public int compare(drDemoteBusinessObject objIn,
				drDemoteBusinessObject objOut) {
			// Subtraction is fine here because levels are small positive values and cannot
			// overflow.
			return (objIn.getLevel() - objOut.getLevel());
		}

	}
}
