/*
 * Collects a cleaning request (room, contact, date, time slot, optional photo), submits it, and
 * then opens the payment screen for the order the server creates. initContentView injects the
 * views, wires listeners, prefills from the cached user data in DataConstants and requests the
 * room's clean price. The photo path runs from the popup through a permission check, the gallery
 * or camera, onActivityResult and then an upload that stores the returned image string. Submitting
 * runs isVerify, then httpAddClean, which keeps the returned id in payId and chains to
 * httpPayList, which starts PayActivity. The fields selectTimeSlot, imageStr, uri and payId carry
 * state between these asynchronous steps.
 */
package com.ixtatec.home.app.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.bean.services.PaymentBean;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.home.AgreeOnWebviewActivity;
import com.ixtatec.home.app.PayActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.picker.ActionListener;
import com.ixtatec.picker.BaseDialogFragment;
import com.ixtatec.picker.MyPickerItem;
import com.ixtatec.picker.SimplePickerDialog;
import com.ixtatec.request.NameDataReq;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.TitleReq;
import com.ixtatec.request.services.PaymentListReq;
import com.ixtatec.request.services.RoomPriceListReq;
import com.ixtatec.request.services.sharespaces.AddShareSpacesReq;
import com.ixtatec.request.user.UserHandleReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.CheckPermissionUtils;
import com.ixtatec.utools.DateUtils;
import com.ixtatec.utools.FileUtils;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 添加保洁
@ContentView(R.layout.activity_add_clean)
public class AddCleanActivity  extends BaseActivity implements View.OnClickListener{
    /**
     * These views are filled by x.view().inject in initContentView and stay null until then, so no
     * listener or request may touch them earlier.
     */
    @ViewInject(R.id.clRoot) ConstraintLayout clRoot;
    @ViewInject(R.id.llRoot) LinearLayout llRoot;
    @ViewInject(R.id.edRoomNo) EditText edRoomNo;
    @ViewInject(R.id.ivBack) ImageView ivBack;
    @ViewInject(R.id.llTotal) LinearLayout llTotal;
    @ViewInject(R.id.tvStore) TextView tvStore;
    @ViewInject(R.id.edPeople) EditText edPeople;
    @ViewInject(R.id.edPhone) EditText edPhone;
    @ViewInject(R.id.llTimeSlot) LinearLayout llTimeSlot;
    @ViewInject(R.id.tvTimeSlot) TextView tvTimeSlot;
    @ViewInject(R.id.llDate) LinearLayout llDate;
    @ViewInject(R.id.tvDate) TextView tvDate;
    @ViewInject(R.id.tvUnitPrice) TextView tvUnitPrice;
    @ViewInject(R.id.tvTotalAmount) TextView tvTotalAmount;
    @ViewInject(R.id.edDesc) EditText edDesc;
    @ViewInject(R.id.llPicture) LinearLayout llPicture;
    @ViewInject(R.id.ivPicture) ImageView ivPicture;
    @ViewInject(R.id.checkBoxIAgree) CheckBox checkBoxIAgree;
    @ViewInject(R.id.tvAgreeOn) private TextView tvAgreeOn;
    @ViewInject(R.id.btnNext) Button btnNext;

    /**
     * Set only by the time-slot picker's done callback; null means no slot was chosen, which
     * isVerify rejects, and httpAddClean relies on that check when it reads the id.
     */
    private MyPickerItem selectTimeSlot;    // 时间段
    /**
     * Holds the raw "data" string from the upload response and is sent as the "image" field; it
     * stays null until an upload succeeds.
     */
    private String imageStr;    // 上传的图片地址

    /**
     * Filled from the clean_price response; its clean fee is shown as both unit price and total.
     */
    private RoomPriceListReq selectedRoomPrice; // 根据房间号查询到的价格

    /**
     * Sent as the "id" field of the repair request.
     */
    private String userHandleId;    // 用于上传id

    /**
     * The window attributes whose alpha dims the screen to 0.7 while the upload popup is open and
     * returns to 1 when it is dismissed.
     */
    private WindowManager.LayoutParams params;
    MyPupWindows uploadImgWindows;
    /**
     * RESULT_* codes go to startActivityForResult and PERMISSION_* codes to requestPermissions;
     * all four differ, so each callback can switch on them.
     */
    private static final int RESULT_PICTURE = 100;
    private static final int RESULT_CAMERA = 101;
    private final int PERMISSION_PICTURE = 1000;
    private final int PERMISSION_CAMERA = 1001;
    /**
     * Either the MediaStore row created by camera() or the picked image's uri; the upload success
     * handler shows whatever it holds, so it must still point at the uploaded image then.
     */
    private Uri uri;
    /**
     * Order id returned by the repair request and used as the query for the payment list.
     */
    private String payId;   // 申请后返回来的单号

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Injection must come first because initView and initData both dereference the injected
        // views.
        x.view().inject(this);

        initView();
        initData();
    }

    public void initView(){
        // Touching either root container takes focus from the text fields and hides the keyboard;
        // returning false lets the touch continue to its normal handling.
        clRoot.setOnTouchListener((v, event) -> {
            clRoot.requestFocus();
            Helper.hideKeyboard(this);
            return false;
        });
        llRoot.setOnTouchListener((v, event) -> {
            llRoot.requestFocus();
            Helper.hideKeyboard(this);
            return false;
        });

        ivBack.setOnClickListener(this);
        llTimeSlot.setOnClickListener(this);
        tvTimeSlot.setOnClickListener(this);
        // The date row and its text open the same picker; the chosen time is formatted with
        // DateUtils.YYYY_MM_DD into tvDate, which isVerify and httpAddClean later read, and the
        // callback's required return value is given as null.
        llDate.setOnClickListener(v -> Helper.showDatePicker(this, getString(R.string.select_date), false, time -> {
            String date = Helper.formatDate(time, DateUtils.YYYY_MM_DD);
            tvDate.setText(date);
            return null;
        }));
        tvDate.setOnClickListener(v -> Helper.showDatePicker(this, getString(R.string.select_date), false, time -> {
            String date = Helper.formatDate(time, DateUtils.YYYY_MM_DD);
            tvDate.setText(date);
            return null;
        }));
        llPicture.setOnClickListener(this);
        tvAgreeOn.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    public void initData(){
        // 显示用户信息
        if(DataConstants.USER_INFO != null){
            edPeople.setText(DataConstants.USER_INFO.getName());
            edPhone.setText(DataConstants.USER_INFO.getMobile());
        }

        // 显示关联店铺和房间号
        if(DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null){
            int apartmentId = DataConstants.USER_HANDLE.getInfo().getApartment_id();
            String storeName = DataConstants.USER_HANDLE.getInfo().getBrand();
            String roomNo = DataConstants.USER_HANDLE.getInfo().getNo();
            tvStore.setText(storeName);
            edRoomNo.setText(roomNo);
            httpRoomPriceList(apartmentId, roomNo);    // 调用接口获取价格
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.llTimeSlot:
            case R.id.tvTimeSlot:
                // Both the row and its text open the time-slot dialog through the platform
                // fragment manager.
                timeSlotPicker().show(getFragmentManager(), "dialog");
                break;
            case R.id.llPicture:
                showUpLoadImgWindows();
                break;
            case R.id.btnNext:
                // The request is sent only when every required field passes; description and photo
                // are optional.
                if (isVerify()){
                    httpAddClean();
                }
                break;
            case R.id.tvAgreeOn:
                Intent intent = new Intent(this, AgreeOnWebviewActivity.class);
                intent.putExtra("url", "https://www.rental.example/mobile/rental?alias=clean");
                startActivity(intent);
                break;
        }
    }

    /**
     * All checks run instead of stopping at the first failure, so for example an empty phone and
     * an unchecked agreement box give two toasts and a false result.
     */
    private boolean isVerify(){
        boolean valid = true;
        if (Helper.isEmpty(edRoomNo)){
            ToastUtil.showLongToast(this,"房间号为空！");
            valid = false;
        }
        if (Helper.isEmpty(edPeople)){
            ToastUtil.showLongToast(this,"联系人为空！");
            valid = false;
        }
        if (Helper.isEmpty(edPhone)){
            ToastUtil.showLongToast(this,"联系人电话为空！");
            valid = false;
        }
        if (Helper.isEmpty(tvDate)){
            ToastUtil.showLongToast(this,"请选择开始日期！");
            valid = false;
        }
        if (selectTimeSlot == null){
            ToastUtil.showLongToast(this,"请选择时间段！");
            valid = false;
        }
        if (!checkBoxIAgree.isChecked()){
            ToastUtil.showLongToast(this,"请阅读并勾选协议！");
            valid = false;
        }
        return valid;
    }

    private void showUpLoadImgWindows(){
        // A new popup is built on each tap, and the screen behind it is dimmed until dismissal.
        uploadImgWindows = new MyPupWindows(this, R.layout.dialog_upload_img);
        params = getWindow().getAttributes();
        params.alpha = 0.7F;
        getWindow().setAttributes(params);

        uploadImgWindows.pop_window_view.findViewById(R.id.linearPicture).setOnClickListener(view -> {
            // With storage permission the gallery opens at once; otherwise an explanation dialog
            // is shown and the request's result is handled in onRequestPermissionsResult with
            // PERMISSION_PICTURE.
            if(CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionStorage)){
                picture();
            }else{
                AppUtils.showExplainDialog(this,2);
                ActivityCompat.requestPermissions(this, CheckPermissionUtils.checkPermissionStorage, PERMISSION_PICTURE);
            }
        });

        uploadImgWindows.pop_window_view.findViewById(R.id.linearCamera).setOnClickListener(view -> {
            // The same pattern for the camera, with the result arriving under PERMISSION_CAMERA.
            if(CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionCamera)){
                camera();
            }else{
                AppUtils.showExplainDialog(this,1);
                ActivityCompat.requestPermissions(this, CheckPermissionUtils.checkPermissionCamera,PERMISSION_CAMERA);
            }
        });

        uploadImgWindows.setOnDismissListener(() -> {
            params = getWindow().getAttributes();
            params.alpha = 1F;
            getWindow().setAttributes(params);
        });

        // The popup sits at the bottom centre of the window, anchored on llTotal.
        uploadImgWindows.showAtLocation(llTotal, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void picture(){
        // ACTION_PICK over external images limited to the image MIME type lets the user choose an
        // existing photo.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RESULT_PICTURE);
    }

    private void camera(){
        Intent intent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        // Inserting empty ContentValues creates a new image row, and EXTRA_OUTPUT makes the camera
        // write into it; the uri is kept in the field so onActivityResult can find the file
        // afterwards.
        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, RESULT_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // This dismisses the explanation dialog shown next to the permission request, then
        // continues with the action whose request code came back; the camera only when granted.
        AppUtils.dissExplainDialog();
        switch (requestCode){
            case PERMISSION_PICTURE:
                picture();
                break;
            case PERMISSION_CAMERA:
                if(CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionCamera)){
                    camera();
                }
                break;
        }

        // The superclass is still given the result after this class has acted on it.
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case RESULT_PICTURE:
                // A null intent means nothing was picked; otherwise uri is replaced by the picked
                // image so the later preview shows it.
                if (data != null){
                    uri = data.getData();
                    String filePathByUri = new FileUtils(getApplicationContext()).getFilePathByUri(uri);
                    httpUploadImg(filePathByUri);
                    Log.i("DANTA", "RESULT_PICTURE:" + filePathByUri);
                }
                break;
            case RESULT_CAMERA:
                // A cancelled capture uploads nothing and removes the empty row camera() made.
                if (resultCode != RESULT_OK){
                    getContentResolver().delete(uri, null, null);
                    break;
                }
                // On success the photo is read back through the uri stored by camera(), turned
                // into a file path and uploaded.
                String filePathByUri = new FileUtils(getApplicationContext()).getFilePathByUri(uri);
                httpUploadImg(filePathByUri);
                Log.i("DANTA", "RESULT_CAMERA:" + filePathByUri);

                break;
            default:
                break;
        }
        // The popup is closed after any activity result, whichever code came back.
        uploadImgWindows.close();
    }

    /**
     * ----------------------------------------------------------
     * 以下为网络请求部分
     * ---------------------------------------------------------
     */
    // 申请保洁
    private void httpAddClean(){
        // The body carries the form values plus a fixed type of 2; apartment_id is added only when
        // the cached handle info exists.
        Map<String,Object> map = new HashMap<>();
        map.put("id", userHandleId);
        map.put("type", 2);
        if(DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null){
            map.put("apartment_id", DataConstants.USER_HANDLE.getInfo().getApartment_id());
        }
        map.put("num", edRoomNo.getText().toString());
        map.put("name", edPeople.getText().toString());
        map.put("mobile", edPhone.getText().toString());
        map.put("content", edDesc.getText().toString());
        if(!Helper.isEmpty(tvDate.getText().toString())){
            // The date gets a midnight time appended, so a picked day is sent as that day followed
            // by 00:00:00.
            map.put("time", tvDate.getText().toString() + " 00:00:00");
        }
        // Reached only after isVerify, so selectTimeSlot is not null here.
        map.put("section", selectTimeSlot.getId());

        map.put("image", imageStr);

        // When not logged in the method returns silently after building the body.
        if(!DataConstants.IS_LOGIN)
            return;
        new XHttpClient(false,true,
                "/api/repair", map, AddShareSpacesReq.class, req -> {
            // Code 0 stores the new order id and moves straight on to fetching its payment entry;
            // any other code shows the server message.
            if(req.getCode() == 0){
                payId = req.getData().getId();
                httpPayList();
            }else{
                ToastUtil.showShortToast(this, req.getMessage());
            }
        })
                .showProgress(this);


    }

    // 获取店铺名称
    private void httpStoreList(){
        // Posts an empty JSON object and sets the store name to the entry whose id equals the
        // cached handle's store_id; if several match, the last one wins.
        JSONObject jsonObject = new JSONObject();
        new XHttpClient(false,
                "/api/house/store", jsonObject.toString(),
                NameDataReq.class, new IHttpResponse<NameDataReq>() {
            @Override
            public void onHttpResponse(NameDataReq req) {
                if(req.getCode() == 0 && req.getData() != null && req.getData().size() != 0){
                    if(DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null){
                        int storeId = DataConstants.USER_HANDLE.getInfo().getStore_id();
                        for (NameReq store : req.getData()){
                            if(store.getId() == storeId){
                                tvStore.setText(store.getName());
                            }
                        }
                    }
                }
            }
        })
                .showProgress(this);

    }

    // 获取单价
    private void httpRoomPriceList(int apartmentId, String roomNo){
        // Nothing is requested when either value is empty by Helper.isEmpty; the room number goes
        // into the query string as given.
        if(Helper.isEmpty(apartmentId) || Helper.isEmpty(roomNo))
            return;
        String url = "?apartment_id=" + apartmentId + "&num=" + roomNo;
        new XHttpClient(false, "/api/incr/clean_price" + url,
                RoomPriceListReq.class, req -> {
            if(req.getCode() == 0){
                selectedRoomPrice = req.getData();
                // The total is set to the same clean fee as the unit price, i.e. one unit.
                tvUnitPrice.setText(selectedRoomPrice.getClean_fee());
                tvTotalAmount.setText(selectedRoomPrice.getClean_fee());
            }else{
                ToastUtil.showShortToastCenter(this, req.getMessage());
            }
        })
                .showProgress(this);
    }

    // 支付
    private void httpPayList(){
        if(!DataConstants.IS_LOGIN)
            return;
        // The payment list is looked up by the order id from httpAddClean.
        String url = "?id=" + payId;
        new XHttpClient(false,
                "/api/incr/pay_list" + url,
                PaymentListReq.class, req -> {
            // Only the first payment is used; its order id and total price go to PayActivity with
            // a from_page of "go_bill", and an empty list leaves the user here without a message.
            if(req.getCode() == 0 && req.getData() != null && req.getData().size() != 0){
                PaymentBean data = req.getData().get(0);
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("id", data.getOrder_id());
                intent.putExtra("amount",data.getTotal_price());
                intent.putExtra("from_page", "go_bill");
                startActivity(intent);
            }
        })
                .showProgress(this);
    }

    // 获取用户与房间的信息
    private void httpUserHandleResult(){
        if(!DataConstants.IS_LOGIN)
            return;
        new XHttpClient(false,
                "/api/user/handle", UserHandleReq.class, req -> {
            // The cached handle is replaced with the response data even when the code is not 0;
            // only a successful response refills the room number and reloads the price.
            DataConstants.USER_HANDLE = req.getData();
            if(req.getCode() == 0
                    && req.getData() != null
                    && req.getData().getInfo() != null){
                edRoomNo.setText(req.getData().getInfo().getNo());
                httpRoomPriceList(req.getData().getInfo().getApartment_id(), req.getData().getInfo().getNo());
            }
        })
                .showProgress(this);
    }

    // 上传图片
    private void httpUploadImg(String path){
        // The progress indicator is hidden in onSuccess, onError and onCancelled, and again in
        // onFinished.
        showProgress(this);

        XHttpClient.uploadFile(path, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideProgress();
                Log.d("HTTP", "upload img->" + result);

                // The response's "data" field is kept as a raw string in imageStr before the
                // parseArray check; the preview swap below only runs if that parse does not throw.
                JSONObject jsonObject = JSONObject.parseObject(result);
                imageStr = jsonObject.getString("data");
                JSONObject.parseArray(imageStr, String.class);

                // The preview shows the local uri, not the uploaded copy, and the add-picture row
                // is hidden in its place.
                ivPicture.setImageURI(uri);
                llPicture.setVisibility(View.GONE);
                ivPicture.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideProgress();
                ToastUtil.showShortToastCenter(getApplicationContext(), "上传失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                hideProgress();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    /**
     * 选择时间段 - 弹框
     */
    BaseDialogFragment timeSlotPicker() {
        // On done the dialog's selected item becomes selectTimeSlot and its text is shown; any
        // exception is printed and leaves the earlier display text unchanged.
        SimplePickerDialog dialog = SimplePickerDialog.newInstance(0, new ActionListener() {

            @Override
            public void onDoneClick(BaseDialogFragment dialog) {
                if (dialog instanceof SimplePickerDialog) {
                    try {
                        selectTimeSlot = ((SimplePickerDialog) dialog).getSelectedItem();
                        tvTimeSlot.setText(selectTimeSlot.getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelClick(BaseDialogFragment dialog) {
            }
        });
        // One item per entry in the cached handle's clean list, using its id and title; without
        // that list the picker opens with no items.
        List<MyPickerItem> myPickerItems = new ArrayList<>();
        if(DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getClean() != null){
            for( TitleReq item : DataConstants.USER_HANDLE.getClean()){
                myPickerItems.add(new MyPickerItem(item.getId(), item.getTitle()));
            }
        }

        dialog.setPickerItems(myPickerItems);

        return dialog;
    }
}
