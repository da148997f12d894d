// Stand-in for the Baidu Map SDK's BaiduMap: the map model behind a MapView. It keeps the
// markers added as overlays, the map status, the traffic and my-location flags, and hands marker
// clicks to its OnMarkerClickListener. MapView calls performMarkerClick when a marker is tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    // Until a status is set the map shows central Chengdu.
    private MapStatus status = new MapStatus(new LatLng(30.657, 104.066), 12f);
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.postInvalidate();
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.status;
        // A status built without a target keeps the current centre.
        LatLng target = next.target != null ? next.target : status.target;
        status = new MapStatus(target, next.zoom);
        view.postInvalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Hands a click on a marker of this map to the listener, as a tap on it in MapView does.
     * Returns what the listener returns, or false when there is no listener.
     */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
