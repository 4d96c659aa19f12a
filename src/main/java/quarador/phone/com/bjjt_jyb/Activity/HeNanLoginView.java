/*
 * Builds the login form from R.layout.view_henanlogin, wires its links, button and password row to
 * onClick, and prefills the user name from preferences. On a login tap the trimmed inputs are
 * checked for emptiness, the password is encrypted, and both are sent to the login service through
 * LoadDataManager4 while a progress dialog shows. A reply whose restate is "1" copies the token
 * and user data into BaseApplication, saves the login info and user name to preferences, and
 * registers the same credentials with LoadDataManager4. It then opens the home page and closes
 * this form; any other reply shows its redes text. init must run before getView, since view is
 * only inflated there.
 */
package quarador.phone.com.bjjt_jyb.Activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.Constant.URLConstant;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.EnCryptDeCrypt;
import com.quarador.android.util.PrefUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.compensate.ForgetPasswordView;
import quarador.phone.com.bjjt_jyb.compensate.HomePageView;
import quarador.phone.com.bjjt_jyb.compensate.RegisterView;

/**
 *
 * 登陆界面
 *
 */
public class HeNanLoginView extends LFView implements View.OnClickListener, ILSMsgListener {


    private TextView tv_login_fastregister;//快速注册
    private Context context = null;
    /**
     * Inflated in initView; null until init runs and again after OnDestroy.
     */
    private View view = null;
    private TextView iv_login_text1;//忘记密码

    /**
     * User name input; its trimmed text is sent as userflag.
     */
    private EditText et_login1;
    /**
     * Password input; its trimmed text is encrypted before it is sent.
     */
    private EditText et_login2;

    private Button bt_login_ensure;//登录按钮
    private ImageView iv_eye;//眼睛图标
    private LinearLayout pwdLayout;//密码的layout
    /**
     * Progress dialog of the running login request, closed by the request callbacks.
     */
    private Dialog dialog;
    /**
     * Cached application object that supplies the base server URL for both the request and the
     * stored login bean.
     */
    private BaseApplication mApplication;

    public HeNanLoginView(Context context) {
        super(context);
        this.context = context;
        mApplication = (BaseApplication) context.getApplicationContext();

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        // Views must exist before regEvent, which skips any null view, and before setLastLogin
        // fills the inputs.
        initView();
        regEvent(true);//注册点击事件

        setLastLogin();//得到最后一次登陆的账号和密码
    }



    private void initView() {
        view = View.inflate(context, R.layout.view_henanlogin, null);

        tv_login_fastregister = (TextView) view.findViewById(R.id.tv_login_fastregister);
        iv_login_text1 = (TextView) view.findViewById(R.id.iv_login_text1);

        et_login1 = (EditText) view.findViewById(R.id.et_login1);
        et_login2 = (EditText) view.findViewById(R.id.et_login2);

        bt_login_ensure = (Button) view.findViewById(R.id.bt_login_ensure);//登录按钮
        pwdLayout = (LinearLayout) view.findViewById(R.id.login_layout_pwd);
        iv_eye = (ImageView) view.findViewById(R.id.iv_eye);//眼睛图标

    }


    /**
     * True attaches this form as click listener of the four clickable views and as ILS message
     * listener; false detaches them by passing null.
     */
    private void regEvent(boolean b) {
        if (tv_login_fastregister != null) {
            tv_login_fastregister.setOnClickListener(b ? this : null);
        }


        if (iv_login_text1 != null) {
            iv_login_text1.setOnClickListener(b ? this : null);
        }
        if (bt_login_ensure != null) {
            bt_login_ensure.setOnClickListener(b ? this : null);
        }
        if (pwdLayout != null) {
            pwdLayout.setOnClickListener(b ? this : null);
        }

        if (b) {
            addILSMsgListener(this);
        } else {
            removeILSMsgListener(this);
        }

    }


    /**
     * 得到最后一次登陆的账号和密码
     * Only earlier versions stored the password; a login removes it, so its field stays empty.
     */
    public void setLastLogin() {
        if (et_login2 != null) {
            // The empty default leaves the field blank when no login has been saved.
            String name = PrefUtils.getString(context, "loginUserName", "");
            et_login1.setText(name);
        }
        if (et_login2 != null) {
            String pwd = PrefUtils.getString(context, "loginPassword", "");
            et_login2.setText(pwd);
        }

    }

    @Override
    public Object onLSMsg(int msg, Object... args) {
        return null;
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Only the four views wired in regEvent can reach this dispatch by view id.
        switch (v.getId()) {

            case R.id.tv_login_fastregister://快速注册
                RegisterView registerview = new RegisterView(context);
                FrameworkManager.getInstance().showNewForm(context,
                        registerview);
                break;

            case R.id.iv_login_text1://忘记密码
                ForgetPasswordView forgetpasswordview = new ForgetPasswordView(context);
                FrameworkManager.getInstance().showNewForm(context,
                        forgetpasswordview);
                break;

            case R.id.bt_login_ensure://登录
                String et_login1Content = et_login1.getText().toString().trim();
                String et_login2Content = et_login2.getText().toString().trim();

                // The user name is checked first, so with both fields empty only its toast shows.
                if (TextUtils.isEmpty(et_login1Content)) {
                    UiUtil.showToast(context, "用户名不能为空");

                } else if (TextUtils.isEmpty(et_login2Content)) {
                    UiUtil.showToast(context, "密码不能为空");
                } else {
                    //进行登陆的操作
                    login(et_login1Content, et_login2Content);
                }

                break;

            case R.id.login_layout_pwd:
                // Each tap on the password row passes the password field and the eye icon to
                // CommontUtils.setSeePwd.
                CommontUtils.setSeePwd(et_login2, iv_eye);
                break;

            default:
                break;

        }
    }

    /**
     * Stores a request description in LoadDataManager4 as its login info: the server URL, the
     * LOGIN service name, and a userflag/password bean shaped like the one sent in login. It is
     * called only after a successful login, with the already encrypted password, together with the
     * session timeout markers.
     */
    private void setLoginBean(String userNametologin, String passwordtologin) {
        EntityBean bean = new EntityBean();

        bean.set("ipKeyName", mApplication.getBaseServerUrl());
        bean.set("serviceNameKeyName", URLConstant.LOGIN);
        EntityBean dataBean = new EntityBean();
        dataBean.set("userflag",userNametologin);
        dataBean.set("password",passwordtologin);
        bean.set("paramBeanKeyName",dataBean);

        LoadDataManager4.getInstance(context).setLoginInfoBean(bean);
        LoadDataManager4.getInstance(context).setSessionTimeOutArray(new String[]{"2"});
    }


    /**
     * 登陆的网络请求
     */
    private void login(final String userNametologin, final String passwordtologin) {
        // Any exception from encrypting or starting the request is printed and the form stays
        // open.
        try {
            EntityBean bean = new EntityBean();
            bean.set("userflag", userNametologin);
            // Only the encrypted value is sent; the same value is later kept in BaseApplication
            // and in the login bean.
            final String pwd = EnCryptDeCrypt.getInstance().EnCrypt(passwordtologin);
            bean.set("password", pwd);
            // The dialog is shown before the call, so the callbacks can close it.
            dialog = UiUtil.showProcessDialog(context, "登录中...");

            LoadDataManager4.getInstance(context).callService(null,
                    mApplication.getBaseServerUrl(), URLConstant.LOGIN, bean,
                    new LoadDataManagerFather.OnRequestCompleteListener() {


                        @Override
                        public void onSuccess(String sFrom, String sClassname,
                                              Object result) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            String redes=null;

                            String restate =null;
                            // With a null result, restate and redes stay null and the failure
                            // branch is taken.
                            if(result!=null){
                                restate=((EntityBean)result).getString("restate");
                                redes=((EntityBean)result).getString("redes","");
                                ((EntityBean)result).getString("num");

                            }

                            // Putting the constant first in equals keeps a null restate on the
                            // failure path instead of throwing.
                            if ("1".equals(restate)) {//登陆成功
                                EntityBean bean=((EntityBean)result).getBean("data");
                                if(bean!=null){
                                    String logining_token=bean.getString("token","");
                                    String userType=bean.getString("usertype");
                                    String nationid=bean.getBean("userinfo").getString("nationid");
                                    BaseApplication application=(BaseApplication)context.getApplicationContext();
                                    application.setToken(logining_token);
                                    application.setLoginInfo(bean);
                                    application.setKckpName(userNametologin);
                                    application.setKckpPass(pwd);
                                    // userType and nationid are copied only when the reply has
                                    // them; otherwise the application keeps its earlier values.
                                    if(userType!=null){
                                        application.setKckpUserType(userType);
                                    }
                                    if(nationid!=null){
                                        application.setNationid(nationid);
                                    }

                                }
                                String userInfoStr = JSONSerializer.getInstance().Serialize(bean);
                                //把登陆后的信息存储起来
                                PrefUtils.setString(context, "loginInfo", userInfoStr);
                                // Only the user name is saved, and setLastLogin reads it back on
                                // the next init.
                                PrefUtils.setString(context, "loginUserName", userNametologin);
                                // The password is not kept on the device; one an earlier version kept goes.
                                PrefUtils.removeStringData(context, "loginPassword");

                                LSMsgCall(4361, 1010);//通知登录成功

                                //清空当前的数据
                                et_login1.setText("");
                                et_login2.setText("");

                                //初始化网络请求工具类
                                setLoginBean(userNametologin, pwd);
                                //打开主页
                                HomePageView homePageForm = new HomePageView(context);
                                FrameworkManager.getInstance().showNewForm(context, homePageForm);
                                // Closes the login form after the home page has been opened.
                                closeForm();

                            } else {
                                // redes falls back to an empty string when the reply lacks it.
                                Toast.makeText(context, redes, Toast.LENGTH_SHORT).show();
                            }

                        }



                        @Override
                        public void onError(String sFrom, String sClassname,
                                            LoadDataManagerFather.ResultType resultType) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            // Only ResultType.Failure shows a toast; other error types just close
                            // the dialog.
                            if (resultType == LoadDataManagerFather.ResultType.Failure) {
                                UiUtil.showToast(getContext(), "网络服务故障，请稍后重试");
                            }
                        }

                        @Override
                        public void onFinished(String sFrom, String sClassname) {
                            // Closes the dialog again on completion; repeated dismiss or cancel
                            // calls on an Android dialog have no further effect.
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();

        //解除界面引用
        view = null;
        tv_login_fastregister = null;
        iv_login_text1 = null;

        et_login1 = null;
        et_login2 = null;

        bt_login_ensure = null;

        dialog = null;
    }
}
