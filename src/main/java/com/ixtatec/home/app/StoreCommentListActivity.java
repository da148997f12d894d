/*
 * Lists a store's comments page by page, with pull-to-refresh and load-more, and lets the user
 * reply to a comment from a bottom popup. Both gestures set the mode in WHAT_DID_STATUS and the
 * page in WHAT_DID_PAGE before calling http. http appends the page's results to listItem, rebuilds
 * the adapter over that same list and messages the handler with the mode, which rebinds the list.
 * A reply is posted to the server and, on success, triggers a full refresh from page one. The
 * scroll listener shares listItem and records the position the handler restores after a load.
 */
package com.ixtatec.home.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.adapter.BaseCommentAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.function.MyOnScrollListener;
import com.ixtatec.function.SwipeRefreshLayout;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.comment.CommentDataReq;
import com.ixtatec.request.comment.CommentReq;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 门店评论列表
 */
@ContentView(R.layout.activity_store_comment_list)
public class StoreCommentListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener,
        BaseCommentAdapter.InnerItemOnclickListener {
    /**
     * The store whose comments are listed, taken from the id extra; it is 0 when the extra is
     * absent.
     */
    private int storeId;
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;

    private List<CommentReq> listItem = new ArrayList<>();
    private BaseCommentAdapter listAdapter;
    private BaseCommentAdapter.InnerItemOnclickListener mListener;
    private WindowManager.LayoutParams params;

    /**
     * Mode of the current request: 0 for refresh, 1 for load-more. It doubles as the handler
     * message code.
     */
    private int WHAT_DID_STATUS = 0;
    /**
     * Page number sent with the next request. It starts at 1 and is raised by onLoad.
     */
    private int WHAT_DID_PAGE = 1;
    /**
     * Message 0 binds the adapter and stops the refresh spinner. Message 1 also keeps the scroll
     * position and stops the load-more indicator. http() sends WHAT_DID_STATUS.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // setAdapter scrolls back to the top, so the position recorded by
                    // MyOnScrollListener is applied again to keep the user's place.
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        storeId = getIntent().getIntExtra("id", 0);
        initView();
        initData();
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        // 绑定scroll监听
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));
    }

    private void initData() {
        mTvTopTitle.setText("全部评论");
        mTvRight.setVisibility(View.INVISIBLE);
        // The comment adapter reports reply taps back through this listener, to itemClick.
        mListener = this;
        http();
    }

    private void http() {
        JSONObject jsonObject = new JSONObject();
        // Sends an empty JSON body to the page-numbered comments URL. Results are appended, so on
        // refresh onRefresh must already have cleared the list.
        new XHttpClient(true, "/api/shop/comments/" + storeId + "?page=" + WHAT_DID_PAGE, jsonObject.toString(), CommentDataReq.class, new IHttpResponse<CommentDataReq>() {
            @Override
            public void onHttpResponse(CommentDataReq req) {
                if (req.getCode() == 0) {
                    listItem.addAll(req.getData());
                    // A new adapter is built on each success over the same growing list. It
                    // carries the STORE_COMMENT type that itemClick checks.
                    listAdapter = new BaseCommentAdapter(getApplicationContext(), "STORE_COMMENT", listItem, mListener);
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                } else {
                    // A failed page is asked for again on the next pull.
                    if (WHAT_DID_STATUS == 1) {
                        // Trace: page 1 is loaded, onLoad raises the page to 2, the request fails,
                        // the page drops back to 1, and the next onLoad asks for page 2 again.
                        WHAT_DID_PAGE--;
                    }
                    mListSwipe.setRefreshing(false);
                    mListSwipe.setLoading(false);
                }
            }
        }).showProgress(StoreCommentListActivity.this);
    }

    private void comment(CommentReq req) {
        MyPupWindows windows = new MyPupWindows(this, R.layout.dialog_comment);
        windows.showAtLocation(this.findViewById(R.id.linearBottom),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The activity window is dimmed to 70 percent while the popup is open. The dismiss
        // listener, the cancel button and the submit response each restore full opacity.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        EditText etReplyContent = windows.pop_window_view.findViewById(R.id.etReplyContent);
        TextView tvReplyWordsCount = windows.pop_window_view.findViewById(R.id.tvReplyWordsCount);
        Button btnCancel = windows.pop_window_view.findViewById(R.id.btnReplyCancel);
        Button btnSubmit = windows.pop_window_view.findViewById(R.id.btnReplySubmit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                windows.close();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                // The reply targets the same commentable object as the tapped comment, with the
                // tapped comment as its parent. The rating fields are sent as 0.
                jsonObject.put("id", req.getCommentable_id());
                jsonObject.put("pid", req.getId());
                jsonObject.put("is_hide", 0);
                jsonObject.put("manner", 0);
                jsonObject.put("quality", 0);
                jsonObject.put("content", etReplyContent.getText().toString().trim());
                new XHttpClient(true, "/api/shop/comment", jsonObject.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
                    @Override
                    public void onHttpResponse(HttpRequest req) {
                        if (req.getCode() == 0) {
                            // A successful reply reloads from page 1 so the new reply appears in
                            // the list.
                            onRefresh();
                        }
                        params = getWindow().getAttributes();
                        params.alpha = 1.0f;
                        getWindow().setAttributes(params);
                        windows.close();
                        // The server message is shown whether or not the reply was accepted.
                        ToastUtil.showLongToastCenter(getApplicationContext(), req.getMessage());
                    }
                });
            }
        });
        //添加输入监听
        etReplyContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = etReplyContent.getText();
                int len = editable.length();
                tvReplyWordsCount.setText(len + "/200");
                // Over the limit, the text is cut to its first 200 characters. Example: a paste
                // that reaches 210 characters first shows 210/200. setText then fires this method
                // again with 200 characters, so the counter ends at 200/200 and the cut does not
                // repeat.
                if (len > 200) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, 200);
                    etReplyContent.setText(newStr);
                    editable = etReplyContent.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    // The cursor stays where it was unless it now lies past the end, in which case
                    // it moves to the end.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Event({R.id.linearBack})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }

    @Override
    public void itemClick(View view, String type, CommentReq req) {
        // Only taps from the store-comment adapter open the reply popup; other types are ignored.
        if (type.equals("STORE_COMMENT")) {
            comment(req);
        }
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the adapter notified before the request, so stale rows disappear
        // during the reload.
        if (listItem != null) {
            listItem.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        WHAT_DID_STATUS = 0;
        WHAT_DID_PAGE = 1;
        http();
    }

    @Override
    public void onLoad() {
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE++;
        http();
    }
}
