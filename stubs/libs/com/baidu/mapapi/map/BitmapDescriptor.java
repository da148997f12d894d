// Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker icon, held either as a bitmap or
// as a drawable resource id that MapView decodes when it first draws it.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
