/*
 * Chat list row for banquet messages. initView inflates the banquet card into the row layout,
 * picks a left or right bubble background and posts a BanquetItemClickEvent when the card is
 * tapped. bindData then fills the title, cover image, date and price text from the message's
 * attribute map. A message that is not a BanquetMessage gets only the base binding and leaves the
 * card's views unchanged.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.event.BanquetItemClickEvent;
import com.avoscloud.leanchatlib.model.BanquetMessage;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ChatItemBanquetHolder extends ChatItemHolder {
  private Context context;

  public ChatItemBanquetHolder(Context context, ViewGroup root, boolean isLeft) {
    super(context, root, isLeft);
    this.context = context;
  }

  @Override
  public void initView(Context context) {
    super.initView(context);

    // The card must be added before the lookup below, otherwise contentView would not be found in
    // itemView.
    conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_banquet_layout, null));
    contentView = itemView.findViewById(R.id.chat_item_banquet_view);
    // Left rows use the left bubble and all others use the right one.
    if (isLeft) {
      contentView.setBackgroundResource(R.drawable.chat_content_left);
    } else {
      contentView.setBackgroundResource(R.drawable.chat_right_qp);
    }
    // The listener reads the holder's message field when tapped, not when it is created, so it
    // reports whatever message was bound last.
    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BanquetItemClickEvent event = new BanquetItemClickEvent();
        event.message = message;
        EventBus.getDefault().post(event);
      }
    });
  }

  @Override
  public void bindData(Object o) {
    super.bindData(o);
    AVIMMessage message = (AVIMMessage) o;
    if (message instanceof BanquetMessage) {
      BanquetMessage banquetMsg = (BanquetMessage) message;
      Map<String, Object> info = banquetMsg.getAttrs();
      // With no attribute map, nothing beyond the base binding is drawn.
      if (info != null) {
        String title = (String) info.get(Constants.BanquetLinkTitle);
        String surfaceUrl = (String) info.get(Constants.BanquetLinkCover);
        String url = (String) info.get(Constants.BanquetLinkUrl);
        String subTitle = (String) info.get(Constants.BanquetLinkSubtitle);
        String description = (String) info.get(Constants.BanquetLinkDescription);
        if (title != null) {
          ((TextView) contentView.findViewById(R.id.chat_banquet_item_title_tv)).setText(title);
        }
        if (surfaceUrl != null) {
          // The loader is set up lazily as in the info card: it is initialized with defaults only
          // if it has not been initialized yet.
          if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
          }
          ImageLoader.getInstance().displayImage(surfaceUrl,
              (ImageView) contentView.findViewById(R.id.chat_banquet_item_image_iv),
              PhotoUtils.normalImageOptions);
        }

        if (subTitle != null) {
          ((TextView) contentView.findViewById(R.id.chat_banquet_item_date_tv)).setText(subTitle);
        }

        // The description fills the view with the price id; each null value leaves its view's
        // previous text in place.
        if (description != null) {
          ((TextView) contentView.findViewById(R.id.chat_banquet_item_price_tv))
              .setText(description);
        }
      }
    }
  }
}
