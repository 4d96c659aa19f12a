/*
 * Loads images for weex through Picasso into the given ImageView; the quality and strategy hints
 * are ignored.
 */
package com.solmera.app.extend;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

/**
 * weex的图片加载：用Picasso把url的图片放进ImageView
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing the drawable keeps a reused view from showing its previous picture when the
            // new address is empty.
            view.setImageDrawable(null);
            return;
        }
        // A scheme-relative address ("//host/a.png") is fetched over http.
        String address = url.startsWith("//") ? "http:" + url : url;
        Picasso.with(view.getContext()).load(address).into(view);
    }
}
