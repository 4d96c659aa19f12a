/*
 * Static helpers for picture files: file access is inherited from FileUtils, and this class adds a
 * bitmap's byte size and the serialized image string the front end reads.
 */
package com.quarador.kckppicture;

import android.graphics.Bitmap;

import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.FileUtils;

/**
 * 照片文件的存取 (getDir, dateformaterfilename, writeFile: the app's FileUtils), 以及交给前端的图片信息
 */
public class PictureFileUtils extends FileUtils {

    /**
     * 位图占用的字节数
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Counts the bitmap's whole allocated buffer, which can be larger than its current pixels
        // when the bitmap was reconfigured smaller.
        return bitmap.getAllocationByteCount();
    }

    /**
     * 位图压缩为JPEG后用JSONSerializer序列化, 前端以此取图片数据
     */
    public static String Bitmap2Bytes(Bitmap bm) {
        return CommontUtils.Bitmap2Bytes(bm);
    }
}
