/*
 * Shows one combo, identified by the intent's "id" extra, together with its shop and its comment
 * list, and lets the user reply to a comment. initData fires two independent requests. http()
 * fills the header, rule and shop views and builds the content adapter; httpComment() builds the
 * comment adapter. Each response posts a message to mHandler, which attaches the matching adapter
 * to its list. The activity passes itself to the comment adapter as listener, so a reply tap
 * returns through itemClick and opens a popup that dims the window, and a successful reply
 * refetches the comments.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.adapter.BaseCommentAdapter;
import com.ixtatec.adapter.StorePackageContentAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.comment.CommentDataReq;
import com.ixtatec.request.comment.CommentReq;
import com.ixtatec.request.groupbuy.GroupBuyPackageReq;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_store_package_details)
public class StorePackageDetailsActivity extends BaseActivity implements BaseCommentAdapter.InnerItemOnclickListener {
    @ViewInject(R.id.imgLogo)
    private ImageView mImgLogo;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvReserve)
    private TextView mTvReserve;
    @ViewInject(R.id.tvAmount)
    private TextView mTvAmount;
    @ViewInject(R.id.tvDiscount)
    private TextView mTvDiscount;
    @ViewInject(R.id.tvOriginal)
    private TextView mTvOriginal;
    @ViewInject(R.id.tvLimit)
    private TextView mTvLimit;
    @ViewInject(R.id.tvEffective)
    private TextView mTvEffective;
    @ViewInject(R.id.tvNote)
    private TextView mTvNote;
    @ViewInject(R.id.tvDays)
    private TextView mTvDays;
    @ViewInject(R.id.tvInvalid)
    private TextView mTvInvalid;
    @ViewInject(R.id.tvStartTime)
    private TextView mTvStartTime;
    @ViewInject(R.id.tvRules)
    private TextView mTvRules;
    @ViewInject(R.id.tvStoreName)
    private TextView mTvStoreName;
    @ViewInject(R.id.tvStoreCategory)
    private TextView mTvStoreCategory;
    @ViewInject(R.id.tvStoreAddress)
    private TextView mTvStoreAddress;
    @ViewInject(R.id.tvStoreDistance)
    private TextView mTvStoreDistance;
    @ViewInject(R.id.imgStoreLogo)
    private ImageView mImgStoreLogo;

    @ViewInject(R.id.listView)
    private ListView mListView;
    @ViewInject(R.id.listView2)
    private ListView mListView2;

    /**
     * Window attributes shared by every dim and restore step. Each path re-reads them from
     * getWindow() before changing alpha.
     */
    private WindowManager.LayoutParams params;
    /**
     * Five star views in display order, built in initView and lit by http().
     */
    private ImageView[] mImgStars;

    /**
     * Combo id used in both request paths; it is 0 when the intent has no "id" extra.
     */
    private int id;

    private StorePackageContentAdapter packageContentAdapter;
    private BaseCommentAdapter commentAdapter;

    /**
     * Set to this in initData and handed to the comment adapter, so reply taps reach itemClick.
     */
    private BaseCommentAdapter.InnerItemOnclickListener mListener;

    /**
     * Attaches adapters once their data has arrived. Message 0 sets the content list; any other
     * value sets the comment list. Created without an explicit Looper, the handler uses the looper
     * of the thread that constructs the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setAdapter(packageContentAdapter);
                    break;
                default:
                    mListView2.setAdapter(commentAdapter);
                    break;
            }

        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        id = getIntent().getIntExtra("id", 0);
        initView();
        initData();
    }

    private void initView() {
        // Order matters here, because http() lights index i when i is below the shop's star count.
        mImgStars = new ImageView[]{
                (ImageView) findViewById(R.id.imgStar01),
                (ImageView) findViewById(R.id.imgStar02),
                (ImageView) findViewById(R.id.imgStar03),
                (ImageView) findViewById(R.id.imgStar04),
                (ImageView) findViewById(R.id.imgStar05),
        };
    }

    private void initData() {

        mListener = this;

        // Both requests start together and may complete in either order, since each one sets only
        // its own adapter.
        http();
        httpComment();
    }

    private void http() {
        JSONObject json = new JSONObject();

        // Sends an empty JSON body; the combo id travels in the path.
        new XHttpClient(
                true,
                "/api/combo/" + id,
                json.toJSONString(),
                GroupBuyPackageReq.class,
                new IHttpResponse<GroupBuyPackageReq>() {
                    @Override
                    public void onHttpResponse(GroupBuyPackageReq groupBuyPackageReq) {

                        // Only code 0 updates the views; any other code leaves the layout as
                        // inflated.
                        if (groupBuyPackageReq.getCode() == 0) {
                            Glide.with(getApplicationContext())
                                    .load(DataConstants.IMG_URL + groupBuyPackageReq.getImage().get(0))
                                    .into(mImgLogo);
                            mTvName.setText(groupBuyPackageReq.getName());
                            mTvReserve.setText(groupBuyPackageReq.getReserve() == 0 ? "免预约" : "需要预约");
                            mTvAmount.setText(groupBuyPackageReq.getPriceDiscount());
                            // Server values are placed into fixed text templates. For example, a
                            // discount of "8.5" shows as "8.5折".
                            mTvDiscount.setText(String.format("%s折", groupBuyPackageReq.getDiscount()));
                            mTvOriginal.setText("原价￥" + groupBuyPackageReq.getPrice());
                            mTvLimit.setText(groupBuyPackageReq.getLimit());
                            mTvEffective.setText(groupBuyPackageReq.getEffective());
                            mTvNote.setText(groupBuyPackageReq.getNote());
                            mTvDays.setText(String.format("购买后%s有效", groupBuyPackageReq.getDays()));
                            mTvInvalid.setText(groupBuyPackageReq.getInvalid());
                            mTvStartTime.setText(String.format("%s - %s", groupBuyPackageReq.getStarted_at(), groupBuyPackageReq.getEnded_at()));
                            mTvRules.setText(groupBuyPackageReq.getRules());


                            Glide.with(getApplicationContext())
                                    .load(DataConstants.IMG_URL + groupBuyPackageReq.getShop().getThumb())
                                    .into(mImgStoreLogo);
                            mTvStoreName.setText(groupBuyPackageReq.getShop().getName());
                            mTvStoreCategory.setText(groupBuyPackageReq.getShop().getCategory().getName());
                            mTvStoreAddress.setText(groupBuyPackageReq.getShop().getAddress());
                            // The distance value is shown with "KM" appended.
                            mTvStoreDistance.setText(groupBuyPackageReq.getShop().getDistance() + "KM");


                            // Lights the first N stars for a shop star count N. N must not exceed
                            // five, the length of mImgStars.
                            for (int i = 0; i < groupBuyPackageReq.getShop().getStar(); i++) {
                                mImgStars[i].setImageResource(R.mipmap.wujiaoxing2);
                            }

                            // The adapter is built here, but it is attached to the list only when
                            // the handler processes message 0.
                            packageContentAdapter = new StorePackageContentAdapter(getApplicationContext(), groupBuyPackageReq.getItems());

                            mHandler.sendEmptyMessage(0);
                        }
                    }
                })
                .showProgress(StorePackageDetailsActivity.this);
    }

    private void httpComment() {
        JSONObject json = new JSONObject();

        new XHttpClient(
                true,
                "/api/combo/comments/" + id,
                json.toString(),
                CommentDataReq.class,
                new IHttpResponse<CommentDataReq>() {
                    @Override
                    public void onHttpResponse(CommentDataReq commentDataReq) {
                        if (commentDataReq.getCode() == 0) {

                            // "STORE_PACKAGE" is the type the adapter passes back to itemClick,
                            // which acts only on that value.
                            commentAdapter = new BaseCommentAdapter(getApplicationContext(), "STORE_PACKAGE", commentDataReq.getData(), mListener);

                            // Each fetch, including the one after a reply, builds a new adapter
                            // that replaces the old one rather than appending to it.
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                })
                .showProgress(StorePackageDetailsActivity.this);
    }


    //点击评论列表中的回复
    private void comment(CommentReq commentReq) {
        // Shows the reply popup at the bottom centre, over the linearBottom view.
        MyPupWindows windows = new MyPupWindows(StorePackageDetailsActivity.this, R.layout.dialog_comment);
        windows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dims the activity to 0.7 alpha while the popup is open; the dismiss, cancel and
        // submit-response paths each restore it to 1.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        // Covers closes that bypass the buttons, such as an outside touch, so the window is not
        // left dimmed.
        windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);

                windows.close();
            }
        });


        // These views are looked up in the popup's own view, not in the activity layout.
        final EditText etReplyContent = (EditText) windows.pop_window_view.findViewById(R.id.etReplyContent);
        final TextView tvReplyWordsCount = (TextView) windows.pop_window_view.findViewById(R.id.tvReplyWordsCount);
        Button cancel = (Button) windows.pop_window_view.findViewById(R.id.btnReplyCancel);
        Button submit = (Button) windows.pop_window_view.findViewById(R.id.btnReplySubmit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);

                windows.close();
            }
        });

        // Builds the reply: id is the comment's commentable id, pid is the comment's own id,
        // is_hide, manner and quality are 0, and content is the trimmed input.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject json = new JSONObject();
                json.put("id", commentReq.getCommentable_id());
                json.put("pid", commentReq.getId());
                json.put("is_hide", 0);
                json.put("manner", 0);
                json.put("quality", 0);
                json.put("content", etReplyContent.getText().toString().trim());

                new XHttpClient(
                        true,
                        "/api/combo/comment",
                        json.toString(),
                        HttpRequest.class,
                        new IHttpResponse<HttpRequest>() {
                            @Override
                            public void onHttpResponse(HttpRequest httpRequest) {
                                // On success the comment list is refetched. The popup closes and
                                // the message is toasted either way.
                                if (httpRequest.getCode() == 0) {
                                    httpComment();
                                }
                                params = getWindow().getAttributes();
                                params.alpha = 1f;
                                getWindow().setAttributes(params);

                                windows.close();

                                ToastUtil.showLongToastCenter(getApplicationContext(), httpRequest.getMessage());
                            }
                        });
            }
        });

        etReplyContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Editable editable = etReplyContent.getText();

                int len = editable.length();
                // Updates the counter on every change, showing the current length against the
                // limit of 200.
                tvReplyWordsCount.setText(len + "/200");

                // Keeps the first 200 characters. setText fires this watcher again, but the length
                // is then 200, so no further cut happens. The cursor keeps its old end, moved back
                // to the new end if it lies past it. For example, a paste that reaches 230
                // characters with the cursor at 230 leaves 200 characters and the cursor at 200.
                if (len > 200) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();

                    String newStr = str.substring(0, 200);
                    etReplyContent.setText(newStr);
                    editable = etReplyContent.getText();

                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }

                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Event(value = {R.id.linearBack})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
        }
    }

    @Override
    public void itemClick(View v, String type, CommentReq commentReq) {
        // Only the "STORE_PACKAGE" type opens the reply popup; any other type is ignored.
        switch (type) {
            case "STORE_PACKAGE":
                comment(commentReq);
                break;
        }
    }


}
