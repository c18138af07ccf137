package com.valrevex.drv6tools.jpointeraction;

import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.map;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.packed;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.run;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import matrix.db.Context;

/**
 * The source-control form's Password field: its field program shows an input (edit mode, or no object yet) or a
 * label, its update program stores the new password encrypted and marks it so.
 */
public class drV6ToolsSVNUtilityJobTest {

	private static final String PROGRAM = "com.valrevex.drv6tools.jpointeraction.drV6ToolsSVNUtility";

	private Context context;
	private String id;
	/**
	 * Saved so tearDown can restore it after setUp redirects it.
	 */
	private String home = System.getProperty("user.home");

	@Before
	public void setUp() throws Exception {
		// the encryption key is kept in the home folder of the user the server runs as
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		context = drJPOInteractionJobData.fresh();
		// The "<" in the stored value checks that the field program HTML-escapes it.
		mql(context, "add bus \"Source Control\" \"SVN-1\" \"-\" vault \"3dxtools\" policy \"Engineering\" Password \"a<b\"");
		id = mql(context, "print bus \"Source Control\" \"SVN-1\" \"-\" select id dump");
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", home);
	}

	@Test
	public void updateProgramStoresTheNewPasswordEncrypted() throws Exception {
		// setPassword answers "true" when it has stored the password.
		assertEquals("true", mql(context, "execute program " + PROGRAM + " -method setPassword "
				+ packed(map("paramMap", map("objectId", id), "requestMap", map("Password", new String[] { "s3cret" })))));

		String stored = mql(context, "print bus " + id + " select attribute[Password] dump");
		// Encrypted storage means the plain text never appears in the attribute.
		assertNotEquals("s3cret", stored);
		// a 12-byte IV, the cipher text of the 6 bytes and a 16-byte tag
		assertEquals(12 + 6 + 16, Base64.getDecoder().decode(stored).length);
		// The flag marks the attribute as encrypted, so readers know to decrypt it.
		assertEquals("True", mql(context, "print bus " + id + " select attribute[isSourceControlPasswordEncrypted] dump"));

		// an empty entry leaves the stored password
		run(context, PROGRAM, "setPassword", map("paramMap", map("objectId", id), "requestMap", map("Password", new String[] { "" })));
		assertEquals(stored, mql(context, "print bus " + id + " select attribute[Password] dump"));
		// the edit form sends the stored, encrypted password back unchanged: it is kept
		run(context, PROGRAM, "setPassword", map("paramMap", map("objectId", id), "requestMap", map("Password", new String[] { stored })));
		assertEquals(stored, mql(context, "print bus " + id + " select attribute[Password] dump"));
	}

	@Test
	public void fieldProgramShowsAnInputInEditModeElseALabel() throws Exception {
		// Edit mode puts the stored value into the input, escaped as "a&lt;b".
		assertEquals("<input type=\"password\" name=\"Password\" value=\"a&lt;b\" size=\"30\" />",
				run(context, PROGRAM, "getPassword", map("paramMap", map("objectId", id), "requestMap", map("mode", "edit"))));
		assertEquals("<label>a&lt;b</label>",
				run(context, PROGRAM, "getPassword", map("paramMap", map("objectId", id), "requestMap", map("mode", "view"))));
		// With no objectId the input carries no value attribute; the double space is where that
		// attribute would be.
		assertEquals("<input type=\"password\" name=\"Password\"  size=\"30\" />",
				run(context, PROGRAM, "getPassword", map("paramMap", map(), "requestMap", map())));
	}
}
