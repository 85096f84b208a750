/*
 * Lists the user's bound bank cards, plus an add-card entry, in a RecyclerView. Each row shows the
 * bank name, with the last four digits of the card number appended unless the number is the "-1"
 * marker. The icon comes from the item's URL, or is a bundled add-card image. A checked or blank
 * mark reflects the item's default flag. Optional click and long-click listeners receive the row
 * position.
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
import com.obvidor.membermanagementsystem.Response.BindBankListResponse;

import java.util.List;

public class BindBankListAdapter extends RecyclerView.Adapter<BindBankListAdapter.ViewHolder> {

    /**
     * Public and used as given, without a copy; changes made by the caller show after the adapter
     * is notified.
     */
    public List<BindBankListResponse> datas = null;
    private Context context;

    XRecyclerView.onItemClickListener mListener;

    XRecyclerView.onItemLongClickListener mLongListener;

    public BindBankListAdapter(List<BindBankListResponse> datas, Context context, XRecyclerView.onItemClickListener Listener,
                               XRecyclerView.onItemLongClickListener LongListener) {
        this.datas = datas;
        this.context = context;
        this.mListener = Listener;
        this.mLongListener = LongListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_bindbanklist, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        String bankNum = datas.get(position).getBankNum();
        // "-1" marks the "add bank card" entry, which has no card number
        if (!"-1".equals(bankNum)) {
            // Example: for card number "6222001234567890" the start index is length − 4 = 12, so
            // substring(12, 16) yields "7890" and the row reads the bank name followed by
            // (尾号7890), where 尾号 means "last digits".
            viewHolder.mBankName.setText(datas.get(position).getBankName() + "(尾号" + bankNum.substring(bankNum.length() - 4, bankNum.length()) + ")");
        } else {
            viewHolder.mBankName.setText(datas.get(position).getBankName());
        }

        // Three icon cases: a null or empty value and the "-1" marker all show the add-bank image,
        // and any other value is loaded from the network by Glide.
        if (!TextUtils.isEmpty(datas.get(position).getIcon())) {

            if (datas.get(position).getIcon().equals("-1")) {
                viewHolder.mBankIcon.setImageResource(R.mipmap.addbank);
            } else {
                Glide.with(context).load(datas.get(position).getIcon()).into(viewHolder.mBankIcon);
            }

        } else {
            viewHolder.mBankIcon.setImageResource(R.mipmap.addbank);
        }

        // Exactly one branch runs for each row, setting either the choose image or the blank
        // image, so a recycled holder never keeps another row's mark.
        if (!datas.get(position).isIsDefault()) {
            viewHolder.mBankChoose.setImageDrawable(context.getResources().getDrawable(R.mipmap.white));
        } else if (datas.get(position).isIsDefault()) {
            viewHolder.mBankChoose.setImageDrawable(context.getResources().getDrawable(R.mipmap.choose));
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mBankName;
        public ImageView mBankIcon;

        public ImageView mBankChoose;

        public ViewHolder(View view) {
            super(view);
            mBankName = (TextView) view.findViewById(R.id.bank_name);
            mBankIcon = (ImageView) view.findViewById(R.id.bank_icon);
            mBankChoose = (ImageView) view.findViewById(R.id.bank_choose);

            // Each listener is wired only if it was non-null when the holder was created; a null
            // listener means the row ignores that gesture.
            if (mListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.itemClickListener(getPosition());
                    }
                });
            }

            if (mLongListener != null) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mLongListener.itemLongClickListener(getPosition());
                        // Returning true marks the long press as handled, so Android does not also
                        // fire the click listener for the same press.
                        return true;
                    }
                });
            }

        }

    }

}
