/*
 * Shows each pile the user bought as a row with its name, serial number and gun count, address and
 * a coloured build status label. Holders are reused while scrolling, so each bind sets every field
 * and clears those with nothing to show. A click reports the row's layout position to the
 * XRecyclerView listener.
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
import com.obvidor.membermanagementsystem.Response.ChargeListResponse;

import java.util.List;

/**
 * Binds one bought pile per row. The list must not be null, and the caller must notify the adapter
 * after mutating it.
 */
public class ChargeListAdapter extends RecyclerView.Adapter<ChargeListAdapter.ViewHolder> {
    /**
     * Shared by reference with the caller, so rows follow its changes only after a notify call;
     * getItemCount reads its size, so it must not be null.
     */
    public List<ChargeListResponse> datas = null;

    private Context context;

    /**
     * May be null, in which case rows get no click handler at all.
     */
    XRecyclerView.onItemClickListener mListener;

    public ChargeListAdapter(List<ChargeListResponse> datas, Context context, XRecyclerView.onItemClickListener mListener) {
        this.datas = datas;
        this.context = context;
        this.mListener = mListener;
    }
    @Override
    public ChargeListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with false gives the row RecyclerView layout params without attaching
        // it, which RecyclerView does itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_charge_list, viewGroup, false);
        ChargeListAdapter.ViewHolder vh = new ChargeListAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mChargeName.setText(datas.get(position).getProductName());

        // For serial number A01 with 2 guns the text is 编号：A01, two tabs, then 2枪.
        viewHolder.mChargeNum.setText("编号：" + datas.get(position).getSerialNumber() + "\t\t" + datas.get(position).getGunCount() + "枪");

        // The address is cleared when empty, so a recycled row never shows another pile's address.
        if (!TextUtils.isEmpty(datas.get(position).getAddressInfo())) {
            viewHolder.mChargeAddress.setText(datas.get(position).getAddressInfo().replace("~", ""));
        } else {
            viewHolder.mChargeAddress.setText("");
        }

        // Same labels as the cart; a finished pile is green, every other state orange.
        switch (datas.get(position).getBuildStatus()) {
            case -1:
                viewHolder.mChargeStatus.setText("已关闭");
                break;
            case 0:
                viewHolder.mChargeStatus.setText("筹建中");
                break;
            case 1:
                viewHolder.mChargeStatus.setText("建设中");
                break;
            case 2:
                viewHolder.mChargeStatus.setText("待验收");
                break;
            case 3:
                viewHolder.mChargeStatus.setText("已完成");
                break;
            default:
                viewHolder.mChargeStatus.setText("");
                break;
        }
        // The colour is chosen apart from the text: 3 is green, -1 gray, and every other value
        // orange, including unknown codes whose text is empty.
        if (datas.get(position).getBuildStatus() == 3) {
            viewHolder.mChargeStatus.setTextColor(0xff018f0f);
        } else if (datas.get(position).getBuildStatus() == -1) {
            viewHolder.mChargeStatus.setTextColor(Color.GRAY);
        } else {
            viewHolder.mChargeStatus.setTextColor(0xffef6c00);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mChargeName;
        public TextView mChargeNum;
        public TextView mChargeAddress;
        public TextView mChargeStatus;

        public ViewHolder(View view) {
            super(view);
            mChargeName = (TextView) view.findViewById(R.id.charge_list_name);
            mChargeNum = (TextView) view.findViewById(R.id.charge_list_num);
            mChargeAddress = (TextView) view.findViewById(R.id.charge_list_address);
            mChargeStatus = (TextView) view.findViewById(R.id.charge_list_status);
            // The listener is checked once, when the holder is built, using the value given to the
            // constructor.
            if (mListener != null)
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition is the position in XRecyclerView's wrapping adapter, which
                        // counts the refresh header, so the caller subtracts one.
                        mListener.itemClickListener(getPosition());
                    }
                });
        }

    }
}
