/* Stand-in for the ENOVIA program (JPO) emxInboxTask, written for this project from its callers. */

import java.util.HashMap;
import java.util.Map;

import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import stubs.enovia.BusObject;
import stubs.enovia.Connection;
import stubs.enovia.Store;

/** The server's route task program: the tasks of a route or route template. */
public class emxInboxTask {

	public emxInboxTask(Context context, String[] args) {
	}

	/**
	 * Packed map, "objectId": a route or a route template. One row per Route Node connection from it, holding each
	 * attribute of the connection as "attribute[NAME]"; "TaskAssingee", the name of the Person the node goes to
	 * (empty for a Route Task User or Group, whose users the Route Task User attribute names); "owner", that Person,
	 * else the owner of the route; and for a route, the Inbox Task of the node (connected to the route by Route Task,
	 * with the node's Route Node ID) as "id" and "current".
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MapList getAllRouteTasks(Context context, String[] args) throws Exception {
		Map programMap = (Map) JPO.unpackArgs(args);
		String objectId = (String) programMap.get("objectId");
		Store store = Store.get();
		BusObject route = store.object(objectId);
		if (route == null) {
			throw new MatrixException("Business object '" + objectId + "' does not exist");
		}
		MapList tasks = new MapList();
		for (Connection node : store.data().connections.values()) {
			if (!node.fromId.equals(route.id) || !node.type.equals("Route Node")) {
				continue;
			}
			Map row = new HashMap();
			for (Map.Entry<String, String> a : node.attributes.entrySet()) {
				row.put("attribute[" + a.getKey() + "]", a.getValue());
			}
			BusObject to = store.object(node.toId);
			String person = to != null && to.type.equals("Person") ? to.name : "";
			row.put("TaskAssingee", person);
			row.put("owner", person.isEmpty() ? route.owner : person);
			String nodeId = node.attributes.getOrDefault("Route Node ID", "");
			for (Connection t : store.data().connections.values()) {
				BusObject task = store.object(t.fromId);
				if (t.type.equals("Route Task") && t.toId.equals(route.id) && task != null
						&& nodeId.equals(task.attributes.get("Route Node ID"))) {
					row.put("id", task.id);
					row.put("current", task.current);
				}
			}
			tasks.add(row);
		}
		return tasks;
	}
}
