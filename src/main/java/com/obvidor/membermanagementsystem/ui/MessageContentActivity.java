/*
 * Shows one message's title, time and content, read from the "title", "time" and "content" string
 * extras that MessageActivity puts on the Intent when a row is tapped.
 */
package com.obvidor.membermanagementsystem.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;

public class MessageContentActivity extends BaseAty {

    private TextView mMessageTitle;
    private TextView mMessageTime;
    private TextView mMessageContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_content);

        initToolBar(true,getString(R.string.new_message_info));

        mMessageTitle = (TextView) findViewById(R.id.message_title);
        mMessageTime = (TextView) findViewById(R.id.message_time);
        mMessageContent = (TextView) findViewById(R.id.message_content);

        // These extra keys must stay in step with the ones MessageActivity writes.
        mMessageTitle.setText(getIntent().getStringExtra("title"));
        mMessageTime.setText(getIntent().getStringExtra("time"));
        mMessageContent.setText(getIntent().getStringExtra("content"));

    }
}
