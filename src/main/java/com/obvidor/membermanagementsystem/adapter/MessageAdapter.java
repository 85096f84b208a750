/*
 * Shows the inbox as one row per message with title, time and content, each set on every bind
 * because holders are reused. A click reports the row's layout position to the XRecyclerView
 * listener, so the listener must map it back to an index in datas.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.MessageResponse;

import java.util.List;

/**
 * Binds one system message per row, with its content cut to a short preview. The list must not be
 * null, and the caller must notify the adapter after mutating it.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    /**
     * Shared by reference with the caller and read for the count, so it must not be null; changes
     * show after a notify call.
     */
    public List<MessageResponse> datas = null;

    private Context context;

    /**
     * Null means rows are built without a click handler.
     */
    XRecyclerView.onItemClickListener mListener;

    public MessageAdapter(List<MessageResponse> datas, Context context, XRecyclerView.onItemClickListener mListener) {
        this.datas = datas;
        this.context = context;
        this.mListener = mListener;
    }
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed with false so the row gets RecyclerView layout params but is
        // attached by RecyclerView, not here.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_message, viewGroup, false);
        MessageAdapter.ViewHolder vh = new MessageAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mMessageTitle.setText(datas.get(position).getTitle());

        viewHolder.mMessageTime.setText(datas.get(position).getCreateTime());

        // The row shows the first lines only; the whole text opens on a click.
        viewHolder.mMessageContent.setText(datas.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mMessageTitle;
        public TextView mMessageTime;
        public TextView mMessageContent;

        public ViewHolder(View view) {
            super(view);
            mMessageTitle = (TextView) view.findViewById(R.id.message_item_title);
            mMessageTime = (TextView) view.findViewById(R.id.message_item_time);
            mMessageContent = (TextView) view.findViewById(R.id.message_item_content);
            // Checked once per holder, when it is built.
            if (mListener != null)
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition gives the position in the RecyclerView, which counts any
                        // header rows XRecyclerView adds in front of the data.
                        mListener.itemClickListener(getPosition());
                    }
                });
        }

    }
}
