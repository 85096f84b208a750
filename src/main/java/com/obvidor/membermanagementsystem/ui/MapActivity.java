package com.obvidor.membermanagementsystem.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 位置: shows a pile's address and position as passed by the product and pile detail screens.
 */
public class MapActivity extends BaseAty {

    @ViewInject(R.id.map_address)
    private TextView mAddress;

    @ViewInject(R.id.map_location)
    private TextView mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        x.view().inject(this);
        initToolBar(true, "位置");
        String address = getIntent().getStringExtra("product_address");
        // The address comes with "~" between its parts, removed for display as in the product list.
        if (address != null) {
            address = address.replace("~", "");
        }
        mAddress.setText(address);
        mLocation.setText(getIntent().getStringExtra("product_location"));
    }
}
