/*
 * Wraps one WebView whose URL and history survive recreation. onSaveInstanceState stores the URL
 * and the WebView state, and onCreateView restores that state or, failing that, loads the URL
 * again. canGoBack and goBack let the host route its back button through the page history.
 */
package com.solvaza.clarizen.fragments.webView;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app browser: a WebView, built in code, that loads url and keeps following links inside
 * itself. The host sets url before the fragment is attached.
 */
public class WebViewFragment extends Fragment {

    public String url;

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // A URL already set by the host takes precedence over the saved one.
        if (savedInstanceState != null && url == null)
            url = savedInstanceState.getString("url");

        Bundle webState = savedInstanceState != null ? savedInstanceState.getBundle("webViewState") : null;
        // restoreState returns null when it cannot restore, and then the page is loaded fresh from
        // url; a null url leaves the view blank.
        if (webState == null || webView.restoreState(webState) == null) {
            if (url != null)
                webView.loadUrl(url);
        }

        return webView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        if (webView != null) {
            Bundle webState = new Bundle();
            webView.saveState(webState);
            outState.putBundle("webViewState", webState);
        }
    }

    /**
     * Before onCreateView has built the view, canGoBack returns false and goBack does nothing.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null)
            webView.goBack();
    }
}
