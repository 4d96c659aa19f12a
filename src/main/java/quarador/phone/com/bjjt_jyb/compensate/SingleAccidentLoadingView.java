/*
 * Drives a single-vehicle accident upload form. It inflates its layout, prefills the name, licence
 * number, VIN and plate from OCR beans kept on the application object, and lets the user pick a
 * plate province from a popup. It can also ask a service for the policy number of the current
 * plate and VIN and write it into the insurance field. On submit it checks every field, builds one
 * case bean with one car entry, posts it, and opens SingleCarOver when the reply is positive. init
 * must run first: it builds the widgets that regEvent, onClick and getView rely on, and onClick
 * fills the shared fields myCarNo and phoneNumber that submitAccidentCase then reads.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.AllCapTransformationMethod;
import quarador.phone.com.bjjt_jyb.Utils.CheckCard;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;
import quarador.phone.com.bjjt_jyb.View.AbstractSpinerAdapter;

/**
 * Serves as its own click listener, as the popup's item listener for the province choice, and as a
 * framework message listener for the back event.
 */
public class SingleAccidentLoadingView extends LFView implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener, ILFMsgListener {

    private Button bt_singleaccidentloading;
    private LinearLayout hn_btn_back;
    private TextView tv_title;
    private EntityBean[] DrivingLicenceBeans;
    private RadioGroup rg_accidentyf;
    private RadioButton rb_accident_yf1, rb_accident_yf2;
    private EditText et_singleaccidentloadingpic5, et_singleaccidentloadingpic4, et_singleaccdentidcardme, et_bxOne,
            et_singleaccdent_cjh,et_singleaccdentidcardmetel;
    private BaseApplication mApplication;
    private EditText phoneET;
    private TextView tv_bxOne, tv_select_provinceOne;
    private Context context = null;
    private View view = null;
    private Dialog processDialog;
    private List<String> carnoList = null;
    /**
     * Holds "1" or "2" once a radio button in rg_accidentyf is checked; it stays null until then,
     * and ifEdittextNull reports that as a missing vehicle type.
     */
    private String myCarType;
    /**
     * myCarNo is rebuilt on every click as the province text plus the uppercased plate field, and
     * phoneNumber is set only during submit validation; submitAccidentCase reads both.
     */
    private String myCarNo, jfjsz, jfxsz, yfjsz, yfxsz, myCarPic, myCarFrameNo,phoneNumber;
    private String carprovinceOne = null;
    /**
     * Filled once by initProvinceList; onItemClick reads it by the popup position, so the list
     * order must match what the popup shows.
     */
    private List<String> provinceList = new ArrayList<String>();

    /**
     * Case number from the caller; it is sent with both service requests and handed on to
     * SingleCarOver.
     */
    private String appCaseNo;

    /**
     * The application context is cast to BaseApplication, so the hosting app must use that class
     * or this constructor throws ClassCastException.
     */
    public SingleAccidentLoadingView(Context context,String appCaseNo) {
        super(context);
        this.context = context;
        this.appCaseNo = appCaseNo;
        mApplication = (BaseApplication) context.getApplicationContext();
    }

    public void refreshByTime() {
    }

    /**
     * Turns off the framework title bar; the inflated layout carries its own title and back
     * button.
     */
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    public void refresh() {
    }

    public View getView() {
        return view;
    }

    /**
     * Order matters: initView creates the widgets, regEvent then attaches listeners (it skips null
     * widgets, so running it first would attach nothing), and initData fills the province list.
     */
    public void init() {
        initView();
        regEvent(true);
        initData();
    }

    private void initData() {
        carnoList = new ArrayList<>();
        initProvinceList();
    }

    /**
     * Looks up every widget from the inflated layout, then copies any OCR results stored on the
     * application into the matching fields.
     */
    private void initView() {
        view = View.inflate(context, R.layout.view_accidentloadingsingle, null);
        bt_singleaccidentloading = (Button) view.findViewById(R.id.bt_singleaccidentloading);
        rg_accidentyf = (RadioGroup) view.findViewById(R.id.rg_accidentyf);
        rb_accident_yf1 = (RadioButton) view.findViewById(R.id.rb_accident_yf1);
        rb_accident_yf2 = (RadioButton) view.findViewById(R.id.rb_accident_yf2);
        et_singleaccidentloadingpic5 = (EditText) view.findViewById(R.id.et_singleaccidentloadingpic5);
        et_singleaccidentloadingpic4 = (EditText) view.findViewById(R.id.et_singleaccidentloadingpic4);
        et_singleaccdentidcardmetel = (EditText) view.findViewById(R.id.et_singleaccdentidcardmetel);
        et_singleaccdent_cjh = (EditText) view.findViewById(R.id.et_singleaccdent_cjh);
        et_bxOne = (EditText) view.findViewById(R.id.et_bxOne);
        tv_bxOne = (TextView) view.findViewById(R.id.tv_bxOne);
        et_singleaccdentidcardme = (EditText) view.findViewById(R.id.et_singleaccdentidcardme);
        tv_select_provinceOne = (TextView) view.findViewById(R.id.tv_select_provinceOne);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("事故上传");

        // A transformation method changes only how the field displays its text, not what getText
        // returns, so the plate, licence and VIN are uppercased again where they are read.
        et_singleaccidentloadingpic4.setTransformationMethod(new AllCapTransformationMethod());//设置大小写
        et_singleaccdentidcardme.setTransformationMethod(new AllCapTransformationMethod());//设置大小写
        et_singleaccdent_cjh.setTransformationMethod(new AllCapTransformationMethod());//设置大小写
        // Uses the same id as et_singleaccdentidcardmetel, so both fields refer to one widget:
        // ifEdittextNull reads one, and the phone check reads the other.
        phoneET = (EditText) view.findViewById(R.id.et_singleaccdentidcardmetel);
        /**获取验证过后的驾驶证信息，用来赋值*/
        EntityBean jfJszBean = mApplication.getJfJszBean();
        // When the licence bean is missing or lacks a key, the matching field is left as the
        // layout set it.
        if (jfJszBean != null) {
            String ocrname = jfJszBean.getString("ocrname");
            String ocrcardno = jfJszBean.getString("ocrcardno");
            if (ocrname != null) {
                et_singleaccidentloadingpic5.setText(ocrname);
            }
            if (ocrcardno != null) {
                et_singleaccdentidcardme.setText(ocrcardno);
            }
        }

        EntityBean jfXszBean = mApplication.getJfXszBean();
        if (jfXszBean != null) {
            String ocrvin = jfXszBean.getString("ocrvin");
            String ocrcarno = jfXszBean.getString("ocrcarno");
            if (ocrvin != null) {
                et_singleaccdent_cjh.setText(ocrvin);
            }
            // Splits the OCR plate: the first character goes to the province view, and characters
            // 1 to 6 go to the plate field. For example, "京A12345" gives "京" and "A12345".
            // substring(1, 7) needs at least seven characters.
            if (ocrcarno != null && StringUtils.isCar(ocrcarno)) {
                tv_select_provinceOne.setText(ocrcarno.substring(0, 1));
                et_singleaccidentloadingpic4.setText(ocrcarno.substring(1, 7));
            }
        }
    }

    /**
     * Passing true attaches this object to the back, submit, province and insurance views and
     * registers for framework messages. Passing false clears those click listeners and
     * unregisters. The radio-group listener is installed in both cases.
     */
    private void regEvent(boolean b) {
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
        if (bt_singleaccidentloading != null) {
            bt_singleaccidentloading.setOnClickListener(b ? this : null);
        }
        if (tv_select_provinceOne != null) {
            tv_select_provinceOne.setOnClickListener(b ? this : null);
        }
        if (tv_bxOne != null) {
            tv_bxOne.setOnClickListener(b ? this : null);
        }
        if (rg_accidentyf != null) {
            rg_accidentyf.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Maps the checked button to the vehicle type code that is sent as cartype;
                    // any other id leaves myCarType unchanged.
                    switch (i) {

                        case R.id.rb_accident_yf1:
                            myCarType = "1";
                            break;
                        case R.id.rb_accident_yf2:
                            myCarType = "2";
                            break;
                    }
                }
            });
        }
        if (b) {
            addILFMsgListener(this);
        } else {
            removeILFMsgListener(this);
        }
    }

    /**
     * The array order sets the popup positions that onItemClick uses as indexes into provinceList.
     */
    private void initProvinceList() {
        String[] strs = {"豫", "京", "津", "冀", "晋", "蒙", "辽", "吉", "黑", "沪", "苏", "浙", "皖", "闽", "赣", "鲁", "鄂", "湘",
                "粤", "桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁", "新"};
        for (String str : strs) {
            provinceList.add(str);
        }
    }

    /**
     * The plate and VIN are read before the switch on every click, so the insurance lookup and the
     * submit both use the text as it stands at that moment.
     */
    public void onClick(View v) {
        String idCardNo = "", frameNo = "";
        myCarNo = tv_select_provinceOne.getText().toString().trim() + et_singleaccidentloadingpic4.getText().toString().trim().toUpperCase();
        frameNo = et_singleaccdent_cjh.getText().toString().trim();
        switch (v.getId()) {
            case R.id.hn_btn_back:
                showHomeView();
                break;
            case R.id.tv_select_provinceOne:
                UiUtil.showSelectPopWindow(context, provinceList, this, v);
                break;
            case R.id.tv_bxOne:
                getBxNumber(myCarNo, frameNo, et_bxOne);
                break;
            case R.id.bt_singleaccidentloading:
                idCardNo = et_singleaccdentidcardme.getText().toString().trim();
                et_bxOne.getText().toString().trim();
                // Checks run in order: empty fields first, then plate, phone, licence and VIN
                // formats. Each failure shows a toast and breaks out of the switch, so nothing is
                // sent.
                if (ifEdittextNull()) {
                    /*判断车牌号是否正确*/
                    if (!StringUtils.isCar(myCarNo)) {
                        UiUtil.showToast(context, "请输入正确的车牌号");
                        break;
                    }
                    /*判断联系电话是否正确*/
                    phoneNumber = phoneET.getText().toString().trim();
                    if (!StringUtils.isPhone(phoneNumber)) {
                        UiUtil.showToast(context, "请输入正确的联系电话");
                        break;
                    }
                    /*判断驾驶证号是否正确*/
                    try {
                        if (!CheckCard.IDCardValidate(idCardNo)) {
                            UiUtil.showToast(context, "请输入正确的驾驶证号");
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    /*判断车架号是否正确*/
                    if (!CommontUtils.isCarvin(frameNo)) {
                        UiUtil.showToast(context, "请输入正确的车架号");
                        break;
                    }

                    submitAccidentCase();
                }
                break;
        }
    }

    /**
     * Returns true only when the vehicle type and all five text fields are non-empty. Otherwise it
     * shows a toast for the first missing item, in the order type, name, plate, phone, licence,
     * VIN, and returns false.
     */
    private boolean ifEdittextNull() {
        String et_singleaccidentloadingpic5content = et_singleaccidentloadingpic5.getText().toString().trim();
        String et_singleaccdentidcardmetel5content = et_singleaccdentidcardmetel.getText().toString().trim();
        String et_singleaccidentloadingpic4content = et_singleaccidentloadingpic4.getText().toString().trim();
        String et_singleaccdentidcardmecontent = et_singleaccdentidcardme.getText().toString().trim();
        String et_singleaccdent_cjhcontent = et_singleaccdent_cjh.getText().toString().trim();
        if (!TextUtils.isEmpty(myCarType) && !TextUtils.isEmpty(et_singleaccidentloadingpic5content) && !TextUtils.isEmpty(et_singleaccidentloadingpic4content) &&
                !TextUtils.isEmpty(et_singleaccdentidcardmetel5content) && !TextUtils.isEmpty(et_singleaccdentidcardmecontent) &&
                !TextUtils.isEmpty(et_singleaccdent_cjhcontent)) {
            return true;
        } else if (TextUtils.isEmpty(myCarType)) {
            UiUtil.showToast(context, "请选择车辆类型");
        } else if (TextUtils.isEmpty(et_singleaccidentloadingpic5content)) {
            UiUtil.showToast(context, "请填写姓名");
        } else if (TextUtils.isEmpty(et_singleaccidentloadingpic4content)) {
            UiUtil.showToast(context, "请填写车牌号");
        } else if (TextUtils.isEmpty(et_singleaccdentidcardmetel5content)) {
            UiUtil.showToast(context, "请填写联系电话");
        } else if (TextUtils.isEmpty(et_singleaccdentidcardmecontent)) {
            UiUtil.showToast(context, "请填写驾驶证号");
        } else if (TextUtils.isEmpty(et_singleaccdent_cjhcontent)) {
            UiUtil.showToast(context, "请填写车架号");
        }
        return false;
    }


    /**
     * Drops the view reference and detaches the listeners after the framework teardown, so getView
     * returns null from then on.
     */
    public void OnDestroy() {
        super.OnDestroy();
        view = null;
        regEvent(false);
    }

    //提交案件信息
    private void submitAccidentCase() {
        // The fields below are set on the bean returned by getKckpRequestBean rather than on a new
        // bean, so any values it already holds are sent too unless they are overwritten here.
        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
        EntityBean bean = mApplication.getKckpRequestBean();
        mApplication.getLoginInfo().getBean("userinfo");
        bean.set("appcaseno", appCaseNo);
        bean.set("casecarno", myCarNo);
        bean.set("appphone", phoneNumber);
        bean.set("caselon", mApplication.getLongitude());
        bean.set("caselat", mApplication.getLatitude());
        bean.set("accidentplace", mApplication.getAddress());
        bean.set("sibmitdate", CommontUtils.getNowTime());
        bean.set("areaid", mApplication.getAreaid());
        // The submit time and the alarm time both come from getNowTime, taken a moment apart.
        bean.set("alarmtime", CommontUtils.getNowTime());
        bean.set("token", mApplication.getToken());
        bean.set("accidenttype", "");
        bean.set("accidentdes", "");
        bean.set("disposetype", "1");
        // The case carries exactly one car, this vehicle, with dutytype "0". driverlicence and
        // cardno are both filled from the same licence field.
        EntityBean[] casecarlist = new EntityBean[1];
        EntityBean bfbean = new EntityBean();
        bfbean.set("carownname", et_singleaccidentloadingpic5.getText().toString().trim());
        bfbean.set("carownphone", phoneNumber);
        bfbean.set("driverlicence", et_singleaccdentidcardme.getText().toString().trim().toUpperCase());
        bfbean.set("casecarno", myCarNo);
        bfbean.set("cartype", myCarType);
        bfbean.set("frameno", et_singleaccdent_cjh.getText().toString().trim().toUpperCase());
        bfbean.set("cardno", et_singleaccdentidcardme.getText().toString().trim().toUpperCase());
        bfbean.set("trafficinsno", et_bxOne.getText().toString().trim());
        bfbean.set("dutytype", "0");
        casecarlist[0] = bfbean;

        bean.set("casecarlist", casecarlist);

        // restate "1" means success: a toast is shown and the next form opens. Any other value
        // shows redes in a dialog. Each callback dismisses the progress dialog only if it is still
        // showing, so onFinished running after onSuccess or onError does no harm.
        LoadDataManager.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/jjappsubmitCaseInfor", bean, new LoadDataManager.OnRequestCallListener() {
            @Override
            public void onSuccess(String key, String service, Object result) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                String redes = bean.getString("redes");
                if ("1".equals(restate)) {
                    UiUtil.showToast(context, "提交成功");
                    showNext();

                } else {
                    showsingle(redes);
                }
            }

            @Override
            public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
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


    }

    /**
     * Shows redes in a dialog with one confirm button; the button handler here does nothing.
     */
    private void showsingle(String redes) {
        UiUtils.showSingleDialog(context, R.mipmap.a_32, redes, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Opens the next step for the same case number; the third constructor argument is passed as
     * null.
     */
    private void showNext() {
        SingleCarOver singlecarover = new SingleCarOver(context,appCaseNo,null);
        FrameworkManager.getInstance().showNewForm(context,singlecarover);
    }

    /**
     * Asks whether to end this quick handling. The "返回" handler does nothing. The confirm handler
     * closes all forms, tears this view down, and then opens a new home page.
     */
    private void showHomeView() {
        UiUtils.showDialog(context, null, null, "是否结束本次快处", "返回", "确认", new View.OnClickListener() {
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
     * pos indexes provinceList; clicks from any view other than the province selector are ignored.
     */
    public void onItemClick(int pos, View view) {
        switch (view.getId()) {
            case R.id.tv_select_provinceOne:
                carprovinceOne = provinceList.get(pos);
                tv_select_provinceOne.setText(carprovinceOne);
                break;
        }
    }

    /**
     * Message -10 leads to the same confirm dialog as the back button. Every message returns
     * false.
     */
    public Object onLFMsg(int msg, Object... args) {
        if (msg == -10) {
            showHomeView();
        }
        return false;
    }

    /*  查询保单号并填入输入框
    *
    * */
    public void getBxNumber(String carno, String framno, final EditText policyNoEdit) {
        try {
            // Emptiness is checked on the plate field alone, because carno also carries the
            // province prefix and would not be empty even when no plate was typed.
            String et_singleaccidentloadingpic4content = et_singleaccidentloadingpic4.getText().toString().trim();
            if (TextUtils.isEmpty(et_singleaccidentloadingpic4content)) {
                UiUtil.showToast(context, "请填写车牌号");
            } else if (TextUtils.isEmpty(framno)) {
                UiUtil.showToast(context, "请填写车架号");
            } else {
                processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
                EntityBean bean = new EntityBean();
                bean.set("userflag", mApplication.getKckpName());
                bean.set("token", mApplication.getToken());
                bean.set("casecarno", carno);
                bean.set("appcaseno", appCaseNo);
                bean.set("policyno", "");
                bean.set("frameno", framno);

                // This call uses the LoadDataManagerCar client. Its error callback receives a
                // ResultType instead of a Throwable, and every failure type gets the same timeout
                // toast.
                LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/jjappkckpSearchCpsNum", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        EntityBean bean = (EntityBean) result;
                        String restate = bean.getString("restate");
                        if ("1".equals(restate)) {
                            EntityBean databean = bean.getBean("data");
                            String trafficinsno = databean.getString("trafficinsno");
                            policyNoEdit.setTextSize(12);
                            policyNoEdit.setText(trafficinsno);
                        } else {
                            String error = bean.getString("redes");
                            UiUtil.showToast(context, error);
                        }
                    }

                    @Override
                    public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
