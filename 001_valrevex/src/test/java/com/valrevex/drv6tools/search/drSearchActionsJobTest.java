/*
 * Runs the search action delegations against a fresh store holding one Part, one Document and one
 * Folder plus the SearchActionsSettings configuration object. setUp loads the store and keeps the
 * three object ids. search wraps chosen ids and a client identifier in an ActionsHelper, a
 * delegation fills it, and actions renders the result for an exact string comparison. The second
 * test rewrites the configuration object before a second run.
 */
package com.valrevex.drv6tools.search;

import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.json.Json;

import org.junit.Before;
import org.junit.Test;

import com.dassault_systemes.search_navigate.delegation.utils.ActionsHelper;
import com.dassault_systemes.search_navigate.delegation.utils.ObjectInfo;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;

/**
 * The 3DSpace search's action delegations: to each object found they add the actions of the SearchActionsSettings
 * configuration object whose type list holds the object's type (or that have none).
 */
public class drSearchActionsJobTest {

	/**
	 * makePdf is limited to the types Part and Document and carries a drltoolskey; info has no
	 * type list, so it applies to any type, and it is the only entry with an iconImage.
	 */
	private static final String SETTINGS = "<settings>"
			+ "<searchAction><id>makePdf</id><type>Part,Document</type><label>Make PDF</label><fonticon>file-pdf</fonticon>"
			+ "<sourcejs>drV6Tools/makePdf.js</sourcejs><drltoolskey>MakePDF</drltoolskey></searchAction>"
			+ "<searchAction><id>info</id><label>Info</label><fonticon>info</fonticon><iconImage>images/info.png</iconImage>"
			+ "<sourcejs>drV6Tools/info.js</sourcejs></searchAction>"
			+ "</settings>";

	private Context context;
	private String part, document, other;

	@Before
	public void setUp() throws Exception {
		context = EnoviaStore.fresh();
		// Folder appears in neither type list, so it should get only the type-free info action.
		mql(context, "add type Part;\nadd type Document;\nadd type Folder;\nadd policy Simple type Part,Document,Folder state Exists;\n"
				+ "add bus Part P-1 A vault 3dxtools policy Simple;\nadd bus Document D-1 A vault 3dxtools policy Simple;\n"
				+ "add bus Folder F-1 A vault 3dxtools policy Simple;\n"
				+ "add bus \"DRLTools General Configuration Object\" \"SearchActionsSettings\" \"1\" vault \"3dxtools\" policy \"DRLTools\""
				+ " drlMultilineArg1 '" + SETTINGS + "'");
		part = mql(context, "print bus Part P-1 A select id dump");
		document = mql(context, "print bus Document D-1 A select id dump");
		other = mql(context, "print bus Folder F-1 A select id dump");
	}

	/**
	 * The client identifier sits at applicativeInfo.clientAppInfo.identifier of the request JSON;
	 * the tests use it to tell the 3DSpace app from another one.
	 */
	private ActionsHelper search(String client, String... ids) {
		return new ActionsHelper(context, Arrays.asList(ids), Json.createObjectBuilder().add("applicativeInfo",
				Json.createObjectBuilder().add("clientAppInfo", Json.createObjectBuilder().add("identifier", client))).build());
	}

	/**
	 * One line per object in the helper's order, e.g. "Part: [...]" followed by a newline, so a
	 * whole result compares as one string.
	 */
	private static String actions(ActionsHelper helper) {
		StringBuilder s = new StringBuilder();
		for (Object o : helper.getObjects()) {
			ObjectInfo object = (ObjectInfo) o;
			s.append(object.get_type()).append(": ").append(object.getActionObject().getActions()).append("\n");
		}
		return s.toString();
	}

	@Test
	public void searchInThe3DSpaceAppGetsTheConfiguredActionsPerType() throws Exception {
		ActionsHelper helper = search("3DSpace", part, other);

		new drCommonSearchActions().computeActions(helper);

		// Note the rendered fields: drltoolskey is never printed, and iconImage shows only for
		// info, the one action that sets it.
		String info = "{id: info, fonticon: info, label: Info, sourcejs: drV6Tools/info.js, iconImage: images/info.png}";
		assertEquals("Part: [{id: makePdf, fonticon: file-pdf, label: Make PDF, sourcejs: drV6Tools/makePdf.js}, " + info + "]\n"
				+ "Folder: [" + info + "]\n", actions(helper));

		drPartSearchActions partActions = new drPartSearchActions();
		helper = search("3DSpace", document);
		partActions.getAllActions(helper);
		assertTrue(actions(helper), actions(helper).startsWith("Document: [{id: makePdf"));
		// getDrlToolsKey looks up by action id; an unknown id gives an empty string rather than
		// null.
		assertEquals("MakePDF", partActions.getDrlToolsKey("makePdf"));
		assertEquals("", partActions.getDrlToolsKey("no such action"));

		// settings set through the delegation are saved in the configuration object
		partActions.setSearchActions(new drSearchActionSettings());
		assertTrue(mql(context, "print bus \"DRLTools General Configuration Object\" SearchActionsSettings 1 select attribute[drlMultilineArg1] dump").endsWith("<settings/>"));
	}

	@Test
	public void otherAppsGetNoActionsAndAnInvalidActionEndsTheObjectsList() throws Exception {
		ActionsHelper helper = search("ENOVIA", part);
		new drCommonSearchActions().computeActions(helper);
		// With the client identifier ENOVIA the Part gets an empty list even though both
		// configured actions would match it.
		assertEquals("Part: []\n", actions(helper));

		// "Part, Document": the space is part of the type name; an action without its script is refused
		mql(context, "modify bus \"DRLTools General Configuration Object\" \"SearchActionsSettings\" \"1\" drlMultilineArg1 '<settings>"
				+ "<searchAction><id>makePdf</id><type>Part, Document</type><sourcejs>makePdf.js</sourcejs></searchAction>"
				+ "<searchAction><id>broken</id></searchAction>"
				+ "<searchAction><id>info</id><sourcejs>info.js</sourcejs></searchAction></settings>'");
		helper = search("3DSpace", part, document);
		new drCommonSearchActions().computeActions(helper);
		// Part matches the first entry of "Part, Document"; fonticon and label render as null when
		// absent; info, listed after the refused broken entry, is missing for both objects
		// although it has no type list.
		assertEquals("Part: [{id: makePdf, fonticon: null, label: null, sourcejs: makePdf.js}]\nDocument: []\n", actions(helper));
	}
}
