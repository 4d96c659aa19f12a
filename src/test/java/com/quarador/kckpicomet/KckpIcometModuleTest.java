/*
 * Drives KckpIcometModule through a Weex page started the way the app's first activity starts it,
 * against a stub back office. A case is created first: the test logs in and calls the REST
 * services through UtilModule. Then startIcomet subscribes with that case number and
 * getIcometBackJson registers one JS callback. Each push that the admin endpoint triggers must
 * reach that callback as a JSON message, in order, until stopIcomet ends the subscription. Answers
 * from the network are awaited, since they arrive after the bridge call returns.
 */
package com.quarador.kckpicomet;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import quarador.phone.com.bjjt_jyb.MyApplication;
import testsupport.TestSupport;

/** KckpIcometModule, through the bridge of a page started the way FirstActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class KckpIcometModuleTest {
    /**
     * Base of the REST services; UtilModule.okhttp receives it and the service name as separate
     * arguments.
     */
    private static final String REST = "http://127.0.0.1:18090/kckphnapprest";

    @Test
    public void theMessagesPushedOnTheCaseChannelReachJsUntilStopped() throws Exception {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        String caseNo = newCase(page);

        Answers connected = new Answers();
        // startIcomet answers once, with true, when connected for the case number.
        call(page.mWXSDKInstance, "KckpIcometModule", "startIcomet", caseNo, connected);
        TestSupport.waitFor(() -> !connected.values.isEmpty());
        assertEquals(Arrays.asList(true), connected.values);

        Answers pushed = new Answers();
        // getIcometBackJson keeps its callback for every later message, so one Answers collects
        // them all.
        call(page.mWXSDKInstance, "KckpIcometModule", "getIcometBackJson", caseNo, pushed);
        // The police handle the case on the spot: the back office pushes message type 7.
        TestSupport.admin("/admin/cancel?appcaseno=" + caseNo + "&casestate=0", new byte[0]);
        TestSupport.waitFor(() -> !pushed.values.isEmpty());
        // Each message is a JSON string holding msgtype and a msgdata object.
        JSONObject message = JSON.parseObject((String) pushed.last());
        assertEquals("7", message.getString("msgtype"));
        assertEquals("0", message.getJSONObject("msgdata").getString("casestate"));
        // Then they cancel it: the next message reaches the same JS function.
        TestSupport.admin("/admin/cancel?appcaseno=" + caseNo + "&casestate=1", new byte[0]);
        // Waiting for exactly two values shows that the callback stays registered after the first
        // message instead of being used once.
        TestSupport.waitFor(() -> pushed.values.size() == 2);
        assertEquals("1", JSON.parseObject((String) pushed.last()).getJSONObject("msgdata").getString("casestate"));

        Answers stopped = new Answers();
        // stopIcomet answers before the call returns, so true is checked without waiting.
        call(page.mWXSDKInstance, "KckpIcometModule", "stopIcomet", stopped);
        assertEquals(Arrays.asList(true), stopped.values);
    }

    /** A new case of the starting account, made through the page's UtilModule as the JS pages do. */
    private static String newCase(FirstQuaradorWeexActivity page) throws Exception {
        // Registers the account and password with the stub before the login.
        TestSupport.admin("/admin/user?userflag=jj0001&password=123456", new byte[0]);
        JSONObject account = new JSONObject();
        account.put("userflag", "jj0001");
        // The password goes over the wire encrypted in the form the server decrypts, not as plain
        // text.
        account.put("password", serverPassword("123456"));
        Answers login = new Answers();
        call(page.mWXSDKInstance, "UtilModule", "okhttp", REST, "jjapplogin", account.toJSONString(), login);
        TestSupport.waitFor(() -> !login.values.isEmpty());
        // The login answer's data holds the token that authorises creating a case.
        String token = JSON.parseObject((String) login.last()).getJSONObject("data").getString("token");

        Answers created = new Answers();
        call(page.mWXSDKInstance, "UtilModule", "okhttp", REST, "jjappkckpCreateAppCaseNo", "{\"token\":\"" + token + "\"}", created);
        TestSupport.waitFor(() -> !created.values.isEmpty());
        // The new case number is what startIcomet and getIcometBackJson are called with.
        return JSON.parseObject((String) created.last()).getJSONObject("data").getString("appcaseno");
    }

    /** The password as the server takes it: DES/CBC with the app's login key as key and IV, Base64. */
    private static String serverPassword(String plain) throws Exception {
        // The same bytes serve as DES key and IV, and DES needs both to be 8 bytes long.
        byte[] key = "KEY_HERE".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
        // PKCS5 padding fills the 6-byte password to one 8-byte block, so the Base64 text is 12
        // characters long.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
