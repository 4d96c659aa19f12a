package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;

/** The ways of a single car's claim: the insurance type for a report on the spot, or the claim centre. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceCaseViewTest {

    @Test
    public void theInsuranceTypeIsSavedOrTheCaseGoesToTheClaimCentre() throws Exception {
        // An officer's single-car case goes from its photos straight to the case form.
        MainActivity main = AccidentSteps.home("9");
        String no = AccidentSteps.photosDone(main, 0);
        PoliceApp.top(AccidentLoadingView.class);
        AccidentSteps.settle();
        AccidentSteps.carJ(AccidentSteps.plate(), PoliceApp.newPhone());
        PoliceApp.tap(R.id.bt_accidentloading);
        PoliceApp.top(InsuranceCaseView.class);

        PoliceApp.tap(R.id.ll_insuranceCaseOne);
        // Robolectric's animation runner never finishes the pulsing hint, whose parts repeat forever.
        PoliceApp.view(R.id.tv_flash).clearAnimation();
        PoliceApp.tap(R.id.insurancereport_layout_deal);
        assertEquals("请先选择保险类型", PoliceApp.toastAfter(() -> PoliceApp.dialog().findViewById(R.id.sd_ok).performClick()));
        ListView types = (ListView) PoliceApp.dialog().findViewById(R.id.sd_list);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        PoliceApp.dialog().findViewById(R.id.sd_ok).performClick();
        PoliceApp.top(InsuranceReportView.class);
        assertEquals("2", AccidentSteps.serverCase(no).getString("cpstype"));

        PoliceApp.tap(R.id.hn_btn_back);
        PoliceApp.top(IntentInsuranceReportView.class);
        PoliceApp.tap(R.id.hn_btn_back);
        PoliceApp.top(InsuranceCaseView.class);
        PoliceApp.tap(R.id.ll_insuranceCaseTwo);
        PoliceApp.top(SingleCarOver.class);
        JSONObject held = AccidentSteps.serverCase(no);
        assertEquals("0", held.getString("reportway"));
        assertEquals("3", held.getString("state"));
    }
}
