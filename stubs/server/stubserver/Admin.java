package stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Api.check;
import static stubserver.Api.map;

/**
 * Admin routes for runs and tests: what the SMS gateway, the operators and the police back office
 * would do. Plain GET or POST, fields in the query string or a form body; JSON answers
 * ({"error": text} with status 400 when a route refuses).
 *
 * <pre>
 * /admin/captcha[?imgid=]        the captcha {imgid, text}; the newest one without imgid
 * /admin/sms[?phone=]            the last SMS code {phone, code}; without phone every SMS text sent
 * /admin/user?userflag=[&amp;password=&amp;mobilephone=&amp;name=&amp;area=&amp;nationid=&amp;usertype=]
 *                                creates or changes an account (usertype "9": officer mode); the user
 *                                with the position it reported last (maplon, maplat, locationtime)
 * /admin/version?appname=&amp;appversion=[&amp;upgrade=&amp;remarks=&amp;cdnpath=&amp;filename=]
 *                                sets the version table's row; a POST body is the download, served
 *                                by the row's cdnpath; remarks default to the body's MD5 (hex)
 * /admin/hotpatch?appversion=[&amp;appname=HNJT_JJAPP_Android_hot]  a POST body is the patch file;
 *                                no appversion withdraws the patch
 * /admin/notices?remarks=        the home page notices, one a line; empty clears them
 * /admin/service?open=1|0        opens or closes the service hours
 * /admin/case[?appcaseno=]       the case as the server holds it; the newest one without appcaseno
 * /admin/review?appcaseno=&amp;pass=1[&amp;remarks=]                photo review passed: push msgtype 1
 * /admin/review?appcaseno=&amp;reject=0,6[&amp;remarks=&amp;notice=]    photo review failed for those image
 *                                types: push msgtype 1 with the rejected and accepted photos
 * /admin/duty?appcaseno=&amp;duty0=&amp;duty1=   duty per party ("0" own, "1" other; 0 全责 1 无责 2 同责
 *                                3 主责 4 次责): push msgtype 2 with the duty list
 * /admin/cancel?appcaseno=&amp;casestate=1|0  case cancelled (1 撤销案件, 0 现场处理): push msgtype 7
 * /admin/state?appcaseno=&amp;state=  the back office puts the case in a state (1..15), e.g. 15
 *                                (待定责 by the parties), which no call of the app leads to
 * </pre>
 */
final class Admin {

    private final Store s;
    private final Cases cases;

    Admin(Store s, Cases cases) {
        this.s = s;
        this.cases = cases;
    }

    Object handle(Req r) throws Exception {
        String op = r.path.substring("/admin/".length());
        switch (op) {
            case "captcha": {
                String id = r.get("imgid");
                if (id.isEmpty()) {
                    check(!s.captchas.isEmpty(), "no captcha yet");
                    id = last(new ArrayList<String>(s.captchas.keySet()));
                }
                check(s.captchas.containsKey(id), "no such captcha");
                return map("imgid", id, "text", s.captchas.get(id));
            }
            case "sms":
                if (r.get("phone").isEmpty()) {
                    return s.sms;
                }
                check(s.codes.containsKey(r.get("phone")), "no code for this phone");
                return map("phone", r.get("phone"), "code", s.codes.get(r.get("phone")));
            case "user":
                return user(r);
            case "version":
                return version(r);
            case "hotpatch":
                return hotPatch(r);
            case "notices":
                s.notices.clear();
                for (String line : r.get("remarks").split("\n")) {
                    if (!line.trim().isEmpty()) {
                        s.notices.add(line.trim());
                    }
                }
                return s.notices;
            case "service":
                s.serviceOpen = !"0".equals(r.get("open"));
                return map("open", s.serviceOpen);
            case "case":
                return cases.describe(caseOf(r));
            case "review":
                return cases.review(caseOf(r), r);
            case "duty":
                return cases.duty(caseOf(r), r);
            case "cancel":
                return cases.cancel(caseOf(r), r);
            case "state": {
                Store.Case c = caseOf(r);
                check(r.get("state").matches("[1-9]|1[0-5]"), "state must be 1..15");
                c.state = r.get("state");
                return cases.describe(c);
            }
            default:
                throw new Api.Fail("no such admin route: " + op);
        }
    }

    private Store.Case caseOf(Req r) {
        String no = r.get("appcaseno");
        if (no.isEmpty()) {
            check(!s.cases.isEmpty(), "no case yet");
            no = last(new ArrayList<String>(s.cases.keySet()));
        }
        Store.Case c = s.cases.get(no);
        check(c != null, "no such case");
        return c;
    }

    private Object user(Req r) {
        String flag = r.get("userflag").trim();
        check(!flag.isEmpty(), "userflag is required");
        Store.User u = s.users.get(flag);
        if (u == null) {
            check(!r.get("password").isEmpty(), "a new user needs a password");
            u = new Store.User();
            u.id = s.next();
            u.userflag = flag;
            s.users.put(flag, u);
        }
        u.password = r.fields.containsKey("password") ? r.get("password") : u.password;
        u.mobilephone = r.fields.containsKey("mobilephone") ? r.get("mobilephone") : u.mobilephone;
        u.name = r.fields.containsKey("name") ? r.get("name") : u.name;
        u.area = r.fields.containsKey("area") ? r.get("area") : u.area;
        u.nationid = r.fields.containsKey("nationid") ? r.get("nationid") : u.nationid;
        u.usertype = r.fields.containsKey("usertype") ? r.get("usertype") : u.usertype;
        Map<String, Object> m = u.info();
        m.putAll(map("maplon", u.lastLon, "maplat", u.lastLat, "locationtime", u.lastTime));
        return m;
    }

    private Object version(Req r) throws Exception {
        String app = r.get("appname");
        check(!app.isEmpty() && !r.get("appversion").isEmpty(), "appname and appversion are required");
        String cdn = r.get("cdnpath");
        String remarks = r.get("remarks");
        List<Object> apk = new ArrayList<Object>();
        if (r.raw && r.body.length > 0) {
            String name = r.get("filename").isEmpty() ? app + (app.contains("Weex") ? ".zip" : ".apk") : r.get("filename");
            String path = "files/download/" + r.get("appversion") + "/" + name;
            cdn = s.putFile(path.substring("files/".length()), "application/octet-stream", r.body);
            apk.add(path);
            if (!r.fields.containsKey("remarks")) {
                remarks = md5(r.body);
            }
        }
        Map<String, Object> row = map("appversion", r.get("appversion"), "remarks", remarks,
                "upgrade", r.get("upgrade").isEmpty() ? "0" : r.get("upgrade"), "cdnpath", cdn);
        if (!apk.isEmpty()) {
            row.put("apk", apk);
        }
        s.versions.put(app, row);
        return row;
    }

    private Object hotPatch(Req r) {
        if (r.get("appversion").isEmpty()) {
            s.hotPatch = null;
            return map("hotpatch", null);
        }
        check(r.raw && r.body.length > 0, "the POST body is the patch file");
        String app = r.get("appname").isEmpty() ? "HNJT_JJAPP_Android_hot" : r.get("appname");
        String url = s.putFile("patch/" + r.get("appversion") + "/patch.apk", "application/octet-stream", r.body);
        s.hotPatch = new LinkedHashMap<String, String>();
        s.hotPatch.put("appname", app);
        s.hotPatch.put("appversion", r.get("appversion"));
        s.hotPatch.put("url", url);
        return s.hotPatch;
    }

    static String md5(byte[] data) throws Exception {
        String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
        char[] pad = new char[32 - hex.length()];
        Arrays.fill(pad, '0');
        return new String(pad) + hex;
    }

    private static String last(List<String> keys) {
        return keys.get(keys.size() - 1);
    }
}
