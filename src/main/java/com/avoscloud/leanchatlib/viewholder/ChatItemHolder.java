package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A chat bubble row: left for others' messages, right for one's own. Subclasses put their content
 * into conventLayout in initView, which runs from the constructor once isLeft is set.
 */
public class ChatItemHolder extends CommonViewHolder {
  protected boolean isLeft;
  protected AVIMMessage message;
  protected ViewGroup conventLayout;
  protected View contentView;
  private TextView timeView;

  public ChatItemHolder(Context context, ViewGroup root, boolean isLeft) {
    super(context, root, isLeft ? R.layout.chat_item_left_layout : R.layout.chat_item_right_layout);
    this.isLeft = isLeft;
    initView(context);
  }

  public void initView(Context context) {
    conventLayout = (ViewGroup) itemView.findViewById(R.id.chat_item_layout_content);
    timeView = (TextView) itemView.findViewById(R.id.chat_item_time);
  }

  @Override
  public void bindData(Object object) {
    message = (AVIMMessage) object;
    timeView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
        .format(new Date(message.getTimestamp())));
  }
}
