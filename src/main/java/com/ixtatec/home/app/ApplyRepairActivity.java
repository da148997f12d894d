/*
 * Drives a repair-registration form: it fills shop and contact fields from the shared
 * DataConstants.USER_HANDLE and USER_INFO, lets the user choose a visit slot, a device and a date,
 * attaches up to four photos, and posts it all as one JSON body to /api/repair. Photos flow from a
 * bottom popup through the gallery or camera intent, back through onActivityResult to httpImg,
 * whose upload response appends a server path to upImageList and reveals the next tile.
 * upImageList.size() acts as the shared cursor: it decides which tile shows each image and stops
 * the popup once four are in. initContentView must inject views before initView and initData touch
 * any field.
 */
package com.ixtatec.home.app;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.aitangba.pickdatetime.DatePickDialog;
import com.aitangba.pickdatetime.OnSureListener;
import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.picker.ActionListener;
import com.ixtatec.picker.BaseDialogFragment;
import com.ixtatec.picker.MyPickerItem;
import com.ixtatec.picker.SimplePickerDialog;
import com.ixtatec.request.TitleReq;
import com.ixtatec.request.user.equipment.UserHandleEquipmentReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.CheckPermissionUtils;
import com.ixtatec.utools.FileUtils;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登记维修 界面
 */

@ContentView(R.layout.activity_apply_repair)
public class ApplyRepairActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvGoTime)
    private TextView mTvGoTime;
    @ViewInject(R.id.tvDevice)
    private TextView mTvDevice;
    @ViewInject(R.id.tvStoreName)
    private TextView tvStoreName;
    @ViewInject(R.id.tvNum)
    private TextView mTvNum;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.tvReserveTime)
    private TextView mTvReserveTime;
    @ViewInject(R.id.etContent)
    private EditText mEtContent;
    @ViewInject(R.id.etName)
    private EditText mEtName;
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;

    //选择 到店
    private int section;
    //选择 维修设备
    private int device;
    //是否加急
    private int urgent;

    /**
     * Three visit-slot buttons in layout order; onClick repaints all three on every tap, so only
     * the tapped one carries the selected drawable.
     */
    private LinearLayout[] linearSections;//选择 维修时间

    /**
     * Tile index i holds the i-th uploaded image, so these arrays must stay aligned with the order
     * of upImageList.
     */
    private LinearLayout[] linearUps;//上传 图片图
    /**
     * Per tile, imgUps shows the picked image and imgUpAdds the add icon it replaces.
     */
    private ImageView[] imgUps;
    private ImageView[] imgUpAdds;

    /**
     * Server paths returned by uploads, in upload order; its size is the index of the next empty
     * tile, and the whole list is sent as image on submit.
     */
    private List<String> upImageList = new ArrayList<>();

    /**
     * Request codes for startActivityForResult; onActivityResult tells a gallery result from a
     * camera result by these.
     */
    private final int RESULT_PICTURE = 100;
    private final int RESULT_CAMERA = 101;
    /**
     * Permission request codes; onRequestPermissionsResult branches on them to continue the right
     * flow.
     */
    private final int PERMISSION_PICTURE = 1000;
    private final int PERMISSION_CAMERA = 1001;
    /**
     * Window attributes reused to dim the activity to 0.7 while the upload popup is open and to
     * restore 1 when it is dismissed.
     */
    private WindowManager.LayoutParams params;

    /**
     * Holds only the most recently created popup; onActivityResult closes it if set.
     */
    MyPupWindows uploadImgWindows;
    /**
     * Shared between camera(), onActivityResult and the upload callback: camera() stores the
     * MediaStore row the capture writes to, a gallery pick overwrites it with the chosen item, and
     * httpImg's success shows whatever it holds when the response arrives.
     */
    private Uri uri;//图片 参数


    //view + 数据 初始化
    @Override
    protected void initContentView(Bundle bundle) {
        // Binds the @ViewInject fields and @Event handlers; initView and initData rely on this
        // having run first.
        x.view().inject(this);
        initView();
        initData();
    }


    //View 初始化
    private void initView() {
        // Array order matches index use in onClick: index 0 is linearSection01, and so on.
        linearSections = new LinearLayout[]{findViewById(R.id.linearSection01),
                findViewById(R.id.linearSection02),
                findViewById(R.id.linearSection03)};
        for (int i = 0; i < linearSections.length; i++) {
            linearSections[i].setOnClickListener(this);
        }
        linearUps = new LinearLayout[]{findViewById(R.id.linearUp01),
                findViewById(R.id.linearUp02),
                findViewById(R.id.linearUp03),
                findViewById(R.id.linearUp04)};
        for (int i = 0; i < linearUps.length; i++) {
            linearUps[i].setOnClickListener(this);
        }
        imgUps = new ImageView[]{findViewById(R.id.imgUp01),
                findViewById(R.id.imgUp02),
                findViewById(R.id.imgUp03),
                findViewById(R.id.imgUp04)};
        imgUpAdds = new ImageView[]{findViewById(R.id.imgUpAdd01),
                findViewById(R.id.imgUpAdd02),
                findViewById(R.id.imgUpAdd03),
                findViewById(R.id.imgUpAdd04)};

    }


    //数据 初始化
    private void initData() {
        mTvTopTitle.setText("维修登记");
        mTvRight.setText("提交");
        // Each shop field is set only when its value is non-null, so otherwise the layout's own
        // text stays.
        if (DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null) {
            if (DataConstants.USER_HANDLE.getInfo().getBrand() != null) {
                tvStoreName.setText(DataConstants.USER_HANDLE.getInfo().getBrand());
            }
            if (DataConstants.USER_HANDLE.getInfo().getNum() != null) {
                mTvNum.setText(DataConstants.USER_HANDLE.getInfo().getNum());
            }
            if (DataConstants.USER_HANDLE.getInfo().getAddress() != null) {
                mTvAddress.setText(DataConstants.USER_HANDLE.getInfo().getAddress());
            }

        }
        // Contact fields are prefilled but stay editable; http() sends whatever text the user
        // leaves in them.
        if (DataConstants.USER_INFO != null) {
            mEtName.setText(DataConstants.USER_INFO.getName());
            mEtPhone.setText(DataConstants.USER_INFO.getMobile());
        }
    }


    //http 请求
    private void http() {
        // Values are read as they stand when Submit is tapped; an unpicked section or device goes
        // as the field's default 0, and blank text as an empty string after trim.
        JSONObject json = new JSONObject();
        json.put("id", DataConstants.USER_HANDLE.getInfo().getId());//商店id
        json.put("type", 1);//维修登记
        json.put("name", mEtName.getText().toString().trim());
        json.put("mobile", mEtPhone.getText().toString().trim());
        json.put("time", mTvReserveTime.getText().toString().trim());
        json.put("section", section);
        json.put("tag_id", device);
        json.put("content", mEtContent.getText().toString().trim());
        // fastjson writes the list as a JSON array of path strings in upload order.
        json.put("image", upImageList);
        // Server code 0 means success: the message is toasted and the screen closes; any other
        // code only toasts the message and leaves the form filled for another try.
        new XHttpClient(true, "/api/repair", json.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest request) {
                if (request.getCode() == 0) {
                    ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());
                    finish();
                } else {
                    ToastUtil.showShortToastCenter(getApplicationContext(), request.getMessage());
                }
            }
        }).showProgress(this);
    }


    //上传 图片 http
    private void httpImg(String path) {
        XHttpClient.uploadFile(path, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response's data field is parsed as a string array and only its first element
                // is kept as this image's server path.
                JSONObject json = JSONObject.parseObject(result);
                List<String> strings = JSONObject.parseArray(json.getString("data"), String.class);
                // After the add, size minus one is this image's tile: with two earlier uploads the
                // size becomes 3, so tile index 2 swaps its add icon for the image and tile index
                // 3 is revealed.
                upImageList.add(strings.get(0));
                imgUpAdds[upImageList.size() - 1].setVisibility(View.GONE);
                imgUps[upImageList.size() - 1].setVisibility(View.VISIBLE);
                // The preview uses the local uri, not the server path, so it shows the uri field's
                // value at the moment the response lands.
                imgUps[upImageList.size() - 1].setImageURI(uri);
                // 显示下一个上传位置（最后一张时没有下一个）
                if (upImageList.size() < linearUps.length) {
                    linearUps[upImageList.size()].setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed upload leaves upImageList and the tiles as they were, so the same tile
                // can be tapped again.
                ToastUtil.showShortToastCenter(getApplicationContext(), "上传失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 到店 时间 和 预约 维修时间
     *
     * @param textView
     */
    private void showDatePickDialog(final TextView textView, int... types) {
        // The picker range runs from the current moment (curDate and startDate are both "now") to
        // six years later.
        Calendar curDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 6);
        // types is passed through to the picker unchanged; the only caller shown passes 1, 2, 4.
        new DatePickDialog.Builder()
                .setTypes(types)
                .setCurrentDate(curDate.getTime())
                .setStartDate(startDate.getTime())
                .setEndDate(endDate.getTime())
                .setOnSureListener(new OnSureListener() {
                    @Override
                    public void onSure(Date date) {
                        // Only year, month and day are kept, in yyyy-MM-dd form, whatever parts
                        // the picker showed; http() sends this text as time.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dateText = simpleDateFormat.format(date);
                        textView.setText(dateText);
                    }
                }).show(this);
    }


    /**
     * 选择到店 时间
     *
     * @return
     */
    BaseDialogFragment sectionPicker() {
        // The chosen id goes into section, the same field the slot buttons in onClick set, so
        // whichever choice was made last is what gets sent.
        SimplePickerDialog dialog = SimplePickerDialog.newInstance(0, new ActionListener() {
            @Override
            public void onDoneClick(BaseDialogFragment dialog) {
                if (dialog instanceof SimplePickerDialog) {
                    // Any exception while reading the selection is printed and leaves section and
                    // the label as they were.
                    try {
                        section = ((SimplePickerDialog) dialog).getSelectedItem().getId();
                        mTvGoTime.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelClick(BaseDialogFragment dialog) {

            }
        });
        //创建集合
        List<MyPickerItem> items = new ArrayList<>();
        // Items are rebuilt from USER_HANDLE.getSection() on every call, in list order, keeping
        // each entry's id so onDoneClick can store it.
        for (TitleReq req : DataConstants.USER_HANDLE.getSection()) {
            items.add(new MyPickerItem(req.getId(), req.getTitle()));
        }
        dialog.setPickerItems(items);
        return dialog;
    }


    /**
     * 选择设备地址
     *
     * @return
     */
    BaseDialogFragment devicePicker() {
        SimplePickerDialog dialog = SimplePickerDialog.newInstance(0, new ActionListener() {
            @Override
            public void onDoneClick(BaseDialogFragment dialog) {
                if (dialog instanceof SimplePickerDialog) {
                    try {
                        // The stored id is the equipment's tag_id, which http() sends under
                        // tag_id.
                        device = ((SimplePickerDialog) dialog).getSelectedItem().getId();
                        mTvDevice.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelClick(BaseDialogFragment dialog) {

            }
        });
        //创建集合
        List<MyPickerItem> items = new ArrayList<MyPickerItem>();
        // Each equipment entry becomes an item with its tag_id as id and its name as the shown
        // text.
        for (UserHandleEquipmentReq req : DataConstants.USER_HANDLE.getEquipment()) {
            items.add(new MyPickerItem(req.getTag_id(), req.getName()));
        }
        dialog.setPickerItems(items);
        return dialog;
    }


    /**
     * 图片上传 窗口
     */
    private void showUpLoadImgWindows() {
        // Once all four tiles are filled, no tile opens the popup.
        if (upImageList.size() >= linearUps.length) {
            return;
        }
        // A new popup is created on every call; the field keeps only this latest one.
        uploadImgWindows = new MyPupWindows(this, R.layout.dialog_upload_img);
        uploadImgWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // This dimming is undone only by the dismiss listener registered below.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        LinearLayout linearPicture = uploadImgWindows.pop_window_view.findViewById(R.id.linearPicture);
        // The popup is dismissed before the permission check, so the dismiss listener restores
        // full brightness even if the user then denies.
        linearPicture.setOnClickListener(v -> {
            uploadImgWindows.dismiss();
            try {
                // With storage access the gallery opens at once; otherwise an explanation dialog
                // is shown and the request goes out, and onRequestPermissionsResult picks the flow
                // up from there.
                if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionStorage)) {
                    picture();
                } else {
                    AppUtils.showExplainDialog(this, 2);
                    ActivityCompat.requestPermissions(this, CheckPermissionUtils.checkPermissionStorage, PERMISSION_PICTURE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        LinearLayout linearCamera = uploadImgWindows.pop_window_view.findViewById(R.id.linearCamera);
        linearCamera.setOnClickListener(v -> {
            uploadImgWindows.dismiss();
            try {
                // Same pattern as the gallery branch, but with the camera permission set and
                // PERMISSION_CAMERA as the request code.
                if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionCamera)) {
                    camera();
                } else {
                    AppUtils.showExplainDialog(this, 1);
                    ActivityCompat.requestPermissions(this, CheckPermissionUtils.checkPermissionCamera, PERMISSION_CAMERA);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        uploadImgWindows.setOnDismissListener(() -> {
            params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().setAttributes(params);
        });

    }


    /**
     * 打开系统相册
     */
    private void picture() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RESULT_PICTURE);
    }

    /**
     * 打开相机
     */
    private void camera() {
        // An empty MediaStore row is inserted first and its uri passed as EXTRA_OUTPUT, so the
        // photo is written there; the uri field is how onActivityResult finds it again.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        ContentValues values = new ContentValues();
        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); //将拍取的照片保存到指定URI
        startActivityForResult(intent, RESULT_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This closes the explanation dialog shown before the permission request, then opens
        // gallery or camera according to the request code. The gallery needs no permission, but
        // the camera opens only if it was granted.
        AppUtils.dissExplainDialog();
        switch (requestCode) {
            case PERMISSION_PICTURE:
                picture();
                break;
            case PERMISSION_CAMERA:
                if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionCamera)) {
                    camera();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Gallery results are handled whenever data is non-null, whatever the resultCode; the uri
        // from the intent replaces the field before the upload starts.
        if (requestCode == RESULT_PICTURE) {
            if (data != null) {
                uri = data.getData();
                // The content uri is turned into a path string, which is what uploadFile takes.
                String path = new FileUtils(getApplicationContext()).getFilePathByUri(uri);
                httpImg(path);
                Log.i("DANTA", "RESULT_PICTURE:" + path);
            }
        } else if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK && uri != null) {
            // A camera success uses the uri saved by camera() rather than anything in data.
            String path = new FileUtils(getApplicationContext()).getFilePathByUri(uri);
            httpImg(path);
            Log.i("DANTA", "RESULT_CAMERA:" + path);
        } else if (requestCode == RESULT_CAMERA && uri != null) {
            // A cancelled capture leaves the empty row camera() made; it is removed.
            getContentResolver().delete(uri, null, null);
        }
        // Runs after every result; the popup was already dismissed when the user picked an option.
        if (uploadImgWindows != null) {
            uploadImgWindows.close();
        }

    }

    //选择 维修时间 和 上传图片
    @Override
    public void onClick(View v) {
        // The slot buttons set section to the fixed codes 3, 1 and 2 for the first, second and
        // third button and repaint all three backgrounds.
        switch (v.getId()) {
            case R.id.linearSection01:
                section = 3;
                linearSections[0].setBackgroundResource(R.drawable.linear_urgent_left);
                linearSections[1].setBackgroundResource(R.drawable.linear_urgent_mid_no);
                linearSections[2].setBackgroundResource(R.drawable.linear_urgent_right_no);
                break;
            case R.id.linearSection02:
                section = 1;
                linearSections[0].setBackgroundResource(R.drawable.linear_urgent_left_no);
                linearSections[1].setBackgroundResource(R.drawable.linear_urgent_mid);
                linearSections[2].setBackgroundResource(R.drawable.linear_urgent_right_no);
                break;
            case R.id.linearSection03:
                section = 2;
                linearSections[0].setBackgroundResource(R.drawable.linear_urgent_left_no);
                linearSections[1].setBackgroundResource(R.drawable.linear_urgent_mid_no);
                linearSections[2].setBackgroundResource(R.drawable.linear_urgent_right);
                break;
            // All four tiles open the same popup; which tile receives the image is decided by
            // upImageList.size(), not by the tile that was tapped.
            case R.id.linearUp01:
                showUpLoadImgWindows();//上传图片
                break;
            case R.id.linearUp02:
                showUpLoadImgWindows();//上传图片
                break;
            case R.id.linearUp03:
                showUpLoadImgWindows();//上传图片
                break;
            case R.id.linearUp04:
                showUpLoadImgWindows();//上传图片
                break;
        }

    }

    //点击事件
    @Event({R.id.linearDevice, R.id.linearGoTime, R.id.linearReserveTime, R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        // Wired by @Event through the xUtils injection; linearRight is the Submit label set in
        // initData and calls http() straight away.
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearDevice:
                // Each tap builds a fresh picker from the current USER_HANDLE lists and shows it
                // under the tag dialog.
                devicePicker().show(getFragmentManager(), "dialog");
                break;
            case R.id.linearGoTime:
                sectionPicker().show(getFragmentManager(), "dialog");
                break;
            case R.id.linearReserveTime:
                // The date picker writes into mTvReserveTime, whose text http() sends as time.
                showDatePickDialog(mTvReserveTime, 1, 2, 4);
                break;
            case R.id.linearRight:
                http();
                break;
        }
    }

}
