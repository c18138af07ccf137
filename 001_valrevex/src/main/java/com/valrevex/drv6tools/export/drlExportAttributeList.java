package com.valrevex.drv6tools.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Extension for the attribute ArrayList to export and import attributes to and
 * from event XML
 * 
 */
public class drlExportAttributeList extends ArrayList<drlExportAttributeType> {

	/**
	 * Sort the attributes
	 */
	public void sort() {
		Collections.sort(this, new drlExportAttributeTypeSortListByOrder());

	}

	/**
	 * 
	 * Class to act as a sorting method to sort the objects by name, ignoring case
	 * 
	 */
	private class drlExportAttributeTypeSortListByOrder implements Comparator<drlExportAttributeType> {

		/**
		 * Compare this object to another object to sort them
		 */
		@Override
		public int compare(drlExportAttributeType objIn, drlExportAttributeType objOut) {
			// The ordering ignores case, so "Name" and "name" compare equal and keep their
			// relative order, because Collections.sort is stable.
			return objIn.getName().compareToIgnoreCase(objOut.getName());
		}
	}

	/**
	 * Map of all of the attributes in a object
	 */
	private HashMap<String, drlExportAttributeType> attributeMap;

	/**
	 * Override any add calls so the map can be rebuilt
	 */
	@Override
	public boolean add(drlExportAttributeType e) {
		// Any change to the list clears the cached name map, so the next lookup rebuilds it from
		// the current contents. A new mutator that skips this leaves stale lookups.
		attributeMap = null;
		return super.add(e);
	}

	/**
	 * Override any add calls so the map can be rebuilt
	 */
	@Override
	public void add(int index, drlExportAttributeType element) {
		attributeMap = null;
		super.add(index, element);
	}

	
	/**
	 * Override any add calls so the map can be rebuilt
	 */
	@Override
	public boolean addAll(Collection<? extends drlExportAttributeType> c) {
		attributeMap = null;
		return super.addAll(c);
	}

	/**
	 * Override any add calls so the map can be rebuilt
	 */
	@Override
	public boolean addAll(int index, Collection<? extends drlExportAttributeType> c) {
		attributeMap = null;
		return super.addAll(index, c);
	}

	/**
	 * Override any remove calls so the map can be rebuilt
	 */
	@Override
	public drlExportAttributeType remove(int index) {
		attributeMap = null;
		return super.remove(index);
	}

	/**
	 * Override any remove calls so the map can be rebuilt
	 */
	@Override
	public boolean remove(Object o) {
		attributeMap = null;
		return super.remove(o);
	}

	/**
	 * Create a map of the attributes so they are easier to find
	 * 
	 * @return Map of Attributes in the object
	 */
	private HashMap<String, drlExportAttributeType> getAttributeMap() {
		if (this.attributeMap == null) {
			attributeMap = new HashMap<String, drlExportAttributeType>();
			for (drlExportAttributeType exportAttributeType : this) {
				// When names repeat, the later entry replaces the earlier one, so lookups return
				// the last attribute with that name in list order.
				attributeMap.put(exportAttributeType.getName(), exportAttributeType);
			}
		}
		return attributeMap;
	}

	/**
	 * Check the map to see if it contains this attribute
	 * 
	 * @param name
	 *            String of the attribute name to check for
	 * @return Boolean indicating whether the attribute exists
	 */
	public boolean hasAttribute(String name) {
		// The lookup is case-sensitive even though sort() ignores case. A null name is allowed
		// because HashMap accepts a null key.
		return getAttributeMap().containsKey(name);
	}
	
	
	/**
	 * Return the specific attribute associated with the provided name.
	 * 
	 * @param name String name of the attribute
	 * @return drlExportAttributeType object for the current attribute name
	 */
	public drlExportAttributeType getAttribute(String name)
	{
		if (hasAttribute(name))
			return getAttributeMap().get(name);
		return null;
	}

}
