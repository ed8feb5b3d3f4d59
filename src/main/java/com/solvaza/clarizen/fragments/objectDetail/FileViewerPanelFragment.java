/*
 * Shows a preview of one entity's file inside a detail panel and builds the floating actions for
 * that preview. init creates a FileViewerHandler for the entity with this fragment as its
 * listener, so init must run before the view exists or any callback arrives. The handler then
 * calls one of the listener methods: a decoded image, a server document opened in a WebView
 * through a third-party viewer URL, a thumbnail URL fetched over the network, a plain URL, or an
 * error message. These paths remove the waiting spinner shown in onCreateView, and the image and
 * web paths call showActions. The fields image, url and isImageDisplayed are shared with the
 * expand action handler, which returns either the bitmap or the loaded URL.
 */
package com.solvaza.clarizen.fragments.objectDetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.data.files.FileInformationData;
import com.solvaza.clarizen.dataObjects.ExpandViewerData;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.handlers.FileViewerHandler;
import com.solvaza.clarizen.helpers.ObjectImageHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ValidatorHelper;
import com.solvaza.clarizen.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileViewerPanelFragment extends BaseDetailFragment implements FileViewerHandler.FileViewerListener {

    //region Members
    private FileViewerHandler fileViewerHandler;
    private String entityId;
    /**
     * Set only by the image callback; the expand action passes this bitmap when isImageDisplayed
     * is true.
     */
    private Bitmap image;
    private String imageUrl;
    private boolean isImageDisplayed;
    /**
     * Validated URL last loaded into the WebView; the expand action passes it when no image was
     * displayed.
     */
    private String url;
    //endregion

    //region Properties
    @Override
    protected boolean isMenuIconChangeOnOpen() {
        return true;
    }
    //endregion

    //region Init
    public FileViewerPanelFragment init(BaseDetailsFragmentListener listener, String entityId){
        this.listener = listener;
        this.entityId = entityId;
        // The handler keeps this fragment as its listener, and fillActions later asks it whether
        // the file belongs in an external app.
        fileViewerHandler = new FileViewerHandler().initWithEntityIdAndListener(entityId, this);

        return this;
    }
    //endregion

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_detail_file_viewer, container, false);
        ViewGroup containerView = (ViewGroup) view.findViewById(R.id.container_file_viewer);
        // The spinner stays until a callback removes it, or until the WebView reports that its
        // page has finished loading.
        UIHelper.showWaitingProgressView(getContext(), containerView);

        return view;
    }
    //endregion

    //region Actions
    private void fillActions(){
        // A new list is built on each call, so repeated showActions calls replace the actions
        // rather than appending duplicates.
        List<ActionDefinition> definitions = new ArrayList<>();

        ActionDefinition actionExpand = new ActionDefinition();
        actionExpand.handler = "ExpandFileViewer";
        actionExpand.icon = R.drawable.ic_expand_white;
        actionExpand.title = "Expand";
        definitions.add(actionExpand);

        // The external-app action is offered only when the handler reports that the file is meant
        // for another app.
        if (fileViewerHandler.isObjectFileForExternalApp()){
            ActionDefinition actionOpen = new ActionDefinition();
            actionOpen.handler = "OpenExternalApp";
            actionOpen.icon = R.drawable.ic_attachment_white;
            actionOpen.title = "Open in APP";
            definitions.add(actionOpen);
        }

        actionsDefinition = definitions;
    }
    //endregion

    //region Private
    private void loadWebViewWithUrl(String newUrl){
        // The validated form is stored in the field so the expand action reuses exactly what the
        // WebView loaded.
        url = ValidatorHelper.getValidUrl(newUrl);
        final WebView webView = (WebView) view.findViewById(R.id.web_file_viewer);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Follow-up navigations load in the same WebView, and returning true stops the
                // system from handing them to another app.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is cleared when the page finishes rather than when loading starts,
                // so it covers the whole load.
                UIHelper.removeWaitingProgressView();
            }
        });

        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);

        showActions();
    }

    private void showActions(){
        // Actions appear when the system setting allows the third-party viewer or when an image is
        // shown; a web preview without that setting gets no floating actions.
        if (APP.systemSettings().valueAsBoolean("Allowed to use third party service to view document") || isImageDisplayed){
            fillActions();
            rebuildFAB();
        }
    }
    //endregion

    //region FileViewerListener
    @Override
    public void fileViewerHandlerDisplayImageAndName(FileViewerHandler handler, Bitmap image,
            FileInformationData object) {
        UIHelper.removeWaitingProgressView();
        this.image = image;
        this.imageUrl = object.url;
        ImageView imageView = (ImageView) view.findViewById(R.id.image_file_viewer);
        imageView.setImageBitmap(image);
        imageView.setVisibility(View.VISIBLE);
        // This flag lets showActions pass without the system setting and makes the expand action
        // return the bitmap.
        isImageDisplayed = true;

        showActions();
    }

    @Override
    public void fileViewerHandlerDisplayServerFile(FileViewerHandler handler, FileInformationData object) {
        // Only these text and office-style types go to the web viewer; any other type is not
        // handled by this method.
        if (object.extendedInfo.equals(FileInformationData.FileType.Text)
                || object.extendedInfo.equals(FileInformationData.FileType.Document)
                || object.extendedInfo.equals(FileInformationData.FileType.Spreadsheet)
                || object.extendedInfo.equals(FileInformationData.FileType.Presentation)
                || object.extendedInfo.equals(FileInformationData.FileType.PDF)
                || object.extendedInfo.equals(FileInformationData.FileType.Word)){
            String fullUrl = "https://docs.google.com/gview?embedded=true&url=" + object.url;
            loadWebViewWithUrl(fullUrl);
        }
    }

    @Override
    public void fileViewerHandlerDisplayThumbnailFromUrl(String url) {
        // With no thumbnail URL, the panel shows a button that opens the file externally instead.
        if (url == null || url.isEmpty()){
            UIHelper.removeWaitingProgressView();
            showViewFileBTN();
            return;
        }

        APP.network().getUrlResponse(url, null, new NetworkManager.UrlRequestListener() {
            @Override
            public void onUrlComplete(Map<String, String> headers, byte[] body, Map<String, Object> request) {
                UIHelper.removeWaitingProgressView();
                // Responses of 100 bytes or fewer count as no image; an 80-byte body shows the
                // view button instead. This path does not set image or isImageDisplayed, so expand
                // still uses url.
                if (body != null && body.length > 100){
                    ImageView imageView = (ImageView) view.findViewById(R.id.image_file_viewer);
                    imageView.setImageBitmap(ObjectImageHelper.bitmapFromByteArray(body));
                    imageView.setVisibility(View.VISIBLE);
                }
                else {
                    showViewFileBTN();
                }
            }
        });
    }

    @Override
    public void fileViewerHandlerDisplayUrl(FileViewerHandler handler, String url) {
        loadWebViewWithUrl(url);
    }

    @Override
    public void fileViewerHandlerCannotPreviewFileError(FileViewerHandler handler, String errorMessage) {
        UIHelper.removeWaitingProgressView();
        TextView textView = (TextView) view.findViewById(R.id.error_file_viewer);
        textView.setVisibility(View.VISIBLE);
        textView.setText(errorMessage);
    }
    //endregion

    //region UI Callbacks
    private void showViewFileBTN(){
        Button view_button = (Button) view.findViewById(R.id.view_button_file_viewer);
        view_button.setVisibility(View.VISIBLE);
        // Captures the fragment because this inside the anonymous click listener refers to the
        // listener object.
        final FileViewerPanelFragment that = this;
        view_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening is delegated to the host listener, which receives the handler for the
                // file details.
                listener.fileViewerPanelShowUrlInExternalApp(that, fileViewerHandler);
            }
        });
    }
    //endregion

    //region Overrides
    @Override
    protected int getFabButtonIcon() {
        return R.drawable.ic_add_simple_white;
    }
    //endregion

    //region Action Handler
    public Object expandFileViewerActionHandlerGetData(BaseActionHandler actionHandler){
        // expandData holds a Bitmap when an image was displayed and the URL String otherwise, so
        // the receiver must check its type.
        ExpandViewerData viewerData = new ExpandViewerData();

        if (isImageDisplayed){
            viewerData.expandData = this.image;
        } else {
            viewerData.expandData = this.url;
        }

        viewerData.title = this.listener.fileViewerPanelGetItemTitle(this);
        return viewerData;
    }

    public void expandFileViewerActionHandlerShowExpendedView(BaseActionHandler actionHandler){
        // Hands the prepared action back to the host, which runs it and shows the expanded view.
        this.listener.detailFragmentActionHandlerReadyForExecute(actionHandler);
    }

    public void expandFileViewerOpenInExternalApp(BaseActionHandler actionHandler){
        this.listener.fileViewerPanelShowUrlInExternalApp(this, this.fileViewerHandler);
    }
    //endregion
}
