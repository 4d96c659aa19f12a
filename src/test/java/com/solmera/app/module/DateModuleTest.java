/*
 * Tests the date module's showDialogDate. Argument 2 shows a date picker with no time picker, and
 * argument 3 a time picker with no date picker. Each case sets the picker, clicks the 确定 button
 * found by its text in the dialog's decor view, and reads the map handed to the callback. Month
 * and hour come back as two-digit strings, while day and minute come back as integers.
 */
package com.solmera.app.module;

import static com.solmera.app.WeexPages.call;
import static testsupport.TestSupport.decor;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WXApplication;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class DateModuleTest {
    private FirstQuaradorWeexActivity page;

    @Before
    public void start() {
        page = WeexPages.startFromFirstActivity().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPickedDateComesBackWithTwoDigitMonthAndDay() {
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "DateModule", "showDialogDate", 2, answers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Mode 2 must show only the date part, so no TimePicker is found anywhere in the dialog.
        assertNull(find(decor(dialog), TimePicker.class));

        // Calendar.MARCH is 2 because months count from zero, yet the answer is "03", so the month
        // comes back one-based and padded to two digits.
        find(decor(dialog), DatePicker.class).updateDate(2024, Calendar.MARCH, 15);
        findText(decor(dialog), "确定").performClick();

        Map<String, Object> date = (Map<String, Object>) answers.last();
        assertEquals(2024, date.get("year"));
        assertEquals("03", date.get("month"));
        // The day stays an Integer, 15, not a padded string like the month.
        assertEquals(15, date.get("day"));
        // Confirming both answers and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    @SuppressWarnings({"unchecked", "deprecation"})
    public void aPickedTimeComesBackWithTwoDigitHourAndMinute() {
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "DateModule", "showDialogDate", 3, answers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(find(decor(dialog), DatePicker.class));

        TimePicker time = find(decor(dialog), TimePicker.class);
        // The deprecated setters are the ones that work on every API level, hence the deprecation
        // suppression above.
        time.setCurrentHour(8);
        time.setCurrentMinute(30);
        findText(decor(dialog), "确定").performClick();

        Map<String, Object> date = (Map<String, Object>) answers.last();
        // Hour 8 comes back as "08", while minute 30 comes back as the Integer 30.
        assertEquals("08", date.get("hour"));
        assertEquals(30, date.get("minute"));
    }
}
