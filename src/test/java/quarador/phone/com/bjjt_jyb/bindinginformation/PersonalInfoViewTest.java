/*
 * Exercises the personal page reached from the home page's tile, with a fresh user per test where
 * data changes. The tests cover the paged list of recommended plates, the phone change confirmed
 * by captcha and SMS, and the password change that ends the session. They also open the QR code
 * and version screens. Results are checked on screen and in the application's cached login info.
 * The stub server's admin records and session check confirm the server side.
 */
package quarador.phone.com.bjjt_jyb.bindinginformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static quarador.phone.com.bjjt_jyb.PoliceApp.tap;
import static quarador.phone.com.bjjt_jyb.PoliceApp.toastAfter;
import static quarador.phone.com.bjjt_jyb.PoliceApp.type;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.compensate.HomePageView;
import quarador.phone.com.bjjt_jyb.compensate.QRCodeView;
import testsupport.TestSupport;

/** The personal page from the home tile. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoViewTest {

    @Test
    public void theRecommendationsAreListedAPageAtATime() throws Exception {
        String user = PoliceApp.newUser().getString("userflag");
        // 21 plates, one more than a page holds; index 7 formats as 豫A00007, so every plate is
        // distinct.
        String[] plates = new String[21];
        for (int i = 0; i < plates.length; i++) {
            plates[i] = String.format("豫A%05d", i);
        }
        PoliceApp.newCase(PoliceApp.token(user, PoliceApp.PASSWORD), plates);
        open(user);
        // The tile shows the number of plates created above.
        assertEquals("21人", text(R.id.tv_wdtj));
        assertEquals(user, text(R.id.pinfo_tv_name));

        tap(R.id.wdtj);
        MyCarView list = PoliceApp.top(MyCarView.class);
        // The adapter's backing list, read through reflection; the first load must fill exactly 20
        // rows.
        List<?> rows = PoliceApp.field(list, "beanArrayList");
        TestSupport.waitFor(() -> rows.size() == 20);
        RecyclerView recycler = PoliceApp.view(R.id.rv_mycar);
        // Scrolling to the last row loads the next page, which holds the 21st row, and the toast
        // says nothing more is left.
        assertEquals("已经加载完毕", toastAfter(() -> recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1)));
        assertEquals(21, rows.size());
    }

    @Test
    public void aNewPhoneIsConfirmedBySmsAndShown() throws Exception {
        JSONObject user = PoliceApp.newUser();
        open(user.getString("userflag"));
        tap(R.id.pinfo_layout_modifyphone);
        ModifyPhoneView form = PoliceApp.top(ModifyPhoneView.class);
        String phone = PoliceApp.newPhone();
        type(R.id.mphone_et_newphone, phone);
        // The captcha must be filled in before the SMS code request is accepted.
        type(R.id.et_getvalidcode, PoliceApp.captcha(form));
        assertEquals("验证码已发送，请注意查收", toastAfter(() -> tap(R.id.mphone_tv_getcode)));
        // The stub server hands back the SMS code it issued for this number.
        type(R.id.mphone_et_code, PoliceApp.sms(phone));
        assertEquals("手机号修改成功", toastAfter(() -> tap(R.id.mphone_btn_modify)));

        // After success the form closes back to the personal page, and the new number shows in
        // three places.
        PoliceApp.top(PersonalInfoView.class);
        assertEquals(phone, text(R.id.pinfo_tv_phone));
        assertEquals(phone, PoliceApp.application().getLoginInfo().getBean("userinfo").getString("mobilephone"));
        assertEquals(phone, PoliceApp.admin("/admin/user", "userflag", user.getString("userflag")).getString("mobilephone"));
    }

    @Test
    public void aNewPasswordEndsTheSessionAndLogsInAgain() throws Exception {
        String user = PoliceApp.newUser().getString("userflag");
        MainActivity main = open(user);
        // Saved before the change, so the old token can be checked on the server afterwards.
        String token = PoliceApp.application().getToken();
        tap(R.id.pinfo_layout_pwd);
        PoliceApp.top(ModifyPwdView.class);
        // A wrong current password is rejected first, and the same form is then reused with the
        // right one.
        type(R.id.mpwd_et_oldpwd, "not it");
        type(R.id.mpwd_et_newpwd, "fresh321");
        assertEquals("当前密码输入不正确", toastAfter(() -> tap(R.id.mpwd_btn_confirm)));
        type(R.id.mpwd_et_oldpwd, PoliceApp.PASSWORD);
        assertEquals("密码修改成功，请重新登录", toastAfter(() -> tap(R.id.mpwd_btn_confirm)));

        // No screen is left on top, the app holds no token, and the old token is no longer valid
        // on the server.
        assertNull(PoliceApp.top());
        assertNull(PoliceApp.application().getToken());
        assertFalse(PoliceApp.sessionValid(token));
        // The login screen accepts the new password and opens the home page again.
        PoliceApp.login(main, user, "fresh321");
        PoliceApp.top(HomePageView.class);
    }

    @Test
    public void theQrCodeAndTheVersionOpenFromThePage() throws Exception {
        // The shared fixed user is enough, because nothing here changes the user's data.
        open(PoliceApp.USER);
        assertEquals("1.0", text(R.id.tv_banbennum));
        tap(R.id.tv_register);
        PoliceApp.top(QRCodeView.class);
        // The confirm button is hidden on the QR code screen when it is opened from this page.
        assertEquals(View.GONE, PoliceApp.view(R.id.bt_qrcodesure).getVisibility());
        tap(R.id.hn_btn_back);

        PoliceApp.top(PersonalInfoView.class);
        tap(R.id.pinfo_layout_version);
        PoliceApp.top(VersionView.class);
        assertEquals("1.0", text(R.id.version_tv));
    }

    /** The user's home page, then the personal page from its tile. */
    private static MainActivity open(String user) throws Exception {
        // Logs in, taps the home tile and waits until the personal page is on top, then returns
        // the activity for later steps.
        MainActivity main = PoliceApp.home(user, PoliceApp.PASSWORD).get();
        tap(R.id.ll_homepage_myaccident);
        PoliceApp.top(PersonalInfoView.class);
        return main;
    }

    /**
     * The text of the view with that id on the current screen.
     */
    private static String text(int id) throws Exception {
        return ((TextView) PoliceApp.view(id)).getText().toString();
    }
}
