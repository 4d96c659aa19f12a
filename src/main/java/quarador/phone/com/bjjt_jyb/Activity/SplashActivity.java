/*
 * Shows a splash screen for three seconds and starts the statistics service. It increments a
 * launch count kept under "appcount". When the delay ends it opens the guide screen on the first
 * launch (count 1) and the main screen on every later launch, applies the transition animation and
 * closes itself.
 */
package quarador.phone.com.bjjt_jyb.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;

import quarador.phone.com.bjjt_jyb.R;
import com.quarador.android.util.PrefUtils;

public class SplashActivity extends Activity {
	private static final int TIME = 3000;// 启动页显示时间
	private Handler handler = null;
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before any content is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		StatService.start(this);
		setContentView(R.layout.activity_splash);

		//获取应用数看是否是第一次登录，若是第一次则跳转到引导页面
		count = PrefUtils.getInt(this, "appcount", 0);
		// A stored 0 becomes 1 and leads to the guide; stored values of 1 or more lead to
		// MainActivity.
		count++;
		PrefUtils.setInt(this, "appcount",count);

		// 如果是第一启动，则先进入功能引导程序
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent();
				if(count == 1){
					mainIntent.setClass(SplashActivity.this, GuidActivity.class);
				}else{
					mainIntent.setClass(SplashActivity.this, MainActivity.class);
				}
				startActivity(mainIntent);

				// Called right after startActivity so the custom animation replaces the default
				// transition.
				SplashActivity.this.overridePendingTransition(
						R.anim.transition_to_anim, R.anim.transition_in_anim);

				finish();
			}
		}, TIME);
	}
}
