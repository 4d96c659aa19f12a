/*
 * A second-level picker for the accident type. Each of its two options opens an
 * AccidentLoadingPictureView for the case number given to the constructor. The framework calls
 * init, which inflates the layout and only then attaches this object as the click listener.
 * getView returns the inflated tree, so it is null until init has run. The back control closes
 * this form and then releases it.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.R;

public class ChooseAccidentTypeNewView extends LFView implements View.OnClickListener {


    private Context context = null;
    private View view = null;
    private LinearLayout hn_btn_back;
    private RelativeLayout rl_choosesingle_new;
    private RelativeLayout rl_choosetwo_new;
    /**
     * The case number is forwarded unchanged to whichever picture form is opened next.
     */
    private String appCaseno;


    public ChooseAccidentTypeNewView(Context context, String appCaseno) {
        super(context);
        this.context = context;
        this.appCaseno = appCaseno;
    }

    @Override
    public void refreshByTime() {
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        // Hides the framework title bar, since the inflated layout carries its own title text and
        // back control.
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
        view = View.inflate(context, R.layout.chooseaccidenttypenewview, null);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        rl_choosesingle_new = (RelativeLayout) view.findViewById(R.id.rl_choosesingle_new);
        rl_choosetwo_new = (RelativeLayout) view.findViewById(R.id.rl_choosetwo_new);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("选择事故类型");
    }

    /**
     * Passing true makes this view the listener of all three controls, and false detaches them.
     * The null checks skip any control the layout does not contain.
     */
    private void regEvent(boolean b) {
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
        if (rl_choosesingle_new != null) {
            rl_choosesingle_new.setOnClickListener(b ? this : null);
        }
        if (rl_choosetwo_new != null) {
            rl_choosetwo_new.setOnClickListener(b ? this : null);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_choosesingle_new://单方事故
                // Both options pass 0 as the third argument. Only the last one differs: 2 here and
                // 3 for the other option.
                AccidentLoadingPictureView singlePictureView = new AccidentLoadingPictureView(context, appCaseno, 0, 2);
                FrameworkManager.getInstance().showNewForm(context, singlePictureView);
                break;
            case R.id.rl_choosetwo_new://双方事故|多车事故
                //多车
                AccidentLoadingPictureView multiPictureView = new AccidentLoadingPictureView(context, appCaseno, 0, 3);
                FrameworkManager.getInstance().showNewForm(context, multiPictureView);
                break;

            case R.id.hn_btn_back:
                // The form is closed first, and only then are its resources released.
                closeForm();
                OnDestroy();
                break;
        }
    }
}
