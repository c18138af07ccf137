/*
 * Holds an MQL query, bound from XML as element text with objectIdIndex and relIdIndex attributes,
 * and reads ids out of its result rows. buildExpandQuery must run before getObjectId. It clears
 * expandQuery for any query that does not start with expand, which switches getObjectId from fixed
 * positions to objectIdIndex.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.debug.drLogger;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

import org.apache.log4j.Logger;

public class drQuerySetting {

	private String query;
	private int objectIdIndex;
	private int relIdIndex;

	/**
	 * Starts as true and is not bound from XML; among the methods here, only buildExpandQuery
	 * changes it.
	 */
	private boolean expandQuery = true;

	protected final Logger log = drLogger.getLogger(this.getClass());

	@XmlValue
	public String getQuery() {
		if(query == null) {
			query = "";
		}
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@XmlAttribute(name = "objectIdIndex")
	public int getObjectIdIndex() {
		return objectIdIndex;
	}

	public void setObjectIdIndex(int objectIdIndex) {
		this.objectIdIndex = objectIdIndex;
	}

	@XmlAttribute(name = "relIdIndex")
	public int getRelIdIndex() {
		return relIdIndex;
	}

	public void setRelIdIndex(int relIdIndex) {
		this.relIdIndex = relIdIndex;
	}

	@XmlTransient
	public boolean isExpandQuery() {
		return expandQuery;
	}

	public void setExpandQuery(boolean expandQuery) {
		this.expandQuery = expandQuery;
	}

	/**
	 * Makes sure the query selects an id and ends with dump |. expand bus T N R from rel X dump |
	 * becomes expand bus T N R from rel X select bus id dump |. temp query bus T * * becomes temp
	 * query bus T * * select id dump |. Other queries that do not start with expand only get dump
	 * | appended. String.replace rewrites every dump | in the query, not just the last one.
	 */
	protected String buildExpandQuery() {
		StringBuilder queryBuilder = new StringBuilder();
		
		String query = getQuery().trim();
		queryBuilder.append(query);

		if (query.startsWith("expand")) {
			if (!query.contains("select bus id")
					&& !(query.contains("select businessobject id"))) {
				if (query.endsWith("dump |")) {
					query = query.replace("dump |", "select bus id dump |");
					queryBuilder.setLength(0);
					queryBuilder.append(query);
				} else {
					queryBuilder.append(" select bus id");
				}
			}
		} else {
			setExpandQuery(false);
			if (query.startsWith("temp query")) {
				if (!query.contains("select id")) {
					if (query.endsWith("dump |")) {
						query = query.replace("dump |", "select id dump |");
						queryBuilder.setLength(0);
						queryBuilder.append(query);
					} else {
						queryBuilder.append(" select id");
					}
				}
			}
		}

		// This tests the trimmed query as it was before any select was appended, so a query that
		// already ended with dump | is not given a second one.
		if (!query.endsWith("dump |")) {
			queryBuilder.append(" dump |");
		}
		
		return queryBuilder.toString();
	}

	protected String getObjectId(ArrayList<String> values) {
		String objectId = "";
		if (!isExpandQuery()) {
			if (values.size() > getObjectIdIndex()) {
				log.info("Getting object id from " + values
						+ " at " + getObjectIdIndex() + " index defined in setting.");
				objectId = values.get(getObjectIdIndex());
			}
		} else {
			// Expand rows carry the object id at position 6 when present, and at position 4
			// otherwise. The list must hold at least five values on this path, or get(4) throws.
			if (values.size() >= 7) {
				objectId = values.get(6);
			}
			if (objectId == null || objectId.isEmpty()) {
				objectId = values.get(4);
			}
		}

		log.info("Object id is " + objectId);
		return objectId;
	}

	protected String getRelationshipId(ArrayList<String> values) {
		log.info("Getting relationship id for expand query.");
		String relId = "";
		// Relationship ids are read only when the query selects them. Position 7 is used when
		// there are eight or more values, position 5 when there are six or more; otherwise the
		// result is an empty string.
		if (getQuery().contains("select relationship id")
				|| getQuery().contains("select rel id")) {
			if (values.size() >= 8) {
				relId = values.get(7);
			}
			if ((relId == null || relId.isEmpty()) && values.size() >= 6) {
				relId = values.get(5);
			}
		}
		log.info("Relationship id is " + relId);		
		return relId;
	}
}
