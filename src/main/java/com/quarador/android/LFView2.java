/*
 * Abstract LFView for controls that exchange data: the host passes input in through setData and
 * receives results through the listener it gives to setQuaradorResultListener.
 */
package com.quarador.android;

import android.content.Context;

/**
 * 在需要返回数据的view 中继承此自定义view
 * 这个是需要数据返回的控件继承的类！
 */

public abstract class LFView2 extends LFView {

    public LFView2(Context context) {
        super(context);
    }

    /**
     * 传入数据，不要手动调用啊！
     */
    public abstract void setData(Object o);

    /**
     * 需要返回结果的调用此方法，不要手动调用啊！
     */
    public abstract void setQuaradorResultListener(QuaradorResultListener quaradorResultListener);

}
