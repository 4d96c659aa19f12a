/*
 * Runs FirstDebugActivity under WXApplication and checks its two ways of starting a Weex page and
 * its scan-to-debug path. startTyped sets the local/remote box, types TYPED and taps start. The
 * activity must then finish and pass the typed address as "bundleUrl" to
 * FirstQuaradorWeexActivity, which is built from that intent so the test can read the URL its Weex
 * instance loaded. Remote loading keeps the typed URL, and local loading maps its path part to a
 * file under the page's external "Weex" directory. The scan test returns a devtool QR code and
 * expects WXEnvironment's remote-debug settings taken from it.
 */
package quarador.phone.com.bjjt_jyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WXApplication;
import com.taobao.weex.WXEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class FirstDebugActivityTest {
    /**
     * Only its path part, dist/views/Login.js, carries over into the local case's expected file.
     */
    private static final String TYPED = "http://127.0.0.1:18090/dist/views/Login.js";

    @Test
    public void remoteLoadingStartsThePageFromTheTypedAddress() {
        FirstQuaradorWeexActivity page = startTyped(false);
        assertEquals(TYPED, page.mWXSDKInstance.getBundleUrl());
    }

    @Test
    public void localLoadingStartsTheSamePageFromTheUnzippedBundle() {
        FirstQuaradorWeexActivity page = startTyped(true);
        File local = new File(page.getExternalFilesDir("Weex"), "dist/views/Login.js");
        assertEquals(Uri.fromFile(local).toString(), page.mWXSDKInstance.getBundleUrl());
    }

    @Test
    public void aScannedDevtoolCodeTurnsOnRemoteDebugging() throws Exception {
        // A SCAN-action activity with the default category is installed so the scan button's
        // intent resolves to an activity.
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        TestSupport.installActivity("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity", scan);
        FirstDebugActivity debug = Robolectric.buildActivity(FirstDebugActivity.class).setup().get();

        debug.findViewById(R.id.scanBtn).performClick();
        // The scanner launch is taken with its request code, and receiveResult feeds the QR answer
        // back as if the scanner had returned it.
        ShadowActivity.IntentForResult scanner = shadowOf(debug).getNextStartedActivityForResult();
        shadowOf(debug).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "http://127.0.0.1:8088/devtool.html?_wx_devtool=ws://127.0.0.1:8088/debugProxy/native")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));

        assertTrue(WXEnvironment.sRemoteDebugMode);
        // The proxy URL is the value of the scanned URL's _wx_devtool parameter.
        assertEquals("ws://127.0.0.1:8088/debugProxy/native", WXEnvironment.sRemoteDebugProxyUrl);
    }

    /** Sets the local/remote box, types the bundle address and starts the page. */
    private FirstQuaradorWeexActivity startTyped(boolean local) {
        FirstDebugActivity debug = Robolectric.buildActivity(FirstDebugActivity.class).setup().get();
        CheckBox checkBox = (CheckBox) debug.findViewById(R.id.checkBox);
        // Setting the opposite state first makes the box change state whatever it started as, so a
        // checked-change listener is called with the wanted value.
        checkBox.setChecked(!local);
        checkBox.setChecked(local);
        ((EditText) debug.findViewById(R.id.editText)).setText(TYPED);

        debug.findViewById(R.id.startWeexBtn).performClick();

        assertTrue(debug.isFinishing());
        Intent started = shadowOf(debug).getNextStartedActivity();
        assertEquals(TYPED, started.getStringExtra("bundleUrl"));
        // The page is built from the exact intent FirstDebugActivity started, so it sees the same
        // bundleUrl extra.
        return Robolectric.buildActivity(FirstQuaradorWeexActivity.class, started).setup().get();
    }
}
