package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Holder of a list item inflated from a layout; bindData fills it from one item.
 */
public abstract class CommonViewHolder extends RecyclerView.ViewHolder {

  public CommonViewHolder(Context context, ViewGroup root, int layoutRes) {
    super(LayoutInflater.from(context).inflate(layoutRes, root, false));
  }

  public Context getContext() {
    return itemView.getContext();
  }

  public abstract void bindData(Object object);
}
