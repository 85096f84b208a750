package com.obvidor.membermanagementsystem.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.ChargeIncomeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pile's income totals header at position 0, then one month of income per row. It keeps
 * its own list; the caller must notify the adapter after addDatas or setHeaderView.
 */
public class ChargeIncomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    private List<ChargeIncomeResponse.PileIncomeBean> mDatas = new ArrayList<>();

    private View mHeaderView;

    public ChargeIncomeAdapter() {
    }

    /**
     * Replaces the header; the caller inflates a new one on every load.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    /**
     * Replaces the rows with one year's months; every load asks for the whole year again.
     */
    public void addDatas(List<ChargeIncomeResponse.PileIncomeBean> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header lives in a container, so a header set later replaces the old one in the
            // same holder.
            FrameLayout container = new FrameLayout(viewGroup.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(container);
        }
        // No Context is given to this adapter, so the row is inflated with the parent's.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_charge_income, viewGroup, false);
        ChargeIncomeAdapter.ViewHolder vh = new ChargeIncomeAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            FrameLayout container = (FrameLayout) holder.itemView;
            if (container.getChildCount() == 0 || container.getChildAt(0) != mHeaderView) {
                container.removeAllViews();
                if (mHeaderView.getParent() != null) {
                    ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
                }
                container.addView(mHeaderView);
            }
            return;
        }
        ChargeIncomeResponse.PileIncomeBean bean = mDatas.get(getRealPosition(position));
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.mIncomeMonth.setText(bean.getMonth());

        viewHolder.mIncomeElectricity.setText("电量：" + bean.getElectricity() + "度");

        viewHolder.mIncomeAmount.setText("￥" + bean.getAmount());
    }

    @Override
    public int getItemCount() {
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    /**
     * Index into the list for an adapter position, skipping the header.
     */
    private int getRealPosition(int position) {
        return mHeaderView == null ? position : position - 1;
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View view) {
            super(view);
        }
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
