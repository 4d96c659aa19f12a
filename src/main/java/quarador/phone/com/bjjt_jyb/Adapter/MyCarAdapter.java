/*
 * Fills each row of the car list with its ordinal, car number and owner phone, all read from an
 * EntityBean.
 */
package quarador.phone.com.bjjt_jyb.Adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quarador.LEAP.Base.Objects.EntityBean;

import java.util.List;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 我的车辆listview的条目
 */
public class MyCarAdapter extends BaseQuickAdapter {
    private List<EntityBean> lists;

    public MyCarAdapter(Context context, List<EntityBean> lists) {
        super(R.layout.adapter_mycar_item, lists);

        this.mContext = context;
        this.lists = lists;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {

        EntityBean bean = (EntityBean) o;
        // The int addition runs before the string join, so layout position 0 becomes 1 and then
        // "1、".
        baseViewHolder.setText(R.id.mycar_item_name, baseViewHolder.getLayoutPosition() + 1 + "、");
        baseViewHolder.setText(R.id.mycar_item_identityno, bean.getString("carno"));
        baseViewHolder.setText(R.id.mycar_item_fileno, "电话：" + bean.getString("carownerphone"));

    }
}
