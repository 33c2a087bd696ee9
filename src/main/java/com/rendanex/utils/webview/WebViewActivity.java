/*
 * Activity that displays the page at the intent's KEY_URL address, with a back button and a close
 * button. The WebViewClient refreshes the back icon whenever history changes. The WebChromeClient
 * gives page file inputs to ImageChooser, and onActivityResult passes activity results back to it.
 * Those two links make ImageChooser the only party that answers a page's file request.
 */
package com.rendanex.utils.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * Shows the page whose address the intent carries under KEY_URL; a file input of the page opens
 * ImageChooser.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
    public static final String KEY_URL = "url";

    private WebView webView;
    private ImageView imgBack;
    private ImageChooser imageChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrg_activity_webview);
        // Created before the clients are set, so onShowFileChooser always finds it.
        imageChooser = new ImageChooser(this);
        imgBack = findViewById(R.id.hrg_wv_img_back);
        imgBack.setOnClickListener(this);
        findViewById(R.id.hrg_wv_img_close).setOnClickListener(this);
        webView = findViewById(R.id.hrg_wv_webview_content);
        // JavaScript is enabled for every page this activity loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                updateBack();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The WebView's callback is handed over before the chooser opens, so the chosen
                // file can be delivered to the page.
                imageChooser.setFilePathCallback(filePathCallback);
                imageChooser.show();
                // Returning true takes charge of the request; the WebView then expects
                // filePathCallback to be answered, and sends no further file requests until it is.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
        // At first load there is no history, so the icon starts grey.
        updateBack();
    }

    @Override
    public void onClick(View v) {
        // The back button steps back through page history; when there is none, it only refreshes
        // the icon.
        if (v.getId() == R.id.hrg_wv_img_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            updateBack();
        } else if (v.getId() == R.id.hrg_wv_img_close) {
            finish();
        }
    }

    private void updateBack() {
        // A coloured icon when going back is possible, grey otherwise.
        imgBack.setImageResource(webView.canGoBack() ? R.drawable.hrg_webview_back : R.drawable.hrg_webview_back_gray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered; ImageChooser decides which ones belong to it.
        imageChooser.onActivityResult(requestCode, resultCode, data);
    }
}
