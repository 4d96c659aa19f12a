/*
 * Sends each server request the same way. A public method packs its arguments into an EntityBean
 * under fixed field names, often starting from a shared helper bean. It then hands the bean to
 * call, which looks up the server address and posts to the named service. The loader's outcome
 * goes to one RequestCallBack, either as the raw result or as a ready-made error message. The
 * application object must be a BaseApplication, because call casts the stored context to it.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.content.Context;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.Constant.URLConstant;

/**
 * 接口调用: 每个方法把参数作为表单字段, 通过LoadDataManager4发到BaseApplication.getServerUrl()下
 * URLConstant中对应的服务。服务端应答(EntityBean, 含restate/redes/data)整个交给onSuccess,
 * 由调用方判断restate; 请求失败时onError给出提示文字。回调都在主线程。
 */
public class ApiImpI {

    /**
     * Always the application context from getInstance; call casts it to BaseApplication to read
     * the server address.
     */
    private final Context context;

    /**
     * call sends the loader's success to onSuccess and its error to onError; a null callback
     * simply drops the outcome.
     */
    public interface RequestCallBack {
        void onError(String error);

        void onSuccess(Object result);
    }

    /**
     * Private so that instances come only from getInstance, which always stores the application
     * context.
     */
    private ApiImpI(Context context) {
        this.context = context;
    }

    /**
     * Holds nothing but the application context, so each call may hand out a new one.
     */
    public static ApiImpI getInstance(Context context) {
        // Storing the application context means a pending request never keeps the calling Activity
        // alive.
        return new ApiImpI(context.getApplicationContext());
    }

    /**
     * Sends no token, unlike the account and case calls that start from userBean.
     */
    public void login(String userflag, String password, RequestCallBack callBack) {
        EntityBean bean = new EntityBean();
        bean.set("userflag", userflag);
        bean.set("password", password);
        call(URLConstant.LOGIN, bean, callBack);
    }

    /**
     * 图片验证码: data.imgid和data.img(图片地址)
     */
    public void picCodeCreate(RequestCallBack callBack) {
        // Sends no fields. The returned image id goes back as imgid in the three code requests
        // built by codeBean.
        call(URLConstant.CODECREATE, new EntityBean(), callBack);
    }

    /**
     * 注册短信验证码
     */
    public void getValidCode(String phone, String imgCode, String imgId, RequestCallBack callBack) {
        // Shares codeBean with getPwdCode and getPhoneCode; only the target service differs.
        call(URLConstant.VALIDCODE, codeBean(phone, imgCode, imgId), callBack);
    }

    public void register(String userflag, String password, String phone, String code, String longitude,
                         String latitude, RequestCallBack callBack) {
        // The parameters take longitude before latitude. LocationHelper delivers latitude first,
        // so a caller passing those values must swap them.
        EntityBean bean = new EntityBean();
        bean.set("userflag", userflag);
        bean.set("password", password);
        bean.set("mobilephone", phone);
        bean.set("code", code);
        bean.set("maplon", longitude);
        bean.set("maplat", latitude);
        call(URLConstant.REGISTER, bean, callBack);
    }

    /**
     * 忘记密码短信验证码
     */
    public void getPwdCode(String phone, String imgCode, String imgId, RequestCallBack callBack) {
        // Same fields as the registration code; only the service name changes.
        call(URLConstant.PWDCODE, codeBean(phone, imgCode, imgId), callBack);
    }

    public void forgetPwd(String userflag, String phone, String code, String password, RequestCallBack callBack) {
        EntityBean bean = new EntityBean();
        bean.set("userflag", userflag);
        bean.set("mobilephone", phone);
        bean.set("code", code);
        bean.set("password", password);
        call(URLConstant.FORGETPWD, bean, callBack);
    }

    /**
     * 修改手机号短信验证码(发往新号码)
     */
    public void getPhoneCode(String phone, String imgCode, String imgId, RequestCallBack callBack) {
        // Here phone is the new number, which is sent as mobilephone.
        call(URLConstant.PHONECODE, codeBean(phone, imgCode, imgId), callBack);
    }

    public void modifyPhone(String userflag, String oldPhone, String newPhone, String code, String token,
                            String password, RequestCallBack callBack) {
        // The new number goes under mobilephone, the same key registration uses, and the current
        // number goes under oldphone.
        EntityBean bean = new EntityBean();
        bean.set("userflag", userflag);
        bean.set("oldphone", oldPhone);
        bean.set("mobilephone", newPhone);
        bean.set("code", code);
        bean.set("token", token);
        bean.set("password", password);
        call(URLConstant.MODIFYPHONE, bean, callBack);
    }

    public void modifyPwd(String userflag, String oldPassword, String newPassword, String token,
                          RequestCallBack callBack) {
        // Sends both the old and the new password with the token.
        EntityBean bean = new EntityBean();
        bean.set("userflag", userflag);
        bean.set("oldpassword", oldPassword);
        bean.set("newpassword", newPassword);
        bean.set("token", token);
        call(URLConstant.MODIFYPWD, bean, callBack);
    }

    public void searchPersonInfo(String userflag, String token, RequestCallBack callBack) {
        // Sends only the userflag and token from userBean.
        call(URLConstant.SEARCH_PERSONINFO, userBean(userflag, token), callBack);
    }

    public void getCarOwner(String ownerName, String userflag, String token, RequestCallBack callBack) {
        // Adds the owner name to the userflag and token.
        EntityBean bean = userBean(userflag, token);
        bean.set("carownername", ownerName);
        call(URLConstant.KCKPAPPGETCAROWNER, bean, callBack);
    }

    public void bindState(String userId, String userflag, String token, RequestCallBack callBack) {
        // Sends the user id alongside userflag, so both identifiers go to the server.
        EntityBean bean = userBean(userflag, token);
        bean.set("userid", userId);
        call(URLConstant.QUERYBINDINGCARS, bean, callBack);
    }

    public void addAcccarhen(String carType, String carNo, String frameNo, String img, String userflag,
                             String token, RequestCallBack callBack) {
        // Argument order is carType, carNo, frameNo, while modifyCar takes carNo, frameNo,
        // carType; check positions when calling. img is sent as drivingnoimg.
        EntityBean bean = userBean(userflag, token);
        bean.set("cartype", carType);
        bean.set("carno", carNo);
        bean.set("frameno", frameNo);
        bean.set("drivingnoimg", img);
        call(URLConstant.ADD_ACCCARHEN, bean, callBack);
    }

    public void modifyCar(String carId, String userflag, String carNo, String frameNo, String carType,
                          String token, String img, RequestCallBack callBack) {
        // id picks the stored car record; the other fields replace its values.
        EntityBean bean = userBean(userflag, token);
        bean.set("id", carId);
        bean.set("carno", carNo);
        bean.set("frameno", frameNo);
        bean.set("cartype", carType);
        bean.set("drivingnoimg", img);
        call(URLConstant.MODIFYCAR, bean, callBack);
    }

    public void deleteCar(String carId, String userflag, String token, RequestCallBack callBack) {
        // Only the record id is added to userflag and token.
        EntityBean bean = userBean(userflag, token);
        bean.set("id", carId);
        call(URLConstant.DELETECAR, bean, callBack);
    }

    public void addDriverInfo(String userflag, String token, String name, String idNo, String fileNo,
                              String img, RequestCallBack callBack) {
        // idNo goes as cardno, fileNo as driverfileno and img as drivernoimg; modifyDriverinfo
        // takes the same values in a different order.
        EntityBean bean = userBean(userflag, token);
        bean.set("name", name);
        bean.set("cardno", idNo);
        bean.set("driverfileno", fileNo);
        bean.set("drivernoimg", img);
        call(URLConstant.ADD_DRIVERINFO, bean, callBack);
    }

    public void modifyDriverinfo(String cardId, String userflag, String idNo, String name, String fileNo,
                                 String token, String img, RequestCallBack callBack) {
        EntityBean bean = userBean(userflag, token);
        bean.set("id", cardId);
        bean.set("cardno", idNo);
        bean.set("name", name);
        bean.set("driverfileno", fileNo);
        bean.set("drivernoimg", img);
        call(URLConstant.MODIFY_DRIVERINFO, bean, callBack);
    }

    /**
     * 证件照识别: imageurl为图片字节的JSON, imagetype "5"驾驶证 "6"行驶证
     */
    public void picIdentification(String image, String type, RequestCallBack callBack) {
        // Sends no userflag or token.
        EntityBean bean = new EntityBean();
        bean.set("imageurl", image);
        bean.set("imagetype", type);
        call(URLConstant.LCIPAPPIMGDATA, bean, callBack);
    }

    /**
     * 协议书短信验证码
     */
    public void getAgreementCode(String phone, String type, RequestCallBack callBack) {
        // Unlike the codeBean requests, this one carries a type and no image code.
        EntityBean bean = new EntityBean();
        bean.set("mobilephone", phone);
        bean.set("type", type);
        call(URLConstant.KCKPAPPSENDVERCODE, bean, callBack);
    }

    /**
     * 让服务端把案件未送达的消息重新推送到长连接上
     */
    public void searchUnMsg(String appcaseno, String msgType, String username, String token,
                            RequestCallBack callBack) {
        // Identifies the user by username, not userflag.
        EntityBean bean = new EntityBean();
        bean.set("appcaseno", appcaseno);
        bean.set("msgtype", msgType);
        bean.set("username", username);
        bean.set("token", token);
        call(URLConstant.SEARCH_UNRECEIVEMSG, bean, callBack);
    }

    /**
     * 确认收到推送的消息
     */
    public void receiveCallBack(String msgId, String msgType, String username, String token,
                                RequestCallBack callBack) {
        // The message id is sent under the plain key id.
        EntityBean bean = new EntityBean();
        bean.set("id", msgId);
        bean.set("msgtype", msgType);
        bean.set("username", username);
        bean.set("token", token);
        call(URLConstant.RECEIVEMSG_CALLBACK, bean, callBack);
    }

    public void searchCplist(String userflag, String token, String casecarno, String appcaseno,
                             RequestCallBack callBack) {
        // Adds the plate and case number to userflag and token.
        EntityBean bean = userBean(userflag, token);
        bean.set("casecarno", casecarno);
        bean.set("appcaseno", appcaseno);
        call(URLConstant.SEARCH_CPLIST, bean, callBack);
    }

    /**
     * type: "1"交强险 "2"商业险
     */
    public void saveCpstype(String appcaseno, String userflag, String token, String type,
                            RequestCallBack callBack) {
        // The chosen type is sent as cpstype together with the case number.
        EntityBean bean = userBean(userflag, token);
        bean.set("appcaseno", appcaseno);
        bean.set("cpstype", type);
        call(URLConstant.SAVE_CPSTYPE, bean, callBack);
    }

    public void getPasImgUrl(String uid, String token, String appcaseno, String type, RequestCallBack callBack) {
        // Identifies the user by uid rather than userflag or username.
        EntityBean bean = new EntityBean();
        bean.set("uid", uid);
        bean.set("token", token);
        bean.set("appcaseno", appcaseno);
        bean.set("type", type);
        call(URLConstant.JJAPPGETSUCPASSIMGURL, bean, callBack);
    }

    public void accidentDetails(String casenumber, String phone, String username, String token,
                                RequestCallBack callBack) {
        // Sends the case number, phone and username with the token.
        EntityBean bean = new EntityBean();
        bean.set("casenumber", casenumber);
        bean.set("mobilephone", phone);
        bean.set("username", username);
        bean.set("token", token);
        call(URLConstant.ACCIDENT_DETAILS, bean, callBack);
    }

    /**
     * 处理中的案件(data.num, data.insure)
     */
    public void searchAllCase(String pageNum, String pageSize, String username, String token,
                              RequestCallBack callBack) {
        // Paging values travel as strings, for example pageNum "1" and pageSize "10".
        call(URLConstant.KCKPJJAPPSEARCHALLUNDOCASE, pageBean(pageNum, pageSize, username, token), callBack);
    }

    /**
     * 已完成的案件(data.num, data.incure)
     */
    public void searchAllCaseNew(String pageNum, String pageSize, String username, String token,
                                 RequestCallBack callBack) {
        // Same request fields as searchAllCase; only the service differs.
        call(URLConstant.KCKPJJAPPSEARCHALLCASE, pageBean(pageNum, pageSize, username, token), callBack);
    }

    /**
     * Base bean for calls that need userflag and token; callers add their own fields afterwards.
     */
    private static EntityBean userBean(String userflag, String token) {
        EntityBean bean = new EntityBean();
        bean.set("userflag", userflag);
        bean.set("token", token);
        return bean;
    }

    private static EntityBean codeBean(String phone, String imgCode, String imgId) {
        EntityBean bean = new EntityBean();
        bean.set("mobilephone", phone);
        bean.set("imgcode", imgCode);
        bean.set("imgid", imgId);
        return bean;
    }

    /**
     * Field set shared by both case-list queries.
     */
    private static EntityBean pageBean(String pageNum, String pageSize, String username, String token) {
        EntityBean bean = new EntityBean();
        bean.set("pagenum", pageNum);
        bean.set("pagesize", pageSize);
        bean.set("username", username);
        bean.set("token", token);
        return bean;
    }

    /**
     * The server address is read again on every call, so a changed value takes effect on the next
     * request.
     */
    private void call(String service, EntityBean bean, final RequestCallBack callBack) {
        String serverUrl = ((BaseApplication) context).getServerUrl();
        // Passes null as the request key; the listener ignores both key and service.
        LoadDataManager4.getInstance(context).callService(null, serverUrl, service, bean,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        if (callBack != null) {
                            callBack.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(String key, String service, LoadDataManagerFather.ResultType type) {
                        if (callBack != null) {
                            // Only NoNetWorks gets the "no network" text; every other result type
                            // gets the service-failure text.
                            callBack.onError(type == LoadDataManagerFather.ResultType.NoNetWorks
                                    ? "没有网络连接，请检查网络后重试" : "网络服务故障，请稍后重试");
                        }
                    }

                    // Nothing is done when a request finishes, so closing any waiting dialog is up
                    // to the callback.
                    @Override
                    public void onFinished(String key, String service) {
                    }
                });
    }
}
