/*
 * Lets the user pick how to report a case to insurance, then opens InsuranceReportView once
 * coverage data has been fetched. Tapping the online layout goes straight to reportInsurance.
 * Tapping the deal layout sets type to 1 and, unless the first agreement bean has dutytype "2",
 * first asks for an insurance kind and saves it through ApiImpI.saveCpstype. reportInsurance is
 * re-entered from callbacks: with no cpBeans it calls getCplist, whose success stores the data
 * bean and calls reportInsurance again, which then builds the report view. cpBeans, type and
 * singlecar carry the state between these steps, and OnDestroy drops the listeners, beans and
 * dialogs.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.widget.SelectDialog;

/**
 * 报案view
 */
public class IntentInsuranceReportView extends LFView implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context = null;
    /**
     * view
     */
    private View view = null;
    //Json信息
    private EntityBean[] agreementBeans;
    /**
     * 头部
     */
    private LinearLayout hn_btn_back;
    private LinearLayout onlineLayout,  dealLayout;
    private TextView tv_title;
    private SelectDialog selectDialog;
    private String appCaseno;
    /**
     * "0" selects the single-vehicle handling in reportInsurance and getCaseCarno; any other
     * value, including null, takes the multi-party branch.
     */
    private String singlecar;
    /**
     * Handed to InsuranceReportView as its flag; it starts at 0, the deal tap sets it to 1, and
     * setTypes can also change it.
     */
    private int type = 0;
    private Dialog cpsDialog;
    private int flag;
    /**
     * Holds the data bean returned by searchCplist; while it is null, reportInsurance fetches it
     * instead of opening the report view, and once set it is reused on later taps.
     */
    private EntityBean cpBeans ;
    private BaseApplication application;

    /**
     * With this constructor singlecar stays null, so reportInsurance uses the three-argument
     * InsuranceReportView constructor.
     */
    public IntentInsuranceReportView(Context context, EntityBean[] agreementBeans, String appCaseno) {
        super(context);
        this.context = context;
        this.agreementBeans = agreementBeans;
        this.appCaseno = appCaseno;
    }

    public IntentInsuranceReportView(Context context, EntityBean[] agreementBeans, String appCaseno, String singlecar) {
        super(context);
        this.context = context;
        this.agreementBeans = agreementBeans;
        this.appCaseno = appCaseno;
        this.singlecar = singlecar;
    }

    /**
     * 设置类型
     */
    public void setTypes(int type) {
        this.type = type;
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
        view = View.inflate(context, R.layout.view_intentinsurancereport, null);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("请选择您的情形");
        onlineLayout = (LinearLayout) view.findViewById(R.id.insurancereport_layout_online);
        dealLayout = (LinearLayout) view.findViewById(R.id.insurancereport_layout_deal);
        application = (BaseApplication) context.getApplicationContext();
        showFlash();
    }

    private void showFlash() {
        TextView tv_flash = (TextView) view.findViewById(R.id.tv_flash);
        // Shrinks the text from 100% to 80% of its size, pivoting on its own centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(800);
        // REVERSE with INFINITE repeats makes each 800 ms pass run back the other way, so one full
        // shrink-and-grow pulse lasts 1600 ms and never ends on its own.
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.7f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        // true makes the two animations share one interpolator, so the size and fade change in
        // step.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        tv_flash.startAnimation(animationSet);
    }

    private void regEvent(boolean isReg) {
        if (onlineLayout != null) {
            onlineLayout.setOnClickListener(isReg ? this : null);
        }
        if (dealLayout != null) {
            dealLayout.setOnClickListener(isReg ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(isReg ? this : null);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                // Listeners and dialogs are released before the form is closed.
                OnDestroy();
                closeForm();
                break;
            case R.id.insurancereport_layout_deal:
                type = 1;
                // With a null or empty agreementBeans array, the tap only sets type and nothing
                // else happens.
                if (agreementBeans != null && agreementBeans.length > 0) {
                    // dutytype "2" on the first bean skips the insurance-kind choice and reports
                    // directly.
                    if (TextUtils.equals(agreementBeans[0].getString("dutytype"), "2")) {
                        reportInsurance();
                    } else {
                        showSelectDialog();
                    }
                }
                break;
            case R.id.insurancereport_layout_online:
                reportInsurance();
                break;
        }
    }

    private void showSelectDialog() {
        // The dialog is built once and reused; later taps only show it again.
        if (selectDialog == null) {
            selectDialog = new SelectDialog(context, getData());
            selectDialog.setTitle("请选择保险类型");
            selectDialog.setOnSelectListener(new SelectDialog.onSelectListener() {
                @Override
                public void onSelect(int position) {
                    // A negative position means nothing is selected, so the dialog stays open and
                    // a toast asks for a choice.
                    if (position < 0) {
                        UiUtil.showToast(context, "请先选择保险类型");
                    } else {
                        selectDialog.dismiss();
                        // Turns the 0-based list index into the server code: index 0 (交强险) sends
                        // "1" and index 1 (商业险) sends "2", matching the order in getData.
                        saveCpsType(String.valueOf(position + 1));
                    }
                }

                @Override
                public void onCancel() {

                }

            });
        }
        selectDialog.show();
    }

    /**
     * The order of entries is what maps onto the codes, through position + 1 in onSelect.
     */
    private List<String> getData() {
        List<String> list = new ArrayList<>();
        list.add("交强险");
        list.add("商业险");
        return list;
    }

    /**
     * 保存保险类型
     *
     * @param type 1 交强险 2 商业险
     */
    private void saveCpsType(String type) {
        String userflag = application.getKckpName();
        String token = application.getToken();
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context).saveCpstype(appCaseno, userflag, token,
                type, new ApiImpI.RequestCallBack() {
                    @Override
                    public void onError(String msg) {
                        DialogUtils.closeDialog();
                        if (!TextUtils.isEmpty(msg)) {
                            UiUtil.showToast(context, msg);
                        }
                    }

                    @Override
                    public void onSuccess(Object subject) {
                        DialogUtils.closeDialog();
                        EntityBean bean = (EntityBean) subject;
                        String restate = bean.getString("restate");
                        // Reporting continues only after the server accepts the choice; otherwise
                        // redes is toasted.
                        if (TextUtils.equals(restate, "1")) {
                            reportInsurance();
                        } else {
                            String redes = bean.getString("redes");
                            UiUtil.showToast(context, redes);
                        }
                    }
                });
    }

    /**
     * 报案
     */
    private void reportInsurance() {
        // The first call only fetches coverage; getCplist's success handler calls back here once
        // cpBeans is set.
        if (cpBeans == null) {
            getCplist();
        } else {
            InsuranceReportView reportView;
            if (TextUtils.equals("0", singlecar)) {
                reportView = new InsuranceReportView(context, agreementBeans, appCaseno, singlecar);
            } else {
                reportView = new InsuranceReportView(context, agreementBeans, appCaseno);
            }
            // The report view gets the coverage bean, and type as its flag, before it is shown.
            reportView.setCpBeans(cpBeans);
            reportView.setFlag(type);
            FrameworkManager.getInstance().showNewForm(context, reportView);
        }
    }

    /**
     * For singlecar "0", the first bean gives casecarno. Otherwise every bean is scanned and the
     * casecarno of the last one whose party is "0" is kept, and null is returned when none
     * matches.
     */
    private String getCaseCarno() {
        String casecarno = null;
        if (TextUtils.equals("0", singlecar)) {
            casecarno = agreementBeans[0].getString("casecarno");
        } else {
            for (int i = 0; i < agreementBeans.length; i++) {
                if (TextUtils.equals(agreementBeans[i].getString("party"), "0")) {
                    casecarno = agreementBeans[i].getString("casecarno");
                }
            }
        }
        return casecarno;
    }

    /**
     * 查询承保信息
     */
    private void getCplist() {
        String userflag = application.getKckpName();
        String token = application.getToken();
        // The progress dialog is created on the first query and only shown again on later ones.
        if (cpsDialog == null) {
            cpsDialog = UiUtil.showProcessDialog(context, "查询承保信息中");

        } else {
            cpsDialog.show();
        }
        // getCaseCarno is evaluated at this point, so it reads agreementBeans as they are when the
        // query starts.
        ApiImpI.getInstance(context).searchCplist(userflag, token, getCaseCarno(), appCaseno, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String msg) {
                if (cpsDialog != null && cpsDialog.isShowing()){
                    cpsDialog.dismiss();
                }
                if (!TextUtils.isEmpty(msg)){
                    UiUtil.showToast(context,msg);
                }

            }

            @Override
            public void onSuccess(Object subject) {
                if (cpsDialog != null && cpsDialog.isShowing()){
                    cpsDialog.dismiss();
                }
                EntityBean bean = (EntityBean) subject;
                String state = bean.getString("restate");
                // Both restate "1" and a non-null data bean are needed to go on. Otherwise the
                // redes text, if present, is toasted and cpBeans can remain null, so the next tap
                // queries again.
                if (TextUtils.equals("1",state)){
                    cpBeans = bean.getBean("data");
                    if (cpBeans!= null){
                        reportInsurance();
                        // Returning here skips the redes toast after a successful hand-off to
                        // reportInsurance.
                        return;
                    }
                }
                String redes = bean.getString("redes");
                if (!TextUtils.isEmpty(redes)){
                    UiUtil.showToast(context,redes);
                }
            }
        });
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        regEvent(false);
        agreementBeans = null;
        view = null;
        // Dialogs are dismissed and nulled so that none stays on screen after this view is
        // released.
        if (selectDialog != null){
            selectDialog.dismiss();
            selectDialog = null;
        }
        if (cpsDialog != null){
            cpsDialog.dismiss();
            cpsDialog = null;
        }
    }
}
