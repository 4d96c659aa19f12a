/*
 * Binds accident records held as EntityBean maps into list rows: convert reads each bean's state,
 * case type, car numbers and incident time and fills the row, using getDrawable to pick the status
 * image. The type given to the constructor decides whether an unfinished record gets a deal
 * button. That button's click goes to the listener set through setOnClickListner, with the bean as
 * the button's tag.
 */
package quarador.phone.com.bjjt_jyb.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quarador.LEAP.Base.Objects.EntityBean;

import java.util.List;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 事故记录Adapter
 */

public class AccidentAdapter extends BaseQuickAdapter {

    private Context mContext;
    private int type; //0：有处理按钮  1：无处理栏
    /**
     * Read at bind time, so it must be set before rows are bound; rows already bound keep the
     * listener they got, which is null if none had been set yet.
     */
    private View.OnClickListener listener;

    public AccidentAdapter(Context context, int type, List<EntityBean> lists) {
        super(R.layout.adapter_accident_item, lists);

        this.mContext = context;
        this.type = type;
    }

    public void setOnClickListner(View.OnClickListener listner) {
        this.listener = listner;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        EntityBean bean = (EntityBean) o;
        String state = bean.getString("state");
        // The status image is set on every bind, so a recycled row never keeps the previous
        // record's badge.
        baseViewHolder.setBackgroundRes(R.id.viewstub_iv_type, getDrawable(state));
        if (type == 0) {
            // Only states 5 and 6 hide the deal area; every other state, a missing one included,
            // shows it.
            if (TextUtils.equals(state, "5") || TextUtils.equals(state, "6")) {
                baseViewHolder.setVisible(R.id.accident_layout_deal, false);
            } else {
                baseViewHolder.setVisible(R.id.accident_layout_deal, true);
                // The bean rides on the button as its tag, so the one shared listener can tell
                // which record was clicked through the view's getTag.
                baseViewHolder.setTag(R.id.accident_tv_deal, bean);
                baseViewHolder.setOnClickListener(R.id.accident_tv_deal, listener);
            }
        } else {
            baseViewHolder.setVisible(R.id.accident_layout_deal, false);
        }

        String isSingle = bean.getString("casetype");   // 0单车  1双车
        String mycarno = bean.getString("casecarno");
        // An absent car number becomes an empty string so the label ends after the colon instead
        // of reading null.
        if (TextUtils.isEmpty(mycarno)) {
            mycarno = "";
        }
        // Only casetype "0" counts as single-car; any other value, null included, takes the
        // two-car branch, where the other party's car goes in the name line and this record's car
        // in the car line.
        if (TextUtils.equals("0", isSingle)) {
            //单车
            baseViewHolder.setVisible(R.id.accident_tv_name, false);
            baseViewHolder.setText(R.id.accident_tv_carnum, "单车车辆：" + mycarno);
        } else {
            baseViewHolder.setVisible(R.id.accident_tv_name, true);
            String carnum = bean.getString("ocasecarno");
            if (TextUtils.isEmpty(carnum)) {
                carnum = "";
            }
            //双车
            baseViewHolder.setText(R.id.accident_tv_name, "甲方车辆：" + carnum);
            baseViewHolder.setText(R.id.accident_tv_carnum, "乙方车辆：" + mycarno);
        }


        String ctime = bean.getString("casehaptime");
        if (TextUtils.isEmpty(ctime)) {
            ctime = "";
        } else {
            // Everything from the first dot on is dropped, so a time such as 10:15:30.0 shows as
            // 10:15:30; a value with no dot is shown whole.
            int index = ctime.indexOf(".");
            if (index > -1) {
                ctime = ctime.substring(0, index);
            }
        }
        baseViewHolder.setText(R.id.accident_tv_time, "提交时间：" + ctime);
    }

    /**
     * States "1" to "15" each select a status picture, with "1" and "15" sharing txt01; null or
     * any other value falls to unknow.
     */
    private int getDrawable(String state) {
        int resid = R.mipmap.txt01;
        if (TextUtils.equals(state, "1")) {
            resid = R.mipmap.txt01;
        } else if (TextUtils.equals(state, "2")) {
            resid = R.mipmap.txt02;
        } else if (TextUtils.equals(state, "3")) {
            resid = R.mipmap.txt03;
        } else if (TextUtils.equals(state, "4")) {
            resid = R.mipmap.txt04;
        } else if (TextUtils.equals(state, "5")) {
            resid = R.mipmap.txt05;
        } else if (TextUtils.equals(state, "6")) {
            resid = R.mipmap.txt06;
        } else if (TextUtils.equals(state, "7")) {
            resid = R.mipmap.txt07;
        } else if (TextUtils.equals(state, "8")) {
            resid = R.mipmap.txt16;
        } else if (TextUtils.equals(state, "9")) {
            resid = R.mipmap.txt09;
        } else if (TextUtils.equals(state, "10")) {
            resid = R.mipmap.txt10;
        } else if (TextUtils.equals(state, "11")) {
            resid = R.mipmap.txt11;
        } else if (TextUtils.equals(state, "12")) {
            resid = R.mipmap.txt12;
        } else if (TextUtils.equals(state, "13")) {
            resid = R.mipmap.txt13;
        } else if (TextUtils.equals(state, "14")) {
            resid = R.mipmap.txt14;
        } else if (TextUtils.equals(state, "15")) {
            resid = R.mipmap.txt01;
        } else {
            resid = R.mipmap.unknow;
        }
        return resid;
    }


}
