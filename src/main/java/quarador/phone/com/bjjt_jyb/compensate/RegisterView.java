/*
 * Runs the user-registration form. Its five inputs are username, phone, SMS code, password and
 * password confirmation. getCode checks the phone format and the picture code through codeHelper
 * before asking for an SMS code. The register button runs ifEdittextNull and, if it passes,
 * register sends the encrypted password with the current longitude and latitude. A success reply
 * closes the form. OnDestroy clears the view, detaches the listeners and drops codeHelper, so
 * refresh() is only valid between init() and OnDestroy().
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.EnCryptDeCrypt;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.VerifityHelper;

/**
 * 注册
 */
public class RegisterView extends LFView implements View.OnClickListener {
    private Context context = null;
    private View view = null;
    private EditText et_regiseter_text1;
    private EditText et_regiseter_text2;
    private EditText et_regiseter_text3;
    private EditText et_regiseter_text4;
    private EditText et_regiseter_text5;
    private Button bt_regiseter;
    private TextView codeTV;
    private LinearLayout pwdLayout, cpwdLayout;
    private ImageView iv_register1, iv_register2;
    /**
     * Handles the picture verification code: it checks it, gives its text and holds the bean that
     * carries the image id. refresh() reloads the picture through it.
     */
    private VerifityHelper codeHelper;

    private BaseApplication baseApplication;

    public RegisterView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {
        //刷新图形验证码
        codeHelper.loadPicCode();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        initView();
        regEvent(true);

        // Assigned after the listeners are attached. It is only read inside click handlers, which
        // run later.
        baseApplication = (BaseApplication) context.getApplicationContext();
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_register, null);
        et_regiseter_text1 = (EditText) view.findViewById(R.id.et_regiseter_text1);
        et_regiseter_text2 = (EditText) view.findViewById(R.id.et_regiseter_text2);
        et_regiseter_text3 = (EditText) view.findViewById(R.id.et_regiseter_text3);
        et_regiseter_text4 = (EditText) view.findViewById(R.id.et_regiseter_text4);
        et_regiseter_text5 = (EditText) view.findViewById(R.id.et_regiseter_text5);
        bt_regiseter = (Button) view.findViewById(R.id.bt_regiseter);
        codeTV = (TextView) view.findViewById(R.id.register_tv_getcode);
        pwdLayout = (LinearLayout) view.findViewById(R.id.login_layout_pwd);
        cpwdLayout = (LinearLayout) view.findViewById(R.id.login_layout_cpwd);
        iv_register1 = (ImageView) view.findViewById(R.id.iv_register1);
        iv_register2 = (ImageView) view.findViewById(R.id.iv_register2);

        // A new helper is created only when none exists yet.
        if (codeHelper == null) {
            codeHelper = new VerifityHelper(view, context);
        }
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.user_register);

        // The back button gets its own anonymous listener rather than going through regEvent, so
        // regEvent(false) leaves this listener attached. It calls OnDestroy before closeForm.
        view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDestroy();
                closeForm();
            }
        });

    }

    private void regEvent(boolean b) {
        if (bt_regiseter != null) {
            bt_regiseter.setOnClickListener(b ? this : null);
        }
        if (codeTV != null) {
            codeTV.setOnClickListener(b ? this : null);
        }
        if (pwdLayout != null) {
            pwdLayout.setOnClickListener(b ? this : null);
        }
        if (cpwdLayout != null) {
            cpwdLayout.setOnClickListener(b ? this : null);
        }


    }

    @Override
    public void onClick(View v) {
        // Any exception thrown by a handler is caught here and only printed.
        try {
            switch (v.getId()) {

                case R.id.login_layout_pwd:
                    // Each layout toggles whether its own password field is shown, along with its
                    // icon: pwdLayout works on field 4 with iv_register1, and cpwdLayout on field
                    // 5 with iv_register2.
                    CommontUtils.setSeePwd(et_regiseter_text4, iv_register1);
                    break;
                case R.id.login_layout_cpwd:
                    CommontUtils.setSeePwd(et_regiseter_text5, iv_register2);
                    break;
                case R.id.register_tv_getcode:
                    //获取验证码
                    getCode();
                    break;
                case R.id.bt_regiseter:
                    if (ifEdittextNull()) {
                        // Runs only after every field is filled and the two passwords match.
                        register();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void register() {
        try {
            String username = et_regiseter_text1.getText().toString().trim();
            String phone = et_regiseter_text2.getText().toString().trim();
            String code = et_regiseter_text3.getText().toString().trim();
            // The confirmation in field 5 is only compared in ifEdittextNull and is never sent.
            String pwd = et_regiseter_text4.getText().toString().trim();
            //获取经纬度
            String longitude = baseApplication.getLongitude();
            String latitude = baseApplication.getLatitude();

            DialogUtils.showDialog(context);

            //加密
            String pwdEn = EnCryptDeCrypt.getInstance().EnCrypt(pwd);
            ApiImpI.getInstance(baseApplication).register(username, pwdEn, phone, code, longitude, latitude, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String e) {
                    DialogUtils.closeDialog();
                    // An empty error message closes the loading dialog without showing anything.
                    if (!TextUtils.isEmpty(e)) {
                        UiUtil.showToast(getContext(), e);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    DialogUtils.closeDialog();
                    EntityBean entityBean = (EntityBean) o;
                    String redes = entityBean.getString("redes");
                    // The server's redes text is shown for every reply, whether or not it reports
                    // success.
                    Toast.makeText(context, redes, Toast.LENGTH_SHORT).show();
                    String restate = entityBean.getString("restate");
                    // TextUtils.equals accepts a null restate. Only "1" closes the form.
                    if (TextUtils.equals("1", restate)) {
                        //注册成功
                        OnDestroy();
                        closeForm();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 根据图形验证码获取验证码
     */
    private void getCode() {
        // The checks run in order: phone format, then the picture code, then the request. A failed
        // check returns before the loading dialog opens.
        String phone = et_regiseter_text2.getText().toString().trim();

        if (!StringUtils.isPhone(phone)) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        //检查图形验证码
        if (!codeHelper.checkPicCode()) {
            return;
        }
        String imgCode = codeHelper.getImgCode();
        // The image id is sent with the typed picture code.
        String imageId = codeHelper.getPicBean().getString("imgid");
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(baseApplication).getValidCode(phone, imgCode, imageId, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String e) {
                // A failed request only closes the dialog and shows no message.
                DialogUtils.closeDialog();
            }

            @Override
            public void onSuccess(Object o) {
                DialogUtils.closeDialog();
                EntityBean entityBean = (EntityBean) o;
                String redes = entityBean.getString("redes");
                if (!TextUtils.isEmpty(redes)) {
                    UiUtil.showToast(getContext(), redes);
                }

            }
        });

    }


    /**
     * Returns true only when all five trimmed fields are non-empty and the password equals its
     * confirmation. Otherwise it shows one toast. For example, "abc" and "abd" give the mismatch
     * toast. With both username and phone empty, only the username message appears, because the
     * checks stop at the first empty field in the order from field 1 to field 5.
     */
    private boolean ifEdittextNull() {
        boolean bool = false;
        String et_regiseter_text1content = et_regiseter_text1.getText().toString().trim();
        String et_regiseter_text2content = et_regiseter_text2.getText().toString().trim();
        String et_regiseter_text3content = et_regiseter_text3.getText().toString().trim();
        String et_regiseter_text4content = et_regiseter_text4.getText().toString().trim();
        String et_regiseter_text5content = et_regiseter_text5.getText().toString().trim();

        // Fields are trimmed before the check, so input made only of spaces counts as empty.
        if (!TextUtils.isEmpty(et_regiseter_text1content) && !TextUtils.isEmpty(et_regiseter_text2content) && !TextUtils.isEmpty(et_regiseter_text3content)
                && !TextUtils.isEmpty(et_regiseter_text4content) && !TextUtils.isEmpty(et_regiseter_text5content)) {
            //确认密码须与密码一致
            if (et_regiseter_text4content.equals(et_regiseter_text5content)) {
                bool = true;
            } else {
                UiUtil.showToast(context, "两次输入的密码不一致");
            }
        } else {
            if (TextUtils.isEmpty(et_regiseter_text1content)) {
                UiUtil.showToast(context, "用户名为空");
            } else if (TextUtils.isEmpty(et_regiseter_text2content)) {
                UiUtil.showToast(context, "手机号为空");
            } else if (TextUtils.isEmpty(et_regiseter_text3content)) {
                UiUtil.showToast(context, "验证码为空");
            } else if (TextUtils.isEmpty(et_regiseter_text4content)) {
                UiUtil.showToast(context, "密码为空");
            } else if (TextUtils.isEmpty(et_regiseter_text5content)) {
                UiUtil.showToast(context, "确认密码为空");
            }
        }
        return bool;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if (view != null) {
            // After this, getView() returns null.
            view = null;
        }
        // Detaches the four listeners set in regEvent. The null checks there allow this even if
        // initView never ran.
        regEvent(false);
        DialogUtils.destroyDialog();

        codeHelper = null;
    }
}
