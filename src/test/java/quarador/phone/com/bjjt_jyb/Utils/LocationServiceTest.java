/*
 * Drives the location service that a login's home page starts, using a faked device position. The
 * test rebuilds the service from the intent the app started and waits until the stub server's user
 * record carries the position. Then it starts the service a second time and destroys it. It proves
 * that the first start's timer was cancelled by trying to schedule on that timer.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Timer;
import java.util.TimerTask;

import quarador.phone.com.bjjt_jyb.PoliceApp;
import testsupport.TestSupport;

/** The background location service the home page starts reports the device's position. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void theServiceReportsTheDevicesPositionToTheServerUntilItEnds() throws Exception {
        // A fresh user keeps the stored position from mixing with other tests.
        String user = PoliceApp.newUser().getString("userflag");
        PoliceApp.home(user, PoliceApp.PASSWORD);
        // The intent is reused below, so the service under test gets the same extras the app gave
        // it.
        Intent started = shadowOf(PoliceApp.application()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        // Set before the service is created, so the first report already carries these
        // coordinates.
        PoliceApp.locate(34.8, 114.31);
        // startCommand(0, 1) is the first start with start id 1; the second start below uses id 2.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        TestSupport.waitFor(() -> "114.31".equals(position(user).getString("maplon")));
        assertEquals("34.8", position(user).getString("maplat"));

        // Started again (a new login's home page): the service ends with no timer of either start left.
        Timer first = PoliceApp.field(service.get(), "timer");
        service.startCommand(0, 2);
        service.destroy();
        // Timer.schedule throws IllegalStateException on a cancelled timer, so reaching fail means
        // the first timer was still live.
        try {
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the first start's timer still runs");
        } catch (IllegalStateException cancelled) {
            // cancelled
        }
    }

    /**
     * Reads the user's record from the server's admin endpoint and rethrows any exception
     * unchecked.
     */
    private static JSONObject position(String user) {
        try {
            return PoliceApp.admin("/admin/user", "userflag", user);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
