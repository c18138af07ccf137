/*
 * Drives drlCascadeManager the way the cascade dialog does, with no window. setUp builds, in a
 * fresh store, a Part type, the existing part P-100 A and two cascade activities. Each test opens
 * a bean with RetrieveSelectionList, makes selections through choose(), and ends with
 * CheckFinalSelectionOK or CompleteSelection. choose() repeats what the panel and dialog do on a
 * selection, and list() finds a selection list by name at any depth of dependant lists. The
 * context field is replaced in each setUp and shared by the MQL checks and the managers.
 */
package com.valrevex.drv6tools.cascade;

import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.eFunctionType;
import com.valrevex.testsupport.EnoviaStore;

import java.util.ArrayList;

import matrix.db.Context;

import org.junit.Before;
import org.junit.Test;

/**
 * The desktop cascade (RunDRToolsCascadeClientCommand, RunDRToolsCascadeRangeHelper) without its
 * window: the manager calls the dialog makes when it opens, on each selection and on Continue.
 */
public class drlCascadeDialogJobTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		// A new store per test, so objects one test creates, such as P-200, are not present in
		// another.
		context = EnoviaStore.fresh();
		// New Part (Add) has the combo list Kind, whose option Bracket assigns its pipe-separated
		// values by position to the pipe-separated attributes. That gives type Part, policy Part
		// Policy, vault 3dxtools, revision A and Title Bracket. Under that option hangs the simple
		// list Finish, with the newline-separated values Painted and Galvanised. Then comes the
		// free text Name (order 2), which sets the name. Retitle Part (Update) has one list, whose
		// option builds Title from {%MQLSelectable:name%} of the source object. P-100 A exists so
		// that the refusal test has a clash.
		mql(context, "add attribute Finish type string default '';\n"
				+ "add type Part attribute Title attribute Finish;\n"
				+ "add policy 'Part Policy' type Part state Preliminary sequence 'A,B';\n"
				+ "add bus Part P-100 A vault 3dxtools policy 'Part Policy' Title Bracket;\n"
				// New Part: list Kind (Bracket has the dependant simple list Finish), free text Name
				+ "add bus 'DRLTools Cascade Activity' 'New Part' 1 vault 3dxtools policy DRLTools drlMode Add;\n"
				+ "add bus 'DRLTools Cascade Selection List' Kind 1 vault 3dxtools policy DRLTools drlControlType ComboBox drlControlAlignmentDirection Vertical drlAssignsValuesToAttributes 'type|policy|vault|revision|Title';\n"
				+ "add bus 'DRLTools Cascade Selection List Option' 'Kind Bracket' 1 vault 3dxtools policy DRLTools drlDisplayValue Bracket drlAssignValues 'Part|Part Policy|3dxtools|A|Bracket';\n"
				+ "add bus 'DRLTools Cascade Selection Simple List' Finish 1 vault 3dxtools policy DRLTools drlControlType ComboBox drlControlAlignmentDirection Vertical drlAssignsValuesToAttributes Finish drlValue 'Painted\nGalvanised';\n"
				+ "add bus 'DRLTools Cascade Selection Free Text' Name 1 vault 3dxtools policy DRLTools drlControlType FreeTextBox drlControlAlignmentDirection Vertical drlAssignsValuesToAttributes name;\n"
				+ "connect bus 'DRLTools Cascade Activity' 'New Part' 1 relationship 'DRLTools Cascade Selection List Relationship' to 'DRLTools Cascade Selection List' Kind 1 drlOrderNumber 1;\n"
				+ "connect bus 'DRLTools Cascade Activity' 'New Part' 1 relationship 'DRLTools Cascade Selection List Relationship' to 'DRLTools Cascade Selection Free Text' Name 1 drlOrderNumber 2;\n"
				+ "connect bus 'DRLTools Cascade Selection List' Kind 1 relationship 'DRLTools Cascade Selection List Option Relationship' to 'DRLTools Cascade Selection List Option' 'Kind Bracket' 1 drlOrderNumber 1;\n"
				+ "connect bus 'DRLTools Cascade Selection List Option' 'Kind Bracket' 1 relationship 'DRLTools Cascade Selection List Relationship' to 'DRLTools Cascade Selection Simple List' Finish 1 drlOrderNumber 1;\n"
				// Retitle Part: list Title whose option calculates the title from the source object
				+ "add bus 'DRLTools Cascade Activity' 'Retitle Part' 1 vault 3dxtools policy DRLTools drlMode Update;\n"
				+ "add bus 'DRLTools Cascade Selection List' Title 1 vault 3dxtools policy DRLTools drlControlType ComboBox drlControlAlignmentDirection Vertical drlAssignsValuesToAttributes Title;\n"
				+ "add bus 'DRLTools Cascade Selection List Option' 'Title Name' 1 vault 3dxtools policy DRLTools drlDisplayValue 'Bracket and name' drlAssignValues 'Bracket {%MQLSelectable:name%}';\n"
				+ "connect bus 'DRLTools Cascade Activity' 'Retitle Part' 1 relationship 'DRLTools Cascade Selection List Relationship' to 'DRLTools Cascade Selection List' Title 1 drlOrderNumber 1;\n"
				+ "connect bus 'DRLTools Cascade Selection List' Title 1 relationship 'DRLTools Cascade Selection List Option Relationship' to 'DRLTools Cascade Selection List Option' 'Title Name' 1 drlOrderNumber 1;\n");
	}

	@Test
	public void clientCommandSelectionsCascadeAndContinueCreatesTheObject() throws Exception {
		drlCascadeManager manager = clientCommand();
		// The object id is empty because the object is yet to be made. Kind offers only Bracket,
		// and Finish is not present yet since it hangs under the Bracket option.
		drlCascadeBean bean = manager.RetrieveSelectionList("", "New Part", "Add");
		assertEquals("[Bracket]", list(bean.getSelectionLists(), "Kind").getOptions().toString());

		choose(manager, bean, "Kind", "Bracket");
		// Choosing Bracket brings in its dependant list Finish, whose options are the simple
		// list's values in their stored order.
		assertEquals("[Painted, Galvanised]", list(bean.getSelectionLists(), "Finish").getOptions().toString());
		// The bean is still incomplete because Finish and Name have no selection yet; after both
		// are chosen it is complete.
		assertFalse(bean.isSelectionComplete());
		choose(manager, bean, "Finish", "Galvanised");
		choose(manager, bean, "Name", "P-200");
		assertTrue(bean.isSelectionComplete());
		assertTrue(manager.CheckFinalSelectionOK(bean).isFinalSelectionOK());

		Result result = manager.CompleteSelection(bean);

		assertEquals(Result.eResultType.refresh, result.type);
		// The output joins the type and revision from the Bracket option with the name typed into
		// Name. The result type is refresh here, unlike the value result of the range run below.
		assertEquals("Created Part, P-200, A", result.output);
		// Title comes from the Kind option and Finish from the simple list; dump with | joins the
		// two values.
		assertEquals("Bracket|Galvanised", mql(context, "print bus Part P-200 A select attribute[Title] attribute[Finish] dump |"));
	}

	@Test
	public void continueIsRefusedForANameAndRevisionInUse() throws Exception {
		drlCascadeManager manager = clientCommand();
		drlCascadeBean bean = manager.RetrieveSelectionList("", "New Part", "Add");
		choose(manager, bean, "Kind", "Bracket");
		choose(manager, bean, "Finish", "Painted");
		choose(manager, bean, "Name", "P-100");

		// CheckFinalSelectionOK hands back the bean carrying the verdict and message. It refuses
		// P-100 because clientCommand set setCheckTNRIsUnique, revision A comes from the Bracket
		// option, and Part P-100 A exists from setUp.
		bean = manager.CheckFinalSelectionOK(bean);

		assertFalse(bean.isFinalSelectionOK());
		assertTrue(bean.getFinalSelectionMessage(), bean.getFinalSelectionMessage().startsWith("Name:P-100 Revision:A are already in use by object"));
	}

	@Test
	public void rangeHelperGivesTheValuesCalculatedFromTheSourceObject() throws Exception {
		String id = mql(context, "print bus Part P-100 A select id dump");
		// The manager is built on the id of P-100 A, so {%MQLSelectable:name%} in the option is
		// read from that object. The third argument of RetrieveSelectionList is range here, not
		// Add.
		drlCascadeManager manager = new drlCascadeManager(context, id, "Retitle Part", eFunctionType.client);
		drlCascadeBean bean = manager.RetrieveSelectionList(id, "Retitle Part", "range");
		choose(manager, bean, "Title", "Bracket and name");

		Result result = manager.CompleteSelection(bean);

		// In range mode the result is attribute=value text: Bracket plus the source name P-100.
		// The object itself is left untouched, with its Title still Bracket.
		assertEquals(Result.eResultType.value, result.type);
		assertEquals("Title=Bracket P-100", result.output);
		assertEquals("Bracket", mql(context, "print bus Part P-100 A select attribute[Title] dump"));
	}

	@Test
	public void dateListWritesTheEnteredDateInTheStoredFormat() throws Exception {
		// A date control whose drDateFormat, yyyy-MM-dd, is the form the value is written out in.
		mql(context, "add bus 'DRLTools Cascade Activity' 'Date Part' 1 vault 3dxtools policy DRLTools drlMode Update;\n"
				+ "add bus 'DRLTools Cascade Selection Date' Due 1 vault 3dxtools policy DRLTools drlControlType DatePicker drlControlAlignmentDirection Vertical drlAssignsValuesToAttributes Title drlDateFormat yyyy-MM-dd;\n"
				+ "connect bus 'DRLTools Cascade Activity' 'Date Part' 1 relationship 'DRLTools Cascade Selection List Relationship' to 'DRLTools Cascade Selection Date' Due 1 drlOrderNumber 1;\n");
		String id = mql(context, "print bus Part P-100 A select id dump");
		drlCascadeManager manager = new drlCascadeManager(context, id, "Date Part", eFunctionType.client);
		drlCascadeBean bean = manager.RetrieveSelectionList(id, "Date Part", "range");
		// The date is entered as month/day/year. No option matches it, so choose() makes one with
		// this display value.
		choose(manager, bean, "Due", "03/15/2024");

		// 03/15/2024 is rewritten as 2024-03-15, following drDateFormat.
		assertEquals("Title=2024-03-15", manager.CompleteSelection(bean).output);
	}

	/** The manager RunDRToolsCascadeClientCommand opens the dialog with. */
	private drlCascadeManager clientCommand() {
		// The object id is empty, as for a new object. setCheckTNRIsUnique(true) makes
		// CheckFinalSelectionOK refuse a name and revision already in use.
		drlCascadeManager manager = new drlCascadeManager(context, "", "New Part", eFunctionType.client);
		manager.setCheckTNRIsUnique(true);
		return manager;
	}

	/** A selection in the dialog: the panel sets the option, the dialog recalculates the cascade. */
	private static void choose(drlCascadeManager manager, drlCascadeBean bean, String listName, String displayValue) throws Exception {
		drlCascadeSelectionListBean list = list(bean.getSelectionLists(), listName);
		// Free text and date lists have no option for the entered value, so a new option with that
		// value as both values is the default. Where options do match, the last match in the loop
		// replaces it.
		drlCascadeOptionBean selected = new drlCascadeOptionBean(displayValue, displayValue);
		for (drlCascadeOptionBean option : list.getOptions()) {
			if (option.getDisplayValue().equals(displayValue)) {
				selected = option;
			}
		}
		// Marking the list changed and clearing its calculated values and display values stops
		// values worked out for the previous selection from carrying into the recalculation.
		list.setSelectedOption(selected);
		list.setSelectionChanged(true);
		list.getCalculatedValues().clear();
		list.getCalculatedDisplayValues().clear();
		// Dependant lists are rebuilt for the new selection first, then the calculated values;
		// this is how the Finish list appears after Kind is set.
		manager.UpdateSelectionList(bean);
		manager.UpdateCalculatedValues(bean);
	}

	private static drlCascadeSelectionListBean list(ArrayList<drlCascadeSelectionListBean> lists, String listName) {
		for (drlCascadeSelectionListBean list : lists) {
			// The search is depth-first: a list matches by its own name, otherwise its dependant
			// lists are searched. The first hit at any depth is returned.
			drlCascadeSelectionListBean found = list.getListName().equals(listName) ? list : list(list.getDependantSelectionLists(), listName);
			if (found != null) {
				return found;
			}
		}
		// Returns null when no list at any depth has the name.
		return null;
	}
}
