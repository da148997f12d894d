/*
 * Static helpers that read this app's version, start dialer and in-app web-view screens through
 * intents, undo backslash escapes, format doubles, and show permission-explanation dialogs. The
 * two static dialog fields are the only shared state: showExplainDialog sets one,
 * showPermissionDialog the other, and dissExplainDialog dismisses and clears both. Because
 * showPermissionDialog calls dissExplainDialog first, at most one of the two dialogs is open after
 * it returns, and each permission dialog is built from that call's arguments. The fields keep a
 * reference to the Context or Activity that built the dialog until they are cleared.
 */
package com.ixtatec.utools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixtatec.R;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.dialog.ExplainDialog;
import com.ixtatec.dialog.PermissionDialog;
import com.ixtatec.home.VRWebviewActivity;
import com.ixtatec.home.WebViewActivity;

import java.text.DecimalFormat;

public class AppUtils {

    /**
     * Last explanation dialog built by showExplainDialog; it is replaced on every call and set to
     * null by dissExplainDialog.
     */
    private static ExplainDialog explainDialog;
    /**
     * Set only in showPermissionDialog and cleared either by that dialog's own callback or by
     * dissExplainDialog, so null means no permission dialog is held.
     */
    private static PermissionDialog permissionDialog;

    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            // Looks up the fixed package name "com.ixtatec", not context.getPackageName(). -1 means
            // that package was not found.
            verCode = context.getPackageManager().getPackageInfo(
                    "com.ixtatec", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DANTA", e.getMessage());
        }
        return verCode;
    }

    /**
     * Reads the same fixed package as getVerCode and returns an empty string when that package is
     * not found.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.ixtatec", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verName;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed; the number is appended to "tel:" unchanged.
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * Opens the in-app VRWebviewActivity rather than an external browser, passing the address as
     * the "url" extra. No FLAG_ACTIVITY_NEW_TASK is set, so the context is expected to be an
     * Activity.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(context, VRWebviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Reads the input once from left to right. A backslash, then u, then four hex digits becomes
     * that single char; backslash followed by t, r, n or f becomes the control character; a
     * backslash before any other char keeps just that char, so a doubled backslash gives one.
     * Other chars are copied unchanged. Example: backslash, u, 0041, then "b" yields "Ab".
     */
    public static String decodeUnicode(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            // An escape needs its following chars: a trailing lone backslash, or fewer than four
            // chars after the u, makes charAt throw StringIndexOutOfBoundsException.
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each digit shifts the running value four bits left and adds
                                // itself: digits 0,0,4,1 give 0, 0, 4, then 4*16+1 = 65.
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                // Lowercase letters count from 10, so 'c' adds 10+2 = 12; the
                                // uppercase branch below does the same.
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                // A single non-hex char among the four stops the whole decode;
                                // nothing decoded so far is returned.
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    // Only t, r, n and f are mapped; a quote or any other letter after the
                    // backslash is appended as itself.
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    /**
     * Pattern gives at least one integer digit and exactly two decimals, e.g. 3.14159 gives "3.14"
     * and 0.5 gives "0.50". DecimalFormat rounds half-even and uses the default locale's symbols,
     * so the separator may not be a dot; an empty string is returned only if formatting throws.
     */
    public static String doubleToString2(double num) {
        String dig = "";
        try {
            DecimalFormat myFormatter = new DecimalFormat("######0.00");
            dig = myFormatter.format(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dig;
    }

    /**
     * Same as doubleToString2 with one decimal, e.g. 2.06 gives "2.1".
     */
    public static String doubleToString1(double num) {
        String dig = "";
        try {
            DecimalFormat myFormatter = new DecimalFormat("######0.0");
            dig = myFormatter.format(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dig;
    }

    /**
     * No decimals and half-even rounding, so 2.5 gives "2" while 3.5 gives "4".
     */
    public static String doubleToString(double num) {
        String dig = "";
        try {
            DecimalFormat myFormatter = new DecimalFormat("######0");
            dig = myFormatter.format(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dig;
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth(Context context) {

        // Value is in physical pixels, not dp, and follows the current orientation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return metrics.widthPixels; // 获取屏幕分辨率宽度

    }

    /**
     * Shows the user agreement page in WebViewActivity with a fixed title extra;
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
     */
    public static void rentalAgreement(Context context) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", DataConstants.RENTAL_AGREEMENT);
        intent.putExtra("title", "用户协议");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Same as rentalAgreement but with the privacy page address and its title.
     */
    public static void rentalPrivacy(Context context) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", DataConstants.RENTAL_PRIVACY);
        intent.putExtra("title", "隐私协议");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Type 0 is location, 1 camera, 2 storage, 3 the combined camera, storage, audio and
     * device-info group; any other value gets placeholder title and text.
     */
    public static void showExplainDialog(Context context, int type) {
        String title = "";
        String content = "";
        if (type == 0) {
            title = "定位权限使用说明";
            content = "用于地图找房、附近门店、找房场景";
        } else if (type == 1) {
            title = "相机权限使用说明";
            content = "用于实名认证、更换头像、报修、扫码场景";
        } else if (type == 2) {
            title = "存储权限使用说明";
            content = "用于更换头像、报修场景";
        } else if (type == 3) {
            title = "相机、存储、录音、设备信息权限使用说明";
            content = "用于更换头像、报修场景、实名认证、报修、扫码场景";
        } else {
            content = "定位";
            title = "标题";
        }
        // Built anew on each call, so it has this call's context, title and text rather than
        // those of an earlier dialog that may belong to another, possibly destroyed, activity.
        explainDialog = new ExplainDialog(context, R.style.dialog_style, title, content);
        explainDialog.show();
    }

    /**
     * Uses the same type numbers as showExplainDialog with "not authorized" titles; the
     * permissions array is passed to the dialog and comes back in its callback.
     */
    public static void showPermissionDialog(Activity activity, int type, String[] permissions) {
        String title = "";
        String content = "";
        if (type == 0) {
            title = "定位服务未授权";
            content = "用于地图找房、附近门店、找房场景";
        } else if (type == 1) {
            title = "相机服务未授权";
            content = "用于实名认证、更换头像、报修、扫码场景";
        } else if (type == 2) {
            title = "存储服务未授权";
            content = "用于更换头像、报修场景";
        } else if (type == 3) {
            title = "相机、存储、录音、设备信息服务未授权";
            content = "用于更换头像、报修场景、实名认证、报修、扫码场景";
        } else {
            content = "定位";
            title = "标题";
        }
        // Closes and clears both dialogs, so the null check below always holds and the dialog is
        // built fresh with this call's title, text and permissions.
        dissExplainDialog();
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(activity, R.style.dialog_style, title, content, permissions, new PermissionDialog.DialogBack() {
                @Override
                public void back(boolean save, String[] permisions) {
                    // Only when the callback reports save are the permissions it returns handed to
                    // PermissionPageManager.appSetting for this activity.
                    if (save) {
                        PermissionPageManager permissionPageManager = new PermissionPageManager(activity);
                        permissionPageManager.appSetting(permisions);
                    }
                    // Clearing the field after dismissing lets the next call build a new dialog.
                    permissionDialog.dismiss();

                    permissionDialog = null;
                }
            });
        }
        permissionDialog.show();
    }

    /**
     * Works when nothing is showing: dismiss is called only on dialogs that are showing, and both
     * references are cleared either way.
     */
    public static void dissExplainDialog() {
        if (explainDialog != null && explainDialog.isShowing()) {
            explainDialog.dismiss();
        }
        explainDialog = null;
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        permissionDialog = null;
    }
}
