/*
 * Runs a password-reset screen. init inflates the layout, wires the back button, binds the fields
 * and lets setListener send clicks to onClick. A code request first passes codeHelper.checkPicCode
 * and a phone check, then calls ApiImpI.getPwdCode. When restate is "1", it starts a 60-second
 * TimeCount that locks the get-code text. Confirm validates the inputs, passes the new password
 * through EnCrypt and calls forgetPwd, and restate "1" then runs OnDestroy and closeForm. init
 * must run before refresh, onClick or either request, since they all use fields it sets.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ForgetPasswordView extends LFView implements OnClickListener {

    private Context context = null;

    private EditText phoneET;//手机号
    private EditText codeET;//验证码
    private EditText pwdET;//新密码
    private EditText cPwdET;//新确认密码

    private Button confirmBtn;

    private View view = null;

    /**
     * Built in init only when null, and OnDestroy sets it back to null, so a later init creates a
     * fresh helper.
     */
    private VerifityHelper codeHelper;
    private TextView getCodeTV;

    private BaseApplication baseApplication;

    private LinearLayout pwdLayout;
    private LinearLayout cpwdLayout;

    private ImageView iv_froget;
    private ImageView iv_froget2;


    /**
     * Only stores the context; no views exist until init runs.
     */
    public ForgetPasswordView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        // The built-in title is hidden because the layout supplies its own title text and back
        // button, which init sets up.
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {
        // Needs codeHelper, so it only works after init and before OnDestroy.
        codeHelper.loadPicCode();
    }

    @Override
    public View getView() {
        // Returns null before init and again after OnDestroy clears it.
        return view;
    }

    @Override
    public void init() {
        view = View.inflate(context, R.layout.view_forgetpassword, null);
        ((TextView)view.findViewById(R.id.tv_title)).setText("找回密码");

        view.findViewById(R.id.hn_btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs OnDestroy before closeForm so the countdown is cancelled and the listeners
                // are detached before the form closes.
                OnDestroy();
                closeForm();
            }
        });

        phoneET = (EditText) view.findViewById(R.id.fpwd_et_phone);
        getCodeTV = (TextView) view.findViewById(R.id.fpwd_et_getcode);
        codeET = (EditText) view.findViewById(R.id.fpwd_et_code);
        pwdET = (EditText) view.findViewById(R.id.fpwd_et_newpwd);
        cPwdET = (EditText) view.findViewById(R.id.fpwd_et_cnewphone);
        confirmBtn = (Button) view.findViewById(R.id.fpwd_btn_confirm);
        pwdLayout = (LinearLayout)view.findViewById(R.id.login_layout_pwd);
        cpwdLayout = (LinearLayout)view.findViewById(R.id.login_layout_cpwd);

        iv_froget = (ImageView)view.findViewById(R.id.iv_froget);
        iv_froget2 = (ImageView)view.findViewById(R.id.iv_froget2);

        setListener(true);
        if (codeHelper == null) {
            codeHelper = new VerifityHelper(view, context);
        }
        baseApplication = (BaseApplication) context.getApplicationContext();
    }

    /**
     * A true flag attaches this view as the click listener on all four views, and false removes
     * it. The null checks let this run even before init has bound the views.
     */
    public void setListener(boolean flag) {
        if (getCodeTV != null) {
            getCodeTV.setOnClickListener(flag ? this : null);
        }

        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(flag ? this : null);
        }

        if(pwdLayout != null){
            pwdLayout.setOnClickListener(flag ? this : null);
        }

        if(cpwdLayout != null){
            cpwdLayout.setOnClickListener(flag ? this : null);
        }
    }

    @Override
    public void onClick(View v) {
        // Exceptions thrown by the handlers, including the checked one forgotPwd declares, are
        // caught and printed here, so they stop at click dispatch.
        try {
            switch (v.getId()) {
                case R.id.fpwd_et_getcode://获取验证码

                    getCode();

                    break;
                case R.id.fpwd_btn_confirm://确认修改

                    forgotPwd();
                    break;
                // Each password row toggles its own field's visibility together with its matching
                // eye icon.
                case R.id.login_layout_pwd:
                    CommontUtils.setSeePwd(pwdET,iv_froget);
                    break;
                case R.id.login_layout_cpwd:
                    CommontUtils.setSeePwd(cPwdET,iv_froget2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 忘记密码
     */
    private void forgotPwd() throws Exception {
        // Each check runs in order, and the first one to fail shows a toast and returns before any
        // request is sent.
        String phone = phoneET.getText().toString().trim();
        if (!StringUtils.isPhone(phone)) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = codeET.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, "请输入正确的短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        String newPwd = pwdET.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(context, "请输入正确的新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String cNewPwd = cPwdET.getText().toString().trim();
        if (TextUtils.isEmpty(cNewPwd)) {
            Toast.makeText(context, "请再次输入正确的新密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Compares the trimmed values, so "abc " and "abc" count as a match, while "abc" and "abd"
        // stop here.
        if (!TextUtils.equals(newPwd, cNewPwd)) {
            UiUtil.showToast(context, "两次输入的新密码不一致!");
            return;
        }
        String newPwdEn = EnCryptDeCrypt.getInstance().EnCrypt(newPwd);
        // The loading dialog opens before the request, and both callbacks close it.
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(baseApplication).forgetPwd(baseApplication.getKckpName(), phone, code, newPwdEn, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                // An empty error closes the dialog without showing any message.
                if (!TextUtils.isEmpty(error)) {
                    UiUtil.showToast(getContext(), error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean) result;
                String redes = bean.getString("redes");
                if (!TextUtils.isEmpty(redes)) {
                    UiUtil.showToast(getContext(), redes);
                }
                String restate = bean.getString("restate");
                // Only restate "1" closes the form. Any other value leaves the screen open, with
                // redes already shown if it was present.
                if (TextUtils.equals("1", restate)) { //修改成功
                    OnDestroy();
                    closeForm();
                }
            }
        });
    }

    /**
     * Set only when a code request succeeds, and replaced on each later success. OnDestroy cancels
     * only the most recent one.
     */
    private TimeCount time;

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = phoneET.getText().toString().trim();
        // The image-code check runs before the phone check, so a bad image code returns without
        // the phone toast.
        if (!codeHelper.checkPicCode()) {
            return;
        }
        if (!StringUtils.isPhone(phone)) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        String imgCode = codeHelper.getImgCode();
        String imageId = codeHelper.getPicBean().getString("imgid");
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(baseApplication).getPwdCode(phone, imgCode,imageId, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean) result;
                String redes = bean.getString("redes");
                String restate = bean.getString("restate");
                if ("1".equals(restate)) {
                    // Counts 60000 ms in 1000 ms steps. A tick at 59400 ms left shows "59s"
                    // because of integer division.
                    time = new TimeCount(60000, 1000);
                    time.start();
                }
                // redes is shown whatever restate is, so failure messages also appear. onError,
                // unlike in forgotPwd, shows nothing.
                Toast.makeText(context, redes, Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void OnDestroy() {
        // Clears the view, detaches the listeners, destroys the dialog, drops the helper and
        // cancels any running countdown, after which init is needed again.
        super.OnDestroy();
        view = null;
        setListener(false);
        DialogUtils.destroyDialog();
        codeHelper = null;
        if (time != null) {
            time.cancel();
        }
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Changes the label to the resend text and makes it clickable again, so a new code can
            // be requested.
            getCodeTV.setText("重发验证码");
            getCodeTV.setClickable(true);
            time.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Setting clickable to false on every tick keeps the get-code text from starting
            // another request while the countdown runs.
            getCodeTV.setClickable(false);
            getCodeTV.setText(millisUntilFinished / 1000 + "s");
        }
    }

}
