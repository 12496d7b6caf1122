/*
 * The message is picked from the status extra when the screen is built, and on success the purse
 * update action is broadcast once. Done and Back share onBackPressed, which first finishes any
 * open WithdrawalAmountActivity and PursePwValidationActivity, so going back doesn't land on them.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Shows how a withdrawal went: "apply_withdraw_status" 50 applied (the purse is told to
 * refresh), 51 failed on the server. Done closes the withdrawal screens with it.
 */
@ContentView(R.layout.activity_withdrawal_result)
public class WithdrawalResultActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.withdrawal_result_text)
    private TextView mResultText;
    @ViewInject(R.id.withdrawal_result_done)
    private Button mDoneBtn;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.withdrawal_result_title);
        // Any status other than 50 shows the failure text, including a missing extra, which is
        // read as 0.
        if (mIntent.getIntExtra("apply_withdraw_status", 0) == 50) {
            mResultText.setText(R.string.withdrawal_applied);
            sendBroadcast(new Intent("andoird.briverix.ACTION_PURSE_UPDATE"));
        } else {
            mResultText.setText(R.string.withdrawal_failed);
        }
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The loop runs over a copy, so a change to the list while activities finish can't disturb
        // the iteration.
        for (Activity activity : new ArrayList<Activity>(mContext.getActivitiesList())) {
            if (activity instanceof WithdrawalAmountActivity || activity instanceof PursePwValidationActivity) {
                activity.finish();
            }
        }
        super.onBackPressed();
    }
}
