/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding and carries the results as
 * Base64 text. A native library is loaded at class load for getDesEncryptionStr. getInstance
 * lazily builds one shared object with the default key, while the String constructor takes a
 * custom key.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnCryptDeCrypt {

	private String key;
	private Cipher cipher;
	private IvParameterSpec iv;
	private DESKeySpec desKeySpec;
	private SecretKey secretKey;
	private SecretKeyFactory keyFactory;

	// 本地C算法加密库
	static {
		// Loading runs when the class initialises; if the library is absent, an
		// UnsatisfiedLinkError stops the class from being used.
		System.loadLibrary("EnCryptDeCrypt");
	}

	public native String getDesEncryptionStr();

	private static EnCryptDeCrypt mEnCryptDeCrypt = null;

	/**
	 * Double-checked locking makes at most one default instance; key setup failures are passed on
	 * to the caller.
	 */
	public static EnCryptDeCrypt getInstance() throws Exception {
		if (mEnCryptDeCrypt == null) {
			synchronized (EnCryptDeCrypt.class) {
				if (mEnCryptDeCrypt == null) {
					mEnCryptDeCrypt = new EnCryptDeCrypt();
				}
			}
		}
		return mEnCryptDeCrypt;
	}

	public EnCryptDeCrypt() throws Exception {

		this("KEY_HERE");
	}

	/**
	 * The key bytes serve both as the DES key, which needs at least 8 bytes, and as the IV, which
	 * CBC needs to be exactly 8 bytes for init to succeed.
	 */
	public EnCryptDeCrypt(String cuskey) throws Exception {
		this.key = cuskey;

		// 得到加密对象Cipher
		cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));// 设置密钥参数
		keyFactory = SecretKeyFactory.getInstance("DES");
		secretKey = keyFactory.generateSecret(desKeySpec);// 得到密钥对象
		iv = new IvParameterSpec(key.getBytes("UTF-8"));
	}

	/**
	 * 加密数据
	 *
	 * @param message
	 * @return
	 * @throws Exception
	 */
	public String EnCrypt(String message) throws Exception {
		// The shared Cipher is reinitialised on every call because decryption uses the same
		// object. Any failure returns null instead of throwing.
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] in = message.getBytes("UTF-8");
			System.out.println(in.toString());

			byte[] out = cipher.doFinal(in);
			System.out.println(out.toString());
			BASE64Encoder base64en = new BASE64Encoder();
			message = base64en.encode(out);
			System.out.print(message);
			return message;
		} catch (Exception e) {
			message = null;
		}
		return message;
	}

	/**
	 * 解密数据
	 *
	 * @param message
	 * @return
	 * @throws Exception
	 */
	public String deCrypt(String message) throws Exception {
		// Bad Base64, a wrong key or bad padding all give null. The plaintext is decoded with the
		// platform default charset.
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			byte[] deCode = getFromBASE64(message);
			byte[] plainText = cipher.doFinal(deCode);
			message = new String(plainText);
			return message;
		} catch (Exception e) {
			message = null;
		}
		return message;
	}

	/**
	 * Returns null for null or undecodable input; doFinal then throws and deCrypt returns null.
	 */
	private byte[] getFromBASE64(String s) {
		if (s == null)
			return null;
		BASE64Decoder decoder = new BASE64Decoder();
		try {
			byte[] b = decoder.decodeBuffer(s);
			return b;
		} catch (Exception e) {
			return null;
		}
	}
}
