/*
 * Checks that each row's continue button opens the screen that fits the case's server state and
 * kind. Each test makes all its cases through MyCases before opening the tabs, so the first page
 * already holds them. It then calls MyCases.deal for each case and reads the opened screen's
 * private fields through PoliceApp.field. Between cases, the forms opened over the tabs are closed
 * with backToTabs, because deal looks the row up in the first tab's list. The last test also
 * follows a disputed case back to the server and checks what the app sends again.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.compensate.AccidentCheckView;
import quarador.phone.com.bjjt_jyb.compensate.AccidentLoadingPictureView;
import quarador.phone.com.bjjt_jyb.compensate.AccidentLoadingView;
import quarador.phone.com.bjjt_jyb.compensate.CreateAgreementView;
import quarador.phone.com.bjjt_jyb.compensate.DisputeView;
import quarador.phone.com.bjjt_jyb.compensate.SelectAccidentView;
import testsupport.TestSupport;

/**
 * A row's 继续处理 goes on where the case stands: back to waiting for the police, retaking
 * the rejected photos, filling in the case information, signing the agreement, the duty.
 */
@RunWith(RobolectricTestRunner.class)
public class AccidentListViewTest {

    @Test
    public void aCaseWithRejectedPhotosGoesBackToRetakingThem() throws Exception {
        MyCases cases = new MyCases();
        // Photos of types 0 and 1 are taken, then the police reject type 1, which puts the case in
        // state 14.
        String rejected = cases.reviewed(cases.photographed("0", "1"), "1");
        cases.open();

        AccidentLoadingPictureView retake = MyCases.deal(rejected, AccidentLoadingPictureView.class);
        // fromWhere 1 and a reLoadingPic holding only type 1 make the photo screen retake just the
        // rejected photo; for this case, takepicKind is 0.
        assertEquals(1, (int) PoliceApp.field(retake, "fromWhere"));
        assertEquals(0, (int) PoliceApp.field(retake, "takepicKind"));
        assertEquals(Collections.singletonList(1), PoliceApp.field(retake, "reLoadingPic"));
    }

    @Test
    public void casesWaitingForThePoliceOpenTheWaitForTheirKind() throws Exception {
        MyCases cases = new MyCases();
        String photosSingle = cases.photographed("0");
        String photosNonMotor = cases.photographed("0", "18");
        String dutyTwoCars = cases.submitted(cases.reviewed(cases.photographed("0", "3"), null), "2");
        String dutyNonMotor = cases.submitted(cases.reviewed(cases.photographed("0", "18"), null), "2");
        cases.open();

        // The photo review (states 7), then the duty (states 1); car and non-motor cases in the second mode.
        assertEquals(0, waitType(photosSingle));
        assertEquals(1, waitType(photosNonMotor));
        assertEquals(2, waitType(dutyTwoCars));
        assertEquals(3, waitType(dutyNonMotor));
    }

    @Test
    public void casesToFillInOrRetakeOpenTheFormForTheirKind() throws Exception {
        MyCases cases = new MyCases();
        String single = cases.reviewed(cases.photographed("0"), null);
        String twoCars = cases.reviewed(cases.photographed("0", "3"), null);
        String nonMotor = cases.reviewed(cases.photographed("0", "18"), null);
        String byIdCards = cases.reviewed(cases.photographed("0", "16"), null);
        String retakeTwoCars = cases.reviewed(cases.photographed("0", "3"), "3");
        String retakeNonMotor = cases.reviewed(cases.photographed("0", "18"), "18");
        cases.open();

        // A passed single-car case skips the kind choice and opens the case form at once.
        MyCases.deal(single, AccidentLoadingView.class);
        MyCases.backToTabs();
        // After the review passes, a second photo of type 3, 18 or 16 sets the kind the choice
        // screen starts with: 1, 2 or 3 in turn.
        assertEquals(1, selectKind(twoCars));
        assertEquals(2, selectKind(nonMotor));
        assertEquals(3, selectKind(byIdCards));
        // A retake keeps the same kind numbers on the photo screen: a rejected type 3 gives 1, and
        // a rejected type 18 gives 2.
        assertEquals(1, (int) PoliceApp.field(MyCases.deal(retakeTwoCars, AccidentLoadingPictureView.class), "takepicKind"));
        MyCases.backToTabs();
        assertEquals(2, (int) PoliceApp.field(MyCases.deal(retakeNonMotor, AccidentLoadingPictureView.class), "takepicKind"));
    }

    @Test
    public void aDecidedDutyGoesToTheAgreementAndAnOpenOneToTheParties() throws Exception {
        MyCases cases = new MyCases();
        // disposetype 1 sends the parties' duties (state 10); disposetype 2 leaves the duty to the
        // police (state 1).
        String decided = cases.submitted(cases.reviewed(cases.photographed("0", "3"), null), "1");
        String open = cases.submitted(cases.reviewed(cases.photographed("0", "3"), null), "2");
        // The admin route then moves the second case to state 15, and its row opens the dispute
        // screen.
        PoliceApp.admin("/admin/state", "appcaseno", open, "state", "15");
        cases.open();

        CreateAgreementView agreement = MyCases.deal(decided, CreateAgreementView.class);
        // The agreement screen shows the other party's duty, name, plate and phone as they were
        // submitted.
        assertTrue(TestSupport.texts(agreement.getView()).containsAll(Arrays.asList("无责", "李四", "豫B54321", "13800000022")));
        MyCases.backToTabs();

        // The parties as the detail gives them; asked to the police, they go back with their policies.
        DisputeView dispute = MyCases.deal(open, DisputeView.class);
        assertTrue(TestSupport.texts(dispute.getView()).containsAll(Arrays.asList("李四", "豫B54321", "张三", "豫A12345")));
        // Sending the dispute and confirming the dialog submits the case again, and the waiting
        // screen opens after that.
        PoliceApp.tap(R.id.bt_disputereport2);
        PoliceApp.tapInDialog("确认");
        PoliceApp.top(AccidentCheckView.class);
        JSONObject held = PoliceApp.admin("/admin/case", "appcaseno", open);
        // The server holds state 1 again, with the case information and both policies as first
        // submitted, in party order.
        assertEquals("1", held.getString("state"));
        assertEquals("3", held.getJSONObject("info").getString("accidenttype"));
        assertEquals("倒车时相撞", held.getJSONObject("info").getString("accidentdes"));
        JSONArray cars = held.getJSONArray("cars");
        assertEquals("PDZA0000000011", cars.getJSONObject(0).getString("trafficinsno"));
        assertEquals("PDZA0000000022", cars.getJSONObject(1).getString("trafficinsno"));
    }

    private static int waitType(String appcaseno) throws Exception {
        // Reads the mode the waiting screen was opened in, then goes back to the tabs so that the
        // next row can be found.
        int type = PoliceApp.field(MyCases.deal(appcaseno, AccidentCheckView.class), "type");
        MyCases.backToTabs();
        return type;
    }

    private static int selectKind(String appcaseno) throws Exception {
        // Does the same for the kind choice screen's takepicKind; the boxed field is unboxed on
        // return.
        Integer kind = PoliceApp.field(MyCases.deal(appcaseno, SelectAccidentView.class), "takepicKind");
        MyCases.backToTabs();
        return kind;
    }
}
