/*
 * Adds an optional filled dot near the top-right corner of a TextView, switched on and off by
 * showRoundTag and removeRoundTag, which redraw only when the state actually changes.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTagTextView extends TextView {

	private static int DEFAULT_COLOR = 0xccff0000;
	private Paint mRoundPaint;
	private boolean isTipVisibility = false;

	public RoundTagTextView(Context context) {
		super(context);
		init();
	}

	public RoundTagTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mRoundPaint = new Paint();
		mRoundPaint.setStyle(Paint.Style.FILL);
		mRoundPaint.setColor(DEFAULT_COLOR);
		mRoundPaint.setAntiAlias(true);// 设置画笔为抗锯齿
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isTipVisibility) {
			// The right padding sets both the dot's position and its size, so a view with zero
			// right padding shows no dot.
			int radius = getPaddingRight(); // 右内边距
			canvas.drawCircle(getWidth() - radius, radius + 5, radius / 2,
					mRoundPaint); // 上面的2个radius是小圆的中心坐标
		}
	}
	
	public void showRoundTag(){
		if (!isTipVisibility) {
			isTipVisibility = true;
			invalidate();
		}
	}
	
	public void removeRoundTag(){
		if (isTipVisibility) {
			isTipVisibility = false;
			invalidate();
		}
	}
}
