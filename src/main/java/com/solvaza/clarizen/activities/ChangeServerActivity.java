/*
 * Lets the user choose a server by browsing in a WebView, starting from a page given by
 * EndpointsHelper. The WebViewClient inspects each later navigation. A url containing
 * "_Application" is rewritten to a services path, and a url matching one of the helper's markers
 * maps to a fixed API constant. On a match, the location is stored on the network layer, saved
 * connection preferences are cleared, and the activity finishes; a url that matches nothing shows
 * a toast.
 */
package com.solvaza.clarizen.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.helpers.EndpointsHelper;

public class ChangeServerActivity extends AppCompatActivity {
    private final String qaappUrl = EndpointsHelper.GetValue("");
    /**
     * Set once a location is chosen. After that every further navigation is blocked, so a later
     * url cannot overwrite the choice before finish takes effect.
     */
    private boolean urlUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_server);
        WebView webView = (WebView)findViewById(R.id.change_server_web);
        webView.loadUrl(qaappUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(urlUpdated)
                    return true;

                boolean updated = false;
                // The start page is loaded again in the same view and reported as handled.
                if (url.equals(qaappUrl)){
                    view.loadUrl(url);
                    return true;
                }
                // For example, a url containing "/_Application/" becomes "/_apiv2/services/", and
                // that rewritten url itself becomes the server location.
                if (url.contains("_Application")){
                    url = url.replace("_Application", "_apiv2/services");
                    updated = true;
                } else if (holds(url, EndpointsHelper.GetValue(""))){
                    url = Constants.API_STAGING;
                    updated = true;
                } else if (holds(url, EndpointsHelper.GetValue(""))){
                    url = Constants.API_PRODUCTION;
                    updated = true;
                } else if (holds(url, EndpointsHelper.GetValue(""))) {
                    url = Constants.API_STAGING_EU;
                    updated = true;
                }

                if (updated) {
                    setServerLocation(url);
                } else
                    Toast.makeText(getApplicationContext(), "This url is not supported", Toast.LENGTH_LONG).show();
                // Returning false lets the WebView go on loading the url, whether a location was
                // chosen or the toast was shown.
                return false;
            }
        });
    }

    /** A hidden host marker that is empty names no host, so it matches no url. */
    private static boolean holds(String url, String marker) {
        return !marker.isEmpty() && url.contains(marker);
    }

    private void setServerLocation(String location) {
        urlUpdated = true;
        APP.network().setServerLocation(location);
        // clear the stored API location and the connection flag
        APP.preferences().edit()
                .putString("preferencesApiLocation", null)
                .putBoolean("preferencesKeyConnectedToTb", false).commit();

        this.finish();
    }
}
