/*
 * Lists the charging sessions of one pile under a header view that HeaderAdapter keeps at position
 * 0; this class only supplies the row holder and fills a row from one session.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.ChargeUseResponse;

import java.util.List;

/**
 * Shows the pile's header view at position 0, then one charging session per row.
 */
public class ChargeUseAdapter extends HeaderAdapter<ChargeUseResponse.ObjBean> {

    public ChargeUseAdapter(List<ChargeUseResponse.ObjBean> datas, Context context) {
        super(datas, R.layout.layout_charge_use);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    /**
     * HeaderAdapter has already subtracted the header, so bean is the session for this row; the
     * cast holds because createHolder makes every non-header holder.
     */
    @Override
    protected void bind(RecyclerView.ViewHolder holder, ChargeUseResponse.ObjBean bean) {
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.mGunName.setText(bean.getGunName());

        // TimeMin is in minutes: a value of 45 shows 时长：45分钟 (duration 45 minutes).
        viewHolder.mUseTime.setText("时长：" + bean.getTimeMin() + "分钟");

        viewHolder.mUseStart.setText("开始：" + bean.getStime());

        viewHolder.mUseEnd.setText("结束：" + bean.getEtime());

        // The unit 度 is kilowatt-hours, appended with no space, so 12.5 shows as 12.5度.
        viewHolder.mUseElectricity.setText(bean.getElectricity() + "度");
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mGunName;
        public TextView mUseTime;
        public TextView mUseStart;
        public TextView mUseEnd;
        public TextView mUseElectricity;

        public ViewHolder(View view) {
            super(view);
            mGunName = (TextView) view.findViewById(R.id.use_gun_name);
            mUseTime = (TextView) view.findViewById(R.id.use_time);
            mUseStart = (TextView) view.findViewById(R.id.use_start);
            mUseEnd = (TextView) view.findViewById(R.id.use_end);
            mUseElectricity = (TextView) view.findViewById(R.id.use_electricity);
        }

    }
}
