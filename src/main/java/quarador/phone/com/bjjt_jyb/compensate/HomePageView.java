/*
 * Runs the home screen form: init inflates the layout, attaches click and message listeners,
 * starts a Baidu location request, loads the case count and notice list, shows a remark dialog
 * once per new version code, and starts LocationService in the background. A location fix goes
 * from onReceiveLocation to createAreaId, and only a successful area lookup sets gpsover. The
 * accident button and the binding-info button (after the time check in queryTime) open their next
 * forms only when the GPS provider is enabled and gpsover is true; otherwise they restart location
 * and show the same progress dialog again. Back presses go through a two-second double-press exit.
 * OnDestroy detaches listeners and stops the service and the location client.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.util.IntenetUtil;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.Constant.URLConstant;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.LocationService;
import com.quarador.android.util.PrefUtils;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;
import quarador.phone.com.bjjt_jyb.bindinginformation.PersonalInfoView;
import quarador.phone.com.bjjt_jyb.myaccident.AccidentMainView;

/**
 * Acts as its own click handler, framework message listener and Baidu location listener, so
 * regEvent and OnDestroy must add and remove each of these registrations together.
 */
public class HomePageView extends LFView implements View.OnClickListener, ILSMsgListener, ILFMsgListener, BDLocationListener {
    private Context context = null;
    private View view = null;
    private LinearLayout ll_homepage_entercompensate;
    private LinearLayout ll_homepage_personinfo;
    private LinearLayout ll_homepage_myaccident;
    private LinearLayout hn_btn_back;
    /**
     * Progress dialog for location and the area lookup; it stays null when initBaidu finds no
     * network, which is why every use checks for null.
     */
    private Dialog dialog;//加载框
    /**
     * Progress dialog for the server requests; each request assigns a new one here, and its
     * callbacks dismiss whichever one is current.
     */
    private Dialog processDialog;//加载框
    private LinearLayout ll_guangbo;
    private ImageView iv_guangbo;
    private TextView tv_guangbo;
    private BaseApplication mApplication;
    /**
     * True for two seconds after the first back press; a second press while it is true finishes
     * the activity.
     */
    private boolean isExit = false;
    private TextView tv_home_text_3;
    private LocationClient mLocationClient = null;
    /**
     * Set only when createAreaId succeeds and cleared in OnDestroy; the accident and QR code forms
     * open only when it is true.
     */
    private boolean gpsover = false;
    /**
     * Assigned in onClick; queryTime reads it in its success callback, so queryTime must be
     * reached through onClick.
     */
    private LocationManager locationManager;
    /**
     * Kept from startService so OnDestroy can stop the same service; init must have run before
     * OnDestroy.
     */
    private Intent intent;

    //两秒后重置退出标记
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    public HomePageView(Context context) {
        super(context);
        this.context = context;
        // The cast requires the application object to be a BaseApplication, which supplies the
        // user flag, token, server URL and login data used below.
        mApplication = (BaseApplication) context.getApplicationContext();
    }


    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        // Hides the framework title bar for this form.
        fp.setShowtitle(false);

        return fp;
    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        // Returns null until init has inflated the layout and again after OnDestroy.
        return view;
    }

    @Override
    public void init() {
        //初始化控件
        initView();
        //注册监听器
        regEvent(true);
        //获取定位
        initBaidu();
        //kckpjjSearchAllCaseNum
        queryIfbindingInfo();
        //升级提示
        int versionCode = UiUtil.getVersionCode();
        // A missing key reads as 0, so a fresh install always shows the remark. Example: version
        // code 7 against stored 0 shows the dialog and stores 7; on the next launch 7 > 7 is
        // false, so nothing is shown.
        int isFirst = PrefUtils.getInt(context, "isFirstnew", 0);
        if (versionCode > isFirst) {
            UiUtils.showRemarksDialog(context, "适用于处理新能源机动车的交通事故\n");
            PrefUtils.setInt(context, "isFirstnew", versionCode);
        }
        //启动后台定位服务
        startService();
    }

    private void startService() {
        // The bundle under LocationService.LOCATION passes the method name, the user flag, the
        // token and the REST base URL that the service needs.
        intent = new Intent(context, LocationService.class);
        Bundle bundel = new Bundle();
        bundel.putString("method", "hnkckpjjgetlocation");
        bundel.putString("userflag", mApplication.getKckpName());
        bundel.putString("token", mApplication.getToken());
        bundel.putString("baseurl", URLConstant.BASESERVERURL + "/kckphnapprest");
        intent.putExtra(LocationService.LOCATION, bundel);
        context.startService(intent);
    }


    //获取定位
    private void initBaidu() {
        //初始化定位
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置高精度
        option.setCoorType("bd09ll");
        // Asks for a fix every 3000 ms, but onReceiveLocation stops the client after the first
        // callback, so each start gives one result.
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        // The client is created with this.
        mLocationClient = new LocationClient(context, option);
        mLocationClient.registerLocationListener(this);


        //获取定位数据
        if (IntenetUtil.getNetworkState(context) == 0) {
            Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            if (mLocationClient != null) {
                if (!mLocationClient.isStarted()) {
                    mLocationClient.start();
                }
            }
            // This progress dialog stays open until onReceiveLocation or one of the createAreaId
            // callbacks cancels it.
            dialog = UiUtil.showProcessDialog(context, "获取位置中...");
        }
    }

    /**
     * @描述 初始化View
     */
    private void initView() {
        view = View.inflate(context, R.layout.view_homepage, null);
        ll_homepage_entercompensate = (LinearLayout) view.findViewById(R.id.ll_homepage_entercompensate);
        ll_homepage_personinfo = (LinearLayout) view.findViewById(R.id.ll_homepage_bindinfo);
        ll_homepage_myaccident = (LinearLayout) view.findViewById(R.id.ll_homepage_myaccident);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        ll_guangbo = (LinearLayout) view.findViewById(R.id.ll_guangbo);
        tv_home_text_3 = (TextView) view.findViewById(R.id.tv_home_text_3);
        iv_guangbo = (ImageView) view.findViewById(R.id.iv_guangbo);
        tv_guangbo = (TextView) view.findViewById(R.id.tv_guangbo);
        TextView tv_home_text1 = (TextView) view.findViewById(R.id.tv_home_text1);
        // Shows the user flag from the application as the greeting text.
        tv_home_text1.setText(mApplication.getKckpName());
    }

    /**
     * @描述 设置点击监听
     */
    private void regEvent(boolean b) {
        if (ll_homepage_entercompensate != null) {
            ll_homepage_entercompensate.setOnClickListener(b ? this : null);
        }
        if (ll_homepage_personinfo != null) {
            ll_homepage_personinfo.setOnClickListener(b ? this : null);
        }
        if (ll_homepage_myaccident != null) {
            ll_homepage_myaccident.setOnClickListener(b ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
        if (b) {
            this.addILSMsgListener(this);
        } else {
            this.removeILSMsgListener(this);
        }
        if (b) {
            this.addILFMsgListener(this);
        } else {
            this.removeILFMsgListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Stored in a field because the queryTime callback reads it later.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        switch (v.getId()) {
            case R.id.ll_homepage_entercompensate:
                // With GPS off, the GPS prompt form opens and location is not tried.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    OpenGpsView opengpsview = new OpenGpsView(context);
                    FrameworkManager.getInstance().showNewForm(context, opengpsview);

                } else {
                    // If the area lookup has not succeeded yet, the click restarts location and
                    // shows the dialog again; the user has to tap again after gpsover becomes
                    // true.
                    if (gpsover) {
                        AccidentMainView accidentView = new AccidentMainView(context);
                        showForm(accidentView);
                    } else {
                        mLocationClient.start();
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                }
                break;
            case R.id.ll_homepage_bindinfo:
                // The binding-info button first checks the server time; the GPS and QR code steps
                // happen in the queryTime callback.
                queryTime();
                break;
            case R.id.ll_homepage_myaccident:
                enterMyRecommend();
                break;
            case R.id.hn_btn_back:
                logout();
                break;
            default:
                break;
        }
    }


    /**
     * Requests the first page (20 items) of the user's vehicle data and opens PersonalInfoView
     * with it when restate is "1"; otherwise redes is shown as a toast.
     */
    private void enterMyRecommend() {
        processDialog = UiUtil.showProcessDialog(this.getContext(), "正在查询...");
        EntityBean bean = new EntityBean();
        bean.set("userflag",mApplication.getKckpName());
        bean.set("token", mApplication.getToken());
        bean.set("pagenum", "1");//页码数 从1开始
        bean.set("pagesize", "20");//每页显示数量
        LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
                "kckphnapprest/jjappgetmyrecommend",
                bean, new LoadDataManagerFather.OnRequestCompleteListener() {

                    @Override
                    public void onSuccess(String tag, String methodname, Object resultInfo) {
                        // A null result skips the body; the progress dialog is then closed by
                        // onFinished.
                        if (resultInfo != null) {
                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            EntityBean bean = (EntityBean) resultInfo;
                            String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            EntityBean dataBean = bean.getBean("data");
                            EntityBean[] carlist = null;
                            if (dataBean != null) {
                                // carlist stays null when the response has no data object, and
                                // PersonalInfoView is then given null.
                                carlist = dataBean.getBeans("carlist");
                            }
                            // number is read from the top level of the response, not from data.
                            int number = bean.getInt("number");


                            if ("1".equals(restate)) {
                                PersonalInfoView infoView = new PersonalInfoView(context, null, carlist, number);
                                showForm(infoView);
                            } else {
                                UiUtil.showToast(context, redes);
                            }
                        }
                    }

                    @Override
                    public void onError(String tag, String methodname, LoadDataManagerFather.ResultType resultType) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        UiUtil.showToast(context, "连接超时，请检查网络后重试。");

                    }

                    @Override
                    public void onFinished(String tag, String methodname) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 查询案件数量及公告信息
     */
    private void queryIfbindingInfo() {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        EntityBean loginInfo = application.getLoginInfo();
        EntityBean userinfo = loginInfo.getBean("userinfo");
        String serverUrl = application.getServerUrl();

        EntityBean bean = new EntityBean();
        bean.set("userid", userinfo.get("id"));
        bean.set("username", application.getKckpName());
        bean.set("token", application.getToken());
        bean.set("policeno","");

        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
        LoadDataManager4.getInstance(context).callService(null, serverUrl, "kckphnapprest/kckpjjSearchAllCaseNum",
                bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onError(String arg0, String arg1, LoadDataManagerFather.ResultType arg2) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        // Only a Failure result type shows a toast; other error types just close
                        // the dialog.
                        if (arg2 == LoadDataManagerFather.ResultType.Failure) {
                            UiUtil.showToast(getContext(), "网络服务故障，请稍后重试");
                        }
                    }

                    @Override
                    public void onFinished(String arg0, String arg1) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String arg0, String arg1, Object resultInfo) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }

                        EntityBean bean = (EntityBean) resultInfo;
                        // Only restate "1" updates the screen; any other state leaves the count
                        // and the notice bar as they are.
                        if (bean.getString("restate").equals("1")) {
                            checkBind(bean, false);
                        }
                    }
                });
    }

    /**
     * 解析案件数量及公告并显示
     *
     * @param bean
     * @param isToast 是否显示提示
     */
    private void checkBind(EntityBean bean, boolean isToast) {
        String num = bean.getString("data");
        EntityBean playBean = bean.getBean("play");
        EntityBean[] beans = playBean.getBeans("notice");
        StringBuilder sBu = new StringBuilder();
        for (int k = 0; k < beans.length; k++) {
            String remark = beans[k].getString("remark");
            if (!StringUtils.isEmpty(remark)) {
                sBu.append(remark).append("                                                                                                                            ");
            }
        }


        // If no notice has a remark, the broadcast bar is hidden; otherwise it is shown with the
        // animated icon and the scrolling text.
        if (!StringUtils.isEmpty(sBu.toString())) {
            ll_guangbo.setVisibility(View.VISIBLE);
            showPlayAnim();
            setTextMarquee(tv_guangbo, sBu.toString());
        } else {
            ll_guangbo.setVisibility(View.GONE);
        }

        // Written after the notices so the count always updates, whatever the notices held.
        tv_home_text_3.setText(num);
        // Callers here pass false, so redes is not shown.
        if (isToast) {
            String redes = bean.getString("redes");
            UiUtil.showToast(context, redes);
        }
    }


    /**
     * 实现ILSMsgListener接口
     *
     * @param i
     * @param objects
     * @return
     */
    @Override
    public Object onLSMsg(int msg, Object... args) {
        switch (msg) {
            case 101:
                String carinfo = PrefUtils.getString(context, "carinfo", null);
                EntityBean bean = (EntityBean) JSONSerializer.getInstance().DeSerialize(carinfo, EntityBean.class);
                checkBind(bean, false);

                break;
            default:
                break;

        }
        return null;
    }

    @Override
    public Object onLFMsg(final int i, final Object... objects) {
        switch (i) {
            // Per the existing comment, -10 is the back key; that case returns false, and any
            // other message returns null.
            case -10: {//back键
                exit();
                return false;
            }

        }

        return null;
    }


    /**
     * First press: shows a hint and schedules mHandler to clear the flag after 2000 ms. A second
     * press before then finishes the activity, which requires context to be a MainActivity.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            ((MainActivity) context).finish();
        }
    }

    @Override
    public void OnDestroy() {
        // Runs before the button fields are cleared, because regEvent only detaches listeners from
        // fields that are not null.
        this.regEvent(false);
        this.context.stopService(intent);
        ll_homepage_entercompensate = null;
        ll_homepage_personinfo = null;
        ll_homepage_myaccident = null;
        mHandler = null;
        gpsover = false;
        this.view = null;

        //取消定位
        if (mLocationClient != null) {
            // Stopped and unregistered before it is dropped, so a request still running neither
            // keeps locating nor calls back into this destroyed view.
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient = null;
        }

        //加载框取消
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }

        super.OnDestroy();
    }


    /**
     * 执行返回操作
     */
    private void logout() {
        UiUtil.showDialog(this.context, "是否退出当前账号", new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除指定共享文件
                PrefUtils.removeStringData(context, "loginInfo");
                PrefUtils.removeStringData(context, "loginUserName");
                PrefUtils.removeStringData(context, "loginPassword");
                mApplication.setLoginInfo(null);
                mApplication.setToken(null);
                UiUtil.showToast(context, "退出登录成功");
                if (FrameworkManager.getInstance().isPopForm()) {
                    FrameworkManager.getInstance().closePopForm();
                }
                FrameworkManager.getInstance().destroyAllForm();

            }
        });
    }


    /**
     * 通过经纬度获取行政区域id
     *
     * @param lat
     * @param lon
     */
    private void createAreaId(final String lat, final String lon) {
        EntityBean bean = new EntityBean();
        bean.set("maplon", lon);
        bean.set("maplat", lat);
        bean.set("userflag",mApplication.getKckpName() );
        bean.set("token", mApplication.getToken());


        LoadDataManager4.getInstance(context).callService(null, ((BaseApplication) context.getApplicationContext()).getServerUrl(), "kckphnapprest/jjappgetweather", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
            @Override
            public void onSuccess(String fname, String method, Object data) {
                // All three callbacks cancel the location dialog, so it closes whichever way the
                // request ends.
                if (dialog != null) {
                    dialog.cancel();
                }
                // A null result leaves gpsover unchanged, so the next button press starts location
                // again.
                if (data != null) {
                    String restate = ((EntityBean) data).getString("restate");
                    String redes = ((EntityBean) data).getString("redes");
                    if ("1".equals(restate)) {
                        String areaid = ((EntityBean) data).getString("data");
                        String mapaddress = ((EntityBean) data).getString("mapaddress");
                        mApplication.setAreaid(areaid);
                        mApplication.setAddress(mapaddress);
                        mApplication.setLatitude(lat);
                        mApplication.setLongitude(lon);
                        gpsover = true;
                    } else {
                        showsingle(context, redes);
                    }
                }
            }

            @Override
            public void onError(String arg0, String arg1, LoadDataManagerFather.ResultType arg2) {
                if (dialog != null) {
                    dialog.cancel();
                }
                Toast.makeText(context, "数据加载失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished(String arg0, String arg1) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * 百度地图定位接口监听实现接口中的方法
     *
     * @param location
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            if (mLocationClient != null) {
                if (mLocationClient.isStarted()) {
                    mLocationClient.stop();
                }
            }

            String cityCode = location.getCityCode();
            // An empty city code is treated as a missing location permission. The location
            // progress closes, the user is sent to system settings and no area lookup is made.
            if (StringUtils.isEmpty(cityCode)) {
                if (dialog != null) {
                    dialog.cancel();
                }
                AlertDialog alertDialog = UiUtil.showMainDialog(context, "快处快赔警用版", "请打开权限管理，授权定位所在城市", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        context.startActivity(intent);
                    }
                });
                alertDialog.show();
            } else {
                // Coordinates are sent as strings in BD09 lat/lon, the coordinate type set in
                // initBaidu.
                createAreaId(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

            }
        } else {
            // A null location only closes the dialog; gpsover stays false.
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }

    /**
     * Shows redes with an image resource and a confirm button whose handler is empty.
     */
    private void showsingle(Context context, String redes) {
        UiUtils.showSingleDialog(context, R.mipmap.a_32, redes, "确认", new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    /**
     * 显示广播播放动画
     */
    private void showPlayAnim() {
        iv_guangbo.setImageResource(R.drawable.record_voice_playanim_new);
        // The cast works only if the drawable resource is an animation list; any other drawable
        // type throws ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) iv_guangbo.getDrawable();
        anim.start();
    }

    private void setTextMarquee(TextView textView, String str) {
        if (textView != null) {
            // A TextView only scrolls a marquee when it is single-line and selected; the focus
            // flags are set with them.
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.setText(str);
        }
    }


    /**
     * 查询时间是否合理
     */
    private void queryTime() {
        EntityBean bean = new EntityBean();
        bean.set("userflag", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());

        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
        LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
                "kckphnapprest/jjappcheckTimeIsTrue", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onError(String arg0, String arg1, LoadDataManagerFather.ResultType arg2) {

                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        if (arg2 == LoadDataManagerFather.ResultType.Failure) {
                            UiUtil.showToast(getContext(), "网络服务故障，请稍后重试");
                        }
                    }

                    @Override
                    public void onFinished(String arg0, String arg1) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String arg0, String arg1, Object resultInfo) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        if (resultInfo != null) {
                            String restate = ((EntityBean) resultInfo).getString("restate");
                            String redes = ((EntityBean) resultInfo).getString("redes");
                            if ("1".equals(restate)) {
                                // Reads the locationManager assigned in onClick, which ran just
                                // before this request was sent.
                                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    OpenGpsView opengpsview = new OpenGpsView(context);
                                    FrameworkManager.getInstance().showNewForm(context, opengpsview);

                                } else {
                                    if (gpsover) {
                                        //二维码界面
                                        QRCodeView qrcodeview = new QRCodeView(context);
                                        FrameworkManager.getInstance().showNewForm(context, qrcodeview);
                                    } else {
                                        // Location restarts here just as in onClick, so the QR
                                        // code form opens only on a later tap after the area
                                        // lookup has succeeded.
                                        mLocationClient.start();
                                        if (dialog != null) {
                                            dialog.show();
                                        }
                                    }
                                }
                            } else {
                                showsingle(context, redes);
                            }
                        }
                    }
                });
    }


}
