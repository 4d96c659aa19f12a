package com.quarador.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;

/**
 * The activity that hosts the LF forms. Its content is the body view (the root form, which the
 * subclass fills) with the stack of forms above it. The back key goes to the top form as LF
 * message -10.
 */
public class LFActivity extends Activity {

    /** Settings file of the framework (Global.getSPName()): "themeId" and "fontType". */
    static final String SP_NAME = "quarador_framework";

    /** True while the user is leaving the app; the subclass sets and reads it. */
    public static boolean isExit = false;

    /** The app's root folder on storage, as the subclass set it. */
    protected String appRootDir = null;

    private LinearLayout bodyView = null;
    private FrameLayout formView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme 2 is the dark one; any other value keeps the manifest's theme.
        if (getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt("themeId", 0) == 2) {
            setTheme(R.style.Theme_AppCompat_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        bodyView = new LinearLayout(this);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        root.addView(bodyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        formView = new FrameLayout(this);
        root.addView(formView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        FrameworkManager.getInstance().attach(this);

        if (this instanceof ILSTaskListener) {
            // Posted, so that it runs after the subclass's onCreate has finished.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((ILSTaskListener) LFActivity.this).OnTask();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (!FrameworkManager.getInstance().onBackKey(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        FrameworkManager.getInstance().detach(this);
        super.onDestroy();
    }

    /** The root content under the forms. */
    public LinearLayout getBodyView() {
        return bodyView;
    }

    FrameLayout getFormView() {
        return formView;
    }

    /** Margins of the area the forms are shown in. */
    public void setFormMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) formView.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        formView.setLayoutParams(params);
    }

    public void setAppRootDir(String appRootDir) {
        this.appRootDir = appRootDir;
    }

    /** Deletes the app's cached files. */
    public void clearCache() {
        deleteContent(getCacheDir());
        deleteContent(getExternalCacheDir());
    }

    private static void deleteContent(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContent(file);
            file.delete();
        }
    }

    public void addILSMsgListener(ILSMsgListener listener) {
        FrameworkManager.getInstance().addILSMsgListener(listener);
    }

    public void removeILSMsgListener(ILSMsgListener listener) {
        FrameworkManager.getInstance().removeILSMsgListener(listener);
    }
}
