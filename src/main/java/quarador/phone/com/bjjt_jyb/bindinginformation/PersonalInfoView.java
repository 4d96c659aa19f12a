/*
 * Builds the personal-information screen. It shows the logged-in user's account name, area, real
 * name and phone from the application's login info, plus the recommendation count and app version.
 * Taps on each row either show a toast or open a follow-up form. The constructor splits the
 * binding bean into a licence record ("use") and a car list ("car"), which decide the
 * bound/unbound labels. Message 98 rereads the login info. Message 99 fetches the binding state
 * from the server, refreshes the labels, stores the raw response under the "carinfo" preference
 * and sends message 101 so listeners such as MyDriveCardView reload it.
 */
package quarador.phone.com.bjjt_jyb.bindinginformation;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import com.quarador.android.util.PrefUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.compensate.QRCodeView;

/**
 * 个人信息
 */
public class PersonalInfoView extends LFView implements View.OnClickListener,ILSMsgListener {

    private Context mContext;
    private View mView;
    // title右边的我的二维码
    private TextView  titleTV2;
    /**
     * Row that shows the number count followed by "人"; tapping it opens MyCarView with beans and
     * number.
     */
    private LinearLayout wdtj;
    // 区域的布局
    private LinearLayout quyu;
    // 用户名的布局
    private LinearLayout nameLayout;
    // 真实姓名的布局
    private LinearLayout realNameLayout;
    // 绑定驾驶证的布局
    private LinearLayout myCardLayout;
    // 绑定车辆的布局
    private LinearLayout myCarLayout;
    // 手机号布局
    private LinearLayout phoneLayout;
    // 修改密码的布局
    private LinearLayout pwdLayout;
    // 版本信息布局
    private LinearLayout versionLayout;
    // 注销的textview
    private TextView logoutTV;
    private TextView tv_banbennum;
    // 用户名的textView
    private TextView nameTV;
    private TextView tv_quyu;
    // 真实姓名的TextView
    private TextView realNameTV;
    // 绑定驾驶证的TextView
    private TextView  bindCardTV;
    // 绑定车辆
    private TextView  bindCarTV;
    private TextView  phoneTV;
    private TextView tv_bind;
    private TextView tv_bind2;
    // 基本信息
    private EntityBean baseBean;
    // 车驾驶人信息
    private EntityBean cardBean;
    // 车辆信息
    private EntityBean[] carBeans;
    /**
     * Declared but not assigned anywhere in this class; progress is shown through DialogUtils
     * instead.
     */
    private Dialog processDialog;
    /**
     * Set in init from the application context and used by logout and every server request, so
     * those paths need init to have run.
     */
    private BaseApplication application;
    /**
     * Passed unchanged to MyCarView when the wdtj row is tapped; when it is null a toast is shown
     * instead.
     */
    private EntityBean[] beans;
    /**
     * Count shown in the wdtj row and handed to MyCarView.
     */
    private int number;

    /**
     * Same application context cast, but set in the constructor rather than in init.
     */
    private BaseApplication mApplication;
    public PersonalInfoView(Context context, EntityBean baseInfobean, EntityBean[] bean, int number) {
        super(context);
        mContext = context;
        initInfos(baseInfobean);
        mApplication = (BaseApplication) mContext.getApplicationContext();
        beans = bean;
        this.number = number;
    }
    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return  form;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        // Without a context nothing is inflated, mView stays null and getView returns null.
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_personalinfo, null);
            TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
            titleTV2 = (TextView) mView.findViewById(R.id.tv_register);
            titleTV.setText(R.string.personal_info);
            // The layout's right-hand title text is made visible and relabelled as the QR-code
            // link, which onClick routes to QRCodeView.
            titleTV2.setVisibility(View.VISIBLE);
            titleTV2.setText("我的二维码");
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnDestroy();
                    closeForm();
                }
            });
            nameLayout = (LinearLayout) mView.findViewById(R.id.pinfo_layout_name);

            realNameLayout = (LinearLayout) mView.findViewById(R.id.pinfo_layout_realname);
            myCardLayout = (LinearLayout) mView.findViewById(R.id.pinfo_layout_bindcard);
            myCarLayout = (LinearLayout) mView.findViewById(R.id.pinfo_layout_bindcar);
            phoneLayout = (LinearLayout) mView.findViewById(R.id.pinfo_layout_modifyphone);
            phoneTV = (TextView) mView.findViewById(R.id.pinfo_tv_phone);
            tv_bind  = (TextView) mView.findViewById(R.id.tv_bind);
            tv_bind2 = (TextView) mView.findViewById(R.id.tv_bind2);
            tv_banbennum = (TextView) mView.findViewById(R.id.tv_banbennum);
            pwdLayout = (LinearLayout) mView.findViewById(R.id.pinfo_layout_pwd);
            versionLayout = (LinearLayout) mView.findViewById(R.id.pinfo_layout_version);
            wdtj = (LinearLayout) mView.findViewById(R.id.wdtj);
            quyu = (LinearLayout) mView.findViewById(R.id.quyu);
            logoutTV = (TextView) mView.findViewById(R.id.pinfo_tv_logout);
            nameTV = (TextView) mView.findViewById(R.id.pinfo_tv_name);
            tv_quyu = (TextView) mView.findViewById(R.id.tv_quyu);
            realNameTV = (TextView) mView.findViewById(R.id.pinfo_tv_realname);
            bindCardTV = (TextView) mView.findViewById(R.id.pinfo_tv_bindcard);
            bindCarTV = (TextView) mView.findViewById(R.id.pinfo_tv_bindcar);
            TextView tv_wdtj = (TextView) mView.findViewById(R.id.tv_wdtj);
            // For example, number 3 displays as "3人".
            tv_wdtj.setText(number + "人");
            tv_banbennum.setText(Global.getInstance().getVersionName());
            regEvent(true);
            addILSMsgListener(this);
            application = (BaseApplication) mContext.getApplicationContext();
            // baseBean comes from the "userinfo" part of the stored login info; setData runs last
            // because it writes into the views looked up above.
            baseBean = application.getLoginInfo().getBean("userinfo");
            setData();

        }
    }

    /**
     * true makes this view the click handler of every row, the logout text and the QR-code title,
     * and false clears them. The null checks allow the call from OnDestroy even when init did not
     * inflate anything.
     */
    private void regEvent(boolean b) {
        if (nameLayout != null) {
            nameLayout.setOnClickListener(b ? this : null);
        }
        if (realNameLayout != null) {
            realNameLayout.setOnClickListener(b ? this : null);
        }
        if (myCardLayout != null) {
            myCardLayout.setOnClickListener(b ? this : null);
        }
        if (myCarLayout != null) {
            myCarLayout.setOnClickListener(b ? this : null);
        }
        if (phoneLayout != null) {
            phoneLayout.setOnClickListener(b ? this : null);
        }
        if (pwdLayout != null) {
            pwdLayout.setOnClickListener(b ? this : null);
        }
        if (versionLayout != null) {
            versionLayout.setOnClickListener(b ? this : null);
        }
        if (logoutTV != null) {
            logoutTV.setOnClickListener(b ? this : null);
        }
        if (quyu != null) {
            quyu.setOnClickListener(b ? this:null);
        }
        if (wdtj != null) {
            wdtj.setOnClickListener(b ? this : null);
        }
        if (titleTV2 != null) {
            titleTV2.setOnClickListener(b ? this : null);
        }

    }

    @Override
    public void onClick(View view) {
        ModifyPhoneView phoneView;
        ModifyPwdView pwdView;
        // The name, real-name, area, card and car rows only show toasts. The phone, password and
        // version rows open forms, and the logout text asks for confirmation first.
        switch (view.getId()) {
            case R.id.tv_register:
                QRCodeView qrCodeView = new QRCodeView(mContext, 1);
                showForm(qrCodeView);

                break;
            case R.id.pinfo_layout_name:
                UiUtil.showToast(mContext, "暂不支持修改用户名");
                break;
            case R.id.pinfo_layout_realname:
                UiUtil.showToast(mContext, "暂不支持修改真实姓名");
                break;
            case R.id.quyu:
                UiUtil.showToast(mContext, "暂不支持修改区域");
                break;
            case R.id.wdtj:
                if (beans != null) {
                    MyCarView mycarview = new MyCarView(mContext,beans,number);
                    FrameworkManager.getInstance().showNewForm(mContext, mycarview);
                } else {
                    UiUtil.showToast(mContext, "您暂未推荐应用");
                }
                break;
            case R.id.pinfo_layout_bindcard:
                UiUtil.showToast(mContext, "警号尚未分配");
                break;
            case R.id.pinfo_layout_bindcar:
                UiUtil.showToast(mContext, "所属大队尚未分配");
                break;
            case R.id.pinfo_layout_modifyphone:
                 phoneView = new ModifyPhoneView(mContext);
                showForm(phoneView);
                break;
            case R.id.pinfo_layout_pwd:
                 pwdView = new ModifyPwdView(mContext);
                showForm(pwdView);
                break;
            case R.id.pinfo_layout_version:
                VersionView versionView = new VersionView(mContext);
                showForm(versionView);
                break;
            case R.id.pinfo_tv_logout:
                logout();
                break;
        }
    }

    /**
     * 初始化驾驶人信息和车辆信息
     */
    private void initInfos(EntityBean bean) {
        // A null bean leaves the previous cardBean and carBeans in place; otherwise both are
        // replaced, and either may become null if its key is absent.
        if (bean != null) {
            cardBean = bean.getBean("use");
            carBeans = bean.getBeans("car");
        }
    }

    private void setData() {
        // Without baseBean no view is updated, so the screen keeps its inflated defaults.
        if (baseBean != null) {
            String name =baseBean.getString("userflag");
            name = TextUtils.isEmpty(name) ? "" : name;
            nameTV.setText(name);
            String area = baseBean.getString("area");
            // An empty area falls back to a fixed province name rather than blank text.
            area = TextUtils.isEmpty(area) ? "河南省" : area;
            tv_quyu.setText(area);
            String realName = baseBean.getString("name");
            realName = TextUtils.isEmpty(realName) ? "" : realName;
            realNameTV.setText(realName);
            String phone = baseBean.getString("mobilephone");
            // For example, an empty mobilephone shows a blank number with the labels "绑定手机号" and
            // "绑定", while any number switches them to "修改手机号" and "修改".
            if (TextUtils.isEmpty(phone)){
                phone = "";
                tv_bind.setText("绑定手机号");
                tv_bind2.setText("绑定");
            }else {
                tv_bind.setText("修改手机号");
                tv_bind2.setText("修改");
            }

            phoneTV.setText(phone);
            // The labels only distinguish missing from present: null shows "未绑定" and any bean or
            // array, even an empty one, clears the text.
            if (cardBean == null) {
                bindCardTV.setText("未绑定");
            } else {
                bindCardTV.setText("");
            }
            if (carBeans == null) {
                bindCarTV.setText("未绑定");
            } else {
                bindCarTV.setText("");
            }
        }
    }

    private void logout() {
        // The first listener does nothing. The second clears the three stored login preferences,
        // clears the login info and token in the application, and shows a toast. It then closes a
        // pop-up form if one is open before destroying all forms.
        UiUtil.showDialog(mContext, "是否退出当前账号", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefUtils.removeStringData(mContext, "loginInfo");
                PrefUtils.removeStringData(mContext, "loginUserName");
                PrefUtils.removeStringData(mContext, "loginPassword");
                application.setLoginInfo(null);
                application.setToken(null);
                UiUtil.showToast(mContext, "退出登录成功");
                if (FrameworkManager.getInstance().isPopForm()) {
                    FrameworkManager.getInstance().closePopForm();
                }
                FrameworkManager.getInstance().destroyAllForm();

            }
        });
    }

    /**
     * Reloads the user record from the server with the kckp name and token; baseBean is replaced
     * and the labels refreshed only when restate is "1" and data is present. The dialog is closed
     * on both outcomes.
     */
    private void getUserInfo() {
        DialogUtils.showDialog(mContext);
        String userflag = application.getKckpName();
        String token = application.getToken();
        ApiImpI.getInstance(application).searchPersonInfo(userflag, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String object) {
                DialogUtils.closeDialog();
            }

            @Override
            public void onSuccess(Object object) {
                DialogUtils.closeDialog();
                EntityBean personalInfo = (EntityBean) object;
                String restate = personalInfo.getString("restate");
                if (TextUtils.equals(restate, "1")) {
                    baseBean = personalInfo.getBean("data");
                    if (baseBean != null) {
                        setData();
                    }
                }

            }
        });

    }

    /**
     * Looks up the licence record by the user's real name, so baseBean must be non-null. A success
     * with data opens MyDriveCardView with it. Any other success, including restate "1" without
     * data, toasts the server's redes text.
     */
    private void getDriveCard() {
        String userflag = application.getKckpName();
        String token = application.getToken();
        String owner = baseBean.getString("name");
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(application).getCarOwner(owner, userflag, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String object) {
                DialogUtils.closeDialog();
            }

            @Override
            public void onSuccess(Object object) {
                DialogUtils.closeDialog();
                EntityBean decardInfo = (EntityBean) object;
                String restate = decardInfo.getString("restate");
                String redes = decardInfo.getString("redes");
                if (TextUtils.equals(restate, "1")) {
                    cardBean = decardInfo.getBean("data");
                    if (cardBean != null) {
                        MyDriveCardView view = new MyDriveCardView(mContext, cardBean);
                        showForm(view);
                        return;
                    }
                }
                UiUtil.showToast(mContext, redes);
            }
        });

    }

    private void bindState() {
        try {

            // A null baseBean fails here and is caught and printed by the surrounding try, so no
            // request is sent.
            String userId = baseBean.getString("id");
            String userflag = application.getKckpName();
            String token = application.getToken();
            DialogUtils.showDialog(mContext);
            ApiImpI.getInstance(application).bindState(userId, userflag, token, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String object) {
                    DialogUtils.closeDialog();
                }

                @Override
                public void onSuccess(Object object) {
                    DialogUtils.closeDialog();
                    EntityBean bindState = (EntityBean) object;
                    // Labels are refreshed only when data is present, but the response is stored
                    // and message 101 sent either way.
                    EntityBean bean = bindState.getBean("data");
                    if (bean != null) {
                        initInfos(bean);
                        setData();
                    }
                    String carInfo = JSONSerializer.getInstance().Serialize(bindState);
                    // The preference must be written before the message goes out, because the 101
                    // handler in MyDriveCardView reads "carinfo" back from preferences.
                    PrefUtils.setString(mContext,"carinfo",carInfo);
                    LSMsgCall(101,"carinfo");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void refresh() {

    }

    @Override
    public Object onLSMsg(int msg, Object... args) {
        switch (msg) {
            case 99:
                bindState();
                break;
            case 98:
                // Message 98 only rereads the stored login info; it makes no server call.
                baseBean = application.getLoginInfo().getBean("userinfo");
                setData();
                break;
        }
        return null;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Clearing the view, click handlers and listener registration undoes what init set up; the
        // shared dialog is destroyed as well.
        mView = null;
        regEvent(false);
        removeILSMsgListener(this);
        DialogUtils.destroyDialog();
    }

    @Override
    public void refreshByTime() {

    }
}
