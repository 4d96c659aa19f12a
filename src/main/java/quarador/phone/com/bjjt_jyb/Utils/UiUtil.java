/*
 * Static helpers for the app's screens and device queries: toasts, dropdown popups anchored under
 * a view, several dialog builders, two progress dialogs, resource and package lookups, dp/px
 * conversion and network checks. The dialog, popup and toast helpers use the context passed in by
 * the caller. The resource, package, network and display helpers all go through
 * BaseApplication.getContext(), so they need the application to be set up first. One toast is kept
 * in a static field and reused by showToast. showSafeToast is the only instance method and uses
 * its own per-instance toast field.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.util.Util;
import com.quarador.android.widget.LBackground;
import com.quarador.android.widget.LLinearLayoutView;

import java.util.List;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.View.AbstractSpinerAdapter;
import quarador.phone.com.bjjt_jyb.View.AlertDialog;
import quarador.phone.com.bjjt_jyb.View.AlertDialogTips;
import quarador.phone.com.bjjt_jyb.View.SpinerPopWindow;
import quarador.phone.com.bjjt_jyb.View.SpinerPopWindow2;
import quarador.phone.com.bjjt_jyb.widget.AlertDialogRecord2;

public class UiUtil
{
	/**
	 * These values are returned by getNetworkType, and 0 there means no active network.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 3;

    /**
     * Shared by every showToast call, so later messages update this one toast instead of building
     * new ones. It keeps the context from the first call.
     */
    public static Toast mToast1 = null;
    Toast mToast = null;

    /**
     * Only the first call shows the toast with LENGTH_LONG. Every later call reuses it, swaps in
     * the text and shortens it to LENGTH_SHORT.
     */
    public static void showToast(Context mContext, String text)
    {
        if (mToast1 == null)
        {
            mToast1 = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
            
        }
        else
        {
        	mToast1.setText(text);
        	mToast1.setDuration(Toast.LENGTH_SHORT);
        }

        mToast1.show();
    }

    /**
     * 显示流程选择下拉框
     *
     * @param context
     * @param dataList
     * @param listener
     * @param widgetId
     */
    public static SpinerPopWindow showSelectPopWindow(Context context, List<String> dataList, AbstractSpinerAdapter.IOnItemSelectListener listener, View widgetId)
    {
        // The popup width is copied from the anchor view. The anchor must already be laid out,
        // because getWidth returns 0 before layout.
        SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(context);
        mSpinerPopWindow.refreshData(dataList, 0);
        mSpinerPopWindow.setItemListener(listener);
        // 设置与下拉框宽度相同
        mSpinerPopWindow.setWidth(widgetId.getWidth());
        mSpinerPopWindow.setView(widgetId);
        mSpinerPopWindow.showAsDropDown(widgetId);
        return mSpinerPopWindow;
    }

    /**
     * Does the same as showSelectPopWindow, but uses the SpinerPopWindow2 popup class.
     */
    public static SpinerPopWindow2 showSelectPopWindow2(Context context, List<String> dataList, AbstractSpinerAdapter.IOnItemSelectListener listener, View widgetId)
    {
        SpinerPopWindow2 mSpinerPopWindow2 = new SpinerPopWindow2(context);
        mSpinerPopWindow2.refreshData(dataList, 0);
        mSpinerPopWindow2.setItemListener(listener);
        // 设置与下拉框宽度相同
        mSpinerPopWindow2.setWidth(widgetId.getWidth());
        mSpinerPopWindow2.setView(widgetId);
        mSpinerPopWindow2.showAsDropDown(widgetId);
        return mSpinerPopWindow2;
    }

    /**
     * 显示流程选择下拉框适性弹层宽
     *
     * @param context
     * @param dataList
     * @param listener
     * @param widgetId
     */
    public static SpinerPopWindow showSelectPopWindow(Context context, List<String> dataList, AbstractSpinerAdapter.IOnItemSelectListener listener, View widgetId, boolean warpContent)
    {
        SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(context);
        mSpinerPopWindow.setWarpContent(warpContent);
        mSpinerPopWindow.refreshData(dataList, 0);
        mSpinerPopWindow.setItemListener(listener);
        //设置与下拉框宽度相同
        mSpinerPopWindow.setWidth(widgetId.getWidth());
        // 使下拉框显示在控件下面
        mSpinerPopWindow.setView(widgetId);
        mSpinerPopWindow.showAsDropDown(widgetId);
        
        return mSpinerPopWindow;
    }

    public static SpinerPopWindow2 showSelectPopWindow2(Context context, List<String> dataList, AbstractSpinerAdapter.IOnItemSelectListener listener, View widgetId, boolean warpContent)
    {
        SpinerPopWindow2 mSpinerPopWindow2 = new SpinerPopWindow2(context);
        mSpinerPopWindow2.setWarpContent(warpContent);
        mSpinerPopWindow2.refreshData(dataList, 0);
        mSpinerPopWindow2.setItemListener(listener);
        //设置与下拉框宽度相同
        mSpinerPopWindow2.setWidth(widgetId.getWidth());
        // 使下拉框显示在控件下面
        mSpinerPopWindow2.setView(widgetId);
        mSpinerPopWindow2.showAsDropDown(widgetId);

        return mSpinerPopWindow2;
    }

    /**
     * The left button is the negative one and the right button is the positive one. The dialog is
     * already shown when it is returned, with its text field turned off.
     */
    public static AlertDialog showDialog(Context context,String title,String message,String btnLeft,String btnRight,View.OnClickListener leftonclick,View.OnClickListener rigntonclick)
    {
        AlertDialog dialog = new AlertDialog(context).builder();
        dialog.setTitle(title);
        dialog.setShowTitle(true);
        dialog.setShowEditText(false);
        dialog.setMsg(message);
        dialog.setNegativeButton(btnLeft,leftonclick);
        dialog.setPositiveButton(btnRight,rigntonclick);
        dialog.show();
        return  dialog;
    }

    /**
     * Has a single positive button under the fixed title "提示". Because the dialog cannot be
     * cancelled, the user has to press that button to close it.
     */
    public static AlertDialog showSingleDialog(Context context, String message, String btn, View.OnClickListener onClickListener)
    {
        AlertDialog dialog = new AlertDialog(context).builder();
        dialog.setTitle("提示");
        dialog.setShowTitle(true);
        dialog.setShowEditText(false);
        dialog.setMsg(message);
        dialog.setPositiveButton(btn, onClickListener);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Uses the default title "提示", a left "取消" button and a right "确定" button.
     */
    public static AlertDialog showDialog(Context context,String message,View.OnClickListener leftonclick,View.OnClickListener rigntonclick)
    {
        return showDialog(context,"提示",message,"取消","确定",leftonclick,rigntonclick);

    }


    /**
     * isSingleConfirm is applied before the buttons are set. The dialog cannot be cancelled and is
     * shown before it is returned.
     */
    public static AlertDialogTips showDialogTips(Context context, boolean isSingleConfirm, String message, String btnLeft, String btnRight, View.OnClickListener leftonclick, View.OnClickListener rigntonclick)
    {
        AlertDialogTips dialog = new AlertDialogTips(context).builder();
        dialog.isSingleConfirm(isSingleConfirm);
        dialog.setCancelable(false);
        dialog.setContent(message);
        dialog.setNegativeButton(btnLeft,leftonclick);
        dialog.setPositiveButton(btnRight,rigntonclick);
        dialog.show();
        return  dialog;
    }


    /**
     * 显示进度框
     */
    public static Dialog showProcessDialog(Context mContext, String mMsg)
    {
        Dialog mDialog = new Dialog(mContext, R.style.dialog_style);
        mDialog.setCanceledOnTouchOutside(false);

        LLinearLayoutView llLayout = new LLinearLayoutView(mContext);
        llLayout.setBackgroundColor(Color.parseColor("#55000000"), LBackground.NO_COLOR, LBackground.NO_COLOR, LBackground.NO_COLOR, LBackground.NO_COLOR, Util.dip2px(mContext, 5), 0, Color.parseColor("#55000000"));
        llLayout.setGravity(Gravity.CENTER);
        llLayout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar pb = new ProgressBar(mContext);
        pb.setIndeterminate(true);
        pb.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.lcontainerview_anim_loading));
        int pbWH = Util.dip2px(mContext, 30);
        llLayout.addView(pb, pbWH, pbWH);

        TextView msg = new TextView(mContext);
        msg.setText(mMsg);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(14);
        msg.setTextColor(Color.parseColor("#FFFFFF"));
        msg.setPadding(0,Util.dip2px(mContext, 10),0,0);
        llLayout.addView(msg);

        int widthDialog = Util.dip2px(mContext,100);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(widthDialog, widthDialog);

        mDialog.setContentView(llLayout, dialogParams);
        mDialog.show();
        return mDialog;
    }

    /**
     * 进度框（录音悬浮窗）
     */
    public static Dialog showProcessDialog2(Context mContext, String mMsg)
    {
        AlertDialogRecord2 mDialog=new AlertDialogRecord2(mContext, R.style.dialog_style);
        mDialog.setCanceledOnTouchOutside(false);

        LLinearLayoutView llLayout = new LLinearLayoutView(mContext);
        llLayout.setBackgroundColor(Color.parseColor("#55000000"), LBackground.NO_COLOR, LBackground.NO_COLOR, LBackground.NO_COLOR, LBackground.NO_COLOR, Util.dip2px(mContext, 5), 0, Color.parseColor("#55000000"));
        llLayout.setGravity(Gravity.CENTER);
        llLayout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar pb = new ProgressBar(mContext);
        pb.setIndeterminate(true);
        pb.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.lcontainerview_anim_loading));
        int pbWH = Util.dip2px(mContext, 30);
        llLayout.addView(pb, pbWH, pbWH);

        TextView msg = new TextView(mContext);
        msg.setText(mMsg);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(14);
        msg.setTextColor(Color.parseColor("#FFFFFF"));
        msg.setPadding(0,Util.dip2px(mContext, 10),0,0);
        llLayout.addView(msg);

        int widthDialog = Util.dip2px(mContext,100);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(widthDialog, widthDialog);

        mDialog.setContentView(llLayout, dialogParams);
        mDialog.show();
        return mDialog;
    }

    /**
     * The resource, package, network and window helpers below all depend on this application
     * context.
     */
    public static Context getContext()
    {
        return BaseApplication.getContext();
    }

    public static Resources getResource()
    {
        return getContext().getResources();
    }

    public static String getString(int id)
    {
        return getResource().getString(id);
    }

    public static String[] getStringArr(int id)
    {
        return getResource().getStringArray(id);
    }

    public static int getColor(int id)
    {
        return getResource().getColor(id);
    }

    /**
     * 获取PackageName
     */
    public static String getPackageName()
    {
        return getContext().getPackageName();
    }

    /**
     * Returns 0 when the package lookup throws NameNotFoundException.
     */
    public static int getVersionCode()
    {
        int VersionCode = 0;
        Context ctx = getContext();
        PackageManager manager = ctx.getPackageManager();
        try
        {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            VersionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return VersionCode;
    }



    /**
     * 根据手机的分辨率将dp转为px
     */
    public static int dip2Px(int dp)
    {
        float density = getResource().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 根据手机的分辨率将px转为dp
     */
    public static int px2Dip(int px)
    {
        float density = getResource().getDisplayMetrics().density;
        return (int) (px / density + 0.5F);
    }

    /**
     * 在线程中Toast信息 安全提示框
     */
    public void showSafeToast(final Context mContext, final String msg)
    {

        if ("main".equals(Thread.currentThread().getName()))
        {
            if (mToast == null)
            {
                mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                
            }
            else
            {
                mToast.setText(msg);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                
            }
            mToast.show();
        }
        else
        {
            ((Activity) mContext).runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    if (mToast == null)
                    {
                        mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        
                    }
                    else
                    {
                        mToast.setText(msg);
                        mToast.setDuration(Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    mToast.show();
                }
            });
        }
    }

    /**
     * 判断当前网络连接是否畅通
     * */
    public static boolean isNetworkConnected()
    {
        // Also returns true while a connection is still being set up, not only once it is fully
        // connected.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 判断当前网络类型
     * 0：无网络连接 1:wifi 、2:wap 、3:net
     * */
    public static int getNetworkType()
    {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
        {
        }
        else
        {
            int nType = networkInfo.getType();
            // A mobile network whose extraInfo is empty counts as net. Any name other than
            // "cmnet", in any case, counts as wap.
            if (nType == ConnectivityManager.TYPE_MOBILE)
            {
                String extraInfo = networkInfo.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo))
                {
                    if (extraInfo.toLowerCase().equals("cmnet"))
                    {
                        netType = NETTYPE_CMNET;
                    }
                    else
                    {
                        netType = NETTYPE_CMWAP;
                    }
                }
                else
                {
                    netType = NETTYPE_CMNET;
                }
            }
            else if (nType == ConnectivityManager.TYPE_WIFI)
            {
                netType = NETTYPE_WIFI;
            }
        }
        return netType;
    }

    /**
     * 获取PackageInfo
     *
     * @return PackageInfo
     */
    public static PackageInfo getPackageInfo()
    {
        PackageInfo info = null;
        try
        {
            info = getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace(System.err);
        }
        if (info == null) info = new PackageInfo();
        return info;
    }

    /**
     * 获取设备ID（IMEI）
     * */
    public static String getLocalMacAddress()
    {
        TelephonyManager telephonyManager = null;
        try
        {
            telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
            {
                return telephonyManager.getDeviceId();
            }
        }
        catch (Exception e)
        {
        	
        }
        return null;
    }

    /**
     * 通用dialog
     * */
    public static android.support.v7.app.AlertDialog showMainDialog(Context context,String title, String message, String negativeButton, String positiveButton, DialogInterface.OnClickListener onClickListener){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context,R.style.AlertDialogStyle);
        return builder.setTitle(title).setMessage(message).setNegativeButton(negativeButton, null).setPositiveButton(positiveButton, onClickListener).create();
    }

    /**
     * Returns {width, height} of the default display in pixels, in that order.
     */
    public static int[] getWindow(){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return new int[]{width,height};
    }
}
