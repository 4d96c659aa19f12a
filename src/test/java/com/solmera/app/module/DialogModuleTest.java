/*
 * Tests showDialogWithTitle, which JS calls with a title, a message, up to three button labels and
 * a callback, where an empty label means no button. The clicked helper shows the dialog, checks
 * that the message and each non-empty label are shown, clicks one label and returns the index
 * string from the single answer. A fresh page per test keeps ShadowDialog's latest dialog from
 * leaking between cases.
 */
package com.solmera.app.module;

import static com.solmera.app.WeexPages.call;
import static testsupport.TestSupport.decor;
import static testsupport.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class DialogModuleTest {
    private FirstQuaradorWeexActivity page;

    @Before
    public void start() {
        page = WeexPages.startFromFirstActivity().get();
    }

    @Test
    public void eachButtonAnswersWithItsIndex() {
        // The index follows the label's argument position, not the number of buttons shown:
        // button1 answers "0", button2 "1" and button3 "2".
        assertEquals("0", clicked("知道了", "", "", "知道了"));
        assertEquals("1", clicked("取消", "确定", "", "确定"));
        assertEquals("2", clicked("取消", "稍后", "提交", "提交"));
    }

    @Test
    public void noFirstButtonShowsNoDialog() {
        // With an empty first label nothing is shown, even though a second label is given.
        call(page.mWXSDKInstance, "DialogModule", "showDialogWithTitle", "提示", "内容", "", "确定", "", new Answers());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @SuppressWarnings("unchecked")
    private String clicked(String button1, String button2, String button3, String click) {
        Answers answers = new Answers();
        call(page.mWXSDKInstance, "DialogModule", "showDialogWithTitle", "提示", "确认提交案件？", button1, button2, button3, answers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(decor(dialog), "确认提交案件？"));
        // Empty labels are skipped because they stand for buttons that are not shown.
        for (String shown : new String[]{button1, button2, button3}) {
            if (!shown.isEmpty()) {
                assertNotNull(findText(decor(dialog), shown));
            }
        }
        findText(decor(dialog), click).performClick();
        assertFalse(dialog.isShowing());
        // Exactly one answer must arrive, and the dialog must close on the click.
        assertEquals(1, answers.values.size());
        return ((Map<String, String>) answers.last()).get("index");
    }
}
