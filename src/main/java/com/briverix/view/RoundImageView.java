/*
 * An ImageView whose onDraw replaces the usual drawing without calling super: it turns the
 * drawable into a bitmap and paints a circle with a bitmap shader. The circle's diameter is the
 * smaller side of the content area inside the padding, and the shader matrix scales and centres
 * the bitmap so that it covers the circle. A drawable that has no bitmap is first rendered into a
 * new bitmap at its intrinsic size, or at the diameter when it has none.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its image cropped to a circle, as large as fits inside the padding, centred.
 */
public class RoundImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, or no room left inside the padding, nothing is drawn at all.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        float diameter = Math.min(width, height);
        Bitmap bitmap = toBitmap(drawable, (int) diameter);

        // Centre-crop the bitmap onto the circle.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        mShaderMatrix.setScale(scale, scale);
        // After scaling, the bitmap is shifted so that its centre lies on the circle's centre.
        mShaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
                centerY - bitmap.getHeight() * scale / 2f);
        // CLAMP repeats the edge pixels wherever the bitmap does not reach.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(centerX, centerY, diameter / 2f, mPaint);
    }

    /**
     * A drawable without its own size (a colour, for example) is drawn at the circle's size.
     */
    private Bitmap toBitmap(Drawable drawable, int size) {
        // A bitmap drawable's own bitmap is used at full size; the shader matrix does the scaling.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before drawing, or the drawable would not fill the new bitmap.
        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        drawable.draw(canvas);
        return bitmap;
    }
}
