/*
 * Exercises the case history screen: its two tabs, paging in the in-progress list, pull to
 * refresh, and each row's texts and badge. Cases are made on the server before the tabs open, and
 * the list shows the newest first, so the order in which they are made sets the row positions.
 * Paging and refresh depend on network answers that arrive off the main thread. The tests
 * therefore idle the main looper or poll with waitFor before reading rows, which MyCases scrolls
 * into place first.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarador.LEAP.Base.Objects.EntityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.compensate.HomePageView;
import testsupport.TestSupport;

/** The two tabs of my cases, a page of 20 at a time, pull to refresh, each row's badge and plates. */
@RunWith(RobolectricTestRunner.class)
public class AccidentMainViewTest {

    @Test
    public void theTabsListTheCasesInProgressAPageAtATimeAndTheFinishedOnes() throws Exception {
        MyCases cases = new MyCases();
        // One cancelled case (state 6) goes to the finished tab, then come 21 in progress: 20
        // single-car cases with photos only, plus a two-car case made last, so it is the newest.
        String finished = cases.cancelled(cases.photographed("0"));
        for (int k = 0; k < 20; k++) {
            cases.photographed("0");
        }
        String twoCars = cases.submitted(cases.reviewed(cases.photographed("0", "3"), null), "2");
        cases.open();

        TabLayout tabs = PoliceApp.view(R.id.tb_history);
        assertEquals("处理中", tabs.getTabAt(0).getText().toString());
        assertEquals("已完成", tabs.getTabAt(1).getText().toString());
        RecyclerView inProgress = MyCases.list(0);
        // A page holds 20 cases, so the 21st is left for the next page.
        assertEquals(20, MyCases.cases(inProgress).size());
        View newest = MyCases.row(inProgress, 0);
        assertEquals(twoCars, ((EntityBean) MyCases.cases(inProgress).get(0)).getString("appcaseno"));
        // The row lists the second car submitted first and the first car second, then the
        // submission time and the continue button.
        assertEquals(Arrays.asList("甲方车辆：豫B54321", "乙方车辆：豫A12345", "提交时间：2026-12-01 09:30:00", "继续处理"),
                TestSupport.texts(newest));
        // Badge images follow the state: txt01 for a case waiting on the police's duty decision
        // (state 1), txt07 for photos done (state 7), and txt06 further down for a cancelled case.
        assertEquals(R.mipmap.txt01, badge(newest));
        View single = MyCases.row(inProgress, 1);
        // A single-car case with photos only has no plate yet, so its label has nothing after it.
        assertEquals("单车车辆：", TestSupport.texts(single).get(0));
        assertEquals(R.mipmap.txt07, badge(single));

        // The end of the first page asks for the next one, which holds the last case.
        assertEquals("已经加载完毕", PoliceApp.toastAfter(() -> MyCases.row(inProgress, 20)));
        assertEquals(21, MyCases.cases(inProgress).size());

        RecyclerView finishedCases = MyCases.list(1);
        tabs.getTabAt(1).select();
        // The finished tab loads only once it is selected, so the test polls until its single case
        // arrives.
        TestSupport.waitFor(() -> MyCases.cases(finishedCases).size() == 1);
        View done = MyCases.row(finishedCases, 0);
        assertEquals(finished, ((EntityBean) MyCases.cases(finishedCases).get(0)).getString("appcaseno"));
        // A finished row hides its continue button.
        assertEquals(View.GONE, done.findViewById(R.id.accident_layout_deal).getVisibility());
        assertEquals(R.mipmap.txt06, badge(done));
    }

    @Test
    public void leavingWhileTheNextPageIsAwaitedEndsQuietly() throws Exception {
        MyCases cases = new MyCases();
        for (int k = 0; k < 21; k++) {
            cases.photographed("0");
        }
        cases.open();
        // The end of the first page asks for the next one two seconds on; the user leaves before.
        MyCases.row(MyCases.list(0), 20);
        // Back leaves the tabs while the next-page request is still pending.
        PoliceApp.tap(R.id.hn_btn_back);
        // Running the clock past the two seconds lets the delayed load fire; the home page must
        // still be on top, with no new form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(PoliceApp.top() instanceof HomePageView);
    }

    @Test
    public void pullingToRefreshLoadsTheFirstPageAgainEvenAnEmptyOne() throws Exception {
        MyCases cases = new MyCases();
        String first = cases.photographed("0");
        cases.open();
        RecyclerView inProgress = MyCases.list(0);
        assertEquals(1, MyCases.cases(inProgress).size());

        String added = cases.photographed("0");
        SwipeRefreshLayout pull = PoliceApp.view(R.id.sf_history);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) PoliceApp.field(pull, "mListener")).onRefresh();
        // The app clears the spinner when the answer arrives, which marks the reload as done.
        TestSupport.waitFor(() -> !pull.isRefreshing());

        List<?> rows = MyCases.cases(inProgress);
        assertEquals(2, rows.size());
        // A refresh loads from the first page again, so the newer case comes first.
        assertEquals(added, ((EntityBean) rows.get(0)).getString("appcaseno"));

        // The police cancel both: the next pull leaves no case in progress.
        cases.cancelled(first);
        cases.cancelled(added);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) PoliceApp.field(pull, "mListener")).onRefresh();
        TestSupport.waitFor(() -> !pull.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        // An empty first page still replaces the old rows: no row views are left, and the empty
        // text shows.
        assertEquals(0, inProgress.getChildCount());
        assertEquals(View.VISIBLE, ((View) pull.getParent()).findViewById(R.id.empty_tv).getVisibility());
    }

    private static int badge(View row) {
        // Robolectric's shadow records the resource id the background drawable was made from,
        // which tells which badge image the row got.
        return shadowOf(row.findViewById(R.id.viewstub_iv_type).getBackground()).getCreatedFromResId();
    }
}
