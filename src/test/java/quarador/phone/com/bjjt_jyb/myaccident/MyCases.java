package quarador.phone.com.bjjt_jyb.myaccident;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.LFView;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import quarador.phone.com.bjjt_jyb.PoliceApp;
import quarador.phone.com.bjjt_jyb.R;
import testsupport.TestSupport;

/**
 * "My cases" for the case list and detail tests. On the server: one user's cases in the states the lists show,
 * made as the app and the police back office make them (the app's service calls with the user's
 * token, then the admin routes). On screen: the home page's tile, the tabs' lists, their rows.
 */
final class MyCases {

    final String user;
    private final String token;

    /** A new account, whose cases are only those the test makes. */
    MyCases() throws Exception {
        user = PoliceApp.newUser().getString("userflag");
        token = PoliceApp.token(user, PoliceApp.PASSWORD);
    }

    /** A new case with a photo of each image type given, the photos done: state 7. */
    String photographed(String... imageTypes) throws Exception {
        String no = call("jjappkckpCreateAppCaseNo", "areaid", "410100").getJSONObject("data").getString("appcaseno");
        for (String type : imageTypes) {
            upload(no, type);
        }
        call("jjappUploadImgIsover", "appcaseno", no, "data", "2", "issingle", "2");
        return no;
    }

    /** The police pass the photos (state 9), or reject those of the image types given (state 14); the app is told. */
    String reviewed(String no, String rejected) throws Exception {
        PoliceApp.admin("/admin/review", "appcaseno", no, rejected == null ? "pass" : "reject", rejected == null ? "1" : rejected);
        acknowledge(no);
        return no;
    }

    /**
     * The information of two cars sent as DisputeView sends it: for the police to decide the duty
     * (disposetype 2: state 1), or with the parties' duties (else: state 10).
     */
    String submitted(String no, String disposetype) throws Exception {
        JSONArray cars = new JSONArray();
        cars.add(car("0", "豫A12345", "张三", "13800000011", "PDZA0000000011", "0"));
        cars.add(car("1", "豫B54321", "李四", "13800000022", "PDZA0000000022", "1"));
        submit(no, disposetype, cars);
        return no;
    }

    /** The information of a single car sent as AccidentLoadingView sends it (no party, disposetype 1): state 2. */
    String submittedSingle(String no) throws Exception {
        JSONObject car = car("0", "豫A12345", "张三", "13800000011", "PDZA0000000011", "0");
        car.remove("party");
        JSONArray cars = new JSONArray();
        cars.add(car);
        submit(no, "1", cars);
        return no;
    }

    private void submit(String no, String disposetype, JSONArray cars) throws Exception {
        call("hnjjappsubmitCaseInfor", "appcaseno", no, "disposetype", disposetype, "accidenttype", "3",
                "accidentdes", "倒车时相撞", "casehaptime", "2026-12-01 09:30:00", "accidentplace", "金水路与经三路口",
                "casecarlist", cars.toJSONString());
    }

    private static JSONObject car(String party, String plate, String name, String phone, String policy, String duty) {
        JSONObject car = new JSONObject(true);
        car.put("party", party);
        car.put("casecarno", plate);
        car.put("carownname", name);
        car.put("carownphone", phone);
        car.put("cartype", "02");
        car.put("cardno", "41010519800101001" + party);
        car.put("frameno", "LSVAB1234567890" + party);
        car.put("trafficinsno", policy);
        car.put("dutytype", duty);
        return car;
    }

    /** Both parties of a two-car case (state 10) agree and sign with their SMS codes: the agreement image, state 2. */
    String agreed(String no) throws Exception {
        JSONArray parties = new JSONArray();
        for (String[] p : new String[][]{{"0", "豫A12345", "张三", "13800000011", "0"}, {"1", "豫B54321", "李四", "13800000022", "1"}}) {
            call("jjappreceivedatafsdx", "mobilephone", p[3], "type", "11");
            JSONObject party = new JSONObject(true);
            party.put("party", p[0]);
            party.put("casecarno", p[1]);
            party.put("carownname", p[2]);
            party.put("carownphone", p[3]);
            party.put("dutytype", p[4]);
            party.put("isrefused", "1");
            party.put("code", PoliceApp.sms(p[3]));
            parties.add(party);
        }
        call("hnjjappCreateResponImg", "appcaseno", no, "carbeans", parties.toJSONString());
        return no;
    }

    /** The police cancel the case (撤销案件) and the app is told: state 6, a finished case. */
    String cancelled(String no) throws Exception {
        PoliceApp.admin("/admin/cancel", "appcaseno", no, "casestate", "1");
        acknowledge(no);
        return no;
    }

    /** The app acknowledges the case's pushed messages, which moves the case on. */
    private void acknowledge(String no) throws Exception {
        JSONArray msgs = PoliceApp.admin("/admin/case", "appcaseno", no).getJSONArray("msgs");
        for (int k = 0; k < msgs.size(); k++) {
            JSONObject m = msgs.getJSONObject(k);
            if (!m.getBooleanValue("delivered")) {
                call("jjappzdreceivermsgcallback", "id", m.getString("id"), "msgtype", m.getString("msgtype"));
            }
        }
    }

    /** A service call of the app with this user's token; fails unless restate is "1". */
    JSONObject call(String service, String... namesAndValues) throws Exception {
        String[] fields = Arrays.copyOf(namesAndValues, namesAndValues.length + 2);
        fields[namesAndValues.length] = "token";
        fields[namesAndValues.length + 1] = token;
        return answer(PoliceApp.call(service, fields));
    }

    /** A scene photo of the image type, posted as a multipart form as the app uploads it. */
    private void upload(String no, String type) throws Exception {
        String boundary = "----case" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"token", token, "appcaseno", no, "imagetype", type, "imageaddress", "金水路与经三路口",
                "imagedate", "2026-12-01 09:30:00"};
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"imageurl\"; filename=\"" + type
                + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        answer(JSON.parseObject(TestSupport.post("http://127.0.0.1:18090/kckphnapprest/hnkckpgetuploadfile/query",
                "multipart/form-data; boundary=" + boundary, body.toByteArray())));
    }

    private static JSONObject answer(JSONObject answer) {
        if (!"1".equals(answer.getString("restate"))) {
            throw new AssertionError(answer.getString("redes"));
        }
        return answer;
    }

    // ---- on screen ----

    /**
     * Logged in as this user, the home page's 历史案件 tile opens the two tabs, the first one
     * loaded. The device's storage is mounted: the image loader caches the photos there.
     */
    AccidentMainView open() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PoliceApp.home(user, PoliceApp.PASSWORD);
        PoliceApp.tap(R.id.ll_homepage_entercompensate);
        AccidentMainView main = PoliceApp.top(AccidentMainView.class);
        TestSupport.waitFor(() -> !PoliceApp.showing("加载数据中..."));
        return main;
    }

    /** The list of the tab (0 处理中, 1 已完成). */
    static RecyclerView list(int tab) throws Exception {
        ViewPager pager = PoliceApp.view(R.id.page_vp);
        List<LFView> pages = PoliceApp.field(pager.getAdapter(), "lists");
        return pages.get(tab).getView().findViewById(R.id.rv_history);
    }

    /** The rows' cases as the list holds them. */
    static List<?> cases(RecyclerView list) {
        return ((BaseQuickAdapter<?>) list.getAdapter()).getData();
    }

    /** The row of the list at the position, scrolled to and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the case in the list. */
    static View row(RecyclerView list, String appcaseno) {
        List<?> cases = cases(list);
        for (int k = 0; k < cases.size(); k++) {
            if (appcaseno.equals(((EntityBean) cases.get(k)).getString("appcaseno"))) {
                return row(list, k);
            }
        }
        throw new AssertionError("no row for " + appcaseno);
    }

    /** Taps the row's 继续处理 in the first tab; gives the form it opens once the answers are in. */
    static <T extends LFView> T deal(String appcaseno, Class<T> opens) throws Exception {
        row(list(0), appcaseno).findViewById(R.id.accident_tv_deal).performClick();
        return PoliceApp.top(opens);
    }

    /** Closes and destroys the forms opened over the tabs. */
    static void backToTabs() throws Exception {
        backTo(AccidentMainView.class);
    }

    /** Closes and destroys the forms opened over one of the type. */
    static void backTo(Class<? extends LFView> type) throws Exception {
        while (!type.isInstance(PoliceApp.top())) {
            LFView top = PoliceApp.top();
            top.closeForm();
            top.OnDestroy();
        }
    }
}
