/*
 * Robolectric tests that drive the police app through the case information form of each accident
 * kind, using the AccidentSteps helpers to get past the photo screen and PoliceApp to tap views
 * and call the server's admin endpoints. Each test logs in a new account with home, photographs a
 * case with photosDone, waits with settle until no progress dialog shows, then fills the form.
 * Wrong values are typed first to check each validation toast, then corrected. What the next
 * screen shows is compared with what serverCase returns. text and accidentTime are local helpers
 * for reading labels and setting the accident date.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import testsupport.TestSupport;

/** The case information of one car, two cars, a car and a non-motor vehicle, two parties by ID card; the insurance report of one car. */
@RunWith(RobolectricTestRunner.class)
public class CaseInformationTest {

    @Test
    public void aSingleCarCaseIsCheckedSubmittedAndReportedToItsInsurer() throws Exception {
        MainActivity main = AccidentSteps.home("1");
        // Kind 0 is a single car, so photosDone fills only the first five SLOTS before confirming
        // 下一步.
        String no = AccidentSteps.photosDone(main, 0);
        // Usertype 1 is not an officer (as in remoteTwoCars), so the photos must be passed on the
        // server before the form opens.
        PoliceApp.admin("/admin/review", "appcaseno", no, "pass", "1");
        PoliceApp.top(PromptAfterCreateAppointView.class);
        PoliceApp.tap(R.id.bt_promptaftercreateappoint_ensure);
        PoliceApp.top(AccidentLoadingView.class);
        AccidentSteps.settle();
        // Time and place come from the case's photos.
        JSONObject held = AccidentSteps.serverCase(no);
        // The form's accident time must equal the imagedate of the first photo the server holds,
        // and the place must be the account's area.
        assertEquals(held.getJSONArray("photos").getJSONObject(0).getString("imagedate"), text(R.id.tv_accidentSingleTime));
        assertEquals("河南省郑州市", text(R.id.tv_accidentSinglePlace));

        String plate = AccidentSteps.plate();
        String phone = PoliceApp.newPhone();
        AccidentSteps.carJ(plate, phone);
        // plate is "A" plus five digits, so its first five characters drop the last digit, e.g.
        // A12345 becomes A1234, which the form rejects.
        AccidentSteps.type(R.id.stv_MotorVehicle_carNoPartyJ, R.id.et_text3, plate.substring(0, 5));
        assertEquals("车牌号错误", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_accidentloading)));
        AccidentSteps.type(R.id.stv_MotorVehicle_carNoPartyJ, R.id.et_text3, plate);
        // Ten characters of the phone number are too short and give 联系电话错误.
        AccidentSteps.type(R.id.stv_MotorVehicle_PhonePartyJ, R.id.et_text1, phone.substring(0, 10));
        assertEquals("联系电话错误", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_accidentloading)));
        AccidentSteps.type(R.id.stv_MotorVehicle_PhonePartyJ, R.id.et_text1, phone);
        // This ID differs from ID_J only in its last character, so the licence check fails.
        AccidentSteps.type(R.id.stv_MotorVehicle_IDPartyJ, R.id.et_text1, "410101199601010158");
        assertEquals("驾驶证号错误", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_accidentloading)));
        // Each broken field is put right before the next one is broken, so each toast tests a
        // single rule.
        AccidentSteps.type(R.id.stv_MotorVehicle_IDPartyJ, R.id.et_text1, AccidentSteps.ID_J);
        // The accident cannot have happened after its photos were taken.
        accidentTime(1);
        assertEquals("事故时间不得晚于照片上传时间", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_accidentloading)));
        // Moving the date a year back puts the accident before the photos, so submitting can go
        // on.
        accidentTime(-1);

        // Tapping the row's button fills et_text4 from the server; settle waits for that answer
        // before the policy is read.
        PoliceApp.view(R.id.stv_MotorVehicle_InsurancePartyJ).findViewById(R.id.tv_gettext).performClick();
        AccidentSteps.settle();
        String policy = ((TextView) PoliceApp.view(R.id.stv_MotorVehicle_InsurancePartyJ).findViewById(R.id.et_text4)).getText().toString();
        assertTrue(policy, policy.startsWith("PDZA"));
        // On success the app moves to InsuranceCaseView, and the server's first car holds the
        // plate with the 豫 prefix that pick(0) chose in carJ.
        assertEquals("提交成功", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_accidentloading)));
        PoliceApp.top(InsuranceCaseView.class);
        JSONObject car = AccidentSteps.serverCase(no).getJSONArray("cars").getJSONObject(0);
        assertEquals("豫" + plate, car.getString("casecarno"));
        assertEquals(phone, car.getString("carownphone"));
        assertEquals(policy, car.getString("trafficinsno"));

        PoliceApp.tap(R.id.ll_insuranceCaseOne);
        // Robolectric's animation runner never finishes the pulsing hint, whose parts repeat forever.
        PoliceApp.view(R.id.tv_flash).clearAnimation();
        // The pulsing animation was cleared on the line above, so this tap can open the online
        // report.
        PoliceApp.tap(R.id.insurancereport_layout_online);
        PoliceApp.top(InsuranceReportView.class);
        // Submitting the report without a commercial insurer is refused; pick(1) then takes the
        // second entry of the insurer drop-down.
        assertEquals("请选择商业险承保公司", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_insurancereport)));
        PoliceApp.tap(R.id.insurance_rl_myins);
        AccidentSteps.pick(1);
        PoliceApp.tap(R.id.bt_insurancereport);
        PoliceApp.top(SingleCarOver.class);
        PoliceApp.tap(R.id.bt_singlecarover);
        PoliceApp.top(HomePageView.class);
        held = AccidentSteps.serverCase(no);
        // State 3 follows the report, as in AgreementTest, and the single car's entry keeps the
        // fetched policy with dutytype 0.
        assertEquals("3", held.getString("state"));
        JSONObject reported = held.getJSONObject("report").getJSONArray("casecarlist").getJSONObject(0);
        assertEquals(policy, reported.getString("trafficinsno"));
        assertEquals("0", reported.getString("dutytype"));
    }

    /** An officer names at most three clauses; both cars must differ. */
    @Test
    public void anOfficerNamesUpToThreeClausesThenTwoDifferentCars() throws Exception {
        // Usertype 9 is an officer, so SelectAccidentView shows the clause list and needs at least
        // one clause.
        MainActivity main = AccidentSteps.home("9");
        String no = AccidentSteps.photosDone(main, 1);
        PoliceApp.top(SelectAccidentView.class);
        assertEquals("请选择事故形态", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.accident_confirm)));
        ListView list = PoliceApp.view(R.id.lv_select);
        // Row 3 is picked by hand first; clauses then adds rows 0 and 1, and row 2, the fourth, is
        // refused with the toast checked below.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        PoliceApp.dialog().findViewById(R.id.bt_popsel).performClick();
        AccidentSteps.clauses("三车道并线", 0, 1, 2);
        assertEquals("事故形态最多选择三个", ShadowToast.getTextOfLatestToast());
        PoliceApp.top(AccidentLoadingView.class);
        AccidentSteps.settle();
        String phone = PoliceApp.newPhone();
        // The same phone for both parties is refused; the second call uses a distinct phone and
        // moves on to DisputeView.
        assertEquals("事故双方联系电话相同", PoliceApp.toastAfter(() -> AccidentSteps.twoCars(AccidentSteps.plate(), phone, AccidentSteps.plate(), phone)));
        String phoneY = PoliceApp.newPhone();
        AccidentSteps.twoCars(AccidentSteps.plate(), phone, AccidentSteps.plate(), phoneY);

        PoliceApp.top(DisputeView.class);
        assertEquals(phone, text(R.id.tv_disputereport3));
        assertEquals(phoneY, text(R.id.tv_disputereport6));
        JSONObject held = AccidentSteps.serverCase(no);
        assertEquals("10", held.getString("state"));
        // The stored types 1,2,4 match the kept rows 0, 1 and 3, each plus one, and row 2 is
        // absent.
        assertEquals("1,2,4", held.getJSONObject("info").getString("accidenttype"));
        assertEquals("三车道并线", held.getJSONObject("info").getString("accidentdes"));
    }

    /** A car and a non-motor vehicle: the car's plate and policy rows, the server's check of both parties. */
    @Test
    public void aCarAndANonMotorVehicleAreCheckedByTheServer() throws Exception {
        MainActivity main = AccidentSteps.home("9");
        // Kind 2 is the single choice on the second chooser, a car with a non-motor vehicle, which
        // opens AccidentLoadingViewNew and needs all eight photos.
        String no = AccidentSteps.photosDone(main, 2);
        PoliceApp.top(SelectAccidentView.class);
        AccidentSteps.clauses("电动车逆行", 7);
        PoliceApp.top(AccidentLoadingViewNew.class);
        AccidentSteps.settle();
        // This form's name row uses et_text1, not the et_text6 that AccidentSteps.party types
        // into, so the party helper cannot be used and the rows are filled here.
        assertEquals("请输入姓名", ((EditText) PoliceApp.view(R.id.stv_MotorVehicle_NamePartyJ).findViewById(R.id.et_text1)).getHint().toString());

        String plate = AccidentSteps.plate();
        String phoneJ = PoliceApp.newPhone();
        String phoneY = PoliceApp.newPhone();
        ((RadioButton) PoliceApp.view(R.id.stv_MotorVehicle_chooseCartypePartyJ).findViewById(R.id.rb_cartype1)).setChecked(true);
        AccidentSteps.type(R.id.stv_MotorVehicle_NamePartyJ, R.id.et_text1, "张三");
        PoliceApp.view(R.id.stv_MotorVehicle_carNoPartyJ).findViewById(R.id.tv_select_province).performClick();
        AccidentSteps.pick(0);
        AccidentSteps.type(R.id.stv_MotorVehicle_carNoPartyJ, R.id.et_text3, plate);
        // The frame number is built like party's: for plate A12345 it becomes LSVAU2180N1234512.
        AccidentSteps.type(R.id.stv_MotorVehicle_carFrameNoPartyJ, R.id.et_text1, "LSVAU2180N" + plate.substring(1) + "12");
        AccidentSteps.type(R.id.stv_MotorVehicle_PhonePartyJ, R.id.et_text1, phoneJ);
        AccidentSteps.type(R.id.stv_MotorVehicle_IDPartyJ, R.id.et_text1, AccidentSteps.ID_J);
        PoliceApp.view(R.id.stv_MotorVehicle_InsurancePartyJ).findViewById(R.id.tv_gettext).performClick();
        AccidentSteps.settle();
        String policy = ((TextView) PoliceApp.view(R.id.stv_MotorVehicle_InsurancePartyJ).findViewById(R.id.et_text4)).getText().toString();
        assertTrue(policy, policy.startsWith("PDZA"));
        ((RadioButton) PoliceApp.view(R.id.stv_notMotorVehicle_chooseCartypePartyY).findViewById(R.id.rb_cartype1)).setChecked(true);
        // The second party's rows are the non-motor ones: name, brand, phone and ID, with no
        // plate.
        AccidentSteps.type(R.id.stv_notMotorVehicle_NamePartyY, R.id.et_text1, "李四");
        AccidentSteps.type(R.id.stv_notMotorVehicle_carBrandY, R.id.et_text1, "雅迪");
        AccidentSteps.type(R.id.stv_notMotorVehicle_PhonePartyY, R.id.et_text1, phoneY);
        AccidentSteps.type(R.id.stv_notMotorVehicle_IDPartyY, R.id.et_text1, AccidentSteps.ID_Y);
        PoliceApp.tap(R.id.bt_accidentloading_new);

        PoliceApp.top(DisputeView.class);
        // DisputeView shows the car's plate with its province and the non-motor vehicle's brand in
        // the same slots.
        assertEquals("豫" + plate, text(R.id.tv_disputereport2));
        assertEquals("雅迪", text(R.id.tv_disputereport5));
        assertEquals(phoneJ, text(R.id.tv_disputereport3));
        assertEquals(phoneY, text(R.id.tv_disputereport6));
        // The server lists the motor car second in cars, with the fetched policy.
        JSONObject car = AccidentSteps.serverCase(no).getJSONArray("cars").getJSONObject(1);
        assertEquals("豫" + plate, car.getString("casecarno"));
        assertEquals(policy, car.getString("trafficinsno"));
    }

    /** Two parties without plates, each named by ID card and vehicle brand. */
    @Test
    public void twoPartiesWithoutPlatesGoByIdCardAndBrand() throws Exception {
        // Kind 3 is the second choice on the second chooser, two parties without plates, whose
        // form takes plain text fields rather than form rows.
        MainActivity main = AccidentSteps.home("9");
        AccidentSteps.photosDone(main, 3);
        PoliceApp.top(SelectAccidentView.class);
        AccidentSteps.clauses("两车相刮", 14);
        PoliceApp.top(AccidentLoadingViewNewTwo.class);
        AccidentSteps.settle();
        String phoneJ = PoliceApp.newPhone();
        String phoneY = PoliceApp.newPhone();
        PoliceApp.tap(R.id.rb_accident_1_new_two);
        PoliceApp.type(R.id.et_accidentloadingpic1_new_two, "张三");
        PoliceApp.type(R.id.et_accidentcarnum1_new_two, "爱玛");
        PoliceApp.type(R.id.et_accidentloadingpic3_new_two, phoneJ);
        PoliceApp.type(R.id.et_accdentidcardhe_new_two, AccidentSteps.ID_J);
        PoliceApp.tap(R.id.rb_accident_two_2_new_two);
        PoliceApp.type(R.id.et_accidentloadingpic5_new_two, "李四");
        PoliceApp.type(R.id.et_accidentcarnum2_new_two, "雅迪");
        PoliceApp.type(R.id.et_accidentloadingpictwo_new_two, phoneY);
        PoliceApp.type(R.id.et_accdentidcardme_new_two, AccidentSteps.ID_Y);
        PoliceApp.tap(R.id.bt_accidentloading_new_two);

        PoliceApp.top(DisputeView.class);
        // With no plates, the dispute screen labels the column 车辆品牌 and shows each brand where a
        // plate would be.
        assertEquals("车辆品牌", text(R.id.tv_new1));
        assertEquals("爱玛", text(R.id.tv_disputereport2));
        assertEquals("雅迪", text(R.id.tv_disputereport5));
        assertEquals(phoneJ, text(R.id.tv_disputereport3));
        assertEquals(phoneY, text(R.id.tv_disputereport6));
    }

    /**
     * Reads the text shown by a TextView of the top screen.
     */
    private static String text(int id) throws Exception {
        return ((TextView) PoliceApp.view(id)).getText().toString();
    }

    /** Picks today's time moved by the years in the accident time's picker. */
    private static void accidentTime(int years) throws Exception {
        // Opens the date picker and moves today's date by the given years, keeping month and day;
        // idling the main looper lets the chosen date reach the form before the next tap.
        PoliceApp.tap(R.id.ll_accidentTime);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker date = TestSupport.find(TestSupport.decor(picker), DatePicker.class);
        Calendar day = Calendar.getInstance();
        date.updateDate(day.get(Calendar.YEAR) + years, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
