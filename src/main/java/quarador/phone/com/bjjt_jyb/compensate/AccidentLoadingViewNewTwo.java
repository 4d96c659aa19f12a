/*
 * This is an accident upload form with two party sections, 甲方 and 乙方. Each section collects the
 * driver's name, phone and ID number, a vehicle frame number and a vehicle type. The form is
 * pre-filled from a recognition service and checked field by field before it is handed to a
 * DisputeView. init() inflates the layout, attaches listeners and starts the recognition request.
 * The request callback sorts the returned records into four slots on the application object, then
 * posts message 4 to myHandler, which copies those slots into the inputs. On submit,
 * ifEdittextNull and the format and sameness checks in onClick must all pass before submit() packs
 * both parties into two EntityBeans.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.text.ParseException;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.AllCapTransformationMethod;
import quarador.phone.com.bjjt_jyb.Utils.CheckCard;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;

/**
 * An LFView screen whose view exists only between init() and OnDestroy(). It also listens for
 * framework messages so that a back message can trigger the same leave dialog as the back button.
 */
public class AccidentLoadingViewNewTwo extends LFView implements View.OnClickListener, ILFMsgListener {
    private Context context = null;
    private View view = null;
    private Button bt_accidentloading_new_two;
    private EditText et_accidentloadingpic1_new_two;
    private EditText et_accidentloadingpic3_new_two;
    private RadioGroup rg_accident1_new_two;
    private RadioGroup rg_accidenttwo_new_two;
    /**
     * dfCarType and bfCarType stay null until the user picks a radio button in the matching group.
     * After that they hold "3", "4" or "5", and ifEdittextNull refuses to pass while either one is
     * empty.
     */
    private String dfCarType;
    private String bfCarType;

    private EditText et_accidentloadingpic5_new_two;
    private EditText et_accidentcarnum1_new_two;
    private EditText et_accidentcarnum2_new_two;
    private BaseApplication mApplication;
    private String appCaseNo;
    private EditText et_accidentloadingpictwo_new_two;
    private EditText et_accdentidcardhe_new_two;
    private EditText et_accdentidcardme_new_two;
    private LinearLayout hn_btn_back;


    /**
     * When true, initView fills every input with fixed sample values after the recognition request
     * has been started.
     */
    private boolean test = false;
    private Dialog processDialog;
    private String accidentType;
    private String discription;
    private String nationid;
    private EditText et_wz1;
    /**
     * Written by the recognition success callback and read by myHandler on message 4, which puts
     * it in the accident place field.
     */
    private String imageaddress;

    /**
     * Only stores the case data and the application object; no view exists until init() runs.
     * accidentType, discription and appCaseNo are passed through unchanged into the second party's
     * bean in submit().
     */
    public AccidentLoadingViewNewTwo(Context context, String appCaseNo, String accidentType, String discription) {
        super(context);
        this.context = context;
        this.appCaseNo = appCaseNo;
        mApplication = (BaseApplication) context.getApplicationContext();
        this.accidentType = accidentType;
        this.discription = discription;

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        // The framework title bar is hidden because the layout carries its own title view, which
        // initView sets to the upload caption.
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        // Returns null before init() and again after OnDestroy(), which clears this field.
        return view;
    }

    @Override
    public void init() {
        // initView must run first, because regEvent only attaches listeners to widgets that are
        // already non-null.
        initView();
        regEvent(true);
    }

    private void initView() {
        this.view = View.inflate(context, R.layout.view_accidentloadingnewtwo,null);

        bt_accidentloading_new_two = (Button) view.findViewById(R.id.bt_accidentloading_new_two);

        rg_accident1_new_two = (RadioGroup) view.findViewById(R.id.rg_accident1_new_two);  // 甲方选择车辆类型
        rg_accidenttwo_new_two = (RadioGroup) view.findViewById(R.id.rg_accidenttwo_new_two); // 乙方选择车辆类型

        et_accidentloadingpic1_new_two = (EditText) view.findViewById(R.id.et_accidentloadingpic1_new_two);  //  甲方姓名 EditText
        et_accidentloadingpic3_new_two = (EditText) view.findViewById(R.id.et_accidentloadingpic3_new_two);  //  甲方电话 EditText
        et_accidentloadingpic5_new_two = (EditText) view.findViewById(R.id.et_accidentloadingpic5_new_two); // 乙方姓名 EditText

        et_accidentcarnum1_new_two = (EditText) view.findViewById(R.id.et_accidentcarnum1_new_two); // 甲方车架号 EditText
        et_accidentcarnum2_new_two = (EditText) view.findViewById(R.id.et_accidentcarnum2_new_two); // 乙方车架号 EditText

        et_accidentloadingpictwo_new_two = (EditText) view.findViewById(R.id.et_accidentloadingpictwo_new_two); // 乙方电话 EditText

        et_accdentidcardhe_new_two = (EditText) view.findViewById(R.id.et_accdentidcardhe_new_two); // 甲方身份证号 EditText
        et_accdentidcardme_new_two = (EditText) view.findViewById(R.id.et_accdentidcardme_new_two); // 乙方身份证号 EditText

        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);//返回
        LinearLayout ll_sgdd1_new_two = (LinearLayout) view.findViewById(R.id.ll_sgdd1_new_two);//事故地点所在地

        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText("事故上传");


        //以大写字母显示
        AllCapTransformationMethod allCap = new AllCapTransformationMethod();
        et_accidentcarnum1_new_two.setTransformationMethod(allCap);
        et_accdentidcardhe_new_two.setTransformationMethod(allCap);
        et_accidentcarnum2_new_two.setTransformationMethod(allCap);
        et_accdentidcardme_new_two.setTransformationMethod(allCap);

        et_wz1 = (EditText) view.findViewById(R.id.et_wz1_new_two);

        // nationid is read once here. The same "1" test then decides whether the place field is
        // shown, required in onClick, sent in submit(), and filled by myHandler.
        nationid = mApplication.getNationid();
        if (nationid!=null&&"1".equals(nationid)){
            ll_sgdd1_new_two.setVisibility(View.VISIBLE);
        }
        else {
            ll_sgdd1_new_two.setVisibility(View.GONE);
        }

        // This call comes after every input has been found, because the handler it leads to writes
        // OCR results into those inputs.
        pictureRecognitionData(); // 查询图像识别车辆信息

        if (test) {
            et_accidentloadingpic1_new_two.setText("甲a");
            et_accidentcarnum1_new_two.setText("WBAKR0103E0J27794");
            et_accidentloadingpic3_new_two.setText("13800000001");
            et_accdentidcardhe_new_two.setText("110101199001010011");
            et_accidentloadingpic5_new_two.setText("乙a");
            et_accidentcarnum2_new_two.setText("LB37102S9BH009039");
            et_accidentloadingpictwo_new_two.setText("13800000002");
            et_accdentidcardme_new_two.setText("110101199001010022");
        }


    }

    /**
     * With b true it attaches this object as click and message listener; with false it detaches
     * them. The radio group listeners are installed on every call, whatever b is.
     */
    private void regEvent(boolean b) {
        if (this.hn_btn_back != null) {
            this.hn_btn_back.setOnClickListener(b ? this : null);
        }
        if (this.bt_accidentloading_new_two != null) {
            this.bt_accidentloading_new_two.setOnClickListener(b ? this : null);
        }

        if (rg_accident1_new_two != null) {
            rg_accident1_new_two.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // A checked id that matches none of the cases leaves dfCarType unchanged.
                    switch (i) {
                        case R.id.rb_accident_1_new_two:
                            dfCarType = "3"; //甲方选择车辆类型
                            break;
                        case R.id.rb_accident_2_new_two:
                            dfCarType = "4"; //甲方选择车辆类型
                            break;
                        case R.id.rb_accident_3_new_two:
                            dfCarType = "5"; //甲方选择车辆类型
                            break;
                    }
                }
            });
        }
        if (rg_accidenttwo_new_two != null) {
            rg_accidenttwo_new_two.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.rb_accident_two_1_new_two:
                            bfCarType = "3"; //乙方选择车辆类型
                            break;
                        case R.id.rb_accident_two_2_new_two:
                            bfCarType = "4"; //乙方选择车辆类型
                            break;
                        case R.id.rb_accident_two_3_new_two:
                            bfCarType = "5"; //乙方选择车辆类型
                            break;

                    }
                }
            });
        }


        // Registration means onLFMsg receives framework messages, including the -10 handled there.
        if (b) {
            addILFMsgListener(this);
        } else {
            removeILFMsgListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Both frame numbers are read before the switch even for a back click, where they go
        // unused.
        String carNoJ = this.et_accidentcarnum1_new_two.getText().toString().trim(); // 甲方车架号
        String carNoY = this.et_accidentcarnum2_new_two.getText().toString().trim(); // 乙方车架号
        switch (v.getId()) {
            case R.id.hn_btn_back:
                showHomeView();
                break;

            case R.id.bt_accidentloading_new_two:
                String phoneHis = this.et_accidentloadingpic3_new_two.getText().toString().trim();  //甲方电话
                String IDCardJ = this.et_accdentidcardhe_new_two.getText().toString().trim(); //甲方身份证号
                String phoneY = this.et_accidentloadingpictwo_new_two.getText().toString().trim(); // 乙方电话
                String IDCardY = this.et_accdentidcardme_new_two.getText().toString().trim();  //乙方身份证号

                // Checks run in a fixed order and each failure shows one toast and breaks out of
                // the switch. The order is empty fields, then A's phone and ID, then the place
                // field when it is shown, then B's phone and ID, then whether the two parties
                // share a frame number, phone or ID. Only when every check passes does submit()
                // run.
                if (ifEdittextNull()) {
                    //验证电话号码
                    if (!StringUtils.isPhone(phoneHis)) {
                        UiUtil.showToast(context, "甲方联系电话错误");
                        break;
                    }
                    try {
                        if (!CheckCard.IDCardValidate(IDCardJ)) {
                            UiUtil.showToast(context, "甲方身份证号错误");
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (nationid!=null&&"1".equals(nationid)){
                        String etwz =et_wz1.getText().toString().trim();
                        if (StringUtils.isEmpty(etwz)){
                            UiUtil.showToast(context,"请填写事故地点");
                            break;
                        }
                    }

                    //验证电话号码
                    if (!StringUtils.isPhone(phoneY)) {
                        UiUtil.showToast(context, "乙方联系电话错误");
                        break;
                    }
                    try {
                        if (!CheckCard.IDCardValidate(IDCardY)) {
                            UiUtil.showToast(context, "乙方身份证号错误");
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //判断双方车架号是否相同
                    if (carNoJ.equals(carNoY)) {
                        UiUtil.showToast(context, "事故双方车架号相同");
                        break;
                    }

                    //判断双方车主电话是否相同
                    if (phoneY.equals(phoneHis)) {
                        UiUtil.showToast(context, "事故双方联系电话相同");
                        break;
                    }
                    //判断双方证件号是否相同
                    if (IDCardJ.equals(IDCardY)) {
                        UiUtil.showToast(context, "事故双方驾驶证号相同");
                        break;
                    }

                    submit();
                }
                break;
        }

    }
    /**
     * 组装甲乙双方信息并进入争议界面
     */
    private void submit() {
        // hisBean holds party A. The name and phone are trimmed; the ID and frame number are
        // trimmed and uppercased so the stored values match the capitals shown on screen.
        EntityBean hisBean = new EntityBean();
        hisBean.set("carType", dfCarType); // 甲方选择车辆类型
        hisBean.set("carownname", this.et_accidentloadingpic1_new_two.getText().toString().trim()); // 甲方车辆驾驶人姓名
        hisBean.set("carownphone", this.et_accidentloadingpic3_new_two.getText().toString().trim()); // 驾驶人联系电话
        hisBean.set("casecarId", this.et_accdentidcardhe_new_two.getText().toString().trim().toUpperCase()); // 驾驶人身份证号
        hisBean.set("frameno", this.et_accidentcarnum1_new_two.getText().toString().trim().toUpperCase()); // 甲方车架号

        // The accident place goes into A's bean and is also saved on the application object
        // through setAddress, but only under the same nationid rule used for the field's
        // visibility.
        if (nationid != null && "1".equals(nationid)){
            String accidentPlace = et_wz1.getText().toString().trim();
            hisBean.set("accidentplace",accidentPlace);
            mApplication.setAddress(accidentPlace);
        }

        // Only B's bean carries the case-level values accidentType, discription and appCaseNo. A's
        // bean has none of them.
        EntityBean myBean = new EntityBean();
        myBean.set("carownname", this.et_accidentloadingpic5_new_two.getText().toString().trim()); // 车辆驾驶人姓名
        myBean.set("casecarId", this.et_accdentidcardme_new_two.getText().toString().trim().toUpperCase()); // 驾驶人身份证号
        myBean.set("carownphone", this.et_accidentloadingpictwo_new_two.getText().toString().trim()); // 驾驶人联系电话
        myBean.set("accidentType", this.accidentType); // 事故类型
        myBean.set("discription", this.discription); // 事故描述
        myBean.set("appCaseNo", appCaseNo); // 案件号

        myBean.set("carType", bfCarType); // 乙方选择车辆类型
        myBean.set("frameno", this.et_accidentcarnum2_new_two.getText().toString().trim().toUpperCase()); // 乙方车架号

        // Array order matters: index 0 is party A and index 1 is party B. The array is passed to a
        // new DisputeView, which is shown as a new form.
        EntityBean[] disputeBean = {hisBean, myBean};
        DisputeView disputeview = new DisputeView(context, disputeBean, 4);
        FrameworkManager.getInstance().showNewForm(context, disputeview);
    }

    /**
     * 验证所有EditText内容是否为空
     */
    private boolean ifEdittextNull() {
        // Returns true only when both car types and all eight trimmed text inputs are non-empty.
        // The place field is not part of this check; onClick tests it separately.
        boolean result = false;
        String et_accidentloadingpic1_new_twocontent = this.et_accidentloadingpic1_new_two.getText().toString().trim();
        String et_accidentloadingpic3_new_twocontent = this.et_accidentloadingpic3_new_two.getText().toString().trim();
        String et_accidentloadingpic5_new_twocontent = this.et_accidentloadingpic5_new_two.getText().toString().trim();
        String et_accidentloadingpictwo_new_twocontent = this.et_accidentloadingpictwo_new_two.getText().toString().trim();


        String et_accidentcarnum1_new_twocontent = this.et_accidentcarnum1_new_two.getText().toString().trim();
        String et_accidentcarnum2_new_twocontent = this.et_accidentcarnum2_new_two.getText().toString().trim();

        String et_accdentidcardhe_new_twocontent = this.et_accdentidcardhe_new_two.getText().toString().trim();
        String et_accdentidcardme_new_twocontent = this.et_accdentidcardme_new_two.getText().toString().trim();

        if (!TextUtils.isEmpty(et_accidentloadingpic1_new_twocontent) && !TextUtils.isEmpty(dfCarType)
                && !TextUtils.isEmpty(bfCarType) && !TextUtils.isEmpty(et_accidentloadingpic5_new_twocontent)
                && !TextUtils.isEmpty(et_accdentidcardhe_new_twocontent) && !TextUtils.isEmpty(et_accdentidcardme_new_twocontent)
                && !TextUtils.isEmpty(et_accidentcarnum1_new_twocontent) && !TextUtils.isEmpty(et_accidentcarnum2_new_twocontent)
                && !TextUtils.isEmpty(et_accidentloadingpictwo_new_twocontent)
                && !TextUtils.isEmpty(et_accidentloadingpic3_new_twocontent)) {
            result = true;
        } else if (TextUtils.isEmpty(dfCarType)) {
            UiUtil.showToast(context, "请甲方选择车辆类型");
        } else if (TextUtils.isEmpty(et_accidentloadingpic1_new_twocontent)) {
            UiUtil.showToast(context, "甲方姓名为空");
        } else if (TextUtils.isEmpty(et_accidentcarnum1_new_twocontent)) {
            UiUtil.showToast(context, "甲方车辆品牌为空");
        } else if (TextUtils.isEmpty(et_accidentloadingpic3_new_twocontent)) {
            UiUtil.showToast(context, "甲方联系电话为空");
        } else if (TextUtils.isEmpty(et_accdentidcardhe_new_twocontent)) {
            UiUtil.showToast(context, "甲方身份证号为空");
        } else if (TextUtils.isEmpty(bfCarType)) {
            UiUtil.showToast(context, "请乙方选择车辆类型");
        } else if (TextUtils.isEmpty(et_accidentloadingpic5_new_twocontent)) {
            UiUtil.showToast(context, "乙方姓名为空");
        } else if (TextUtils.isEmpty(et_accidentcarnum2_new_twocontent)) {
            UiUtil.showToast(context, "乙方车辆品牌为空");
        } else if (TextUtils.isEmpty(et_accidentloadingpictwo_new_twocontent)) {
            UiUtil.showToast(context, "乙方联系电话为空");
        } else if (TextUtils.isEmpty(et_accdentidcardme_new_twocontent)) {
            UiUtil.showToast(context, "乙方身份证号为空");
        }
        return result;
    }

    @Override
    public Object onLFMsg(int msg, Object... args) {
        // Message -10 opens the same confirm-and-leave dialog as the back button. Every message
        // returns false.
        if (msg == -10) {
            showHomeView();
        }
        return false;
    }

    @Override
    public void OnDestroy() {
        // The order here matters. view is cleared first so that a message already queued on
        // myHandler returns early. Then the handler reference is dropped so a late success
        // callback posts nothing. Then listeners are detached and the form is closed.
        super.OnDestroy();
        view = null;
        myHandler = null;
        regEvent(false);
        closeForm();
    }

    /**
     * 弹出对话框是否放弃输入，结束本次快处并返回首页
     */
    private void showHomeView() {
        // The first button, 返回, only closes the dialog. The second, 确认, tears down every open form
        // and opens a new home page.
        UiUtils.showDialog(context, null, null, "是否放弃输入，结束本次快处并返回首页", "返回", "确认",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //返回：不做处理
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All forms are closed and this view is destroyed before the home page is
                        // created and shown.
                        closeAllForm();
                        OnDestroy();
                        HomePageView homepageview = new HomePageView(context);
                        FrameworkManager.getInstance().showNewForm(context, homepageview);
                    }
                });
    }

    private void pictureRecognitionData() {
        try {
            // The progress dialog is kept in a field so that the success, error and finished
            // callbacks can all close it. Each callback checks isShowing first, so dismissing more
            // than once does no harm.
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            // The request carries the case number, the user flag taken from the login info's
            // userinfo bean, and the session token. Any exception thrown while building or sending
            // it is printed and swallowed, so the form stays usable with empty fields.
            EntityBean bean = new EntityBean();
            EntityBean userinfoEntity = mApplication.getLoginInfo().getBean("userinfo");
            String userName = userinfoEntity.getString("userflag");
            bean.set("appcaseno", appCaseNo);
            bean.set("userflag", userName);
            bean.set("token", mApplication.getToken());

            LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
                    "kckphnapprest/jjappgetOCRdata", bean, new LoadDataManagerFather.OnRequestCompleteListener() {

                        @Override
                        public void onSuccess(String key, String service, Object result) {
                            // 将结果发给 handler
                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            // The result is cast straight to EntityBean. restate decides whether
                            // the data is used, and redes is the message shown when it is not.
                            // imageaddress is stored before restate is checked.
                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            imageaddress = bean.getString("imageaddress");
                            EntityBean[] cardata = bean.getBeans("data");

                            // Only restate "1" leads to storing records and filling the form; any
                            // other value shows redes as a toast.
                            if ("1".equals(restate)) {

                                if (cardata != null) {
                                    for (EntityBean element : cardata) {

                                        // Each record is routed by imagetype. Types 16 and 17 go
                                        // to party A's two slots and types 18 and 19 go to party
                                        // B's. A record with any other type is ignored, and when a
                                        // type repeats, the last record wins.
                                        String imagetype = element.getString("imagetype");
                                        if ("16".equals(imagetype)) {
                                            //驾驶证	16
                                            mApplication.setJfJszBean_new(element);
                                        } else if ("17".equals(imagetype)) {
                                            //行驶证	17
                                            mApplication.setJfXszBean_new(element);
                                        } else if ("18".equals(imagetype)) {
                                            //驾驶证	18
                                            mApplication.setYfJszBean_new(element);
                                        } else if ("19".equals(imagetype)) {
                                            //行驶证	19
                                            mApplication.setYfXszBean_new(element);
                                        }
                                    }
                                }


                                // Filling is done through the handler rather than directly here,
                                // and it is skipped when OnDestroy has already cleared myHandler.
                                if (myHandler != null) {
                                    myHandler.sendEmptyMessage(4);
                                }

                            } else {
                                UiUtil.showToast(context, redes);
                            }
                        }

                        @Override
                        public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
                            // A request error shows a fixed network timeout toast. The fields stay
                            // as they are, so the user can type them by hand.
                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        }

                        @Override
                        public void onFinished(String key, String service) {
                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A field initializer runs before the constructor body, so this handler already exists when
     * init() starts the request. It is bound to the looper of the thread that created the view.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // view is null after OnDestroy, so a message still in the queue is dropped instead of
            // writing into released inputs.
            if (view == null) {
                return;
            }
            if (msg.what ==4) {
                // The recognised address fills the place field only when that field is shown.
                if (nationid!=null &&"1".equals(nationid)){
                    et_wz1.setText(imageaddress);
                }
                // Values are read back from the application slots rather than from the response.
                // Each input is overwritten only when its value is not null, so a missing key
                // keeps whatever the user or the test data put there.
                EntityBean jfJszBean = mApplication.getJfJszBean_new();
                if (jfJszBean != null) {
                    String ocrname = jfJszBean.getString("name");
                    String ocrcardno = jfJszBean.getString("cardno");
                    if (ocrname != null) {
                        et_accidentloadingpic1_new_two.setText(ocrname);
                    }
                    if (ocrcardno != null) {
                        et_accdentidcardhe_new_two.setText(ocrcardno);
                    }
                }
                EntityBean jfXszBean = mApplication.getJfXszBean_new();
                if (jfXszBean != null) {
                    // From each vehicle record only the ocrvin key is used, and it fills that
                    // party's frame number input.
                    String ocrvin = jfXszBean.getString("ocrvin");
                    if (ocrvin != null) {
                        et_accidentcarnum1_new_two.setText(ocrvin);
                    }

                }

                EntityBean yfJszBean = mApplication.getYfJszBean_new();
                if (yfJszBean != null) {
                    String ocrname = yfJszBean.getString("name");
                    String ocrcardno = yfJszBean.getString("cardno");
                    if (ocrname != null) {
                        et_accidentloadingpic5_new_two.setText(ocrname);
                    }
                    if (ocrcardno != null) {
                        et_accdentidcardme_new_two.setText(ocrcardno);
                    }
                }
                EntityBean yfXszBean = mApplication.getYfXszBean_new();
                if (yfXszBean != null) {
                    String ocrvin = yfXszBean.getString("ocrvin");
                    if (ocrvin != null) {
                        et_accidentcarnum2_new_two.setText(ocrvin);
                    }
                }
            }
        }
    };
}
