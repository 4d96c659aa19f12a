/*
 * Covers MainActivity's handling of a session ended elsewhere, of framework messages sent to its
 * views and of the back key, against the stub server through PoliceApp helpers. The session tests
 * create a new user, log in to the home page and then end the session on the server. endSessions
 * does this by posting a logout form. The message tests send LSMsgCall codes to the top view or to
 * the private _loginView field. They then check orientation, the stored theme, the font and
 * restarts, with process exits captured by TestSupport.exitStatusOf.
 */
package quarador.phone.com.bjjt_jyb.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.alibaba.fastjson.JSONObject;
import com.quarador.android.Global;
import com.quarador.android.LFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.EnCryptDeCrypt;
import quarador.phone.com.bjjt_jyb.bindinginformation.PersonalInfoView;
import quarador.phone.com.bjjt_jyb.compensate.HomePageView;
import quarador.phone.com.bjjt_jyb.compensate.RegisterView;
import testsupport.TestSupport;

/** MainActivity's lost-session dialog, its framework messages and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aLostSessionIsRenewedFromTheDialog() throws Exception {
        JSONObject user = PoliceApp.newUser();
        PoliceApp.home(user.getString("userflag"), PoliceApp.PASSWORD);
        String token = PoliceApp.application().getToken();
        // Ending the user's sessions on the server leaves the app holding a token the server no
        // longer accepts.
        endSessions(user.getString("userflag"));
        // The server marks the ended token; the framework logs in again and broadcasts the lost session.
        PoliceApp.tap(R.id.ll_homepage_myaccident);
        TestSupport.waitFor(() -> PoliceApp.showing("您的账号已在其他设备登录，如非本人操作，请及时更改密码！"));
        // Tapping the dialog's relogin button must produce the success toast and a new token,
        // different from the old one, that the server accepts.
        assertEquals("重新登录成功", PoliceApp.toastAfter(() -> PoliceApp.tapInDialog("重新登录")));
        assertNotEquals(token, PoliceApp.application().getToken());
        assertTrue(PoliceApp.sessionValid(PoliceApp.application().getToken()));

        // With the renewed token, the same tap now opens PersonalInfoView instead of the
        // lost-session dialog.
        PoliceApp.tap(R.id.ll_homepage_myaccident);
        PoliceApp.top(PersonalInfoView.class);
    }

    @Test
    public void theExitMessageEndsTheAppAndItsSessionOnTheServer() throws Exception {
        JSONObject user = PoliceApp.newUser();
        ActivityController<MainActivity> main = PoliceApp.home(user.getString("userflag"), PoliceApp.PASSWORD);
        String token = PoliceApp.application().getToken();
        // Code -1 with "exit" sent to the top view must finish MainActivity.
        PoliceApp.top().LSMsgCall(-1, "exit");
        assertTrue(main.get().isFinishing());

        // The session has ended by the time the process exits.
        assertEquals(Integer.valueOf(0), TestSupport.exitStatusOf(() -> main.pause().stop().destroy()));
        assertFalse(PoliceApp.sessionValid(token));
    }

    @Test
    public void frameworkMessagesTurnTheScreenAndRestartForThemeAndFont() throws Exception {
        ActivityController<MainActivity> main = PoliceApp.launch();
        LFView login = PoliceApp.field(main.get(), "_loginView");
        // Code 1 with screenState "1" turns the screen to landscape. The same message with no
        // value leaves it in landscape.
        login.LSMsgCall(1, "screenState", "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.get().getRequestedOrientation());
        login.LSMsgCall(1, "screenState");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.get().getRequestedOrientation());

        // Code 2 with themeId "2" stores 2 under themeId in the framework's shared preferences and
        // finishes the activity. Destroying it exits with 0 and starts MainActivity again.
        login.LSMsgCall(2, "themeId", "2");
        assertTrue(main.get().isFinishing());
        assertEquals(2, main.get().getSharedPreferences(Global.getInstance().getSPName(), 0).getInt("themeId", 0));
        assertEquals(Integer.valueOf(0), TestSupport.exitStatusOf(() -> main.pause().stop().destroy()));
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // A fresh MainActivity built from the restart intent takes code 3 with fontId "1", which
        // sets the global font type to 1 and finishes this activity as well.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        LFView loginAgain = PoliceApp.field(again, "_loginView");
        loginAgain.LSMsgCall(3, "fontId", "1");
        assertEquals(1, Global.getInstance().getFontType());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theBackKeyClosesTheTopFormAndTwiceOnTheHomePageLeaves() throws Exception {
        MainActivity main = PoliceApp.launch().get();
        // The quick-register link puts RegisterView on top. Back then closes it and leaves no
        // form.
        main.findViewById(R.id.tv_login_fastregister).performClick();
        PoliceApp.top(RegisterView.class);
        main.onBackPressed();
        assertNull(PoliceApp.top());

        PoliceApp.login(main, PoliceApp.USER, PoliceApp.PASSWORD);
        PoliceApp.top(HomePageView.class);
        PoliceApp.tap(R.id.ll_homepage_myaccident);
        PoliceApp.top(PersonalInfoView.class);
        // On a form above the home page, back returns to HomePageView. On the home page, the first
        // back only shows the press-again toast and the second finishes the activity.
        main.onBackPressed();
        assertTrue(PoliceApp.top() instanceof HomePageView);
        assertEquals("再按一次退出程序", PoliceApp.toastAfter(main::onBackPressed));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void endSessions(String userflag) throws Exception {
        // The password is encrypted with EnCryptDeCrypt and then URL-encoded so it survives in the
        // form body. The form is sent to the stub server's RPC endpoint as URL-encoded UTF-8
        // bytes.
        String form = "method=logout&userflag=" + userflag + "&password="
                + java.net.URLEncoder.encode(EnCryptDeCrypt.getInstance().EnCrypt(PoliceApp.PASSWORD), "UTF-8");
        TestSupport.post("http://127.0.0.1:18090/LEAP/Service/RPC/RPC.DO", "application/x-www-form-urlencoded",
                form.getBytes(StandardCharsets.UTF_8));
    }
}
