package net.briverix.android.briverix;

import android.support.v7.widget.Toolbar;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows the web page of the "content_url" extra; links open in the same view and the page's
 * title becomes the screen's title.
 */
@ContentView(R.layout.activity_common_web_view)
public class CommonWebViewActivity extends BaseActivity {

    @ViewInject(R.id.common_web_view_toolbar)
    private Toolbar mToolbar;

    @ViewInject(R.id.common_web_view)
    private WebView mWebView;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        mWebView.loadUrl(mIntent.getStringExtra("content_url"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
