/*
 * Asks the user to turn on GPS and sends them to the system location settings. When the host is
 * MainActivity, init registers this view as that activity's result callback. The button starts the
 * settings screen with request code 1. On return the view closes itself and opens a fresh
 * OpenGpsView if the GPS provider is still off, or HomePageView if it is on, so the prompt keeps
 * coming back until GPS is enabled or the user goes back.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.R;

/**
 * 打开gps弹框界面
 */
public class OpenGpsView extends LFView implements View.OnClickListener, MainActivity.OnActivityReturnBitmap {
    private Context context = null;
    private View view = null;
    private Button bt_opengps;
    private LinearLayout hn_btn_back;

    public OpenGpsView(Context context) {
        super(context);
        this.context = context;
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
        // With any other context no callback is registered, and the settings button does nothing.
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        view = View.inflate(context, R.layout.view_opengps, null);
        bt_opengps = (Button) view.findViewById(R.id.bt_opengps);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("温馨提示");
    }

    /**
     * 注册监听器
     */
    private void regEvent(boolean isReg) {
        if (bt_opengps != null) {
            bt_opengps.setOnClickListener(isReg ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(isReg ? this : null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                closeForm();
                OnDestroy();
                break;
            case R.id.bt_opengps:
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 1 is the only one that activityReturnBitmap acts on.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // The outcome is judged from the GPS provider state alone; resultCode and data are not
        // read.
        if (requestCode == 1) {
            closeForm();
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // If GPS is still off, a new instance of this same prompt is shown rather than leaving
            // the user without one.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                OpenGpsView opengpsview = new OpenGpsView(context);
                FrameworkManager.getInstance().showNewForm(context, opengpsview);
            } else {
                HomePageView homepageview = new HomePageView(context);
                FrameworkManager.getInstance().showNewForm(context, homepageview);
            }
        }
    }

}
