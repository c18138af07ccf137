/*
 * Stand-in for the ENOVIA server's MQL interpreter, written for this project from its callers: the command forms
 * the project sends (print/temp query/expand/add/modify/delete/connect/disconnect/revise/promote/demote/lock/
 * checkin/checkout on business objects and connections, the admin print/list/add/modify/delete forms, env,
 * trigger/history/quote switches, transactions, push/pop context, version, execute program), over the Store.
 * Words are split on blanks outside quotes and brackets; ';' ends a command; a leading "escape" makes backslash
 * escapes inside quotes active; keywords are case-insensitive.
 */
package stubs.enovia;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Mql {

	/** What "version" prints. */
	public static final String VERSION = "3DEXPERIENCE R2022x";

	private static final Pattern OBJECT_ID = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
	private static final Pattern PHYSICAL_ID = Pattern.compile("[0-9A-Fa-f]{32}");
	private static final Pattern ARG = Pattern.compile("\\$(\\d+)");

	/** The admin kinds the commands know, with the other names they go by. */
	private static final Map<String, String> KINDS = new LinkedHashMap<>();
	static {
		for (String k : new String[] { "type", "attribute", "policy", "relationship", "person", "role", "group",
				"program", "vault", "store", "command", "menu", "table", "form", "channel", "portal", "inquiry", "page",
				"dimension", "interface", "expression", "format", "site", "location", "filter", "association", "rule",
				"index", "server", "wizard", "resource" }) {
			KINDS.put(k, k);
		}
		KINDS.put("att", "attribute");
		KINDS.put("rel", "relationship");
		KINDS.put("prog", "program");
		KINDS.put("webform", "form");
		KINDS.put("cmd", "command");
	}

	private Mql() {
	}

	/**
	 * Runs one or more MQL commands (';'-separated; outside quotes a new line is a blank, so a long command may
	 * span lines) on the session and returns what the server would print (no trailing new line; the outputs of
	 * several commands one per line). $1..$n in the command are replaced by args (MqlUtil.mqlCommand).
	 * An MQL error throws MqlException with the server's message; the commands before it stay done.
	 */
	public static String execute(Session session, String command, String... args) throws MqlException {
		StringBuilder out = new StringBuilder();
		for (List<Tok> toks : split(command)) {
			substitute(toks, args);
			String result;
			try {
				result = new Run(session, toks).run();
			} catch (MqlException e) {
				throw e;
			} catch (RuntimeException e) {
				throw new MqlException(e.getMessage() != null && e.getMessage().startsWith("Error")
						? e.getMessage()
						: "Error: #1900068: " + first(toks) + " failed\nSystem Error: #5000001: " + e);
			}
			if (result != null && !result.isEmpty()) {
				if (out.length() > 0) {
					out.append('\n');
				}
				out.append(result);
			}
		}
		return out.toString();
	}

	private static String first(List<Tok> toks) {
		return toks.isEmpty() ? "" : toks.get(0).text;
	}

	/** The next revision label after rev in the policy's revision sequence (e.g. "A,B,C,..." or "1,2,3,..."). */
	public static String nextRevision(String policy, String rev) {
		AdminObject p = Store.get().admin("policy", policy);
		String seq = p == null ? null : p.get("sequence");
		if (seq != null && !seq.trim().isEmpty()) {
			List<String> items = new ArrayList<>();
			for (String s : seq.split(",")) {
				items.add(s.trim());
			}
			boolean open = items.get(items.size() - 1).equals("...");
			if (open) {
				items.remove(items.size() - 1);
			}
			int i = items.indexOf(rev);
			if (i >= 0 && i + 1 < items.size()) {
				return items.get(i + 1);
			}
			if (i < 0 && (rev == null || rev.isEmpty()) && !items.isEmpty()) {
				return items.get(0);
			}
		}
		return increment(rev == null ? "" : rev);
	}

	private static String increment(String rev) {
		if (rev.isEmpty() || rev.equals("-")) {
			return "1";
		}
		int end = rev.length();
		int start = end;
		if (Character.isDigit(rev.charAt(end - 1))) {
			while (start > 0 && Character.isDigit(rev.charAt(start - 1))) {
				start--;
			}
			String digits = rev.substring(start);
			String next = new java.math.BigInteger(digits).add(java.math.BigInteger.ONE).toString();
			while (next.length() < digits.length()) {
				next = "0" + next;
			}
			return rev.substring(0, start) + next;
		}
		char[] c = rev.toCharArray();
		for (int i = c.length - 1; i >= 0; i--) {
			if (c[i] == 'Z' || c[i] == 'z') {
				c[i] = c[i] == 'Z' ? 'A' : 'a';
				if (i == 0 || !Character.isLetter(c[i - 1])) {
					return new String(c, 0, i) + (c[i] == 'A' ? "A" : "a") + new String(c, i, c.length - i);
				}
			} else if (Character.isLetter(c[i])) {
				c[i]++;
				return new String(c);
			} else {
				return rev + "1";
			}
		}
		return new String(c);
	}

	// ---------------------------------------------------------------- words

	/** A word of a command; quoted words are values, never keywords. */
	static final class Tok {
		String text;
		boolean quoted;

		Tok(String text, boolean quoted) {
			this.text = text;
			this.quoted = quoted;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/** Splits the text into commands (on ';' outside quotes and brackets) and each command into words. */
	static List<List<Tok>> split(String s) {
		List<List<Tok>> commands = new ArrayList<>();
		List<Tok> cur = new ArrayList<>();
		boolean escape = false;
		int n = s.length();
		int i = 0;
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == ';') {
				if (!cur.isEmpty()) {
					commands.add(cur);
				}
				cur = new ArrayList<>();
				escape = false;
				i++;
			} else if (c == '"' || c == '\'') {
				StringBuilder b = new StringBuilder();
				i++;
				while (i < n && s.charAt(i) != c) {
					char d = s.charAt(i);
					if (escape && d == '\\' && i + 1 < n) {
						char e = s.charAt(i + 1);
						b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
						i += 2;
					} else {
						b.append(d);
						i++;
					}
				}
				i++;
				cur.add(new Tok(b.toString(), true));
			} else {
				StringBuilder b = new StringBuilder();
				while (i < n) {
					char d = s.charAt(i);
					if (Character.isWhitespace(d) || d == ';') {
						break;
					}
					if (d == '[') {
						int end = Math.min(Select.closing(s, i), n - 1);
						b.append(s, i, end + 1);
						i = end + 1;
					} else if ((d == '"' || d == '\'') && b.length() > 0) {
						int end = s.indexOf(d, i + 1);
						end = end < 0 ? n - 1 : end;
						b.append(s, i, end + 1);
						i = end + 1;
					} else {
						b.append(d);
						i++;
					}
				}
				if (cur.isEmpty() && b.toString().equalsIgnoreCase("escape")) {
					escape = true;
				} else {
					cur.add(new Tok(b.toString(), false));
				}
			}
		}
		if (!cur.isEmpty()) {
			commands.add(cur);
		}
		return commands;
	}

	/** $1..$n: a word that is only $n becomes the argument as one value; $n inside a word is replaced in place. */
	private static void substitute(List<Tok> toks, String[] args) {
		if (args == null || args.length == 0) {
			return;
		}
		for (Tok t : toks) {
			Matcher m = ARG.matcher(t.text);
			if (m.matches()) {
				int k = Integer.parseInt(m.group(1));
				if (k >= 1 && k <= args.length) {
					t.text = args[k - 1] == null ? "" : args[k - 1];
					t.quoted = true;
				}
				continue;
			}
			StringBuffer b = new StringBuffer();
			m.reset();
			while (m.find()) {
				int k = Integer.parseInt(m.group(1));
				String v = k >= 1 && k <= args.length && args[k - 1] != null ? args[k - 1] : m.group();
				m.appendReplacement(b, Matcher.quoteReplacement(v));
			}
			m.appendTail(b);
			t.text = b.toString();
		}
	}

	// ---------------------------------------------------------------- one command

	/** How a command prints: dump with a separator, record separator, output file. */
	private static final class Out {
		boolean dump;
		String sep = ",";
		String rs;
		String file;
	}

	private static final Set<String> SELECT_END = new HashSet<>(Arrays.asList("dump", "recordseparator", "select",
			"where", "orderby", "limit", "tcl", "notcl", "output", "terse", "recurse"));

	private static final class Run {
		private final Session session;
		private final List<Tok> toks;
		private final Store store = Store.get();
		private int pos;
		private String what = "";

		Run(Session session, List<Tok> toks) {
			this.session = session;
			this.toks = toks;
		}

		// ------------------------------------------------------------ word helpers

		boolean more() {
			return pos < toks.size();
		}

		Tok peek() {
			return more() ? toks.get(pos) : null;
		}

		boolean is(String... keywords) {
			Tok t = peek();
			if (t == null || t.quoted) {
				return false;
			}
			for (String k : keywords) {
				if (t.text.equalsIgnoreCase(k)) {
					return true;
				}
			}
			return false;
		}

		boolean accept(String... keywords) {
			if (is(keywords)) {
				pos++;
				return true;
			}
			return false;
		}

		String next() throws MqlException {
			if (!more()) {
				throw fail("missing value at the end of the command");
			}
			return toks.get(pos++).text;
		}

		String word() throws MqlException {
			return next().toLowerCase(Locale.ROOT);
		}

		void expect(String... keywords) throws MqlException {
			if (!accept(keywords)) {
				throw fail("expected '" + keywords[0] + "'" + (more() ? " near '" + peek().text + "'" : ""));
			}
		}

		MqlException fail(String why) {
			return new MqlException("Error: #1900068: " + what + " failed\nSystem Error: #1500001: " + why);
		}

		MqlException notFound(String kind, String name) {
			return new MqlException("Error: #1900068: " + what + " failed\nSystem Error: #1500029: " + kind + " '"
					+ name + "' does not exist");
		}

		/** Values separated by commas: "A", "B" / A,B / A, B. */
		List<String> valueList() throws MqlException {
			List<String> out = new ArrayList<>();
			while (true) {
				if (!more()) {
					throw fail("missing value at the end of the command");
				}
				Tok t = toks.get(pos++);
				boolean cont;
				if (t.quoted) {
					out.add(t.text);
					cont = false;
				} else {
					cont = t.text.endsWith(",");
					for (String p : t.text.split(",")) {
						p = p.trim();
						if (p.length() > 1 && (p.charAt(0) == '"' || p.charAt(0) == '\'') && p.endsWith(p.substring(0, 1))) {
							p = p.substring(1, p.length() - 1);
						}
						if (!p.isEmpty()) {
							out.add(p);
						}
					}
				}
				if (more() && !peek().quoted && peek().text.startsWith(",")) {
					if (peek().text.equals(",")) {
						pos++;
					} else {
						peek().text = peek().text.substring(1);
					}
					cont = true;
				}
				if (!cont || !more()) {
					return out;
				}
			}
		}

		List<String> selectList() {
			List<String> out = new ArrayList<>();
			while (more() && (peek().quoted || !SELECT_END.contains(peek().text.toLowerCase(Locale.ROOT)))) {
				out.add(toks.get(pos++).text);
			}
			return out;
		}

		/** dump [SEP] / recordseparator RS / tcl / output FILE. */
		boolean outputOption(Out o) throws MqlException {
			if (accept("dump")) {
				o.dump = true;
				if (more() && !is("recordseparator", "tcl", "notcl", "output", "select", "where", "terse")) {
					o.sep = next();
				}
				return true;
			}
			if (accept("recordseparator")) {
				o.rs = next();
				return true;
			}
			if (accept("tcl", "notcl")) {
				return true;
			}
			if (accept("output")) {
				o.file = next();
				return true;
			}
			return false;
		}

		String finish(String text, Out o) throws MqlException {
			if (o.file != null) {
				try {
					Files.write(new File(o.file).toPath(), text.getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw fail("cannot write " + o.file + ": " + e.getMessage());
				}
				return "";
			}
			return text;
		}

		String records(List<String> records, Out o) {
			StringBuilder b = new StringBuilder();
			for (String r : records) {
				if (o.rs != null && o.dump) {
					b.append(r).append(o.rs);
				} else {
					if (b.length() > 0) {
						b.append('\n');
					}
					b.append(r);
				}
			}
			return b.toString();
		}

		String quote(String s) {
			return session.quote && (s.isEmpty() || s.indexOf(' ') >= 0) ? "\"" + s + "\"" : s;
		}

		interface Eval {
			List<String> values(String select);
		}

		/** One object's selects: "v1SEPv2..." with dump, else the header and "    sel = value" lines. */
		String printSelects(String header, List<String> selects, Eval eval, Out o) {
			if (o.dump) {
				List<String> values = new ArrayList<>();
				for (String s : selects) {
					values.addAll(eval.values(s));
				}
				return String.join(o.sep, values) + (o.rs != null ? o.rs : "");
			}
			StringBuilder b = new StringBuilder(header);
			for (String s : selects) {
				for (String v : eval.values(s)) {
					b.append("\n    ").append(s).append(" = ").append(v);
				}
			}
			return b.toString();
		}

		// ------------------------------------------------------------ objects

		boolean looksLikeId(String s) {
			return OBJECT_ID.matcher(s).matches() || PHYSICAL_ID.matcher(s).matches();
		}

		BusObject byId(String id) {
			BusObject b = store.object(id);
			if (b == null && PHYSICAL_ID.matcher(id.trim()).matches()) {
				synchronized (store) {
					for (BusObject o : store.data().objects.values()) {
						if (o.physicalId.equalsIgnoreCase(id.trim())) {
							return o;
						}
					}
				}
			}
			return b;
		}

		Connection connectionById(String id) {
			Connection c = store.connection(id);
			if (c == null && PHYSICAL_ID.matcher(id.trim()).matches()) {
				synchronized (store) {
					for (Connection o : store.data().connections.values()) {
						if (o.physicalId.equalsIgnoreCase(id.trim())) {
							return o;
						}
					}
				}
			}
			return c;
		}

		/** An object named by id or by type name revision; spec[0] gets the text for messages. */
		BusObject busSpec(String[] spec) throws MqlException {
			String first = next();
			if (looksLikeId(first)) {
				spec[0] = first;
				return byId(first);
			}
			String name = next();
			String rev = next();
			spec[0] = first + " " + name + " " + rev;
			return store.object(first, name, rev);
		}

		BusObject existingBus() throws MqlException {
			String[] spec = new String[1];
			BusObject b = busSpec(spec);
			if (b == null) {
				throw notFound("business object", spec[0]);
			}
			return b;
		}

		void history(BusObject b, String event, String text) {
			if (!session.historyOff) {
				b.history.add(event + " - user: " + session.user + " time: " + Select.formatDate(new Date())
						+ " state: " + b.current + (text == null || text.isEmpty() ? "" : "  " + text));
			}
		}

		String tnr(BusObject b) {
			return b.type + " " + b.name + " " + b.revision;
		}

		// ------------------------------------------------------------ dispatch

		String run() throws MqlException {
			if (!more()) {
				return "";
			}
			String w = word();
			what = w;
			switch (w) {
			case "print":
				return print();
			case "temp":
				expect("query");
				what = "temp query";
				expect("bus", "businessobject");
				return tempQuery();
			case "query":
				if (accept("bus", "businessobject")) {
					what = "query";
					return tempQuery();
				}
				if (accept("connection")) {
					what = "query connection";
					return queryConnection();
				}
				if (accept("path")) {
					what = "query path";
					return queryPath();
				}
				throw fail("query " + (more() ? peek().text : "") + " is not supported");
			case "expand":
				expect("bus", "businessobject");
				what = "expand business object";
				return expand();
			case "add":
				return add();
			case "modify":
			case "mod":
				return modify();
			case "delete":
			case "del":
				return delete();
			case "revise":
				expect("bus", "businessobject");
				what = "revise business object";
				return revise();
			case "connect":
				expect("bus", "businessobject");
				what = "connect business object";
				return connect();
			case "disconnect":
				what = "disconnect business object";
				return disconnect();
			case "promote":
			case "demote":
				expect("bus", "businessobject");
				what = w + " business object";
				return promote(w.equals("promote"));
			case "lock":
			case "unlock":
				expect("bus", "businessobject");
				what = w + " business object";
				return lock(w.equals("lock"));
			case "checkin":
				expect("bus", "businessobject");
				what = "checkin business object";
				return checkin();
			case "checkout":
				expect("bus", "businessobject");
				what = "checkout business object";
				return checkout();
			case "list":
				return list();
			case "listnames":
				expect("env");
				return String.join("\n", envNames());
			case "set":
				return set();
			case "get":
				expect("env");
				accept("global");
				return getEnv(next());
			case "unset":
				expect("env");
				if (accept("global")) {
					synchronized (store) {
						store.data().globalEnv.remove(next());
					}
				} else {
					session.env.remove(next());
				}
				return "";
			case "trigger":
			case "history":
			case "quote":
			case "verbose":
			case "time":
				return onOff(w);
			case "start":
			case "commit":
			case "abort":
				return transaction(w);
			case "push":
				expect("context");
				return pushContext();
			case "pop":
				expect("context");
				session.popUser();
				return "";
			case "version":
				// version always prints this fixed VERSION text in this stub, whatever release is
				// meant, while the server's MQL reports the release that is actually installed.
				return VERSION;
			case "execute":
			case "exec":
				expect("program", "prog");
				what = "execute program";
				return executeProgram();
			case "notice":
			case "warning":
				// notice and warning go to standard error and return nothing in this stub. The
				// server's MQL passes the message on to the user's session as a notice or a
				// warning.
				System.err.println(w + ": " + (more() ? next() : ""));
				return "";
			case "send": {
				// send mail [bus ID] to USER,... subject S text T: kept in the store's mail list (Store.Data.mail)
				expect("mail");
				String[] mail = { session.user, "", "", "", "" };
				while (more()) {
					if (accept("bus", "businessobject")) {
						mail[4] = next();
					} else if (accept("to")) {
						mail[1] = String.join(",", valueList());
					} else if (accept("subject")) {
						mail[2] = next();
					} else if (accept("text")) {
						mail[3] = next();
					} else {
						next();
					}
				}
				store.data().mail.add(mail);
				return "";
			}
			default:
				throw new MqlException("Error: #1900068: unknown command '" + w + "'");
			}
		}

		// ------------------------------------------------------------ print

		String print() throws MqlException {
			if (accept("bus", "businessobject")) {
				what = "print business object";
				return printBus();
			}
			if (accept("connection")) {
				what = "print connection";
				return printConnection();
			}
			if (accept("context")) {
				return "context vault " + session.vault + " user " + session.user;
			}
			if (accept("config")) {
				return "version " + VERSION + "\nstore folder " + store.fileDir().getAbsolutePath();
			}
			if (accept("env")) {
				return listEnv();
			}
			String kindWord = word();
			what = "print " + kindWord;
			return printAdmin(kindWord);
		}

		String printBus() throws MqlException {
			String[] spec = new String[1];
			BusObject b = busSpec(spec);
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("select")) {
					selects.addAll(selectList());
				} else if (!outputOption(o)) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			if (b == null) {
				boolean onlyExists = !selects.isEmpty();
				for (String s : selects) {
					onlyExists &= s.trim().equalsIgnoreCase("exists");
				}
				if (!onlyExists) {
					throw notFound("business object", spec[0]);
				}
				return finish(printSelects("business object " + spec[0], selects, s -> listOf("FALSE"), o), o);
			}
			if (selects.isEmpty()) {
				selects.addAll(Arrays.asList("id", "physicalid", "type", "name", "revision", "vault", "policy", "owner",
						"current", "description", "originated", "modified", "locked"));
				for (String a : b.attributes.keySet()) {
					selects.add("attribute[" + a + "]");
				}
			}
			return finish(printSelects("business object " + tnr(b), selects, s -> Select.bus(session, b, s), o), o);
		}

		String printConnection() throws MqlException {
			String id = next();
			Connection c = connectionById(id);
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("select")) {
					selects.addAll(selectList());
				} else if (!outputOption(o)) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			if (c == null) {
				throw notFound("connection", id);
			}
			if (selects.isEmpty()) {
				selects.addAll(Arrays.asList("id", "type", "from.id", "to.id", "originated", "modified"));
				for (String a : c.attributes.keySet()) {
					selects.add("attribute[" + a + "]");
				}
			}
			return finish(printSelects("connection " + c.id, selects, s -> Select.rel(session, c, s), o), o);
		}

		String kind(String word) throws MqlException {
			String k = KINDS.get(word);
			if (k == null) {
				throw new MqlException("Error: #1900068: " + what + " failed\nSystem Error: #1500002: unknown admin type '"
						+ word + "'");
			}
			return k;
		}

		/** An admin object by kind and name; "user" looks through persons, roles and groups. */
		AdminObject admin(String kind, String name) {
			if (kind.equals("user")) {
				for (String k : new String[] { "person", "role", "group" }) {
					AdminObject a = store.admin(k, name);
					if (a != null) {
						return a;
					}
				}
				return null;
			}
			return store.admin(kind, name);
		}

		String printAdmin(String kindWord) throws MqlException {
			String kind = kindWord.equals("user") ? "user" : kind(kindWord);
			if (accept("selectable")) {
				// print KIND selectable [SEL]: the selectables (starting with SEL) that print KIND NAME select knows
				String prefix = more() ? next().toLowerCase(Locale.ROOT) : "";
				List<String> names = new ArrayList<>();
				for (String n : selectables(kind)) {
					if (n.startsWith(prefix)) {
						names.add("  " + n);
					}
				}
				return kind + " selectables:\n" + String.join("\n", names);
			}
			String name = next();
			accept("system");
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("select")) {
					selects.addAll(selectList());
				} else if (!accept("system") && !outputOption(o)) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			AdminObject a = admin(kind, name);
			if (a == null) {
				throw notFound(kind, name);
			}
			if (selects.isEmpty()) {
				return finish(describe(a), o);
			}
			if (!o.dump) {
				selects = expandSelects(a, selects);
			}
			return finish(printSelects(a.kind + " " + a.name, selects, s -> Select.admin(session, a, s), o), o);
		}

		/**
		 * Without dump, property.value prints one line per property (property[P].value = V), and X.* on a policy
		 * state's access (state[S].user.*, allstate.public[K].* ...) the selects it stands for.
		 */
		List<String> expandSelects(AdminObject a, List<String> selects) {
			List<String> out = new ArrayList<>();
			for (String s : selects) {
				if (s.equalsIgnoreCase("property.value")) {
					for (String p : Select.admin(session, a, "property.name")) {
						out.add("property[" + p + "].value");
					}
				} else if (s.endsWith(".*")) {
					String prefix = s.substring(0, s.length() - 2);
					List<String> targets = new ArrayList<>();
					if (prefix.endsWith(".user")) {
						out.add(prefix);
						for (String u : new LinkedHashSet<>(Select.admin(session, a, prefix))) {
							targets.add(prefix + "[" + u + "]");
						}
					} else {
						targets.add(prefix);
					}
					for (String t : targets) {
						for (String f : new String[] { "key", "filter", "access", "revoke", "login", "organization",
								"project", "owner", "reserve", "maturity", "category" }) {
							out.add(t + "." + f);
						}
					}
				} else {
					out.add(s);
				}
			}
			return out;
		}

		List<String> selectables(String kind) {
			List<String> out = new ArrayList<>(Arrays.asList("name", "description", "hidden", "originated", "modified",
					"property", "property.name", "property.value", "setting", "setting.value"));
			switch (kind) {
			case "type":
			case "relationship":
			case "interface":
				out.addAll(Arrays.asList("derived", "derivative", "kindof", "attribute", "immediateattribute", "abstract"));
				break;
			case "attribute":
				out.addAll(Arrays.asList("type", "default", "range", "valuetype", "multiline", "owner", "ownerkind"));
				break;
			case "policy":
				out.addAll(Arrays.asList("type", "format", "store", "sequence", "state", "state.name", "allstate",
						"state.user", "state.user.access", "state.user.key", "state.user.filter", "state.user.owner",
						"state.user.reserve", "state.user.maturity", "state.user.category", "state.signature"));
				break;
			case "format":
				out.addAll(Arrays.asList("version", "suffix", "filesuffix", "creator", "type", "view", "edit", "print"));
				break;
			case "person":
			case "role":
			case "group":
			case "user":
				out.addAll(Arrays.asList("assignment", "isassigned", "isaperson", "isarole", "isagroup", "fullname",
						"email", "site", "parent", "child", "person"));
				break;
			case "program":
				out.addAll(Arrays.asList("code", "execute", "isjavaprogram", "ismqlprogram", "downloadable"));
				break;
			default:
				break;
			}
			return out;
		}

		/** The whole print of an admin object (no select). */
		String describe(AdminObject a) {
			StringBuilder b = new StringBuilder(a.kind + " " + a.name);
			b.append("\n  description ").append(a.description);
			if (a.hidden) {
				b.append("\n  hidden");
			}
			for (Map.Entry<String, List<String>> e : a.fields.entrySet()) {
				b.append("\n  ").append(e.getKey()).append(' ').append(String.join(",", e.getValue()));
			}
			for (AdminObject s : a.states) {
				b.append("\n  ").append(s.kind).append(' ').append(s.name);
				for (Map.Entry<String, List<String>> e : s.fields.entrySet()) {
					if (e.getKey().equals("signature")) {
						for (String g : e.getValue()) {
							b.append("\n    signature ").append(g);
						}
					} else {
						b.append("\n    ").append(e.getKey()).append(' ').append(String.join(",", e.getValue()));
					}
				}
			}
			for (Map.Entry<String, String> e : a.settings.entrySet()) {
				b.append("\n  setting ").append(e.getKey()).append(' ').append(e.getValue());
			}
			Set<String> props = new LinkedHashSet<>(a.properties.keySet());
			props.addAll(a.propertyTo.keySet());
			for (String p : props) {
				String to = a.propertyTo.get(p);
				String v = a.properties.get(p);
				b.append("\n  property ").append(p).append(to != null ? " to " + to : "")
						.append(v != null ? " value " + v : "");
			}
			b.append("\n  created ").append(Select.formatDate(a.originated));
			b.append("\n  modified ").append(Select.formatDate(a.modified));
			return b.toString();
		}

		// ------------------------------------------------------------ temp query

		String tempQuery() throws MqlException {
			String typePattern = next();
			String namePattern = next();
			String revPattern = next();
			String vault = null;
			String owner = null;
			String where = null;
			List<String> orderBy = new ArrayList<>();
			int limit = 0;
			boolean expandType = true;
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("vault")) {
					vault = next();
				} else if (accept("owner")) {
					owner = next();
				} else if (accept("where")) {
					where = next();
				} else if (accept("orderby")) {
					orderBy.add(next());
				} else if (accept("limit", "size")) {
					limit = Integer.parseInt(next().trim());
				} else if (accept("expandtype")) {
					expandType = true;
				} else if (accept("!expandtype", "notexpandtype")) {
					expandType = false;
				} else if (accept("select")) {
					selects.addAll(selectList());
				} else if (!outputOption(o)) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			List<BusObject> all;
			synchronized (store) {
				all = new ArrayList<>(store.data().objects.values());
			}
			List<BusObject> found = new ArrayList<>();
			for (BusObject b : all) {
				boolean typeOk = expandType ? Select.matchesKind("type", b.type, typePattern)
						: Select.matches(typePattern, b.type, false);
				boolean revOk = revPattern.equalsIgnoreCase("last")
						? Select.revisions(b).get(Select.revisions(b).size() - 1) == b
						: Select.matches(revPattern, b.revision, false);
				if (typeOk && Select.matches(namePattern, b.name, false) && revOk
						&& (vault == null || Select.matches(vault, b.vault, false))
						&& (owner == null || Select.matches(owner, b.owner, false)) && where(b, where)) {
					found.add(b);
				}
			}
			sort(found, orderBy);
			if (limit > 0 && found.size() > limit) {
				found = found.subList(0, limit);
			}
			List<String> recs = new ArrayList<>();
			for (BusObject b : found) {
				if (o.dump) {
					List<String> values = new ArrayList<>(Arrays.asList(b.type, b.name, b.revision));
					for (String s : selects) {
						values.addAll(Select.bus(session, b, s));
					}
					recs.add(String.join(o.sep, values));
				} else if (!selects.isEmpty()) {
					recs.add(printSelects("businessobject " + tnr(b), selects, s -> Select.bus(session, b, s), o));
				} else {
					recs.add(tnr(b));
				}
			}
			return finish(records(recs, o), o);
		}

		boolean where(BusObject b, String where) throws MqlException {
			try {
				return Select.where(session, b, where);
			} catch (IllegalArgumentException e) {
				throw fail(e.getMessage());
			}
		}

		boolean whereRel(Connection c, String where) throws MqlException {
			try {
				return Select.whereRel(session, c, where);
			} catch (IllegalArgumentException e) {
				throw fail(e.getMessage());
			}
		}

		void sort(List<BusObject> objects, List<String> orderBy) {
			if (orderBy.isEmpty()) {
				return;
			}
			Comparator<BusObject> cmp = null;
			for (String key : orderBy) {
				boolean down = key.startsWith("-");
				String sel = key.startsWith("-") || key.startsWith("+") ? key.substring(1) : key;
				Comparator<BusObject> c = (x, y) -> Select.order(String.join(",", Select.bus(session, x, sel)),
						String.join(",", Select.bus(session, y, sel)));
				if (down) {
					c = c.reversed();
				}
				cmp = cmp == null ? c : cmp.thenComparing(c);
			}
			objects.sort(cmp);
		}

		// ------------------------------------------------------------ expand

		private final class Expansion {
			String direction;
			String typePattern = "*";
			String relPattern = "*";
			String busWhere;
			String relWhere;
			int levels = 1;
			int limit;
			boolean terse;
			List<String> busSelects = new ArrayList<>();
			List<String> relSelects = new ArrayList<>();
			Out o = new Out();
			List<String> recs = new ArrayList<>();
		}

		String expand() throws MqlException {
			BusObject root = existingBus();
			Expansion x = new Expansion();
			String lastSelect = "bus";
			while (more()) {
				if (accept("from", "to")) {
					x.direction = toks.get(pos - 1).text.toLowerCase(Locale.ROOT);
				} else if (accept("type")) {
					x.typePattern = next();
				} else if (accept("relationship", "rel")) {
					x.relPattern = next();
				} else if (accept("filter")) {
					// The filter's value is read and dropped in this stub, so a saved filter never
					// narrows the expansion here. The server applies that filter to what it
					// expands.
					next();
				} else if (accept("recurse")) {
					x.levels = Integer.MAX_VALUE;
					if (accept("to")) {
						String n = next();
						x.levels = n.equalsIgnoreCase("all") ? Integer.MAX_VALUE : Math.max(1, Integer.parseInt(n.trim()));
					}
				} else if (accept("terse")) {
					x.terse = true;
				} else if (accept("limit")) {
					x.limit = Integer.parseInt(next().trim());
				} else if (accept("select")) {
					if (accept("rel", "relationship", "connection")) {
						lastSelect = "rel";
						x.relSelects.addAll(selectList());
					} else {
						accept("bus", "businessobject");
						lastSelect = "bus";
						x.busSelects.addAll(selectList());
					}
				} else if (accept("where")) {
					if (lastSelect.equals("rel")) {
						x.relWhere = next();
					} else {
						x.busWhere = next();
					}
				} else if (accept("set", "into")) {
					// set/into and its name are read and dropped in this stub, so no set is saved
					// from the expansion. The server stores the expanded objects into that set.
					next();
				} else if (!outputOption(x.o)) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			Set<String> path = new HashSet<>();
			path.add(root.id);
			expandFrom(x, root, 1, path, new HashSet<>());
			return finish(records(x.recs, x.o), x.o);
		}

		/** Depth first; a connection already on the way down is not taken back, an object on it not expanded again. */
		void expandFrom(Expansion x, BusObject b, int level, Set<String> path, Set<String> used) throws MqlException {
			List<Connection> all;
			synchronized (store) {
				all = new ArrayList<>(store.data().connections.values());
			}
			for (Connection c : all) {
				for (int side = 0; side < 2; side++) {
					boolean fromHere = side == 0;
					if (x.limit > 0 && x.recs.size() >= x.limit) {
						return;
					}
					if (fromHere ? !c.fromId.equals(b.id) || "to".equals(x.direction)
							: !c.toId.equals(b.id) || "from".equals(x.direction)) {
						continue;
					}
					BusObject other = store.object(fromHere ? c.toId : c.fromId);
					if (other == null || used.contains(c.id) || !Select.matchesKind("relationship", c.type, x.relPattern)
							|| !Select.matchesKind("type", other.type, x.typePattern) || !whereRel(c, x.relWhere)
							|| !where(other, x.busWhere)) {
						continue;
					}
					x.recs.add(row(x, level, c, fromHere ? "to" : "from", other));
					if (level < x.levels && !path.contains(other.id)) {
						path.add(other.id);
						used.add(c.id);
						expandFrom(x, other, level + 1, path, used);
						used.remove(c.id);
						path.remove(other.id);
					}
				}
			}
		}

		String row(Expansion x, int level, Connection c, String dir, BusObject o) {
			List<String> head = new ArrayList<>(Arrays.asList(Integer.toString(level), c.type, dir));
			if (x.terse) {
				head.add(o.id);
			} else {
				head.addAll(Arrays.asList(o.type, o.name, o.revision));
			}
			if (x.o.dump) {
				List<String> values = new ArrayList<>(head);
				for (String s : x.busSelects) {
					values.addAll(Select.bus(session, o, s));
				}
				for (String s : x.relSelects) {
					values.addAll(Select.rel(session, c, s));
				}
				return String.join(x.o.sep, values);
			}
			StringBuilder b = new StringBuilder();
			for (String h : head) {
				b.append(b.length() > 0 ? " " : "").append(quote(h));
			}
			for (String s : x.busSelects) {
				for (String v : Select.bus(session, o, s)) {
					b.append("\n    ").append(s).append(" = ").append(v);
				}
			}
			for (String s : x.relSelects) {
				for (String v : Select.rel(session, c, s)) {
					b.append("\n    ").append(s).append(" = ").append(v);
				}
			}
			return b.toString();
		}

		// ------------------------------------------------------------ connections

		// ------------------------------------------------------------ paths (Path)

		/** add path type TYPE owner bus OBJECT element bus OBJECT [element bus OBJECT ...]: the new path's id. */
		String addPath() throws MqlException {
			expect("type");
			Path p = new Path();
			p.type = next();
			expect("owner");
			expect("bus", "businessobject");
			p.ownerId = existingBus().id;
			while (accept("element")) {
				expect("bus", "businessobject");
				p.elements.add(existingBus().id);
			}
			if (more() || p.elements.isEmpty()) {
				throw fail(more() ? "syntax error near '" + peek().text + "'" : "a path needs an element");
			}
			p.id = store.newId();
			synchronized (store) {
				store.data().paths.put(p.id, p);
			}
			return p.id;
		}

		/** query path type TYPE [containssequence ID[,ID...]] [select SELECT...] [dump SEP]: one record a path. */
		String queryPath() throws MqlException {
			expect("type");
			String type = next();
			List<String> sequence = new ArrayList<>();
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("containssequence")) {
					sequence.addAll(valueList());
				} else if (accept("select")) {
					selects.addAll(selectList());
				} else if (!outputOption(o)) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			List<Path> all;
			synchronized (store) {
				all = new ArrayList<>(store.data().paths.values());
			}
			List<String> recs = new ArrayList<>();
			for (Path p : all) {
				if (Select.matches(type, p.type, false) && (sequence.isEmpty() || p.containsSequence(sequence))) {
					List<String> values = new ArrayList<>();
					for (String sel : selects) {
						values.addAll(Select.path(session, p, sel));
					}
					recs.add(o.dump ? String.join(o.sep, values) : "path " + p.id
							+ (values.isEmpty() ? "" : "\n    " + String.join("\n    ", values)));
				}
			}
			return finish(records(recs, o), o);
		}

		String queryConnection() throws MqlException {
			String type = "*";
			String from = null;
			String to = null;
			String where = null;
			int limit = 0;
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("type", "rel", "relationship")) {
					type = next();
				} else if (accept("from")) {
					from = next();
				} else if (accept("to")) {
					to = next();
				} else if (accept("where")) {
					where = next();
				} else if (accept("limit")) {
					limit = Integer.parseInt(next().trim());
				} else if (accept("vault")) {
					// The vault of query connection is read and ignored in this stub, so
					// connections of every vault are searched. The server limits the search to the
					// named vault.
					next();
				} else if (accept("select")) {
					selects.addAll(selectList());
				} else if (!outputOption(o)) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			if (selects.isEmpty()) {
				selects.add("id");
			}
			List<Connection> all;
			synchronized (store) {
				all = new ArrayList<>(store.data().connections.values());
			}
			List<String> recs = new ArrayList<>();
			for (Connection c : all) {
				if (limit > 0 && recs.size() >= limit) {
					break;
				}
				if (Select.matchesKind("relationship", c.type, type) && (from == null || sameObject(c.fromId, from))
						&& (to == null || sameObject(c.toId, to)) && whereRel(c, where)) {
					recs.add(printSelects("connection " + c.id, selects, s -> Select.rel(session, c, s), o));
				}
			}
			return finish(records(recs, o), o);
		}

		boolean sameObject(String id, String spec) {
			BusObject b = byId(spec);
			return b != null ? b.id.equals(id) : id.equals(spec);
		}

		/** connect bus A [rel R] to|from B [rel R] [ATTR VALUE]... [select ... dump]. */
		String connect() throws MqlException {
			BusObject a = existingBus();
			String rel = null;
			String dir = null;
			BusObject other = null;
			Map<String, String> attrs = new LinkedHashMap<>();
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("relationship", "rel")) {
					rel = next();
				} else if (dir == null && accept("to", "from")) {
					dir = toks.get(pos - 1).text.toLowerCase(Locale.ROOT);
					other = existingBus();
				} else if (accept("preserve")) {
					continue;
				} else if (accept("select")) {
					selects.addAll(selectList());
				} else if (!outputOption(o)) {
					String name = next();
					attrs.put(name, next());
				}
			}
			if (rel == null || dir == null) {
				throw fail("connect needs a relationship and a to/from object");
			}
			if (store.admin("relationship", rel) == null) {
				throw notFound("relationship type", rel);
			}
			BusObject from = dir.equals("to") ? a : other;
			BusObject to = dir.equals("to") ? other : a;
			for (String name : attrs.keySet()) {
				if (!store.allAttributes("relationship", rel).contains(name)) {
					throw fail("attribute '" + name + "' is not on relationship '" + rel + "'");
				}
			}
			Connection c = store.addConnection(rel, from.id, to.id);
			c.attributes.putAll(attrs);
			history(from, "connect", rel + " to " + tnr(to));
			history(to, "connect", rel + " from " + tnr(from));
			if (selects.isEmpty()) {
				return "";
			}
			return finish(printSelects("connection " + c.id, selects, s -> Select.rel(session, c, s), o), o);
		}

		/** disconnect bus A [rel R] to|from B [rel R] / disconnect connection ID. */
		String disconnect() throws MqlException {
			if (accept("connection")) {
				String id = next();
				Connection c = connectionById(id);
				if (c == null) {
					throw notFound("connection", id);
				}
				removeConnection(c);
				return "";
			}
			expect("bus", "businessobject");
			BusObject a = existingBus();
			String rel = "*";
			String dir = null;
			BusObject other = null;
			while (more()) {
				if (accept("relationship", "rel")) {
					rel = next();
				} else if (accept("to", "from")) {
					dir = toks.get(pos - 1).text.toLowerCase(Locale.ROOT);
					other = existingBus();
				} else {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			if (dir == null) {
				throw fail("disconnect needs a to/from object");
			}
			String fromId = dir.equals("to") ? a.id : other.id;
			String toId = dir.equals("to") ? other.id : a.id;
			List<Connection> all;
			synchronized (store) {
				all = new ArrayList<>(store.data().connections.values());
			}
			for (Connection c : all) {
				if (c.fromId.equals(fromId) && c.toId.equals(toId) && Select.matches(rel, c.type, false)) {
					removeConnection(c);
					return "";
				}
			}
			throw fail("no connection " + rel + " between '" + a.id + "' and '" + other.id + "'");
		}

		void removeConnection(Connection c) {
			synchronized (store) {
				store.data().connections.remove(c.id);
			}
			BusObject from = store.object(c.fromId);
			BusObject to = store.object(c.toId);
			if (from != null) {
				history(from, "disconnect", c.type + " to " + (to == null ? c.toId : tnr(to)));
			}
			if (to != null) {
				history(to, "disconnect", c.type + " from " + (from == null ? c.fromId : tnr(from)));
			}
		}

		String modifyConnection() throws MqlException {
			String id = next();
			Connection c = connectionById(id);
			if (c == null) {
				throw notFound("connection", id);
			}
			while (more()) {
				if (accept("to", "from")) {
					boolean to = toks.get(pos - 1).text.equalsIgnoreCase("to");
					String spec = next();
					BusObject b = byId(spec);
					if (b == null && store.connection(spec) == null) {
						throw notFound("business object", spec);
					}
					String end = b != null ? b.id : store.connection(spec).id;
					if (to) {
						c.toId = end;
					} else {
						c.fromId = end;
					}
				} else if (accept("type")) {
					String type = next();
					if (store.admin("relationship", type) == null) {
						throw notFound("relationship type", type);
					}
					c.type = type;
				} else {
					accept("attribute");
					String name = next();
					if (!c.attributes.containsKey(name) && !store.allAttributes("relationship", c.type).contains(name)) {
						throw fail("attribute '" + name + "' is not on relationship '" + c.type + "'");
					}
					c.attributes.put(name, next());
				}
			}
			c.modified = new Date();
			return "";
		}

		// ------------------------------------------------------------ add / modify / delete

		String add() throws MqlException {
			String w = word();
			if (w.equals("bus") || w.equals("businessobject")) {
				what = "add business object";
				return addBus();
			}
			if (w.equals("path")) {
				what = "add path";
				return addPath();
			}
			if (w.equals("property")) {
				what = "add property";
				return propertyCommand(false);
			}
			String kind = kind(w);
			what = "add " + kind;
			String name = next();
			if (store.admin(kind, name) != null) {
				throw fail(kind + " '" + name + "' already exists");
			}
			AdminObject a = store.addAdmin(kind, name);
			try {
				adminClauses(a);
			} catch (MqlException | RuntimeException e) {
				store.removeAdmin(kind, name);
				throw e;
			}
			return "";
		}

		String addBus() throws MqlException {
			String type = next();
			String name = next();
			String rev = next();
			String policy = null;
			String vault = null;
			String owner = null;
			String description = null;
			String composer = null;
			String composition = null;
			List<String> interfaces = new ArrayList<>();
			Map<String, String> attrs = new LinkedHashMap<>();
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("policy")) {
					policy = next();
				} else if (accept("vault")) {
					vault = next();
				} else if (accept("owner")) {
					owner = next();
				} else if (accept("description")) {
					description = next();
				} else if (accept("composer")) {
					composer = next();
				} else if (accept("composition")) {
					composition = next();
				} else if (accept("interface")) {
					interfaces.addAll(valueList());
				} else if (accept("select")) {
					selects.addAll(selectList());
				} else if (!outputOption(o)) {
					accept("attribute");
					String attr = next();
					attrs.put(attr, next());
				}
			}
			if (store.admin("type", type) == null) {
				throw notFound("type", type);
			}
			if (store.object(type, name, rev) != null) {
				throw fail("business object '" + type + " " + name + " " + rev + "' already exists");
			}
			if (policy == null) {
				for (AdminObject p : store.admins("policy")) {
					for (String t : p.list("type")) {
						if (policy == null && (t.equalsIgnoreCase("all") || store.isKindOf("type", type, t))) {
							policy = p.name;
						}
					}
				}
				if (policy == null) {
					throw fail("policy must be specified for type '" + type + "'");
				}
			} else if (store.admin("policy", policy) == null) {
				throw notFound("policy", policy);
			}
			List<String> known = store.allAttributes("type", type);
			for (String i : interfaces) {
				known.addAll(store.allAttributes("interface", i));
			}
			for (String attr : attrs.keySet()) {
				if (!known.contains(attr)) {
					throw fail("attribute '" + attr + "' is not on type '" + type + "'");
				}
			}
			BusObject composerObject = null;
			if (composer != null) {
				composerObject = byId(composer);
				if (composerObject == null) {
					throw notFound("business object", composer);
				}
				if (composition == null || store.admin("relationship", composition) == null) {
					throw notFound("relationship type", String.valueOf(composition));
				}
			}
			if (vault == null) {
				vault = !session.vault.isEmpty() ? session.vault
						: store.admins("vault").isEmpty() ? "" : store.admins("vault").get(0).name;
			}
			BusObject b = store.addObject(type, name, rev, policy, vault, owner != null ? owner : session.user);
			if (session.historyOff) {
				b.history.clear();
			}
			if (description != null) {
				b.description = description;
			}
			for (String i : interfaces) {
				addInterface(b, i);
			}
			b.attributes.putAll(attrs);
			if (composerObject != null) {
				store.addConnection(composition, composerObject.id, b.id);
			}
			if (selects.isEmpty()) {
				return "";
			}
			return finish(printSelects("business object " + tnr(b), selects, s -> Select.bus(session, b, s), o), o);
		}

		void addInterface(BusObject b, String i) throws MqlException {
			if (store.admin("interface", i) == null) {
				throw notFound("interface", i);
			}
			if (!b.interfaces.contains(i)) {
				b.interfaces.add(i);
			}
			for (String attr : store.allAttributes("interface", i)) {
				b.attributes.putIfAbsent(attr, store.attributeDefault(attr));
			}
		}

		String modify() throws MqlException {
			String w = word();
			if (w.equals("bus") || w.equals("businessobject")) {
				what = "modify business object";
				return modifyBus();
			}
			if (w.equals("connection")) {
				what = "modify connection";
				return modifyConnection();
			}
			if (w.equals("property")) {
				what = "modify property";
				return propertyCommand(false);
			}
			String kind = kind(w);
			what = "modify " + kind;
			String name = next();
			AdminObject a = store.admin(kind, name);
			if (a == null) {
				throw notFound(kind, name);
			}
			adminClauses(a);
			a.modified = new Date();
			return "";
		}

		String modifyBus() throws MqlException {
			BusObject b = existingBus();
			boolean stamped = false;
			while (more()) {
				Tok t = peek();
				String k = t.quoted ? "" : t.text.toLowerCase(Locale.ROOT);
				switch (k) {
				case "current": {
					pos++;
					String state = next();
					AdminObject p = store.admin("policy", b.policy);
					if (p != null && !p.states.isEmpty() && p.state(state) == null) {
						throw fail("state '" + state + "' is not in policy '" + b.policy + "'");
					}
					String old = b.current;
					b.current = state;
					history(b, "change state", "from " + old + " to " + state);
					break;
				}
				case "owner":
				case "description":
				case "project":
				case "organization":
				case "vault": {
					pos++;
					String v = next();
					if (k.equals("owner")) {
						b.owner = v;
					} else if (k.equals("description")) {
						b.description = v;
					} else if (k.equals("project")) {
						b.project = v;
					} else if (k.equals("organization")) {
						b.organization = v;
					} else {
						b.vault = v;
					}
					history(b, "modify", k + ": " + v);
					break;
				}
				case "policy": {
					pos++;
					String v = next();
					AdminObject p = store.admin("policy", v);
					if (p == null) {
						throw notFound("policy", v);
					}
					b.policy = v;
					if (p.state(b.current) == null && !p.states.isEmpty()) {
						b.current = p.states.get(0).name;
					}
					history(b, "change policy", v);
					break;
				}
				case "type":
				case "name":
				case "revision": {
					pos++;
					String v = next();
					String type = k.equals("type") ? v : b.type;
					String name = k.equals("name") ? v : b.name;
					String rev = k.equals("revision") ? v : b.revision;
					BusObject same = store.object(type, name, rev);
					if (same != null && same != b) {
						throw fail("business object '" + type + " " + name + " " + rev + "' already exists");
					}
					if (k.equals("type")) {
						if (store.admin("type", v) == null) {
							throw notFound("type", v);
						}
						b.type = v;
						for (String attr : store.allAttributes("type", v)) {
							b.attributes.putIfAbsent(attr, "");
						}
					} else if (k.equals("name")) {
						b.name = v;
					} else {
						b.revision = v;
					}
					history(b, "change " + k, v);
					break;
				}
				case "modified":
				case "originated": {
					pos++;
					String v = next();
					Date d = Select.parseDate(v);
					if (d == null) {
						throw fail("'" + v + "' is not a date");
					}
					if (k.equals("modified")) {
						b.modified = d;
						stamped = true;
					} else {
						b.originated = d;
					}
					break;
				}
				case "add":
					pos++;
					if (accept("history")) {
						String event = next();
						String text = accept("comment") ? next() : "";
						if (!session.historyOff) {
							b.history.add(event + " - user: " + session.user + " time: "
									+ Select.formatDate(new Date()) + " state: " + b.current
									+ (text.isEmpty() ? "" : "  " + text));
						}
					} else if (accept("interface")) {
						for (String i : valueList()) {
							addInterface(b, i);
						}
					} else {
						throw fail("syntax error near '" + (more() ? peek().text : "add") + "'");
					}
					break;
				case "remove":
					pos++;
					expect("interface");
					for (String i : valueList()) {
						b.interfaces.remove(i);
						for (String attr : store.allAttributes("interface", i)) {
							if (!store.allAttributes("type", b.type).contains(attr)) {
								b.attributes.remove(attr);
							}
						}
					}
					break;
				case "delete":
					pos++;
					expect("history");
					deleteHistory(b);
					break;
				case "rename":
					pos++;
					renameFile(b);
					break;
				case "move":
					pos++;
					moveFile(b);
					break;
				default: {
					if (k.equals("attribute")) {
						pos++;
					}
					String name = next();
					if (!b.attributes.containsKey(name) && !store.allAttributes("type", b.type).contains(name)) {
						throw fail("attribute '" + name + "' is not on business object '" + tnr(b) + "'");
					}
					String v = next();
					String old = b.attributes.put(name, v);
					history(b, "modify", name + ": " + v + " was: " + old);
					break;
				}
				}
			}
			if (!stamped) {
				b.modified = new Date();
			}
			return "";
		}

		/** delete history [last] [event E]: the lines of event E (only the last one with "last"), else all. */
		void deleteHistory(BusObject b) throws MqlException {
			boolean last = accept("last");
			String event = accept("event") ? next() : null;
			if (event == null) {
				if (last) {
					if (!b.history.isEmpty()) {
						b.history.remove(b.history.size() - 1);
					}
				} else {
					b.history.clear();
				}
				return;
			}
			for (int i = b.history.size() - 1; i >= 0; i--) {
				if (b.history.get(i).startsWith(event + " - ")) {
					b.history.remove(i);
					if (last) {
						return;
					}
				}
			}
		}

		/** rename format F [!propagaterename] file OLD NEW. */
		void renameFile(BusObject b) throws MqlException {
			expect("format");
			String format = next();
			accept("!propagaterename", "propagaterename");
			expect("file");
			String oldName = next();
			String newName = next();
			List<String> files = b.files.get(format);
			if (files == null || !files.contains(oldName)) {
				throw fail("file '" + oldName + "' not found in format '" + format + "'");
			}
			File from = store.file(b, format, oldName);
			File to = store.file(b, format, newName);
			try {
				if (from.exists()) {
					Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				throw fail("cannot rename " + oldName + ": " + e.getMessage());
			}
			files.set(files.indexOf(oldName), newName);
			history(b, "modify", "rename file " + oldName + " to " + newName);
		}

		/** move format F from OBJECT format F file N: the file goes from the other object to this one. */
		void moveFile(BusObject b) throws MqlException {
			expect("format");
			String format = next();
			expect("from");
			BusObject source = byId(next());
			if (source == null) {
				throw notFound("business object", toks.get(pos - 1).text);
			}
			String sourceFormat = accept("format") ? next() : format;
			expect("file");
			String name = next();
			List<String> files = source.files.get(sourceFormat);
			if (files == null || !files.contains(name)) {
				throw fail("file '" + name + "' not found in format '" + sourceFormat + "'");
			}
			try {
				File from = store.file(source, sourceFormat, name);
				if (from.exists()) {
					Files.move(from.toPath(), store.file(b, format, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				throw fail("cannot move " + name + ": " + e.getMessage());
			}
			files.remove(name);
			List<String> target = b.files.computeIfAbsent(format, f -> new ArrayList<>());
			if (!target.contains(name)) {
				target.add(name);
			}
			history(b, "checkin", "format: " + format + " file: " + name);
		}

		String delete() throws MqlException {
			String w = word();
			if (w.equals("bus") || w.equals("businessobject")) {
				what = "delete business object";
				BusObject b = existingBus();
				if (accept("format")) {
					String format = next();
					List<String> files = b.files.get(format);
					List<String> names = new ArrayList<>();
					if (accept("file")) {
						if (accept("all")) {
							names.addAll(files == null ? new ArrayList<>() : files);
						} else {
							names.add(next());
						}
					} else if (files != null) {
						names.addAll(files);
					}
					for (String n : names) {
						if (files == null || !files.remove(n)) {
							throw fail("file '" + n + "' not found in format '" + format + "'");
						}
						store.file(b, format, n).delete();
					}
					history(b, "modify", "delete file " + String.join(",", names));
					return "";
				}
				store.deleteObject(b.id);
				return "";
			}
			if (w.equals("connection")) {
				what = "delete connection";
				String id = next();
				Connection c = connectionById(id);
				if (c == null) {
					throw notFound("connection", id);
				}
				removeConnection(c);
				return "";
			}
			if (w.equals("property")) {
				what = "delete property";
				return propertyCommand(true);
			}
			String kind = kind(w);
			what = "delete " + kind;
			String name = next();
			if (store.admin(kind, name) == null) {
				throw notFound(kind, name);
			}
			store.removeAdmin(kind, name);
			return "";
		}

		/** add|modify property P on KIND NAME [to KIND2 NAME2] [value V] / delete property P on KIND NAME. */
		String propertyCommand(boolean delete) throws MqlException {
			String p = next();
			expect("on");
			String kind = kind(word());
			String name = next();
			accept("system");
			AdminObject a = store.admin(kind, name);
			if (a == null) {
				throw notFound(kind, name);
			}
			if (delete) {
				a.properties.remove(p);
				a.propertyTo.remove(p);
				return "";
			}
			propertyClause(a, p);
			return "";
		}

		/** How a property's target kind prints ("att" for an attribute). */
		String kindShown(String kind) {
			return kind.equals("attribute") ? "att" : kind;
		}

		/** The rest of a property clause: [to KIND NAME] [value V]. */
		void propertyClause(AdminObject a, String p) throws MqlException {
			boolean any = false;
			while (true) {
				if (accept("to")) {
					String k = kindShown(kind(word()));
					a.propertyTo.put(p, k + " " + next());
					accept("system");
					any = true;
				} else if (accept("value")) {
					a.properties.put(p, next());
					any = true;
				} else {
					break;
				}
			}
			if (!any || !a.properties.containsKey(p) && !a.propertyTo.containsKey(p)) {
				a.properties.putIfAbsent(p, "");
			}
		}

		// ------------------------------------------------------------ admin clauses

		private final Set<String> flags = new HashSet<>(Arrays.asList("hidden", "multiline", "multivalue",
				"rangevalue", "resetonclone", "resetonrevision", "preventduplicates", "java", "mql", "external",
				"needsbusinessobject", "downloadable", "pipe", "pooled", "system", "web", "asaproject", "asanorg",
				"asarole", "newrow", "rolled", "sparse", "enforcereserveaccess", "majorrevision", "minorrevision"));

		boolean listField(AdminObject a, String k) {
			switch (k) {
			case "type":
				return a.kind.equals("policy") || a.kind.equals("interface");
			case "format":
			case "attribute":
			case "child":
			case "assignment":
			case "command":
			case "menu":
			case "user":
			case "channel":
			case "relationship":
			case "fromtype":
			case "totype":
			case "fromrel":
			case "torel":
			case "unit":
			case "argument":
			case "trigger":
			case "range":
			case "column":
			case "field":
				return true;
			default:
				return false;
			}
		}

		/** "true"/"false" after a flag word, else true. */
		String boolValue() {
			if (is("true", "false")) {
				return toks.get(pos++).text.toLowerCase(Locale.ROOT);
			}
			return "true";
		}

		void adminClauses(AdminObject a) throws MqlException {
			while (more()) {
				Tok t = toks.get(pos++);
				String k = t.text.toLowerCase(Locale.ROOT);
				boolean not = k.length() > 1 && k.startsWith("!");
				if (not) {
					k = k.substring(1);
				}
				switch (k) {
				case "description":
					a.description = next();
					break;
				case "hidden":
					a.hidden = !not;
					break;
				case "name": {
					String newName = next();
					if (store.admin(a.kind, newName) != null) {
						throw fail(a.kind + " '" + newName + "' already exists");
					}
					store.removeAdmin(a.kind, a.name);
					a.name = newName;
					synchronized (store) {
						store.data().admin.computeIfAbsent(a.kind, x -> new LinkedHashMap<>()).put(newName, a);
					}
					break;
				}
				case "property":
					propertyClause(a, next());
					break;
				case "setting":
					a.settings.put(next(), next());
					break;
				case "add":
					addClause(a);
					break;
				case "remove":
					removeClause(a);
					break;
				case "range":
				case "trigger":
				case "argument":
				case "unit":
					pos--;
					addClause(a);
					break;
				case "state":
					stateClauses(a, stateFor(a, next(), null));
					break;
				case "allstate":
					a.set("allstate", "true");
					stateClauses(a, allState(a));
					break;
				case "from":
				case "to":
					sideClauses(a, k);
					break;
				case "assign":
					if (is("role", "group", "person", "user")) {
						pos++;
					}
					addAll(a.list("assignment"), valueList());
					break;
				case "file": {
					String path = next();
					try {
						a.set("code", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
						a.set("file", path);
					} catch (IOException e) {
						throw fail("cannot read file '" + path + "'");
					}
					break;
				}
				case "execute": {
					String v = next();
					if (v.equalsIgnoreCase("user")) {
						a.set("executeuser", next());
					} else {
						a.set("execute", v.toLowerCase(Locale.ROOT));
					}
					break;
				}
				case "abstract":
					a.set("abstract", not ? "false" : boolValue());
					break;
				case "owner":
					if (a.kind.equals("attribute")) {
						String scope = next();
						a.set("ownerkind", scope);
						a.set("owner", next());
						break;
					}
					a.set(k, next());
					break;
				case "place": {
					// place ITEM [newrow] after|before OTHER: a channel's commands, a portal's channels in order; a
					// portal channel's "row,column" kept as place[CH]
					String item = next();
					boolean newRow = accept("newrow");
					boolean before = word().equals("before");
					String other = next();
					List<String> l = a.list(a.kind.equals("portal") ? "channel" : "command");
					l.remove(item);
					int at = other.isEmpty() ? (before ? 0 : l.size()) : l.indexOf(other) + (before ? 0 : 1);
					l.add(Math.max(0, Math.min(at, l.size())), item);
					if (a.kind.equals("portal")) {
						int row = 0;
						int cols = 0;
						for (String p : Select.admin(session, a, "place")) {
							int r = Integer.parseInt(p.split(",")[0]);
							cols = r > row ? 1 : cols + (r == row ? 1 : 0);
							row = Math.max(row, r);
						}
						a.set("place[" + item + "]", newRow || row == 0 ? (row + 1) + ",1" : row + "," + cols);
					}
					break;
				}
				case "order": {
					// order command|menu ITEM N: the item's place among a menu's children
					word();
					String item = next();
					List<String> children = Select.admin(session, a, "child");
					children.remove(item);
					children.add(Math.max(0, Math.min(Integer.parseInt(next().trim()) - 1, children.size())), item);
					a.fields.put("child", children);
					break;
				}
				case "column":
				case "field": {
					// a table's columns, a form's fields: sub-objects in order (the states list), each with its
					// number; column name "C" OPTIONS / column modify NUM|name "C" OPTIONS / column delete NUM|name "C"
					String op = is("modify", "delete") ? word() : "add";
					AdminObject col;
					if (op.equals("add")) {
						expect("name");
						col = new AdminObject(k, next());
						a.states.add(col);
					} else if (accept("name")) {
						col = a.state(next());
					} else {
						int n = Integer.parseInt(next().trim());
						col = n >= 1 && n <= a.states.size() ? a.states.get(n - 1) : null;
					}
					if (col == null) {
						throw fail(k + " not found");
					}
					if (op.equals("delete")) {
						a.states.remove(col);
					} else {
						columnClauses(a, col);
					}
					for (int i = 0; i < a.states.size(); i++) {
						a.states.get(i).set("number", Integer.toString(i + 1));
					}
					break;
				}
				default:
					if (a.kind.equals("program") && (k.equals("java") || k.equals("mql") || k.equals("external"))) {
						a.set("java", Boolean.toString(k.equals("java") && !not));
						a.set("mql", Boolean.toString(k.equals("mql") && !not));
					} else if (flags.contains(k)) {
						a.set(k, not ? "false" : boolValue());
					} else if (not) {
						a.set(k, "false");
					} else if (listField(a, k)) {
						// repeated clauses add up: add type T attribute A attribute B
						addAll(a.list(k), valueList());
					} else if (!more()) {
						a.set(k, "true");
					} else {
						a.set(k, next());
					}
					break;
				}
			}
		}

		/** The options of one table column / form field, up to the next column or field. */
		void columnClauses(AdminObject a, AdminObject col) throws MqlException {
			while (more() && !peek().quoted) {
				String w = peek().text.toLowerCase(Locale.ROOT);
				if (w.equals("description")) {
					pos++;
					col.description = next();
				} else if (Arrays.asList("href", "alt", "range", "update", "label").contains(w)) {
					pos++;
					col.set(w, next());
				} else if (w.equals("businessobject") || w.equals("relationship")) {
					pos++;
					col.set("expressiontype", w);
					col.set("expression", next());
				} else if (w.equals("setting")) {
					pos++;
					col.settings.put(next(), next());
				} else if (w.equals("user")) {
					pos++;
					addAll(col.list("user"), valueList());
				} else if (w.equals("add") || w.equals("remove")) {
					pos++;
					boolean add = w.equals("add");
					if (word().equals("setting")) {
						String n = next();
						if (add) {
							col.settings.put(n, next());
						} else {
							col.settings.remove(n);
						}
					} else if (add) {
						addAll(col.list("user"), valueList());
					} else {
						col.list("user").removeAll(valueList());
					}
				} else if (w.equals("order")) {
					pos++;
					a.states.remove(col);
					a.states.add(Math.max(0, Math.min(Integer.parseInt(next().trim()) - 1, a.states.size())), col);
				} else if (w.equals("name")) {
					pos++;
					col.name = next();
				} else if (w.equals("system")) {
					pos++;
				} else {
					return;
				}
			}
		}

		void addAll(List<String> to, List<String> values) {
			for (String v : values) {
				if (!to.contains(v)) {
					to.add(v);
				}
			}
		}

		void addClause(AdminObject a) throws MqlException {
			String k = word();
			switch (k) {
			case "setting":
				a.settings.put(next(), next());
				break;
			case "property":
				propertyClause(a, next());
				break;
			case "state": {
				String name = next();
				String before = accept("before") ? next() : null;
				stateClauses(a, stateFor(a, name, before));
				break;
			}
			case "allstate":
				a.set("allstate", "true");
				stateClauses(a, allState(a));
				break;
			case "trigger":
				a.list("trigger").add(trigger());
				break;
			case "range":
				a.list("range").add(rangeText());
				break;
			case "argument":
				a.list("argument").add(next());
				a.set("argument[" + a.list("argument").get(a.list("argument").size() - 1) + "]", next());
				break;
			case "unit": {
				String unit = next();
				a.list("unit").add(unit);
				while (is("label", "unitdescription", "multiplier", "offset", "default", "!default", "setting",
						"system")) {
					String o = word();
					if (o.equals("setting")) {
						a.set("unit[" + unit + "].setting[" + next() + "]", next());
					} else if (o.equals("default") || o.equals("!default")) {
						a.set("unit[" + unit + "].default", Boolean.toString(o.equals("default")));
					} else if (o.equals("system")) {
						a.set("unit[" + unit + "].system", next() + " " + next());
					} else {
						a.set("unit[" + unit + "]." + (o.equals("unitdescription") ? "description" : o), next());
					}
				}
				break;
			}
			case "assign":
				if (is("role", "group", "person", "user")) {
					pos++;
				}
				addAll(a.list("assignment"), valueList());
				break;
			case "type":
			case "rel":
			case "relationship":
				addAll(a.list(k.equals("rel") ? "relationship" : k), valueList());
				break;
			default:
				addAll(a.list(k), valueList());
				break;
			}
		}

		void removeClause(AdminObject a) throws MqlException {
			String k = word();
			switch (k) {
			case "setting":
				a.settings.remove(next());
				break;
			case "property": {
				String p = next();
				a.properties.remove(p);
				a.propertyTo.remove(p);
				if (accept("to")) {
					next();
					next();
				}
				break;
			}
			case "state": {
				AdminObject s = a.state(next());
				if (s != null) {
					a.states.remove(s);
				}
				break;
			}
			case "allstate":
				a.set("allstate", "false");
				a.allState = null;
				break;
			case "trigger": {
				String prefix = (next() + next()).toLowerCase(Locale.ROOT) + ":";
				a.list("trigger").removeIf(x -> x.toLowerCase(Locale.ROOT).startsWith(prefix));
				break;
			}
			case "range":
				if (more() && !is("add", "remove", "range")) {
					// a program range goes by its program alone
					String r = rangeText();
					a.list("range").removeIf(x -> x.equals(r) || r.startsWith("uses program ") && x.startsWith(r + " "));
				} else {
					a.list("range").clear();
				}
				break;
			case "argument":
			case "unit": {
				String n = next();
				a.list(k).remove(n);
				a.fields.keySet().removeIf(f -> f.startsWith(k + "[" + n + "]"));
				break;
			}
			case "derived":
			case "parent":
			case "dimension":
			case "filter":
				a.fields.remove(k);
				if (more() && peek().quoted) {
					pos++;
				}
				break;
			case "assign":
				if (is("role", "group", "person", "user")) {
					pos++;
				}
				a.list("assignment").removeAll(valueList());
				break;
			case "rel":
				a.list("relationship").removeAll(valueList());
				break;
			default:
				a.list(k).removeAll(valueList());
				break;
			}
		}

		/** OP VALUE / between V1 inclusive|exclusive V2 inclusive|exclusive / program P [input IN]: as print shows it. */
		String rangeText() throws MqlException {
			String op = next();
			if (op.equalsIgnoreCase("between")) {
				StringBuilder b = new StringBuilder("between");
				for (int i = 0; i < 4 && more(); i++) {
					b.append(' ').append(next());
				}
				return b.toString();
			}
			if (op.equalsIgnoreCase("program")) {
				String prog = next();
				return "uses program " + prog + (accept("input") ? " with input " + next() : "");
			}
			return op + " " + next();
		}

		/** EVENT KIND PROG [input IN]: kept as "EventKind:PROG(IN)". */
		String trigger() throws MqlException {
			String event = next();
			String kind = next();
			String prog = next();
			String input = accept("input") ? next() : "";
			return cap(event) + cap(kind) + ":" + prog + "(" + input + ")";
		}

		String cap(String s) {
			return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase(Locale.ROOT);
		}

		AdminObject stateFor(AdminObject policy, String name, String before) {
			AdminObject s = policy.state(name);
			if (s == null) {
				s = new AdminObject("state", name);
				AdminObject b = before == null ? null : policy.state(before);
				if (b == null) {
					policy.states.add(s);
				} else {
					policy.states.add(policy.states.indexOf(b), s);
				}
			}
			return s;
		}

		/** The allstate access of a policy. */
		AdminObject allState(AdminObject policy) {
			if (policy.allState == null) {
				policy.allState = new AdminObject("state", "allstate");
			}
			return policy.allState;
		}

		private final Set<String> stateWords = new HashSet<>(Arrays.asList("public", "owner", "user", "login",
				"revoke", "key", "filter", "version", "versionable", "promote", "autopromote", "checkouthistory",
				"minorrevision", "majorrevision", "minorrevisionable", "majorrevisionable", "revision", "revisionable",
				"enforce", "published", "signature", "action", "check", "trigger", "icon", "notify", "route",
				"organization", "project", "maturity", "category", "reserve", "add", "remove"));

		/** The clauses of one state: access (public/owner/user ...), flags, signatures, triggers. */
		void stateClauses(AdminObject policy, AdminObject st) throws MqlException {
			while (more() && (!peek().quoted || who(peek())) && stateWords.contains(peek().text.toLowerCase(Locale.ROOT))) {
				String k = word();
				switch (k) {
				case "add":
				case "remove": {
					boolean add = k.equals("add");
					if (!is("user", "login", "revoke", "signature", "trigger") && !(more() && who(peek()))) {
						pos--;
						return;
					}
					if (!is("signature", "trigger")) {
						accessEntry(st, k);
						break;
					}
					String item = word();
					if (item.equals("signature")) {
						String g = next();
						if (add) {
							addAll(st.list("signature"), Arrays.asList(g));
							signatureOptions(st, g);
						} else {
							st.list("signature").remove(g);
						}
					} else if (item.equals("trigger")) {
						if (add) {
							st.list("trigger").add(trigger());
						} else {
							String prefix = (next() + next()).toLowerCase(Locale.ROOT) + ":";
							st.list("trigger").removeIf(x -> x.toLowerCase(Locale.ROOT).startsWith(prefix));
						}
					}
					break;
				}
				case "public":
				case "owner":
				case "user":
				case "login":
				case "revoke":
					pos--;
					accessEntry(st, "set");
					break;
				case "key":
				case "filter":
				case "icon":
				case "organization":
				case "project":
				case "maturity":
				case "category":
				case "reserve":
					// At state level, these words' values are read and discarded in this stub, so
					// a policy print shows none of them. accessEntry keeps key and filter only
					// inside an access entry. The server keeps them on the state.
					next();
					break;
				case "signature": {
					String g = next();
					addAll(st.list("signature"), Arrays.asList(g));
					signatureOptions(st, g);
					break;
				}
				case "action":
				case "check":
					st.set(k, next());
					if (accept("input")) {
						// The input of an action or check program is read and dropped in this
						// stub, so only the program name is kept in the state's field. The server
						// keeps the input with it.
						next();
					}
					break;
				case "trigger":
					st.list("trigger").add(trigger());
					break;
				case "notify":
				case "route":
					// The notify and route settings of a state are read and not kept in this stub,
					// so describe and select never show them. The server stores them with the
					// state.
					next();
					break;
				default: {
					String field = k.equals("versionable") ? "version" : k.equals("autopromote") ? "promote"
							: k.equals("minorrevisionable") ? "minorrevision" : k.equals("majorrevisionable")
									? "majorrevision" : k.equals("revisionable") ? "revision" : k;
					st.set(field, boolValue());
					break;
				}
				}
			}
		}

		/** public / owner, also quoted, where a state clause names whose access follows. */
		boolean who(Tok t) {
			return t.text.equalsIgnoreCase("public") || t.text.equalsIgnoreCase("owner");
		}

		private final Set<String> accessOptionWords = new HashSet<>(Arrays.asList("organization", "project", "owner",
				"reserve", "maturity", "category"));

		/**
		 * One access entry of a state, set (mode "set"), added to or removed from: [revoke] [login] public|owner|user U
		 * [key K] [ACCESS,...] ["V" organization|project|owner|reserve|maturity|category]... [filter F]. Kept as the field
		 * "public" / "owner" / "user[U]" (+ " key K", " login", " revoke") holding the accesses; the options in the
		 * state's settings as "ENTRY|option".
		 */
		void accessEntry(AdminObject st, String mode) throws MqlException {
			boolean revoke = false;
			boolean login = false;
			while (is("revoke", "login")) {
				if (word().equals("revoke")) {
					revoke = true;
				} else {
					login = true;
				}
			}
			String who = word();
			if (who.equals("user")) {
				who = "user[" + next() + "]";
			}
			String key = "";
			List<String> acc = new ArrayList<>();
			Map<String, String> options = new LinkedHashMap<>();
			while (more()) {
				Tok t = peek();
				String w = t.text.toLowerCase(Locale.ROOT);
				Tok after = pos + 1 < toks.size() ? toks.get(pos + 1) : null;
				if (!t.quoted && w.equals("key")) {
					pos++;
					key = next();
				} else if (!t.quoted && w.equals("filter")) {
					pos++;
					options.put("filter", next());
				} else if (after != null && !after.quoted && accessOptionWords.contains(after.text.toLowerCase(Locale.ROOT))
						&& (t.quoted || Arrays.asList("any", "single", "ancestor", "descendant", "related", "context")
								.contains(w))) {
					options.put(after.text.toLowerCase(Locale.ROOT), t.text);
					pos += 2;
				} else if (!t.quoted && stateWords.contains(w) || !acc.isEmpty()) {
					break;
				} else {
					acc = valueList();
				}
			}
			String entry = who + (key.isEmpty() ? "" : " key " + key) + (login ? " login" : "") + (revoke ? " revoke" : "");
			if (mode.equals("remove")) {
				if (acc.isEmpty() || acc.contains("all")) {
					st.fields.remove(entry);
					st.settings.keySet().removeIf(o -> o.startsWith(entry + "|"));
				} else {
					st.list(entry).removeAll(acc);
				}
				return;
			}
			if (mode.equals("set")) {
				st.fields.put(entry, acc);
			} else {
				addAll(st.list(entry), acc);
			}
			for (Map.Entry<String, String> o : options.entrySet()) {
				st.settings.put(entry + "|" + o.getKey(), o.getValue());
			}
		}

		void signatureOptions(AdminObject st, String g) throws MqlException {
			while (is("approve", "reject", "ignore", "branch", "filter", "remove", "add")) {
				String o = word();
				if (o.equals("add") || o.equals("remove")) {
					String which = word();
					List<String> l = st.list("signature[" + g + "]." + which);
					if (o.equals("add")) {
						addAll(l, valueList());
					} else {
						l.removeAll(valueList());
					}
				} else {
					st.fields.put("signature[" + g + "]." + o, valueList());
				}
			}
		}

		/** from|to of a relationship: type, rel, cardinality, meaning, revision, clone, propagate... */
		void sideClauses(AdminObject a, String side) throws MqlException {
			while (more()) {
				String k = peek().quoted ? "" : peek().text.toLowerCase(Locale.ROOT);
				switch (k) {
				case "type":
				case "rel":
				case "relationship":
					pos++;
					a.fields.put(side + (k.equals("type") ? "type" : "rel"), valueList());
					break;
				case "add":
				case "remove": {
					pos++;
					String w = word();
					List<String> l = a.list(side + (w.equals("type") ? "type" : "rel"));
					if (k.equals("add")) {
						addAll(l, valueList());
					} else {
						l.removeAll(valueList());
					}
					break;
				}
				case "cardinality":
				case "meaning":
					pos++;
					a.set(side + k, next());
					break;
				case "revision":
					pos++;
					a.set(side + "reviseaction", next());
					break;
				case "clone":
					pos++;
					a.set(side + "cloneaction", next());
					break;
				case "propagatemodify":
				case "!propagatemodify":
				case "propagateconnection":
				case "!propagateconnection":
					pos++;
					a.set(side + k.replace("!", ""), Boolean.toString(!k.startsWith("!")));
					break;
				default:
					return;
				}
			}
		}

		// ------------------------------------------------------------ list

		String list() throws MqlException {
			String w = word();
			if (w.equals("env")) {
				return listEnv();
			}
			if (w.equals("property")) {
				return listProperty();
			}
			String kind = w.equals("user") ? "user" : kind(w);
			what = "list " + kind;
			accept("system");
			String pattern = "*";
			if (more() && !is("select", "dump", "recordseparator", "where")) {
				pattern = next();
			}
			accept("system");
			String where = null;
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("select")) {
					selects.addAll(selectList());
				} else if (accept("where")) {
					where = next();
				} else if (!accept("system") && !outputOption(o)) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			List<AdminObject> all = new ArrayList<>();
			if (kind.equals("user")) {
				for (String k : new String[] { "person", "role", "group" }) {
					all.addAll(store.admins(k));
				}
			} else {
				all.addAll(store.admins(kind));
			}
			List<String> recs = new ArrayList<>();
			for (AdminObject a : all) {
				if (!Select.matches(pattern, a.name, false)) {
					continue;
				}
				if (where != null && !adminWhere(a, where)) {
					continue;
				}
				recs.add(selects.isEmpty() ? a.name
						: printSelects(a.kind + " " + a.name, selects, s -> Select.admin(session, a, s), o));
			}
			return finish(records(recs, o), o);
		}

		boolean adminWhere(AdminObject a, String where) throws MqlException {
			try {
				Select.Test t = new Select.Where(where).parse();
				return t.test(session, a);
			} catch (IllegalArgumentException e) {
				throw fail(e.getMessage());
			}
		}

		/** list property [on KIND NAME] [to KIND NAME]: "P on KIND NAME to KIND2 NAME2 [value V]" lines. */
		String listProperty() throws MqlException {
			String onKind = null;
			String onName = null;
			String toTarget = null;
			while (more()) {
				if (accept("on")) {
					onKind = kind(word());
					onName = next();
				} else if (accept("to")) {
					toTarget = kindShown(kind(word())) + " " + next();
				} else if (!accept("system")) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			List<String> lines = new ArrayList<>();
			synchronized (store) {
				for (Map<String, AdminObject> byName : store.data().admin.values()) {
					for (AdminObject a : byName.values()) {
						if (onKind != null && (!a.kind.equals(onKind) || !a.name.equals(onName))) {
							continue;
						}
						Set<String> props = new LinkedHashSet<>(a.properties.keySet());
						props.addAll(a.propertyTo.keySet());
						for (String p : props) {
							String to = a.propertyTo.get(p);
							if (toTarget != null && !toTarget.equals(to)) {
								continue;
							}
							String v = a.properties.get(p);
							lines.add(p + " on " + a.kind + " " + a.name + (to != null ? " to " + to : "")
									+ (v != null && !v.isEmpty() ? " value " + v : ""));
						}
					}
				}
			}
			return String.join("\n", lines);
		}

		// ------------------------------------------------------------ revise, promote, lock, files

		String revise() throws MqlException {
			BusObject b = existingBus();
			String rev = null;
			String vault = null;
			boolean files = true;
			List<String> selects = new ArrayList<>();
			Out o = new Out();
			while (more()) {
				if (accept("to")) {
					rev = next();
				} else if (accept("major", "minor")) {
					// major and minor are accepted and ignored in this stub. The next revision
					// always comes from the policy's single sequence field through nextRevision.
					// The server picks the major or the minor revision sequence by this word.
					continue;
				} else if (accept("!file")) {
					files = false;
				} else if (accept("file")) {
					files = true;
				} else if (accept("vault")) {
					vault = next();
				} else if (accept("select")) {
					selects.addAll(selectList());
				} else if (!outputOption(o)) {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			if (rev == null) {
				List<BusObject> revs = Select.revisions(b);
				rev = nextRevision(b.policy, revs.get(revs.size() - 1).revision);
			}
			if (store.object(b.type, b.name, rev) != null) {
				throw fail("business object '" + b.type + " " + b.name + " " + rev + "' already exists");
			}
			BusObject n = store.addObject(b.type, b.name, rev, b.policy, vault != null ? vault : b.vault, session.user);
			if (session.historyOff) {
				n.history.clear();
			}
			n.description = b.description;
			n.project = b.project;
			n.organization = b.organization;
			n.interfaces.addAll(b.interfaces);
			n.attributes.putAll(b.attributes);
			if (files) {
				for (Map.Entry<String, List<String>> e : b.files.entrySet()) {
					for (String f : e.getValue()) {
						try {
							File from = store.file(b, e.getKey(), f);
							if (from.exists()) {
								Files.copy(from.toPath(), store.file(n, e.getKey(), f).toPath(),
										StandardCopyOption.REPLACE_EXISTING);
							}
						} catch (IOException ex) {
							throw fail("cannot copy file " + f + ": " + ex.getMessage());
						}
						n.files.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(f);
					}
				}
			}
			history(b, "revise", "to " + rev);
			history(n, "revised", "from " + b.revision);
			if (selects.isEmpty()) {
				return "";
			}
			return finish(printSelects("business object " + tnr(n), selects, s -> Select.bus(session, n, s), o), o);
		}

		String promote(boolean up) throws MqlException {
			BusObject b = existingBus();
			AdminObject p = store.admin("policy", b.policy);
			if (p == null || p.states.isEmpty()) {
				throw fail("policy '" + b.policy + "' has no states");
			}
			int i = p.states.indexOf(p.state(b.current));
			int j = up ? i + 1 : i - 1;
			if (j < 0 || j >= p.states.size()) {
				throw fail("business object '" + tnr(b) + "' is in the " + (up ? "last" : "first") + " state");
			}
			// The state moves one step with no look at the state's signatures, checks or triggers
			// in this stub. The server refuses a promote until the required signatures are
			// approved and the checks pass.
			b.current = p.states.get(j).name;
			b.modified = new Date();
			history(b, up ? "promote" : "demote", "from " + p.states.get(i).name + " to " + b.current);
			return "";
		}

		String lock(boolean lock) throws MqlException {
			BusObject b = existingBus();
			if (lock && b.locked && !b.locker.equals(session.user)) {
				throw fail("business object '" + tnr(b) + "' is locked by " + b.locker);
			}
			b.locked = lock;
			b.locker = lock ? session.user : "";
			history(b, lock ? "lock" : "unlock", "");
			return "";
		}

		String defaultFormat(BusObject b) {
			AdminObject p = store.admin("policy", b.policy);
			if (p != null && p.get("defaultformat") != null) {
				return p.get("defaultformat");
			}
			if (p != null && !p.list("format").isEmpty()) {
				return p.list("format").get(0);
			}
			return "generic";
		}

		/** checkin bus X [unlock] [append] [client|server] [format F] [store S] FILE... */
		String checkin() throws MqlException {
			BusObject b = existingBus();
			boolean append = false;
			boolean unlock = false;
			String format = null;
			List<String> paths = new ArrayList<>();
			while (more()) {
				if (accept("append")) {
					append = true;
				} else if (accept("unlock")) {
					unlock = true;
				} else if (accept("client", "server")) {
					// client and server are accepted and ignored in this stub. Every path is read
					// with java.io.File on the machine running this code. On the server, the word
					// decides whether the file is taken from the client or the server side.
					continue;
				} else if (accept("format")) {
					format = next();
				} else if (accept("store")) {
					// The store named after store is read and dropped in this stub. The file
					// always goes to the place Store.file gives for the object and format. The
					// server checks the file into that store.
					next();
				} else {
					paths.add(next());
				}
			}
			if (format == null) {
				format = defaultFormat(b);
			}
			List<String> files = b.files.computeIfAbsent(format, f -> new ArrayList<>());
			if (!append) {
				for (String old : files) {
					store.file(b, format, old).delete();
				}
				files.clear();
			}
			for (String path : paths) {
				File from = new File(path);
				if (!from.isFile()) {
					throw fail("file '" + path + "' does not exist");
				}
				try {
					Files.copy(from.toPath(), store.file(b, format, from.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					throw fail("cannot check in " + path + ": " + e.getMessage());
				}
				if (!files.contains(from.getName())) {
					files.add(from.getName());
				}
				history(b, "checkin", "format: " + format + " file: " + from.getName());
			}
			if (unlock) {
				b.locked = false;
				b.locker = "";
			}
			b.modified = new Date();
			return "";
		}

		/** checkout bus X [lock] [client|server] [format F] [file NAME|all] DIR. */
		String checkout() throws MqlException {
			BusObject b = existingBus();
			boolean lock = false;
			String format = null;
			String fileName = null;
			String dir = ".";
			while (more()) {
				if (accept("lock")) {
					lock = true;
				} else if (accept("client", "server")) {
					// client and server change nothing on checkout in this stub, and the target
					// directory is always local. The server writes to the client or the server
					// side by this word.
					continue;
				} else if (accept("format")) {
					format = next();
				} else if (accept("file")) {
					fileName = next();
				} else {
					dir = next();
				}
			}
			if (format == null) {
				format = defaultFormat(b);
			}
			List<String> files = b.files.get(format);
			List<String> names = new ArrayList<>();
			if (fileName == null || fileName.equalsIgnoreCase("all")) {
				if (files != null) {
					names.addAll(files);
				}
			} else {
				if (files == null || !files.contains(fileName)) {
					throw fail("file '" + fileName + "' not found in format '" + format + "'");
				}
				names.add(fileName);
			}
			new File(dir).mkdirs();
			for (String n : names) {
				try {
					Files.copy(store.file(b, format, n).toPath(), new File(dir, n).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					throw fail("cannot check out " + n + ": " + e.getMessage());
				}
				history(b, "checkout", "format: " + format + " file: " + n);
			}
			if (lock) {
				b.locked = true;
				b.locker = session.user;
			}
			return "";
		}

		// ------------------------------------------------------------ session

		List<String> envNames() {
			Set<String> names = new LinkedHashSet<>(session.env.keySet());
			synchronized (store) {
				names.addAll(store.data().globalEnv.keySet());
			}
			return new ArrayList<>(names);
		}

		String listEnv() {
			List<String> lines = new ArrayList<>();
			for (String n : envNames()) {
				lines.add(n + "=" + session.getEnv(n));
			}
			return String.join("\n", lines);
		}

		String getEnv(String name) {
			String v = session.getEnv(name);
			if (v == null && name.equals("USER")) {
				v = session.user;
			}
			return v == null ? "" : v;
		}

		String set() throws MqlException {
			if (accept("env")) {
				boolean global = accept("global");
				String name = next();
				String value = more() ? next() : "";
				if (global) {
					synchronized (store) {
						store.data().globalEnv.put(name, value);
					}
				} else {
					session.env.put(name, value);
				}
				return "";
			}
			if (accept("context")) {
				while (more()) {
					if (accept("user", "person")) {
						session.user = next();
					} else if (accept("password")) {
						session.password = next();
					} else if (accept("vault")) {
						session.vault = next();
					} else if (accept("role")) {
						session.role = next();
					} else {
						throw fail("syntax error near '" + peek().text + "'");
					}
				}
				return "";
			}
			throw fail("set " + (more() ? peek().text : "") + " is not supported");
		}

		String pushContext() throws MqlException {
			String user = session.user;
			String vault = null;
			while (more()) {
				if (accept("user", "person")) {
					user = next();
				} else if (accept("password")) {
					// The password of push context is read and never checked in this stub, so any
					// user name is pushed. The server verifies the password before it switches the
					// context.
					next();
				} else if (accept("vault")) {
					vault = next();
				} else if (accept("role")) {
					// The role of push context is read and dropped in this stub, and the session's
					// role stays as it was. The server runs the pushed context under that role.
					next();
				} else {
					throw fail("syntax error near '" + peek().text + "'");
				}
			}
			session.pushUser(user);
			if (vault != null) {
				session.vault = vault;
			}
			return "";
		}

		String onOff(String w) throws MqlException {
			boolean on;
			if (accept("on")) {
				on = true;
			} else if (accept("off")) {
				on = false;
			} else {
				throw fail(w + " needs on or off");
			}
			// verbose and time are accepted here but change nothing, since only trigger, history
			// and quote set a session flag. The server's MQL switches those modes on or off.
			if (w.equals("trigger")) {
				session.triggersOff = !on;
			} else if (w.equals("history")) {
				session.historyOff = !on;
			} else if (w.equals("quote")) {
				session.quote = on;
			}
			return "";
		}

		String transaction(String w) throws MqlException {
			expect("transaction", "transact");
			what = w + " transaction";
			if (w.equals("start")) {
				if (session.isTransactionActive()) {
					throw fail("a transaction is already active");
				}
				boolean update = !accept("read");
				accept("update");
				session.startTransaction(update);
			} else if (!session.isTransactionActive()) {
				throw fail("no transaction active");
			} else if (w.equals("commit")) {
				session.commitTransaction();
			} else {
				session.abortTransaction();
			}
			return "";
		}

		/** execute program NAME [-method M] ARGS...: a JPO through Programs.invoke, or the code of an MQL program. */
		String executeProgram() throws MqlException {
			String name = next();
			String method = null;
			List<String> args = new ArrayList<>();
			while (more()) {
				Tok t = toks.get(pos++);
				if (!t.quoted && t.text.equalsIgnoreCase("-method") && method == null) {
					method = next();
				} else if (!t.quoted && t.text.equalsIgnoreCase("-construct")) {
					// -construct and its value are dropped in this stub, so no constructor
					// arguments reach the program through Programs.invoke. The server passes them
					// to the JPO's constructor.
					next();
				} else {
					args.add(t.text);
				}
			}
			AdminObject p = store.admin("program", name);
			if (p != null && "true".equals(p.get("mql")) && p.get("code") != null) {
				return Mql.execute(session, p.get("code"), args.toArray(new String[0]));
			}
			Object result;
			try {
				result = Programs.invoke(session, name, method == null ? "mxMain" : method, args.toArray(new String[0]));
			} catch (Exception e) {
				Throwable cause = e;
				while (cause instanceof InvocationTargetException && cause.getCause() != null) {
					cause = cause.getCause();
				}
				if (cause instanceof MqlException) {
					throw (MqlException) cause;
				}
				MqlException m = new MqlException("Error: #1900068: execute program failed\nSystem Error: #5000001: "
						+ cause.getClass().getName() + (cause.getMessage() != null ? ": " + cause.getMessage() : ""));
				m.initCause(cause);
				throw m;
			}
			return result == null ? "" : result.toString();
		}
	}

	private static List<String> listOf(String... values) {
		return new ArrayList<>(Arrays.asList(values));
	}
}
