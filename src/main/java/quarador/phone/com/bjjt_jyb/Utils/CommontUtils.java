/*
 * Gathers static helpers for bitmaps, files, styled text, time checks and image-loader options.
 * Most methods stand alone. bitmapNewWaH chains the others: it decodes a file, rotates it with
 * createPhotos if it is portrait, scales it, turns it into JPEG bytes with BitmaptoBytes and
 * writes them out through SavePicturetoSdcard. Shared state is limited to the dateSimple formatter
 * used by getNowTime and the options object that getOptions builds lazily and caches.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quarador.phone.com.bjjt_jyb.R;

public class CommontUtils {
    /**
     * Gives 19-character strings with a 24-hour clock, such as "yyyy-MM-dd HH:mm:ss" filled in;
     * getNowTime uses it.
     */
    public static SimpleDateFormat dateSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Null until the first getOptions call, which builds it once and reuses it afterwards.
     */
    private static DisplayImageOptions options = null;

    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 把bitmap转字节
     *
     * @param bm
     * @return
     */
    public static byte[] BitmaptoBytes(Bitmap bm) {
        // JPEG at quality 80 drops any alpha channel and is lossy, so the bytes cannot restore the
        // exact pixels.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos.toByteArray();
    }

    /**
     * Reads the whole file into a buffer sized from its length and returns its Base64 text; a
     * missing or unreadable file makes it return null instead of throwing.
     */
    public static String encodeBase64File(String path) {
        File file = new File(path);
        byte[] buffer = null;
        try {
            FileInputStream inputFile = new FileInputStream(file);
            buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A file that cannot be read has no encoding.
            return null;
        }
        return (new BASE64Encoder()).encode(buffer);
    }

    /**
     * Unlike BitmaptoBytes this compresses at quality 100, and it returns the serializer's text
     * form of the bytes rather than the raw array.
     */
    public static String Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return JSONSerializer.getInstance().Serialize(bytes);
    }

    /**
     * Returns null only if formatting throws, since the exception is swallowed.
     */
    public static String getNowTime() {
        String nowtime = null;
        try {
            Date now = new Date();
            nowtime = "" + dateSimple.format(now);
        } catch (Exception e) {
        }
        return nowtime;
    }

    /**
     * Colours only when every string has a colour at the same index; with more strings than
     * colours the plain parentStr comes back. Only the first match of each string is coloured, and
     * strings that are absent are skipped. For example, "abcab" with {"ab"} colours positions 0 to
     * 2. Because of SPAN_EXCLUSIVE_INCLUSIVE, text typed at the end of a span takes its colour and
     * text typed at its start does not.
     */
    public static CharSequence changeStrColor(String parentStr, String[] strs,
                                              int[] colors) {
        CharSequence charSequence = parentStr;
        if (strs.length <= colors.length) {
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    parentStr);
            for (int i = 0; i < strs.length; i++) {
                int color = colors[i];
                String indexStr = strs[i];
                // 开始位置
                int indexOf = parentStr.indexOf(indexStr);
                if (indexOf < 0) {
                    continue;
                }
                // 结束为止
                int length = indexOf + indexStr.length();
                builder.setSpan(new ForegroundColorSpan(color), indexOf, length,
                        SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            charSequence = builder;
        }
        return charSequence;
    }

    /**
     * Null-safe variant for a single string: a null parent or substring, or a substring that does
     * not occur, returns parentStr unchanged.
     */
    public static CharSequence changeStrColor(String parentStr, String indexStr, Integer newColor) {
        CharSequence charSequence = parentStr;
        if (parentStr != null && indexStr != null && -1 < parentStr.indexOf(indexStr)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(parentStr);
            int indexOf = parentStr.indexOf(indexStr);
            int length = indexOf + indexStr.length();
            builder.setSpan(new ForegroundColorSpan(newColor), indexOf,
                    length,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            charSequence = builder;
        }

        return charSequence;
    }

    // 0全责，1无责 2同责 3 主责 4次责
    public static String getDutyStr(String duty) {
        String dutyStr = "未知";
        if (TextUtils.equals(duty, "0")) {
            dutyStr = "全责";
        } else if (TextUtils.equals(duty, "1")) {
            dutyStr = "无责";
        } else if (TextUtils.equals(duty, "2")) {
            dutyStr = "同责";
        } else if (TextUtils.equals(duty, "3")) {
            dutyStr = "主责";
        } else if (TextUtils.equals(duty, "4")) {
            dutyStr = "次责";
        }

        return dutyStr;
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 but has no alpha; the purgeable
     * flags let older platforms free the pixel memory and decode it again when needed.
     */
    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Toggles between hidden and visible text and swaps the icon to match. showPwd must be
     * non-null whenever editText is. The caret is moved to the end afterwards, because changing
     * the transformation method can move it.
     */
    public static void setSeePwd(EditText editText, ImageView showPwd) {
        if (editText != null) {
            TransformationMethod method = editText.getTransformationMethod();
            if (method instanceof PasswordTransformationMethod) {
                showPwd.setBackgroundResource(R.mipmap.a_93);
                editText.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            } else {
                showPwd.setBackgroundResource(R.mipmap.a_62);
                editText.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            }
            editText.setSelection(editText.getText().toString().length());
        }
    }

    /**
     * Empty or bad URIs, failed loads and loading states each show their own mipmap; images are
     * cached on disk but not in memory and are stretched to the exact target size.
     */
    public static DisplayImageOptions getOptions() {
        if (options == null) {
            DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
            imageOptionsBuilder.showImageForEmptyUri(R.mipmap.download_fail1); // 设置图片Uri为空或是错误的时候显示的图片
            imageOptionsBuilder.showImageOnFail(R.mipmap.download_fail); // 设置图片加载或解码过程中发生错误显示的图片
            imageOptionsBuilder.showImageOnLoading(R.mipmap.reflash); // 设置图片下载期间显示的图片
            imageOptionsBuilder.cacheInMemory(false); // 设置是否緩存
            imageOptionsBuilder.cacheOnDisk(true); // 设置下载的图片是否缓存在SD卡中
            imageOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            options = imageOptionsBuilder.build();
        }

        return options;
    }

    /**
     * With no time given, getFrameAtTime returns a frame the retriever picks as representative; it
     * returns null if none can be read. Errors from setDataSource reach the caller, but release
     * still runs.
     */
    public static Bitmap getVideoBitmap(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(url);
            bitmap = mmr.getFrameAtTime();

        } finally {
            // release declares IOException on newer APIs, so the call needs its own catch inside
            // the finally block.
            try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }

    /***
     * 判断当前时间是否在指定时间段内
     *
     * @param beginHour
     * @param beginMin
     * @param endHour
     * @param endMin
     * @return 当前时间是否在时间段内，开始时间不早于结束时间时按跨天处理
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin,
                                               int endHour, int endMin) {
        boolean result = false;
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();
        Time now = new Time();
        now.set(currentTimeMillis);
        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;
        startTime.minute = beginMin;
        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;
        endTime.minute = endMin;
        if (!startTime.before(endTime)) {
            // 跨天的特殊情况(比如22:00-8:00)
            startTime.set(startTime.toMillis(true) - aDayInMillis);

            result = !now.before(startTime) && !now.after(endTime); // startTime
            // <=
            // now
            // <=
            // endTime
            Time startTimeInThisDay = new Time();
            startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);
            if (!now.before(startTimeInThisDay)) {
                result = true;
            }
        } else {
            // 普通情況(比如 8:00 - 14:00)
            result = !now.before(startTime) && !now.after(endTime); // startTime
            // <=
            // now
            // <=
            // endTime
        }
        return result;
    }

    // 车架号(17位字母或数字)的正则:
    private static final String CARVIN = "^[a-zA-Z0-9]{17}$";

    /**
     * 车架号校验
     */
    public static boolean isCarvin(final String carvin) {
        // Accepts exactly 17 ASCII letters or digits; null or empty input returns false before the
        // pattern is compiled.
        if (TextUtils.isEmpty(carvin)) {
            return false;
        }
        Pattern pattern = Pattern.compile(CARVIN);
        Matcher matcher = pattern.matcher(carvin);
        return matcher.matches();
    }

    /*
     * 将图片按90度旋转
     */
    public static Bitmap createPhotos(Bitmap bitmap) {
        if (bitmap != null) {
            Matrix m = new Matrix();
            try {
                m.setRotate(90f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                return Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
            } catch (Exception ex) {
                System.out
                        .print("创建图片失败！" + ex);
            }
        }
        return bitmap;
    }

    /**
     * 竖图转为横图，按宽640等比缩放后保存
     *
     * @param bImage
     * @param context
     * @return 保存后的图片路径
     */
    public static String bitmapNewWaH(String bImage, Context context) {
        // The file must decode, otherwise getWidth fails on null. For example, a 3000x4000
        // portrait is rotated to 4000x3000; times = 6.25, so height = 480 and both scale factors
        // are 0.16, which keeps the aspect ratio at width 640. The result is saved as JPEG at
        // quality 80, and the return value is the saved path or null.
        Bitmap imgeBitmap2 = BitmapFactory.decodeFile(bImage);
        int firstWidth = imgeBitmap2.getWidth();
        int firstHeight = imgeBitmap2.getHeight();
        if (firstHeight > firstWidth) {
            imgeBitmap2 = createPhotos(imgeBitmap2);
        }
        int oldWidth = imgeBitmap2.getWidth();
        int oldHeight = imgeBitmap2.getHeight();
        // 按比例确定最终图片的高
        float times = (float) oldWidth / 640;
        int width = 640;
        float height = (float) oldHeight / times;
        float scaleWidth = (float) width / oldWidth;
        float scaleHeight = height / oldHeight;
        Matrix matrix = new Matrix();
        // 按照所需要的自由比例进行图片的缩放
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbitmap = Bitmap.createBitmap(imgeBitmap2, 0, 0, oldWidth,
                oldHeight, matrix, true);
        byte[] bytesbitmap = CommontUtils.BitmaptoBytes(newbitmap);
        return SavePicturetoSdcard(bytesbitmap, context);
    }

    /**
     * Writes into the "KCKP" directory from FileUtils under a name built by
     * FileUtils.dateformaterfilename; empty input or any exception leaves the result null.
     */
    private static String SavePicturetoSdcard(byte[] picbyte, Context context) {
        String FullName = null;

        try {
            if (picbyte != null && !picbyte.equals("")) {
                if (picbyte != null && picbyte.length > 0) {

                    String dirPath = FileUtils.getDir("KCKP", context);
                    File dirFile = new File(dirPath, FileUtils
                            .dateformaterfilename());
                    String absolutePath = dirFile.getAbsolutePath();
                    FileUtils.writeFile(picbyte, absolutePath, false);
                    FullName = absolutePath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FullName;
    }
}
