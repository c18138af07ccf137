/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.DomainConstants, written for this project from its callers. */
package com.matrixone.apps.domain;

/** Names of the standard schema and selectables. */
public interface DomainConstants {

	String SELECT_ID = "id";
	String SELECT_CURRENT = "current";
	String SELECT_REVISION = "revision";

	String ATTRIBUTE_ASSIGNEE_SET_DUEDATE = "Assignee Set Due Date";
	String ATTRIBUTE_DATE_OFFSET_FROM = "Date Offset From";
	String ATTRIBUTE_DUEDATE_OFFSET = "Due Date Offset";
	String ATTRIBUTE_ORIGINATOR = "Originator";
	String ATTRIBUTE_ROUTE_NODE_ID = "Route Node ID";
	String ATTRIBUTE_ROUTE_SEQUENCE = "Route Sequence";
	String ATTRIBUTE_ROUTE_TASK_USER = "Route Task User";
	String ATTRIBUTE_TITLE = "Title";
	String ATTRIBUTE_SCHEDULED_COMPLETION_DATE = "Scheduled Completion Date";

	String RELATIONSHIP_INITIATING_ROUTE_TEMPLATE = "Initiating Route Template";
	String RELATIONSHIP_OBJECT_ROUTE = "Object Route";
	String RELATIONSHIP_PROJECT_ROUTE = "Project Route";
	String RELATIONSHIP_ROUTE_NODE = "Route Node";
	String RELATIONSHIP_ROUTE_TASK = "Route Task";

	String STATE_INBOX_TASK_COMPLETE = "Complete";
	String STATE_PERSON_ACTIVE = "Active";
	String STATE_ROUTE_TEMPLATE_ACTIVE = "Active";

	String TYPE_INBOX_TASK = "Inbox Task";
	String TYPE_PERSON = "Person";
	String TYPE_ROUTE = "Route";
	String TYPE_ROUTE_TASK_USER = "Route Task User";
	String TYPE_ROUTE_TEMPLATE = "Route Template";

	/** Sort direction of a MapList; its text is the direction name MapList.sort takes. */
	enum SortDirection {
		ASCENDING, DESCENDING;

		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}
}
