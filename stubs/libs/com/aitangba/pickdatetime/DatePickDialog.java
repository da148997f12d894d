// Stand-in for PickDateTime's DatePickDialog: its Builder shows an android.app.DatePickerDialog
// limited to the start and end dates and opening on the current date; choosing a date calls
// OnSureListener.onSure with it. The callers pass types 1, 2, 4 (year, month, day); a type
// above 4 (hour or minute) adds a TimePickerDialog after the date. Fields the dialogs do not
// ask for are kept from the current date; the result is kept between the start and end dates.
package com.aitangba.pickdatetime;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public final class DatePickDialog {
    private DatePickDialog() {
    }

    public static final class Builder {
        private int[] types = {1, 2, 4};
        private Date currentDate;
        private Date startDate;
        private Date endDate;
        private OnSureListener onSureListener;

        public Builder setTypes(int... types) {
            this.types = types;
            return this;
        }

        public Builder setCurrentDate(Date date) {
            currentDate = date;
            return this;
        }

        public Builder setStartDate(Date date) {
            startDate = date;
            return this;
        }

        public Builder setEndDate(Date date) {
            endDate = date;
            return this;
        }

        public Builder setOnSureListener(OnSureListener listener) {
            onSureListener = listener;
            return this;
        }

        public void show(Context context) {
            Calendar picked = Calendar.getInstance();
            if (currentDate != null) {
                picked.setTime(currentDate);
            }
            boolean withTime = false;
            for (int type : types) {
                withTime |= type > 4;
            }
            boolean askTime = withTime;
            DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
                picked.set(year, month, day);
                if (askTime) {
                    new TimePickerDialog(context, (timeView, hour, minute) -> {
                        picked.set(Calendar.HOUR_OF_DAY, hour);
                        picked.set(Calendar.MINUTE, minute);
                        sure(picked);
                    }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true).show();
                } else {
                    sure(picked);
                }
            }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            if (startDate != null) {
                dialog.getDatePicker().setMinDate(startDate.getTime());
            }
            if (endDate != null) {
                dialog.getDatePicker().setMaxDate(endDate.getTime());
            }
            dialog.show();
        }

        private void sure(Calendar picked) {
            Date date = picked.getTime();
            if (startDate != null && date.before(startDate)) {
                date = startDate;
            }
            if (endDate != null && date.after(endDate)) {
                date = endDate;
            }
            if (onSureListener != null) {
                onSureListener.onSure(date);
            }
        }
    }
}
