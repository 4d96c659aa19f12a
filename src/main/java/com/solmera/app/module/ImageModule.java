/*
 * Weex module that shows the image at a given path in a screen-sized, zoomable dialog with a close
 * button at the top right.
 */
package com.solmera.app.module;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.quarador.android.R;
import com.quarador.android.util.Util;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import uk.co.senab.photoview.PhotoView;

/**
 * 描    述    大图展示
 */

public class ImageModule extends WXModule {


    @JSMethod(uiThread = true)
    public void showImageDialog(String path) {
        final Dialog dialog = new Dialog(mWXSDKInstance.getContext(), R.style.framework_quarador_alertdialog);
        // 自定义布局
        LinearLayout myDefinedView = new LinearLayout(mWXSDKInstance.getContext());
        //需要显示关闭按钮
        myDefinedView.setOrientation(LinearLayout.VERTICAL);
        // Right gravity with vertical orientation puts the close button at the right edge, above
        // the image.
        myDefinedView.setGravity(Gravity.RIGHT);
        Button btnClose = new Button(mWXSDKInstance.getContext());
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btnClose.setText("关闭");
        btnClose.setTextColor(Color.WHITE);
        btnClose.setBackgroundColor(Color.parseColor("#ff0000"));
        btnClose.setTextSize(16.0f);
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myDefinedView.addView(btnClose, btnLp);
        PhotoView imageView = new PhotoView(mWXSDKInstance.getContext());
        // Added after the button, the PhotoView fills the space below it.
        myDefinedView.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        // The dialog content is sized to the screen width and height that Util reports.
        dialog.setContentView(myDefinedView, new ViewGroup.LayoutParams(Util.getScreenWidth(mWXSDKInstance.getContext()), Util.getScreenHeight(mWXSDKInstance.getContext())));

        // Glide loads the path into the view asynchronously, so the dialog below is shown before
        // the image has arrived.
        Glide.with(mWXSDKInstance.getContext()).load(path).into(imageView);

        dialog.show();
    }
}
