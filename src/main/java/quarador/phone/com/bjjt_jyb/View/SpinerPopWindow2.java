/*
 * Subclass that adds no behaviour to SpinerPopWindow and serves as a separate type.
 */
package quarador.phone.com.bjjt_jyb.View;

import android.content.Context;

/**
 * 与SpinerPopWindow相同的下拉选择弹层(UiUtil.showSelectPopWindow2)
 */
public class SpinerPopWindow2 extends SpinerPopWindow {

    public SpinerPopWindow2(Context context) {
        super(context);
    }
}
