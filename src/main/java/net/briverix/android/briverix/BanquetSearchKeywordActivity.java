/*
 * Collects one search keyword and returns it to the caller with RESULT_OK. Hot words, when given,
 * become tappable rows inflated from search_hot_word_item. A hot word tap, the search button and
 * the keyboard's search action all go through returnKeyword, which finishes the screen only for a
 * non-empty keyword.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Keyword entry of the banquet search: a typed keyword or a tapped hot word ("hot_words") goes
 * back to the caller as "key_word".
 */
@ContentView(R.layout.activity_banquet_search_keyword)
public class BanquetSearchKeywordActivity extends BaseActivity {

    @ViewInject(R.id.keyword_toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.keyword_input)
    private EditText mInput;
    @ViewInject(R.id.keyword_search_btn)
    private Button mSearchBtn;
    @ViewInject(R.id.keyword_hot_title)
    private TextView mHotTitle;
    @ViewInject(R.id.keyword_hot_list)
    private LinearLayout mHotList;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.search_keyword_title);

        ArrayList<String> hotWords = mIntent.getStringArrayListExtra("hot_words");
        // A missing or empty list hides the hot word title, and mHotList then stays empty.
        if (hotWords == null || hotWords.isEmpty()) {
            mHotTitle.setVisibility(View.GONE);
        } else {
            for (final String word : hotWords) {
                // Inflated with attachToRoot false and added below, so layout params come from
                // mHotList while each view is added once.
                TextView wordTv = (TextView) getLayoutInflater().inflate(R.layout.search_hot_word_item, mHotList, false);
                wordTv.setText(word);
                wordTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnKeyword(word);
                    }
                });
                mHotList.addView(wordTv);
            }
        }

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text is trimmed, so input of only spaces counts as empty and is ignored.
                returnKeyword(mInput.getText().toString().trim());
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false leaves other editor actions
                // to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    returnKeyword(mInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * An empty keyword is not searched for.
     */
    private void returnKeyword(String keyword) {
        if (keyword.length() == 0) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("key_word", keyword);
        // The caller reads "key_word" from this result; leaving by the back or up button sets no
        // keyword.
        setResult(RESULT_OK, data);
        finish();
    }
}
