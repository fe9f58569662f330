/*
 * Encrypts and decrypts strings with AES under one key held by a lazily created singleton. The key
 * must first be derived by init(); before that, encrypt and decrypt fail when the cipher is
 * initialised.
 */
package renvotor.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import renvotor.Bst;

/**
 * Symmetrische Verschluesselung (AES) fuer Passwoerter in der DB, z.B. tbl_lib.t_lib_mail_user_pw:
 * ein Passwort bis 31 Zeichen ergibt hoechstens 44 Zeichen Base64.
 */
public class RenvotorCrypt {

	private static RenvotorCrypt instance;
	private SecretKeySpec schluessel;

	private RenvotorCrypt() {
	}

	public static synchronized RenvotorCrypt getInstance() {
		if (instance == null)
			instance = new RenvotorCrypt();
		return instance;
	}

	public void init() throws Exception {
		// The key is the first 16 bytes of the SHA-256 hash of the application name, so the same
		// name always gives the same AES-128 key.
		byte[] lHash = MessageDigest.getInstance("SHA-256").digest(Bst.appliName.getBytes(StandardCharsets.UTF_8));
		schluessel = new SecretKeySpec(Arrays.copyOf(lHash, 16), "AES");
	}

	public String encrypt(String pStr) throws Exception {
		Cipher lCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		lCipher.init(Cipher.ENCRYPT_MODE, schluessel);
		// PKCS5 padding rounds the UTF-8 bytes up to whole 16-byte blocks: 32 ASCII characters
		// give 48 bytes, which is 64 Base64 characters.
		return Base64.getEncoder().encodeToString(lCipher.doFinal(pStr.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String pStr) throws Exception {
		Cipher lCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		lCipher.init(Cipher.DECRYPT_MODE, schluessel);
		return new String(lCipher.doFinal(Base64.getDecoder().decode(pStr)), StandardCharsets.UTF_8);
	}
}
