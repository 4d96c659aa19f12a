// Stand-in for the codbking date picker's com.codbking.widget.DatePickDialog (the library is not
// served by Maven Central): a dialog on Android's DatePicker and TimePicker. The type chooses the
// pickers, the year limit bounds the years around this one, the message line shows the chosen
// date in the message format, and 确定 hands the chosen date on.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickDialog extends Dialog {
    private DateType type = DateType.TYPE_YMDHM;
    private int yearLimit = 10;
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    private final Calendar chosen = Calendar.getInstance();
    private TextView message;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        if (type != DateType.TYPE_HM) {
            layout.addView(datePicker(context));
        }
        if (type != DateType.TYPE_YMD) {
            layout.addView(timePicker(context));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, "取消", false), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(context, "确定", true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
        showMessage();
    }

    private DatePicker datePicker(Context context) {
        DatePicker picker = new DatePicker(context);
        Calendar bound = Calendar.getInstance();
        int year = bound.get(Calendar.YEAR);
        bound.set(year - yearLimit, Calendar.JANUARY, 1, 0, 0, 0);
        picker.setMinDate(bound.getTimeInMillis());
        bound.set(year + yearLimit, Calendar.DECEMBER, 31, 23, 59, 59);
        picker.setMaxDate(bound.getTimeInMillis());
        picker.init(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        chosen.set(year, month, day);
                        changed();
                    }
                });
        return picker;
    }

    @SuppressWarnings("deprecation")
    private TimePicker timePicker(Context context) {
        TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(true);
        picker.setCurrentHour(chosen.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(chosen.get(Calendar.MINUTE));
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                chosen.set(Calendar.HOUR_OF_DAY, hour);
                chosen.set(Calendar.MINUTE, minute);
                changed();
            }
        });
        return picker;
    }

    private Button button(Context context, String text, final boolean sure) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sure && onSureLisener != null) {
                    onSureLisener.onSure(chosen.getTime());
                }
            }
        });
        return button;
    }

    private void changed() {
        showMessage();
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(chosen.getTime());
        }
    }

    private void showMessage() {
        message.setText(new SimpleDateFormat(messageFormat, Locale.getDefault()).format(chosen.getTime()));
    }
}
