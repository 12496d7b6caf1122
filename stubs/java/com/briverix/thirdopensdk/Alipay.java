// Stands in for the app's Alipay SDK wrapper (billing is not rebuilt): no payment is made and every payment answers cancelled.
package com.briverix.thirdopensdk;

import android.app.Activity;
import android.widget.Toast;

public class Alipay {

    private Activity mActivity;

    public Alipay(Activity activity) {
        mActivity = activity;
    }

    /**
     * The payment is cancelled, which the user is told with a toast.
     */
    public void pay(String orderInfo) {
        Toast.makeText(mActivity, "支付已取消", Toast.LENGTH_SHORT).show();
    }
}
