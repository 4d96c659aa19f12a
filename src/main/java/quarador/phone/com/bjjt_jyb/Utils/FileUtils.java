/*
 * Manages local photo and signature files. getDir picks the app-specific external folder, or the
 * internal one when none is available. dateformaterfilename names a new picture by time. writeFile
 * saves bytes and creates missing parent folders. DeleteFolder removes a tree depth-first.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地文件(拍照、签名)存取
 */
public class FileUtils {

    /**
     * 应用外部存储下的目录, 不存在时创建; 没有外部存储时用内部存储
     */
    public static String getDir(String folder, Context context) {
        File dir = context.getExternalFilesDir(folder);
        // getExternalFilesDir returns null when external storage is unavailable.
        if (dir == null) {
            dir = new File(context.getFilesDir(), folder);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 按当前时间(到毫秒)生成的jpg文件名
     */
    public static String dateformaterfilename() {
        // The name has 17 digits (year through millisecond) followed by ".jpg", so it sorts by
        // creation time.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
    }

    /**
     * 写入成功时为true; append为false时覆盖原文件
     */
    public static boolean writeFile(byte[] data, String path, boolean append) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // Creating the parent lets a path inside a new folder succeed; a bare file name has no
            // parent and skips this.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file, append);
            out.write(data);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally releases the stream on both paths; a close error is only printed
            // and does not change the result already returned.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除目录及其中所有文件; 目录不存在时也为true
     */
    public static boolean DeleteFolder(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // The recursion empties subfolders before they are deleted. Child results are
                    // ignored, so the returned value comes only from deleting the top folder,
                    // which fails if anything is left in it.
                    DeleteFolder(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }
        }
        return file.delete();
    }
}
