/*
 * Checks a version service for a newer build, asks the user in a custom dialog whether to update,
 * downloads the APK to external storage on a worker thread and hands it to the system installer.
 * checkVersion asks the listener for storage permission, and startCheckVersion then queries the
 * service. Results travel as Handler messages with codes 100 to 105, and handleMessage turns them
 * into dialogs, toasts, installation or the no-update callback. The fields _apkurl, bar, _dialog2,
 * _dm and _apkfile are shared between the UI thread and the download thread. They are filled in
 * order: the version response sets the URL, the progress dialog is built before the thread starts,
 * and the file is read only after message 103.
 */
package com.quarador.android.checkVersion;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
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
import com.quarador.android.IBaseListener;
import com.quarador.android.R;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.util.Util;
import com.quarador.android.widget.LBackground;
import com.quarador.android.widget.LButtonBg;
import com.quarador.android.widget.LLinearLayoutView;
import com.quarador.android.widget.OnRequestPremessionResultListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查版本并且以对话框的形式询问是否更新版本，并执行版本更新的类。
 */
public class UpdataAPK implements Handler.Callback, DialogInterface.OnKeyListener
{
	private Context				context		= null;
	/**
	 * Created with this class as its Callback on the constructing thread's Looper, so messages
	 * posted from the network callback or the download thread are handled on that thread, which
	 * must have a Looper.
	 */
	private Handler				handler		= null;
	/***
	 * 当前应用的名称。
	 */
	private String				appName		= null;
	/***
	 * 获取版本号接口的服务路径
	 */
	private String				baseurl		= null;
	/***
	 * 下载apk时的前缀路径
	 */
	private String				downLoadBaseUrl;
	/**
	 * 当前版本号，如果获取到的服务器版本高于此版本号则更新
	 */
	private int					currentVersion;
	/**
	 * 一个BaseListener实例
	 */
	private IBaseListener baseListener;

	/**
	 * Defaults for the service method called in startCheckVersion and the key under which appName
	 * is sent; the setters below replace them.
	 */
	private String				methodName	= "lbcp_getAppVersion";
	private String				parameterName="appname";

	/**
	 * Only the value 0 changes behaviour: it makes an up-to-date result show a toast. Any other
	 * value keeps that case silent.
	 */
	private int					mark		= -1;					// 为0时，已是最新版本也会提示

	/**
	 * Written by the version callback in startCheckVersion and read by _doDownLoadApk when the
	 * user confirms.
	 */
	private String				_apkurl		= null;
	/**
	 * Written on the download thread and read by installApk only after message 103 arrives.
	 */
	private File				_apkfile	= null;

	/**
	 * Progress dialog created by showdownloadDialog and dismissed by message 105, by the back key
	 * in onKey or by installApk.
	 */
	private Dialog				_dialog2;
	/**
	 * Created lazily on the first download and reused afterwards, so its isbreak flag carries over
	 * between downloads until getFileFromServer resets it.
	 */
	private DownLoadManager		_dm			= null;
	/**
	 * Passed to getFileFromServer as a ProgressBar, so the download reports byte progress straight
	 * into the view inside the progress dialog.
	 */
	private DownloadDialog bar;

	private CheckVersionListener checkVersionListener;

	/**
	 * Used only on API 24 and above as the FileProvider authority in installApk, so it must be set
	 * before an install happens on those versions.
	 */
	private String providerAuthority = null;

	/***
	 * 构造
	 * 
	 * @param ctx
	 * @param nAppName
	 * @param nBaseUrl
	 * @param nDownLoadBaseUrl
	 * @param nCurrentVersion
	 */
	public UpdataAPK(Context ctx,String nAppName,String nBaseUrl,String nDownLoadBaseUrl,int  nCurrentVersion,IBaseListener nbaselistener)
	{
		context = ctx;
		appName = nAppName;
		baseurl = nBaseUrl;
		downLoadBaseUrl = nDownLoadBaseUrl;
		currentVersion = nCurrentVersion;
		baseListener = nbaselistener;
		handler = new Handler(this);
	}

	public void setProviderAuthority(String providerAuthority){
		this.providerAuthority = providerAuthority;
	}

	/***
	 * 设置mark，为0时在已是最新版本时给出提示
	 *
	 * @param _mark
	 */
	public void setMark(int _mark)
	{
		mark = _mark;
	}

	/***
	 * 设置方法名，
	 *
	 * @param methodname
	 */
	public void setMethodName(String methodname)
	{
		methodName = methodname;
	}

	public void setParameterName(String parameterName){
		this.parameterName = parameterName;
	}

	/***
	 * 设置 更新监听 如果不更新 则此监听的方法会被回调
	 *
	 * @param checkVersionListener
	 */
	public void setCheckVersionListener(CheckVersionListener checkVersionListener)
	{
		this.checkVersionListener = checkVersionListener;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg != null)
		{
			switch (msg.what)
			{
			// Its Bundle carries upgrade, apkurl and remarks as built in startCheckVersion.
			case 100: // 有新版本
			{
				Bundle bdl = msg.getData();
				if (bdl != null)
				{
					String upgrade = bdl.getString("upgrade");
					String apkurl = bdl.getString("apkurl");
					String remarks = bdl.getString("remarks");
					showDialog(upgrade, apkurl, remarks);
				}
			}
			break;
			// Posted for every non-update outcome except the plain up-to-date case: bad
			// configuration, empty or failed responses, exceptions, the Cancel button and failed
			// downloads.
			case 101: // 没有新版本
			{
				if(this.checkVersionListener != null)
					this.checkVersionListener.onNoNewVersion();
			}
			break;
			case 102: // 当前已经是最新版本
			{
				Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
			break;
			case 103: // 安装新版本
			{
				installApk();
			}
			break;
			// Re-runs the whole check, including the permission request.
			case 104: // 重新检查版本
			{
				checkVersion();
			}
			break;
			// Sent only by _doDownLoadApk, which starts after showdownloadDialog has created
			// _dialog2.
			case 105: // 下载失败
			{
				_dialog2.dismiss();
				Toast.makeText(context, "下载失败，请重新启动应用并保证网络通畅", Toast.LENGTH_SHORT).show();
			}
			break;
			}
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	/**
	 * Builds a dialog that cannot be dismissed by Back or an outside touch. It shows nothing when
	 * the context is null or when upgrade or apkurl is empty, for example when neither cdnpath nor
	 * the apk array gave a usable path.
	 */
	private void showDialog(String upgrade, String apkurl, String remarks)
	{
		if (context == null)
		{
			return;
		}
		if (upgrade == null || "".equals(upgrade))
		{
			return;
		}
		if (apkurl == null || "".equals(apkurl))
		{
			return;
		}
		final Dialog exitDialog = new Dialog(context, R.style.dialog_style);
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setCancelable(false);
		int roundRadius = Util.dip2px(context, 10);

		LLinearLayoutView dialog_lltv = new LLinearLayoutView(context);
		dialog_lltv.setOrientation(LinearLayout.VERTICAL);
		dialog_lltv.setBackgroundColor(Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), roundRadius, 0, Color.parseColor("#287AC4"));

		int pad = Util.dip2px(context, 10);
		TextView setTitle = new TextView(context);
		setTitle.setGravity(Gravity.CENTER);
		setTitle.setText("版本更新");
		setTitle.setTextSize(17);
		setTitle.setTextColor(Color.WHITE);
		setTitle.setPadding(0, pad, 0, pad);
		dialog_lltv.addView(setTitle, -1, -2); // width:height

		LLinearLayoutView ll_content = new LLinearLayoutView(context);
		ll_content.setGravity(Gravity.CENTER_HORIZONTAL);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		ll_content.setBackgroundColor2(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, new float[] { 0, 0, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius }, 0, Color.parseColor("#55E0E0E0"));
		dialog_lltv.addView(ll_content, (int) (0.7 * Util.getScreenWidth(context)), -2);

		int padNoticeStr = Util.dip2px(context, 20);
		EditText hostURLEt = null;
		TextView noticeStr = new TextView(context);
		noticeStr.setPadding(0, padNoticeStr, 0, padNoticeStr);
		noticeStr.setBackgroundColor(Color.WHITE);
		noticeStr.setGravity(Gravity.CENTER);
		noticeStr.setText("有新版本，请及时更新。");
		noticeStr.setTextSize(17);
		noticeStr.setTextColor(Color.parseColor("#AA000000"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		ll_content.addView(noticeStr, lp);

		View view1 = new View(context);
		view1.setBackgroundColor(Color.parseColor("#E0E0E0"));
		ll_content.addView(view1, -1, 1);

		LinearLayout ll_Button = new LinearLayout(context);
		ll_content.addView(ll_Button, -1, -2);

		float[] myRoundRadius;

		LButtonBg cancelBtn = null;

		// startCheckVersion always sends "1", so messages from it take this branch: OK only, no
		// Cancel button.
		if ("1".equals(upgrade)) // 强制更新
		{
			myRoundRadius = new float[] { 0, 0, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius };
		}
		else// 非强制更新
		{
			myRoundRadius = new float[] { 0, 0, 0, 0, roundRadius, roundRadius, 0, 0 };
			cancelBtn = new LButtonBg(context);
			cancelBtn.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), new float[] { 0, 0, 0, 0, 0, 0, roundRadius, roundRadius }, 0, Color.parseColor("#E0E0E0"));
			cancelBtn.setText("取消");
			cancelBtn.setTextColor(Color.parseColor("#AA000000"));
			cancelBtn.setTextSize(15);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 45));
			ll_Button.addView(cancelBtn, lp1);

			lp1.weight = 1;
			cancelBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					exitDialog.cancel();
					if (handler != null)
					{
						handler.sendEmptyMessage(101);
					}
				}
			});
			// A one-pixel vertical divider between Cancel and OK.
			View view2 = new View(context);
			view2.setBackgroundColor(Color.parseColor("#E0E0E0"));
			ll_Button.addView(view2, 1, -1);
		}

		LButtonBg setOK = new LButtonBg(context);
		setOK.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), myRoundRadius, 0, Color.parseColor("#E0E0E0"));
		setOK.setText("确定");
		setOK.setTextColor(Color.parseColor("#AA000000"));
		setOK.setTextSize(15);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 45));
		lp2.weight = 1;
		ll_Button.addView(setOK, lp2);
		setOK.setTag(hostURLEt);
		setOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In forced mode the update dialog stays open behind the progress dialog, so the
				// user cannot return to the app without updating.
				if (!"1".equals(upgrade)) // 非强制更新
				{
					exitDialog.cancel();
				}
				showdownloadDialog();
				// The download runs off the UI thread because Android rejects network I/O on the
				// main thread.
				Thread thread = new Thread(null, _doDownLoadApk, "downloadapkBackground");
				thread.start();
			}
		});
		exitDialog.setContentView(dialog_lltv);
		exitDialog.show();
	}

	/**
	 * Must run before the download thread starts, because the runnable reads bar and a later 105
	 * or install dismisses _dialog2.
	 */
	private void showdownloadDialog()
	{
		if (context == null)
		{
			return;
		}
		View dlgview = View.inflate(context, R.layout.checkversion_download_dialog_layout, null);
		bar = (DownloadDialog) dlgview.findViewById(R.id.download_dialog);
		_dialog2 = new Dialog(context, R.style.dialog_style);
		_dialog2.setCancelable(false);
		_dialog2.setCanceledOnTouchOutside(false);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		_dialog2.setContentView(dlgview, lp);
		_dialog2.show();
	}

	/***
	 * 检查版本
	 */
	public void checkVersion()
	{
		// With no listener, no permission can be requested, so the check is reported at once as a
		// no-update result.
		if(null == baseListener){
			if (handler != null)
			{
				handler.sendEmptyMessage(101);
			}
		}else if(baseListener instanceof IBaseListener){
			// The APK is written to external storage, so the check starts only once write
			// permission is granted; on denial the listener shows its dialog and no message is
			// posted.
			baseListener.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, null, new OnRequestPremessionResultListener() {
				@Override
				public void onAllowPremession() {
					startCheckVersion();
				}

				@Override
				public void onDissAllowPremession() {
					baseListener.showNOPresessionDialog(-1);
				}
			});
		}
	}

	/**
	 * Sends appName under parameterName to baseurl/methodName and compares the returned appversion
	 * with currentVersion. For example, with currentVersion 12, "13" posts 100, while "12" or "11"
	 * posts 102 only when mark is 0.
	 */
	private void startCheckVersion(){
		try
		{
			if (context == null || appName == null || appName.isEmpty() || baseurl == null || baseurl.isEmpty())
			{
				if (handler != null)
				{
					handler.sendEmptyMessage(101);
				}
				return;
			}

			EntityBean _eb = new EntityBean();
			_eb.set(parameterName, appName);
			LoadDataManager4.getInstance(context).getVersion(baseurl, methodName, _eb, new LoadDataManagerFather.OnRequestCompleteListener() {
				@Override
				public void onSuccess(String key, String serviceName, Object result)
				{
					EntityBean _checkVersion_eb = (EntityBean) result;
					if (_checkVersion_eb == null)
					{
						if (handler != null)
						{
							handler.sendEmptyMessage(101);
						}
					}
					else
					{
						String appversion = _checkVersion_eb.getString("appversion");
						if (appversion == null || "".equals(appversion))
						{
							if (handler != null)
							{
								handler.sendEmptyMessage(101);
							}
						}
						else
						{
							// appversion must be a plain integer string such as "13" for this
							// comparison.
							int iappv = Integer.parseInt(appversion);
							if (iappv > currentVersion) // 需要更新
							{
								String remarks = _checkVersion_eb.getString("remarks", "");
								// Every update found here is reported as forced.
								String upgrade = "1";

								_apkurl = _checkVersion_eb.getString("cdnpath");
								// cdnpath takes priority. Otherwise the first entry of the apk
								// array is appended to downLoadBaseUrl, so a base of "base/" and
								// an entry of "v13.apk" give "base/v13.apk". An empty first entry
								// leaves _apkurl empty, and showDialog then shows nothing.
								if (_apkurl == null || "".equals(_apkurl)) // 不从cdnpath拿地址
								{
									// 从新增的apk拿地址
									String[] apk_path = (String[]) _checkVersion_eb.get("apk", null);
									if (apk_path == null || apk_path.length == 0)
									{
										if (handler != null)
										{
											handler.sendEmptyMessage(101);
										}
										return;
									}
									String apath = apk_path[0];
									if (apath != null && !"".equals(apath))
									{
										_apkurl = downLoadBaseUrl + apath;
									}
								}
								if (handler != null)
								{
									Message msg = new Message();
									Bundle bdl = new Bundle();
									bdl.putString("remarks", remarks);
									bdl.putString("upgrade", upgrade);
									bdl.putString("apkurl", _apkurl);
									msg.setData(bdl);
									msg.what = 100;
									handler.sendMessage(msg);
								}
							}
							else
							// 不需要更新
							{
								if (mark == 0)
								{
									if (handler != null)
									{
										handler.sendEmptyMessage(102);
									}
								}
							}
						}
					}
				}

				// Network or service errors are reported like a no-update result.
				@Override
				public void onError(String key, String serviceName, LoadDataManagerFather.ResultType error)
				{
					if (handler != null)
					{
						handler.sendEmptyMessage(101);
					}
				}

				@Override
				public void onFinished(String key, String serviceName)
				{

				}
			});
		}
		catch (Exception ex)
		{
			if (handler != null)
			{
				handler.sendEmptyMessage(101);
			}
		}
	}

	/**
	 * Streams a URL into <external storage>/<locDir>/<appName>.apk and returns the file, or null
	 * on any failure so the caller sees a single failure signal.
	 */
	class DownLoadManager
	{
		private boolean isbreak = false;

		public DownLoadManager()
		{
		}

		/**
		 * pd may be null; progress is then not reported.
		 */
		public File getFileFromServer(String path, ProgressBar pd) throws Exception
		{
			if (path == null)
			{
				return null;
			}
			// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				return null;
			}
			try
			{
				URL url = new URL(path);
				if (url != null)
				{
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					if (conn != null)
					{
						// Only the connect phase has a 5-second limit, and only an HTTP 200
						// response goes on to the download.
						conn.setConnectTimeout(5000);
						if (HttpURLConnection.HTTP_OK == conn.getResponseCode())
						{
							// Clears a stop request left over from an earlier download on the
							// reused manager.
							isbreak = false;
							if (pd != null)
							{
								// getContentLength returns -1 when the server sends no length, so
								// the bar's maximum is only as good as that header.
								pd.setMax(conn.getContentLength());
							}
							InputStream is = conn.getInputStream();

							// startCheckVersion rejects a null or empty appName before any
							// download can begin.
							String locDir = appName;
							if (locDir == null)
							{
								locDir = "BAOA";
							}
							String updateApk = appName + ".apk";

							File file = new File(Environment.getExternalStorageDirectory(), locDir);
							if (file != null && !file.exists())
							{
								file.mkdir();
							}

							file = new File(Environment.getExternalStorageDirectory(), locDir + "/" + updateApk);
							if (file != null)
							{
								if (file.exists())
								{
									// Deletes a file left by an earlier download so it is replaced
									// rather than appended to.
									file.delete();
								}
								FileOutputStream fos = new FileOutputStream(file);
								BufferedInputStream bis = new BufferedInputStream(is);
								byte[] buffer = new byte[1024];
								int len;
								int total = 0;
								while ((len = bis.read(buffer)) != -1)
								{
									// A stop from onKey ends the loop and sets the file to null,
									// so the caller treats it as a failure; bytes already written
									// stay on disk.
									if (isbreak)
									{
										file = null;
										break;
									}
									fos.write(buffer, 0, len);
									total += len;
									if (pd != null)
									{
										pd.setProgress(total);
									}
								}
								fos.close();
								bis.close();
								is.close();
								return file;
							}
							else
							{
								return file;
							}
						}
						else
						{
							return null;
						}
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}
			}
			catch (Exception ex)
			{
				return null;
			}
		}

		public void stop()
		{
			isbreak = true;
		}
	}

	/**
	 * On success it posts 103 to install the file. On failure it posts 101 and then 105, which
	 * fire the no-update callback and then close the progress dialog with a toast. If _apkurl is
	 * empty, no message is posted.
	 */
	private Runnable	_doDownLoadApk	= new Runnable()
										{
											@Override
											public void run()
											{
												try
												{
													_apkfile = null;
													if (_apkurl != null && !"".equals(_apkurl))
													{
														if (_dm == null)
														{
															_dm = new DownLoadManager();
														}
														_apkfile = _dm.getFileFromServer(_apkurl, bar);
														if (handler != null && _apkfile != null)
														{
															handler.sendEmptyMessage(103);
														}
														else
														{
															if (handler != null)
															{
																handler.sendEmptyMessage(101);
																handler.sendEmptyMessage(105);
															}
														}
													}
												}
												catch (Exception ex)
												{
													ex.printStackTrace();
													if (handler != null)
													{
														handler.sendEmptyMessage(101);
													}
												}
											}
										};

	/**
	 * The back key stops the download and closes the progress dialog; returning false leaves the
	 * key event unconsumed.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) // 返回键停止下载并关闭下载对话框
		{
			if (_dialog2 != null && _dialog2.isShowing())
			{
				_dm.stop();
				_dialog2.dismiss();
			}
		}
		return false;
	}

	/**
	 * From API 24 the APK must be shared as a FileProvider content URI with a read grant, because
	 * file URIs passed to other apps throw FileUriExposedException; older versions take the file
	 * URI directly. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer.
	 */
	private void installApk()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			intent.setDataAndType(FileProvider.getUriForFile(context, providerAuthority, this._apkfile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else
		{
			intent.setDataAndType(Uri.fromFile(this._apkfile), "application/vnd.android.package-archive");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		_dialog2.dismiss();
	}

	/**
	 * onNoNewVersion runs on the handler's thread each time message 101 arrives; a server version
	 * not above currentVersion does not post 101, so it is not called in that case.
	 */
	public interface CheckVersionListener
	{
		void onNoNewVersion();
	}
}
