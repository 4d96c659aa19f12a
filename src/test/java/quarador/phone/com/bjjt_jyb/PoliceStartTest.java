/*
 * Checks the police app's start-up against the stub server. Every test starts from
 * PoliceApp.newProcess(), directly or through launch(), which clears the app's singletons and
 * makes the server offer version 1 and no hot patch. Tests then change those answers with admin
 * calls. splash() runs SplashActivity through its 3 s and returns the intent it started, so a test
 * can follow it into GuidActivity or MainActivity. The update and patch tests use newVersion() so
 * that each run's offer is above the app's own version and has its own download path.
 */
package quarador.phone.com.bjjt_jyb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import com.quarador.android.util.PrefUtils;

import quarador.phone.com.bjjt_jyb.Activity.GuidActivity;
import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Activity.SplashActivity;
import quarador.phone.com.bjjt_jyb.updata.UpdataAPK;
import testsupport.TestSupport;

/** The police app's start, its first-run guide and its version checks against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PoliceStartTest {

    @Test
    public void theFirstLaunchShowsTheGuideThenTheLoginScreen() throws Exception {
        PoliceApp.newProcess();
        // In a fresh process the splash's first run must lead to the guide.
        Intent next = splash();
        assertEquals(GuidActivity.class.getName(), next.getComponent().getClassName());

        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, next).setup().get();
        guide.findViewById(R.id.bt_guid_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide finishes itself when it hands over to the login screen.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aLaterLaunchGoesStraightToTheLoginScreen() throws Exception {
        PoliceApp.newProcess();
        // The first splash() call stands for the first launch and goes to the guide. The second
        // call is the later launch being checked.
        splash();
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.waitFor(PoliceApp::versionChecked);
        assertNotNull(main.findViewById(R.id.bt_login_ensure));
        // A null top() means no framework form is stacked, so MainActivity's own login layout is
        // what shows.
        assertEquals(null, PoliceApp.top());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
        PoliceApp.newProcess();
        // External storage is mounted so the downloaded APK can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = "the new APK".getBytes(StandardCharsets.UTF_8);
        // The second argument is what the server serves as the download's content. Its bytes are
        // compared with the saved file below.
        TestSupport.admin("/admin/version?appname=HNJT_JJAPP_Android&appversion=" + newVersion() + "&upgrade=1", apk);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> PoliceApp.showing("版本更新"));
        assertTrue(PoliceApp.showing("有新版本，请及时更新。"));
        PoliceApp.tapInDialog("确定");

        // The expected location is HNJT_JJAPP_Android/HNJT_JJAPP_Android.apk under external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), "HNJT_JJAPP_Android/HNJT_JJAPP_Android.apk");
        // A one-element array lets the lambda keep the intent it polled, because a lambda may
        // capture only effectively final locals.
        Intent[] install = new Intent[1];
        TestSupport.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent must point at the downloaded file's path.
        assertEquals(file.getAbsolutePath(), install[0].getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aDownloadThatFailsIsToldAndTheUpdateIsOfferedAgain() throws Exception {
        PoliceApp.newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // cdnpath points at a file the stub server does not have, so the download fails.
        TestSupport.admin("/admin/version?appname=HNJT_JJAPP_Android&appversion=" + newVersion()
                + "&upgrade=1&cdnpath=http://127.0.0.1:18090/files/download/missing.apk");

        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> PoliceApp.showing("版本更新"));
        // toastAfter taps 确定 and waits for a toast to appear. It returns the toast's text.
        assertEquals("下载失败，请重新启动应用并保证网络通畅", PoliceApp.toastAfter(() -> PoliceApp.tapInDialog("确定")));
        // The latest dialog is closed, but a dialog with the update text is still showing. That is
        // the offer shown again.
        assertNull(PoliceApp.dialog());
        assertTrue(PoliceApp.showing("有新版本，请及时更新。"));
    }

    @Test
    public void aVersionCheckThatCannotReachTheServerIsReported() throws Exception {
        MainActivity main = PoliceApp.launch().get();
        // The server address uses port 1 on localhost, not the stub server's port, so the request
        // cannot reach the stub server.
        UpdataAPK check = new UpdataAPK(main, "HNJT_JJAPP_Android", "http://127.0.0.1:1/restservices",
                "appgetversion/lbcp_getAppVersion/", "appname");
        // status starts at 1, so the wait below passes only once the listener has reported -1.
        int[] status = {1};
        check.setCheckVersionListener(s -> status[0] = s);
        check.checkVersion();
        TestSupport.waitFor(() -> status[0] == -1);
    }

    @Test
    public void withoutANewerApkTheHotPatchIsFetchedForTinker() throws Exception {
        PoliceApp.newProcess();
        byte[] patch = "the patch".getBytes(StandardCharsets.UTF_8);
        int version = newVersion();
        TestSupport.admin("/admin/hotpatch?appversion=" + version, patch);
        // The first start cannot store the patch (no storage): the next start fetches it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(PoliceApp::versionChecked);
        // This waits for the thread named downloadapkBackground2 to end, so the first start's
        // attempt is over before the stored version is read.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("downloadapkBackground2")));
        // With the default also 1, this passes if the version was left unset or stays at 1.
        assertEquals(1, PrefUtils.getInt(first, "appSpVersion", 1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dir = new File(main.getExternalCacheDir(), "hotPatch");
        // The wait ends only when exactly one file exists and has the patch's full length, so a
        // half-written file does not pass.
        TestSupport.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() == patch.length);
        assertArrayEquals(patch, Files.readAllBytes(dir.listFiles()[0].toPath()));
        // Once the patch is stored, the offered version has been saved.
        assertEquals(version, PrefUtils.getInt(main, "appSpVersion", 1));
        // Handed to Tinker, which starts its patch service on it
        Intent[] service = new Intent[1];
        TestSupport.waitFor(() -> (service[0] = shadowOf(main.getApplication()).getNextStartedService()) != null);
        assertTrue(service[0].getComponent().getClassName().startsWith("com.tencent.tinker.lib.service.TinkerPatch"));
    }

    /** A version above this one that no other run offers (its download has a path of its own on the server). */
    private static int newVersion() {
        // nanoTime()/1000 is in microseconds, and % 1000000 gives 0 to 999999. Adding 2 gives 2 to
        // 1000001, which is always above the appversion=1 that newProcess sets.
        return 2 + (int) (System.nanoTime() / 1000 % 1000000);
    }

    /** SplashActivity past its 3 s: the activity it starts. */
    private static Intent splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The splash must finish itself when it starts the next activity.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }
}
