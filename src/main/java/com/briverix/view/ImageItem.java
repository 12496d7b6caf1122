/*
 * A grid cell that stacks two image views in one frame: a full-size, centre-cropped picture loaded
 * by URL through the shared ImageLoader, and a small check-mark image pinned to the top right
 * corner. The darkening and the check mark are switched separately, by setImageFilter and
 * setIndicatorImageVisibility, and nothing in the shown code ties one to the other.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.briverix.android.briverix.R;

/**
 * A grid cell of an image chooser: the image, darkened while it is selected, and a check mark in
 * the top right corner.
 */
public class ImageItem extends FrameLayout {

    private final ImageView mImageView;
    private final ImageView mIndicatorView;

    public ImageItem(Context context) {
        super(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorView = new ImageView(context);
        mIndicatorView.setImageResource(R.drawable.image_item_selected);
        // The check mark starts hidden, so a new cell looks unselected until
        // setIndicatorImageVisibility shows it.
        mIndicatorView.setVisibility(INVISIBLE);
        // This is 4 dp in pixels, truncated: at density 2.0 it is 8 px on each side of the check
        // mark.
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        indicatorParams.setMargins(margin, margin, margin, margin);
        addView(mIndicatorView, indicatorParams);
    }

    public void setImageUrl(String url) {
        // The image library loads the picture and sets it on the view, using the normal image
        // options from PhotoUtils.
        ImageLoader.getInstance().displayImage(url, mImageView, PhotoUtils.normalImageOptions);
    }

    public void setIndicatorImageVisibility(int visibility) {
        mIndicatorView.setVisibility(visibility);
    }

    public void setImageFilter(boolean selected) {
        if (selected) {
            // The colour is black with alpha 0x77, a little under half opaque; SRC_ATOP lays it
            // only over the image's own pixels, so transparent areas stay clear.
            mImageView.setColorFilter(Color.parseColor("#77000000"), PorterDuff.Mode.SRC_ATOP);
        } else {
            mImageView.clearColorFilter();
        }
    }
}
