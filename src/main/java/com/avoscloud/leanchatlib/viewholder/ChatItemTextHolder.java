/*
 * Puts a text bubble into the content area of a ChatItemHolder row and fills it with an
 * AVIMTextMessage's text, after the superclass sets the time.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.R;

/**
 * Chat bubble for a text message.
 */
public class ChatItemTextHolder extends ChatItemHolder {

  public ChatItemTextHolder(Context context, ViewGroup root, boolean isLeft) {
    super(context, root, isLeft);
  }

  @Override
  public void initView(Context context) {
    super.initView(context);
    // Runs from the ChatItemHolder constructor, so super.initView must come first to find
    // conventLayout.
    conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_text_layout, null));
    contentView = itemView.findViewById(R.id.chat_item_text_content);
    contentView.setBackgroundResource(isLeft ? R.drawable.chat_content_left : R.drawable.chat_right_qp);
  }

  @Override
  public void bindData(Object object) {
    // The item must be an AVIMTextMessage; any other type throws ClassCastException.
    super.bindData(object);
    ((TextView) contentView).setText(((AVIMTextMessage) object).getText());
  }
}
