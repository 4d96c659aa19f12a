/*
 * Shows the two parties of an accident case side by side, lets the user choose how responsibility
 * is split and, for user type "9", a violation clause for each side, and then submits the case to
 * the server. init must run first: initView inflates the layout from infoBean (index 0 is the
 * party labelled 甲方, index 1 is 乙方) and regEvent wires the listeners. The two radio groups keep
 * each other mirrored through hisDuty and myDuty, and the clause dialogs fill valuej and valuey.
 * Each of the three submit buttons asks for confirmation and then calls submitAccidentCase with
 * its own dispose type. The server reply decides whether CreateAgreementView, AccidentCheckView or
 * the home page opens next.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather.OnRequestCompleteListener;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather.ResultType;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;
import quarador.phone.com.bjjt_jyb.widget.AlertDialogRecordSec;

/**
 * 责任认定
 */


public class DisputeView extends LFView implements OnClickListener, ILFMsgListener {
    private Context context = null;
    private View view = null;
    private RadioGroup rg_createdispute1;
    private RadioGroup rg_createdispute2;
    private RadioButton rb_createdispute1;
    private RadioButton rb_createdispute2;
    private RadioButton rb_createdispute3;
    private RadioButton rb_createdispute4;
    private RadioButton rb_createdispute5;
    private RadioButton rb_createdispute6;
    private TextView rg_choosearty;
    private TextView rg_chooseartj;
    private Button bt_disputereport;
    private Button bt_disputereport2;
    private EntityBean[] infoBean;
    private LinearLayout ll_chooseartj;
    private LinearLayout ll_choosearty;
    private BaseApplication mApplication;
    private TextView tv_disputereport1;
    private TextView tv_disputereport2;
    private TextView tv_disputereport3;
    private TextView tv_disputereport4;
    private TextView tv_disputereport5;
    private TextView tv_disputereport6;
    private Button bt_disputereport_xc;
    /**
     * Chooses which vehicle fields are shown and is passed on to the next form. 0 shows both plate
     * numbers, 3 shows the first plate and the second frame number, and any other value shows both
     * frame numbers.
     */
    private Integer fromwhere = 0;
    /**
     * Duty code of party 1 ("0", "1" or "2"). It stays null until a button in rg_createdispute1 is
     * checked, and it is copied into jfBean only for dispose types 1 and 3.
     */
    private String hisDuty;
    /**
     * Duty code of party 0. The radio coupling sets it to the mirror of hisDuty: 0 pairs with 1, 1
     * with 0, and 2 with 2.
     */
    private String myDuty;
    /**
     * Clause value picked for party 1. It is null until picked and is reset to "" when hisDuty
     * becomes "1", which also hides the picker.
     */
    private String valuej;
    /**
     * Clause value picked for party 0. It is reset to "" when myDuty becomes "1".
     */
    private String valuey;

    private LinearLayout hn_btn_back;
    /**
     * Case number taken from infoBean[1]. It is sent with the submission and handed to whichever
     * form opens after success.
     */
    private String appCaseno;
    /**
     * Progress dialog shown during submission. All three request callbacks dismiss it, and each
     * checks isShowing, so a repeat dismiss does nothing.
     */
    private Dialog processDialog;
    /**
     * User type cached by initView. The value "9" enables the duty and clause pickers and their
     * validation in onClick.
     */
    private String kckpUserType;

    /**
     * Leaves fromwhere at its default of 0. infoBean must hold at least two entries, because
     * initView and submitAccidentCase read indexes 0 and 1.
     */
    public DisputeView(Context context, EntityBean[] infoBean) {
        super(context);
        this.context = context;
        this.mApplication = (BaseApplication) context.getApplicationContext();
        this.infoBean = infoBean;
    }

    /**
     * fromwhere must not be null, because it is compared with int literals, which unboxes it.
     */
    public DisputeView(Context context, EntityBean[] infoBean, Integer fromwhere) {
        super(context);
        this.context = context;
        this.mApplication = (BaseApplication) context.getApplicationContext();
        this.infoBean = infoBean;
        this.fromwhere = fromwhere;
    }

    @Override
    public void refreshByTime() {

    }

    /**
     * Turns off the framework title bar; initView sets the layout's own tv_title instead.
     */
    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {

    }

    /**
     * Returns null until init has inflated the layout.
     */
    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        initView();
        regEvent(true);
    }

    /**
     * Builds the whole screen from infoBean and the application state. Every field that regEvent
     * and the submit code read is assigned here, so it must run before them.
     */
    private void initView() {
        view = View.inflate(context, R.layout.view_dispute, null);

        bt_disputereport = (Button) view.findViewById(R.id.bt_disputereport);
        bt_disputereport2 = (Button) view.findViewById(R.id.bt_disputereport2);
        bt_disputereport_xc = (Button) view.findViewById(R.id.bt_disputereport_xc);

        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);

        LinearLayout ll_choose1 = (LinearLayout) view.findViewById(R.id.ll_choose1);
        LinearLayout ll_choose2 = (LinearLayout) view.findViewById(R.id.ll_choose2);
        tv_disputereport1 = (TextView) view.findViewById(R.id.tv_disputereport1);
        tv_disputereport2 = (TextView) view.findViewById(R.id.tv_disputereport2);
        tv_disputereport3 = (TextView) view.findViewById(R.id.tv_disputereport3);

        TextView tv_new1 = (TextView) view.findViewById(R.id.tv_new1);
        TextView tv_new2 = (TextView) view.findViewById(R.id.tv_new2);

        // Read once here and reused by onClick, so a change of user type after init is not seen on
        // this screen.
        kckpUserType = mApplication.getKckpUserType();

        // For type "9" the plain second submit button is hidden and the duty rows are shown. For
        // any other type the bt_disputereport_xc button and those rows are hidden, which leaves
        // bt_disputereport visible in both cases.
        if (kckpUserType != null && "9".equals(kckpUserType)) {
            bt_disputereport2.setVisibility(View.GONE);
            ll_choose1.setVisibility(View.VISIBLE);
            ll_choose2.setVisibility(View.VISIBLE);
        } else {
            bt_disputereport_xc.setVisibility(View.GONE);
            ll_choose1.setVisibility(View.GONE);
            ll_choose2.setVisibility(View.GONE);
        }

        tv_disputereport1.setText(infoBean[0].getString("carownname"));
        tv_disputereport3.setText(infoBean[0].getString("carownphone"));

        rg_createdispute1 = (RadioGroup) view.findViewById(R.id.rg_createdispute1);
        rb_createdispute1 = (RadioButton) view.findViewById(R.id.rb_createdispute1);
        rb_createdispute2 = (RadioButton) view.findViewById(R.id.rb_createdispute2);
        rb_createdispute3 = (RadioButton) view.findViewById(R.id.rb_createdispute3);

        tv_disputereport4 = (TextView) view.findViewById(R.id.tv_disputereport4);
        tv_disputereport5 = (TextView) view.findViewById(R.id.tv_disputereport5);
        tv_disputereport6 = (TextView) view.findViewById(R.id.tv_disputereport6);

        tv_disputereport4.setText(infoBean[1].getString("carownname"));

        // With the default 0, both parties show upper-cased plate numbers. For example, a stored
        // "ab123" appears as "AB123".
        if (fromwhere == 0) {
            String casecarnoJ = infoBean[0].getString("casecarno").toUpperCase();
            tv_disputereport2.setText(casecarnoJ);

            String casecarnoY = infoBean[1].getString("casecarno").toUpperCase();
            tv_disputereport5.setText(casecarnoY);
        } else if (fromwhere == 3) {
            tv_new2.setText("车辆品牌");
            String casecarnoJ = infoBean[0].getString("casecarno").toUpperCase();
            tv_disputereport2.setText(casecarnoJ);
            tv_disputereport5.setText(infoBean[1].getString("frameno"));
        } else {
            tv_new1.setText("车辆品牌");
            tv_new2.setText("车辆品牌");
            tv_disputereport2.setText(infoBean[0].getString("frameno"));
            tv_disputereport5.setText(infoBean[1].getString("frameno"));
        }

        // Taken from the second entry; submitAccidentCase and the follow-up forms all use this
        // value.
        appCaseno = infoBean[1].getString("appCaseNo");
        tv_disputereport6.setText(infoBean[1].getString("carownphone"));

        rg_createdispute2 = (RadioGroup) view.findViewById(R.id.rg_createdispute2);
        rb_createdispute4 = (RadioButton) view.findViewById(R.id.rb_createdispute4);
        rb_createdispute5 = (RadioButton) view.findViewById(R.id.rb_createdispute5);
        rb_createdispute6 = (RadioButton) view.findViewById(R.id.rb_createdispute6);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("责任认定");

        rg_chooseartj = (TextView) view.findViewById(R.id.rg_chooseartj);
        ll_chooseartj = (LinearLayout) view.findViewById(R.id.ll_chooseartj);
        rg_choosearty = (TextView) view.findViewById(R.id.rg_choosearty);
        ll_choosearty = (LinearLayout) view.findViewById(R.id.ll_choosearty);
    }


    /**
     * Attaches or detaches (isreg false) the click, message and radio listeners. Each view is
     * null-checked, so it tolerates a layout that lacks one of them.
     */
    private void regEvent(boolean isreg) {

        if (bt_disputereport != null) {
            bt_disputereport.setOnClickListener(isreg ? this : null);
        }
        if (bt_disputereport2 != null) {
            bt_disputereport2.setOnClickListener(isreg ? this : null);
        }
        if (bt_disputereport_xc != null) {
            bt_disputereport_xc.setOnClickListener(isreg ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(isreg ? this : null);
        }
        if (rg_chooseartj != null) {
            rg_chooseartj.setOnClickListener(isreg ? this : null);
        }
        if (rg_choosearty != null) {
            rg_choosearty.setOnClickListener(isreg ? this : null);
        }
        if (isreg) {
            addILFMsgListener(this);
        } else {
            removeILFMsgListener(this);
        }

        if (rg_createdispute1 != null) {
            // Checking a duty for party 1 also checks the mirrored duty for party 0. For example,
            // rb_createdispute1 sets hisDuty "0" and checks rb_createdispute5, which sets myDuty
            // "1". That listener then checks rb_createdispute1 again, and because it is already
            // checked no further change event fires, so the loop ends.
            rg_createdispute1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_createdispute1:
                            hisDuty = "0";
                            rb_createdispute5.setChecked(true);
                            ll_chooseartj.setVisibility(View.VISIBLE);
                            break;
                        // Duty "1" for party 1 needs no clause, so the picker is hidden and its
                        // label and valuej are reset, which keeps a stale clause from being
                        // submitted.
                        case R.id.rb_createdispute2:
                            hisDuty = "1";
                            rb_createdispute4.setChecked(true);
                            ll_chooseartj.setVisibility(View.GONE);
                            rg_chooseartj.setText("请选择违法条款");
                            valuej = "";
                            break;
                        case R.id.rb_createdispute3:
                            hisDuty = "2";
                            rb_createdispute6.setChecked(true);
                            ll_chooseartj.setVisibility(View.VISIBLE);
                            break;
                    }
                }

            });
        }
        if (rg_createdispute2 != null) {
            // Mirror of the listener above for party 0. rb_createdispute4 ("0") checks
            // rb_createdispute2, rb_createdispute5 ("1") checks rb_createdispute1, and
            // rb_createdispute6 ("2") checks rb_createdispute3.
            rg_createdispute2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_createdispute4:
                            myDuty = "0";
                            rb_createdispute2.setChecked(true);
                            ll_choosearty.setVisibility(View.VISIBLE);
                            break;
                        // Same reset as for party 1: duty "1" hides the clause picker and clears
                        // valuey.
                        case R.id.rb_createdispute5:
                            myDuty = "1";
                            rb_createdispute1.setChecked(true);
                            ll_choosearty.setVisibility(View.GONE);
                            rg_choosearty.setText("请选择违法条款");
                            valuey = "";
                            break;
                        case R.id.rb_createdispute6:
                            myDuty = "2";
                            rb_createdispute3.setChecked(true);
                            ll_choosearty.setVisibility(View.VISIBLE);
                            break;
                    }
                }

            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                showHomeView();
                break;
            case R.id.rg_chooseartj:
                // The picker's callback writes both the shown text and the value that is submitted
                // as legalabbreviation for party 1.
                AlertDialogRecordSec alertdialogrecordsec = new AlertDialogRecordSec(context).builder();
                alertdialogrecordsec.setOnitemsel(new AlertDialogRecordSec.onitemsecl() {
                    @Override
                    public void onItemsec(String text, String value) {
                        rg_chooseartj.setText(text);
                        valuej = value;
                    }
                });
                alertdialogrecordsec.show();
                break;
            case R.id.rg_choosearty:
                AlertDialogRecordSec alertdialogrecordsec2 = new AlertDialogRecordSec(context).builder();
                alertdialogrecordsec2.setOnitemsel(new AlertDialogRecordSec.onitemsecl() {
                    @Override
                    public void onItemsec(String text, String value) {
                        rg_choosearty.setText(text);
                        valuey = value;
                    }
                });
                alertdialogrecordsec2.show();
                break;
            // Dispose type 3. For user type "9" it requires a duty and a clause for each party
            // whose duty is not "1". For example, hisDuty "0" with an empty valuej stops with the
            // 甲方 toast. For other user types it submits without checks.
            case R.id.bt_disputereport_xc:
                if (kckpUserType != null && "9".equals(kckpUserType)) {
                    if (hisDuty == null) {
                        UiUtil.showToast(context, "请选择责任类型");
                        return;
                    } else {
                        if (!"1".equals(hisDuty) && TextUtils.isEmpty(valuej)) {
                            UiUtil.showToast(context, "请选择甲方违法条款");
                            return;
                        }
                        // myDuty is not checked for null here. If it were null, "1".equals would
                        // be false, so a clause for party 0 would then be required.
                        if (!"1".equals(myDuty) && TextUtils.isEmpty(valuey)) {
                            UiUtil.showToast(context, "请选择乙方违法条款");
                            return;
                        }
                    }
                }

                // The first listener is the 返回 action and does nothing; only 确认 submits.
                UiUtils.showDialog(context, null, null, "确定提交吗？", "返回", "确认", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAccidentCase(3);
                    }
                });


                break;
            // Dispose type 1 checks only that a duty was chosen, and only for user type "9".
            // Clauses are not required.
            case R.id.bt_disputereport:
                if (kckpUserType != null && "9".equals(kckpUserType) && hisDuty == null) {
                    UiUtil.showToast(context, "请选择责任类型");
                    return;
                }

                UiUtils.showDialog(context, null, null, "确定提交吗？", "返回", "确认", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAccidentCase(1);
                    }
                });


                break;
            // Dispose type 2. For user type "9" this button is hidden by initView, so the duty
            // check applies only if it is shown in some other way.
            case R.id.bt_disputereport2:
                if (kckpUserType != null && "9".equals(kckpUserType) && hisDuty == null) {
                    UiUtil.showToast(context, "请选择责任类型");
                    return;
                }


                UiUtils.showDialog(context, null, null, "确定提交吗？", "返回", "确认", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAccidentCase(2);
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Rebuilds both parties from the text currently shown, not from infoBean, so what the user saw
     * is what the agreement form gets. Mode 3 or 4 is passed through, and any other mode becomes
     * 0. It runs only after a successful dispose type 1 or 3.
     */
    private void createAgreementByHand() {
        EntityBean hisBean = new EntityBean();
        hisBean.set("party", "1");
        hisBean.set("carownphone", tv_disputereport3.getText().toString().trim());
        hisBean.set("dutytype", hisDuty);
        hisBean.set("carownname", tv_disputereport1.getText().toString().trim());
        // In modes other than 0 this field holds the displayed frame number, not a plate number.
        hisBean.set("casecarno", tv_disputereport2.getText().toString().trim().toUpperCase());

        EntityBean myBean = new EntityBean();
        myBean.set("party", "0");
        myBean.set("carownphone", tv_disputereport6.getText().toString().trim());
        myBean.set("dutytype", myDuty);
        myBean.set("carownname", tv_disputereport4.getText().toString().trim());
        myBean.set("casecarno", tv_disputereport5.getText().toString().trim().toUpperCase());
        EntityBean[] accidentBean = new EntityBean[]{hisBean, myBean};

        if (fromwhere == 3) {
            CreateAgreementView createagreementview = new CreateAgreementView(context, accidentBean, appCaseno, 3);
            FrameworkManager.getInstance().showNewForm(context, createagreementview);
        } else if (fromwhere == 4) {
            CreateAgreementView createagreementview = new CreateAgreementView(context, accidentBean, appCaseno, 4);
            FrameworkManager.getInstance().showNewForm(context, createagreementview);
        } else {
            CreateAgreementView createagreementview = new CreateAgreementView(context, accidentBean, appCaseno, 0);
            FrameworkManager.getInstance().showNewForm(context, createagreementview);
        }
    }


    /**
     * 提交事故认定
     */
    private void submitAccidentCase(final int createType) {
        // Shown before the request is built; the onSuccess, onError and onFinished callbacks
        // dismiss it.
        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");

        // The application's shared request bean is filled in place with this case's keys.
        EntityBean bean = mApplication.getKckpRequestBean();

        String myCarNo = tv_disputereport5.getText().toString().trim().toUpperCase();
        bean.set("appcaseno", appCaseno);
        bean.set("casecarno", myCarNo);
        String phoneNumber = tv_disputereport6.getText().toString().trim();
        bean.set("appphone", phoneNumber);
        bean.set("caselon", mApplication.getLongitude());
        bean.set("caselat", mApplication.getLatitude());
        bean.set("casehaplace", mApplication.getAddress());

        bean.set("accidentplace", infoBean[0].getString("accidentplace"));
        bean.set("casehaptime", infoBean[0].getString("casehaptime"));
        // The submit date and the alarm time are both set to the current time.
        bean.set("sibmitdate", CommontUtils.getNowTime());
        bean.set("areaid", mApplication.getAreaid());
        bean.set("alarmtime", CommontUtils.getNowTime());
        bean.set("token", mApplication.getToken());
        bean.set("accidenttype", infoBean[1].getString("accidentType"));
        bean.set("accidentdes", infoBean[1].getString("discription"));
        // Sent as text, for example "3" for bt_disputereport_xc.
        bean.set("disposetype", createType + "");
        String myCarType = infoBean[1].getString("carType");

        // The user's own party, party 0, goes first in casecarlist. Its phone is the same value
        // that was sent as appphone.
        EntityBean yfBean = new EntityBean();//乙方
        String myName = tv_disputereport4.getText().toString().trim();
        yfBean.set("carownname", myName);
        yfBean.set("carownphone", phoneNumber);
        // casecarId fills both driverlicence and cardno.
        yfBean.set("driverlicence", infoBean[1].getString("casecarId"));
        String carnoYF = tv_disputereport5.getText().toString().trim().toUpperCase();
        yfBean.set("casecarno", carnoYF);
        yfBean.set("cartype", myCarType);
        yfBean.set("frameno", infoBean[1].getString("frameno"));
        yfBean.set("cardno", infoBean[1].getString("casecarId"));
        yfBean.set("trafficinsno", infoBean[1].getString("trafficinsno"));
        yfBean.set("drivernoimg", "");
        yfBean.set("drivingnoimg", "");
        yfBean.set("party", "0");
        yfBean.set("temporary", "");
        yfBean.set("legalabbreviation", valuey);

        EntityBean jfBean = new EntityBean();//甲方 对方
        jfBean.set("carownname", tv_disputereport1.getText().toString().trim());
        jfBean.set("carownphone", tv_disputereport3.getText().toString().trim());
        String carnoJF = tv_disputereport2.getText().toString().trim().toUpperCase();
        jfBean.set("casecarno", carnoJF);
        jfBean.set("cartype", infoBean[0].getString("carType"));
        jfBean.set("frameno", infoBean[0].getString("frameno"));
        jfBean.set("cardno", infoBean[0].getString("casecarId"));
        jfBean.set("trafficinsno", infoBean[0].getString("trafficinsno"));
        jfBean.set("drivernoimg", "");
        jfBean.set("drivingnoimg", "");
        jfBean.set("temporary", "");
        jfBean.set("driverlicence", infoBean[0].getString("casecarId"));
        jfBean.set("party", "1");
        jfBean.set("legalabbreviation", valuej);

        // Only the button types that validate a duty send dutytype. Dispose type 2 leaves it out
        // even if a duty was chosen.
        if (createType == 1 || createType == 3) {//刚才有选责任
            yfBean.set("dutytype", myDuty);
            jfBean.set("dutytype", hisDuty);
        }

        EntityBean[] casecarlist = new EntityBean[2];
        casecarlist[0] = yfBean;
        casecarlist[1] = jfBean;
        bean.set("casecarlist", casecarlist);

        LoadDataManager4.getInstance(context).callService(null,
                mApplication.getServerUrl(),
                "kckphnapprest/hnjjappsubmitCaseInfor",
                bean,
                new OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        // A null result only dismisses the dialog; no message or navigation
                        // follows.
                        EntityBean bean = (EntityBean) result;
                        if (bean != null) {
                            String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            // restate "1" means success. Any other value shows redes in a dialog
                            // that leads back to the home page.
                            if ("1".equals(restate)) {
                                UiUtil.showToast(context, "提交成功");
                                // After types 1 and 3 the agreement form opens. After type 2 the
                                // check view opens, with mode 3 when fromwhere is 3 or 4 and mode
                                // 2 otherwise.
                                if (createType == 1 || createType == 3) {
                                    createAgreementByHand();
                                } else {
                                    if (fromwhere == 3 || fromwhere == 4) {
                                        AccidentCheckView checkView = new AccidentCheckView(context, appCaseno, 3);
                                        FrameworkManager.getInstance().showNewForm(context, checkView);
                                    } else {
                                        AccidentCheckView checkView = new AccidentCheckView(context, appCaseno, 2);
                                        FrameworkManager.getInstance().showNewForm(context, checkView);
                                    }
                                }
                            } else {
                                showsingle(context, redes);
                            }

                        }
                    }

                    @Override
                    public void onError(String key, String service,
                                        ResultType resultType) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        // Any error result type shows the same network message, and the user stays
                        // on this screen to retry.
                        UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Shows the server's message with a single button. Confirming closes all forms, destroys this
     * one and opens a new HomePageView, so the case flow cannot be resumed.
     */
    private void showsingle(final Context context, final String redes) {
        UiUtils.showSingleDialog(context, R.mipmap.a_32, redes, "确认", new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllForm();
                OnDestroy();
                HomePageView homepageview = new HomePageView(context);
                FrameworkManager.getInstance().showNewForm(context, homepageview);
            }
        });
    }

    /**
     * Asks before leaving. 返回 keeps the user here, and 确认 tears down every open form before the
     * home page is shown.
     */
    private void showHomeView() {
        UiUtils.showDialog(context, null, null, "是否结束本次快处并返回首页", "返回", "确认", new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllForm();
                OnDestroy();

                HomePageView homepageview = new HomePageView(context);
                FrameworkManager.getInstance().showNewForm(context, homepageview);
            }
        });
    }


    @Override
    public Object onLFMsg(int msg, Object... objs) {
        // -10: system back
        switch (msg) {
            case -10:
                showHomeView();
                break;
        }
        return false;
    }
}
