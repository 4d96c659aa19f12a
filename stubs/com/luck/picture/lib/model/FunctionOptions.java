package com.luck.picture.lib.model;

/**
 * Stand-in for FunctionOptions of the PictureSelector library: the options of one album pick.
 * The plain album picker (PictureConfig) lists images only and hands back one picked file; the
 * compression, preview, crop, gif and grid options are taken and have no effect on it.
 */
public class FunctionOptions {
    /** 1 = several files may be picked, 2 = a single file. */
    int selectMode = 2;

    public static class Builder {
        private final FunctionOptions options = new FunctionOptions();

        public Builder setType(int type) { return this; }

        public Builder setCompress(boolean compress) { return this; }

        public Builder setEnablePixelCompress(boolean enable) { return this; }

        public Builder setEnableQualityCompress(boolean enable) { return this; }

        public Builder setMaxSelectNum(int num) { return this; }

        public Builder setMinSelectNum(int num) { return this; }

        public Builder setSelectMode(int mode) {
            options.selectMode = mode;
            return this;
        }

        public Builder setShowCamera(boolean show) { return this; }

        public Builder setEnablePreview(boolean enable) { return this; }

        public Builder setEnableCrop(boolean enable) { return this; }

        public Builder setPreviewVideo(boolean preview) { return this; }

        public Builder setGif(boolean gif) { return this; }

        public Builder setCheckNumMode(boolean checkNumMode) { return this; }

        public Builder setImageSpanCount(int count) { return this; }

        public Builder setCompressFlag(int flag) { return this; }

        public FunctionOptions create() {
            return options;
        }
    }
}
