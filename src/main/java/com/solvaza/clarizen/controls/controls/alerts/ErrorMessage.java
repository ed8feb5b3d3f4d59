/*
 * Shows an error dialog over the top view. The message is rendered as HTML in a WebView, and the
 * loaded page reports its height back through the "ErrorWebView" JavaScript interface. resize then
 * sizes the WebView to fit, capped at 75% of screen height. Callers chain initWithError or
 * initWithErrorAndTitle, optionally changeButtonText, then show or showInView. The done button
 * fades the dialog out, removes it and notifies listener. From setText until resize runs, the
 * container sits at alpha 0, so nothing shows before it is sized.
 */
package com.solvaza.clarizen.controls.controls.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;

public class ErrorMessage extends RelativeLayout {
    public interface ErrorMessageListener{
        void errorMessageOnDoneButtonClick(ErrorMessage errorMessage);
    }

    //members
    private RelativeLayout currentView;
    private WebView webView;
    /**
     * Set in the constructor to 75% of the screen height in pixels; a 1920 px tall screen gives
     * 1440.0.
     */
    private Double screenMaxHeight; //not to pass this amount in height
    public ErrorMessageListener listener = null;
    /**
     * Only the initWithError path sets this; initWithErrorAndTitle leaves it at its default.
     */
    public ResponseError.ErrorCode errorCode;
    public int tag = 1;

    /**
     * Opening HTML shared by every setText call, which appends the body content and the closing
     * body and html tags.
     */
    private static String webViewHtmlContentBase = "<html><head><title></title><style type=\"text/css\">ul li {list-style-type:disc;margin-left:-25px;}</style></head>"
            + "<body style=\"background-color:#fafafa;color:#444444;word-wrap:break-word;font:14px sans-serif-medium;"
            + "opacity:0.75;\">";

    public ErrorMessage(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentView = (RelativeLayout) inflater.inflate(
                R.layout.custom_error_message, this);

        // The empty listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the views underneath.
        currentView.findViewById(R.id.error_overlay_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        final ErrorMessage that = this;
        currentView.findViewById(R.id.error_done)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.setOnClickListener(null); // one dismissal only, while the view fades out
                        UIHelper.fadeOutAndRemove(currentView);
                        if(listener != null){
                            listener.errorMessageOnDoneButtonClick(that);
                        }
                    }
                });

        // screenMaxHeight is an instance field, so it is null on every construction and this block
        // always runs.
        if(screenMaxHeight == null){
            Point size = UIHelper.getScreenDimensions();
            screenMaxHeight = size.y * 0.75;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // region public

    /*
        NOTE: Some error messages hold several messages to display, separated with the delimiter: #_#_#
     */
    public ErrorMessage initWithError(ResponseError error) {
        setTitleAndTextForError(error);
        return this;
    }

    public ErrorMessage initWithErrorAndTitle(String error, String title){
        setText(error);
        setTitle(title);
        return this;
    }

    public ErrorMessage changeButtonText(String text){
        TextView done = (TextView)currentView.findViewById(R.id.error_done);
        done.setText(text);
        return this;
    }

    public void show(){
        this.showInView(UIHelper.getTopView());
    }

    public void showInView(View view) {
        // Hides the keyboard before the dialog is added, so it does not cover the message.
        UIHelper.hideKeyboard(ActivitiesDataManager.getTopActivity(), view);

        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in);
        currentView.setAnimation(animation);

        ((ViewGroup)view).addView(currentView);
        ActivitiesDataManager.setShownViews(this.currentView);
    }

    private void setTitleAndTextForError(ResponseError error) {//this is usually the error we get from server so parse known errors to messages that can be displayed to the user
       this.errorCode = error.errorCode;
       // The title is always the fixed "Error"; only the body text depends on the error.
       this.setTitle("Error");

       String message = getMessageFromError(error);
       this.setText(message);
    }

    public static String getMessageFromError(ResponseError error){
        // A null error yields "Error". EntityNotFound and Unauthorized get fixed texts. Any other
        // code passes error.message through unchanged, even when it is null.
        String responseErrorMessage = "Error";
        if(error == null) return responseErrorMessage;
        if(ResponseError.ErrorCode.EntityNotFound.equals(error.errorCode)) {
            responseErrorMessage = "Entity not found";
        }
        else if(ResponseError.ErrorCode.Unauthorized.equals(error.errorCode)){
            responseErrorMessage = "You are not authorized to view this entity";
        }
        else{
            responseErrorMessage = error.message;
        }
        return responseErrorMessage;
    }

    public void setText(String text) {
        String webViewHtml = webViewHtmlContentBase + "</body></html>";
        // Null or empty text leaves the body empty, but the page still loads and calls resize.
        if(text != null && !text.isEmpty()){
            if(text.contains("#_#_#")){
                // "A#_#_#B" splits to ["A","B"] and renders as <ul><li>A</li><li>B</li></ul>.
                // Java's split drops trailing empty parts, so "A#_#_#" gives one item.
                String[] messages = text.split("#_#_#");
                String messagesWithHTML = "";
                for(String aMessage : messages){
                    // Each part is HTML-encoded, so markup in a server message is shown as literal
                    // text.
                    messagesWithHTML += "<li>" + TextUtils.htmlEncode(aMessage) + "</li>";
                }
                webViewHtml = webViewHtmlContentBase + "<ul>" + messagesWithHTML + "</ul>" + "</body></html>";
            }
            else{
                // Text without the delimiter is encoded and placed directly in the body.
                webViewHtml = webViewHtmlContentBase + TextUtils.htmlEncode(text) + "</body></html>";
            }
        }

        webView = (WebView)currentView.findViewById(R.id.error_web_text);
        LinearLayout alphaContainer = (LinearLayout)currentView.findViewById(R.id.error_container);
        alphaContainer.setAlpha(0); //will be updated to 1 on web view completion in java script - till then no other visual effect will occur
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // After loading, the page measures its body and passes the height to resize()
                // through the interface registered below.
                webView.loadUrl("javascript:ErrorWebView.resize(document.body.getBoundingClientRect().height)");

                super.onPageFinished(view, url);
            }
        };
        webView.setWebViewClient(webViewClient);
        // The name "ErrorWebView" must match the object used in the javascript: call in
        // onPageFinished.
        webView.addJavascriptInterface(this, "ErrorWebView");
        webView.loadDataWithBaseURL(null, webViewHtml, "text/html", "utf-8", null);
    }

    // endregion

    @JavascriptInterface
    public void resize(final float height) {
        Activity currentActivity = ActivitiesDataManager.getTopActivity();
        if(currentActivity != null) {
            // JavaScript interface methods run off the UI thread, so view changes are posted to
            // the top activity. With no top activity, nothing happens and the container stays at
            // alpha 0.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Resources r = getResources();
                    // Truncates the reported height and adds 40 dp of margin; 100.7 becomes 100 +
                    // 40 = 140 dp before conversion to pixels.
                    int heightPixels = UIHelper.dpToPx(Float.valueOf(height).intValue() + 40,r); // height is ready we add 40 to add a little top and bottom margins
                    // Caps the height, so a tall message scrolls inside the WebView instead of
                    // passing 75% of the screen.
                    heightPixels = Math.min(ErrorMessage.this.screenMaxHeight.intValue(),heightPixels);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,heightPixels);
                    webView.setLayoutParams(params);

                    // Reveals the container only after the WebView has its final height.
                    findViewById(R.id.error_container).setAlpha(1);
                }
            });
        }
    }

    private void setTitle(String title) {
        ((TextView)currentView.findViewById(R.id.error_title)).setText(title);
    }

}
