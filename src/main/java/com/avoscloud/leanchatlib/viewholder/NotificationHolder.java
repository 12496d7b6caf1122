/*
 * Renders a group notification message as one line of text, choosing the wording from the
 * message's action attribute and prefixing it with the detail attribute. An object that is not a
 * notification is only logged.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.model.NotificationMessage;

import java.util.Map;

public class NotificationHolder extends CommonViewHolder {

  private Context context;
  public NotificationHolder(Context context, ViewGroup root, int res) {
    super(context, root, res);
    this.context = context;
  }


  @Override
  public void bindData(Object object) {
    if (object != null) {
      if (object instanceof NotificationMessage) {
        NotificationMessage message = (NotificationMessage)object;
        Map<String, Object> content = message.getAttrs();
        // Both values are cast to String, so an attribute of any other type fails here.
        String action = (String)content.get("action");
        String detail = (String)content.get("detail");
        TextView view = ((TextView) itemView.findViewById(R.id.chat_item_notification_text));
        // For join_group, the detail is followed directly by the join_group string with no
        // separator added; show_text shows the detail alone.
        switch (action) {
          case "join_group":
            view.setText(detail + context.getString(R.string.join_group));
            break;
          case "leave_group":
            view.setText(detail + context.getString(R.string.leave_group));
            break;
          case "update_announcement":
            view.setText(detail + context.getString(R.string.announcement_updated));
            break;
          case "show_text":
            view.setText(detail);
            break;
          // Unknown actions leave the text view unchanged.
          default:
            break;
        }
      } else {
        Log.i("NotificationHolder", "data error");
      }

    }

  }
}
