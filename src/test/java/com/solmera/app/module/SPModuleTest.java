/*
 * Checks the shared-preferences module from JS. Each put of a string, int or boolean answers "1".
 * Each get answers the stored value as a string, or its default when the key is absent or holds
 * another type.
 */
package com.solmera.app.module;

import static com.solmera.app.WeexPages.call;
import static org.junit.Assert.assertEquals;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WXApplication;
import com.solmera.app.WeexPages;
import com.solmera.app.WeexPages.Answers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class SPModuleTest {

    @Test
    public void storedValuesComeBackAsStrings() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        Answers puts = new Answers();
        Answers gets = new Answers();

        call(page.mWXSDKInstance, "SPModule", "putString", "firstopen", "1", puts);
        call(page.mWXSDKInstance, "SPModule", "putInt", "caseCount", 5, puts);
        call(page.mWXSDKInstance, "SPModule", "putBoolean", "remember", true, puts);
        call(page.mWXSDKInstance, "SPModule", "getString", "firstopen", "0", gets);
        call(page.mWXSDKInstance, "SPModule", "getInt", "caseCount", 0, gets);
        call(page.mWXSDKInstance, "SPModule", "getBoolean", "remember", false, gets);
        call(page.mWXSDKInstance, "SPModule", "getString", "absent", "none", gets);

        // One "1" per put, in call order, confirms each write.
        assertEquals(Arrays.asList("1", "1", "1"), puts.values);
        // Every get answers a string: 5 becomes "5", true becomes "true", and the absent key
        // answers its default "none".
        assertEquals(Arrays.asList("1", "5", "true", "none"), gets.values);
    }

    @Test
    public void aGetterOfAnotherTypeAnswersTheDefault() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        Answers answers = new Answers();

        call(page.mWXSDKInstance, "SPModule", "putString", "caseCount", "five", new Answers());
        // caseCount holds the string "five", so getInt answers its default 0, as the string "0",
        // instead of failing.
        call(page.mWXSDKInstance, "SPModule", "getInt", "caseCount", 0, answers);

        assertEquals(Arrays.asList("0"), answers.values);
    }
}
