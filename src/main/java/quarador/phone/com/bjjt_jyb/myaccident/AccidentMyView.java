/*
 * Builds the screen that shows one accident party's record. init inflates the layout and picks the
 * title from the issingle flag. It then fills the car number, owner name, phone and duty text from
 * the EntityBean and wires the back button. The host must call init before getView, because mView
 * stays null until then. The back button closes the form and then calls OnDestroy, which clears
 * the play button's listener and drops the view references.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;

/**
 * 个人信息
 *
 */
public class AccidentMyView extends LFView {

    private Context mContext;
    private View mView;
    /**
     * Read only once, in init, through its casecarno, carownname, carownphone and dutytype keys.
     */
    private EntityBean baseBean;//记录
    private ImageView animIV;//动画图标
    private LinearLayout playBtn;//播放音频
    /**
     * Compared as a string: "0" selects the single-vehicle title, and "10" or "11" relabels
     * tv_new6.
     */
    private String issingle;

    public AccidentMyView(Context context, EntityBean bean, String issingle) {
        super(context);
        mContext = context;
        baseBean = bean;
        this.issingle = issingle;
    }

    @Override
    public FormParameter getFormParameter() {
        // The framework title bar is hidden because the inflated layout has its own title and back
        // button.
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        // Without a context nothing is inflated, and getView keeps returning null.
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_accidentmy, null);
            if (mView != null) {
                TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
                TextView tv_new6 = (TextView) mView.findViewById(R.id.tv_new6);
                // TextUtils.equals treats null safely, so a null issingle falls through to the
                // string-resource title.
                if (TextUtils.equals("0", issingle)) {
                    titleTV.setText("单车事故信息");
                } else {
                    titleTV.setText(R.string.accident_my_info);
                }
                if (TextUtils.equals("11", issingle) ||
                        TextUtils.equals("10", issingle)
                        ) {
                    tv_new6.setText("车辆品牌");
                }
                // closeForm runs before OnDestroy, so the form is dismissed while its view
                // references still exist and are only cleared afterwards.
                mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeForm();
                        OnDestroy();
                    }
                });
                //播放笔录
                playBtn = (LinearLayout) mView.findViewById(R.id.amy_btn_play);
                animIV = (ImageView) mView.findViewById(R.id.amy_iv_anim);
                TextView timeTV = (TextView) mView.findViewById(R.id.amy_tv_time);
                TextView carnumTV = (TextView) mView.findViewById(R.id.amy_tv_carnum);
                TextView pesronTV = (TextView) mView.findViewById(R.id.amy_tv_person);
                TextView dutyTV = (TextView) mView.findViewById(R.id.amy_tv_duty);
                TextView my_tv_phone = (TextView) mView.findViewById(R.id.my_tv_phone);
                // Passing true leaves playBtn as it is; only false removes its listener.
                setListener(true);

                carnumTV.setText(baseBean.getString("casecarno"));
                pesronTV.setText(baseBean.getString("carownname"));
                my_tv_phone.setText(baseBean.getString("carownphone"));
                // The raw dutytype value goes through CommontUtils.getDutyStr before it is
                // displayed.
                dutyTV.setText(CommontUtils.getDutyStr(baseBean.getString("dutytype")));
            }
        }
    }

    /**
     * Removes the play button's click listener when flag is false and the button exists; with true
     * it does nothing.
     */
    public void setListener(boolean flag) {
        if (null != playBtn && !flag) {
            playBtn.setOnClickListener(null);
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        setListener(false);
        // getView returns null after this until init runs again.
        mView = null;
        animIV = null;
    }

}
