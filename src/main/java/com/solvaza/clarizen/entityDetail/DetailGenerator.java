/*
 * Works out which detail screen to open for one entity, loads that screen's layout definition
 * together with its custom-action flags, and hands the combined result to a listener.
 * initWithEntityId must run first to set the entity, its id and the type name. generate() then
 * does one of three things: it reports a no-module message, reuses a view id cached in
 * preferences, or asks the server for the current view id and caches it. The definition and the
 * custom-action query go out together as one bulk request, and their two responses are read by
 * position. If the definition fails, the cached view id is cleared and generate() runs once more
 * before an error is reported.
 */
package com.solvaza.clarizen.entityDetail;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.customActions.LinksHaveCustomActionsData;
import com.solvaza.clarizen.data.view.CurrentViewIdResponseData;
import com.solvaza.clarizen.data.view.MobileDefinitionResponseData;
import com.solvaza.clarizen.dataObjects.ObjectDetailGeneratorData;
import com.solvaza.clarizen.handlers.ParseUrlHandler;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.customActions.LinksHaveCustomActionRequest;
import com.solvaza.clarizen.network.view.CurrentViewIdRequest;
import com.solvaza.clarizen.network.view.MobileDefinitionRequest;

import java.util.ArrayList;
import java.util.List;

public class DetailGenerator implements ParseUrlHandler.ParseUrlHandlerListener, CurrentViewIdRequest.Listener, BulkExecuteRequest.Listener {
    private GenericEntity _entity;
    public String _entityId;
    /**
     * Not set by initWithEntityId; the caller assigns it if needed. It is passed to the
     * custom-action request and copied into the result.
     */
    public String _linkId;
    public String _typeName;
    private ParseUrlHandler parseUrlHandler;
    /**
     * Only ever set to true, so one generator instance retries a failed definition at most once
     * over its lifetime.
     */
    private boolean definitionRetried;
    /**
     * Must be set before generate(), because every outcome is reported through it without a null
     * check.
     */
    public DetailGeneratorListener listener;

    /**
     * Returns this so creation and setup can be chained.
     */
    public DetailGenerator initWithEntityId(GenericEntity entity)
    {
        _entity = entity;
        _entityId = entity.id();

        String entityType = GenericEntityHelper.typeNameFromId(_entityId);
        // The raw type taken from the id is mapped here, and the result keys both the metadata
        // lookup and the cached view id.
        _typeName = GenericEntityHelper.resolveTypeNameForDefinition(entityType);

        return this;
    }

    /**
     * Precondition: initWithEntityId has run and listener is set. Comments, discussion messages
     * and ids that ParseUrlHandler does not support all end with the same no-module message, and
     * no request is sent.
     */
    public void generate()
    {
        String superClass = APP.metadata().getSuperClassForType(_typeName);

        if (superClass.equals("Comment"))
        {
            listener.detailGeneratorOnGenerateWithMessageId(R.string.NoModuleMessage);
        }
        else if (superClass.equals("DiscussionMessage"))
        {
            listener.detailGeneratorOnGenerateWithMessageId(R.string.NoModuleMessage);
        }
        else if (!ParseUrlHandler.typeIsSupported(_entityId))
        {
            listener.detailGeneratorOnGenerateWithMessageId(R.string.NoModuleMessage);
        }
        else
        {
            // The cache key is per type, so all entities of one type share a view id. For example,
            // type Project reads preferencesDetailView-Project.
            String currentViewId = APP.preferences().getString("preferencesDetailView-" + _typeName, null);

            if (currentViewId != null)
            {
                retrieveViewDefinition(currentViewId);
            }
            else
            {
                // No cached id, so ask for the type's ObjectDetailsView id. The answer comes back
                // to this object's currentViewIdRequest callbacks.
                APP.dataAccess().retrieve(new CurrentViewIdRequest(this, _typeName, "ObjectDetailsView"));
            }
        }
    }

    /**
     * Both sub-requests get a null listener because their results arrive through the bulk
     * listener. They are added definition first, custom actions second, and
     * bulkExecuteRequestSuccess reads them by those indexes.
     */
    private void retrieveViewDefinition(String viewId)
    {
        final MobileDefinitionRequest mobileDefinitionRequest = new MobileDefinitionRequest(null, viewId, _entityId);
        LinksHaveCustomActionRequest linksHaveCustomActionRequest = new LinksHaveCustomActionRequest(null, viewId, _entityId);
        linksHaveCustomActionRequest.linkId = _linkId;

        BulkExecuteRequest bulkRequest = new BulkExecuteRequest(this, new ArrayList<BaseRequest>(2) {{
            add(mobileDefinitionRequest);
            add(linksHaveCustomActionRequest);
        }}, false);

        APP.dataAccess().retrieve(bulkRequest);
    }

    @Override
    public void currentViewIdRequestSuccess(CurrentViewIdRequest request, CurrentViewIdResponseData data) {
        // Caches the id before loading, so later generate() calls for this type skip the lookup.
        // commit() writes synchronously.
        APP.preferences().edit().putString("preferencesDetailView-" + _typeName, data.id).commit();
        retrieveViewDefinition(data.id);
    }

    @Override
    public void currentViewIdRequestError(CurrentViewIdRequest request, ResponseError error) {
        // A failed view-id lookup is reported at once, with no retry and nothing cached.
        listener.detailGeneratorOnGenerateError(new ErrorMessage(ActivitiesDataManager.getTopActivity()).initWithError(error));
    }

    /**
     * A failed custom-action part is tolerated, and the result then carries null and false. Only a
     * failed definition is handled as an error.
     */
    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> response, boolean fromCache) {
        BulkResponseItem mobileDefinitionBulkResponse = response.get(0);
        BulkResponseItem linksHaveCustomActionsBulkResponse = response.get(1);
        Object linksHaveCustomActionsResult = null;
        boolean linksHaveCustomActionsItemLinksHaveActions = false;

        if (linksHaveCustomActionsBulkResponse.success)
        {
            LinksHaveCustomActionsData linksHaveCustomActionsData = (LinksHaveCustomActionsData) linksHaveCustomActionsBulkResponse.body;

            linksHaveCustomActionsResult = linksHaveCustomActionsData.linksHaveCustomActions;
            linksHaveCustomActionsItemLinksHaveActions = linksHaveCustomActionsData.itemLinkHaveCustomActions;
        }

        // The definition request is recovered from the bulk request because its viewId goes into
        // the result.
        MobileDefinitionRequest mobileDefinitionRequest = (MobileDefinitionRequest) request.requests.get(0).requestWrapper.getRequest();

        if (mobileDefinitionBulkResponse.success) {
            MobileDefinitionResponseData definitionResponse = (MobileDefinitionResponseData) mobileDefinitionBulkResponse.body;
            mobileDefinitionSuccessWithDataRequestAndCustomAction(definitionResponse, mobileDefinitionRequest, linksHaveCustomActionsResult, linksHaveCustomActionsItemLinksHaveActions);
        } else {
            mobileDefinitionRequestFailed(mobileDefinitionRequest, mobileDefinitionBulkResponse.error);
        }
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
        // A failure of the whole bulk call is reported directly, without the single retry used for
        // a failed definition part.
        listener.detailGeneratorOnGenerateError(new ErrorMessage(ActivitiesDataManager.getTopActivity()).initWithError(error));
    }

    /**
     * Packs everything into ObjectDetailGeneratorData and asks the listener to open
     * ItemDetailActivity with it.
     */
    private void mobileDefinitionSuccessWithDataRequestAndCustomAction(MobileDefinitionResponseData mobileDefinitionData, MobileDefinitionRequest mobileDefinitionRequest, Object linksHaveCustomActionsResult, boolean linksHaveCustomActionsItemLinksHaveActions) {
        ObjectDetailGeneratorData data = new ObjectDetailGeneratorData();
        data.entity = _entity;
        data.viewId = mobileDefinitionRequest.viewId;
        data.viewDefinition = mobileDefinitionData.definition;
        data.entityId = _entityId;
        data.linkId = _linkId;
        data.linksHaveCustomActions = linksHaveCustomActionsResult;
        data.itemLinksHaveActions = linksHaveCustomActionsItemLinksHaveActions;

        listener.detailGeneratorOnGenerateDone(ItemDetailActivity.class, data);
    }

    /**
     * Writing null for the key removes it in SharedPreferences. The following generate() therefore
     * asks the server for the current view id again instead of reusing the cached one. That is
     * retried only once; a second failure is reported.
     */
    private void mobileDefinitionRequestFailed(MobileDefinitionRequest request, ResponseError error) {
        APP.preferences().edit().putString("preferencesDetailView-" + _typeName, null).commit();
        if (!definitionRetried) {
            definitionRetried = true;
            generate();
        } else {
            listener.detailGeneratorOnGenerateError(new ErrorMessage(ActivitiesDataManager.getTopActivity()).initWithErrorAndTitle(ErrorMessage.getMessageFromError(error), "Error"));
        }
    }

    //region ParseUrlHandler listener
    @Override
    public void parseUrlDidFinishWithPostSocial(String postId) {
    }

    @Override
    public void parseUrlHandlerDidFinishWithDetails(String id) {
    }

    @Override
    public void parseUrlHandleUrl(String url) {
    }

    @Override
    public void parseUrlHandlerDidFinishWithModule(String moduleId) {
    }

    @Override
    public void parseUrlHandlerDidFinishWithCustomActions() {
    }
    //endregion

    public interface DetailGeneratorListener {
        /**
         * generate() reports through these: a message id for unsupported types, a target class
         * plus data on success, or an error wrapper.
         */
        public abstract void detailGeneratorOnGenerateWithMessage(String message);

        public abstract void detailGeneratorOnGenerateWithMessageId(int messageId);

        /**
         * DetailGenerator passes ItemDetailActivity as targetController.
         */
        public abstract void detailGeneratorOnGenerateDone(Class targetController,ObjectDetailGeneratorData data);

        public abstract void detailGeneratorOnGenerateError(ErrorMessage errorMessage);

    }


}
