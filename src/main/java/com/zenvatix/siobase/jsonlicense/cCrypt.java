package com.zenvatix.siobase.jsonlicense;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Opens an activation code: Base64 text of 256-byte RSA blocks (PKCS#1 v1.5) that the licence
 * issuer encrypts with its private key. This class holds only the public half, so it can read an
 * activation but not make one; the private half is no part of this project.
 */
public class cCrypt {

	private static final String PUBLICA = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp16yt2w89Xe3cxrlcpmC/CAWtw1+bogROa/7EZkabOglEotcFoLUDkVM0ZLqR9G+7qt8a2PmZuuzycnpvdEaBwskfR/txrk5agRAUHcoaZ9dToIeARz/Kl79n5hL5mucOAr2ua5EGdVKoQt+vUowqbkiPWDS8dobXIkXO14O8VDFctALQpDz5vAEuou6kFf0l+dbflLNb8xTu6NT+hPiTnf7RKgvi8QCzCQ9kyWwGS7xHq/xvNuoemuhSVKkDeDPa/mQw8pnnsa3tzE533tf9+PRuntyT1FY4o/EFwIkJvPAhirqUwkIlPy3g7Yam9LaFosNsMzsZIqyuo0KIm5sQQIDAQAB";
	private static final int BLOQUE = 256;

	public cCrypt() {
	}

	/**
	 * The text of the activation, or null when cipherText is not one (not Base64, not whole
	 * blocks, or not encrypted with the issuer's key).
	 */
	public String Decrypt(String cipherText) throws NoSuchAlgorithmException {
		if (cipherText == null)
			return null;
		try {
			byte[] DATOS = Base64.decode(cipherText.trim(), Base64.DEFAULT);
			if (DATOS.length == 0 || DATOS.length % BLOQUE != 0)
				return null;
			PublicKey KEY = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLICA, Base64.DEFAULT)));
			Cipher C = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			C.init(Cipher.DECRYPT_MODE, KEY);
			ByteArrayOutputStream OUT = new ByteArrayOutputStream();
			for (int i = 0; i < DATOS.length; i += BLOQUE) {
				byte[] TEXTO = C.doFinal(DATOS, i, BLOQUE);
				OUT.write(TEXTO, 0, TEXTO.length);
			}
			return new String(OUT.toByteArray(), StandardCharsets.UTF_8);
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
