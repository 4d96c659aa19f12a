/*
 * Static helpers for the video screen and the Weex module. getDir resolves a storage folder: it
 * picks the external app folder or the cache folder through isSDCardAvailable,
 * getExternalStoragePath and getCachePath, then creates the folder with createDirs.
 * getVideoBitmap, getBitmapSize and Bitmap2Bytes form the chain that describes a recorded video by
 * one frame, its memory size and its JPEG bytes. showProcessDialog builds and shows the modal
 * spinner that MyVideoActivity dismisses in onDestroy.
 */
package com.quarador.vedio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.android.util.Util;
import com.quarador.android.widget.LBackground;
import com.quarador.android.widget.LLinearLayoutView;
import com.quarador.kckpvedio.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoUtil {

    public static final String ROOT_DIR = "Android/data/";

    /**
     * 获取SD Path
     */
    public static String getDir(String dirName, Context context) {
        // The result is a base path ending in a separator, followed by dirName and a separator.
        // For dirName "video" with external storage mounted, it becomes
        // <storage>/Android/data/<package>/video/. It is null when the folder cannot be created.
        StringBuilder sb = new StringBuilder();
        if(isSDCardAvailable()) {//有SDCard则获取
            sb.append(getExternalStoragePath(context));
        } else {//无SDCard则返回应用缓存目录
            sb.append(getCachePath(context));
        }
        sb.append(dirName).append(File.separator);
        String path = sb.toString();
        if(!createDirs(path)) {
            path = null;
        }
        return path;
    }

    /**
     * Check SDcard
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取应用的自己的SDCard存放路径
     */
    public static String getExternalStoragePath(Context context) {
        if(context == null) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_DIR + context.getPackageName() +
                        File.separator;
    }

    /**
     * 创建目录
     */
    public static boolean createDirs(String dirPath) {
        File file = new File(dirPath);
        // An existing directory succeeds without calling mkdirs. mkdirs returns false when
        // something else already occupies the path or creation fails.
        if(file.exists() && file.isDirectory()) {
            return true;
        }
        return file.mkdirs();
    }

    //获得缓存目录
    public static String getCachePath(Context context) {
        String path = null;
        if(context != null) {
            File file = context.getCacheDir();
            if(file != null) {
                path = file.getAbsolutePath() + "/";
            }
        }
        return path;
    }

    /**
     * 对时间字符串进行格式化
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateformaterfilemp4name() {
        Date mDate = new Date();
        // The pattern has second resolution, so two calls within the same second give the same
        // string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        return sdf.format(mDate);
    }

    public static Dialog showProcessDialog(Context mContext, String msg) {
        Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        // Touches outside the dialog do not close it; it stays until dismissed.
        dialog.setCanceledOnTouchOutside(false);
        LLinearLayoutView dialogView = new LLinearLayoutView(mContext);
        dialogView.setBackgroundColor(Color.parseColor("#55000000"), LBackground.NO_COLOR, LBackground.NO_COLOR, LBackground.NO_COLOR, LBackground.NO_COLOR, Util.dip2px(mContext, 5), 0,
                Color.parseColor("#55000000"));
        dialogView.setGravity(Gravity.CENTER);
        dialogView.setOrientation(LinearLayout.VERTICAL);

        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminate(true); //不确定进度，圆圈持续转动
        //set rotation effect
        progressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.lcontainerview_anim_loading));
        // 30 dp is converted to pixels and used for both width and height, so the spinner is
        // square.
        int progressBarParam = Util.dip2px(mContext, 30);
        dialogView.addView(progressBar, progressBarParam, progressBarParam);

        TextView textView = new TextView(mContext);
        textView.setText(msg);

        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, Util.dip2px(mContext, 10), 0, 0);

        dialogView.addView(textView);

        // The dialog content is a 100 dp square holding the spinner and, below it, the message
        // padded 10 dp from the top.
        int widthDialog = Util.dip2px(mContext, 100);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(widthDialog, widthDialog);
        dialog.setContentView(dialogView, mLayoutParams);

        // The dialog is already showing when returned; the caller keeps the reference to dismiss
        // it.
        dialog.show();
        return dialog;
    }

    //取视频的一帧作为封面
    public static Bitmap getVideoBitmap(String pathname) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(pathname);
            // The no-argument form lets the retriever choose the frame, and it can yield null when
            // no frame can be decoded.
            Bitmap bitmap = mmr.getFrameAtTime();
            mmr.release();
            return bitmap;
        } catch(Throwable t) {
            // sneakyThrow never returns; it rethrows the original throwable unchanged, and the
            // throw keyword only lets this method end without a value.
            throw sneakyThrow(t);
        }
    }

    //返回位图占用的字节数
    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap) {
        //api kitkat allocation
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later this counts the whole allocation, which can exceed the bytes the
            // current pixels use when a bitmap's memory is reused.
            return bitmap.getAllocationByteCount();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        //earlier version get
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    //bitmap压缩为JPEG后用JSONSerializer序列化
    public static String Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 gives the least JPEG loss. The whole image is buffered in memory before
        // serializing.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return JSONSerializer.getInstance().Serialize(baos.toByteArray());
    }

    //不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast is erased, so checked
        // exceptions pass through without being declared or wrapped.
        throw (T) thrown;
    }
}
