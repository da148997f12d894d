/*
 * Shows and edits the signed-in user's profile: avatar, nickname, email, emergency contact and
 * identity-verification state. Each resume fetches the profile, caches it in
 * DataConstants.USER_INFO and fills the views; the click handler then routes to the name and email
 * screens, the emergency-contact dialog, verification or the avatar popup. An avatar goes from the
 * popup through a storage or camera permission check, the gallery picker or camera, and
 * onActivityResult, which turns the returned uri into a file path and uploads it. Verification
 * fetches a URL from the server and opens it in FddWebActivity, requesting camera, audio, storage
 * and phone-state permissions when they are missing.
 */
package com.ixtatec.home.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.dialog.UrgentDialog;
import com.ixtatec.home.app.approve.FddWebActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.request.UrlReq;
import com.ixtatec.request.user.UserInfoReq;
import com.ixtatec.utools.AppUtils;
import com.ixtatec.utools.CheckPermissionUtils;
import com.ixtatec.utools.FileUtils;
import com.ixtatec.utools.ToastUtil;
import com.ixtatec.view.MyPupWindows;
import com.makeramen.roundedimageview.RoundedImageView;

import org.apache.commons.lang3.StringUtils;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * usage: 个人资料Activity
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    private static final String TAG = "UserInfo";

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;
    @ViewInject(R.id.tvRight)
    private TextView mTvRight;
    @ViewInject(R.id.imgHead)
    private RoundedImageView mImgHead;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvEmail)
    private TextView mTvEmail;
    @ViewInject(R.id.tvIdentify)
    private TextView mTvIdentify;
    @ViewInject(R.id.tvUrgentContact)
    private TextView tvUrgentContact;
    /**
     * Built on first need in askForPermission and reused, so later calls only reset its title,
     * message and buttons.
     */
    private AlertDialog.Builder builder = null;
    /**
     * The dialog last shown by askForPermission, kept so askPermissionError can dismiss it when
     * any of the face-verify permissions is denied.
     */
    private AlertDialog dialog;

    /**
     * Recreated on every showUpLoadImgWindows call; onActivityResult closes it once the picker or
     * camera returns.
     */
    MyPupWindows uploadImgWindows;
    /**
     * Shared by the popup code: alpha is set to 0.7 to dim the screen while the popup is open and
     * back to 1.0 when it is dismissed.
     */
    private WindowManager.LayoutParams params;
    /**
     * Set by camera() to the MediaStore row the photo is written to, then read by onActivityResult
     * to upload or delete it; a gallery result also overwrites it.
     */
    private Uri uri;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they must stay
     * distinct from each other.
     */
    private static final int RESULT_PICTURE = 100;
    private static final int RESULT_CAMERA = 101;
    private UrgentDialog mDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Views must be injected before initView and initData, which touch the injected fields.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initData() {
        mTvTopTitle.setText("个人资料");
        mTvRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs from onResume and when the emergency-contact dialog closes, so the screen picks up
     * edits made elsewhere; it does nothing for a logged-out user.
     */
    private void httpUserInfo() {
        if (!DataConstants.IS_LOGIN) {
            return;
        }
        new XHttpClient(true, "/api/user/info",
                UserInfoReq.class, userInfo -> {
            if (userInfo.getCode() == 0) {
                // Caches the profile globally; the identity-card click reads is_identify from this
                // copy.
                DataConstants.USER_INFO = userInfo;

                if (StringUtils.isNotBlank(userInfo.getAvatar())) {
                    Glide.with(getApplicationContext())
                            .load(DataConstants.IMG_URL + userInfo.getAvatar())
                            .into(mImgHead);
                } else {
                    // Without an uploaded avatar, sex 0 and 1 pick a default picture; any other
                    // value leaves whatever image is already shown.
                    if (userInfo.getSex() == 0) {
                        mImgHead.setImageResource(R.mipmap.touxiang_1);
                    } else if (userInfo.getSex() == 1) {
                        mImgHead.setImageResource(R.mipmap.touxiang_2);
                    }
                }

                // Each field is written only when the server value is non-blank, so a blank value
                // keeps the text already on screen.
                if (StringUtils.isNotBlank(userInfo.getNickname())) {
                    mTvName.setText(userInfo.getNickname());
                }
                if (StringUtils.isNotBlank(userInfo.getEmail())) {
                    mTvEmail.setText(userInfo.getEmail());
                }
                if (StringUtils.isNoneBlank(userInfo.getEmergency_contact())) {
                    // Appends the masked number to the contact name, e.g. a mobile of 13812345678
                    // is shown as 138****5678.
                    tvUrgentContact.setText(userInfo.getEmergency_contact() + hidePhoneByRegular(userInfo.getEmergency_mobile()));
                }
                // 是否已经认证
                if (userInfo.is_identify()) {
                    mTvIdentify.setText("已认证");
                }
            }
        });
    }

    /**
     * Posts an empty JSON object; on code 0 the returned URL goes to openBrowser, with a progress
     * indicator shown while waiting.
     */
    private void httpVerify() {
        JSONObject object = new JSONObject();
        new XHttpClient(true, "/api/user/verify", object.toString(), UrlReq.class, new IHttpResponse<UrlReq>() {
            @Override
            public void onHttpResponse(UrlReq urlReq) {
                if (urlReq.getCode() == 0) {
                    openBrowser(urlReq.getUrl());
                }
            }
        }).showProgress(this);
    }

    /**
     * An empty URL only shows a toast. If any of the four permissions is missing and the system
     * says a rationale is due, askForPermission runs and the page is not opened; in every other
     * case FddWebActivity is started with the URL under the "URL" extra.
     */
    public void openBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "checkSelfPermission is not granted");

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                askForPermission();
            } else {
                Intent intent = new Intent(this, FddWebActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, FddWebActivity.class);
            intent.putExtra("URL", url);
            startActivity(intent);
        }
    }

    /**
     * Permission request code for the face-verification permissions, handled in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_QUEST_FACE_VERIFY = 12;

    /**
     * With a rationale due, a dialog explains the need and its positive button shows the
     * explanation dialog and requests all four permissions; without one, the explanation and
     * request happen at once. When everything is granted it only logs.
     */
    private void askForPermission() {
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "checkSelfPermission is not granted");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                if (builder == null) {
                    Log.d(TAG, "shouldShowRequestPermissionRationale is true");
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("温馨提示")
                        .setMessage("完成H5刷脸需要相应权限哦")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.showExplainDialog(UserInfoActivity.this, 3);
                                ActivityCompat.requestPermissions(
                                        UserInfoActivity.this,
                                        new String[]{
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.RECORD_AUDIO,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_PHONE_STATE
                                        },
                                        PERMISSION_QUEST_FACE_VERIFY);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog = builder.show();

            } else {
                AppUtils.showExplainDialog(this, 3);
                Log.d(TAG, "shouldShowRequestPermissionRationale is false");
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE
                        },
                        PERMISSION_QUEST_FACE_VERIFY);
            }
        } else {
            Log.d(TAG, "checkSelfPermission is granted");

        }
    }

    /**
     * Called for each denied result of the face-verify request; clearing the field lets a later
     * dialog be tracked cleanly.
     */
    private void askPermissionError() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Uploads the file and reads code, message and data from the JSON reply; data is the avatar
     * path that is appended to DataConstants.IMG_URL.
     */
    private void httpAvatar(String filePath) {
        XHttpClient.uploadAvatar("/api/user/avatar", filePath, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getInteger("code");
                String msg = jsonObject.getString("message");
                String data = jsonObject.getString("data");
                if (code == 0) {
                    // Skipping the memory cache keeps Glide from reusing an in-memory copy of an
                    // earlier image; a load failure shows icon_error.
                    RequestOptions options = new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .error(R.mipmap.icon_error);
                    Glide.with(getApplicationContext())
                            .load(DataConstants.IMG_URL + data)
                            .apply(options)
                            .into(mImgHead);
                    // 发送广播，刷新个人中心界面图片
                    Intent intent = new Intent();
                    intent.putExtra("userHead", true);
                    intent.setAction("fragmentMy");
                    // Sent with action "fragmentMy" and userHead=true so the profile tab can
                    // reload its avatar.
                    sendOrderedBroadcast(intent, null);
                } else {
                    // A non-zero code shows the server's message; a transport failure shows the
                    // fixed upload-failed toast in onError.
                    ToastUtil.showShortToastCenter(getApplicationContext(), msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * One handler for every row on the page, dispatched by the clicked view's id.
     */
    @Event({R.id.linearBack, R.id.linearHead, 2131296849, R.id.linearEmail, R.id.linearIdCard, R.id.linearUrgent})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.linearBack: {     // 返回
                finish();
                break;
            }
            case R.id.linearHead: {     // 头像
                showUpLoadImgWindows();
                break;
            }
            case R.id.linearName: {     // 昵称
                startActivity(new Intent(this, UserNameActivity.class));
                break;
            }
            case R.id.linearEmail: {     // 邮箱
                startActivity(new Intent(this, UserEmailActivity.class));
                break;
            }
            case R.id.linearIdCard: {    // 身份证验证
                // Uses the cached profile from the last httpUserInfo; an already verified user
                // gets a toast instead of a new verification request.
                if (DataConstants.USER_INFO.is_identify()) {
                    ToastUtil.showLongToast(getApplicationContext(), "已实名认证");
                } else {
                    httpVerify();
                }
                break;
            }
            case R.id.linearUrgent: {    // 紧急联系人
                // The dialog is created once and reused; an open one is cancelled before being
                // shown again.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                }
                if (mDialog == null) {
                    mDialog = new UrgentDialog(this);
                }
                // Closing the dialog reloads the profile so the edited emergency contact appears
                // on this screen.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        httpUserInfo();
                    }
                });
                mDialog.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Masks the middle four digits of an 11-character number: 13812345678 becomes 138****5678.
     * Null or empty gives "", other lengths come back unchanged, and an 11-character value that is
     * not all digits does not match the pattern and also comes back unchanged.
     */
    static String hidePhoneByRegular(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return "";
        }
        String regex = "(\\d{3})\\d{4}(\\d{4})";
        if (StringUtils.isNotBlank(phoneNum) && phoneNum.length() == 11) {
            phoneNum = phoneNum.replaceAll(regex, "$1****$2");
        }
        return phoneNum;
    }

    @Override
    protected void onResume() {
        super.onResume();
        httpUserInfo();
    }

    private void showUpLoadImgWindows() {
        // Anchored at the bottom of linearBottom; both rows inside the popup's view get their own
        // click handlers below.
        uploadImgWindows = new MyPupWindows(this, R.layout.dialog_upload_img);
        uploadImgWindows.showAtLocation(findViewById(R.id.linearBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        LinearLayout linearPicture = (LinearLayout) uploadImgWindows.pop_window_view.findViewById(R.id.linearPicture);
        linearPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With storage permission the picker opens at once. If a rationale is due, the
                // explanation dialog and request are shown. Otherwise AppUtils.showPermissionDialog
                // handles it.
                if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionStorage)) {
                    picture();
                } else {
                    if (CheckPermissionUtils.checkShouldShowRequestPermissionRationale(UserInfoActivity.this, CheckPermissionUtils.checkPermissionStorage)) {
                        AppUtils.showExplainDialog(UserInfoActivity.this, 2);
                        ActivityCompat.requestPermissions(UserInfoActivity.this, CheckPermissionUtils.checkPermissionStorage, PERMISSION_PICTURE);
                    } else {
                        AppUtils.showPermissionDialog(UserInfoActivity.this, 2, CheckPermissionUtils.checkPermissionStorage);
                    }
                }
            }
        });
        LinearLayout linearPhotoGraph = (LinearLayout) uploadImgWindows.pop_window_view.findViewById(R.id.linearCamera);
        linearPhotoGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three-way permission handling as the gallery row, but for the camera
                // permission set and request code PERMISSION_CAMERA.
                if (CheckPermissionUtils.checkPermission(getApplicationContext(), CheckPermissionUtils.checkPermissionCamera)) {
                    camera();
                } else {
                    if (CheckPermissionUtils.checkShouldShowRequestPermissionRationale(UserInfoActivity.this, CheckPermissionUtils.checkPermissionCamera)) {
                        AppUtils.showExplainDialog(UserInfoActivity.this, 1);
                        ActivityCompat.requestPermissions(UserInfoActivity.this, CheckPermissionUtils.checkPermissionCamera, PERMISSION_CAMERA);
                    } else {
                        AppUtils.showPermissionDialog(UserInfoActivity.this, 1, CheckPermissionUtils.checkPermissionCamera);
                    }
                }
            }
        });
        // Restores full opacity however the popup closes, undoing the 0.7 dim applied when it
        // opened.
        uploadImgWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Permission request codes for the gallery and camera rows, routed in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_PICTURE = 1000;
    private final int PERMISSION_CAMERA = 1001;

    private void picture() {
        // Opens the image picker over external media; the chosen image comes back as data's uri
        // with request code RESULT_PICTURE.
        Intent picture = new Intent(Intent.ACTION_PICK, null);
        picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        startActivityForResult(picture, RESULT_PICTURE);
    }

    private void camera() {
        // An empty MediaStore row is inserted first so the camera can write the full photo to its
        // uri; the uri is kept in the field for onActivityResult.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues contentValues = new ContentValues();
        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(camera, RESULT_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The explanation dialog shown before the request is closed whatever the result.
        AppUtils.dissExplainDialog();
        switch (requestCode) {
            case PERMISSION_PICTURE:
                // The gallery picker is opened without looking at grantResults.
                picture();
                break;
            case PERMISSION_CAMERA:
                // A denied camera permission opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    camera();
                }
                break;
            case PERMISSION_QUEST_FACE_VERIFY:
                // The four results follow the order of the request array: camera, record audio,
                // write storage, phone state; the first denial found dismisses the rationale
                // dialog.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                                if (grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                                    Log.d(TAG, "checkSelfPermission is granted");
                                } else {
                                    askPermissionError();
                                }
                            } else {
                                askPermissionError();
                            }
                        } else {
                            askPermissionError();
                        }
                    } else {
                        askPermissionError();
                    }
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
            // A picker closed without a choice returns null data, so nothing is uploaded.
            if (data != null) {
                uri = data.getData();
                String filePath = new FileUtils(getApplicationContext()).getFilePathByUri(uri);
                httpAvatar(filePath);
                Log.i("DANTA", "RESULT_PICTURE:" + filePath);
            }
        } else if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK && uri != null) {
            // Only an OK result with a known uri uploads; the uri is the row camera() created.
            String filePath = new FileUtils(getApplicationContext()).getFilePathByUri(uri);
            httpAvatar(filePath);
            Log.i("DANTA", "RESULT_CAMERA:" + filePath);
        } else if (requestCode == RESULT_CAMERA && uri != null) {
            // A cancelled capture leaves the empty row camera() made; it is removed.
            getContentResolver().delete(uri, null, null);
        }
        // The upload popup is closed after either result. After the activity was recreated (and
        // the uri above lost) there is no popup.
        if (uploadImgWindows != null) uploadImgWindows.close();
    }

    private void initView() {
    }
}
