/*
 * The first accident-type picker for a case, with three options. Two of them open
 * AccidentLoadingPictureView directly. The third opens ChooseAccidentTypeNewView for a further
 * choice, which then opens the same picture form. Every option forwards the case number given to
 * the constructor. init must run before getView returns anything, because the layout is inflated
 * there and the click listeners are attached only afterwards.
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

public class ChooseAccidentTypeView extends LFView implements View.OnClickListener {


    private Context context = null;
    private View view = null;
    private LinearLayout hn_btn_back;
    private RelativeLayout rl_choosesingle;
    private RelativeLayout rl_choosetwo;
    private RelativeLayout rl_choosethree;
    /**
     * The case number is passed to every form opened from here.
     */
    private String appCaseno;


    public ChooseAccidentTypeView(Context context, String appCaseno) {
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
        // The framework title bar is hidden; the layout supplies its own title and back control.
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
        view = View.inflate(context, R.layout.chooseaccidenttype, null);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        rl_choosesingle = (RelativeLayout) view.findViewById(R.id.rl_choosesingle);
        rl_choosetwo = (RelativeLayout) view.findViewById(R.id.rl_choosetwo);
        rl_choosethree = (RelativeLayout) view.findViewById(R.id.rl_choosethree);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("选择事故类型");
    }

    /**
     * Passing true attaches this view to the four clickable controls, and false detaches them. A
     * control missing from the layout is skipped by its null check.
     */
    private void regEvent(boolean b) {
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
        if (rl_choosesingle != null) {
            rl_choosesingle.setOnClickListener(b ? this : null);
        }
        if (rl_choosetwo != null) {
            rl_choosetwo.setOnClickListener(b ? this : null);
        }
        if (rl_choosethree != null) {
            rl_choosethree.setOnClickListener(b ? this : null);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_choosesingle://单方事故
                // This option passes 0 and 0, and the two-party option passes 0 and 1. The
                // sub-picker's options pass 0 with 2 or 3, so the last argument distinguishes all
                // four picture flows.
                AccidentLoadingPictureView singlePictureView = new AccidentLoadingPictureView(context, appCaseno, 0, 0);
                FrameworkManager.getInstance().showNewForm(context, singlePictureView);
                break;
            case R.id.rl_choosetwo://双方事故|多车
                AccidentLoadingPictureView accidentloadingpictureview = new AccidentLoadingPictureView(context, appCaseno, 0, 1);
                FrameworkManager.getInstance().showNewForm(context, accidentloadingpictureview);
                break;
            case R.id.rl_choosethree://单方事故|多车

                // This form is not closed here, unlike the back case. It stays open underneath the
                // sub-picker.
                ChooseAccidentTypeNewView chooseaccidenttypenewview = new ChooseAccidentTypeNewView(context, appCaseno);
                FrameworkManager.getInstance().showNewForm(context, chooseaccidenttypenewview);

                break;
            case R.id.hn_btn_back:
                // The form is closed first, and then its resources are released by OnDestroy.
                closeForm();
                OnDestroy();
                break;
        }
    }
}
