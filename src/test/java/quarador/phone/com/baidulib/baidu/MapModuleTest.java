/*
 * Exercises MapModule through the bridge of a page started the way FirstActivity starts it,
 * covering location lookups, navigation and nearby-place searches. Before each test, start() makes
 * a fresh page and turns on the GPS provider of its location service. Values sent back to script
 * are collected by an Answers instance, while started intents, dialogs and toasts are read from
 * Robolectric's shadows. installMapApp makes a map app visible by registering an activity that
 * handles view intents for one URI scheme.
 */
package quarador.phone.com.baidulib.baidu;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import quarador.phone.com.bjjt_jyb.MyApplication;
import testsupport.TestSupport;

/** MapModule, through the bridge of a page started the way FirstActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MapModuleTest {
    private FirstQuaradorWeexActivity page;
    private LocationManager locationManager;

    @Before
    public void start() {
        page = WeexPages.startFromFirstActivity().get();
        locationManager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        // With the provider always on, each test only has to decide whether a last known fix
        // exists and whether permissions are granted.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getLocationInfoAsksForLocationThenHandsBackTheFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.7466);
        fix.setLongitude(113.6253);
        fix.setTime(System.currentTimeMillis());
        // This stored fix, stamped with the current time, is what the assertions below expect to
        // come back as strings.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Answers answers = new Answers();

        call(page.mWXSDKInstance, "MapModule", "getLocationInfo", answers);
        // The module must ask for fine and then coarse location before it reads a fix. The array
        // comparison also checks that order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // Granting the request and then idling the main looper lets the module's result reach
        // script through the Answers callback.
        TestSupport.answerPermissions(page, true);
        ShadowLooper.idleMainLooper();

        // The last answer is a string map. The coordinates come back as set, for example 34.7466
        // as "34.7466". The address keys must be present, but their values are not checked.
        Map<String, String> info = (Map<String, String>) answers.last();
        assertEquals("34.7466", info.get("lat"));
        assertEquals("113.6253", info.get("lon"));
        assertTrue(info.keySet().containsAll(Arrays.asList("province", "city", "address")));
    }

    @Test
    public void withoutAFixJsGetsAnEmptyMapAndTheUserIsTold() {
        // Permissions are granted up front, so no request is needed. No last known location is
        // set, so the lookup has no fix to report.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Answers answers = new Answers();

        call(page.mWXSDKInstance, "MapModule", "getLocationInfo", answers);
        ShadowLooper.idleMainLooper();

        // Script gets exactly one answer, an empty map, and the user sees the location-failure
        // toast.
        assertEquals(Collections.singletonList(Collections.emptyMap()), answers.values);
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startNavigationOpensTheOneMapAppInstalledOrLetsTheUserChoose() throws Exception {
        // With one map app installed, the module opens it directly, using a navigation URI that
        // carries the coordinates.
        installMapApp("com.baidu.BaiduMap", "baidumap");

        call(page.mWXSDKInstance, "MapModule", "startNavigation", "34.7466", "113.6253", "郑州市交警支队");
        assertEquals(Uri.parse("baidumap://map/navi?location=34.7466,113.6253"), TestSupport.nextStarted(page).getData());

        // A second installed map app gives two candidates, so the module shows SelectMapDialog
        // instead of starting anything. Clicking the second app's entry starts an intent bound to
        // that app's package. Its URI carries the destination name URI-encoded and the coordinates
        // as lat and lon.
        installMapApp("com.autonavi.minimap", "androidamap");
        call(page.mWXSDKInstance, "MapModule", "startNavigation", "34.7466", "113.6253", "郑州市交警支队");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof SelectMapDialog && choice.isShowing());
        TestSupport.findText(TestSupport.decor(choice), "高德地图").performClick();

        Intent gaode = TestSupport.nextStarted(page);
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        assertEquals("androidamap://navi?sourceApplication=" + Uri.encode("郑州市交警支队") + "&lat=34.7466&lon=113.6253&dev=0",
                gaode.getDataString());
    }

    @Test
    public void withNoMapAppNavigationTellsTheUserAndOpensNothing() {
        // No map app is installed, so the only visible result is a toast and no intent is started.
        call(page.mWXSDKInstance, "MapModule", "startNavigation", "34.7466", "113.6253", "郑州市交警支队");

        assertEquals("您的手机未安装百度或高德地图，无法为您导航", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(page));
    }

    @Test
    public void startPoiNearbySearchOpensTheBaiduMapAppOrOffersToInstallIt() throws Exception {
        // Without the search app, the module shows an install prompt and starts nothing. The
        // prompt is dismissed before the second call. Once the app is installed, the same call
        // starts an intent.
        call(page.mWXSDKInstance, "MapModule", "startPoiNearbySearch", "加油站", "34.7466", "113.6253", "2000", null);
        Dialog install = ShadowDialog.getLatestDialog();
        assertNotNull(TestSupport.findText(TestSupport.decor(install), "您尚未安装百度地图app或app版本过低，点击确认安装？"));
        assertNull(TestSupport.nextStarted(page));
        install.dismiss();

        installMapApp("com.baidu.BaiduMap", "baidumap");
        call(page.mWXSDKInstance, "MapModule", "startPoiNearbySearch", "加油站", "34.7466", "113.6253", "2000", null);
        assertNotNull(TestSupport.nextStarted(page));
    }

    /** A map app that opens its own scheme's addresses. */
    private static void installMapApp(String packageName, String scheme) throws Exception {
        // The filter matches ACTION_VIEW intents in the default category whose data uses the given
        // scheme, so an implicit view intent with that scheme resolves to the installed activity.
        // The activity's name is the package name plus .MapActivity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        TestSupport.installActivity(packageName, packageName + ".MapActivity", filter);
    }
}
