package com.solmera.app;

/**
 * 描    述    请求权限结果
 */

public interface OnWeexRequestPremessionResultListener {
    /**
     * There is no method for denial, so callers can react only to a grant.
     */
    void onAllowPremession();
}
