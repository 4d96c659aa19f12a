/*
 * Application subclass that keeps itself as a global context, installs crash handling, sets load
 * type 2 and registers the app's native modules with the Weex engine. Modules are registered under
 * the names scripts use to reach them. All of this runs once at process start, after
 * super.onCreate(). A WXException from any registration skips the registrations after it and is
 * only logged.
 */
package quarador.phone.com.bjjt_jyb;

import android.content.Context;

import com.quarador.kckpicomet.KckpIcometModule;
import com.quarador.kckppicture.KckpTakePictureModule;
import com.quarador.kckpsound.KckpSoundModule;
import com.quarador.signature.KckpSignatureModule;
import com.quarador.vedio.KckpVideoModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.solmera.app.WXApplication;
import com.solmera.app.module.VideoModule;

import quarador.phone.com.baidulib.baidu.MapModule;
import quarador.phone.com.bjjt_jyb.moudle.KckpUtilModule;
import quarador.phone.com.bjjt_jyb.moudle.UserInfoModule;
import quarador.phone.com.bjjt_jyb.util.CrashUtils;

/**
 * 注册自定义的module
 */

public class MyApplication extends WXApplication
{

    /**
     * This field is set in onCreate, so getContext returns null if called before the application
     * has been created.
     */
    private static Context mContext = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = this;
        try
        {
            CrashUtils.getInstance().init(this);
            // This is the same value 2 that the debug screen's checkbox stores when it is labelled
            // 加载本地.
            setLoadUrlType(2);
            // The first argument is the name Weex script code uses to look up the module, so these
            // strings must match the scripts exactly.
            WXSDKEngine.registerModule("MapModule", MapModule.class);
            WXSDKEngine.registerModule("UserInfoModule", UserInfoModule.class);
            WXSDKEngine.registerModule("KckpTakePictureModule", KckpTakePictureModule.class);
            WXSDKEngine.registerModule("KckpUtilModule", KckpUtilModule.class);
            WXSDKEngine.registerModule("KckpSignatureModule", KckpSignatureModule.class);
            WXSDKEngine.registerModule("KckpVideoModule", KckpVideoModule.class);
            WXSDKEngine.registerModule("KckpSoundModule", KckpSoundModule.class);
            WXSDKEngine.registerModule("KckpIcometModule", KckpIcometModule.class);
            WXSDKEngine.registerModule("VideoModule", VideoModule.class);
        } catch (WXException e)
        {
            e.printStackTrace();
        }
    }

    public static Context getContext()
    {
        return mContext;
    }
}
