/*
 * Displays a document image from a URL in a zoomable PhotoView, with a progress bar fed by the
 * image loader. fromwhere sets the mode: 1 shows only the back button, and any other value shows
 * only the next button. The next button opens InsuranceCaseView with the stored agreement beans
 * and case number. The form also registers as a framework message listener, and a -10 message
 * closes it when fromwhere is 1. OnDestroy unregisters the listeners, drops the view and clears
 * the image loader's cache.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ImageLoaderForSettingUtils;

import uk.co.senab.photoview.PhotoView;

/***
 * 认定书展示页面
 */
public class WebViewLoad extends LFView implements View.OnClickListener, ILFMsgListener {
    private Context context = null;
    private View view = null;
    private LinearLayout hn_btn_back;
    private Button bt_webload;

    private String appcaseno;
    private String kckpUserType;
    /**
     * Compared with == 1, which unboxes it, so it must be non-null.
     */
    private Integer fromwhere;
    private String url;
    private PhotoView iv_one;
    private ProgressBar myProgressBar;
    /**
     * Stays null when the five-argument constructor is used, and is then passed on as null to
     * InsuranceCaseView.
     */
    private EntityBean[] agreementBeans;

    public WebViewLoad(Context c, String appcaseno, String kckpUserType, String url, Integer fromwhere) {
        super(c);
        context = c;
        this.appcaseno = appcaseno;
        this.kckpUserType = kckpUserType;
        this.fromwhere = fromwhere;
        this.url = url;
    }

    public WebViewLoad(Context c, EntityBean[] agreementBeans, String appcaseno, String kckpUserType, String url, Integer fromwhere) {
        super(c);
        context = c;
        this.appcaseno = appcaseno;
        this.kckpUserType = kckpUserType;
        this.fromwhere = fromwhere;
        this.url = url;
        this.agreementBeans = agreementBeans;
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
        view = View.inflate(context, R.layout.webviewload, null);
        bt_webload = (Button) view.findViewById(R.id.bt_webload);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_one = (PhotoView) view.findViewById(R.id.iv_one);
        myProgressBar = (ProgressBar) view.findViewById(R.id.myProgressBar);

        tv_title.setText("认定书");
        if (fromwhere == 1) {
            bt_webload.setVisibility(View.GONE);
            hn_btn_back.setVisibility(View.VISIBLE);
        } else {
            bt_webload.setVisibility(View.VISIBLE);
            hn_btn_back.setVisibility(View.INVISIBLE);
        }
        // Loading starts as soon as the view is inflated, before init registers the click
        // listeners.
        loadImage();
    }

    /**
     * ImageLoader加载网络图片的，有进度条版的
     */
    private void loadImage() {
        // display gets the target view, a loading listener and a progress listener.
        // onLoadingComplete also sets the bitmap on the PhotoView directly.
        ImageLoaderForSettingUtils.getInstance(context).display(url, iv_one, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                iv_one.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int current, int total) {
                // The maximum is reset from total on every update. For example, current 1024 of
                // total 4096 shows a quarter, and current equal to total hides the bar.
                myProgressBar.setMax(total);
                if (current == total) {
                    myProgressBar.setVisibility(View.INVISIBLE);//加载完后 看不到进度条
                } else {
                    // The bar is shown again only if an earlier update hid it.
                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(current);//进度条
                }
            }
        });
    }


    private void regEvent(boolean isReg) {
        if (bt_webload != null) {
            bt_webload.setOnClickListener(isReg ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(isReg ? this : null);
        }
        // The same flag adds or removes the framework message listener, so init and OnDestroy keep
        // registration paired.
        if (isReg) {
            addILFMsgListener(this);
        } else {
            removeILFMsgListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                // Closes the form, then runs OnDestroy to unregister the listeners and clear the
                // loader cache.
                closeForm(false);
                OnDestroy();
                break;
            case R.id.bt_webload:
                enternext();
                break;
        }
    }

    private void enternext() {
        // Opens the next form on top, and this one is not closed here.
        InsuranceCaseView insurancecaseview = new InsuranceCaseView(context, agreementBeans, appcaseno,"1");
        FrameworkManager.getInstance().showNewForm(context, insurancecaseview);
    }

    @Override
    public Object onLFMsg(int msg, Object... args) {
        //收到-10消息时，fromwhere为1的页面一并关闭
        if (msg == -10) {
            // Only the back-button mode reacts, and other instances ignore -10.
            if (fromwhere == 1) {
                closeForm(false);
                OnDestroy();
            }

        }
        // Returns false for every message, including -10.
        return false;
    }

    /**
     * 销毁
     */
    @Override
    public void OnDestroy() {
        // After super, regEvent(false) detaches the click listeners and the message listener, so a
        // destroyed form gets no further -10.
        super.OnDestroy();
        regEvent(false);
        view = null;
        ImageLoaderForSettingUtils.getInstance(context).clearCache();
    }
}
