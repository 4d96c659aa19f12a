package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The server's whole state, in memory. Every service runs while holding this object's lock.
 */
final class Store {

    static final class User {
        String id;
        String userflag;
        /** The plain password; the wire carries it DES-encrypted. */
        String password;
        String mobilephone;
        String name = "";
        String area = "郑州市";
        String nationid = "0";
        String usertype = "1";
        String lastLon;
        String lastLat;
        String lastTime;

        Map<String, Object> info() {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", id);
            m.put("userflag", userflag);
            m.put("name", name);
            m.put("mobilephone", mobilephone);
            m.put("area", area);
            m.put("nationid", nationid);
            m.put("usertype", usertype);
            return m;
        }
    }

    /** A message for the case's push channel. */
    static final class Msg {
        String id;
        String msgtype;
        Map<String, Object> msgdata;
        boolean delivered;
    }

    static final class Photo {
        String imagetype;
        String url;
        String lon;
        String lat;
        String address;
        String date;
    }

    static final class Case {
        String appcaseno;
        String owner;
        String areaid;
        /** The state codes the app's lists and detail show (1 待定责 … 15). */
        String state = "13";
        /** "0" single car, "1" two cars, "10" car and non-motor, "11" two parties by ID card. */
        String casetype = "0";
        String created;
        /** The case fields of the last case-information submit. */
        final Map<String, String> info = new LinkedHashMap<String, String>();
        /** The parties' cars, each with its "id" and "party" ("0" own, "1" other). */
        final List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        final List<Photo> photos = new ArrayList<Photo>();
        /** Recognition records by image type (licence, registration, ID card photos). */
        final Map<String, Map<String, Object>> ocr = new LinkedHashMap<String, Map<String, Object>>();
        String videoUrl;
        String videoPicUrl;
        String voiceUrl;
        /** The image types the last photo review rejected; null before any review. */
        List<Integer> rejected;
        String reviewRemarks;
        String resbookImgurl;
        String reportway;
        String cpstype;
        Map<String, Object> report;
        final List<Msg> msgs = new ArrayList<Msg>();

        /** Done (5) or cancelled (6); every other state is in progress. */
        boolean finished() {
            return "5".equals(state) || "6".equals(state);
        }
    }

    /** A compulsory-insurance policy of the registry, by plate. */
    static final class Policy {
        String casecarno;
        String frameno;
        String inscomcode;
        String trafficinsno;
    }

    static final class StoredFile {
        final String type;
        final byte[] data;

        StoredFile(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    static final String[][] INSURERS = {
            {"PICC", "中国人民财产保险股份有限公司"},
            {"PAIC", "中国平安财产保险股份有限公司"},
            {"CPIC", "中国太平洋财产保险股份有限公司"},
            {"CLPC", "中国人寿财产保险股份有限公司"},
            {"CCIC", "中国大地财产保险股份有限公司"},
    };

    final Map<String, User> users = new LinkedHashMap<String, User>();
    /** token → userflag. */
    final Map<String, String> tokens = new LinkedHashMap<String, String>();
    /** captcha image id → its text. */
    final Map<String, String> captchas = new LinkedHashMap<String, String>();
    /** phone → the last SMS code sent to it. */
    final Map<String, String> codes = new LinkedHashMap<String, String>();
    /** Every text "sent" by SMS: {phone, text, time}. */
    final List<Map<String, Object>> sms = new ArrayList<Map<String, Object>>();
    final Map<String, Case> cases = new LinkedHashMap<String, Case>();
    final Map<String, Policy> policies = new LinkedHashMap<String, Policy>();
    /** appname → {appversion, remarks, upgrade, cdnpath}. */
    final Map<String, Map<String, Object>> versions = new LinkedHashMap<String, Map<String, Object>>();
    /** The hot patch on offer {appname, appversion, url}, or null. */
    Map<String, String> hotPatch;
    final List<String> notices = new ArrayList<String>();
    boolean serviceOpen = true;
    final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    int port;
    private int seq;
    final Random random = new SecureRandom();

    Store(int port) {
        this.port = port;
        User u = new User();
        u.id = next();
        u.userflag = "jj0001";
        u.password = "123456";
        u.mobilephone = "13800000001";
        u.name = "张警官";
        users.put(u.userflag, u);
    }

    synchronized String next() {
        return String.valueOf(++seq);
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Stores a file and gives its absolute URL on this server. */
    String putFile(String name, String type, byte[] data) {
        files.put(name, new StoredFile(type, data));
        return "http://127.0.0.1:" + port + "/files/" + name;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.mobilephone)) {
                return u;
            }
        }
        return null;
    }

    /** Checks and uses up the SMS code sent to the phone. */
    boolean takeCode(String phone, String code) {
        String sent = codes.get(phone);
        if (sent == null || !sent.equals(code.trim())) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** Creates an SMS code for the phone and records the text "sent". */
    String sendCode(String phone) {
        String code = digits(6);
        codes.put(phone, code);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("phone", phone);
        m.put("text", "您的验证码是" + code + "，请勿泄露。");
        m.put("time", now());
        sms.add(m);
        return code;
    }
}
