/*
 * Calls UserInfoModule, and once UtilModule, through the Weex bridge of a page opened as
 * FirstActivity opens it, reading answers from Answers callbacks. The signing test checks the
 * module's output against des run here with the same key, unsigns it again, and logs in with it on
 * the local test server. Empty input gives null both ways. The update tests set the version answer
 * on the test server through admin, grant storage permission and mount external storage, then
 * follow the dialogs the module shows: up to date, a newer APK handed to the installer, or a
 * failed download.
 */
package quarador.phone.com.bjjt_jyb.moudle;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import quarador.phone.com.bjjt_jyb.MyApplication;
import testsupport.TestSupport;

/** UserInfoModule, through the bridge of a page started the way FirstActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UserInfoModuleTest {
    /**
     * A fresh page per test, set by start.
     */
    private FirstQuaradorWeexActivity page;

    @Before
    public void start() {
        page = WeexPages.startFromFirstActivity().get();
    }

    @Test
    public void aPasswordIsSignedWithTheModulesDesKeyAndUnsignedAgain() throws Exception {
        Answers signed = new Answers();
        call(page.mWXSDKInstance, "UserInfoModule", "getSignForPwd", "123456", signed);
        // DES with a fixed key and IV is deterministic, so the expected value can be computed
        // here.
        assertEquals(Arrays.asList(des("CHANGEME", "123456")), signed.values);

        Answers unsigned = new Answers();
        // Unsigning the signed value gives back 123456.
        call(page.mWXSDKInstance, "UserInfoModule", "getNoSignForPwd", signed.last(), unsigned);
        assertEquals(Arrays.asList("123456"), unsigned.values);

        // The one backend takes the password so signed: a page logs in with it through UtilModule.
        Answers login = new Answers();
        // The login goes through UtilModule's okhttp call, and the answer arrives asynchronously,
        // hence the wait.
        call(page.mWXSDKInstance, "UtilModule", "okhttp", "http://127.0.0.1:18090/kckphnapprest", "jjapplogin",
                "{\"userflag\":\"jj0001\",\"password\":\"" + signed.last() + "\"}", login);
        TestSupport.waitFor(() -> !login.values.isEmpty());
        // The backend answers restate 1 for the signed password.
        assertEquals("1", JSON.parseObject((String) login.last()).getString("restate"));
    }

    @Test
    public void anEmptyPasswordGivesNull() {
        Answers signed = new Answers();
        Answers unsigned = new Answers();

        call(page.mWXSDKInstance, "UserInfoModule", "getSignForPwd", "", signed);
        // Signing gets an empty string and unsigning gets null; each answers null.
        call(page.mWXSDKInstance, "UserInfoModule", "getNoSignForPwd", null, unsigned);

        assertEquals(Arrays.asList((Object) null), signed.values);
        assertEquals(Arrays.asList((Object) null), unsigned.values);
    }

    @Test
    public void checkUpdateSaysUpToDateOrOffersTheNewerApk() throws Exception {
        // Grants write permission and mounts external storage on the shadows for the download
        // below.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // First the version endpoint answers version 1 with no file, for which the module says it
        // is up to date.
        TestSupport.admin("/admin/version?appname=%3CAPP_ID%3E&appversion=1", new byte[0]);
        // Resetting the toasts keeps an earlier toast from satisfying the wait.
        ShadowToast.reset();

        call(page.mWXSDKInstance, "UserInfoModule", "checkUpdate", new Answers());
        TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Version 2 with upgrade set and a small file named app.apk makes the module offer an
        // update.
        TestSupport.admin("/admin/version?appname=%3CAPP_ID%3E&appversion=2&upgrade=1&filename=app.apk", new byte[]{'P', 'K', 3, 4});
        call(page.mWXSDKInstance, "UserInfoModule", "checkUpdate", new Answers());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertNotNull(TestSupport.findText(TestSupport.decor(update), "有新版本，请及时更新。"));

        // 确定 downloads it and hands it to the installer through the app's FileProvider
        TestSupport.findText(TestSupport.decor(update), "确定").performClick();
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] install = new Intent[1];
        TestSupport.waitFor(() -> (install[0] = TestSupport.nextStarted(page)) != null);
        // The installer gets a content URI with read permission granted.
        assertEquals("content", install[0].getData().getScheme());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedDownloadClosesItsDialogAndSaysSo() throws Exception {
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cdnpath sends the download to files/none.apk on the local server, where this test
        // expects it to fail.
        TestSupport.admin("/admin/version?appname=%3CAPP_ID%3E&appversion=2&upgrade=1&cdnpath=http://127.0.0.1:18090/files/none.apk");
        call(page.mWXSDKInstance, "UserInfoModule", "checkUpdate", new Answers());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TestSupport.findText(TestSupport.decor(ShadowDialog.getLatestDialog()), "确定").performClick();
        // After 确定, the latest dialog is the download's, kept to check that it closes.
        Dialog download = ShadowDialog.getLatestDialog();

        TestSupport.waitFor(() -> "下载失败，请重新启动应用并保证网络通畅".equals(ShadowToast.getTextOfLatestToast()));
        // Failure dismisses that dialog as well as showing the toast.
        assertFalse(download.isShowing());
    }

    /** DES/CBC with the key as key and IV, Base64: how the module signs. */
    private static String des(String key, String plain) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
