/*
 * Logs in through the login screen against the stub server and checks what a successful or a
 * refused login leaves behind. A good login must bring HomePageView to the top. It must also store
 * a token, the login info and the user name in application state and preferences, with no password
 * saved. A wrong password must leave no form on top and no token. Blank user or password fields
 * must be refused with their own toasts.
 */
package quarador.phone.com.bjjt_jyb.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.widget.EditText;

import com.quarador.android.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.compensate.HomePageView;

/** The login screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HeNanLoginViewTest {

    @Test
    public void aRegisteredUserReachesTheHomePageWithTheLoginButNotThePasswordStored() throws Exception {
        MainActivity main = PoliceApp.launch().get();
        PoliceApp.login(main, PoliceApp.USER, PoliceApp.PASSWORD);

        PoliceApp.top(HomePageView.class);
        BaseApplication app = PoliceApp.application();
        // The token must be non-empty and must appear inside the saved login info preference,
        // which ties the stored state to this session.
        assertFalse(TextUtils.isEmpty(app.getToken()));
        assertEquals(PoliceApp.USER, app.getLoginInfo().getBean("userinfo").getString("userflag"));
        assertEquals(PoliceApp.USER, app.getKckpName());
        assertTrue(PrefUtils.getString(main, "loginInfo", "").contains(app.getToken()));
        assertEquals(PoliceApp.USER, PrefUtils.getString(main, "loginUserName", null));
        // A null here means the password key was never written to preferences.
        assertNull(PrefUtils.getString(main, "loginPassword", null));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() throws Exception {
        MainActivity main = PoliceApp.launch().get();
        // The toast text is the server's message for a bad password. With no form on top and no
        // token, the refused login left no session behind.
        assertEquals("用户名或密码错误", PoliceApp.toastAfter(() -> PoliceApp.login(main, PoliceApp.USER, "wrong")));
        assertNull(PoliceApp.top());
        assertNull(PoliceApp.application().getToken());

        ((EditText) main.findViewById(R.id.et_login1)).setText(" ");
        // A single space is enough to draw the empty-user-name toast, so whitespace alone counts
        // as empty.
        assertEquals("用户名不能为空", PoliceApp.toastAfter(main.findViewById(R.id.bt_login_ensure)::performClick));
        ((EditText) main.findViewById(R.id.et_login1)).setText(PoliceApp.USER);
        ((EditText) main.findViewById(R.id.et_login2)).setText("");
        // The user name is valid again, so only the empty password can draw this toast.
        assertEquals("密码不能为空", PoliceApp.toastAfter(main.findViewById(R.id.bt_login_ensure)::performClick));
    }
}
