/*
 * Callback that hands a string-to-string map of result data to its receiver.
 */
package com.solmera.app;

import java.util.Map;

public interface OnResultListener {
    void onResult(Map<String, String> data);
}
