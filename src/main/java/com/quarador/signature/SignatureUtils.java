/*
 * Static helpers for signature images: file access is inherited from FileUtils, and this class
 * adds a short toast and the serialized image string handed to the front end.
 */
package com.quarador.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.FileUtils;

/**
 * 签名图片的存取 (getDir, dateformaterfilename, writeFile: the app's FileUtils), 提示, 以及交给前端的图片数据
 */
public class SignatureUtils extends FileUtils {

    /**
     * Toast needs a thread with a Looper, so call this from the main thread.
     */
    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 位图压缩为JPEG后用JSONSerializer序列化, 前端以此取图片数据
     */
    public static String Bitmap2Bytes(Bitmap bm) {
        return CommontUtils.Bitmap2Bytes(bm);
    }
}
