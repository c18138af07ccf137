/*
 * Checks the e-mail scanner activity: setUp builds a Mail Record type with seven string
 * attributes, two objects M-1 and M-2, and a Checkin trigger whose activity maps each message
 * field to one of those attributes and checks attachments in as generic. Each test writes .msg
 * files with msg, checks them into an object, fires the trigger and reads the attributes and file
 * list back. msg and property build the message files from scratch, so every value asserted is one
 * passed to msg.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Before;
import org.junit.Test;

/**
 * E-mail scanner (drEmailScannerActivity) run by a trigger: each Outlook .msg file on the object is read into the
 * attributes the activity names, and its attachments are checked into the object.
 */
public class drEmailScannerJobTest extends drActivityJobData {

	private static final String SCANNER = "DRLTools Email Scanner Activity";

	@Before
	public void setUp() throws Exception {
		// M1 and M2 are set from print bus through $(...), so the later commands and tests refer
		// to the objects as ${M1} and ${M2}.
		mql(context, "add attribute \"Mail From\" type string\nadd attribute \"Mail To\" type string\nadd attribute \"Mail CC\" type string\n"
				+ "add attribute \"Mail Subject\" type string\nadd attribute \"Mail Sent\" type string\nadd attribute \"Mail Body\" type string\n"
				+ "add attribute \"Mail Topic\" type string\n"
				+ "add type \"Mail Record\" attribute \"Mail From\" attribute \"Mail To\" attribute \"Mail CC\" attribute \"Mail Subject\""
				+ " attribute \"Mail Sent\" attribute \"Mail Body\" attribute \"Mail Topic\"\n"
				+ "add policy Correspondence type \"Mail Record\" state Filed\n"
				+ "add bus \"Mail Record\" M-1 - vault 3dxtools policy Correspondence\nadd bus \"Mail Record\" M-2 - vault 3dxtools policy Correspondence\n"
				+ "set env M1 $(print bus \"Mail Record\" M-1 - select id dump)\nset env M2 $(print bus \"Mail Record\" M-2 - select id dump)\n"
				+ trigger("Checkin_Mail Record") + activity(ACTION, "Checkin_Mail Record", 1, SCANNER, "Read Mail",
						"drlEmailFromAttribute", "Mail From", "drlEmailToAttribute", "Mail To", "drlEmailCCAttribute", "Mail CC",
						"drlEmailSubjectAttribute", "Mail Subject", "drlEmailDateAttribute", "Mail Sent", "drlEmailMessageBodyAttribute", "Mail Body",
						"drlEmailConversationTopicAttribute", "Mail Topic",
						"drlCheckInAttachmentsToEmailObject", "TRUE", "drlCheckInAttachmentsWithFormat", "generic"));
	}

	@Test
	public void eachMessageIsReadIntoTheAttributesAndItsAttachmentsCheckedIn() throws Exception {
		// M-1's message has a topic, a CC, a parseable date and two attachments; M-2's has no
		// topic (null skips that stream), an empty CC, a date text that cannot parse and no
		// attachments. msg returns a File, whose path the concatenation puts into the checkin
		// command.
		mql(context, "checkin bus ${M1} format generic " + msg("release.msg", "Bracket release", "Bracket parts", "Ann Archer", "Bob Baker", "Cid Cole",
				"Date: Tue, 3 Mar 2015 14:05:00 +0000", "Please release the bracket.", "drawing.pdf", "report.txt") + "\n"
				+ "checkin bus ${M2} format generic " + msg("query.msg", "Hinge query", null, "Bob Baker", "Ann Archer", "",
						"Date: sometime last week", "Which hinge?") + "\n");

		// The trigger run gives its result code as text, and a passing run gives 0.
		assertEquals("0", runTrigger(context, "Checkin", "${M1}"));
		assertEquals("0", runTrigger(context, "Checkin", "${M2}"));

		assertEquals("Ann Archer|Bob Baker|Cid Cole|Bracket release|Please release the bracket.", mql(context, "print bus ${M1} select"
				+ " attribute[Mail From] attribute[Mail To] attribute[Mail CC] attribute[Mail Subject] attribute[Mail Body] dump |"));
		// The checked-in message stays first and the attachments follow in their order in the
		// message.
		assertEquals("release.msg,drawing.pdf,report.txt", mql(context, "print bus ${M1} select format.file.name dump ,"));
		// Checking drawing.pdf out and reading it back shows the very bytes msg stored as its
		// data.
		File out = folder.newFolder("checkout");
		mql(context, "checkout bus ${M1} format generic file drawing.pdf " + out);
		assertEquals("content of drawing.pdf", new String(Files.readAllBytes(new File(out, "drawing.pdf").toPath()), StandardCharsets.UTF_8));
		// the header date in the server's date form
		assertEquals("3/3/2015 2:05:00 PM", mql(context, "print bus ${M1} select attribute[Mail Sent] dump"));
		// a header date that does not parse is kept as its text
		assertEquals("Hinge query|sometime last week|query.msg", mql(context, "print bus ${M2} select attribute[Mail Subject]"
				+ " attribute[Mail Sent] format.file.name dump |"));
		// the conversation topic, and none where the message has none
		assertEquals("Bracket parts|", mql(context, "print bus ${M1} select attribute[Mail Topic] dump") + "|"
				+ mql(context, "print bus ${M2} select attribute[Mail Topic] dump"));
	}

	@Test
	public void anAttachmentWithOnlyALongNameIsCheckedInUnderIt() throws Exception {
		// meeting-minutes.txt has 19 characters, more than the 12 msg allows for a short name, so
		// this message carries only the long name.
		mql(context, "checkin bus ${M1} format generic " + msg("minutes.msg", "Minutes", null, "Ann Archer", "Bob Baker", "",
				"Date: Tue, 3 Mar 2015 14:05:00 +0000", "Minutes attached.", "meeting-minutes.txt") + "\n");

		assertEquals("0", runTrigger(context, "Checkin", "${M1}"));
		assertEquals("minutes.msg,meeting-minutes.txt", mql(context, "print bus ${M1} select format.file.name dump ,"));
	}

	/**
	 * An Outlook message file: an OLE2 compound file with one stream per MAPI property (Unicode strings), written
	 * with POI's file system writer (HSMF itself only reads), and one attachment storage per attachment.
	 */
	private File msg(String name, String subject, String topic, String from, String to, String cc, String dateHeader, String body,
			String... attachments) throws IOException {
		// An empty in-memory file system; every stream below goes under its root or under an
		// attachment directory.
		POIFSFileSystem fs = new POIFSFileSystem();
		DirectoryEntry root = fs.getRoot();
		property(root, 0x0037, subject);
		if (topic != null) property(root, 0x0070, topic);
		property(root, 0x0C1A, from);
		property(root, 0x0E04, to);
		property(root, 0x0E03, cc);
		// The header stream holds a Subject line and the given date line, each ended by CRLF, and
		// is the only place the message gives its date.
		property(root, 0x007D, "Subject: " + subject + "\r\n" + dateHeader + "\r\n");
		property(root, 0x1000, body);
		for (int i = 0; i < attachments.length; i++) {
			// One directory per attachment, numbered with eight hex digits: the first is
			// __attach_version1.0_#00000000.
			DirectoryEntry attachment = root.createDirectory(String.format("__attach_version1.0_#%08X", i));
			if (attachments[i].length() <= 12) property(attachment, 0x3704, attachments[i]); // a short (8.3) name only where it fits
			property(attachment, 0x3707, attachments[i]);
			// The data stream holds content of <name> in UTF-8, which the checkout assertion reads
			// back.
			attachment.createDocument("__substg1.0_37010102", new ByteArrayInputStream(("content of " + attachments[i]).getBytes(StandardCharsets.UTF_8)));
		}
		// Written under its own name in the test folder, which becomes the file name checked in,
		// such as release.msg.
		File file = new File(folder.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			fs.writeFilesystem(out);
		}
		return file;
	}

	private static void property(DirectoryEntry dir, int id, String value) throws IOException {
		// The stream name is the id as four uppercase hex digits plus 001F, so 0x0037 gives
		// __substg1.0_0037001F; the value is UTF-16LE with no byte-order mark and no terminator.
		dir.createDocument(String.format("__substg1.0_%04X001F", id), new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16LE)));
	}
}
