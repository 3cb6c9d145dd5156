/*
 * WebViewClient of the in-app browser. Every link the user follows inside the page loads in the
 * same WebView and is reported to the StackUrlListener, which keeps the back and forward history.
 * While a page loads the progress bar shows; the address field shows the page's URL unless the user
 * is typing in it.
 */
package com.torradex.views.widgets;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

public class MyWebViewClient extends WebViewClient {

    /**
     * Told the URL of each page the user opens by following a link.
     */
    public interface StackUrlListener {
        void onStackUrl(String url);
    }

    private final StackUrlListener mListener;
    private final EditText mEdtUrl;
    private final ProgressBar mProgressBar;

    public MyWebViewClient(StackUrlListener listener, EditText edtUrl, ProgressBar progressBar) {
        mListener = listener;
        mEdtUrl = edtUrl;
        mProgressBar = progressBar;
    }

    /**
     * Redirects and loads inside frames are left to the WebView without a history entry; a link to
     * a main page is reported and then loaded by the WebView itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!request.isForMainFrame() || request.isRedirect()) {
            return false;
        }
        return onLinkClicked(request.getUrl().toString());
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onLinkClicked(url);
    }

    /**
     * Links that are not web pages (mailto:, intent: and the like) are swallowed, since the
     * WebView cannot show them.
     */
    private boolean onLinkClicked(String url) {
        if (url == null || !url.startsWith("http")) {
            return true;
        }
        if (mListener != null) {
            mListener.onStackUrl(url);
        }
        showUrl(url);
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(ProgressBar.VISIBLE);
        }
        showUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(ProgressBar.GONE);
        }
        showUrl(url);
    }

    private void showUrl(String url) {
        if (mEdtUrl != null && url != null && !mEdtUrl.hasFocus()) {
            mEdtUrl.setText(url);
        }
    }
}
