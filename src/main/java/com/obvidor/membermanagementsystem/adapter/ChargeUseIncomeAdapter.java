/*
 * Lists each pile's income under the total income header that HeaderAdapter keeps at position 0;
 * this class supplies the row holder and fills one row per pile with name, serial number, amount
 * and electricity.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.ChargeUseIncomeResponse;

import java.util.List;

/**
 * Shows the total income header at position 0, then one pile's income per row.
 */
public class ChargeUseIncomeAdapter extends HeaderAdapter<ChargeUseIncomeResponse.ListBean> {

    public ChargeUseIncomeAdapter(List<ChargeUseIncomeResponse.ListBean> datas, Context context) {
        super(datas, R.layout.layout_charge_useincome);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    /**
     * Called only for non-header positions, with the bean already offset by the header, and the
     * holder is always one made by createHolder, so the cast holds.
     */
    @Override
    protected void bind(RecyclerView.ViewHolder holder, ChargeUseIncomeResponse.ListBean bean) {
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.mIncomeName.setText(bean.getProductName());

        viewHolder.mIncomeNum.setText("电桩编号：" + bean.getSerialNumber());

        // The amount is appended as is after the yuan sign, so 120 shows ￥120.
        viewHolder.mIncomeAmount.setText("￥" + bean.getAmount());

        // Electricity is in 度 (kWh): 30 shows 电量：30度.
        viewHolder.mIncomeElectricity.setText("电量：" + bean.getElectricity() + "度");
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mIncomeName;
        public TextView mIncomeNum;
        public TextView mIncomeAmount;
        public TextView mIncomeElectricity;

        public ViewHolder(View view) {
            super(view);
            mIncomeName = (TextView) view.findViewById(R.id.useincome_name);
            mIncomeNum = (TextView) view.findViewById(R.id.useincome_num);
            mIncomeAmount = (TextView) view.findViewById(R.id.useincome_amount);
            mIncomeElectricity = (TextView) view.findViewById(R.id.useincome_electricity);
        }

    }
}
