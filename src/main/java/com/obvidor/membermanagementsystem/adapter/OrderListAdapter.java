/*
 * Shows a list of orders in a RecyclerView, one layout_order_list row per OrderListResponse in
 * datas. onCreateViewHolder inflates a row, and the ViewHolder looks up its six views once and,
 * when a listener was given, hooks row clicks to it. onBindViewHolder then refills those views
 * from the entry at the given position each time a row is reused. datas is public and read live on
 * every bind and count, so whoever changes it must tell the adapter.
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
import com.obvidor.membermanagementsystem.Response.OrderListResponse;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {
    /**
     * Read directly by getItemCount and onBindViewHolder, so it has to hold a list before the
     * RecyclerView lays out rows.
     */
    public List<OrderListResponse> datas = null;

    private Context context;

    XRecyclerView.onItemClickListener mListener;

    public OrderListAdapter(List<OrderListResponse> datas, Context context, XRecyclerView.onItemClickListener mListener) {
        this.datas = datas;
        this.context = context;
        this.mListener = mListener;
    }
    @Override
    public OrderListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // parent while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_order_list, viewGroup, false);
        OrderListAdapter.ViewHolder vh = new OrderListAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mOrderNum.setText("订单编号："+datas.get(position).getSN());

        viewHolder.mOrderTitle.setText(datas.get(position).getTitle());

        // Two counts from the same entry, getACsum and then getDCsum, each after its own label and
        // separated by two tabs.
        viewHolder.mOrderChargeNum.setText("交流桩："+datas.get(position).getACsum()+"\t\t直流桩："+datas.get(position).getDCsum());

        int amount=datas.get(position).getAmount();
        // The integer amount follows the label and currency sign with no formatting, so 250 is
        // shown as the label then ￥250.
        viewHolder.mOrdrPrice.setText("共计：￥"+amount);

        // The image is loaded only when the order has at least one image. An order with none
        // shows the default picture, not whatever a recycled row last loaded.
        if(datas.get(position).getOrderImg().size()>0){
            Glide.with(context).load(datas.get(position).getOrderImg().get(0).getUrl()).into(viewHolder.mOrderIcon);
        }else{
            Glide.with(context).load(R.mipmap.defult_pic).into(viewHolder.mOrderIcon);
        }
        // the marker is shown only for status -1
        if(datas.get(position).getStatus()==-1){
            viewHolder.mOrderStauts.setVisibility(View.VISIBLE);

        }
        else if(datas.get(position).getStatus()==0){
            viewHolder.mOrderStauts.setVisibility(View.GONE);

        }
        else if(datas.get(position).getStatus()==1){
            viewHolder.mOrderStauts.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mOrderNum;
        public TextView mOrderTitle;
        public TextView mOrderChargeNum;
        public TextView mOrdrPrice;
        public ImageView mOrderIcon;
        public ImageView mOrderStauts;

        public ViewHolder(View view) {
            super(view);
            mOrderNum = (TextView) view.findViewById(R.id.order_num);
            mOrderTitle = (TextView) view.findViewById(R.id.order_title);
            mOrderChargeNum = (TextView) view.findViewById(R.id.order_charge_num);
            mOrdrPrice = (TextView) view.findViewById(R.id.order_price);
            mOrderIcon = (ImageView) view.findViewById(R.id.order_icon);
            mOrderStauts = (ImageView) view.findViewById(R.id.notime);
            // The check runs once per holder, and without a listener rows are not clickable. On a
            // click, getPosition gives the holder's current position, which is passed on
            // unchanged.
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
