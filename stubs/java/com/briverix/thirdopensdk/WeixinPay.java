// Stands in for the app's WeChat Pay SDK wrapper (billing is not rebuilt): no payment is made and every payment answers cancelled.
package com.briverix.thirdopensdk;

import android.app.Activity;
import android.widget.Toast;

import com.briverix.android.briverix.model.OrderAuthV3;

public class WeixinPay {

    private Activity mActivity;

    public WeixinPay(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns whether the payment request went out (false would mean WeChat is not installed). The
     * payment is cancelled, which the user is told with a toast.
     */
    public boolean pay(OrderAuthV3 auth) {
        Toast.makeText(mActivity, "支付已取消", Toast.LENGTH_SHORT).show();
        return true;
    }
}
