/*
 * Tests KckpSoundModule through a Weex page with Robolectric's recorder, player and toast shadows.
 * startSoundRecord requests the storage and microphone permissions from the bridge thread and then
 * shows a dialog; clicking the dialog's text ends the recording. A recording longer than a second
 * must reach JS only after the recorder is released, stored in the external ly_record/data folder,
 * and must then play and stop. A recording ended sooner must be deleted, announced by a toast and
 * never handed on.
 */
package com.quarador.kckpsound;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import quarador.phone.com.bjjt_jyb.MyApplication;
import testsupport.TestSupport;

/** KckpSoundModule, through the bridge of a page started the way FirstActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class KckpSoundModuleTest {
    private FirstQuaradorWeexActivity page;

    @Before
    public void start() {
        // External storage must report as mounted before the page starts, because the recording is
        // written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page = WeexPages.startFromFirstActivity().get();
    }

    @Test
    public void aRecordingIsHandedToJsThenPlayedAndStopped() throws Exception {
        // One-element arrays let the anonymous Answers read a recorder that is found only later
        // and store the state it saw.
        MediaRecorder[] microphone = new MediaRecorder[1];
        int[] microphoneWhenHandedOn = new int[1];
        Answers recorded = new Answers() {
            @Override
            public synchronized void invoke(Object data) {
                // The recorder state is captured at the moment JS is called, which proves the
                // release happened before the hand-off.
                microphoneWhenHandedOn[0] = shadowOf(microphone[0]).getState();
                super.invoke(data);
            }
        };
        Dialog dialog = startRecording(recorded);
        // The module's private recorder is reached by field names, so renaming recordManager,
        // mRecorder or recorder breaks this test.
        Object manager = ReflectionHelpers.getField(page.mWXSDKInstance.getModule("KckpSoundModule", KckpSoundModule.class), "recordManager");
        microphone[0] = ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "mRecorder"), "recorder");
        long startedAt = System.currentTimeMillis();
        // Waiting more than 1.5 seconds makes the recording outlast the one-second minimum that
        // the other test falls short of.
        TestSupport.waitFor(() -> System.currentTimeMillis() - startedAt > 1500);

        TestSupport.findText(TestSupport.decor(dialog), "录音中，点击结束录音").performClick();
        // Ending the recording closes the dialog.
        assertFalse(dialog.isShowing());
        // The file is finished (the recorder stopped and let go) before JS gets it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphoneWhenHandedOn[0]);
        String path = (String) recorded.last();
        assertTrue(new File(path).exists());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ly_record/data"), new File(path).getParentFile());

        // The device's player knows the recording: five seconds long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Answers played = new Answers();
        call(page.mWXSDKInstance, "KckpSoundModule", "startSoundPlay", path, played);
        // startSoundPlay answers true once playback has begun.
        assertEquals(Arrays.asList(true), played.values);

        Answers stopped = new Answers();
        call(page.mWXSDKInstance, "KckpSoundModule", "stopSoundPlay", stopped);
        assertEquals(Arrays.asList(true), stopped.values);
    }

    @Test
    public void aRecordingEndedWithinASecondIsDeletedAndNotHandedOn() throws Exception {
        Answers recorded = new Answers();
        Dialog dialog = startRecording(recorded);

        // The click comes right after the dialog shows, well within a second.
        TestSupport.findText(TestSupport.decor(dialog), "录音中，点击结束录音").performClick();

        assertEquals("录音时间太短!", ShadowToast.getTextOfLatestToast());
        assertTrue(recorded.values.isEmpty());
        // An empty listing shows the short file was deleted; a missing folder would give null and
        // fail this check too.
        assertArrayEquals(new String[0], new File(Environment.getExternalStorageDirectory(), "ly_record/data").list());
    }

    /** JS starts a recording (on the bridge's thread); the user allows storage and the microphone. */
    private Dialog startRecording(Answers recorded) throws Exception {
        // The previous request, if any, is kept so the wait can tell when a new request lands.
        Object storageAsked = shadowOf(page).getLastRequestedPermission();
        call(page.mWXSDKInstance, "KckpSoundModule", "startSoundRecord", recorded);
        // The request is made on the bridge's thread: wait until its intent, with the names, is recorded too.
        TestSupport.waitFor(() -> shadowOf(page).getLastRequestedPermission() != storageAsked
                && shadowOf(page).peekNextStartedActivityForResult() != null
                && shadowOf(page).peekNextStartedActivityForResult().intent.hasExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Storage and microphone are asked for in one request, in that order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        TestSupport.answerPermissions(page, true);
        // Once both permissions are granted, the recording dialog is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
