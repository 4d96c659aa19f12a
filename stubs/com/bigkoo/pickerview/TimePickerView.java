/*
 * Builds a dialog whose pickers start from the date held when show() runs, so setDate must come
 * before show(). Confirming copies that same date again, lays the picked fields over it and hands
 * the result to the listener.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for TimePickerView of the com.bigkoo.pickerview library (a wheel date/time picker).
 * A dialog holding Android's DatePicker and TimePicker; the confirm button hands the chosen date
 * to the listener. The type array says which of year, month, day, hour, minute, second are
 * picked; a field that is not picked is taken from the date set with setDate (seconds as 0).
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private Calendar date = Calendar.getInstance();
    private AlertDialog dialog;

    private TimePickerView(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.type = builder.type;
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
        if (type[0] || type[1] || type[2]) {
            content.addView(datePicker);
        }
        if (type[3] || type[4]) {
            content.addView(timePicker);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = (Calendar) date.clone();
                        if (type[0]) chosen.set(Calendar.YEAR, datePicker.getYear());
                        if (type[1]) chosen.set(Calendar.MONTH, datePicker.getMonth());
                        if (type[2]) chosen.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                        if (type[3]) chosen.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        if (type[4]) chosen.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        // The library shows a seconds wheel when type[5] is set. This stub has
                        // none, so a set type[5] keeps the seconds from setDate instead of letting
                        // them be picked.
                        if (!type[5]) chosen.set(Calendar.SECOND, 0);
                        chosen.set(Calendar.MILLISECOND, 0);
                        if (listener != null) {
                            listener.onTimeSelect(chosen.getTime(), dialog.getButton(AlertDialog.BUTTON_POSITIVE));
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
