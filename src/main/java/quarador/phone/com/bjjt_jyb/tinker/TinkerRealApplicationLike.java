package quarador.phone.com.bjjt_jyb.tinker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;

/**
 * BaseApplication的真正实现, 由Tinker按类名创建(见BaseApplication的构造方法)。
 * 安装Tinker, 使UpdataAPK下载的补丁能交给它; 应用启动时调用BaseApplication.init()。
 */
public class TinkerRealApplicationLike extends DefaultApplicationLike {

    public TinkerRealApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                     long applicationStartElapsedTime, long applicationStartMillisTime,
                                     Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Tinker allows one instance per process; an application created again in the same
        // process (as a test runner does for each test) keeps the first one
        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((BaseApplication) getApplication()).init();
    }
}
