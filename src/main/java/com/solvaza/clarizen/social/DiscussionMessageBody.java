/*
 * Renders one discussion post as an avatar, a clickable author label (optionally "author to
 * container"), a relative date for the first message, and the post body in a WebView. The
 * constructors inflate and bind the child views. initialize then fills them, so callers set the
 * public contextId and forceDisplayContext fields before calling it. The body page is concatenated
 * from htmlTemplate, preHtml, the summary or bodyMarkup, and postHtml. The shared WebViewDataState
 * records whether "Show more" was tapped, so a later initialize with the same state loads the full
 * body straight away.
 */
package com.solvaza.clarizen.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.SocialWebViewActivity;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.data.metadata.enums.PostType;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.valueConverters.DateTime;
import com.solvaza.clarizen.valueTypes.PickupValue;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class DiscussionMessageBody extends LinearLayout {

    private View view;
    private ObjectImageControl socialImage;
    private TextView socialLabel;
    private TextView socialDateLabel;
    private FeedEntity entity;
    private WebView socialWebView;
    private SpannableString styledString;
    /**
     * When non-null and different from the post's container id, the label takes the "user to
     * container" form.
     */
    public String contextId;
    /**
     * Forces the "user to container" label whenever a container exists, the author is not the
     * container, and the post is not all-company without a context.
     */
    public boolean forceDisplayContext;
    /**
     * These four HTML pieces are kept as fields so extendWebView can rebuild the page with the
     * full body after initialize has returned.
     */
    private String preHtml ;
    private String bodyMarkup;
    private String postHtml;
    private String htmlTemplate;
    /**
     * State object owned by the caller; its isWebViewExtended flag is both read and written here.
     */
    private WebViewDataState webViewDataState;

    public DiscussionMessageBody(Context context) {
        super(context);
        initLayout(context);
    }

    public DiscussionMessageBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DiscussionMessageBody(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * set up the layout
     * @param context - activity context
     */
    private void initLayout(Context context){
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.discussion_message_body, this);

        socialImage = (ObjectImageControl)view.findViewById(R.id.socialAvatar);
        socialLabel = (TextView)view.findViewById(R.id.socialLabel);
        socialDateLabel = (TextView)view.findViewById(R.id.socialDateLabel);
        socialWebView = (WebView)view.findViewById(R.id.socialWebView);
    }

    /**
     * The post must carry a CreatedBy entity, which is dereferenced without a check. isFirst picks
     * the darker background and shows the date. clickListener is attached to every name span, and
     * discussionMessageBodyListener receives item clicks and resize requests.
     */
    public void initialize(FeedEntity entity,CustomClickableSpan.CustomClickableListener clickListener,
                           final DiscussionMessageBodyListener discussionMessageBodyListener, boolean isFirst,WebViewDataState webViewDataState){
        this.webViewDataState = webViewDataState;
        this.entity = entity;
        // The template stops inside the body's style attribute; the next two lines append the
        // background colour and close the tag, so their order matters.
        htmlTemplate = "<html><style type=\"text/css\">* {margin:0; padding:0;} body {font-family:Helvetica Neue; font-size:14px;} table {border-collapse:collapse; width:" +
                "100%; border:1px solid #ccc; table-layout:fixed;} th, td, ul, li {font-size:10px;} td a {word-wrap:break-word;} a:link, a:visited {color:#108dc7;text-decoration:none;}</style><head><meta name='viewport' content='target-densityDpi=device-dpi'/><title></title></head><body style=\"background-color:";


        htmlTemplate += isFirst ? "#e9e9e9" : "#fafafa";
        htmlTemplate += "\"><div id='cnt'>";

        //default pre_html
        preHtml = "";
        postHtml = "<br></div></body></html>";
        GenericEntity postEntity = entity.message;
        bodyMarkup = entity.bodyMarkup;

        String summary = entity.summary;
        // Any non-null summary, even an empty one, selects the summary-plus-"Show more" form of
        // the body.
        boolean summaryExists = false;
        if(summary != null){
            summaryExists = true;
        }

        //user entity
        GenericEntity userEntity = postEntity.valueAs(GenericEntity.class, "CreatedBy");
        String userName = userEntity.displayValue();
        String userEntityId = userEntity.id();
        socialImage.initObjectImage(userEntity, null, false, false);

        // PrettyTime formats the creation date relative to now in the device locale, for example
        // "3 hours ago".
        if(isFirst){
            Date date = DateTime.parseDate(postEntity.valueAs(String.class, "CreatedOn"));
            PrettyTime p = new PrettyTime(getResources().getConfiguration().locale);
            socialDateLabel.setText(p.format(date));
            socialDateLabel.setVisibility(VISIBLE);
        }
        else{
            socialDateLabel.setVisibility(GONE);
        }

        GenericEntity container = postEntity.valueAs(GenericEntity.class, "Container");
        String containerId = null;
        // containerId stays null when the post has no Container, which later rules out the "to"
        // label.
        if(container != null)
            containerId = container.valueAs(String.class, "id");

        // equals is called on the settings id, so a null containerId yields false rather than
        // throwing.
        Boolean isAllCompany = APP.userSettings().allCompanyId.equals(containerId);
        boolean isAnnouncement = false;
        String type = postEntity.valueAs(PickupValue.class, "Type").getValue();
        // PostType.valueOf throws IllegalArgumentException for unknown names, so the type is first
        // matched against the enum names.
        if(containsInPostType(type)){
            if(PostType.valueOf(type) == PostType.SystemMessage && isAllCompany){
                isAnnouncement = true;
            }
        }
        if(isAnnouncement){
            preHtml = "<a style='color:#000000;font-weight:bold;" + (GenericEntityHelper.userIsDeleted(userEntity) ? "text-decoration:line-through" : "")
                    + "' href='link://view?entityid=" + TextUtils.htmlEncode(String.valueOf(userEntityId)) + "'>"
                    + TextUtils.htmlEncode(String.valueOf(userName)) + "</a> ";
            socialLabel.setVisibility(GONE);
        }
        else{
            socialLabel.setVisibility(VISIBLE);
            boolean multiTarget = false;
            if(forceDisplayContext){
                multiTarget = true;
            }
            else if(contextId != null && !contextId.equals(containerId)){
                multiTarget = true;
            }
            boolean postedToSelf = userEntity.id().equals(containerId);
            boolean allCompanyWithoutContext = (contextId == null) && isAllCompany;


            // The "to" form needs a container, a post not made to the author's own id, and a case
            // that is not all-company without a context.
            if(multiTarget && !allCompanyWithoutContext && !postedToSelf && containerId != null){
                // The container's name is read from whichever field the metadata names as the
                // display field for the container's type.
                String containerName = container.valueAs(String.class, APP.metadata().getTypeDisplayField(
                                                                        GenericEntityHelper.typeNameFromId(containerId)));
                String fulltext =  userName + " to " + containerName;
                styledString = new SpannableString(fulltext);

                CustomClickableSpan clickableSpan = new CustomClickableSpan(userEntity, Color.BLACK, Color.BLACK,
                                                                                        getResources().getColor(R.color.c_gray_9), getResources().getColor(android.R.color.transparent));
                clickableSpan.listener = clickListener;

                CustomClickableSpan toClickableSpan = new CustomClickableSpan(container, Color.BLACK, Color.BLACK,
                                                                                        getResources().getColor(R.color.c_gray_9), getResources().getColor(android.R.color.transparent));
                toClickableSpan.listener = clickListener;

                // Four characters skip " to ". For "Ann to Sales", userName has length 3, so the
                // container span runs from 7 to 12.
                int startPosition = userName.length()+4;
                styledString.setSpan(clickableSpan, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledString.setSpan(toClickableSpan, startPosition, startPosition + containerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledString.setSpan(new StyleSpan(Typeface.BOLD), startPosition, startPosition + containerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Deleted users and containers are struck through over exactly their own span
                // ranges.
                if(GenericEntityHelper.userIsDeleted(userEntity)){
                    styledString.setSpan(new StrikethroughSpan(), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if(GenericEntityHelper.userIsDeleted(container)){
                    styledString.setSpan(new StrikethroughSpan(), startPosition, startPosition + containerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
            else if(userName != null) {
                styledString = new SpannableString(userName);

                CustomClickableSpan clickableSpan = new CustomClickableSpan(userEntity, Color.BLACK, Color.BLACK,
                        getResources().getColor(R.color.c_gray_9), getResources().getColor(android.R.color.transparent));
                clickableSpan.listener = clickListener;

                styledString.setSpan(clickableSpan, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if(GenericEntityHelper.userIsDeleted(userEntity)){
                    styledString.setSpan(new StrikethroughSpan(), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            else{
                styledString = new SpannableString("");
            }

            // LinkTouchMovementMethod gives CustomClickableSpan its pressed state and delivers
            // clicks on release.
            socialLabel.setMovementMethod(new LinkTouchMovementMethod());
            socialLabel.setText(styledString);
        }

        socialWebView.setVerticalScrollBarEnabled(false);
        socialWebView.setHorizontalScrollBarEnabled(true);
        socialWebView.getSettings().setJavaScriptEnabled(true);
        socialWebView.getSettings().setDomStorageEnabled(true);
        socialWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);

                // A background thread waits 350 ms and then asks the listener, on the top
                // activity's UI thread, to re-lay out this view with wrap-content params. An
                // interrupt only cuts the wait short.
                Thread t = new Thread(new Runnable() {

                    public void run() {
                        try
                        {
                            Thread.sleep(350);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        ActivitiesDataManager.getTopActivity().runOnUiThread( new Runnable() {
                            public void run() {
                                discussionMessageBodyListener.SetLayoutParamsWithWrapContent(DiscussionMessageBody.this);
                            }
                        } );
                    }
                });
                t.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself; link taps are
                // handled in the touch listener below.
                return true;
            }

        });

        // On ACTION_UP the hit-test extra, a link URL when one is under the finger, decides the
        // action. The "Show more" link expands the body, any other link opens
        // SocialWebViewActivity with it, and no link reports an item click. Other actions return
        // false so the WebView still scrolls.
        socialWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WebView.HitTestResult hr = socialWebView.getHitTestResult();
                Log.i("XXXXXXX","getExtra = "+ hr.getExtra() + "\t\t Type=" +hr.getType() + " , EventType = "+event.getAction());

                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(hr != null && hr.getExtra()!=null){
                        if(hr.getExtra().contains("www.showmore.com")){
                            extendWebView();
                        }
                        else{
                            Intent intent = new Intent(getContext(), SocialWebViewActivity.class);
                            intent.putExtra("url", hr.getExtra());
                            getContext().startActivity(intent);
                        }
                    }else{
                        discussionMessageBodyListener.SocialItemClicked(DiscussionMessageBody.this.entity);
                    }
                    return true;
                }
                Log.i("XXX","Content Height = "+socialWebView.getContentHeight());
                return false;
            }
        });

        // If the shared state is already expanded, the full body loads at once; otherwise the
        // summary with its "Show more" link loads, or bodyMarkup when there is no summary.
        if(webViewDataState.isWebViewExtended){
            extendWebView();
        }else{
            html = htmlTemplate + preHtml + (summaryExists ? summary + "<a href=\"http://www.showmore.com\"> Show more...</a>" : bodyMarkup) + postHtml;
            socialWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

        // Consuming long clicks keeps the WebView's own long-press handling from running.
        socialWebView.setOnLongClickListener( new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // consume long clicks
                return true;
            }
        });
    }

    private String html;
    /**
     * Marks the shared state expanded and reloads the page with the full bodyMarkup in place of
     * the summary; preHtml is kept, so an announcement's author link stays.
     */
    private void extendWebView(){
        Log.i("XXX", "Extend WebView");
        webViewDataState.isWebViewExtended = true;
        html = htmlTemplate + preHtml + bodyMarkup + postHtml;
        socialWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * The match is an exact, case-sensitive comparison of enum names; a null type matches nothing
     * and returns false.
     */
    private boolean containsInPostType(String type){
        for (PostType postType : PostType.values()) {
            if (postType.name().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * SocialItemClicked reports a tap outside any link, and SetLayoutParamsWithWrapContent is
     * called after each page load.
     */
    public interface DiscussionMessageBodyListener {
        public abstract void SocialItemClicked(FeedEntity discussionEntity);
        public abstract void SetLayoutParamsWithWrapContent(DiscussionMessageBody layout);
    }
}
