/*
 * Makes a text field show lowercase Latin letters as capitals.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框中的小写字母按大写显示; 只改变显示, getText()仍是输入的原文
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

    /**
     * The two arrays are matched by index: LOWER[i] is drawn as UPPER[i], and every other
     * character is left as it is.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
