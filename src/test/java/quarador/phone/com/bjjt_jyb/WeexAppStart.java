package quarador.phone.com.bjjt_jyb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.solmera.app.FirstQuaradorWeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;
import testsupport.TestSupport;

/**
 * The Weex app's start (README "The Weex app"): MyApplication, FirstActivity's splash, then the
 * first Weex page, its storage permission, the APK and bundle zip checks against the stub server,
 * the zip's download, MD5 check and unzip, the rendered page, and two back presses that end the
 * program. Prints each screen's visible texts and writes it as a PNG to target/screens/. Run
 * alone: mvn -q test -Dtest=WeexAppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeexAppStart {
    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        // The server knows this APK version, and offers a newer bundle zip (its MD5 in remarks).
        WeexStarts.offer(WeexStarts.APK, 1, "0", null, null);
        WeexStarts.offer(WeexStarts.ZIP, 1, "0", WeexStarts.bundleZip(), null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestSupport.screen("weex-1-splash", first.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(first).getNextStartedActivity();
        System.out.println("splash over, starting " + next.getStringExtra("bundleUrl"));

        FirstQuaradorWeexActivity page = Robolectric.buildActivity(FirstQuaradorWeexActivity.class, next).setup().get();
        System.out.println("asked for " + String.join(", ", shadowOf(page).getLastRequestedPermission().requestedPermissions) + ": allowed");
        TestSupport.answerPermissions(page, true);

        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        System.out.println("APK up to date; the bundle zip check offers an update");
        TestSupport.screen("weex-2-zip-update", offer.getWindow().getDecorView());
        TestSupport.findText(offer.getWindow().getDecorView(), "确定").performClick();

        TestSupport.waitFor(() -> page.mWXSDKInstance.getBundleUrl() != null);
        System.out.println("downloaded, MD5 matched, unzipped to " + page.getExternalFilesDir("Weex"));
        TestSupport.screen("weex-3-page", page.getWindow().getDecorView());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        page.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        System.out.println("back: " + ShadowToast.getTextOfLatestToast());
        System.out.println("back again within 800 ms: System.exit(" + TestSupport.exitStatusOf(() -> page.onKeyUp(KeyEvent.KEYCODE_BACK, back)) + ")");
    }
}
