/*
 * An EditText that draws its own password-box look: a rounded border around the view, vertical
 * dividers splitting it into mPasswordLength equal cells, and a filled dot centred in a cell for
 * each character typed. Attributes are read once in setCustomAttributes, which also sets up the
 * paints. onTextChanged records the text length and invalidates, so onDraw redraws the dots.
 * super.onDraw still draws the ordinary EditText content first.
 */
package com.briverix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

import net.briverix.android.briverix.R;

public class PasswordInputView extends EditText {

	/** 边框宽度 */
	private float mBorderWidth;
	/** 边框颜色 */
	private int mBorderColor;
	/** 边框弧度 */
	private float mBorderRadius;

	/** 分割线宽度 */
	private float mDiverWidth;
	/** 分割线颜色 */
	private int mDiverColor;

	/** 密码位数 */
	private int mPasswordLength;
	/** 密码宽度 */
	private float mPasswordWidth;
	/** 密码颜色 */
	private int mPasswordColor;

	/**
	 * Character count of the current text, kept by onTextChanged and used by onDraw as the number
	 * of dots.
	 */
	private int textLength = 0;
	private int defaultColor = 0xffffffff; // 默认颜色
	private int defaultLength = 6; // 默认密码6位

	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mDiverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPasswordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Context mContext;
	
	/**
	 * Has no attributes, so every value takes its default, as in a layout that sets none.
	 */
	public PasswordInputView(Context context) {
		super(context);
		mContext = context;
		setCustomAttributes(null);
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setCustomAttributes(attrs);
	}

	public PasswordInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.PasswordInputView);
		try {
			// Unset dimensions fall back to 0 and colours to opaque white. The password length
			// defaults to 6 cells, and a dot radius of 0 draws no visible dots.
			mBorderWidth = typedArray.getDimension(R.styleable.PasswordInputView_pwvBorderWidth, 0);
			mBorderColor = typedArray.getColor(R.styleable.PasswordInputView_pwvBorderColor, defaultColor);
			mBorderRadius = typedArray.getDimension(R.styleable.PasswordInputView_pwvBorderRadius, 0);
			mDiverWidth = typedArray.getDimension(R.styleable.PasswordInputView_pwvDividerWidth, 0);
			mDiverColor = typedArray.getColor(R.styleable.PasswordInputView_pwvDividerColor, defaultColor);
			mPasswordLength = typedArray.getInt(R.styleable.PasswordInputView_pwvPasswordLength, defaultLength);
			mPasswordWidth = typedArray.getDimension(R.styleable.PasswordInputView_pwvPasswordWidth, 0);
			mPasswordColor = typedArray.getColor(R.styleable.PasswordInputView_pwvPasswordColor, defaultColor);
		} finally {
			// Recycled in finally, so the array is returned even if a read throws.
			typedArray.recycle();
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		
		mDiverPaint.setStyle(Paint.Style.FILL);
		mDiverPaint.setColor(mDiverColor);
		
		mPasswordPaint.setStyle(Paint.Style.FILL);
		mPasswordPaint.setColor(mPasswordColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		RectF rectF = new RectF(0, 0, width, height);
		
		mBorderPaint.setColor(mBorderColor);
		// The stroke is centred on the view's edge, so half the border width falls outside the
		// view and is clipped.
		canvas.drawRoundRect(rectF, mBorderRadius, mBorderRadius, mBorderPaint);
		
		for (int i = 0; i < mPasswordLength; i++) {
			// Integer division places dividers at whole pixels: width 600 with 6 cells gives x =
			// 0, 100, ... 500. The first one lies on the left border.
			float startX = width * i / mPasswordLength;
			canvas.drawLine(startX, 0, startX, height, mDiverPaint);
		}
		
		// height / 2 is integer division, so an odd height drops the half pixel.
		float y = height / 2;
		for (int i = 0; i < textLength; i++) {
			// Cell start plus half a cell width: with width 600 and 6 cells, the third dot (i = 2)
			// sits at 200 + 50 = 250. mPasswordWidth is used as the dot radius.
			float cx = width * i / mPasswordLength + (width / mPasswordLength) / 2;
			canvas.drawCircle(cx, y, mPasswordWidth, mPasswordPaint);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Counts the whole text, and invalidate() schedules onDraw so the dot count follows each
		// edit.
		textLength = text.toString().length();
		invalidate();
	}
	
}
