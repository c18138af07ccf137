/*
 * A plain list of route tasks, used as their container type.
 */
package com.valrevex.drv6tools.route;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class drRouteTasks extends ArrayList<drRouteTask> {

}
