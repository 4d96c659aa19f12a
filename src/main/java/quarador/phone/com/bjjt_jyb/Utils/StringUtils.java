/*
 * Static checks on user input: emptiness, plate and mobile-number formats, and an ordering test
 * for two timestamps. Each check is a pure function; the patterns are compiled once and shared.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 字符串校验工具
 */
public class StringUtils {

    /**
     * 车牌号: 省份简称 + 发牌机关字母 + 5位字母或数字(末位可为挂/学/警/港/澳), 共7位
     */
    private static final Pattern CAR = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{4}[A-Z0-9挂学警港澳]$");

    /**
     * 手机号: 1开头的11位数字, 第二位3-9
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * null、空串或只有空白时为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isCar(String carNo) {
        // A null plate returns false instead of throwing. matches() tests the whole string, so the
        // plate must be exactly seven characters with nothing around them.
        return carNo != null && CAR.matcher(carNo).matches();
    }

    public static boolean isPhone(String phone) {
        // A null number gives false. An 11-digit string that begins with 12 fails on its second
        // digit.
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 两个时间(yyyy-MM-dd HH:mm:ss)比较, 第一个晚于第二个时为true
     */
    public static boolean date(String first, String second) throws ParseException {
        // A new formatter is made on each call because SimpleDateFormat keeps parse state between
        // calls. Text not in this pattern makes parse throw ParseException to the caller. Two
        // equal times give false, since after() is strict.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        return format.parse(first).after(format.parse(second));
    }
}
