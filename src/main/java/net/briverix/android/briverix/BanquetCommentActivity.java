package net.briverix.android.briverix;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.briverix.adapter.CommentAdapter;
import com.briverix.android.briverix.model.Banquent.SellerComment;
import com.briverix.utils.ScreenUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * A host's comments under the summary of their scores, from the "banquet_comment" extra.
 */
@ContentView(R.layout.activity_banquet_comment)
public class BanquetCommentActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;

    @ViewInject(R.id.banquet_comment_list)
    private ListView mListView;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_activity_banquet_comment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SellerComment comment = (SellerComment) mIntent.getSerializableExtra("banquet_comment");
        if (comment == null) {
            finish();
            return;
        }
        CommentAdapter adapter = new CommentAdapter(comment.getReviewList(), comment, mContext,
                ScreenUtils.getWidth(mContext), true);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(adapter);
    }
}
