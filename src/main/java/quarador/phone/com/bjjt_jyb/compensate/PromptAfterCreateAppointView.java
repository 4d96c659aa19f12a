/*
 * Shows a notice after an appointment is created and, on confirm, moves the case on to the next
 * accident step. The caller sets isSingleCar through setIsSingleCar before the user taps confirm.
 * A value of "0" opens AccidentLoadingView, and any other value opens SelectAccidentView with that
 * value parsed as an int. The header back button is hidden but is still wired to close the form.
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
 * 创建预约后弹框界面
 */
public class PromptAfterCreateAppointView extends LFView implements View.OnClickListener {
    private Context context = null;
    private View view = null;
    private Button bt_promptaftercreateappoint_ensure;
    private LinearLayout hn_btn_back;
    private String appCaseno;
    private String isSingleCar;

    public PromptAfterCreateAppointView(Context context, String appCaseno) {
        super(context);
        this.context = context;
        this.appCaseno = appCaseno;
    }

    /**
     * Needs a numeric string before confirm is tapped, since any value other than "0" is passed to
     * Integer.valueOf.
     */
    public void setIsSingleCar(String isSingleCar){
        this.isSingleCar = isSingleCar;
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
        regEvent(true);
    }

    /** 初始化View */
    private void initView() {
        view = View.inflate(context, R.layout.view_promptaftercreateappoint,null);
        bt_promptaftercreateappoint_ensure = (Button)view.findViewById(R.id.bt_promptaftercreateappoint_ensure);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        // INVISIBLE hides the button but keeps its space in the header; regEvent still attaches a
        // listener to it.
        hn_btn_back.setVisibility(View.INVISIBLE);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("温馨提示");

    }

    /** 注册监听器 */
    private void regEvent(boolean isReg){
        if(bt_promptaftercreateappoint_ensure != null){
            bt_promptaftercreateappoint_ensure.setOnClickListener(isReg ? this : null);
        }
        if (hn_btn_back != null){
            hn_btn_back.setOnClickListener(isReg ? this : null);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hn_btn_back:
                closeForm();
                OnDestroy();
                break;

            case R.id.bt_promptaftercreateappoint_ensure:
                // Only exactly "0" takes the single-car path.
                if (isSingleCar != null && isSingleCar.equals("0")){//单车
                    AccidentLoadingView singleAcidentLoadingView = new AccidentLoadingView(context,appCaseno);
                    FrameworkManager.getInstance().showNewForm(context, singleAcidentLoadingView);
                }else {
                    // Example: isSingleCar "2" reaches SelectAccidentView as the int 2.
                    SelectAccidentView selectAccidentView = new SelectAccidentView(context, appCaseno,Integer.valueOf(isSingleCar));
                    FrameworkManager.getInstance().showNewForm(context, selectAccidentView);
                }
                break;
        }
    }
}
