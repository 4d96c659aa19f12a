/*
 * Weex module that opens a date or time picker and returns the confirmed value to JS as a map of
 * year, month, day, hour and minute.
 */
package com.solmera.app.module;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateModule extends WXModule {

    // type 2-年月日，3-时分，其他-年月日时分
    @JSMethod(uiThread = true)
    public void showDialogDate(int type, JSCallback callback) {
        DatePickDialog dialog = new DatePickDialog(mWXSDKInstance.getContext());
        //设置上下年分限制
        dialog.setYearLimt(50);
        // Any type other than 2 or 3, such as 0 or 1, gets the full year-month-day-hour-minute
        // picker.
        if (type == 2) {
            //设置类型
            dialog.setType(DateType.TYPE_YMD);
        } else if (type == 3) {
            dialog.setType(DateType.TYPE_HM);
        } else {
            dialog.setType(DateType.TYPE_YMDHM);
        }
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // Nothing is sent when JS passed no callback.
                if (callback != null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    // A null date still invokes the callback, but with an empty map.
                    if (date != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        params.put("year", calendar.get(Calendar.YEAR));
                        // Calendar months are 0-based, hence the +1. Values below 10 become
                        // zero-padded strings while larger ones stay integers: March gives "03"
                        // and December gives 12. Day, hour and minute follow the same rule.
                        params.put("month", (calendar.get(Calendar.MONTH) + 1) < 10 ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1));
                        params.put("day", calendar.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : calendar.get(Calendar.DAY_OF_MONTH));
                        params.put("hour", calendar.get(Calendar.HOUR_OF_DAY) < 10 ? ("0" + calendar.get(Calendar.HOUR_OF_DAY)) : calendar.get(Calendar.HOUR_OF_DAY));
                        params.put("minute", calendar.get(Calendar.MINUTE) < 10 ? ("0" + calendar.get(Calendar.MINUTE)) : calendar.get(Calendar.MINUTE));
                    }
                    callback.invoke(params);
                }
            }
        });
        dialog.show();
    }
}
