package cn.privevex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.http.IHealthClient;

/**
 * Shows a content page (a news item) in SimpleWebView. The "URL" extra is relative to the doctor
 * server's site; "title" is the initial title, which the page's own title replaces once loaded.
 */
public class WebViewForShowContent extends SimpleWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A copy, so that the original intent keeps the relative URL when the activity is
        // recreated.
        Intent intent = new Intent(getIntent());
        // Done before super.onCreate, so anything the superclass reads from getIntent() already
        // sees the absolute URL.
        intent.putExtra("URL", IHealthClient.getBaseUrlWithoutMysdapi() + intent.getStringExtra("URL"));
        setIntent(intent);
        // The title view is looked up after this call, once the superclass has set its layout.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.simple_webview_title_tv)).setText(intent.getStringExtra("title"));
    }
}
