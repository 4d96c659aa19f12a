/*
 * Builds, in code, a vertical page of claim information: a title bar with a back button, then one
 * info block for the other party and one for the own party. init creates a LinearLayout root with
 * the background color, adds the inflated title view, and then calls getInfoView twice. Each
 * getInfoView call fills one view_lossinfo layout from one EntityBean. The back button closes the
 * form and calls OnDestroy, which drops the root and the records.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;

/**
 * 理赔信息
 *
 */
public class LossInfoView extends LFView {

    private Context mContext;
    /**
     * A LinearLayout created in init rather than inflated, so children can be added in order.
     */
    private LinearLayout mView;
    private EntityBean[] baseBean;

    public LossInfoView(Context context, EntityBean[] bean) {
        super(context);
        mContext = context;
        baseBean = bean;
    }

    @Override
    public FormParameter getFormParameter() {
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
        if (mContext != null) {
            // Unlike the other screens, there is no inflation result to null-check; only the
            // context is checked.
            mView = new LinearLayout(mContext);
            mView.setOrientation(LinearLayout.VERTICAL);
            mView.setBackgroundColor(mContext.getResources().getColor(R.color.backgroudColor));
            View titleView = LayoutInflater.from(mContext).inflate(R.layout.common_titlehn_layout, null);
            ((TextView) titleView.findViewById(R.id.tv_title)).setText(R.string.loss_info);
            titleView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeForm();
                    OnDestroy();
                }
            });
            // Each child spans the full width and wraps its height, so the blocks stack top to
            // bottom.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mView.addView(titleView, titleParams);

            // Index 0 is shown as the other party and index 1 as the own party. The array must
            // hold at least two records, or this throws ArrayIndexOutOfBoundsException; any
            // further entries are ignored.
            View otherView = getInfoView(baseBean[0], true);
            LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mView.addView(otherView, otherParams);

            View selfView = getInfoView(baseBean[1], false);
            LinearLayout.LayoutParams selfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mView.addView(selfView, selfParams);
        }
    }

    /**
     * Inflates a fresh block for each call and fills it with the amount, duty text, owner name,
     * car number and phone from bean. isOther only chooses between the other_loss and self_loss
     * headings.
     */
    private View getInfoView(EntityBean bean, boolean isOther) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_lossinfo, null);
        TextView infoTV = (TextView) view.findViewById(R.id.linfo_tv_title);// 自己||对方
        infoTV.setText(isOther ? R.string.other_loss : R.string.self_loss);
        TextView moneyTV = (TextView) view.findViewById(R.id.linfo_tv_num);
        // The currency unit is appended by string concatenation, so "1200" shows as "1200元"; a
        // null from getString would show as "null元".
        moneyTV.setText(bean.getString("feepaymoney") + "元");
        TextView stateTV = (TextView) view.findViewById(R.id.linfo_tv_state);
        // The duty code is converted by CommontUtils.getDutyStr, as on the accident detail
        // screens.
        stateTV.setText(CommontUtils.getDutyStr(bean.getString("dutytype")));
        TextView nameTV = (TextView) view.findViewById(R.id.linfo_tv_name);
        nameTV.setText(bean.getString("carownname"));
        TextView carnumTV = (TextView) view.findViewById(R.id.linfo_tv_carnum);
        carnumTV.setText(bean.getString("casecarno"));
        TextView phoneTV = (TextView) view.findViewById(R.id.linfo_tv_phonenum);
        phoneTV.setText(bean.getString("carownphone"));
        return view;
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
        mView = null;
        // After this, init cannot run again, because it indexes baseBean.
        baseBean = null;
    }
}
