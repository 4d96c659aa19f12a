package com.quarador.kckppicture;

import android.content.Context;
import android.graphics.Bitmap;

import com.quarador.LEAP.Base.IO.JSONSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 照片文件的存取, 以及交给前端的图片信息
 */
public class PictureFileUtils {

    /**
     * 应用外部存储下的目录, 不存在时创建; 没有外部存储时用内部存储
     */
    public static String getDir(String folder, Context context) {
        File dir = context.getExternalFilesDir(folder);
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
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
    }

    /**
     * 写入成功时为true; append为false时覆盖原文件
     */
    public static boolean writeFile(byte[] data, String path, boolean append) {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 位图占用的字节数
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    /**
     * 位图压缩为JPEG后用JSONSerializer序列化, 前端以此取图片数据
     */
    public static String Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return JSONSerializer.getInstance().Serialize(baos.toByteArray());
    }
}
