/*
 * Keeps a locally unpacked bundle of app script files up to date by comparing a stored integer
 * version with the one a server reports. checkVersion first unpacks the bundled asset zip if
 * nothing has been stored yet, then asks the server for its version through LoadDataManager4. When
 * the server version is higher, either a prompt or an immediate download follows. The download
 * runs on a background thread and posts back to the Handler. There the file's MD5 is checked, and
 * the zip is unpacked into the "Weex" external files directory, its version is saved in
 * preferences and the refresh listener is told. setAppName, setAssetsVersion and setBaseurl must
 * be called before checkVersion.
 */
package com.quarador.android.checkVersion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.R;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.util.PrefUtils;
import com.quarador.android.util.Util;
import com.quarador.android.util.ZipUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Also acts as a key listener that stops an in-progress download when Back is pressed while the
 * progress dialog is showing.
 */
public class UpdataWeexZip implements DialogInterface.OnKeyListener
{
	private Dialog dialog2;
	private DownloadDialog bar;
	private Context context = null;
	private Handler handler = null;
	private String appName = null;
	private String baseurl = null;
	/**
	 * Default server method name; setMethodName replaces it.
	 */
	private String methodName = "lbcp_getAppVersion";
	/**
	 * Default request parameter key under which appName is sent; setParameterName replaces it.
	 */
	private String parameterName = "appname";
	private String zipUrl = null;
	private DownLoadManager _dm = null;
	/**
	 * Last version parsed from a server reply; it keeps its previous value when a reply has no
	 * "appversion".
	 */
	private int serviceVersion = 0;
	private int currentVersion;//本地保存的zip版本号
	private int assetsVersion;//assets中weex文件的版本号
	private String serviceMD5String;//服务器取的MD5
	private OnStartRefreshListener onStartRefreshListener;//刷新接口
	/**
	 * Preferences key holding the version of the bundle currently unpacked on disk; 0 means none
	 * was ever saved.
	 */
	private String CURRENT_ZIP_VERSION_KEY = "currentZIPVersionKey";
	private Dialog processDialog;


    public UpdataWeexZip(Context context)
	{
		this.context = context;
        // The no-argument Handler binds to the looper of the constructing thread, so this object
        // must be built on a thread with a looper (normally the UI thread); all dialog work is
        // posted through it.
        handler = new Handler();
	}

	//设置刷新接口监听
	public void setOnStartRefreshListener(OnStartRefreshListener onStartRefreshListener) {
		this.onStartRefreshListener = onStartRefreshListener;
	}

	//设置assets版本号
	public void setAssetsVersion(int assetsVersion) {
		this.assetsVersion = assetsVersion;
	}

	//设置appName
	public void setAppName(String appName) {
		this.appName = appName;

		// Loads the stored bundle version here, so setAppName must run before checkVersion or
		// currentVersion stays 0 and the asset bundle is unpacked again.
		currentVersion = PrefUtils.getInt(context,CURRENT_ZIP_VERSION_KEY,0);
	}

	/**
     * 服务器上方法
     * */
    public void setMethodName( String methodname )
    {
    	this.methodName = methodname;
    }
    
    public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
    
    
    public void setBaseurl(String baseurl)
    {
    	this.baseurl = baseurl;
    }
    
    /**
     * Builds a non-cancelable notice dialog in code; its only button closes it and starts the
     * whole check again through checkVersion.
     */
    private void showLoadFailDialog() {
        final Dialog exitDialog = new Dialog(context, R.style.dialog_style);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setCancelable(false);

        int round = Util.dip2px(context, 10);

        LinearLayout dialogBody = new LinearLayout(context);
        dialogBody.setOrientation(LinearLayout.VERTICAL);
        dialogBody.setBackgroundColor(Color.parseColor("#287AC4"));

        int pad = Util.dip2px(context, 10);

        TextView setTitle = new TextView(context);
        setTitle.setGravity(Gravity.CENTER);
        setTitle.setText("温馨提示");
        setTitle.setTextSize(17);
        setTitle.setTextColor(Color.WHITE);
        setTitle.setPadding(0, pad, 0, pad);
        dialogBody.addView(setTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout bodyLayout = new LinearLayout(context);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setBackgroundColor(Color.WHITE);
        // The white body is fixed at 70% of the screen width, for example 756 px on a 1080 px wide
        // screen.
        dialogBody.addView(bodyLayout, (int) (Util.getScreenWidth(context) * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);

        int padNoticeStr = Util.dip2px(context, 20);

        EditText editText = null;

        TextView noticeStr = new TextView(context);
        noticeStr.setPadding(0, padNoticeStr, 0, padNoticeStr);
        noticeStr.setBackgroundColor(Color.WHITE);
        noticeStr.setGravity(Gravity.CENTER);
        noticeStr.setText("数据初始化失败，请重试。");
        noticeStr.setTextSize(17);
        noticeStr.setTextColor(Color.parseColor("#AA000000"));

        LinearLayout.LayoutParams noticeStrLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeStrLP.weight = 1f;
        bodyLayout.addView(noticeStr, noticeStrLP);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E0E0E0"));
        bodyLayout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        LinearLayout btnLayout = new LinearLayout(context);
        bodyLayout.addView(btnLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button setOK = new Button(context);
        setOK.setBackgroundColor(Color.WHITE);
        setOK.setText("确定");
        setOK.setTextColor(Color.parseColor("#AA000000"));
        setOK.setTextSize(15);

        LinearLayout.LayoutParams setOKLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 45));
        setOKLP.weight = 1f;

        btnLayout.addView(setOK, setOKLP);

        setOK.setTag(editText);
        setOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
                // Retrying reruns the first-install check as well as the server request.
                checkVersion();
            }
        });

        exitDialog.setContentView(dialogBody);
        exitDialog.show();
    }

	/**
     * 显示Dialog
     * */
	private void showDialog(final String apkUrl)
	{
		// Shows nothing when the URL is null or empty; the button later downloads from the zipUrl
		// field rather than from this argument.
		if( this.context != null && apkUrl != null && !"".equals( apkUrl ) )
		{
            final Dialog exitDialog = new Dialog(context, R.style.dialog_style);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setCancelable(false);

            int round = Util.dip2px(context, 10);

            LinearLayout dialogBody = new LinearLayout(context);
            dialogBody.setOrientation(LinearLayout.VERTICAL);
            dialogBody.setBackgroundColor(Color.parseColor("#287AC4"));

            int pad = Util.dip2px(context, 10);

            TextView setTitle = new TextView(context);
            setTitle.setGravity(Gravity.CENTER);
            setTitle.setText("温馨提示");
            setTitle.setTextSize(17);
            setTitle.setTextColor(Color.WHITE);
            setTitle.setPadding(0, pad, 0, pad);
            dialogBody.addView(setTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout bodyLayout = new LinearLayout(context);
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            bodyLayout.setOrientation(LinearLayout.VERTICAL);
            bodyLayout.setBackgroundColor(Color.WHITE);
            dialogBody.addView(bodyLayout, (int) (Util.getScreenWidth(context) * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);

            int padNoticeStr = Util.dip2px(context, 20);

            EditText editText = null;

            TextView noticeStr = new TextView(context);
            noticeStr.setPadding(0, padNoticeStr, 0, padNoticeStr);
            noticeStr.setBackgroundColor(Color.WHITE);
            noticeStr.setGravity(Gravity.CENTER);
            noticeStr.setText("有新的更新包，请及时更新。");
            noticeStr.setTextSize(17);
            noticeStr.setTextColor(Color.parseColor("#AA000000"));

            LinearLayout.LayoutParams noticeStrLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            noticeStrLP.weight = 1f;
            bodyLayout.addView(noticeStr, noticeStrLP);

            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#E0E0E0"));
            bodyLayout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            LinearLayout btnLayout = new LinearLayout(context);
            bodyLayout.addView(btnLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            float[] fs = new float[]{0f, 0f, 0f, 0f, round, round, round, round};

            Button setOK = new Button(context);
            setOK.setBackgroundColor(Color.WHITE);
            setOK.setText("确定");
            setOK.setTextColor(Color.parseColor("#AA000000"));
            setOK.setTextSize(15);

            LinearLayout.LayoutParams setOKLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 45));
            setOKLP.weight = 1f;

            btnLayout.addView(setOK, setOKLP);

            setOK.setTag(editText);
            setOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.cancel();
                    // The progress dialog must exist before the thread starts, because the
                    // download writes progress into bar and its completion callback dismisses
                    // dialog2.
                    showdownloadDialog();

                    Thread thread = new Thread(null, _doDownLoadApk, "downloadapkBackground");
                    thread.start();
                }
            });

            exitDialog.setContentView(dialogBody);
            exitDialog.show();
		}
	}
	
	/**
	 * 显示下载Dialog
	 * */

	private void showdownloadDialog()
	{
		if( context != null )
        {
            View view = View.inflate(context, R.layout.checkversion_download_dialog_layout, null);
            // The layout's download view is a ProgressBar subclass, which is why it can be passed
            // straight to getFileFromServer for progress updates.
            bar = (DownloadDialog) view.findViewById(R.id.download_dialog);

			dialog2 = new Dialog(context, R.style.dialog_style);
			dialog2.setCancelable(false);
			dialog2.setCanceledOnTouchOutside(false);
			// The progress dialog is 80% of the screen width and cannot be closed by touch or by
			// cancel.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) (Util.getScreenWidth(context) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog2.setContentView(view, lp);
			dialog2.show();
		}
	}



	public void checkVersion(){
		checkIsFirstInstall();
	}

	//首次安装，从Assets中加载
	private void checkIsFirstInstall() {
		// Runs only when no version was ever saved, a positive asset version was set and
		// "<appName>.zip" exists in assets; for example a stored 0 with assetsVersion 2 unpacks
		// the asset copy and saves 2.
		if (currentVersion <= 0 && assetsVersion > 0 && Util.assetsExistWithFileName(context,appName+".zip")){
			File jsDirFile = new File(context.getExternalFilesDir("Weex").getPath());
			// Any earlier contents are wiped so that files from an older bundle do not mix with
			// the unpacked ones.
			if (jsDirFile.exists()) Util.delDir(jsDirFile);
			jsDirFile.mkdirs();
			try {
				ZipUtil.unZip(context,appName+".zip",jsDirFile.getPath());
				//通知刷新
				if(onStartRefreshListener != null) onStartRefreshListener.onRefresh();

				// Updating the in-memory version too means the following server check compares
				// against the asset version instead of 0.
				currentVersion = assetsVersion;
				PrefUtils.setInt(context,CURRENT_ZIP_VERSION_KEY, assetsVersion);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The server check runs whether or not the asset bundle was unpacked, and whether
		// unpacking failed.
		startCheckVersion();
	}

	/**
     * 开始比较版本
     * */
	private void startCheckVersion()
	{
		try
		{
			// Needs a context, a non-empty appName and a non-empty baseurl; otherwise no request
			// is made and only an empty message is sent to the handler.
			if( this.context != null && this.appName != null && !this.appName.isEmpty() && this.baseurl != null && !this.baseurl.isEmpty() )
			{
                EntityBean bean = new EntityBean();
                bean.set(parameterName, appName);
                LoadDataManager4.getInstance(context).getVersion(baseurl, methodName, bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
					public void onSuccess(String key, String service, Object result) {
                        EntityBean resultBean = (EntityBean) result;
                        String appversion = resultBean.getString("appversion");
                        if( appversion != null )
                        {
                            // The version arrives as text and must parse as an int, so "5" becomes
                            // 5.
                            serviceVersion = Integer.parseInt(appversion);
                        }
                        // Only a strictly higher version triggers an update: with 3 stored, a
                        // reply of 5 updates and a reply of 3 only notifies the refresh listener.
                        if( serviceVersion > currentVersion )
                        {
                            // The expected MD5 travels in the "remarks" field; when it is missing
                            // the empty default can never match a computed hash, so checkMD5
                            // deletes the download.
                            serviceMD5String = resultBean.getString("remarks", "");

                            final String upgrade = resultBean.getString("upgrade", "0");
                            //“zipUrl"下载使用cdnpath
                            zipUrl = resultBean.getString("cdnpath");
                            // Prefers the "cdnpath" URL; otherwise falls back to baseurl plus the
                            // first entry of the "apk" array, and stops silently if that array is
                            // missing or empty.
                            if (zipUrl == null || "".equals(zipUrl)){
                                String[] apkPaths = (String[]) resultBean.get("apk", null);
                                if (apkPaths == null || apkPaths.length == 0) return;
                                String apath = apkPaths[0];
                                if( apath != null && !"".equals( apath ) )
                                {
                                    zipUrl = baseurl + apath;
                                }
                            }

                            if( handler != null )
                            {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
										// An "upgrade" value of "1" forces the download with no
										// prompt; any other value, including the "0" default, asks
										// the user first.
										if ("1".equals(upgrade)){
											showdownloadDialog();
											Thread thread = new Thread(null, _doDownLoadApk, "downloadapkBackground");
											thread.start();
										}else {
											showDialog(zipUrl);
										}
                                    }
                                });
                            }
                        }else{
							// When already up to date, the listener is still notified so the
							// caller can load the current files.
							if(onStartRefreshListener != null) onStartRefreshListener.onRefresh();
						}
                    }

                    @Override
                    public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {

                    }

                    @Override
                    public void onFinished(String key, String service) {

                    }
                });

			}else if( this.handler != null )
			{
				this.handler.sendEmptyMessage( 101 );
			}
		}catch( Exception e )
		{
		}
		
		
	}
	/**
	 * 更新包下载类
	 *
	 */
	class DownLoadManager
	{
		private boolean isbreak = false;
		/**
		 * 默认构造方法
		 * */
		public DownLoadManager()
		{}
		
		/**
		 * get File from Url
		 * @throws Exception 
		 * **/
		public File getFileFromServer(String path, ProgressBar pd) throws Exception
		{
			// Returns null without any network access when the path is null or external storage is
			// not mounted.
			if (path == null) 
			{
				return null;
			}else if(! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			{
				return null;
			}
			try
			{
				URL url = new URL(path);
				if( url != null )
				{
					HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
					if( conn != null )
					{
						// Only the connect phase has a 5 s limit; reads have no timeout set here.
						conn.setConnectTimeout(5000);
						if(HttpURLConnection.HTTP_OK == conn.getResponseCode())
						{
							// The stop flag is cleared when a download starts, so a stop() issued
							// before the server answers has no effect on this transfer.
							isbreak = false;
							// getContentLength is -1 when the server sends no length, leaving the
							// bar without a usable maximum.
							if( pd != null ) pd.setMax( conn.getContentLength() );
							InputStream is = conn.getInputStream();
							
							String locDir =  context.getExternalFilesDir("WeexZip").getPath();
							
							File fileDir = new File(locDir);
							
							if( fileDir != null && !fileDir.exists() )
							{
								fileDir.mkdir();
							}
							
							// A random UUID name gives each download a fresh file, so no earlier
							// file is overwritten.
							String fileName = UUID.randomUUID().toString() + ".zip";
							
							File file = new File ( locDir , fileName );
							
							if( file != null )
							{
								if( file.exists() )
								{
									file.delete();
								}
								
								file.createNewFile();
								
								FileOutputStream fos = new FileOutputStream(file);
								BufferedInputStream bis = new BufferedInputStream(is);
								byte[] buffer = new byte[1024];
								int len;
								int total = 0;
								while( ( len = bis.read( buffer ) ) != -1 )
								{
									// After stop() the loop ends at the next chunk and the method
									// returns null instead of the file.
									if( isbreak )
									{
										file = null;
										break;
									}
									
									fos.write(buffer, 0, len);
									total += len;
									if( pd != null ) pd.setProgress(total);
								}
								
								fos.close();
								bis.close();
								is.close();
								return file;
							}
						}
					}
				}
			}catch( Exception e )
			{
			}
			// Non-200 responses and every exception, which is swallowed above, lead here, so
			// callers see any failure only as null.
			return null;
		}
		
		public void stop()
		{
			// Sets the flag that getFileFromServer checks once per 1024-byte chunk; it may be
			// called from another thread.
			isbreak = true;
		}
	}


	private Runnable _doDownLoadApk = new Runnable()
    {
        public void run()
        {
            try
            {
                // Runs on a background thread started after showdownloadDialog; it does nothing
                // when no zip URL was resolved.
                if( zipUrl != null && !"".equals( zipUrl ) )
                {
                	if( _dm == null ) _dm = new DownLoadManager();
                    // The download manager is created once and reused, so onKey's stop() reaches
                    // the same instance.
                    final File zipFile = _dm.getFileFromServer(zipUrl, bar);
                    
                    if( handler != null )
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            	// Back on the handler thread the progress dialog is always closed,
                            	// even when the download returned null and nothing else happens.
                            	dialog2.dismiss();
                            	if( zipFile != null && zipFile.exists() )
                            	{
                            		checkMD5(zipFile);
                            	}
                            }
                        });
                    }
                }
            } catch (Exception ex )
            {
                ex.printStackTrace();
            }
        }
    };

	private void checkMD5(File file){
		String fileMD5 = ZipUtil.getFileMD5(file);
		// The comparison is case sensitive, so the server's hash must be in the same letter case
		// as the one getFileFromServer's result yields from ZipUtil.
		if (fileMD5 == null || !fileMD5.equals(serviceMD5String)){//当前文件MD5与服务器取得的MD5对比，校验失败，删除该文件
            Util.delFile(file);
		}else{//校验成功,解压缩,设置版本号
			decompressionZIP(file);
		}
	}

	private void decompressionZIP(File file){
		File jsDirFile = new File(context.getExternalFilesDir("Weex").getPath());
		// The old bundle is removed before extraction, and the new version is saved only when
		// unZipFile reports success.
		if (jsDirFile.exists()) Util.delDir(jsDirFile);

		jsDirFile.mkdirs();

		boolean unzipped = ZipUtil.unZipFile(file,jsDirFile);

		if (unzipped) {
			// Only the preference is updated; the in-memory currentVersion is reloaded from it on
			// the next setAppName.
			PrefUtils.setInt(context,CURRENT_ZIP_VERSION_KEY, serviceVersion);
			//通知刷新
			if(onStartRefreshListener != null) onStartRefreshListener.onRefresh();
		}
		// The downloaded zip is deleted whether or not extraction succeeded.
		Util.delFile(file);
	}


	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acts only while the progress dialog is showing, and then stops the transfer before
		// closing the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog2 != null && dialog2.isShowing()){
			_dm.stop();
			dialog2.dismiss();
		}
		// Returning false leaves the key event unconsumed, so the dialog still applies its own
		// handling.
		return false;
	}

	/**
	 * Called after the asset bundle is unpacked, when the server reports no newer version, and
	 * after a downloaded bundle is unpacked.
	 */
	public interface OnStartRefreshListener{
		void onRefresh();
	}
}
