/*
 * Shows news articles one per row, with the first navigation picture loaded by Glide and text
 * fields set on every bind, since holders are reused while scrolling. A click reports the row's
 * layout position to the XRecyclerView listener.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.NewsResponse;

import java.util.List;

/**
 * Binds one news article per row: picture, title, introduction, author, time and views. The list
 * must not be null, and the caller must notify the adapter after mutating it.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    /**
     * Shared by reference with the caller; getItemCount and each bind read it directly, so it must
     * not be null.
     */
    public List<NewsResponse> datas = null;

    /**
     * Used as the Glide context for every picture load.
     */
    private Context context;

    /**
     * May be null; rows then have no click handler.
     */
    XRecyclerView.onItemClickListener mListener;

    public NewsAdapter(List<NewsResponse> datas, Context context, XRecyclerView.onItemClickListener mListener) {
        this.datas = datas;
        this.context = context;
        this.mListener = mListener;
    }
    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_news, viewGroup, false);
        NewsAdapter.ViewHolder vh = new NewsAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mNewsTitle.setText(datas.get(position).getTitle());

        viewHolder.mNewsIntroduction.setText(datas.get(position).getIntroduction());

        viewHolder.mNewsAuthor.setText(datas.get(position).getAuthor());

        viewHolder.mNewsTime.setText(datas.get(position).getCreateTime());

        // 浏览 means views; a count of 12 shows 浏览 12.
        viewHolder.mNewsViews.setText("浏览 " + datas.get(position).getViews());

        // NavmapFiles may be null or empty; the placeholder is shown then, so a recycled row never
        // keeps another article's picture.
        if (datas.get(position).getNavmapFiles() != null && datas.get(position).getNavmapFiles().size() > 0) {
            // Only the first picture is shown; the placeholder stays while it loads and replaces
            // it if the load fails.
            Glide.with(context).load(datas.get(position).getNavmapFiles().get(0).getUrl())
                    .placeholder(R.mipmap.defult_pic)
                    .error(R.mipmap.defult_pic)
                    .into(viewHolder.mNewsIcon);
        } else {
            // Clearing cancels any load still pending for this reused view, which could otherwise
            // finish later and cover the placeholder with another article's picture.
            Glide.clear(viewHolder.mNewsIcon);
            viewHolder.mNewsIcon.setImageResource(R.mipmap.defult_pic);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mNewsTitle;
        public TextView mNewsIntroduction;
        public TextView mNewsAuthor;
        public TextView mNewsTime;
        public TextView mNewsViews;
        public ImageView mNewsIcon;

        public ViewHolder(View view) {
            super(view);
            mNewsTitle = (TextView) view.findViewById(R.id.news_item_title);
            mNewsIntroduction = (TextView) view.findViewById(R.id.news_item_introduction);
            mNewsAuthor = (TextView) view.findViewById(R.id.news_item_author);
            mNewsTime = (TextView) view.findViewById(R.id.news_item_time);
            mNewsViews = (TextView) view.findViewById(R.id.news_item_views);
            mNewsIcon = (ImageView) view.findViewById(R.id.news_item_icon);
            // The listener is read once, when the holder is built.
            if (mListener != null)
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition counts any header rows XRecyclerView places before the data,
                        // so it is not directly an index into datas.
                        mListener.itemClickListener(getPosition());
                    }
                });
        }

    }
}
