/*
 * Walks a new accident case from the home tile through the app's screens, then checks the case the
 * test server received. The single-car test takes user type 1 through the QR, safety, prompt and
 * type screens to the photo screen, whose caseNo field ties the UI to the server record. Photos,
 * video and voice must all be given before the load button moves on, and the case then waits at
 * AccidentCheckView. The officer test takes one photo from the album and goes straight to
 * SelectAccidentView. The types helper turns the server's photos into a sorted list of image
 * types.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import testsupport.TestSupport;

/** A new accident from the home tile: case number, accident type, photos, video and voice. */
@RunWith(RobolectricTestRunner.class)
public class NewAccidentTest {

    @Test
    public void aSingleCarCaseGoesFromTheHomeTileToThePoliceReview() throws Exception {
        MainActivity main = AccidentSteps.home("1");
        PoliceApp.tap(R.id.ll_homepage_bindinfo);
        PoliceApp.top(QRCodeView.class);
        PoliceApp.tap(R.id.bt_qrcodesure);
        PoliceApp.top(SafeWarningView.class);
        PoliceApp.tap(R.id.bt_safewarining_ensure);
        PoliceApp.top(PromptView.class);
        PoliceApp.tap(R.id.bt_prompt_callpolice);
        // The call-police dialog starts the dialler for 110; the intent is taken from the
        // activity's started list.
        PoliceApp.tapInDialog("拨打110");
        Intent dial = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:110", dial.getDataString());
        PoliceApp.tap(R.id.bt_prompt);
        PoliceApp.top(ChooseAccidentTypeView.class);
        PoliceApp.tap(R.id.rl_choosesingle);
        // The case number is read from the photo screen's caseNo field and used to look the case
        // up on the server.
        String no = PoliceApp.field(PoliceApp.top(AccidentLoadingPictureView.class), "caseNo");

        // Tapping load before any photo is refused.
        assertEquals("请您拍摄完照片后进行下一步", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_load)));
        // The first five slots are filled; the server later holds image types 0, 1, 2, 6 and 7 for
        // them.
        for (int i = 0; i < 5; i++) {
            AccidentSteps.photo(main, AccidentSteps.SLOTS[i]);
        }
        AccidentSteps.video(main);
        // Photos and video alone are not enough; a recording is still required.
        assertEquals("请完成录音...", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_load)));
        AccidentSteps.record();
        AccidentSteps.next();

        PoliceApp.top(AccidentCheckView.class);
        JSONObject held = AccidentSteps.serverCase(no);
        assertEquals("7", held.getString("state"));
        assertEquals("0", held.getString("casetype"));
        // Server order is not relied on, since types sorts.
        assertEquals(Arrays.asList("0", "1", "2", "6", "7"), types(held));
        assertNotNull(held.getString("videourl"));
        assertNotNull(held.getString("voiceurl"));
        // Leaving the wait asks first.
        PoliceApp.tap(R.id.hn_btn_back);
        PoliceApp.tapInDialog("确定");
        PoliceApp.top(HomePageView.class);
    }

    /** An officer (user type 9) may take a photo from the album, and goes on to the case form without review. */
    @Test
    public void anOfficerPicksFromTheAlbumAndGoesOnWithoutReview() throws Exception {
        MainActivity main = AccidentSteps.home("9");
        String no = AccidentSteps.newCase(1);
        // The picture is copied into the public DCIM directory, where the album picker lists it as
        // scene.jpg.
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        album.mkdirs();
        Files.copy(Paths.get(AccidentSteps.jpeg(480, 640)), new File(album, "scene.jpg").toPath());

        PoliceApp.tap(R.id.pm_carhead);
        PoliceApp.tapInDialog("从相册选择");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The item is found by file name, so its index does not depend on other files in the
        // album.
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf("scene.jpg"));
        AccidentSteps.settle();
        // Slots 1 to 7 are photographed; slot 0 came from the album.
        for (int i = 1; i < 8; i++) {
            AccidentSteps.photo(main, AccidentSteps.SLOTS[i]);
        }
        // An extra scene photo from the grid counts for nothing.
        GridView grid = PoliceApp.view(R.id.gv_pic);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PoliceApp.tapInDialog("拍照");
        ShadowActivity.IntentForResult extra = TestSupport.nextStartedForResult(main);
        // The grid's photo option starts a capture with request code 1119, and the result carries
        // the image path in the image extra.
        assertEquals(1119, extra.requestCode);
        shadowOf(main).receiveResult(extra.intent, Activity.RESULT_OK, new Intent().putExtra("image", AccidentSteps.jpeg(640, 480)));
        AccidentSteps.settle();
        AccidentSteps.record();
        AccidentSteps.next();

        // The officer path skips the review wait.
        PoliceApp.top(SelectAccidentView.class);
        JSONObject held = AccidentSteps.serverCase(no);
        assertEquals("9", held.getString("state"));
        // Nine types are held: the eight slot photos plus one of type 20.
        assertEquals(Arrays.asList("0", "1", "2", "3", "6", "7", "8", "9", "20"), types(held));
    }

    /**
     * Collects each photo's imagetype and sorts numerically, so "20" follows "9" instead of
     * falling between "2" and "3" as string order would; a non-numeric type throws
     * NumberFormatException.
     */
    private static List<String> types(JSONObject serverCase) {
        List<String> types = new ArrayList<String>();
        JSONArray photos = serverCase.getJSONArray("photos");
        for (int i = 0; i < photos.size(); i++) {
            types.add(photos.getJSONObject(i).getString("imagetype"));
        }
        types.sort(Comparator.comparingInt(Integer::parseInt));
        return types;
    }
}
