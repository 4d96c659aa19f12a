/*
 * Splash screen that shows a layout for three seconds, then opens the Weex host activity and
 * finishes itself. The intent carries the start page plus the version-query settings. The start
 * page is Welcome unless the saved config flag firstopen equals "1", in which case it is Login.
 * getNOFirstLoginUrl runs before the delayed startIntent, so the choice is made in time.
 */
package quarador.phone.com.bjjt_jyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.quarador.android.util.AppUtils;
import com.quarador.android.util.PreferenceUtils;
import com.solmera.app.FirstQuaradorWeexActivity;

/**
 * 第一个空白页面，然后转到欢迎页面
 */

public class FirstActivity extends Activity
{
    /**
     * This field is static, so once it is switched to the Login path it keeps that value for the
     * rest of the process.
     */
    private static String localUrl = "dist/views/Welcome.js";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstlayout);
        getNOFirstLoginUrl();
        //显示启动界面3秒钟，然后跳转到欢迎登录界面
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startIntent();
            }

        }, 3000);
    }

    /**
     * 配置中firstopen为"1"时跳转到登录界面，否则跳转到欢迎界面
     */
    private void getNOFirstLoginUrl()
    {
        // The flag defaults to "0" when the key is absent, so a fresh install gets the Welcome
        // page.
        if (PreferenceUtils.getPrefString("config", Context.MODE_PRIVATE, this, "firstopen", "0").equals("1"))
        {
            localUrl = "dist/views/Login.js";
        }
    }

    private void startIntent()
    {
        Intent intent = new Intent(this, FirstQuaradorWeexActivity.class);

        // These extra keys must match the names FirstQuaradorWeexActivity reads.
        intent.putExtra("bundleUrl", localUrl);
        intent.putExtra("appBaseURLKey", "http://app.example/");
        // The installed app's version code is sent along with the version-query endpoint settings
        // below.
        int version = AppUtils.getAppVersionCode(this);
        intent.putExtra("appCurrentVersionKey", version);
        intent.putExtra("appMethodNameKey", "restservices/appgetversion/lbcp_getAppVersion");
        intent.putExtra("appParameterNameKey", "appname");
        intent.putExtra("nameKey", "HNJT_JJAPP_Android");
        intent.putExtra("appMarkKey", 1);
        intent.putExtra("authoritiesNameKey", "quarador.phone.com.bjjt_jyb.fileprovider");

        intent.putExtra("weexBaseURLKey", "http://app.example/");
        intent.putExtra("weexMethodNameKey", "restservices/appgetversion/lbcp_getAppVersion");
        intent.putExtra("weexParameterNameKey", "appname");
        intent.putExtra("weexAppNameKey", "HNJT_JJAPP_Weex");
        intent.putExtra("weexAssetZipVersionKey", 1);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back does not return to it.
        finish();
    }
}
