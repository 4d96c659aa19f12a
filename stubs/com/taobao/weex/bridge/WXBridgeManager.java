// Stand-in for the Weex SDK's com.taobao.weex.bridge.WXBridgeManager: the bridge JS calls native
// modules through. It knows the live pages by instance id; a call names the page, the module
// (as registered with WXSDKEngine) and the @JSMethod, with the arguments as JS sends them. The
// page's module object is made on first use; uiThread methods run on the main thread, the others
// on the bridge's own looper thread, as the engine's JS thread would. A JSCallback argument is
// handed on, answering once unless kept alive.
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXBridgeManager {
    private static final String TAG = "WXBridgeManager";
    private static final WXBridgeManager INSTANCE = new WXBridgeManager();

    private final Map<String, WXSDKInstance> mInstances = new ConcurrentHashMap<>();
    private Handler mJSHandler;

    public static WXBridgeManager getInstance() {
        return INSTANCE;
    }

    public void addInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    public void removeInstance(String instanceId) {
        mInstances.remove(instanceId);
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : mInstances.get(instanceId);
    }

    /** Drops every page's module objects and renders each page again. */
    public void restart() {
        for (WXSDKInstance instance : new ArrayList<>(mInstances.values())) {
            instance.clearModules();
            instance.reload();
        }
    }

    /**
     * Calls a module method the way JS does. Returns what a method run at once returns; null when
     * the call was posted to another thread or could not be made.
     */
    public Object callModuleMethod(String instanceId, String moduleName, String methodName, JSONArray args) {
        WXSDKInstance instance = getSDKInstance(instanceId);
        Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(moduleName);
        if (instance == null || moduleClass == null) {
            Log.e(TAG, "callModuleMethod: no instance " + instanceId + " or module " + moduleName);
            return null;
        }
        Method method = findMethod(moduleClass, methodName);
        if (method == null) {
            Log.e(TAG, "callModuleMethod: no @JSMethod " + moduleName + "." + methodName);
            return null;
        }
        final WXModule module;
        try {
            module = instance.getModule(moduleName, moduleClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make module " + moduleName, e);
        }
        final Object[] values = convert(method, args);
        boolean uiThread = method.getAnnotation(JSMethod.class).uiThread();
        if (uiThread && Looper.myLooper() == Looper.getMainLooper()) {
            return invoke(module, method, values);
        }
        Handler handler = uiThread ? new Handler(Looper.getMainLooper()) : jsHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                invoke(module, method, values);
            }
        });
        return null;
    }

    private synchronized Handler jsHandler() {
        if (mJSHandler == null) {
            HandlerThread thread = new HandlerThread("WeexJSBridgeThread");
            thread.start();
            mJSHandler = new Handler(thread.getLooper());
        }
        return mJSHandler;
    }

    private static Method findMethod(Class<?> moduleClass, String name) {
        for (Method method : moduleClass.getMethods()) {
            if (method.getName().equals(name) && method.getAnnotation(JSMethod.class) != null) {
                return method;
            }
        }
        return null;
    }

    private static Object[] convert(Method method, JSONArray args) {
        Type[] types = method.getGenericParameterTypes();
        Class<?>[] classes = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Arguments JS leaves out arrive as null, as from an undefined JS value.
            Object arg = args != null && i < args.size() ? args.get(i) : null;
            if (classes[i] == JSCallback.class) {
                values[i] = arg instanceof JSCallback ? new OnceCallback((JSCallback) arg) : null;
            } else if (arg == null && classes[i].isPrimitive()) {
                values[i] = TypeUtils.cast(classes[i] == boolean.class ? Boolean.FALSE : (Object) 0, types[i], ParserConfig.getGlobalInstance());
            } else {
                values[i] = TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
            }
        }
        return values;
    }

    private static Object invoke(WXModule module, Method method, Object[] values) {
        try {
            return method.invoke(module, values);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** A JS function: answered once by invoke; invokeAndKeepAlive leaves it open. */
    private static class OnceCallback implements JSCallback {
        private final JSCallback target;
        private boolean done;

        OnceCallback(JSCallback target) {
            this.target = target;
        }

        @Override
        public synchronized void invoke(Object data) {
            if (!done) {
                done = true;
                target.invoke(data);
            }
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            if (!done) {
                target.invokeAndKeepAlive(data);
            }
        }
    }
}
