/*
 * Shows a paged list of system messages fetched over HTTP and opens one in a detail screen when it
 * is tapped. onCreate wires an XRecyclerView so that pull-to-refresh resets the page counter p to
 * 1, load-more increments it, and both then call getMessages. getMessages sends the stored token,
 * replaces messagelist for page 1 or appends to it for later pages, and notifies the adapter. The
 * listeners set isRefresh and isLoading, and onFinished clears them so the matching spinner stops
 * once the request ends.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.MessageResponse;
import com.obvidor.membermanagementsystem.Response.NewsResponse;
import com.obvidor.membermanagementsystem.adapter.MessageAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageActivity extends BaseAty {

    private XRecyclerView mRecyclerView;
    private MessageAdapter mAdapter;
    /**
     * Passed to MessageAdapter and filled in place by getMessages, which then calls
     * notifyDataSetChanged.
     */
    private List<MessageResponse> messagelist = new ArrayList<>();
    /**
     * Page of the latest request. It is 1 after a refresh, is bumped by load-more, and steps back
     * in onError when a later page fails.
     */
    private int p = 1;
    boolean isRefresh=false ;
    boolean isLoading=false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        initToolBar(true, getString(R.string.new_message_list));
        mRecyclerView = (XRecyclerView) findViewById(R.id.orderrecyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        mAdapter = new MessageAdapter(messagelist, mContext, new XRecyclerView.onItemClickListener() {
            @Override
            public void itemClickListener(int position) {
                Intent intent = new Intent(mContext, MessageContentActivity.class);
                // Click positions run one ahead of the list index, so position 1 reads
                // messagelist.get(0). Each field is passed through String.valueOf before it is put
                // on the Intent.
                intent.putExtra("title",String.valueOf(messagelist.get(position-1).getTitle()));
                intent.putExtra("time",String.valueOf(messagelist.get(position-1).getCreateTime()));
                intent.putExtra("content",String.valueOf(messagelist.get(position-1).getContent()));
                startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                p = 1;
                isRefresh = true;
                getMessages(p);
            }

            @Override
            public void onLoadMore() {
                p++;
                isLoading = true;
                getMessages(p);
            }
        });
        // The first load asks for page 1, which also shows the blocking LoadDialog.
        getMessages(p);
    }

    private void getMessages(final int page){
        // Only page-1 requests (the first load and refresh) show the dialog. onFinished dismisses
        // it under the same check, so each show is paired with a dismiss.
        if(page==1) LoadDialog.show(mContext);
        // Page size is fixed at 10 in the query string, and the page goes in as pageNumber.
        RequestParams params = new RequestParams("https://api.member-service.example/api/SysMsg/GetSysMsg?pageNumber="+page+"&pagesize=10");
        params.setMultipart(true);
        // The token is read from SPUtils under "token" with an empty-string default, so the header
        // is sent even when no token is stored.
        params.addHeader("Authorization", "BasicAuth "+ SPUtils.get(mContext,"token","").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG","消息数据: "+result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Only a flag of 10000 changes the list. Any other flag leaves messagelist as
                    // it was, though the adapter is still notified below.
                    if (baseResponse.getFlag()==10000) {
                        if (page==1) {
                            // Page 1 replaces the whole list, so a refresh drops earlier pages
                            // instead of appending duplicates.
                            messagelist.clear();
                            messagelist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), MessageResponse.class));
                            if (messagelist.size()==0){
                                NToast.shortToast(mContext,"暂无消息");
                            }
                        }else{
                            // Later pages append. The same data is parsed again as NewsResponse
                            // only to count its entries, and an empty page shows the
                            // no-more-messages toast.
                            messagelist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), MessageResponse.class));
                            List<NewsResponse> newslist = JsonMananger.jsonToList(baseResponse.getDataContent(), NewsResponse.class);
                            if (newslist.size()==0){
                                NToast.shortToast(mContext,"暂无更多消息");
                            }

                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Stepping p back makes the next load-more ask for the failed page again. For
                // example, p goes from 2 to 3, page 3 fails, p returns to 2, and the next
                // load-more requests 3 again.
                if (page > 1) p--;
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error. It ends the page-1 dialog, then stops
                // whichever spinner the listener started.
                if(page==1) LoadDialog.dismiss(mContext);
                if (isRefresh) {
                mRecyclerView.refreshComplete();
                isRefresh = false;

                }
                if (isLoading){
                    mRecyclerView.loadMoreComplete();
                    isLoading=false;
                }

        }
    });
    }

}
