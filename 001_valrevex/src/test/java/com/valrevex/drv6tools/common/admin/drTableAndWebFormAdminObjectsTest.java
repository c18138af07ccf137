/*
 * Tests table and web-form admin objects. setUp builds a table and a form that carry the same two
 * columns or fields. The tests read them back, build copies step by step through the write
 * methods, and detect edits made directly in the store. Copies are checked by renaming the read
 * object to the copy's name and expecting hasBeenModified(dr) to be false. An edit is checked by
 * expecting true, writing the held value back through a freshly retrieved object, and expecting
 * false again. The last test expects a print of a missing table to throw drApplicationException.
 */
package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.common.drApplicationException;

/** Tables and web forms: columns / fields with their expression, label, links, settings and users. */
public class drTableAndWebFormAdminObjectsTest extends drAdminObjectJobData {

	/**
	 * One column spec serves both the table and the form. replace turns each " name " into "
	 * column name " or " field name ", so " name Title ..." becomes " column name Title ...". Both
	 * objects get Title (a businessobject expression, label, href, Width 20, Sortable true, user
	 * Designer) and Relation (a relationship expression, description, alt, range and update
	 * links).
	 */
	private static final String COLUMNS = " name Title businessobject 'attribute[Title]' label 'Title' href 'show.jsp'"
			+ " setting Width 20 setting Sortable true user Designer"
			+ " name Relation relationship 'type' description 'relation' alt 'a' range 'range.jsp' update 'update.jsp'";

	@Before
	public void setUp() throws Exception {
		// The role and the type come first because a column's user and the form's type name them.
		fresh("add role Designer\n"
				+ "add type Part\n"
				+ "add table Parts system hidden" + COLUMNS.replace(" name ", " column name ") + "\n"
				+ "add form PartForm web description 'part form' type Part" + COLUMNS.replace(" name ", " field name "));
	}

	/** Adds each column / field with its links first, then its expression, settings and users, as a designer would. */
	private drFieldAdminObject bare(drFieldAdminObject column) {
		// The expression is passed as null, and settings and users are not carried over, so the
		// returned object holds only the name, description and links.
		return new drFieldAdminObject(column.getName(), column.getDescription(), null, column.getHref(), column.getAlt(),
				column.getRangeHref(), column.getUpdateURL());
	}

	@Test
	public void columnsAndFieldsAreReadAndCopiesBuiltFromThemReadBackEqual() throws Exception {
		drTableAdminObject parts = drTableAdminObject.retrieve(dr, "Parts");
		drFieldAdminObject title = parts.getColumn("Title");
		// User access prints as a list, "[Designer]". The Width setting's value reads back as
		// "20".
		assertEquals("businessobject attribute[Title] Title show.jsp [Designer] 20", title.getExpression().getAppliesTo()
				+ " " + title.getExpression().getExpression() + " " + title.getExpression().getCustomLabel() + " "
				+ title.getHref() + " " + title.getUserAccess() + " " + title.getSettingByName("Width").getValue());
		// getColumnNames keeps the order in which the columns were declared.
		assertEquals(Arrays.asList("Title", "Relation"), parts.getColumnNames(dr));
		drTableAdminObject partsCopy = drTableAdminObject.addTable(dr, "Parts Copy", parts.isHidden());
		for (drFieldAdminObject column : parts.getColumns()) {
			drFieldAdminObject added = bare(column);
			partsCopy.addTableColumn(dr, added);
			// Each column is added first. Its expression, each of its settings and its users are
			// then written to that added column in turn.
			partsCopy.modifyTableColumnExpression(dr, partsCopy, added, column.getExpression());
			for (drSetting setting : column.getSettings()) {
				partsCopy.addTableColumnSetting(dr, added, setting);
			}
			partsCopy.addTableColumnUserAccess(dr, added, column.getUserAccess());
		}
		// After the rename, hasBeenModified compares against "Parts Copy", so false shows the
		// rebuilt copy equals what was read.
		parts.setName("Parts Copy");
		assertFalse(parts.hasBeenModified(dr));

		drWebFormAdminObject form = drWebFormAdminObject.retrieve(dr, "PartForm");
		assertEquals("part form Part", form.getDescription() + " " + form.getTypeObject());
		assertEquals("relation a range.jsp update.jsp relationship", form.getField("Relation").getDescription() + " "
				+ form.getField("Relation").getAlt() + " " + form.getField("Relation").getRangeHref() + " "
				+ form.getField("Relation").getUpdateURL() + " " + form.getField("Relation").getExpression().getAppliesTo());
		drWebFormAdminObject formCopy = drWebFormAdminObject.addWebForm(dr, "PartForm Copy", form.getDescription(),
				form.getTypeObject(), form.isHidden());
		// A form created only from description, type and hidden flag already matches the store
		// before any field is added.
		assertFalse(formCopy.hasBeenModified(dr));
		for (drFieldAdminObject field : form.getFields()) {
			drFieldAdminObject added = bare(field);
			formCopy.addField(dr, added);
			formCopy.modifyFieldExpression(dr, formCopy, added, field.getExpression());
			for (drSetting setting : field.getSettings()) {
				formCopy.addWebformFieldSetting(dr, added, setting);
			}
			formCopy.addWebFormFieldUserAccess(dr, added, field.getUserAccess());
		}
		form.setName("PartForm Copy");
		assertFalse(form.hasBeenModified(dr));
	}

	@Test
	public void changedLinkExpressionOrderAndSettingAreFound() throws Exception {
		drTableAdminObject parts = drTableAdminObject.retrieve(dr, "Parts");
		assertFalse(parts.hasBeenModified(dr));
		// An href set directly in the store is detected. modifyTableColumnBasics then writes the
		// held Relation column's links back.
		mql("modify table Parts system column modify name Relation href 'other.jsp'");
		assertTrue(parts.hasBeenModified(dr));
		drTableAdminObject.retrieve(dr, "Parts").modifyTableColumnBasics(dr, parts.getColumn("Relation"));
		assertFalse(parts.hasBeenModified(dr));
		// Moving Relation to position 1 changes the order. Passing the held order [Title,
		// Relation] to orderColumnItems restores it.
		mql("modify table Parts system column modify name Relation order 1");
		assertTrue(parts.hasBeenModified(dr));
		ArrayList<String> order = new ArrayList<>();
		for (drFieldAdminObject column : parts.getColumns()) {
			order.add(column.getName());
		}
		drTableAdminObject.retrieve(dr, "Parts").orderColumnItems(dr, order);
		assertFalse(parts.hasBeenModified(dr));

		drWebFormAdminObject form = drWebFormAdminObject.retrieve(dr, "PartForm");
		assertFalse(form.hasBeenModified(dr));
		// The store's Title expression changes to 'name'. The held form still has
		// 'attribute[Title]', and the next lines write that back through the store's own Title
		// field.
		mql("modify form PartForm field modify name Title businessobject 'name'");
		assertTrue(form.hasBeenModified(dr));
		drWebFormAdminObject database = drWebFormAdminObject.retrieve(dr, "PartForm");
		database.modifyFieldExpression(dr, database, database.getField("Title"), form.getField("Title").getExpression());
		assertFalse(form.hasBeenModified(dr));
		// A setting added later also counts as a change.
		mql("modify form PartForm field modify name Title add setting Width 30");
		assertTrue(form.hasBeenModified(dr));
	}

	@Test(expected = drApplicationException.class)
	public void aFailingPrintOfATableIsReportedNotMappedEmpty() throws Exception {
		// A print of a table that does not exist throws instead of returning an empty result.
		drTableAdminObject.selectMqlCommandWithResults(dr, "table", "No Such Table", new String[] {"hidden"}, "#SPLIT#");
	}
}
