/*
 * Feeds a grid with one cell per image path, each loaded from local storage through
 * ImageLoaderForSettingUtils. While fewer than three paths are held, one extra trailing cell
 * without a loaded image is added.
 */
package quarador.phone.com.bjjt_jyb.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ImageLoaderForSettingUtils;

public class CarLossAdapter extends BaseAdapter {
    private ArrayList<String> items;
    private Context mContext;
    public CarLossAdapter(Context context,ArrayList<String> items) {
        this.items=items;
        this.mContext=context;
    }
    @Override
    public int getCount() {
        // Two paths give 3 cells, three give 3 and five give 5; the extra cell sits at index
        // items.size().
        return items.size()<3 ? items.size()+1 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on every call and the recycled view is ignored, so the extra
        // cell keeps the layout's own image.
        View v=View.inflate(mContext, R.layout.gv_item, null);
        ImageView iv_icon= (ImageView) v.findViewById(R.id.iv_icon);
        if(i<items.size()){
            ImageLoaderForSettingUtils.getInstance(mContext).displayFromSDCard(items.get(i), iv_icon);
        }
        return v;
    }
}
