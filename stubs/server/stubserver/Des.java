package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The password encoding the clients use: DES/CBC/PKCS5Padding, key and IV the bytes of the key
 * written in the client, Base64 in MIME lines of 76.
 */
final class Des {

    private static final String KEY = "KEY_HERE";
    /** The key of the Weex app's UserInfoModule; the one backend takes both front ends' passwords. */
    private static final String WEEX_KEY = "CHANGEME";

    private Des() {
    }

    static String encrypt(String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, KEY).doFinal(plain.trim().getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the value is no ciphertext of either key. */
    static String decrypt(String encoded) {
        for (String key : new String[]{KEY, WEEX_KEY}) {
            try {
                byte[] in = Base64.getMimeDecoder().decode(encoded.trim());
                return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // not this key's
            }
        }
        return null;
    }

    private static Cipher cipher(int mode, String keyText) throws Exception {
        byte[] key = keyText.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        return c;
    }
}
