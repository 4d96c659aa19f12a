// Stand-in for the Weex SDK's com.taobao.weex.annotation.JSMethod (the engine is not served by a
// registry): marks a module method that JS may call; uiThread says where the bridge runs it.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;
}
