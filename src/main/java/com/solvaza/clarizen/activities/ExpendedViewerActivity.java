/*
 * Full-screen viewer for one item handed over by an ExpandFileViewerActionHandler, stored in
 * ActivitiesDataManager under the int in the "Extra Object" extra. setUpFragment reads the
 * handler's data and adds one of two views to the fragment container. A String payload gets a
 * WebView that loads it as a URL, and a Bitmap payload gets a zoomable image view.
 * onCreateOptionsMenu then titles the screen from the same data.
 */
package com.solvaza.clarizen.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.ExpandFileViewerActionHandler;
import com.solvaza.clarizen.controls.controls.fileViewer.ImageZoomView;
import com.solvaza.clarizen.dataObjects.ExpandViewerData;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

public class ExpendedViewerActivity extends BaseSecondStageActivity {

    private ExpandViewerData data;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setUpFragment() {
        // A missing extra gives key 0; when no handler is found, no view is added and data stays
        // null.
        ExpandFileViewerActionHandler actionHandler = (ExpandFileViewerActionHandler) ActivitiesDataManager.getObjectForKey(getIntent().getIntExtra("Extra Object", 0));
        if (actionHandler != null) {
            data = actionHandler.expandViewerData;

            // A payload of any other type adds no view.
            if (data.expandData instanceof String) {
                createWebView((String) data.expandData);
            } else if (data.expandData instanceof Bitmap){
                createImageView((Bitmap)data.expandData);
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = super.onCreateOptionsMenu(menu);
        // Reads data set in setUpFragment; without a handler there is no title.
        if (data != null) setTitle(data.title);
        return result;
    }

    private void createWebView(String url) {
        FrameLayout fl = (FrameLayout)findViewById(R.id.fragment_container);
        WebView myWebView = new WebView(this);
        myWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A wide viewport with overview mode fits the page to the screen width, and zoom stays
        // enabled.
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.setWebChromeClient(new WebChromeClient());

        // Links followed inside the page are loaded into this same WebView instead of being handed
        // to another app.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // return true because we have handled the currently loaded url
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });


        myWebView.loadUrl(url);
        fl.addView(myWebView);
    }

    private void createImageView(Bitmap bitmap) {
        FrameLayout fl = (FrameLayout)findViewById(R.id.fragment_container);
        // The bitmap goes into an ImageZoomView rather than a plain ImageView, so the image can be
        // zoomed.
        ImageZoomView imageView = new ImageZoomView(this);
        imageView.setImageBitmap(bitmap);
        fl.addView(imageView);
    }

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_back_black;
    }
}
