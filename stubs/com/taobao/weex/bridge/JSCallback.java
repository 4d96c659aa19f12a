// Stand-in for the Weex SDK's com.taobao.weex.bridge.JSCallback: a JS function handed to a
// module method. invoke answers once; invokeAndKeepAlive may answer again.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
