/*
 * Sends one HTTP request per instance and hands the JSON reply, parsed into a caller-chosen result
 * class, to an IHttpResponse. The constructor picks the method and starts the request at once: GET
 * goes through xUtils, while POST and DELETE go through OkHttp. Each path stores its outcome in
 * the shared result field and ends in doCallback, which closes any progress dialog and then calls
 * the callback. On a transport error or a parse error, a fresh result object is built by
 * reflection and given a message; transport errors also get code -1.
 */
package com.ixtatec.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.constants.DataConstants;
import com.ixtatec.utools.ProgressDialog;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OKHttpClient {

    /**
     * GET uses this address as passed, while the POST and DELETE constructors prefix HttpUrl.HOST.
     */
    public String url;

    /**
     * Used both as the fastjson target type and, through newInstance, for fallback results, so it
     * needs an accessible no-argument constructor.
     */
    private Class resultClass;

    /**
     * Written by the network callbacks and read by doCallback, which is why each instance serves a
     * single request.
     */
    private HttpRequest result;

    private IHttpResponse callback;

    /**
     * Created by showProgress and cleared in doCallback, so a later doCallback does not dismiss
     * the same dialog again.
     */
    private ProgressDialog dialog;

    /**
     * JSON text for the POST body, sent exactly as given.
     */
    private String value;

    private String TAG = "OKHTTP";

    /**
     * The GET request is sent from inside the constructor.
     */
    public OKHttpClient(String url, Class resultClass, IHttpResponse callback) {

        this.url = url;

        this.callback = callback;

        this.resultClass = resultClass;

        get();
    }
    /**
     * The POST request is sent from inside the constructor.
     */
    public OKHttpClient(String url,String value, Class resultClass, IHttpResponse callback) {

        this.url = HttpUrl.HOST + url;

        this.value = value;

        this.callback = callback;

        this.resultClass = resultClass;

        post();
    }
    // the flag only selects this constructor, which sends a DELETE request
    public OKHttpClient(boolean isDELETE,String url, Class resultClass, IHttpResponse callback) {

        this.url = HttpUrl.HOST + url;

        this.value = value;

        this.callback = callback;

        this.resultClass = resultClass;

        delete();
    }


    /**
     * The constructors have already sent the request, so this runs after it is in flight; the
     * dialog is only dismissed if it is set before doCallback runs.
     */
    public void showProgress(Context context) {

        dialog = new ProgressDialog(context);
    }

    /**
     * Any reflection failure is printed and turned into null.
     */
    private HttpRequest createResultObject() {

        try {
            return (HttpRequest) resultClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The dialog is closed before the callback runs; POST and DELETE post this to the main looper,
     * while GET calls it straight from the xUtils callback.
     */
    private void doCallback() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (callback != null) {
            // A missing result at this point gets a network-error message instead of the parsed
            // reply.
            if (result == null) {
                result = createResultObject();
                result.setMessage("亲 您的网络不给力哟! 错误doCallback");
            }
            callback.onHttpResponse(result);
        }
    }

    public void get() {
        RequestParams params = new RequestParams(url);
        // The GET is marked as JSON with an empty body and an explicit Content-Type header.
        params.setAsJsonContent(true);
        params.setBodyContent("");
        params.addHeader("Content-Type","application/json");
        // onCancelled and onFinished do nothing, so a cancelled GET never reaches doCallback.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String body) {
                Logger.d("接受数据GET:");
                Logger.json(body);
                try {
                    // If parsing throws, the fallback result gets a parse-error message and keeps
                    // its default code, unlike transport errors, which set -1.
                    result = (HttpRequest) JSONObject.parseObject(body, resultClass);
                } catch (Exception e) {
                    result = createResultObject();
                    result.setMessage("数据解析异常");
                    e.printStackTrace();
                }
                doCallback();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                result = createResultObject();
                result.setCode(-1);
                result.setMessage("亲 您的网络不给力哟! 错误onError");
                doCallback();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void post() {
        try {
            Log.i(TAG, "发送数据:");
            Log.i(TAG, JSONObject.toJSONString(value));

            // Each POST builds its own OkHttpClient and, unlike DELETE, sends no Authorization
            // header.
            final OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(MediaType
                            .parse("application/json; charset=utf-8"), value);

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            // OkHttp delivers these callbacks on its own worker thread, so doCallback is posted to
            // the main thread.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    result = createResultObject();
                    result.setCode(-1);
                    result.setMessage("亲 您的网络不给力哟! 错误onFinished");
                    new Handler(Looper.getMainLooper()).post(OKHttpClient.this::doCallback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i(TAG, "接受数据POST:");
                    // This logs the serialized Response object, not the body text.
                    Log.i(TAG, JSONObject.toJSONString(response));
                    try {
                        // body().string() consumes the stream, so the body can be read only once.
                        result = (HttpRequest) JSONObject.parseObject(response
                                .body().string(), resultClass);

                    } catch (Exception e) {
                        result = createResultObject();
                        result.setMessage("数据解析异常");
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).post(OKHttpClient.this::doCallback);
                }



            });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the call are only logged, and the
            // callback is not invoked.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * DELETE sends an empty JSON body and carries DataConstants.TOKEN as the Authorization header.
     */
    public void delete() {
        try {
            Log.i(TAG, "发送数据:");
            Log.i(TAG, url );

            final OkHttpClient client = new OkHttpClient();

            RequestBody formBody = RequestBody.create(MediaType
                    .parse("application/json; charset=utf-8"), "");

            final Request request = new Request.Builder()
                    .header("Authorization", DataConstants.TOKEN)
                    .url(url)
                    .delete(formBody)
                    .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result = createResultObject();
                result.setCode(-1);
                result.setMessage("亲 您的网络不给力哟! 错误onFinished");
                new Handler(Looper.getMainLooper()).post(OKHttpClient.this::doCallback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "接受数据POST:");
                Log.i(TAG, JSONObject.toJSONString(response));
                // The body is read once into a string because it is both logged and parsed.
                String body = response.body().string();
                Log.d(TAG, "Response->" + body);

                try {
                    result = (HttpRequest) JSONObject.parseObject(body, resultClass);
                } catch (Exception e) {
                    result = createResultObject();
                    result.setMessage("数据解析异常");
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(OKHttpClient.this::doCallback);
            }
        });
        } catch (Exception e) {
        // As with POST, a failure before enqueue is only logged.
        Log.e(TAG, e.getMessage(), e);
    }
}
}
