package com.valrevex.drv6tools.common.utilities;

import com.valrevex.drv6tools.common.drApplicationException;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Static helpers for file names and paths, text lists, MQL escaping and a few value checks,
 * shared by the whole toolkit.
 */
public class drUsefulFunctions {

	/**
	 * Basic selectables of a business object, in lower case. Any other name is an
	 * attribute and is selected as attribute[name].
	 */
	private static final String[] MQL_BASIC_ATTRIBUTES = { "id", "physicalid", "type", "name", "revision", "policy",
			"current", "state", "owner", "vault", "description", "originated", "modified", "locked", "locker",
			"project", "organization", "reserved", "reservedby" };

	/**
	 * Characters that no file name may hold on the servers the toolkit runs on (Windows being the
	 * strictest).
	 */
	private static final String ILLEGAL_FILE_NAME_CHARACTERS = "[\\\\/:*?\"<>|\\p{Cntrl}]";

	/**
	 * As for file names, but the path separators and the drive colon are kept.
	 */
	private static final String ILLEGAL_DIRECTORY_CHARACTERS = "[*?\"<>|\\p{Cntrl}]";

	/**
	 * Exactly four groups of digits joined by dots, with no sign and no blanks. matches() tests
	 * the whole string, so "1.2.3.4.5" is rejected.
	 */
	private static final Pattern OBJECT_ID_PATTERN = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");

	/**
	 * Joins a directory and a name with one separator, whether or not the directory already ends
	 * with one. A name that is already an absolute path is returned as it is, and an empty
	 * directory gives the name.
	 */
	public static String combineFilePaths(String directory, String name) {
		// A name that is already absolute wins over the directory. For example, directory "C:/tmp"
		// with name "C:/x.pdf" gives "C:/x.pdf" on Windows.
		if (directory == null || directory.isEmpty() || new File(name).isAbsolute()) {
			return name;
		}
		// Either separator counts, so "C:/tmp/" with "a.pdf" gives "C:/tmp/a.pdf" and the
		// separator is not doubled.
		if (directory.endsWith("/") || directory.endsWith("\\")) {
			return directory + name;
		}
		return directory + File.separator + name;
	}

	/**
	 * Directory with the characters a path may not hold removed, ending with a separator.
	 */
	public static String cleanDirectory(String directory) {
		// The directory must not be null. An empty directory comes back as a lone separator.
		String cleanDirectory = directory.replaceAll(ILLEGAL_DIRECTORY_CHARACTERS, "");
		if (!cleanDirectory.endsWith("/") && !cleanDirectory.endsWith("\\")) {
			cleanDirectory = cleanDirectory + File.separator;
		}
		return cleanDirectory;
	}

	/**
	 * File name with every character a file name may not hold replaced by "_", so "a/b:c.pdf"
	 * becomes "a_b_c.pdf".
	 */
	public static String cleanFileName(String fileName) {
		// \p{Cntrl} also catches tabs and line ends. "a\tb.txt" becomes "a_b.txt".
		return fileName.replaceAll(ILLEGAL_FILE_NAME_CHARACTERS, "_");
	}

	/**
	 * Extension with its leading dot (".pdf"), or "" when the name has none.
	 */
	public static String getFileExtension(String fileName) {
		int dot = extensionIndex(fileName);
		if (dot < 0) {
			return "";
		}
		return fileName.substring(dot);
	}

	/**
	 * File name without its extension; a name without an extension is returned unchanged.
	 */
	public static String removeExtention(String fileName) {
		int dot = extensionIndex(fileName);
		if (dot < 0) {
			return fileName;
		}
		return fileName.substring(0, dot);
	}

	public static String getFileNameWithoutExtension(String fileName) {
		return removeExtention(fileName);
	}

	/**
	 * Position of the dot that starts the extension, or -1. A dot in a folder name or a leading
	 * dot (".profile") does not start an extension.
	 */
	private static int extensionIndex(String fileName) {
		// Dots before the last '/' or '\' are ignored. For "dir.v2/file", dot=3 and separator=6,
		// so 3 <= 7 and the result is -1.
		int dot = fileName.lastIndexOf('.');
		int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		if (dot <= separator + 1) {
			return -1;
		}
		return dot;
	}

	public static String getTempDirectory() {
		return System.getProperty("java.io.tmpdir");
	}

	public static boolean createDirectory(File directory) {
		// Also false when the directory already exists, because mkdirs only returns true if it
		// created the directory.
		return directory.mkdirs();
	}

	/**
	 * Writes the text to the file as UTF-8, replacing the file if it exists.
	 */
	public static void WriteToFile(CharSequence content, String filePath) throws drApplicationException {
		try {
			// Files.write creates or truncates the file. The parent directory must already exist;
			// otherwise the IOException surfaces as drApplicationException.
			Files.write(new File(filePath).toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			throw new drApplicationException("Failed to write file " + filePath + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * All lines of a UTF-8 text file, without their line ends.
	 */
	public static ArrayList<String> ReadFromFileAsArrayList(String filePath) throws drApplicationException {
		try {
			String content = new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
			// Limit -1 keeps empty lines, including those at the end. "a\n\nb\n" splits to [a, "",
			// b, ""] and the last entry is then dropped, giving 3 lines.
			ArrayList<String> lines = new ArrayList<String>(Arrays.asList(content.split("\r?\n", -1)));
			// The line end of the last line leaves an empty entry that is no line.
			if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
				lines.remove(lines.size() - 1);
			}
			return lines;
		} catch (IOException ex) {
			throw new drApplicationException("Failed to read file " + filePath + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * The server's enovia.ini, which sits in the folder the server runs from (its code bin
	 * folder).
	 */
	public static drPropertiesFile loadEnoviaINIPropertiesFile() throws drApplicationException {
		// user.dir is the JVM's working directory at start-up.
		String iniFilePath = combineFilePaths(System.getProperty("user.dir"), "enovia.ini");
		if (!new File(iniFilePath).exists()) {
			throw new drApplicationException("enovia.ini not found at " + iniFilePath);
		}
		return new drPropertiesFile(iniFilePath);
	}

	/**
	 * Hex MD5 of a file's content, in the form the server stores after its "{MD5}" prefix.
	 */
	public static String getFileMD5Checksum(String filePath) throws drApplicationException {
		try (InputStream in = Files.newInputStream(new File(filePath).toPath())) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at end of stream, which ends the loop.
			while ((read = in.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			StringBuilder checksum = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps the leading zero of each byte, so the result is always 32 lower-case
				// hex characters.
				checksum.append(String.format("%02x", b));
			}
			return checksum.toString();
		} catch (IOException ex) {
			throw new drApplicationException("Failed to read file " + filePath + " for its checksum: " + ex.getMessage(), ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new drApplicationException("MD5 is not available: " + ex.getMessage(), ex);
		}
	}

	public static String joinArrayList(ArrayList<String> values, String seperator) {
		return String.join(seperator, values);
	}

	/**
	 * Splits on the separator (taken literally); the parts are trimmed and empty parts dropped.
	 */
	public static ArrayList<String> splitInToArrayList(String value, String seperator) {
		ArrayList<String> values = new ArrayList<String>();
		// Pattern.quote makes "." or "|" split literally. "a, ,b" split on "," gives [a, b].
		for (String part : value.split(Pattern.quote(seperator))) {
			part = part.trim();
			if (!part.isEmpty()) {
				values.add(part);
			}
		}
		return values;
	}

	/**
	 * Splits a line into its blank-separated words; text between double or single quotes is one
	 * word, without its quotes.
	 */
	public static String[] translateCommandline(String line) {
		return translateCommandline(line, " ");
	}

	/**
	 * Splits a line on the delimiter; text between double or single quotes is one part, without
	 * its quotes, so "\"a,b\",c" split on "," gives a,b and c. Empty parts are dropped.
	 */
	public static String[] translateCommandline(String line, String delimiter) {
		ArrayList<String> parts = new ArrayList<String>();
		if (line == null || line.isEmpty()) {
			return new String[0];
		}
		StringBuilder current = new StringBuilder();
		// inPart means a part has begun. A run of delimiters therefore adds nothing, but an empty
		// pair of quotes ('') still adds an empty part.
		boolean inPart = false;
		char quote = 0;
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			// Inside quotes every character is kept, including delimiters and the other quote
			// character. Only the same quote character closes.
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else {
					current.append(c);
				}
				i++;
			} else if (c == '"' || c == '\'') {
				// A quote does not end the current part. a"b c"d split on blanks gives the single
				// part "ab cd".
				quote = c;
				inPart = true;
				i++;
			} else if (line.startsWith(delimiter, i)) {
				if (inPart) {
					parts.add(current.toString());
					current.setLength(0);
					inPart = false;
				}
				i += delimiter.length();
			} else {
				current.append(c);
				inPart = true;
				i++;
			}
		}
		if (inPart) {
			parts.add(current.toString());
		}
		return parts.toArray(new String[0]);
	}

	/**
	 * Pads on the right with blanks to the total width.
	 */
	public static String padRight(String value, int totalWidth) {
		// A value already at or beyond the width is returned unchanged, not cut.
		StringBuilder padded = new StringBuilder(value);
		while (padded.length() < totalWidth) {
			padded.append(' ');
		}
		return padded.toString();
	}

	/**
	 * Pads on the left with blanks to the total width.
	 */
	public static String padLeft(String value, int totalWidth) {
		StringBuilder padded = new StringBuilder();
		// No padding is added when the value is already as wide as totalWidth.
		for (int i = value.length(); i < totalWidth; i++) {
			padded.append(' ');
		}
		return padded.append(value).toString();
	}

	public static String joinStackTrace(Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * True for text that parses as a number, such as "12", "-1.5" or "2e3".
	 */
	public static boolean isNumeric(String value) {
		if (value == null) {
			return false;
		}
		try {
			// parseDouble also accepts "NaN", "Infinity", and type suffixes such as "1f" or "2d",
			// so these count as numeric too.
			Double.parseDouble(value.trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * True for the object ID form n.n.n.n, e.g. 12345.67890.1234.5678.
	 */
	public static boolean isObjectID(String value) {
		// Blanks around the ID are tolerated. Blanks inside it are not.
		return value != null && OBJECT_ID_PATTERN.matcher(value.trim()).matches();
	}

	/**
	 * True when the name is a basic selectable rather than an attribute.
	 */
	public static boolean isBasic(String name) {
		// The name must not be null. Case is ignored, so "Type" and "TYPE" are basic.
		return getMqlBasicAttribributes().contains(name.toLowerCase());
	}

	public static ArrayList<String> getMqlBasicAttribributes() {
		// Returns a new list on each call, so callers may change it without touching the constant.
		return new ArrayList<String>(Arrays.asList(MQL_BASIC_ATTRIBUTES));
	}

	/**
	 * Escapes backslashes and both quote characters for a value put between quotes in an MQL
	 * command run in escape mode.
	 */
	public static String addEscapeCharacters(String value) {
		// Backslashes must be doubled first. Otherwise the backslash added before a quote would be
		// doubled again: a"b must become a\"b, not a\\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
	}

	public static String createEscapedStringForMql(String value) {
		return addEscapeCharacters(value);
	}

	/**
	 * A colour from its name ("red", "lightGray", any java.awt.Color constant, ignoring case),
	 * from "#RRGGBB" / "0xRRGGBB", or from "r,g,b" with values 0-255.
	 */
	public static Color getSystemColor(String colour) throws drApplicationException {
		if (colour == null || colour.trim().isEmpty()) {
			throw new drApplicationException("No colour given");
		}
		String name = colour.trim();
		// Color has each public constant in both lower and upper case (red and RED). Ignoring case
		// finds either, and the first match is returned.
		for (Field field : Color.class.getFields()) {
			if (field.getType() == Color.class && field.getName().equalsIgnoreCase(name)) {
				try {
					return (Color) field.get(null);
				} catch (IllegalAccessException ex) {
					throw new drApplicationException("Unable to read colour " + name + ": " + ex.getMessage(), ex);
				}
			}
		}
		try {
			// Color.decode also takes "0X". A bad number throws NumberFormatException, which the
			// IllegalArgumentException catch below handles.
			if (name.startsWith("#") || name.toLowerCase().startsWith("0x")) {
				return Color.decode(name);
			}
			String[] rgb = name.split(",");
			if (rgb.length == 3) {
				// A component outside 0-255, or one that is not a number, throws
				// IllegalArgumentException and is reported as an invalid colour.
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
			}
		} catch (IllegalArgumentException ex) {
			throw new drApplicationException("Invalid colour " + name + ": " + ex.getMessage(), ex);
		}
		// Reached for any text that is neither a colour constant, a hex form, nor exactly three
		// comma-separated parts.
		throw new drApplicationException("Unknown colour " + name);
	}
}
