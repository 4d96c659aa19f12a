/*
 * Shows the prompt screen, which offers two buttons. One asks the server for a case number and
 * then opens ChooseAccidentTypeView with it. The other shows a dialog that offers to open the
 * dialer with 110. init() inflates the layout and then attaches this object as the click listener,
 * and getView() hands back the inflated view. CreateAppCaseNumber and its request callbacks share
 * processDialog: it is opened before the request is built and dismissed on each way out.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;

/**
 * 温馨提示
 */
public class PromptView extends LFView implements View.OnClickListener {
    /**
     * Kept for inflating the layout, showing toasts and dialogs, and opening the next form from
     * inside the asynchronous request callbacks.
     */
    private Context context = null;
    private View view = null;
    private Button bt_prompt, bt_prompt_callpolice;
    private LinearLayout hn_btn_back;
    /**
     * Set in CreateAppCaseNumber and read by the callbacks and the catch block. Each dismiss
     * checks isShowing first, so the dialog is closed once even when several exit paths run.
     */
    private Dialog processDialog;
    private TextView tv_title;

    /**
     * The cast in the constructor throws ClassCastException if the application context is not a
     * BaseApplication. It supplies the login info, area id, token and server URL for the request.
     */
    private BaseApplication mApplication;

    public PromptView(Context context) {
        super(context);
        this.context = context;

        this.mApplication = (BaseApplication) context.getApplicationContext();
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        // The visible heading is the layout's own tv_title, filled in by initView.
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {

        // Returns null until init() has run.
        return view;
    }

    @Override
    public void init() {
        // initView must come first: regEvent skips any button field that is still null, so the
        // reverse order would register no listeners.
        initView();
        regEvent(true);
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_prompt, null);
        bt_prompt = (Button) view.findViewById(R.id.bt_prompt);
        bt_prompt_callpolice = (Button) view.findViewById(R.id.bt_prompt_callpolice);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("温馨提示");

    }

    /**
     * Passing true attaches this object to all three clickable views and false clears them. This
     * class only ever calls it with true.
     */
    private void regEvent(boolean b) {
        if (bt_prompt != null) {
            bt_prompt.setOnClickListener(b ? this : null);
        }
        if (bt_prompt_callpolice != null) {
            bt_prompt_callpolice.setOnClickListener(b ? this : null);
        }

        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.hn_btn_back:
                closeForm();
                // Closes the form before calling OnDestroy on it.
                this.OnDestroy();
                break;
            case R.id.bt_prompt:
                CreateAppCaseNumber();
                break;
            case R.id.bt_prompt_callpolice:

                // The first listener, for the cancel button, does nothing beyond the dialog's own
                // handling. The second builds an ACTION_DIAL intent, which opens the dialer with
                // 110 filled in rather than placing the call.
                UiUtils.showDialog(getContext(), null, "提示", "请您立即拨打110报警，报警后在现场等待警察处理", "取消", "拨打110", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"));
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when getContext() is
                        // not an Activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                });

                break;
        }
    }

    /**
     * Asks the server for a case number and, on success, opens ChooseAccidentTypeView with it. An
     * exception while building the request, such as missing login info, closes the loading dialog
     * and shows the failure toast.
     */
    private void CreateAppCaseNumber() {

        try {

            // Shown before the request is built, so the catch block below can dismiss it if any
            // step throws.
            processDialog = UiUtil.showProcessDialog(context, "加载数据中...");

            EntityBean bean = new EntityBean();
            // A chain of lookups in which any failure throws into the catch block, which runs
            // after the dialog is already up.
            String userName = mApplication.getLoginInfo().getBean("userinfo").getString("userflag");

            bean.set("areaid", mApplication.getAreaid());
            bean.set("username", userName);
            bean.set("token", mApplication.getToken());

            // Posts areaid, username and token to the case-number service on the configured
            // server. The listener's methods then run when the call completes.
            LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
                    "kckphnapprest/jjappkckpCreateAppCaseNo", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                        @Override
                        public void onSuccess(String action, String svrId, Object obj) {

                            if (processDialog != null && processDialog.isShowing())
                                processDialog.dismiss();

                            EntityBean bean = (EntityBean) obj;

                            String restate = bean.getString("restate");

                            // Putting the constant first means a missing restate gives false and
                            // leads to the failure toast, not an exception.
                            if ("1".equals(restate)) {

                                EntityBean databean = bean.getBean("data");
                                // The case number is read from data.appcaseno and passed to the
                                // constructor of the next form.
                                String appCaseNo = databean.getString("appcaseno");

                                ChooseAccidentTypeView chooseaccidenttypeview = new ChooseAccidentTypeView(context, appCaseNo);
                                FrameworkManager.getInstance().showNewForm(context, chooseaccidenttypeview);

                            } else {
                                UiUtil.showToast(context, "创建案件编号失败");
                            }

                        }

                        @Override
                        public void onError(String action, String svrId, LoadDataManagerFather.ResultType resultType) {

                            if (processDialog != null && processDialog.isShowing())
                                processDialog.dismiss();

                            // The same timeout message is shown whatever resultType reports.
                            UiUtil.showToast(context, "连接超时，请检查网络后重试。");
                        }

                        @Override
                        public void onFinished(String action, String svrId) {
                            // Dismisses only if the dialog is still showing, so it does nothing
                            // after onSuccess or onError has already closed it.
                            if (processDialog != null && processDialog.isShowing())
                                processDialog.dismiss();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            if (processDialog != null && processDialog.isShowing())
                processDialog.dismiss();
            UiUtil.showToast(context, "创建案件编号失败");
        }

    }

}
