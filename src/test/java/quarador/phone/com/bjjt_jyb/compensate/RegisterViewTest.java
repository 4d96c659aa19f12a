/*
 * Tests registration opened from the login screen against the test server. The main path needs its
 * steps in order: phone and captcha answer before the SMS code is requested, then name, the code
 * read back from the server, and the password twice; the new name then logs in. The other tests
 * show the server refusing a wrong captcha and a taken name, and the form refusing empty fields
 * and unequal passwords.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static quarador.phone.com.bjjt_jyb.PoliceApp.tap;
import static quarador.phone.com.bjjt_jyb.PoliceApp.toastAfter;
import static quarador.phone.com.bjjt_jyb.PoliceApp.type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.compensate.HomePageView;
import testsupport.TestSupport;

/** Registering from the login screen, with the captcha and the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterViewTest {

    @Test
    public void aNewUserRegistersAndLogsIn() throws Exception {
        MainActivity main = PoliceApp.launch().get();
        RegisterView form = open(main);
        // The nanoTime suffix gives a name unlikely to be taken already.
        String name = "r" + System.nanoTime();
        String phone = PoliceApp.newPhone();
        type(R.id.et_regiseter_text2, phone);
        type(R.id.et_getvalidcode, PoliceApp.captcha(form));
        // The code request needs the phone and captcha answer already typed.
        assertEquals("验证码已发送，请注意查收", toastAfter(() -> tap(R.id.register_tv_getcode)));
        type(R.id.et_regiseter_text1, name);
        type(R.id.et_regiseter_text3, PoliceApp.sms(phone));
        type(R.id.et_regiseter_text4, "abc123");
        type(R.id.et_regiseter_text5, "abc123");
        assertEquals("注册成功", toastAfter(() -> tap(R.id.bt_regiseter)));
        // Success closes the form.
        assertNull(PoliceApp.top());

        PoliceApp.login(main, name, "abc123");
        PoliceApp.top(HomePageView.class);
        // The logged-in user's stored phone is the one just registered, so the account is the new
        // one.
        assertEquals(phone, PoliceApp.application().getLoginInfo().getBean("userinfo").getString("mobilephone"));
    }

    @Test
    public void aWrongCaptchaGetsNoSmsCode() throws Exception {
        RegisterView form = open(PoliceApp.launch().get());
        String phone = PoliceApp.newPhone();
        type(R.id.et_regiseter_text2, phone);
        // The captcha is fetched, but its answer is set aside for a wrong one.
        PoliceApp.captcha(form);
        type(R.id.et_getvalidcode, "abcd");
        assertEquals("图形验证码错误", toastAfter(() -> tap(R.id.register_tv_getcode)));
        // PoliceApp.sms throws IOException when the server holds no code for the phone; a returned
        // code fails the test.
        try {
            PoliceApp.sms(phone);
            throw new AssertionError("a code was sent");
        } catch (IOException refused) {
            // the server has no code for the phone
        }
    }

    @Test
    public void aTakenUserNameIsRefusedAndTheFormStays() throws Exception {
        RegisterView form = open(PoliceApp.launch().get());
        String phone = PoliceApp.newPhone();
        type(R.id.et_regiseter_text2, phone);
        type(R.id.et_getvalidcode, PoliceApp.captcha(form));
        // This toast is not checked; only the taken name matters here.
        toastAfter(() -> tap(R.id.register_tv_getcode));
        // PoliceApp.USER names an existing account, so the server refuses it.
        type(R.id.et_regiseter_text1, PoliceApp.USER);
        type(R.id.et_regiseter_text3, PoliceApp.sms(phone));
        type(R.id.et_regiseter_text4, "abc123");
        type(R.id.et_regiseter_text5, "abc123");
        assertEquals("该用户名已被注册", toastAfter(() -> tap(R.id.bt_regiseter)));
        assertSame(form, PoliceApp.top());
    }

    @Test
    public void emptyFieldsAndUnequalPasswordsAreRefusedOnTheForm() throws Exception {
        open(PoliceApp.launch().get());
        // With every field empty, the name is the one reported.
        assertEquals("用户名为空", toastAfter(() -> tap(R.id.bt_regiseter)));
        type(R.id.et_regiseter_text1, "someone");
        type(R.id.et_regiseter_text2, PoliceApp.newPhone());
        type(R.id.et_regiseter_text3, "123456");
        type(R.id.et_regiseter_text4, "abc123");
        // With name, phone, code and password filled, the missing confirmation is reported.
        assertEquals("确认密码为空", toastAfter(() -> tap(R.id.bt_regiseter)));
        type(R.id.et_regiseter_text5, "abc124");
        // abc123 and abc124 differ in one character and are refused.
        assertEquals("两次输入的密码不一致", toastAfter(() -> tap(R.id.bt_regiseter)));
    }

    /**
     * Clicks tv_login_fastregister on the main activity and expects RegisterView on top.
     */
    private static RegisterView open(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_login_fastregister).performClick();
        return PoliceApp.top(RegisterView.class);
    }
}
