/*
 * Shows the advance-payment screen: a title, a back button and one line of text per compensation
 * record. init inflates the layout and then loops over the records. Each record's party flag picks
 * a self or other-party sentence, and the amount is passed to CommontUtils.changeStrColor to be
 * colored red. The back button closes the form and calls OnDestroy, which drops the view.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
 * 垫付信息
 *
 */
public class PayInfoView extends LFView {

    private Context mContext;
    private View mView;
    private EntityBean[] baseBean;

    public PayInfoView(Context context, EntityBean[] bean) {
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
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_payinfo, null);
            if (mView != null) {
                ((TextView) mView.findViewById(R.id.tv_title)).setText(R.string.pay_info);
                mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeForm();
                        OnDestroy();
                    }
                });
                // Despite the tv prefix in its id, this is a LinearLayout that receives one
                // TextView per record.
                LinearLayout resultLayout = (LinearLayout) mView.findViewById(R.id.pinfo_tv_result);
                // An empty array adds no lines; a null array would throw here.
                for (int i = 0; i < baseBean.length; i++) {
                    TextView tv = new TextView(mContext);
                    String cpsMoney = baseBean[i].getString("cpsmoney");
                    String ownother = baseBean[i].getString("party");
                    String text = "";
                    // party "0" gives the own-party sentence and "1" the other-party one. Any
                    // other value leaves text empty, but an empty TextView is still added.
                    if (TextUtils.equals("0", ownother)) {
                        text = "己方赔偿金额为" + cpsMoney + " 元；";
                    } else if (TextUtils.equals("1", ownother)) {
                        text = "对方赔偿金额为" + cpsMoney + " 元；";
                    }
                    // The amount string is passed so changeStrColor can color that part red; for
                    // example, cpsmoney "500" appears inside "己方赔偿金额为500 元；".
                    tv.setText(CommontUtils.changeStrColor(text, cpsMoney, Color.RED));
                    resultLayout.addView(tv);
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
        // Only the view is released; baseBean is kept, so init can rebuild the same lines.
        mView = null;
    }
}
