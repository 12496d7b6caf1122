// Stands in for the app's WeChat Pay SDK wrapper: no payment is made; it answers cancelled unless a test has set sPaid.
package com.briverix.thirdopensdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.briverix.android.briverix.model.OrderAuthV3;

public class WeixinPay {

    /**
     * Set by tests only: true makes every payment succeed.
     */
    public static boolean sPaid = false;

    private Activity mActivity;

    public WeixinPay(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns whether the payment request went out (false would mean WeChat is not installed). A
     * paid order is announced with the ORDER_CALLBACK broadcast, a cancelled one with a toast.
     */
    public boolean pay(OrderAuthV3 auth) {
        if (sPaid) {
            mActivity.sendBroadcast(new Intent("net.briverix.android.briverix.ORDER_CALLBACK"));
        } else {
            Toast.makeText(mActivity, "支付已取消", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
