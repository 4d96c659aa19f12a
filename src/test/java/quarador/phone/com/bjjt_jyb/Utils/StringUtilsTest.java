/*
 * Pins the string checks: plate shape, mobile number shape, and a strict "later than" comparison
 * of two timestamps in one fixed format.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import org.junit.Test;

import java.text.ParseException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringUtilsTest {

    @Test
    public void isCarTakesProvinceLetterAndFiveMore() {
        // Valid plates are one province character, an uppercase letter and five more characters;
        // the second case ends in 挂 as its fifth.
        assertTrue(StringUtils.isCar("豫A12345"));
        assertTrue(StringUtils.isCar("京AB123挂"));
        // The next cases have four or six characters after the letter, no province, a lowercase
        // letter, or a digit in place of the letter.
        assertFalse(StringUtils.isCar("豫A1234"));
        assertFalse(StringUtils.isCar("豫A123456"));
        assertFalse(StringUtils.isCar("A123456"));
        assertFalse(StringUtils.isCar("豫a12345"));
        assertFalse(StringUtils.isCar("豫112345"));
        assertFalse(StringUtils.isCar(null));
    }

    @Test
    public void isPhoneTakesElevenDigitMobileNumbers() {
        // Both start with 1 and have eleven digits; 128 below shows that not every second digit is
        // accepted.
        assertTrue(StringUtils.isPhone("13800000001"));
        assertTrue(StringUtils.isPhone("19912345678"));
        assertFalse(StringUtils.isPhone("12800000001"));
        // Ten and twelve digits fail, as does a trailing letter.
        assertFalse(StringUtils.isPhone("1380000000"));
        assertFalse(StringUtils.isPhone("138000000012"));
        assertFalse(StringUtils.isPhone("1380000000a"));
        assertFalse(StringUtils.isPhone(null));
    }

    @Test
    public void dateIsTrueOnlyWhenTheFirstTimeIsLater() throws ParseException {
        assertTrue(StringUtils.date("2024-05-01 10:00:01", "2024-05-01 10:00:00"));
        // Equal times give false, so the check is strictly later, not later-or-equal.
        assertFalse(StringUtils.date("2024-05-01 10:00:00", "2024-05-01 10:00:00"));
        // One second earlier across midnight and a month boundary is still false.
        assertFalse(StringUtils.date("2024-04-30 23:59:59", "2024-05-01 00:00:00"));
    }

    @Test(expected = ParseException.class)
    public void dateRejectsOtherFormats() throws ParseException {
        // A slash date with no time part cannot be parsed, and the method throws rather than
        // returning false.
        StringUtils.date("2024/05/01", "2024-05-01 10:00:00");
    }
}
