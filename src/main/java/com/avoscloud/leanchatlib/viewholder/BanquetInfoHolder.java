/*
 * Binds a banquet info map onto a card that shows a cover image, title and date, and posts a
 * SendBanquetEvent on the EventBus when the card's send button is clicked. The map passed to
 * bindData is the same instance the event carries, so subscribers receive exactly the data that
 * was displayed.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.event.SendBanquetEvent;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class BanquetInfoHolder extends CommonViewHolder {
  private Context context;

  public BanquetInfoHolder(Context context, ViewGroup root, int res) {
    super(context, root, res);
    this.context = context;
  }

  @Override
  public void bindData(Object object) {
    // A null object leaves the card untouched; any object that is not a HashMap fails the cast
    // below.
    if (object != null) {
      final HashMap<String, Object> banquetInfo = (HashMap<String, Object>) object;
      String surfaceUrl = (String) banquetInfo.get(Constants.BanquetLinkCover);
      String title = (String) banquetInfo.get(Constants.BanquetLinkTitle);
      String date = (String) banquetInfo.get(Constants.BanquetLinkSubtitle);
      String description = (String) banquetInfo.get(Constants.BanquetLinkDescription);
      if (surfaceUrl != null) {
        // The image loader is a shared singleton, so it is initialized with defaults on first use,
        // because displaying an image needs an initialized loader.
        if (!ImageLoader.getInstance().isInited()) {
          ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        ImageLoader.getInstance().displayImage(surfaceUrl,
            (ImageView) itemView.findViewById(R.id.singel_chat_banquet_info_iv),
            PhotoUtils.normalImageOptions);
      }
      // Each missing key skips its view, so that view keeps whatever text it already had.
      if (title != null) {
        ((TextView) itemView.findViewById(R.id.singel_chat_banquet_info_tv)).setText(title);
      }
      if (date != null) {
        ((TextView) itemView.findViewById(R.id.banquet_info_date)).setText(date);
      }
      // Each bind replaces the previous listener, so a click always sends the most recently bound
      // map.
      itemView.findViewById(R.id.singel_chat_send_banquet_info_tv).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              SendBanquetEvent event = new SendBanquetEvent();
              event.banquetInfo = banquetInfo;
              EventBus.getDefault().post(event);
            }
          });
    }
  }
}
