// Stand-in for the Weex SDK's com.taobao.weex.common.WXImageStrategy: how an <image> is drawn.
// The project's image adapter reads none of its settings, so it carries none.
package com.taobao.weex.common;

public class WXImageStrategy {
}
