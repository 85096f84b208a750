package com.obvidor.membermanagementsystem.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The pile screens' lists: a header view at position 0, then one row per item. The list must not be
 * null, and the caller must notify the adapter after mutating it or setting the header.
 */
public abstract class HeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    protected List<T> datas;

    private View mHeaderView;

    private final int mRowLayout;

    protected HeaderAdapter(List<T> datas, int rowLayout) {
        this.datas = datas;
        this.mRowLayout = rowLayout;
    }

    /**
     * Replaces the header; the caller inflates a new one on every load.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    /**
     * The holder of one row inflated from the row layout.
     */
    protected abstract RecyclerView.ViewHolder createHolder(View row);

    /**
     * Shows one item in its row.
     */
    protected abstract void bind(RecyclerView.ViewHolder holder, T bean);

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header lives in a container, so a header set later replaces the old one in the
            // same holder.
            FrameLayout container = new FrameLayout(viewGroup.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(container);
        }
        return createHolder(LayoutInflater.from(viewGroup.getContext()).inflate(mRowLayout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            FrameLayout container = (FrameLayout) holder.itemView;
            if (container.getChildCount() == 0 || container.getChildAt(0) != mHeaderView) {
                container.removeAllViews();
                if (mHeaderView.getParent() != null) {
                    ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
                }
                container.addView(mHeaderView);
            }
            return;
        }
        bind(holder, datas.get(getRealPosition(position)));
    }

    @Override
    public int getItemCount() {
        return mHeaderView == null ? datas.size() : datas.size() + 1;
    }

    /**
     * Index into the list for an adapter position, skipping the header.
     */
    private int getRealPosition(int position) {
        return mHeaderView == null ? position : position - 1;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View view) {
            super(view);
        }
    }
}
