/*
 * Shows products as layout_product rows, one per ProductResponse in datas. Each ViewHolder finds
 * its five views once and, when a listener is given, forwards clicks with its position.
 * onBindViewHolder refills the name, price, a fixed quantity, the address and the first picture
 * whenever a row is bound. Pictures load asynchronously through Glide into the reused image view.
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
import com.obvidor.membermanagementsystem.Response.ProductResponse;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    /**
     * Public and read on every bind and count, so any edit to it must be followed by a notify call
     * on the adapter.
     */
    public List<ProductResponse> datas = null;

    private Context context;

    XRecyclerView.onItemClickListener mListener;

    public ProductAdapter(List<ProductResponse> datas, Context context, XRecyclerView.onItemClickListener mListener) {
        this.datas = datas;
        this.context = context;
        this.mListener = mListener;
    }
    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself, yet the parent still supplies
        // the row's layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_product, viewGroup, false);
        ProductAdapter.ViewHolder vh = new ProductAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.mProductName.setText(datas.get(position).getProductName());

        // The price is appended to the currency sign as is.
        viewHolder.mProductPrice.setText("￥"+datas.get(position).getPrice());

        // Every product row shows the same quantity text, whatever the entry holds.
        viewHolder.mProductNum.setText("X1");

        // Every tilde in the address is removed, so an address of A~B is shown as AB.
        viewHolder.mProductAddress.setText(datas.get(position).getAddressInfo().replace("~",""));

        // The first image URL is loaded only when at least one exists. Otherwise the row shows the
        // default picture, not its previous one.
        if(datas.get(position).getPhoneImgsFile().size()>0){
            Glide.with(context).load(datas.get(position).getPhoneImgsFile().get(0).getUrl()).into(viewHolder.mProductIcon);
        }else{
            Glide.with(context).load(R.mipmap.defult_pic).into(viewHolder.mProductIcon);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mProductName;
        public TextView mProductPrice;
        public TextView mProductNum;
        public TextView mProductAddress;
        public ImageView mProductIcon;

        public ViewHolder(View view) {
            super(view);
            mProductName = (TextView) view.findViewById(R.id.product_name);
            mProductPrice = (TextView) view.findViewById(R.id.product_price);
            mProductNum = (TextView) view.findViewById(R.id.product_num);
            mProductAddress = (TextView) view.findViewById(R.id.product_address);
            mProductIcon = (ImageView) view.findViewById(R.id.product_iocn);
            // Set up once per holder; the position reported is getPosition at the time of the tap.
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
