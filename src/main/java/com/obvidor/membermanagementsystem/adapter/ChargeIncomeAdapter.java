package com.obvidor.membermanagementsystem.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.ChargeIncomeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pile's income totals header at position 0, then one month of income per row. It keeps
 * its own list; the caller must notify the adapter after addDatas or setHeaderView.
 */
public class ChargeIncomeAdapter extends HeaderAdapter<ChargeIncomeResponse.PileIncomeBean> {

    public ChargeIncomeAdapter() {
        super(new ArrayList<ChargeIncomeResponse.PileIncomeBean>(), R.layout.layout_charge_income);
    }

    /**
     * Replaces the rows with one year's months; every load asks for the whole year again.
     */
    public void addDatas(List<ChargeIncomeResponse.PileIncomeBean> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, ChargeIncomeResponse.PileIncomeBean bean) {
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.mIncomeMonth.setText(bean.getMonth());

        viewHolder.mIncomeElectricity.setText("电量：" + bean.getElectricity() + "度");

        viewHolder.mIncomeAmount.setText("￥" + bean.getAmount());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mIncomeMonth;
        public TextView mIncomeElectricity;
        public TextView mIncomeAmount;

        public ViewHolder(View view) {
            super(view);
            mIncomeMonth = (TextView) view.findViewById(R.id.income_month);
            mIncomeElectricity = (TextView) view.findViewById(R.id.income_month_electricity);
            mIncomeAmount = (TextView) view.findViewById(R.id.income_month_amount);
        }

    }
}
