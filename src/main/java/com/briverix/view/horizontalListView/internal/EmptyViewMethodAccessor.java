package com.briverix.view.horizontalListView.internal;

import android.view.View;

/**
 * Interface that allows public access to internal ListView methods inside
 * android.widget package.
 * 
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * This is the view shown when the list has no items.
	 */
	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
