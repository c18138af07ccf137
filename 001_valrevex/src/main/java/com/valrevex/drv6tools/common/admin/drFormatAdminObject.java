/*
 * Reads, creates and modifies format admin definitions by issuing MQL commands through a
 * drContext. retrieve selects one format's basic values, asks for view, edit and print only when
 * the server lists them, and resolves a symbolic name; it also loads properties when the static
 * switch is on. The no-name retrieve repeats that for each format the server returns. addFormat
 * builds an add command from the nonempty arguments. modifyBasics uses checkModifyBasics to build
 * a modify command holding only the differing values, runs it, and then copies the new values into
 * this object. hasBeenModified reads the format again and compares the two with isEqualTo.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.Format;
import matrix.db.FormatList;
import matrix.util.MatrixException;

public class drFormatAdminObject extends drAdminObject  {

	/**
	 * Getters turn a null value into "" and store it, so isEqualTo and checkModifyBasics can call
	 * equals without null checks.
	 */
	private String version;
	private String description;
	private String fileSuffix;
	private String fileCreator;
	private String fileType;
	private String viewCommand;
	private String editCommand;
	private String printCommand;
	private boolean hidden;
	
	/**
	 * Static cache shared by every instance; once a query succeeds, it is not repeated while the
	 * class stays loaded.
	 */
	private static boolean hasViewPrintEditBeenChecked = false;
	private static boolean hasViewPrintEdit = false;

	/**
	 * Class-wide switch read by retrieve(context, name); it defaults to false, so properties are
	 * skipped unless a caller sets it first.
	 */
	private static boolean includeProperty;
	
	public drFormatAdminObject(String version, String description, String fileSuffix, String fileCreator, String fileType, String viewCommand, String editCommand, String printCommand, boolean hidden, String name) {
		super(name);
		this.version = version;
		this.description = description;
		this.fileSuffix = fileSuffix;
		this.fileCreator = fileCreator;
		this.fileType = fileType;
		this.viewCommand = viewCommand;
		this.editCommand = editCommand;
		this.printCommand = printCommand;
		this.hidden = hidden;
	}

	public String getVersion() {
		if (version == null) {
			version = "";
		}
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getDescription() {
		if (description == null) {
			description = "";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getFileSuffix() {
		if (fileSuffix == null) {
			fileSuffix = "";
		}
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public String getFileCreator() {
		if (fileCreator == null) {
			fileCreator = "";
		}
		return fileCreator;
	}

	public void setFileCreator(String fileCreator) {
		this.fileCreator = fileCreator;
	}

	public String getFileType() {
		if (fileType == null) {
			fileType = "";
		}
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getViewCommand() {
		if (viewCommand == null) {
			viewCommand = "";
		}
		return viewCommand;
	}

	public void setViewCommand(String viewCommand) {
		this.viewCommand = viewCommand;
	}

	public String getEditCommand() {
		if (editCommand == null) {
			editCommand = "";
		}
		return editCommand;
	}

	public void setEditCommand(String editCommand) {
		this.editCommand = editCommand;
	}

	public String getPrintCommand() {
		if (printCommand == null) {
			printCommand = "";
		}
		return printCommand;
	}

	public void setPrintCommand(String printCommand) {
		this.printCommand = printCommand;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	
	
	public static boolean isIncludeProperty() {
		return includeProperty;
	}

	public static void setIncludeProperty(boolean includeProperty) {
		drFormatAdminObject.includeProperty = includeProperty;
	}

	/**
	 * The check is recorded as done only after the MQL query succeeds, so a failed query is
	 * retried on the next call.
	 */
	private static boolean hasViewPrintEdit(drContext context) throws drApplicationException {
		if (hasViewPrintEditBeenChecked) {
			return hasViewPrintEdit;
		}

		try {
			String toCheck = context.getResultFromMQLCommand("print format selectable");
			hasViewPrintEditBeenChecked = true;
			// The decision rests only on the word "view" appearing anywhere in the selectable
			// listing; edit and print are assumed to be available together with it.
			if (toCheck.contains("view")) {
				hasViewPrintEdit = true;
				return hasViewPrintEdit;
			}
			hasViewPrintEdit = false;
			return hasViewPrintEdit;
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured checking format selectables. Error: " + ex.toString(), ex);
		}
	}

	
	/**
	 * Compares every basic property except the name and symbolic name. A null version is
	 * treated as empty.
	 */
	public boolean isEqualTo(drFormatAdminObject adminObject) {
		if (!adminObject.getDescription().equals(getDescription())) {
			return false;
		}
		if (!adminObject.getVersion().equals(getVersion())) {
			return false;
		}
		if (!adminObject.getFileSuffix().equals(getFileSuffix())) {
			return false;
		}
		if (!adminObject.getFileType().equals(getFileType())) {
			return false;
		}
		// retrieve always sets creator and type to "", so when hasBeenModified compares against a
		// fresh read, any object with a nonempty creator or type counts as modified.
		if (!adminObject.getFileCreator().equals(getFileCreator())) {
			return false;
		}
		if (!adminObject.getViewCommand().equals(getViewCommand())) {
			return false;
		}
		if (!adminObject.getEditCommand().equals(getEditCommand())) {
			return false;
		}
		if (!adminObject.getPrintCommand().equals(getPrintCommand())) {
			return false;
		}
		if (adminObject.isHidden() != isHidden()) {
			return false;
		}
		
		return true;
	}
	
	public static drFormatAdminObject retrieve(drContext context, String name) throws drApplicationException {

		String[] selectables;
		// Without view, edit and print the select asks for four values; those three commands are
		// later filled with "".
		if (hasViewPrintEdit(context)) {
			selectables = new String[] { "description", "version", "fileSuffix", "view", "edit", "print", "hidden" };
		} else {
			selectables = new String[] { "description", "version", "fileSuffix", "hidden" };
		}
		// The results are looked up by selectable name, so each key used below must appear in the
		// selectables array.
		HashMap<String, String> results = selectMqlCommandWithResults(context, "format", name, selectables, "#SPLIT#");
		String description = results.get("description");
		String version = results.get("version");
		String fileSuffix = results.get("fileSuffix");
		String viewCommand;
		String editCommand;
		String printCommand;
		// This second call returns the cached answer, because the first call in this method either
		// succeeded or threw.
		if (hasViewPrintEdit(context)) {
			viewCommand = results.get("view");
			editCommand = results.get("edit");
			printCommand = results.get("print");
		} else {
			viewCommand = "";
			editCommand = "";
			printCommand = "";
		}
		// parseBoolean yields true only for "true" in any case; a missing key gives null, which
		// parses as false.
		boolean hidden = Boolean.parseBoolean(results.get("hidden"));

		drFormatAdminObject format = new drFormatAdminObject(version, description, fileSuffix, "", "", viewCommand, editCommand, printCommand, hidden, name);

		String symbolicName = drAdminObject.fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.format);
		// Fallback when no symbolic name is stored: "format_" plus the name with all whitespace
		// removed, so "My Format" becomes "format_MyFormat".
		if (symbolicName.equals("")) {
			symbolicName = "format_" + name;
			symbolicName = symbolicName.replaceAll("\\s","");
		}
		format.setSymbolicName(symbolicName);
		
		if (includeProperty) {
			ArrayList<drPropertyAdminObject> propertyValues = getPropertyValues(context, "format", name, "#SPLIT#");
			format.setPropertyValues(propertyValues);
		}
		
		return format;
	}

	/**
	 * Makes one full retrieve per format, so each format costs its own select and symbolic name
	 * query, and any failure aborts the whole list.
	 */
	public static ArrayList<drFormatAdminObject> retrieve(drContext context) throws MatrixException, drApplicationException {
		ArrayList<drFormatAdminObject> formatObjects = new ArrayList<drFormatAdminObject>();
		FormatList flist = Format.getFormats(context.context);
		for (Format formatMatrixObject : flist) {
			String name = formatMatrixObject.getName();
			drFormatAdminObject adminObject = retrieve(context, name);
			formatObjects.add(adminObject);
		}
		return formatObjects;
	}

	public static drFormatAdminObject addFormat(drContext context, 
			String version,
			String description,
			String fileSuffix, 
			String fileCreator,
			String fileType,
			String viewCommandName,
			String editCommandName,
			String printCommandName,
			boolean hidden,
			String name
			)
					throws drApplicationException  {

		// The name is always quoted and escaped; each optional clause is added only for a
		// non-null, nonempty argument.
		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("escape add format \"");
		mqlCommand.append(escape(name));
		mqlCommand.append("\" ");

		if (description != null && !description.isEmpty()) {
			mqlCommand.append(" description \"");
			mqlCommand.append(escape(description));
			mqlCommand.append("\" ");
		}

		if (fileCreator != null && !fileCreator.isEmpty()) {
			mqlCommand.append("creator \"");
			mqlCommand.append(escape(fileCreator));
			mqlCommand.append("\" ");
		}
		if (fileSuffix != null && !fileSuffix.isEmpty()) {
			mqlCommand.append("suffix \"");
			mqlCommand.append(escape(fileSuffix));
			mqlCommand.append("\" ");
		}
		if (fileType != null && !fileType.isEmpty()) {
			mqlCommand.append("type \"");
			mqlCommand.append(escape(fileType));
			mqlCommand.append("\" ");
		}		
		if (viewCommandName != null && !viewCommandName.isEmpty()) {
			mqlCommand.append("view \"");
			mqlCommand.append(escape(viewCommandName));
			mqlCommand.append("\" ");
		}

		if (editCommandName != null && !editCommandName.isEmpty()) {
			mqlCommand.append("edit \"");
			mqlCommand.append(escape(editCommandName));
			mqlCommand.append("\" ");
		}

		if (printCommandName != null && !printCommandName.isEmpty()) {
			mqlCommand.append("print \"");
			mqlCommand.append(escape(printCommandName));
			mqlCommand.append("\" ");
		}

		if (version != null && !version.isEmpty()) {
			mqlCommand.append("version \"");
			mqlCommand.append(escape(version));
			mqlCommand.append("\" ");
		}

		// Hidden is always written explicitly, so a new format gets either hidden or !hidden and
		// never relies on a server default.
		if (hidden) {
			mqlCommand.append(" hidden ");
		} else {
			mqlCommand.append(" !hidden ");
		}

		try {

			context.getResultFromMQLCommand(mqlCommand.toString());

			// The returned object is built from the arguments rather than read back, keeps any
			// null arguments, and has no symbolic name set.
			return new drFormatAdminObject(version, description, fileSuffix, fileCreator, fileType, viewCommandName, editCommandName, printCommandName, hidden, name);

		} catch (drApplicationException ex) {
			// Only the caught exception's message is carried into the new exception; its cause is
			// not attached.
			throw new drApplicationException("Unable to add format " + name + "\nError: " + ex.getMessage());
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add format " + name + "\nError: " + ex.getMessage());
		}
	}

	@Override
	public boolean hasBeenModified(drContext context) throws drApplicationException {
		try {

			// Reads the current database state under this object's name; this object is changed
			// neither by the read nor by the comparison.
			drFormatAdminObject adminObject = retrieve(context, this.getName());
			if (!isEqualTo(adminObject)) {
				return true;
			}
			return false;

		} catch (drApplicationException ex) {
			throw new drApplicationException("failed to check if format " + this.getName() + " has been modified: " + ex.getMessage(), ex);
		}
	}

	@Override
	public String getAdminType() {
		return "format";
	}

	public void modifyBasics(drContext context, drFormatAdminObject formatAdminObject) throws drApplicationException {

		StringBuilder mqlCommand = new StringBuilder();

		// The command runs only when at least one basic value differs. The in-memory update
		// follows a successful command, so a failure leaves this object unchanged.
		boolean changed = false;

		changed = checkModifyBasics(mqlCommand, formatAdminObject, changed);
		
		if (changed) {
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				updateInMemoryBasics(formatAdminObject);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to modify format " + this.getName() + "\nError: " + ex.getMessage());
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to modify format " + this.getName() + "\nError: " + ex.getMessage());
			}
		}

	}

	/**
	 * Appends to the caller's builder. The modify header is written even when nothing differs, so
	 * check the returned flag, not the builder's length. A passed-in true stays true. Example:
	 * only hidden differs, with this false and the argument true; the builder gets the header plus
	 * " hidden " and the result is true.
	 */
	public boolean checkModifyBasics(StringBuilder mqlCommand, drFormatAdminObject formatAdminObject, boolean changed) {
		mqlCommand.append("escape modify format \"");
		// The command targets the argument's name, not this object's name.
		mqlCommand.append(escape(formatAdminObject.getName()));
		mqlCommand.append("\" ");
		if (!formatAdminObject.getDescription().equals(this.getDescription())) {
			mqlCommand.append(" description \"");
			mqlCommand.append(escape(formatAdminObject.getDescription()));
			mqlCommand.append("\" ");
			changed = true;
		}
		if (!formatAdminObject.getFileCreator().equals(this.getFileCreator())) {
			mqlCommand.append("creator \"");
			mqlCommand.append(escape(formatAdminObject.getFileCreator()));
			mqlCommand.append("\" ");
			changed = true;
		}
		if (!formatAdminObject.getFileSuffix().equals(this.getFileSuffix())) {
			mqlCommand.append("suffix \"");
			mqlCommand.append(escape(formatAdminObject.getFileSuffix()));
			mqlCommand.append("\" ");
			changed = true;
		}
		if (!formatAdminObject.getFileType().equals(this.getFileType())) {
			mqlCommand.append("type \"");
			mqlCommand.append(escape(formatAdminObject.getFileType()));
			mqlCommand.append("\" ");
			changed = true;
		}

		if (!formatAdminObject.getViewCommand().equals(this.getViewCommand())) {
			mqlCommand.append("view \"");
			mqlCommand.append(escape(formatAdminObject.getViewCommand()));
			mqlCommand.append("\" ");
			changed = true;
		}

		if (!formatAdminObject.getEditCommand().equals(this.getEditCommand())) {
			mqlCommand.append("edit \"");
			mqlCommand.append(escape(formatAdminObject.getEditCommand()));
			mqlCommand.append("\" ");
			changed = true;
		}

		if (!formatAdminObject.getPrintCommand().equals(this.getPrintCommand())) {
			mqlCommand.append("print \"");
			mqlCommand.append(escape(formatAdminObject.getPrintCommand()));
			mqlCommand.append("\" ");
			changed = true;
		}

		if (!formatAdminObject.getVersion().equals(this.getVersion())) {
			mqlCommand.append("version \"");
			mqlCommand.append(escape(formatAdminObject.getVersion()));
			mqlCommand.append("\" ");
			changed = true;
		}

		// Hidden is written only when it differs, unlike addFormat, which always writes it.
		if (this.isHidden() != formatAdminObject.isHidden()) {
			if (formatAdminObject.isHidden()) {
				mqlCommand.append(" hidden ");
			} else {
				mqlCommand.append(" !hidden ");
			}
			changed = true;
		}
		return changed;
	}

	public drFormatAdminObject cloneFormat() {
		// Passes the raw fields, so nulls stay null in the copy; the symbolic name and property
		// values are not passed to the constructor.
		return new drFormatAdminObject(version, description, fileSuffix, fileCreator, fileType, viewCommand, editCommand, printCommand, hidden, super.getName());
		
	}

	/**
	 * Copies every basic value except the name, matching the clauses that checkModifyBasics can
	 * write.
	 */
	private void updateInMemoryBasics(drFormatAdminObject formatAdminObject) {
		setDescription(formatAdminObject.getDescription());
		setFileCreator(formatAdminObject.getFileCreator());
		setFileSuffix(formatAdminObject.getFileSuffix());
		setFileType(formatAdminObject.getFileType());
		setVersion(formatAdminObject.getVersion());
		setEditCommand(formatAdminObject.getEditCommand());
		setPrintCommand(formatAdminObject.getPrintCommand());
		setViewCommand(formatAdminObject.getViewCommand());
		setHidden(formatAdminObject.isHidden());
	}

}
