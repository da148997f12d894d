/*
 * Builds the service tab: it inflates the layout, points every clickable tile at this fragment's
 * onClick, then loads the user's nickname and a banner from the server. onClick first sends users
 * who lack both the login flag and cached user info to LoginActivity. Some tiles open screens
 * directly. Others go through httpUserHandleResult, which fetches the check-in record into
 * DataConstants.USER_HANDLE and opens the chosen form only when that record has info. State shared
 * with other screens lives in the static DataConstants fields USER_INFO, IS_LOGIN and USER_HANDLE.
 */
package com.ixtatec.home.app;

import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.base.BaseFragment;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.app.service.AddCleanActivity;
import com.ixtatec.home.app.service.AddParkRentalActivity;
import com.ixtatec.home.app.service.AddShareSpaceActivity;
import com.ixtatec.home.app.service.GongYueActivity;
import com.ixtatec.home.invoice.InvoiceTabActivity;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.BannerDataReq;
import com.ixtatec.request.home.BannerReq;
import com.ixtatec.request.user.UserHandleReq;
import com.ixtatec.request.user.UserInfoReq;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;
import com.stx.xhb.xbanner.XBanner;

import org.angmarch.views.NiceSpinner;
import org.apache.commons.lang3.StringUtils;

public class FragmentService extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "DANTA";
    private View mView;
    private LinearLayout llZuzhugongyue;
    //线性布局
    private LinearLayout mLinearLadderCard, llElectricityFee, mLinearLocker, mLinearNo01, mLinearNo02, mLinearNo03, mLinearNo04, mLinearNo05, llBaoxiu, llFapiao;
    /**
     * Holds the four linearServiceFunction tiles; index 0 to 3 matches ids 01 to 04.
     */
    private LinearLayout[] mLinearServiceFunctions;

    //轮播图
    private XBanner mServiceBanner;

    /**
     * Window attributes of the host activity, re-read each time a popup dims or restores the
     * screen.
     */
    private WindowManager.LayoutParams params;//设置屏幕透明度
    private NiceSpinner spinnerType, spinnerDate;

    private TextView tvUserName;//用户昵称

    //常量
    private static final int CLICK_CLEAN = 100;
    /**
     * Codes passed to httpUserHandleResult, which compares them to pick the form to open once the
     * check-in query succeeds; only their distinct values matter.
     */
    private static final int CLICK_REPAIR = 101;
    private static final int CLICK_SHARE = 102;
    private static final int CLICK_COMPLAINT = 103;
    private static final int CLICK_SUGGESTION = 104;
    private static final int CLICK_ELEVATOR = 105;
    private static final int CLICK_LOCKER = 106;
    private ConstraintLayout clChewei, clBaojie, clGongxiang;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because the banner and nickname callbacks write into
        // views that initView looks up.
        mView = inflater.inflate(R.layout.activity_fragment_service, container, false);
        initView(mView);
        initData();
        return mView;
    }

    private void initView(View view) {
        //轮播图
        mServiceBanner = view.findViewById(R.id.serviceBanner);
        //线性布局
        mLinearLadderCard = view.findViewById(R.id.linearLadderCard);
        // Every tile registers the fragment itself, so all taps reach onClick, which tells them
        // apart by view id.
        mLinearLadderCard.setOnClickListener(this);
        mLinearLocker = view.findViewById(R.id.linearLocker);
        mLinearLocker.setOnClickListener(this);
        mLinearNo01 = view.findViewById(R.id.linearNo01);
        mLinearNo01.setOnClickListener(this);
        mLinearNo02 = view.findViewById(R.id.linearNo02);
        mLinearNo02.setOnClickListener(this);
        mLinearNo03 = view.findViewById(R.id.linearNo03);
        mLinearNo03.setOnClickListener(this);
        mLinearNo04 = view.findViewById(R.id.linearNo04);
        mLinearNo04.setOnClickListener(this);
        mLinearNo05 = view.findViewById(R.id.linearNo05);
        mLinearNo05.setOnClickListener(this);
        llElectricityFee = view.findViewById(R.id.llElectricityFee);
        llElectricityFee.setOnClickListener(this);

        // All four ids must exist in the layout, since the loop below calls setOnClickListener on
        // every slot.
        mLinearServiceFunctions = new LinearLayout[4];
        mLinearServiceFunctions[0] = view.findViewById(R.id.linearServiceFunction01);
        mLinearServiceFunctions[1] = view.findViewById(R.id.linearServiceFunction02);
        mLinearServiceFunctions[2] = view.findViewById(R.id.linearServiceFunction03);
        mLinearServiceFunctions[3] = view.findViewById(R.id.linearServiceFunction04);
        for (LinearLayout linearLayout : mLinearServiceFunctions) {
            linearLayout.setOnClickListener(this);
        }

        tvUserName = view.findViewById(R.id.tvUserName);
        spinnerType = view.findViewById(R.id.spinnerType);
        spinnerDate = view.findViewById(R.id.spinnerDate);

        llZuzhugongyue = view.findViewById(R.id.llZuzhugongyue);
        llBaoxiu = view.findViewById(R.id.llBaoxiu);
        clChewei = view.findViewById(R.id.clChewei);
        clBaojie = view.findViewById(R.id.clBaojie);
        clGongxiang = view.findViewById(R.id.clGongxiang);
        llFapiao = view.findViewById(R.id.llFapiao);
        llZuzhugongyue.setOnClickListener(this);
        llBaoxiu.setOnClickListener(this);
        clChewei.setOnClickListener(this);
        clBaojie.setOnClickListener(this);
        clGongxiang.setOnClickListener(this);
        llFapiao.setOnClickListener(this);
    }

    private void initData() {
        // httpUserInfo does nothing when not logged in, while the banner is fetched in every case.
        httpUserInfo();
        httpBanner();
    }

    /**
     * 轮播图
     */
    private void httpBanner() {
        // Requests banner type 7. On code 0 each item's image path is prefixed in place with
        // IMG_URL, so a path "a.png" becomes IMG_URL + "a.png" before the items reach
        // setBannerData.
        new XHttpClient(false, "/api/banner?type=7", BannerDataReq.class, req -> {
            if (req.getCode() == 0) {
                req.getData().forEach(item -> item.setImage(DataConstants.IMG_URL + item.getImage()));
                mServiceBanner.loadImage(new XBanner.XBannerAdapter() {
                    @Override
                    public void loadBanner(XBanner banner, Object model, View view, int position) {
                        // Each model is one of the BannerReq items handed to setBannerData, so the
                        // cast matches that list.
                        Glide.with(getContext()).load(((BannerReq) model).getImage()).into((ImageView) view);
                    }
                });
                mServiceBanner.setBannerData(req.getData());
            }
        });
    }

    /**
     * Shows the dialog_no popup centred over linearBottom and dims the activity window to alpha
     * 0.7 while it is open. Its dismiss listener sets alpha back to 1, and both btnOk and
     * linearClose call close().
     */
    private void showNoWindows() {

        MyPupWindows noWindows = new MyPupWindows(getActivity(), R.layout.dialog_no);
        noWindows.showAtLocation(mView.findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        params = getActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        noWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Alpha 1 returns the window to full opacity after the 0.7 dim applied when the
                // popup opened.
                params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });


        // pop_window_view is the popup's inflated dialog_no layout, so btnOk and linearClose are
        // looked up inside it.
        Button btnOk = noWindows.pop_window_view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWindows.close();
            }
        });

        LinearLayout linearClose = noWindows.pop_window_view.findViewById(R.id.linearClose);
        linearClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWindows.close();
            }
        });


    }


    /**
     * Builds the same dialog_no popup, dimming and close buttons as showNoWindows, with lambdas in
     * place of two of the anonymous listeners.
     */
    private void showNoOpenWindows() {
        MyPupWindows noWindows = new MyPupWindows(getActivity(), R.layout.dialog_no);
        noWindows.showAtLocation(mView.findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        params = getActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        noWindows.setOnDismissListener(() -> {
            params = getActivity().getWindow().getAttributes();
            params.alpha = 1f;
            getActivity().getWindow().setAttributes(params);
        });


        Button btnOk = noWindows.pop_window_view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> noWindows.close());

        LinearLayout linearClose = noWindows.pop_window_view.findViewById(R.id.linearClose);
        linearClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWindows.close();
            }
        });


    }


    @Override
    public void onClick(View view) {
        // The gate covers every tile, including those that open a screen without a server call.
        // USER_INFO is set here only after httpUserInfo succeeds, so a logged-in user whose info
        // request failed is still sent to login.
        if (DataConstants.USER_INFO == null || !DataConstants.IS_LOGIN) {
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }
        // Assigned only in the electricity-fee case, which needs an extra on the intent.
        Intent intent;
        switch (view.getId()) {
            // All five linearNo tiles show the same popup.
            case R.id.linearNo01:
            case R.id.linearNo02:
            case R.id.linearNo03:
            case R.id.linearNo04:
            case R.id.linearNo05:
                showNoWindows();
                break;
            case R.id.linearServiceFunction01:
                startActivity(new Intent(getContext(), FAQActivity.class));
                break;
            case R.id.linearServiceFunction02:
                // linearServiceFunction02 and llBaoxiu both go to the repair form.
                httpUserHandleResult(CLICK_REPAIR);
                break;
            case R.id.linearServiceFunction03:
                httpUserHandleResult(CLICK_COMPLAINT);
                break;
            case R.id.linearServiceFunction04:
                httpUserHandleResult(CLICK_SUGGESTION);
                break;
            case R.id.linearLadderCard:
                httpUserHandleResult(CLICK_ELEVATOR);
                break;
            case R.id.linearLocker:
                httpUserHandleResult(CLICK_LOCKER);
                break;
            case R.id.llZuzhugongyue:
                startActivity(new Intent(getContext(), GongYueActivity.class));
                break;
            case R.id.llElectricityFee:

                // The "type" extra set to "POWER" is what this intent passes to ListActivity.
                intent = new Intent(getContext(), ListActivity.class);
                intent.putExtra("type", "POWER");
                startActivity(intent);
                break;
            case R.id.llBaoxiu:
                httpUserHandleResult(CLICK_REPAIR);
                break;
            case R.id.clChewei:
                startActivity(new Intent(getContext(), AddParkRentalActivity.class));
                break;
            case R.id.clBaojie:
                httpUserHandleResult(CLICK_CLEAN);
                break;
            case R.id.clGongxiang:
                httpUserHandleResult(CLICK_SHARE);
                break;
            case R.id.llFapiao:
                startActivity(new Intent(getContext(), InvoiceTabActivity.class));
                break;
        }
    }

    private void httpUserInfo() {
        // When not logged in, no request is made and tvUserName keeps its layout text.
        if (!DataConstants.IS_LOGIN) return;
        new XHttpClient(true, "/api/user/info", UserInfoReq.class, req -> {
            if (req.getCode() == 0) {
                // Caching the response here is what lets onClick's USER_INFO check pass.
                DataConstants.USER_INFO = req;
                // isBlank treats null, empty and whitespace-only nicknames alike, so each of them
                // shows the placeholder text.
                if (StringUtils.isBlank(req.getNickname())) {
                    tvUserName.setText("暂未设置昵称");
                } else {
                    tvUserName.setText(req.getNickname());
                }
            }
        });
    }

    /**
     * 查询入住信息，已入住则打开对应的申请页面
     *
     * @param type 点击类型
     */
    private void httpUserHandleResult(int type) {
        // Skips the query when the login flag is off; onClick has already checked it before
        // calling this.
        if (!DataConstants.IS_LOGIN) return;
        new XHttpClient(false, "/api/user/handle", UserHandleReq.class, req -> {
            // USER_HANDLE is overwritten with the returned data before the code is checked, so
            // later readers such as the goods list see the latest response.
            DataConstants.USER_HANDLE = req.getData();
            if (req.getCode() == 0) {
                // A non-null info means the user has checked in. Without it the user gets a toast
                // and no screen opens.
                if (DataConstants.USER_HANDLE.getInfo() != null) {
                    if (type == CLICK_CLEAN) {
                        startActivity(new Intent(getContext(), AddCleanActivity.class));//申请保洁
                    } else if (type == CLICK_REPAIR) {
                        startActivity(new Intent(getContext(), ApplyRepairActivity.class));//申请维修
                    } else if (type == CLICK_SHARE) {
                        startActivity(new Intent(getContext(), AddShareSpaceActivity.class));//共享
                    } else if (type == CLICK_COMPLAINT) {
                        // Complaint and suggestion share ApplyComplaintActivity and differ only in
                        // the "type" extra: TYPE_TOUSU here, TYPE_JIANYI below.
                        Intent intent = new Intent(getContext(), ApplyComplaintActivity.class);
                        intent.putExtra("type", ApplyComplaintListActivity.TYPE_TOUSU);
                        startActivity(intent);//投诉
                    } else if (type == CLICK_SUGGESTION) {
                        Intent intent = new Intent(getContext(), ApplyComplaintActivity.class);
                        intent.putExtra("type", ApplyComplaintListActivity.TYPE_JIANYI);
                        startActivity(intent);//建议
                    } else if (type == CLICK_ELEVATOR) {
                        startActivity(new Intent(getContext(), ApplyElevatorActivity.class));//梯卡
                    } else if (type == CLICK_LOCKER) {
                        startActivity(new Intent(getContext(), ApplyLockerActivity.class));//钥匙柜
                    }
                } else {
                    ToastUtil.showShortToast(getActivity(), "用户暂未办理入住！");
                }
            } else {
                // For a nonzero code the server's own message is shown.
                ToastUtil.showShortToast(getActivity(), req.getMessage());
            }
        }).showProgress(getActivity());
    }

}
