/*
 * Starts the app's update chain on first launch of the remote weex screen. onCreate copies the
 * launch-intent extras into fields and saves the app-check ones to preferences. It then asks for
 * external-storage write permission, and checkAppVersion runs only once that is allowed. When the
 * APK checker reports no new version, checkWeexZipVersion runs. When the zip checker starts a
 * refresh, the first-install flag is cleared and the inherited refreshWeex reloads the page. Two
 * back presses within 800 ms end the process.
 */
package com.solmera.app;

import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quarador.android.checkVersion.UpdataAPK1;
import com.quarador.android.checkVersion.UpdataWeexZip;
import com.quarador.android.util.PrefUtils;

/**
 * 描    述    首次加载远程weex的界面
 */

public class FirstQuaradorWeexActivity extends QuaradorWeexActivity {

    //app版本检查相关
    private int appCurrentVersion;
    private String appBaseURL;
    private String appMethodName;
    private String appParameterName;
    private int appMark;
    private String name;
    private String authoritiesName;


    //weex-zip相关
    private String weexBaseURL;
    private String weexMethodName;
    private String weexParameterName;
    private String weexAppName;
    private int weexAssetZipVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appBaseURL = getIntent().getStringExtra(WeexValue.appBaseURLKey);
        PrefUtils.setString(this, WeexValue.appBaseURLKey, appBaseURL);
        // Int extras fall back to 1 when absent. String extras are null when absent, and that null
        // is what gets passed on to PrefUtils.
        appCurrentVersion = getIntent().getIntExtra(WeexValue.appCurrentVersionKey, 1);
        PrefUtils.setInt(this, WeexValue.appCurrentVersionKey, appCurrentVersion);
        appMethodName = getIntent().getStringExtra(WeexValue.appMethodNameKey);
        PrefUtils.setString(this, WeexValue.appMethodNameKey, appMethodName);
        appParameterName = getIntent().getStringExtra(WeexValue.appParameterNameKey);
        PrefUtils.setString(this, WeexValue.appParameterNameKey, appParameterName);
        name = getIntent().getStringExtra(WeexValue.nameKey);
        PrefUtils.setString(this, WeexValue.nameKey, name);
        // Read with a default of 1 but, unlike the other app-check values, not written to
        // preferences.
        appMark = getIntent().getIntExtra(WeexValue.appMarkKey, 1);
        authoritiesName = getIntent().getStringExtra(WeexValue.authoritiesNameKey);
        PrefUtils.setString(this,WeexValue.authoritiesNameKey,authoritiesName);

        // The weex-zip values stay in fields only and none is written to preferences here. The
        // asset zip version defaults to 0 when the extra is missing.
        weexBaseURL = getIntent().getStringExtra(WeexValue.weexBaseURLKey);
        weexMethodName = getIntent().getStringExtra(WeexValue.weexMethodNameKey);
        weexParameterName = getIntent().getStringExtra(WeexValue.weexParameterNameKey);
        weexAppName = getIntent().getStringExtra(WeexValue.weexAppNameKey);
        weexAssetZipVersion = getIntent().getIntExtra(WeexValue.weexAssetsZipVersionKey,0);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The listener only reacts to the allow case, so the chain goes on only when permission is
        // granted; otherwise neither version check runs.
        requestPermission(permissions, "请开启存储权限", new OnWeexRequestPremessionResultListener() {
            @Override
            public void onAllowPremession() {
                checkAppVersion();
            }
        });
    }



    private void checkAppVersion() {
        //检查版本更新
        UpdataAPK1 updataAPK = new UpdataAPK1(this);
        // Only the no-new-version case is handled, so the weex zip check runs only after the APK
        // check finds nothing newer.
        updataAPK.setCheckVersionListener(new UpdataAPK1.CheckVersionListener() {
            @Override
            public void onNoNewVersion() {
                //无新的版本
                checkWeexZipVersion();
            }
        });

        updataAPK.setBaseurl(appBaseURL);
        updataAPK.setCurrentVersion(appCurrentVersion);
        updataAPK.setMark(appMark);
        updataAPK.setMethodName(appMethodName);
        updataAPK.setParameterName(appParameterName);
        updataAPK.setAppName(name);
        updataAPK.setProviderAuthority(authoritiesName);
        // The listener and every value are set above this call, so the check starts fully
        // configured.
        updataAPK.checkVersion();
    }



    private void checkWeexZipVersion() {
        UpdataWeexZip updataWeexZip = new UpdataWeexZip(this);
        updataWeexZip.setOnStartRefreshListener(new UpdataWeexZip.OnStartRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is cleared before refreshWeex, so it is already false by the time the
                // page reloads.
                PrefUtils.setBoolean(FirstQuaradorWeexActivity.this,WeexValue.FirstInstallAppKey, false);
                refreshWeex();
            }
        });

        updataWeexZip.setBaseurl(weexBaseURL);
        updataWeexZip.setMethodName(weexMethodName);
        updataWeexZip.setParameterName(weexParameterName);
        updataWeexZip.setAppName(weexAppName);
        updataWeexZip.setAssetsVersion(weexAssetZipVersion);
        updataWeexZip.checkVersion();
    }

    /**
     * Time of the last back press that showed the exit hint. It is 0 until the first press, so
     * that press always shows the hint.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: a first press at T gives T - 0 > 800, so the hint shows and firstTime
            // becomes T. A second press at T+500 gives 500, which is not above 800, so the process
            // exits. A gap of exactly 800 also exits.
            if (secondTime - firstTime > 800) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                // Returning true consumes the key, so the default back handling does not run for
                // this press.
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
