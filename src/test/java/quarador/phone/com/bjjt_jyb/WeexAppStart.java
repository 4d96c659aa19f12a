package quarador.phone.com.bjjt_jyb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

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
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        // The server knows this APK version, and offers a newer bundle zip (its MD5 in remarks).
        WeexStarts.offer(WeexStarts.APK, 1, "0", null, null);
        WeexStarts.offer(WeexStarts.ZIP, 1, "0", WeexStarts.bundleZip(), null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        screen("weex-1-splash", first.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(first).getNextStartedActivity();
        System.out.println("splash over, starting " + next.getStringExtra("bundleUrl"));

        FirstQuaradorWeexActivity page = Robolectric.buildActivity(FirstQuaradorWeexActivity.class, next).setup().get();
        System.out.println("asked for " + String.join(", ", shadowOf(page).getLastRequestedPermission().requestedPermissions) + ": allowed");
        WeexPages.answerPermissions(page, true);

        WeexPages.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        System.out.println("APK up to date; the bundle zip check offers an update");
        screen("weex-2-zip-update", offer.getWindow().getDecorView());
        WeexPages.findText(offer.getWindow().getDecorView(), "确定").performClick();

        WeexPages.waitFor(() -> page.mWXSDKInstance.getBundleUrl() != null);
        System.out.println("downloaded, MD5 matched, unzipped to " + page.getExternalFilesDir("Weex"));
        screen("weex-3-page", page.getWindow().getDecorView());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        page.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        System.out.println("back: " + ShadowToast.getTextOfLatestToast());
        System.out.println("back again within 800 ms: System.exit(" + WeexStartTest.exitStatusOf(() -> page.onKeyUp(KeyEvent.KEYCODE_BACK, back)) + ")");
    }

    /** Prints the screen's visible texts and writes it to target/screens/name.png. */
    private static void screen(String name, View root) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("[" + name + "] " + texts);
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file);
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
