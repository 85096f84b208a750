/*
 * Lists team members from PeopleResponse.MyTeamBean.ListBean entries in layout_people rows. The
 * ViewHolder finds the account, content, time and avatar views once and, when a listener exists,
 * forwards row clicks with the holder's position. onBindViewHolder fills the three texts and
 * starts an asynchronous Glide load for the avatar each time a row is bound. The avatar arrives
 * through a custom target that rounds the bitmap before showing it.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.PeopleResponse;

import java.util.List;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.ViewHolder> {
    /**
     * Read live by every bind and count, so changes to it need a matching notify call on the
     * adapter.
     */
    public List<PeopleResponse.MyTeamBean.ListBean> datas = null;

    private Context context;

    XRecyclerView.onItemClickListener mListener;

    public PeopleAdapter(List<PeopleResponse.MyTeamBean.ListBean> datas, Context context, XRecyclerView.onItemClickListener mListener) {
        this.datas = datas;
        this.context = context;
        this.mListener = mListener;
    }
    @Override
    public PeopleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_people, viewGroup, false);
        PeopleAdapter.ViewHolder vh = new PeopleAdapter.ViewHolder(view);
        return vh;
    }

    /**
     * viewHolder is final because the anonymous Glide target below refers to it when the bitmap
     * arrives.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.mUserAccount.setText(datas.get(position).getUserName());

        // The team pile count sits between a label and a unit suffix.
        viewHolder.mUserContent.setText("充电桩"+datas.get(position).getTeamPile()+"台");

        viewHolder.mUserTime.setText("加入时间："+datas.get(position).getCreateTime());

        // avatar is drawn as a circle
        Glide.with(context)
                .load(datas.get(position).getUserIcon())
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.header_icon)
                .error(R.mipmap.header_icon)
                .into(new BitmapImageViewTarget(viewHolder.mUserIcon) {
                    // Overriding setResource replaces the default direct bitmap set. Glide hands
                    // over the decoded, center-cropped bitmap, which is wrapped in a
                    // RoundedBitmapDrawable marked circular and set on the avatar view. The
                    // header_icon image shows while loading and also stands in when the load
                    // fails.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        viewHolder.mUserIcon.setImageDrawable(circularBitmapDrawable);

                    }
                });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mUserAccount;
        public TextView mUserContent;
        public TextView mUserTime;
        public ImageView mUserIcon;


        public ViewHolder(View view) {
            super(view);
            mUserAccount = (TextView) view.findViewById(R.id.account);
            mUserContent = (TextView) view.findViewById(R.id.content);
            mUserTime = (TextView) view.findViewById(R.id.creat_time);
            mUserIcon = (ImageView) view.findViewById(R.id.header_icon);

            // Clicks report getPosition, the holder's position at the time of the tap. With no
            // listener there is no click handler.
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
