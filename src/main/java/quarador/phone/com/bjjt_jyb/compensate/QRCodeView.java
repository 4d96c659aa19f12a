/*
 * Shows the user's QR code screen. When opened with a fromwhere value, the confirm button and the
 * tv_mycode text are hidden; otherwise confirming opens SafeWarningView. The back button closes
 * the form.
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
 * 二维码
 */
public class QRCodeView extends LFView implements View.OnClickListener {
    private Context context = null;
    private View view = null;
    private LinearLayout hn_btn_back;
    private Button bt_qrcodesure;
    /**
     * -1 marks the one-argument constructor. Any other value hides the confirm controls.
     */
    private int fromwhere = -1;

    public QRCodeView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * For example, fromwhere = 0 is not -1, so initView hides both bt_qrcodesure and tv_mycode.
     */
    public QRCodeView(Context context, int fromwhere) {
        super(context);
        this.context = context;
        this.fromwhere = fromwhere;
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
        view = View.inflate(context, R.layout.view_qrcode, null);
        bt_qrcodesure = (Button) view.findViewById(R.id.bt_qrcodesure);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_mycode = (TextView)view.findViewById(R.id.tv_mycode);
        tv_title.setText("我的二维码");
        // Visibility is set in both branches, so the result depends only on fromwhere and not on
        // the layout's defaults.
        if (fromwhere!=-1){
            bt_qrcodesure.setVisibility(View.GONE);
            tv_mycode.setVisibility(View.GONE);
        }else{
            bt_qrcodesure.setVisibility(View.VISIBLE);
            tv_mycode.setVisibility(View.VISIBLE);
        }
    }

    private void regEvent(boolean b) {
        if (bt_qrcodesure != null) {
            bt_qrcodesure.setOnClickListener(b ? this : null);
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
            case R.id.bt_qrcodesure:
                // Each press builds a new SafeWarningView and shows it as a new form.
                SafeWarningView safewarning = new SafeWarningView(context);
                FrameworkManager.getInstance().showNewForm(context, safewarning);
                break;
        }

    }
}
