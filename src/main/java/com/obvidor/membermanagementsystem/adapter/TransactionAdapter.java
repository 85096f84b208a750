/*
 * Lists account transactions in layout_transanction rows, one per TransactionResponse.
 * onBindViewHolder writes the serial number, a signed and coloured amount, the creation time and
 * the remark each time a row is bound. The ViewHolder looks up the four text views once and, given
 * a listener, reports row clicks by position.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.TransactionResponse;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    public List<TransactionResponse> datas = null;

    private Context context;

    XRecyclerView.onItemClickListener mListener;

    public TransactionAdapter(List<TransactionResponse> datas, Context context, XRecyclerView.onItemClickListener mListener) {
        this.datas = datas;
        this.context = context;
        this.mListener = mListener;
    }
    @Override
    public TransactionAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_transanction, viewGroup, false);
        TransactionAdapter.ViewHolder vh = new TransactionAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mOrderNum.setText("交易单号 "+datas.get(position).getSerialNum());

        // The sign is found by looking for a minus in the amount's string form. A negative such as
        // -12.5 is shown in red exactly as converted. Anything else, 30 for example, gets a plus
        // in front and a fixed colour constant, giving +30. Colour is set in both branches so a
        // reused row never keeps the other colour.
        if(String.valueOf(datas.get(position).getMenoy()).contains("-")){
            viewHolder.mOrderPrice.setTextColor(Color.RED);
            viewHolder.mOrderPrice.setText(String.valueOf(datas.get(position).getMenoy()));

        }else {
            viewHolder.mOrderPrice.setTextColor(0xff018f0f);
            viewHolder.mOrderPrice.setText("+"+String.valueOf(datas.get(position).getMenoy()));

        }

        viewHolder.mOrderTime.setText(datas.get(position).getCreatetime());

        // TextUtils.isEmpty is true for null and for an empty string. In either case an empty
        // string is written, so the reused row's old remark is cleared.
        if(!TextUtils.isEmpty(datas.get(position).getRemark())){
            viewHolder.mOrderType.setText(datas.get(position).getRemark());

        }else {
            viewHolder.mOrderType.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mOrderNum;
        public TextView mOrderType;
        public TextView mOrderTime;
        public TextView mOrderPrice;

        public ViewHolder(View view) {
            super(view);
            mOrderNum = (TextView) view.findViewById(R.id.order_num);
            mOrderType = (TextView) view.findViewById(R.id.order_type);
            mOrderTime = (TextView) view.findViewById(R.id.order_time);
            mOrderPrice = (TextView) view.findViewById(R.id.order_price);
            // Without a listener the row has no click handler. With one, the position passed on is
            // getPosition at the time of the tap.
            if (mListener != null)
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.itemClickListener(getPosition());
                    }
                });
        }

    }
}
