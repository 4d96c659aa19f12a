/*
 * A PopupWindow that shows a ListView of strings through the nested adapter. Callers pass data
 * with refreshData, set the anchor view and the selection listener, and then show the window. A
 * row tap closes the window and sends the position and the stored anchor to the listener.
 */
package quarador.phone.com.bjjt_jyb.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 下拉选择弹层: 列出字符串, 点选一项后关闭并把位置和setView给的控件交给监听。
 * setWarpContent(true)时宽度随内容, 否则用setWidth给的宽度。
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private final SpinerAdapter adapter;
    private AbstractSpinerAdapter.IOnItemSelectListener itemListener;
    private View anchor;
    /**
     * Read by setWidth on every call. While it is true, any width requested becomes WRAP_CONTENT.
     */
    private boolean warpContent;

    public SpinerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.spiner_list);
        adapter = new SpinerAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(view);
        // This runs during construction, while warpContent still has its default value of false,
        // so the width asked for here is used.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the popup take key events such as back. Together with outside touch and the
        // background, a touch outside the popup closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void refreshData(List<String> list, int selIndex) {
        adapter.refreshData(list, selIndex);
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        itemListener = listener;
    }

    public void setView(View anchor) {
        this.anchor = anchor;
    }

    /**
     * Affects only setWidth calls made afterwards. A width that is already set is not changed.
     */
    public void setWarpContent(boolean warpContent) {
        this.warpContent = warpContent;
    }

    @Override
    public void setWidth(int width) {
        // For example, with warpContent true, setWidth(600) sets WRAP_CONTENT. With it false, the
        // width is 600.
        super.setWidth(warpContent ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is already closed when the listener runs.
        dismiss();
        if (itemListener != null) {
            // Passes the anchor given to setView, not the tapped row. If setView was never called,
            // the anchor is null.
            itemListener.onItemClick(position, anchor);
        }
    }

    private static class SpinerAdapter extends AbstractSpinerAdapter<String> {

        SpinerAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one. The row layout's root must be a TextView,
            // or the cast fails.
            TextView textView = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false));
            textView.setText(getItem(position));
            // Only the row at the selected index gets the tint. Every other row is set back to
            // white, which matters because rows are reused.
            textView.setBackgroundColor(position == mSelectItem ? Color.parseColor("#E3F2FD") : Color.WHITE);
            return textView;
        }
    }
}
