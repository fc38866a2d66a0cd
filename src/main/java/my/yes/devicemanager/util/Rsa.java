package my.yes.devicemanager.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key, for the parameters sent to the user and flow
 * servers. The app holds no public key, so PUBLIC_KEY is empty and encryptByPublic throws until a
 * Base64 X.509 key is set here.
 */
public class Rsa {
	private static final String PUBLIC_KEY = "";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * Encrypts the UTF-8 bytes of data in one block and returns them Base64 encoded. The encoding
	 * may contain line breaks, which callers remove.
	 */
	public static String encryptByPublic(String data) throws Exception {
		if (PUBLIC_KEY.isEmpty())
			throw new Exception("No RSA public key is configured");
		byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.DEFAULT);
	}
}
