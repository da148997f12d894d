package com.ixtatec.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup showing the given layout; a tap outside or Back closes it. It holds its PopupWindow
 * rather than extending it: PopupWindow also has showAtLocation(IBinder, ...), so a call such as
 * showAtLocation(findViewById(id), ...) would be ambiguous against that overload.
 */
public class MyPupWindows {

    /**
     * The inflated layout; look its views up with findViewById.
     */
    public View pop_window_view;

    private final PopupWindow popupWindow;

    public MyPupWindows(Activity activity, int layoutRes) {
        pop_window_view = LayoutInflater.from(activity).inflate(layoutRes, null);
        popupWindow = new PopupWindow(pop_window_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    // 关闭
    public void close() {
        dismiss();
    }
}
