/*
 * Reduces an ImageView's scale type to two groups: the FIT_* types and CENTER_INSIDE become
 * FIT_INSIDE, and all others become CROP.
 */
package com.quarador.imageloader.core.assist;

import android.widget.ImageView;

public enum ViewScaleType {
   
    FIT_INSIDE, 
  
    CROP;
    
    public static ViewScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_END:
            case FIT_START:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            case MATRIX:
            case CENTER:
            case CENTER_CROP:
            // Any scale type not listed above also yields CROP.
            default:
                return CROP;
        }
    }
}
