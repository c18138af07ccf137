package com.valrevex.drv6tools.debug;

import com.valrevex.drv6tools.common.drCommonUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import matrix.util.StringList;

/***************************************************************************************************
 * 
 * drDebugging
 * @filter on
 * @note Utilities for debugging.
 */

public class drDebugging {

	// ---------------------------------------------------------------------------------------------
	// VARIABLES
	// ---------------------------------------------------------------------------------------------

	static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Fixed Windows path shared by every writeTimeStart and writeTimeEnd call; each call appends
	 * to it, so the file grows across runs and is never truncated here.
	 */
	private static String filePath = "c:\\temp\\timetrial.txt";

	// ---------------------------------------------------------------------------------------------
	// CLASS FUNCTIONS
	// ---------------------------------------------------------------------------------------------

	/**
	 * @filter on
	 * @note Joins the details with spaces and writes a start line to the time trial file.
	 * @return the current time in milliseconds
	 */
	public static long writeTimeStart(String... details) {

		// Each detail is followed by one space, so the joined text always ends with a trailing
		// space; no details gives an empty string, not null.
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < details.length; i++) {
			str.append(details[i]);
			str.append(" ");
		}

		// A single String argument binds to the String overload, not back to this varargs one, so
		// this does not recurse.
		return writeTimeStart(str.toString());

	} // writeTime

	/**
	 * @filter on
	 * @note Writes the details to standard out and a start line to the time trial file.
	 * @return the current time in milliseconds
	 */
	public static long writeTimeStart(String details) {

		// get the current time
		long timeVal = System.currentTimeMillis();

		// Any IOException opening or writing the file is swallowed; the time is still returned, so
		// callers cannot tell whether the line was written.
		try {

			// Standard out gets the details even when the file cannot be opened, because the print
			// comes before the open.
			System.out.println(details);

			// The file is opened and closed on every call, so no handle is held between a start
			// and its end line.
			PrintStream tracefile;

			// open tracefile
			tracefile = new PrintStream(new FileOutputStream(filePath, true));

			// Note: the free column is used for the duration of the
			// process ran.
			tracefile.println(Long.toString(timeVal) + ",," + details);

			// close tracefile
			tracefile.close();

		} catch (IOException e) {

		}

		// return the time in case the times need to be subtrackted from
		// it.
		return timeVal;

	} // writeTime

	/**
	 * @filter on
	 * @note Joins the details with spaces and writes an end line to the time trial file.
	 */
	public static void writeTimeEnd(long startVal, String... details) {

		// Same joining as the start overload: a trailing space after every detail, and an empty
		// string for no details.
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < details.length; i++) {
			str.append(details[i]);
			str.append(" ");
		}

		// Resolves to the (long, String) overload, so this does not recurse.
		writeTimeEnd(startVal, str.toString());

	} // writeTime

	/**
	 * @filter on
	 * @note Writes the details to standard out and an end line with the duration to the time trial file.
	 */
	public static void writeTimeEnd(long startVal, String details) {

		// get the current time
		long timeVal = System.currentTimeMillis();

		// IOException is swallowed as in writeTimeStart; the end line is simply lost on failure.
		try {

			System.out.println(details);

			// get the duration of the measured code
			long duration = timeVal - startVal;

			// The end line fills the column left empty by the start line, for example start 1000
			// and end 1250 give "1250,250,details".
			PrintStream tracefile;

			// open tracefile
			tracefile = new PrintStream(new FileOutputStream(filePath, true));
			// The start line is "time,,details", so both kinds of line share three comma-separated
			// columns with duration in the middle.
			tracefile.println(Long.toString(timeVal) + "," + Long.toString(duration) + "," + details);

			// close tracefile
			tracefile.close();

		} catch (IOException e) {

		}

	} // writeTime

	/**
	 * @filter on
	 * @note Writes a header line with the current date to standard out and to the trace file.
	 */
	public static void writeHeader(String tracefilename, String header) {

		// The date comes from the shared static SimpleDateFormat, which is not thread safe;
		// concurrent header writes may format wrongly.
		String s = "\n\n\n----------" + header + " V" + df.format(new Date()) + "----------";

		// IOException from opening the named file is swallowed after standard out has already been
		// written.
		try {

			System.out.println(s);

			PrintStream tracefile;

			// open tracefile
			tracefile = new PrintStream(new FileOutputStream(tracefilename, true));
			tracefile.println(s);

			// close tracefile
			tracefile.close();

		} catch (IOException e) {

		}

	} // writeHeader

	/**
	 * @filter on
	 * @note Writes the key/value pairs to standard out and appends them to the trace file.
	 */
	public static void write(String tracefilename, Object... keysAndValues) {

		// Uses "drTools" as the source label for callers that give none.
		writeInternal(tracefilename, "drTools", keysAndValues);

	} // write

	/**
	 * @filter on
	 * @note Writes the key/value pairs to standard out and appends them to the trace file.
	 */
	public static void write(String tracefilename, String fromWhere, Object... keysAndValues) {

		writeInternal(tracefilename, fromWhere, keysAndValues);

	} // write

	/**
	 * keysAndValues is read as key, value pairs; with an odd count the last key is skipped, and an
	 * empty array writes nothing.
	 */
	private static void writeInternal(String tracefilename, String fromWhere, Object... keysAndValues) {

		// A null key throws NullPointerException from toString(); only IOException is caught, so
		// that escapes to the caller.
		try {

			// keys and values alternate, so each pass consumes two entries
			for (int i = 0; i < keysAndValues.length - 1; i++)
				writeSingle(tracefilename, System.out, fromWhere, keysAndValues[i++].toString(), keysAndValues[i]);

			// Every pair goes to standard out first, then again to the file, so the same pairs are
			// written twice.
			PrintStream tracefile;

			// open tracefile
			tracefile = new PrintStream(new FileOutputStream(tracefilename, true));
			// The index is bumped once inside the call and once by the loop, moving two entries
			// per pass, for example 0 and 1, then 2 and 3.
			for (int i = 0; i < keysAndValues.length - 1; i++)
				writeSingle(tracefilename, tracefile, fromWhere, keysAndValues[i++].toString(), keysAndValues[i]);

			// close tracefile
			tracefile.close();

		} catch (IOException e) {

		}

	} // write

	/**
	 * Suppresses unchecked warnings from the raw collection casts below.
	 */
	@SuppressWarnings("unchecked")
	private static void writeSingle(String tracefilename, PrintStream tracefile, String fromWhere, String key, Object value) throws IOException {

		// Null is checked first because the class lookups below would throw on it.
		if (value == null) {

			// The marks around each value make leading and trailing spaces and empty strings
			// visible.
			tracefile.println(String.format("%s / %s: >null<", fromWhere, key));

		} else {

			// The class and superclass names pick the branch below, so only direct subclasses of
			// the listed types match; deeper subclasses use the plain toString line.
			String ClassName = value.getClass().getName();
			// A value whose class is an interface or Object has no superclass, so getSuperclass()
			// is null here; varargs boxing means a plain Object is the usual case.
			String SuperClassName = value.getClass().getSuperclass().getName();

			// --------------------------------------------------------------------------------------------------------------------
			// primitive
			// --------------------------------------------------------------------------------------------------------------------

			if (value.getClass().isPrimitive()) {

				// Boxed values passed through varargs are never primitive classes, so this branch
				// is not reached for them.
				tracefile.println(String.format("%s / %s: >%s<", fromWhere, key, value.toString()));

			} else

			// --------------------------------------------------------------------------------------------------------------------
			// array
			// --------------------------------------------------------------------------------------------------------------------

			if (value.getClass().isArray()) {

				// Each cast is tried in turn and a failing cast is swallowed, so only the matching
				// array type prints; other primitive array types print nothing.
				try {

					// A null element throws inside the loop; the catch then stops printing the
					// rest of that array.
					Object[] A = (Object[]) value;
					for (int i = 0; i < A.length; i++)
						tracefile.println(String.format("%s / %s (%3d): >%s<", fromWhere, key, i, A[i].toString()));

				} catch (Exception e) {

				}

				try {

					int[] A = (int[]) value;
					for (int i = 0; i < A.length; i++)
						tracefile.println(String.format("%s / %s (%3d): >%s<", fromWhere, key, i, String.valueOf(A[i])));

				} catch (Exception e) {

				}

				try {

					float[] A = (float[]) value;
					for (int i = 0; i < A.length; i++)
						tracefile.println(String.format("%s / %s (%3d): >%s<", fromWhere, key, i, String.valueOf(A[i])));

				} catch (Exception e) {

				}

			} else

			// --------------------------------------------------------------------------------------------------------------------
			// ArrayList
			// --------------------------------------------------------------------------------------------------------------------

			if (ClassName.equalsIgnoreCase("java.util.ArrayList") || SuperClassName.equalsIgnoreCase("java.util.ArrayList")) {

				// A null element is printed as "null".
				ArrayList AL = (ArrayList) value;
				for (int i = 0; i < AL.size(); i++)
					tracefile.println(String.format("%s / %s (%3d): >%s<", fromWhere, key, i, String.valueOf(AL.get(i))));

			} else

			// --------------------------------------------------------------------------------------------------------------------
			// StringList
			// --------------------------------------------------------------------------------------------------------------------

			if (ClassName.equalsIgnoreCase("matrix.util.StringList") || SuperClassName.equalsIgnoreCase("matrix.util.StringList")) {

				// Elements are cast to String before printing.
				StringList SL = (StringList) value;
				for (int i = 0; i < SL.size(); i++)
					tracefile.println(String.format("%s / %s (%3d): >%s<", fromWhere, key, i, ((String) SL.get(i)).toString()));

			} else

			// --------------------------------------------------------------------------------------------------------------------
			// Vector
			// --------------------------------------------------------------------------------------------------------------------

			if (ClassName.equalsIgnoreCase("java.util.Vector") || SuperClassName.equalsIgnoreCase("java.util.Vector")) {

				// Walks the elements in order; the counter i is only the printed index.
				Vector V = (Vector) value;
				Enumeration E = V.elements();
				for (int i = 0; E.hasMoreElements(); i++)
					tracefile.println(String.format("%s / %s (%3d): >%s<", fromWhere, key, i, E.nextElement().toString()));

			} else

			// --------------------------------------------------------------------------------------------------------------------
			// HashMap
			// --------------------------------------------------------------------------------------------------------------------

			if (ClassName.equalsIgnoreCase("java.util.HashMap") || SuperClassName.equalsIgnoreCase("java.util.HashMap")) {

				// Keys are sorted for stable output, which needs them to be mutually Comparable;
				// each key is then printed with its string form.
				HashMap H = (HashMap) value;
				Vector V = new Vector(H.keySet());
				Collections.sort(V);
				Enumeration E = V.elements();
				for (int i = 0; E.hasMoreElements(); i++) {
					Object Key = E.nextElement();
					tracefile.println(String.format("%s / %s (%3d): >%s< --- >%s<", fromWhere, key, i, Key, H.get(Key)));
				}

			} else

			// --------------------------------------------------------------------------------------------------------------------
			// Hashtable
			// --------------------------------------------------------------------------------------------------------------------

			if (ClassName.equalsIgnoreCase("java.util.Hashtable") || SuperClassName.equalsIgnoreCase("java.util.Hashtable")) {

				// Same sorted-key output as HashMap, with the same key rule.
				Hashtable H = (Hashtable) value;
				Vector V = new Vector(H.keySet());
				Collections.sort(V);
				Enumeration E = V.elements();
				for (int i = 0; E.hasMoreElements(); i++) {
					Object Key = E.nextElement();
					tracefile.println(String.format("%s / %s (%3d): >%s< --- >%s<", fromWhere, key, i, Key, H.get(Key)));
				}

			} else

			// --------------------------------------------------------------------------------------------------------------------
			// Properties
			// --------------------------------------------------------------------------------------------------------------------

			if (ClassName.equalsIgnoreCase("java.util.Properties") || SuperClassName.equalsIgnoreCase("java.util.Properties")) {

				// propertyNames also lists keys from default properties, and getProperty resolves
				// through those defaults.
				Properties P = (Properties) value;
				Enumeration<?> PNs = P.propertyNames();
				// i is advanced inside the format call, so each line gets the next number,
				// starting at 0.
				for (int i = 0; PNs.hasMoreElements();) {
					String PN = (String) PNs.nextElement();
					tracefile.println(String.format("%s / %s (%3d): >%s< --- >%s<", fromWhere, key, i++, PN, P.getProperty(PN)));
				}

			} else

			// --------------------------------------------------------------------------------------------------------------------
			// Exceptions
			// --------------------------------------------------------------------------------------------------------------------

			if (ClassName.endsWith("xception")) {

				// The class name is matched only by suffix, and the cast below throws for a
				// matching class that is not an Exception.
				tracefile.println(String.format("%s / %s: >\n%s<", fromWhere, key, value.toString()));

				Exception E = (Exception) value;
				StackTraceElement[] ST = E.getStackTrace();
				for (int i = 0; i < ST.length; i++)
					tracefile.println(ST[i].toString());

				// The stack trace also goes to standard error only when the shared test mode flag
				// is set.
				if (drCommonUtils.testmode)
					E.printStackTrace();

			} else
				tracefile.println(String.format("%s / %s: >%s<", fromWhere, key, value.toString()));

		}

	} // writeSingle

}
