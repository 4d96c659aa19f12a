/*
 * Builds the accident upload form for party J (a motor vehicle) and party Y, fills it from server
 * OCR data, validates the input, checks it with the server and then opens DisputeView. init
 * inflates the layout, registers listeners and calls pictureRecognitionData, whose success handler
 * stores OCR records on BaseApplication and posts message 3 so myHandler copies them into the
 * fields. The radio groups set the car type codes that ifEdittextNull requires. The next button
 * runs emptiness and format checks, then testingCarNum, either directly or after a manual-check
 * dialog, and a server restate of "1" leads to submit. OnDestroy nulls view and myHandler so late
 * responses leave the form alone.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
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
import quarador.phone.com.bjjt_jyb.Utils.CheckCard;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;
import quarador.phone.com.bjjt_jyb.widget.SetTextModule;

//车辆、人身上传页面
public class AccidentLoadingViewNew extends LFView implements View.OnClickListener, ILFMsgListener
        , RadioGroup.OnCheckedChangeListener {
    /**
     * Used for inflating the layout and for every toast, dialog and service call in this class.
     */
    private Context context = null;
    /**
     * Root of the inflated layout: null before initView and after OnDestroy. myHandler tests it so
     * that an OCR message delivered after destroy writes nothing.
     */
    private View view = null;
    private LinearLayout hn_btn_back;//头部返回
    private Button bt_accidentloading_new;//下一步
    /**
     * Set to "3", "4" or "5" by onCheckedChanged and null until a button in the Y group is
     * checked. ifEdittextNull rejects it while empty, and it is sent as cartype in testingCarNum
     * and as carType in submit.
     */
    private String yfCarType;//乙方车辆类型

    private SetTextModule stv_MotorVehicle_chooseCartypePartyJ;//甲方机动车车辆类型
    private RadioGroup radioGroupMotorVehiclePartyJ;//甲方机动车车辆类型radioGroup
    /**
     * Set to "1" or "2" by onCheckedChanged from the J radio group and null until one is checked.
     * It is required by ifEdittextNull and sent in both testingCarNum and submit.
     */
    private String jfCarType;//甲方车辆类型
    private SetTextModule stv_MotorVehicle_NamePartyJ;//甲方姓名
    private SetTextModule stv_MotorVehicle_carNoPartyJ;//甲车车牌号
    private SetTextModule stv_MotorVehicle_carFrameNoPartyJ;//甲方车架号
    private SetTextModule stv_MotorVehicle_PhonePartyJ;//甲方联系电话
    private SetTextModule stv_MotorVehicle_IDPartyJ;//甲方驾驶证号
    private SetTextModule stv_MotorVehicle_InsurancePartyJ;//甲车保险

    /**
     * Province label of the J plate module; a click on it opens the module's picker through
     * showPop.
     */
    private TextView motorVehicle_provinceFirstViewPartyJ;//甲车车牌第一个省份简称
    /**
     * Button inside the insurance module; a click clears the policy field and calls getBxNumber.
     */
    private TextView gainTextViewPartyJ;//甲车获取保单号按钮

    private SetTextModule stv_notMotorVehicle_chooseCartypePartyY;//乙方非机动车车辆类型
    private RadioGroup radioGroupnotMotorVehiclePartyY;//乙方非机动车车辆类型RadioGroup
    private SetTextModule stv_notMotorVehicle_NamePartyY;//乙方姓名
    private SetTextModule stv_notMotorVehicle_carBrandY;//乙方车辆品牌
    private SetTextModule stv_notMotorVehicle_PhonePartyY;//乙方联系电话
    private SetTextModule stv_notMotorVehicle_IDPartyY;//乙方身份证号码

    /**
     * Shared application object that holds the OCR beans, server URL, token and login info. Beans
     * stored here outlive this form, so the handler can read values saved by an earlier request.
     */
    private BaseApplication mApplication;
    /**
     * Read from the plate module's checkbox only when next is pressed. testingCarNum later turns
     * it into "1" or "0" for the temporary key, including when it is called from the dialog.
     */
    private boolean temporaryJ;//是否临牌
    /**
     * Case serial number from the constructor. It is sent with all three service calls and passed
     * on to DisputeView by submit.
     */
    private String appCaseNo;//appcaseno
    private String imageaddress;
    /**
     * One field shared by all three requests. Each request replaces it, and each callback
     * dismisses whatever dialog it currently refers to, guarded by isShowing.
     */
    private Dialog processDialog;//加载数据过程框
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * this view. Only message 3 is handled, and the data comes from mApplication rather than from
     * the message itself.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After OnDestroy view is null, so a message that was already queued does nothing.
            if (view != null) {
                if(msg.what==3) {
                    // The record stored for imagetype 6 supplies ocrname and ocrcardno for the J
                    // name and licence fields. Absent keys leave the fields as they are.
                    EntityBean jfJszBean = mApplication.getJfJszBean_new();
                    if (jfJszBean != null) {
                        String ocrname = jfJszBean.getString("ocrname");
                        String ocrcardno = jfJszBean.getString("ocrcardno");
                        if (ocrname != null) {
                            stv_MotorVehicle_NamePartyJ.setText(ocrname);
                        }
                        if (ocrcardno != null) {
                            stv_MotorVehicle_IDPartyJ.setText(ocrcardno);
                        }
                    }
                    // The record stored for imagetype 7 supplies the frame number and the plate.
                    EntityBean jfXszBean = mApplication.getJfXszBean_new();
                    if (jfXszBean != null) {
                        String ocrvin = jfXszBean.getString("ocrvin");
                        String ocrcarno = jfXszBean.getString("ocrcarno");
                        if (ocrvin != null) {
                            stv_MotorVehicle_carFrameNoPartyJ.setText(ocrvin);
                        }
                        if (ocrcarno != null) {
                            // Only a plate accepted by isCar is split: the first character goes to
                            // the province view and characters 1 to 6 go to the rest. For example,
                            // a seven-character plate gives 1 + 6 characters. substring(1, 7)
                            // throws if the plate is shorter than seven characters.
                            if (StringUtils.isCar(ocrcarno)) {
                                stv_MotorVehicle_carNoPartyJ.getProvinceFirstView().setText(ocrcarno.substring(0, 1));
                                stv_MotorVehicle_carNoPartyJ.getProvinceNextView().setText(ocrcarno.substring(1, 7));
                            }
                        }
                    }
                    // The imagetype 18 record is read with the keys "name" and "cardno", not the
                    // ocr-prefixed keys used for party J.
                    EntityBean yfJszBean = mApplication.getYfJszBean_new();
                    if (yfJszBean != null) {
                        String ocrname = yfJszBean.getString("name");
                        String ocrcardno = yfJszBean.getString("cardno");
                        if (ocrname != null) {
                            stv_notMotorVehicle_NamePartyY.setText(ocrname);
                        }
                        if (ocrcardno != null) {
                            stv_notMotorVehicle_IDPartyY.setText(ocrcardno);
                        }
                    }
                    // The imagetype 19 ocrvin goes into Y's car brand field, which testingCarNum
                    // and submit later send under the frameno key.
                    EntityBean yfXszBean = mApplication.getYfXszBean_new();
                    if (yfXszBean != null) {
                        String ocrvin = yfXszBean.getString("ocrvin");
                        if (ocrvin != null) {
                            stv_notMotorVehicle_carBrandY.setText(ocrvin);
                        }
                    }
                }
            }
        }
    };
    /**
     * accidentType and discription are not used here except to be passed unchanged to DisputeView
     * in submit's second bean.
     */
    private String accidentType;
    private String discription;

    /**
     * Only stores the arguments; no views exist until init. The cast requires the application
     * context to be a BaseApplication, otherwise a ClassCastException is thrown here.
     */
    public AccidentLoadingViewNew(Context context, String appCaseNo, String accidentType, String discription) {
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

    /**
     * Hides the framework title because the layout has its own title bar, whose text initView
     * sets.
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

    @Override
    public View getView() {
        return view;
    }

    /**
     * Order matters: regEvent needs the views from initView, since its null checks would otherwise
     * skip every listener. pictureRecognitionData comes last so that the handler finds the fields
     * it fills.
     */
    @Override
    public void init() {
        initView();
        regEvent(true);
        pictureRecognitionData();
    }

    /**
     * Inflates the layout and caches every module. The radio groups, province view and gain view
     * come from SetTextModule getters, and the labels are set through setTextModleParameter.
     */
    private void initView() {
        view = View.inflate(context, R.layout.view_accidentloadingnew, null);

        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        TextView tv_accidentloading_title = (TextView) view.findViewById(R.id.tv_title);
        tv_accidentloading_title.setText("事故上传");
        bt_accidentloading_new = (Button) view.findViewById(R.id.bt_accidentloading_new);
        //车辆信息布局
        stv_MotorVehicle_chooseCartypePartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_chooseCartypePartyJ);
       // This radio group belongs to the module, and onCheckedChanged compares checked ids against
       // the module's button ids.
       radioGroupMotorVehiclePartyJ = stv_MotorVehicle_chooseCartypePartyJ.getRadioGroup();
        stv_MotorVehicle_NamePartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_NamePartyJ);
        stv_MotorVehicle_NamePartyJ.setTextModleParameter("姓名:");
        //车牌号
        stv_MotorVehicle_carNoPartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_carNoPartyJ);
        motorVehicle_provinceFirstViewPartyJ = stv_MotorVehicle_carNoPartyJ.getProvinceFirstView();

        stv_MotorVehicle_carFrameNoPartyJ = (SetTextModule)view.findViewById(R.id.stv_MotorVehicle_carFrameNoPartyJ);
        stv_MotorVehicle_carFrameNoPartyJ.setTextModleParameter("车架号:");
        stv_MotorVehicle_PhonePartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_PhonePartyJ);
        stv_MotorVehicle_PhonePartyJ.setTextModleParameter("联系电话:");
        stv_MotorVehicle_IDPartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_IDPartyJ);
        stv_MotorVehicle_IDPartyJ.setTextModleParameter("驾驶证号:");
       stv_MotorVehicle_InsurancePartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_InsurancePartyJ);//保险
        gainTextViewPartyJ = stv_MotorVehicle_InsurancePartyJ.getGainTextView();

        stv_notMotorVehicle_chooseCartypePartyY = (SetTextModule) view.findViewById(R.id.stv_notMotorVehicle_chooseCartypePartyY);
        radioGroupnotMotorVehiclePartyY = stv_notMotorVehicle_chooseCartypePartyY.getRadioGroup();
        stv_notMotorVehicle_NamePartyY = (SetTextModule) view.findViewById(R.id.stv_notMotorVehicle_NamePartyY);
        stv_notMotorVehicle_NamePartyY.setTextModleParameter("姓名:");
        stv_notMotorVehicle_carBrandY = (SetTextModule) view.findViewById(R.id.stv_notMotorVehicle_carBrandY);
        stv_notMotorVehicle_carBrandY.setTextModleParameter("车辆品牌:");
        stv_notMotorVehicle_PhonePartyY = (SetTextModule) view.findViewById(R.id.stv_notMotorVehicle_PhonePartyY);
        stv_notMotorVehicle_PhonePartyY.setTextModleParameter("联系电话:");
        stv_notMotorVehicle_IDPartyY = (SetTextModule) view.findViewById(R.id.stv_notMotorVehicle_IDPartyY);
        stv_notMotorVehicle_IDPartyY.setTextModleParameter("身份证号:");
    }

    /**
     * When true, attaches this object to the back, next, province and gain views, both radio
     * groups and the framework message list. When false, it passes null to detach each one. The
     * null checks let it run even if initView did not.
     */
    private void regEvent(boolean b) {
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
        if (bt_accidentloading_new != null) {
            bt_accidentloading_new.setOnClickListener(b ? this : null);
        }
        if (motorVehicle_provinceFirstViewPartyJ != null) {
            motorVehicle_provinceFirstViewPartyJ.setOnClickListener(b ? this : null);
        }
        if (gainTextViewPartyJ != null) {
            gainTextViewPartyJ.setOnClickListener(b ? this : null);
        }
        if (radioGroupMotorVehiclePartyJ != null) {//甲方车辆radioGroup
            radioGroupMotorVehiclePartyJ.setOnCheckedChangeListener(b ? this : null);
        }
        if (radioGroupnotMotorVehiclePartyY != null) {//非机动车radioGroup
            radioGroupnotMotorVehiclePartyY.setOnCheckedChangeListener(b ? this : null);
        }
        if (b) {
            addILFMsgListener(this);
        } else {
            removeILFMsgListener(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        if (radioGroup == radioGroupMotorVehiclePartyJ) {//甲方车辆类型
            if(checkedId==stv_MotorVehicle_chooseCartypePartyJ.getRadioButtonOneId()){
                jfCarType = "1";
            }else if(checkedId==stv_MotorVehicle_chooseCartypePartyJ.getRadioButtonTwoId()){
                jfCarType = "2";
            }
        } else if (radioGroup == radioGroupnotMotorVehiclePartyY) {//乙方车辆类型
            if(checkedId==stv_notMotorVehicle_chooseCartypePartyY.getRadioButtonOneId()){
                yfCarType = "3";
            }else if(checkedId==stv_notMotorVehicle_chooseCartypePartyY.getRadioButtonTwoId()){
                yfCarType = "4";
            }else if(checkedId==stv_notMotorVehicle_chooseCartypePartyY.getRadioButtonThreeId()){
                yfCarType = "5";
            }

        }
    }


    @Override
    public void onClick(View view) {
        // Plate and frame strings are built on every click, before the dispatch. For example,
        // province text P with "ab12cd" gives carJ "PAB12CD", and the frame number is uppercased
        // too.
        String carjfirst = stv_MotorVehicle_carNoPartyJ.getProvinceText();
        String carJ = carjfirst+stv_MotorVehicle_carNoPartyJ.getProvinceNext().toUpperCase();
        String frameNoJ = stv_MotorVehicle_carFrameNoPartyJ.getTextModuleText().toUpperCase();
        
        // These two views are matched by their runtime ids from SetTextModule rather than by the
        // layout's switch constants.
        if (view.getId() == motorVehicle_provinceFirstViewPartyJ.getId()) {
            stv_MotorVehicle_carNoPartyJ.showPop();
        }
        if (view.getId() == gainTextViewPartyJ.getId()) {
            // Clearing first means a failed or non-"0" lookup leaves the field empty instead of
            // showing the previous number.
            stv_MotorVehicle_InsurancePartyJ.setGainText("");//获取保单号前先清空
            // The plate without its province is passed only for the emptiness check, while the
            // full uppercase plate is sent as casecarno.
            getBxNumber(stv_MotorVehicle_carNoPartyJ.getProvinceNext(), carJ, frameNoJ, stv_MotorVehicle_InsurancePartyJ.getGainEdittext());
        }
        switch (view.getId()) {
            case R.id.hn_btn_back:
                showHomeView();//显示回到首页框
                break;
            // Each failed check shows one toast and breaks out of the switch, so only the first
            // problem is reported.
            case R.id.bt_accidentloading_new:
                //下一步
                String phoneJ = stv_MotorVehicle_PhonePartyJ.getTextModuleText();
                String IDCardJ = stv_MotorVehicle_IDPartyJ.getTextModuleText();
                String phoneY = stv_notMotorVehicle_PhonePartyY.getTextModuleText();
                String IDCardY = stv_notMotorVehicle_IDPartyY.getTextModuleText();
                // Captured here and read later by testingCarNum, possibly after the manual-check
                // dialog has been shown.
                temporaryJ = stv_MotorVehicle_carNoPartyJ.isChecked();//是否临牌
                String provinceJ = stv_MotorVehicle_carNoPartyJ.getProvinceText();//获取车辆牌照第一个文字
                // Returns true only when the required fields are non-empty; otherwise it has
                // already shown its own toast.
                if (ifEdittextNull()) {
                    if (!StringUtils.isCar(carJ)) {//匹配车牌号
                        UiUtil.showToast(context, "甲方车牌号错误");
                        break;
                    }
                    // A plate whose province is 豫 and which is not temporary skips the isCarvin
                    // frame check. Any other plate must pass isCarvin, or control falls through to
                    // the frame error toast after this block.
                    if ((provinceJ.equals("豫") && !temporaryJ) || CommontUtils.isCarvin(frameNoJ)) {// 车架号验证
                        if (!StringUtils.isPhone(phoneJ)) {
                            UiUtil.showToast(context, "甲方联系电话错误");
                            break;
                        }
                        // A ParseException from IDCardValidate is only printed, so validation
                        // carries on as if the number had passed.
                        try {
                            if (!CheckCard.IDCardValidate(IDCardJ)) {//身份证验证
                                UiUtil.showToast(context, "甲方驾驶证号错误");
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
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
                        // The two parties may not share a phone number or an ID number.
                        if (phoneY.equals(phoneJ)) {
                            UiUtil.showToast(context, "事故双方联系电话相同");
                            break;
                        }
                        if (IDCardJ.equals(IDCardY)) {
                            UiUtil.showToast(context, "事故双方驾驶证号相同");
                            break;
                        }
                        //本省非临牌直接校验，否则展示人工核实弹出框
                        if (provinceJ.equals("豫") && !temporaryJ) {
                            testingCarNum();
                            break;
                        }
                        showDialog("请人工核实临牌或省外车辆的证件信息真伪");
                        break;
                    }
                    UiUtil.showToast(context, "甲方车架号错误");
                }
                break;
        }
    }

    /*
    **人工核实弹出框
     */
    private void showDialog(String content) {
        // The first button's listener is empty, so choosing it does not continue. Only the second
        // button calls testingCarNum.
        UiUtils.showDialog(context, R.mipmap.warn, null, content, "人工核实", "认可提交", new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                 }
                            }
                , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                testingCarNum();
                            }
                        });
    }

    /*
    *校验车辆信息
     */
    private void testingCarNum() {
        try {
            // The progress dialog shown here is dismissed in every callback below.
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            // The request holds appcaseno and a casecarlist array. Party "0" marks Y and "1" marks
            // J, and the image keys are sent as empty strings.
            EntityBean bean = new EntityBean();
            bean.set("appcaseno", appCaseNo);//流水号
            EntityBean yfBean = new EntityBean();

            yfBean.set("carownname", stv_notMotorVehicle_NamePartyY.getTextModuleText());
            yfBean.set("carownphone", stv_notMotorVehicle_PhonePartyY.getTextModuleText());
            // Y's ID text is sent under both driverlicence and cardno, and Y's car brand text is
            // sent as frameno.
            yfBean.set("driverlicence", stv_notMotorVehicle_IDPartyY.getTextModuleText());
            yfBean.set("cartype", yfCarType);
            yfBean.set("frameno", stv_notMotorVehicle_carBrandY.getTextModuleText());
            yfBean.set("cardno", stv_notMotorVehicle_IDPartyY.getTextModuleText());
            yfBean.set("drivernoimg", "");
            yfBean.set("drivingnoimg", "");
            yfBean.set("party", "0");//表示乙方

            EntityBean jfBean = new EntityBean();
            jfBean.set("carownname", stv_MotorVehicle_NamePartyJ.getTextModuleText());
            jfBean.set("carownphone", stv_MotorVehicle_PhonePartyJ.getTextModuleText());
            jfBean.set("casecarno", stv_MotorVehicle_carNoPartyJ.getCarNo());
            jfBean.set("cartype", jfCarType);
            jfBean.set("frameno", stv_MotorVehicle_carFrameNoPartyJ.getTextModuleText());
            jfBean.set("cardno", stv_MotorVehicle_IDPartyJ.getTextModuleText());
            jfBean.set("trafficinsno", stv_MotorVehicle_InsurancePartyJ.getGainText());
            jfBean.set("drivernoimg", "");
            jfBean.set("drivingnoimg", "");
            // The boolean is sent as the string "1" or "0".
            if (temporaryJ == true) {
                jfBean.set("temporary", "1");
            } else {
                jfBean.set("temporary", "0");
            }
            jfBean.set("driverlicence", stv_MotorVehicle_IDPartyJ.getTextModuleText());
            //party  标识字段，如果是1为甲方，如果是0为乙方
            jfBean.set("party", "1");//表示甲方

            // Y comes first and J second; the party key, not the position, tells them apart.
            EntityBean[] casecarlist = {yfBean, jfBean};
            bean.set("casecarlist", casecarlist);

            // On success, restate "1" moves on to submit, and any other value shows the server's
            // redes text in a single-button dialog. On error, a network toast is shown.
            LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
                    "kckphnapprest/jjappcheckcbxx", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                        @Override
                        public void onSuccess(String key, String service, Object result) {
                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            // The result is cast to EntityBean, so a response of any other type
                            // throws inside this callback.
                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            if ("1".equals(restate)) {
                                submit();
                            } else {
                                showsingle(context, redes);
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
                            // onFinished dismisses again; the isShowing check makes a second
                            // dismiss a no-op.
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
     * Shows the server message with one confirm button, whose listener does nothing more.
     */
    private void showsingle(Context context, String redes) {
        UiUtils.showSingleDialog(context, R.mipmap.a_32, redes, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /*
    * 整合数据进入页面
    * */
    private void submit() {
        // hisBean carries J's data and myBean carries Y's data plus accidentType, discription and
        // appCaseNo. Here the IDs use the key casecarId, unlike cardno in testingCarNum. The array
        // order is J then Y, the reverse of testingCarNum, and it goes to DisputeView with 3
        // before that view is shown as a new form.
        EntityBean hisBean = new EntityBean();
        hisBean.set("carType", jfCarType);
        hisBean.set("carownname", stv_MotorVehicle_NamePartyJ.getTextModuleText());
        hisBean.set("casecarno", stv_MotorVehicle_carNoPartyJ.getCarNo());
        hisBean.set("carownphone", stv_MotorVehicle_PhonePartyJ.getTextModuleText());
        hisBean.set("casecarId", stv_MotorVehicle_IDPartyJ.getTextModuleText());
        hisBean.set("frameno", stv_MotorVehicle_carFrameNoPartyJ.getTextModuleText());
        hisBean.set("trafficinsno", stv_MotorVehicle_InsurancePartyJ.getGainText());
        EntityBean myBean = new EntityBean();
        myBean.set("carownname", stv_notMotorVehicle_NamePartyY.getTextModuleText());
        myBean.set("casecarId", stv_notMotorVehicle_IDPartyY.getTextModuleText());
        myBean.set("carownphone", stv_notMotorVehicle_PhonePartyY.getTextModuleText());
        myBean.set("accidentType", accidentType);
        myBean.set("discription", discription);
        myBean.set("appCaseNo", appCaseNo);
        myBean.set("carType", yfCarType);
        myBean.set("frameno", stv_notMotorVehicle_carBrandY.getTextModuleText());
        EntityBean[] disputeBean = {hisBean, myBean};
        DisputeView disputeview = new DisputeView(context, disputeBean,3);
        FrameworkManager.getInstance().showNewForm(context, disputeview);
    }

    /**
     * 上传信息是否为空
     */
    private boolean ifEdittextNull() {
         // The success condition covers nine fields, but not J's phone. An empty J phone passes
         // here and is then caught by the isPhone check in onClick.
         boolean result = false;
        String et_accidentloadingpic1_newcontent = stv_MotorVehicle_NamePartyJ.getTextModuleText();//姓名
        String et_accidentloadingpic2_newcontent = stv_MotorVehicle_carNoPartyJ.getProvinceNext();//车牌号
        String et_accidentloadingpic3_newcontent = stv_MotorVehicle_PhonePartyJ.getTextModuleText();//驾驶电话
        String et_accidentloadingpic5_newcontent = stv_notMotorVehicle_NamePartyY.getTextModuleText();// 乙方名字
        String et_accidentloadingpictwo_newcontent = stv_notMotorVehicle_IDPartyY.getTextModuleText();//乙方身份证号
        String et_accidentcarnum1_newcontent = stv_MotorVehicle_carFrameNoPartyJ.getTextModuleText();
        String et_accidentcarnum2_newcontent = stv_notMotorVehicle_carBrandY.getTextModuleText();
        String et_accdentidcardhe_newcontent = stv_MotorVehicle_IDPartyJ.getTextModuleText();//甲方驾驶证号
        String et_accdentidcardme_newcontent = stv_notMotorVehicle_IDPartyY.getTextModuleText();//乙方身份证号

        // All listed values must be non-empty. Otherwise the else chain toasts only the first
        // empty one in this order: J type, name, plate, frame, phone, licence, then Y type, name,
        // brand and ID fields.
        if (!TextUtils.isEmpty(et_accidentloadingpic1_newcontent) && !TextUtils.isEmpty(et_accidentloadingpic2_newcontent)
                && !TextUtils.isEmpty(jfCarType) && !TextUtils.isEmpty(yfCarType)
                && !TextUtils.isEmpty(et_accidentloadingpic5_newcontent) && !TextUtils.isEmpty(et_accdentidcardhe_newcontent)
                && !TextUtils.isEmpty(et_accdentidcardme_newcontent)
                && !TextUtils.isEmpty(et_accidentcarnum1_newcontent) && !TextUtils.isEmpty(et_accidentcarnum2_newcontent)
                && !TextUtils.isEmpty(et_accidentloadingpictwo_newcontent)) {
            result = true;
        } else {
            if(TextUtils.isEmpty(jfCarType)){
                UiUtil.showToast(context, "请甲方选择车辆类型");
            }else if(TextUtils.isEmpty(et_accidentloadingpic1_newcontent)){
                UiUtil.showToast(context, "甲方姓名为空");
            }else if(TextUtils.isEmpty(et_accidentloadingpic2_newcontent)){
                UiUtil.showToast(context, "甲方车牌号为空");
            }else if(TextUtils.isEmpty(et_accidentcarnum1_newcontent)){
                UiUtil.showToast(context, "甲方车架号为空");
            }else if(TextUtils.isEmpty(et_accidentloadingpic3_newcontent)) {
                UiUtil.showToast(context, "甲方联系电话为空");
            }else if(TextUtils.isEmpty(et_accdentidcardhe_newcontent)){
                UiUtil.showToast(context, "甲方驾驶证号为空");
            }else if(TextUtils.isEmpty(yfCarType)){
                UiUtil.showToast(context, "请乙方选择车辆类型");
            }else if(TextUtils.isEmpty(et_accidentloadingpic5_newcontent)){
                UiUtil.showToast(context, "乙方姓名为空");
            }else if(TextUtils.isEmpty(et_accidentcarnum2_newcontent)){
                UiUtil.showToast(context, "乙方车辆品牌为空");
            }else if(TextUtils.isEmpty(et_accidentloadingpictwo_newcontent)){
                UiUtil.showToast(context, "乙方联系电话为空");
            }else if(TextUtils.isEmpty(et_accdentidcardme_newcontent)){
                UiUtil.showToast(context, "乙方身份证号为空");
            }
        }
        return result;
    }

    @Override
    public Object onLFMsg(int msg, Object... args) {
        // Framework message -10 opens the return-home dialog. Every message returns false.
        if (msg == -10) {
            showHomeView();
        }
        return false;
    }


    @Override
    public void OnDestroy() {
        super.OnDestroy();
        view = null;
        myHandler = null;
        regEvent(false);
        closeForm();
    }

    /*
    回到首页弹出框
     */
    private void showHomeView() {
        // "返回" only closes the prompt. "确认" closes all forms, runs OnDestroy on this view and
        // shows a new HomePageView.
        UiUtils.showDialog(context, null, null, "是否放弃输入，结束本次快处并返回首页", "返回", "确认",
                new View.OnClickListener() {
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
    /*
    * 获取保险信息
    * */
    private void getBxNumber(String car ,String carno, String framno,  final EditText policyNoEdit) {
        // The plate tail is checked first, then the frame number, with one toast for the first one
        // missing. Otherwise the request sends userflag from getKckpName, the token, the full
        // plate, appcaseno, an empty policyno and the uppercase frame number.
        try {
            if (TextUtils.isEmpty(car)) {
                UiUtil.showToast(context, "请填写车牌号");
            } else {
                if (TextUtils.isEmpty(framno)) {
                    UiUtil.showToast(context, "请填写车架号");
                } else {
                    processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
                    EntityBean bean = new EntityBean();
                    bean.set("userflag", mApplication.getKckpName());
                    bean.set("token", mApplication.getToken());
                    bean.set("casecarno", carno);
                    bean.set("appcaseno", appCaseNo);
                    bean.set("policyno", "");
                    bean.set("frameno", framno.toUpperCase());
                    LoadDataManager4.getInstance(context).
                            callService(null, mApplication.getServerUrl(),
                                    "kckphnapprest/jjappkckpSearchCpsNum",
                                    bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                                        @Override
                                        public void onSuccess(String key, String service, Object result) {
                                            if (processDialog != null && processDialog.isShowing()) {
                                                processDialog.dismiss();
                                            }
                                            EntityBean bean = (EntityBean) result;
                                            String restate = bean.getString("restate");
                                            // With restate "1", only a data isVaild value of "0"
                                            // fills the EditText with trafficinsno at text size
                                            // 12. Any other value leaves the field as cleared in
                                            // onClick, and a failed restate shows redes.
                                            if ("1".equals(restate)) {
                                                EntityBean data = bean.getBean("data");
                                                String isValid = data.getString("isVaild");
                                                if ("0".equals(isValid)) {
                                                    String trafficinsno = data.getString("trafficinsno");
                                                    policyNoEdit.setTextSize(12);
                                                    policyNoEdit.setText(trafficinsno);
                                                }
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
 图片识别
 * */
    private void pictureRecognitionData() {
        // userflag is read from the login info's userinfo bean, unlike getBxNumber, which uses
        // getKckpName. Any exception while building the request is only printed.
        try {
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            EntityBean bean = new EntityBean();
            EntityBean logininfo = mApplication.getLoginInfo();
            String userName = logininfo.getBean("userinfo").getString("userflag");
            bean.set("appcaseno", appCaseNo);//流水号
            bean.set("userflag", userName);
            bean.set("token", mApplication.getToken());
            LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/jjappgetOCRdata", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                @Override
                public void onSuccess(String key, String service, Object result) {
                    if (processDialog != null && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    String redes = bean.getString("redes");
                    imageaddress = bean.getString("imageaddress");
                    EntityBean[] cardata = bean.getBeans("data");
                    // Each record is stored on the application by imagetype: 6, 7, 18 or 19. Other
                    // types are ignored, and a later record of the same type overwrites an earlier
                    // one.
                    if ("1".equals(restate)) {
                        if (cardata != null) {
                            for (EntityBean element : cardata) {
                                String imagetype = element.getString("imagetype");
                                if ("6".equals(imagetype)) {
                                    mApplication.setJfJszBean_new(element);
                                }else if ("7".equals(imagetype)) {
                                    mApplication.setJfXszBean_new(element);
                                }else if("18".equals(imagetype)) {
                                    mApplication.setYfJszBean_new(element);
                                }else if("19".equals(imagetype)) {
                                    mApplication.setYfXszBean_new(element);
                                }
                            }
                        }
                        // Message 3 is sent even when data is null, so the handler may fill fields
                        // from beans that an earlier request stored on the application.
                        if (myHandler != null) {
                            myHandler.sendEmptyMessage(3);
                        }
                    } else {
                        // A restate other than "1" shows only the server's redes text and leaves
                        // the fields unfilled.
                        UiUtil.showToast(context, redes);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
