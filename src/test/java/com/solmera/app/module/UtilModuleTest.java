/*
 * Drives the utility module from a page rebuilt for each test. It covers toasts, picture capture,
 * dialing, HTTP calls, global messages, version checks, page-stack closing, scanning, re-rendering
 * and resume callbacks. Calls that start other apps are answered by handing a built result to the
 * page through receiveResult, and calls to the stub server are awaited with TestSupport.waitFor.
 * Page-stack tests push further pages and compare WXApplication's list, which holds pages newest
 * first, while the kept controller lets a test drive the page's lifecycle.
 */
package com.solmera.app.module;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.solmera.app.WeexPages.call;
import static testsupport.TestSupport.decor;
import static testsupport.TestSupport.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.WXApplication;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;
import com.solmera.app.ui.QuaradorWeexDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class UtilModuleTest {
    /**
     * Fixed content written as a picked, shot or uploaded file, then compared with what comes
     * back.
     */
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    /**
     * Kept so the last test can pause, stop and restart the page.
     */
    private ActivityController<FirstQuaradorWeexActivity> controller;
    private FirstQuaradorWeexActivity page;

    @Before
    public void start() {
        controller = WeexPages.startFromFirstActivity();
        page = controller.get();
    }

    @Test
    public void showToastShowsTheMessage() {
        call(page.mWXSDKInstance, "UtilModule", "showToast", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoAsksForCameraAndStorageThenHandsBackThePicture() throws Exception {
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "UtilModule", "photo", answers);
        // The request must name CAMERA and then WRITE_EXTERNAL_STORAGE, in that order.
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        TestSupport.answerPermissions(page, true);

        ShadowActivity.IntentForResult pick = TestSupport.nextStartedForResult(page);
        // After the grant the module opens the album with ACTION_PICK rather than the camera.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(page.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(PICTURE);
        }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The one answer is JSONSerializer's serialization of the picked file's bytes, so the
        // module reads the whole file the returned URI points to.
        assertEquals(Arrays.asList(JSONSerializer.getInstance().Serialize(PICTURE)), answers.values);
    }

    @Test
    public void aRefusedPermissionShowsTheNoticeAndOpensNoAlbum() {
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "UtilModule", "photo1", answers);
        // Refusing the request must toast a notice to enable the permission, start nothing and
        // leave the callback unanswered.
        TestSupport.answerPermissions(page, false);

        assertEquals("请打开权限，保证功能正常使用。", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStartedForResult(page));
        assertTrue(answers.values.isEmpty());
    }

    @Test
    public void takeCameraHandsBackThePictureTheCameraWrote() throws Exception {
        // The permissions are granted up front, so takeCamera starts the capture intent without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "UtilModule", "takeCamera", "quarador.phone.com.bjjt_jyb.fileprovider", answers);

        ShadowActivity.IntentForResult shot = TestSupport.nextStartedForResult(page);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority passed from JS is the one used to build the EXTRA_OUTPUT URI shared with
        // the camera.
        assertEquals("quarador.phone.com.bjjt_jyb.fileprovider", output.getAuthority());
        // The camera writes the photo to the file the app shared with it.
        File photo = new File(page.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(PICTURE);
        }
        // The camera result carries no data, so the module must read the picture from the file it
        // shared through EXTRA_OUTPUT.
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList(JSONSerializer.getInstance().Serialize(PICTURE)), answers.values);
    }

    @Test
    public void callDialsTheNumberOnceAllowed() throws Exception {
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        // Installing an activity for ACTION_DIAL with a tel scheme gives the dial intent something
        // to resolve to.
        TestSupport.installActivity("com.example.dialer", "com.example.dialer.Dial", dial);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);

        call(page.mWXSDKInstance, "UtilModule", "call", "122");

        Intent started = TestSupport.nextStarted(page);
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // The number from JS becomes a tel: URI, "122" giving tel:122.
        assertEquals(Uri.parse("tel:122"), started.getData());
    }

    @Test
    public void getStatusHeightAnswersThePixelHeight() {
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "UtilModule", "getStatusHeight", answers);
        // Only a positive pixel height is checked, since the exact value depends on the emulated
        // display.
        assertTrue((Integer) answers.last() > 0);
    }

    @Test
    public void okhttpCallsReachTheServerWithAFormAndWithAFile() throws Exception {
        StubServer.ensureStarted();
        String rest = "http://127.0.0.1:18090/kckphnapprest";
        JSONObject account = new JSONObject();
        account.put("userflag", "jj0001");
        // The password goes through desPassword so the server sees it the way the app sends it.
        account.put("password", desPassword("123456"));
        Answers login = new Answers();

        // The leading 1 makes the module show a QuaradorWeexDialog while the request runs; it is
        // dismissed once the answer arrives.
        call(page.mWXSDKInstance, "UtilModule", "okhttpWithDialog", 1, rest, "jjapplogin", account.toJSONString(), login);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof QuaradorWeexDialog && waiting.isShowing());
        TestSupport.waitFor(() -> !login.values.isEmpty());
        assertFalse(waiting.isShowing());
        // The token from the login answer's data object authorizes the calls that follow.
        String token = JSON.parseObject((String) login.last()).getJSONObject("data").getString("token");

        Answers created = new Answers();
        call(page.mWXSDKInstance, "UtilModule", "okhttp", rest, "jjappkckpCreateAppCaseNo", "{\"token\":\"" + token + "\"}", created);
        TestSupport.waitFor(() -> !created.values.isEmpty());
        String caseNo = JSON.parseObject((String) created.last()).getJSONObject("data").getString("appcaseno");

        File photo = new File(page.getCacheDir(), "front.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(PICTURE);
        }
        JSONObject fields = new JSONObject();
        fields.put("token", token);
        fields.put("appcaseno", caseNo);
        fields.put("imagetype", "0");
        Answers uploaded = new Answers();
        // The arguments after the field JSON are the form part name, the file name sent and the
        // local path read.
        call(page.mWXSDKInstance, "UtilModule", "okhttpWithFile", rest, "hnkckpgetuploadfile", fields.toJSONString(),
                "imageurl", "front.jpg", photo.getPath(), uploaded);
        TestSupport.waitFor(() -> !uploaded.values.isEmpty());

        String stored = JSON.parseObject((String) uploaded.last()).getJSONObject("data").getString("imageurl");
        // Fetching the stored imageurl gives back exactly PICTURE, so the upload carried the file
        // unchanged.
        assertArrayEquals(PICTURE, TestSupport.fetch(stored));
    }

    /** The password as the app sends it to the server: DES/CBC with the app's key as key and IV, Base64. */
    private static String desPassword(String plain) throws Exception {
        byte[] key = "KEY_HERE".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The same byte array serves as both the DES key and the CBC IV.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
        // PKCS5 padding fills the six bytes of "123456" to one eight-byte block, so the Base64
        // result is twelve characters long.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void okhttpWithAMissingFileOrAnEmptyAddressAnswersNull() {
        Answers missing = new Answers();
        Answers noAddress = new Answers();

        call(page.mWXSDKInstance, "UtilModule", "okhttpWithFile", "http://127.0.0.1:18090/kckphnapprest", "hnkckpgetuploadfile",
                "{}", "imageurl", "none.jpg", new File(page.getCacheDir(), "none.jpg").getPath(), missing);
        call(page.mWXSDKInstance, "UtilModule", "okhttp", "", "jjapplogin", "{}", noAddress);

        // singletonList(null) shows each call answered once, with null rather than an error, for
        // the missing file and for the empty address.
        assertEquals(Collections.singletonList(null), missing.values);
        assertEquals(Collections.singletonList(null), noAddress.values);
    }

    @Test
    public void getInstanceIdAnswersThePagesId() {
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "UtilModule", "getInstanceId", answers);
        // The answer is a JSONObject whose id is the calling page's instance id.
        assertEquals(page.mWXSDKInstance.getInstanceId(), ((JSONObject) answers.last()).getString("id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendGlobalMessageReachesEveryOpenPageWithItsOwnId() {
        QuaradorWeexActivity detail = WeexPages.push("dist/views/Detail.js");
        Answers first = new Answers();
        Answers second = new Answers();
        call(page.mWXSDKInstance, "globalEvent", "addEventListener", "caseChanged", first);
        call(detail.mWXSDKInstance, "globalEvent", "addEventListener", "caseChanged", second);

        // Sent from detail, the message still reaches both pages, and each copy carries caseNo
        // from the JSON plus the id of the page receiving it.
        call(detail.mWXSDKInstance, "UtilModule", "sendGlobalMessage", "caseChanged", "{\"caseNo\":\"A100\"}");

        Map<String, Object> toFirst = (Map<String, Object>) first.last();
        Map<String, Object> toSecond = (Map<String, Object>) second.last();
        assertEquals("A100", toFirst.get("caseNo"));
        assertEquals(page.mWXSDKInstance.getInstanceId(), toFirst.get("id"));
        assertEquals("A100", toSecond.get("caseNo"));
        assertEquals(detail.mWXSDKInstance.getInstanceId(), toSecond.get("id"));
    }

    @Test
    public void checkAppVersionOffersTheNewerVersionAndAnswersWhenPutOff() throws Exception {
        // The stub server is told to report appversion 2 with upgrade 0, for which the check
        // offers an update; appversion 1 in the next test does not.
        TestSupport.admin("/admin/version?appname=HNJT_JJAPP_Android&appversion=2&upgrade=0", "apk".getBytes());
        Answers answers = new Answers();

        call(page.mWXSDKInstance, "UtilModule", "checkAppVersion", answers);
        // The offer appears only after the server answers, so the test waits for a dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(findText(decor(offer), "有新版本，请及时更新。"));
        // Putting the update off with 取消 answers the callback with a single up-to-date message.
        findText(decor(offer), "取消").performClick();
        TestSupport.waitFor(() -> !answers.values.isEmpty());

        assertEquals(Arrays.asList("您已是最新版本"), answers.values);
    }

    @Test
    public void checkAppVersionOnlyToastsWhenUpToDate() throws Exception {
        TestSupport.admin("/admin/version?appname=HNJT_JJAPP_Android&appversion=1&upgrade=0", "apk".getBytes());
        Answers answers = new Answers();

        call(page.mWXSDKInstance, "UtilModule", "checkAppVersion", answers);
        TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // An up-to-date check only toasts and never answers the callback.
        assertTrue(answers.values.isEmpty());
    }

    @Test
    public void popWithNumClosesThatManyPagesFromTheTop() {
        QuaradorWeexActivity second = WeexPages.push("dist/views/B.js");
        QuaradorWeexActivity third = WeexPages.push("dist/views/C.js");

        // Asking to close 4 pages when only 3 are open closes none, so the list keeps all 3.
        call(third.mWXSDKInstance, "UtilModule", "popWithNum", 4);
        assertEquals(3, WXApplication.getInstance().getLists().size());

        // Closing 2 from the top finishes third and second and leaves the first page alone in the
        // list.
        call(third.mWXSDKInstance, "UtilModule", "popWithNum", 2);
        assertTrue(third.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(page.isFinishing());
        assertEquals(Arrays.asList(page), WXApplication.getInstance().getLists());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void popWithNum2ClosesPagesBelowTheTopWhileOneStaysUnder() {
        QuaradorWeexActivity second = WeexPages.push("dist/views/B.js");
        QuaradorWeexActivity third = WeexPages.push("dist/views/C.js");
        Answers refused = new Answers();
        Answers done = new Answers();

        // Three pages are open, so closing 2 below the top would leave none under it, and it is
        // refused with result "0".
        call(third.mWXSDKInstance, "UtilModule", "popWithNum2", 2, refused);
        // Closing 1 below the top finishes second, keeps page under third, and answers result "1".
        call(third.mWXSDKInstance, "UtilModule", "popWithNum2", 1, done);

        assertEquals("0", ((Map<String, String>) refused.last()).get("result"));
        assertEquals("1", ((Map<String, String>) done.last()).get("result"));
        assertTrue(second.isFinishing());
        assertFalse(third.isFinishing());
        assertEquals(Arrays.asList(third, page), WXApplication.getInstance().getLists());
    }

    @Test
    public void popWithInstanceIdClosesThatPage() {
        QuaradorWeexActivity second = WeexPages.push("dist/views/B.js");
        QuaradorWeexActivity third = WeexPages.push("dist/views/C.js");

        // The page to close is picked by instance id, so a page below the top can be closed from
        // another page.
        call(third.mWXSDKInstance, "UtilModule", "popWithInstanceId", second.mWXSDKInstance.getInstanceId());

        assertTrue(second.isFinishing());
        assertEquals(Arrays.asList(third, page), WXApplication.getInstance().getLists());
    }

    @Test
    public void startScanHandsBackWhatTheScannerRead() throws Exception {
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        // Installing an activity for the scanner's SCAN action gives startScan's intent something
        // to resolve to.
        TestSupport.installActivity("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity", scan);
        Answers answers = new Answers();

        call(page.mWXSDKInstance, "UtilModule", "startScan", answers);
        ShadowActivity.IntentForResult scanner = TestSupport.nextStartedForResult(page);
        shadowOf(page).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "HN2024001").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));

        // Only the SCAN_RESULT text is handed back, not the format extra.
        assertEquals(Arrays.asList("HN2024001"), answers.values);
    }

    @Test
    public void refreshWeexRendersThePageAgainFromTheLocalBundle() {
        String before = page.mWXSDKInstance.getInstanceId();

        call(page.mWXSDKInstance, "UtilModule", "refreshWeex");

        // A new instance id shows the page was rendered again as a new instance.
        assertNotEquals(before, page.mWXSDKInstance.getInstanceId());
        String bundle = page.getIntent().getStringExtra("bundleUrl");
        // The bundle is loaded from the file URI of the bundleUrl extra resolved under the
        // external Weex folder.
        assertEquals(Uri.fromFile(new File(page.getExternalFilesDir("Weex"), bundle)).toString(),
                page.mWXSDKInstance.getBundleUrl());
    }

    @Test
    public void aRegisteredCallBackHearsEachReturnToThePageUntilUnregistered() {
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "UtilModule", "registerCallBack", answers);

        // Each pause, stop, restart, start and resume cycle is one return to the page and answers
        // an empty string. Two cycles before unregistering give two answers, and the cycle after
        // it gives none.
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        call(page.mWXSDKInstance, "UtilModule", "unRegisterCallBack");
        controller.pause().stop().restart().start().resume();

        assertEquals(Arrays.asList("", ""), answers.values);
    }
}
