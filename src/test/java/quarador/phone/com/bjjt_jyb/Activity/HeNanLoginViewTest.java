package quarador.phone.com.bjjt_jyb.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.quarador.android.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.compensate.HomePageView;

/** P2: the login screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HeNanLoginViewTest {

    @Test
    public void aRegisteredUserReachesTheHomePageWithTheLoginStored() throws Exception {
        MainActivity main = PoliceApp.launch().get();
        PoliceApp.login(main, PoliceApp.USER, PoliceApp.PASSWORD);

        PoliceApp.top(HomePageView.class);
        BaseApplication app = PoliceApp.application();
        assertFalse(TextUtils.isEmpty(app.getToken()));
        assertEquals(PoliceApp.USER, app.getLoginInfo().getBean("userinfo").getString("userflag"));
        assertEquals(PoliceApp.USER, app.getKckpName());
        assertTrue(PrefUtils.getString(main, "loginInfo", "").contains(app.getToken()));
        assertEquals(PoliceApp.USER, PrefUtils.getString(main, "loginUserName", null));
    }
}
