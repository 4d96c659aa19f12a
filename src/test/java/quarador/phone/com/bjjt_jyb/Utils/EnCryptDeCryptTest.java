package quarador.phone.com.bjjt_jyb.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The server reads passwords and writes the hot-patch fields with DES/CBC/PKCS5, key and IV the
 * bytes of "KEY_HERE", Base64 in MIME lines: the app's helper must agree with that both ways.
 * It runs in Robolectric's sandbox like the other tests: the helper's JNI library can be loaded
 * by one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class EnCryptDeCryptTest {

    private static byte[] server(int mode, byte[] data) throws Exception {
        byte[] key = "KEY_HERE".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        return cipher.doFinal(data);
    }

    @Test
    public void passwordEncryptedByTheAppDecryptsOnTheServer() throws Exception {
        String sent = EnCryptDeCrypt.getInstance().EnCrypt("abc123");
        byte[] plain = server(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(sent));
        assertEquals("abc123", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void anInstanceWithAKeyOfItsOwnLeavesTheSharedOneOnTheServersKey() throws Exception {
        EnCryptDeCrypt shared = EnCryptDeCrypt.getInstance();
        EnCryptDeCrypt own = new EnCryptDeCrypt("OTHERKEY");
        byte[] plain = server(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(shared.EnCrypt("abc123")));
        assertEquals("abc123", new String(plain, StandardCharsets.UTF_8));
        assertEquals("abc123", own.deCrypt(own.EnCrypt("abc123")));
    }

    @Test
    public void fieldEncryptedByTheServerDecryptsInTheApp() throws Exception {
        String url = "http://127.0.0.1:18090/files/patch/HNJT_JJAPP_Android_hot-2.apk";
        String sent = Base64.getMimeEncoder().encodeToString(server(Cipher.ENCRYPT_MODE, url.getBytes(StandardCharsets.UTF_8)));
        assertEquals(url, EnCryptDeCrypt.getInstance().deCrypt(sent));
    }

    @Test
    public void textThatIsNoCiphertextDecryptsToNull() throws Exception {
        assertNull(EnCryptDeCrypt.getInstance().deCrypt("bm90IGRlcw=="));
    }
}
