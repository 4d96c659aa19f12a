/*
 * Tests the HTTP API helper against the local stub server and against an address where nothing
 * listens. Each test passes a collecting callback and then waits on it. The test thread keeps
 * draining the main looper until onSuccess or onError has run. The login test checks the decoded
 * bean, and the failure test checks that only the error text arrives.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.os.Looper;
import android.text.TextUtils;

import com.quarador.LEAP.Base.Objects.EntityBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.Constant.URLConstant;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts with BaseApplication, whose Tinker delegate runs init(), so the settings resolve
 * to the stub server; ApiImpI posts there and hands back the whole answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiImpITest {

    /**
     * Fetched again before each test, so every test works on the Robolectric application of its
     * own run.
     */
    private BaseApplication application;

    @Before
    public void setUp() {
        // Runs before any request, because every call in this class expects the stub server to be
        // listening.
        StubServer.ensureStarted();
        application = (BaseApplication) RuntimeEnvironment.getApplication();
        // As MainActivity does on start
        application.setServerUrl(URLConstant.KCKPSERVERURL);
    }

    @Test
    public void loginReachesTheServerAndHandsBackItsAnswer() throws Exception {
        Answer answer = new Answer();
        // The password is sent in the encrypted form the server decrypts, not as plain text.
        String password = EnCryptDeCrypt.getInstance().EnCrypt("123456");
        ApiImpI.getInstance(application).login("jj0001", password, answer);
        // Without this wait the assertions would run before the asynchronous answer arrives and
        // would see null.
        answer.await();

        EntityBean result = (EntityBean) answer.success;
        // A restate of "1" marks the server's success answer; the token and the user flag sit
        // under data.
        assertEquals("1", result.getString("restate"));
        assertFalse(TextUtils.isEmpty(result.getBean("data").getString("token")));
        assertEquals("jj0001", result.getBean("data").getBean("userinfo").getString("userflag"));
    }

    @Test
    public void anUnreachableServerGivesAnErrorText() throws Exception {
        // Port 1 on the loopback address has no listener, so the request fails to connect instead
        // of reaching the stub.
        application.setServerUrl("http://127.0.0.1:1");
        Answer answer = new Answer();
        ApiImpI.getInstance(application).picCodeCreate(answer);
        answer.await();

        // onSuccess must not have run; onError must have given a non-empty text.
        assertNull(answer.success);
        assertNotNull(answer.error);
        assertFalse(answer.error.isEmpty());
    }

    /**
     * Records whichever callback runs and sets done, so await can tell an answer from a timeout.
     */
    private static class Answer implements ApiImpI.RequestCallBack {
        Object success;
        String error;
        boolean done;

        @Override
        public void onError(String error) {
            this.error = error;
            done = true;
        }

        @Override
        public void onSuccess(Object result) {
            success = result;
            done = true;
        }

        /**
         * Polls every 20 ms for at most 15000 ms and idles the main looper each round, so
         * callbacks posted there can run; the test fails with "no answer in time" if neither
         * callback came.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("no answer in time", true, done);
        }
    }
}
