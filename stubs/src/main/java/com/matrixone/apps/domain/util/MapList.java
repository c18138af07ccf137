/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.MapList, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubs.enovia.Select;

/**
 * A list of rows (maps of select to value). Sorting takes a key, a direction ("ascending" / "descending") and a
 * value type ("string", "integer", "real", "date").
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MapList extends ArrayList<Map> {
	private static final long serialVersionUID = 1L;

	private final List<String[]> sortKeys = new ArrayList<>();

	public MapList() {
	}

	public void addSortKey(String key, String direction, String type) {
		sortKeys.add(new String[] { key, direction, type });
	}

	/** Sorts by the keys added, the first one first. */
	public void sort() {
		Comparator<Map> order = null;
		for (String[] k : sortKeys) {
			Comparator<Map> c = comparator(k[0], k[1], k[2]);
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null) {
			sort(order);
		}
	}

	public void sort(String key, String direction, String type) {
		sort(comparator(key, direction, type));
	}

	private static Comparator<Map> comparator(String key, String direction, String type) {
		Comparator<Map> c = Comparator.comparing(row -> sortValue(row.get(key), type));
		return "descending".equalsIgnoreCase(direction) ? c.reversed() : c;
	}

	/** The value as the type sorts it; an empty or unreadable number or date sorts first. */
	private static Comparable sortValue(Object value, String type) {
		String s = value == null ? "" : value.toString().trim();
		if ("integer".equalsIgnoreCase(type) || "real".equalsIgnoreCase(type)) {
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				return Double.NEGATIVE_INFINITY;
			}
		}
		if ("date".equalsIgnoreCase(type)) {
			Date d = Select.parseDate(s);
			return d == null ? Long.MIN_VALUE : d.getTime();
		}
		return s;
	}
}
