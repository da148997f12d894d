// Stand-in for the Baidu Map SDK's PoiSearch: searchNearby looks through the place list in
// places.txt beside this class (one place a line: name|latitude|longitude|kind) for places
// within the radius (metres, haversine) whose name or kind contains the keyword. It answers
// later on the main thread through the listener set at that time, with the requested page of
// ten places, nearest first (no places when none match).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The place list is read once, on the first search, and shared by every instance. A missing file
 * throws IllegalStateException, and so can a line with fewer than four fields or a bad number.
 * Matching, sorting and paging all run on the calling thread; only the answer is posted, so
 * calling destroy before it runs drops it. A null keyword matches every place, and a null location
 * finds none.
 */
public class PoiSearch {
    private static final int PAGE_SIZE = 10;
    private static List<Place> places;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener, so no answer arrives after this. */
    public void destroy() {
        listener = null;
    }

    public void searchNearby(PoiNearbySearchOption option) {
        List<Place> found = new ArrayList<>();
        String keyword = option.keyword == null ? "" : option.keyword;
        if (option.location != null) {
            for (Place place : places()) {
                if ((place.name.contains(keyword) || place.kind.contains(keyword))
                        && distance(option.location, place.location) <= option.radius) {
                    found.add(place);
                }
            }
        }
        found.sort(Comparator.comparingDouble(p -> distance(option.location, p.location)));
        List<PoiInfo> page = new ArrayList<>();
        int from = Math.max(0, option.pageNum) * PAGE_SIZE;
        for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
            page.add(new PoiInfo(found.get(i).name, found.get(i).location));
        }
        PoiResult result = new PoiResult(page, found.size());
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static synchronized List<Place> places() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = PoiSearch.class.getResourceAsStream("places.txt")) {
                if (in == null) {
                    throw new IllegalStateException("places.txt is not on the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|");
                    list.add(new Place(f[0].trim(), new LatLng(Double.parseDouble(f[1].trim()),
                            Double.parseDouble(f[2].trim())), f[3].trim()));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read places.txt", e);
            }
            places = list;
        }
        return places;
    }

    private static final class Place {
        final String name;
        final LatLng location;
        final String kind;

        Place(String name, LatLng location, String kind) {
            this.name = name;
            this.location = location;
            this.kind = kind;
        }
    }
}
