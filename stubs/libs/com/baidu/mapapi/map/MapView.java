// Stand-in for the Baidu Map SDK's MapView: a plain View holding a BaiduMap. It draws no tiles,
// only the markers, placed around the map status's centre at its zoom (Web Mercator), and a tap
// on a marker is handed to BaiduMap.performMarkerClick.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Markers are drawn in list order: an icon sits with its bottom centre on the position, and a
 * marker without an icon is a dot 8 dp in radius. A tap tests the same boxes from the last marker
 * back, so the one drawn on top wins. A tap that hits no marker goes to performClick. A resource
 * icon is decoded on first use and kept on its descriptor.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(0xFFEDEAE2);
        }
        paint.setColor(0xFF3385FF);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
        // Nothing runs in the background, so there is nothing to pause.
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] p = toScreen(marker.getPosition());
            Bitmap icon = bitmapOf(marker.getIcon());
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), paint);
            } else {
                canvas.drawCircle(p[0], p[1], dotRadius(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Marker hit = markerAt(event.getX(), event.getY());
            if (hit != null) {
                map.performMarkerClick(hit);
            } else {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** The topmost marker drawn under (x, y), or null. */
    private Marker markerAt(float x, float y) {
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null) {
                continue;
            }
            float[] p = toScreen(marker.getPosition());
            Bitmap icon = bitmapOf(marker.getIcon());
            float halfWidth = icon != null ? icon.getWidth() / 2f : dotRadius();
            float top = icon != null ? p[1] - icon.getHeight() : p[1] - dotRadius();
            float bottom = icon != null ? p[1] : p[1] + dotRadius();
            if (x >= p[0] - halfWidth && x <= p[0] + halfWidth && y >= top && y <= bottom) {
                return marker;
            }
        }
        return null;
    }

    private float[] toScreen(LatLng position) {
        MapStatus status = map.getMapStatus();
        double world = 256 * Math.pow(2, status.zoom);
        double dx = mercatorX(position, world) - mercatorX(status.target, world);
        double dy = mercatorY(position, world) - mercatorY(status.target, world);
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }

    private static double mercatorX(LatLng p, double world) {
        return (p.longitude + 180) / 360 * world;
    }

    private static double mercatorY(LatLng p, double world) {
        double lat = Math.toRadians(p.latitude);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world;
    }

    private Bitmap bitmapOf(BitmapDescriptor icon) {
        if (icon == null) {
            return null;
        }
        if (icon.bitmap == null && icon.resourceId != 0) {
            try {
                icon.bitmap = BitmapFactory.decodeResource(getResources(), icon.resourceId);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return icon.bitmap;
    }

    private float dotRadius() {
        return 8 * getResources().getDisplayMetrics().density;
    }
}
