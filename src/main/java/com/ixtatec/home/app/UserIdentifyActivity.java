/*
 * Collects real-name identity data and posts it to "/api/user/identity": the name, a document
 * type, the document number and up to two document photos. initData pre-fills fields from the
 * cached DataConstants.USER_INFO, and the picker sets identityType. Tapping a photo slot stores
 * its index in idCardType and opens a popup that offers gallery or camera, asking for permission
 * first when needed. onActivityResult passes the chosen file to httpImg, which uploads it and
 * stores the returned server path in upImageList under idCardType. http() then sends the form with
 * those paths.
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.picker.ActionListener;
import com.ixtatec.picker.BaseDialogFragment;
import com.ixtatec.picker.MyPickerItem;
import com.ixtatec.picker.SimplePickerDialog;
import com.ixtatec.request.user.UserInfoReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.CheckPermissionUtils;
import com.ixtatec.utools.FileUtils;
import com.ixtatec.utools.Helper;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_identify)
public class UserIdentifyActivity extends BaseActivity {
    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.tvIdCard)
    private TextView mTvIdCard;
    @ViewInject(R.id.etName)
    private EditText mEtName;
    @ViewInject(R.id.etIdCardNo)
    private EditText mEtIdCardNo;

    @ViewInject(R.id.linearUp01)
    private LinearLayout mLinearUp01;
    @ViewInject(R.id.linearUp02)
    private LinearLayout mLinearUp02;
    @ViewInject(R.id.imgUp01)
    private ImageView mImgUp01;
    @ViewInject(R.id.imgUp02)
    private ImageView mImgUp02;
    @ViewInject(R.id.imgUpAdd01)
    private ImageView mImgUpAdd01;
    @ViewInject(R.id.imgUpAdd02)
    private ImageView mImgUpAdd02;


    /**
     * Defaults to 1, the id of the first picker item, so that type is sent until the user picks
     * another in idCardPicker.
     */
    private int identityType = 1;//身份认证类型

    // 0 第一张证件照 1 第二张证件照
    private int idCardType = 0;

    /**
     * Holds the window attributes whose alpha is dimmed to 0.7 while the upload popup shows and
     * set back to 1 on dismiss.
     */
    private WindowManager.LayoutParams params;
    MyPupWindows uploadImgWindows;
    /**
     * Request codes for startActivityForResult, which onActivityResult compares against to tell a
     * gallery pick (100) from a camera capture (101).
     */
    private static final int RESULT_PICTURE = 100;
    /**
     * For a capture, this is the MediaStore row made before launching the camera; a gallery result
     * overwrites it with the picked image's URI.
     */
    private Uri uri;
    private static final int RESULT_CAMERA = 101;
    /**
     * Server paths of uploaded photos by slot (idCardType): a new upload replaces the slot's
     * earlier one. Sent as photo_identity, the first slot's before the second's, an empty slot
     * left out.
     */
    private String[] upImageList = new String[2];
    /**
     * Passed to requestPermissions; onRequestPermissionsResult switches on these constants.
     */
    private final int PERMISSION_PICTURE = 1000;
    private final int PERMISSION_CAMERA = 1001;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initData() {
        mTvTopTitle.setText("实名认证");
        mTvRight.setText("提交认证");
        // The fields are pre-filled only when a profile is cached; otherwise they start empty.
        if (DataConstants.USER_INFO != null) {
            UserInfoReq infoReq = DataConstants.USER_INFO;
            mEtName.setText(infoReq.getName());
            // An empty identity or the literal "false" (any case) leaves the number field blank
            // instead of showing that text.
            if (!Helper.isEmpty(infoReq.getIdentity()) &&
                    !"false".equalsIgnoreCase(infoReq.getIdentity())) {
                mEtIdCardNo.setText(infoReq.getIdentity());
            }
            // Any non-null photo list hides both add icons, even when it is empty or has only one
            // entry. Existing photos are shown here but not copied into upImageList, so http()
            // sends only photos uploaded on this screen.
            if (infoReq.getPhoto() != null) {
                mImgUpAdd01.setVisibility(View.GONE);
                mImgUpAdd02.setVisibility(View.GONE);
                // Photos fill the slots by index: index 0 goes to the first slot and index 1 to
                // the second; any further entries are ignored.
                if (infoReq.getPhoto().size() > 0) {
                    mImgUp01.setVisibility(View.VISIBLE);
                    String url = DataConstants.IMG_URL + infoReq.getPhoto().get(0);

                    Glide.with(this).load(url).into(mImgUp01);
                }
                if (infoReq.getPhoto().size() > 1) {
                    mImgUp02.setVisibility(View.VISIBLE);
                    String url = DataConstants.IMG_URL + infoReq.getPhoto().get(1);

                    Glide.with(this).load(url).into(mImgUp02);
                }
            }

        }
    }

    private void http() {
        // Body keys are realname, identity_type, identity and photo_identity. The two text values
        // are trimmed and not validated before sending.
        JSONObject object = new JSONObject();
        object.put("realname", mEtName.getText().toString().trim());
        object.put("identity_type", identityType);
        object.put("identity", mEtIdCardNo.getText().toString().trim());
        List<String> photos = new ArrayList<>();
        for (String photo : upImageList) {
            if (photo != null) photos.add(photo);
        }
        // With only the second slot uploaded, photo_identity is a one-element list holding that
        // path; with neither slot uploaded, it is an empty list.
        object.put("photo_identity", photos);

        // The reply is parsed as UserInfoReq. Its message is toasted in both branches, and only
        // code 0 closes the screen.
        new XHttpClient(true, "/api/user/identity", object.toJSONString(),
                UserInfoReq.class, req -> {
            if (req.getCode() == 0) {
                ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
                finish();
            } else {
                ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
            }
        });

    }

    private void httpImg(String path) {
        // The progress indicator is shown before the upload and hidden again by onSuccess, onError
        // and onFinished. onCancelled does nothing itself.
        showProgress(this);
        XHttpClient.uploadFile(path
                , new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        hideProgress();
                        Log.d("HTTP", result);
                        // The reply is read as JSON with a "data" array of path strings and a
                        // "message". For example, {"data":["img/a.jpg"],"message":"ok"} gives
                        // imgPath "img/a.jpg".
                        JSONObject object = JSONObject.parseObject(result);
                        String strData = object.getString("data");
                        String message = object.getString("message");
                        List<String> upImgData = JSONObject.parseArray(strData, String.class);

                        // A missing or empty data array toasts the server message and leaves the
                        // slot and its preview unchanged.
                        if (upImgData == null || upImgData.size() == 0) {
                            ToastUtil.showShortToastCenter(UserIdentifyActivity.this, message);
                            return;
                        }
                        // Only the first returned path is kept, and it replaces whatever path the
                        // slot held before.
                        String imgPath = upImgData.get(0);
                        upImageList[idCardType] = imgPath;
                        // The preview goes to the slot idCardType names now: the add icon is
                        // hidden and the uploaded image is loaded from IMG_URL plus the path.
                        if (idCardType == 0) {
                            mImgUpAdd01.setVisibility(View.GONE);
                            mImgUp01.setVisibility(View.VISIBLE);
                            String url = DataConstants.IMG_URL + imgPath;
                            Glide.with(UserIdentifyActivity.this).load(url).into(mImgUp01);
                        } else if (idCardType == 1) {
                            mImgUpAdd02.setVisibility(View.GONE);
                            mImgUp02.setVisibility(View.VISIBLE);
                            String url = DataConstants.IMG_URL + imgPath;
                            Glide.with(UserIdentifyActivity.this).load(url).into(mImgUp02);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        hideProgress();
                        ToastUtil.showShortToastCenter(getApplicationContext(), "上传失败");
                    }

                    @Override
                    public void onFinished() {
                        hideProgress();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                });
    }

    /**
     * Builds, but does not show, a picker with four document types whose ids are 1 to 4. Done
     * copies the selected item's id into identityType and its text into mTvIdCard; cancel keeps
     * the previous choice.
     */
    BaseDialogFragment idCardPicker() {
        SimplePickerDialog dialog = SimplePickerDialog.newInstance(0, new ActionListener() {
            @Override
            public void onDoneClick(BaseDialogFragment fragment) {
                if (fragment instanceof SimplePickerDialog) {
                    identityType = ((SimplePickerDialog) fragment).getSelectedItem().getId();
                    mTvIdCard.setText(((SimplePickerDialog) fragment).getSelectedItem().getText());
                }
            }

            @Override
            public void onCancelClick(BaseDialogFragment fragment) {
            }
        });
        List<MyPickerItem> items = new ArrayList<>();
        items.add(new MyPickerItem(1, "身份证"));
        items.add(new MyPickerItem(2, "护照"));
        items.add(new MyPickerItem(3, "军官证"));
        items.add(new MyPickerItem(4, "其他"));

        dialog.setPickerItems(items);
        return dialog;
    }

    private void showUpLoadImgWindows() {
        //展示popWindows
        uploadImgWindows = new MyPupWindows(UserIdentifyActivity.this, R.layout.dialog_upload_img);
        // The popup is anchored to the bottom container and centred horizontally at the bottom of
        // the screen.
        uploadImgWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //设置界面透明
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        LinearLayout linearPicture = uploadImgWindows.pop_window_view
                .findViewById(R.id.linearPicture);
        // With storage permission the gallery opens at once. Otherwise an explanation dialog is
        // shown and permission is requested, and onRequestPermissionsResult continues with request
        // code PERMISSION_PICTURE.
        linearPicture.setOnClickListener(v -> {
            if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionStorage)) {
                picture();
            } else {
                AppUtils.showExplainDialog(UserIdentifyActivity.this, 2);
                ActivityCompat.requestPermissions(UserIdentifyActivity.this, CheckPermissionUtils.checkPermissionStorage, PERMISSION_PICTURE);
            }
        });
        LinearLayout linearCamera = uploadImgWindows.pop_window_view
                .findViewById(R.id.linearCamera);
        // Same flow for the camera permission: capture starts at once when granted, and otherwise
        // the request continues in onRequestPermissionsResult under PERMISSION_CAMERA.
        linearCamera.setOnClickListener(v -> {
            if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionCamera)) {
                camera();
            } else {
                AppUtils.showExplainDialog(UserIdentifyActivity.this, 1);
                ActivityCompat.requestPermissions(UserIdentifyActivity.this, CheckPermissionUtils.checkPermissionCamera, PERMISSION_CAMERA);
            }
        });
        // This runs on every dismissal, including close() from onActivityResult, so the dimming
        // never outlives the popup.
        uploadImgWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    //选择图片
    private void picture() {
        // ACTION_PICK on the external images collection; the picked image comes back as the data
        // URI of the result with request code RESULT_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RESULT_PICTURE);
    }

    //拍照
    private void camera() {
        // An empty MediaStore image row is inserted first, and its URI is passed as EXTRA_OUTPUT,
        // so the camera app writes the full picture there. The field keeps that URI for
        // onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        uri = this.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, RESULT_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The explanation dialog shown before the request is dismissed whatever the outcome.
        AppUtils.dissExplainDialog();
        switch (requestCode) {
            case PERMISSION_CAMERA: {
                // A denied camera permission opens nothing.
                if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionCamera)) {
                    camera();
                }
                break;
            }
            case PERMISSION_PICTURE: {
                picture();
                break;
            }
        }
        // The superclass is still called after the local handling, so any permission handling in
        // BaseActivity also runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result is acted on only when data is non-null, since a cancelled pick returns
        // no intent. The result code is not checked here.
        if (requestCode == RESULT_PICTURE) {
            if (data != null) {
                uri = data.getData();
                FileUtils fileUtils = new FileUtils(getApplicationContext());
                // FileUtils turns the content URI into a file path, and that path is what httpImg
                // uploads.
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
        // The popup is closed after every result, including cancelled ones. After the activity
        // was recreated (and the uri above lost) there is no popup.
        if (uploadImgWindows != null) uploadImgWindows.close();
    }

    /**
     * The back control closes the screen and the right control submits. The document-type row
     * opens the picker, and each photo slot opens the upload popup.
     */
    @Event({R.id.linearBack, R.id.linearRight, R.id.linearIdCard,
            R.id.linearUp01, R.id.linearUp02})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;

            case R.id.linearRight:
                http();
                break;
            case R.id.linearIdCard:
                // The picker is a dialog fragment shown through the framework fragment manager,
                // under the tag "dialog".
                idCardPicker().show(getFragmentManager(), "dialog");
                break;
            case R.id.linearUp01:
                // The slot index is set before the popup opens, because the later upload response
                // reads it to decide where the image goes.
                idCardType = 0;
                showUpLoadImgWindows();
                break;
            case R.id.linearUp02:
                idCardType = 1;
                showUpLoadImgWindows();
                break;
        }
    }

    private void initView() {

    }


}
