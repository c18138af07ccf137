package com.valrevex.drv6tools.common.utilities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.debug.drLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Signs in to 3DPassport, the CAS sign-in server of a 3DSpace host, and gets a service ticket for
 * that host. The passport server is the one the host sends an unsigned request to; the ticket is
 * taken with the CAS REST protocol: user name and password give a ticket-granting ticket, which
 * then gives a service ticket for the host.
 */
public class dr3DPassport {

	private static final Logger log = drLogger.getLogger(dr3DPassport.class);

	/**
	 * The text to append to the host URL to connect with the ticket: "?ticket=ST-...".
	 */
	public static String getTicket(String host, String userName, String password) throws drApplicationException {
		String passportURL = getPassportURL(host);
		log.debug("3DPassport for " + host + " is " + passportURL);

		// CAS REST: posting the credentials to /v1/tickets answers 201 Created with the
		// ticket-granting ticket URL in Location.
		HttpURLConnection tgtConnection = post(passportURL + "/v1/tickets",
				"username=" + encode(userName) + "&password=" + encode(password));
		String ticketGrantingTicketURL = tgtConnection.getHeaderField("Location");
		if (getResponseCode(tgtConnection) != HttpURLConnection.HTTP_CREATED || ticketGrantingTicketURL == null) {
			throw new drApplicationException("3DPassport " + passportURL + " refused the sign-in of user " + userName
					+ " (response " + getResponseCode(tgtConnection) + ")\n" + readBody(tgtConnection));
		}

		// Posting the service to the ticket-granting ticket URL answers 200 with the service
		// ticket as the plain body.
		HttpURLConnection stConnection = post(ticketGrantingTicketURL, "service=" + encode(host));
		String serviceTicket = readBody(stConnection).trim();
		if (getResponseCode(stConnection) != HttpURLConnection.HTTP_OK || serviceTicket.isEmpty()) {
			throw new drApplicationException("3DPassport " + passportURL + " gave no service ticket for " + host
					+ " (response " + getResponseCode(stConnection) + ")");
		}
		return "?ticket=" + serviceTicket;
	}

	/**
	 * The host redirects a request without a session to its passport sign-in page,
	 * "<passport>/login?service=...": the passport URL is what comes before "/login".
	 */
	private static String getPassportURL(String host) throws drApplicationException {
		HttpURLConnection connection = open(host);
		int responseCode = getResponseCode(connection);
		String location = connection.getHeaderField("Location");
		// responseCode / 100 accepts any redirect code from 300 to 399.
		if (responseCode / 100 != 3 || location == null || !location.contains("/login")) {
			throw new drApplicationException("Host " + host + " does not send to a 3DPassport sign-in page (response " + responseCode + ")");
		}
		return location.substring(0, location.indexOf("/login"));
	}

	private static HttpURLConnection open(String url) throws drApplicationException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Redirects must not be followed, because the Location headers are the answers read
			// here.
			connection.setInstanceFollowRedirects(false);
			connection.setUseCaches(false);
			return connection;
		} catch (IOException ex) {
			throw new drApplicationException("Failed to connect to " + url + ": " + ex.getMessage(), ex);
		}
	}

	private static HttpURLConnection post(String url, String form) throws drApplicationException {
		HttpURLConnection connection = open(url);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Closing the stream sends the body. The answer is read later through getResponseCode
			// or readBody.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			return connection;
		} catch (IOException ex) {
			throw new drApplicationException("Failed to connect to " + url + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * The request is sent on the first call; later calls return the same code, so calling this
	 * repeatedly is fine.
	 */
	private static int getResponseCode(HttpURLConnection connection) throws drApplicationException {
		try {
			return connection.getResponseCode();
		} catch (IOException ex) {
			throw new drApplicationException("Failed to connect to " + connection.getURL() + ": " + ex.getMessage(), ex);
		}
	}

	private static String readBody(HttpURLConnection connection) throws drApplicationException {
		try {
			// For 4xx and 5xx, getInputStream throws, so the error stream is read instead. It is
			// null when there is no body.
			InputStream in = getResponseCode(connection) >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				return "";
			}
			try (InputStream body = in) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = body.read(buffer)) > 0) {
					content.write(buffer, 0, read);
				}
				return new String(content.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (IOException ex) {
			throw new drApplicationException("Failed to read the answer of " + connection.getURL() + ": " + ex.getMessage(), ex);
		}
	}

	private static String encode(String value) {
		// Form encoding keeps characters such as & or = in a password from splitting the form
		// fields.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
