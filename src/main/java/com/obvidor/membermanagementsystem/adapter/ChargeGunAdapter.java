package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.ChargeInfoResponse;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

/**
 * One grid cell per charging gun of a pile: name, number and status text. The list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
public class ChargeGunAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ChargeInfoResponse.GunsBean> data;
    private Context context;

    public ChargeGunAdapter(Context context, List<ChargeInfoResponse.GunsBean> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_charge_gun, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(data.get(position).getGunName());
        holder.number.setText("枪号：" + data.get(position).getGunNumber());
        // GunStatusVal comes with the code as display text, so the code itself is not mapped here.
        holder.status.setText(data.get(position).getGunStatusVal());

        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.gun_name)
        TextView name;
        @ViewInject(R.id.gun_number)
        TextView number;
        @ViewInject(R.id.gun_status)
        TextView status;
    }
}
