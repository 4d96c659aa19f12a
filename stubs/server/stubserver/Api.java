package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The answer envelope {restate, redes, data} and the checks the services share. */
final class Api {

    /** A service that answers one kckphnapprest call. */
    interface Service {
        Map<String, Object> call(Req r) throws Exception;
    }

    /** Ends a call with restate "0" (or the one given) and the message the app shows. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String restate;

        Fail(String redes) {
            this(redes, "0");
        }

        Fail(String redes, String restate) {
            super(redes);
            this.restate = restate;
        }
    }

    private Api() {
    }

    static Map<String, Object> ok(String redes, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("restate", "1");
        m.put("redes", redes);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> ok(String redes) {
        return ok(redes, null);
    }

    static Map<String, Object> failed(String redes) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("restate", "0");
        m.put("redes", redes);
        return m;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k + 1 < keysAndValues.length; k += 2) {
            m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        }
        return m;
    }

    static void check(boolean condition, String redes) {
        if (!condition) {
            throw new Fail(redes);
        }
    }

    /** The user the call's token belongs to. */
    static Store.User user(Store s, Req r) {
        String flag = s.tokens.get(r.get("token"));
        Store.User u = flag == null ? null : s.users.get(flag);
        if (u == null) {
            // restate "2": the token has been ended (the app logs in again)
            throw new Fail("登录已失效，请重新登录", "2");
        }
        return u;
    }

    /** The user whose DES-encrypted password the call carries, or null. */
    static Store.User byPassword(Store s, String userflag, String encrypted) {
        Store.User u = s.users.get(userflag.trim());
        String plain = Des.decrypt(encrypted);
        return u != null && plain != null && plain.equals(u.password) ? u : null;
    }

    /** Checks the captcha text typed for the image id. */
    static void checkCaptcha(Store s, Req r) {
        String text = s.captchas.get(r.get("imgid"));
        check(text != null, "图形验证码已过期，请刷新");
        check(text.equalsIgnoreCase(r.get("imgcode").trim()), "图形验证码错误");
    }

    /** The page of the list that the fields pagenum (from 1) and pagesize ask for. */
    static List<Object> page(List<Object> all, Req r) {
        int num = Math.max(1, toInt(r.get("pagenum"), 1));
        int size = Math.max(1, toInt(r.get("pagesize"), 20));
        int from = Math.min(all.size(), (num - 1) * size);
        return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }
}
