/*
 * Calls KckpUtilModule through the Weex bridge of a page opened as FirstActivity opens it, and
 * checks what comes back to JavaScript. start opens a fresh page before each test and keeps its
 * LocationManager, whose shadow switches the GPS provider. isGpsOpen is called once with GPS off
 * and once on, both answers going to one Answers in call order. openGps is followed by a cancelled
 * settings result, which reaches a listener on the global quaradorWeexToActivityBack event.
 */
package quarador.phone.com.bjjt_jyb.moudle;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;
import com.solmera.app.WeexValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

import quarador.phone.com.bjjt_jyb.MyApplication;
import testsupport.TestSupport;

/** KckpUtilModule, through the bridge of a page started the way FirstActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class KckpUtilModuleTest {
    /**
     * Fresh per test from start; bridge calls go to its mWXSDKInstance.
     */
    private FirstQuaradorWeexActivity page;
    private LocationManager locationManager;

    @Before
    public void start() {
        page = WeexPages.startFromFirstActivity().get();
        locationManager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void isGpsOpenTellsWhetherTheGpsProviderIsOn() {
        Answers answers = new Answers();
        // Flipping the shadow's provider between the two calls gives false, then true.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        call(page.mWXSDKInstance, "KckpUtilModule", "isGpsOpen", answers);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        call(page.mWXSDKInstance, "KckpUtilModule", "isGpsOpen", answers);

        assertEquals(Arrays.asList(false, true), answers.values);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openGpsOpensTheLocationSettingsAndTheReturnReachesJs() {
        Answers back = new Answers();
        // The listener is registered before openGps so the returning event has somewhere to land.
        call(page.mWXSDKInstance, "globalEvent", "addEventListener", "quaradorWeexToActivityBack", back);

        call(page.mWXSDKInstance, "KckpUtilModule", "openGps");
        ShadowActivity.IntentForResult settings = TestSupport.nextStartedForResult(page);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // openGps starts the location settings for a result with request code 2048.
        assertEquals(2048, settings.requestCode);
        // A cancelled result with no data intent still produces an event for JavaScript.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // The event payload is a map whose code is WeexValue.FAIL_CODE after a cancel.
        assertEquals(WeexValue.FAIL_CODE, ((Map<String, Object>) back.last()).get("code"));
    }
}
