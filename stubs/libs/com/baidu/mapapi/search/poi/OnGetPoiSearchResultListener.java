// Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener: receives PoiSearch's answers.
// Only onGetPoiResult is ever called by this stand-in.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
