/*
 * Checks that a page's image loader adapter loads a local file URI into an ImageView. An 8x8 PNG
 * is written under the external Weex folder, and the test polls with TestSupport.waitFor because
 * the drawable may be set after setImage returns.
 */
package com.solmera.app.extend;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WXApplication;
import com.solmera.app.WeexPages;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class ImageAdapterTest {

    @Test
    public void thePagesImageAdapterLoadsTheImageIntoTheView() throws Exception {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();
        File png = new File(page.getExternalFilesDir("Weex"), "dist/images/logo.png");
        // dist/images does not exist under a fresh external folder, so its parents are made before
        // the file is opened.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ImageView view = new ImageView(page);

        page.mWXSDKInstance.getImgLoaderAdapter().setImage(Uri.fromFile(png).toString(), view,
                WXImageQuality.ORIGINAL, new WXImageStrategy());

        // waitFor returns once a drawable appears; the assert after it fails if one never did.
        TestSupport.waitFor(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
    }
}
