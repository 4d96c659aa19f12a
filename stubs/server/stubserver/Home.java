/*
 * Answers the home-screen and version requests of this stub server from the shared Store. register
 * binds service names to handlers; every registered handler except hotPatch first resolves the
 * caller through Api.user, then reads or updates Store fields. area picks the closest of five
 * fixed centres by squared coordinate difference, which weather uses. version is not registered
 * here and returns a row of zeros when the appname has no entry.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Api.check;
import static stubserver.Api.map;
import static stubserver.Api.ok;

/** Home data, the personal page's list and the version checks. */
final class Home {

    /** The service areas: id, name, centre longitude and latitude (bd09ll). */
    private static final Object[][] AREAS = {
            {"410100", "郑州市", 113.631, 34.753},
            {"410200", "开封市", 114.314, 34.802},
            {"410300", "洛阳市", 112.459, 34.624},
            {"410700", "新乡市", 113.933, 35.308},
            {"411000", "许昌市", 113.858, 34.041},
    };

    private final Store s;

    Home(Store s) {
        this.s = s;
    }

    void register(Map<String, Api.Service> services) {
        services.put("jjappgetweather", this::weather);
        services.put("kckpjjSearchAllCaseNum", this::caseCount);
        services.put("jjappcheckTimeIsTrue", this::serviceTime);
        services.put("hnkckpjjgetlocation", this::location);
        services.put("jjappgetmyrecommend", this::recommend);
        services.put("getAppUpdateVersion", this::hotPatch);
    }

    /** The area {id, name} nearest to the position, or null when the position is no number. */
    static String[] area(String lon, String lat) {
        double x;
        double y;
        try {
            x = Double.parseDouble(lon.trim());
            y = Double.parseDouble(lat.trim());
        } catch (RuntimeException e) {
            return null;
        }
        Object[] best = AREAS[0];
        double bestD = Double.MAX_VALUE;
        for (Object[] a : AREAS) {
            double d = Math.pow(x - (Double) a[2], 2) + Math.pow(y - (Double) a[3], 2);
            if (d < bestD) {
                bestD = d;
                best = a;
            }
        }
        return new String[]{(String) best[0], (String) best[1]};
    }

    private Map<String, Object> weather(Req r) {
        Api.user(s, r);
        String[] a = area(r.get("maplon"), r.get("maplat"));
        check(a != null, "定位信息无效，请重新定位");
        Map<String, Object> m = ok("查询成功", a[0]);
        m.put("mapaddress", "河南省" + a[1]);
        return m;
    }

    private Map<String, Object> caseCount(Req r) {
        Store.User u = Api.user(s, r);
        int n = 0;
        for (Store.Case c : s.cases.values()) {
            if (c.owner.equals(u.userflag) && !c.finished()) {
                n++;
            }
        }
        List<Object> notice = new ArrayList<Object>();
        for (String text : s.notices) {
            notice.add(map("remark", text));
        }
        Map<String, Object> m = ok("查询成功", String.valueOf(n));
        m.put("play", map("notice", notice));
        return m;
    }

    private Map<String, Object> serviceTime(Req r) {
        Api.user(s, r);
        check(s.serviceOpen, "当前不在服务时间内，请拨打110报警");
        return ok("服务时间内");
    }

    private Map<String, Object> location(Req r) {
        Store.User u = Api.user(s, r);
        u.lastLon = r.get("maplon");
        u.lastLat = r.get("maplat");
        u.lastTime = Store.now();
        return ok("上传成功");
    }

    /** The distinct cars of the user's cases, newest first, a page at a time; number = total. */
    private Map<String, Object> recommend(Req r) {
        Store.User u = Api.user(s, r);
        Map<String, Object> cars = new LinkedHashMap<String, Object>();
        List<Store.Case> mine = new ArrayList<Store.Case>(s.cases.values());
        for (int k = mine.size() - 1; k >= 0; k--) {
            Store.Case c = mine.get(k);
            if (!c.owner.equals(u.userflag)) {
                continue;
            }
            for (Map<String, Object> car : c.cars) {
                String no = String.valueOf(car.get("casecarno"));
                if (!no.isEmpty() && !"null".equals(no) && !cars.containsKey(no)) {
                    cars.put(no, map("carno", no, "carownerphone", String.valueOf(car.get("carownphone"))));
                }
            }
        }
        List<Object> page = Api.page(new ArrayList<Object>(cars.values()), r);
        Map<String, Object> m = ok("查询成功", map("carlist", page));
        m.put("number", cars.size());
        return m;
    }

    /** The hot patch on offer, its version and URL DES-encrypted; restate "0" when none. */
    private Map<String, Object> hotPatch(Req r) {
        Map<String, String> p = s.hotPatch;
        if (p == null || !p.get("appname").equals(r.get("appname"))) {
            return Api.failed("暂无补丁");
        }
        return ok("有新的补丁", map("appversion", Des.encrypt(p.get("appversion")), "url", Des.encrypt(p.get("url"))));
    }

    /** …/appgetversion/lbcp_getAppVersion/query: the version table's row for the appname. */
    Map<String, Object> version(Req r) {
        Map<String, Object> row = s.versions.get(r.get("appname"));
        Map<String, Object> m = ok("");
        if (row == null) {
            m.putAll(map("appversion", "0", "remarks", "", "upgrade", "0", "cdnpath", ""));
        } else {
            m.putAll(row);
        }
        return m;
    }
}
