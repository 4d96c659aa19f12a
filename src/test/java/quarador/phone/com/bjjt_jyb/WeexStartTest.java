/*
 * Runs the Weex app's start against the stub server's version rows. Each test first sets the APK
 * and bundle zip rows with WeexStarts.offer, then runs the splash and the first page with
 * WeexStarts.start. The tests check what lands on disk and in preferences, which page URL renders,
 * and which dialogs appear. They cover a newer zip, a zip with a wrong MD5, no newer zip, a newer
 * APK put off by the user, and the double back press that exits.
 */
package quarador.phone.com.bjjt_jyb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;

import com.quarador.android.util.PrefUtils;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexValue;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import testsupport.TestSupport;

/** MyApplication, FirstActivity's splash, the storage permission, the APK and bundle zip checks, render, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class WeexStartTest {

    /**
     * APK version 1 is not newer, and zip version 3 with upgrade "1" is; with no remarks given,
     * offer puts the zip's own MD5 there, so the check passes.
     */
    @Test
    public void aNewerBundleZipIsDownloadedCheckedUnzippedAndRendered() throws Exception {
        WeexStarts.offer(WeexStarts.APK, 1, "0", null, null);
        WeexStarts.offer(WeexStarts.ZIP, 3, "1", WeexStarts.bundleZip(), null);

        FirstQuaradorWeexActivity page = WeexStarts.start().get();
        // The static context MyApplication keeps is the same object as the running application.
        assertSame(page.getApplication(), MyApplication.getContext());
        TestSupport.waitFor(() -> page.mWXSDKInstance.getBundleUrl() != null);

        // The bundleUrl extra is a path relative to the Weex files directory, and the page renders
        // the unzipped file at that path.
        File bundle = new File(page.getExternalFilesDir("Weex"), page.getIntent().getStringExtra("bundleUrl"));
        assertEquals(Uri.fromFile(bundle).toString(), page.mWXSDKInstance.getBundleUrl());
        // Each entry that bundleZip writes ends in " page\n", so this proves the file came from
        // the downloaded zip.
        assertTrue(new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8).endsWith(" page\n"));
        // The stored zip version moves to the offered 3 only after a successful unzip; the
        // first-install flag is cleared too.
        assertEquals(3, PrefUtils.getInt(page, "currentZIPVersionKey", 0));
        assertFalse(PrefUtils.getBoolean(page, WeexValue.FirstInstallAppKey, true));
        // The page shows the relative path and the file URI on two lines.
        assertNotNull(TestSupport.findText(page.getWindow().getDecorView(), page.getIntent().getStringExtra("bundleUrl") + "\n" + Uri.fromFile(bundle)));
    }

    @Test
    public void aZipWhoseMd5DoesNotMatchIsDeletedAndNotUnzipped() throws Exception {
        WeexStarts.offer(WeexStarts.APK, 1, "0", null, null);
        // Remarks given explicitly replace the real MD5, so the downloaded zip fails the check.
        WeexStarts.offer(WeexStarts.ZIP, 4, "1", WeexStarts.bundleZip(), "0123456789abcdef0123456789abcdef");

        FirstQuaradorWeexActivity page = WeexStarts.start().get();
        // The test waits for the download dialog to appear and then to close, which marks the end
        // of the attempt.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog download = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !download.isShowing());

        // The downloaded zip is deleted and nothing is unzipped, so both directories are empty.
        assertArrayEquals(new String[0], page.getExternalFilesDir("WeexZip").list());
        assertArrayEquals(new String[0], page.getExternalFilesDir("Weex").list());
        // The stored zip version keeps its default of 0, and no page renders.
        assertEquals(0, PrefUtils.getInt(page, "currentZIPVersionKey", 0));
        assertNull(page.mWXSDKInstance.getBundleUrl());
    }

    @Test
    public void withNoNewerZipTheWelcomePageOrOnceOpenedTheLoginPageRendersAtOnce() throws Exception {
        WeexStarts.offer(WeexStarts.APK, 1, "0", null, null);
        // Zip version 0 is never newer than what the app has, so no download dialog appears and a
        // page renders at once.
        WeexStarts.offer(WeexStarts.ZIP, 0, "0", null, null);

        FirstQuaradorWeexActivity welcome = WeexStarts.start().get();
        TestSupport.waitFor(() -> welcome.mWXSDKInstance.getBundleUrl() != null);
        assertTrue(welcome.mWXSDKInstance.getBundleUrl().endsWith("/Weex/dist/views/Welcome.js"));

        // The Welcome page's JS stores firstopen once the user has been through it.
        welcome.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("firstopen", "1").commit();
        FirstQuaradorWeexActivity login = WeexStarts.start().get();
        TestSupport.waitFor(() -> login.mWXSDKInstance.getBundleUrl() != null);
        assertTrue(login.mWXSDKInstance.getBundleUrl().endsWith("/Weex/dist/views/Login.js"));
        // Its version checks still run, and end in a refresh: a new instance. Waited for, so that no late answer reaches the next test's start.
        WXSDKInstance rendered = login.mWXSDKInstance;
        // The later version answers replace the rendered instance; waiting for that keeps them out
        // of the next test.
        TestSupport.waitFor(() -> login.mWXSDKInstance != rendered);
    }

    @Test
    public void aNewerApkIsOfferedFirstAndTheZipCheckFollowsWhenItIsPutOff() throws Exception {
        // Version 2 is newer than the app's APK; the download bytes only begin like a zip file
        // header.
        WeexStarts.offer(WeexStarts.APK, 2, "0", new byte[]{'P', 'K', 3, 4}, null);
        WeexStarts.offer(WeexStarts.ZIP, 0, "0", null, null);

        FirstQuaradorWeexActivity page = WeexStarts.start().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertNotNull(TestSupport.findText(TestSupport.decor(update), "有新版本，请及时更新。"));
        // While the APK offer is open, the zip check has not run and nothing renders.
        assertNull(page.mWXSDKInstance.getBundleUrl());

        // Cancelling puts the APK update off; the zip check then runs, finds nothing newer and
        // lets the page render.
        TestSupport.findText(TestSupport.decor(update), "取消").performClick();
        TestSupport.waitFor(() -> page.mWXSDKInstance.getBundleUrl() != null);
        assertFalse(update.isShowing());
    }

    @Test
    public void twoBackPressesWithin800MsEndTheProgram() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // The first press is consumed and only shows the hint toast.
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        // A second press inside the 800 ms window ends the program with exit status 0, as
        // exitStatusOf reports it.
        assertEquals(Integer.valueOf(0), TestSupport.exitStatusOf(() -> page.onKeyUp(KeyEvent.KEYCODE_BACK, back)));
    }
}
