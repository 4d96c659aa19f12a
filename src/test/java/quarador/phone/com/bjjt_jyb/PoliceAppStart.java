package quarador.phone.com.bjjt_jyb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import quarador.phone.com.bjjt_jyb.Activity.GuidActivity;
import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Activity.SplashActivity;
import testsupport.TestSupport;

/**
 * The police app's start (README "The police app"): BaseApplication, SplashActivity's 3 s, the
 * first-run guide, then MainActivity's login screen with its version check answered by the stub
 * server; then a later launch, which goes from the splash straight to the login screen. Prints
 * each screen's visible texts and writes it as a PNG to target/screens/. Run alone:
 * mvn -q test -Dtest=PoliceAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoliceAppStart {

    @Test
    public void start() throws Exception {
        PoliceApp.newProcess();
        System.out.println("fresh install");
        Intent next = splash("police-1-splash");
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, next).setup().get();
        TestSupport.screen("police-2-guide", guide.getWindow().getDecorView());
        guide.findViewById(R.id.bt_guid_start).performClick();
        ActivityController<MainActivity> main = login("police-3-login", shadowOf(guide).getNextStartedActivity());
        System.out.println("leaving: System.exit(" + TestSupport.exitStatusOf(() -> main.pause().stop().destroy()) + ")");

        PoliceApp.newProcess();
        System.out.println("later launch");
        login("police-4-login-again", splash("police-4-splash"));
    }

    /** SplashActivity shown, then past its 3 s: the activity it starts. */
    private static Intent splash(String screen) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.screen(screen, splash.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash over, starting " + next.getComponent().getShortClassName());
        return next;
    }

    /** MainActivity from the intent, once the server has answered its version check. */
    private static ActivityController<MainActivity> login(String screen, Intent intent) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestSupport.waitFor(PoliceApp::versionChecked);
        System.out.println("version checked: up to date, no hot patch");
        Activity activity = main.get();
        TestSupport.screen(screen, activity.getWindow().getDecorView());
        return main;
    }
}
