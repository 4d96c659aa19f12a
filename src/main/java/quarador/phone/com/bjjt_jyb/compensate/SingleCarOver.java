/*
 * Shows a notice form with the text it is given and, from its button, asks the server to send the
 * message for one case. The LFView framework calls init to inflate the layout and wire the
 * listeners, and getView returns null until then. The button calls kckphnapprest/jjappsenddx
 * through LoadDataManager4 with the case number. A restate of "1" closes the open forms and opens
 * HomePageView, and any other value shows a retry toast. A progress dialog covers the request, and
 * each callback dismisses it if it is still showing.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;

/***
 * 短信页面
 */
public class SingleCarOver extends LFView implements View.OnClickListener {
    private Context context = null;
    private View view = null;
    private Button bt_singlecarover;
    private LinearLayout hn_btn_back;
    private Dialog processDialog;
    private BaseApplication mApplication;
    /**
     * Case number, sent as appcaseno in the request.
     */
    private String appcaseno;
    /**
     * Notice text, put into tv_over by initView, so it must be set by the constructor before init
     * runs.
     */
    private String text;

    public SingleCarOver(Context c, String appcaseno, String text) {
        super(c);
        context = c;
        mApplication = (BaseApplication) c.getApplicationContext();
        this.appcaseno = appcaseno;
        this.text = text;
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
        view = View.inflate(context, R.layout.viewsinglecarover, null);
        bt_singlecarover = (Button) view.findViewById(R.id.bt_singlecarover);
        TextView tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setText(text);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        // INVISIBLE hides the back button but keeps its space in the title bar. regEvent still
        // attaches its listener.
        hn_btn_back.setVisibility(View.INVISIBLE);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("温馨提示");

    }

    private void regEvent(boolean isReg) {
        if (bt_singlecarover != null) {
            bt_singlecarover.setOnClickListener(isReg ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(isReg ? this : null);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                // Closes this form, then releases it through the framework's OnDestroy.
                closeForm();
                OnDestroy();
                break;
            case R.id.bt_singlecarover:
                sendMessage();
                break;
        }
    }

    /**
     * 发送短信
     */
    private void sendMessage() {
        try {
            // The dialog is kept in a field so that all three callbacks can dismiss it.
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
            EntityBean bean = new EntityBean();
            // carbeans is sent as an empty value, and only the case number varies between calls.
            bean.set("carbeans", "");
            bean.set("appcaseno", appcaseno);
            LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
                    "kckphnapprest/jjappsenddx", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                        @Override
                        public void onSuccess(String key, String service, Object result) {
                            if (null != processDialog && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            // Comparing from the literal means a missing restate does not throw.
                            // Null falls to the failure toast.
                            if ("1".equals(restate)){
                                // closeAllForm runs before showNewForm, so the home page opens
                                // after the existing forms are closed.
                                closeAllForm();
                                HomePageView homepageview = new HomePageView(context);
                                FrameworkManager.getInstance().showNewForm(context, homepageview);
                            } else {
                                UiUtil.showToast(context,"发送短信失败，请重试");
                            }
                        }

                        @Override
                        public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
                            if (null != processDialog && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        }

                        @Override
                        public void onFinished(String key, String service) {
                            // onFinished repeats the dismissal. The isShowing check makes a second
                            // call harmless.
                            if (null != processDialog && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
