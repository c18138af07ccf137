/*
 * Tests the send e-mail activity that a trigger runs, against a store stub for server mail and a
 * GreenMail SMTP server for MIME mail. The GreenMail server is shared by the whole class and
 * emptied before each test. Each test rebuilds the store from DATA, adds the activity under
 * Release_Part with activity(), then fires the trigger with release() or runs a command through
 * Operations. Server mail is read from the store's mail list. MIME mail is read from the SMTP
 * server and flattened to strings by addresses() and parts(). Tests that need enovia.ini point
 * user.dir at a temporary folder and restore it in a finally block.
 */
package com.valrevex.drv6tools.email;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.dependant;
import static com.valrevex.drv6tools.drTriggerJobData.link;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.valrevex.drv6tools.Operations;
import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.eFunctionType;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;
import stubs.enovia.MqlException;
import stubs.enovia.Store;

/**
 * Send e-mail (drSendEmailActivity) run by a trigger: the server's own mail when the activity has no XML settings,
 * otherwise a MIME mail over SMTP to the server its settings name (smtpServer, or MX_SMTP_HOST in enovia.ini), here
 * an SMTP server on this machine that the test starts.
 */
public class drSendEmailJobTest {

	/**
	 * Type of the activity object; with its name Mail and revision 1 it forms the "SEND, Mail, 1"
	 * text that the error messages quote.
	 */
	private static final String SEND = "DRLTools Send Email Activity";

	/** Parts P-1, P-2 with files; persons ann, bob (role Approver), cid (group Buyers); a template with a logo. */
	private static final String DATA = "add attribute Note type string\n"
			+ "add type Part attribute Title attribute Note\nadd policy Engineering type Part state Preliminary sequence 'A,B'\n"
			+ "add type \"Email Template\"\nadd policy Template type \"Email Template\" state Exists\n"
			+ "add bus Part P-1 A vault 3dxtools policy Engineering Title Bracket Note \"bob|extern@example.org\"\n"
			+ "add bus Part P-2 A vault 3dxtools policy Engineering Title Hinge Note cid\n"
			+ "set env P1 $(print bus Part P-1 A select id dump)\nset env P2 $(print bus Part P-2 A select id dump)\n"
			+ "add person creator fullname \"Cree Ator\" email creator@example.org\n"
			+ "add person ann fullname \"Ann Archer\" email ann@example.org\nadd person bob fullname \"Bob Baker\" email bob@example.org\n"
			+ "add person cid fullname \"Cid Cole\" email cid@example.org\n"
			+ "add role Approver assign person ann,bob\nadd group Buyers assign person cid\n" + trigger("Release_Part");

	/**
	 * Static because one server on port 25 serves every test; setUp purges it so
	 * getReceivedMessages counts only the current test's mails.
	 */
	private static GreenMail smtp;

	/**
	 * A new folder for each test, so each test can call newFolder("server") once without a name
	 * clash.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Replaced in each setUp, so no business objects, settings or env values carry over between
	 * tests.
	 */
	private Context context;

	/**
	 * The activity reads only a host name (smtpServer / MX_SMTP_HOST), so its mail goes to the SMTP port, 25: the
	 * test server listens there on localhost.
	 */
	@BeforeClass
	public static void startSmtpServer() {
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@AfterClass
	public static void stopSmtpServer() {
		// Stopped once after the last test, which frees port 25.
		smtp.stop();
	}

	@Before
	public void setUp() throws Exception {
		context = EnoviaStore.fresh();
		// DATA must run on the fresh store before any test, since it sets the env values P1 and P2
		// that release() and the checkins expand.
		mql(context, DATA);
		smtp.purgeEmailFromAllMailboxes();
	}

	/**
	 * Writes the content as UTF-8 under the test's temporary root; the returned File's path is
	 * spliced unquoted into MQL checkin lines.
	 */
	private File file(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The send e-mail activity under trigger Release_Part, with the given attribute name/value pairs. */
	private String activity(String... attributes) throws Exception {
		// One MQL call creates the activity object with the given attributes and links it as
		// action 1 of trigger Release_Part; the activity must exist before the trigger fires.
		return mql(context, bus(SEND, "Mail", attributes) + dependant(ACTION, "Release_Part", 1, SEND, "Mail"));
	}

	private String release(String part) throws Exception {
		// EVENT is set to Release before the trigger program runs, and ${P1} or ${P2} expands to
		// the object id; a successful run returns "0".
		return mql(context, "set env EVENT Release\nexecute program drToolsRunToolsJPO -method RunTypeActionTrigger ${" + part + "}");
	}

	@Test
	public void withoutSettingsTheServerMailGoesToTheUsersOfEachObject() throws Exception {
		activity("drlUser", "ann|${Note}", "drlSubject", "${name} released", "drlMessage", "${Title} is released: ${objectURL}");

		assertEquals("0", release("P1"));
		assertEquals("0", release("P2"));

		// Each server mail is a string array; the assertion below shows its order as sender,
		// recipients, subject, message and object id.
		List<String[]> mail = Store.get().data().mail;
		assertEquals(2, mail.size());
		String p1 = mql(context, "get env P1");
		// ${objectURL} becomes the navigator link with P-1's id, and ${Title} becomes Bracket.
		assertEquals("[creator, ann,bob,extern@example.org, P-1 released, Bracket is released:"
				+ " http://localhost:8080/3dspace/common/emxNavigator.jsp?objectId=" + p1 + ", " + p1 + "]", Arrays.toString(mail.get(0)));
		assertEquals("ann,cid|P-2 released", mail.get(1)[1] + "|" + mail.get(1)[2]);
	}

	@Test
	public void withSettingsEachObjectGetsAMimeMailWithRecipientsAttachmentsAndImages() throws Exception {
		activity("drlSubject", "${name} released", "drlMessage", "<p>${Title}</p><img src=\"cid:logo.png\"/>", "drlSettings",
				"<EmailSettings><format>html</format>"
						+ "<to><recipient source=\"person\">ann</recipient><recipient source=\"value\">Note</recipient></to>"
						+ "<cc><recipient source=\"role\">Approver</recipient></cc><bcc><recipient source=\"group\">Buyers</recipient></bcc>"
						+ "<smtpServer>localhost</smtpServer><defaultSender>plm@example.org</defaultSender>"
						+ "<attachCurrentObjectFiles>true</attachCurrentObjectFiles>"
						+ "<attachCurrentObjectFilesWithExtensions>pdf</attachCurrentObjectFilesWithExtensions>"
						+ "<embedImages>true</embedImages></EmailSettings>");
		// P-1 gets a pdf and a txt file, but only bracket.pdf is expected in its mail because of
		// the pdf extension filter; the Logo template, connected to the activity, supplies the
		// image that the body references as cid:logo.png.
		mql(context, "checkin bus ${P1} format generic append " + file("bracket.pdf", "bracket drawing") + "\n"
				+ "checkin bus ${P1} format generic append " + file("bracket.txt", "notes") + "\n"
				+ "checkin bus ${P2} format generic " + file("hinge.pdf", "hinge drawing") + "\n"
				+ "add bus \"Email Template\" Logo 1 vault 3dxtools policy Template\n"
				+ "checkin bus \"Email Template\" Logo 1 format generic " + file("logo.png", "png image") + "\n"
				+ "connect bus \"" + SEND + "\" Mail 1 relationship \"DRLTools New From Template Activity Template Relationship\""
				+ " to \"Email Template\" Logo 1");

		assertEquals("0", release("P1"));
		assertEquals("0", release("P2"));

		MimeMessage[] mails = smtp.getReceivedMessages();
		// GreenMail keeps one copy per delivered recipient; P-1 is released first, so mails[0] is
		// one of its copies, and the last entry belongs to P-2.
		MimeMessage p1 = mails[0];
		assertEquals("plm@example.org", addresses(p1.getFrom()));
		// To: the person, then the Note of P-1 (its addresses, then its person names); Cc: the role less those already added
		assertEquals("Ann Archer <ann@example.org>, extern@example.org, Bob Baker <bob@example.org>", addresses(p1.getRecipients(Message.RecipientType.TO)));
		// Approver holds ann and bob, both already in To, so no CC header remains and addresses()
		// returns an empty string.
		assertEquals("", addresses(p1.getRecipients(Message.RecipientType.CC)));
		assertEquals("<p>Bracket</p><img src=\"cid:logo.png\"/> | <logo.png> | bracket.pdf=bracket drawing", parts(p1));
		MimeMessage p2 = mails[mails.length - 1];
		// P-2's Note is cid, so To holds ann from the person entry and Cid Cole from the Note.
		assertEquals("Ann Archer <ann@example.org>, Cid Cole <cid@example.org>", addresses(p2.getRecipients(Message.RecipientType.TO)));
		// For P-2, bob from the Approver role is not yet in To, so he stays in CC, while ann is
		// dropped as a duplicate.
		assertEquals("Bob Baker <bob@example.org>", addresses(p2.getRecipients(Message.RecipientType.CC)));
		assertEquals("<p>Hinge</p><img src=\"cid:logo.png\"/> | <logo.png> | hinge.pdf=hinge drawing", parts(p2));
		// one mail per object, delivered to each recipient: for P-1 also to the group (Bcc), which the mail does not
		// name; for P-2 the group's cid is already in To
		assertEquals("P-1 released x4, P-2 released x3", Arrays.asList(mails).stream().map(m -> subject(m))
				.collect(java.util.stream.Collectors.groupingBy(t -> t, java.util.TreeMap::new, java.util.stream.Collectors.counting()))
				.entrySet().stream().map(e -> e.getKey() + " x" + e.getValue()).collect(java.util.stream.Collectors.joining(", ")));
	}

	@Test
	public void oneMailForAllSelectedObjectsWithTheFilesOfAnotherCommandToTheHostOfEnoviaIni() throws Exception {
		// drlMultilineArg1 is the per-object line: "P-1 Bracket" and "P-2 Hinge" are joined into
		// ${perObjectMessageText}, and the subject uses the first object's name.
		activity("drlUser", "ann", "drlSubject", "Released: ${name}", "drlMessage", "Parts:\n${perObjectMessageText}",
				"drlMultilineArg1", "${name} ${Title}\n", "drlSettings", "<EmailSettings><format>text</format>"
						+ "<userAsSender>true</userAsSender><sendMultipleObjectsInOneEmail>true</sendMultipleObjectsInOneEmail>"
						+ "<attachResultsOfActivity>true</attachResultsOfActivity><activityName>Metadata</activityName></EmailSettings>");
		// the command Metadata exports each object's metadata as a download
		mql(context, trigger("Metadata_Part")
				+ bus("DRLTools Export Activity", "Metadata", "drlExportCurrentObject", "TRUE", "drlExportAttributes", "Title")
				+ bus("DRLTools Export Target Download", "Metadata", "drlFileExtension", "xml")
				+ dependant(ACTION, "Metadata_Part", 1, "DRLTools Export Activity", "Metadata")
				+ link("DRLTools Export Activity", "Metadata", "DRLTools Export Target Relationship", "DRLTools Export Target Download", "Metadata"));
		// The settings name no smtpServer, so the host comes from MX_SMTP_HOST in an enovia.ini
		// read from user.dir.
		File serverFolder = folder.newFolder("server");
		Files.write(new File(serverFolder, "enovia.ini").toPath(), "MX_SMTP_HOST=localhost\n".getBytes(StandardCharsets.UTF_8));
		// Gives "|id1,|id2"; splitting on the comma yields two emxTableRowId entries, one per
		// selected row.
		String rows = "|" + mql(context, "get env P1") + ",|" + mql(context, "get env P2");
		Map<String, String[]> parameters = new HashMap<String, String[]>();
		parameters.put("emxTableRowId", rows.split(","));

		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", serverFolder.getPath());
		Result result;
		try {
			// Runs the Release command directly for both selected rows with the server function
			// type, not through the trigger program; the result carries a code and a message.
			result = new Operations().exec(context, mql(context, "get env P1"), rows, null, false, eFunctionType.server, "Release", parameters);
		} finally {
			System.setProperty("user.dir", userDir);
		}

		// The message is the assertion text, so a failure shows the command's error.
		assertEquals(result.message, 0, result.code);
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		// With userAsSender the sender is creator, the context user, and the only recipient is ann
		// from drlUser.
		assertEquals("Released: P-1|Cree Ator <creator@example.org>|Ann Archer <ann@example.org>", mails[0].getSubject() + "|"
				+ addresses(mails[0].getFrom()) + "|" + addresses(mails[0].getAllRecipients()));
		// Carriage returns are removed so the line breaks in the text body match "\n".
		String parts = parts(mails[0]).replace("\r", "");
		assertTrue(parts, parts.startsWith("Parts:\nP-1 Bracket\nP-2 Hinge\n | P-1.xml=<?xml"));
		assertTrue(parts, parts.contains(" | P-2.xml=<?xml"));
	}

	@Test
	public void mimeMailNeedsASenderAndAnSmtpHost() throws Exception {
		// These settings have a host but no defaultSender, so the first release fails before any
		// mail is sent.
		activity("drlUser", "ann", "drlSettings", "<EmailSettings><format>text</format><smtpServer>localhost</smtpServer></EmailSettings>");
		String noSender = releaseError("P1");
		assertTrue(noSender, noSender.contains("No default sender setting defined in " + SEND + ", Mail, 1"));

		// The new settings have a sender but no smtpServer, and the enovia.ini below has no
		// MX_SMTP_HOST, so neither source gives a host.
		mql(context, "modify bus \"" + SEND + "\" Mail 1 drlSettings '<EmailSettings><format>text</format><defaultSender>plm@example.org</defaultSender></EmailSettings>'");
		// the toolkit keeps settings objects in its cache
		drCache.getInstance().clearCache();
		File serverFolder = folder.newFolder("server");
		Files.write(new File(serverFolder, "enovia.ini").toPath(), "MX_HOME=/opt/enovia\n".getBytes(StandardCharsets.UTF_8));
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", serverFolder.getPath());
		try {
			String noHost = releaseError("P1");
			assertTrue(noHost, noHost.contains("SMTP Host is not set in either Email Settings in " + SEND + ", Mail, 1 or MX_SMTP_HOST value in enovia.ini file"));
		} finally {
			System.setProperty("user.dir", userDir);
		}
		// Neither failed release reached the SMTP server.
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void mimeMailLogsInWithTheSmtpUserOfTheSettings() throws Exception {
		// the test server knows plm and refuses a wrong password
		smtp.setUser("plm@example.org", "plm", "secret");
		activity("drlUser", "ann", "drlSettings", "<EmailSettings><format>text</format><smtpServer>localhost</smtpServer>"
				+ "<defaultSender>plm@example.org</defaultSender><smtpUserName>plm</smtpUserName><smtpPassword>wrong</smtpPassword></EmailSettings>");
		// 535 is the SMTP reply code for failed authentication, which the server sends for the
		// wrong password.
		String refused = releaseError("P1");
		assertTrue(refused, refused.contains("535"));

		mql(context, "modify bus \"" + SEND + "\" Mail 1 drlSettings '<EmailSettings><format>text</format><smtpServer>localhost</smtpServer>"
				+ "<defaultSender>plm@example.org</defaultSender><smtpUserName>plm</smtpUserName><smtpPassword>secret</smtpPassword></EmailSettings>'");
		// Without clearing the cache, the activity would still use the settings with the wrong
		// password.
		drCache.getInstance().clearCache();
		// drlUser is only ann, so one successful send gives one received message.
		assertEquals("0", release("P2"));
		assertEquals(1, smtp.getReceivedMessages().length);
	}

	private String releaseError(String part) throws Exception {
		try {
			// A release that returns normally throws AssertionError, which is not an MqlException,
			// so the catch lets it fail the test.
			throw new AssertionError("no error: " + release(part));
		} catch (MqlException e) {
			return e.getMessage();
		}
	}

	/**
	 * Wraps the checked exception of getSubject so the method can be used inside the stream
	 * lambda.
	 */
	private static String subject(MimeMessage message) {
		try {
			return message.getSubject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String addresses(Address[] addresses) {
		List<String> out = new ArrayList<String>();
		// A null array (no such header) yields an empty string, which the empty CC assertion
		// depends on.
		if (addresses != null) {
			for (Address address : addresses) {
				out.add(address.toString());
			}
		}
		return String.join(", ", out);
	}

	/** The parts of a mail: text/html body, then each attachment as name, each inline part as <content id>. */
	private static String parts(Message message) throws Exception {
		List<String> out = new ArrayList<String>();
		// Expects a multipart mail; a single-part message would fail this cast.
		Multipart multipart = (Multipart) message.getContent();
		for (int i = 0; i < multipart.getCount(); i++) {
			Part part = multipart.getBodyPart(i);
			// The file name is checked first, so a part with both a file name and a Content-ID is
			// listed as an attachment.
			if (part.getFileName() != null) {
				out.add(part.getFileName() + "=" + new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			} else if (part.getHeader("Content-ID") != null) {
				// The first Content-ID header value keeps its angle brackets, as in "<logo.png>".
				out.add(part.getHeader("Content-ID")[0]);
			} else {
				out.add(String.valueOf(part.getContent()));
			}
		}
		return String.join(" | ", out);
	}
}
