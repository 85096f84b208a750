/*
 * Shows cart items in a RecyclerView; each row has a checkbox, a price, a status line and a delete
 * button, and a CallBack.CartListener is kept in step with the selection. When a checkbox changes,
 * the item's checked flag is written back into datas. The whole list is then scanned to get the
 * checked count, the summed price and the comma-joined ids, and all three are passed to the
 * listener. Delete and row taps only report an item id or a position; removing the item and
 * refreshing the list are up to the listener's owner.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.CarResponse;
import com.obvidor.membermanagementsystem.utils.CallBack;

import java.util.List;

public class CarAdapter extends RecyclerView.Adapter<CarAdapter.ViewHolder> {

    public List<CarResponse> datas = null;
    private Context context;

    private TextView tv;

    /**
     * Must be non-null once rows are bound, because the checkbox and delete handlers call it
     * directly; only the row-tap handler in ViewHolder checks it first.
     */
    CallBack.CartListener mCartListener;

    public CarAdapter(List<CarResponse> datas, Context context, CallBack.CartListener mListener) {
        this.datas = datas;
        this.context = context;
        this.mCartListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_car_product, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {


        viewHolder.mProductTitle.setText(datas.get(position).getProductName());

        // The first image is loaded when the item has one; otherwise the row shows the default picture.
        if (datas.get(position).getPhoneImgsFile().size() > 0) {
            Glide.with(context).load(datas.get(position).getPhoneImgsFile().get(0).getUrl()).into(viewHolder.mProductIcon);
        } else {
            Glide.with(context).load(R.mipmap.defult_pic).into(viewHolder.mProductIcon);
        }

        // BuildStatus codes -1 to 3 each map to a label shown after the serial number and gun
        // count: closed, in preparation, under construction, awaiting acceptance, completed. Any
        // other code writes no text here.
        switch (datas.get(position).getBuildStatus()) {

            case -1:
                viewHolder.mProductStatus.setText("编号：" + datas.get(position).getSerialNumber() + ";" + datas.get(position).getGunCount() + "枪;建桩状态：已关闭");
                break;
            case 0:
                viewHolder.mProductStatus.setText("编号：" + datas.get(position).getSerialNumber() + ";" + datas.get(position).getGunCount() + "枪;建桩状态：筹建中");
                break;
            case 1:
                viewHolder.mProductStatus.setText("编号：" + datas.get(position).getSerialNumber() + ";" + datas.get(position).getGunCount() + "枪;建桩状态：建设中");
                break;
            case 2:
                viewHolder.mProductStatus.setText("编号：" + datas.get(position).getSerialNumber() + ";" + datas.get(position).getGunCount() + "枪;建桩状态：待验收");
                break;
            case 3:
                viewHolder.mProductStatus.setText("编号：" + datas.get(position).getSerialNumber() + ";" + datas.get(position).getGunCount() + "枪;建桩状态：已完成");
                break;
        }

        // Example: a price of 199 is shown as ￥199/台, that is, the price per unit.
        viewHolder.mProductPrice.setText("￥" + datas.get(position).getPrice() + "/台");

        // detach the listener of a recycled holder so it does not change another item
        viewHolder.mProductCheck.setOnCheckedChangeListener(null);
        if (datas.get(position).getChecked()) {
            viewHolder.mProductCheck.setChecked(true);
        } else {
            viewHolder.mProductCheck.setChecked(false);
        }

        // This listener is attached only after setChecked above, so restoring the saved state does
        // not itself send callbacks to the cart listener.
        viewHolder.mProductCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                datas.get(position).setChecked(b);

                // All three values are recomputed from the full list rather than adjusted for this
                // one change, so they also reflect any flags changed earlier by setAllCheck.
                mCartListener.onCartNum(getCarNum());
                mCartListener.onCarTotalPrice(getCarTotalPrice());

                mCartListener.onCarALLShopID(getPorductId());

            }
        });


        viewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the item id is reported; this adapter does not remove the item from datas
                // or refresh the list.
                mCartListener.onCarShopID(datas.get(position).getId());

            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mProductTitle;
        public TextView mProductStatus;
        public ImageView mProductIcon;
        private AppCompatCheckBox mProductCheck;

        public TextView mProductPrice;

        public Button mDeleteBtn;

        public ViewHolder(View view) {
            super(view);
            mProductTitle = (TextView) view.findViewById(R.id.product_name);
            mProductStatus = (TextView) view.findViewById(R.id.product_status);
            mProductIcon = (ImageView) view.findViewById(R.id.product_iocn);
            mProductCheck = (AppCompatCheckBox) view.findViewById(R.id.product_checked);
            mProductPrice = (TextView) view.findViewById(R.id.product_price);
            mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);


            // A tap on the row reports the holder's position, and only if a listener was given
            // when the holder was built.
            if (mCartListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCartListener.onItemClick(getPosition());
                    }
                });
            }
        }
    }


    /**
     * Counts the checked items; returns 0 for an empty list or when nothing is checked.
     */
    public int getCarNum() {
        int number = 0;
        for (int i = 0; i < datas.size(); i++) {

            if (datas.get(i).getChecked()) {
                number++;
            }
        }
        return number;
    }


    /**
     * Sums the int prices of checked items. Example: checked prices 100 and 250 plus an unchecked
     * 80 give 350. The sum is an int, so it wraps around past Integer.MAX_VALUE.
     */
    public int getCarTotalPrice() {
        int toatalPrice = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getChecked()) {
                toatalPrice = toatalPrice + datas.get(i).getPrice();
            }

        }
        return toatalPrice;
    }

    /**
     * Writes only the flags, and no listener fires. The caller must refresh the adapter for the
     * views, and call getCarNum and getCarTotalPrice to get the new totals.
     */
    public void setAllCheck(boolean check) {

        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setChecked(check);
        }

    }


    /**
     * Joins the ids of checked items with commas and no spaces, in list order. Checked ids 5 and 9
     * give "5,9", a single checked 7 gives "7", and none gives "". The isEmpty test decides
     * whether a comma goes before the next id.
     */
    public String getPorductId() {

        String pids = "";
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getChecked()) {
                if (!TextUtils.isEmpty(pids)) {
                    pids = pids + "," + datas.get(i).getId();
                } else {
                    pids = pids + datas.get(i).getId();
                }
            }
        }
        return pids;
    }
}
