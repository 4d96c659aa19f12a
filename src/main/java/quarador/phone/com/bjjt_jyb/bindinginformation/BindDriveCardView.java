/*
 * Shows a form for binding a driving licence or, when given an existing record, editing it. init
 * inflates the layout, registers listeners and fills the fields. The constructor registers with a
 * hosting MainActivity so that a camera result arrives in activityReturnBitmap. A captured photo
 * is shown and sent for recognition, and callBack2 fills name and ID number and keeps the server's
 * photo reference in imageStr. confirmModify validates and sends an add or modify request, and on
 * success callBack writes the entered name into the cached login info and closes the form.
 */
package quarador.phone.com.bjjt_jyb.bindinginformation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import quarador.phone.com.bjjt_jyb.Utils.CheckCard;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;

/***
 * 绑定驾驶证
 */
public class BindDriveCardView extends LFView implements View.OnClickListener, MainActivity.OnActivityReturnBitmap {
    /**
     * Hosting context. It must be an Activity for the camera launch and a MainActivity for this
     * view to register for photo results.
     */
    private Context context = null;
    private View view = null;

    private TextView titleTV, infoTV;
    private EditText nameET, identityNumET, fileNumET;
    private ImageView driveCardIV;
    private Button confirmBtn;

    /**
     * Existing licence record, or null for a new binding. Null selects the add labels and the add
     * request.
     */
    private EntityBean bean;
    private BaseApplication application;

    /**
     * Progress dialog shown during recognition and dismissed by both branches of callBack2.
     */
    private Dialog processDialog;

    /**
     * Name from the last confirmModify, kept so callBack can write it into the cached user info
     * once the server accepts it.
     */
    private String realName;
    /**
     * Photo reference submitted with the form: the record's image URL when editing, then
     * recognition's photo value. It is cleared when recognition fails.
     */
    private String imageStr;

    public BindDriveCardView(Context c, EntityBean bean) {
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
        setData();
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_binddrivecard, null);
        titleTV = (TextView) view.findViewById(R.id.tv_title);
        // Tears down listeners and the loading dialog before closing the form.
        this.view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDestroy();
                closeForm();
            }
        });
        infoTV = (TextView) view.findViewById(R.id.bcard_tv_info);
        nameET = (EditText) view.findViewById(R.id.bcard_ev_name);
        identityNumET = (EditText) view.findViewById(R.id.bcard_ev_identitynum);
        fileNumET = (EditText) view.findViewById(R.id.bcard_ev_filenum);
        driveCardIV = (ImageView) view.findViewById(R.id.bcard_iv_drivecard);
        confirmBtn = (Button) view.findViewById(R.id.bcard_btn_confirm);
        // application is set during initView, so it is available before any request method can
        // read it.
        application = (BaseApplication) context.getApplicationContext();
    }

    /**
     * Attaches this view as click listener when b is true and detaches it when false. Null checks
     * skip widgets that were not found.
     */
    private void regEvent(boolean b) {
        if (driveCardIV != null) driveCardIV.setOnClickListener(b ? this : null);
        if (confirmBtn != null) confirmBtn.setOnClickListener(b ? this : null);
    }

    /**
     * Unlike the vehicle form, edit mode here offers no delete action. Fields that are empty in
     * the record are left blank.
     */
    public void setData() {
        if (bean == null) {
            titleTV.setText("绑定驾驶证");
            confirmBtn.setText("绑定");
        } else {
            titleTV.setText("修改驾驶证");
            confirmBtn.setText("确认修改");
            String name = bean.getString("carownername");
            if (!TextUtils.isEmpty(name)) nameET.setText(name);

            String identity = bean.getString("cardno");
            if (!TextUtils.isEmpty(identity)) identityNumET.setText(identity);

            String fileno = bean.getString("driverfileno");
            if (!TextUtils.isEmpty(fileno)) fileNumET.setText(fileno);

            String pic = bean.getString("drivernoimg");
            if (!TextUtils.isEmpty(pic)) {
                ImageLoader.getInstance().displayImage(pic, driveCardIV, CommontUtils.getOptions());
                // Seeding imageStr with the stored URL lets an edit be confirmed without retaking
                // the photo.
                imageStr = pic;
            }
        }

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.bcard_iv_drivecard:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Request code 99 must match the check in activityReturnBitmap. A non-Activity
                    // context makes the cast throw, which is caught below.
                    bundle.putInt("backGroundResourceId", R.mipmap.xinjiang_jsz);
                    intent.putExtras(bundle);
                    intent.setClass(context, HeNanSurfaceViewCameraActivity.class);
                    ((Activity) context).startActivityForResult(intent, 99);
                    break;
                case R.id.bcard_btn_confirm:
                    confirmModify();
                    break;
            }
        } catch (Exception e) {
            // Exceptions from either case are printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    private void confirmModify() throws Exception {
        // realName is stored before it is checked, but callBack reads it only after a request, and
        // requests are sent only once every check passes.
        realName = nameET.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            UiUtil.showToast(context, "请输入正确的用户名");
            return;
        }

        String identityNum = identityNumET.getText().toString().trim();
        // The ID number must pass CheckCard.IDCardValidate. Checks run in order (name, ID, file
        // number, photo) and stop at the first failure.
        if (!CheckCard.IDCardValidate(identityNum)) {
            UiUtil.showToast(context, "请输入正确的身份证号");
            return;
        }

        String fileNum = fileNumET.getText().toString().trim();
        if (TextUtils.isEmpty(fileNum)) {
            UiUtil.showToast(context, "请输入档案编号");
            return;
        }

        if (TextUtils.isEmpty(imageStr)) {
            UiUtil.showToast(context, "请拍摄驾驶证照片");
            return;
        }

        String userflag = application.getKckpName();
        String token = application.getToken();
        DialogUtils.showDialog(context);
        // Both requests report through callBack.
        if (bean == null) {
            ApiImpI.getInstance(application).addDriverInfo(userflag, token, realName, identityNum, fileNum, imageStr, callBack);
        } else {
            String cardId = bean.getString("id");
            ApiImpI.getInstance(application).modifyDriverinfo(cardId, userflag, identityNum, realName, fileNum, token, imageStr, callBack);
        }
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        view = null;
        regEvent(false);
        // Destroys the shared loading dialog opened by confirmModify.
        DialogUtils.destroyDialog();
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and cancelled captures.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("image");
            if (TextUtils.isEmpty(path)) {
                UiUtil.showToast(context, "拍照图片有误，请重新拍照！");
            } else {

                // A file URI lets ImageLoader show the local photo before recognition answers.
                String imgpath = "file:///" + path;
                ImageLoader.getInstance().displayImage(imgpath, driveCardIV, CommontUtils.getOptions());
                processDialog = UiUtil.showProcessDialog(context, "正在识别...");
                Bitmap imgeBitmap = BitmapFactory.decodeFile(path);
                // The decoded image goes for recognition as bytes, and the answer arrives in
                // callBack2.
                ApiImpI.getInstance(application).picIdentification(CommontUtils.Bitmap2Bytes(imgeBitmap), "5", callBack2);
            }
        }
    }

    /**
     * A server message in redes is shown whatever the state. Only restate "1" updates the cached
     * name, sends message 99 "bindinfo" and closes the form.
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
                UiUtil.showToast(context, redes);
            }
            String restate = bean.getString("restate");
            if (TextUtils.equals("1", restate)) {
                // Keeps the cached user name in step with the licence just saved, reading the
                // userinfo bean from the login info.
                application.getLoginInfo().getBean("userinfo").set("name", realName);
                LSMsgCall(99, "bindinfo");
                OnDestroy();
                closeForm();
            }
        }
    };

    private ApiImpI.RequestCallBack callBack2 =  new ApiImpI.RequestCallBack() {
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
            // On state "1", the server's photo reference replaces imageStr. The recognized name
            // and ID number overwrite whatever was typed.
            if ("1".equals(restate)) {
                EntityBean dataBean = bean.getBean("data");
                if (dataBean != null) {
                    imageStr = dataBean.getString("photo");
                    EntityBean imageBean = dataBean.getBean("imgdata");
                    if (imageBean != null) {
                        String name = imageBean.getString("name");
                        String idCard = imageBean.getString("cardno");
                        nameET.setText(name);
                        identityNumET.setText(idCard);
                    } else {
                        // The photo reference is still kept here, so the user can enter name and
                        // ID number by hand.
                        UiUtil.showToast(context, "图像识别失败，请重新拍照或者手动填写");
                    }
                }
            } else {
                // Any other state discards the photo reference, so the licence must be
                // photographed again before submission.
                imageStr = null;
                UiUtil.showToast(context, redes);
            }
        }
    };
}
