/*
 * Reviews the banquet of the order passed in the intent by sending a whole-star score and the
 * typed text to the banquet module. A progress dialog shows while the request runs, and each
 * callback closes it. Success opens the recommendation screen with the returned list; failure
 * shows a fixed toast.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.Order;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;

/**
 * Reviews the banquet of the order in the "order" extra with a score and a text, then shows
 * ReviewCallbackActivity with the banquets the server recommends next.
 */
@ContentView(R.layout.activity_review)
public class ReviewActivity extends BaseActivity {

    @ViewInject(R.id.review_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.review_banquet_title)
    private TextView mTitleTv;
    @ViewInject(R.id.review_rating)
    private RatingBar mRatingBar;
    @ViewInject(R.id.review_content)
    private EditText mContentEditor;
    @ViewInject(R.id.review_submit_btn)
    private Button mSubmitBtn;

    /**
     * Without this order the activity finishes before the toolbar or button is set up.
     */
    private Order mOrder;

    @Override
    protected void registerViews() {
        mOrder = (Order) mIntent.getSerializableExtra("order");
        if (mOrder == null) {
            finish();
            // The return keeps the rest of the setup from using a null order.
            return;
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_activity_review);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitleTv.setText(mOrder.getTitle());
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The cast truncates, so 3.5 stars sends 3. Anything under one star, including 0.5, is
        // rejected before any request is made.
        int score = (int) mRatingBar.getRating();
        if (score < 1) {
            Toast.makeText(mContext, R.string.review_score_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        createDialog();
        Router.getBanquentModule().review(mOrder.getBanquetId(), score, mContentEditor.getText().toString(),
                new OneParameterExpression<Banquents>() {
                    @Override
                    public void action(Banquents banquents) {
                        finalizeDialog();
                        Intent intent = new Intent(mContext, ReviewCallbackActivity.class);
                        // This screen is not finished, so going back from the recommendations
                        // returns here.
                        intent.putExtra("recommend_banquets", banquents.getBanquentList());
                        startActivity(intent);
                    }
                }, new OneParameterExpression<String>() {
                    @Override
                    public void action(String error) {
                        finalizeDialog();
                        // The server's error text is not shown; a fixed message is used instead.
                        Toast.makeText(mContext, R.string.review_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
