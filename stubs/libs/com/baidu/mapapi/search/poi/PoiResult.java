// Stand-in for the Baidu Map SDK's PoiResult: one page of the places a nearby search found,
// and how many matched in all.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> allPoi;
    private final int totalPoiNum;

    PoiResult(List<PoiInfo> allPoi, int totalPoiNum) {
        this.allPoi = allPoi;
        this.totalPoiNum = totalPoiNum;
    }

    /** The places on the requested page, nearest first; empty when none match. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    /** How many places matched, over all pages. */
    public int getTotalPoiNum() {
        return totalPoiNum;
    }
}
