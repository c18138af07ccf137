package com.valrevex.licensing;

import com.valrevex.drv6tools.common.drApplicationException;

/**
 * drEncryptDecrypt is the cipher of the licence keys and of the request checksum.
 * The key and the algorithm belong to the maker's licence key generator and are not part of this code base,
 * so this class makes no key and reads none: every call refuses with a drApplicationException.
 * A licence check therefore never finds a readable key and answers "not licensed".
 */
public class drEncryptDecrypt {

	/**
	 * Both methods share this message, so it does not tell the caller whether encrypt or decrypt
	 * refused.
	 */
	private static final String NOT_AVAILABLE = "The licence key cipher is not available in this installation: licence keys can be neither made nor read.";

	/**
	 * Holds no state, so every instance behaves the same.
	 */
	public drEncryptDecrypt() {
	}

	/**
	 * Refuses: no licence key or checksum can be made here.
	 * @param value the text to encrypt
	 * @return never returns
	 * @throws drApplicationException always
	 */
	public String encrypt(String value) throws drApplicationException {
		// Throws before value is used, so null input fails the same way as any other.
		throw new drApplicationException(NOT_AVAILABLE);
	}

	/**
	 * Refuses: no licence key can be read here.
	 * @param value the encrypted text
	 * @return never returns
	 * @throws drApplicationException always
	 */
	public String decrypt(String value) throws drApplicationException {
		throw new drApplicationException(NOT_AVAILABLE);
	}
}
