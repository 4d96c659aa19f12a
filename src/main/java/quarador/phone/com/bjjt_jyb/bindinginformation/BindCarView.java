/*
 * Shows a form for binding a new vehicle or, when given an existing record, editing or deleting
 * it. init inflates the layout, registers listeners and then fills the fields from the record. The
 * constructor registers with a hosting MainActivity so that a camera result comes back through
 * activityReturnBitmap. A returned photo is displayed and sent for recognition, whose callback
 * fills plate and frame number and stores the server's photo reference in imageStr. confirmModify
 * validates and sends an add or modify request and deleteCar a delete request, all reporting to
 * callBack, which closes the form when the server returns state "1".
 */
package quarador.phone.com.bjjt_jyb.bindinginformation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.phone.com.bjjt_jyb.Activity.HeNanSurfaceViewCameraActivity;
import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.View.PromptDialog;

/**
 * 绑定车辆
 */

public class BindCarView extends LFView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, MainActivity.OnActivityReturnBitmap {
    /**
     * Hosting context. It must be an Activity for the camera launch in onClick, and a MainActivity
     * for this view to register for photo results.
     */
    private Context context = null;
    private View view = null;

    private TextView titleTV, infoTV, deleteTV;
    private RadioGroup radioGroup;
    private RadioButton bigRBtn, smallRBtn;
    private EditText carnumET, framenoET;
    private ImageView driveCardIV;
    private Button confirmBtn;

    /**
     * Existing vehicle record, or null for a new binding. Null selects the add labels, hides the
     * delete link and makes confirmModify send an add request.
     */
    private EntityBean bean;
    /**
     * Delete confirmation, built on first use and then reused until OnDestroy clears it.
     */
    private PromptDialog dialog;
    private BaseApplication application;

    /**
     * Progress dialog shown while a photo is recognized; both branches of callBack2 dismiss it.
     */
    private Dialog processDialog;

    /**
     * Vehicle type code sent to the server: "1" for small and "2" for big, as set by
     * onCheckedChanged. It stays null until a radio button is checked, and confirmModify rejects
     * null.
     */
    private String carType;
    /**
     * Photo reference submitted with the form: the record's image URL when editing, then the value
     * returned by recognition. It is cleared when recognition fails.
     */
    private String imageStr;

    /**
     * Registration happens only for a MainActivity context; with any other context this view is
     * not registered as the result listener.
     */
    public BindCarView(Context c, EntityBean bean) {
        super(c);
        context = c;
        this.bean = bean;
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        // Hides the framework title bar, since the layout supplies its own title text and back
        // button.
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
        // Listeners are registered before setData, so checking a radio button while filling an
        // existing record runs onCheckedChanged and sets carType.
        regEvent(true);
        setData();
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_bindcar, null);
        titleTV = (TextView) view.findViewById(R.id.tv_title);
        // Tears down listeners and the dialog before closing, in the same order the success
        // callback uses.
        this.view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDestroy();
                closeForm();
            }
        });

        infoTV = (TextView) view.findViewById(R.id.bcar_tv_info);
        radioGroup = (RadioGroup) view.findViewById(R.id.bcar_rg_type);
        bigRBtn = (RadioButton) view.findViewById(R.id.bcar_rb_big);
        smallRBtn = (RadioButton) view.findViewById(R.id.bcar_rb_small);
        carnumET = (EditText) view.findViewById(R.id.bcar_et_carnum);
        framenoET = (EditText) view.findViewById(R.id.bcar_et_frameno);
        driveCardIV = (ImageView) view.findViewById(R.id.bcar_iv_drivecard);
        deleteTV = (TextView) view.findViewById(R.id.bcar_tv_delete);
        confirmBtn = (Button) view.findViewById(R.id.bcar_btn_confirm);
    }

    /**
     * Attaches this view as listener when b is true and detaches all four when false. The null
     * checks skip any widget that findViewById did not find.
     */
    private void regEvent(boolean b) {
        if (driveCardIV != null) driveCardIV.setOnClickListener(b ? this : null);
        if (confirmBtn != null) confirmBtn.setOnClickListener(b ? this : null);
        if (radioGroup != null) radioGroup.setOnCheckedChangeListener(b ? this : null);
        if (deleteTV != null) deleteTV.setOnClickListener(b ? this : null);
    }

    /**
     * Switches title, button text and delete link between add and edit mode depending on bean. In
     * edit mode it also copies the stored values into the widgets.
     */
    public void setData() {
        if (bean == null) {
            titleTV.setText("绑定机动车");
            confirmBtn.setText("绑定");
            deleteTV.setVisibility(View.GONE);
        } else {
            titleTV.setText("修改车辆信息");
            confirmBtn.setText("确认修改");
            deleteTV.setVisibility(View.VISIBLE);
            carType = bean.getString("cartype");
            // Any cartype other than "2", including a missing one, is shown as small. For example,
            // "3" checks the small button, whose listener then records "1" if the check state
            // changes.
            if (TextUtils.equals(carType, "2")) {
                bigRBtn.setChecked(true);
            } else smallRBtn.setChecked(true);
            String carnum = bean.getString("carno");
            if (!TextUtils.isEmpty(carnum)) carnumET.setText(carnum);
            String frameno = bean.getString("identificationnum");
            if (!TextUtils.isEmpty(frameno)) framenoET.setText(frameno);
            String pic = bean.getString("drivingnoimg");
            if (!TextUtils.isEmpty(pic)) {
                ImageLoader.getInstance().displayImage(pic, driveCardIV, CommontUtils.getOptions());
                // Seeding imageStr with the existing URL lets an edit be confirmed without
                // retaking the photo.
                imageStr = pic;
            }
        }
        // application is set only here, so setData must run before confirmModify or deleteCar read
        // it.
        application = (BaseApplication) context.getApplicationContext();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Launches the camera with request code 99, the code activityReturnBitmap checks
                // for. With a non-Activity context the cast throws, and the exception is caught
                // below.
                case R.id.bcar_iv_drivecard:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("backGroundResourceId", R.mipmap.xinjiang_xsz);
                    intent.putExtras(bundle);
                    intent.setClass(context, HeNanSurfaceViewCameraActivity.class);
                    ((Activity) context).startActivityForResult(intent, 99);
                    break;
                case R.id.bcar_btn_confirm:
                    confirmModify();
                    break;
                case R.id.bcar_tv_delete:
                    showDeleteDialog();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two buttons leave carType unchanged.
        switch (checkedId) {
            case R.id.bcar_rb_small:
                carType = "1";
                break;
            case R.id.bcar_rb_big:
                carType = "2";
                break;
        }
    }

    /**
     * 显示删除提示框
     */
    private void showDeleteDialog() {
        // The message is built only on the first call, from the record's plate, and later calls
        // reuse it.
        if (dialog == null) {
            dialog = new PromptDialog(context);
            dialog.setIcon(R.mipmap.warn);
            dialog.setCancel("返回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirm("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteCar();
                }
            });


            // This is reachable only in edit mode, because the delete link is hidden when bean is
            // null.
            String carnum = bean.getString("carno");
            String info = "确定删除:" + carnum;
            String[] strs = new String[]{carnum};
            int[] colors = new int[]{Color.parseColor("#ff6666")};
            dialog.setInfo(CommontUtils.changeStrColor(info, strs, colors));

        }
        dialog.show();
    }

    /**
     * 删除车辆
     */
    private void deleteCar() {
        // Shows the shared loading dialog, which callBack closes on either outcome.
        DialogUtils.showDialog(context);
        String carId = bean.getString("id");
        String userflag = application.getKckpName();
        String token = application.getToken();
        ApiImpI.getInstance(application).deleteCar(carId, userflag, token, callBack);
    }

    /**
     * Checks type, plate, frame number and photo in that order and stops with a toast at the first
     * failure. Only after all four pass does it show the loading dialog and send add or modify,
     * depending on bean.
     */
    private void confirmModify() throws Exception {
        if (TextUtils.isEmpty(carType)) {
            UiUtil.showToast(context, "请选择车型");
            return;
        }

        String carnum = carnumET.getText().toString().trim();
        if (!StringUtils.isCar(carnum)) {
            UiUtil.showToast(context, "请输入合法的车牌号码");
            return;
        }

        String frameno = framenoET.getText().toString().trim();
        if (TextUtils.isEmpty(frameno)) {
            UiUtil.showToast(context, "请输入车架号");
            return;
        }

        if (TextUtils.isEmpty(imageStr)) {
            UiUtil.showToast(context, "请拍摄行车证照片");
            return;
        }

        String token = application.getToken();
        String userflag = application.getKckpName();
        DialogUtils.showDialog(context);

        // Both requests report through callBack, which closes the form on success.
        if (bean == null) {
            ApiImpI.getInstance(application).addAcccarhen(carType, carnum, frameno, imageStr, userflag, token, callBack);
        } else {
            String carId = bean.getString("id");
            ApiImpI.getInstance(application).modifyCar(carId, userflag, carnum, frameno, carType, token, imageStr, callBack);
        }
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        view = null;
        // Listeners are detached after the view reference is dropped, because regEvent works on
        // the widget fields, which stay set.
        regEvent(false);
        dialog = null;
    }

    /**
     * Shared by the add, modify and delete requests. A server message in redes is shown whatever
     * the state. Only restate "1" sends message 99 "bindinfo" and closes the form.
     */
    private ApiImpI.RequestCallBack callBack = new ApiImpI.RequestCallBack() {
        @Override
        public void onError(String error) {
            DialogUtils.closeDialog();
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
            if (TextUtils.equals("1", restate)) {
                LSMsgCall(99, "bindinfo");
                OnDestroy();
                closeForm();
            }
        }
    };

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // Ignores results for other request codes and cancelled captures.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("image");
            if (TextUtils.isEmpty(path)) {
                UiUtil.showToast(context, "拍照图片有误，请重新拍照！");
            } else {

                // Turns the file path into a file URI so ImageLoader shows the local photo at
                // once, before recognition answers.
                String imgpath = "file:///" + path;
                ImageLoader.getInstance().displayImage(imgpath, driveCardIV, CommontUtils.getOptions());
                processDialog = UiUtil.showProcessDialog(context, "正在识别...");
                Bitmap imgeBitmap = BitmapFactory.decodeFile(path);
                // The decoded image goes for recognition as bytes. The answer goes to callBack2
                // rather than callBack, so the form stays open for review.
                ApiImpI.getInstance(application).picIdentification(CommontUtils.Bitmap2Bytes(imgeBitmap), "6", callBack2);
            }
        }
    }

    private ApiImpI.RequestCallBack callBack2 = new ApiImpI.RequestCallBack() {
        @Override
        public void onError(String error) {
            // A recognition error is shown, and the photo on screen, which never reached the
            // server, is not submitted in place of an earlier one: it must be taken again.
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
            }
            imageStr = null;
            if (!TextUtils.isEmpty(error)) {
                UiUtil.showToast(context, error);
            }
        }

        @Override
        public void onSuccess(Object result) {
            if (processDialog != null && processDialog.isShowing()) {
                processDialog.dismiss();
            }
            EntityBean bean = (EntityBean) result;
            String restate = bean.getString("restate");
            String redes = bean.getString("redes");
            // On state "1", the server's photo reference replaces imageStr, so the form submits it
            // rather than the local path. The recognized plate and VIN overwrite whatever was
            // typed.
            if ("1".equals(restate)) {
                EntityBean dataBean = bean.getBean("data");
                if (dataBean != null) {
                    imageStr = dataBean.getString("photo");
                    EntityBean imageBean = dataBean.getBean("imgdata");
                    if (imageBean != null) {
                        String carno = imageBean.getString("carno");
                        String vin = imageBean.getString("vin");
                        carnumET.setText(carno);
                        framenoET.setText(vin);
                    } else {
                        // The photo reference is still kept in this case, so the user can type
                        // plate and frame number by hand.
                        UiUtil.showToast(context, "图像识别失败，请重新拍照或者手动填写");
                    }
                }
            } else {
                // Any other state discards the photo reference, so a new photo must be taken
                // before the form can be submitted.
                imageStr = null;
                UiUtil.showToast(context, redes);
            }
        }
    };
}
