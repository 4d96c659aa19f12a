/*
 * Checks a mainland ID number in stages. It first picks the birth date from the 18-digit or
 * 15-digit form, or rejects any other shape. Then it checks the two-digit area prefix against the
 * table and the date by a round-trip parse. Only the 18-digit form also has its weighted check
 * character verified.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 身份证号校验(GB 11643): 15位(一代)或18位(二代)
 */
public class CheckCard {

    /**
     * 省级行政区划代码(前两位)
     */
    private static final String[] AREA_CODES = {"11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};

    /**
     * 前17位的加权因子
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 加权和模11后对应的校验码
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private static final Pattern ID15 = Pattern.compile("^[0-9]{15}$");
    private static final Pattern ID18 = Pattern.compile("^[0-9]{17}[0-9Xx]$");

    /**
     * 地区码、出生日期(存在且不晚于今天, 不早于1900年)和18位号码的校验码都正确时为true
     */
    public static boolean IDCardValidate(String idCard) throws ParseException {
        // A null input is rejected without throwing.
        if (idCard == null) {
            return false;
        }
        String birthday;
        if (ID18.matcher(idCard).matches()) {
            // In the 18-digit form, characters 6 to 13 hold the date as yyyyMMdd.
            birthday = idCard.substring(6, 14);
        } else if (ID15.matcher(idCard).matches()) {
            // The 15-digit form holds only yyMMdd, so the century is assumed: "850312" becomes
            // "19850312".
            birthday = "19" + idCard.substring(6, 12);
        } else {
            return false;
        }

        if (!isArea(idCard.substring(0, 2)) || !isBirthday(birthday)) {
            return false;
        }

        // The 15-digit form has no check character, so it passes once its area and date are valid.
        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
            }
            // For example, a weighted sum of 200 gives 200 % 11 = 2, so the last character must be
            // 'X'; a lowercase 'x' also passes.
            return CHECK_CODES[sum % 11] == Character.toUpperCase(idCard.charAt(17));
        }
        return true;
    }

    private static boolean isArea(String code) {
        for (String area : AREA_CODES) {
            if (area.equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBirthday(String yyyyMMdd) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date = format.parse(yyyyMMdd);
        // 宽松解析会把20190230顺延成20190302, 格式化回来不一致即日期不存在
        if (!format.format(date).equals(yyyyMMdd)) {
            return false;
        }
        // Both limits are inclusive, so a date of today or 19000101 is accepted.
        return !date.after(new Date()) && !date.before(format.parse("19000101"));
    }
}
