/*
 * Supplies news titles to an AutoRunRecycleView, one news_text row per NewsResponse. With two or
 * more items the reported count is Integer.MAX_VALUE, and both binding and clicks reduce a
 * position modulo the list size, so the rows repeat without end. For example, with three titles
 * position 7 shows and reports item 1. ButterKnife fills the holder's text view through the
 * matching ViewBinder.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvidor.membermanagementsystem.AutoRunRecycleView;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.NewsResponse;

import java.util.List;

public class PMDAdapter extends RecyclerView.Adapter<PMDAdapter.ViewHolder> {
    List<NewsResponse> mData;
    Context mContext;

    AutoRunRecycleView.onItemClickListener mListener;

    /**
     * Without a listener the rows are not clickable.
     */
    public PMDAdapter(Context mContext, List<NewsResponse> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public PMDAdapter(Context mContext, List<NewsResponse> mData, AutoRunRecycleView.onItemClickListener mListener) {
        this.mContext = mContext;
        this.mData = mData;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.news_text, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        int newPos = position % mData.size();
        vh.tvContext.setText(mData.get(newPos).getTitle());
    }

    /**
     * A single item is shown once and not repeated. An empty list gives no rows, so the modulo in
     * bind and click never divides by zero.
     */
    @Override
    public int getItemCount() {
        // more than one item scrolls endlessly
        return mData.size() > 1 ? Integer.MAX_VALUE : (mData.size() == 1 ? 1 : 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.news)
        TextView tvContext;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            if (mListener != null)
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Folds the position back the same way onBindViewHolder does, so the
                        // listener receives an index into mData.
                        int newPos = getPosition() % mData.size();
                        mListener.itemClickListener(newPos);
                    }
                });
        }
    }
}
