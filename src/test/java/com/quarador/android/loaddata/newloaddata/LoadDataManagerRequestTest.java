/*
 * Runs LoadDataManager4 and LoadDataManagerForWeex against a local stub HTTP server and records
 * which listener callbacks fire, and in what order. Form, multipart and raw JSON calls must end
 * with success then finished. An unreachable host, a missing upload file or an error status must
 * end with error then finished. A cancelled call must hear nothing at all. Some tests read
 * server-side state, such as a captcha text or a sent SMS code, through the stub's admin endpoints
 * to drive a call or confirm its effect.
 */
package com.quarador.android.loaddata.newloaddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadDataManagerRequestTest {

    /**
     * Base of the stub server; the callService methods take the base and the service path as
     * separate arguments.
     */
    private static final String SERVER = "http://127.0.0.1:18090";

    private Application app;

    /** What a listener heard, in order. */
    static class Heard implements LoadDataManagerFather.OnRequestCompleteListener {
        /**
         * Callback names in arrival order; tests compare the whole list, so a missing, extra or
         * repeated callback fails them.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Only onSuccess sets result and only onError sets type, so after an error result stays
         * null.
         */
        Object result;
        String key;
        LoadDataManagerFather.ResultType type;

        @Override
        public void onSuccess(String key, String serviceName, Object obj) {
            calls.add("success");
            this.key = key;
            result = obj;
        }

        @Override
        public void onError(String key, String serviceName, LoadDataManagerFather.ResultType type) {
            calls.add("error");
            this.type = type;
        }

        @Override
        public void onFinished(String key, String serviceName) {
            calls.add("finished");
        }

        /**
         * Polls for finished for up to 15 seconds, idling the main looper each round so that
         * callbacks posted to the main thread get run.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (!calls.contains("finished") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Fails with the message "no answer" when finished never came before the deadline.
            assertTrue("no answer", calls.contains("finished"));
        }
    }

    @Before
    public void setUp() {
        // The stub must be listening before any call is made.
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads a JSON answer from one of the stub's admin endpoints, outside the code under test, and
     * parses it into an EntityBean.
     */
    private static EntityBean admin(String pathAndQuery) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + pathAndQuery).openConnection();
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With the \A delimiter, next() returns the whole stream as a single token.
            return (EntityBean) JSONSerializer.getInstance().DeSerialize(s.useDelimiter("\\A").next(), EntityBean.class);
        }
    }

    @Test
    public void formCallSendsTheFieldsAndHandsTheParsedAnswerOn() throws Exception {
        Heard captcha = new Heard();
        // An empty EntityBean sends no fields; the captcha service answers with data holding an
        // image id and an image URL.
        LoadDataManager4.getInstance(app).callService("k1", SERVER, "kckphnapprest/appcodecreater", new EntityBean(), captcha);
        captcha.await();
        assertEquals(Arrays.asList("success", "finished"), captcha.calls);
        assertEquals("k1", captcha.key);
        EntityBean data = ((EntityBean) captcha.result).getBean("data");
        String imgid = data.getString("imgid");
        assertTrue(data.getString("img").startsWith("http://"));

        EntityBean fields = new EntityBean();
        fields.set("mobilephone", "13800000001");
        fields.set("imgid", imgid);
        // The matching captcha text is fetched from the stub by image id, so the code request
        // passes the captcha check.
        fields.set("imgcode", admin("/admin/captcha?imgid=" + imgid).getString("text"));
        Heard code = new Heard();
        // A null key is accepted; only the answer is checked here.
        LoadDataManager4.getInstance(app).callService(null, SERVER, "kckphnapprest/jjappgetforgetpwdcode", fields, code);
        code.await();
        // restate 1 marks a successful answer, and the stub's SMS record confirms that a code was
        // sent.
        assertEquals("1", ((EntityBean) code.result).getString("restate"));
        assertNotNull(admin("/admin/sms?phone=13800000001").getString("code"));
    }

    @Test
    public void multipartCallSendsFieldsAndFileWithProgress() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // 20000 zero bytes; only the size matters, for the progress check.
        Files.write(photo.toPath(), new byte[20000]);
        EntityBean fields = new EntityBean();
        fields.set("mobilephone", "123");
        final List<long[]> progress = new ArrayList<>();
        Heard heard = new Heard();
        // callService3 sends the fields plus the file under the part name imageurl and reports
        // upload progress to the listener.
        LoadDataManager4.getInstance(app).callService3("k4", SERVER, "kckphnapprest/jjappgetforgetpwdcode", fields,
                false, "imageurl", photo, "image/jpeg", new LoadDataManagerFather.OnuploadFileLishtener() {
                    @Override
                    public void onUpload(long current, long total) {
                        progress.add(new long[]{current, total});
                    }
                }, heard);
        heard.await();
        assertEquals(Arrays.asList("success", "finished"), heard.calls);
        // The stub rejects the phone number 123 with a message, yet the call still ends in
        // onSuccess: a parsed answer is a success whatever its content says.
        assertEquals("请输入正确的手机号", ((EntityBean) heard.result).getString("redes"));
        long[] last = progress.get(progress.size() - 1);
        // The last report's total is above the file's 20000 bytes, so it counts more than the
        // file, and current equals total once the upload is done.
        assertTrue(last[1] > 20000);
        assertEquals(last[1], last[0]);
    }

    @Test
    public void aFileCallWithoutItsFileGivesError() {
        File missing = new File(app.getCacheDir(), "missing.jpg");
        Heard heard = new Heard();
        LoadDataManager4.getInstance(app).callService3("k5", SERVER, "kckphnapprest/jjappgetforgetpwdcode", new EntityBean(),
                false, "imageurl", missing, "image/jpeg", null, heard);
        // There is no await here: error and finished are already recorded when callService3
        // returns, so a missing file is reported on the calling thread.
        assertEquals(Arrays.asList("error", "finished"), heard.calls);

        Heard weex = new Heard();
        // The Weex manager takes its fields as a JSON string but must fail in the same way.
        LoadDataManagerForWeex.getInstance(app).callService3("k6", SERVER, "kckphnapprest/jjappgetforgetpwdcode", "{}",
                false, "imageurl", missing, "image/jpeg", null, weex);
        assertEquals(Arrays.asList("error", "finished"), weex.calls);
    }

    @Test
    public void aCancelledCallIsNeverAnswered() throws Exception {
        Heard cancelled = new Heard();
        Heard weexCancelled = new Heard();
        Heard other = new Heard();
        // c1 and c2 are cancelled right after they start, before the server can answer.
        LoadDataManager4.getInstance(app).callService("c1", SERVER, "kckphnapprest/appcodecreater", new EntityBean(), cancelled);
        LoadDataManager4.getInstance(app).cancelRequest("c1");
        LoadDataManagerForWeex.getInstance(app).callService("c2", SERVER, "kckphnapprest/appcodecreater", "{}", weexCancelled);
        LoadDataManagerForWeex.getInstance(app).cancelRequest("c2");
        LoadDataManager4.getInstance(app).callService("c3", SERVER, "kckphnapprest/appcodecreater", new EntityBean(), other);
        // c3 calls the same service and is awaited; the sleep and the extra idle then give any
        // late callback for c1 or c2 a chance to show up.
        other.await();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.calls.isEmpty());
        assertTrue(weexCancelled.calls.isEmpty());
    }

    @Test
    public void unreachableServerGivesError() throws Exception {
        Heard heard = new Heard();
        // Nothing listens on port 1 of localhost, so the connection fails.
        LoadDataManager4.getInstance(app).callService("k2", "http://127.0.0.1:1", "kckphnapprest/appcodecreater", new EntityBean(), heard);
        heard.await();
        assertEquals(Arrays.asList("error", "finished"), heard.calls);
        // A connection failure is reported with ResultType.Failure.
        assertEquals(LoadDataManagerFather.ResultType.Failure, heard.type);
        assertNull(heard.result);
    }

    @Test
    public void weexCallHandsTheRawBodyOn() throws Exception {
        Heard heard = new Heard();
        // The Weex manager posts the JSON string as given and hands back the body text unparsed.
        LoadDataManagerForWeex.getInstance(app).callService("k3", SERVER, "kckphnapprest/jjappgetforgetpwdcode",
                "{\"mobilephone\":\"123\"}", heard);
        heard.await();
        assertEquals(Arrays.asList("success", "finished"), heard.calls);
        String body = (String) heard.result;
        EntityBean answer = (EntityBean) JSONSerializer.getInstance().DeSerialize(body, EntityBean.class);
        // The answer is restate 0 with a message about the phone number, and it is still delivered
        // through onSuccess.
        assertEquals("0", answer.getString("restate"));
        assertEquals("请输入正确的手机号", answer.getString("redes"));

        // an error status is an error, whatever its body
        Heard unknown = new Heard();
        // An unknown service gets an error status from the stub, which the Weex manager must
        // report as error.
        LoadDataManagerForWeex.getInstance(app).callService("k7", SERVER, "kckphnapprest/nosuchservice", "{}", unknown);
        unknown.await();
        assertEquals(Arrays.asList("error", "finished"), unknown.calls);
    }
}
