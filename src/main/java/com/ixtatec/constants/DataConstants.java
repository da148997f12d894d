/*
 * Holds mutable, app-wide static settings and session state that any class can read and reassign.
 * UrgentDialog reads USER_INFO and IS_LOGIN from here.
 */
package com.ixtatec.constants;

import com.ixtatec.request.user.UserHandleReq;
import com.ixtatec.request.user.UserInfoReq;

public class DataConstants {
    //此项目id
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    //图片前缀路径
    public static String IMG_URL = "https://static.rental-app.example/";
    public static String GREY = "#CCCCCC";
    public static String BLUE = "#2F7FDE";

    //用户协议
    public static String RENTAL_AGREEMENT = "https://www.rental-app.example/mobile/rental?alias=agreement";
    //隐私政策
    public static String RENTAL_PRIVACY = "https://www.rental-app.example/mobile/rental?alias=privacy";
    /**
     * Defaults to 0.0 until some code assigns it, as does LONGITUDE.
     */
    public static double LATITUDE ;
    public static double LONGITUDE;
    //用户校验token
    public static String TOKEN = "cs";
    /**
     * False by default, and UrgentDialog skips its network request while this stays false.
     */
    public static boolean IS_LOGIN = false;
    public static boolean IS_LOCALHOST = false;
    /**
     * Null until assigned, so readers such as UrgentDialog must check for null first.
     */
    public static UserInfoReq USER_INFO = null;
    public static UserHandleReq USER_HANDLE = null;

}
