/*
 * Shows a two-choice screen for an accident case and routes each choice. The first option opens
 * IntentInsuranceReportView with the case's agreement beans, case number and type. The second
 * posts the case number with reportway "0" to the kckphnapprest/jjappinsreportways service. On
 * restate "1" that request opens SingleCarOver with fixed guidance text; on any other result it
 * shows the server's redes text. The header back button and the framework's -10 message both open
 * a confirmation dialog that can clear every form and return to HomePageView. getView returns null
 * until init has run, because initView is what inflates the layout.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;

/**
 * 文件描述：选择保险报案类型界面
 */
public class InsuranceCaseView extends LFView implements View.OnClickListener,ILFMsgListener {
    private Context context = null;
    private View view = null;
    private RelativeLayout ll_insuranceCaseOne,ll_insuranceCaseTwo;
    private BaseApplication mApplication;
    private Dialog processDialog;
    private LinearLayout hn_btn_back;
    private String appcaseno;
    /**
     * Passed unchanged as the fourth constructor argument of IntentInsuranceReportView, where it
     * is read as the singlecar value.
     */
    private String type;
    //Json信息
    private EntityBean[] agreementBeans;

    /**
     * Only stores the arguments; no view is built until init is called.
     */
    public InsuranceCaseView(Context context,EntityBean[] agreementBeans, String appcaseno, String type) {
        super(context);
        this.context = context;
        // The application object supplies the user flag, token and server URL used by
        // submitRespInfo.
        mApplication = (BaseApplication)context.getApplicationContext();
        this.appcaseno = appcaseno;
        this.type = type;
        this.agreementBeans = agreementBeans;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter formParameter = new FormParameter();
        formParameter.setShowtitle(false);
        return formParameter;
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
        // Registration needs the fields set by initView, so it has to come after it; it also adds
        // this as an ILFMsgListener so onLFMsg receives the back message.
        regEvent(true);
    }

    private void initView() {
        view = View.inflate(context, R.layout.viewinsurancecase,null);
        ll_insuranceCaseOne = (RelativeLayout) view.findViewById(R.id.ll_insuranceCaseOne);
        ll_insuranceCaseTwo = (RelativeLayout) view.findViewById(R.id.ll_insuranceCaseTwo);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("保险理赔");
    }

    /**
     * true attaches this view as click and message listener, false detaches both; the null checks
     * cover a call made before initView has found the views.
     */
    private void regEvent(boolean isReg) {
        if (ll_insuranceCaseOne != null){
            ll_insuranceCaseOne.setOnClickListener(isReg ? this : null);
        }
        if (ll_insuranceCaseTwo != null){
            ll_insuranceCaseTwo.setOnClickListener(isReg ? this : null);
        }
        if (hn_btn_back != null){
            hn_btn_back.setOnClickListener(isReg ? this : null);
        }
        if (isReg){
            addILFMsgListener(this);
        }else {
            removeILFMsgListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hn_btn_back:
                showHomeView();
                break;
            case R.id.ll_insuranceCaseOne:
                IntentInsuranceReportView insurancechoose = new IntentInsuranceReportView(context,agreementBeans,appcaseno,type);
                FrameworkManager.getInstance().showNewForm(context, insurancechoose);

                break;
            case R.id.ll_insuranceCaseTwo:
                submitRespInfo();
                break;
        }
    }
    //保险理赔
    private void submitRespInfo() {
        // Kept in a field rather than a local so that all three request callbacks can dismiss the
        // same dialog.
        processDialog = UiUtil.showProcessDialog(getContext(), "加载数据中..");
        EntityBean bean = new EntityBean();
        bean.set("userflag", mApplication.getKckpName());
        bean.set("token", mApplication.getToken());
        bean.set("appcaseno", appcaseno);
        bean.set("reportway", "0");
        // 调用接口
        LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
                "kckphnapprest/jjappinsreportways", bean,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String entityName, String apiName, Object subject) {
                        Log.i("submitCaseInforInscomp", subject.toString());
                        // The dialog is dismissed here, in onError and again in onFinished; each
                        // site checks isShowing first, so a second dismiss does nothing.
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        EntityBean bean = (EntityBean) subject;
                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        // Only restate "1" counts as success; any other value, including null,
                        // shows redes as a toast instead of moving on.
                        if ("1".equals(restate)) {
                            String deal = "请引导当事人关注微信公众号，选择理赔中心并导航前往，进行快速定损理赔";
                            SingleCarOver singlecarover = new SingleCarOver(context,appcaseno,deal);
                            FrameworkManager.getInstance().showNewForm(context, singlecarover);
                        } else {
                            UiUtil.showToast(context, redes);
                        }
                    }

                    @Override
                    public void onError(String entityName, String apiName,
                                        LoadDataManagerFather.ResultType resultType) {
                        if (processDialog != null && processDialog.isShowing()) {
                            processDialog.dismiss();
                        }
                        // Result types other than Failure and NoNetWorks close the dialog without
                        // showing any message.
                        if (resultType == LoadDataManagerFather.ResultType.Failure) {
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        } else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
                            UiUtil.showToast(context, "无网络连接，请检查您的网络");
                        }
                    }

                    @Override
                    public void onFinished(String entityName, String apiName) {
                        if (processDialog != null && processDialog.isShowing()){
                            processDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public Object onLFMsg(int msg, Object... args) {
        switch (msg) {
            case -10:// 点返回按钮
                showHomeView();
                break;
        }
        // Returns false for every message, including the handled -10.
        return false;
    }

    private void showHomeView() {
        //弹框
        UiUtils.showDialog(context, null, null, "是否结束本次快处并返回首页", "返回", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: all forms are closed and this view is released before
                // HomePageView is shown on the same context.
                closeAllForm();
                OnDestroy();
                HomePageView homepageview = new HomePageView(context);
                FrameworkManager.getInstance().showNewForm(context, homepageview);
            }
        });
    }
}
