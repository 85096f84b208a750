/*
 * Shows a list of banks in a RecyclerView. Each row is inflated from layout_banklist and shows the
 * bank name plus an icon that Glide loads from the item's icon string, or a bundled image when
 * that string is empty. The adapter reads the list it was given directly, so a caller that changes
 * the list must notify the adapter. When a click listener is supplied, tapping a row reports that
 * row's position to it.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BankListResponse;

import java.util.List;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.ViewHolder> {

    /**
     * Public and shared with the caller rather than copied; getItemCount calls size on it, so it
     * must be non-null by the time the list is shown.
     */
    public List<BankListResponse> datas = null;
    private Context context;

    XRecyclerView.onItemClickListener mListener;

    public BankListAdapter(List<BankListResponse> datas, Context context, XRecyclerView.onItemClickListener Listener) {
        this.datas = datas;
        this.context = context;
        this.mListener = Listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_banklist, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        viewHolder.mBankName.setText(datas.get(position).getBankName());
        // TextUtils.isEmpty treats both null and "" as empty, and either case shows the bundled
        // image. Setting the image in both branches also replaces any picture left in a recycled
        // holder.
        if (!TextUtils.isEmpty(datas.get(position).getIcon())) {
            Glide.with(context).load(datas.get(position).getIcon()).into(viewHolder.mBankIcon);
        } else {
            viewHolder.mBankIcon.setImageResource(R.mipmap.aipay);
        }


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mBankName;
        public ImageView mBankIcon;

        public ViewHolder(View view) {
            super(view);
            mBankName = (TextView) view.findViewById(R.id.bank_name);
            mBankIcon = (ImageView) view.findViewById(R.id.bank_icon);
            // The listener is checked once, when the holder is built; if it is null, no click
            // handler is attached and taps on the row do nothing.
            if (mListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.itemClickListener(getPosition());
                    }
                });
            }
        }
    }
}
