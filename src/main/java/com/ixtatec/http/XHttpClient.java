package com.ixtatec.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.utools.ProgressDialog;

import java.io.File;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Each constructor sends its request at once through xUtils to HttpUrl.HOST + path (the path may
 * already carry a query string), with the Authorization header from DataConstants.TOKEN. xUtils
 * calls back on the main thread, and the callback always gets an instance of the result class.
 * <p>
 * The first boolean chooses what the result class is read from: true, the body's data object
 * (code and message copied from the body); false, the whole body {code, message, data}.
 */
public class XHttpClient {

    private static final String TAG = "XHTTP";

    private final boolean dataMode;

    private final Class<? extends HttpRequest> resultClass;

    private final IHttpResponse callback;

    private ProgressDialog dialog;

    /**
     * Set once the callback has run, so a late showProgress does not open a dialog nobody closes.
     */
    private boolean answered;

    // GET
    public <T extends HttpRequest> XHttpClient(boolean dataMode, String path, Class<T> resultClass, IHttpResponse<T> callback) {
        this(dataMode, resultClass, callback);
        x.http().get(params(path), new ResponseCallback());
    }

    // POST, json is the body
    public <T extends HttpRequest> XHttpClient(boolean dataMode, String path, String json, Class<T> resultClass, IHttpResponse<T> callback) {
        this(dataMode, resultClass, callback);
        RequestParams params = params(path);
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new ResponseCallback());
    }

    // GET, the map goes into the query string
    public <T extends HttpRequest> XHttpClient(boolean dataMode, String path, Map<String, Object> map, Class<T> resultClass, IHttpResponse<T> callback) {
        this(dataMode, false, path, map, resultClass, callback);
    }

    // isPost: POST of the map as a JSON body; otherwise GET with the map as query
    public <T extends HttpRequest> XHttpClient(boolean dataMode, boolean isPost, String path, Map<String, Object> map, Class<T> resultClass, IHttpResponse<T> callback) {
        this(dataMode, resultClass, callback);
        RequestParams params = params(path);
        if (isPost) {
            params.setAsJsonContent(true);
            params.setBodyContent(JSONObject.toJSONString(map));
            x.http().post(params, new ResponseCallback());
        } else {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getValue() != null) {
                        params.addQueryStringParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            x.http().get(params, new ResponseCallback());
        }
    }

    private XHttpClient(boolean dataMode, Class<? extends HttpRequest> resultClass, IHttpResponse callback) {
        this.dataMode = dataMode;
        this.resultClass = resultClass;
        this.callback = callback;
    }

    /**
     * Shows the progress dialog until the answer comes.
     */
    public void showProgress(Context context) {
        if (!answered && dialog == null) {
            dialog = new ProgressDialog(context);
        }
    }

    /**
     * 上传文件: multipart POST of the file (field "file") to /api/upload. The callback gets the raw
     * body, {"code","message","data":[paths]}.
     */
    public static void uploadFile(String localPath, Callback.CommonCallback<String> callback) {
        uploadAvatar(HttpUrl.UPLOAD, localPath, callback);
    }

    /**
     * 上传头像: multipart POST of the file (field "file") to the given path. The callback gets the
     * raw body.
     */
    public static void uploadAvatar(String path, String localPath, Callback.CommonCallback<String> callback) {
        RequestParams params = params(path);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(localPath));
        x.http().post(params, callback);
    }

    private static RequestParams params(String path) {
        RequestParams params = new RequestParams(escape(HttpUrl.HOST + path));
        if (DataConstants.TOKEN != null) {
            params.addHeader("Authorization", DataConstants.TOKEN);
        }
        return params;
    }

    /**
     * Percent-encodes what a URL may not hold as typed (spaces, quotes, non-ASCII text such as a
     * search word or "2024-05-01 09:00:00" glued into a query), as Android's HttpURLConnection does
     * before sending; the JVM's sends them raw, which a server refuses. '%' is kept as it is.
     */
    private static String escape(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                out.append('%').append(String.format("%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    private HttpRequest createResultObject() {
        try {
            return resultClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(resultClass + " needs a public no-arg constructor", e);
        }
    }

    private HttpRequest error(String message) {
        HttpRequest result = createResultObject();
        result.setCode(-1);
        result.setMessage(message);
        return result;
    }

    /**
     * Maps the body onto the result class; throws when the body is not a JSON object.
     */
    private HttpRequest parse(String text) {
        JSONObject body = JSONObject.parseObject(text);
        if (body == null) {
            throw new IllegalArgumentException("empty body");
        }
        if (!dataMode) {
            return JSONObject.parseObject(text, resultClass);
        }
        Object data = body.get("data");
        HttpRequest result;
        if (data instanceof JSONObject) {
            result = JSONObject.parseObject(((JSONObject) data).toJSONString(), resultClass);
        } else {
            // absent, null, an array or a primitive: only code and message are set
            result = createResultObject();
        }
        result.setCode(body.getIntValue("code"));
        result.setMessage(body.getString("message"));
        return result;
    }

    private void doCallback(HttpRequest result) {
        if (answered) {
            return;
        }
        answered = true;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (callback != null) {
            callback.onHttpResponse(result);
        }
    }

    private class ResponseCallback implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            Log.d(TAG, "接受数据:" + result);
            HttpRequest response;
            try {
                response = parse(result);
            } catch (Exception e) {
                Log.e(TAG, "数据解析异常", e);
                response = error("数据解析异常");
            }
            doCallback(response);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (isOnCallback) {
                // thrown by the caller's own callback, which has already been called
                Log.e(TAG, "callback error", ex);
                return;
            }
            Log.e(TAG, "请求失败", ex);
            // a non-2xx answer that still carries the envelope gives the server's code and message
            HttpRequest response = null;
            if (ex instanceof HttpException && !TextUtils.isEmpty(((HttpException) ex).getResult())) {
                try {
                    response = parse(((HttpException) ex).getResult());
                } catch (Exception ignored) {
                }
            }
            doCallback(response != null ? response : error("亲 您的网络不给力哟!"));
        }

        @Override
        public void onCancelled(CancelledException cex) {
            doCallback(error("亲 您的网络不给力哟!"));
        }

        @Override
        public void onFinished() {
        }
    }
}
