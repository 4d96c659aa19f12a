/*
 * Drives the signature module end to end from a Weex page. JS calls startSignature, and the pad
 * activity is built from the intent the page started for result. The pad is signed with synthetic
 * touches and confirmed, and its result is handed back to the page so the global event listener
 * receives the saved path. A second case replaces the signature folder with a plain file so that
 * saving fails. Both cases click signature_rl before taking child 0 of signatureview as the pad
 * view that sign strokes.
 */
package com.quarador.signature;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quarador.kckpsignature.R;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;
import com.solmera.app.WeexValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import quarador.phone.com.bjjt_jyb.MyApplication;
import testsupport.TestSupport;

/** KckpSignatureModule, through the bridge of a page started the way FirstActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class KckpSignatureModuleTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aSignatureDrawnOnThePadReachesJsAsAFileAndItsBytes() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        Answers back = new Answers();
        // back only records events fired after it is registered, so it must be added before
        // startSignature for the result forwarded at receiveResult to reach it.
        call(page.mWXSDKInstance, "globalEvent", "addEventListener", "quaradorWeexToActivityBack", back);

        call(page.mWXSDKInstance, "KckpSignatureModule", "startSignature");
        ShadowActivity.IntentForResult started = TestSupport.nextStartedForResult(page);
        // The module starts the pad with request code 2048, and receiveResult below reuses
        // started.intent so the result is matched to this request.
        assertEquals(2048, started.requestCode);
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, started.intent).setup().get();

        // Confirming before any stroke must only toast a request to sign first; isFinishing
        // staying false shows the pad was not closed with an empty result.
        pad.findViewById(R.id.signature_btn2).performClick();
        assertEquals("请签名后再点击确定", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());

        pad.findViewById(R.id.signature_rl).performClick();
        // signatureview holds the drawing view as its first child, and the later cast to
        // SignatureActivity.PaintView depends on that position.
        View padView = ((ViewGroup) pad.findViewById(R.id.signatureview)).getChildAt(0);
        // The window grows: the pad is laid out larger than its drawing, and the user signs on it.
        padView.layout(0, 0, 1200, 1200);
        // After the relayout the cached bitmap must still be usable, because the strokes in sign
        // draw into it.
        assertFalse(((SignatureActivity.PaintView) padView).getCachebBitmap().isRecycled());
        sign(padView);
        pad.findViewById(R.id.signature_btn2).performClick();

        // A successful save finishes the pad with RESULT_OK and a non-empty file whose parent is
        // the directory SignatureUtils.getDir gives for "KCKP".
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        String path = shadowOf(pad).getResultIntent().getStringExtra("signaturePath");
        assertTrue(new File(path).length() > 0);
        assertEquals(new File(SignatureUtils.getDir("KCKP", pad)), new File(path).getParentFile());

        // The pad's result is passed to the page as the system would, and the page turns it into a
        // global event map with code and data.signaturePath.
        shadowOf(page).receiveResult(started.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        Map<String, Object> result = (Map<String, Object>) back.last();
        assertEquals(WeexValue.SUCCESS_CODE, result.get("code"));
        assertEquals(path, ((Map<String, Object>) result.get("data")).get("signaturePath"));

        Answers bytes = new Answers();
        // The path goes to getSigntureByteString as a JS string argument, and only a non-null
        // answer is checked, not the bytes themselves.
        call(page.mWXSDKInstance, "KckpSignatureModule", "getSigntureByteString", path, bytes);
        assertNotNull(bytes.last());
    }

    @Test
    public void aSignatureThatCannotBeWrittenKeepsThePadOpen() throws Exception {
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        // The storage folder for signatures cannot take files: a plain file holds its name.
        File folder = new File(SignatureUtils.getDir("KCKP", pad));
        // Deleting the directory and creating an empty file under its name makes any write into it
        // fail, and the && fails the test early if either step does not happen.
        assertTrue(folder.delete() && folder.createNewFile());

        pad.findViewById(R.id.signature_rl).performClick();
        sign(((ViewGroup) pad.findViewById(R.id.signatureview)).getChildAt(0));
        pad.findViewById(R.id.signature_btn2).performClick();

        // On a failed save the pad stays open and toasts that saving failed and confirm should be
        // tapped again.
        assertFalse(pad.isFinishing());
        assertEquals("签名保存失败，请重新点击确定", ShadowToast.getTextOfLatestToast());
    }

    /** A stroke across the pad. */
    private static void sign(View padView) {
        // One DOWN, two MOVEs and an UP share downTime t, with event times 50 ms apart. They trace
        // a stroke from (20,20) through (80,60) to (140,40), inside any pad laid out at least 140
        // pixels wide.
        long t = SystemClock.uptimeMillis();
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 140, 40, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 140, 40, 0));
    }
}
