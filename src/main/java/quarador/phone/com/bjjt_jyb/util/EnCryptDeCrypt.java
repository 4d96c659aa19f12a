/*
 * DES in CBC mode with PKCS5 padding, turning strings into Base64 ciphertext and back. Each call
 * re-initialises the one shared Cipher in the needed mode, which lets a single instance serve both
 * directions. Failures inside either method surface as a null result.
 */
package quarador.phone.com.bjjt_jyb.util;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnCryptDeCrypt {
	private static EnCryptDeCrypt mEnCryptDeCrypt = null;
	
	public static EnCryptDeCrypt getInstance(){
        if (mEnCryptDeCrypt == null) {
            synchronized (com.quarador.android.util.EnCryptDeCrypt.class) {
                if (mEnCryptDeCrypt == null) {
                	mEnCryptDeCrypt = new EnCryptDeCrypt();
                }
            }
        }
        return mEnCryptDeCrypt;
    }

	private String key;
	// 向量
	private IvParameterSpec iv;
	private DESKeySpec desKeySpec;
	private SecretKeyFactory keyFactory;
	private SecretKey secretKey;
	private Cipher cipher;

	public EnCryptDeCrypt() {
		this("CHANGEME");
	}

	public EnCryptDeCrypt(String cuskey) {
		try {
			key = cuskey;
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// DESKeySpec uses the first 8 key bytes, but the IV takes every key byte, so the UTF-8
			// key must be exactly 8 bytes for cipher.init to succeed.
			desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
			keyFactory = SecretKeyFactory.getInstance("DES");
			secretKey = keyFactory.generateSecret(desKeySpec);
			iv = new IvParameterSpec(key.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String EnCrypt(String enStr) throws Exception {
		String entext =null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] encryptedData = enStr.getBytes("UTF-8");
			System.out.println(encryptedData.toString());
			// Padding adds 1 to 8 bytes: a 5-byte input gives 8 cipher bytes (12 Base64
			// characters), and an 8-byte input gives 16 (24 characters).
			byte[] eb = cipher.doFinal(encryptedData);
			System.out.println(eb.toString());
			BASE64Encoder base64Encoder = new BASE64Encoder();
			entext = base64Encoder.encode(eb);
		} catch (Exception e) {
			
		}
		
		return entext;

	}

	public String deCrypt(String deStr) throws Exception {
		String detext=null;
		try{
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			byte[] encryptedData2 = getFromBASE64(deStr);
			byte[] decryptedData = cipher.doFinal(encryptedData2);
			// Decodes with the platform default charset, while EnCrypt encodes with UTF-8.
			detext = new String(decryptedData);
		}
		catch(Exception e){
			
		}
		return detext;

	}

	private byte[] getFromBASE64(String s) {
		byte[] bytes = null;
		// Null or malformed input leaves bytes null, which makes doFinal throw and deCrypt return
		// null.
		if (s != null) {
			BASE64Decoder decoder = new BASE64Decoder();
			try {
				bytes = decoder.decodeBuffer(s);
			} catch (Exception e) {
			}
		}
		return bytes;
	}

}
