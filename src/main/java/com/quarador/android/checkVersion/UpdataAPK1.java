/*
 * Checks a remote service for a newer app version, offers an update dialog, downloads the APK on a
 * background thread and hands it to the system installer. checkVersion sends the request through
 * LoadDataManager4, and its callback turns each outcome into a message for a Handler whose
 * callback is this object, so dialogs, toasts and the install run on the handler's thread.
 * Confirming the dialog opens a progress dialog and starts a thread running _doDownLoadApk, which
 * uses DownLoadManager to write the file, then posts message 103 to install it. The fields apkurl,
 * bar, dialog2, apkfile and _dm carry state between these steps, so the check must run before the
 * download and the download before the install. Cancelling the update, having no newer version
 * (unless mark is 0) and most failures all end in message 101, which calls
 * CheckVersionListener.onNoNewVersion.
 */
package com.quarador.android.checkVersion;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.R;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述： 软件版本更新检测
 */
public class UpdataAPK1 implements Handler.Callback , DialogInterface.OnKeyListener
{
    /**
     * Used to build the dialogs and toasts and to start the installer activity; when null the
     * check sends 101 and shows nothing.
     */
    private Context context = null;
    /**
     * Built with this object as its callback on the constructing thread's Looper, so the
     * constructor must run on a thread that has one, normally the main thread.
     */
    private Handler handler = null;
    private String appName = null;
    private String baseurl = null;
    private int currentVersion;
    /**
     * Default remote method name; parameterName is the key under which appName is sent in the
     * request bean.
     */
    private String methodName = "lbcp_getAppVersion";
    private String parameterName = "appname";
    private CheckVersionListener checkVersionListener;
    /**
     * Only the value 0 makes a check that finds no newer version show the toast; -1 or any other
     * value reports onNoNewVersion instead.
     */
    private int mark = -1;
    /**
     * Written in the version-check callback and read later by the download runnable on its own
     * thread.
     */
    private String apkurl = null;
    /**
     * Assigned by showdownloadDialog on the handler thread before the download thread starts, then
     * updated with progress from that thread.
     */
    private DownloadDialog bar;
    private Dialog dialog2;
    /**
     * Set by the download thread and read by installApk once message 103 arrives.
     */
    private File apkfile = null;
    /**
     * Created lazily by the download thread and reused for later downloads; onKey calls stop on
     * it.
     */
    private DownLoadManager _dm = null;
    /**
     * Passed to FileProvider.getUriForFile on Android 7.0 and later, so it must be set before an
     * install on those versions and match a provider the app declares.
     */
    private String providerAuthority = null;

    public UpdataAPK1(Context context){
        this.context = context;
        handler = new Handler(this);
    }
    //安卓7.0 版本兼容用的
    public void setProviderAuthority(String providerAuthority) {
        this.providerAuthority = providerAuthority;
    }

    /**
     * 是否显示自带的提示信息
     * @param mark
     * mark:0，显示系统自带提示信息
     * mark:非0，显示自定义的提示信息
     */
    public void setMark(int mark) {
        this.mark = mark;
    }
    /**
     * 设置方法名称
     * @param methodname
     */
    public void setMethodName(String methodname)
    {
        this.methodName = methodname;
    }

    /**
     * 设置参数名称
     * @param parameterName
     */
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    public void setBaseurl(String baseurl) {
        this.baseurl = baseurl;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setCheckVersionListener(CheckVersionListener checkVersionListener) {
        this.checkVersionListener = checkVersionListener;
    }

    @Override
    public boolean handleMessage(Message message)
    {
        // Codes: 100 shows the update dialog from the bundle, 101 notifies the listener, 102 shows
        // the up-to-date toast, 103 installs the downloaded file, 104 runs the check again.
        if (message != null)
        {
            switch (message.what) {
                case 100:
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        //upgrade 为 1 表示强制更新
                        String upgrade = bundle.getString("upgrade");
                        String apkurl = bundle.getString("apkurl");
                        String remarks = bundle.getString("remarks");
                        showDialog(upgrade,apkurl,remarks);
                    }
                    break;
                case 101:
                    if(checkVersionListener != null)checkVersionListener.onNoNewVersion();
                    break;
                case 102:
                    Toast.makeText(context,"当前已是最新版本",Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    // 收到信息后安装apk
                    installApk();
                    break;
                case 104:
                    // 收到信息后检测版本
                    checkVersion();
                    break;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well, which for a plain
        // Handler does nothing.
        return false;
    }

    private void showDialog(String upgrade,String apkUrl,String remarks) {
        // When upgrade or apkUrl is null or empty no dialog is shown and no message is sent, so
        // the listener hears nothing for that check.
        if(context != null&&upgrade!=null&&!"".equals(upgrade)&&apkUrl!=null&&!"".equals(apkUrl)) {
            final Dialog exitDialog = new Dialog(context,R.style.dialog_style);
            // Neither outside touches nor back can close the dialog; it closes only through its
            // buttons.
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setCancelable(false);
            int roundRadius = Util.dip2px(context, 10);// 圆角半径
            float radii[];
            LinearLayout dialogBody = new LinearLayout(context);
            dialogBody.setOrientation(LinearLayout.VERTICAL);
            dialogBody.setBackgroundColor(Color.parseColor("#287AC4"));
            int pad = Util.dip2px(context,10);
            //设置标题
            TextView setTitle = new TextView(context);
            setTitle.setGravity(Gravity.CENTER);
            setTitle.setText("版本更新");
            setTitle.setTextSize(17);
            setTitle.setTextColor(Color.WHITE);
            setTitle.setPadding(0,pad,0,pad);
            dialogBody.addView(setTitle,-1,-2);
            //设置正文
            LinearLayout bodyLayout = new LinearLayout(context);
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            bodyLayout.setOrientation(LinearLayout.VERTICAL);
            bodyLayout.setBackgroundColor(Color.WHITE);
            // The body is 70% of the screen width, e.g. a 1080px-wide screen gives a 756px body.
            dialogBody.addView(bodyLayout,(int)(Util.getScreenWidth(context)*0.7),-2);
            int padNoticeStr = Util.dip2px(context, 20);
            //提示文字
            final EditText editText = null;
            final TextView noticeStr = new TextView(context);
            noticeStr.setPadding(0, padNoticeStr, 0, padNoticeStr);
            noticeStr.setBackgroundColor(Color.WHITE);
            noticeStr.setGravity(Gravity.CENTER);
            noticeStr.setText("有新版本，请及时更新。");
            noticeStr.setTextSize(17);
            noticeStr.setTextColor(Color.parseColor("#AA000000"));
            LinearLayout.LayoutParams noticeStrLP = new LinearLayout.LayoutParams(-1, -2);
            noticeStrLP.weight = 1;
            bodyLayout.addView(noticeStr, noticeStrLP);
            //横线
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#E0E0E0"));
            bodyLayout.addView(line,-1,1);
            //按钮区
            final LinearLayout btnLayout = new LinearLayout(context);
            bodyLayout.addView(btnLayout,-1,-2);
            //强制更新
            if("1".equals(upgrade)){
                radii = new float[]{0, 0, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius};
            }else {
                radii = new float[]{0, 0, 0, 0, roundRadius, roundRadius, 0, 0};
                //取消按钮
                final Button cancelBtn = new Button(context);
                cancelBtn.setBackgroundColor(Color.WHITE);
                cancelBtn.setText("取消");
                cancelBtn.setTextColor(Color.parseColor("#AA000000"));
                cancelBtn.setTextSize(15);
                // Cancel and OK both get weight 1, so they split the button row equally.
                LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(-2, Util.dip2px(context,45));
                btnLayout.addView(cancelBtn, cancelLP);
                cancelLP.weight = 1;
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling closes the dialog and sends 101, so the listener carries on
                        // as if there were no update.
                        exitDialog.cancel();
                        if(handler != null)handler.sendEmptyMessage(101);
                    }
                });
                //横线
                final View line2 = new View(context);
                line2.setBackgroundColor(Color.parseColor("#E0E0E0"));
                // A 1px-wide, full-height divider between the cancel and OK buttons.
                btnLayout.addView(line2,1,-1);
            }
            //确定按钮
            final Button setOK = new Button(context);
            setOK.setBackgroundColor(Color.WHITE);
            setOK.setText("确定");
            setOK.setTextColor(Color.parseColor("#AA000000"));
            setOK.setTextSize(15);
            LinearLayout.LayoutParams setOKLP = new LinearLayout.LayoutParams(-2, Util.dip2px(context,45));
            setOKLP.weight=1;
            btnLayout.addView(setOK,setOKLP);

            setOK.setTag(editText);
            setOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a forced update the update dialog stays open behind the download dialog;
                    // otherwise it is closed before the download starts.
                    if("1".equals(upgrade)){
                    }else {
                        exitDialog.cancel();
                    }

                    // The download dialog is created first so that bar is already assigned when
                    // the new thread reads it.
                    showdownloadDialog();
                    Thread downLoadThread = new Thread(null, _doDownLoadApk, "downloadapkBackground");
                    downLoadThread.start();   //在后台线程中下载

                }
            });
            exitDialog.setContentView(dialogBody);
            exitDialog.show();
        }
    }

    /**
     * Inflates the progress layout, takes its DownloadDialog as bar and shows it in a
     * non-cancelable dialog 80% of the screen wide; with a null context bar and dialog2 keep their
     * earlier values.
     */
    private void showdownloadDialog() {
        if(context != null) {
            View view = View.inflate(context, R.layout.checkversion_download_dialog_layout, null);
            bar = (DownloadDialog) view.findViewById(R.id.download_dialog);
            dialog2 = new Dialog(context, R.style.dialog_style);
            dialog2.setCancelable(false);
            dialog2.setCanceledOnTouchOutside(false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)(Util.getScreenWidth(context)*0.8),-2);
            dialog2.setContentView(view, lp);
            dialog2.show();
        }
    }

    /**
     * Public entry point; message 104 reaches the same check through the handler.
     */
    public void checkVersion() {
        startCheckVersion();
    }

    /**
     * 检测软件版本
     */
    private void startCheckVersion() {
        try {
            // The check needs a context and non-empty appName and baseurl; otherwise it reports
            // 101 straight away.
            if (context != null&&appName != null&&!appName.isEmpty()&&baseurl!=null&&!baseurl.isEmpty()) {
                EntityBean bean = new EntityBean();
                bean.set(parameterName, appName);
                LoadDataManager4.getInstance(context).getVersion(baseurl,
                        methodName, bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                            @Override
                            public void onSuccess(String key, String service, Object result) {
                                // A null result is treated as no newer version.
                                EntityBean _checkVersion_eb = (EntityBean)result;
                                if (_checkVersion_eb == null) {
                                    if(handler != null)handler.sendEmptyMessage(101);
                                }
                                else {
                                    String appversion = _checkVersion_eb.getString("appversion");
                                    if(appversion != null && !"".equals(appversion)) {
                                        int iappv = Integer.parseInt(appversion);
                                        // Versions compare as integers: server 12 against current
                                        // 11 offers an update, while 11 against 11 takes the
                                        // no-update branch.
                                        if (iappv > currentVersion) //当前的版本比服务器上的版本小，就需要更新
                                        {
                                            String remarks = _checkVersion_eb.getString("remarks","");
                                            //upgrade = 1,表示强制更新
                                            String upgrade = _checkVersion_eb.getString("upgrade","0");
                                            // The cdnpath value is used when present; otherwise
                                            // the first entry of the "apk" array is appended to
                                            // baseurl, e.g. baseurl "B/" and entry "p.apk" give
                                            // "B/p.apk".
                                            apkurl = _checkVersion_eb.getString("cdnpath");
                                            if (apkurl == null||"".equals(apkurl)) {
                                                String[] apk_path = (String[]) _checkVersion_eb.get("apk", null);
                                                if (apk_path == null || apk_path.length == 0){
                                                    if(handler != null)handler.sendEmptyMessage(101);
                                                    return;
                                                }
                                                String apath = apk_path[0];
                                                // An empty first entry leaves apkurl empty; message
                                                // 100 is still sent, but showDialog then shows
                                                // nothing.
                                                if (apath != null&&!"".equals(apath))
                                                    apkurl = baseurl + apath;
                                            }
                                            // The values go to the handler thread in a Bundle,
                                            // while the apkurl field also keeps the URL for the
                                            // download runnable.
                                            if(handler != null) {
                                                Message message = new Message();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("remarks", remarks);
                                                bundle.putString("upgrade", upgrade);
                                                bundle.putString("apkurl", apkurl);
                                                message.setData(bundle);
                                                message.what = 100;
                                                handler.sendMessage(message);
                                            }
                                        }else{
                                            if(mark == 0){
                                                if(handler != null)handler.sendEmptyMessage(102);
                                            }else {
                                                if(handler != null)handler.sendEmptyMessage(101);
                                            }
                                        }
                                    }else {
                                        if(handler != null)handler.sendEmptyMessage(101);
                                    }
                                }
                            }

                            @Override
                            public void onFinished(String key, String service) {

                            }

                            @Override
                            public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
                                // Any request error is reported as no new version.
                                if(handler != null)handler.sendEmptyMessage(101);
                            }
                        });
            }else {
                if(handler != null)handler.sendEmptyMessage(101);
            }
        }catch (Exception e){
            // An exception while building or sending the request is also reported as 101.
            if(handler != null)handler.sendEmptyMessage(101);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Pressing back while the download dialog is showing stops the copy loop and closes the
        // dialog; returning false leaves the key event unconsumed.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(dialog2 != null && dialog2.isShowing()) {
                //当处于APK安装环境，返回键取消APK的下载
                _dm.stop();
                dialog2.dismiss();
            }
        }

        return false;
    }


    //开启线程进行下载过程（即一个线程只干一件事）
    private Runnable _doDownLoadApk = new Runnable() {
        @Override
        public void run() {
            try {
                // Cleared first so a file from an earlier run is not installed if this download
                // fails.
                apkfile = null;

                if (apkurl != null && !"".equals(apkurl)) {
                    if (_dm == null) {
                        _dm = new DownLoadManager();
                    }
                    // The progress view is passed in so the copy loop can advance it as bytes
                    // arrive.
                    apkfile = _dm.getFileFromServer(apkurl, bar);//真正的下载过程在这
                    if (handler != null && apkfile != null)
                        handler.sendEmptyMessage(103);      //下载完成后通知主线程进行安装
                    else {
                        if (handler != null)
                            handler.sendEmptyMessage(101);

                        // Toast 需要在主线程中显示
                        if (handler != null) {
                            // Posted to the handler so the dialog and toast are touched on the
                            // handler's thread and not on this worker thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog2.dismiss();
                                    Toast.makeText(context, "下载失败，请重新启动应用并保证网络通畅", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // An exception only sends 101; the download dialog is not dismissed on this path.
                e.printStackTrace();
                if (handler != null)
                    handler.sendEmptyMessage(101);
            }
        }
    };

    private void installApk() {
        // The progress dialog is closed before the installer is launched.
        dialog2.dismiss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context,providerAuthority,apkfile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //授予安装程序读取该 Uri 的权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);//设置动作
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");//设置类型
            // NEW_TASK allows the installer to be started from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置标记
            context.startActivity(intent);
        }
    }

    /**
     * Streams a URL into an APK file on external storage, updating a progress bar, and can be told
     * to abort between chunks.
     */
    class DownLoadManager {
        /**
         * Set by stop from the UI thread and checked by the copy loop after each read.
         */
        private boolean isbreak = false;

        public DownLoadManager()
        {
        }

        /**
         * Returns the file only after an HTTP 200 response has been fully copied; a null path,
         * unmounted storage, any other status, any exception (swallowed below) or a stop all give
         * null.
         */
        public File getFileFromServer(String path, ProgressBar pd) throws Exception {
            File file = null;
            if (path == null) {
            } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果相等的话，表示sd卡存在挂载在手机上并且是可用的
            } else {


                URL url = null;
                try {
                    //服务器的地址
                    url = new URL(path);

                    if (url != null) {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        if (conn != null) {
                            conn.setConnectTimeout(5000);
                            //判断是否连接
                            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                                // Reset for each new download so a stop from an earlier download
                                // does not abort this one.
                                isbreak = false;
                                // 获取文件大小
                                if (pd != null) {
                                    // The bar's maximum is the reported length, which is -1 when
                                    // the server sends none.
                                    pd.setMax(conn.getContentLength());
                                }
                                // 获取输入流
                                InputStream is = conn.getInputStream();

                                // The file goes under a folder named after appName, with "BAOA" as
                                // the folder when appName is null, e.g. appName "demo" gives
                                // demo/demo.apk on external storage.
                                String locDir = appName;
                                if (locDir == null)
                                    locDir = "BAOA";
                                String updateApk = appName + ".apk";
                                /* 获取目录文件 */
                                File file1 = new File(Environment.getExternalStorageDirectory(), locDir);
                                // mkdir creates only the last folder level.
                                if (file1 != null && !file1.exists()) {
                                    //创建文件夹
                                    file1.mkdir();
                                }
                                /* 根据应用名创建文件名 */
                                file = new File(Environment.getExternalStorageDirectory(), locDir + "/" + updateApk);
                                if (file != null) {
                                    // Any file left from an earlier download is deleted before a
                                    // new one is written.
                                    if (file.exists())
                                        file.delete();

                                    // 创建文件
                                    FileOutputStream fos = new FileOutputStream(file);
                                    //用于缓冲输入流
                                    BufferedInputStream bis = new BufferedInputStream(is);
                                    //建立缓冲区
                                    byte[] buffer = new byte[1024];
                                    int len;
                                    int total = 0;
                                    //把数据循环读到buffer中
                                    while ((len = bis.read(buffer)) != -1) {
                                        // After a stop the chunk just read is not written and file
                                        // becomes null, so the method returns null and the caller
                                        // treats it as a failed download.
                                        if (isbreak) {
                                            file = null;
                                            break;
                                        }
                                        //把数据从buffer取出写到file文件
                                        fos.write(buffer, 0, len);
                                        total += len;
                                        // 获取当前下载量,设置进度条当前位置
                                        if (pd != null)
                                            pd.setProgress(total);
                                    }
                                    // The streams are closed only on the normal path; an exception
                                    // skips these closes and falls into the empty catch.
                                    fos.close();
                                    bis.close();
                                    is.close();
                                }
                                // A finished copy returns the file; an aborted one returns the
                                // null set in the loop.
                                return file;
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }

            return null;
        }
        //停止下载
        public void stop() {
            isbreak = true;
        }
    }

    /**
     * Called on the handler thread whenever message 101 is handled.
     */
    public interface CheckVersionListener{
        void onNoNewVersion();
    }

}
