/*
 * Static helpers for screens: an emptiness test for values and text views, date formatting, hiding
 * the soft keyboard, checking that a package is installed, and date and time pickers. The three
 * show*Picker methods share pickDate, which hands a Calendar set to midnight of the picked day to
 * either the callback or pickTime; pickTime sets the hour and, when asked, the minute on that same
 * Calendar before calling back in milliseconds.
 */
package com.ixtatec.utools;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;

public class Helper {

    /**
     * Empty means null, blank text, an empty collection or map, or the number 0 (an id that was
     * never set).
     */
    public static boolean isEmpty(Object object) {
        // Checks run in order and the first matching type decides; any other object, a Boolean for
        // instance, is not empty.
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            // Whitespace only counts as empty, e.g. "  " trims to length 0.
            return object.toString().trim().length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        if (object instanceof Number) {
            // Compared as a double, so Integer 0, 0L and 0.0 are all empty, while 0.5 or -1 are
            // not.
            return ((Number) object).doubleValue() == 0;
        }
        return false;
    }

    /**
     * True when the view shows no text or only blanks.
     */
    public static boolean isEmpty(TextView textView) {
        // A null view counts as empty, like null text.
        return textView == null || isEmpty(textView.getText());
    }

    public static String formatDate(Date date, String format) {
        // A fresh formatter on each call, so no SimpleDateFormat instance is shared between
        // callers.
        return new SimpleDateFormat(format).format(date);
    }

    public static String formatDate(long millis, String format) {
        return formatDate(new Date(millis), format);
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view, the decor view still supplies the window token, so the keyboard
        // can be closed anyway.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 是否安装了某个应用
     */
    public static boolean isInstallApk(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that isn't installed, and that
        // exception is the false result.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 选择日期. The callback gets the picked day at 00:00 in milliseconds. fromToday stops the
     * picker at today.
     */
    public static void showDatePicker(Context context, String title, boolean fromToday, Function<Long, Void> callback) {
        // The Calendar from pickDate is already at 00:00, so its millis are the start of the
        // picked day.
        pickDate(context, title, fromToday, calendar -> {
            callback.apply(calendar.getTimeInMillis());
        });
    }

    /**
     * 选择日期和小时. The callback gets the picked day and hour (minutes 0) in milliseconds.
     */
    public static void showDateHoursPicker(Context context, String title, boolean fromToday, Function<Long, Void> callback) {
        // The date dialog comes first; only its confirmation opens the time dialog, and only that
        // dialog's confirmation reaches the callback.
        pickDate(context, title, fromToday, calendar -> pickTime(context, title, calendar, false, callback));
    }

    /**
     * 选择日期和时间. The callback gets the picked day, hour and minute in milliseconds.
     */
    public static void showDateTimePicker(Context context, String title, boolean fromToday, Function<Long, Void> callback) {
        pickDate(context, title, fromToday, calendar -> pickTime(context, title, calendar, true, callback));
    }

    /**
     * Lets pickDate hand a Calendar either straight to a callback or on to pickTime.
     */
    private interface OnDatePicked {
        void onPicked(Calendar calendar);
    }

    private static void pickDate(Context context, String title, boolean fromToday, OnDatePicked onPicked) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            // Without clear the instance would keep the current hour, minute and millisecond;
            // after it, set(year, month, day) gives that day at 00:00:00.000.
            calendar.clear();
            calendar.set(year, month, dayOfMonth);
            onPicked.onPicked(calendar);
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (fromToday) {
            // Earlier days can't be chosen; the limit sits one second before the moment the dialog
            // was built, so today stays in range.
            dialog.getDatePicker().setMinDate(now.getTimeInMillis() - 1000);
        }
        dialog.setTitle(title);
        dialog.show();
    }

    private static void pickTime(Context context, String title, Calendar day, boolean withMinutes, Function<Long, Void> callback) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(context, (view, hourOfDay, minute) -> {
            day.set(Calendar.HOUR_OF_DAY, hourOfDay);
            // Without minutes, the minute is forced to 0, e.g. 14:37 in the dialog gives 14:00;
            // seconds are already 0 from the cleared Calendar.
            day.set(Calendar.MINUTE, withMinutes ? minute : 0);
            callback.apply(day.getTimeInMillis());
        }, now.get(Calendar.HOUR_OF_DAY), withMinutes ? now.get(Calendar.MINUTE) : 0, true);
        dialog.setTitle(title);
        dialog.show();
    }
}
