/*
 * Shows a support page, bundled as an HTML file in the app's assets, inside a WebView with no
 * further setup of its own.
 */
package com.torradex.activities.auth;

import android.os.Bundle;
import android.webkit.WebView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;

public class SupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        WebView wv = findViewById(R.id.wv);
        wv.loadUrl("file:///android_asset/CHPlay.html");
    }
}
