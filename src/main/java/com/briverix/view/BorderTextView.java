/*
 * Deprecated TextView that draws a white outline along its four edges after the normal text
 * drawing.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 顺着TextView的矩形加边框
 * 
 */
@Deprecated
public class BorderTextView extends TextView {

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 在View绘制结束之后画边框
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// Lines end at width - 1 and height - 1 so the right and bottom edges fall on the last
		// visible pixel; the default Paint draws one-pixel hairlines.
		canvas.drawLine(0, 0, getWidth() - 1, 0, paint);// 上边线
		canvas.drawLine(0, 0, 0, getHeight() - 1, paint);// 左边线
		canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1,
				paint);
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1,
				paint);
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
