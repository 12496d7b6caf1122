/*
 * Shows a fixed result title and message for the order id passed in the intent, and ends at once
 * without one. The detail button closes the handle, order and detail screens of the flow, then
 * opens a new detail screen for this order. The complete button and the back key both open
 * QueryBanquetActivity with refresh set and close this screen.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;

@ContentView(R.layout.activity_tailor_callback)
public class TailorOrderCallbackActivity extends BaseActivity implements View.OnClickListener {
	
    @ViewInject(R.id.title_callback_tailor)
	private TextView titleText;
    @ViewInject(R.id.content_callback_tailor)
	private TextView contentText;
    @ViewInject(R.id.detail_callback_tailor)
	private LinearLayout detailArea;
    @ViewInject(R.id.complete_callback_tailor)
	private Button completeBtn;

	//获取的参数
	private int orderId = -1;
	
	
	@Override
	protected void registerViews() {
		titleText.setText(getString(R.string.title_order_callback));
		contentText.setText(getString(R.string.content_order_callback));
		
		/**获取参数*/
		orderId = mIntent.getIntExtra("orderID", -1);
		if(orderId == -1){
			finish();
		}
		
		// Both clicks go to onClick, which tells them apart by view id.
		detailArea.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
            case R.id.detail_callback_tailor:
                //关闭之前的activity
                LinkedList<Activity> list = mContext.getActivitiesList();
                for (Activity activity : list) {
                    if (activity instanceof TailorHandleActivity || activity instanceof TailorOrderActivity || activity instanceof TailorDetailActivity) {
                        try {
                            activity.finish();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Opens a fresh detail screen for the order, since the old one was closed just
                // above.
                intent = new Intent(this, TailorDetailActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("hasModified", true);
                startActivity(intent);

                finish();
                break;
            case R.id.complete_callback_tailor:
                intent = new Intent(this, QueryBanquetActivity.class);
                intent.putExtra("refresh",true);
                startActivity(intent);

                finish();
                break;
        }
	}
	 /**
	  * Back leads to the same screen as the complete button instead of returning to the payment
	  * flow.
	  */
	 @Override
	    public void onBackPressed() {
	    	super.onBackPressed();
	    	Intent intent = new Intent(this, QueryBanquetActivity.class);
            intent.putExtra("refresh",true);
	        startActivity(intent);

	        finish();
	    }
}
