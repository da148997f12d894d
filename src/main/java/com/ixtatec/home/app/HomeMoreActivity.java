/*
 * Shows a grid of feature entries, and a single click handler routes each tap by view id. Most
 * entries start another activity, and several show the generic dialog_no popup. Two entries first
 * ask the server for data: the butler entry caches its reply and shows it in a popup, and the
 * password entry passes its reply straight to a popup. Every popup dims the activity window to
 * alpha 0.7 while it shows and restores alpha 1 when it is dismissed, using the shared params
 * field.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.home.WebViewActivity;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.home.HomeButlerReq;
import com.ixtatec.request.home.HomePwdReq;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//更多界面
@ContentView(R.layout.activity_home_more)
public class HomeMoreActivity extends BaseActivity {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    /**
     * Last successful butler response; it is set only in httpButler, just before showButlerWindows
     * reads it.
     */
    private HomeButlerReq homeButlerReq;
    /**
     * Holds whichever butler or password popup was shown most recently; the close handlers read
     * this field at the moment of the click.
     */
    private MyPupWindows butlerWindows;
    /**
     * Window attributes reused for dimming: each show and each dismiss reads them again, changes
     * alpha and writes them back.
     */
    private WindowManager.LayoutParams params;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come first, because initView and initData use the injected views.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initData() {
        mTvTopTitle.setText("全部功能");
        // INVISIBLE keeps the view's layout space, unlike GONE.
        mTvRight.setVisibility(View.INVISIBLE);
    }

    //获取管家信息
    private void httpButler() {
        // Posts an empty JSON body. On code 0 it caches the reply and opens the popup; otherwise
        // it shows the server's message as a toast. The lambda parameter shadows the field, so the
        // assignment goes through HomeMoreActivity.this.
        JSONObject jsonObject = new JSONObject();
        new XHttpClient(true, "/api/index/butler",
                jsonObject.toJSONString(), HomeButlerReq.class, homeButlerReq -> {
            if (homeButlerReq.getCode() == 0) {
                HomeMoreActivity.this.homeButlerReq = homeButlerReq;
                showButlerWindows();
            } else {
                ToastUtil.showShortToastCenter(HomeMoreActivity.this, homeButlerReq.getMessage());
            }
        }).showProgress(this);
    }

    //获取密码
    private void httpPwd() {
        // The reply is not cached; on code 0 it is handed directly to showPwdWindows, and any
        // other code shows the server's message as a toast.
        JSONObject jsonObject = new JSONObject();
        new XHttpClient(true, "/api/index/password",
                jsonObject.toJSONString(), HomePwdReq.class, req -> {
            if (req.getCode() == 0) {
                showPwdWindows(req);
            } else {
                ToastUtil.showShortToastCenter(HomeMoreActivity.this, req.getMessage());
            }
        }).showProgress(this);
    }

    private void showNoWindows() {
        // A new popup is made on every call and is not kept in a field; the OK button and the
        // close area both close it through close().
        MyPupWindows myPopupWindows = new MyPupWindows(HomeMoreActivity.this, R.layout.dialog_no);
        myPopupWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        // Changing the alpha on the attributes object has no effect until setAttributes writes it
        // back to the window.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;// 设置透明度
        getWindow().setAttributes(params);
        // The dismiss listener restores full opacity, so the window is undimmed however the popup
        // was closed.
        myPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        Button btnOk = myPopupWindows.pop_window_view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopupWindows.close();
            }
        });
        LinearLayout linearClose = myPopupWindows.pop_window_view.findViewById(R.id.linearClose);
        linearClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPopupWindows.close();
            }
        });
    }

    private void showButlerWindows() {
        // With no cached butler data, a toast is shown and no popup opens.
        if (homeButlerReq == null) {
            ToastUtil.showShortToastCenter(getApplicationContext(), "暂无管家信息");
            return;
        }
        butlerWindows = new MyPupWindows(HomeMoreActivity.this, R.layout.dialog_butler);
        butlerWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;// 设置透明度
        getWindow().setAttributes(params);
        TextView tvName = butlerWindows.pop_window_view.findViewById(R.id.tvName);
        TextView tvAddress = butlerWindows.pop_window_view.findViewById(R.id.tvAddress);

        // Fills the butler's name and apartment from the cached response.
        tvName.setText(homeButlerReq.getButler());
        tvAddress.setText(homeButlerReq.getApart());

        butlerWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        LinearLayout linearClose = butlerWindows.pop_window_view.findViewById(R.id.linearClose);
        linearClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                butlerWindows.close();
            }
        });
    }

    /**
     * Shows the password popup. Each password entry goes into its own box, and the colours, info
     * text and status image depend on whether status equals 2.
     */
    private void showPwdWindows(HomePwdReq homePwdReq) {
        butlerWindows = new MyPupWindows(HomeMoreActivity.this, R.layout.dialog_pwd);
        butlerWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.CENTER, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;// 设置透明度
        getWindow().setAttributes(params);
        TextView tvName = butlerWindows.pop_window_view.findViewById(R.id.tvName);
        // Six digit boxes in display order; password entries fill them left to right.
        TextView[] tvPwd = {
                butlerWindows.pop_window_view.findViewById(R.id.tvPwd01),
                butlerWindows.pop_window_view.findViewById(R.id.tvPwd02),
                butlerWindows.pop_window_view.findViewById(R.id.tvPwd03),
                butlerWindows.pop_window_view.findViewById(R.id.tvPwd04),
                butlerWindows.pop_window_view.findViewById(R.id.tvPwd05),
                butlerWindows.pop_window_view.findViewById(R.id.tvPwd06)
        };
        TextView tvInfo = butlerWindows.pop_window_view.findViewById(R.id.tvInfo);
        TextView tvAddress = butlerWindows.pop_window_view.findViewById(R.id.tvAddress);
        TextView tvNum = butlerWindows.pop_window_view.findViewById(R.id.tvNum);
        ImageView imgStatus = butlerWindows.pop_window_view.findViewById(R.id.imgStatus);

        tvName.setText(homePwdReq.getName());
        tvAddress.setText(homePwdReq.getApart());
        // Wraps the number in dashes, for example "3" shows as "- 3 -".
        tvNum.setText(String.format("- %s -", homePwdReq.getNum()));

        // Walks the password entries by index, so the response must hold at most six entries; with
        // fewer, the remaining boxes keep their layout defaults. With status 2 every box gets the
        // green background, and with any other status the red one.
        int authIdx = 0;
        for (String digit : homePwdReq.getPassword()) {
            tvPwd[authIdx].setText(digit);
            if (homePwdReq.getStatus() == 2) {
                tvPwd[authIdx].setBackgroundResource(R.drawable.linear_rounded_green_10);
            } else {
                tvPwd[authIdx].setBackgroundResource(R.drawable.linear_rounded_red_10);
            }
            authIdx++;
        }
        // Status 2 shows the expiry time line and the status image; any other status shows
        // getMsg() and removes the image with GONE.
        if (homePwdReq.getStatus() == 2) {
            tvInfo.setText(String.format("失效时间: %s", homePwdReq.getInvalid_time()));
        } else {
            tvInfo.setText(homePwdReq.getMsg());
        }
        imgStatus.setVisibility(homePwdReq.getStatus() == 2 ? View.VISIBLE : View.GONE);

        // Restores full window opacity when the password popup closes.
        butlerWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        LinearLayout linearClose = butlerWindows.pop_window_view.findViewById(R.id.linearClose);
        linearClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                butlerWindows.close();
            }
        });
    }

    /**
     * xUtils binds clicks on every listed id to this method, and the switch has a case for each of
     * them. Some ids share a target: linearHome07 and linearRecord02 both open the CONTRACT list,
     * and linearFunc04 and linearRecord03 both open BillListActivity. linearHome04/06/11/13/15 and
     * linearFunc05 show the dialog_no popup.
     */
    @Event(value = {R.id.linearBack, R.id.linearFunc01, R.id.linearFunc02, R.id.linearFunc03, R.id.linearFunc04,
            R.id.linearFunc05, R.id.linearFunc06, R.id.linearFunc07, R.id.linearFunc08, R.id.linearFunc09,
            R.id.linearFunc10, R.id.linearFunc11,
            R.id.linearHome01, R.id.linearHome02, R.id.linearHome03, R.id.linearHome04,
            R.id.linearHome05, R.id.linearHome06, R.id.linearHome07, R.id.linearHome08,
            R.id.linearHome09, R.id.linearHome10, R.id.linearHome11, R.id.linearHome12,
            R.id.linearHome13, R.id.linearHome14, R.id.linearHome15, R.id.linearHome16,
            R.id.linearHome17, R.id.linearHome18, R.id.linearHome19,
            R.id.linearRecord01, R.id.linearRecord02, R.id.linearRecord03,
            R.id.linearRecord04})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearHome01://投诉
                // The complaint and suggestion entries open the same activity and differ only in
                // the "type" extra.
                Intent complaintIntent = new Intent(this, ApplyComplaintListActivity.class);
                complaintIntent.putExtra("type", ApplyComplaintListActivity.TYPE_TOUSU);
                startActivity(complaintIntent);
                break;
            case R.id.linearHome02://意见
                Intent suggestionIntent = new Intent(this, ApplyComplaintListActivity.class);
                suggestionIntent.putExtra("type", ApplyComplaintListActivity.TYPE_JIANYI);
                startActivity(suggestionIntent);
                break;
            case R.id.linearHome03://门锁
                startActivity(new Intent(this, DoorLockActivity.class));
                break;
            case R.id.linearHome04:
                showNoWindows();
                break;
            case R.id.linearHome05://缴电费
                startActivity(new Intent(this, PowerRateActivity.class));
                break;
            case R.id.linearHome06:
                showNoWindows();
                break;
            case R.id.linearHome07:
                // ListActivity gets a string "type" extra: CONTRACT here and for linearRecord02,
                // COMMUNITY for linearHome14.
                Intent contractIntent = new Intent(this, ListActivity.class);
                contractIntent.putExtra("type", "CONTRACT");
                startActivity(contractIntent);
                break;
            case R.id.linearHome08:
                startActivity(new Intent(this, LivedActivity.class));
                break;
            case R.id.linearHome09:
                startActivity(new Intent(this, GoodsDetailedListActivity.class));
                break;
            case R.id.linearHome10://收藏
                startActivity(new Intent(this, CollectionListActivity.class));
                break;
            case R.id.linearHome11:
                showNoWindows();
                break;
            case R.id.linearHome12://团购
                startActivity(new Intent(this, MyGroupByListActivity.class));
                break;
            case R.id.linearHome13:
                showNoWindows();
                break;
            case R.id.linearHome14://公约
                Intent communityIntent = new Intent(this, ListActivity.class);
                communityIntent.putExtra("type", "COMMUNITY");
                startActivity(communityIntent);
                break;
            case R.id.linearHome15:
                showNoWindows();
                break;
            case R.id.linearHome16://隐私
                startActivity(new Intent(this, PrivatesActivity.class));
                break;
            case R.id.linearHome17://保洁
                startActivity(new Intent(this, ApplyCleanListActivity.class));
                break;
            case R.id.linearHome18://电梯
                startActivity(new Intent(this, ApplyElevatorActivity.class));
                break;
            case R.id.linearHome19://智能柜领取
                startActivity(new Intent(this, ApplyLockerActivity.class));
                break;
            case R.id.linearFunc01://查房
                startActivity(new Intent(this, SearchHouseActivity.class));
                break;
            case R.id.linearFunc02://在线报修
                startActivity(new Intent(this, ApplyRepairListActivity.class));
                break;
            case R.id.linearFunc03://找管家
                // Opens no popup directly; the popup appears only after the butler request returns
                // code 0.
                this.httpButler();
                break;
            case R.id.linearFunc04://账单应用
                startActivity(new Intent(this, BillListActivity.class));
                break;
            case R.id.linearFunc05:
                showNoWindows();
                break;
            case R.id.linearFunc06:
                // Likewise fetches the password first, and the popup appears only on code 0.
                this.httpPwd();
                break;
            case R.id.linearFunc07://团购
                startActivity(new Intent(this, GroupBuyListActivity.class));
                break;
            case R.id.linearFunc08://公示信息
                startActivity(new Intent(this, PolicyListActivity.class));
                break;
            case R.id.linearFunc09:
                startActivity(new Intent(this, ApartmentMapActivity.class));
                break;
            case R.id.linearFunc10://社区动态
                startActivity(new Intent(this, CommunityActivitiesListActivity.class));
                break;
            case R.id.linearFunc11://关于我们
                // WebViewActivity receives the page address in "url" and the header text in
                // "title".
                Intent aboutIntent = new Intent(this, WebViewActivity.class);
                aboutIntent.putExtra("url", "https://www.portal.example/mobile/about");
                aboutIntent.putExtra("title", "关于我们");
                startActivity(aboutIntent);
                break;
            case R.id.linearRecord01://预定记录
                startActivity(new Intent(this, UserReserveListActivity.class));
                break;
            case R.id.linearRecord02://合同记录
                Intent contractRecordIntent = new Intent(this, ListActivity.class);
                contractRecordIntent.putExtra("type", "CONTRACT");
                startActivity(contractRecordIntent);
                break;
            case R.id.linearRecord03://账单记录
                startActivity(new Intent(this, BillListActivity.class));
                break;
            case R.id.linearRecord04://报修记录
                startActivity(new Intent(this, ApplyRepairActivity.class));
                break;
        }
    }

    /**
     * Empty, yet it is still called from initContentView before initData.
     */
    private void initView() {
    }
}
