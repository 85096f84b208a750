package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.ChargeUseIncomeResponse;

import java.util.List;

/**
 * Shows the total income header at position 0, then one pile's income per row. The list must not
 * be null, and the caller must notify the adapter after mutating it or setting the header.
 */
public class ChargeUseIncomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    public List<ChargeUseIncomeResponse.ListBean> datas = null;

    private Context context;

    private View mHeaderView;

    public ChargeUseIncomeAdapter(List<ChargeUseIncomeResponse.ListBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Replaces the header; the caller inflates a new one on every load.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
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
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_charge_useincome, viewGroup, false);
        ChargeUseIncomeAdapter.ViewHolder vh = new ChargeUseIncomeAdapter.ViewHolder(view);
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
        ChargeUseIncomeResponse.ListBean bean = datas.get(getRealPosition(position));
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.mIncomeName.setText(bean.getProductName());

        viewHolder.mIncomeNum.setText("电桩编号：" + bean.getSerialNumber());

        viewHolder.mIncomeAmount.setText("￥" + bean.getAmount());

        viewHolder.mIncomeElectricity.setText("电量：" + bean.getElectricity() + "度");
    }

    @Override
    public int getItemCount() {
        return mHeaderView == null ? datas.size() : datas.size() + 1;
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
