/*
 * Builds and runs the accident-upload form for one car (party A) or two cars (parties A and B),
 * then sends the collected case to the server. init inflates the layout chosen by carNumber,
 * attaches listeners and asks the server for earlier recognition results. Those results are stored
 * on the BaseApplication object and copied into the widgets through myHandler. Licence photos go
 * out to HeNanSurfaceViewCameraActivity, come back through activityReturnBitmap, are uploaded for
 * recognition and refill the fields the same way. On submit, onClick reads every widget into the
 * string fields and validates them, then posts a one-car case that leads to InsuranceCaseView or a
 * two-car case that leads to DisputeView.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import quarador.phone.com.bjjt_jyb.Activity.HeNanSurfaceViewCameraActivity;
import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.Constant.URLConstant;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.CheckCard;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;
import quarador.phone.com.bjjt_jyb.widget.SetTextModule;

/**
 * 事故上传的视图
 * <p/>
 * 河南版本
 */
public class AccidentLoadingView extends LFView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ILFMsgListener, MainActivity.OnActivityReturnBitmap {
    private Button bt_accidentloading;// 下一步
    private LinearLayout hn_btn_back;  //返回按钮
    /**
     * Hosting context. The camera launch and the bitmap-result hookup only happen when it is a
     * MainActivity; with any other context those steps are skipped without a message.
     */
    private Context context = null;
    private View view = null;
    //1: 加载识别数据后填充事故时间地点及车辆信息; 2: 拍照识别后填充车辆信息
    private Handler myHandler = new Handler() {
        // The Handler is created with the no-argument constructor, so it is bound to the looper of
        // the thread that built this view, and network callbacks post here to touch widgets.
        // Message 1 comes after the initial recognition load and fills time, place and party data.
        // Message 2 comes after a single photo is recognized and refills only party data, so a
        // time or place the user already edited is left alone. The view check makes messages that
        // arrive after OnDestroy do nothing.
        @Override
        public void handleMessage(Message msg) {
            if (view != null) {
                if (msg.what == 1) {
                    // Only carNumber 1 and 2 are handled; any other value matches no case and
                    // nothing is filled.
                    switch (carNumber) {
                        case 1:
                            setRecognition();
                            setRecognitionJ();
                            break;
                        case 2:
                            setRecognition();
                            setRecognitionJ();
                            setRecognitionY();
                            break;
                    }
                }
                if (msg.what == 2) {
                    switch (carNumber) {
                        case 1:
                            setRecognitionJ();
                            break;
                        case 2:
                            setRecognitionJ();
                            setRecognitionY();
                            break;
                    }
                }
            }
        }
    };
    /**
     * One dialog field is shared by every request in this view. Each request overwrites it when it
     * starts, and each callback dismisses whatever dialog the field holds at that moment.
     */
    private Dialog processDialog;
    private TextView tv_accidentSingleTime;//事故时间
    private TextView tv_accidentSinglePlace;//事故地点
    /**
     * Shown in place of tv_accidentSinglePlace when the user type is "9", so those users type the
     * place as free text instead of getting it from recognition.
     */
    private EditText et_accidentSingle;//非自走式为事故地点
    private LinearLayout ll_accidentTime;//事故时间上一层布局
    /**
     * Application-wide holder for the token, server URL, location, login info and the four
     * recognition beans. Values stored on it outlive this view.
     */
    private BaseApplication mApplication;

    //基本信息
    private SetTextModule stv_MotorVehicle_chooseCartypePartyJ, stv_MotorVehicle_carNoPartyJ, stv_MotorVehicle_PhonePartyJ, stv_MotorVehicle_NamePartyJ, stv_MotorVehicle_carFrameNoPartyJ, stv_MotorVehicle_IDPartyJ, stv_MotorVehicle_InsurancePartyJ;
    private RadioGroup radioGroupMotorVehiclePartyJ;//甲方
    private TextView motorVehicle_provinceFirstViewPartyJ;//甲方车牌省
    /**
     * Stays null until a radio button is checked. onCheckedChanged sets "1" or "2", and
     * ifEdittextNullJ blocks submission while it is empty.
     */
    private String jfCarType;//机动车类型
    private String nameJ;//姓名
    /**
     * Province character of party A's plate, read from the plate widget. inProvinceJ and
     * verifyInformationJ compare it with "豫", the Henan abbreviation.
     */
    private String firstCarNumJ;//省
    /**
     * Plate text after the province character. It is only used for empty checks and as the
     * presence test before the policy lookup.
     */
    private String secendCarNumJ;//车牌号
    /**
     * Full plate as the widget's getCarNo returns it. This is the value validated, compared with
     * party B and sent to the server.
     */
    private String carNumJ;//车牌号
    private String carVINJ;//车架号
    private String phoneJ;//联系电话
    private String idCardJ;//驾驶证号
    private String insuranceJ;//保单号
    private TextView gainTextViewPartyJ;//甲方保单号
    /**
     * Row that wraps the temporary-plate checkbox. Tapping the row toggles the box, and a checked
     * box is sent as temporary "1".
     */
    private LinearLayout checkecLinearJ;//甲方临牌
    private CheckBox checkboxJ;//甲方临牌
    /**
     * Camera buttons next to party A's name and frame-number fields. They open the licence camera
     * with request codes 1 and 2.
     */
    private ImageView iv_jName, iv_jFrame;

    /**
     * Party B widgets are only assigned in initTwoCar. In the single-car layout they stay null,
     * which is why regEvent checks each listener target for null.
     */
    private SetTextModule stv_MotorVehicle_chooseCartypePartyY, stv_MotorVehicle_carNoPartyY, stv_MotorVehicle_PhonePartyY, stv_MotorVehicle_NamePartyY, stv_MotorVehicle_carFrameNoPartyY, stv_MotorVehicle_IDPartyY, stv_MotorVehicle_InsurancePartyY;
    private RadioGroup radioGroupMotorVehiclePartyY;//乙方
    private TextView motorVehicle_provinceFirstViewPartyY;//乙方车牌省
    private String yfCarType;//乙方机动车类型
    private String nameY;//姓名
    private String firstCarNumY;//省
    private String secendCarNumY;//车牌号
    private String carNumY;//车牌号
    private String carVINY;//车架号
    private String phoneY;//联系电话
    private String idCardY;//驾驶证号
    private String insuranceY;//保单号
    private TextView gainTextViewPartyY;//乙方保单号
    private LinearLayout checkecLinearY;//乙方临牌
    private CheckBox checkboxY;//乙方临牌
    private ImageView iv_yName, iv_yFrame;

    /**
     * Accident time and place are copied from the widgets on every click. They feed both submit
     * payloads and the dispute form.
     */
    private String accidentTime;//事故时间
    private String accidentPlace;//事故地点
    private String appCaseNo;//案件编号
    /**
     * accidentType and discription are only set by the five-argument constructor when the car
     * count is not 1. Otherwise they stay null.
     */
    private String accidentType;//事故类型
    private String discription;//事故描述
    /**
     * Read from the application in initCar. The value "9" switches the place input to free text
     * and makes the two-car submission send disposetype "3".
     */
    private String kckpUserType;//根据登陆者类型判断用户的权限不同

    /**
     * Filled only by submitAccidentCase with the single car bean, then handed to InsuranceCaseView
     * by showNext.
     */
    private EntityBean[] casecarlist;
    /**
     * Temporary-plate flags, copied from the plate widgets' checkboxes on each click. A true flag
     * makes the plate fail the local-plate test.
     */
    private boolean temporaryJ, temporaryY;
    /**
     * Number of cars in the case. It is fixed in the constructor and selects the layout, the
     * validation chain and the submit path.
     */
    private int carNumber = 1;

    /**
     * File path that the camera activity returns in the "image" extra. uploadImgInfo decodes it
     * into a bitmap.
     */
    private String bImage;

    /**
     * Both values come from the jjappgetOCRdata response. casehaptime is shown as the default
     * accident time and is also the bound that verifyInformationJ checks the chosen time against.
     */
    private String imageaddress;
    private String casehaptime;

    /**
     * Single-car shortcut: a count of 1 with no accident type or description.
     */
    public AccidentLoadingView(Context context, String appCaseNo) {
        this(context, appCaseNo, null, null, 1);
    }

    /**
     * gainAccidentCarNumber must not be null, because comparing it with 1 unboxes it. A count of 1
     * leaves accidentType and discription null; any other value is stored as carNumber, but only 1
     * and 2 pick a layout in initView.
     */
    public AccidentLoadingView(Context context, String appCaseNo, String accidentType, String discription, Integer gainAccidentCarNumber) {
        super(context);
        this.context = context;
        mApplication = (BaseApplication) context.getApplicationContext();
        this.appCaseNo = appCaseNo;
        if (gainAccidentCarNumber == 1) {
            carNumber = 1;
        } else {
            this.accidentType = accidentType;
            this.discription = discription;
            carNumber = gainAccidentCarNumber;
        }
    }

    /**
     * Empty overrides; this form does no timed or explicit refresh.
     */
    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        // The framework title is turned off because initCar writes its own title into the layout's
        // tv_title.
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
        // Registering here lets camera results reach activityReturnBitmap. The order matters:
        // widgets must exist before regEvent attaches listeners and before the recognition
        // response tries to fill them.
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
        initView();
        regEvent(true);
        pictureRecognitionData();

    }


    /**
     * 初始化view
     */
    private void initView() {
        // Each car count inflates its own layout. Both layouts must contain the ids that initCar
        // looks up.
        switch (carNumber) {
            case 1:
                view = View.inflate(context, R.layout.view_accidentloadingsingle, null);
                initOneCar();
                break;
            case 2:
                view = View.inflate(context, R.layout.view_accidentloading, null);
                initTwoCar();
                break;
        }

        // When the build's TEST constant is "true", demo values are filled into the driver fields
        // so the form can be submitted without typing.
        if (URLConstant.TEST.equals("true")) {
            switch (carNumber) {
                case 1:
                    simulateJ();
                    break;
                case 2:
                    simulateJ();
                    simulateY();
                    break;
            }
        }

    }

    /**
     * 初始化车辆基本信息
     */
    private void initCar() {
        //获取控件
        bt_accidentloading = (Button) view.findViewById(R.id.bt_accidentloading);
        // Binds the widgets that both layouts share: party A's fields, the submit and back
        // controls, and the time and place inputs. Each lookup depends on the inflated layout
        // containing that id; a missing id gives null and a crash on the next call.
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        ((TextView) view.findViewById(R.id.tv_title)).setText("事故上传");
        //甲方
        stv_MotorVehicle_chooseCartypePartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_chooseCartypePartyJ);
        // Car-type choice lives inside the composite widget. Its change listener is attached later
        // in regEvent.
        radioGroupMotorVehiclePartyJ = stv_MotorVehicle_chooseCartypePartyJ.getRadioGroup();
        stv_MotorVehicle_NamePartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_NamePartyJ);
        // Fields set up with setTextModleParameter6 are read back with getGainText6, and the
        // others with getTextModuleText. getInfomationCar keeps these pairs matched.
        stv_MotorVehicle_NamePartyJ.setTextModleParameter6("姓名:");
        iv_jName = stv_MotorVehicle_NamePartyJ.getImageView();
        stv_MotorVehicle_carNoPartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_carNoPartyJ);
        // The plate widget exposes three parts: the tappable province view, the row around the
        // temporary checkbox, and the checkbox itself.
        motorVehicle_provinceFirstViewPartyJ = stv_MotorVehicle_carNoPartyJ.getProvinceFirstView();
        checkecLinearJ = stv_MotorVehicle_carNoPartyJ.getCheckecLinear();
        checkboxJ = stv_MotorVehicle_carNoPartyJ.getCheckbox();
        stv_MotorVehicle_carFrameNoPartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_carFrameNoPartyJ);
        stv_MotorVehicle_carFrameNoPartyJ.setTextModleParameter6("车架号:");
        iv_jFrame = stv_MotorVehicle_carFrameNoPartyJ.getImageView();
        stv_MotorVehicle_PhonePartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_PhonePartyJ);
        stv_MotorVehicle_PhonePartyJ.setTextModleParameter("联系电话:");
        stv_MotorVehicle_IDPartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_IDPartyJ);
        stv_MotorVehicle_IDPartyJ.setTextModleParameter("驾驶证号:");
        stv_MotorVehicle_InsurancePartyJ = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_InsurancePartyJ);
        // Tapping this text view in the insurance widget starts the policy-number lookup for party
        // A.
        gainTextViewPartyJ = stv_MotorVehicle_InsurancePartyJ.getGainTextView();

        et_accidentSingle = (EditText) view.findViewById(R.id.et_accidentSingle);
        tv_accidentSinglePlace = (TextView) view.findViewById(R.id.tv_accidentSinglePlace);
        tv_accidentSingleTime = (TextView) view.findViewById(R.id.tv_accidentSingleTime);
        ll_accidentTime = (LinearLayout) view.findViewById(R.id.ll_accidentTime);
        ll_accidentTime.setOnClickListener(this);
        // The user type is read once per init. getInfomationCar and setRecognition branch on the
        // same value, so the place widget that is read and written is always the one made visible
        // here.
        kckpUserType = mApplication.getKckpUserType();
        if (kckpUserType != null && "9".equals(kckpUserType)) {
            tv_accidentSinglePlace.setVisibility(View.GONE);
            et_accidentSingle.setVisibility(View.VISIBLE);
        } else {
            et_accidentSingle.setVisibility(View.GONE);
            tv_accidentSinglePlace.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 初始化单车信息
     */
    private void initOneCar() {
        // A single car needs only the shared widgets.
        initCar();

    }

    /**
     * 初始化双车的view
     */
    private void initTwoCar() {
        // Shared widgets first, then party B's copies, whose ids exist only in the two-car layout.
        initCar();
        stv_MotorVehicle_chooseCartypePartyY = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_chooseCartypePartyY);
        radioGroupMotorVehiclePartyY = stv_MotorVehicle_chooseCartypePartyY.getRadioGroup();
        stv_MotorVehicle_NamePartyY = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_NamePartyY);
        stv_MotorVehicle_NamePartyY.setTextModleParameter6("姓名:");
        iv_yName = stv_MotorVehicle_NamePartyY.getImageView();
        stv_MotorVehicle_carNoPartyY = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_carNoPartyY);
        motorVehicle_provinceFirstViewPartyY = stv_MotorVehicle_carNoPartyY.getProvinceFirstView();
        checkecLinearY = stv_MotorVehicle_carNoPartyY.getCheckecLinear();
        checkboxY = stv_MotorVehicle_carNoPartyY.getCheckbox();
        stv_MotorVehicle_carFrameNoPartyY = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_carFrameNoPartyY);
        stv_MotorVehicle_carFrameNoPartyY.setTextModleParameter6("车架号:");
        iv_yFrame = stv_MotorVehicle_carFrameNoPartyY.getImageView();
        stv_MotorVehicle_PhonePartyY = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_PhonePartyY);
        stv_MotorVehicle_PhonePartyY.setTextModleParameter("联系电话:");
        stv_MotorVehicle_IDPartyY = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_IDPartyY);
        stv_MotorVehicle_IDPartyY.setTextModleParameter("驾驶证号:");
        stv_MotorVehicle_InsurancePartyY = (SetTextModule) view.findViewById(R.id.stv_MotorVehicle_InsurancePartyY);
        gainTextViewPartyY = stv_MotorVehicle_InsurancePartyY.getGainTextView();
    }


    /**
     * 注册事件
     *
     * @param b
     */
    private void regEvent(boolean b) {
        // Passing true attaches this object as the listener on every widget that exists; passing
        // false detaches with null. The null checks let one method serve both layouts. init calls
        // it with true and OnDestroy with false.
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
        if (bt_accidentloading != null) {
            bt_accidentloading.setOnClickListener(b ? this : null);
        }
        if (motorVehicle_provinceFirstViewPartyJ != null) {
            motorVehicle_provinceFirstViewPartyJ.setOnClickListener(b ? this : null);
        }
        if (gainTextViewPartyJ != null) {
            gainTextViewPartyJ.setOnClickListener(b ? this : null);
        }
        if (radioGroupMotorVehiclePartyJ != null) {
            radioGroupMotorVehiclePartyJ.setOnCheckedChangeListener(b ? this : null);
        }
        if (motorVehicle_provinceFirstViewPartyY != null) {
            motorVehicle_provinceFirstViewPartyY.setOnClickListener(b ? this : null);
        }
        if (checkecLinearJ != null) {
            checkecLinearJ.setOnClickListener(b ? this : null);
        }
        if (checkecLinearY != null) {
            checkecLinearY.setOnClickListener(b ? this : null);
        }
        if (radioGroupMotorVehiclePartyY != null) {
            radioGroupMotorVehiclePartyY.setOnCheckedChangeListener(b ? this : null);
        }
        if (gainTextViewPartyY != null) {
            gainTextViewPartyY.setOnClickListener(b ? this : null);
        }
        if (ll_accidentTime != null) {
            ll_accidentTime.setOnClickListener(b ? this : null);
        }
        if (iv_jName != null) {
            iv_jName.setOnClickListener(b ? this : null);
        }
        if (iv_jFrame != null) {
            iv_jFrame.setOnClickListener(b ? this : null);
        }
        if (iv_yName != null) {
            iv_yName.setOnClickListener(b ? this : null);
        }
        if (iv_yFrame != null) {
            iv_yFrame.setOnClickListener(b ? this : null);
        }
        // The framework message listener is what delivers onLFMsg.
        if (b) {
            addILFMsgListener(this);
        } else {
            removeILFMsgListener(this);
        }

    }


    /**
     * Radiogroup点击事件
     *
     * @param radioGroup
     * @param checkedId
     */

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Groups are told apart by identity. The first button maps to "1" and the second to "2"; a
        // checked id that matches neither leaves the earlier value unchanged.
        if (radioGroup == radioGroupMotorVehiclePartyJ) {
            if (checkedId == stv_MotorVehicle_chooseCartypePartyJ.getRadioButtonOneId()) {
                jfCarType = "1";
            } else if (checkedId == stv_MotorVehicle_chooseCartypePartyJ.getRadioButtonTwoId()) {
                jfCarType = "2";
            }

        } else if (radioGroup == radioGroupMotorVehiclePartyY) {
            if (checkedId == stv_MotorVehicle_chooseCartypePartyY.getRadioButtonOneId()) {
                yfCarType = "1";
            } else if (checkedId == stv_MotorVehicle_chooseCartypePartyY.getRadioButtonTwoId()) {
                yfCarType = "2";
            }


        }

    }

    /**
     * 获取甲方基本信息及事故时间、地点
     */
    private void getInfomationCar() {
        //甲方
        nameJ = stv_MotorVehicle_NamePartyJ.getGainText6();
        // Copies party A's fields, the accident place and the accident time into the string
        // fields, so validation and submission work on what is on screen at the moment of the
        // click. The frame number and licence number are upper-cased, so "wbak..." becomes
        // "WBAK...". This depends on both getters returning non-null text.
        firstCarNumJ = stv_MotorVehicle_carNoPartyJ.getProvinceText();
        secendCarNumJ = stv_MotorVehicle_carNoPartyJ.getProvinceNext();
        carNumJ = stv_MotorVehicle_carNoPartyJ.getCarNo();
        temporaryJ = stv_MotorVehicle_carNoPartyJ.isChecked();
        carVINJ = stv_MotorVehicle_carFrameNoPartyJ.getGainText6().toUpperCase();
        phoneJ = stv_MotorVehicle_PhonePartyJ.getTextModuleText();
        idCardJ = stv_MotorVehicle_IDPartyJ.getTextModuleText().toUpperCase();
        insuranceJ = stv_MotorVehicle_InsurancePartyJ.getGainText();
        // Reads the place from whichever widget initCar made visible.
        if (kckpUserType != null && "9".equals(kckpUserType)) {
            accidentPlace = et_accidentSingle.getText().toString().trim();
        } else {
            accidentPlace = tv_accidentSinglePlace.getText().toString().trim();
        }
        // Holds either the picker's "yyyy-MM-dd HH:mm:ss" output or the server-supplied
        // casehaptime.
        accidentTime = tv_accidentSingleTime.getText().toString().trim();
    }

    /**
     * 获取一辆车的信息
     */
    private void getInfomationOneCar() {
        // One car: only the shared snapshot is needed.
        getInfomationCar();

    }

    /**
     * 获取两辆车的信息
     */
    private void getInfomationTwoCar() {
        // Two cars: the shared snapshot, then party B with the same upper-casing rules.
        getInfomationCar();
        //乙方
        nameY = stv_MotorVehicle_NamePartyY.getGainText6();
        firstCarNumY = stv_MotorVehicle_carNoPartyY.getProvinceText();
        secendCarNumY = stv_MotorVehicle_carNoPartyY.getProvinceNext();
        carNumY = stv_MotorVehicle_carNoPartyY.getCarNo();
        temporaryY = stv_MotorVehicle_carNoPartyY.isChecked();
        carVINY = stv_MotorVehicle_carFrameNoPartyY.getGainText6().toUpperCase();
        phoneY = stv_MotorVehicle_PhonePartyY.getTextModuleText();
        idCardY = stv_MotorVehicle_IDPartyY.getTextModuleText().toUpperCase();
        insuranceY = stv_MotorVehicle_InsurancePartyY.getGainText();

    }

    @Override
    public void onClick(View v) {
        // Every click on any registered view first refreshes the field snapshot, so the branches
        // below, and the dialogs they open, see the current input. The checks that follow are
        // independent ifs, and each registered view matches at most one of them.
        getInfomationCar();
        switch (carNumber) {
            case 1:
                getInfomationOneCar();
                break;
            case 2:
                getInfomationTwoCar();
                break;
        }

        if (v == motorVehicle_provinceFirstViewPartyJ) {
            stv_MotorVehicle_carNoPartyJ.showPop();//甲方车牌省
        }

        if (v == checkecLinearJ) {
            // The row is the tap target, so the click toggles the checkbox by hand.
            if (checkboxJ.isChecked()) {
                checkboxJ.setChecked(false);//甲方临牌

            } else {
                checkboxJ.setChecked(true);//甲方临牌
            }
        }
        if (v == checkecLinearY) {
            if (checkboxY.isChecked()) {
                checkboxY.setChecked(false);//乙方方临牌

            } else {
                checkboxY.setChecked(true);//乙方方临牌
            }
        }
        if (v == gainTextViewPartyJ) {////甲方保单号
            // The old policy number is cleared first, so when the lookup finds nothing valid the
            // field ends up empty. The plate remainder is the presence check, while the full plate
            // and frame number go into the request.
            stv_MotorVehicle_InsurancePartyJ.setGainText("");
            getBxNumber(secendCarNumJ, carNumJ, carVINJ, stv_MotorVehicle_InsurancePartyJ.getGainEdittext());
        }
        if (v == motorVehicle_provinceFirstViewPartyY) {
            stv_MotorVehicle_carNoPartyY.showPop();//乙方车牌省

        }
        if (v == gainTextViewPartyY) {//乙方保单号
            stv_MotorVehicle_InsurancePartyY.setGainText("");
            getBxNumber(secendCarNumY, carNumY, carVINY, stv_MotorVehicle_InsurancePartyY.getGainEdittext());

        }

        // The back control is matched by id rather than by reference, and it opens the give-up
        // confirmation.
        if (v.getId() == R.id.hn_btn_back) {//返回键
            showHomeView();

        }
        // The validation calls short-circuit at the first failure, and each failing check has
        // already shown its own toast or dialog. The order is empty fields, then formats, then
        // (for two cars) that the parties differ, then the local-plate check.
        if (v.getId() == R.id.bt_accidentloading) {//提交
            switch (carNumber) {
                case 1:
                    // An empty prefix keeps the single-car messages free of a party label; the
                    // two-car chain passes "甲方" (party A).
                    if (!ifEdittextNullJ("") ||
                            !verifyInformationJ("") ||
                            !inProvinceJ()) {
                        return;
                    }

                    break;

                case 2:
                    if (!ifEdittextNullJ("甲方") || !ifEdittextNullY() || !verifyInformationJ("甲方") || !verifyInformationY() || !InformationJEqulsInformationY() || !inProvinceJ() || !inProvinceY()) {
                        return;
                    }
                    break;
            }

            // Only reached when every check passes, including the local-plate test. Plates that
            // fail that test are submitted only through the second button of showDialog.
            if (carNumber == 1) {
                submitAccidentCase();
            } else {
                submitNew();/**提交案件*/
            }
        }

        if (v.getId() == R.id.ll_accidentTime) {
            showTimePiker();
        }

        if (v == iv_jName) {
            // Request codes 1 to 4 stand for party A's driver's licence, party A's vehicle
            // licence, party B's driver's licence and party B's vehicle licence.
            // activityReturnBitmap turns them into recognition types 6 to 9.
            getCamera("甲方驾驶证", null, R.mipmap.jsz_4, 1);
        }

        if (v == iv_jFrame) {
            getCamera("甲方行驶证", null, R.mipmap.xsz_5, 2);
        }

        if (v == iv_yName) {
            getCamera("乙方驾驶证", null, R.mipmap.jsz_4, 3);
        }

        if (v == iv_yFrame) {
            getCamera("乙方行驶证", null, R.mipmap.xsz_5, 4);
        }


    }

    //解析图片
    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // Called by MainActivity once this view has registered. Only RESULT_OK with a non-null
        // "image" path goes on, and data and its extras must then be non-null. Codes map as 1→6,
        // 2→7, 3→8 and 4→9; any other code, such as 110, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            bImage = bundle.getString("image");

            if (bImage != null) {
                if (requestCode == 1) {
                    uploadImgInfo(6);
                }
                if (requestCode == 2) {
                    uploadImgInfo(7);
                }
                if (requestCode == 3) {
                    uploadImgInfo(8);
                }
                if (requestCode == 4) {
                    uploadImgInfo(9);
                }
            }
        }


    }

    //解析图片
    private void uploadImgInfo(final int currentImageType) {

        // Shows a progress dialog, decodes the stored path into a bitmap and posts it to the
        // hnjjappOCR service with the recognition type. The reply's imagetype decides which stored
        // recognition bean it replaces.
        processDialog = UiUtil.showProcessDialog2(getContext(), "正在识别，请稍后...");

        Bitmap bitmap = BitmapFactory.decodeFile(bImage);
        EntityBean bean = new EntityBean();
        // The image is sent as its serialized JPEG bytes together with its OCR type 6–9 and the user credentials.
        String bytes = CommontUtils.Bitmap2Bytes(bitmap);
        bean.set("imageurl", bytes);
        bean.set("imagetype", currentImageType);
        bean.set("userflag", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());


        // This request goes through LoadDataManagerCar, while the other requests use
        // LoadDataManager4.
        LoadDataManagerCar.getInstance(context).callService(
                null,
                mApplication.getServerUrl(),
                "kckphnapprest/hnjjappOCR",
                bean,
                new LoadDataManagerFather.OnRequestCompleteListener() {

                    @Override
                    public void onFinished(String arg0, String arg1) {
                        // onFinished, onError and onSuccess each dismiss the dialog, and the
                        // isShowing check stops a second dismiss when more than one of them fires.
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String arg0, String arg1, LoadDataManagerFather.ResultType arg2) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                    }

                    @Override
                    public void onSuccess(String arg0, String arg1, Object data) {

                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }

                        // restate "1" marks success, and redes carries the server's message
                        // otherwise. When the data bean is missing, nothing happens and no toast
                        // is shown.
                        EntityBean bean = (EntityBean) data;

                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        EntityBean cardata = bean.getBean("data");
                        if (cardata != null) {
                            if ("1".equals(restate)) {
                                if (cardata != null) {
                                    // Types 6 and 7 replace party A's driver and vehicle licence
                                    // beans, and 8 and 9 replace party B's. In single-car mode,
                                    // types 8 and 9 are dropped.
                                    if (carNumber == 1) {
                                        String imagetype = cardata.getString("imagetype");
                                        if ("6".equals(imagetype)) {
                                            mApplication.setJfJszBean(cardata);
                                        } else if ("7".equals(imagetype)) {
                                            mApplication.setJfXszBean(cardata);
                                        }
                                    } else if (carNumber == 2) {
                                        String imagetype = cardata.getString("imagetype");
                                        if ("6".equals(imagetype)) {
                                            mApplication.setJfJszBean(cardata);
                                        } else if ("7".equals(imagetype)) {
                                            mApplication.setJfXszBean(cardata);
                                        } else if ("8".equals(imagetype)) {
                                            mApplication.setYfJszBean(cardata);
                                        } else if ("9".equals(imagetype)) {
                                            mApplication.setYfXszBean(cardata);
                                        }

                                    }
                                    // Message 2 reapplies all stored beans, including ones from
                                    // earlier photos or from the initial load, and leaves time and
                                    // place alone.
                                    if (myHandler != null) {
                                        myHandler.sendEmptyMessage(2);
                                    }

                                }
                            } else {
                                UiUtil.showToast(context, redes);
                            }

                        }

                    }
                });

    }

    private void getCamera(String title, String titleBottom, int resourceId, int returnCode) {
        // Extras are added only for a non-empty title, a non-empty bottom title and a non-zero
        // background resource. A returnCode of -1 is sent as request code 110; every caller shown
        // passes 1 to 4.
        Intent intent = new Intent(getContext(), HeNanSurfaceViewCameraActivity.class);
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        if (!StringUtils.isEmpty(titleBottom)) {
            bundle.putString("titleBottom", titleBottom);
        }
        if (resourceId != 0) {
            bundle.putInt("backGroundResourceId", resourceId);
        }
        intent.putExtras(bundle);
        if (returnCode == -1) {
            if (context instanceof MainActivity) {
                ((MainActivity) context).startActivityForResult(intent, 110);
            }

        } else {
            if (context instanceof MainActivity) {
                ((MainActivity) context).startActivityForResult(intent, returnCode);
            }
        }

    }

    /**
     * 弹出事故时间选择器
     */
    private void showTimePiker() {
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            // The picker's type flags turn on year, month, day, hour and minute but not seconds,
            // so a pick of 14:05 is formatted with a time part of 14:05:00.
            @Override
            public void onTimeSelect(Date date, View v) {
                tv_accidentSingleTime.setText(getTime(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).build();

        // The picker always opens at the current time, not at the time already in the field.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();

    }

    //设置时间格式
    private String getTime(Date date) {
        // Formats in the device's default time zone, in the same pattern the server-supplied
        // casehaptime is displayed in.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }


    /**
     * 测试添加虚拟数据
     */
    private void simulateJ() {

        // Demo fill for party A. Car type, province and insurance are not touched and still have
        // to be entered.
        stv_MotorVehicle_NamePartyJ.setGainText6("测试A");
        stv_MotorVehicle_carNoPartyJ.getProvinceNextView().setText("A70827");
        stv_MotorVehicle_carFrameNoPartyJ.setGainText6("WBAKR0103E0J27794");
        stv_MotorVehicle_PhonePartyJ.setText("13800000001");
        stv_MotorVehicle_IDPartyJ.setText("410101199601010159");
    }

    /**
     * Demo fill for party B, with the same fields left untouched as in simulateJ.
     */
    private void simulateY() {
        stv_MotorVehicle_NamePartyY.setGainText6("测试B");
        stv_MotorVehicle_carNoPartyY.getProvinceNextView().setText("FB0095");
        stv_MotorVehicle_carFrameNoPartyY.setGainText6("LB37102S9BH009039");
        stv_MotorVehicle_PhonePartyY.setText("13800000002");
        stv_MotorVehicle_IDPartyY.setText("420984199305165590");
    }

    /**
     * 查看车牌是否是豫牌且不是临牌
     *
     * @return
     */

    private boolean inProvinceJ() {
        // Passes only a "豫" plate that is not temporary. Any other plate gets the manual-check
        // dialog and a false result, which stops onClick; submission can then still happen from
        // that dialog's second button. firstCarNumJ must be non-null.
        if (firstCarNumJ.equals("豫") && !temporaryJ) {
            return true;
        }
        showDialog("请人工核实临牌或省外车辆的证件信息真伪");
        return false;
    }

    /**
     * Party B counterpart of inProvinceJ, with the same dialog and the same submit path.
     */
    private boolean inProvinceY() {
        if (firstCarNumY.equals("豫") && !temporaryY) {
            return true;
        }
        showDialog("请人工核实临牌或省外车辆的证件信息真伪");
        return false;
    }

    /**
     * 甲方的信息是否跟乙方不一致
     */
    private boolean InformationJEqulsInformationY() {
        // Returns true only when the parties differ in every compared field, and otherwise toasts
        // the first match in the order plate, frame number, phone, licence number. Policy numbers
        // are compared only if at least one is non-empty, so two empty numbers pass, while "X1" on
        // both sides fails.
        if (carNumJ.equals(carNumY)) {
            UiUtil.showToast(context, "事故双方车牌号相同");
        } else if (carVINJ.equals(carVINY)) {
            UiUtil.showToast(context, "事故双方车架号相同");
        } else if (phoneJ.equals(phoneY)) {
            UiUtil.showToast(context, "事故双方联系电话相同");
        } else if (idCardJ.equals(idCardY)) {
            UiUtil.showToast(context, "事故双方驾驶证号相同");
        } else if (!TextUtils.isEmpty(insuranceJ) || !TextUtils.isEmpty(insuranceY)) {
            if (insuranceJ.equals(insuranceY)) {
                UiUtil.showToast(context, "事故双方保单号相同");
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 验证信息是否合格
     *
     * @return
     */
    private boolean verifyInformationJ(String flag) {
        // Only party A's check tests the accident time, because both parties share it. The time
        // must not be empty, and StringUtils.date checks it against the server's photo time. A
        // ParseException is only logged and checking moves on to the plate.
        try {
            String casehaptime = tv_accidentSingleTime.getText().toString();
            if (StringUtils.isEmpty(casehaptime)) {
                UiUtil.showToast(context, "事故时间不得为空");
                return false;
            }
            if (StringUtils.date(casehaptime, this.casehaptime)) {
                UiUtil.showToast(context, "事故时间不得晚于照片上传时间");
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The plate format is checked first. For a local, non-temporary plate, the phone and the
        // ID-card format of the licence number are checked and the frame number is not; for any
        // other plate only the frame number is checked.
        if (!StringUtils.isCar(carNumJ)) {
            UiUtil.showToast(context, flag + "车牌号错误");
            return false;
        } else if (firstCarNumJ.equals("豫") && !temporaryJ) {
            if (!StringUtils.isPhone(phoneJ)) {
                UiUtil.showToast(context, flag + "联系电话错误");
                return false;
            }else {
                try {
                    // A ParseException from the ID check is only logged, and the method then
                    // returns true.
                    if (!CheckCard.IDCardValidate(idCardJ)) {
                        UiUtil.showToast(context, flag + "驾驶证号错误");
                        return false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (!CommontUtils.isCarvin(carVINJ)) {
            UiUtil.showToast(context, flag + "车架号错误");
            return false;
        }
        return true;
    }

    /**
     * 验证乙方信息是否合格
     *
     * @return
     */

    private boolean verifyInformationY() {
        // Same rules as for party A but without the time check, and with the fixed "乙方" (party B)
        // prefix.
        if (!StringUtils.isCar(carNumY)) {
            UiUtil.showToast(context, "乙方车牌号错误");
            return false;
        } else if (firstCarNumY.equals("豫") && !temporaryY) {
            if (!StringUtils.isPhone(phoneY)) {
                UiUtil.showToast(context, "乙方联系电话错误");
                return false;
            } else {
                try {
                    if (!CheckCard.IDCardValidate(idCardY)) {
                        UiUtil.showToast(context, "乙方驾驶证号错误");
                        return false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (!CommontUtils.isCarvin(carVINY)) {
            UiUtil.showToast(context, "乙方车架号错误");
            return false;
        }
        return true;
    }

    /**
     * 弹出提示框
     *
     * @param text
     */

    private void showDialog(String text) {
        // The first button, "人工核实" (verify manually), has an empty handler. The second, "认可提交"
        // (accept and submit), submits for the current car count even though the local-plate check
        // just failed.
        UiUtils.showDialog(context, R.mipmap.warn, null, text, "人工核实", "认可提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (carNumber) {
                    case 1:
                        submitAccidentCase();
                        break;
                    case 2:
                        submitNew();
                        break;
                }

            }
        });
    }

    /**
     * 提交图片前测试纯车牌
     */
    private void testingCarNum() {
        // Sends both parties' car data to jjappcheckcbxx and goes on to submitNew only when
        // restate is "1"; otherwise it shows the server message in a dialog. Exceptions thrown
        // while building or sending the request are caught and logged.
        try {
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            EntityBean bean = new EntityBean();
            bean.set("appcaseno", appCaseNo);

            EntityBean yfBean = new EntityBean();
            yfBean.set("carownname", nameY);
            yfBean.set("carownphone", phoneY);
            yfBean.set("driverlicence", idCardY);
            yfBean.set("casecarno", carNumY);
            yfBean.set("cartype", yfCarType);
            yfBean.set("frameno", carVINY);
            yfBean.set("cardno", idCardY);
            yfBean.set("trafficinsno", insuranceY);
            yfBean.set("drivernoimg", "");
            yfBean.set("drivingnoimg", "");
            // party "0" marks party B and "1" marks party A, so the server can tell the entries
            // apart whatever their order.
            yfBean.set("party", "0");
            if (temporaryY) {
                yfBean.set("temporary", "1");
            } else {
                yfBean.set("temporary", "0");
            }

            EntityBean jfBean = new EntityBean();
            jfBean.set("carownname", nameJ);
            jfBean.set("carownphone", phoneJ);
            jfBean.set("driverlicence", idCardJ);
            jfBean.set("casecarno", carNumJ);
            jfBean.set("cartype", jfCarType);
            jfBean.set("frameno", carVINJ);
            jfBean.set("cardno", idCardJ);
            jfBean.set("trafficinsno", insuranceJ);
            jfBean.set("drivernoimg", "");
            jfBean.set("drivingnoimg", "");
            if (temporaryJ) {
                jfBean.set("temporary", "1");
            } else {
                jfBean.set("temporary", "0");
            }
            jfBean.set("party", "1");

            // The array is local, with party B first and party A second.
            EntityBean[] casecarlist = new EntityBean[]{
                    yfBean,
                    jfBean
            };

            bean.set("casecarlist", casecarlist);

            LoadDataManager4.getInstance(context).
                    callService(null,
                            mApplication.getServerUrl(),
                            "kckphnapprest/jjappcheckcbxx",
                            bean,
                            new LoadDataManagerFather.OnRequestCompleteListener() {

                                @Override
                                public void onFinished(String arg0, String arg1) {

                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }

                                }

                                @Override
                                public void onError(String arg0, String arg1,
                                                    LoadDataManagerFather.ResultType arg2) {
                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }
                                    UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                                }

                                @Override
                                public void onSuccess(String arg0, String arg1,
                                                      Object data) {

                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }

                                    EntityBean bean = (EntityBean) data;

                                    String restate = bean.getString("restate");
                                    String redes = bean.getString("redes");

                                    if ("1".equals(restate)) {
                                        submitNew();
                                    } else {
                                        showsingle(context, redes);
                                    }

                                }
                            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 提交双车案件信息
     */
    private void submitNew() {
        // Starts from the application's request bean and adds the case fields. The case-level
        // plate and phone are party B's. The submit date and alarm time are both the current time,
        // and the location comes from the application.
        try {
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            EntityBean bean = mApplication.getKckpRequestBean();
            bean.set("appcaseno", appCaseNo);
            bean.set("casecarno", carNumY);
            bean.set("appphone", phoneY);
            bean.set("caselon", mApplication.getLongitude());
            bean.set("caselat", mApplication.getLatitude());
            bean.set("casehaplace", mApplication.getAddress());
            bean.set("accidentplace", accidentPlace);
            bean.set("casehaptime", accidentTime);
            bean.set("sibmitdate", CommontUtils.getNowTime());
            bean.set("areaid", mApplication.getAreaid());
            bean.set("alarmtime", CommontUtils.getNowTime());
            bean.set("token", mApplication.getToken());
            bean.set("accidenttype", accidentType);
            bean.set("accidentdes", discription);
            // disposetype is "3" for user type "9" and "2" otherwise; the single-car submission
            // always sends "1".
            if (kckpUserType != null && "9".equals(kckpUserType)) {
                bean.set("disposetype", "3");
            } else {
                bean.set("disposetype", "2");
            }

            EntityBean yfBean = new EntityBean();
            yfBean.set("carownname", nameY);
            yfBean.set("carownphone", phoneY);
            yfBean.set("driverlicence", idCardY);
            yfBean.set("casecarno", carNumY);
            yfBean.set("cartype", yfCarType);
            yfBean.set("frameno", carVINY);
            yfBean.set("cardno", idCardY);
            yfBean.set("trafficinsno", insuranceY);
            yfBean.set("drivernoimg", "");
            yfBean.set("drivingnoimg", "");
            yfBean.set("party", "0");
            yfBean.set("legalabbreviation", "");
            if (temporaryY) {
                yfBean.set("temporary", "1");
            } else {
                yfBean.set("temporary", "0");
            }

            EntityBean jfBean = new EntityBean();
            jfBean.set("carownname", nameJ);
            jfBean.set("carownphone", phoneJ);
            jfBean.set("casecarno", carNumJ);
            jfBean.set("cartype", jfCarType);
            jfBean.set("frameno", carVINJ);
            jfBean.set("cardno", idCardJ);
            jfBean.set("trafficinsno", insuranceJ);
            jfBean.set("drivernoimg", "");
            jfBean.set("drivingnoimg", "");
            jfBean.set("driverlicence", idCardJ);
            jfBean.set("party", "1");
            jfBean.set("legalabbreviation", "");
            // Both parties get an empty duty type here, while the single-car submission sends "0".
            yfBean.set("dutytype", "");
            jfBean.set("dutytype", "");
            if (temporaryJ) {
                jfBean.set("temporary", "1");
            } else {
                jfBean.set("temporary", "0");
            }


            // Party B first, then party A, matching testingCarNum. The array is not stored in the
            // casecarlist field.
            EntityBean[] casecarlist = new EntityBean[]{
                    yfBean,
                    jfBean
            };
            bean.set("casecarlist", casecarlist);
            LoadDataManager4.getInstance(context).
                    callService(null,
                            mApplication.getServerUrl(),
                            "kckphnapprest/hnjjappsubmitCaseInfor",
                            bean,
                            new LoadDataManagerFather.OnRequestCompleteListener() {

                                @Override
                                public void onFinished(String arg0, String arg1) {

                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }

                                }

                                @Override
                                public void onError(String arg0, String arg1,
                                                    LoadDataManagerFather.ResultType arg2) {
                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }
                                    UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                                }

                                @Override
                                public void onSuccess(String arg0, String arg1,
                                                      Object data) {

                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }

                                    EntityBean bean = (EntityBean) data;

                                    String restate = bean.getString("restate");
                                    String redes = bean.getString("redes");

                                    // Success opens the dispute form through submit(); failure
                                    // shows redes in a one-button dialog.
                                    if ("1".equals(restate)) {
                                        submit();
                                    } else {
                                        showsingle(context, redes);
                                    }

                                }
                            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 显示提示框
     *
     * @param context
     * @param redes
     */
    private void showsingle(Context context, String redes) {
        // One-button dialog showing the server's text. The button's handler does nothing more.
        UiUtils.showSingleDialog(context, R.mipmap.a_32, redes, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * 打开双方信息的争议页面
     */

    private void submit() {

        // Builds the two beans that DisputeView receives, party A first this time. The keys differ
        // from the server payload (carType, casecarId). The accident place and time ride on party
        // A's bean, and the type, description and case number on party B's. Nothing is sent to the
        // server here.
        EntityBean jfBean = new EntityBean();
        jfBean.set("carType", jfCarType);

        jfBean.set("carownname", nameJ);
        jfBean.set("casecarno", carNumJ);
        jfBean.set("carownphone", phoneJ);
        jfBean.set("casecarId", idCardJ);
        jfBean.set("frameno", carVINJ);
        jfBean.set("trafficinsno", insuranceJ);
        jfBean.set("accidentplace", accidentPlace);
        jfBean.set("casehaptime", accidentTime);

        EntityBean yfBean = new EntityBean();
        yfBean.set("carownname", nameY);
        yfBean.set("casecarno", carNumY);
        yfBean.set("casecarId", idCardY);
        yfBean.set("carownphone", phoneY);
        yfBean.set("accidentType", accidentType);
        yfBean.set("discription", discription);
        yfBean.set("appCaseNo", appCaseNo);

        yfBean.set("carType", yfCarType);
        yfBean.set("trafficinsno", insuranceY);
        yfBean.set("frameno", carVINY);

        EntityBean[] disputeBean = new EntityBean[]{jfBean, yfBean};

        DisputeView disputeview = new DisputeView(context, disputeBean);
        FrameworkManager.getInstance().showNewForm(context, disputeview);
    }


    /**
     * 判断为空
     *
     * @return
     */
    private boolean ifEdittextNullJ(String judgement) {
        // Checks in a fixed order and toasts the first empty value with the given prefix; with
        // "甲方" and an empty name the toast reads "甲方姓名为空". Car type comes first, so an empty form
        // reports the car type. The plate test uses the text after the province character.
        if (TextUtils.isEmpty(jfCarType)) {
            UiUtil.showToast(context, "请" + judgement + "选择车辆类型");

        } else if (TextUtils.isEmpty(nameJ)) {
            UiUtil.showToast(context, judgement + "姓名为空");

        } else if (TextUtils.isEmpty(secendCarNumJ)) {
            UiUtil.showToast(context, judgement + "车牌号为空");

        } else if (TextUtils.isEmpty(carVINJ)) {
            UiUtil.showToast(context, judgement + "车架号为空");

        } else if (TextUtils.isEmpty(phoneJ)) {
            UiUtil.showToast(context, judgement + "联系电话为空");

        } else if (TextUtils.isEmpty(idCardJ)) {
            UiUtil.showToast(context, judgement + "驾驶证号为空");

        } else {
            return true;
        }
        return false;

    }

    /**
     * 判断为空
     *
     * @return
     */

    private boolean ifEdittextNullY() {
        // Party B counterpart with a fixed "乙方" prefix and the same order.
        if (TextUtils.isEmpty(yfCarType)) {
            UiUtil.showToast(context, "请乙方选择车辆类型");
        } else if (TextUtils.isEmpty(nameY)) {
            UiUtil.showToast(context, "乙方姓名为空");

        } else if (TextUtils.isEmpty(secendCarNumY)) {
            UiUtil.showToast(context, "乙方车牌号为空");

        } else if (TextUtils.isEmpty(carVINY)) {
            UiUtil.showToast(context, "乙方车架号为空");

        } else if (TextUtils.isEmpty(phoneY)) {
            UiUtil.showToast(context, "乙方联系电话为空");

        } else if (TextUtils.isEmpty(idCardY)) {
            UiUtil.showToast(context, "乙方驾驶证号为空");

        } else {
            return true;
        }
        return false;
    }

    @Override
    public Object onLFMsg(int msgid, Object... msgparams) {
        // Message id -10 opens the same give-up confirmation as the back control. Every message
        // returns false.
        switch (msgid) {
            case -10:
                showHomeView();
                break;
        }
        return false;
    }


    @Override
    public void OnDestroy() {
        // Clearing the view and the handler makes late network callbacks skip their UI updates,
        // through the handler null checks in the callbacks and the view check in handleMessage.
        // Listeners are detached before the form is closed.
        super.OnDestroy();
        this.view = null;
        this.myHandler = null;
        regEvent(false);
        closeForm();
    }


    /**
     * 事故编辑结束,返回功能主页
     */
    private void showHomeView() {
        // The "返回" (back) button does nothing. The "确认" (confirm) button closes every form, tears
        // this view down and shows HomePageView.
        UiUtils.showDialog(context, null, null, "是否放弃输入，结束本次快处并返回首页", "返回", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }


        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // closeAllForm runs before OnDestroy, which also calls closeForm on this view.
                closeAllForm();
                OnDestroy();
                HomePageView homepageview = new HomePageView(context);
                FrameworkManager.getInstance().showNewForm(context, homepageview);
            }
        });
    }

    /**
     * 根据车牌号和车架号获取保单号
     *
     * @param car
     * @param framno
     */
    private void getBxNumber(final String car, final String carno, String framno, final EditText policyNoEdit) {

        try {
            // The plate remainder is checked first and then the frame number, and each gets its
            // own toast when empty. Only when both are present is the lookup sent with the full
            // plate, the upper-cased frame number and an empty policy number.
            if (TextUtils.isEmpty(car)) {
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
                bean.set("frameno", framno.toUpperCase());
                LoadDataManager4.getInstance(context).
                        callService(null,
                                mApplication.getServerUrl(),
                                "kckphnapprest/jjappkckpSearchCpsNum",
                                bean,
                                new LoadDataManagerFather.OnRequestCompleteListener() {

                                    @Override
                                    public void onFinished(String arg0, String arg1) {

                                        if (processDialog != null && processDialog.isShowing()) {
                                            processDialog.dismiss();
                                        }

                                    }

                                    @Override
                                    public void onError(String arg0, String arg1,
                                                        LoadDataManagerFather.ResultType arg2) {
                                        if (processDialog != null && processDialog.isShowing()) {
                                            processDialog.dismiss();
                                        }
                                        UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                                    }

                                    @Override
                                    public void onSuccess(String arg0, String arg1,
                                                          Object data) {

                                        if (processDialog != null && processDialog.isShowing()) {
                                            processDialog.dismiss();
                                        }

                                        EntityBean bean = (EntityBean) data;

                                        String restate = bean.getString("restate");

                                        // On success the data bean must be present. Only an
                                        // "isVaild" value of "0" writes trafficinsno into the
                                        // policy field, at text size 12; any other value leaves
                                        // the field blank, because onClick cleared it before the
                                        // call.
                                        if ("1".equals(restate)) {
                                            EntityBean databean = bean.getBean("data");
                                            String isValid = databean.getString("isVaild");
                                            if ("0".equals(isValid)) {
                                                String trafficinsno = databean.getString("trafficinsno");
                                                policyNoEdit.setTextSize(12);
                                                policyNoEdit.setText(trafficinsno);
                                            }
                                        } else {
                                            String error = bean.getString("redes");
                                            UiUtil.showToast(context, error);
                                        }

                                    }

                                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //设置乙方数据
    private void setRecognitionY() {
        // Copies party B's stored recognition results into the widgets, and each widget is
        // overwritten only when the server value is non-null.
        EntityBean yfJszBean = mApplication.getYfJszBean();
        if (yfJszBean != null) {
            String ocrname = yfJszBean.getString("ocrname");
            String ocrcardno = yfJszBean.getString("ocrcardno");
            if (ocrname != null) {
                stv_MotorVehicle_NamePartyY.setGainText6(ocrname);
            }
            if (ocrcardno != null) {
                stv_MotorVehicle_IDPartyY.setText(ocrcardno);
            }

        }

        EntityBean yfXszBean = mApplication.getYfXszBean();
        if (yfXszBean != null) {
            String ocrvin = yfXszBean.getString("ocrvin");
            String ocrcarno = yfXszBean.getString("ocrcarno");
            if (ocrvin != null) {
                stv_MotorVehicle_carFrameNoPartyY.setGainText6(ocrvin);
            }
            if (ocrcarno != null) {
                // The plate is split only when StringUtils.isCar accepts it: the first character
                // goes to the province view and characters 1 to 6 to the rest. "X123456" gives "X"
                // and "123456", so the text must be at least seven characters long.
                if (StringUtils.isCar(ocrcarno)) {
                    stv_MotorVehicle_carNoPartyY.getProvinceFirstView().setText(ocrcarno.substring(0, 1));
                    stv_MotorVehicle_carNoPartyY.getProvinceNextView().setText(ocrcarno.substring(1, 7));
                }
            }

        }
    }

    //设置图片识别的数据
    private void setRecognition() {
        // Writes the server's address into whichever place widget is visible, and the server's
        // time into the time field.
        if (kckpUserType != null && "9".equals(kckpUserType)) {
            et_accidentSingle.setText(imageaddress);
        } else {
            tv_accidentSinglePlace.setText(imageaddress);
        }
        tv_accidentSingleTime.setText(casehaptime);

    }

    //设置图片识别出的数据甲方
    private void setRecognitionJ() {
        // Party A counterpart of setRecognitionY, with the same null checks and the same plate
        // split.
        EntityBean jfJszBean = mApplication.getJfJszBean();
        if (jfJszBean != null) {
            String ocrname = jfJszBean.getString("ocrname");
            String ocrcardno = jfJszBean.getString("ocrcardno");
            if (ocrname != null) {
                stv_MotorVehicle_NamePartyJ.setGainText6(ocrname);
            }
            if (ocrcardno != null) {
                stv_MotorVehicle_IDPartyJ.setText(ocrcardno);
            }

        }

        EntityBean jfXszBean = mApplication.getJfXszBean();
        if (jfXszBean != null) {
            String ocrvin = jfXszBean.getString("ocrvin");
            String ocrcarno = jfXszBean.getString("ocrcarno");
            if (ocrvin != null) {
                stv_MotorVehicle_carFrameNoPartyJ.setGainText6(ocrvin);
            }
            if (ocrcarno != null) {
                if (StringUtils.isCar(ocrcarno)) {
                    stv_MotorVehicle_carNoPartyJ.getProvinceFirstView().setText(ocrcarno.substring(0, 1));
                    stv_MotorVehicle_carNoPartyJ.getProvinceNextView().setText(ocrcarno.substring(1, 7));

                }
            }

        }
    }

    /**
     * 图片数据识别
     */
    private void pictureRecognitionData() {
        try {
            // Runs once from init. The user flag comes from the "userinfo" bean in the login info,
            // which must therefore be present. The request asks jjappgetOCRdata for all
            // recognition data already stored for this case number.
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            EntityBean bean = new EntityBean();
            String userName = mApplication.getLoginInfo().getBean("userinfo").getString("userflag");
            bean.set("appcaseno", appCaseNo);
            bean.set("userflag", userName);
            bean.set("token", mApplication.getToken());

            LoadDataManager4.getInstance(context).
                    callService(null,
                            mApplication.getServerUrl(),
                            "kckphnapprest/jjappgetOCRdata",
                            bean,
                            new LoadDataManagerFather.OnRequestCompleteListener() {

                                @Override
                                public void onFinished(String arg0, String arg1) {

                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }

                                }

                                @Override
                                public void onError(String arg0, String arg1,
                                                    LoadDataManagerFather.ResultType arg2) {
                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }
                                    UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                                }

                                @Override
                                public void onSuccess(String arg0, String arg1,
                                                      Object data) {

                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }

                                    EntityBean bean = (EntityBean) data;

                                    String restate = bean.getString("restate");
                                    String redes = bean.getString("redes");

                                    // Stored before restate is checked, so the default time and
                                    // the time bound exist whenever a response arrived, even a
                                    // failed one.
                                    imageaddress = bean.getString("imageaddress");
                                    casehaptime = bean.getString("casehaptime");
                                    EntityBean[] cardata = bean.getBeans("data");
                                    // A missing data array skips everything, including the failure
                                    // toast. Each entry is routed by its imagetype the same way as
                                    // in uploadImgInfo, and types 8 and 9 are dropped for a single
                                    // car.
                                    if (cardata != null) {
                                        if ("1".equals(restate)) {
                                            if (cardata != null) {
                                                if (carNumber == 1) {
                                                    for (EntityBean element : cardata) {
                                                        String imagetype = element.getString("imagetype");
                                                        if ("6".equals(imagetype)) {
                                                            mApplication.setJfJszBean(element);
                                                        } else if ("7".equals(imagetype)) {
                                                            mApplication.setJfXszBean(element);
                                                        }
                                                    }

                                                } else if (carNumber == 2) {
                                                    for (EntityBean element : cardata) {
                                                        String imagetype = element.getString("imagetype");
                                                        if ("6".equals(imagetype)) {
                                                            mApplication.setJfJszBean(element);
                                                        } else if ("7".equals(imagetype)) {
                                                            mApplication.setJfXszBean(element);
                                                        } else if ("8".equals(imagetype)) {
                                                            mApplication.setYfJszBean(element);
                                                        } else if ("9".equals(imagetype)) {
                                                            mApplication.setYfXszBean(element);
                                                        }
                                                    }
                                                }
                                                if (myHandler != null) {
                                                    // Message 1 fills time, place and party data.
                                                    myHandler.sendEmptyMessage(1);
                                                }

                                            }
                                        } else {
                                            UiUtil.showToast(context, redes);
                                        }

                                    }
                                }
                            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * 提交单车案件信息
     */
    private void submitAccidentCase() {

        // One-car payload sent to the same submit endpoint as the two-car case. The case-level
        // plate and phone are party A's, accident type and description are empty, and disposetype
        // is "1".
        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
        EntityBean bean = mApplication.getKckpRequestBean();
        bean.set("appcaseno", appCaseNo);
        bean.set("casecarno", carNumJ);
        bean.set("appphone", phoneJ);
        bean.set("caselon", mApplication.getLongitude());
        bean.set("caselat", mApplication.getLatitude());
        bean.set("casehaplace", mApplication.getAddress());
        bean.set("accidentplace", accidentPlace);
        bean.set("sibmitdate", CommontUtils.getNowTime());
        bean.set("areaid", mApplication.getAreaid());
        bean.set("alarmtime", CommontUtils.getNowTime());
        bean.set("casehaptime", accidentTime);
        bean.set("token", mApplication.getToken());
        bean.set("accidenttype", "");
        bean.set("accidentdes", "");
        bean.set("disposetype", "1");
        // The one-element array is kept in the field so that showNext, which runs on success, can
        // hand it to InsuranceCaseView.
        casecarlist = new EntityBean[1];
        EntityBean jfBean = new EntityBean();
        if (temporaryJ) {
            jfBean.set("temporary", "1");
        } else {
            jfBean.set("temporary", "0");
        }
        jfBean.set("carownname", nameJ);
        jfBean.set("carownphone", phoneJ);
        jfBean.set("driverlicence", idCardJ);
        jfBean.set("casecarno", carNumJ);
        jfBean.set("cartype", jfCarType);
        jfBean.set("frameno", carVINJ);
        jfBean.set("cardno", idCardJ);
        jfBean.set("trafficinsno", insuranceJ);
        // A single car is sent with duty type "0".
        jfBean.set("dutytype", "0");
        casecarlist[0] = jfBean;
        bean.set("casecarlist", casecarlist);
        LoadDataManager4.getInstance(context).
                callService(null,
                        mApplication.getServerUrl(),
                        "kckphnapprest/hnjjappsubmitCaseInfor",
                        bean,
                        new LoadDataManagerFather.OnRequestCompleteListener() {

                            @Override
                            public void onFinished(String arg0, String arg1) {

                                if (processDialog != null && processDialog.isShowing()) {
                                    processDialog.dismiss();
                                }

                            }

                            @Override
                            public void onError(String arg0, String arg1,
                                                LoadDataManagerFather.ResultType arg2) {
                                if (processDialog != null && processDialog.isShowing()) {
                                    processDialog.dismiss();
                                }
                                UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                            }

                            @Override
                            public void onSuccess(String arg0, String arg1,
                                                  Object data) {

                                if (processDialog != null && processDialog.isShowing()) {
                                    processDialog.dismiss();
                                }

                                EntityBean bean = (EntityBean) data;

                                String restate = bean.getString("restate");
                                String redes = bean.getString("redes");

                                // Success shows a toast and moves on to the insurance form;
                                // failure shows redes in a one-button dialog.
                                if ("1".equals(restate)) {
                                    UiUtil.showToast(context, "提交成功");
                                    showNext();
                                } else {
                                    showsingle(context, redes);
                                }

                            }
                        });

    }

    //下一步
    private void showNext() {
        // The last constructor argument is "0" for one car and "1" for any other count. The case
        // number and the stored car array go along with it.
        if (carNumber == 1) {
            InsuranceCaseView insurancecaseview = new InsuranceCaseView(context, casecarlist, appCaseNo, "0");
            FrameworkManager.getInstance().showNewForm(context, insurancecaseview);
        } else {
            InsuranceCaseView insurancecaseview = new InsuranceCaseView(context, casecarlist, appCaseNo, "1");
            FrameworkManager.getInstance().showNewForm(context, insurancecaseview);
        }
    }


}
