package com.yalantis.ucrop.entity;

/**
 * Stand-in for LocalMedia of the PictureSelector/uCrop libraries: one picked file. The album
 * picker stand-in (com.luck.picture.lib.model.PictureConfig) compresses nothing, so the compress
 * path is the picked file's own path.
 */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }
}
