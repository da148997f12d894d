/*
 * Sends a web page link to WeChat through the open SDK's IWXAPI, which the caller passes in
 * already set up. The page URL, title, description and an optional thumbnail go into a
 * WXMediaMessage, which is sent with a request for either a chat or Moments.
 */
package com.ixtatec.utools;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 */
public class WxShareUtil {

    /**
     * Side in pixels of the square thumbnail sent.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Shares a web page. scene 0 is a WeChat chat (WXSceneSession), 1 is Moments
     * (WXSceneTimeline).
     */
    public void shareUrl(IWXAPI api, String url, String title, Bitmap thumb, String description, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // The image is scaled to 150 by 150 whatever its shape, so a 300 by 200 image loses
            // its aspect ratio.
            Bitmap scaled = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 85 keeps the thumbData byte array small.
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time stamp gives each request a transaction string of its own.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only 1 picks Moments; 0 or any other value sends to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
