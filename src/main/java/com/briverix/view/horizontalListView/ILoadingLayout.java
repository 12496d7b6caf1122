package com.briverix.view.horizontalListView;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 用于操作下拉、上拉刷新的loadingLayout
 * 
 */
public interface ILoadingLayout {
	/**
	 * 设置释放刷新的标签
	 * 
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置最后更新的标签
	 * 
	 * @param label
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置加载中标签
	 * 
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置拉动的标签
	 * 
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置加载框图
	 * 
	 * @param drawable
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * 设置text font
	 * 
	 * @param tf
	 *            the Typeface to apply to the Text elements in this Layout
	 */
	public void setTextTypeface(Typeface tf);
}
