package com.quarador.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the Weex page bundles (from the APK's assets or a downloaded file) and checks a
 * download against the MD5 the server gives.
 */
public class ZipUtil {

    /** Unpacks the zip asset {@code assetName} into the directory {@code outDir}. */
    public static void unZip(Context context, String assetName, String outDir) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            unZip(in, new File(outDir));
        } finally {
            in.close();
        }
    }

    /** Unpacks a zip file into {@code destDir}; true when every entry was written. */
    public static boolean unZipFile(File zipFile, File destDir) {
        try {
            InputStream in = new FileInputStream(zipFile);
            try {
                unZip(in, destDir);
                return true;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's MD5 as 32 lower-case hex digits, or null when it can't be read. */
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void unZip(InputStream in, File destDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(destDir, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            try {
                int len;
                while ((len = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        }
    }
}
