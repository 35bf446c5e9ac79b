/*
 * Shows a web page with JavaScript enabled and closes when it navigates to one of the caller's
 * back URLs, returning that URL as an OK result. Leaving the screen any other way returns a
 * cancelled result.
 */
package ru.lanleza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class WebActivity extends AppCompatActivity  {

    public static final String PARAM_URL = "param_url";
    public static final String PARAM_BACK_URLS = "param_back_urls";
    public static final String PARAM_RESULT_BACK_URL = "param_result_back_url";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        String url = null;
        List<String> backUrls = null;
        Intent args = getIntent();
        if (args != null) {
            url = args.getStringExtra(PARAM_URL);
            backUrls = args.getStringArrayListExtra(PARAM_BACK_URLS);
        }

        final WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        // Copied into a final local so the anonymous WebViewClient can read it.
        final List<String> finalBackUrls = backUrls;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching uses exact string equality, so a back URL with extra query parameters
                // or a different scheme does not match.
                if (finalBackUrls != null && finalBackUrls.contains(url)) {
                    Intent intent = new Intent();
                    intent.putExtra(PARAM_RESULT_BACK_URL, url);
                    setResult(RESULT_OK, intent);
                    finish();
                    return false;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // Without a URL extra, the page stays blank, but a later match against a back URL would
        // still set the result.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        // Sets the default result. An OK result set later by the WebViewClient replaces it.
        setResult(RESULT_CANCELED);
    }
}
