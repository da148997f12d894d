package com.ixtatec.utools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageUtils {

    /**
     * Decodes a base64 image, with or without a "data:image/...;base64," prefix. Returns null when
     * the text is empty or not an image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (base64Data == null) {
            return null;
        }
        int comma = base64Data.indexOf("base64,");
        if (base64Data.startsWith("data:") && comma >= 0) {
            base64Data = base64Data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
