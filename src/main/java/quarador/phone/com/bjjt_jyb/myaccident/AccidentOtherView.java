/*
 * Shows the other party's accident record, reading the same four fields as the own-party screen
 * but from its own layout. init inflates the view, sets the title from issingle and wires the back
 * button. The back button closes the form and calls OnDestroy, which drops the view, so init must
 * run again before getView is useful.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;

/**
 * 对方信息
 *
 */
public class AccidentOtherView extends LFView {

    private Context mContext;
    private View mView;
    private EntityBean baseBean;

    /**
     * "0" selects the single-vehicle title, and only "11" relabels tv_new7.
     */
    private String issingle;

    public AccidentOtherView(Context context, EntityBean bean, String issingle) {
        super(context);
        mContext = context;
        baseBean = bean;
        this.issingle = issingle;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        // The layout supplies its own title bar, so the framework's is hidden.
        form.setShowtitle(false);
        return form;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_accidentother, null);
            if (mView != null) {
                TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
                TextView tv_new7 = (TextView) mView.findViewById(R.id.tv_new7);
                // A null or any other value keeps the accident_other_info resource as the title.
                if (TextUtils.equals("0", issingle)) {
                    titleTV.setText("单车事故信息");
                } else {
                    titleTV.setText(R.string.accident_other_info);
                }
                mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeForm();
                        OnDestroy();
                    }
                });
                TextView carnumTV = (TextView) mView.findViewById(R.id.aother_tv_carnum);
                TextView pesronTV = (TextView) mView.findViewById(R.id.aother_tv_person);
                TextView phoneTV = (TextView) mView.findViewById(R.id.aother_tv_phone);
                TextView dutyTV = (TextView) mView.findViewById(R.id.aother_tv_duty);

                // The values come directly from the record's getString, with no defaults.
                carnumTV.setText(baseBean.getString("casecarno"));
                pesronTV.setText(baseBean.getString("carownname"));
                phoneTV.setText(baseBean.getString("carownphone"));
                // dutytype is mapped to display text by CommontUtils.getDutyStr.
                dutyTV.setText(CommontUtils.getDutyStr(baseBean.getString("dutytype")));

                // The label is changed after the fields are filled; the order between the two does
                // not matter because they touch different views.
                if (TextUtils.equals("11", issingle)) {
                    tv_new7.setText("车辆品牌");
                }

            }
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
        // Only the view reference is dropped; baseBean and issingle stay, so a later init rebuilds
        // the same content.
        mView = null;
    }
}
