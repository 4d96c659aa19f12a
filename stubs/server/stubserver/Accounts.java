package stubserver;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import static stubserver.Api.check;
import static stubserver.Api.map;
import static stubserver.Api.ok;

/** Accounts: captcha, SMS codes, register, login, password and phone changes, the LEAP RPC. */
final class Accounts {

    private final Store s;

    Accounts(Store s) {
        this.s = s;
    }

    void register(Map<String, Api.Service> services) {
        services.put("jjapplogin", this::login);
        services.put("appcodecreater", this::captcha);
        services.put("appgetvalidcode", r -> sendCode(r, "register"));
        services.put("jjappgetforgetpwdcode", r -> sendCode(r, "forget"));
        services.put("jjappgetmodfiyphonecode", r -> sendCode(r, "phone"));
        services.put("appregisteredhen", this::registerUser);
        services.put("jjappforgetpassword", this::forgetPassword);
        services.put("jjappmodifyphone", this::modifyPhone);
        services.put("jjappusermodifypwd", this::modifyPassword);
        services.put("jjappsearchpersoninfo", r -> ok("查询成功", Api.user(s, r).info()));
    }

    private Map<String, Object> login(Req r) {
        Store.User u = Api.byPassword(s, r.get("userflag"), r.get("password"));
        check(u != null, "用户名或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, u.userflag);
        return ok("登录成功", map("token", token, "usertype", u.usertype, "userinfo", u.info()));
    }

    private Map<String, Object> captcha(Req r) throws Exception {
        String imgid = UUID.randomUUID().toString().replace("-", "");
        String text = s.digits(4);
        s.captchas.put(imgid, text);
        String url = s.putFile("captcha/" + imgid + ".png", "image/png", Render.captcha(text, s.random));
        return ok("获取成功", map("imgid", imgid, "img", url));
    }

    /** An SMS code after the captcha: for a new account, a forgotten password or a new phone. */
    private Map<String, Object> sendCode(Req r, String purpose) {
        String phone = r.get("mobilephone").trim();
        check(Api.isPhone(phone), "请输入正确的手机号");
        Api.checkCaptcha(s, r);
        Store.User owner = s.userByPhone(phone);
        if ("forget".equals(purpose)) {
            check(owner != null, "该手机号未注册");
        } else {
            check(owner == null, "该手机号已被注册");
        }
        s.sendCode(phone);
        return ok("验证码已发送，请注意查收");
    }

    private Map<String, Object> registerUser(Req r) {
        String userflag = r.get("userflag").trim();
        String phone = r.get("mobilephone").trim();
        String password = Des.decrypt(r.get("password"));
        check(!userflag.isEmpty(), "请输入用户名");
        check(password != null && !password.isEmpty(), "密码格式错误");
        check(!s.users.containsKey(userflag), "该用户名已被注册");
        check(s.userByPhone(phone) == null, "该手机号已被注册");
        check(s.takeCode(phone, r.get("code")), "短信验证码错误");
        Store.User u = new Store.User();
        u.id = s.next();
        u.userflag = userflag;
        u.password = password;
        u.mobilephone = phone;
        String[] area = Home.area(r.get("maplon"), r.get("maplat"));
        if (area != null) {
            u.area = area[1];
        }
        s.users.put(userflag, u);
        return ok("注册成功");
    }

    private Map<String, Object> forgetPassword(Req r) {
        String phone = r.get("mobilephone").trim();
        Store.User u = s.userByPhone(phone);
        check(u != null, "该手机号未注册");
        String password = Des.decrypt(r.get("password"));
        check(password != null && !password.isEmpty(), "密码格式错误");
        check(s.takeCode(phone, r.get("code")), "短信验证码错误");
        u.password = password;
        dropTokens(u);
        return ok("密码重置成功");
    }

    private Map<String, Object> modifyPhone(Req r) {
        Store.User u = Api.user(s, r);
        check(Api.byPassword(s, u.userflag, r.get("password")) != null, "密码错误");
        String phone = r.get("mobilephone").trim();
        check(Api.isPhone(phone), "请输入正确的手机号");
        check(s.userByPhone(phone) == null, "该手机号已被注册");
        check(s.takeCode(phone, r.get("code")), "短信验证码错误");
        u.mobilephone = phone;
        return ok("手机号修改成功");
    }

    private Map<String, Object> modifyPassword(Req r) {
        Store.User u = Api.user(s, r);
        check(Api.byPassword(s, u.userflag, r.get("oldpassword")) != null, "原密码错误");
        String password = Des.decrypt(r.any("newpassword", "password"));
        check(password != null && !password.isEmpty(), "新密码格式错误");
        u.password = password;
        dropTokens(u);
        return ok("密码修改成功，请重新登录");
    }

    private void dropTokens(Store.User u) {
        for (Iterator<String> it = s.tokens.values().iterator(); it.hasNext(); ) {
            if (u.userflag.equals(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * POST …/LEAP/Service/RPC/RPC.DO, form method, userflag, password (DES): the JSON of the
     * result. app_getUserInfo gives the user or null; logout ends the user's sessions, true.
     */
    String rpc(Req r) {
        Store.User u = Api.byPassword(s, r.get("userflag"), r.get("password"));
        String method = r.get("method");
        if ("app_getUserInfo".equals(method)) {
            return Json.write(u == null ? null : u.info());
        }
        if ("logout".equals(method)) {
            if (u != null) {
                dropTokens(u);
            }
            return Json.write(u != null);
        }
        return Json.write(null);
    }
}
