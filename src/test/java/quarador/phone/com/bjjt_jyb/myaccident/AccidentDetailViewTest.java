/*
 * Walks a case's detail screen against the stub server: each test builds a case through MyCases in
 * the state it needs, opens the in-progress tab and clicks that case's row, then reads what the
 * detail screen and the screens it opens show. The two-car test compares the parties, the photo
 * grid and pager, and the agreement image with what the server holds. The single-car test checks
 * that the other-party and agreement rows are hidden. Screens are read as shown text in drawing
 * order, so values relies on each label sitting right before its value.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.quarador.android.LFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.compensate.WebViewLoad;
import testsupport.TestSupport;

/** A case's detail: its parties, its photos one by one, its agreement image. */
@RunWith(RobolectricTestRunner.class)
public class AccidentDetailViewTest {

    @Test
    public void theDetailShowsThePartiesThePhotosAndTheAgreementImage() throws Exception {
        MyCases cases = new MyCases();
        // Each step needs the state the one before leaves: photos of types 0 and 3 done, then
        // passed, then sent with the parties' duties (disposetype 1), then signed by both, which
        // gives the case its agreement image.
        String no = cases.agreed(cases.submitted(cases.reviewed(cases.photographed("0", "3"), null), "1"));
        cases.open();
        MyCases.row(MyCases.list(0), no).performClick();
        AccidentDetailView detail = PoliceApp.top(AccidentDetailView.class);
        assertTrue(TestSupport.texts(detail.getView()).containsAll(Arrays.asList(no, "待保险报案",
                "2026-12-01 09:30:00", "金水路与经三路口", "对方信息", "本方信息", "查看认定书")));

        PoliceApp.tap(R.id.adetail_tv_oinfo);
        // The other party is the second car submitted, the one with duty 1; the my-party page
        // below shows the first car, with duty 0.
        assertEquals(Arrays.asList("李四", "豫B54321", "13800000022", "无责"), values(PoliceApp.top(AccidentOtherView.class)));
        // Back returns to the detail screen so that the next tap finds its view there.
        PoliceApp.tap(R.id.hn_btn_back);
        PoliceApp.tap(R.id.adetail_tv_minfo);
        assertEquals(Arrays.asList("张三", "豫A12345", "13800000011", "全责"), values(PoliceApp.top(AccidentMyView.class)));
        PoliceApp.tap(R.id.hn_btn_back);

        // The photos as a grid; the second one opens the pager of all of them at the second.
        PoliceApp.tap(R.id.adetail_tv_responsepic);
        PoliceApp.top(AccidentPicView.class);
        GridView grid = PoliceApp.view(R.id.apic_gridview);
        // The grid's cells exist only after the main looper runs the posted adapter and layout
        // work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("车头前方", "事故侧方"), TestSupport.texts(grid));
        grid.getChildAt(1).performClick();
        PhotoImageView photos = PoliceApp.top(PhotoImageView.class);
        List<String> urls = new ArrayList<>();
        JSONArray held = PoliceApp.admin("/admin/case", "appcaseno", no).getJSONArray("photos");
        for (int k = 0; k < held.size(); k++) {
            urls.add(held.getJSONObject(k).getString("imageurl"));
        }
        // The pager gets every photo URL in the server's order, not just the tapped one, and opens
        // at index 1, the tapped cell.
        assertEquals(urls, PoliceApp.field(photos, "urls"));
        assertEquals(1, ((ViewPager) photos.getView()).getCurrentItem());
        MyCases.backTo(AccidentDetailView.class);

        // The agreement image the server drew, view-only; the first image of the run, with the
        // storage taken out meanwhile.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PoliceApp.tap(R.id.tv_web);
        PoliceApp.top(WebViewLoad.class);
        assertEquals(View.GONE, PoliceApp.view(R.id.bt_webload).getVisibility());
        ImageView image = PoliceApp.view(R.id.iv_one);
        // The drawable is set only when the image loader's download finishes on another thread, so
        // the test polls instead of checking at once.
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        BufferedImage drawn = ImageIO.read(new ByteArrayInputStream(TestSupport.fetch(
                PoliceApp.admin("/admin/case", "appcaseno", no).getString("resbookImgurl"))));
        // Loading may scale the bitmap, so only width over height is compared, within 0.02; for
        // example, an 800×600 image shown as 400×300 gives 1.333 both ways.
        assertEquals((double) drawn.getWidth() / drawn.getHeight(), (double) shown.getWidth() / shown.getHeight(), 0.02);
    }

    @Test
    public void aSingleCarCaseShowsItsOneCarAndNoAgreement() throws Exception {
        MyCases cases = new MyCases();
        // One photo, then submittedSingle with no party field and disposetype 1, leaves a
        // single-car case with no agreement.
        String no = cases.submittedSingle(cases.reviewed(cases.photographed("0"), null));
        cases.open();
        MyCases.row(MyCases.list(0), no).performClick();
        PoliceApp.top(AccidentDetailView.class);
        assertEquals(View.GONE, PoliceApp.view(R.id.adetail_layout_oinfo).getVisibility());
        assertEquals(View.GONE, PoliceApp.view(R.id.ll_rending).getVisibility());

        // The other-party page still opens by its id although its row is gone, and it shows the
        // lone car with the single-car title.
        PoliceApp.tap(R.id.adetail_tv_oinfo);
        AccidentOtherView car = PoliceApp.top(AccidentOtherView.class);
        assertEquals("单车事故信息", TestSupport.texts(car.getView()).get(1));
        assertEquals(Arrays.asList("张三", "豫A12345", "13800000011", "全责"), values(car));
    }

    /** Name, plate, phone and duty as the party's page shows them. */
    private static List<String> values(LFView party) {
        List<String> values = new ArrayList<>();
        List<String> texts = TestSupport.texts(party.getView());
        for (String label : new String[]{"姓名", "车牌号码", "联系电话", "责任"}) {
            // Each value is the text right after its label; a label that isn't shown gives indexOf
            // -1, so the first text is taken.
            values.add(texts.get(texts.indexOf(label) + 1));
        }
        return values;
    }
}
