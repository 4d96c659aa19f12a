/*
 * Callback receiving a single result of any type through onResult.
 */
package com.quarador.android;

public interface QuaradorResultListener {
    void onResult(Object parame);
}
