package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BaseQuickAdapter of the BaseRecyclerViewAdapterHelper library (1.x API).
 * A RecyclerView adapter over a list: each row is the item layout bound by convert(); a row tap
 * reports the item's index; an empty view stands for an empty list; load-more paging adds a
 * footer row once the list holds at least one page, and binding that footer asks the listener for
 * the next page (once, until notifyDataChangedAfterLoadMore is called).
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_EMPTY = 2;

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private OnRecyclerViewItemClickListener itemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private int pageSize = -1;
    private boolean nextLoadEnable;
    private boolean loadingMore;
    private View emptyView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mLayoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void openLoadMore(int pageSize, boolean enable) {
        this.pageSize = pageSize;
        this.nextLoadEnable = enable;
    }

    /** Ends a load-more round; isNextLoad says whether a further page may be asked for. */
    public void notifyDataChangedAfterLoadMore(boolean isNextLoad) {
        this.nextLoadEnable = isNextLoad;
        this.loadingMore = false;
        notifyDataSetChanged();
    }

    /**
     * The empty view becomes the only row while the list is empty. A view that already sits in a
     * layout stays there (its owner shows and hides it) and is not taken as a row.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    private boolean showsEmptyRow() {
        return mData.isEmpty() && emptyView != null && emptyView.getParent() == null;
    }

    private boolean showsFooter() {
        return nextLoadEnable && loadMoreListener != null && pageSize > 0 && mData.size() >= pageSize;
    }

    @Override
    public int getItemCount() {
        if (showsEmptyRow()) {
            return 1;
        }
        return mData.size() + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyRow()) {
            return TYPE_EMPTY;
        }
        return position < mData.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        if (viewType == TYPE_EMPTY) {
            return new BaseViewHolder(emptyView);
        }
        if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar progress = new ProgressBar(parent.getContext());
            footer.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new BaseViewHolder(footer);
        }
        View item = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (itemClickListener != null && position >= 0 && position < mData.size()) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                convert(holder, mData.get(position));
                break;
            case TYPE_FOOTER:
                if (!loadingMore) {
                    loadingMore = true;
                    loadMoreListener.onLoadMoreRequested();
                }
                break;
            default:
                break;
        }
    }
}
