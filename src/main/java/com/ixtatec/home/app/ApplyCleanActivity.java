/*
 * Runs a cleaning request form. It fills the room number, address, name and phone from the session
 * data in DataConstants, then lets the user pick a date and a section, attach up to four photos
 * and submit. Each photo comes from the gallery or the camera through a bottom popup and is
 * uploaded at once. The string the server returns is appended to upImageList, whose size decides
 * which of the four slots shows the next preview, so slots fill strictly in order. On submit, the
 * fields, the section id and the image strings go as one JSON body to /api/repair with type 2, and
 * a zero code closes the screen.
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
import android.widget.PopupWindow;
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
 * The layout is applied by xUtils when inject runs in initContentView, not by a setContentView
 * call here.
 */
@ContentView(R.layout.activity_apply_clean)
public class ApplyCleanActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvNum)
    private TextView mTvNum;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.etName)
    private EditText mEtName;
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(R.id.tvReserveTime)
    private TextView mTvReserveTime;
    @ViewInject(R.id.tvGoTime)
    private TextView mTvGoTime;
    @ViewInject(R.id.etContent)
    private EditText mEtContent;

   /**
    * A new popup is made on each slot tap; onActivityResult closes whichever one is current.
    */
   MyPupWindows uploadImgWindows;
    /**
     * Window attributes reused to dim the screen to 0.7 while the popup is open and to restore 1
     * on dismiss.
     */
    private WindowManager.LayoutParams params;
    /**
     * Request codes for startActivityForResult that onActivityResult branches on, kept apart from
     * the permission request codes below.
     */
    private static final int RESULT_PICTURE = 100; //从相册选图片
    private static final int RESULT_CAMERA = 101; //拍照结果
    private final int PERMISSION_PICTURE = 1000; //相册权限
    private final int PERMISSION_CAMERA = 1001; //相机权限
    /**
     * Shared between steps: camera() stores its new MediaStore row here, a gallery result
     * overwrites it, and the upload callback previews whatever it holds when the response arrives.
     */
    private Uri uri;
    /**
     * Its size is the index of the next free slot, e.g. size 2 means slots 0 and 1 are filled and
     * slot 2 is next.
     */
    private List<String> upImageList = new ArrayList<>();//上传图片部分
    /**
     * Parallel arrays of four: index i holds slot i's preview, its add icon and its clickable
     * container.
     */
    private ImageView[] imgUps;
    private ImageView[] imgUpAdds;
    private LinearLayout[] linearUps;
    /**
     * Sent as it stands, so it stays 0 until the section picker's done button sets it.
     */
    private int section; //所属区间

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        // Injection must run first: it fills the @ViewInject fields that initData writes to and
        // binds getEvent to its views.
        x.view().inject(this);
        initView();
        initData();

    }

    private void initView() {
        LinearLayout linearUp01 = findViewById(R.id.linearUp01);
        LinearLayout linearUp02 = findViewById(R.id.linearUp02);
        LinearLayout linearUp03 = findViewById(R.id.linearUp03);
        LinearLayout linearUp04 = findViewById(R.id.linearUp04);
        linearUps = new LinearLayout[]{linearUp01, linearUp02, linearUp03, linearUp04};

        ImageView imgUp01 = findViewById(R.id.imgUp01);
        ImageView imgUp02 = findViewById(R.id.imgUp02);
        ImageView imgUp03 = findViewById(R.id.imgUp03);
        ImageView imgUp04 = findViewById(R.id.imgUp04);
        imgUps = new ImageView[]{imgUp01, imgUp02, imgUp03, imgUp04};

        ImageView imgUpAdd01 = findViewById(R.id.imgUpAdd01);
        ImageView imgUpAdd02 = findViewById(R.id.imgUpAdd02);
        ImageView imgUpAdd03 = findViewById(R.id.imgUpAdd03);
        ImageView imgUpAdd04 = findViewById(R.id.imgUpAdd04);
        imgUpAdds = new ImageView[]{imgUpAdd01, imgUpAdd02, imgUpAdd03, imgUpAdd04};

        // Only the containers take clicks; onClick then decides whether a slot may open the popup.
        for (int i = 0; i < linearUps.length; i++) {
            linearUps[i].setOnClickListener(this);
        }
    }

    private void initData() {
        mTvTopTitle.setText("保洁申请");
        mTvRight.setText("提交");
        // Each level of the session data is checked for null, so a missing handle, info, number or
        // address leaves that field as the layout has it.
        if (DataConstants.USER_HANDLE != null && DataConstants.USER_HANDLE.getInfo() != null) {
            if (DataConstants.USER_HANDLE.getInfo().getNum() != null) {
                mTvNum.setText(DataConstants.USER_HANDLE.getInfo().getNum());
            }
            if (DataConstants.USER_HANDLE.getInfo().getAddress() != null) {
                mTvAddress.setText(DataConstants.USER_HANDLE.getInfo().getAddress());
            }
        }
        // Name and phone come from the user info and stay editable before submit.
        if (DataConstants.USER_INFO != null) {
            mEtName.setText(DataConstants.USER_INFO.getName());
            mEtPhone.setText(DataConstants.USER_INFO.getMobile());
        }
    }

    /**
     * 保修申请接口
     */
    private void http() {
        // Builds the body from the form as it is now; it expects DataConstants.USER_HANDLE and its
        // info to be set, since the room id is read here without a check.
        JSONObject params = new JSONObject();
        params.put("id", DataConstants.USER_HANDLE.getInfo().getId());//房间ID
        params.put("type", 2);//保修类型
        params.put("name", mEtName.getText().toString().trim());//联系人姓名
        params.put("mobile", mEtPhone.getText().toString().trim());//联系电话
        params.put("time", mTvReserveTime.getText().toString().trim());//预约时间 YYYY-MM-DD
        params.put("section", section);//所属保修区间
        params.put("content", mEtContent.getText().toString().trim());//问题描述
        // Holds the images uploaded so far, in the order their uploads succeeded.
        params.put("image", upImageList);//图片

        XHttpClient xHttpClient = new XHttpClient(true, "/api/repair", params.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest httpResponse) {
                // Code 0 counts as success and closes the screen; any other code shows the server
                // message and keeps the form so it can be sent again.
                if (httpResponse.getCode() == 0) {
                    ToastUtil.showShortToastCenter(getApplicationContext(), httpResponse.getMessage());
                    finish();
                } else {
                    ToastUtil.showShortToastCenter(getApplicationContext(), httpResponse.getMessage());
                }
            }
        });
        xHttpClient.showProgress(ApplyCleanActivity.this);
    }

    /**
     * 上传图片的接口
     */
    private void httpImg(String path) {


        XHttpClient.uploadFile(path, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Reads the data field as a JSON array of strings and keeps only its first
                // element.
                JSONObject jsonObject = JSONObject.parseObject(result);
                List<String> list = JSONObject.parseArray(jsonObject.getString("data"), String.class);
                upImageList.add(list.get(0));
                // The index is the size minus one after the add, e.g. the third success gives
                // index 2, so that slot's add icon hides and its preview shows.
                imgUpAdds[upImageList.size() - 1].setVisibility(View.GONE);
                imgUps[upImageList.size() - 1].setVisibility(View.VISIBLE);
                imgUps[upImageList.size() - 1].setImageURI(uri);
                //显示下一个上传位
                if (upImageList.size() < linearUps.length) {
                    // Reveals the following slot; after the fourth success the size equals the
                    // array length and nothing more is shown.
                    linearUps[upImageList.size()].setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed upload leaves upImageList unchanged, so the same slot stays next.
                ToastUtil.showShortToastCenter(getApplicationContext(), "上传失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 选择所属区间
     */
    BaseDialogFragment sectionPicker() {
        ActionListener listener = new ActionListener() {

            @Override
            public void onDoneClick(BaseDialogFragment fragment) {
                if (fragment instanceof SimplePickerDialog) {
                    // The item's id is kept for the request while its text is shown in mTvGoTime.
                    section = ((SimplePickerDialog) fragment).getSelectedItem().getId();
                    mTvGoTime.setText(((SimplePickerDialog) fragment).getSelectedItem().getText());
                }
            }

            @Override
            public void onCancelClick(BaseDialogFragment fragment) {
            }
        };
        SimplePickerDialog dialog = SimplePickerDialog.newInstance(0, listener);

        List<MyPickerItem> items = new ArrayList<>();

        // Picker items mirror the session's section list, keeping each id with its title.
        for (TitleReq titleReq : DataConstants.USER_HANDLE.getSection()) {
            items.add(new MyPickerItem(titleReq.getId(), titleReq.getTitle()));
        }

        dialog.setPickerItems(items);
        return dialog;
    }

    /**
     * 日期选择器
     */
    private void showDatePickDialog(final TextView tvTime, int... types) {
        // Today is both the initial selection and the earliest allowed date; the latest is six
        // years on.
        Calendar calendar = Calendar.getInstance();
        final Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        endCal.add(Calendar.YEAR, 6);

        // 通过构造器设置
        new DatePickDialog.Builder().setTypes(types).setCurrentDate(calendar.getTime()).setStartDate(startCal.getTime()).setEndDate(endCal.getTime())
                .setOnSureListener(new OnSureListener() {
                    @Override
                    public void onSure(Date date) {
                        // Formatted as yyyy-MM-dd, the text http() later sends as time.
                        SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd");
                        String returnDate = sm.format(date);
                        tvTime.setText(returnDate);
                    }
                }).show(this);
    }


    /**
     * 弹出UpLoadImgPopWindow操作栏
     */
    private void showUpLoadImgWindows() {
        uploadImgWindows = new MyPupWindows(this, R.layout.dialog_upload_img);
        // Anchored at the bottom center of the window, using linearBottom as the parent view.
        uploadImgWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //设置透明度
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        //相册
        LinearLayout linearPicture = uploadImgWindows.pop_window_view.findViewById(R.id.linearPicture);
        linearPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With storage access granted the gallery opens at once; otherwise an explanation
                // dialog is shown, the permission is requested, and onRequestPermissionsResult
                // carries on.
                if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionStorage)) {
                    picture();
                } else {

                    AppUtils.showExplainDialog(ApplyCleanActivity.this, 2);
                    ActivityCompat.requestPermissions(ApplyCleanActivity.this, CheckPermissionUtils.checkPermissionStorage, PERMISSION_PICTURE);
                }
            }
        });

        //拍照
        LinearLayout linearCamera = uploadImgWindows.pop_window_view.findViewById(R.id.linearCamera);
        linearCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for the camera, with its own request code so the result handler opens
                // the right action.
                if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionCamera)) {
                    camera();
                } else {
                    AppUtils.showExplainDialog(ApplyCleanActivity.this, 1);
                    ActivityCompat.requestPermissions(ApplyCleanActivity.this, CheckPermissionUtils.checkPermissionCamera, PERMISSION_CAMERA);
                }
            }
        });

        // Dismissing the popup by any means restores full opacity.
        uploadImgWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    private void picture() {
        // Picks from external images; the chosen item's uri comes back in the result data under
        // RESULT_PICTURE.
        Intent intentPicture = new Intent(Intent.ACTION_PICK, null);
        intentPicture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentPicture, RESULT_PICTURE); // 设置结果返回

    }

    private void camera() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        // An empty row is inserted first so the camera app writes its photo to that uri, which
        // onActivityResult then reads back from the field.
        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intentCamera, RESULT_CAMERA); // 设置结果返回
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The explanation dialog shown before the permission request is dismissed first. Then the
        // action matching the request code is started. The picker needs no permission, but the
        // camera opens only if it was granted.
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
            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_PICTURE) {
            // A gallery result is handled whenever data is present; its uri replaces the field
            // before the upload, so the preview matches the picked image.
            if (data != null) {
                uri = data.getData();
                //上传图片
                String picturePath = new FileUtils(getApplicationContext()).getFilePathByUri(uri);
                httpImg(picturePath);
                Log.i("DANTA", "RESULT_PICTURE:" + picturePath);
            }
        } else if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK && uri != null) {

            //上传图片
            String cameraPath = new FileUtils(getApplicationContext()).getFilePathByUri(uri);
            httpImg(cameraPath);
            Log.i("DANTA", "RESULT_CAMERA:" + cameraPath);
        } else if (requestCode == RESULT_CAMERA && uri != null) {
            // A cancelled capture leaves the empty row camera() made; it is removed.
            getContentResolver().delete(uri, null, null);
        }
        // The popup is closed after every result, whether picked, captured or cancelled.
        if (uploadImgWindows != null) {
            uploadImgWindows.close();
        }
    }

    @Override
    public void onClick(View v) {
        // All four slots open the same popup. The slot that receives the image depends only on how
        // many uploads have succeeded, so once all four are filled no slot opens it.
        if (upImageList.size() >= linearUps.length) {
            return;
        }
        switch (v.getId()) {
            case R.id.linearUp01:
                showUpLoadImgWindows();
                break;
            case R.id.linearUp02:
                showUpLoadImgWindows();
                break;
            case R.id.linearUp03:
                showUpLoadImgWindows();
                break;
            case R.id.linearUp04:
                showUpLoadImgWindows();
                break;
        }
    }

    /**
     * xUtils binds these four views to this method during inject.
     */
    @Event(value = {R.id.linearBack,
            R.id.linearGoTime,
            R.id.linearReserveTime,
            R.id.linearRight,})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearGoTime:

                // A fresh picker is built on each tap, so it reflects the section list as it is at
                // that moment.
                sectionPicker().show(getFragmentManager(), "dialog");
                break;
            case R.id.linearReserveTime:
                // Writes the chosen date into the reservation field that http() sends.
                showDatePickDialog(mTvReserveTime, 1, 2, 4);
                break;
            case R.id.linearRight:
                // Submits the form as it stands, with the images uploaded so far.
                http();
                break;
        }
    }


}
