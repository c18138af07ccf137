package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.debug.drLogger;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.Page;
import matrix.db.PageList;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

/**
 * Class for a page object.
 * 
 */
public class drPageAdminObject extends drAdminObject {

	/**
	 * Hashmap to hold a list of pages.
	 */
	private static HashMap<String, Page> pageMap = new HashMap<String, Page>();

	/**
	 * Page description.
	 */
	private String description;

	/**
	 * Flag to represent whether page object is hidden.
	 */
	private boolean hidden;

	/**
	 * Content type (mime type).
	 */
	private String mime;

	/**
	 * Code for the page object.
	 */
	private String pageCode;
	/**
	 * name of page filename
	 */
	private String codePath;
	// Whether property values are retrieved with the page
	private static boolean includeProperty = false;

	private static final Logger log = drLogger.getLogger(drPageAdminObject.class);

	/**
	 * Constructor.
	 * 
	 * @param description
	 *            description
	 * @param mime
	 *            mime type
	 * @param hidden
	 *            hidden page
	 * @param pageCode
	 *            code within the page
	 * @param name
	 *            name of the page
	 */
	public drPageAdminObject(String description, String mime, boolean hidden,
			String pageCode, String name) {
		super(name);
		this.description = description;
		this.hidden = hidden;
		this.mime = mime;
		this.pageCode = pageCode;

	}

	/**
	 * Get the object description.
	 * 
	 * @return description
	 */
	public String getDescription() {
		// A null description is replaced by "" and kept, so comparisons never meet null. The same
		// is done in getPageCode and getMime.
		if (description == null)
			description = "";
		return description;
	}

	/**
	 * Set the page description.
	 * 
	 * @param description
	 *            description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Return hidden flag.
	 * 
	 * @return hidden flag.
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Set the hidden flag.
	 * 
	 * @param hidden
	 *            Hidden flag
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public static boolean isIncludeProperty() {
		return includeProperty;
	}

	public static void setIncludeProperty(boolean includeProperty) {
		drPageAdminObject.includeProperty = includeProperty;
	}

	/**
	 * Return the code for an object.
	 * 
	 * @return code.
	 */
	public String getPageCode() {
		if (pageCode == null)
			pageCode = "";
		return pageCode;
	}

	/**
	 * Set the code for an object.
	 * 
	 * @param pageCode
	 *            Code within the page.
	 */
	public void setPageCode(String pageCode) {
		this.pageCode = pageCode;
	}

	/**
	 * Set the mime for an object.
	 * 
	 * @param mime
	 *            MIME type i.e. text/css
	 */
	public void setMime(String mime) {
		this.mime = mime;
	}

	/**
	 * Return the mime for an object.
	 * 
	 * @return MIME type.
	 */

	public String getMime() {
		if (mime == null)
			mime = "";
		return mime;
	}

	/**
	 * Returns a list of pages.
	 * 
	 * @param context
	 *            Context object
	 * @return List of Matrix pages.
	 * @throws MatrixException
	 *             Thrown if a problem exists getting back the pages.
	 */
	private static HashMap<String, Page> getPageMap(drContext context)
			throws MatrixException {
		// The cache is rebuilt only when it is null or empty. Once filled, pages added to the
		// database later are not seen until clearPageMap is called. If the database has no pages
		// at all, every call queries it again. Pages with the same name keep the last one listed.
		if (pageMap == null || pageMap.isEmpty()) {
			pageMap = new HashMap<String, Page>();
			PageList pList = Page.getPages(context.context);

			for (Page dbPage : pList) {
				pageMap.put(dbPage.getName(), dbPage);
			}
		}
		return pageMap;
	}

	/**
	 * Returns a page.
	 * 
	 * @param context
	 *            Context object.
	 * @param name
	 *            Name of the page.
	 * @return Matrix page.
	 * @throws MatrixException
	 *             Thrown if a problem exists getting back the page.
	 */
	private static Page getPage(drContext context, String name)
			throws MatrixException {
		// Returns null for a name that is not in the cached map.
		return getPageMap(context).get(name);
	}

	/**
	 * Clears the page map to allow the java to get a new list of pages.
	 */
	public static void clearPageMap() {
		pageMap = new HashMap<String, Page>();
	}

	/**
	 * Retrieve a page object from the Matrix database by name.
	 * 
	 * @param context
	 *            Context object.
	 * @param name
	 *            Name of page.
	 * @return Page object
	 * @throws drApplicationException
	 *             Thrown if a problem exists getting back the page.
	 */
	public static drPageAdminObject retrieve(drContext context, String name)
			throws drApplicationException {
		try {
			// When the name is unknown, the page is null and is reported as a
			// drApplicationException.
			Page page = getPage(context, name);
			if (page == null) {
				throw new MatrixException("page not found: " + name);
			}
			return retrieve(context, page);
		} catch (MatrixException ex) {
			throw new drApplicationException("unable to get page: " + name
					+ " from database " + ex.getMessage(), ex);
		}
	}

	/**
	 * Retrieve a page object from the Matrix database for a Matrix page.
	 * 
	 * @param context
	 *            Context object.
	 * @param dbPage
	 *            Matrix Page object.
	 * @return Page object
	 * @throws drApplicationException
	 *             Thrown if a problem exists getting back the page.
	 * @throws MatrixException
	 *             Thrown if a problem exists getting back the page.
	 */
	public static drPageAdminObject retrieve(drContext context, Page dbPage)
			throws drApplicationException, MatrixException {

		boolean hidden = false;
		String[] selectables = new String[] { "hidden", "description", "mime" };

		hidden = false;

		String name = dbPage.getName();

		// Description, hidden and mime come from one select, split on "#SPLIT#". Any key that is
		// absent maps to null. Boolean.parseBoolean(null) gives false, so a missing hidden value
		// reads as not hidden.
		HashMap<String, String> results = drAdminObject
				.selectMqlCommandWithResults(context, "page", name, selectables,
						"#SPLIT#");

		String description = results.get("description");
		hidden = Boolean.parseBoolean(results.get("hidden"));

		String mime = results.get("mime");

		// The content is fetched by its own streamed command. Unlike the other commands here, the
		// name is wrapped in quotes without escape(), so a name containing a quote changes the
		// command.
		StringBuilder pageCode = context
				.getResultFromMQLCommandStreamAsStringBuilder("print page \""
						+ name + "\" select content dump |");

		drPageAdminObject drPage = new drPageAdminObject(description, mime,
				hidden, pageCode.toString(), name);
		String symbolicName = drAdminObject.fetchSymbolicNameFromDb(context, name,
				drAdminTypesEnum.page);
		drPage.setSymbolicName(symbolicName);
		// Properties are only fetched when the static flag is set. The flag is shared by every
		// caller in the JVM, so setting it affects all later retrieves.
		if (includeProperty) {
			ArrayList<drPropertyAdminObject> propertyValues = drAdminObject
					.getPropertyValues(context, "page", name, "#SPLIT#");
			drPage.setPropertyValues(propertyValues);
		}
		return drPage;
	}

	/**
	 * Retrieve all page objects from the Matrix database.
	 * 
	 * @param context
	 *            Context object.
	 * @return List of pages.
	 * @throws MatrixException
	 *             Thrown if a problem exists getting back the page.
	 * @throws drApplicationException
	 *             Thrown if a problem exists getting back the page.
	 */
	public static ArrayList<drPageAdminObject> retrieve(drContext context)
			throws MatrixException, drApplicationException {
		ArrayList<drPageAdminObject> pages = new ArrayList<drPageAdminObject>();

		// This reads the page list directly and does not use or refresh the cached page map.
		PageList pList = Page.getPages(context.context);
		for (Page dbPage : pList) {
			drPageAdminObject drPage = retrieve(context, dbPage);
			pages.add(drPage);
		}

		return pages;
	}

	/**
	 * Add a page object to the Matrix database.
	 * 
	 * @param context
	 *            Context object.
	 * @param description
	 *            Page description
	 * @param mime
	 *            Content type
	 * @param hidden
	 *            Hidden object
	 * @param pageCode
	 *            Code within object
	 * @param name
	 *            Name of the object
	 * @return new page object.
	 * @throws drApplicationException
	 *             Thrown if a problem exists adding the page.
	 */
	public static drPageAdminObject addPage(drContext context,
			String description, String mime, boolean hidden, String pageCode,
			String name) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("escape add page \"");
		mqlCommand.append(escape(name));

		mqlCommand.append("\" ");
		// A null or empty description is left out of the add command rather than sent as "".
		if (description != null && !description.isEmpty()) {
			mqlCommand.append(" description \"");
			mqlCommand.append(escape(description));
			mqlCommand.append("\" ");
		}

		// The hidden state is always written explicitly, as hidden or !hidden, so the new page
		// never depends on a default.
		if (hidden) {
			mqlCommand.append(" hidden ");
		} else {
			mqlCommand.append(" !hidden ");
		}

		if (mime != null && !mime.isEmpty()) {
			mqlCommand.append(" mime \"");
			mqlCommand.append(escape(mime));
			mqlCommand.append("\" ");
		}

		if (pageCode != null && !pageCode.isEmpty()) {
			mqlCommand.append(" content \"");
			mqlCommand.append(escape(pageCode));
			mqlCommand.append("\" ");
		}

		// ignore this message only
		String ignoreErrorMessage = "System Error: #5000001: "
				+ "java.lang.NoClassDefFoundError: "
				+ "org/apache/commons/logging/LogFactory";
		try {
			context.getResultFromMQLCommand(mqlCommand.toString(), false,
					ignoreErrorMessage);
			// Mime and page code, when given, are set by the add command and kept on the
			// returned object.
			return new drPageAdminObject(description, mime, hidden, pageCode,
					name);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add page '" + name
					+ "'\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add page '" + name
					+ "'\nError: " + ex.getMessage(), ex);
		}

	}

	/**
	 * Modify a page object in the database.
	 * 
	 * @param context
	 *            Context object.
	 * @param toExecute
	 *            mql command to execute.
	 * @throws drApplicationException
	 *             Thrown if a problem exists modifying the page.
	 */
	private void modifyPage(drContext context, String toExecute)
			throws drApplicationException {
		try {
			// ignore this message only
			String ignoreErrorMessage = "System Error: #5000001: "
					+ "java.lang.NoClassDefFoundError: "
					+ "org/apache/commons/logging/LogFactory";
			context.getResultFromMQLCommand(toExecute, false,
					ignoreErrorMessage);
		} catch (Exception ex) {
			throw new drApplicationException("Error modifying page: "
					+ getName() + " mql: " + toExecute + ": " + ex.toString(),
					ex);
		}

	}

	@Override
	public boolean hasBeenModified(drContext context)
			throws drApplicationException {
		try {
			boolean hidden = false;
			String[] selectables = new String[] { "hidden", "description",
					"mime" };

			hidden = false;

			String name = getName();

			HashMap<String, String> results = drAdminObject
					.selectMqlCommandWithResults(context, "page", name,
							selectables, "#SPLIT#");

			String description = results.get("description");
			hidden = Boolean.parseBoolean(results.get("hidden"));

			String mime = results.get("mime");

			StringBuilder pageCode = context
					.getResultFromMQLCommandStreamAsStringBuilder("print page \""
							+ name + "\" select content dump |");

			drPageAdminObject dbPage = new drPageAdminObject(description, mime,
					hidden, pageCode.toString(), name);

			if (!getDescription().equals(dbPage.getDescription())) {
				return true;
			}
			// The database content is compared with this object's code after both drop every CR
			// and LF and are trimmed. Text differing only in line breaks or outer whitespace is
			// therefore not a change; "a\r\nb" and "ab" count as equal.
			if (!compareCode(pageCode.toString())) {
				return true;
			}
			if (!getMime().equals(dbPage.getMime())) {
				return true;
			}
			// A different hidden flag counts as a change. The other checks go through the getters,
			// which turn null into "", so a missing description or mime on either side compares
			// equal to an empty one.
			if (this.hidden != dbPage.hidden) {
				return true;
			}

			return false;
		} catch (drApplicationException ex) {
			throw new drApplicationException("failed to check if page "
					+ getName() + " has been modified: " + ex.getMessage(), ex);
		}
	}

	@Override
	public String getAdminType() {
		return "page";
	}

	/**
	 * Modify the basics for a page.
	 * 
	 * @param context
	 *            Context object.
	 * @param pageAdminObject
	 *            page admin object that will be used as the values
	 * @throws drApplicationException
	 *             Thrown if a problem exists modifying the page.
	 */
	public void modifyBasics(drContext context,
			drPageAdminObject pageAdminObject) throws drApplicationException {
		try {
			// Each differing field is sent as its own modify command, in the order description,
			// hidden, code, mime. If a later command fails, the earlier ones are already applied
			// and their local fields are already updated.
			if (!getDescription().equals(pageAdminObject.getDescription())) {
				StringBuilder mqlCommand = new StringBuilder();
				modifyPageDescription(context, pageAdminObject, mqlCommand);
				modifyPage(context, mqlCommand.toString());
				setDescription(pageAdminObject.getDescription());
			}

			if (isHidden() != pageAdminObject.isHidden()) {
				StringBuilder mqlCommand = new StringBuilder();
				modifyPageHidden(context, pageAdminObject, mqlCommand);
				modifyPage(context, mqlCommand.toString());
				setHidden(pageAdminObject.isHidden());
			}

			// Code is pushed when it differs and either side has some, so a page read with empty
			// content gets the other object's code. The same guard is used in checkModifyBasics.
			if ((!getPageCode().isEmpty() || !pageAdminObject.getPageCode().isEmpty())
					&& !compareCode(pageAdminObject.getPageCode())) {
				StringBuilder mqlCommand = new StringBuilder();
				modifyPageCode(context, pageAdminObject, mqlCommand);
				// Unlike the other branches, the local pageCode is not updated afterwards. A
				// second call with the same object therefore sends the content command again.
				modifyPage(context, mqlCommand.toString());
			}

			if (!getMime().equals(pageAdminObject.getMime())) {
				StringBuilder mqlCommand = new StringBuilder();
				modifyPageMime(context, pageAdminObject, mqlCommand);
				modifyPage(context, mqlCommand.toString());
				setMime(pageAdminObject.getMime());
			}

			// no need to do properties for pages

		} catch (drApplicationException ex) {
			throw new drApplicationException("failed to modify page "
					+ getName() + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Modify the basics for a page. All changed details for a page will be
	 * appended to the mqlCommand command.
	 * 
	 * @param context
	 *            Context object.
	 * @param pageAdminObject
	 *            page admin object that will be used as the values
	 * @param mqlCommand
	 *            mql command to be loaded
	 * @return command modified or not
	 * @throws drApplicationException
	 *             Thrown if a problem exists modifying the page.
	 */
	public boolean checkModifyBasics(drContext context,
			drPageAdminObject pageAdminObject, StringBuilder mqlCommand)
			throws drApplicationException {
		// Each changed field adds a complete "escape modify page" command, ending with ';', to the
		// caller's builder. Nothing is executed here, and no local field is updated.
		boolean isChanged = false;
		try {
			if (!getDescription().equals(pageAdminObject.getDescription())) {
				isChanged = true;
				StringBuilder tempQuery = new StringBuilder();
				modifyPageDescription(context, pageAdminObject, tempQuery);
				tempQuery.append(";");
				mqlCommand.append(tempQuery.toString());
			}

			if (isHidden() != pageAdminObject.isHidden()) {
				// if same then don't modify
				isChanged = true;
				StringBuilder tempQuery = new StringBuilder();
				modifyPageHidden(context, pageAdminObject, tempQuery);
				tempQuery.append(";");
				mqlCommand.append(tempQuery.toString());
			}

			if ((!getPageCode().isEmpty() || !pageAdminObject.getPageCode().isEmpty())
					&& !compareCode(pageAdminObject.getPageCode())) {
				// if same then don't modify
				isChanged = true;
				StringBuilder tempQuery = new StringBuilder();
				modifyPageCode(context, pageAdminObject, tempQuery);
				tempQuery.append(";");
				mqlCommand.append(tempQuery.toString());
			}

			if (!getMime().equals(pageAdminObject.getMime())) {
				// if same then don't modify
				isChanged = true;
				StringBuilder tempQuery = new StringBuilder();
				modifyPageMime(context, pageAdminObject, tempQuery);
				tempQuery.append(";");
				mqlCommand.append(tempQuery.toString());
			}
			return isChanged;
		} catch (drApplicationException ex) {
			throw new drApplicationException("failed to modify page "
					+ getName() + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Modify a page description.
	 * 
	 * @param context
	 *            Context object.
	 * @param pageAdminObject
	 *            page admin object that will be used as the values
	 * @param mqlCommand
	 *            mql command that will be used to modify the page.
	 * @throws drApplicationException
	 *             Thrown if a problem exists modifying the page.
	 */
	public void modifyPageDescription(drContext context,
			drPageAdminObject pageAdminObject, StringBuilder mqlCommand)
			throws drApplicationException {
		mqlCommand.append("escape modify page \"");
		mqlCommand.append(escape(getName()));
		mqlCommand.append("\" description \"");
		mqlCommand.append(escape(pageAdminObject.getDescription()));
		mqlCommand.append("\"");
	}

	/**
	 * Modify the hidden flag for a page.
	 * 
	 * @param context
	 *            Context object.
	 * @param pageAdminObject
	 *            Page admin object that will be used as the values
	 * @param mqlCommand
	 *            mql command that will be used to modify the page.
	 * @throws drApplicationException
	 *             Thrown if a problem exists modifying the page.
	 */
	public void modifyPageHidden(drContext context,
			drPageAdminObject pageAdminObject, StringBuilder mqlCommand)
			throws drApplicationException {
		mqlCommand.append("escape modify page \"");
		mqlCommand.append(escape(getName()));
		// The flag is always written as either hidden or !hidden, so the command is valid
		// whichever value is being set.
		mqlCommand.append("\" ");
		if (pageAdminObject.isHidden()) {
			mqlCommand.append(" hidden ");
		} else {
			mqlCommand.append(" !hidden ");
		}
	}

	/**
	 * Modify the page code.
	 * 
	 * @param context
	 *            Context object.
	 * @param pageAdminObject
	 *            page admin object that will be used as the values
	 * @param mqlCommand
	 *            mql command that will be used to modify the page.
	 * @throws drApplicationException
	 *             Thrown if a problem exists modifying the page.
	 */
	public void modifyPageCode(drContext context,
			drPageAdminObject pageAdminObject, StringBuilder mqlCommand)
			throws drApplicationException {
		mqlCommand.append("escape modify page \"");
		mqlCommand.append(escape(getName()));
		mqlCommand.append("\" content \"");
		mqlCommand.append(escape(pageAdminObject.getPageCode()));
		mqlCommand.append("\"");
	}

	/**
	 * Modify the mime for a page.
	 * 
	 * @param context
	 *            Context object.
	 * @param pageAdminObject
	 *            page admin object that will be used as the values
	 * @param mqlCommand
	 *            mql command that will be used to modify the page.
	 * @throws drApplicationException
	 *             Thrown if a problem exists modifying the page.
	 */
	public void modifyPageMime(drContext context,
			drPageAdminObject pageAdminObject, StringBuilder mqlCommand)
			throws drApplicationException {
		mqlCommand.append("escape modify page \"");
		mqlCommand.append(escape(getName()));
		mqlCommand.append("\" mime \"");
		mqlCommand.append(escape(pageAdminObject.getMime()));
		mqlCommand.append("\"");
	}

	/**
	 * Compare the code with the given code, ignoring line breaks and
	 * surrounding whitespace.
	 * 
	 * @param codeToCompare
	 *            Code that will be compared with this page's code
	 * @return True if the code is the same.
	 * @throws drApplicationException
	 *             Declared for callers; not thrown here.
	 */
	private boolean compareCode(String codeToCompare)
			throws drApplicationException {
		// getPageCode turns a null code into "", so a null on this side never throws. A null
		// codeToCompare would throw on replaceAll.
		String progCode = this.getPageCode();

		progCode = progCode.replaceAll("[\r\n]", "");
		progCode = progCode.trim();

		codeToCompare = codeToCompare.replaceAll("[\r\n]", "");
		codeToCompare = codeToCompare.trim();

		log.debug(getName() + ": file length: " + progCode.length()
				+ " code length: " + codeToCompare.length());

		if (progCode.equals(codeToCompare)) {
			return true;
		}
		return false;
	}

	/**
	 * A null pageCode makes this throw a NullPointerException. The symbolic name, property values
	 * and codePath are not carried over to the copy.
	 */
	public drPageAdminObject clonePage() {
		return new drPageAdminObject(description, mime, hidden, pageCode
				.toString(), getName());

	}

	/**
	 * return path of file containing code
	 */
	public String getCodePath() {
		// A null path is stored back as "", so callers always receive a non-null value.
		if (codePath == null) {
			codePath = "";
		}
		return codePath;
	}

	/*
	 * set path of file containing code
	 */
	public void setCodePath(String codePath) {
		this.codePath = codePath;
	}
}
