package quarador.phone.com.bjjt_jyb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.EnCryptDeCrypt;
import quarador.phone.com.bjjt_jyb.Utils.ImageLoaderForSettingUtils;
import quarador.phone.com.bjjt_jyb.Utils.LocationHelper;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;
import quarador.phone.com.bjjt_jyb.compensate.HomePageView;
import stubserver.StubServer;
import testsupport.TestSupport;

/**
 * The police app as its user runs it against the stub server: MainActivity (the login screen, as
 * SplashActivity opens it) under the manifest's BaseApplication, the login, the home page with
 * the device's location, the framework's form stack, the server's admin routes.
 */
public final class PoliceApp {
    /** The account the server has from the start. */
    public static final String USER = "jj0001";
    public static final String PASSWORD = "123456";
    /** A fix in Zhengzhou: the server's area 410100. */
    public static final double LATITUDE = 34.75;
    public static final double LONGITUDE = 113.63;
    /** The city code the device's geocoder gives for the fix (its postal code). */
    public static final String CITY_CODE = "450000";

    private PoliceApp() {
    }

    /**
     * A new start of the app's process: the server offers this version (no update) and no hot
     * patch; the device has a GPS fix at the home position and allows the app to locate it.
     */
    public static void newProcess() throws Exception {
        settlePreviousCalls();
        dropSingletons();
        StubServer.ensureStarted();
        TestSupport.admin("/admin/version?appname=" + RuntimeEnvironment.getApplication().getString(R.string.update_appname) + "&appversion=1");
        TestSupport.admin("/admin/hotpatch");
        locate(LATITUDE, LONGITUDE);
    }

    /** MainActivity as a later launch opens it (the login screen), once its version check is answered. */
    public static ActivityController<MainActivity> launch() throws Exception {
        newProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(PoliceApp::versionChecked);
        return main;
    }

    /** The version check ends with the hot patch check, whose progress dialog closes on its answer. */
    public static boolean versionChecked() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() && TestSupport.findText(TestSupport.decor(dialog), "加载数据中...") != null) {
                return true;
            }
        }
        return false;
    }

    /** MainActivity logged in as the starting account, on the home page with the area known. */
    public static ActivityController<MainActivity> home() throws Exception {
        return home(USER, PASSWORD);
    }

    /** MainActivity logged in as the user, on the home page with the area known. */
    public static ActivityController<MainActivity> home(String user, String password) throws Exception {
        ActivityController<MainActivity> main = launch();
        login(main.get(), user, password);
        TestSupport.waitFor(() -> application().getAreaid() != null && !showing("加载数据中..."));
        return main;
    }

    /**
     * Types the name and password into the login screen and taps 登录, then runs the main looper
     * until the answer is handled. When it opens the home page, the home page's location client
     * gets the device's geocoder answer before its first fix is delivered.
     */
    public static void login(MainActivity main, String user, String password) throws Exception {
        ((EditText) main.findViewById(R.id.et_login1)).setText(user);
        ((EditText) main.findViewById(R.id.et_login2)).setText(password);
        main.findViewById(R.id.bt_login_ensure).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        runTasksUntil(() -> !progress.isShowing());
        if (top() instanceof HomePageView) {
            geocode(field(top(), "mLocationClient"));
        }
    }

    /** Runs the main looper's tasks one at a time, as they come due, until the condition holds. */
    private static void runTasksUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** The device's last known GPS and network fix; location is on and the app may use it. */
    public static void locate(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
    }

    /** The user turns GPS off. */
    public static void gpsOff() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /** The address the device's geocoder gives a location client for any fix. */
    public static void geocode(Object locationClient) throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("河南省");
        address.setLocality("郑州市");
        address.setAddressLine(0, "河南省郑州市金水区");
        address.setPostalCode(CITY_CODE);
        shadowOf((Geocoder) field(locationClient, "geocoder")).setFromLocation(Collections.singletonList(address));
    }

    public static BaseApplication application() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** The form on top of the framework's stack; null while MainActivity's body (the login screen) shows. */
    public static LFView top() throws Exception {
        List<?> forms = field(FrameworkManager.getInstance(), "forms");
        return forms.isEmpty() ? null : (LFView) field(forms.get(forms.size() - 1), "view");
    }

    /**
     * Waits until the top form is of the type, and gives it. The home page is given once its
     * location and loading dialogs have closed, so that no late answer reaches a later test.
     */
    public static <T extends LFView> T top(Class<T> type) throws Exception {
        TestSupport.waitFor(() -> {
            try {
                return type.isInstance(top());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        if (type == HomePageView.class) {
            TestSupport.waitFor(() -> !showing("加载数据中...") && !showing("获取位置中..."));
        }
        return type.cast(top());
    }

    /** A view of the top form's content. */
    public static <T extends View> T view(int id) throws Exception {
        return top().getView().findViewById(id);
    }

    /** Types the text into the field of the top form. */
    public static void type(int id, String text) throws Exception {
        ((EditText) view(id)).setText(text);
    }

    /** Taps the view of the top form. */
    public static void tap(int id) throws Exception {
        view(id).performClick();
    }

    /** What the user does. */
    public interface Action {
        void run() throws Exception;
    }

    /** Does the action, then runs the main looper until a toast shows; gives its text. */
    public static String toastAfter(Action action) throws Exception {
        int before = ShadowToast.shownToastCount();
        action.run();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the captcha that the form's VerifityHelper has loaded, as the server issued it. */
    public static String captcha(LFView form) throws Exception {
        TestSupport.waitFor(() -> {
            try {
                return field(field(form, "codeHelper"), "picBean") != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        EntityBean picture = field(field(form, "codeHelper"), "picBean");
        return admin("/admin/captcha", "imgid", picture.getString("imgid")).getString("text");
    }

    /** The SMS code the server sent to the phone last. */
    public static String sms(String phone) throws Exception {
        return admin("/admin/sms", "phone", phone).getString("code");
    }

    /** A phone number no account has yet. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the view showing the text in the dialog shown last. */
    public static void tapInDialog(String text) {
        TestSupport.findText(TestSupport.decor(dialog()), text).performClick();
    }

    /** Whether a dialog showing the text is on screen. */
    public static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && TestSupport.findText(TestSupport.decor(dialog), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** An admin route's JSON answer; the query's values are given in pairs and encoded here. */
    public static JSONObject admin(String route, String... namesAndValues) throws Exception {
        String query = form(namesAndValues);
        return JSON.parseObject(TestSupport.admin(query.isEmpty() ? route : route + "?" + query));
    }

    /** A kckphnapprest service called directly (as another device would), the fields given in pairs; its answer. */
    public static JSONObject call(String service, String... namesAndValues) throws Exception {
        return JSON.parseObject(TestSupport.post("http://127.0.0.1:" + StubServer.PORT + "/kckphnapprest/" + service + "/query",
                "application/x-www-form-urlencoded", form(namesAndValues).getBytes(StandardCharsets.UTF_8)));
    }

    private static String form(String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8.name()));
        }
        return form.toString();
    }

    /** A token of the user's, as a login on another device gets it. */
    public static String token(String user, String password) throws Exception {
        return call("jjapplogin", "userflag", user, "password", EnCryptDeCrypt.getInstance().EnCrypt(password))
                .getJSONObject("data").getString("token");
    }

    /**
     * A case of the token's user made on the server directly, in the home area; with plates, its
     * cars are submitted too (one party each, as a police-handled case). Gives the case number.
     */
    public static String newCase(String token, String... plates) throws Exception {
        String no = call("jjappkckpCreateAppCaseNo", "token", token, "areaid", "410100")
                .getJSONObject("data").getString("appcaseno");
        if (plates.length > 0) {
            JSONArray cars = new JSONArray();
            for (int i = 0; i < plates.length; i++) {
                JSONObject car = new JSONObject();
                car.put("casecarno", plates[i]);
                car.put("carownphone", "1370000000" + i);
                car.put("party", String.valueOf(i));
                cars.add(car);
            }
            call("hnjjappsubmitCaseInfor", "token", token, "appcaseno", no, "disposetype", "2",
                    "casecarlist", cars.toJSONString());
        }
        return no;
    }

    /** Whether the server still takes the token. */
    public static boolean sessionValid(String token) throws Exception {
        return "1".equals(call("jjappsearchpersoninfo", "token", token).getString("restate"));
    }

    /** A new account on the server (password PASSWORD, a phone of its own); gives the server's user info. */
    public static JSONObject newUser() throws Exception {
        return admin("/admin/user", "userflag", "t" + System.nanoTime(), "password", PASSWORD,
                "mobilephone", newPhone(), "name", "测试", "area", "郑州市", "usertype", "1");
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Robolectric runs every test in one class loader, where the app's singletons, shared dialogs
     * and toast would outlive the test that made them; a new app process starts without them.
     */
    /**
     * The previous test's calls may still be answered: their answers are posted to the main looper,
     * where they would run in this test against screens that are gone. Lets them land and drops them.
     * (OkHttp names a thread after the URL it is calling.)
     */
    private static void settlePreviousCalls() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("OkHttp http"))) {
            Thread.sleep(20);
        }
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException answerForAGoneScreen) {
            // its screen belonged to the previous test
        }
    }

    private static void dropSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{FrameworkManager.class, Global.class, LoadDataManager4.class,
                LocationHelper.class, DialogUtils.class, UiUtil.class, UiUtils.class, ImageLoaderForSettingUtils.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
