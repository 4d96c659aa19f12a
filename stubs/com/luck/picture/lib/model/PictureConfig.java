/*
 * getInstance makes one shared instance on its first call, and init swaps in the options that
 * instance then holds. openPhoto walks both folders, sorts the images by last modified time and
 * builds the dialog, reading the select mode only once at that point, so a later init call does
 * not change a dialog that is already open.
 */
package com.luck.picture.lib.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for PictureConfig of the PictureSelector library (an album activity with preview,
 * compression and crop). A plain album picker: a dialog lists the images found in the device's
 * picture folders (DCIM and Pictures, newest first); the one tapped comes back through the
 * callback, as one LocalMedia in single mode, else as a list of one.
 */
public class PictureConfig {

    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> resultList);

        void onSelectSuccess(LocalMedia media);
    }

    private static PictureConfig instance;
    private FunctionOptions options = new FunctionOptions();

    public static PictureConfig getInstance() {
        if (instance == null) {
            instance = new PictureConfig();
        }
        return instance;
    }

    public PictureConfig init(FunctionOptions options) {
        this.options = options;
        return this;
    }

    public void openPhoto(Activity activity, final OnSelectResultCallback callback) {
        final List<File> images = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images, 3);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images, 3);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("相册")
                .setNegativeButton("取消", null);
        if (images.isEmpty()) {
            builder.setMessage("相册中没有图片");
        } else {
            String[] names = new String[images.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = images.get(i).getName();
            }
            final int selectMode = options.selectMode;
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LocalMedia media = new LocalMedia(images.get(which).getAbsolutePath());
                    if (selectMode == 2) {
                        callback.onSelectSuccess(media);
                    } else {
                        List<LocalMedia> list = new ArrayList<>();
                        list.add(media);
                        callback.onSelectSuccess(list);
                    }
                }
            });
        }
        builder.show();
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                if (depth > 0) {
                    collect(f, out, depth - 1);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(f);
            }
        }
    }
}
