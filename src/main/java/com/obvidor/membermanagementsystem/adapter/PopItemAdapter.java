/*
 * Binds a list of PopItemResponse entries to grid cells, one cell per entry. getView reuses a
 * recycled cell when the grid offers one; otherwise it inflates item_pop and lets xUtils inject
 * the cell's TextView into a ViewHolder that is kept as the view's tag. Each cell shows the
 * entry's name and takes its colours from the entry's check flag.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.PopItemResponse;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

/**
 * Grid of the choices of one product list filter; the checked one is highlighted. Clicks are
 * handled by the GridView's item click listener, not here.
 */
public class PopItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept as passed, not copied, so getCount and getView read the caller's current list each time
     * they run.
     */
    private List<PopItemResponse> data;
    private Context context;

    public PopItemAdapter(Context context, List<PopItemResponse> data) {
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
        // The id is just the position, so it matches an entry only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the grid has no recycled cell to offer. Otherwise the holder
        // stored in the cell's tag is reused, which skips both inflation and view lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_pop, null);
            // Fills holder.title from its @ViewInject id within the newly inflated cell.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(data.get(position).getName());

        // Same colours as the area chooser; the cell background also tells the checked one apart.
        if (data.get(position).getIscheck()) {
            // Both branches set the text colour and the background, because a recycled cell still
            // carries the last item's styling. Leaving either one unset could show a stale
            // highlight.
            holder.title.setTextColor(context.getResources().getColor(R.color.colorBlue));
            holder.title.setBackgroundColor(0xffe3f2fd);
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.colorLightBlack));
            holder.title.setBackgroundColor(0xfff2f2f2);
        }

        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.pop_item_name)
        TextView title;
    }
}
