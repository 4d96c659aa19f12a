package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import testsupport.TestSupport;

/** P12 and P15: the case information of a single car, its checks and policy lookup, then the insurance report. */
@RunWith(RobolectricTestRunner.class)
public class CaseInformationTest {

    @Test
    public void aSingleCarCaseIsCheckedSubmittedAndReportedToItsInsurer() throws Exception {
        MainActivity main = AccidentSteps.home("1");
        String no = AccidentSteps.photosDone(main, 0);
        PoliceApp.admin("/admin/review", "appcaseno", no, "pass", "1");
        PoliceApp.top(PromptAfterCreateAppointView.class);
        PoliceApp.tap(R.id.bt_promptaftercreateappoint_ensure);
        PoliceApp.top(AccidentLoadingView.class);
        AccidentSteps.settle();
        // Time and place come from the case's photos.
        JSONObject held = AccidentSteps.serverCase(no);
        assertEquals(held.getJSONArray("photos").getJSONObject(0).getString("imagedate"), text(R.id.tv_accidentSingleTime));
        assertEquals("河南省郑州市", text(R.id.tv_accidentSinglePlace));

        String plate = "A" + String.valueOf(System.nanoTime()).substring(8, 13);
        String phone = PoliceApp.newPhone();
        ((RadioButton) PoliceApp.view(R.id.stv_MotorVehicle_chooseCartypePartyJ).findViewById(R.id.rb_cartype1)).setChecked(true);
        AccidentSteps.type(R.id.stv_MotorVehicle_NamePartyJ, R.id.et_text6, "张三");
        PoliceApp.view(R.id.stv_MotorVehicle_carNoPartyJ).findViewById(R.id.tv_select_province).performClick();
        AccidentSteps.pick(0);
        AccidentSteps.type(R.id.stv_MotorVehicle_carNoPartyJ, R.id.et_text3, plate.substring(0, 5));
        AccidentSteps.type(R.id.stv_MotorVehicle_carFrameNoPartyJ, R.id.et_text6, "LSVAU2180N" + plate.substring(1) + "12");
        AccidentSteps.type(R.id.stv_MotorVehicle_PhonePartyJ, R.id.et_text1, phone.substring(0, 10));
        AccidentSteps.type(R.id.stv_MotorVehicle_IDPartyJ, R.id.et_text1, AccidentSteps.ID_J);
        assertEquals("车牌号错误", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_accidentloading)));
        AccidentSteps.type(R.id.stv_MotorVehicle_carNoPartyJ, R.id.et_text3, plate);
        assertEquals("联系电话错误", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_accidentloading)));
        AccidentSteps.type(R.id.stv_MotorVehicle_PhonePartyJ, R.id.et_text1, phone);
        // The accident cannot have happened after its photos were taken.
        accidentTime(1);
        assertEquals("事故时间不得晚于照片上传时间", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_accidentloading)));
        accidentTime(-1);

        PoliceApp.view(R.id.stv_MotorVehicle_InsurancePartyJ).findViewById(R.id.tv_gettext).performClick();
        AccidentSteps.settle();
        String policy = ((TextView) PoliceApp.view(R.id.stv_MotorVehicle_InsurancePartyJ).findViewById(R.id.et_text4)).getText().toString();
        assertTrue(policy, policy.startsWith("PDZA"));
        assertEquals("提交成功", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_accidentloading)));
        PoliceApp.top(InsuranceCaseView.class);
        JSONObject car = AccidentSteps.serverCase(no).getJSONArray("cars").getJSONObject(0);
        assertEquals("豫" + plate, car.getString("casecarno"));
        assertEquals(phone, car.getString("carownphone"));
        assertEquals(policy, car.getString("trafficinsno"));

        PoliceApp.tap(R.id.ll_insuranceCaseOne);
        // Robolectric's animation runner never finishes the pulsing hint, whose parts repeat forever.
        PoliceApp.view(R.id.tv_flash).clearAnimation();
        PoliceApp.tap(R.id.insurancereport_layout_online);
        PoliceApp.top(InsuranceReportView.class);
        assertEquals("请选择商业险承保公司", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_insurancereport)));
        PoliceApp.tap(R.id.insurance_rl_myins);
        AccidentSteps.pick(1);
        PoliceApp.tap(R.id.bt_insurancereport);
        PoliceApp.top(SingleCarOver.class);
        PoliceApp.tap(R.id.bt_singlecarover);
        PoliceApp.top(HomePageView.class);
        held = AccidentSteps.serverCase(no);
        assertEquals("3", held.getString("state"));
        JSONObject reported = held.getJSONObject("report").getJSONArray("casecarlist").getJSONObject(0);
        assertEquals(policy, reported.getString("trafficinsno"));
        assertEquals("0", reported.getString("dutytype"));
    }

    private static String text(int id) throws Exception {
        return ((TextView) PoliceApp.view(id)).getText().toString();
    }

    /** Picks today's time moved by the years in the accident time's picker. */
    private static void accidentTime(int years) throws Exception {
        PoliceApp.tap(R.id.ll_accidentTime);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker date = TestSupport.find(TestSupport.decor(picker), DatePicker.class);
        Calendar day = Calendar.getInstance();
        date.updateDate(day.get(Calendar.YEAR) + years, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
