/*
 * Holds a web view height and an extended flag as public mutable fields.
 */
package com.solvaza.clarizen.social;

public class WebViewDataState {
    public int webViewHeight;
    public boolean isWebViewExtended;
}
