/*
 * Tests the password reset reached from the login screen, using the captcha and the SMS code the
 * test server hands out. The main path types the phone, answers the form's captcha, requests the
 * code, reads it back from the server, sets a new password and logs in with it. The second test
 * shows that a phone with no account gets no code and the form stays on top.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static quarador.phone.com.bjjt_jyb.PoliceApp.tap;
import static quarador.phone.com.bjjt_jyb.PoliceApp.toastAfter;
import static quarador.phone.com.bjjt_jyb.PoliceApp.type;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;

/** A forgotten password reset from the login screen by captcha and SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordViewTest {

    @Test
    public void thePasswordIsResetByTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        // newUser gives the account whose phone the reset targets and whose userflag logs in
        // afterwards.
        JSONObject user = PoliceApp.newUser();
        String phone = user.getString("mobilephone");
        MainActivity main = PoliceApp.launch().get();
        ForgetPasswordView form = open(main);
        type(R.id.fpwd_et_phone, phone);
        // The captcha answer is read from the open form, so the form must be opened first.
        type(R.id.et_getvalidcode, PoliceApp.captcha(form));
        assertEquals("验证码已发送，请注意查收", toastAfter(() -> tap(R.id.fpwd_et_getcode)));
        type(R.id.fpwd_et_code, PoliceApp.sms(phone));
        type(R.id.fpwd_et_newpwd, "new789");
        type(R.id.fpwd_et_cnewphone, "new789");
        assertEquals("密码重置成功", toastAfter(() -> tap(R.id.fpwd_btn_confirm)));
        // A null top after the success toast means the form has closed.
        assertNull(PoliceApp.top());

        // Only the new password is tried at login.
        PoliceApp.login(main, user.getString("userflag"), "new789");
        PoliceApp.top(HomePageView.class);
    }

    @Test
    public void aPhoneWithoutAccountGetsNoCode() throws Exception {
        ForgetPasswordView form = open(PoliceApp.launch().get());
        type(R.id.fpwd_et_phone, PoliceApp.newPhone());
        type(R.id.et_getvalidcode, PoliceApp.captcha(form));
        assertEquals("该手机号未注册", toastAfter(() -> tap(R.id.fpwd_et_getcode)));
        // The refusal keeps the same form instance on top.
        assertSame(form, PoliceApp.top());
    }

    /**
     * Clicks iv_login_text1 on the main activity and expects ForgetPasswordView on top.
     */
    private static ForgetPasswordView open(MainActivity main) throws Exception {
        main.findViewById(R.id.iv_login_text1).performClick();
        return PoliceApp.top(ForgetPasswordView.class);
    }
}
