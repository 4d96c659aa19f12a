/*
 * Checks that showImageDialog, given an image URL, shows a dialog holding a PhotoView and that its
 * 关闭 (close) button dismisses it. Only the views are checked, not whether the image loads.
 */
package com.solmera.app.module;

import static com.solmera.app.WeexPages.call;
import static testsupport.TestSupport.decor;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.findText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.WXApplication;
import com.solmera.app.WeexPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@Config(application = WXApplication.class)
public class ImageModuleTest {

    @Test
    public void showImageDialogShowsAZoomableImageUntilClosed() {
        FirstQuaradorWeexActivity page = WeexPages.startFromFirstActivity().get();

        call(page.mWXSDKInstance, "ImageModule", "showImageDialog", "http://127.0.0.1:18090/files/photo.jpg");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(decor(dialog), PhotoView.class));
        findText(decor(dialog), "关闭").performClick();
        assertFalse(dialog.isShowing());
    }
}
