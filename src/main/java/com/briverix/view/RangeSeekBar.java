/*
 * Draws a horizontal range selector with two draggable thumbs, a gray track, a red span between
 * the thumbs and five labelled ticks. Thumb positions are percents from 0 to 100 that snap to
 * quarter steps. Each thumb reports changes through its listener; the handlers keep the left thumb
 * below the right one and send the snapped pair on as the values 100 to 500. onMeasure sets the
 * pixel limits and default percents, onLayout places the thumbs from those limits, and the drawing
 * methods read both.
 */
package com.briverix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.briverix.android.briverix.R;

public class RangeSeekBar extends ViewGroup {

	private final String TAG = "RangeSeekBar";

	/**
	 * Scale of thumb positions: the tick loop runs 0..mMaxValue and mPartWidth divides the track
	 * width by it.
	 */
	private int mMaxValue = 100;
	
	/**
	 * 进度条距离两边的间距
	 */
	private int proPaddingLeftAndRight;
	/**
	 * 刻度条高
	 */
	public static int RULE_HEIGHT_PX;
	
	public static final int RULE_HEIGHT_DP = 20;

	public static final int LONGLINE_HEIGHT = 8;
	/**
	 * 进度条高度
	 */
	private int mProgressBarHeight;
	/**
	 * 进度条下基线高度 = 刻度尺高度
	 */
	private int mProBaseline;
	/**
	 * 每个刻度单位的像素宽度 mPartWidth = (rightLimit-leftLimit)/mMaxValue
	 */
	private float mPartWidth;
	private Drawable mThumbDrawable;

	private int mLeftLimit; // 位置limit，与父容器左边的距离
	private int mRightLimit;
	/**
	 * -1 means setRange was never called; onMeasure then replaces both with 0 and 100 while both
	 * are still -1.
	 */
	private int initLeftPercent = -1;
	private int initRigntPercent = -1;
	/**
	 * 拖拽条左边
	 */
	private ThumbView mThumbLeft;
	/**
	 * 拖拽条右边
	 */
	private ThumbView mThumbRight;

	public RangeSeekBar(Context context) {
		this(context, null);
	};

	public RangeSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	};

	public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// A non-null background lets this ViewGroup run onDraw, which ViewGroups otherwise skip,
		// so the track and ticks get painted.
		setBackgroundDrawable(new BitmapDrawable());

		// Static, so each new instance rewrites the value shared by every RangeSeekBar.
		RULE_HEIGHT_PX = dip2px(context, RULE_HEIGHT_DP);
		mProgressBarHeight = dip2px(context, 4);
		mThumbDrawable = getResources().getDrawable(R.drawable.thumb_range_seekbar);
		mProBaseline = RULE_HEIGHT_PX;

		mThumbLeft = new ThumbView(getContext());
		mThumbLeft.setRangeSeekBar(this);
		mThumbLeft.setImageDrawable(mThumbDrawable);

		mThumbRight = new ThumbView(getContext());
		mThumbRight.setRangeSeekBar(this);
		mThumbRight.setImageDrawable(mThumbDrawable);

		addView(mThumbLeft);
		addView(mThumbRight);

		mThumbLeft.setOnThumbListener(new ThumbView.OnThumbListener() {
			
			@Override
			public void onThumbChange(int leftPercent) {
				// Reports only when the raw percent sits on a quarter step, e.g. 50 with the right
				// thumb at 100 gives 300 and 500.
				if (mOnRangeChangeListener!=null && leftPercent % 25 == 0) {
					mOnRangeChangeListener.onRangeChange((formatValue(leftPercent)/25+1)*100, (formatValue(mThumbRight.getPercent())/25+1)*100);
				}
				// When the left thumb reaches the right one it is pushed back one step below its
				// own snapped spot, e.g. 80 snaps to 75 and becomes 50.
				if (leftPercent >= mThumbRight.getPercent()) {
					int tempPercent = formatValue(leftPercent)-25;
					mThumbLeft.setProgressView(tempPercent);
					mThumbLeft.setIsInterrupt(true);
				}
			}
			
			@Override
			public void onThumbChanged(int leftPercent) {
				int tempPercent = formatValue(leftPercent);
				// Keeps at least one step between the thumbs: with the right thumb at 50, a raw 45
				// snaps to 50, which is not below 38, so it drops to 25.
				if (tempPercent >= mThumbRight.getPercent()-12) {
					tempPercent -= 25;
				}
				mThumbLeft.setProgressView(tempPercent);
				if (mOnRangeChangeListener!=null) {
					mOnRangeChangeListener.onRangeChange((formatValue(tempPercent)/25+1)*100, (formatValue(mThumbRight.getPercent())/25+1)*100);
				}
			}
		});

		mThumbRight.setOnThumbListener(new ThumbView.OnThumbListener() {
			
			@Override
			public void onThumbChange(int rightPercent) {
				if (mOnRangeChangeListener!=null && rightPercent % 25 == 0) {
					mOnRangeChangeListener.onRangeChange((formatValue(mThumbLeft.getPercent())/25+1)*100, (formatValue(rightPercent)/25+1)*100);
				}
				// Mirror of the left thumb's check: reaching the left thumb pushes the right one a
				// step above its snapped spot.
				if (rightPercent <= mThumbLeft.getPercent()) {
					int tempPercent = formatValue(rightPercent)+25;
					mThumbRight.setProgressView(tempPercent);
					mThumbRight.setIsInterrupt(true);
				}
			}
			
			@Override
			public void onThumbChanged(int rightPercent) {
				int tempPercent = formatValue(rightPercent);
				// With the left thumb at 25, a raw 30 snaps to 25, which is not above 38, so the
				// right thumb moves up to 50.
				if (tempPercent <= mThumbLeft.getPercent()+13) {
					tempPercent += 25;
				}
				mThumbRight.setProgressView(tempPercent);
				if (mOnRangeChangeListener!=null) {
					mOnRangeChangeListener.onRangeChange((formatValue(mThumbLeft.getPercent())/25+1)*100, (formatValue(tempPercent)/25+1)*100);
				}
			}
		});
	}

	
	/**重新设置提示进度的percent,实现8等分
	 * @param oldPercent
	 * @return
	 */
	private int formatValue(int oldPercent){
		// Snaps to the nearest quarter: 0-11 to 0, 12-36 to 25, 37-61 to 50, 62-86 to 75, 87-100
		// to 100; values outside 0..100 come back unchanged.
		int formatPercent = oldPercent;
		if (oldPercent >= 0 && oldPercent < 12) {formatPercent = 0;}
		else if(oldPercent >= 12 && oldPercent < 25){formatPercent = 25;}
		
		else if(oldPercent >= 25 && oldPercent < 37){formatPercent = 25;}
		else if(oldPercent >= 37 && oldPercent < 50){formatPercent = 50;}
		
		else if(oldPercent >= 50 && oldPercent < 62){formatPercent = 50;}
		else if(oldPercent >= 62 && oldPercent < 75){formatPercent = 75;}
		
		else if(oldPercent >= 75 && oldPercent < 87){formatPercent = 75;}
		else if(oldPercent >= 87 && oldPercent <= 100){formatPercent = 100;}
		return formatPercent;
	} 
	
	public interface OnRangeChangeListener{
		
		/**
		 * 
		 * @param min 左侧刻度值
		 * @param max 右侧刻度值
		 */
		public void onRangeChange(int min, int max);
	}
	
	private OnRangeChangeListener mOnRangeChangeListener;
	public void setOnRangeChangeListener(OnRangeChangeListener onRangeChangeListener){
		mOnRangeChangeListener = onRangeChangeListener;
	}
	
	/**
	 * 绘制进度条
	 * @param canvas
	 */
	protected void drawProgressBar(Canvas canvas) {
		Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint.setColor(getResources().getColor(R.color.tv_light_gray));
        // The gray track spans the full pixel limits, from the baseline down by the bar height.
        Rect mBackgroundRect = new Rect(mLeftLimit, mProBaseline, mRightLimit,mProBaseline + mProgressBarHeight);
		canvas.drawRect(mBackgroundRect, mPaint);

		mPaint.setColor(getResources().getColor(R.color.tv_red));
		// The red span runs between the two thumb centers, so it shrinks as they move together.
		Rect progressRect = new Rect(mThumbLeft.getCenterX() + 1, mProBaseline,
				mThumbRight.getCenterX(), mProBaseline + mProgressBarHeight);
		canvas.drawRect(progressRect, mPaint);
	}
	
	/**
	 * 绘制刻度
	 * @param canvas
	 */
	protected void drawRule(Canvas canvas){
		Paint mPaint = new Paint();
		mPaint.setStrokeWidth(1.0f); // 设置画笔的宽度
		mPaint.setColor(getResources().getColor(R.color.tv_deep_gray));
		mPaint.setTextSize(28);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true); // 抗锯齿
		// Five ticks at 0, 25, 50, 75 and 100 percent, labelled (i/25+1)*100, so 100 to 500, each
		// label 40 px below its tick.
		for (int i = 0; i <= mMaxValue; i += 25) {
			float degX = mLeftLimit + i * mPartWidth;
			float degStartY = mProBaseline + mProgressBarHeight;
			int degY = mProBaseline + dip2px(getContext(), LONGLINE_HEIGHT) + mProgressBarHeight;
			// 画刻度线
			if (i==0) {
				// The end ticks sit one pixel inward so they stay inside the track ends.
				canvas.drawLine(degX + 1, degStartY + 10, degX + 1, degY + 10,mPaint);
			}else if (i == mMaxValue) {
				canvas.drawLine(degX - 1, degStartY + 10, degX - 1, degY + 10, mPaint);
			}else{
				canvas.drawLine(degX, degStartY + 10, degX, degY + 10, mPaint);
			}
			// 画刻度值
			canvas.drawText(String.valueOf((i/25+1)*100), degX, degY + 40, mPaint);
		}
	}
	
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 to round to the nearest pixel: 20 dp at density 2.0 gives 40.5, cast down to
		// 40.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 布局初始化之后，设置初始位置
	 */
	private void onLayoutPrepared() {

		// Needs the limits from onMeasure, so it only runs at the end of onLayout.
		mThumbLeft.setCenterX(toMeaureX(initLeftPercent));
		mThumbRight.setCenterX(toMeaureX(initRigntPercent));
	}

    @Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// topmargin +longlineheight + textsize + thumb/2
		int mWidth = View.MeasureSpec.getSize(widthMeasureSpec);

		// Half a thumb plus 20 px on each side keeps a thumb at 0 or 100 percent fully in view.
		proPaddingLeftAndRight = mThumbLeft.getMeasuredWidth() / 2 + 20;

		mLeftLimit = proPaddingLeftAndRight;
		mRightLimit = mWidth - proPaddingLeftAndRight;
        if (initLeftPercent == -1 && initRigntPercent == -1) {
			initLeftPercent = 0;
			initRigntPercent = 100;
		}
		// Room for the ruler band above the baseline, the bar, the lower half of a thumb and 60 px
		// for tick lines and labels.
		int mHeight = RULE_HEIGHT_PX + mProgressBarHeight + (mThumbLeft.getMeasuredHeight() /2) + 60;
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawProgressBar(canvas);
		drawRule(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Pixels per percent, used by drawRule to place the ticks.
		mPartWidth = (float) (mRightLimit - mLeftLimit) / mMaxValue;

		mThumbLeft.setLimit(mLeftLimit, mRightLimit, 0);
		// Thumbs are first laid out at x 0, centered vertically on the baseline; onLayoutPrepared
		// then moves them to their percent positions.
		mThumbLeft.layout(
				0,
				mProBaseline - mThumbLeft.getMeasuredHeight() / 2,
				mThumbLeft.getMeasuredWidth(),
				mProBaseline + mThumbLeft.getMeasuredHeight() / 2);

		mThumbRight.setLimit(mLeftLimit, mRightLimit, 100);
		mThumbRight.layout(
				0,
				mProBaseline - mThumbLeft.getMeasuredHeight() / 2,
				mThumbLeft.getMeasuredWidth(),
				mProBaseline + mThumbLeft.getMeasuredHeight() / 2);

		onLayoutPrepared();
	}

	/**
	 * 设置初始位置
	 * @param leftIn 100的倍数
	 * @param rightIn 100的倍数
	 */
	public void setRange(int leftIn, int rightIn){
		// These checks run only when Java assertions are enabled; otherwise any input is used as
		// given.
		assert (leftIn % 100 ==0);
		assert (rightIn % 100 ==0);
		assert (leftIn > 0);
		assert (rightIn > 0);
		assert (rightIn - leftIn >= 100);
		// Maps 100..500 onto 0..100 percent: 300 gives 200*100/400 = 50.
		initLeftPercent = (leftIn - 100)*100/400;
		initRigntPercent = (rightIn - 100)*100/400;
	}
	
	/**值转为像素点值
	 * @param value
	 * @return
	 */
	private int toMeaureX(int value) {
		// Percent to pixel: with limits 40 and 440, 50 gives 400*50/100+40 = 240.
		return (mRightLimit - mLeftLimit) * value / 100 + mLeftLimit;
	}
}
