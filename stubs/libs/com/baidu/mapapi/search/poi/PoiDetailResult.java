// Stand-in for the Baidu Map SDK's PoiDetailResult: only named by OnGetPoiSearchResultListener;
// this stand-in never sends one.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
