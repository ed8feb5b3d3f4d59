/*
 * Caches display values of referenced objects by id and fetches the missing ones in batches.
 * prefetchReferencedObjects collects the ids not yet cached and joins them with ';' into a key. It
 * then either queues the listener behind a pending batch with the same key or sends one
 * multiple-retrieve request for a display field through DataAccess. The success and error handlers
 * rebuild the key from the request's ids and call onComplete on each queued listener;
 * displayValueFor builds on this to return values in input order. The cache only grows, and
 * nothing here evicts entries.
 */
package com.solvaza.clarizen.dataAccess;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.metadata.describeMetadata.TypeDescription;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.dataObjects.DataMultipleRetrieveRequest;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferencedObjectsCache implements DataMultipleRetrieveRequest.Listener {

    /**
     * Display value per object id; ids whose fetch failed or came back with an error are absent,
     * so lookups give null.
     */
    private Map<String, String> cache;

    /**
     * Listeners waiting on each pending batch, keyed by the ';'-joined missing ids in input order,
     * so only identical id lists in the same order share a request.
     */
    private Map<String, List<Listener>> callbacks;


    public ReferencedObjectsCache() {

        this.cache = new HashMap<>();
        this.callbacks = new HashMap<>();
    }


    /**
     * Returns null for ids not yet fetched and never starts a fetch.
     */
    public String cachedDisplayValueFor(String refId) {

        return cache.get(refId);
    }


    /**
     * Prefetches, then reads each id from the cache, giving one value per input id in the same
     * order, with null for ids that could not be fetched. The inner onCompleteFor is empty because
     * prefetch only calls onComplete.
     */
    public void displayValueFor(final List<String> arrIdent, final Listener listener) {

        prefetchReferencedObjects(arrIdent, new Listener() {
            @Override
            public void onComplete() {

                List<String> displayValues = new ArrayList<>();
                for(String id : arrIdent) {
                    displayValues.add(cachedDisplayValueFor(id));
                }
                if (listener != null) {
                    listener.onCompleteFor(displayValues);
                }
            }

            @Override
            public void onCompleteFor(List<String> displayValues) {

            }
        });
    }


    public void prefetchReferencedObjects(List<String> arrIdent, Listener onComplete) {

        List<String> missingRefIdsFromCache = new ArrayList<>();
        Map<String, String> references = new HashMap<>();
        // references gets one entry per distinct type name among the missing ids; only its size is
        // read later, and the "1" values carry nothing.
        for (int i = 0; i < arrIdent.size(); i++) {
            String refId = arrIdent.get(i);
            String cachedDisplayValue = cache.get(refId);
            if (cachedDisplayValue == null) {
                missingRefIdsFromCache.add(refId);
                String entityName = GenericEntityHelper.typeNameFromId(refId);
                references.put(entityName, "1");
            }
        }
        if (missingRefIdsFromCache.size() > 0) {
            // Missing ids A and B give key "A;B"; a later call missing B then A gives "B;A" and
            // sends its own request.
            String key = Joiner.on(";").join(missingRefIdsFromCache);
            List<Listener> requestCallbacks = callbacks.get(key);
            if (requestCallbacks != null) {
                requestCallbacks.add(onComplete);
            } else {
                requestCallbacks = new ArrayList<>();
                requestCallbacks.add(onComplete);
                callbacks.put(key, requestCallbacks);

                DataMultipleRetrieveRequest request = new DataMultipleRetrieveRequest(this);
                request.ids = missingRefIdsFromCache;
                // Fields come from the first missing id's type; when missing ids span several
                // types, the display field of that type's superclass is requested instead, so
                // every id shares one field.
                String entityName = GenericEntityHelper.typeNameFromId(missingRefIdsFromCache.get(0));
                TypeDescription typeDescription = APP.metadata().getTypeDescription(entityName);
                TypeDescription baseTypeDescription;
                if (references.size() > 1) {
                    baseTypeDescription = APP.metadata().getTypeDescription(APP.metadata().getSuperClassForType(entityName));
                } else {
                    baseTypeDescription = typeDescription;
                }
                request.fields = new ArrayList<>();
                request.fields.add(baseTypeDescription.displayField);
                // Goes through DataAccess, so the reply may come from its file cache.
                APP.dataAccess().retrieve(request);
            }
        }
        else {
            // Everything was already cached, so the listener is called synchronously before this
            // method returns.
            onComplete.onComplete();
        }
    }


    /**
     * Stores each error-free entity's display value under its id, overwriting any earlier value.
     */
    public void updateCacheWithEntities(List<GenericEntity> entities, String displayFieldName) {

        for (GenericEntity entity : entities) {
            if (entity.error == null) {
                cache.put(entity.id(), entity.displayValue());
            }
        }
    }

    @Override
    public void dataMultipleRetrieveRequestSuccess(DataMultipleRetrieveRequest requester, List<GenericEntity> entities) {

        updateCacheWithEntities(entities, requester.fields.get(0));
        String key = Joiner.on(";").join(requester.ids);
        List<Listener> requestCallbacks = callbacks.get(key);
        for (Listener listener : requestCallbacks) {
            listener.onComplete();
        }
        callbacks.remove(key);
    }

    @Override
    public void dataMultipleRetrieveRequestError(DataMultipleRetrieveRequest requester, ResponseError error) {

        String key = Joiner.on(";").join(requester.ids);
        List<Listener> requestCallbacks = callbacks.remove(key);
        if (requestCallbacks != null) {
            for (Listener listener : requestCallbacks) {
                listener.onComplete();
            }
        }
    }

    /**
     * onComplete signals that a fetch has finished; onCompleteFor receives the resolved display
     * values from displayValueFor.
     */
    public interface Listener {
        void onComplete();
        void onCompleteFor(List<String> displayValues);
    }
}
