/*
 * Shows the confirmation screen for a successful accident upload, which the form framework drives
 * through init and getView. init inflates the layout, looks up the buttons and title, then
 * registers this object as their click listener, so getView returns null until init has run. The
 * layout's back control closes this form, and the confirm button opens an AccidentCheckView for
 * the same case number.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 事故上传成功页面
 */
public class AccidentLoadingSuccessView extends LFView implements View.OnClickListener {
    private Context context = null;
    private View view = null;
    private Button bt_loadingsuccess_ensure;
    private LinearLayout hn_btn_back;
    private TextView tv_title;
    /**
     * Used only to pass the case number on to the AccidentCheckView opened by the confirm button.
     */
    private String caseNo;

    public AccidentLoadingSuccessView(Context context, String caseNo) {
        super(context);
        this.context = context;
        this.caseNo = caseNo;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter parameter = new FormParameter();
        // The framework title bar is hidden because the layout brings its own header, with the
        // back control and tv_title.
        parameter.setShowtitle(false);
        return parameter;
    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void init() {
        // Order matters: regEvent null-checks the widgets, so if it ran before initView it would
        // attach no listeners.
        this.initView();
        this.regEvent(true);
    }

    private void initView() {
        this.view = View.inflate(this.context, R.layout.view_accidentloadingsuccess, null);
        this.bt_loadingsuccess_ensure = (Button) this.view.findViewById(R.id.bt_loadingsuccess_ensure);
        this.hn_btn_back = (LinearLayout) this.view.findViewById(R.id.hn_btn_back);
        this.tv_title = (TextView) this.view.findViewById(R.id.tv_title);
        this.tv_title.setText("事故上传");
    }

    /**
     * With isReg true, this object becomes the listener for both controls, and with false both are
     * cleared; the two conditions are written differently but give the same result.
     */
    private void regEvent(boolean isReg) {
        if (this.bt_loadingsuccess_ensure != null) {
            this.bt_loadingsuccess_ensure.setOnClickListener(isReg ? this : null);
        }
        if (this.hn_btn_back != null) {
            this.hn_btn_back.setOnClickListener(!isReg ? null : this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                // The form is closed first, and then OnDestroy runs on this view.
                this.closeForm();
                this.OnDestroy();
                break;
            case R.id.bt_loadingsuccess_ensure:
                // The new form gets the stored case number and the constant 2; the current form is
                // not closed here.
                AccidentCheckView accidentCheckView = new AccidentCheckView(this.context, caseNo, 2);
                FrameworkManager.getInstance().showNewForm(this.context, accidentCheckView);
                break;
        }
    }

}
