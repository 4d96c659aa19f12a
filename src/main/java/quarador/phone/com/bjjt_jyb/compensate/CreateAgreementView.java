/*
 * A form that shows and edits the other party's details for an agreement. It prefills name, plate,
 * phone and liability from the bean whose party field is "1". From here the user can request a
 * verification code for that phone, collect the driver's signature through SignatureActivity, or
 * mark the liability as refused. The refuse flag, shared by the click handlers, skips the code and
 * signature steps. The signature comes back asynchronously through MainActivity, which the
 * constructor registers with. Submitting writes the edited name and phone back into the same bean,
 * then hands the whole array, the signature, the entered text and the flag to
 * CreateAgreementViewYF.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;

public class CreateAgreementView extends LFView implements View.OnClickListener, ILFMsgListener, MainActivity.OnActivityReturnBitmap {

    /**
     * The same request code starts SignatureActivity and is matched again in activityReturnBitmap
     * to recognise the result.
     */
    private static final int OHER_REQUEST_CODE = 34;//他驾驶员调用
    private TextView tv_createappointment1;
    private EditText tv_createagreement2;
    private EditText tv_createagreement4;
    private ImageView iv_createagreement_he;
    private ImageView iv_deletesign_he;
    private Button bt_createappointmenjf, bt_createappointmenjf2;
    private EditText et_createagreement1;
    private BaseApplication mApplication;

    private Context context = null;
    private View view = null;
    /**
     * The resend countdown; a new timer is created after each successful code request.
     */
    private TimeCount time;
    /**
     * Party records for the case. The bean whose party field is "1" is shown and edited here, and
     * the array is changed in place before being handed on.
     */
    private EntityBean[] agreementBeans;
    /**
     * Set only from a returned signature and cleared by the delete control. While it is null,
     * submission is blocked unless refuse is true.
     */
    private Bitmap otherBitmap;//他驾驶员签名
    private Button bt_sign;
    /**
     * Holds the last decoded bitmap so OnDestroy can recycle it. After a signature returns, it is
     * the same object as otherBitmap.
     */
    private Bitmap bitmap;
    /**
     * True while the first radio option is checked. It starts false, matching the second option
     * that initView checks.
     */
    private boolean refuse = false;
    private RadioGroup rg_ifnosure1;
    private String appCaseno;
    /**
     * Compared with 4 and 11 to relabel one field, and passed on unchanged to the next form.
     */
    private Integer fromwhere;
    private RelativeLayout rl_sign;
    private LinearLayout hn_btn_back;


    public CreateAgreementView(Context context, EntityBean[] agreementBeans, String appCaseno, Integer fromwhere) {
        super(context);
        this.context = context;
        mApplication = (BaseApplication) context.getApplicationContext();
        this.agreementBeans = agreementBeans;
        this.appCaseno = appCaseno;
        // Without this registration MainActivity has no reference to this view, so
        // activityReturnBitmap is not called with the signature.
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
        this.fromwhere = fromwhere;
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

    }


    @Override
    public View getView() {
        return view;
    }


    @Override
    public void init() {
        initView();
        regEvent(true);
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_createagreementview, null);
        bt_createappointmenjf = (Button) view.findViewById(R.id.bt_createappointmenjf);
        bt_createappointmenjf2 = (Button) view.findViewById(R.id.bt_createappointmenjf2);
        bt_sign = (Button) view.findViewById(R.id.bt_sign);
        rl_sign = (RelativeLayout) view.findViewById(R.id.rl_sign);
        rg_ifnosure1 = (RadioGroup) view.findViewById(R.id.rg_ifnosure1);
        RadioButton rb_ifnosure_2 = (RadioButton) view.findViewById(R.id.rb_ifnosure_2);
        // This is checked before regEvent attaches the change listener, so it does not fire the
        // listener and refuse keeps its initial false.
        rb_ifnosure_2.setChecked(true);
        tv_createappointment1 = (TextView) view.findViewById(R.id.tv_createappointment1);
        TextView tv_createagreement1 = (TextView) view.findViewById(R.id.tv_createagreement1);
        TextView tv_createagreement3 = (TextView) view.findViewById(R.id.tv_createagreement3);
        tv_createagreement2 = (EditText) view.findViewById(R.id.tv_createagreement2);
        tv_createagreement4 = (EditText) view.findViewById(R.id.tv_createagreement4);
        TextView tv_new4 = (TextView) view.findViewById(R.id.tv_new4);
        iv_createagreement_he = (ImageView) view.findViewById(R.id.iv_createagreement_he);
        iv_deletesign_he = (ImageView) view.findViewById(R.id.iv_deletesign_he);
        et_createagreement1 = (EditText) view.findViewById(R.id.et_createagreement1);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("生成认定书");
        String userType = mApplication.getKckpUserType();
        // A user type of "9" hides the second button, which otherwise opens the dialer.
        if (userType != null && "9".equals(userType)) {
            bt_createappointmenjf2.setVisibility(View.GONE);
        }
        EntityBean otherBean = null;
        // The loop has no break, so when several beans have party "1" the last one is shown.
        for (EntityBean element : agreementBeans) {
            String ownother = element.getString("party");
            if (TextUtils.equals(ownother, "1")) {
                otherBean = element;
            }
        }
        String carownphone2 = (String) otherBean.get("carownphone");
        String dutytype2 = (String) otherBean.get("dutytype");
        String carownname2 = (String) otherBean.get("carownname");
        String casecarno2 = (String) otherBean.get("casecarno");
        // Liability codes 0 to 4 map to full, none, equal, main and secondary liability. Any other
        // value leaves the layout's default text.
        if ("0".equals(dutytype2)) {
            tv_createagreement1.setText("全责");
        }
        if ("1".equals(dutytype2)) {
            tv_createagreement1.setText("无责");
        }
        if ("2".equals(dutytype2)) {
            tv_createagreement1.setText("同责");
        }
        if ("3".equals(dutytype2)) {
            tv_createagreement1.setText("主责");
        }
        if ("4".equals(dutytype2)) {
            tv_createagreement1.setText("次责");
        }
        tv_createagreement2.setText(carownname2);
        tv_createagreement3.setText(casecarno2);
        tv_createagreement4.setText(carownphone2);
        // Only these two origin values relabel the tv_new4 caption; all others keep the layout
        // text.
        if (fromwhere == 4 || fromwhere == 11) {
            tv_new4.setText("车辆品牌");
        }
    }

    /**
     * With true, this attaches the click listeners and the framework message listener, so onLFMsg
     * starts receiving messages. It also installs the radio listener that keeps refuse in step
     * with the checked option.
     */
    private void regEvent(boolean b) {
        if (bt_createappointmenjf != null) {
            bt_createappointmenjf.setOnClickListener(b ? this : null);
        }
        if (bt_createappointmenjf2 != null) {
            bt_createappointmenjf2.setOnClickListener(b ? this : null);
        }
        if (tv_createappointment1 != null) {
            tv_createappointment1.setOnClickListener(b ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
        if (iv_createagreement_he != null) {
            iv_createagreement_he.setOnClickListener(b ? this : null);
        }
        if (bt_sign != null) {
            bt_sign.setOnClickListener(b ? this : null);
        }
        if (iv_deletesign_he != null) {
            iv_deletesign_he.setOnClickListener(b ? this : null);
        }
        if (b) {
            addILFMsgListener(this);
        } else {
            removeILFMsgListener(this);
        }
        if (rg_ifnosure1 != null) {
            rg_ifnosure1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Any other checked id leaves refuse unchanged.
                    switch (i) {
                        case R.id.rb_ifnosure_1:
                            refuse = true;
                            break;
                        case R.id.rb_ifnosure_2:
                            refuse = false;
                            break;
                    }

                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hn_btn_back:
                showHomeView();
                break;
            case R.id.tv_createappointment1:
                // The phone is read from the editable field, so the code goes to whatever number
                // is currently typed, not the prefilled one.
                String hisPhone = tv_createagreement4.getText().toString().trim();
                if (!refuse) {
                    getCode(hisPhone);
                } else {
                    UiUtil.showToast(getContext(), "拒绝责任认定无须填写验证码");
                }
                break;
            case R.id.bt_sign:
                if (!refuse) {
                    // The result arrives in activityReturnBitmap under OHER_REQUEST_CODE. If the
                    // context is not a MainActivity, nothing is started.
                    Intent intent3 = new Intent(context, SignatureActivity.class);
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startActivityForResult(intent3, OHER_REQUEST_CODE);
                    }
                } else {
                    UiUtil.showToast(getContext(), "拒绝责任认定无须签字确认");
                }
                break;
            case R.id.iv_deletesign_he:
                // The deleted signature is dropped too, so submitting asks for a new one.
                bt_sign.setVisibility(View.VISIBLE);
                rl_sign.setVisibility(View.GONE);
                otherBitmap = null;
                break;
            case R.id.bt_createappointmenjf:
                // Checks run in this order: name not empty, then phone accepted by
                // StringUtils.isPhone, then a signature present unless refuse is set. Each failure
                // shows a toast and breaks out of the switch.
                String name = tv_createagreement2.getText().toString().trim();
                String phone = tv_createagreement4.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    UiUtil.showToast(context, "姓名不能为空");
                    break;
                } else {
                    if (!StringUtils.isPhone(phone)) {
                        UiUtil.showToast(context, "联系电话错误");
                        break;
                    } else {

                        if (!refuse)
                            if (otherBitmap == null) {
                                UiUtil.showToast(context, "请甲方驾驶员签名");
                                break;
                            }
                        // Finds the index of the last bean with party "1". If none matches, j
                        // stays 0 and the first bean receives the edits.
                        int j = 0;
                        for (int i = 0; i < agreementBeans.length; i++) {
                            String ownother = agreementBeans[i].getString("party");
                            if (TextUtils.equals(ownother, "1")) {
                                j = i;
                            }
                        }
                        agreementBeans[j].set("carownname", name);
                        agreementBeans[j].set("carownphone", phone);
                        // The bitmap can be null here only when refuse is true, because the branch
                        // above breaks otherwise.
                        CreateAgreementViewYF createagreementviewyf = new CreateAgreementViewYF(context, agreementBeans, appCaseno, otherBitmap, et_createagreement1.getText().toString().trim(), refuse, fromwhere);
                        FrameworkManager.getInstance().showNewForm(context, createagreementviewyf);
                        break;
                    }
                }
            case R.id.bt_createappointmenjf2:
                // ACTION_DIAL opens the dialer with "110" filled in and does not place the call.
                // NEW_TASK lets the start work from a context that is not an Activity.
                Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "110"));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent2);
                break;
        }
    }

    /**
     * 首页
     */
    private void showHomeView() {
        // Both the back control and the -10 message arrive here. The first button's listener does
        // nothing. Only confirming closes every form, destroys this view and opens a fresh
        // HomePageView.
        UiUtils.showDialog(context, null, null,
                "是否放弃输入，结束本次快处并返回首页", "返回", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAllForm();
                OnDestroy();
                HomePageView homepageview = new HomePageView(context);
                FrameworkManager.getInstance().showNewForm(context, homepageview);
            }
        });
    }

    /**
     * Validates the number with StringUtils.isPhone before any request, so an invalid number
     * triggers no call. The progress dialog is closed on both outcomes. The countdown starts only
     * when the response has a non-empty redes message, which is shown as a toast; on error the
     * control simply stays clickable.
     */
    private void getCode(String phonenum) {
        if (!StringUtils.isPhone(phonenum)) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            DialogUtils.showDialog(context);//显示弹出框
            ApiImpI.getInstance(mApplication).getAgreementCode(phonenum, "11", new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    DialogUtils.closeDialog();
                }

                @Override
                public void onSuccess(Object result) {
                    DialogUtils.closeDialog();
                    EntityBean bean = (EntityBean) result;
                    String redes = bean.getString("redes");
                    if (!TextUtils.isEmpty(redes)) {
                        UiUtil.showToast(getContext(), redes);
                        // 60,000 ms in total with a tick every 1,000 ms gives about sixty label
                        // updates.
                        time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                        time.start();//开始
                    }
                }
            });
        }
    }

    /**
     * Keeps the code control disabled while counting and shows whole seconds left. For example,
     * 42,700 ms remaining displays "42s" through integer division. onFinish relabels the control
     * and makes it clickable again.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tv_createappointment1.setText("重发验证码");
            tv_createappointment1.setClickable(true);
            time.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tv_createappointment1.setClickable(false);
            tv_createappointment1.setText(millisUntilFinished / 1000 + "s");
        }
    }


    @Override
    @SuppressLint("NewApi")
    public void activityReturnBitmap(int requestCode, final int resultCode, final Intent data) {
        // Only successful results are handled, with the path taken from the "bitmap" extra. The
        // file is decoded into the field before the request code is checked, so the field is
        // replaced for any successful result.
        if (resultCode == Activity.RESULT_OK) {
            String bitmapPath = data.getExtras().getString("bitmap");
            bitmap = BitmapFactory.decodeFile(bitmapPath);
            if (requestCode == OHER_REQUEST_CODE) {
                // If the path is null, the sign button and the signature area keep their current
                // visibility.
                if (bitmapPath != null) {
                    bt_sign.setVisibility(View.GONE);
                    rl_sign.setVisibility(View.VISIBLE);
                    iv_createagreement_he.setImageBitmap(bitmap);
                    otherBitmap = bitmap;
                }
            }
        }
    }

    @Override
    public void OnDestroy() {
        // The message listener is removed so onLFMsg is no longer reached. Recycling the bitmap
        // also affects otherBitmap when both refer to the returned signature.
        super.OnDestroy();
        removeILFMsgListener(this);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        this.view = null;
    }

    @Override
    public Object onLFMsg(int msg, Object... args) {
        // -10: back message
        if (msg == -10) {
            // The message is handled like the back control: the user is asked before leaving.
            showHomeView();
        }
        // Returns false whatever the message is.
        return false;
    }
}
