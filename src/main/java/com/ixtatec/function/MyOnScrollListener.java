/*
 * Records a ListView's first visible position and the top offset of its first child into static
 * fields, which every instance shares; onScroll does nothing.
 */
package com.ixtatec.function;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class MyOnScrollListener implements AbsListView.OnScrollListener {
	ListView myList;
	Object arrayList;

	public static int scrollTop, scrollPos;

	public MyOnScrollListener(ListView myList, Object arrayList) {
		super();
		this.myList = myList;
		this.arrayList = arrayList;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			scrollPos = myList.getFirstVisiblePosition();
		}
		// scrollPos changes only when scrolling goes idle, but scrollTop is refreshed on every
		// state change whenever arrayList is non-null, and falls back to 0 when the list has no
		// children.
		if (arrayList != null) {
			View v = myList.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
