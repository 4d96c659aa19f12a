package quarador.phone.com.bjjt_jyb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.solmera.app.FirstQuaradorWeexActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import testsupport.TestSupport;

/** The Weex app's start against the stub server: the versions it offers and the start itself. */
public final class WeexStarts {
    public static final String APK = "HNJT_JJAPP_Android";
    public static final String ZIP = "HNJT_JJAPP_Weex";

    private WeexStarts() {
    }

    /** The pages' bundle zip as the build of the JS pages makes it. */
    public static byte[] bundleZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String page : new String[]{"Welcome", "Login"}) {
                zip.putNextEntry(new ZipEntry("dist/views/" + page + ".js"));
                zip.write(("// " + page + " page\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The server's version row for the app; a download when given (its MD5 in remarks unless remarks are given). */
    public static void offer(String appName, int version, String upgrade, byte[] download, String remarks) throws IOException {
        String query = "/admin/version?appname=" + appName + "&appversion=" + version + "&upgrade=" + upgrade
                + (remarks == null ? "" : "&remarks=" + remarks);
        TestSupport.admin(query, download == null ? new byte[0] : download);
    }

    /** FirstActivity's splash, then the page it starts, on a device with its storage mounted and allowed. */
    public static ActivityController<FirstQuaradorWeexActivity> start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(first).getNextStartedActivity();
        return Robolectric.buildActivity(FirstQuaradorWeexActivity.class, intent).setup();
    }
}
