/*
 * Shows a guide screen with two buttons and hides the framework title bar in favour of the layout.
 * The framework calls init to inflate the layout and attach this object as the click listener, and
 * getView returns null before that. The first button opens a BindDriveCardView whose second
 * argument is null. The second button only closes this form.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.bindinginformation.BindDriveCardView;

/**
 * 认证引导页
 */
public class PromptFirstView extends LFView implements View.OnClickListener {
    private Context context = null;
    private View view = null;
    private Button bt_promptfirst1;
    private Button bt_promptfirst2;
    private LinearLayout ll_homepage_entercompensate;

    public PromptFirstView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter parameter = new FormParameter();
        // The framework title is turned off, so the layout inflated in initView is the whole
        // screen.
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
        // initView must come first, because regEvent skips any button that is still null.
        this.initView();
        this.regEvent(true);
    }

    private void initView() {
        this.view = View.inflate(this.context, R.layout.view_promptfirst, null);
        this.bt_promptfirst1 = (Button) this.view.findViewById(R.id.bt_promptfirst1);
        this.bt_promptfirst2 = (Button) this.view.findViewById(R.id.bt_promptfirst2);
    }

    /**
     * Passing true sets this object as the listener on both buttons, and false removes both; the
     * two ternaries are equivalent.
     */
    private void regEvent(boolean isReg) {
        if (this.bt_promptfirst1 != null) {
            this.bt_promptfirst1.setOnClickListener(isReg ? this : null);
        }
        if (this.bt_promptfirst2 != null) {
            this.bt_promptfirst2.setOnClickListener(!isReg ? null : this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_promptfirst1:
                // The second constructor argument is passed as null from this entry point.
                BindDriveCardView bindingdrivinglicenseview = new BindDriveCardView(context, null);
                FrameworkManager.getInstance().showNewForm(context, bindingdrivinglicenseview);
                break;
            case R.id.bt_promptfirst2:
                // Only this form is closed, and no new form is opened.
                this.closeForm();
                break;
        }
    }

}
