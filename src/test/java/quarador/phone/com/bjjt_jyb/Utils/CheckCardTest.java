/*
 * Checks the ID card validator: 18-digit numbers with their last character, real birth dates,
 * 15-digit numbers, and malformed, empty or null input.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import org.junit.Test;

import java.text.ParseException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckCardTest {

    @Test
    public void eighteenDigitsNeedTheRightCheckDigit() throws ParseException {
        // The next case differs from this valid number only in its last digit and must fail.
        assertTrue(CheckCard.IDCardValidate("110101199003071233"));
        assertTrue(CheckCard.IDCardValidate("41010519850101118X"));
        // A lowercase x is accepted as the check character just like an uppercase X.
        assertTrue(CheckCard.IDCardValidate("41010519850101118x"));
        assertFalse(CheckCard.IDCardValidate("110101199003071234"));
        // Replacing the X check character with 0 makes the same number invalid.
        assertFalse(CheckCard.IDCardValidate("410105198501011180"));
    }

    @Test
    public void birthDateMustExist() throws ParseException {
        // 2000-02-29 exists because 2000 is a leap year.
        assertTrue(CheckCard.IDCardValidate("410102200002295430"));
        // 1990-02-30 with a matching check digit
        assertFalse(CheckCard.IDCardValidate("110101199002301236"));
        // born 2099, check digit fits
        assertFalse(CheckCard.IDCardValidate("110101209901011239"));
    }

    @Test
    public void fifteenDigitsCarryA19xxBirthDate() throws ParseException {
        // The birth part 900307 is read as 1990-03-07; the next case has month 13 and fails.
        assertTrue(CheckCard.IDCardValidate("110101900307123"));
        assertFalse(CheckCard.IDCardValidate("110101901307123"));
    }

    @Test
    public void otherShapesAndAreasFail() throws ParseException {
        // area code 99 does not exist; the check digit fits
        assertFalse(CheckCard.IDCardValidate("990101199003071237"));
        // 17 digits, one short of the long form.
        assertFalse(CheckCard.IDCardValidate("11010119900307123"));
        assertFalse(CheckCard.IDCardValidate("1101011990030712X3"));
        // Empty and null input return false instead of throwing.
        assertFalse(CheckCard.IDCardValidate(""));
        assertFalse(CheckCard.IDCardValidate(null));
    }
}
