// Stand-in for XBanner's XBanner view: a FrameLayout with one ImageView page per banner item,
// each loaded through the caller's XBannerAdapter. One page shows at a time; a horizontal swipe
// moves to the next or previous page, wrapping round.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stx.xhb.xbanner.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * setBannerData makes one full-size page per item and shows the first. Whichever of loadImage and
 * setBannerData runs last, once both are set, passes every page to the adapter. A swipe counts
 * only when it covers more than a fifth of the width.
 */
public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private final List<BaseBannerInfo> data = new ArrayList<>();
    private XBannerAdapter adapter;
    private int current;
    private float downX;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        loadPages();
    }

    public void setBannerData(List<? extends BaseBannerInfo> models) {
        data.clear();
        if (models != null) {
            data.addAll(models);
        }
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        current = 0;
        loadPages();
        showPage(0);
    }

    private void loadPages() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            adapter.loadBanner(this, data.get(i), getChildAt(i), i);
        }
    }

    private void showPage(int position) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        current = (position % count + count) % count;
        for (int i = 0; i < count; i++) {
            getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 5f && getWidth() > 0) {
                showPage(dx < 0 ? current + 1 : current - 1);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
