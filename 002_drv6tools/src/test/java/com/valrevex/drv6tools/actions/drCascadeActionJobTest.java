package com.valrevex.drv6tools.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.matrixone.servlet.Framework;
import com.opensymphony.xwork2.ActionContext;
import com.valrevex.drv6tools.actions.cascade.drCascadeAjaxUtils;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeReturnUpdateListBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import matrix.db.Context;

import org.apache.struts2.StrutsStatics;
import org.junit.Before;
import org.junit.Test;

import stubs.enovia.MqlConsole;
import stubs.enovia.Session;
import stubs.enovia.Store;

/**
 * The cascade page (drCascade.action) as Struts drives it, on the objects of the web example
 * (src/main/mql/web-example.mql): the request parameters and the HTTP session signed in through
 * Framework.getContext, execute(), the result name and what the views read; the selections go
 * through drCascadeAjaxUtils.updateList as the page's script sends them.
 */
public class drCascadeActionJobTest {

	private final Gson gson = new Gson();
	private HttpSession httpSession;
	private Context context;
	/**
	 * The id of the object Part P-100 A, looked up once in setUp; the tests pass it as objectId or
	 * inside a table row id.
	 */
	private String p100;

	@Before
	public void setUp() throws Exception {
		Store.get().reset();
		Session session = new Session();
		session.user = "creator";
		session.connected = true;
		for (String script : new String[] {"../001_valrevex/src/main/mql/schema.mql", "src/main/mql/web-example.mql"}) {
			MqlConsole.runFile(session, new File(script), new PrintStream(new ByteArrayOutputStream()));
		}
		Map<String, Object> attributes = new HashMap<String, Object>();
		// An HttpSession proxy backed by a plain map: only getAttribute and setAttribute act, and
		// every other method returns null.
		httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class}, (proxy, method, args) -> {
			if (method.getName().equals("getAttribute")) {
				return attributes.get(args[0]);
			}
			if (method.getName().equals("setAttribute")) {
				attributes.put((String) args[0], args[1]);
			}
			return null;
		});
		context = Framework.getContext(httpSession);
		p100 = mql("print bus Part P-100 A select id dump");
	}

	@Test
	public void initGivesTheListsAndAddCreatesTheObjectConnectsItAndChecksInTheFiles() throws Exception {
		drlCascadeBean bean = init("drtoolsKey", "New Part", "objectId", p100);
		assertEquals("Add", bean.getMode());
		// The Kind list is at the top level, and find walks the dependant lists, so later lists
		// such as Finish are found once an answer has replaced their parent.
		assertEquals("[Bracket, Plate]", find(bean.getSelectionLists(), "Kind").getOptions().toString());

		select(bean, "Kind", "Bracket");
		assertEquals("[Painted, Galvanised]", find(bean.getSelectionLists(), "Finish").getOptions().toString());
		select(bean, "Finish", "Galvanised");
		select(bean, "Name", "P-500");
		File folder = Files.createTempDirectory("upload").toFile();
		Files.write(new File(folder, "drawing.txt").toPath(), "drawing".getBytes());
		// The file to check in is given as its name, a bar, the folder that holds it and a closing
		// dollar sign.
		bean.setFilesToCheckin("drawing.txt|" + folder.getPath() + "$");
		drCascadeAction complete = complete(bean, "windowType", "popup");

		assertEquals("Part,P-500,A", complete.getObjectTNR());
		assertEquals("popup", complete.getWindowType());
		// One dump separated by bars checks, in order, the two attributes, the checked-in file
		// name and the parent P-100 connected by Part Structure.
		assertEquals("Bracket|Galvanised|drawing.txt|P-100",
				mql("print bus " + complete.getObjectID() + " select attribute[Title] attribute[Finish] format.file.name to[Part Structure].from.name dump |"));
	}

	@Test
	public void updateWritesTheCalculatedValueOntoTheSelectedRowObject() throws Exception {
		// a 3DSpace table row: <relationship id>|<object id>|<parent id>|<page,row>
		drCascadeAction complete = complete(select(init("drtoolsKey", "Retitle Part", "emxTableRowId", "|" + p100 + "||0,0"), "Title", "Bracket and name"));

		// The table row's object id is P-100, and Title's calculated value for "Bracket and name"
		// is written onto that object.
		assertEquals("Update", complete.getOperationPerformed());
		assertEquals("Bracket P-100", mql("print bus " + p100 + " select attribute[Title] dump"));
	}

	@Test
	public void rangeGivesTheValuesAndForwardGivesTheTargetUrl() throws Exception {
		drCascadeAction range = complete(select(init("drtoolsKey", "Retitle Part", "objectId", p100, "mode", "range"), "Title", "Bracket and state"));
		assertEquals("range", range.getOperationPerformed());
		// In range mode the calculated values come back as name=value in the JSON instead of being
		// written.
		assertEquals("Title=Bracket (Preliminary)", range.getJson());

		drCascadeAction forward = complete(select(init("drtoolsKey", "Find Parts", "objectId", p100), "Kind", "Plate"));
		assertEquals("Forward", forward.getOperationPerformed());
		assertEquals("../common/emxFullSearch.jsp?field=TYPES=Part&Title=Plate&objectId=" + p100, forward.getUrl());
	}

	@Test
	public void forwardGivesAnEmptyValueForAUrlParameterWithoutCalculatedValue() throws Exception {
		// Adds Finish to the URL parameters of the Find Parts activity; Finish gets no calculated
		// value in this cascade, so its parameter appears with an empty value.
		mql("modify bus 'DRLTools Cascade Activity' 'Find Parts' 1 drlValuesToAppendToTargetURL Title,Finish");

		drCascadeAction forward = complete(select(init("drtoolsKey", "Find Parts", "objectId", p100), "Kind", "Plate"));

		assertEquals("../common/emxFullSearch.jsp?field=TYPES=Part&Title=Plate&Finish=&objectId=" + p100, forward.getUrl());
	}

	@Test
	public void unknownCascadeKeyGivesTheErrorResult() throws Exception {
		drCascadeAction action = new drCascadeAction();
		assertEquals("error", execute(action, "drtoolsKey", "No Such Cascade"));
		// The full message starts with the exception's class name and then the short message, as
		// Throwable.toString gives it.
		assertTrue(action.getFullErrorMsg().startsWith("com.valrevex.drv6tools.common.drApplicationException: " + action.getErrorMsg()));
	}

	@Test
	public void updateListReportsAnUnknownListInItsAnswer() throws Exception {
		String json = gson.toJson(init("drtoolsKey", "New Part"));

		// List id "99" matches no list in the bean, so updateList reports the failure inside its
		// JSON answer rather than by throwing.
		drlCascadeReturnUpdateListBean answer = gson.fromJson(new drCascadeAjaxUtils().updateList(context, "99", "x", "x", json), drlCascadeReturnUpdateListBean.class);

		assertTrue(answer.isErrorOccured());
		assertEquals("Failed to find list with ListID == 99", answer.getErrorMessage());
	}

	/** The page: action init, the cascade bean from the JSON the view gets. */
	private drlCascadeBean init(String... parameters) throws Exception {
		drCascadeAction action = new drCascadeAction();
		assertEquals("init", execute(action, parameters));
		return gson.fromJson(action.getJson(), drlCascadeBean.class);
	}

	/** Done: action complete with the bean as the json parameter; the result name follows the operation. */
	private drCascadeAction complete(drlCascadeBean bean, String... parameters) throws Exception {
		drCascadeAction action = new drCascadeAction();
		action.setJson(gson.toJson(bean));
		// The parameters stay in name, value pairs, and action=complete is added as the last pair.
		String[] all = Arrays.copyOf(parameters, parameters.length + 2);
		all[parameters.length] = "action";
		all[parameters.length + 1] = "complete";
		String result = execute(action, all);
		// Each result name is the operation name in lower case, except Add: "Add" becomes "add"
		// and then "complete", while "Update" gives "update" and "Forward" gives "forward".
		assertEquals(action.getOperationPerformed().toLowerCase().replace("add", "complete"), result);
		return action;
	}

	/** Runs the action as Struts does: request parameters (name, value, ...) and the signed-in HTTP session. */
	private String execute(drCascadeAction action, String... parameters) throws Exception {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		for (int i = 0; i < parameters.length; i += 2) {
			// Struts passes each request parameter as a String array, so every value is wrapped in
			// a one-element array; an odd number of arguments fails on the missing value.
			parameterMap.put(parameters[i], new String[] {parameters[i + 1]});
		}
		// The request only answers getSession, with the shared proxy session, so session state
		// persists between calls even though each ActionContext gets a new session map.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> method.getName().equals("getSession") ? httpSession : null);
		ActionContext actionContext = new ActionContext(new HashMap<String, Object>());
		actionContext.setParameters(parameterMap);
		actionContext.setSession(new HashMap<String, Object>());
		actionContext.put(StrutsStatics.HTTP_REQUEST, request);
		ActionContext.setContext(actionContext);
		return action.execute();
	}

	/** What the page's script does on a selection: updateList with the bean, the answer put into the bean. */
	private drlCascadeBean select(drlCascadeBean bean, String listName, String displayValue) throws Exception {
		drlCascadeSelectionListBean list = find(bean.getSelectionLists(), listName);
		// A value with no matching option, such as the typed name "P-500", is sent as its own
		// internal value; if several options match, the last one wins.
		String internalValue = displayValue;
		for (drlCascadeOptionBean option : list.getOptions()) {
			if (option.getDisplayValue().equals(displayValue)) {
				internalValue = option.getInternalValue();
			}
		}
		String answer = new drCascadeAjaxUtils().updateList(context, String.valueOf(list.getListID()), displayValue, internalValue, gson.toJson(bean));
		drlCascadeReturnUpdateListBean updated = gson.fromJson(answer, drlCascadeReturnUpdateListBean.class);
		// The answer's updated list replaces the list with the same id anywhere in the tree; if no
		// id matches, the tree stays as it was and only the counters and values below are copied.
		replace(bean.getSelectionLists(), updated.getUpdateList());
		bean.setListCounter(updated.getListCounter());
		bean.setSelectionComplete(updated.isSelectionComplete());
		bean.setFullCalculatedValues(updated.getFullCalculatedValues());
		bean.setFullCalculatedDisplayValues(updated.getFullCalculatedDisplayValues());
		return bean;
	}

	private static drlCascadeSelectionListBean find(ArrayList<drlCascadeSelectionListBean> lists, String listName) {
		for (drlCascadeSelectionListBean list : lists) {
			// Depth-first: a list's own name is checked before its dependants, and the first match
			// is returned, or null when no list has the name.
			drlCascadeSelectionListBean found = list.getListName().equals(listName) ? list : find(list.getDependantSelectionLists(), listName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean replace(ArrayList<drlCascadeSelectionListBean> lists, drlCascadeSelectionListBean updated) {
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).getListID() == updated.getListID()) {
				lists.set(i, updated);
				return true;
			}
			if (replace(lists.get(i).getDependantSelectionLists(), updated)) {
				return true;
			}
		}
		return false;
	}

	private String mql(String command) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Runs the command through the same console the scripts use, in the session behind the
		// signed-in context, and returns the trimmed UTF-8 output.
		MqlConsole.run(context.getSession(), new StringReader(command), "test", new PrintStream(out, true, "UTF-8"));
		return out.toString("UTF-8").trim();
	}
}
