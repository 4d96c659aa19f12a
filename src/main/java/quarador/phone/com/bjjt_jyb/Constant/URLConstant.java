/*
 * Collects the connection settings and server endpoint paths the app uses, all as static final
 * strings fixed when the class is initialised. The values come in three forms: string literals,
 * strings read from app resources through UiUtil.getString, and relative endpoint paths made by
 * putting APPBASE in front of a name. Only the resource-backed fields call UiUtil at class
 * initialisation, so UiUtil must be able to reach resources by the time any of them is first read.
 * Java inlines the other fields as compile-time constants, so reading only those does not
 * initialise the class at all. Endpoint constants carry no host and must be joined to a server
 * base before use.
 */
package quarador.phone.com.bjjt_jyb.Constant;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;

/**
 * 连接服务的URL
 */
public class URLConstant {

    /**
     * Plain host name with no scheme or port; no other field in this class builds on it.
     */
    public final static String HOST = "server.example";

    /**
     * Port kept as a string so it can be concatenated straight into a URL.
     */
    public final static String REC_PORT = "9100";
    /**
     * TEST, BASESERVERURL, KCKPSERVERURL and UPDATEURL are not compile-time constants: each is
     * read from a string resource at class initialisation, so the build's resources decide its
     * value.
     */
    public final static String TEST = UiUtil.getString(R.string.Test);
    public final static String BASESERVERURL = UiUtil.getString(R.string.BaseServerUrl);
    public final static String KCKPSERVERURL = UiUtil.getString(R.string.KckpServerUrl);
    /**
     * Prefix for every relative endpoint below; it has no leading slash but ends with one, so
     * LOGIN evaluates to "kckphnapprest/jjapplogin".
     */
    public final static String APPBASE = "kckphnapprest/";
    /**
     * Same text as APPBASE but used by no endpoint here, so changing one does not change the
     * other.
     */
    public final static String KCKPHNAPPREST = "kckphnapprest/";
    /**
     * Unlike APPBASE, this and KCKPREST carry slashes on both sides, ready to sit between a host
     * part and an endpoint name.
     */
    public final static String KCKPAPPREST = "/kckpapprest/";
    public final static String KCKPREST = "/kckprest/";
    /**
     * Absolute base URL built from scheme, numeric host, port, the "/restservices" segment and
     * KCKPAPPREST, so it ends in "/kckpapprest/".
     */
    public static final String CLIENT_HOST = "http://" + "203.0.113.10" + ":"
            + "8043" + "/restservices" + KCKPAPPREST;
    /**
     * 登录
     */
    public final static String LOGIN = APPBASE + "jjapplogin";

    /**
     * Like every APPBASE entry, this is only a relative path and has no server part of its own.
     */
    public final static String REGISTER = APPBASE + "appregisteredhen";
    /**
     * 短信消息获取
     */
    public final static String SEARCH_UNRECEIVEMSG = APPBASE + "jjappzdsearchunreceivemsg";

    /**
     * 更改收信状态(登录时)
     */
    public final static String RECEIVEMSG_CALLBACK = APPBASE + "jjappzdreceivermsgcallback";

    /**
     * 服务中心查询接口
     */
    public final static String SEARCH_CPLIST = APPBASE + "jjappkckpSearchCpList";

    /**
     * 获取个人资料信息
     */
    public final static String SEARCH_PERSONINFO = APPBASE + "jjappsearchpersoninfo";

    /**
     * 获取版本更新地址
     */
    public final static String UPDATEURL = UiUtil.getString(R.string.UpdateUrl);

    /**
     * 忘记密码验证码接口
     */
    public final static String PWDCODE = APPBASE + "jjappgetforgetpwdcode";

    /**
     * 验证验证码是否发送成功
     */
    public final static String KCKPVALCODE = APPBASE + "jjappkckpValCode";

    /**
     * 忘记密码接口
     */
    public final static String FORGETPWD = APPBASE + "jjappforgetpassword";

    /**
     * 修改密码接口
     */
    public final static String MODIFYPWD = APPBASE + "jjappusermodifypwd";

    /**
     * 上传用户拍摄的照片接口
     */
    public final static String KCKPUPLOADPHOTOS = APPBASE + "kckpUploadPhotos";

    /**
     * 用户删除照片接口
     */
    public final static String KCKPDISAGREE = APPBASE + "kckpDisagree";

    /**
     * 用户定责事故详情接口
     * kckpjjapp
     */
    public final static String ACCIDENT_DETAILS = APPBASE + "kckpjjAccidentDetails";

    /**
     * 用户同意用定责方式接口kckpAgreeds
     * kckpjjapp
     */
    public final static String KCKPAGREEDS = APPBASE + "kckpAgreeds";

    /**
     * 用户定责服务评价接口
     */
    public final static String KCKPSERVICEEVALUATION = APPBASE + "kckpServiceEvaluation";

    /**
     * 交警搜索统计接口:
     */
    public final static String KCKPJJSEARCHALLCASE = APPBASE + "kckpjjSearchAllCaseNum";

    /**
     * 交警搜索事故列表接口 :
     */
    public final static String ALLCASES = APPBASE + "kckpjjSearchAllCase";

    /**
     * 交警搜索事故列表接口
     */
    public final static String KCKPJJAPPSEARCHALLCASE = APPBASE + "kckpjjappSearchAllCase";

    /**
     * 交警搜索事故列表接口 :未作案件
     */
    public final static String KCKPJJAPPSEARCHALLUNDOCASE = APPBASE + "kckpjjappSearchAllUndoCase";

    /**
     * 短信验证码获取
     */
    public final static String VALIDCODE = APPBASE + "appgetvalidcode";

    /**
     * 验证码验证
     */
    public final static String CODECREATE = APPBASE + "appcodecreater";

    /**
     * VALIDCODE, CODECREATE and this field hold three separate paths, so choosing among them
     * decides which endpoint a request reaches.
     */
    public final static String APPGETCODEVALUE = APPBASE + "appGetCodeValue";

    /**
     * 获取修改手机号表的基本信息
     */
    public final static String PHONECODE = APPBASE + "jjappgetmodfiyphonecode";

    /**
     * 修改电话号码
     */
    public final static String MODIFYPHONE = APPBASE + "jjappmodifyphone";

    /**
     * 绑定新车
     */
    public final static String ADD_ACCCARHEN = APPBASE + "appaddacccarhen";
    /**
     * 更新车辆信息
     */
    public final static String MODIFYCAR = APPBASE + "appmodifyacccarhen";

    /**
     * 删除车辆信息
     */
    public final static String DELETECAR = APPBASE + "appdeletecar";

    /**
     * 添加主驾信息
     */
    public final static String ADD_DRIVERINFO = APPBASE + "appcaradddriverinfo";

    /**
     * 更新主驾信息
     */
    public final static String MODIFY_DRIVERINFO = APPBASE + "appcarmodifydriverinfo";

    public final static String JJAPPUPLOADIMGISOVER = APPBASE + "jjappUploadImgIsover";

    /**
     * 车辆绑定
     */
    public final static String QUERYBINDINGCARS = APPBASE + "kckpAppBindState";

    /**
     * Differs from HENANAPPCASENO further down: this path has "jjapp" in front of
     * "kckpCreateAppCaseNo", so the two are not interchangeable.
     */
    public final static String KCKPCREATEAPPCASENO= APPBASE + "jjappkckpCreateAppCaseNo";

    /**
     * 定责前获取LK页面车主
     */
    public final static String JJAPPGETCAROWNERINFO= APPBASE + "jjappgetcarownerinfo";

    /**
     * 获取车主、车辆、保险信息
     * jjapp
     */
    public final static String KCKPAPPGETCAROWNER= APPBASE + "jjappkckpAppgetCarOwner";

    /**
     * 上传双方照片、签名
     * jjapp
     */
    public final static String JJAPPZDSUBMITCASEIMAGE= APPBASE + "jjappzdsubmitcaseimage";

    /**
     * 获取当前城市天气
     * jjapp
     */
    public final static String JJAPPGETWEATHER = APPBASE + "jjappgetweather";

    /**
     * 获取当前事故地点
     * jjapp
     */
    public final static String JJAPPGETPLACE = APPBASE + "jjappgetplace";

    public final static String KCKPSAVEVIDEOINFO = APPBASE + "kckpsavevideoinfo";

    /**
     * 上传一起上传行驶证、驾驶证、身份证
     */
    public final static String JJZDSUBMITCASEIMAGEINFOR = APPBASE + "jjzdsubmitcaseimageinfor";

    public final static String KCKPSEARCHCARS= APPBASE + "jjappkckpSearchCars";

    /**
     * Unlike UPDATEURL, which comes from resources, this is an ordinary APPBASE path.
     */
    public final static String GETAPPUPDATEVERSION = APPBASE + "getAppUpdateVersion";


    /**
     * 定责
     */
    public final static String JJAPPCHECKCBXX= APPBASE + "jjappcheckcbxx";

    /**
     * 定责- 省公司相关接口：
     */
    public final static String JJAPPOCR= APPBASE + "jjappOCR";
    /**
     * These constants, down to SUBMITCASEINFORINSCOMPANY, are bare APPBASE paths with no
     * description here.
     */
    public final static String JJAPPKCKPSEARCHCPSNUM= APPBASE + "jjappkckpSearchCpsNum";
    public final static String JJAPPCHECKTIMEISTRUE= APPBASE + "jjappcheckTimeIsTrue";
    public final static String JJAPPSENDDX = APPBASE + "jjappsenddx";
    public final static String JJAPPKCKPSAVEVOICEINFO = APPBASE + "jjappkckpsavevoiceinfo";

    public final static String SAVE_CPSTYPE = APPBASE + "saveCpstype";
    public final static String SENDINPUTBANKMSG = APPBASE + "sendInputBankMsg";
    public final static String KCKPSEARCHCPSCENTER = APPBASE + "kckpSearchCpsCenter";
    public final static String KCKPSAVEBANKCARDINFO = APPBASE + "kckpSaveBankCardInfo";
    /**
     * Field name and path differ: KCKPAPPSENDVERCODE resolves to
     * "kckphnapprest/jjappreceivedatafsdx".
     */
    public final static String KCKPAPPSENDVERCODE = APPBASE + "jjappreceivedatafsdx";
    /**
     * JJZDSUBMITCASEIMAGEINFOR, this field and ZDSUBMITCASEIMAGEINFOR differ only by prefix, so
     * each one names a different path.
     */
    public final static String JJAPPZDSUBMITCASEIMAGEINFOR = APPBASE + "jjappzdsubmitcaseimageinfor";
    public final static String ZDSUBMITCASEIMAGEINFOR = APPBASE + "zdsubmitcaseimageinfor";
    public final static String SUBMITCASEINFOR = APPBASE + "jjappiossubmitCaseInfor";
    public final static String SUBMITCASEINFORINSCOMPANY = APPBASE + "jjappsubmitCaseInforInscompany";
    /**
     * 保有人搜索
     */
    public final static String JJAPPGETMYRECOMMEND = APPBASE + "jjappgetmyrecommend";

    /**
     * 获取车主车辆保险信息(OCR)
     */
    public final static String JJAPPGETOCRDATA = APPBASE + "jjappgetOCRdata";

    /**
     * 获取图片流数据
     */
    public final static String JJAPPGETSUCPASSIMGURL = APPBASE + "jjappGetSucPassImgUrl";

    /**
     * 立即报案
     */
    public final static String JAPPALARMDIRECTLY = APPBASE + "jjappAlarmDirectly";

    /**
     * 河南省公司
     * 事故立案
     */
    public final static String HNJJAPPOCR = APPBASE + "hnjjappOCR";

    /**
     * 河南省公司
     * 车辆绑定创建案件号
     */
    public final static String HENANAPPCASENO = APPBASE + "kckpCreateAppCaseNo";

    /**
     * This field and HNJJAPPSUBMITCASEINFORNEW point at different paths; this one has an extra
     * "kckp" after "hn".
     */
    public final static String HNJJAPPSUBMITCASEINFOR = APPBASE + "hnkckpjjappsubmitCaseInfor";

    public final static String HNJJAPPSUBMITCASEINFORNEW = APPBASE + "hnjjappsubmitCaseInfor";

    public final static String HNKCKPGETUPLOADFILE = APPBASE + "hnkckpgetuploadfile";

    /**
     * Field name and path differ: KCKPCREATERESPONIMG resolves to
     * "kckphnapprest/hnjjappCreateResponImg".
     */
    public final static String KCKPCREATERESPONIMG = APPBASE + "hnjjappCreateResponImg";

    /**
     * 获取保险理赔客户服务电话
     */
    public final static String JJAPPINSREPORTWAYS = APPBASE + "jjappinsreportways";

    /**
     * Like the other literal endpoints, Java inlines this value into callers, so changing it means
     * rebuilding them.
     */
    public final static String LCIPAPPIMGDATA = APPBASE + "lcipappimgdata";
}
