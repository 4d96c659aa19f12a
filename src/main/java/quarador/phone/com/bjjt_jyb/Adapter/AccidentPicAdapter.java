/*
 * Shows an array of accident photo beans as list cells, each with its picture loaded by the
 * universal ImageLoader from imageurl and a caption from imagetypename. setLists supplies the
 * array that getCount and getView read. Tapping a cell gathers every URL into a PhotoImageView
 * opened through FrameworkManager at the tapped index.
 */
package quarador.phone.com.bjjt_jyb.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FrameworkManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.myaccident.PhotoImageView;

/**
 * 事故图片 适配器
 */

public class AccidentPicAdapter extends BaseAdapter {

    private EntityBean[] lists;
    private Context mContext;

    public AccidentPicAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Only stores the array; nothing notifies the list here, so shown cells change only when the
     * view next asks for them, as after notifyDataSetChanged.
     */
    public void setLists(EntityBean[] lists) {
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null array means no cells, so the adapter can be attached before setLists is called.
        return (null == lists) ? 0 : lists.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        /*
        adapter_accidentpic_item
         */
        ViewHolder holder;
        // New cells inflate the layout and cache both views in a ViewHolder; recycled cells reuse
        // the holder found in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_accidentpic_item, null);
            holder.picIV = (ImageView) convertView.findViewById(R.id.apic_iv);
            holder.infoTV = (TextView) convertView.findViewById(R.id.apic_tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EntityBean bean = lists[position];
        String url = bean.getString("imageurl");
        // An empty URL shows the options' empty-URI image in place of a recycled row's picture.
        ImageLoader.getInstance().displayImage(url, holder.picIV, CommontUtils.getOptions());
        String info = bean.getString("imagetypename");
        // A missing or empty type name falls back to the 受损照片 caption.
        if (TextUtils.isEmpty(info)) {
            holder.infoTV.setText("受损照片");
        } else {
            holder.infoTV.setText(info);
        }

        // A new listener is attached on each bind so a recycled cell opens the viewer at its
        // current position, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> picLists = new ArrayList<String>();
                for (int i = 0; i < lists.length; i++) {
                    picLists.add(lists[i].getString("imageurl"));
                }
                PhotoImageView photoImageView = new PhotoImageView(mContext, picLists);
                photoImageView.setCurItem(position);
                FrameworkManager.getInstance().showNewForm(mContext, photoImageView);
            }
        });
        return convertView;
    }


    private class ViewHolder {
        private ImageView picIV;
        private TextView infoTV;
    }
}
