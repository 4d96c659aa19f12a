package quarador.phone.com.bjjt_jyb.compensate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.RecordHelper;
import quarador.phone.com.bjjt_jyb.widget.PicModule;
import testsupport.TestSupport;

/** The user's steps through a new accident in the police app. */
final class AccidentSteps {
    /** Driving licence numbers that pass the app's ID check. */
    static final String ID_J = "410101199601010159";
    static final String ID_Y = "420984199305165590";
    /** The photo slots of a single-car case, in screen order; kinds 1 to 3 have all eight. */
    static final int[] SLOTS = {R.id.pm_carhead, R.id.pm_cartrail, R.id.pm_cartouchplace, R.id.pm_carside,
            R.id.pm_jfidcardfront, R.id.pm_jfidcardback, R.id.pm_yfidcardfront, R.id.pm_yfidcardback};

    private AccidentSteps() {
    }

    /** A new account of the user type, logged in on the home page with the area known. */
    static MainActivity home(String usertype) throws Exception {
        String user = PoliceApp.newUser().getString("userflag");
        PoliceApp.admin("/admin/user", "userflag", user, "usertype", usertype);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return PoliceApp.home(user, PoliceApp.PASSWORD).get();
    }

    /**
     * From the home tile to the photo screen: service hours, QR code, safety notice, a new case
     * number, the accident type of the kind (0, 1 on the first chooser; 2, 3 on the second).
     */
    static String newCase(int kind) throws Exception {
        PoliceApp.tap(R.id.ll_homepage_bindinfo);
        PoliceApp.top(QRCodeView.class);
        PoliceApp.tap(R.id.bt_qrcodesure);
        PoliceApp.top(SafeWarningView.class);
        PoliceApp.tap(R.id.bt_safewarining_ensure);
        PoliceApp.top(PromptView.class);
        PoliceApp.tap(R.id.bt_prompt);
        PoliceApp.top(ChooseAccidentTypeView.class);
        if (kind < 2) {
            PoliceApp.tap(kind == 0 ? R.id.rl_choosesingle : R.id.rl_choosetwo);
        } else {
            PoliceApp.tap(R.id.rl_choosethree);
            PoliceApp.top(ChooseAccidentTypeNewView.class);
            PoliceApp.tap(kind == 2 ? R.id.rl_choosesingle_new : R.id.rl_choosetwo_new);
        }
        return PoliceApp.field(PoliceApp.top(AccidentLoadingPictureView.class), "caseNo");
    }

    /** Every slot photographed, the voice recorded, then 下一步 confirmed. Gives the case number. */
    static String photosDone(MainActivity main, int kind) throws Exception {
        String no = newCase(kind);
        for (int i = 0; i < (kind == 0 ? 5 : 8); i++) {
            photo(main, SLOTS[i]);
        }
        record();
        next();
        return no;
    }

    /** Taps the slot (an officer then chooses 拍照) and answers the camera with a real JPEG file. */
    static void photo(MainActivity main, int slot) throws Exception {
        PoliceApp.tap(slot);
        if (PoliceApp.showing("从相册选择")) {
            PoliceApp.tapInDialog("拍照");
        }
        ShadowActivity.IntentForResult camera = TestSupport.nextStartedForResult(main);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("image", jpeg(640, 480)));
        settle();
    }

    /** Records the voice for two seconds (the shortest kept), the microphone giving some bytes. */
    static void record() throws Exception {
        ((PicModule) PoliceApp.view(R.id.pm_record)).getIv_record().performClick();
        RecordHelper recorder = RecordHelper.getInstance(RuntimeEnvironment.getApplication());
        Files.write(new File((String) PoliceApp.field(recorder, "recordPath")).toPath(), new byte[]{1, 2, 3});
        TestSupport.waitFor(() -> {
            try {
                return (int) PoliceApp.field(recorder, "recordTime") >= 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        PoliceApp.tapInDialog("录音中，点击结束录音");
        settle();
    }

    /** Taps 下一步 on the photo screen and confirms; the next screen shows once the server has all photos. */
    static void next() throws Exception {
        PoliceApp.tap(R.id.bt_load);
        PoliceApp.tapInDialog("确认");
        TestSupport.waitFor(() -> {
            try {
                return !(PoliceApp.top() instanceof AccidentLoadingPictureView);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Records a video on the photo screen: the recorder gives a file whose first frame the device decodes. */
    static void video(MainActivity main) throws Exception {
        PoliceApp.tap(R.id.pm_vedio);
        ShadowActivity.IntentForResult recorder = TestSupport.nextStartedForResult(main);
        File video = File.createTempFile("take", ".mp4", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("file", video.getAbsolutePath()));
        settle();
    }

    /** On SelectAccidentView: each clause row confirmed against its picture, the description, then 下一步. */
    static void clauses(String description, int... rows) throws Exception {
        ListView list = PoliceApp.view(R.id.lv_select);
        for (int row : rows) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            PoliceApp.dialog().findViewById(R.id.bt_popsel).performClick();
        }
        ((EditText) PoliceApp.view(R.id.supplementaryCase_text)).setText(description);
        PoliceApp.tap(R.id.accident_confirm);
    }

    /**
     * Fills both parties of the two-car form (甲 the other party, 乙 this one), then submits.
     */
    static void twoCars(String plateJ, String phoneJ, String plateY, String phoneY) throws Exception {
        carJ(plateJ, phoneJ);
        party(new int[]{R.id.stv_MotorVehicle_chooseCartypePartyY, R.id.stv_MotorVehicle_NamePartyY, R.id.stv_MotorVehicle_carNoPartyY,
                R.id.stv_MotorVehicle_carFrameNoPartyY, R.id.stv_MotorVehicle_PhonePartyY, R.id.stv_MotorVehicle_IDPartyY}, "李四", plateY, phoneY, ID_Y);
        PoliceApp.tap(R.id.bt_accidentloading);
    }

    /** Fills the first party's rows of the case form: a small car, a 豫 plate, a frame number made from it, the phone, a licence. */
    static void carJ(String plate, String phone) throws Exception {
        party(new int[]{R.id.stv_MotorVehicle_chooseCartypePartyJ, R.id.stv_MotorVehicle_NamePartyJ, R.id.stv_MotorVehicle_carNoPartyJ,
                R.id.stv_MotorVehicle_carFrameNoPartyJ, R.id.stv_MotorVehicle_PhonePartyJ, R.id.stv_MotorVehicle_IDPartyJ}, "张三", plate, phone, ID_J);
    }

    /** One party's rows: car type, name, plate, frame number, phone, licence number. */
    private static void party(int[] rows, String name, String plate, String phone, String id) throws Exception {
        ((RadioButton) PoliceApp.view(rows[0]).findViewById(R.id.rb_cartype1)).setChecked(true);
        type(rows[1], R.id.et_text6, name);
        PoliceApp.view(rows[2]).findViewById(R.id.tv_select_province).performClick();
        pick(0);
        type(rows[2], R.id.et_text3, plate);
        type(rows[3], R.id.et_text6, "LSVAU2180N" + plate.substring(1) + "12");
        type(rows[4], R.id.et_text1, phone);
        type(rows[5], R.id.et_text1, id);
    }

    /** An officer's two-car case up to DisputeView: photos, one clause, both parties. Gives the case number. */
    static String officerTwoCars(MainActivity main) throws Exception {
        String no = photosDone(main, 1);
        PoliceApp.top(SelectAccidentView.class);
        clauses("追尾", 0);
        PoliceApp.top(AccidentLoadingView.class);
        settle();
        twoCars(plate(), PoliceApp.newPhone(), plate(), PoliceApp.newPhone());
        PoliceApp.top(DisputeView.class);
        return no;
    }

    /** A two-car case of a user other than an officer up to DisputeView: photos passed by the police, a description, both parties. Gives the case number. */
    static String remoteTwoCars(MainActivity main) throws Exception {
        String no = photosDone(main, 1);
        PoliceApp.admin("/admin/review", "appcaseno", no, "pass", "1");
        PoliceApp.top(PromptAfterCreateAppointView.class);
        PoliceApp.tap(R.id.bt_promptaftercreateappoint_ensure);
        // Only officers name the clauses; others describe the accident.
        PoliceApp.top(SelectAccidentView.class);
        assertEquals(View.GONE, PoliceApp.view(R.id.lv_select).getVisibility());
        clauses("变道时剐蹭");
        PoliceApp.top(AccidentLoadingView.class);
        settle();
        twoCars(plate(), PoliceApp.newPhone(), plate(), PoliceApp.newPhone());
        PoliceApp.top(DisputeView.class);
        return no;
    }

    /** On DisputeView: taps the party's clause row and picks the clause of the list row. */
    static void clause(int party, int row) throws Exception {
        PoliceApp.tap(party);
        Dialog clauses = PoliceApp.dialog();
        ListView list = (ListView) clauses.findViewById(R.id.lv_sec);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        PoliceApp.dialog().findViewById(R.id.bt_popsel).performClick();
        clauses.findViewById(R.id.bt_sec).performClick();
    }

    /** A plate after its province: a letter and five digits of the clock, for a car the registry has not seen. */
    static String plate() {
        return "A" + String.valueOf(System.nanoTime()).substring(7, 12);
    }

    /** The case as the server holds it. */
    static JSONObject serverCase(String no) throws Exception {
        return PoliceApp.admin("/admin/case", "appcaseno", no);
    }

    /** A JPEG file of the size. */
    static String jpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** Types into the text field of the top form's input row. */
    static void type(int row, int field, String text) throws Exception {
        ((EditText) PoliceApp.view(row).findViewById(field)).setText(text);
    }

    /** Picks the entry of the drop-down list shown last. */
    static void pick(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.spiner_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Runs the main looper until no progress dialog shows (the server has answered). */
    static void settle() throws Exception {
        TestSupport.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && TestSupport.find(TestSupport.decor(dialog), ProgressBar.class) != null) {
                    return false;
                }
            }
            return true;
        });
    }
}
