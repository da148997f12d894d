/*
 * Shows a form that submits a record with name, mobile, content and up to four uploaded images,
 * and fills the store brand, number and address from DataConstants.USER_HANDLE and the name and
 * mobile from DataConstants.USER_INFO. Tapping an image slot opens a popup that leads, after a
 * permission check, to the gallery picker or the camera through startActivityForResult.
 * onActivityResult turns the returned URI into a file path and calls httpImg, which uploads it,
 * appends the server's string to upImageList, shows the preview in the next slot and reveals the
 * slot after it. The uri field is shared: the camera or picker sets it and the upload callback
 * reads it for the preview. The submit button posts every field, plus upImageList, to /api/repair
 * and finishes on code 0.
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

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.HttpRequest;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.CheckPermissionUtils;
import com.ixtatec.utools.FileUtils;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is bound by xUtils; the view fields below are filled only when initContentView runs
 * the injection.
 */
@ContentView(value = R.layout.activity_apply_complaint)
public class ApplyComplaintActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(value = R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(value = R.id.etName)
    private EditText mEtName;
    @ViewInject(value = R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(value = R.id.tvNum)
    private TextView mTvNum;
    @ViewInject(value = R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(value = R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(value = R.id.tvStoreName)
    private TextView tvStoreName;
    @ViewInject(value = R.id.etContent)
    private EditText mEtContent;

    /**
     * The three arrays run in parallel: index i, from 0 to 3, is one slot's tappable container,
     * its preview image and its add icon.
     */
    private LinearLayout[] linearUps;
    private ImageView[] imgUps;
    private ImageView[] imgUpAdds;

    /**
     * Only picks the title; any value other than TYPE_TOUSU, including a missing extra, gets the
     * second title.
     */
    private int type;

    /**
     * Holds the strings returned by each successful upload, in order. Its size is the index of the
     * next slot to fill, and the whole list is sent as "image" on submit.
     */
    private List<String> upImageList = new ArrayList<>();

    /**
     * The RESULT_ codes tag startActivityForResult calls and the PERMISSION_ codes tag permission
     * requests; the callbacks below switch on them.
     */
    private static final int RESULT_PICTURE = 100;
    private static final int RESULT_CAMERA = 101;
    private final int PERMISSION_PICTURE = 1000;
    private final int PERMISSION_CAMERA = 1001;

    /**
     * camera() sets this to a fresh MediaStore row and a picker result overwrites it with the
     * picked item, so it must still name the uploaded image when httpImg's success callback
     * previews it.
     */
    private Uri uri;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Must run first: it fills the @ViewInject fields that initData uses and binds the @Event
        // handler.
        x.view().inject(this);
        type = getIntent().getIntExtra("type", ApplyComplaintListActivity.TYPE_JIANYI);

        initView();
        initData();
    }

    private void initView() {
        linearUps = new LinearLayout[]{
                findViewById(R.id.linearUp01),
                findViewById(R.id.linearUp02),
                findViewById(R.id.linearUp03),
                findViewById(R.id.linearUp04)
        };
        imgUps = new ImageView[]{
                findViewById(R.id.imgUp01),
                findViewById(R.id.imgUp02),
                findViewById(R.id.imgUp03),
                findViewById(R.id.imgUp04)
        };
        imgUpAdds = new ImageView[]{
                findViewById(R.id.imgUpAdd01),
                findViewById(R.id.imgUpAdd02),
                findViewById(R.id.imgUpAdd03),
                findViewById(R.id.imgUpAdd04)
        };
        // Only the containers listen; which slot gets filled is decided in httpImg, not here.
        for (int i = 0; i < linearUps.length; i++) {
            linearUps[i].setOnClickListener(this);
        }
    }

    private void initData() {
        if(type==ApplyComplaintListActivity.TYPE_TOUSU){
            mTvTopTitle.setText("投诉登记");
        }else{
            mTvTopTitle.setText("建议登记");
        }
        mTvRight.setText("提交");

        // Each field is set only when present, so any missing value leaves the layout's text in
        // place.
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

        if (DataConstants.USER_INFO != null) {
            mEtName.setText(DataConstants.USER_INFO.getName());
            mEtPhone.setText(DataConstants.USER_INFO.getMobile());
        }

    }

    /**
     * Bound by the xUtils injection rather than by setOnClickListener.
     */
    @Event({R.id.linearBack, R.id.linearRight})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.linearRight:
                http();
                break;
        }
    }

    private void http() {
        JSONObject json = new JSONObject();
        // The record id comes from the handle info, and type is the constant 3 for every
        // submission.
        json.put("id", DataConstants.USER_HANDLE.getInfo().getId());
        json.put("type", 3);
        json.put("name", mEtName.getText().toString().trim());
        json.put("mobile", mEtPhone.getText().toString().trim());
        json.put("content", mEtContent.getText().toString().trim());
        // Goes out as a JSON array; it is empty when nothing was uploaded.
        json.put("image", upImageList);
        // On code 0 the server message is shown and the form closes; on any other code only the
        // message is shown, so the entered text stays for another attempt.
        new XHttpClient(true, "/api/repair", json.toString(), HttpRequest.class, new IHttpResponse<HttpRequest>() {
            @Override
            public void onHttpResponse(HttpRequest req) {
                if(req.getCode()==0){
                    ToastUtil.showShortToastCenter(getApplicationContext(),req.getMessage());
                    finish();
                }else{
                    ToastUtil.showShortToastCenter(getApplicationContext(),req.getMessage());
                }
            }
        }).showProgress(this);
    }

    /**
     * The url argument is the local file path produced in onActivityResult. On success the
     * response's "data" field is parsed as a string array and its first element is kept. Example:
     * with one image already stored, the second upload makes the size 2, so index 1 gets the
     * preview and slot index 2 becomes visible.
     */
    private void httpImg(String url) {
        XHttpClient.uploadFile(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSONObject.parseObject(result);
                List<String> list = JSONObject.parseArray(json.getString("data"), String.class);
                upImageList.add(list.get(0));
                imgUpAdds[upImageList.size() - 1].setVisibility(View.GONE);
                imgUps[upImageList.size() - 1].setVisibility(View.VISIBLE);
                imgUps[upImageList.size() - 1].setImageURI(uri);

                // reveal the next upload slot, if there is one left
                if (upImageList.size() < linearUps.length) {
                    linearUps[upImageList.size()].setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Nothing is added on failure, so the same slot stays the next one to fill.
                ToastUtil.showShortToastCenter(getApplicationContext(), "上传失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * All four slots open the same chooser. The slot that gets filled depends on upImageList's
     * size, not on which slot was tapped, so once all four are filled no slot opens it.
     */
    @Override
    public void onClick(View view) {
        if (upImageList.size() >= linearUps.length) {
            return;
        }
        switch (view.getId()) {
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

    MyPupWindows uploadImgWindows;
    private WindowManager.LayoutParams params;

    /**
     * A new popup is built on each call and anchored at the bottom centre of linearBottom. The
     * window is dimmed to alpha 0.7 while it shows, and the field keeps the popup so
     * onActivityResult can close it.
     */
    private void showUpLoadImgWindows() {
        uploadImgWindows = new MyPupWindows(ApplyComplaintActivity.this, R.layout.dialog_upload_img);
        View rootView = findViewById(R.id.linearBottom);
        uploadImgWindows.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        LinearLayout mLinearPicture = uploadImgWindows.pop_window_view.findViewById(R.id.linearPicture);
        mLinearPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission an explain dialog is shown and the request goes out;
                // onRequestPermissionsResult then opens the picker whatever the outcome.
                if (CheckPermissionUtils.checkPermission(getApplicationContext(),
                        CheckPermissionUtils.checkPermissionStorage)) {
                    picture();
                } else {
                    AppUtils.showExplainDialog(ApplyComplaintActivity.this, 2);
                    ActivityCompat.requestPermissions(ApplyComplaintActivity.this,
                            CheckPermissionUtils.checkPermissionStorage, PERMISSION_PICTURE);
                }
            }
        });

        LinearLayout mLinearCamera = uploadImgWindows.pop_window_view.findViewById(R.id.linearCamera);
        mLinearCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the camera, with a different explain dialog argument and
                // request code.
                if (CheckPermissionUtils.checkPermission(getApplicationContext(),
                        CheckPermissionUtils.checkPermissionCamera)) {
                    camera();
                } else {
                    AppUtils.showExplainDialog(ApplyComplaintActivity.this, 1);
                    ActivityCompat.requestPermissions(ApplyComplaintActivity.this,
                            CheckPermissionUtils.checkPermissionCamera, PERMISSION_CAMERA);
                }
            }
        });

        // Undoes the dimming however the popup is closed.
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
        // Picks from the shared external image collection; the chosen item's URI comes back as the
        // result data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RESULT_PICTURE);
    }

    private void camera() {
        // An empty row is inserted into the image collection first so the camera writes the photo
        // to that URI. onActivityResult uses uri only when it is non-null and deletes the row if
        // the capture did not return RESULT_OK.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues contentValues = new ContentValues();
        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, RESULT_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // After the request, this proceeds to the picker or the camera matching the request code.
        // The picker needs no permission, but the camera opens only if it was granted.
        AppUtils.dissExplainDialog();
        switch (requestCode) {
            case PERMISSION_PICTURE:
                picture();
                break;
            case PERMISSION_CAMERA:
                if (CheckPermissionUtils.checkPermission(getApplicationContext(),
                        CheckPermissionUtils.checkPermissionCamera)) {
                    camera();
                }
                break;
        }
        // Forwarded after the local handling so the base class still sees the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch looks only at whether data is present; the picked URI replaces uri so the
        // upload callback previews the picked image.
        if (requestCode == RESULT_PICTURE) {
            if (data != null) {
                FileUtils fileUtils = new FileUtils(getApplicationContext());
                uri = data.getData();
                // The content URI is resolved to a file path because the upload takes a path.
                String path = fileUtils.getFilePathByUri(uri);
                httpImg(path);
                Log.i("DANTA", "RESULT_PICTURE:" + path);
            }
        } else if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK && uri != null) {
            FileUtils fileUtils = new FileUtils(getApplicationContext());
            String path = fileUtils.getFilePathByUri(uri);
            httpImg(path);
            Log.i("DANTA", "RESULT_CAMERA:" + path);
        } else if (requestCode == RESULT_CAMERA && uri != null) {
            // A cancelled capture leaves the empty row camera() made; it is removed.
            getContentResolver().delete(uri, null, null);
        }

        // The chooser closes after any result; the field is null until a slot has been tapped
        // once.
        if (uploadImgWindows != null) {
            uploadImgWindows.close();
        }
    }

}
