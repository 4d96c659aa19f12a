/*
 * Shows the safety notice screen. When the view is built it shows a toast if the network check
 * returns 0. Its confirm button opens PromptView and its back button closes the form. This screen
 * is reached from QRCodeView's confirm button.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.util.IntenetUtil;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 安全提示
 */
public class SafeWarningView extends LFView implements View.OnClickListener {
    private Context context = null;
    private View view = null;
    private LinearLayout hn_btn_back;
    private Button bt_safewarining_ensure;

    public SafeWarningView(Context context) {
        super(context);
        this.context = context;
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
        view = View.inflate(context, R.layout.view_safewarning, null);
        bt_safewarining_ensure = (Button) view.findViewById(R.id.bt_safewarining_ensure);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("安全提示");
        // The check runs once, while the view is built, and only shows a toast. The confirm button
        // still opens the next form.
        if (IntenetUtil.getNetworkState(context)==0){
            Toast.makeText(context,"没有网络连接",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Passing true attaches this object to both buttons and false clears them. Fields still null
     * are skipped.
     */
    private void regEvent(boolean b) {
        if (bt_safewarining_ensure != null) {
            bt_safewarining_ensure.setOnClickListener(b ? this : null);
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
                // Closes the form first and then calls OnDestroy on it.
                this.OnDestroy();
                break;
            case R.id.bt_safewarining_ensure:
                // Each press builds a new PromptView and shows it as a new form.
                PromptView promptview = new PromptView(context);
                FrameworkManager.getInstance().showNewForm(context, promptview);
                break;
        }

    }
}
