/*
 * Hosts the framework's main screen. On creation it installs the crash handler, puts a login view
 * in the body, locks the screen to portrait, stores the package version in Global and gives the
 * application its server URLs. It then checks for an update and registers a receiver for two
 * session broadcasts, which can prompt the user to log in again. Framework messages arriving at
 * onLSMsg can change orientation, theme or font, or request an exit. onDestroy tears everything
 * down, logs out first when an exit was requested, and ends the process.
 */
package quarador.phone.com.bjjt_jyb.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.UserInfo;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.ILSTaskListener;
import com.quarador.android.LFActivity;
import com.quarador.android.errorlog.UncaughtException;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.Constant.URLConstant;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import com.quarador.android.util.PrefUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.View.PromptDialog;
import quarador.phone.com.bjjt_jyb.updata.UpdataAPK;

public class MainActivity extends LFActivity implements
		ILSTaskListener, ILSMsgListener, Handler.Callback,
		UncaughtException.OnExceptionEvent {

	/**
	 * Set by the theme and font messages just before finish(); onDestroy reads it to launch a
	 * fresh instance of this class and then clears it.
	 */
	private boolean isRestart = false;
	private LinearLayout _bodyView = null;

	/**
	 * Built and initialised once, then refreshed on every onCreate before it is added to the body.
	 */
	private HeNanLoginView _loginView = null;

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Cleared before any setup so that an exit flag left by an earlier instance does not
			// make this instance's onDestroy run the logout.
			LFActivity.isExit = false;
			super.onCreate(savedInstanceState);

			UncaughtException mUncaughtException = UncaughtException
					.getInstance();
			mUncaughtException.init(this, getString(R.string.appRootDir), this);
			setAppRootDir(getString(R.string.appRootDir));

			this.addILSMsgListener(this);
			_bodyView = this.getBodyView();
			// All remaining setup only happens when the framework supplies a body view. That
			// covers the version info, URLs, update check and receiver registration.
			if (_bodyView != null) {
				// Removes any earlier children so the body holds just the login view.
				_bodyView.removeAllViewsInLayout();
				this.setFormMargin(0, 0, 0, 0);
				if (_loginView == null) {
					_loginView = new HeNanLoginView(this);
					_loginView.init();
				}
				_loginView.refresh();
				_bodyView.addView(_loginView.getView(),
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
				// Starts in portrait; message 1 in onLSMsg can later change the orientation.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				// 获取版本号和版本名
				PackageManager pm = this.getPackageManager();
				if (pm != null) {
					// getPackageInfo can throw NameNotFoundException; the outer catch only prints
					// it, and the steps after it are skipped.
					PackageInfo packageInfo = pm.getPackageInfo(
							this.getPackageName(), 0);
					if (packageInfo != null) {
						Global.getInstance().setVersionCode(
								packageInfo.versionCode);
						Global.getInstance().setVersionName(
								packageInfo.versionName);
					}
				}
				((BaseApplication) this.getApplicationContext()).setBaseServerUrl(URLConstant.BASESERVERURL);
				((BaseApplication) this.getApplicationContext()).setServerUrl(URLConstant.KCKPSERVERURL);
				((BaseApplication) this.getApplicationContext()).setUpdateUrl(URLConstant.UPDATEURL);

				// Runs after the application URLs have been set.
				checkVersion();

				registBroadcast();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 检测新版本
	 */
	private void checkVersion() {
		// The checker gets the app name from resources, the update base URL with "restservices"
		// appended, the version path and the "appname" parameter key.
		UpdataAPK updataAPK = new UpdataAPK(this,
				getResources().getString(
						R.string.update_appname),
				URLConstant.UPDATEURL
						+ "restservices",
				"appgetversion/lbcp_getAppVersion/",
				"appname");
		updataAPK.checkVersion();
	}

	private void registBroadcast(){
		// These are the two actions the receiver below handles; any other action is not delivered
		// to it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quarador.loginForCookId");
		filter.addAction("com.quarador.loginout");
		registerReceiver(receiver, filter);
	}

	/**
	 * Built lazily by showDialog and reused, so both broadcasts share one dialog and only its
	 * message changes.
	 */
	private PromptDialog dialog;


	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String aciton = intent.getAction();
			// The logout action always prompts. The cookie-login action prompts only when its
			// "data" extra is null or empty.
			if(TextUtils.equals(aciton, "com.quarador.loginout")){
				showDialog("您的账号已在其他设备登录，如非本人操作，请及时更改密码！");
			}else if(TextUtils.equals(aciton, "com.quarador.loginForCookId")){
				String data = intent.getStringExtra("data");
				if(TextUtils.isEmpty(data)){
					showDialog("登录失效，请退出重新登录");
				}
			}
		}
	};

	/**
	 * The first call builds the dialog: its cancel button dismisses it and destroys every form,
	 * and its confirm button starts againLogin. Every call then replaces the message and shows the
	 * dialog.
	 */
	private void showDialog(String msg){
		if(dialog == null){
			dialog = new PromptDialog(MainActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancel("退出", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					FrameworkManager.getInstance().destroyAllForm();
				}
			});
			dialog.setConfirm("重新登录", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog.dismiss();
					againLogin();
				}
			});
		}
		dialog.setInfo(msg);
		dialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public Object onLSMsg(int msg, Object... args) {
		// For message -1, the only argument must be "exit". Setting isExit makes onDestroy run the
		// logout thread before the process ends.
		if (-1 == msg) {
			if (args != null
					&& 1 == args.length
					&& args[0].toString().equals(
							"exit")) {
				LFActivity.isExit = true;
				// 退出操作
				this.finish();
			}
		} else if (1 == msg) {
			// For message 1, screenState "0", "1" and "2" select unspecified, landscape and
			// portrait orientation; any other value is ignored.
			if (args != null
					&& 2 == args.length
					&& args[0].toString().equals(
							"screenState")) {
				if ("0".equals(args[1].toString())) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else if ("1".equals(args[1].toString())) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if ("2".equals(args[1].toString())) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		} else if (2 == msg) {
			// For message 2, a themeId of "1" or "2" is stored in Global's preferences file. Any
			// other value stores nothing but still restarts the activity.
			if (args != null
					&& 2 == args.length
					&& args[0].toString().equals(
							"themeId")) {
				if ("1".equals(args[1].toString())) {
					SharedPreferences sp = this.getSharedPreferences(
							Global.getInstance().getSPName(),
							Context.MODE_PRIVATE);
					// commit() writes synchronously, so the value is saved before onDestroy calls
					// System.exit.
					sp.edit().putInt("themeId", 1).commit();
				} else if ("2".equals(args[1].toString())) {
					SharedPreferences sp = this.getSharedPreferences(
							Global.getInstance().getSPName(),
							Context.MODE_PRIVATE);
					sp.edit().putInt("themeId", 2).commit();
				}
				// The restart path skips the logout in onDestroy, and isRestart makes onDestroy
				// launch a new instance.
				LFActivity.isExit = false;
				isRestart = true;
				this.finish();
			}
		} else if (3 == msg) {
			// For message 3, fontId "0", "1" or "2" sets the matching font type in Global; other
			// values still trigger the restart.
			if (args != null
					&& 2 == args.length
					&& args[0].toString().equals(
							"fontId")) {
				if ("0".equals(args[1].toString())) {
					Global.getInstance().setFontType(0);
				} else if ("1".equals(args[1].toString())) {
					Global.getInstance().setFontType(1);
				} else if ("2".equals(args[1].toString())) {
					Global.getInstance().setFontType(2);
				}
				LFActivity.isExit = false;
				isRestart = true;
				this.finish();
			}
		}
		// Every message, handled or not, returns null.
		return null;
	}

	@Override
	public void OnTask() {
		// Fetches the user info on a background thread so the framework call stays off the UI
		// thread.
		Thread nThread = new Thread(null, _mainTask,
				"getIpThreadBackground");
		nThread.start();
	}

	private Runnable _mainTask = new Runnable() {
		public void run() {
			try {
				try {
					// A null result leaves Global's current user info unchanged, and exceptions
					// from the call are swallowed.
					UserInfo uinfo = (UserInfo) Global.getInstance()
							.call("app_getUserInfo", UserInfo.class);
					if (uinfo != null) {
						Global.getInstance().setUserInfo(uinfo);
					}
				} catch (Exception ex) {

				}
			} catch (Throwable ex) {
				throw ex;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The cache is cleared only when sharedPreferences is set and its ISCLEAR flag is true or
		// absent.
		if (sharedPreferences != null && sharedPreferences.getBoolean("ISCLEAR", true)){
			clearCache();
		}
		sharedPreferences = null;

		if (this._bodyView != null) {
			this._bodyView.removeAllViewsInLayout();
		}
		this._bodyView = null;
		if (LFActivity.isExit) {
			// The logout runs off the UI thread, and System.exit below waits for it (at most 3 s).
			Thread logout = new Thread(_dologout);
			logout.start();
			try {
				logout.join(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Relaunches this same activity class for the theme and font changes.
		if(isRestart){
			isRestart = false;
			startActivity(new Intent(MainActivity.this, getClass()));
		}
		// Releases the listener, Global, any dialog and the receiver before the superclass
		// teardown.
		this.removeILSMsgListener(this);
		if (Global.getInstance() != null) {
			Global.getInstance().onDistory();
		}
		DialogUtils.destroyDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
		// Ends the whole process after teardown.
		System.exit(0);
	}

	/**
	 * On the exit path Global.onDistory runs here and then again in onDestroy.
	 */
	private Runnable _dologout = new Runnable() {
		public void run() {
			Global.getInstance().call("logout", null);
			Global.getInstance().onDistory();
		}
	};

	@Override
	public void onExecption(String msg){

	}

	/**
	 * Shows the loading dialog and logs in again with the account name and password stored on the
	 * application. Both callbacks close the dialog first.
	 */
	private void againLogin(){
		try{
			DialogUtils.showDialog(MainActivity.this);
			String userflag = ((BaseApplication) getApplication()).getKckpName();
			String pwd = ((BaseApplication) getApplication()).getKckpPass();
			ApiImpI.getInstance(getApplicationContext()).login(userflag, pwd, new ApiImpI.RequestCallBack() {
				public void onError(String err) {
					DialogUtils.closeDialog();
					// An empty error message closes the dialog without a toast.
					if (!TextUtils.isEmpty(err)) {
						UiUtil.showToast(MainActivity.this, err);
					}
				}

				public void onSuccess(Object res) {
					DialogUtils.closeDialog();
					EntityBean loginResult = (EntityBean) res;
					String restate = loginResult.getString("restate");
					// Only restate "1" counts as success. The token and data bean go to the
					// application, and the bean is also saved as JSON under "loginInfo". A success
					// without a data bean shows nothing.
					if (TextUtils.equals(restate, "1")) {
						EntityBean data = loginResult.getBean("data");
						if (data != null) {
							String token = data.getString("token", "");
							BaseApplication application = (BaseApplication) getApplication();
							application.setToken(token);
							application.setLoginInfo(data);
							//保存数据到本地
							String userInfoStr = JSONSerializer.getInstance().Serialize(data);
							PrefUtils.setString(MainActivity.this, "loginInfo", userInfoStr);
							UiUtil.showToast(MainActivity.this, "重新登录成功");
						}
					} else {
						String redes = loginResult.getString("redes");
						UiUtil.showToast(MainActivity.this, redes);
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Lets a view receive this activity's results, for example from a picture request it started.
	 */
	public interface OnActivityReturnBitmap{
		public void activityReturnBitmap(int requestCode, int resultCode, Intent data);
	}

	private OnActivityReturnBitmap activityReturnBitmap;

	public void setOnActivityReturnBitmap(OnActivityReturnBitmap oarb){
		activityReturnBitmap = oarb;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the one listener registered through setOnActivityReturnBitmap;
		// registering another replaces it.
		activityReturnBitmap.activityReturnBitmap(requestCode, resultCode, data);
	}

}
