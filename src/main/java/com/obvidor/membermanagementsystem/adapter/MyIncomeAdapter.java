package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.IncomeResponse;

import java.util.List;

/**
 * Binds one income record per row: description, remark, time and the amount NowIncome. The list
 * must not be null, and the caller must notify the adapter after mutating it.
 */
public class MyIncomeAdapter extends RecyclerView.Adapter<MyIncomeAdapter.ViewHolder> {
    public List<IncomeResponse> datas = null;

    private Context context;

    XRecyclerView.onItemClickListener mListener;

    public MyIncomeAdapter(List<IncomeResponse> datas, Context context, XRecyclerView.onItemClickListener mListener) {
        this.datas = datas;
        this.context = context;
        this.mListener = mListener;
    }
    @Override
    public MyIncomeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_income, viewGroup, false);
        MyIncomeAdapter.ViewHolder vh = new MyIncomeAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mIncomeTitle.setText(datas.get(position).getDescription());

        // The remark is cleared explicitly when it is empty, so a recycled row never shows another
        // record's remark.
        if (!TextUtils.isEmpty(datas.get(position).getRemark())) {
            viewHolder.mIncomeRemark.setText(datas.get(position).getRemark());
        } else {
            viewHolder.mIncomeRemark.setText("");
        }

        viewHolder.mIncomeTime.setText(datas.get(position).getCreateTime());

        // NowIncome is Object-typed and may be null; a record without it shows no amount.
        if (datas.get(position).getNowIncome() != null) {
            viewHolder.mIncomePrice.setText("+" + String.valueOf(datas.get(position).getNowIncome()));
        } else {
            viewHolder.mIncomePrice.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mIncomeTitle;
        public TextView mIncomeRemark;
        public TextView mIncomeTime;
        public TextView mIncomePrice;

        public ViewHolder(View view) {
            super(view);
            mIncomeTitle = (TextView) view.findViewById(R.id.income_item_title);
            mIncomeRemark = (TextView) view.findViewById(R.id.income_item_remark);
            mIncomeTime = (TextView) view.findViewById(R.id.income_item_time);
            mIncomePrice = (TextView) view.findViewById(R.id.income_item_price);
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
