/*
 * Checks a server for a newer full app version and offers to download and install its APK. When
 * the build is already current, it asks a second service for a hot patch and hands any downloaded
 * patch to Tinker. checkVersion and getAppUpdateVersion make service calls through
 * LoadDataManager4, and their callbacks post numbered messages to a Handler wired to
 * handleMessage. The download Runnables run on their own threads, set the shared URL and file
 * fields, and post back to that Handler to install or apply the result. showdownloadDialog must
 * run before the APK download thread starts, because it creates the progress widget and dialog
 * that the thread uses.
 */
package quarador.phone.com.bjjt_jyb.updata;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.Global;
import com.quarador.android.checkVersion.DownloadDialog;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.util.Util;
import com.quarador.android.widget.LButtonBg;
import com.quarador.android.widget.LLinearLayoutView;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.Constant.URLConstant;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.EnCryptDeCrypt;
import quarador.phone.com.bjjt_jyb.Utils.LogUtils;
import com.quarador.android.util.PrefUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;

public class UpdataAPK implements Handler.Callback, DialogInterface.OnKeyListener {
	private Context context = null;
	private Handler handler = null;
	private String appName = null;
	/**
	 * Fixed app name sent to the hot-patch version query in place of appName.
	 */
	private String appName2 = "HNJT_JJAPP_Android_hot";
	private String baseurl = null;
	private String methodname = null;
	
	private int mark = -1;
	
	/**
	 * Progress widget taken from the download dialog layout in showdownloadDialog and passed to
	 * both downloaders; only DownLoadManager updates it.
	 */
	private DownloadDialog bar;
	/**
	 * Full-APK URL, written by the checkVersion callback and read by _doDownLoadApk on the worker
	 * thread.
	 */
	private String _apkurl = null;
	private String _apkurl_hot = null;
	/**
	 * Patch version held until the patch file is saved, then stored as appSpVersion.
	 */
	private int _appversion_hot;
	private File _apkfile = null;
	private File _apkfile_hot = null;
	private Dialog _dialog2;
	private DownLoadManager _dm = null;
	private DownLoadManager2 _dm2 = null;
	private String updatamethodname = null;
	private Dialog processDialog;
	/**
	 * Preferences handle; checkVersion sets it back to null after reading, so installApk and
	 * installApk2 reopen it when needed.
	 */
	SharedPreferences _sp = null;
	private CheckVersionListener checkVersionListener;

	/**
	 * With a null context or an empty appname every field stays null, including handler, so a
	 * later checkVersion returns without posting anything. This form leaves baseurl, methodname
	 * and updatamethodname null, and checkVersion passes them to the service call unchanged.
	 */
	public UpdataAPK(Context context, String appname) {
		if (context == null || null == appname || "".equals(appname)) {
			return;
		}

		this.context = context;
		this.appName = appname;
		// Handler(this) delivers messages to handleMessage on the looper of the constructing
		// thread, which lets the download threads hand work back to it.
		this.handler = new Handler(this);

		if (_sp == null && this.context != null) {
			_sp = this.context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
		}

	}

	public UpdataAPK(Context context, String appname, String baseurl, String methodname, String updatamethodname) {
		if (context == null || null == appname || "".equals(appname)) {
			return;
		}

		this.context = context;
		this.appName = appname;
		this.baseurl = baseurl;
		this.methodname = methodname;
		this.updatamethodname = updatamethodname;
		this.handler = new Handler(this);
		if (_sp == null && this.context != null) {
			_sp = this.context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
		}
	}

	public void setMark(int mark){
		this.mark = mark;
	}
	
	public void setCheckVersionListener(CheckVersionListener checkVersionListener) {
		this.checkVersionListener = checkVersionListener;
	}

	/**
	 * Message codes: 100 means a newer full version was found, 101 means the check failed, 102
	 * means the build is current, 103 means the APK is saved, and 105 means a patch is saved. The
	 * method always returns false.
	 */
	public boolean handleMessage(Message msg) {
		if (msg == null) {
			return false;
		}

		switch (msg.what) {
		// The listener gets -1 here even though an update exists, so a status of -1 does not
		// separate "update found" from "failure".
		case 100: {
			if (checkVersionListener != null) {
				checkVersionListener.onCheckVersion(-1);
			}

			Bundle data = msg.getData();
			if (data != null) {
				String upgrade = data.getString("upgrade");
				String apkurl = data.getString("apkurl");
				String remarks = data.getString("remarks");
				showDialog(upgrade, apkurl, remarks);
			}
		}
			break;
		case 101: {
			if (checkVersionListener != null) {
				checkVersionListener.onCheckVersion(-1);
			}
		}
			break;
		// Reports 0, then sends this build's version code as apptrueversion, with clienttype "1"
		// and versiontype "2", to look for a hot patch.
		case 102: {
			if (checkVersionListener != null) {
				checkVersionListener.onCheckVersion(0);
			}
			getAppUpdateVersion(appName2, String.valueOf(Global.getInstance().getVersionCode()), "1", "2");
		}

			break;
		// Posted by _doDownLoadApk only after the file is fully written, so installApk runs on the
		// handler's thread.
		case 103:
			installApk();
			break;
		case 104:
			checkVersion();
			// falls through to apply a downloaded patch
		case 105: {
			// Without a downloaded patch file this case does nothing.
			if (_apkfile_hot != null) {
				String filePath = _apkfile_hot.getAbsolutePath();
				TinkerInstaller.onReceiveUpgradePatch(context.getApplicationContext(), filePath);
			}
		}
			break;
		}

		return false;
	}

	/**
	 * 检查热更新版本
	 */
	private void getAppUpdateVersion(String appname,String apptrueversion, String clienttype, String versiontype) {
		processDialog = UiUtil.showProcessDialog(context, "加载数据中...");

		EntityBean eb = new EntityBean();
		eb.set("appname", appname);
		eb.set("apptrueversion", apptrueversion);
		eb.set("clienttype", clienttype);
		eb.set("versiontype", versiontype);

		LoadDataManager4 dataManager4 = LoadDataManager4.getInstance(context);
		
		String serverUrl = ((BaseApplication) context.getApplicationContext()).getServerUrl();
		
		dataManager4.callService(null, serverUrl,
				URLConstant.GETAPPUPDATEVERSION, eb,
				new LoadDataManagerFather.OnRequestCompleteListener() {

					@Override
					public void onSuccess(String key, String service, Object result) {
						if (processDialog != null) {
							processDialog.cancel();
						}
						if (result != null) {
							EntityBean dataBean = (EntityBean) result;
							EntityBean data = dataBean.getBean("data");
							String restate = dataBean.getString("restate");
							String redes = dataBean.getString("redes");
							if ("1".equals(restate)) {
								try {
									EnCryptDeCrypt encryptdecrypt = EnCryptDeCrypt
											.getInstance();
									String encryAppVersion = data
											.getString("appversion");// 获取服务器版本号
									encryAppVersion = encryptdecrypt
											.deCrypt(encryAppVersion);
									String url = data.getString("url");// 获取下载地址
									_apkurl_hot = encryptdecrypt.deCrypt(url);
									Integer appversion = Integer
											.parseInt(encryAppVersion);
									// The default of 1 means that, before any patch is stored, a
									// server version of 2 or higher triggers a download.
									int appSpVersion = PrefUtils.getInt(context,
											"appSpVersion", 1);
									if (appversion > appSpVersion) {
										// 开启线程下载补丁; the version is stored once the patch is downloaded
										_appversion_hot = appversion;
										Thread t = new Thread(null,_doDownLoadApk2, "downloadapkBackground2");
										t.start();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFinished(String key, String service) {
						if (processDialog != null) {
							processDialog.cancel();
						}
					}

					@Override
					public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
						if (processDialog != null) {
							processDialog.cancel();
						}
						Toast.makeText(context, "数据加载失败，请检查网络是否连接",Toast.LENGTH_SHORT).show();
					}
		});
	}

	/**
	 * Builds the update prompt in code: a blue title band, a white body 70% of the screen width,
	 * and a bottom row of buttons. The dialog cannot be cancelled by touch or back, so only its
	 * buttons close it. It returns without showing anything when the upgrade flag or the URL is
	 * empty.
	 */
	private void showDialog(String uprade, String apkUrl, String remarks) {
		if (context == null || uprade == null || "".equals(uprade)
				|| apkUrl == null || "".equals(apkUrl)) {
			return;
		}

		Dialog alertDialog = new Dialog(context, R.style.dialog_style);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);

		int roundX = Util.dip2px(context, 10);

		LLinearLayoutView layout = new LLinearLayoutView(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#287AC4"),
				Color.parseColor("#287AC4"), Color.parseColor("#287AC4"),
				Color.parseColor("#287AC4"), Color.parseColor("#287AC4"),
				roundX, 0, Color.parseColor("#287AC4"));

		int tPadding = Util.dip2px(context, 10);
		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setText("版本更新");
		title.setTextSize(17);
		title.setTextColor(Color.WHITE);
		title.setPadding(0, tPadding, 0, tPadding);
		layout.addView(title, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LLinearLayoutView layout2 = new LLinearLayoutView(context);
		layout2.setGravity(Gravity.CENTER_HORIZONTAL);
		layout2.setOrientation(LinearLayout.VERTICAL);
		// The eight values are corner radii. The body rounds the last four, and so does OK when it
		// stands alone; beside Cancel, OK rounds only values 5 and 6, and Cancel rounds 7 and 8.
		layout2.setBackgroundColor2(Color.WHITE, Color.WHITE, Color.WHITE,
				Color.WHITE, Color.WHITE, new float[] { 0, 0, 0, 0, roundX,
						roundX, roundX, roundX }, 0, Color.parseColor("#55E0E0E0"));
		layout.addView(layout2, (int) (Util.getScreenWidth(context) * 0.7),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		EditText editTextApp = null;
		int tvPad = Util.dip2px(context, 20);
		TextView tv = new TextView(context);
		tv.setPadding(0, tvPad, 0, tvPad);
		tv.setBackgroundColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setText("有新版本，请及时更新。");
		tv.setTextSize(17);
		tv.setTextColor(Color.parseColor("#AA000000"));

		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tvParams.weight = 1;
		layout2.addView(tv, tvParams);

		View lineView = new View(context);
		lineView.setBackgroundColor(Color.parseColor("#E0E0E0"));
		layout2.addView(lineView, ViewGroup.LayoutParams.MATCH_PARENT, 1);

		LinearLayout lineLayout = new LinearLayout(context);
		layout2.addView(lineLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		float rids2[] = null;

		// forced upgrade ("1") shows only the OK button
		if ("1".equals(uprade)) {
			rids2 = new float[] { 0, 0, 0, 0, roundX, roundX, roundX, roundX };
		} else {
			rids2 = new float[] { 0, 0, 0, 0, roundX, roundX, 0, 0 };
			LButtonBg cancelBtn = new LButtonBg(context);
			cancelBtn
					.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"),
							Color.parseColor("#E0E0E0"), -10,
							Color.parseColor("#E0E0E0"), new float[] { 0, 0, 0,
									0, 0, 0, roundX, roundX }, 0,
									Color.parseColor("#E0E0E0"));
			cancelBtn.setText("取消");
			cancelBtn.setTextColor(Color.parseColor("#AA000000"));
			cancelBtn.setTextSize(15);

			LinearLayout.LayoutParams fllp2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(context,
							45));

			// fllp2 is the same object added here, so setting its weight afterwards still gives
			// Cancel an equal share with OK once layout runs.
			lineLayout.addView(cancelBtn, fllp2);

			fllp2.weight = 1;
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			View lineView2 = new View(context);
			lineView2.setBackgroundColor(Color.parseColor("#E0E0E0"));
			lineLayout.addView(lineView2, 1, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		LButtonBg setOK = new LButtonBg(context);
		setOK.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"),
				Color.parseColor("#E0E0E0"), -10,
				Color.parseColor("#E0E0E0"), rids2, 0,
				Color.parseColor("#E0E0E0"));
		setOK.setText("确定");
		setOK.setTextColor(Color.parseColor("#AA000000"));
		setOK.setTextSize(15);

		LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 45));
		fllp.weight = 1;

		lineLayout.addView(setOK, fllp);

		setOK.setTag(editTextApp);
		setOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a forced upgrade the prompt stays open beneath the download dialog, so the
				// user cannot get past it. The download dialog is created before the thread starts
				// so that bar is set when getFileFromServer reads it.
				if (!"1".equals(uprade)) {
					alertDialog.cancel();
				}
				showdownloadDialog();
				Thread t = new Thread(null, _doDownLoadApk, "downloadapkBackground");
				t.start();
			}
		});

		alertDialog.setContentView(layout);
		alertDialog.show();
	}

	/**
	 * Runs on a worker thread. _apkfile is cleared first so a failed run cannot install an older
	 * file. Any exception ends the run silently, with no toast.
	 */
	private Runnable _doDownLoadApk = new Runnable() {
		public void run() {
			try {
				_apkfile = null;
				if (_apkurl == null || "".equals(_apkurl)) {
					return;
				}
				if (_dm == null) {
					_dm = new DownLoadManager();
				}

				_apkfile = _dm.getFileFromServer(_apkurl, bar);

				if (handler == null || _apkfile == null) {
					// The toast and the download dialog belong to the main thread; the update
					// dialog stays for another try.
					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(context, "下载失败，请重新启动应用并保证网络通畅", Toast.LENGTH_SHORT).show();
								_dialog2.dismiss();
							}
						});
					}
					return;
				}

				// Hands the saved file to installApk through message 103.
				handler.sendEmptyMessage(103);

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Downloads the full APK to <external storage>/<appName>/<appName>.apk, replacing any earlier
	 * copy; for example, appName "X" gives X/X.apk. It returns null on every failure, and the
	 * caller treats null as "download failed".
	 */
	class DownLoadManager {
		private boolean isbreak = false;

		public DownLoadManager() {
		}

		public File getFileFromServer(String path, ProgressBar pd)
				throws Exception {

			if (path == null) {
				return null;
			}
			// If external storage is not mounted, the method returns null before any network use.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return null;
			}

			try {

				URL url = new URL(path);
				if (url == null) {
					return null;
				}
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				if (conn == null) {
					return null;
				}

				conn.setConnectTimeout(5000);

				// Any response other than 200 skips the body and reaches the final return null.
				if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

					isbreak = false;

					if (pd != null) {
						// HttpURLConnection reports -1 when the length is unknown, in which case
						// the bar's maximum cannot match the byte count.
						pd.setMax(conn.getContentLength());
					}

					InputStream is = conn.getInputStream();

					String locDir = appName;

					if (locDir == null) {
						locDir = "BAOA";
					}
					String updateApk = appName + ".apk";

					File fd = new File(Environment.getExternalStorageDirectory()
							+ "", locDir);

					if (fd == null) {
						return null;
					}
					if (!fd.exists()) {
						fd.mkdir();
					}

					File file = new File(Environment.getExternalStorageDirectory(),
							locDir + "/" + updateApk);

					if (file == null) {
						return null;
					}

					if (file.exists()) {
						file.delete();
					}

					FileOutputStream fos = new FileOutputStream(file);

					BufferedInputStream bis = new BufferedInputStream(is);

					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while ((len = bis.read(buffer)) != -1) {
						// isbreak is set by stop() and checked once per 1 KB read. When it is set,
						// the streams still close and null is returned, but the partial file
						// remains on disk.
						if (isbreak) {
							file = null;
							break;
						}
						fos.write(buffer, 0, len);
						total += len;
						if (pd != null) {
							pd.setProgress(total);
						}
					}

					fos.close();
					bis.close();
					is.close();
					return file;
				}
			} catch (Exception e) {
				return null;
			}
			return null;

		}

		public void stop() {
			isbreak = true;
		}
	}

	/**
	 * Inflates the download layout, keeps its progress view in bar, and shows a non-cancellable
	 * dialog. installApk dismisses it on success, and the failure branch of _doDownLoadApk
	 * dismisses it on failure.
	 */
	private void showdownloadDialog() {
		if (context == null) {
			return;
		}

		View downloadView = View.inflate(context, R.layout.download_dialog_layout, null);
		bar = (DownloadDialog) downloadView.findViewById(R.id.download_dialog);
		_dialog2 = new Dialog(context, R.style.dialog_style);
		_dialog2.setCancelable(false);
		_dialog2.setCanceledOnTouchOutside(false);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		_dialog2.setContentView(downloadView, lp);
		_dialog2.show();

	}

	/**
	 * Reads updateUrl from preferences, falling back to the application's default, and proceeds
	 * only if it is non-empty. It then calls methodname at baseurl with appName under the key
	 * updatamethodname. If the returned appversion is above this build's code it posts 100 with
	 * the APK URL; otherwise it posts 102. For example, server "12" against build 11 posts 100,
	 * and "11" posts 102. Every missing value or error posts 101.
	 */
	public void checkVersion() {
		try {
			if (context == null || appName == null || "".equals(appName)) {
				if (handler != null) {
					handler.sendEmptyMessage(101);
				}
				return;
			}
			
			_sp = context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
			String updateUrl = null;
			if (_sp != null) {
				updateUrl = _sp.getString("updateUrl", ((BaseApplication)context.getApplicationContext()).getUpdateUrl());
			}
			
			// Cleared after the read; later users reopen preferences themselves.
			_sp = null;

			if (updateUrl != null && !"".equals(updateUrl)) {
				EntityBean eb = new EntityBean();
				eb.set(updatamethodname, appName);
				
				LoadDataManager4 dataManager4 = LoadDataManager4.getInstance(context);
				dataManager4.callService(null, baseurl, methodname, eb, new LoadDataManagerFather.OnRequestCompleteListener() {

					@Override
					public void onSuccess(String key, String service, Object result) {
						LogUtils.sf("===============>onSuccess");
						EntityBean _checkVersion_eb = (EntityBean) result;
						if (_checkVersion_eb == null) {
							if (handler != null) {
								handler.sendEmptyMessage(101);
							}
						} else {
							String appversion = _checkVersion_eb.getString("appversion");
							if (appversion == null || "".equals(appversion)) {
								if (handler != null) {
									handler.sendEmptyMessage(101);
								}
								return;
							}
							int iappv = Integer.parseInt(appversion);
							if (iappv > Global.getInstance().getVersionCode()) {
								String remarks = _checkVersion_eb.getString("remarks", "");
								String uprade = "1";
								// cdnpath takes priority; the apk array is used only when cdnpath
								// is empty.
								_apkurl = _checkVersion_eb.getString("cdnpath");
								if (_apkurl == null || "".equals(_apkurl)) {
									String[] apk_path = (String[]) _checkVersion_eb.get("apk", null);
									if (apk_path == null || "".equals(apk_path)) {
										if (handler != null) {
											handler.sendEmptyMessage(101);
										}
										return;
									}

									// Only the first entry is used. It is appended to the
									// application's update URL, not the stored one; for example,
									// "U" plus "a.apk" gives "Ua.apk".
									String apkPath = apk_path[0];
									// When this entry is empty, _apkurl stays empty, so message
									// 100 is still sent but showDialog returns without a prompt.
									if (apkPath != null && !"".equals(apkPath)) {
										_apkurl = ((BaseApplication)context.getApplicationContext()).getUpdateUrl() + apkPath;
									}
								}

								// The values travel in a Bundle so that showDialog receives them
								// on the handler's thread.
								if (handler != null) {
									Message msg = new Message();
									Bundle data = new Bundle();
									data.putString("remarks", remarks);
									data.putString("upgrade", uprade);
									data.putString("apkurl", _apkurl);
									msg.setData(data);
									msg.what = 100;
									handler.sendMessage(msg);
								}

							} else {
								if (handler != null) {
									handler.sendEmptyMessage(102);
								}
							}
						}
						
					}

					@Override
					public void onFinished(String key, String service) {
						LogUtils.sf("===============>onFinished");
						
					}

					@Override
					public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
						LogUtils.sf("===============>onError");
						if (handler != null) {
							handler.sendEmptyMessage(101);
						}
					}
				});
				
			} else if (handler != null) {
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			if (handler != null) {
				handler.sendEmptyMessage(101);
			}
		}
	}

	/**
	 * On the back key while the download dialog is showing, it stops the download loop and closes
	 * the dialog. Returning false lets normal key handling continue.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_dialog2 != null && _dialog2.isShowing()) {
				_dm.stop();
				_dialog2.dismiss();
			}
		}

		return false;
	}

	/**
	 * Marks isFirst false and opens the package installer on the downloaded file. It then removes
	 * the stored serverUrl and updateUrl, since putString with null removes a key, so the next
	 * check uses the application's defaults again.
	 */
	private void installApk() {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);			
			sp.edit().putBoolean("isFirst", false).commit();
		}
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(_apkfile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		if (_sp == null) {
			_sp = context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
		}

		_sp.edit().putString("serverUrl", null).commit();
		_sp.edit().putString("updateUrl", null).commit();

		// The download dialog closes only after the installer intent has been sent.
		_dialog2.dismiss();
	}
	
	
	/**
	 * Downloads the patch on a worker thread. It saves appSpVersion only after the file exists, so
	 * a failed download is retried on the next check. Failures show no message.
	 */
	private Runnable _doDownLoadApk2 = new Runnable() {
		public void run() {
			try {
				_apkfile_hot = null;
				if (_apkurl_hot == null || "".equals(_apkurl_hot)) {
				    return;
				}

				if (_dm2 == null) {
				    _dm2 = new DownLoadManager2();
				}

				_apkfile_hot = _dm2.getFileFromServer(_apkurl_hot, bar);

				if (handler == null || _apkfile_hot == null) {
				    return;
				}
				PrefUtils.setInt(context, "appSpVersion", _appversion_hot);
				handler.sendEmptyMessage(105);

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Saves each patch under the app's external cache directory in hotPatch, with a name built
	 * from the current time in milliseconds. Earlier patch files are not replaced, and no progress
	 * is reported even when pd is given.
	 */
	class DownLoadManager2 {
		private boolean isbreak = false;

		public DownLoadManager2() {
		}

		public File getFileFromServer(String path, ProgressBar pd)throws Exception {
			if (path == null) {
				return null;
			}
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return null;
			}

			try {
				URL url = new URL(path);
				if (url == null) {
					return null;
				}
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				if (conn == null) {
					return null;
				}
				conn.setConnectTimeout(5000);
				// Like DownLoadManager, any failure or non-200 response returns null, which stops
				// _doDownLoadApk2 before the version is saved.
				if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
					isbreak = false;
					InputStream is = conn.getInputStream();
					String locDir = "hotPatch";
					String updateApk =  new Date().getTime() + "" + ".apk";
					File fd = new File(context.getExternalCacheDir(), locDir);
					if (fd == null) {
					    return null;
					}
					if (!fd.exists()) {
					    fd.mkdir();
					}
					File file = new File(context.getExternalCacheDir(), locDir + "/" + updateApk);
					if (file == null) {
					    return null;
					}
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while ((len = bis.read(buffer)) != -1) {
						if (isbreak) {
						    file = null;
						    break;
						}
						fos.write(buffer, 0, len);
						total += len;
					}
					fos.close();
					bis.close();
					is.close();
					return file;
				}
			} catch (Exception e) {
				return null;
			}
			return null;

		}

		public void stop() {
			isbreak = true;
		}
	}

	/**
	 * 安装补丁
	 */
	private void installApk2() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(_apkfile_hot),"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		if (_sp == null) {
			_sp = context.getSharedPreferences(Global.getInstance().getSPName(),Context.MODE_PRIVATE);
		}

		_sp.edit().putString("serverUrl", null).commit();
		_sp.edit().putString("updateUrl", null).commit();

		_dialog2.dismiss();
	}
	
	/**
	 * Receives -1 when a newer full version is found or the check fails, and 0 when the build is
	 * current, before the patch query starts.
	 */
	public interface CheckVersionListener {
		void onCheckVersion(int status);
	}
}
