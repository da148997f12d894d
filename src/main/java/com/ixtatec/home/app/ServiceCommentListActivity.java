/*
 * Lists repair-service comments page by page with pull-to-refresh and load-more, and lets the user
 * reply to one. http() fetches the page in WHAT_DID_PAGE and appends it to listItem. onRefresh()
 * and onLoad() set that page and WHAT_DID_STATUS, and mHandler uses the status to update the list
 * view. The adapter calls itemClick() with type SERVICE_COMMENT, which opens a reply popup; a
 * successful reply posts to /api/repair/star and reloads from page 1.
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

@ContentView(R.layout.activity_service_comment_list)
public class ServiceCommentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, BaseCommentAdapter.InnerItemOnclickListener {
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.listSwipe)
    private SwipeRefreshLayout mListSwipe;
    @ViewInject(R.id.listView)
    private ListView mListView;
    /**
     * Rebuilt on each successful page over the shared listItem.
     */
    private BaseCommentAdapter listAdapter;
    private List<CommentReq> listItem = new ArrayList<>();
    //查看每一页的运行结果
    private int WHAT_DID_STATUS = 0;
    /**
     * Page sent to the server; WHAT_DID_STATUS above is 0 for a refresh and 1 for a load-more.
     */
    private int WHAT_DID_PAGE = 1;
    private WindowManager.LayoutParams params;
    /**
     * Passed to every adapter built in http(); set in initData() before the first request, so it
     * is not null when the first page arrives.
     */
    private BaseCommentAdapter.InnerItemOnclickListener mListener;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        mListSwipe.setOnRefreshListener(this);
        mListSwipe.setOnLoadListener(this);
        mListView.setOnScrollListener(new MyOnScrollListener(mListView, listItem));

    }

    private void initData() {
        mListener = this;
        mTvTopTitle.setText("全部评论");
        mTvRight.setVisibility(View.INVISIBLE);
        http();
    }



    /**
     * Sends only the page number; the rows grow with each page returned until onRefresh() clears
     * them. On failure only the spinner matching the current status is stopped.
     */
    private void http(){
        JSONObject object = new JSONObject();
        object.put("page",WHAT_DID_PAGE);
        new XHttpClient(true, "/api/repair/comments", object.toString(), CommentDataReq.class, new IHttpResponse<CommentDataReq>() {
            @Override
            public void onHttpResponse(CommentDataReq req) {
                if (req.getCode()==0){
                    listItem.addAll(req.getData());
                    listAdapter = new BaseCommentAdapter(getApplicationContext(), "SERVICE_COMMENT", listItem,mListener);
                    // The status is the message code, so mHandler knows whether to end a refresh
                    // or a load-more.
                    mHandler.sendEmptyMessage(WHAT_DID_STATUS);
                } else if (WHAT_DID_STATUS == 1) {
                    // A failed page is asked for again by the next load-more.
                    WHAT_DID_PAGE--;
                    mListSwipe.setLoading(false);
                } else {
                    mListSwipe.setRefreshing(false);
                }
            }
        }).showProgress(this);
    }

    /**
     * Opens a reply popup at the bottom for the given comment and dims the activity to 70%
     * opacity. Cancel, dismiss and the server reply each set the opacity back to 1.
     */
    private void comment(CommentReq req) {
        final MyPupWindows windows = new MyPupWindows(this, R.layout.dialog_comment);
        windows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                windows.close();
            }
        });
        final EditText etReplyContent = (EditText) windows.pop_window_view.findViewById(R.id.etReplyContent);
        final TextView tvReplyWordsCount = (TextView) windows.pop_window_view.findViewById(R.id.tvReplyWordsCount);
        Button btnReplyCancel = (Button) windows.pop_window_view.findViewById(R.id.btnReplyCancel);
        Button btnReplySubmit = (Button) windows.pop_window_view.findViewById(R.id.btnReplySubmit);

        //取消
        btnReplyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                windows.close();
            }
        });
        //提交
        btnReplySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject object = new JSONObject();
                // The reply targets the same commented item as the comment (id), with the comment
                // as its parent (pid); visibility and both ratings are sent as 0.
                object.put("id",req.getCommentable_id());
                object.put("pid",req.getId());
                object.put("is_hide",0);
                object.put("manner",0);
                object.put("quality",0);
                object.put("content",etReplyContent.getText().toString().trim());

                new XHttpClient(true, "/api/repair/star", object.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
                    @Override
                    public void onHttpResponse(HttpRequest request) {
                        // Only success reloads the list, but the popup closes and the server
                        // message is shown whatever the code.
                        if (request.getCode() == 0) {
                            onRefresh();
                        }

                        params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                        windows.close();
                        ToastUtil.showLongToastCenter(getApplicationContext(),request.getMessage());
                    }
                });
            }
        });
        //响应文本更改事件
        etReplyContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting up to 205 characters first shows 205/200, then setText cuts the
                // text to 200. That setText calls this method again, which shows 200/200 and
                // stops, because 200 is not above the limit.
                Editable editable = etReplyContent.getText();
                int len = editable.length();
                tvReplyWordsCount.setText(len + "/" + 200);

                //限制输入内容长度在200以内
                if (len > 200) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 200);
                    etReplyContent.setText(newStr);
                    editable = etReplyContent.getText();
                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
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


    /**
     * Only the SERVICE_COMMENT type opens the reply popup; other types are ignored.
     */
    @Override
    public void itemClick(View view, String type, CommentReq req) {
        switch (type) {
            case "SERVICE_COMMENT":
                comment(req);
                break;
        }
    }

    @Override
    public void onRefresh() {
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
        // Example: with page 2 shown this asks for page 3; if that fails, http() steps back to 2.
        WHAT_DID_STATUS = 1;
        WHAT_DID_PAGE += 1;
        http();

    }

    //更新
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setAdapter(listAdapter);
                    mListSwipe.setRefreshing(false);
                    break;
                case 1:
                    mListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // Brings the list back to the position kept by MyOnScrollListener after the
                    // new adapter is set.
                    mListView.setSelectionFromTop(MyOnScrollListener.scrollPos, MyOnScrollListener.scrollTop);
                    mListSwipe.setLoading(false);
                    break;
            }
        }
    };
}
