/*
 * Runs the on-site photo step of a case. It lays out a set of photo slots chosen by takepicKind,
 * opens a camera activity or an album picker for each slot, and uploads every image with location
 * and user data. The user may only continue once each required slot has an accepted upload and,
 * outside retake mode, a voice recording exists. init() must run first: it fills the parallel
 * picIdentify, picText, picBackground and takingPicBackground arrays, then builds the view and
 * binds listeners. Camera and video results arrive through activityReturnBitmap under request
 * codes 110, 1110 and 1119, and album picks arrive through resultCallback; both depend on
 * imageType, position and picType set by the click that started them.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.util.ToastUtils;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quarador.phone.com.bjjt_jyb.Activity.HeNanSurfaceViewCameraActivity;
import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Activity.MyVideoActivity;
import quarador.phone.com.bjjt_jyb.Adapter.CarLossAdapter;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.FileUtils;
import quarador.phone.com.bjjt_jyb.Utils.ImageLoaderForSettingUtils;
import quarador.phone.com.bjjt_jyb.Utils.RecordHelper;
import quarador.phone.com.bjjt_jyb.Utils.RecordViewManager;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;
import quarador.phone.com.bjjt_jyb.widget.PicModule;

/**
 * One object serves as the framework form and as the listener for slot clicks, grid taps,
 * framework messages, activity results forwarded by MainActivity and the recorder's finish
 * callback, so all of these share the fields below.
 */
public class AccidentLoadingPictureView extends LFView implements View.OnClickListener, ILSMsgListener, MainActivity.OnActivityReturnBitmap, ILFMsgListener, AdapterView.OnItemClickListener, RecordViewManager.recordOver {

    private Button bt_load;
    private PicModule pm_vedio;
    private PicModule pm_record;
    private PicModule pm_carhead;
    private PicModule pm_cartrail;
    private PicModule pm_cartouchplace;
    private PicModule pm_carside;
    private PicModule pm_jfidcardfront;
    private PicModule pm_jfidcardback;
    private PicModule pm_yfidcardfront;
    private PicModule pm_yfidcardback;
    private TextView tv_chooseifpic;
    private GridView gv_pic;
    /**
     * 申请码
     */
    private String caseNo;
    private Context context;
    private View view;

    private CarLossAdapter adapter;
    private RecordViewManager recordManager;
    /*****上传图片参数********/
    private String bImage;
    /**
     * Type code of the photo being taken. ifalreadyPic sets it for a fixed slot and onItemClick
     * sets it to 20 for a grid photo; it is read when the image returns and again when the upload
     * response arrives.
     */
    private int imageType;
    /**
     * Number of distinct fixed photo types that must be uploaded before Next is allowed; -1 until
     * init() sets it to picIdentify's length, after which retake mode lowers it to the number of
     * rejected images.
     */
    private int imageCount = -1;
    private VideoView vv_video;
    private EntityBean[] unqualifylist;
    private EntityBean[] isqualifylist;
    /**
     * Path of the recorded video returned under request 1110; used both for the upload and for
     * playback in the video slot.
     */
    private String file;
    /**
     * Becomes true only after the server accepts the video, and from then on each later image
     * upload restarts the preview.
     */
    private boolean videoAlreadyEnter = false;
    private BaseApplication mApplication;
    private Dialog processDialog;
    private LinearLayout ll_video_play_new;
    private LinearLayout hn_btn_back_new;
    /**
     * Set by sendRecord once recording finishes; a non-null value is what lets the Next button
     * proceed outside retake mode.
     */
    private String recordPath;
    /**
     * Paths of extra scene photos shown in the grid; the insert-or-replace logic never lets it
     * grow beyond three entries.
     */
    private ArrayList<String> itemsicon = new ArrayList<>();
    /**
     * Choice dialog built by showSelPicDialog; its button listeners dismiss it through this field,
     * which is assigned before the dialog is shown.
     */
    private Dialog dialog;
    /**
     * When this is "9", every slot and grid tap opens the camera-or-album choice dialog instead of
     * going straight to the camera.
     */
    private String kckpUserType;
    /**
     * Grid index of the last tapped extra photo; the returned image is inserted or replaced at
     * this index in itemsicon.
     */
    private int position;
    /**
     * Holds one entry per uploaded fixed type, mapping the type to itself; its size compared with
     * imageCount decides whether all photos are done.
     */
    private Map<Integer, Integer> takePicOver = new HashMap<>();
    /**
     * Types rejected by review in retake mode. It stays null otherwise, and ifalreadyPic treats
     * null as meaning that every slot may be shot.
     */
    private List<Integer> reLoadingPic;
    /**
     * A value of 1 switches init() into retake mode.
     */
    private int fromWhere;

    /**
     * Must be called before init() when fromWhere is 1, because init reaches setImageView, which
     * iterates this array.
     */
    public void setUnqualifylist(EntityBean[] unqualifylist) {
        this.unqualifylist = unqualifylist;
    }

    /**
     * Should be set before init(); if it is null in retake mode, no approved images are shown but
     * the flow goes on.
     */
    public void setIsqualifylist(EntityBean[] isqualifylist) {
        this.isqualifylist = isqualifylist;
    }

    /**
     * 现场拍照各图片的类型标识
     */
    private int[] picIdentify;
    /**
     * picText, picBackground and takingPicBackground are indexed in step with picIdentify: index i
     * gives the label, the slot placeholder and the camera overlay for type picIdentify[i].
     */
    private String[] picText;
    private int[] picBackground;
    private int[] takingPicBackground;
    /**
     * Selects the slot layout and arrays in init(); only the values 0 to 3 fill the arrays, so any
     * other value leaves picIdentify null before its length is read.
     */
    private int takepicKind;
    /**
     * 0 for a fixed slot and 1 for a grid photo; only resultCallback reads it, to decide whether
     * an album pick also goes into itemsicon.
     */
    private int picType = 0;

    /**
     * Only stores its arguments; the view stays null until init() inflates it.
     */
    public AccidentLoadingPictureView(Context cxt, String caseNo, int fromWhere, int takepickind) {
        super(cxt);
        context = cxt;
        this.caseNo = caseNo;
        mApplication = (BaseApplication) cxt.getApplicationContext();
        this.fromWhere = fromWhere;
        this.takepicKind = takepickind;
    }

    @Override
    public FormParameter getFormParameter() {
        // Turns off the framework's title bar; the inflated layout sets its own title text
        // instead.
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        // Registering here lets MainActivity forward activity results to activityReturnBitmap;
        // without it, camera and video results never reach this view.
        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).setOnActivityReturnBitmap(this);
        }
        // Example: kind 1 gives types 0,1,2,3,6,7,8,9, so imageCount becomes 8, while kind 0 has
        // only five entries to match the smaller single-car layout.
        if (takepicKind == 0) {
            picIdentify = new int[]{0, 1, 2, 6, 7};
            picBackground = new int[]{R.mipmap.danche001, R.mipmap.danche002, R.mipmap.danche003, R.mipmap.jsz, R.mipmap.xsz};
            takingPicBackground = new int[]{R.mipmap.car_6, R.mipmap.car_7, R.mipmap.car_5, R.mipmap.jsz_4, R.mipmap.xsz_5};
            picText = new String[]{"车头前方照片", "车尾后方照片", "擦碰点照片", "车主驾驶证", "车主行驶证"};
        } else if (takepicKind == 1) {
            picIdentify = new int[]{0, 1, 2, 3, 6, 7, 8, 9};
            picBackground = new int[]{R.mipmap.ctqf, R.mipmap.cwhf, R.mipmap.cpd, R.mipmap.sgcf, R.mipmap.jsz, R.mipmap.xsz, R.mipmap.jsz, R.mipmap.xsz};
            takingPicBackground = new int[]{R.mipmap.car_4, R.mipmap.car_3, R.mipmap.car_5, R.mipmap.car_10, R.mipmap.jsz_4, R.mipmap.xsz_5, R.mipmap.jsz_4, R.mipmap.xsz_5};
            picText = new String[]{"车头前方照片", "车尾后方照片", "擦碰点照片", "事故侧方全景照片", "甲方驾驶证", "甲方行驶证",
                    "乙方驾驶证", "乙方行驶证"};
        } else if (takepicKind == 2) {
            picIdentify = new int[]{0, 1, 2, 3, 6, 7, 18, 19};
            picBackground = new int[]{R.mipmap.sgcf_new1, R.mipmap.cfx_new1, R.mipmap.cpd_new1, R.mipmap.sgcfqj_1, R.mipmap.jsz, R.mipmap.xsz, R.mipmap.sfz_1, R.mipmap.sfz_2};
            takingPicBackground = new int[]{R.mipmap.ctqf_2, R.mipmap.cwh_2, R.mipmap.cpd_2, R.mipmap.sgcfqj_2, R.mipmap.jsz_4, R.mipmap.xsz_5, R.mipmap.sfz_7, R.mipmap.sfz_8};
            picText = new String[]{"车头前方照片", "车尾后方照片", "擦碰点照片", "事故侧方全景照片", "甲方驾驶证", "甲方行驶证",
                    "乙方身份证正面", "乙方身份证反面"};
        } else if (takepicKind == 3) {
            picIdentify = new int[]{0, 1, 2, 3, 16, 17, 18, 19};
            picBackground = new int[]{R.mipmap.ctqfnew11, R.mipmap.cwhfnew1, R.mipmap.cpdnew1, R.mipmap.sgcefnew1, R.mipmap.sfz_1, R.mipmap.sfz_2, R.mipmap.sfz_1, R.mipmap.sfz_2};
            takingPicBackground = new int[]{R.mipmap.ctqfnew12, R.mipmap.cwhfnew2, R.mipmap.cpdnew2, R.mipmap.sgcefnew2, R.mipmap.sfz_7, R.mipmap.sfz_8, R.mipmap.sfz_7, R.mipmap.sfz_8};
            picText = new String[]{"车头前方照片", "车尾后方照片", "擦碰点照片", "事故侧方全景照片", "甲方身份证正面", "甲方身份证反面",
                    "乙方身份证正面", "乙方身份证反面"};
        }
        // Set before initOnlyCar because retake mode inside that call overwrites imageCount with
        // the rejected count.
        imageCount = picIdentify.length;
        initOnlyCar();
        // Created after initOnlyCar because it needs the inflated view; the null check keeps a
        // second manager from replacing the first if init runs again.
        if (recordManager == null) {
            recordManager = new RecordViewManager(context, view);
            recordManager.setMyRecordOver(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Saved so the returned image lands at the tapped grid index in activityReturnBitmap or
        // resultCallback.
        this.position = position;
        // Type 20 marks an extra photo; on upload success it only refreshes the adapter and is
        // never added to takePicOver, so extras do not count toward completion.
        imageType = 20;
        // The four branches differ only in the camera overlay drawable; request code 1119 routes
        // the result into the grid handling.
        if (takepicKind == 0) {
            if (kckpUserType != null && "9".equals(kckpUserType)) {
                showSelPicDialog(R.id.gv_pic, 1);
            } else {
                getCamera("其他现场照片", "(请确保道路标线在拍摄画面中。)", R.mipmap.car_8, 1119);
            }
        } else if (takepicKind == 1) {
            if (kckpUserType != null && "9".equals(kckpUserType)) {
                showSelPicDialog(R.id.gv_pic, 1);
            } else {
                getCamera("其他现场照片", "(请确保道路标线在拍摄画面中。)", R.mipmap.car_8, 1119);
            }
        } else if (takepicKind == 2) {
            if (kckpUserType != null && "9".equals(kckpUserType)) {
                showSelPicDialog(R.id.gv_pic, 1);
            } else {
                getCamera("其他现场照片", "(请确保道路标线在拍摄画面中。)", R.mipmap.sgcf_new2, 1119);
            }
        } else if (takepicKind == 3) {
            if (kckpUserType != null && "9".equals(kckpUserType)) {
                showSelPicDialog(R.id.gv_pic, 1);
            } else {
                getCamera("其他现场照片", "(请确保道路标线在拍摄画面中。)", R.mipmap.ctqfnew12, 1119);
            }
        }

    }

    /**
     * 初始化现场拍照界面
     */
    private void initOnlyCar() {
        ScrollView sv_scrollView;
        if (takepicKind == 0) {
            view = View.inflate(context, R.layout.viewsinglecaraccidentloadingpic, null);
            LinearLayout ll_takePic = (LinearLayout) view.findViewById(R.id.ll_takePic);
            ll_takePic.setFocusable(true);
            ll_takePic.setFocusableInTouchMode(true);
            ll_takePic.requestFocus();
        } else {
            // This layout adds the three extra modules; for kind 0 they are never looked up and
            // stay null, which regEvent's null checks and reTakepic's kind check account for.
            view = View.inflate(context, R.layout.view_accidentloadingpicture, null);
            pm_jfidcardback = (PicModule) view.findViewById(R.id.pm_jfidcardback);
            pm_yfidcardfront = (PicModule) view.findViewById(R.id.pm_yfidcardfront);
            pm_yfidcardback = (PicModule) view.findViewById(R.id.pm_yfidcardback);
        }

        ll_video_play_new = (LinearLayout) view.findViewById(R.id.ll_video_play_new);
        sv_scrollView = (ScrollView) view.findViewById(R.id.sv_scrollView);
        sv_scrollView.smoothScrollTo(0, 20);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("现场拍照");
        tv_chooseifpic = (TextView) view.findViewById(R.id.tv_chooseifpic);
        hn_btn_back_new = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        bt_load = (Button) view.findViewById(R.id.bt_load);
        pm_vedio = (PicModule) view.findViewById(R.id.pm_vedio);
        pm_record = (PicModule) view.findViewById(R.id.pm_record);
        pm_carhead = (PicModule) view.findViewById(R.id.pm_carhead);
        pm_cartrail = (PicModule) view.findViewById(R.id.pm_cartrail);
        pm_cartouchplace = (PicModule) view.findViewById(R.id.pm_cartouchplace);
        pm_carside = (PicModule) view.findViewById(R.id.pm_carside);
        pm_jfidcardfront = (PicModule) view.findViewById(R.id.pm_jfidcardfront);
        // For kind 0, pm_carside and pm_jfidcardfront get picText[3] and picText[4], which in that
        // kind are the two licence photos.
        if (takepicKind == 0) {
            pm_carhead.setModleParameter(picBackground[0], picText[0]);
            pm_cartrail.setModleParameter(picBackground[1], picText[1]);
            pm_cartouchplace.setModleParameter(picBackground[2], picText[2]);
            pm_carside.setModleParameter(picBackground[3], picText[3]);
            pm_jfidcardfront.setModleParameter(picBackground[4], picText[4]);
        } else {
            pm_carhead.setModleParameter(picBackground[0], picText[0]);
            pm_cartrail.setModleParameter(picBackground[1], picText[1]);
            pm_cartouchplace.setModleParameter(picBackground[2], picText[2]);
            pm_carside.setModleParameter(picBackground[3], picText[3]);
            pm_jfidcardfront.setModleParameter(picBackground[4], picText[4]);
            pm_jfidcardback.setModleParameter(picBackground[5], picText[5]);
            pm_yfidcardfront.setModleParameter(picBackground[6], picText[6]);
            pm_yfidcardback.setModleParameter(picBackground[7], picText[7]);
        }
        gv_pic = (GridView) view.findViewById(R.id.gv_pic);
        // The list is handed to the adapter; changes made to it later are followed by
        // notifyDataSetChanged when an extra photo's upload succeeds.
        adapter = new CarLossAdapter(context, itemsicon);
        gv_pic.setAdapter(adapter);
        // Read once here for the slot and grid click handlers; enterNext reads the user type again
        // on its own.
        kckpUserType = mApplication.getKckpUserType();
        gv_pic.setOnItemClickListener(this);
        // Bound only after every view has been looked up, so each non-null module gets this object
        // as its click listener.
        regEvent(true);
        // Retake mode reads isqualifylist and unqualifylist, so both setters must have been called
        // before init().
        if (fromWhere == 1) {
            reTakepic();
        }
    }

    /**
     * Retake mode: hides the video, tip and grid (and the recorder slot for kind 0), shows
     * approved images in their slots, then limits shooting to the rejected types.
     */
    private void reTakepic() {
        //摄像头，录音隐藏
        if (takepicKind == 0) {
            pm_record.setVisibility(View.INVISIBLE);
        }
        ll_video_play_new.setVisibility(View.GONE);
        tv_chooseifpic.setVisibility(View.GONE);
        gv_pic.setVisibility(View.GONE);
        if (isqualifylist != null) {
            for (EntityBean image : isqualifylist) {
                String imagetype = (String) image.get("imagetype");
                String imageurl = (String) image.get("imageurl");
                // imagetype is stored as text in the approved list; a value that is not numeric
                // makes parseInt throw NumberFormatException.
                int imagetypeInt = Integer.parseInt(imagetype);
                if (picIdentify[0] == imagetypeInt) {
                    ImageLoaderForSettingUtils.getInstance(context).display(imageurl, pm_carhead.getIv_pic());
                } else if (picIdentify[1] == imagetypeInt) {
                    ImageLoaderForSettingUtils.getInstance(context).display(imageurl, pm_cartrail.getIv_pic());
                } else if (picIdentify[2] == imagetypeInt) {
                    ImageLoaderForSettingUtils.getInstance(context).display(imageurl, pm_cartouchplace.getIv_pic());
                } else if (picIdentify[3] == imagetypeInt) {
                    ImageLoaderForSettingUtils.getInstance(context).display(imageurl, pm_carside.getIv_pic());
                } else if (picIdentify[4] == imagetypeInt) {
                    ImageLoaderForSettingUtils.getInstance(context).display(imageurl, pm_jfidcardfront.getIv_pic());
                }
                // Kept as a separate chain guarded by the kind because kind 0's picIdentify has
                // only five entries, so reading indexes 5 to 7 would go out of bounds.
                if (takepicKind != 0) {
                    if (picIdentify[5] == imagetypeInt) {
                        ImageLoaderForSettingUtils.getInstance(context).display(imageurl, pm_jfidcardback.getIv_pic());
                    } else if (picIdentify[6] == imagetypeInt) {
                        ImageLoaderForSettingUtils.getInstance(context).display(imageurl, pm_yfidcardfront.getIv_pic());
                    } else if (picIdentify[7] == imagetypeInt) {
                        ImageLoaderForSettingUtils.getInstance(context).display(imageurl, pm_yfidcardback.getIv_pic());
                    }
                }
            }
        }

        setImageView();
    }

    /**
     * Example: rejected types 1 and 6 give reLoadingPic [1, 6] and imageCount 2, so Next works
     * after those two slots are re-uploaded and no others may be shot.
     */
    private void setImageView() {
        reLoadingPic = new ArrayList<>();
        imageCount = unqualifylist.length;
        for (EntityBean image : unqualifylist) {
            // Here the type is cast straight to Integer, unlike the string parse for the approved
            // list; an entry holding a String would throw ClassCastException.
            int imagetype = (Integer) image.get("imagetype");
            reLoadingPic.add(imagetype);
        }
    }

    /**
     * Passing false clears every click listener and removes both message listeners, which is how
     * OnDestroy detaches; the null checks skip modules that a layout lacks.
     */
    private void regEvent(boolean isBind) {
        if (hn_btn_back_new != null) {
            hn_btn_back_new.setOnClickListener(isBind ? this : null);
        }
        if (bt_load != null) {
            bt_load.setOnClickListener(isBind ? this : null);
        }
        if (pm_vedio != null) {
            pm_vedio.setOnClickListener(isBind ? this : null);
        }
        if (pm_carhead != null) {
            pm_carhead.setOnClickListener(isBind ? this : null);
        }
        if (pm_cartrail != null) {
            pm_cartrail.setOnClickListener(isBind ? this : null);
        }
        if (pm_cartouchplace != null) {
            pm_cartouchplace.setOnClickListener(isBind ? this : null);
        }
        if (pm_carside != null) {
            pm_carside.setOnClickListener(isBind ? this : null);
        }
        if (pm_jfidcardfront != null) {
            pm_jfidcardfront.setOnClickListener(isBind ? this : null);
        }
        if (pm_jfidcardback != null) {
            pm_jfidcardback.setOnClickListener(isBind ? this : null);
        }
        if (pm_yfidcardfront != null) {
            pm_yfidcardfront.setOnClickListener(isBind ? this : null);
        }
        if (pm_yfidcardback != null) {
            pm_yfidcardback.setOnClickListener(isBind ? this : null);
        }
        if (isBind) {
            addILSMsgListener(this);
            addILFMsgListener(this);

        } else {
            removeILSMsgListener(this);
            removeILFMsgListener(this);
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void onClick(View v) {
        // Every registered view goes through the same id switch, including the back button.
        OnlyCarClick(v.getId());
    }

    /**
     * Each slot click first calls ifalreadyPic, which may block the shot and otherwise sets
     * imageType; then it opens either the choice dialog or the camera with the default request
     * code 110.
     */
    private void OnlyCarClick(int Rid) {
        switch (Rid) {
            case R.id.hn_btn_back:
                showHomeView();
                break;
            case R.id.pm_carhead:
                if (!ifalreadyPic(picIdentify[0])) {
                    if (kckpUserType != null && "9".equals(kckpUserType)) {
                        showSelPicDialog(Rid, 0);
                    } else {
                        getCamera(picText[0], "(请确保道路标线在拍摄画面中。)", takingPicBackground[0]);
                    }
                }
                break;
            case R.id.pm_cartrail:
                if (!ifalreadyPic(picIdentify[1])) {
                    if (kckpUserType != null && "9".equals(kckpUserType)) {
                        showSelPicDialog(Rid, 0);
                    } else {
                        getCamera(picText[1], "(请确保道路标线在拍摄画面中。)", takingPicBackground[1]);
                    }
                }
                break;
            case R.id.pm_cartouchplace:
                if (!ifalreadyPic(picIdentify[2])) {
                    if (kckpUserType != null && "9".equals(kckpUserType)) {
                        showSelPicDialog(Rid, 0);
                    } else {
                        getCamera(picText[2], null, takingPicBackground[2]);
                    }
                }
                break;
            case R.id.pm_carside:
                if (!ifalreadyPic(picIdentify[3])) {
                    if (kckpUserType != null && "9".equals(kckpUserType)) {
                        showSelPicDialog(Rid, 0);
                    } else {
                        getCamera(picText[3], null, takingPicBackground[3]);
                    }
                }
                break;
            case R.id.pm_jfidcardfront:
                if (!ifalreadyPic(picIdentify[4])) {
                    if (kckpUserType != null && "9".equals(kckpUserType)) {
                        showSelPicDialog(Rid, 0);
                    } else {
                        getCamera(picText[4], null, takingPicBackground[4]);
                    }
                }
                break;
            case R.id.pm_jfidcardback:
                if (!ifalreadyPic(picIdentify[5])) {
                    if (kckpUserType != null && "9".equals(kckpUserType)) {
                        showSelPicDialog(Rid, 0);
                    } else {
                        getCamera(picText[5], null, takingPicBackground[5]);
                    }
                }
                break;
            case R.id.pm_yfidcardfront:
                if (!ifalreadyPic(picIdentify[6])) {
                    if (kckpUserType != null && "9".equals(kckpUserType)) {
                        showSelPicDialog(Rid, 0);
                    } else {
                        getCamera(picText[6], null, takingPicBackground[6]);
                    }
                }
                break;
            case R.id.pm_yfidcardback:
                if (!ifalreadyPic(picIdentify[7])) {
                    if (kckpUserType != null && "9".equals(kckpUserType)) {
                        showSelPicDialog(Rid, 0);
                    } else {
                        getCamera(picText[7], null, takingPicBackground[7]);
                    }
                }
                break;
            case R.id.pm_vedio:
                enterVideo();
                break;
            case R.id.bt_load:
                // Next requires all fixed photos and, outside retake mode, a recording path.
                // Example: kind 1 with 8 uploads but recordPath null shows the recording toast
                // instead of the dialog.
                if (checkTakePhoto()) {
                    if (fromWhere == 1 || recordPath != null) {
                        showNext();
                    } else {
                        UiUtil.showToast(getContext(), "请完成录音...");
                    }

                } else {
                    UiUtil.showToast(getContext(), "请您拍摄完照片后进行下一步");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the shot is blocked: retake mode is on and the type is not among the
     * rejected ones. Otherwise it returns false and sets imageType, which the later upload uses.
     */
    private Boolean ifalreadyPic(int type) {
        Boolean result;//可以做的动作  false；   这个id以及完成 true；
        if (reLoadingPic != null) {
            if (!reLoadingPic.contains(type)) {
                result = true;
                UiUtil.showToast(context, "本张照片已经审核通过，不需要重新拍摄！");
            } else {
                result = false;
                imageType = type;
            }
        } else {
            result = false;
            imageType = type;
        }
        return result;
    }

    /**
     * 检查照片是否全部拍摄完毕
     *
     * @return true:全部拍摄完毕;false:没有全部拍摄完毕
     */
    private boolean checkTakePhoto() {
        // Example: kind 0 has imageCount 5, so this is true only after five distinct fixed types
        // have succeeded; re-uploading a type leaves the size unchanged.
        return takePicOver.size() == imageCount;

    }

    /**
     * Request code -1 is mapped to 110 below, the code activityReturnBitmap treats as a fixed-slot
     * photo.
     */
    private void getCamera(String title, String titleBottom, int resourceId) {
        getCamera(title, titleBottom, resourceId, -1);
    }

    /**
     * 跳转到拍照界面
     *
     * @param title      标题
     * @param resourceId 拍照背景图片资源id
     */
    private void getCamera(String title, String titleBottom, int resourceId, int returnCode) {
        // Empty titles and a zero resource id are left out of the bundle, so the camera screen
        // receives only the extras that have values.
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
            // Only a MainActivity context can start the camera and forward its result; with any
            // other context nothing happens.
            if (this.context instanceof MainActivity) {
                ((MainActivity) this.context).startActivityForResult(intent, 110);
            }
        } else {
            if (this.context instanceof MainActivity) {
                ((MainActivity) this.context).startActivityForResult(intent, returnCode);
            }
        }
    }

    /**
     * 录制视频
     */
    private void enterVideo() {
        // Request 1110 is what activityReturnBitmap uses to treat the result as a video file path.
        Intent intent = new Intent(getContext(), MyVideoActivity.class);
        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).startActivityForResult(intent, 1110);
        }
    }

    /**
     * 上传图片方法
     *
     * @param currentImageType 图片类型
     */
    private void uploadImgInfo(final int currentImageType) {
        // Decoding first checks the file is a readable image and supplies its size and dimensions;
        // on failure it shows a toast and returns before any progress dialog opens.
        Bitmap bitmap = BitmapFactory.decodeFile(bImage);
        if (bitmap == null) {
            ToastUtils.showToast(context, "本张照片拍摄错误，请重拍");
            return;
        }
        processDialog = UiUtil.showProcessDialog(getContext(), "正在上传");
        EntityBean bean = new EntityBean();
        bean.set("appcaseno", caseNo);//申请码
        bean.set("imagelon", mApplication.getLongitude());//经度
        bean.set("imagelat", mApplication.getLatitude());//维度
        bean.set("imageaddress", mApplication.getAddress());//地址
        bean.set("imagebig", CommontUtils.getBitmapSize(bitmap));//图片大小
        bean.set("imagewide", bitmap.getWidth());//图片宽度
        bean.set("imageheigth", bitmap.getHeight());//图片高度
        // Assumes login info containing a userinfo bean is present; the phone number is sent only
        // when it is not empty.
        EntityBean userinfo = mApplication.getLoginInfo().getBean("userinfo");
        String phoneNumber = userinfo.getString("mobilephone");
        if (!StringUtils.isEmpty(phoneNumber)) {//用户注册的手机号
            bean.set("casetelephoe", phoneNumber);
        }
        bean.set("shoottype", "1");
        bean.set("methodtype", "1");//方式类型：1：android；2；ios
        bean.set("imagetype", currentImageType);//图片类型
        bean.set("imagedate", CommontUtils.getNowTime());//采集时间
        bean.set("areaid", mApplication.getAreaid());//符合代码
        bean.set("username", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());
        // Sends the fields in bean together with the image file under the name imageurl as
        // image/jpeg; the progress callback is left empty.
        LoadDataManager4.getInstance(context).callService3(null, mApplication.getServerUrl(),
                "kckphnapprest/hnkckpgetuploadfile", bean, false,
                "imageurl", new File(bImage),
                "image/jpeg", new LoadDataManagerFather.OnuploadFileLishtener() {
                    @Override
                    public void onUpload(long current, long total) {

                    }
                }, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        // A null result leaves the progress dialog for onFinished to close and
                        // changes no state.
                        if (result != null) {
                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            // On restate "1" the slot or grid is updated and recognition is
                            // requested; any other state shows the server message in a dialog
                            // whose button ends the flow.
                            if ("1".equals(restate)) {
                                //显示到view上
                                if (imageType == 20) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    setPicToView();
                                    // Because each entry maps a type to itself, removing by the
                                    // stored value removes that same key before it is put back, so
                                    // there is still one entry per type.
                                    Integer picTypeOld = takePicOver.get(imageType);
                                    if (picTypeOld != null) {
                                        takePicOver.remove(picTypeOld);
                                    }
                                    takePicOver.put(imageType, imageType);
                                }
                                //图片识别
                                pictureRecognition();
                            } else {
                                showsingle(context, redes);
                            }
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
    /**
     * The confirm button closes all forms, tears this view down and opens the home page, so a
     * rejected upload ends the photo flow.
     */
    private void showsingle(final Context context, String redes) {
        UiUtils.showSingleDialog(context, R.mipmap.a_32, redes, "确认", new View.OnClickListener() {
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
    public Object onLSMsg(int wParam, Object... lParam) {
        switch (wParam) {
            case 4353:
                this.closeForm();
                OnDestroy();
                break;
        }
        return null;
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 110) {
                bImage = data.getExtras().getString("image");
                if (bImage != null) {
                    uploadImgInfo(imageType);
                    if (videoAlreadyEnter) {
                        playVideo();
                    }
                }
            } else if (requestCode == 1110) {
                file = data.getExtras().getString("file");
                if (file != null) {
                    uploadFile();
                }
            } else if (requestCode == 1119) {
                bImage = data.getExtras().getString("image");

                if (bImage != null) {
                    // Example: with two paths and a tap on index 2 the image is appended, giving
                    // three; with three paths and a tap on index 1 the path at 1 is replaced. With
                    // fewer than three, a tap on an index already filled inserts and shifts later
                    // paths.
                    if (itemsicon.size() < 3) {
                        itemsicon.add(position, bImage);
                    } else {
                        itemsicon.remove(position);
                        itemsicon.add(position, bImage);
                    }
                    // imageType is 20 here, set by onItemClick, so success refreshes the grid
                    // instead of a slot.
                    uploadImgInfo(imageType);
                    if (videoAlreadyEnter) {
                        playVideo();
                    }
                }
            }
        }
    }

    /**
     * Uses the video's first frame for the size and dimension fields, sends the whole video
     * Base64-encoded with type "13" plus the frame bytes, and on success marks the video as
     * entered and starts playback.
     */
    private void uploadFile() {
        Bitmap videoBitmap = CommontUtils.getVideoBitmap(file);
        if (videoBitmap == null) {
            UiUtil.showToast(context, "视频文件获取失败，请重新录制");
            return;
        }
        processDialog = UiUtil.showProcessDialog(context, "联网中...");
        EntityBean bean = new EntityBean();
        bean.set("appcaseno", caseNo);//申请码
        bean.set("imagelon", mApplication.getLongitude());//经度
        bean.set("imagelat", mApplication.getLatitude());//维度
        bean.set("imageaddress", mApplication.getAddress());//地址
        bean.set("imageurl", CommontUtils.encodeBase64File(file));//视频文件
        bean.set("imagebig", CommontUtils.getBitmapSize(videoBitmap));//图片大小
        bean.set("imagewide", videoBitmap.getWidth());//图片宽度
        bean.set("imageheigth", videoBitmap.getHeight());//图片高度
        EntityBean userinfo = mApplication.getLoginInfo().getBean("userinfo");
        String phoneNumber = userinfo.getString("mobilephone");
        if (!StringUtils.isEmpty(phoneNumber)) {//用户注册的手机号
            bean.set("casetelephoe", phoneNumber);
        }
        bean.set("shoottype", "");
        bean.set("imagetype", "13");//图片类型
        bean.set("imagedate", CommontUtils.getNowTime());//采集时间
        bean.set("areaid", mApplication.getAreaid());//符合代码
        bean.set("videopicurl", CommontUtils.Bitmap2Bytes(videoBitmap));//视频首帧图片
        LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
                "kckphnapprest/kckpsavevideoinfo", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        if (result != null) {
                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            if ("1".equals(restate)) {
                                videoAlreadyEnter = true;
                                //显示到view上
                                playVideo();
                            } else {
                                UiUtil.showToast(context, redes);
                            }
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

    /**
     * Finds the slot whose picIdentify entry equals imageType and shows bImage in it. Example:
     * kind 2 with imageType 18 matches index 6, pm_yfidcardfront. For kind 0 every fixed type
     * matches within the first five entries, so indexes 5 to 7 are not reached.
     */
    private void setPicToView() {
        if (imageType == picIdentify[0]) {
            pm_carhead.setModuleBackground(bImage);
        } else if (imageType == picIdentify[1]) {
            pm_cartrail.setModuleBackground(bImage);
        } else if (imageType == picIdentify[2]) {
            pm_cartouchplace.setModuleBackground(bImage);
        } else if (imageType == picIdentify[3]) {
            pm_carside.setModuleBackground(bImage);
        } else if (imageType == picIdentify[4]) {
            pm_jfidcardfront.setModuleBackground(bImage);
        } else if (imageType == picIdentify[5]) {
            pm_jfidcardback.setModuleBackground(bImage);
        } else if (imageType == picIdentify[6]) {
            pm_yfidcardfront.setModuleBackground(bImage);
        } else if (imageType == picIdentify[7]) {
            pm_yfidcardback.setModuleBackground(bImage);
        }
    }

    /**
     * Plays the uploaded video inside the video slot with fixed 165 by 99 params; the four
     * align-parent rules stretch it to the parent, and the completion listener restarts it so it
     * loops.
     */
    private void playVideo() {
        vv_video = pm_vedio.getVv_video();
        vv_video.setBackgroundResource(0);
        vv_video.setVideoPath(file);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(165, 99);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vv_video.setLayoutParams(params);
        vv_video.resume();
        vv_video.start();
        vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                vv_video.resume();
                vv_video.start();
            }
        });
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        regEvent(false);
        RecordHelper recordHelper = RecordHelper.getInstance(context);
        recordHelper.stopMPlayer();
        if (recordManager != null) {
            recordManager.setMyRecordOver(null);
        }
        removeILSMsgListener(this);
        removeILFMsgListener(this);
        view = null;
        if (vv_video != null) {
            vv_video.stopPlayback();
            vv_video = null;
        }
        if (dialog != null) {
            dialog = null;
        }
        closeForm();
    }

    @Override
    public Object onLFMsg(int msg, Object... args) {
        if (msg == -10) {
            showHomeView();
        }
        return false;
    }

    /**
     * Only the confirm button acts: it closes all forms, tears this view down and opens the home
     * page; the return button's listener is empty.
     */
    private void showHomeView() {
        UiUtils.showDialog(context, null, null, "是否结束本次快处", "返回", "确认",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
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
     * 下一步
     */
    private void enterNext() {
        try {
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            EntityBean paramData = new EntityBean();
            paramData.set("appcaseno", caseNo);
            paramData.set("data", "2");
            paramData.set("issingle", "2");
            LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/jjappUploadImgIsover", paramData, new LoadDataManagerFather.OnRequestCompleteListener() {
                @Override
                public void onSuccess(String key, String service, Object result) {
                    if (processDialog != null && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                    String restate = ((EntityBean) result).getString("restate");

                    if ("1".equals(restate)) {
                        // The local image folder is deleted only after the server confirms, so
                        // files stay on the device if the check fails.
                        String dir = FileUtils.getDir("KCKP", context);
                        FileUtils.DeleteFolder(dir);
                        String userType = mApplication.getKckpUserType();
                        // Example: user type "9" with kind 0 opens AccidentLoadingView, and with
                        // kinds 1 to 3 SelectAccidentView; other users get AccidentCheckView with
                        // 0 for kinds 0 and 1 and 1 for kinds 2 and 3.
                        if (userType != null && "9".equals(userType)) {
                            if (takepicKind == 0) {
                                AccidentLoadingView singleaccidentloadingview = new AccidentLoadingView(context, caseNo);
                                FrameworkManager.getInstance().showNewForm(context, singleaccidentloadingview);
                            } else {
                                SelectAccidentView selectaccidentview = new SelectAccidentView(context, caseNo, takepicKind);
                                FrameworkManager.getInstance().showNewForm(context, selectaccidentview);
                            }
                        } else {
                            AccidentCheckView accidentcheckview;
                            if(takepicKind==0||takepicKind==1) {
                                accidentcheckview = new AccidentCheckView(context, caseNo, 0);
                            }else{
                                accidentcheckview = new AccidentCheckView(context, caseNo, 1);
                            }
                            FrameworkManager.getInstance().showNewForm(context, accidentcheckview);
                        }
                        OnDestroy();
                    } else {
                        UiUtil.showToast(context, "照片传输异常");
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

    /**
     * 发送录音录音完毕回掉
     */
    @Override
    public void onRecordOver() {
        sendRecord();
    }

    /**
     * 发送录音
     */
    private void sendRecord() {
        try {
            recordPath = recordManager.getRecordPath();
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            EntityBean paramData = new EntityBean();
            paramData.set("appcaseno", caseNo);
            // With no recording path, an empty voiceurl is still sent along with the location
            // fields.
            if (recordPath == null) {
                paramData.set("voiceurl", "");//录音文件
            } else {
                paramData.set("voiceurl", CommontUtils.encodeBase64File(recordPath));//录音文件
            }
            paramData.set("imagelon", mApplication.getLongitude());//经度
            paramData.set("imagelat", mApplication.getLatitude());//维度
            paramData.set("imageaddress", mApplication.getAddress());//地址
            paramData.set("areaid", mApplication.getAreaid());//符合代码
            LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/jjappkckpsavevoiceinfo", paramData, new LoadDataManagerFather.OnRequestCompleteListener() {
                @Override
                public void onSuccess(String key, String service, Object result) {
                    if (processDialog != null && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                    String restate = ((EntityBean) result).getString("restate");
                    // A failed state only shows a toast; the user must record again to resend.
                    if (!"1".equals(restate)) {
                        UiUtil.showToast(context, "录音文件发送失败，请重新发送");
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

    /**
     * Asks the server to run recognition on the case's images after each successful photo upload;
     * the result and any error are ignored.
     */
    private void pictureRecognition() {
        try {
            EntityBean paramData = new EntityBean();
            EntityBean userinfo = mApplication.getLoginInfo().getBean("userinfo");
            String userName = userinfo.getString("userflag");
            paramData.set("appcaseno", caseNo);
            paramData.set("userflag", userName);
            paramData.set("token", mApplication.getToken());
            LoadDataManager4 instance = LoadDataManager4.getInstance(context);
            // Raises both timeouts to 60000 ms, i.e. 60 seconds, on the object getInstance
            // returns, before this call is made.
            instance.setSoTimeOut(60000);
            instance.setConnectTimeOut(60000);
            instance.callService(null, mApplication.getServerUrl(), "kckphnapprest/jjappOCR", paramData, new LoadDataManagerFather.OnRequestCompleteListener() {
                @Override
                public void onSuccess(String key, String service, Object result) {

                }

                @Override
                public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {

                }

                @Override
                public void onFinished(String key, String service) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the confirm button acts, calling enterNext; the return button's listener is empty.
     */
    private void showNext() {
        UiUtils.showDialog(context, null, null, "事故照片上传成功，请进入下一步。", "返回", "确认",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterNext();
                    }
                });
    }

    /**
     * 显示拍照选项框
     *
     * @param id   按钮id
     * @param type 0:固定位置照片;1:其他现场照片
     */
    private void showSelPicDialog(int id, int type) {
        // Stored for resultCallback, which cannot see which slot or grid cell opened the album.
        picType = type;
        // Album options for a single pick with compression, no camera entry, no crop and no gif.
        FunctionOptions options = new FunctionOptions.Builder()
                .setType(1) // 图片or视频
                .setCompress(true)// 是否压缩
                .setEnablePixelCompress(true)//是否像素压缩
                .setEnableQualityCompress(true)//是否质量压缩
                .setMaxSelectNum(1)// 可选择图片的数量
                .setMinSelectNum(0)// 图片或视频最低选择数量
                .setSelectMode(2)
                .setShowCamera(false)// 是否显示拍照按钮
                .setEnablePreview(true)// 是否打开预览选项
                .setEnableCrop(false)// 是否打开剪切功能
                .setPreviewVideo(false)//是否可预览视频
                .setGif(false)// 是否显示gif图片
                .setCheckNumMode(true)
                .setImageSpanCount(2)// 每行显示个数
                .setCompressFlag(2)
                .create();
        LayoutInflater factory = LayoutInflater.from(context);
        // A local view for the choice sheet, separate from the form's view field.
        View view = factory.inflate(R.layout.change_headportrait, null);
        if (view != null) {
            Button changetakephoto = (Button) view.findViewById(R.id.changetakephoto);
            Button changefrom_album = (Button) view.findViewById(R.id.changefrom_album);
            Button changenagative = (Button) view.findViewById(R.id.changenagative);
            changetakephoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fixed slots use request 110 through the three-argument getCamera and the
                    // grid uses 1119, matching what a direct camera launch from the same place
                    // would use.
                    switch (id) {
                        case R.id.pm_carhead:
                            getCamera(picText[0], "(请确保道路标线在拍摄画面中。)", takingPicBackground[0]);
                            break;
                        case R.id.pm_cartrail:
                            getCamera(picText[1], "(请确保道路标线在拍摄画面中。)", takingPicBackground[1]);
                            break;
                        case R.id.pm_cartouchplace:
                            getCamera(picText[2], null, takingPicBackground[2]);
                            break;
                        case R.id.pm_carside:
                            getCamera(picText[3], null, takingPicBackground[3]);
                            break;
                        case R.id.pm_jfidcardfront:
                            getCamera(picText[4], null, takingPicBackground[4]);
                            break;
                        case R.id.pm_jfidcardback:
                            getCamera(picText[5], null, takingPicBackground[5]);
                            break;
                        case R.id.pm_yfidcardfront:
                            getCamera(picText[6], null, takingPicBackground[6]);
                            break;
                        case R.id.pm_yfidcardback:
                            getCamera(picText[7], null, takingPicBackground[7]);
                            break;
                        case R.id.gv_pic:
                            if (takepicKind == 0) {
                                getCamera("其他现场照片", "(请确保道路标线在拍摄画面中。)", R.mipmap.car_8, 1119);
                            } else if (takepicKind == 1) {
                                getCamera("其他现场照片", "(请确保道路标线在拍摄画面中。)", R.mipmap.car_8, 1119);
                            } else if (takepicKind == 2) {
                                getCamera("其他现场照片", "(请确保道路标线在拍摄画面中。)", R.mipmap.sgcf_new2, 1119);
                            } else if (takepicKind == 3) {
                                getCamera("其他现场照片", "(请确保道路标线在拍摄画面中。)", R.mipmap.ctqfnew12, 1119);
                            }
                            break;
                    }
                    dialog.dismiss();
                }
            });
            changefrom_album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof MainActivity) {
                        // Album results go to resultCallback, not to activityReturnBitmap.
                        PictureConfig.getInstance().init(options).openPhoto((MainActivity) context, resultCallback);
                    }
                    dialog.dismiss();
                }
            });
            changenagative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown as a full-width sheet anchored at the bottom of the screen.
            dialog = new Dialog(context, R.style.AlertDialogStyle);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
            dialog.show();
        }
    }

    /**
     * Handles an album pick the same way as a camera result: it converts the image, updates the
     * grid for grid picks, and uploads with the current imageType.
     */
    private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {

        }

        @Override
        public void onSelectSuccess(LocalMedia media) {
            // Uses the compressed file, which bitmapNewWaH turns into a new path; if that returns
            // null, nothing is uploaded and no message is shown.
            String oldbImage = media.getCompressPath();
            bImage = CommontUtils.bitmapNewWaH(oldbImage, context);
            if (bImage == null) {
                return;
            }
            // picType 1 means a grid pick, so the path goes into itemsicon at the tapped index
            // using the same insert-or-replace rule as request 1119.
            if (picType == 1) {//其他现场照片
                if (itemsicon.size() < 3) {
                    itemsicon.add(position, bImage);
                } else {
                    itemsicon.remove(position);
                    itemsicon.add(position, bImage);
                }
            }
            // imageType is 20 for a grid pick or the slot type set by ifalreadyPic, so the same
            // success handling applies as for camera images.
            uploadImgInfo(imageType);
            if (videoAlreadyEnter) {
                playVideo();
            }
        }
    };

}
