package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Api.check;
import static stubserver.Api.map;
import static stubserver.Api.ok;

/**
 * The case work: case number, photos, video and voice, recognition records, case and party
 * information, policies, the agreement, the insurance report, the lists, and the push messages
 * of the police back office with their acknowledgements.
 */
final class Cases {

    /** Image types of licences, registrations and ID cards, whose records the forms prefill from. */
    private static final List<String> OCR_TYPES = Arrays.asList("6", "7", "8", "9", "16", "17", "18", "19");
    /** Of those, the ones of the other party (甲, party "1"); the rest are this party's (乙). */
    private static final List<String> OTHER_PARTY = Arrays.asList("6", "7", "16", "17");
    /** Of those, the ones that show a person (name, card number); the rest show a vehicle. */
    private static final List<String> PERSON_TYPES = Arrays.asList("6", "8", "16", "18");
    private static final Map<String, String> IMAGE_NAMES = new LinkedHashMap<String, String>();
    private static final Map<String, String> DUTY = new LinkedHashMap<String, String>();

    static {
        String[] names = {"0", "车头前方", "1", "车尾后方", "2", "碰撞部位", "3", "事故侧方", "6", "甲方驾驶证",
                "7", "甲方行驶证", "8", "乙方驾驶证", "9", "乙方行驶证", "16", "甲方身份证", "17", "甲方身份证反面",
                "18", "乙方身份证", "19", "乙方身份证反面", "20", "其他现场照片"};
        for (int k = 0; k < names.length; k += 2) {
            IMAGE_NAMES.put(names[k], names[k + 1]);
        }
        String[] duty = {"0", "全责", "1", "无责", "2", "同责", "3", "主责", "4", "次责"};
        for (int k = 0; k < duty.length; k += 2) {
            DUTY.put(duty[k], duty[k + 1]);
        }
    }

    private final Store s;
    private final Comet comet;

    Cases(Store s, Comet comet) {
        this.s = s;
        this.comet = comet;
    }

    void register(Map<String, Api.Service> services) {
        services.put("jjappkckpCreateAppCaseNo", this::create);
        services.put("hnkckpgetuploadfile", this::upload);
        services.put("jjappOCR", this::recognize);
        services.put("hnjjappOCR", this::recognizePhoto);
        services.put("jjappgetOCRdata", this::recognized);
        services.put("kckpsavevideoinfo", this::video);
        services.put("jjappkckpsavevoiceinfo", this::voice);
        services.put("jjappUploadImgIsover", this::photosDone);
        services.put("jjappAlarmDirectly", this::alarm);
        services.put("hnjjappsubmitCaseInfor", this::submit);
        services.put("jjappcheckcbxx", this::checkParties);
        services.put("jjappkckpSearchCpsNum", this::policyNumber);
        services.put("jjappgetplace", r -> ok("查询成功", place(own(r))));
        services.put("jjappreceivedatafsdx", this::agreementCode);
        services.put("hnjjappCreateResponImg", this::agreement);
        services.put("jjappinsreportways", this::reportWay);
        services.put("saveCpstype", this::insuranceType);
        services.put("jjappkckpSearchCpList", this::insurers);
        services.put("jjappsubmitCaseInforInscompany", this::report);
        services.put("jjappsenddx", this::notifyParties);
        services.put("kckpjjappSearchAllUndoCase", r -> list(r, false, "insure"));
        services.put("kckpjjappSearchAllCase", r -> list(r, true, "incure"));
        services.put("kckpjjAccidentDetails", this::details);
        services.put("jjappkckpAppgetCarOwner", this::carOwner);
        services.put("jjappGetSucPassImgUrl", this::reviewedPhotos);
        services.put("jjappzdsearchunreceivemsg", this::unreceived);
        services.put("jjappzdreceivermsgcallback", this::receivedCallback);
    }

    // ---- lookups ----

    private Store.Case caseOf(String appcaseno) {
        Store.Case c = s.cases.get(appcaseno);
        check(c != null, "案件不存在");
        return c;
    }

    /** The case of the call's appcaseno, which must belong to the token's user. */
    private Store.Case own(Req r) {
        Store.User u = Api.user(s, r);
        Store.Case c = caseOf(r.get("appcaseno"));
        check(c.owner.equals(u.userflag), "无权处理该案件");
        return c;
    }

    private static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    private static Map<String, Object> car(Store.Case c, String party) {
        for (Map<String, Object> car : c.cars) {
            if (party.equals(car.get("party"))) {
                return car;
            }
        }
        return c.cars.size() == 1 ? c.cars.get(0) : null;
    }

    private Store.Photo photo(Store.Case c, String type) {
        Store.Photo found = null;
        for (Store.Photo p : c.photos) {
            if (p.imagetype.equals(type)) {
                found = p;
            }
        }
        return found;
    }

    private static String place(Store.Case c) {
        for (String k : new String[]{"accidentplace", "casehaplace"}) {
            if (!str(c.info.get(k)).isEmpty()) {
                return c.info.get(k);
            }
        }
        return c.photos.isEmpty() ? "" : str(c.photos.get(0).address);
    }

    private static String time(Store.Case c) {
        if (!str(c.info.get("casehaptime")).isEmpty()) {
            return c.info.get("casehaptime");
        }
        return c.photos.isEmpty() ? c.created : str(c.photos.get(0).date);
    }

    // ---- case number, photos, video, voice ----

    private Map<String, Object> create(Req r) {
        Store.User u = Api.user(s, r);
        Store.Case c = new Store.Case();
        c.appcaseno = "HN" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Integer.parseInt(s.next()));
        c.owner = u.userflag;
        c.areaid = r.get("areaid");
        c.created = Store.now();
        s.cases.put(c.appcaseno, c);
        return ok("创建成功", map("appcaseno", c.appcaseno));
    }

    private Map<String, Object> upload(Req r) {
        Store.Case c = own(r);
        check(!c.finished(), "案件已结束");
        Req.Part file = r.files.get("imageurl");
        check(file != null && file.data.length > 0, "请上传照片");
        String type = r.get("imagetype");
        check(IMAGE_NAMES.containsKey(type), "照片类型错误");
        Store.Photo p = new Store.Photo();
        p.imagetype = type;
        p.url = s.putFile("photos/" + c.appcaseno + "/" + type + "-" + s.next() + ".jpg",
                file.contentType == null ? "image/jpeg" : file.contentType, file.data);
        p.lon = r.get("imagelon");
        p.lat = r.get("imagelat");
        p.address = r.get("imageaddress");
        p.date = r.get("imagedate");
        int extras = 0;
        for (int k = c.photos.size() - 1; k >= 0; k--) {
            Store.Photo old = c.photos.get(k);
            if (old.imagetype.equals(type) && (!"20".equals(type) || ++extras >= 3)) {
                c.photos.remove(k);
            }
        }
        c.photos.add(p);
        if (c.rejected != null) {
            c.rejected.remove(Integer.valueOf(type));
        }
        return ok("上传成功", map("imagetype", type, "imageurl", p.url));
    }

    private Map<String, Object> video(Req r) {
        Store.Case c = caseOf(r.get("appcaseno"));
        byte[] video = r.bytes("imageurl");
        check(video != null && video.length > 0, "请上传视频");
        c.videoUrl = s.putFile("video/" + c.appcaseno + ".mp4", "video/mp4", video);
        byte[] pic = r.bytes("videopicurl");
        if (pic != null) {
            c.videoPicUrl = s.putFile("video/" + c.appcaseno + ".jpg", "image/jpeg", pic);
        }
        return ok("上传成功");
    }

    private Map<String, Object> voice(Req r) {
        Store.Case c = caseOf(r.get("appcaseno"));
        byte[] voice = r.bytes("voiceurl");
        if (voice != null && voice.length > 0) {
            c.voiceUrl = s.putFile("voice/" + c.appcaseno + ".mp3", "audio/mpeg", voice);
        }
        return ok("上传成功");
    }

    /** Photos complete: the kind of case follows from the photo types; then review or, for officers, case information. */
    private Map<String, Object> photosDone(Req r) {
        Store.Case c = caseOf(r.get("appcaseno"));
        check(!c.photos.isEmpty(), "照片未上传完整");
        check(c.rejected == null || c.rejected.isEmpty(), "请重新拍摄未通过审核的照片");
        Set<String> types = new HashSet<String>();
        for (Store.Photo p : c.photos) {
            types.add(p.imagetype);
        }
        c.casetype = types.contains("16") || types.contains("17") ? "11"
                : types.contains("18") || types.contains("19") ? "10"
                : types.contains("3") || types.contains("8") || types.contains("9") ? "1" : "0";
        Store.User owner = s.users.get(c.owner);
        c.state = owner != null && "9".equals(owner.usertype) ? "9" : "7";
        return ok("照片上传完成");
    }

    private Map<String, Object> alarm(Req r) {
        Store.Case c = own(r);
        c.state = "8";
        return ok("已转为报警处理");
    }

    // ---- recognition records (there is no recognition engine: they hold what the case gives) ----

    private Map<String, Object> record(Store.Case c, String type) {
        Map<String, Object> m = map("imagetype", type);
        Map<String, Object> car = c == null ? null : car(c, OTHER_PARTY.contains(type) ? "1" : "0");
        if (car != null) {
            if (PERSON_TYPES.contains(type)) {
                putIfKnown(m, "ocrname", car.get("carownname"));
                putIfKnown(m, "ocrcardno", car.get("cardno"));
                putIfKnown(m, "name", car.get("carownname"));
                putIfKnown(m, "cardno", car.get("cardno"));
            } else {
                putIfKnown(m, "ocrvin", car.get("frameno"));
                putIfKnown(m, "ocrcarno", car.get("casecarno"));
            }
        }
        return m;
    }

    private static void putIfKnown(Map<String, Object> m, String key, Object value) {
        if (!str(value).isEmpty()) {
            m.put(key, str(value));
        }
    }

    private Map<String, Object> recognize(Req r) {
        Store.Case c = own(r);
        for (Store.Photo p : c.photos) {
            if (OCR_TYPES.contains(p.imagetype)) {
                c.ocr.put(p.imagetype, record(c, p.imagetype));
            }
        }
        return ok("识别完成");
    }

    /** One photo sent for recognition: stored, and answered with the record of the user's newest open case. */
    private Map<String, Object> recognizePhoto(Req r) {
        Store.User u = Api.user(s, r);
        String type = r.get("imagetype");
        check(OCR_TYPES.contains(type), "照片类型错误");
        byte[] image = r.bytes("imageurl");
        check(image != null && image.length > 0, "请上传照片");
        s.putFile("ocr/" + u.userflag + "/" + type + "-" + s.next() + ".jpg", "image/jpeg", image);
        Store.Case newest = null;
        for (Store.Case c : s.cases.values()) {
            if (c.owner.equals(u.userflag) && !c.finished()) {
                newest = c;
            }
        }
        Map<String, Object> rec = newest == null ? null : newest.ocr.get(type);
        return ok("识别完成", rec == null ? record(newest, type) : rec);
    }

    private Map<String, Object> recognized(Req r) {
        Store.Case c = own(r);
        Map<String, Object> m = ok("查询成功", new ArrayList<Object>(c.ocr.values()));
        m.put("imageaddress", place(c));
        m.put("casehaptime", time(c));
        return m;
    }

    // ---- case and party information ----

    /**
     * The cars as sent, every value as text, ids kept per party. A car sent without "party" is the
     * single-car form's one car, its 甲方: party "1", which the case detail shows as the single-car row.
     */
    private List<Map<String, Object>> cars(Store.Case c, Req r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> sent : r.beans("casecarlist")) {
            Map<String, Object> car = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : sent.entrySet()) {
                car.put(e.getKey(), str(e.getValue()));
            }
            if (str(car.get("party")).isEmpty()) {
                car.put("party", "1");
            }
            Object id = null;
            for (Map<String, Object> before : c.cars) {
                id = car.get("party").equals(before.get("party")) ? before.get("id") : id;
            }
            car.put("id", id != null ? id : s.next());
            out.add(car);
        }
        check(!out.isEmpty(), "请填写当事人信息");
        return out;
    }

    private Map<String, Object> submit(Req r) {
        Store.Case c = own(r);
        check(!c.finished(), "案件已结束");
        List<Map<String, Object>> cars = cars(c, r);
        for (Map.Entry<String, String> e : r.fields.entrySet()) {
            if (!Arrays.asList("casecarlist", "username", "password", "token").contains(e.getKey())) {
                c.info.put(e.getKey(), e.getValue());
            }
        }
        c.cars.clear();
        c.cars.addAll(cars);
        String dispose = r.get("disposetype");
        if ("2".equals(dispose)) {
            c.state = "1";
        } else {
            c.state = cars.size() == 1 ? "2" : "10";
        }
        return ok("提交成功");
    }

    private Map<String, Object> checkParties(Req r) {
        Store.Case c = caseOf(r.get("appcaseno"));
        List<Map<String, Object>> cars = cars(c, r);
        for (Map<String, Object> car : cars) {
            String who = "1".equals(car.get("party")) ? "甲方" : "乙方";
            check(!str(car.get("carownname")).isEmpty(), who + "姓名不能为空");
            check(Api.isPhone(str(car.get("carownphone"))), who + "联系电话错误");
        }
        c.cars.clear();
        c.cars.addAll(cars);
        return ok("承保信息核对通过");
    }

    /** The registry's policy for the plate; a plate seen first gets one issued by an insurer of the catalogue. */
    private Store.Policy policy(String plate, String frameno) {
        Store.Policy p = s.policies.get(plate);
        if (p == null) {
            p = new Store.Policy();
            p.casecarno = plate;
            p.frameno = frameno;
            p.inscomcode = Store.INSURERS[Math.abs(plate.hashCode() % Store.INSURERS.length)][0];
            p.trafficinsno = "PDZA" + new SimpleDateFormat("yyyy").format(new Date()) + String.format("%010d", Integer.parseInt(s.next()));
            s.policies.put(plate, p);
        }
        return p;
    }

    private static String insurerName(String code) {
        for (String[] i : Store.INSURERS) {
            if (i[0].equals(code)) {
                return i[1];
            }
        }
        return "";
    }

    private Map<String, Object> policyNumber(Req r) {
        Api.user(s, r);
        String plate = r.get("casecarno").trim().toUpperCase();
        String frameno = r.get("frameno").trim().toUpperCase();
        check(!plate.isEmpty(), "请输入车牌号");
        Store.Policy p = policy(plate, frameno);
        check(p.frameno.isEmpty() || frameno.isEmpty() || p.frameno.equals(frameno), "车架号与承保信息不一致");
        if (p.frameno.isEmpty()) {
            p.frameno = frameno;
        }
        return ok("查询成功", map("isVaild", "0", "trafficinsno", p.trafficinsno, "inscomcode", p.inscomcode));
    }

    // ---- agreement ----

    private Map<String, Object> agreementCode(Req r) {
        String phone = r.get("mobilephone").trim();
        check(Api.isPhone(phone), "请输入正确的手机号");
        s.sendCode(phone);
        return ok("验证码已发送至" + phone);
    }

    private Map<String, Object> agreement(Req r) throws Exception {
        Store.Case c = own(r);
        List<Map<String, Object>> parties = r.beans("carbeans");
        check(parties.size() >= 2, "当事人信息不完整");
        for (Map<String, Object> p : parties) {
            if ("1".equals(str(p.get("isrefused")))) {
                String sent = s.codes.get(str(p.get("carownphone")));
                check(sent != null && sent.equals(str(p.get("code")).trim()), str(p.get("carownname")) + "的短信验证码错误");
            }
        }
        byte[] own = r.bytes("ownsig");
        byte[] other = r.bytes("othersig");
        List<String> lines = new ArrayList<String>();
        lines.add("案件编号：" + c.appcaseno);
        lines.add("事故时间：" + time(c));
        lines.add("事故地点：" + place(c));
        for (Map<String, Object> p : parties) {
            String party = str(p.get("party"));
            s.takeCode(str(p.get("carownphone")), str(p.get("code")));
            Map<String, Object> car = car(c, party);
            if (car != null) {
                car.put("dutytype", str(p.get("dutytype")));
            }
            lines.add(("1".equals(party) ? "甲方：" : "乙方：") + str(p.get("carownname")) + "  " + str(p.get("casecarno"))
                    + "  " + str(p.get("carownphone")));
            String duty = DUTY.get(str(p.get("dutytype")));
            lines.add("    责任：" + (duty == null ? "未定" : duty) + "    " + ("1".equals(str(p.get("isrefused"))) ? "同意并签字" : "拒绝签字"));
        }
        byte[] png = Render.agreement("道路交通事故认定书（简易程序）", lines, other, own, Store.now());
        c.resbookImgurl = s.putFile("agreement/" + c.appcaseno + "-" + s.next() + ".png", "image/png", png);
        c.state = "2";
        return ok("认定书已生成", map("url", c.resbookImgurl));
    }

    // ---- insurance ----

    private Map<String, Object> reportWay(Req r) {
        Store.Case c = own(r);
        c.reportway = r.get("reportway");
        c.state = "3";
        return ok("报案方式已提交");
    }

    private Map<String, Object> insuranceType(Req r) {
        Store.Case c = own(r);
        check("1".equals(r.get("cpstype")) || "2".equals(r.get("cpstype")), "保险类型错误");
        c.cpstype = r.get("cpstype");
        return ok("保存成功");
    }

    private Map<String, Object> insurance(Map<String, Object> car) {
        String plate = str(car.get("casecarno")).toUpperCase();
        Store.Policy p = policy(plate, str(car.get("frameno")).toUpperCase());
        String code = str(car.get("inscomcode")).isEmpty() ? p.inscomcode : str(car.get("inscomcode"));
        return map("inscomname", insurerName(code), "inscomcode", code,
                "trafficinsno", str(car.get("trafficinsno")).isEmpty() ? p.trafficinsno : str(car.get("trafficinsno")),
                "carownname", str(car.get("carownname")), "carownphone", str(car.get("carownphone")));
    }

    private Map<String, Object> insurers(Req r) {
        Store.Case c = own(r);
        check(!c.cars.isEmpty(), "案件当事人信息未上传");
        Map<String, Object> own = null;
        for (Map<String, Object> car : c.cars) {
            if (car.get("casecarno").equals(r.get("casecarno"))) {
                own = car;
            }
        }
        own = own == null ? car(c, "0") : own;
        own = own == null ? c.cars.get(0) : own;
        Map<String, Object> data = map("own", insurance(own));
        for (Map<String, Object> car : c.cars) {
            if (car != own) {
                data.put("other", insurance(car));
            }
        }
        List<Object> all = new ArrayList<Object>();
        for (String[] i : Store.INSURERS) {
            all.add(map("inscomname", i[1], "inscomcode", i[0]));
        }
        data.put("allcpslist", all);
        return ok("查询成功", data);
    }

    private Map<String, Object> report(Req r) {
        Store.Case c = own(r);
        Map<String, Object> report = new LinkedHashMap<String, Object>(r.fields);
        report.remove("token");
        List<Map<String, Object>> reported = r.beans("casecarlist");
        report.put("casecarlist", reported);
        for (Map<String, Object> sent : reported) {
            for (Map<String, Object> car : c.cars) {
                if (str(sent.get("casecarno")).equals(car.get("casecarno"))) {
                    car.put("inscomcode", str(sent.get("inscomcode")));
                    car.put("trafficinsno", str(sent.get("trafficinsno")));
                }
            }
        }
        c.report = report;
        c.state = "3";
        return ok("报案成功");
    }

    private Map<String, Object> notifyParties(Req r) {
        Store.Case c = caseOf(r.get("appcaseno"));
        for (Map<String, Object> car : c.cars) {
            Map<String, Object> m = map("phone", str(car.get("carownphone")), "text",
                    "您的交通事故案件" + c.appcaseno + "已完成保险报案，请留意保险公司的联系。", "time", Store.now());
            s.sms.add(m);
        }
        return ok("短信已发送");
    }

    // ---- lists and detail ----

    private Map<String, Object> list(Req r, boolean finished, String key) {
        Store.User u = Api.user(s, r);
        List<Object> rows = new ArrayList<Object>();
        List<Store.Case> all = new ArrayList<Store.Case>(s.cases.values());
        for (int k = all.size() - 1; k >= 0; k--) {
            Store.Case c = all.get(k);
            if (c.owner.equals(u.userflag) && c.finished() == finished) {
                Map<String, Object> own = car(c, "0");
                Map<String, Object> other = c.cars.size() > 1 ? car(c, "1") : null;
                rows.add(map("appcaseno", c.appcaseno, "casenumber", c.appcaseno, "state", c.state,
                        "casetype", c.casetype, "casecarno", own == null ? "" : str(own.get("casecarno")),
                        "ocasecarno", other == null ? "" : str(other.get("casecarno")), "casehaptime", time(c)));
            }
        }
        return ok("查询成功", map("num", String.valueOf(rows.size()), key, Api.page(rows, r)));
    }

    private Map<String, Object> details(Req r) {
        Store.User u = Api.user(s, r);
        Store.Case c = caseOf(r.any("casenumber", "appcaseno"));
        check(c.owner.equals(u.userflag), "该案件无办理详情");
        List<Object> cars = new ArrayList<Object>();
        for (Map<String, Object> car : c.cars) {
            Map<String, Object> m = new LinkedHashMap<String, Object>(car);
            m.put("carnumkind", str(car.get("cartype")));
            m.put("inscomcode", insurance(car).get("inscomcode"));
            m.put("dutytype", str(car.get("dutytype")));
            cars.add(m);
        }
        List<Object> images = new ArrayList<Object>();
        for (Store.Photo p : c.photos) {
            images.add(map("imageurl", p.url, "imagetypename", IMAGE_NAMES.get(p.imagetype)));
        }
        return ok("查询成功", map("appcaseno", c.appcaseno, "casehaptime", time(c), "caseaddress", place(c),
                "casecarlist", cars, "accidentimagelist", images,
                "resbookImgurl", c.resbookImgurl == null ? "" : c.resbookImgurl, "kckpjjAccidentDetails", "",
                "accidenttype", str(c.info.get("accidenttype")), "accidentdes", str(c.info.get("accidentdes"))));
    }

    private Map<String, Object> carOwner(Req r) {
        Store.User u = Api.user(s, r);
        return ok("查询成功", map("carownername", u.name, "cardno", "", "driverfileno", "", "drivernoimg", ""));
    }

    private Map<String, Object> reviewedPhotos(Req r) {
        Store.Case c = own(r);
        check(c.rejected != null, "案件照片尚未审核");
        List<Object> notPassed = new ArrayList<Object>();
        for (Integer t : c.rejected) {
            notPassed.add(map("imagetype", t));
        }
        return ok("查询成功", map("notpasslist", notPassed, "passlist", passed(c)));
    }

    /** The newest photo of each type the review did not reject. */
    private List<Object> passed(Store.Case c) {
        Map<String, Object> byType = new LinkedHashMap<String, Object>();
        for (Store.Photo p : c.photos) {
            if (c.rejected == null || !c.rejected.contains(Integer.valueOf(p.imagetype))) {
                byType.put(p.imagetype, map("imagetype", p.imagetype, "imageurl", p.url));
            }
        }
        return new ArrayList<Object>(byType.values());
    }

    // ---- push messages ----

    private void push(Store.Case c, String msgtype, Map<String, Object> msgdata) {
        Store.Msg m = new Store.Msg();
        m.id = s.next();
        m.msgtype = msgtype;
        m.msgdata = msgdata;
        c.msgs.add(m);
        publish(c, m);
    }

    private void publish(Store.Case c, Store.Msg m) {
        comet.publish(c.appcaseno, Json.write(map("id", m.id, "msgtype", m.msgtype, "msgdata", m.msgdata)));
    }

    /** Sends again every undelivered message of the type asked for, and any cancellation. */
    private Map<String, Object> unreceived(Req r) {
        Store.Case c = own(r);
        for (Store.Msg m : c.msgs) {
            if (!m.delivered && (m.msgtype.equals(r.get("msgtype")) || "7".equals(m.msgtype))) {
                publish(c, m);
            }
        }
        return ok("查询成功");
    }

    /** The app got the message: it is delivered, and the case takes the state it leads to. */
    private Map<String, Object> receivedCallback(Req r) {
        Store.User u = Api.user(s, r);
        for (Store.Case c : s.cases.values()) {
            for (Store.Msg m : c.msgs) {
                if (m.id.equals(r.get("id")) && c.owner.equals(u.userflag)) {
                    if (!m.delivered) {
                        m.delivered = true;
                        if ("1".equals(m.msgtype)) {
                            c.state = "1".equals(m.msgdata.get("isqualify")) ? "9" : "14";
                        } else if ("2".equals(m.msgtype)) {
                            c.state = "10";
                        } else if ("7".equals(m.msgtype)) {
                            c.state = "1".equals(m.msgdata.get("casestate")) ? "6" : "8";
                        }
                    }
                    return ok("接收成功");
                }
            }
        }
        throw new Api.Fail("消息不存在");
    }

    // ---- the police back office (admin routes) ----

    /** Photo review: pass=1, or reject=<image types> with remarks and notice; pushes msgtype 1. */
    Object review(Store.Case c, Req r) {
        check("7".equals(c.state), "the case is not waiting for a photo review (state " + c.state + ")");
        Map<String, Object> data;
        if ("1".equals(r.get("pass"))) {
            c.rejected = new ArrayList<Integer>();
            data = map("isqualify", "1", "issingle", c.casetype, "remarks", r.get("remarks").isEmpty() ? "照片审核通过" : r.get("remarks"));
        } else {
            check(!r.get("reject").isEmpty(), "give pass=1 or reject=<image types>");
            List<Integer> rejected = new ArrayList<Integer>();
            List<Object> keys = new ArrayList<Object>();
            for (String t : r.get("reject").split(",")) {
                check(photo(c, t.trim()) != null, "the case has no photo of type " + t.trim());
                rejected.add(Integer.valueOf(t.trim()));
                keys.add(map("imagetype", Integer.valueOf(t.trim())));
            }
            c.rejected = rejected;
            data = map("isqualify", "0", "issingle", c.casetype,
                    "remarks", r.get("remarks").isEmpty() ? "照片审核未通过" : r.get("remarks"),
                    "unqualifylist", map("key", keys), "isqualifylist", map("key", passed(c)));
            if (!r.get("notice").isEmpty()) {
                data.put("notice", r.get("notice"));
            }
        }
        push(c, "1", data);
        return describe(c);
    }

    /** Duty decision: duty0 and duty1 for the parties "0" and "1"; pushes msgtype 2. */
    Object duty(Store.Case c, Req r) {
        check("1".equals(c.state), "the case is not waiting for a duty decision (state " + c.state + ")");
        List<Object> list = new ArrayList<Object>();
        for (String party : new String[]{"0", "1"}) {
            Map<String, Object> car = null;
            for (Map<String, Object> each : c.cars) {
                car = party.equals(each.get("party")) ? each : car;
            }
            check(car != null, "the case has no party " + party);
            String duty = r.get("duty" + party);
            check(DUTY.containsKey(duty), "duty" + party + " must be 0..4");
            car.put("dutytype", duty);
            list.add(map("party", party, "dutytype", duty, "carownname", str(car.get("carownname")),
                    "carownphone", str(car.get("carownphone")), "casecarno", str(car.get("casecarno")), "id", str(car.get("id"))));
        }
        push(c, "2", map("dutylist", list));
        return describe(c);
    }

    /** Case cancelled: casestate "1" 撤销案件 or "0" 现场处理; pushes msgtype 7. */
    Object cancel(Store.Case c, Req r) {
        check("0".equals(r.get("casestate")) || "1".equals(r.get("casestate")), "casestate must be 0 or 1");
        check(!c.finished(), "the case is finished already");
        push(c, "7", map("casestate", r.get("casestate")));
        return describe(c);
    }

    Object describe(Store.Case c) {
        List<Object> photos = new ArrayList<Object>();
        for (Store.Photo p : c.photos) {
            photos.add(map("imagetype", p.imagetype, "imageurl", p.url, "imageaddress", p.address, "imagedate", p.date));
        }
        List<Object> msgs = new ArrayList<Object>();
        for (Store.Msg m : c.msgs) {
            msgs.add(map("id", m.id, "msgtype", m.msgtype, "delivered", m.delivered, "msgdata", m.msgdata));
        }
        return map("appcaseno", c.appcaseno, "owner", c.owner, "areaid", c.areaid, "state", c.state,
                "casetype", c.casetype, "created", c.created, "info", c.info, "cars", c.cars, "photos", photos,
                "ocr", c.ocr.values(), "videourl", c.videoUrl, "videopicurl", c.videoPicUrl, "voiceurl", c.voiceUrl,
                "rejected", c.rejected, "resbookImgurl", c.resbookImgurl, "reportway", c.reportway,
                "cpstype", c.cpstype, "report", c.report, "msgs", msgs);
    }
}
