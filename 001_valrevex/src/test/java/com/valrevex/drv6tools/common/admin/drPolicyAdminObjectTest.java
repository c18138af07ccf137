/*
 * Reads the policy Doc into a drPolicyAdminObject, rebuilds it under another name through the add
 * methods, and checks the object's comparison with the database. hasBeenModified is false right
 * after a read and true after the policy changes by MQL. Renaming a read object before the check
 * points it at the copy, which turns the check into an equality test of the copy.
 * getAnalyzeResults is the failure text for these checks.
 */
package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.common.drAccess;

/** Policies: states with user access (keys, login, filter), signatures, triggers, allstate, state symbolic names. */
public class drPolicyAdminObjectTest extends drAdminObjectJobData {

	@Before
	public void setUp() throws Exception {
		// Doc has the states Draft and Released plus allstate, with public, owner, keyed, login
		// and filtered access, a signature, and a promote check trigger with input strict to read
		// back.
		fresh("add program checkRelease java\n"
				+ "add type Document\n"
				+ "add format generic\n"
				+ "add role Designer\n"
				+ "add role Checker\n"
				+ "add policy Doc description 'documents' type Document format generic sequence 'A,B,C' store STORE"
				+ " state Draft public read,show owner all user Designer key edit read,modify,checkin filter 'type==Document'"
				+ " login user Designer read signature Approve approve Checker reject Designer"
				+ " state Released promote true owner read allstate public show owner none\n"
				+ "modify policy Doc state Draft add trigger promote check checkRelease input 'strict'");
	}

	@Test
	public void policyIsReadAndACopyBuiltFromItReadsBackEqual() throws Exception {
		drPolicyAdminObject doc = drPolicyAdminObject.retrieve(dr, "Doc");
		assertFalse(doc.getAnalyzeResults(), doc.hasBeenModified(dr));
		drStateAdminObject draft = doc.getState("Draft");
		drStateUserAccess edit = draft.getUserAccess("Designer", "edit");
		assertEquals("[read, modify, checkin] type==Document", edit.getPermissions() + " " + edit.getFilter());
		assertTrue(draft.hasUserAccess("Designer", "", "TRUE", ""));
		assertEquals("Checker", draft.getSignature("Approve").getUserApprove());
		assertEquals("strict", draft.getTriggers().get(0).getInput());
		// allstate reads as a third state at index 2, after Draft and Released.
		assertEquals("allstate", doc.getStates().get(2).getName());

		drPolicyAdminObject copy = drPolicyAdminObject.addPolicy(dr, "Doc Copy", doc.getDescription(), doc.getSequence(),
				doc.getStore(), doc.isHidden(), doc.isAllState());
		copy.addPolicyTypes(dr, doc.getGovernedTypes());
		copy.addPolicyFormats(dr, doc.getAllowedFormats());
		// Only the two real states are added as states; allstate already exists on the copy
		// through isAllState, so its access is put on the re-read copy with modifyStateUserAccess.
		for (drStateAdminObject state : doc.getStates().subList(0, 2)) {
			drStateAdminObject added = state.cloneStateAdminObject();
			copy.addStateBasics(dr, added);
			for (drStateUserAccess access : state.getUserAccessList()) {
				copy.addStateUserAccess(dr, added, access);
			}
			for (drSignatureAdminObject signature : state.getSignatures()) {
				copy.addStateSignature(dr, added, signature);
			}
			for (drTriggerAdminObject trigger : state.getTriggers()) {
				copy.addPolicyStateTrigger(dr, added, trigger);
			}
		}
		drPolicyAdminObject readCopy = drPolicyAdminObject.retrieve(dr, "Doc Copy");
		for (drStateUserAccess access : doc.getStates().get(2).getUserAccessList()) {
			readCopy.modifyStateUserAccess(dr, readCopy.getStates().get(2), access);
		}
		// Once renamed, doc compares its in-memory data with the copy in the database.
		doc.setName("Doc Copy");
		assertFalse(doc.getAnalyzeResults(), doc.hasBeenModified(dr));
	}

	@Test
	public void majorReviseAccessKeepsItsTokenInTheAccessString() throws Exception {
		drAccess access = new drAccess();
		access.setAccess("read,majorrevise");
		// hasMajorReviseAccess is true, and the majorrevise token stays in the access string as
		// given.
		assertEquals("true read,majorrevise", access.hasMajorReviseAccess() + " " + access.getAccess());
	}

	@Test
	public void accessChangeIsFoundAndTheDryRunMqlPutsItBack() throws Exception {
		drPolicyAdminObject doc = drPolicyAdminObject.retrieve(dr, "Doc");
		// Drops checkin and adds delete on Designer's edit key, so the object read before now
		// differs from the database.
		mql("modify policy Doc state Draft remove user Designer key edit checkin add user Designer key edit delete");
		assertTrue(doc.hasBeenModified(dr));

		drPolicyAdminObject database = drPolicyAdminObject.retrieve(dr, "Doc");
		StringBuilder mql = new StringBuilder();
		// analyzeModifyStateUserAccess only writes the MQL into the builder: the policy still
		// differs afterwards, and running that MQL brings back read, modify, checkin.
		database.analyzeModifyStateUserAccess(dr, database.getState("Draft"),
				doc.getState("Draft").getUserAccess("Designer", "edit"), mql);
		assertTrue(doc.hasBeenModified(dr));
		dr.getResultFromMQLCommand(mql.toString());
		assertFalse(doc.getAnalyzeResults(), doc.hasBeenModified(dr));

		// access added through the object is kept by the object as well
		doc.addStateUserAccess(dr, doc.getState("Draft"),
				new drStateUserAccess("Checker", new ArrayList<>(Arrays.asList("read", "show"))));
		assertFalse(doc.getAnalyzeResults(), doc.hasBeenModified(dr));
	}

	@Test
	public void stateSymbolicNameIsReadFromThePolicyProperty() throws Exception {
		drPolicyAdminObject doc = drPolicyAdminObject.retrieve(dr, "Doc");
		assertEquals("state_Draft", doc.getState("Draft").getSymbolicName());
		// The new symbolic name goes to the database while doc keeps state_Draft in memory, so doc
		// reads as modified and a fresh read gets state_Drafting.
		doc.saveStateSymbolicName(dr, "state_Drafting", "Draft");
		assertTrue(doc.hasBeenModified(dr));
		drPolicyAdminObject read = drPolicyAdminObject.retrieve(dr, "Doc");
		assertEquals("state_Drafting", read.getState("Draft").getSymbolicName());
		assertFalse(read.hasBeenModified(dr));
	}
}
