package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import testsupport.TestSupport;
import uk.co.senab.photoview.PhotoView;

/** Both parties confirm the duty by SMS code and signature; the agreement image; the insurance report of both cars. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Test
    public void bothPartiesSignTheAgreementWhoseImageLeadsToTheInsuranceReport() throws Exception {
        MainActivity main = AccidentSteps.home("9");
        String no = AccidentSteps.officerTwoCars(main);
        PoliceApp.tap(R.id.rb_createdispute1);
        AccidentSteps.clause(R.id.rg_chooseartj, 0);
        PoliceApp.tap(R.id.bt_disputereport_xc);
        PoliceApp.tapInDialog("确认");
        String otherInsurer = signAndReport(main, no);

        JSONObject report = AccidentSteps.serverCase(no).getJSONObject("report");
        // 甲 bears the full duty, so the report goes to 甲's insurer.
        assertEquals(otherInsurer, report.getJSONArray("casecarlist").getJSONObject(1).getString("inscompany"));
        assertEquals(report.getJSONArray("casecarlist").getJSONObject(1).getString("inscomcode"), report.getString("inscomcode"));
        assertEquals("3", AccidentSteps.serverCase(no).getString("state"));
    }

    @Test
    public void aRemoteDutyOfMainAndMinorPartsIsReportedWithEachCarsInsurer() throws Exception {
        MainActivity main = AccidentSteps.home("1");
        String no = AccidentSteps.remoteTwoCars(main);
        PoliceApp.tap(R.id.bt_disputereport2);
        PoliceApp.tapInDialog("确认");
        PoliceApp.top(AccidentCheckView.class);
        // 主责 for the other party, 次责 for ours: the app sends no top-level insurer.
        PoliceApp.admin("/admin/duty", "appcaseno", no, "duty0", "4", "duty1", "3");
        String otherInsurer = signAndReport(main, no);

        JSONObject report = AccidentSteps.serverCase(no).getJSONObject("report");
        assertEquals(otherInsurer, report.getJSONArray("casecarlist").getJSONObject(1).getString("inscompany"));
        assertEquals("3", AccidentSteps.serverCase(no).getString("state"));
    }

    /** From the agreement: both parties' codes and signatures, the agreement image, the online report. Gives the other car's insurer. */
    private static String signAndReport(MainActivity main, String no) throws Exception {
        PoliceApp.top(CreateAgreementView.class);
        code(R.id.tv_createagreement4, R.id.tv_createappointment1, R.id.et_createagreement1);
        assertEquals("请甲方驾驶员签名", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_createappointmenjf)));
        sign(main, R.id.bt_sign, 34);
        // A deleted signature counts no more: the party signs again.
        PoliceApp.tap(R.id.iv_deletesign_he);
        assertEquals("请甲方驾驶员签名", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_createappointmenjf)));
        sign(main, R.id.bt_sign, 34);
        PoliceApp.tap(R.id.bt_createappointmenjf);
        PoliceApp.top(CreateAgreementViewYF.class);
        code(R.id.tv_createagreement8, R.id.tv_createappointment2, R.id.et_createagreement2);
        assertEquals("请乙方驾驶员签名", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_createappointmen1)));
        sign(main, R.id.bt_sign_yf, 17);
        PoliceApp.tap(R.id.iv_deletesign_me);
        assertEquals("请乙方驾驶员签名", PoliceApp.toastAfter(() -> PoliceApp.tap(R.id.bt_createappointmen1)));
        sign(main, R.id.bt_sign_yf, 17);
        PoliceApp.tap(R.id.bt_createappointmen1);

        PoliceApp.top(WebViewLoad.class);
        PhotoView agreement = PoliceApp.view(R.id.iv_one);
        TestSupport.waitFor(() -> agreement.getDrawable() != null);
        String url = AccidentSteps.serverCase(no).getString("resbookImgurl");
        assertNotNull(BitmapFactory.decodeStream(new ByteArrayInputStream(TestSupport.fetch(url))));
        assertEquals("2", AccidentSteps.serverCase(no).getString("state"));

        PoliceApp.tap(R.id.bt_webload);
        PoliceApp.top(InsuranceCaseView.class);
        PoliceApp.tap(R.id.ll_insuranceCaseOne);
        // Robolectric's animation runner never finishes the pulsing hint, whose parts repeat forever.
        PoliceApp.view(R.id.tv_flash).clearAnimation();
        PoliceApp.tap(R.id.insurancereport_layout_online);
        PoliceApp.top(InsuranceReportView.class);
        String otherInsurer = ((TextView) PoliceApp.view(R.id.insurance_et_othervehicle)).getText().toString();
        PoliceApp.tap(R.id.bt_insurancereport);
        PoliceApp.top(SingleCarOver.class);
        PoliceApp.tap(R.id.bt_singlecarover);
        PoliceApp.top(HomePageView.class);
        return otherInsurer;
    }

    /** Asks for the SMS code of the phone the form shows and types in the code the server sent. */
    private static void code(int phone, int ask, int field) throws Exception {
        String number = ((TextView) PoliceApp.view(phone)).getText().toString();
        assertEquals("验证码已发送至" + number, PoliceApp.toastAfter(() -> PoliceApp.tap(ask)));
        ((EditText) PoliceApp.view(field)).setText(PoliceApp.sms(number));
    }

    /** Taps the sign button; the signature pad gives back its saved file. */
    private static void sign(MainActivity main, int button, int requestCode) throws Exception {
        PoliceApp.tap(button);
        ShadowActivity.IntentForResult pad = TestSupport.nextStartedForResult(main);
        assertEquals(requestCode, pad.requestCode);
        shadowOf(main).receiveResult(pad.intent, Activity.RESULT_OK, new Intent().putExtra("bitmap", AccidentSteps.jpeg(160, 90)));
    }
}
