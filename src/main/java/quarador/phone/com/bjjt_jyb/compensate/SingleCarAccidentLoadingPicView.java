/*
 * Runs the on-site photo step of a single-vehicle accident case: the user takes up to five fixed
 * photos, up to three extra scene photos, a video and a voice recording, then uploads the photos
 * and tells the server they are complete. Camera and video screens start through MainActivity for
 * results, which return to activityReturnBitmap with request code 1101, 111 or 1109 and are stored
 * in myPicMap or itemsicon. The upload button posts one Runnable per photo on myHandler. Each
 * successful response raises the shared uploadedCount and sends it to the handler, which finishes
 * when the count reaches the number of stored photos. When fromWhere is 1, setUnqualifylist must
 * be called before init, because initView reads it to limit retakes to the rejected photos.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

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

/**
 * 单车拍摄照片
 */

public class SingleCarAccidentLoadingPicView extends LFView implements View.OnClickListener, ILSMsgListener, MainActivity.OnActivityReturnBitmap, ILFMsgListener, AdapterView.OnItemClickListener, RecordViewManager.recordOver {
    /**
     * Used both as the display context and, when it is a MainActivity, as the activity that starts
     * the camera and video screens and returns their results.
     */
    private Context context = null;
    private View view = null;
    private LinearLayout hn_btn_back, ll_dccqsingle, ll_dcchsingle, ll_dcpzbwsingle, ll_dcqtxcsingle, ll_drly, ll_main4, ll_dcpzbwsingle_3, ll_dcqtxcsingle_3;//ll_dccqsingle车头前方 ll_dcchsingle车尾后方 ll_dcpzbwsingle碰撞部位 ll_dcqtxcsingle驾驶证 ll_dcpzbwsingle_3行驶证 ll_main4录音布局
    private ImageView iv_dccqsingle, iv_dcchsingle, iv_dcpzbwsingle, iv_dcqtxcsingle, iv_dcpzbwsingle_3;
    private Button btn_dcqzsingle;
    private TextView tv_title, tv_xuanpai1;
    private VideoView vv_dcqtxcsingle_3;
    private GridView gv_pic;
    private ScrollView sv_focus;
    /**
     * Request beans built just before upload and read by the updateThread Runnable of the same
     * number. bean1 to bean5 and bean14 carry fixed photos; bean6 to bean8 carry the first, second
     * and third other scene photos.
     */
    private EntityBean bean1, bean2, bean3, bean4, bean5, bean6, bean7, bean8, bean14;
    /**
     * Index in itemsicon of the tile being photographed; onItemClick sets it and the request 111
     * result reads it.
     */
    private int position;
    /**
     * onItemClick sets this to 1, and a request 111 result replaces a tile only when it is 1.
     */
    private int flag;
    private CarLossAdapter adapter;
    /**
     * In a redo (fromWhere 1), unqualifylist holds the rejected photo records by imagetype, and
     * isqualifylist holds the accepted ones with an imageurl to display.
     */
    private EntityBean[] unqualifylist;
    private EntityBean[] isqualifylist;
    private Dialog processDialog;
    /**
     * Server image types (from 0, 1, 2, 6 and 7) that must be retaken in a redo. It stays null for
     * a new case, which lets every fixed tile open the camera.
     */
    private List<Integer> reLoadingPic;
    private Bitmap imgeBitmap;
    /**
     * Number of distinct fixed photos that checkTakePhoto requires in myPicMap. It is 5 for a new
     * case; in a redo it is the rejected count, so 2 rejected photos mean exactly 2 must be
     * retaken.
     */
    private int imageCount = 5;
    /**
     * Local slot of the fixed photo being taken, 0 to 4. It is the myPicMap key and chooses the
     * tile in setPicToView. For the two licences it differs from the server type: slot 3 is sent
     * as 6 and slot 4 as 7.
     */
    private int imageType;
    /**
     * A value of 1 means a redo of rejected photos. The recording area and the other-photo grid
     * are then hidden, and no recording is needed before upload.
     */
    private int fromWhere;
    /**
     * Set once every upload succeeds. After that the upload button only offers the next step again
     * and sends nothing.
     */
    private boolean alreadyloadingsucess = false;
    /**
     * Set after the video upload succeeds. A later photo result then calls playVideo to start the
     * preview again.
     */
    private boolean videoAlreadyEnter = false;
    /**
     * Fixed photos keyed by local slot 0 to 4. A retake replaces the entry, so size() counts
     * distinct slots taken, not shots.
     */
    private Map<Integer, Bitmap> myPicMap = new HashMap<>();
    private int uploadedCount = 0;//本事故成功上传照片数量
    private String bImage, file;
    private boolean alreadyTakePicme = false;
    /**
     * Tiles not yet photographed hold a placeholder bitmap. Every entry counts toward the
     * handler's upload total.
     */
    private ArrayList<Bitmap> itemsicon = new ArrayList<>();//其他现场照片集合
    /**
     * Receives one message per successful upload, with what equal to the running success count.
     * Below the total it only refreshes the progress text. At the total it closes the dialog,
     * resets the counter, marks success and offers the next step. Example: 5 fixed photos and 2
     * other photos give a total of 7, so messages 1 to 6 update the text and message 7 finishes.
     * Once OnDestroy has cleared view, messages do nothing.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (view != null) {
                // The total is recomputed from both collections on every message, not fixed when
                // the upload starts.
                int totle = myPicMap.size() + itemsicon.size();//本次拍照照片总数
                if (msg.what != totle) {
                    synchronized (this) {
                        UiUtils.changeText("正在识别中...\r\n(" + uploadedCount + "/" + totle + ")");
                    }
                } else {
                    UiUtils.changeText("正在识别中...\r\n(" + uploadedCount + "/" + totle + ")");
                    if (processDialog != null && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                    uploadedCount = 0;
                    alreadyloadingsucess = true;
                    showNext();
                }
            }
        }
    };
    /**
     * alreadyPic counts photographed other-scene tiles and noPic counts tiles added. Adding a tile
     * and uploading both require the two to be equal, so every added tile must be photographed
     * first.
     */
    private int alreadyPic = 0;//当前已经拍摄照片
    private int noPic = 0;//当前预计拍摄照片数量
    //上传照片任务
    Runnable updateThread1 = new Runnable() {
        public void run() {
            useLoadingPic(bean1);
        }
    };
    Runnable updateThread2 = new Runnable() {
        public void run() {
            useLoadingPic(bean2);
        }
    };
    Runnable updateThread3 = new Runnable() {
        public void run() {
            useLoadingPic(bean3);
        }
    };
    Runnable updateThread4 = new Runnable() {
        public void run() {
            useLoadingPic(bean4);
        }
    };
    Runnable updateThread5 = new Runnable() {
        public void run() {
            useLoadingPic(bean5);
        }
    };
    Runnable updateThread6 = new Runnable() {
        public void run() {
            useLoadingPic(bean6);
        }
    };
    Runnable updateThread7 = new Runnable() {
        public void run() {
            useLoadingPic(bean7);
        }
    };
    Runnable updateThread8 = new Runnable() {
        public void run() {
            useLoadingPic(bean8);
        }
    };
    Runnable updateThread14 = new Runnable() {
        public void run() {
            useLoadingPic(bean14);
        }
    };
    private BaseApplication mApplication;
    private RecordViewManager recordManager;
    /**
     * Recording path taken from the recording manager in sendRecord. When fromWhere is not 1, the
     * upload button only checks that this is non-null.
     */
    private String recordPath;
    private String appCaseno;

    /**
     * 构造
     */
    public SingleCarAccidentLoadingPicView(Context context, String AppCaseNo, int fromWhere) {
        // Only stores inputs here; the widgets are created later in init, so getView returns null
        // until then.
        super(context);
        this.context = context;
        mApplication = (BaseApplication) context.getApplicationContext();
        this.appCaseno = AppCaseNo;
        mApplication = (BaseApplication) context.getApplicationContext();
        this.fromWhere = fromWhere;
    }

    /**
     * Required before init when fromWhere is 1, because setImageView reads this array's length and
     * entries directly.
     */
    public void setUnqualifylist(EntityBean[] unqualifylist) {
        this.unqualifylist = unqualifylist;
    }

    /**
     * Optional before init in a redo. When set, its accepted photos are shown in their fixed
     * tiles.
     */
    public void setIsqualifylist(EntityBean[] isqualifylist) {
        this.isqualifylist = isqualifylist;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        // Turns off the framework title; initView sets the view's own title text instead.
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

    private void showNext() {
        // Confirmation shown after every photo is uploaded. Cancel does nothing, so the user stays
        // here, and pressing upload again brings this dialog back because alreadyloadingsucess is
        // set. Confirm calls enterNext.
        UiUtils.showDialog(context, null, null,
                "事故照片上传成功，请进入下一步。", "返回", "确认", new View.OnClickListener() {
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

    @Override
    public void init() {
        // The view is inflated here, so init must run before getView is used. Registering with
        // MainActivity sends every camera and video result to activityReturnBitmap.
        this.setShowtitle(false);//隐藏标题栏
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
        initView();
        // The recording manager is created only once, even if init runs again, and it reports
        // finished recordings to onRecordOver.
        if (recordManager == null) {
            recordManager = new RecordViewManager(context, view);
            recordManager.setMyRecordOver(this);
        }
    }

    private void initView() {
        // Finds the widgets, binds the other-photo grid to itemsicon and registers listeners. In a
        // redo it hides the recording area and grid, shows the accepted photos in their tiles, and
        // builds the retake list.
        view = View.inflate(context, R.layout.viewsinglecaraccidentloadingpic, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_xuanpai1 = (TextView) view.findViewById(R.id.tv_xuanpai1);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        gv_pic = (GridView) view.findViewById(R.id.gv_pic);
        sv_focus = (ScrollView) view.findViewById(R.id.sv_focus);
        sv_focus.smoothScrollTo(0, 20);
        ll_dccqsingle = (LinearLayout) view.findViewById(R.id.ll_dccqsingle);
        ll_dcchsingle = (LinearLayout) view.findViewById(R.id.ll_dcchsingle);
        ll_dcpzbwsingle = (LinearLayout) view.findViewById(R.id.ll_dcpzbwsingle);
        ll_dcqtxcsingle = (LinearLayout) view.findViewById(R.id.ll_dcqtxcsingle);
        ll_dcpzbwsingle_3 = (LinearLayout) view.findViewById(R.id.ll_dcpzbwsingle_3);
        ll_dcqtxcsingle_3 = (LinearLayout) view.findViewById(R.id.ll_dcqtxcsingle_3);
        ll_drly = (LinearLayout) view.findViewById(R.id.ll_drly);
        ll_main4 = (LinearLayout) view.findViewById(R.id.ll_main4);
        iv_dccqsingle = (ImageView) view.findViewById(R.id.iv_dccqsingle);
        iv_dcchsingle = (ImageView) view.findViewById(R.id.iv_dcchsingle);
        iv_dcpzbwsingle = (ImageView) view.findViewById(R.id.iv_dcpzbwsingle);
        iv_dcqtxcsingle = (ImageView) view.findViewById(R.id.iv_dcqtxcsingle);
        iv_dcpzbwsingle_3 = (ImageView) view.findViewById(R.id.iv_dcpzbwsingle_3);
        vv_dcqtxcsingle_3 = (VideoView) view.findViewById(R.id.vv_dcqtxcsingle_3);
        // The grid draws from itemsicon; later list changes call notifyDataSetChanged so the tiles
        // redraw.
        adapter = new CarLossAdapter(context, (ArrayList) itemsicon);
        gv_pic.setAdapter(adapter);
        gv_pic.setOnItemClickListener(this);
        btn_dcqzsingle = (Button) view.findViewById(R.id.btn_dcqzsingle);
        tv_title.setText("现场拍照");
        regEvent(true);
        if (fromWhere == 1) {//有不合格照片
            if (isqualifylist != null) {
                ll_main4.setVisibility(View.GONE);
                ll_drly.setVisibility(View.INVISIBLE);
                tv_xuanpai1.setVisibility(View.GONE);
                gv_pic.setVisibility(View.GONE);
                for (int i = 0; i < isqualifylist.length; i++) {
                    // imagetype arrives here as a String and is parsed to an int. Types 0, 1, 2, 6
                    // and 7 fill the five fixed tiles, and any other type is skipped.
                    String imagetype = (String) isqualifylist[i].get("imagetype");
                    String imageurl = (String) isqualifylist[i].get("imageurl");
                    switch (Integer.parseInt(imagetype)) {
                        case 0://车头前方
                            ImageLoaderForSettingUtils.getInstance(context).display(imageurl, iv_dccqsingle);
                            break;
                        case 1://车尾后方
                            ImageLoaderForSettingUtils.getInstance(context).display(imageurl, iv_dcchsingle);
                            break;
                        case 2://碰撞部位
                            ImageLoaderForSettingUtils.getInstance(context).display(imageurl, iv_dcpzbwsingle);
                            break;
                        case 6://驾驶证
                            ImageLoaderForSettingUtils.getInstance(context).display(imageurl, iv_dcqtxcsingle);
                            break;
                        case 7://行驶证
                            ImageLoaderForSettingUtils.getInstance(context).display(imageurl, iv_dcpzbwsingle_3);
                            break;
                    }
                }
            }
            // Runs even when isqualifylist is null, so a redo always limits retakes to the
            // rejected types.
            setImageView();
        }
    }

    /**
     * 注册事件
     *
     * @param b
     */
    private void regEvent(boolean b) {
        // With false, every click listener is set to null and both message listeners are removed;
        // OnDestroy relies on this.
        View.OnClickListener listener = null;
        if (b) {
            listener = this;
        }

        if (null != hn_btn_back) {
            hn_btn_back.setOnClickListener(listener);
        }
        if (null != ll_dccqsingle) {
            ll_dccqsingle.setOnClickListener(listener);
        }
        if (null != ll_dcchsingle) {
            ll_dcchsingle.setOnClickListener(listener);
        }
        if (null != ll_dcpzbwsingle) {
            ll_dcpzbwsingle.setOnClickListener(listener);
        }
        if (null != ll_dcqtxcsingle) {
            ll_dcqtxcsingle.setOnClickListener(listener);
        }
        if (null != ll_dcqtxcsingle_3) {
            ll_dcqtxcsingle_3.setOnClickListener(listener);
        }
        if (null != ll_dcpzbwsingle_3) {
            ll_dcpzbwsingle_3.setOnClickListener(listener);
        }
        if (null != btn_dcqzsingle) {
            btn_dcqzsingle.setOnClickListener(listener);
        }

        if (b) {
            addILSMsgListener(this);
        } else {
            removeILSMsgListener(this);
        }
        if (b) {
            addILFMsgListener(this);
        } else {
            removeILFMsgListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on an existing tile takes or retakes its photo through request 111. A click at
        // position itemsicon.size(), one past the last tile, adds a placeholder tile instead.
        // Adding is refused while an added tile is still untaken or when three tiles exist.
        // Example: with 2 tiles both taken, alreadyPic and noPic are both 2, so the click adds a
        // third tile and noPic becomes 3 until that tile is photographed.
        switch (parent.getId()) {
            case R.id.gv_pic: //选择其他现场照片拍照
                if (position < itemsicon.size()) {
                    flag = 1;
                    this.position = position;
                    getCamera2("其他现场照片",
                            "(请确保道路标线在拍摄画面中。)",
                            R.drawable.car_8);
                } else if (position == itemsicon.size()) {//判断拍照是否完结，点击才算完结
                    if (alreadyPic != noPic) {
                        UiUtil.showToast(context, "请拍摄完毕再添加更多照片");
                    } else {
                        if (itemsicon.size() == 3) {
                            UiUtil.showToast(context, "达到拍照上限");
                        } else {
                            noPic++;
                            // The placeholder counts as a tile. The equal-count check on the
                            // upload button keeps an untaken placeholder from being sent.
                            itemsicon.add(BitmapFactory.decodeResource(context.getResources(), R.mipmap.upload_icon04));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // In a redo, each fixed tile opens the camera only if its server type is in reLoadingPic.
        // It then sets the local slot and starts the camera with request 1101. The checks for
        // types 6 and 7 guard slots 3 and 4.
        switch (v.getId()) {
            case R.id.hn_btn_back:
                showHomeView();
                break;
            case R.id.ll_dccqsingle:
                if (reLoadingPic != null) {
                    if (!reLoadingPic.contains(0)) {
                        UiUtil.showToast(context, "本张照片已经审核通过，不需要重新拍摄！");
                        break;
                    }
                }
                imageType = 0;
                getCamera("车头前方照片",
                        "(请确保道路标线在拍摄画面中。)",
                        R.drawable.car_6);
                break;
            case R.id.ll_dcchsingle:
                if (reLoadingPic != null) {
                    if (!reLoadingPic.contains(1)) {
                        UiUtil.showToast(context, "本张照片已经审核通过，不需要重新拍摄！");
                        break;
                    }
                }
                imageType = 1;
                getCamera("车尾后方照片",
                        "(请确保道路标线在拍摄画面中。)",
                        R.drawable.car_7);
                break;
            case R.id.ll_dcpzbwsingle:
                if (reLoadingPic != null) {
                    if (!reLoadingPic.contains(2)) {
                        UiUtil.showToast(context, "本张照片已经审核通过，不需要重新拍摄！");
                        break;
                    }
                }
                imageType = 2;
                getCamera("擦碰点照片", null,
                        R.drawable.car_5);
                break;
            case R.id.ll_dcqtxcsingle:
                if (reLoadingPic != null) {
                    if (!reLoadingPic.contains(6)) {
                        UiUtil.showToast(context, "本张照片已经审核通过，不需要重新拍摄！");
                        break;
                    }
                }
                // Slot 3 holds the driving licence; uploadImgInfo sends it as server type 6.
                imageType = 3;
                getCamera("车主驾驶证", null,
                        R.mipmap.jsz_4);
                break;
            case R.id.ll_dcpzbwsingle_3:
                if (reLoadingPic != null) {
                    if (!reLoadingPic.contains(7)) {
                        UiUtil.showToast(context, "本张照片已经审核通过，不需要重新拍摄！");
                        break;
                    }
                }
                // Slot 4 holds the vehicle licence, sent as server type 7.
                imageType = 4;
                getCamera("车主行驶证", null,
                        R.mipmap.xsz_5);
                break;
            case R.id.ll_dcqtxcsingle_3:
                enterVideo();
                break;
            case R.id.btn_dcqzsingle://事故影像上传
                // Checks run in this order: already uploaded, then all required fixed photos
                // present, then every added other-photo tile taken, then a recording path outside
                // a redo. Example: a new case with 4 of 5 fixed photos fails checkTakePhoto and
                // shows the reminder.
                if (alreadyloadingsucess) {//判断当前页面上传全部图片是否成功
                    showNext();//全部上传成功后不再重复上传，直接提示进入下一步
                } else {
                    if (checkTakePhoto()) {
                        if (noPic != alreadyPic) {
                            UiUtil.showToast(getContext(), "请您拍摄完照片后进行下一步");
                        } else {
                            if (fromWhere != 1) {
                                if (recordPath == null) {
                                    UiUtil.showToast(getContext(), "请完成录音...");
                                    break;
                                }
                            }
                            uploadImgInfo();
                        }

                    } else {
                        UiUtil.showToast(getContext(), "请您拍摄完照片后进行下一步");
                    }
                }
                break;
        }
    }

    /**
     * 上传事故照片
     */
    private void uploadImgInfo() {
        // Builds one bean per stored photo and posts its Runnable on myHandler. The requests then
        // complete asynchronously and report through the shared counter. Slots 0, 1 and 2 keep
        // their numbers, 3 and 4 become 6 and 7, key 14 stays 14, and every other scene photo is
        // type 20.
        processDialog = UiUtils.showProcessDialogPro(getContext(), "正在上传");
        // Every photo is sent again, so an earlier attempt's successes count no more.
        uploadedCount = 0;
        if (myPicMap.get(0) != null) {
            bean1 = setEntityBean(myPicMap.get(0), 0);//被碰车整车前面
            myHandler.post(updateThread1);//使用handler方法来上传
        }
        if (myPicMap.get(1) != null) {
            bean2 = setEntityBean(myPicMap.get(1), 1);//被碰车整车尾部
            myHandler.post(updateThread2);
        }
        if (myPicMap.get(2) != null) {
            bean3 = setEntityBean(myPicMap.get(2), 2);//碰撞部位正面照
            myHandler.post(updateThread3);
        }
        if (myPicMap.get(3) != null) {
            bean4 = setEntityBean(myPicMap.get(3), 6);//肇事车辆车主驾驶证
            myHandler.post(updateThread4);
        }
        if (myPicMap.get(4) != null) {
            bean5 = setEntityBean(myPicMap.get(4), 7);//肇事车辆车主行驶证
            myHandler.post(updateThread5);
        }
        if (myPicMap.get(14) != null) {
            bean14 = setEntityBean(myPicMap.get(14), 14);
            myHandler.post(updateThread14);
        }
        // Exactly one of these three blocks runs, posting one Runnable per tile. For example, two
        // tiles post updateThread6 and updateThread7, each with type 20. onItemClick stops the
        // list at three tiles.
        if (itemsicon.size() == 1) {
            bean6 = setEntityBean(itemsicon.get(0), 20);//碰撞部位其他照片1
            myHandler.post(updateThread6);
        }
        if (itemsicon.size() == 2) {
            bean6 = setEntityBean(itemsicon.get(0), 20);//碰撞部位其他照片1
            myHandler.post(updateThread6);
            bean7 = setEntityBean(itemsicon.get(1), 20);//碰撞部位其他照片2
            myHandler.post(updateThread7);
        }
        if (itemsicon.size() == 3) {
            bean6 = setEntityBean(itemsicon.get(0), 20);//碰撞部位其他照片1
            myHandler.post(updateThread6);
            bean7 = setEntityBean(itemsicon.get(1), 20);//碰撞部位其他照片2
            myHandler.post(updateThread7);
            bean8 = setEntityBean(itemsicon.get(2), 20);//碰撞部位其他照片3
            myHandler.post(updateThread8);
        }
    }

    /**
     * 事故照片上传的参数
     */
    private EntityBean setEntityBean(Bitmap bitmap, int currentImageType) {
        // Packs one photo with the case number, the application's current location and address,
        // the image bytes, their size and dimensions, the capture time, area, user name and token.
        // shoottype is always "1" for photos.
        EntityBean bean = new EntityBean();
        bean.set("appcaseno", appCaseno);
        bean.set("imagelon", mApplication.getLongitude());
        bean.set("imagelat", mApplication.getLatitude());
        bean.set("imageaddress", mApplication.getAddress());
        bean.set("imageurl", CommontUtils.Bitmap2Bytes(bitmap));
        bean.set("imagebig", CommontUtils.getBitmapSize(bitmap));
        bean.set("imagewide", bitmap.getWidth());
        bean.set("imageheigth", bitmap.getHeight());
        // The phone number is added only when the logged-in user's record has a non-empty mobile
        // number.
        String phoneNumber = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");
        if (!StringUtils.isEmpty(phoneNumber)) {
            bean.set("casetelephoe", phoneNumber);
        }
        bean.set("shoottype", "1");
        // currentImageType is the server code, not the local slot.
        bean.set("imagetype", currentImageType);
        bean.set("imagedate", CommontUtils.getNowTime());
        bean.set("areaid", mApplication.getAreaid());
        bean.set("username", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());

        return bean;
    }

    /**
     * 点击下一步上传照片
     *
     * @param bean
     */
    synchronized private void useLoadingPic(EntityBean bean) {
        // The request key is the server image type as text, such as "6" for the driving licence. A
        // failure or a rejection closes the progress dialog and leaves uploadedCount below the
        // total, so the next-step dialog waits until a new upload gets every photo through.
        LoadDataManagerCar.getInstance(context).callService(String.valueOf(bean.get("imagetype")), mApplication.getServerUrl(), "kckphnapprest/jjzdsubmitcaseimageinfor", bean,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
                        // The upload stops here; the button sends the photos again.
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                    }

                    @Override
                    public void onFinished(String key, String service) {

                    }

                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        if (result != null) {
                            EntityBean bean = (EntityBean) result;
                            if (bean != null) {
                                String restate = bean.getString("restate");
                                String redes = bean.getString("redes");
                                EntityBean carData = bean.getBean("data");
                                if ("1".equals(restate)) {
                                    // uploadedCount is the shared success counter for all pending
                                    // requests. Its new value becomes the msg.what that the handler
                                    // compares with the photo total.
                                    uploadedCount = uploadedCount + 1;
                                    Message msg = new Message();
                                    msg.what = uploadedCount;
                                    if (myHandler != null) {
                                        myHandler.sendMessage(msg);
                                    }
                                    //上传后返回驾驶证和行驶证信息，若上传照片为驾驶证或行驶证及记录
                                    if (carData != null) {
                                        // When the server returns recognised licence data, type 6
                                        // is stored in the application as the driving licence bean
                                        // and type 7 as the vehicle licence bean.
                                        String imagetype = carData.getString("imagetype");
                                        if ("6".equals(imagetype)) {
                                            mApplication.setJfJszBean(carData);
                                        } else if ("7".equals(imagetype)) {
                                            mApplication.setJfXszBean(carData);
                                        }
                                    }

                                } else {
                                    // A rejected upload closes the progress, shows the server
                                    // message and sends no progress message, so the finish step
                                    // runs only when every photo succeeds.
                                    if (processDialog != null && processDialog.isShowing()) {
                                        processDialog.dismiss();
                                    }
                                    UiUtil.showToast(context, redes);
                                }
                            }
                        }
                    }
                });
    }


    @Override
    public Object onLSMsg(int msg, Object... args) {
        // Message 4353 closes and tears down this view; every other message is ignored.
        switch (msg) {
            case 4353:
                this.closeForm();
                this.OnDestroy();
                break;
        }
        return null;
    }

    /**
     * 解析出不合格照片类型
     */
    private void setImageView() {
        // Rebuilds the retake list from unqualifylist, reading imagetype as an Integer, and sets
        // imageCount to the number of rejected photos. An empty array makes imageCount 0, so
        // checkTakePhoto then passes only while myPicMap is empty.
        reLoadingPic = new ArrayList<Integer>();
        imageCount = unqualifylist.length;
        for (int i = 0; i < unqualifylist.length; i++) {
            int imagetype = (Integer) unqualifylist[i].get("imagetype");
            reLoadingPic.add(imagetype);
        }
    }

    /**
     * 调用相机
     */
    public void getCamera(String title, String titleBottom, int resourceId) {
        // Title, bottom hint and outline image go to the camera screen only when present, so a
        // null hint is left out. The photo returns to activityReturnBitmap as request 1101.
        // Nothing starts if the context is not a MainActivity.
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

        if (context instanceof MainActivity) {
            ((MainActivity) context).startActivityForResult(intent, 1101);
        }
        return;
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent intent) {
        // Handles three request codes. 1101 stores a fixed photo in its slot and shows it, 111
        // replaces an other-photo tile, and 1109 uploads a recorded video. Results other than
        // RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1101) {
                sv_focus.smoothScrollTo(0, 20);
                bImage = intent.getExtras().getString("image");
                if (bImage != null) {
                    // The camera returns a file path. The decoded bitmap stays in memory in
                    // myPicMap until upload.
                    imgeBitmap = BitmapFactory.decodeFile(bImage);
                    // setPicToView and the put below both use imageType, which must still hold the
                    // slot chosen in onClick when this result arrives.
                    setPicToView();
                    Bitmap oldBitmap = myPicMap.get(imageType);
                    if (oldBitmap != null) {
                        myPicMap.remove(oldBitmap);
                    }
                    // put replaces any earlier photo in the slot, so myPicMap.size() stays the
                    // number of distinct slots taken.
                    myPicMap.put(imageType, imgeBitmap);
                    // Once the video is uploaded, returning from the camera starts its preview
                    // again.
                    if (videoAlreadyEnter) {
                        playVideo();
                    }
                }
            } else if (requestCode == 1109) {
                file = intent.getExtras().getString("file");
                if (file != null) {
                    uploadFile();
                }
            } else if (requestCode == 111) {//其他现场照片拍摄返回
                bImage = intent.getExtras().getString("image");
                if (bImage != null) {
                    imgeBitmap = BitmapFactory.decodeFile(bImage);//参数为图片路径，获得的对象就是图片对象。
                    if (flag == 1) {
                        itemsicon.remove(position);//替换原有图片
                        itemsicon.add(position, imgeBitmap);
                        adapter.notifyDataSetChanged();
                        alreadyTakePicme = true;
                        // Only the untaken tile, the one after the taken ones, adds to alreadyPic,
                        // so a retake leaves it equal to the tile count. It stops at 3, the same
                        // limit onItemClick puts on other scene photos.
                        if (position == alreadyPic && 3 != alreadyPic) {
                            alreadyPic++;
                        }
                    }
                    if (videoAlreadyEnter) {
                        playVideo();
                    }
                }
            }
        }
        return;
    }

    private void setPicToView() {
        // Shows the new bitmap in the tile for the current local slot; a slot outside 0 to 4
        // changes nothing.
        switch (imageType) {
            case 0://车头整车前方照片
                iv_dccqsingle.setImageBitmap(imgeBitmap);//用bitmap设置缩略图。
                break;
            case 1://车尾整车后方照片
                iv_dcchsingle.setImageBitmap(imgeBitmap);
                break;
            case 2://碰撞部位正面照
                iv_dcpzbwsingle.setImageBitmap(imgeBitmap);
                break;
            case 3://车主驾驶证
                iv_dcqtxcsingle.setImageBitmap(imgeBitmap);
                break;
            case 4://车主行驶证
                iv_dcpzbwsingle_3.setImageBitmap(imgeBitmap);
                break;
        }

    }

    private boolean checkTakePhoto() {
        // Compares distinct slots taken with the required count. In a new case 5 of 5 passes and 4
        // fails; in a redo the required count is the number of rejected photos.
        return myPicMap.size() == imageCount;
    }

    /**
     * 拍摄视频
     */
    private void enterVideo() {
        // Opens the video screen with request 1109. The returned file path goes to uploadFile.
        Intent intent = new Intent(getContext(), MyVideoActivity.class);
        if (context instanceof MainActivity) {
            ((MainActivity) context).startActivityForResult(intent, 1109);
        }
    }

    /**
     * 上传视频文件
     */
    private void uploadFile() {
        // The bitmap from getVideoBitmap supplies the size, the dimensions and the thumbnail. If
        // it is null, the user is asked to record again and nothing is sent. The video itself is
        // sent base64-encoded as server type 13 with an empty shoot type.
        final Bitmap bitmap = CommontUtils.getVideoBitmap(file);
        if (bitmap == null) {
            UiUtil.showToast(context, "视频文件获取失败，请重新拍摄");
        } else {
            processDialog = UiUtil.showProcessDialog(context, "联网中...");
            EntityBean bean = new EntityBean();
            bean.set("appcaseno", appCaseno);
            bean.set("imagelon", mApplication.getLongitude());
            bean.set("imagelat", mApplication.getLatitude());
            bean.set("imageaddress", mApplication.getAddress());
            bean.set("imageurl", CommontUtils.encodeBase64File(file));
            bean.set("imagebig", CommontUtils.getBitmapSize(bitmap));
            bean.set("imagewide", bitmap.getWidth());
            bean.set("imageheigth", bitmap.getHeight());
            String phoneNumber = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");
            if (!StringUtils.isEmpty(phoneNumber)) {
                bean.set("casetelephoe", phoneNumber);
            }
            bean.set("shoottype", "");
            bean.set("imagetype", "13");
            bean.set("imagedate", CommontUtils.getNowTime());
            bean.set("areaid", mApplication.getAreaid());
            bean.set("videopicurl", CommontUtils.Bitmap2Bytes(bitmap));
            LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/kckpsavevideoinfo", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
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

                @Override
                public void onSuccess(String key, String service, Object result) {
                    if (result != null) {
                        EntityBean bean = (EntityBean) result;
                        if (bean != null) {
                            String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            if ("1".equals(restate)) {
                                // Only a successful upload marks the video as entered, and that
                                // makes later photo results play it again.
                                videoAlreadyEnter = true;
                                playVideo();
                            } else {
                                UiUtil.showToast(context, redes);
                            }
                        }

                    }
                }
            });
        }


    }

    private void playVideo() {
        // Clearing the background lets the video frames show. The 165 by 99 size is in pixels, and
        // the four parent-alignment rules stretch the view to the edges of its RelativeLayout
        // parent.
        vv_dcqtxcsingle_3.setBackgroundResource(0);
        vv_dcqtxcsingle_3.setVideoPath(file);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(165, 99);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vv_dcqtxcsingle_3.setLayoutParams(layoutParams);
        vv_dcqtxcsingle_3.resume();
        vv_dcqtxcsingle_3.start();
        // Restarting on completion makes the preview loop.
        vv_dcqtxcsingle_3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                vv_dcqtxcsingle_3.resume();
                vv_dcqtxcsingle_3.start();
            }
        });
    }

    @Override
    public void OnDestroy() {
        // Tears down in order: unregisters listeners, stops the recording player and detaches the
        // recording callback. It then clears myHandler and view, so later upload responses neither
        // post messages nor update text. Finally it recycles the last decoded bitmap and stops the
        // video before closing the form.
        super.OnDestroy();
        regEvent(false);
        RecordHelper recordHelper = RecordHelper.getInstance(context);
        recordHelper.stopMPlayer();
        //解除录音回调
        recordManager.setMyRecordOver(null);
        removeILSMsgListener(this);
        removeILFMsgListener(this);
        myHandler = null;
        view = null;
        if (imgeBitmap != null) {
            imgeBitmap.recycle();
            imgeBitmap = null;
        }
        if (vv_dcqtxcsingle_3 != null) {
            vv_dcqtxcsingle_3.stopPlayback();
            vv_dcqtxcsingle_3 = null;
        }
        closeForm();
    }

    @Override
    public Object onLFMsg(int msg, Object... args) {
        // Message -10 asks whether to end the case, just as the back button does.
        switch (msg) {
            case -10:
                showHomeView();
                break;
        }
        return false;
    }

    private void showHomeView() {
        // Confirm closes every form, tears this view down and opens a new home page. Cancel leaves
        // everything as it was.
        UiUtils.showDialog(context, null, null, "是否结束本次快处", "返回", "确认", new View.OnClickListener() {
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

    private void removeCallback(Runnable updateThread) {
        if (updateThread != null) {
            myHandler.removeCallbacks(updateThread); //移除线程队列中未处理的任务
        }
    }

    //拍摄其他现场照片
    private void getCamera2(String title, String titleBottom, int resourceId) {
        // Same extras as getCamera but with request 111, so the photo is stored as the other-photo
        // tile at position rather than in a fixed slot.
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

        if (context instanceof MainActivity) {
            ((MainActivity) context).startActivityForResult(intent, 111);
        }
    }

    /**
     * 通知后台照片上传完毕，进入下一步
     */
    public void enterNext() {
        try {
            // Tells the server that this single-vehicle case has finished uploading photos. On
            // success it deletes the local KCKP folder, opens the next form by user type, and
            // tears this view down. Otherwise it shows an error and stays.
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            EntityBean bean = new EntityBean();
            bean.set("appcaseno", appCaseno);
            bean.set("data", "1");
            bean.set("issingle", "1");//单车事故
            LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/jjappUploadImgIsover", bean,
                    new LoadDataManagerFather.OnRequestCompleteListener() {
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

                        @Override
                        public void onSuccess(String key, String service, Object result) {
                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            if ("1".equals(restate)) {
                                String dir = FileUtils.getDir("KCKP", context);
                                FileUtils.DeleteFolder(dir);
                                //根据不同用户类型跳转不同页面
                                String userType = mApplication.getKckpUserType();
                                // User type "9" goes to the single accident loading view; any
                                // other type, including null, goes to the accident check view.
                                if (userType != null && "9".equals(userType)) {
                                    SingleAccidentLoadingView singleaccidentloadingview = new SingleAccidentLoadingView(context, appCaseno);
                                    FrameworkManager.getInstance().showNewForm(context, singleaccidentloadingview);
                                } else {
                                    AccidentCheckView accidentcheckview = new AccidentCheckView(context, appCaseno, 0);
                                    FrameworkManager.getInstance().showNewForm(context, accidentcheckview);
                                }
                                OnDestroy();
                            } else {
                                UiUtil.showToast(context, "照片传输异常");
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRecordOver() {
        sendRecord();
    }

    //上传录音文件
    public void sendRecord() {
        try {
            // recordPath is stored before the request is sent. The upload button's recording check
            // therefore passes once the manager gives a path, even if this request later fails. A
            // null path is still sent, with an empty voiceurl.
            recordPath = recordManager.getRecordPath();
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            EntityBean bean = new EntityBean();
            bean.set("appcaseno", appCaseno);
            if (recordPath == null) {
                bean.set("voiceurl", "");
            } else {
                bean.set("voiceurl", CommontUtils.encodeBase64File(recordPath));
            }
            bean.set("imagelon", mApplication.getLongitude());
            bean.set("imagelat", mApplication.getLatitude());
            bean.set("imageaddress", mApplication.getAddress());
            bean.set("areaid", mApplication.getAreaid());
            LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/jjappkckpsavevoiceinfo", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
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

                @Override
                public void onSuccess(String key, String service, Object result) {
                    if (processDialog != null && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    // A rejected recording only shows a message; the recording is sent again only
                    // when a new recording triggers onRecordOver.
                    if (!"1".equals(restate)) {
                        UiUtil.showToast(context, "录音文件发送失败，请重新发送");
                        return;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return;
    }
}
