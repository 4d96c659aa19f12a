/*
 * Base adapter for the drop-down lists: it holds the rows and the selected index, and leaves
 * getView to subclasses. refreshData swaps both and redraws; the other methods read the current
 * list by position.
 */
package quarador.phone.com.bjjt_jyb.View;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框的数据适配器: 保存条目和选中位置, 行视图由子类生成
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    /**
     * 选中一项时回调: pos为条目位置, view为下拉框所依附的控件(不是被点的行)
     */
    public interface IOnItemSelectListener {
        void onItemClick(int pos, View view);
    }

    protected Context mContext;
    protected List<T> mObjects = new ArrayList<T>();
    protected int mSelectItem = 0;

    public AbstractSpinerAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<T> objects, int selIndex) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mObjects = objects != null ? objects : new ArrayList<T>();
        // A negative index becomes 0. An index past the end is kept, so then no row matches it.
        mSelectItem = selIndex < 0 ? 0 : selIndex;
        // Redraws the attached list so it shows the new rows and selection.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when rows move.
        return position;
    }
}
