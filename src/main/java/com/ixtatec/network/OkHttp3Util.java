package com.ixtatec.network;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.constants.DataConstants;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends requests to the url as given, with the Authorization header from DataConstants.TOKEN.
 * The callback runs on OkHttp's worker thread, so callers post UI work with runOnUiThread.
 */
public class OkHttp3Util {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttp3Util instance;

    private final OkHttpClient client = new OkHttpClient();

    private OkHttp3Util() {
    }

    public static synchronized OkHttp3Util getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttp3Util();
        }
        return instance;
    }

    public void doPostJson(String url, String json, Callback callback) {
        send(builder(url).post(RequestBody.create(json, JSON)), callback);
    }

    /**
     * PUT with the map as a JSON body.
     */
    public void doPut(String url, Map<String, Object> params, Callback callback) {
        send(builder(url).put(RequestBody.create(JSONObject.toJSONString(params), JSON)), callback);
    }

    /**
     * DELETE; params, when given, go as a JSON body.
     */
    public void doDelete(String url, Map<String, Object> params, Callback callback) {
        Request.Builder builder = builder(url);
        if (params == null) {
            builder.delete();
        } else {
            builder.delete(RequestBody.create(JSONObject.toJSONString(params), JSON));
        }
        send(builder, callback);
    }

    private Request.Builder builder(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (DataConstants.TOKEN != null) {
            builder.header("Authorization", DataConstants.TOKEN);
        }
        return builder;
    }

    private void send(Request.Builder builder, Callback callback) {
        client.newCall(builder.build()).enqueue(callback);
    }
}
