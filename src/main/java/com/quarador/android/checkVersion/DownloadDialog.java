package com.quarador.android.checkVersion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The download progress of the update dialogs: a horizontal progress bar. setMax/setProgress may
 * be called from the download thread.
 */
public class DownloadDialog extends ProgressBar {

    public DownloadDialog(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
