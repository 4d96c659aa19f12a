// Stand-in for the Weex SDK's com.taobao.weex.common.WXException: thrown when a module cannot
// be registered.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
