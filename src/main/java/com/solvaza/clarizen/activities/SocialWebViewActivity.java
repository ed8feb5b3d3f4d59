package com.solvaza.clarizen.activities;

import android.os.Bundle;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.fragments.webView.WebViewFragment;

public class SocialWebViewActivity extends BaseSecondStageActivity {

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    private WebViewFragment webViewFragment;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra leaves url null. The title is then null and the fragment gets a null
        // url. Read before super.onCreate, which sets up the fragment.
        url = getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);

        // title shows only the host part of the url
        String title = url;
        if (url != null){
            if (url.startsWith(HTTP_PREFIX)){
                title = title.substring(HTTP_PREFIX.length());
            }else if (url.startsWith(HTTPS_PREFIX)){
                title = title.substring(HTTPS_PREFIX.length());
            }
            // Other schemes are not stripped, so the title is cut at the first slash right after
            // the scheme's colon.
            int slashIndex = title.indexOf("/");
            if (slashIndex >= 0){
                title = title.substring(0, slashIndex);
            }
        }
        setTitle(title);
        toolbar.setToolbarViewBackgroundColor(R.color.c_secondary);
    }

    @Override
    protected void setUpFragment(){
        // A fragment restored with the activity keeps its page and history.
        if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof WebViewFragment) {
            webViewFragment = (WebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        webViewFragment = new WebViewFragment();
        // The url must be set before the commit, because the fragment reads it once it is
        // attached.
        webViewFragment.url = url;
        getFragmentManager().beginTransaction().add(R.id.fragment_container, webViewFragment).commit();
    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.ic_back_white;
    }
}
