// Stands in for the app's Alipay SDK wrapper: no payment is made; it answers cancelled unless a test has set sPaid.
package com.briverix.thirdopensdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class Alipay {

    /**
     * Set by tests only: true makes every payment succeed.
     */
    public static boolean sPaid = false;

    private Activity mActivity;

    public Alipay(Activity activity) {
        mActivity = activity;
    }

    /**
     * A paid order is announced with the ORDER_CALLBACK broadcast, a cancelled one with a toast.
     */
    public void pay(String orderInfo) {
        if (sPaid) {
            mActivity.sendBroadcast(new Intent("net.briverix.android.briverix.ORDER_CALLBACK"));
        } else {
            Toast.makeText(mActivity, "支付已取消", Toast.LENGTH_SHORT).show();
        }
    }
}
