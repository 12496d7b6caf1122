/*
 * Confirms that a booking was changed and offers two ways out. Confirm, and also Back, open the
 * banquet query screen with a refresh flag. The detail link first finishes every open step or edit
 * screen, then opens the order detail for the same order with a modified flag. An order id is
 * required, and -1 leads to finish.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 预约修改成功
 */
@ContentView(R.layout.activity_tailor_callback)
public class TailorEditSuccessActivity extends BaseActivity {

    @ViewInject(R.id.complete_callback_tailor)
    private Button confirmBtn;
    @ViewInject(R.id.detail_callback_tailor)
    private LinearLayout detailLinear;

    private int orderId = -1;

    @Override
    protected void registerViews() {
        // The id arrives under "orderID" and defaults to -1 when it is missing.
        orderId = mIntent.getIntExtra("orderID", -1);
        if (orderId == -1)
            finish();
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TailorEditSuccessActivity.this, QueryBanquetActivity.class);
                i.putExtra("refresh", true);
                startActivity(i);
                finish();
            }
        });
        detailLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the app's list of activities and finishes each tailor step or edit screen,
                // so they are closed before the detail opens. Each finish is wrapped on its own,
                // so one failure does not stop the loop.
                LinkedList<Activity> list = mContext.getActivitiesList();
                Iterator<Activity> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    if (activity instanceof TailorStepActivity || activity instanceof TailorEditActivity) {
                        try {
                            activity.finish();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
                Intent i = new Intent(TailorEditSuccessActivity.this, TailorDetailActivity.class);
                // The id is sent under "orderId", a different key from the incoming "orderID".
                i.putExtra("orderId", orderId);
                i.putExtra("hasModified", true);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this opens the query screen with refresh set, the same
        // as the confirm button.
        super.onBackPressed();
        Intent i = new Intent(this, QueryBanquetActivity.class);
        i.putExtra("refresh", true);
        startActivity(i);
        finish();
    }
}
