/*
 * Drives the waiting screen after an accident's photos and recording are sent. The stub server's
 * admin endpoints play the police reviewing, passing or cancelling the case. Each test checks the
 * screen, the case state and the delivered flag of the pushed message on the server. The
 * three-minute countdown is run out by hand through reflection on the screen's timer, task and
 * time fields.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Timer;
import java.util.TimerTask;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import testsupport.TestSupport;

/** Waiting for the police: their pushes on the case channel, missed messages, the timeout, 110. */
@RunWith(RobolectricTestRunner.class)
public class AccidentCheckViewTest {

    @Test
    public void aFailedReviewRetakesOnlyTheRejectedPhotosThenPasses() throws Exception {
        // photosDone leaves the user on the waiting screen with the case number the server gave.
        MainActivity main = AccidentSteps.home("1");
        String no = AccidentSteps.photosDone(main, 0);
        PoliceApp.top(AccidentCheckView.class);

        // Rejects photo slots 0 and 6 with a remark and a notice; the screen joins them with a
        // newline.
        PoliceApp.admin("/admin/review", "appcaseno", no, "reject", "0,6", "remarks", "车头照片模糊", "notice", "请重拍驾驶证");
        Button retake = PoliceApp.view(R.id.check_btn_deal1);
        TestSupport.waitFor(() -> "重新拍照上传".contentEquals(retake.getText()));
        assertEquals("车头照片模糊\n请重拍驾驶证", ((TextView) PoliceApp.view(R.id.check_tv_info)).getText().toString());
        JSONObject held = AccidentSteps.serverCase(no);
        // The push was marked delivered, and the case moved to state 14 on rejection.
        assertTrue(held.getJSONArray("msgs").getJSONObject(0).getBooleanValue("delivered"));
        assertEquals("14", held.getString("state"));

        retake.performClick();
        PoliceApp.top(AccidentLoadingPictureView.class);
        // A slot that passed review only shows a toast and starts no camera intent.
        assertEquals("本张照片已经审核通过，不需要重新拍摄！", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.pm_cartrail)));
        assertNull(TestSupport.nextStartedForResult(main));
        AccidentSteps.photo(main, R.id.pm_carhead);
        AccidentSteps.photo(main, R.id.pm_carside);
        AccidentSteps.next();
        PoliceApp.top(AccidentCheckView.class);
        // Sending the retaken photos puts the case back to state 7, waiting for review.
        assertEquals("7", AccidentSteps.serverCase(no).getString("state"));

        // A pass opens the prompt screen, and confirming it leads to the loading screen with the
        // case in state 9.
        PoliceApp.admin("/admin/review", "appcaseno", no, "pass", "1");
        PoliceApp.top(PromptAfterCreateAppointView.class);
        PoliceApp.tap(R.id.bt_promptaftercreateappoint_ensure);
        PoliceApp.top(AccidentLoadingView.class);
        assertEquals("9", AccidentSteps.serverCase(no).getString("state"));
    }

    @Test
    public void afterThreeMinutesTheUserWaitsAgainOrReportsDirectlyTo110() throws Exception {
        MainActivity main = AccidentSteps.home("1");
        String no = AccidentSteps.photosDone(main, 0);
        AccidentCheckView check = PoliceApp.top(AccidentCheckView.class);
        Button wait = PoliceApp.view(R.id.check_btn_deal1);

        // The first timeout changes the button to wait again and shows the failure text.
        runOut(check);
        assertEquals("继续等待！", wait.getText().toString());
        assertEquals(main.getString(R.string.accident_check_fail), ((TextView) PoliceApp.view(R.id.check_tv_info)).getText().toString());
        // Waiting again shows the countdown layout, which the second timeout ends.
        wait.performClick();
        assertEquals(View.VISIBLE, PoliceApp.view(R.id.check_layout_wait).getVisibility());

        runOut(check);
        // Choosing 110 returns home, opens the dialer on tel:110 and sets the case to state 8.
        PoliceApp.tap(R.id.check_btn_deal2);
        PoliceApp.top(HomePageView.class);
        Intent dial = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:110", dial.getDataString());
        assertEquals("8", AccidentSteps.serverCase(no).getString("state"));
    }

    /** A cancellation pushed before the screen listens comes through the missed messages. */
    @Test
    public void aCancellationPushedBeforeTheScreenListensStillArrives() throws Exception {
        MainActivity main = AccidentSteps.home("1");
        String no = AccidentSteps.newCase(0);
        for (int i = 0; i < 5; i++) {
            AccidentSteps.photo(main, AccidentSteps.SLOTS[i]);
        }
        AccidentSteps.record();
        // The cancel is pushed before next opens the waiting screen, so it can reach the screen
        // only through the missed messages.
        PoliceApp.admin("/admin/cancel", "appcaseno", no, "casestate", "1");
        AccidentSteps.next();

        PoliceApp.top(AccidentCheckView.class);
        TextView info = PoliceApp.view(R.id.check_tv_info);
        TestSupport.waitFor(() -> "事故已撤销案件，本次处理结束。".contentEquals(info.getText()));
        // The countdown gives way to the alarm button.
        assertEquals(View.GONE, PoliceApp.view(R.id.check_layout_wait).getVisibility());
        assertEquals(View.VISIBLE, PoliceApp.view(R.id.check_layout_deal).getVisibility());
        // The missed message is marked delivered, and the cancelled case is in state 6.
        JSONArray msgs = AccidentSteps.serverCase(no).getJSONArray("msgs");
        assertTrue(msgs.getJSONObject(0).getBooleanValue("delivered"));
        assertEquals("6", AccidentSteps.serverCase(no).getString("state"));
        PoliceApp.tap(R.id.hn_btn_back);
        PoliceApp.top(HomePageView.class);
    }

    /**
     * The countdown runs on a java.util.Timer, which Robolectric's clock does not drive: the real
     * timer is stopped and its task run for each second left, then the looper shows them.
     */
    private static void runOut(AccidentCheckView check) throws Exception {
        ((Timer) PoliceApp.field(check, "timer")).cancel();
        // Running the task by hand relies on each run lowering time, otherwise this loop would not
        // end.
        TimerTask second = PoliceApp.field(check, "task");
        while ((int) PoliceApp.field(check, "time") > 0) {
            second.run();
        }
        // The deal layout shows once the looper has handled what the last run posted.
        View deal = check.getView().findViewById(R.id.check_layout_deal);
        TestSupport.waitFor(() -> deal.getVisibility() == View.VISIBLE);
    }
}
