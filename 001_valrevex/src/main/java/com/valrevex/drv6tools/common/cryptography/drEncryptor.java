package com.valrevex.drv6tools.common.cryptography;

import com.valrevex.drv6tools.common.drApplicationException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts secrets (such as a source-control password) before they are stored in an attribute.
 * The cipher is AES in GCM mode with the installation's own key, which is made on first use and
 * kept in .drV6Tools/drEncryptor.key in the home folder of the user the server runs as. The
 * result is Base64 of the random 12-byte IV followed by the cipher text.
 */
public class drEncryptor {

	private static final String KEY_ALGORITHM = "AES";
	private static final String CIPHER = "AES/GCM/NoPadding";
	/**
	 * A fresh random 12-byte IV for every value, because reusing an IV with the same key breaks
	 * GCM.
	 */
	private static final int IV_LENGTH = 12;
	/**
	 * The 128-bit tag is appended to the cipher text by doFinal.
	 */
	private static final int TAG_LENGTH_BITS = 128;

	public static String encryptKey(String value) throws drApplicationException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

			// IV first, then cipher text with its tag: a 5-byte value gives 12 + 5 + 16 = 33 bytes
			// before Base64.
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(result);
		} catch (GeneralSecurityException ex) {
			throw new drApplicationException("Failed to encrypt value: " + ex.getMessage(), ex);
		}
	}

	/**
	 * The installation's key, made and saved the first time it is needed.
	 */
	private static synchronized SecretKey getKey() throws drApplicationException, GeneralSecurityException {
		// Two threads at first use would otherwise each make and save a different key, and values
		// encrypted with the lost key could not be decrypted.
		File keyFile = new File(new File(System.getProperty("user.home"), ".drV6Tools"), "drEncryptor.key");
		try {
			if (keyFile.exists()) {
				// The file holds the key as Base64 text; trim drops surrounding whitespace such as
				// a trailing newline.
				byte[] key = Base64.getDecoder().decode(new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII).trim());
				return new SecretKeySpec(key, KEY_ALGORITHM);
			}
			KeyGenerator generator = KeyGenerator.getInstance(KEY_ALGORITHM);
			// A 256-bit key.
			generator.init(256);
			SecretKey key = generator.generateKey();
			keyFile.getParentFile().mkdirs();
			Files.write(keyFile.toPath(), Base64.getEncoder().encode(key.getEncoded()));
			// Read access is cleared for everyone, then given back to the owner only.
			keyFile.setReadable(false, false);
			keyFile.setReadable(true, true);
			return key;
		} catch (IOException ex) {
			throw new drApplicationException("Failed to read or save the encryption key " + keyFile.getPath() + ": " + ex.getMessage(), ex);
		}
	}
}
