/*
 * Shows the guide layout once, and its start button moves on to the main screen.
 */
package quarador.phone.com.bjjt_jyb.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 功能引导页：首次启动时由 SplashActivity 打开，点击“开始使用”进入 MainActivity。
 */
public class GuidActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		findViewById(R.id.bt_guid_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuidActivity.this, MainActivity.class));
				// Finishing keeps Back from returning to the guide.
				finish();
			}
		});
	}
}
