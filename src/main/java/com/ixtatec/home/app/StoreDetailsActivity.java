/*
 * Shows one store's details for the id passed in the launching intent. The details request fills
 * the banner, text fields, star row and up to four combo slots, and only on success does it
 * request the comment list. Network callbacks build adapters and post a message to mHandler, which
 * attaches the banner adapter (what 0) or the comment adapter (any other what). The favourite
 * state lives in `collection` and is flipped only after a successful favourite request. A comment
 * row reports its click back through itemClick, which opens a popup reply box whose successful
 * submit reloads the comments.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.adapter.BaseCommentAdapter;
import com.ixtatec.adapter.MyBannerAdapter;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.DataBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.comment.CommentDataReq;
import com.ixtatec.request.comment.CommentReq;
import com.ixtatec.request.store.StoreCombosReq;
import com.ixtatec.request.store.StoreDetailsReq;
import com.ixtatec.utools.ListViewUtils;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;
import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the xUtils annotation. The class is its own comment-row listener, so the
 * adapter can route clicks back to itemClick.
 */
@ContentView(value = R.layout.activity_store_details)
public class StoreDetailsActivity extends BaseActivity implements BaseCommentAdapter.InnerItemOnclickListener {

    @ViewInject(R.id.linearPackage)
    private LinearLayout mLinearPackage;
    /**
     * Four fixed package slots looked up in initView; slot i shows the i-th combo.
     */
    private LinearLayout[] mItemPackages;
    @ViewInject(R.id.linearPackageMore)
    private LinearLayout mLinearPackageMore;
    @ViewInject(R.id.btnPackageMore)
    private Button mBtnPackageMore;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvTime)
    private TextView mTvTime;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.tvNote)
    private TextView mTvNote;
    @ViewInject(R.id.banner)
    private Banner mBanner;
    @ViewInject(R.id.imgCollection)
    private ImageView mImgCollection;
    @ViewInject(R.id.listView)
    private ListView mListView;
    /**
     * Five star views; the first getStar() of them are made visible.
     */
    private ImageView[] mImgStars;
    @ViewInject(R.id.scrollView)
    private ScrollView mScrollView;

    /**
     * Store id from the intent extra "id", or 0 if it is absent. It goes into the details,
     * comments and favourite requests and is passed on to the package list and the comment list.
     */
    private int id;
    /**
     * Mirrors the favourite state: set from is_favor() and inverted on each successful favourite
     * request.
     */
    private boolean collection;
    private MyBannerAdapter myBannerAdapter;
    private StoreDetailsReq detailsReq;
    /**
     * Window attributes reused to dim the activity to 0.7 alpha while the reply popup is open and
     * to restore it to 1.
     */
    private WindowManager.LayoutParams params;
    private BaseCommentAdapter listAdapter;
    /**
     * Set to this in initData and handed to every new comment adapter.
     */
    private BaseCommentAdapter.InnerItemOnclickListener mListener;

    /**
     * Created on the activity's thread, so the adapters built in the network callbacks are
     * attached from its looper. Each message reads a field that is assigned just before the
     * message is sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent by the details callback and message 1 by the comments callback.
            if (msg.what == 0) {
                mBanner.setAdapter(myBannerAdapter)
                        .setIndicator(new CircleIndicator(getApplicationContext()));
            } else {
                mListView.setAdapter(listAdapter);
                // Runs after setAdapter so the helper measures the new comment rows.
                ListViewUtils.setListViewHeightBasedOnChildren(mListView);
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Must run before initView, which reads the injected mScrollView.
        x.view().inject(this);
        id = getIntent().getIntExtra("id", 0);

        initView();
        initData();
    }

    private void initView() {
        // Starts the page scrolled to the top.
        mScrollView.smoothScrollTo(0, 0);

        // These slot and star views are looked up by hand, not injected.
        mItemPackages = new LinearLayout[]{
                findViewById(R.id.itemPackage01), findViewById(R.id.itemPackage02),
                findViewById(R.id.itemPackage03), findViewById(R.id.itemPackage04)
        };
        mImgStars = new ImageView[]{
                findViewById(R.id.imgStar01), findViewById(R.id.imgStar02), findViewById(R.id.imgStar03),
                findViewById(R.id.imgStar04), findViewById(R.id.imgStar05)
        };
    }

    private void initData() {
        mListener = this;
        http();
    }

    private void http() {
        JSONObject object = new JSONObject();
        // The request body is empty; the store id travels in the path.
        new XHttpClient(true, "/api/shop/" + id, object.toString(), StoreDetailsReq.class, new IHttpResponse<StoreDetailsReq>() {
            @Override
            public void onHttpResponse(StoreDetailsReq request) {
                if (request.getCode() == 0) {
                    // Comments are requested as soon as the details succeed, before the fields
                    // below are filled.
                    httpComment();
                    detailsReq = request;

                    /*收藏*/
                    collection = detailsReq.is_favor();
                    // The icon is chosen from the same flag just stored in collection, so the icon
                    // and the flag start in step.
                    mImgCollection.setImageResource(detailsReq.is_favor() ? R.mipmap.shoucang2 : R.mipmap.shoucang);

                    /*图片*/
                    List<DataBean> beanList = new ArrayList<>();
                    // Each image name is prefixed with IMG_URL; for example, "a.jpg" becomes
                    // IMG_URL + "a.jpg".
                    for (String item : request.getImage()) {
                        DataBean bean = new DataBean();
                        bean.setUrl(DataConstants.IMG_URL + item);

                        beanList.add(bean);
                    }
                    myBannerAdapter = new MyBannerAdapter(beanList);
                    // The banner adapter is attached through the handler as message 0.
                    mHandler.sendEmptyMessage(0);

                    /*数据*/
                    mTvName.setText(detailsReq.getName());
                    // Shows the opening range as "start - end", for example "09:00 - 21:00".
                    mTvTime.setText(String.format("%s - %s", detailsReq.getStarted_at(), detailsReq.getEnded_at()));
                    mTvAddress.setText(detailsReq.getAddress());
                    mTvNote.setText(detailsReq.getNote());

                    // The package section shows with one or more combos; the "more" row shows only
                    // above four. For example, five combos fill all four slots and show the
                    // button, while exactly four show no button.
                    mLinearPackage.setVisibility(detailsReq.getCombos().size() > 0 ? View.VISIBLE : View.GONE);
                    mLinearPackageMore.setVisibility(detailsReq.getCombos().size() > 4 ? View.VISIBLE : View.GONE);
                    // A star value of 3 makes stars one to three visible; the other star views
                    // keep their layout visibility.
                    for (int i = 0; i < detailsReq.getStar(); i++) {
                        mImgStars[i].setVisibility(View.VISIBLE);
                    }
                    // Opens the full package list for this store id.
                    mBtnPackageMore.setOnClickListener(view -> {
                        Intent intent = new Intent(getApplicationContext(), StorePackageListActivity.class);
                        intent.putExtra("id", id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    });
                    // Counts the slots filled so far; it is compared with the slot count before
                    // each combo.
                    int i = 0;
                    for (StoreCombosReq item : detailsReq.getCombos()) {
                        // only as many combos as there are package slots; the rest is behind the "more" button
                        if (i >= mItemPackages.length) {
                            break;
                        }
                        LinearLayout itemPackage = mItemPackages[i];
                        itemPackage.setVisibility(View.VISIBLE);

                        LinearLayout linearLeft = itemPackage.findViewById(R.id.linearLeft);
                        Button btnBuy = itemPackage.findViewById(R.id.btnBuy);

                        RoundedImageView imgLogo = itemPackage.findViewById(R.id.imgLogo);
                        TextView tvName = itemPackage.findViewById(R.id.tvName);
                        TextView tvTime = itemPackage.findViewById(R.id.tvTime);
                        TextView tvReserve = itemPackage.findViewById(R.id.tvReserve);
                        TextView tvAmount = itemPackage.findViewById(R.id.tvAmount);
                        TextView tvDiscount = itemPackage.findViewById(R.id.tvDiscount);
                        TextView tvOriginal = itemPackage.findViewById(R.id.tvOriginal);

                        // The logo uses the combo's first image name, prefixed like the banner
                        // images.
                        Glide.with(getApplicationContext()).load(DataConstants.IMG_URL + item.getImage().get(0)).into(imgLogo);
                        tvName.setText(item.getName());
                        tvTime.setText(item.getPeriod());
                        // A reserve value of 0 gets the no-reservation label; any other value gets
                        // the reservation-needed label.
                        tvReserve.setText(item.getReserve() == 0 ? "免预约" : "需要预约");
                        tvAmount.setText(item.getPriceDiscount());
                        tvDiscount.setText(String.format("%s折", item.getDiscount()));
                        tvOriginal.setText("原价￥" + item.getPrice());
                        // ORs the strike-through flag into the existing paint flags, so the other
                        // flags are kept.
                        tvOriginal.setPaintFlags(tvOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        i++;
                        // The listeners capture the combo item, not i, so each slot opens its own
                        // combo.
                        linearLeft.setOnClickListener(view -> {
                            Intent intent = new Intent(getApplicationContext(), StorePackageDetailsActivity.class);
                            intent.putExtra("id", item.getId());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        });
                        // Passes the whole combo object to the buy screen under the key
                        // "combosReq".
                        btnBuy.setOnClickListener(view -> {
                            Intent intent = new Intent(getApplicationContext(), StorePackageBuyActivity.class);
                            intent.putExtra("combosReq", item);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        });
                    }
                }
            }
        }).showProgress(this);
    }

    /**
     * Fetches this store's comments. It runs after the details succeed and again after a reply is
     * posted; each success builds a new adapter that replaces the old list through message 1.
     */
    private void httpComment() {
        JSONObject object = new JSONObject();
        new XHttpClient(true, "/api/shop/comments/" + id, object.toString(), CommentDataReq.class, new IHttpResponse<CommentDataReq>() {
            @Override
            public void onHttpResponse(CommentDataReq request) {
                if (request.getCode() == 0) {
                    // The "STORE_DETAILS" tag is the same string itemClick checks, so clicks from
                    // this adapter open the reply box.
                    listAdapter = new BaseCommentAdapter(getApplicationContext(), "STORE_DETAILS", request.getData(), mListener);

                    mHandler.sendEmptyMessage(1);
                }
            }
        }).showProgress(this);
    }

    /**
     * Sends the store id to the favourite endpoint. Only a code of 0 flips `collection` and its
     * icon, and only then is the server message shown.
     */
    private void httpCollection() {
        JSONObject object = new JSONObject();
        object.put("id", id);
        new XHttpClient(true, "/api/shop/favorite", object.toString(), HttpRequest.class, request -> {
            if (request.getCode() == 0) {
                if (collection) {
                    collection = false;
                    mImgCollection.setImageResource(R.mipmap.shoucang);
                } else {
                    collection = true;
                    mImgCollection.setImageResource(R.mipmap.shoucang2);
                }
                ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());
            }
        }).showProgress(this);
    }

    /**
     * Opens the reply popup for the comment item, dims the activity, limits input to 200
     * characters, and posts the reply on submit.
     */
    private void comment(CommentReq item) {
        /*弹出输入对话框*/
        EditText etReplyContent;
        TextView tvReplyWordsCount;
        Button btnReplyCancel, btnReplySubmit;

        MyPupWindows windows = new MyPupWindows(StoreDetailsActivity.this, R.layout.dialog_comment);
        // Anchored to the bottom bar, centred horizontally with no offset.
        windows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//显示窗口

        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        // Restores full alpha however the popup is dismissed, including outside the cancel and
        // submit paths.
        windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        etReplyContent = windows.pop_window_view.findViewById(R.id.etReplyContent);
        tvReplyWordsCount = windows.pop_window_view.findViewById(R.id.tvReplyWordsCount);
        btnReplyCancel = windows.pop_window_view.findViewById(R.id.btnReplyCancel);
        btnReplySubmit = windows.pop_window_view.findViewById(R.id.btnReplySubmit);

        btnReplyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                windows.close();
            }
        });

        // Builds the reply with commentable id as id and the target comment's id as pid. The
        // is_hide, manner and quality fields are fixed at 0, and the content is trimmed text.
        btnReplySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject object = new JSONObject();
                object.put("id", item.getCommentable_id());
                object.put("pid", item.getId());
                object.put("is_hide", 0);
                object.put("manner", 0);
                object.put("quality", 0);
                object.put("content", etReplyContent.getText().toString().trim());
                new XHttpClient(true, "/api/shop/comment", object.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
                    @Override
                    public void onHttpResponse(HttpRequest request) {
                        // Comments reload only on success, but the popup closes, the window is
                        // undimmed and the server message is shown in either case.
                        if (request.getCode() == 0) {
                            httpComment();
                        }
                        params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                        windows.close();

                        ToastUtil.showLongToastCenter(getApplicationContext(), request.getMessage());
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
                // Reads the current text length, which the counter shows as "len/200".
                Editable editable = etReplyContent.getText();
                int len = editable.length();
                tvReplyWordsCount.setText(len + "/200");
                // Above 200 the text is cut to its first 200 characters and the cursor is clamped.
                // For example, pasting up to 205 characters with the cursor at 205 leaves 200
                // characters with the cursor at 200. The setText call re-enters this watcher with
                // a length of 200, so it stops there.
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
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * detailsReq is set only after the details request succeeds; the map case reads it and does
     * nothing before then.
     */
    @Event(value = {2131296768, 2131296664, 2131296697, 2131296848, 2131296844})
    private void getEvent(View view) {
        // The map case opens the map at the store's lng and lat, and the more-comments case opens
        // the comment list for this store id.
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.imgCollection:
                httpCollection();
                break;
            case R.id.linearMap:
                if (detailsReq == null) {
                    break;
                }
                Intent mapIntent = new Intent(this, ApartmentMapActivity.class);
                mapIntent.putExtra("lng", detailsReq.getLng());
                mapIntent.putExtra("lat", detailsReq.getLat());
                startActivity(mapIntent);
                break;
            case R.id.linearMoreComment:
                Intent intent = new Intent(this, StoreCommentListActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void itemClick(View v, String type, CommentReq item) {
        // Only rows tagged "STORE_DETAILS" open the reply box; other tags are ignored.
        if (type.equals("STORE_DETAILS")) {
            comment(item);
        }
    }
}
