/*
 * One null-safe emptiness check; text of only spaces counts as non-empty.
 */
package com.quarador.kckppicture;

/**
 * 字符串工具
 */
public class PictureStringUtils {

    /**
     * null或长度为0时为true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
