/*
 * Runs the "my" screen for the signed-in user. It shows avatar, nickname and any pending room fee,
 * and turns a grid of tiles into navigation to other screens. onCreateView binds the views and
 * fires login-gated HTTP requests. Their callbacks fill the views and write shared static state in
 * DataConstants (USER_INFO, USER_HANDLE), which onClick and other screens read. A broadcast with
 * action "fragmentMy" reloads the profile. The butler and dialog_no popups dim the host window
 * through the shared params field and undo it when dismissed.
 */
package com.ixtatec.home.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.base.BaseFragment;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.adapter.PhoneTextViewAdapter;
import com.ixtatec.home.invoice.InvoiceTabActivity;
import com.ixtatec.home.tuizu.TuiPiaoActivity;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.HomeButlerReq;
import com.ixtatec.request.home.HomeRoomPayReq;
import com.ixtatec.request.user.UserHandleReq;
import com.ixtatec.request.user.UserInfoReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;
import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.util.BannerLifecycleObserver;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Every clickable view in the layout shares this one listener, and onClick tells them apart by
 * view id. The BannerLifecycleObserver callbacks at the bottom are empty, so the class only
 * satisfies that interface.
 */
public class FragmentMy extends BaseFragment implements BannerLifecycleObserver, View.OnClickListener {

    private final static String TAG = "DANTA";
    /**
     * Inflated root kept so the popups can find linearBottom as their anchor after onCreateView
     * has returned.
     */
    private View mView;
    private RoundedImageView mImgLogo;              // 头像
    private TextView mTvName;                       // 昵称
    private Button mBtnRoomPay;
    /**
     * mLinearRecords holds four record tiles and linearHomes twenty home tiles, both filled in
     * initView and wired to onClick.
     */
    private LinearLayout mLinearRoomPay, mLinearUserInfo, mLinearSetting, mLinearMessage,
            mLinearAllOrder, mLinearButler, mLinearRecords[], linearHomes[];
    private TextView mTvRoomAmount, mTvRoomNum;
    /**
     * Set only by a successful httpButler response and then read by showButlerWindows, so it keeps
     * the last butler data fetched.
     */
    private HomeButlerReq homeButlerReq;
    /**
     * Window attributes shared by both popups: set to 0.7 alpha when a popup opens and back to 1
     * in its dismiss listener.
     */
    private WindowManager.LayoutParams params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_my, container, false);
        // Views must be bound before initData, because the request callbacks write straight into
        // mTvName, mImgLogo and the room-pay views.
        initView(view);
        initData();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("fragmentMy");
        // Only broadcasts with action "fragmentMy" reach mReceiver, and each one triggers a fresh
        // httpUserInfo.
        getContext().registerReceiver(mReceiver, myIntentFilter);
        return view;
    }

    // The receiver registered with this view is let go with it.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(mReceiver);
    }

    private void initView(View view) {
        mView = view;
        mImgLogo = view.findViewById(R.id.imgLogo);
        mTvName = view.findViewById(R.id.tvName);
        mLinearSetting = view.findViewById(R.id.linearSetting);
        mLinearMessage = view.findViewById(R.id.linearMessage);
        mLinearUserInfo = view.findViewById(R.id.linearUserInfo);
        mLinearAllOrder = view.findViewById(R.id.linearAllOrder);
        mLinearButler = view.findViewById(R.id.linearButler);
        mLinearRoomPay = view.findViewById(R.id.linearRoomPay);
        mTvRoomNum = view.findViewById(R.id.tvRoomNum);
        mTvRoomAmount = view.findViewById(R.id.tvRoomAmount);
        mBtnRoomPay = view.findViewById(R.id.btnRoomPay);
        // Hidden until httpRoomPay gets a success response with a non-null total, so a signed-out
        // user or an empty bill never shows the row.
        mLinearRoomPay.setVisibility(View.GONE);
        mLinearSetting.setOnClickListener(this);
        mLinearMessage.setOnClickListener(this);
        mLinearUserInfo.setOnClickListener(this);
        mLinearAllOrder.setOnClickListener(this);
        mLinearButler.setOnClickListener(this);
        mBtnRoomPay.setOnClickListener(this);
        // Record tiles 01 to 04 go into indexes 0 to 3.
        mLinearRecords = new LinearLayout[4];
        mLinearRecords[0] = view.findViewById(R.id.linearRecord01);
        mLinearRecords[1] = view.findViewById(R.id.linearRecord02);
        mLinearRecords[2] = view.findViewById(R.id.linearRecord03);
        mLinearRecords[3] = view.findViewById(R.id.linearRecord04);
        linearHomes = new LinearLayout[]{
                view.findViewById(R.id.linearHome01),
                view.findViewById(R.id.linearHome02),
                view.findViewById(R.id.linearHome03),
                view.findViewById(R.id.linearHome04),
                view.findViewById(R.id.linearHome05),
                view.findViewById(R.id.linearHome06),
                view.findViewById(R.id.linearHome07),
                view.findViewById(R.id.linearHome08),
                view.findViewById(R.id.linearHome09),
                view.findViewById(R.id.linearHome10),
                view.findViewById(R.id.linearHome11),
                view.findViewById(R.id.linearHome12),
                view.findViewById(R.id.linearHome13),
                view.findViewById(R.id.linearHome14),
                view.findViewById(R.id.linearHome15),
                view.findViewById(R.id.linearHome16),
                view.findViewById(R.id.linearHome17),
                view.findViewById(R.id.linearHome18),
                view.findViewById(R.id.linearHome19),
                view.findViewById(R.id.linearHome20)
        };
        // findViewById gives null for an id that is not in the layout, and that null would throw
        // here on setOnClickListener.
        for (LinearLayout linearRecord : mLinearRecords) {
            linearRecord.setOnClickListener(this);
        }
        for (LinearLayout home : linearHomes) {
            home.setOnClickListener(this);
        }
    }

    /**
     * Each of the three requests returns at once when DataConstants.IS_LOGIN is false, so a
     * signed-out user keeps the layout's default views.
     */
    private void initData() {
        httpUserInfo();
        httpUserHandle();
        httpRoomPay();
    }

    // 房间缴费
    private void httpRoomPay() {
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        // The row is shown only when code is 0 and total is non-null. House is copied as it
        // arrives, even if empty.
        new XHttpClient(true, "/api/index/cost", HomeRoomPayReq.class, req -> {
            if (req.getCode() == 0) {
                if (req.getTotal() != null) {
                    mTvRoomNum.setText(req.getHouse());
                    mTvRoomAmount.setText(req.getTotal());
                    mLinearRoomPay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 获取用户信息
    private void httpUserInfo() {
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        // On code 0 the whole response is stored in DataConstants.USER_INFO, which onClick
        // requires before any tile works.
        new XHttpClient(true, "/api/user/info", UserInfoReq.class, userInfoReq -> {
            if (userInfoReq.getCode() == 0) {
                DataConstants.USER_INFO = userInfoReq;
                // A non-blank avatar is loaded from DataConstants.IMG_URL plus the relative path
                // returned by the server.
                if (StringUtils.isNotBlank(userInfoReq.getAvatar())) {
                    Glide.with(getContext())
                            .load(DataConstants.IMG_URL + userInfoReq.getAvatar())
                            .into(mImgLogo);
                } else {
                    // Sex 0 picks touxiang_1 and 1 picks touxiang_2. Any other value leaves
                    // whatever image the view already shows.
                    if (userInfoReq.getSex() == 0) {
                        mImgLogo.setImageResource(R.mipmap.touxiang_1);
                    } else if (userInfoReq.getSex() == 1) {
                        mImgLogo.setImageResource(R.mipmap.touxiang_2);
                    }
                }
                // A null, empty or whitespace-only nickname shows the fixed placeholder text
                // instead.
                if (StringUtils.isBlank(userInfoReq.getNickname())) {
                    mTvName.setText("暂未设置昵称");
                } else {
                    mTvName.setText(userInfoReq.getNickname());
                }
            }
        });
    }

    // 获取用户办理结果
    static void httpUserHandle() {
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        new XHttpClient(false, "/api/user/handle", UserHandleReq.class, userHandleReq -> {
            if (userHandleReq.getCode() == 0) {
                DataConstants.USER_HANDLE = userHandleReq.getData();
            }
        });
    }

    // 用户办理判断
    private void httpUserHandleResult() {
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        new XHttpClient(false, "/api/user/handle", UserHandleReq.class, req -> {
            if (req.getCode() == 0) {
                DataConstants.USER_HANDLE = req.getData();
                if (req.getCode() == 0) {
                    // Only a non-null info opens ApplyRepairListActivity in read mode (is_edit
                    // false). Otherwise the user gets the not-checked-in toast.
                    if (DataConstants.USER_HANDLE.getInfo() != null) {
                        Intent intent = new Intent(getContext(), ApplyRepairListActivity.class);
                        intent.putExtra("is_edit", false);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShortToast(getActivity(), "用户暂未办理入住！");
                    }
                } else {
                    ToastUtil.showShortToast(getActivity(), req.getMessage());
                }
            } else {
                ToastUtil.showShortToast(getActivity(), req.getMessage());
            }
        });
    }

    // 获取管家信息
    private void httpButler() {
        // The request body is an empty JSON object, serialized to "{}".
        JSONObject jsonObject = new JSONObject();
        new XHttpClient(true, "/api/index/butler", jsonObject.toJSONString(), HomeButlerReq.class,
                req -> {
            // A success stores the response and opens the popup at once. A failure shows the
            // server message and keeps any earlier homeButlerReq.
            if (req.getCode() == 0) {
                homeButlerReq = req;
                showButlerWindows();
            } else {
                ToastUtil.showShortToastCenter(getContext(), req.getMessage());
            }
        }).showProgress(getContext());
    }

    private void showButlerWindows() {
        // Guards callers that reach here before any successful butler response.
        if (homeButlerReq == null) {
            ToastUtil.showShortToastCenter(getContext(), "暂无管家信息");
            return;
        }
        MyPupWindows windowButler = new MyPupWindows(getActivity(), R.layout.dialog_butler);
        windowButler.showAtLocation(mView.findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        // Dims the whole activity window behind the popup. The dismiss listener below puts alpha
        // back to 1.
        params = getActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);

        ImageView imgLogo = windowButler.pop_window_view.findViewById(R.id.imgLogo);
        TextView tvName = windowButler.pop_window_view.findViewById(R.id.tvName);
        TextView tvAddress = windowButler.pop_window_view.findViewById(R.id.tvAddress);
        RecyclerView recyclerView = windowButler.pop_window_view.findViewById(R.id.recyclerView);
        LinearLayout linearPhone = windowButler.pop_window_view.findViewById(R.id.linearPhone);
        // Avatar URL is DataConstants.IMG_URL followed by the butler's relative avatar path.
        Glide.with(getContext())
                .load(DataConstants.IMG_URL + homeButlerReq.getAvatar())
                .into(imgLogo);
        tvName.setText(homeButlerReq.getButler());
        tvAddress.setText(homeButlerReq.getApart());
        // The adapter is set only when at least one phone exists, so a null or empty list leaves
        // the RecyclerView with no adapter and no rows.
        if (homeButlerReq.getPhone() != null && homeButlerReq.getPhone().size() != 0) {
            List<String> phones = homeButlerReq.getPhone();
            PhoneTextViewAdapter phoneTextViewAdapter = new PhoneTextViewAdapter(phones);
            // Tapping row n dials phones.get(n) through AppUtils.callPhone.
            phoneTextViewAdapter.setOnItemClickListener((adapter, view, position) -> {
                AppUtils.callPhone(getContext(), phones.get(position));
            });
            recyclerView.setAdapter(phoneTextViewAdapter);
        }
        // Restores full opacity on every dismissal, whether it comes from the close button or any
        // other path that dismisses the popup.
        windowButler.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        LinearLayout linearClose = windowButler.pop_window_view.findViewById(R.id.linearClose);
        linearClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowButler.close();
            }
        });
    }

    /**
     * Created with the fragment, so it already exists when onCreateView registers it and stays the
     * same object for the later unregister.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A match refreshes only the profile (avatar and nickname), not the room fee or handle
            // state.
            if (intent.getAction().equals("fragmentMy")) {
                httpUserInfo();
            }
        }
    };

    /**
     * Popup built from the fixed dialog_no layout with no data. Both btnOk and linearClose just
     * close it, and the same dimming and restore rules as the butler popup apply.
     */
    private void showNoWindows() {
        MyPupWindows windowNo = new MyPupWindows(getActivity(), R.layout.dialog_no);
        windowNo.showAtLocation(mView.findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        params = getActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        windowNo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        Button btnOk = windowNo.pop_window_view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowNo.close();
            }
        });
        LinearLayout linearClose = windowNo.pop_window_view.findViewById(R.id.linearClose);
        linearClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windowNo.close();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every tap needs both IS_LOGIN and a loaded USER_INFO. A signed-in user who taps before
        // httpUserInfo succeeds is therefore still sent to LoginActivity.
        if (DataConstants.USER_INFO == null || !DataConstants.IS_LOGIN) {
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }
        switch (view.getId()) {
            case R.id.linearSetting:        // 设置
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.linearMessage:
                startActivity(new Intent(getContext(), MessageListActivity.class));
                break;
            case R.id.linearUserInfo:
                startActivity(new Intent(getContext(), UserInfoActivity.class));
                break;
            // linearAllOrder, btnRoomPay and linearRecord03 all open the same BillListActivity.
            case R.id.linearAllOrder:
                startActivity(new Intent(getContext(), BillListActivity.class));
                break;
            case R.id.linearButler:         // 我的管家
                // Unlike most tiles this one waits on a network round trip, and the popup appears
                // only if the butler request succeeds.
                httpButler();
                break;
            case R.id.btnRoomPay:
                startActivity(new Intent(getContext(), BillListActivity.class));
                break;
            case R.id.linearRecord01:
                Intent intent01 = new Intent(getContext(), UserReserveListActivity.class);
                intent01.putExtra("is_edit", false);
                startActivity(intent01);
                break;
            case R.id.linearRecord02:
                // linearRecord02 and linearHome07 both open ListActivity with type "CONTRACT".
                // linearHome05 and linearHome14 reuse that screen with "POWER" and "COMMUNITY".
                Intent intent02 = new Intent(getContext(), ListActivity.class);
                intent02.putExtra("type", "CONTRACT");
                startActivity(intent02);
                break;
            case R.id.linearRecord03:
                startActivity(new Intent(getContext(), BillListActivity.class));
                break;
            case R.id.linearRecord04:
                startActivity(new Intent(getContext(), TuiPiaoActivity.class));
                break;
            case R.id.linearHome01:
                // Tiles 01 and 02 open the same list screen and differ only in the type extra.
                // is_edit false opens it in read mode.
                Intent intent21 = new Intent(getContext(), ApplyComplaintListActivity.class);
                intent21.putExtra("type", ApplyComplaintListActivity.TYPE_TOUSU);
                intent21.putExtra("is_edit", false);
                startActivity(intent21);
                break;
            case R.id.linearHome02:
                Intent intent22 = new Intent(getContext(), ApplyComplaintListActivity.class);
                intent22.putExtra("type", ApplyComplaintListActivity.TYPE_JIANYI);
                intent22.putExtra("is_edit", false);
                startActivity(intent22);
                break;
            case R.id.linearHome03:
                // Tiles 03, 04, 06, 11 and 13 open the dialog_no popup instead of a new screen.
                showNoWindows();
                break;
            case R.id.linearHome04:
                showNoWindows();
                break;
            case R.id.linearHome05:
                Intent intent05 = new Intent(getContext(), ListActivity.class);
                intent05.putExtra("type", "POWER");
                startActivity(intent05);
                break;
            case R.id.linearHome06:
                showNoWindows();
                break;
            case R.id.linearHome07:
                Intent intent07 = new Intent(getContext(), ListActivity.class);
                intent07.putExtra("type", "CONTRACT");
                startActivity(intent07);
                break;
            case R.id.linearHome08:
                startActivity(new Intent(getContext(), LivedActivity.class));
                break;
            case R.id.linearHome09:
                startActivity(new Intent(getContext(), GoodsDetailedListActivity.class));
                break;
            case R.id.linearHome10:
                startActivity(new Intent(getContext(), CollectionListActivity.class));
                break;
            case R.id.linearHome11:
                showNoWindows();
                break;
            case R.id.linearHome12:
                startActivity(new Intent(getContext(), MyGroupByListActivity.class));
                break;
            case R.id.linearHome13:
                showNoWindows();
                break;
            case R.id.linearHome14:
                Intent intent14 = new Intent(getContext(), ListActivity.class);
                intent14.putExtra("type", "COMMUNITY");
                startActivity(intent14);
                break;
            case R.id.linearHome15:
                startActivity(new Intent(getContext(), InvoiceTabActivity.class));
                break;
            case R.id.linearHome16:
                startActivity(new Intent(getContext(), PrivatesActivity.class));
                break;
            case R.id.linearHome17:
                // Tiles 17, 18 and 19 each open their own list screen with is_edit false.
                Intent intent17 = new Intent(getContext(), ApplyCleanListActivity.class);
                intent17.putExtra("is_edit", false);
                startActivity(intent17);
                break;
            case R.id.linearHome18:
                Intent intent18 = new Intent(getContext(), ElevatorListActivity.class);
                intent18.putExtra("is_edit", false);
                startActivity(intent18);
                break;
            case R.id.linearHome19:
                Intent intent19 = new Intent(getContext(), LockerListActivity.class);
                intent19.putExtra("is_edit", false);
                startActivity(intent19);
                break;
            case R.id.linearHome20:
                // Navigation for this tile depends on a fresh /api/user/handle response, see
                // httpUserHandleResult.
                httpUserHandleResult();
                break;
        }
    }

    /**
     * The three BannerLifecycleObserver callbacks are left empty, so banner lifecycle events cause
     * no action here.
     */
    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {

    }

}
