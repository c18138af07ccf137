package com.valrevex.drv6tools.email;

/**
 * One e-mail recipient: the address and, for an ENOVIA person, the full name shown as the
 * recipient's display name and the user name.
 */
public class drEmailRecipient {

	private String emailAddress;
	private String fullName;
	private String name;

	/**
	 * With only an address, the full name and user name stay null.
	 */
	public drEmailRecipient(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public drEmailRecipient(String emailAddress, String fullName, String name) {
		this.emailAddress = emailAddress;
		this.fullName = fullName;
		this.name = name;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Null when the recipient was made from the address alone.
	 */
	public String getDisplayName() {
		return fullName;
	}
}
