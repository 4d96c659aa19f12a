// Stand-in for the Weex SDK's com.taobao.weex.dom.WXImageQuality: the quality an <image> asks for.
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
