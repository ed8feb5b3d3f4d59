/*
 * Shows a web view that loads the organization's SAML sign-in page at the stored app location and
 * reads the result out of the rendered page. Before each draw, until a token is captured, a script
 * pulls either grant error text or the user id and token from fixed element ids. A result with a
 * '|' separator sets the network token, the user id and the saved organization, wipes cookies,
 * cache and form data, and hands the token to the listener; error text is shown once per page
 * load. Callers must set listener and orgId before the fragment's view is created.
 */
package com.solvaza.clarizen.fragments.login;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.dataObjects.TokenData;

import org.apache.commons.lang3.StringEscapeUtils;

public class SSOWebViewFragment extends Fragment {

    public interface SSOWebViewListener {
        public void ssoWebViewDidFinishedWithTokenData(TokenData data);
        public void onCloseButtonClicked();
    }

    private View view;
    private WebView webView;

    public SSOWebViewListener listener;
    public String orgId;

    /**
     * Set once a token has been captured; after that no script runs and late results are ignored.
     */
    private boolean tokenAndUserIdUpdated = false;
    /**
     * Last error text shown; it is reset on each page start so the same error is not shown again
     * on every draw.
     */
    private String shownGrantError = null;



    @Override
    @JavascriptInterface
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_sso_web_view, container, false);

        webView = (WebView) view.findViewById(R.id.sso_web_view);

        view.findViewById(R.id.sso_web_view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseButtonClicked();
            }
        });

        String appLocation = APP.preferences().getString("preferencesAppLocation", null);
        // The SAML request names the organization as EntityId, and RelayState points the sign-in
        // back to the API landing page after authentication.
        String targetWebServiceLocation = appLocation + "/Pages/Integrations/SAML/SamlRequest.aspx?EntityId=" + orgId + "&RelayState=~/Pages/SamlApiLandingPage.aspx";

        // Cookies are accepted for the sign-in session; clearAllData turns them off again after
        // success.
        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webView.getSettings().setSaveFormData(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(this, "JSInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, redirects included, stays inside this web view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new page may show the same error again, so the last shown error is forgotten.
                shownGrantError = null;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

        });

        // Checks the page on every pre-draw pass until a token is captured; returning true always
        // lets drawing go ahead.
        webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (tokenAndUserIdUpdated == false)
                {
                    // The script returns grant error text if any, else the user id followed by '|'
                    // and the token text. evaluateJavascript hands the result back JSON-encoded,
                    // so a string arrives in quotes and a missing value as null.
                    webView.evaluateJavascript(
                            "(function() { " +
                                    "var grantError = document.getElementById('grantError'), " +
                                    "userId = document.getElementById('samlApi_userId'), " +
                                    "tokenData = document.getElementById('tokeData');" +
                                    "if(grantError && grantError.innerHTML) return grantError.innerHTML;" +
                                    "var data = ''; " +
                                    "if(userId) data += userId.innerHTML;" +
                                    "if(tokenData) data += '|' + tokenData.innerHTML;" +
                                    "return data; " +
                                    "})();",

                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // Skips empty results, the literal null and an empty JSON
                                    // string.
                                    if (tokenAndUserIdUpdated == false && value.isEmpty() == false && value.equals("null") == false && value.equals("\"\"") == false) {
                                        if (value.contains("|")) {
                                            // Example: the value "42|abc" with its quotes splits
                                            // into "42 and abc"; replaceFirst later strips the
                                            // leading quote from the user id, and substring drops
                                            // the trailing quote from the token before its JSON
                                            // escapes are undone.
                                            String userId = value.split("\\|")[0];
                                            if (userId != null && userId.length() > 0) {
                                                String tokenValue = value.split("\\|")[1];
                                                TokenData data = new TokenData(StringEscapeUtils.unescapeJson(tokenValue.substring(0, tokenValue.length() - 1)));
                                                APP.network().setAuthenticationTokeData(data);
                                                APP.userSettings().userId = userId.replaceFirst("\"", "");
                                                APP.preferences().edit().putString("preferencesUserDataSSO", orgId).apply();
                                                // The flag is set before clearing and notifying, so
                                                // later draws and callbacks do nothing.
                                                tokenAndUserIdUpdated = true;
                                                clearAllData();
                                                listener.ssoWebViewDidFinishedWithTokenData(data);
                                            }
                                        } else if (value.equals(shownGrantError) == false) {
                                            shownGrantError = value;
                                            ErrorMessage errorMessage = new ErrorMessage(getActivity().getApplicationContext());
                                            errorMessage.initWithErrorAndTitle(value, "");
                                            errorMessage.show();
                                        }
                                    }
                                }
                            });
                }
                return true;
            }
        });

        webView.loadUrl(targetWebServiceLocation);

        return view;
    }

    /**
     * Runs after a token is captured: removes all cookies, stops accepting new ones, and clears
     * saved form data and the cache, disk files included, since clearCache is called with true.
     */
    private void clearAllData() {
        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.setAcceptCookie(false);

        webView.getSettings().setSaveFormData(false);
        webView.clearCache(true);
        webView.clearFormData();
    }
}
