/*
 * Exercises the home page after login: what the location fix and the server fill in, the GPS-off
 * detour through OpenGpsView and the system settings, a fix without an address, and logging out.
 * Server state is arranged first through PoliceApp and the admin endpoints, and the location is
 * driven through PoliceApp.locate, gpsOff and the shadowed geocoder. The notices are server state
 * shared with other tests, so the first test clears them again in a finally block, whatever the
 * login does.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.quarador.android.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.util.Collections;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import testsupport.TestSupport;

/** The home page: area and address from the fix, case count and notices, GPS off, log out. */
@RunWith(RobolectricTestRunner.class)
public class HomePageViewTest {

    @Test
    public void theFixGivesAreaAndAddressAndTheServerTheCaseCountAndNotices() throws Exception {
        JSONObject user = PoliceApp.newUser();
        // One case for the new user makes the home page's case count 1.
        PoliceApp.newCase(PoliceApp.token(user.getString("userflag"), PoliceApp.PASSWORD));
        // The notice is set before home opens, so the page's request finds it.
        notices("文化路施工，请绕行");
        try {
            PoliceApp.home(user.getString("userflag"), PoliceApp.PASSWORD);
        } finally {
            // An empty list in the finally block keeps this notice off other tests' home pages.
            notices("");
        }

        BaseApplication app = PoliceApp.application();
        // Area id and address come from the fix at PoliceApp.LATITUDE and LONGITUDE; the
        // application keeps the coordinates as strings.
        assertEquals("410100", app.getAreaid());
        assertEquals("河南省郑州市", app.getAddress());
        assertEquals(String.valueOf(PoliceApp.LATITUDE), app.getLatitude());
        assertEquals(String.valueOf(PoliceApp.LONGITUDE), app.getLongitude());
        assertEquals("1", ((TextView) PoliceApp.view(R.id.tv_home_text_3)).getText().toString());
        assertEquals(View.VISIBLE, PoliceApp.view(R.id.ll_guangbo).getVisibility());
        // Checked with startsWith, so text after the notice does not fail the test.
        assertTrue(((TextView) PoliceApp.view(R.id.tv_guangbo)).getText().toString().startsWith("文化路施工，请绕行"));
    }

    @Test
    public void withGpsOffATileAsksToTurnItOnAndComesBackHome() throws Exception {
        MainActivity main = PoliceApp.home().get();
        // With GPS off, the compensate tile opens OpenGpsView.
        PoliceApp.gpsOff();
        PoliceApp.tap(R.id.ll_homepage_entercompensate);
        PoliceApp.top(OpenGpsView.class);

        PoliceApp.tap(R.id.bt_opengps);
        // The button starts the location settings for a result, taken here from the shadow.
        ShadowActivity.IntentForResult settings = TestSupport.nextStartedForResult(main);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The fix is set before the result is delivered; with it, even a cancelled result brings
        // back the home page.
        PoliceApp.locate(PoliceApp.LATITUDE, PoliceApp.LONGITUDE);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
        PoliceApp.top(HomePageView.class);
    }

    @Test
    public void aFixWithoutCityCodeAsksForThePermissionAndLeavingStopsTheLocation() throws Exception {
        MainActivity main = PoliceApp.launch().get();
        PoliceApp.login(main, PoliceApp.USER, PoliceApp.PASSWORD);
        // Reads the home page's mLocationClient field, and below that the client's geocoder field.
        LocationClient client = PoliceApp.field(PoliceApp.top(), "mLocationClient");
        // The device's geocoder finds no address for the fix.
        shadowOf((Geocoder) PoliceApp.field(client, "geocoder")).setFromLocation(Collections.emptyList());
        // Without an address the page asks for the location permission and drops the locating
        // text.
        TestSupport.waitFor(() -> PoliceApp.showing("请打开权限管理，授权定位所在城市"));
        assertFalse(PoliceApp.showing("获取位置中..."));

        // The tile locates again; logging out before the fix stops the location.
        PoliceApp.tap(R.id.ll_homepage_entercompensate);
        // Tapping the tile starts locating again and shows the locating text.
        assertTrue(PoliceApp.showing("获取位置中..."));
        PoliceApp.tap(R.id.hn_btn_back);
        PoliceApp.tapInDialog("确定");
        // Confirming logout while the fix is pending stops the location client.
        assertFalse(client.isStarted());
    }

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        MainActivity main = PoliceApp.home().get();
        // The back button on home logs out, asking first in a dialog.
        PoliceApp.tap(R.id.hn_btn_back);
        assertTrue(PoliceApp.showing("是否退出当前账号"));
        assertEquals("退出登录成功", PoliceApp.toastAfter(() -> PoliceApp.tapInDialog("确定")));

        // Logout leaves no activity on top, clears the token and removes both stored login info
        // and password.
        assertNull(PoliceApp.top());
        assertNull(PoliceApp.application().getToken());
        assertNull(PrefUtils.getString(main, "loginInfo", null));
        assertNull(PrefUtils.getString(main, "loginPassword", null));
    }

    /** The notices the server gives the home page (an answer that is a list). */
    private static void notices(String remarks) throws Exception {
        // The remarks go URL-encoded in the query, so Chinese text and punctuation reach the
        // server intact.
        TestSupport.admin("/admin/notices?remarks=" + URLEncoder.encode(remarks, "UTF-8"));
    }
}
