/*
 * Drives the dispute screen of a two-car case through the app under Robolectric, then checks what
 * the test server holds for that case. Each test reaches the screen through AccidentSteps, which
 * picks the user type and returns the case number that later server lookups use. The on-the-spot
 * test shows the order the form enforces: a duty type first, then 甲's clause, then the confirm
 * dialog. The remote test sets the duty through an admin endpoint, and the app reaches the
 * agreement screen with no tap of its own.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;

/** The duty of a two-car case, decided on the spot by an officer or remotely by the police. */
@RunWith(RobolectricTestRunner.class)
public class DisputeViewTest {

    @Test
    public void anOfficerDecidesTheDutyWithItsClausesOnTheSpot() throws Exception {
        // User type 9 takes the officer path, where the duty is chosen on this screen.
        MainActivity main = AccidentSteps.home("9");
        String no = AccidentSteps.officerTwoCars(main);

        // Submitting with no duty type chosen is refused by a toast.
        assertEquals("请选择责任类型", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_disputereport_xc)));
        // Full duty for 甲 means none for 乙, whose clause row goes away.
        PoliceApp.tap(R.id.rb_createdispute1);
        assertTrue(((RadioButton) PoliceApp.view(R.id.rb_createdispute5)).isChecked());
        assertEquals(View.GONE, PoliceApp.view(R.id.ll_choosearty).getVisibility());
        // With 乙's clause row gone, only 甲's clause is still missing, so the toast names it.
        assertEquals("请选择甲方违法条款", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_disputereport_xc)));
        // Picks the clause at index 9 in 甲's group; the server then holds 410 as legalabbreviation
        // on the car whose party is "1".
        AccidentSteps.clause(R.id.rg_chooseartj, 9);
        PoliceApp.tap(R.id.bt_disputereport_xc);
        PoliceApp.tapInDialog("确认");

        PoliceApp.top(CreateAgreementView.class);
        assertEquals("全责", ((TextView) PoliceApp.view(R.id.tv_createagreement1)).getText().toString());
        JSONObject held = AccidentSteps.serverCase(no);
        // The case info records disposetype 3 for this on-the-spot decision.
        assertEquals("3", held.getJSONObject("info").getString("disposetype"));
        // Cars are found by their party field, not by their place in the array.
        JSONObject other = party(held, "1");
        assertEquals("0", other.getString("dutytype"));
        assertEquals("410", other.getString("legalabbreviation"));
        assertEquals("1", party(held, "0").getString("dutytype"));
    }

    @Test
    public void aRemoteDeterminationWaitsForThePolice() throws Exception {
        MainActivity main = AccidentSteps.home("1");
        String no = AccidentSteps.remoteTwoCars(main);
        // The remote path hides the choice row, so the user can only submit.
        assertEquals(View.GONE, PoliceApp.view(R.id.ll_choose1).getVisibility());

        PoliceApp.tap(R.id.bt_disputereport2);
        PoliceApp.tapInDialog("确认");
        PoliceApp.top(AccidentCheckView.class);
        // While the app shows the waiting title, the case sits at state 1 on the server.
        assertEquals(main.getString(R.string.response_wait), ((TextView) PoliceApp.view(R.id.tv_title)).getText().toString());
        assertEquals("1", AccidentSteps.serverCase(no).getString("state"));
        // Sets duty 2 for both parties through the server's admin endpoint; no tap follows before
        // the agreement screen is expected.
        PoliceApp.admin("/admin/duty", "appcaseno", no, "duty0", "2", "duty1", "2");

        PoliceApp.top(CreateAgreementView.class);
        assertEquals("同责", ((TextView) PoliceApp.view(R.id.tv_createagreement1)).getText().toString());
        // The decided case moves from state 1 to state 10.
        assertEquals("10", AccidentSteps.serverCase(no).getString("state"));
    }

    /**
     * Returns the first car in the cars array whose party equals the given string; with no match
     * the test fails with an AssertionError naming the party, not with a null.
     */
    private static JSONObject party(JSONObject serverCase, String party) {
        JSONArray cars = serverCase.getJSONArray("cars");
        for (int i = 0; i < cars.size(); i++) {
            if (party.equals(cars.getJSONObject(i).getString("party"))) {
                return cars.getJSONObject(i);
            }
        }
        throw new AssertionError("no party " + party);
    }
}
