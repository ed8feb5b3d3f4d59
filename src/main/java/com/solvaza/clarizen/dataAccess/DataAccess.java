/*
 * Places a file cache in front of network requests. retrieve first delivers a cached response when
 * one exists and caching is allowed, and sends the request only when nothing was cached or the
 * cached copy is older than the request's static period. Replies come back through
 * DataAccessRequestDecorator, which writes them via storeData and records their store time. Store
 * times are held only in this instance's memory; an entry without one counts as stored at the
 * epoch. It also merges image downloads, so concurrent calls for the same entity share one
 * request, with their callbacks queued by entity id.
 */
package com.solvaza.clarizen.dataAccess;

import android.content.SharedPreferences;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.callbacks.RetrieveImageForEntityCallback;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.data.image.DownloadImageData;
import com.solvaza.clarizen.network.NetworkManager;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.image.DownloadImageRequest;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataAccess implements DownloadImageRequest.Listener {

    /**
     * Time each cache key was last written by storeData in this instance; read to decide whether
     * cached data is still fresh.
     */
    private Map<String, Date> storeDataTimes;

    /**
     * Queued image callbacks by entity id, each entry holding optional "func" and "data"; a list
     * is created when the first download for an id is sent and removed by the failure handler.
     */
    private Map<String, List<Map<String, Object>>> imageRequestCallbacks;

    public DataAccess() {
        this.storeDataTimes = new HashMap<>();
        this.imageRequestCallbacks = new HashMap<>();
    }

    /**
     * Sends the decorator only when retrieveFromCache returns one; a null return means cached data
     * was already delivered and counts as fresh, so nothing goes to the network.
     */
    public void retrieve(BaseRequest request) {
        DataAccessRequestDecorator requestDecorator = retrieveFromCache(request);
        if (requestDecorator != null) {
            APP.network().sendRequest(requestDecorator);
        }
    }

    /**
     * Returns the decorator to send, or null. The cache is read only when the request does not
     * ignore it, the "Save Mobile Cache" setting is on and the request has a cache key.
     */
    private DataAccessRequestDecorator retrieveFromCache(BaseRequest request) {
        byte[] data = null;
        String key = null;
        DataAccessRequestDecorator requestDecorator = null;
        if (!request.ignoreCache && APP.systemSettings().valueAsBoolean("Save Mobile Cache")) {
            key = request.getCacheKey();
            if (key != null) {
                // Without an ETag key the cached file is used as is.
                if (request.getETagKey() == null) {
                    data = CacheManager.get(key);
                } else {
                    // With an ETag key, the version stored under "<etagKey>-ver" must equal the
                    // request's version. Otherwise the ETag saved for the network layer is
                    // cleared, the new version is recorded and the cache is skipped, so the reply
                    // is fetched from the network.
                    String versionKey = String.format("%s-ver", request.getETagKey());
                    String ver = APP.preferences().getString(versionKey, null);
                    if (ver == null || !ver.equals(request.getETagVersion())) {
                        SharedPreferences.Editor edit = APP.preferences().edit();
                        edit.putString(NetworkManager.buildPreferencesETagKey(request.getETagKey()), null);
                        edit.putString(versionKey, request.getETagVersion());
                        edit.apply();
                    } else {
                        data = CacheManager.get(key);
                    }
                }
            }
        }
        if (data != null) {
            // Cached data is delivered first; it is refreshed from the network once older than the static period
            request.onSuccess(data, false);
            long nowTime = new Date().getTime();
            // key is non-null here, because data is only loaded after a key was found.
            Date lastVersionTime = storeDataTimes.get(key);
            long timeDiff;
            if (lastVersionTime != null) {
                timeDiff = nowTime - lastVersionTime.getTime();
            } else {
                // No recorded store time: the difference becomes milliseconds since the epoch, so
                // the entry counts as very old and is refreshed unless the static period is longer
                // than that.
                timeDiff = nowTime;
            }
            long timeDiffSeconds = timeDiff / 1000;
            // Refreshes only when strictly older than the static period, in whole seconds: with a
            // 60-second period, 61 s gives 61 > 60 and a request is sent, while 60.9 s truncates
            // to 60 and does not.
            if (request.responseIsStaticForTime() < timeDiffSeconds) {
                requestDecorator = new DataAccessRequestDecorator(null, request);
                // syncMode makes the decorator pass true as onSuccess's second argument, so the
                // request can tell the network reply from the cached delivery, which passed false.
                requestDecorator.syncMode = true;
            }
        } else {
            // No cached data: the request always goes to the network, with syncMode left false.
            requestDecorator = new DataAccessRequestDecorator(null, request);
        }
        return requestDecorator;
    }

    /**
     * Writes the response under the request's cache key and records the time for the freshness
     * check; it does nothing when caching is off or the key is null. ignoreCache is not consulted,
     * so requests that skip reading the cache still write it.
     */
    public void storeData(byte[] data, BaseRequest request) {
        if (APP.systemSettings().valueAsBoolean("Save Mobile Cache")) {
            String key = request.getCacheKey();
            if (key != null) {
                CacheManager.set(key, data);
                storeDataTimes.put(key, new Date());
            }
        }
    }

    public void storeResult(Object result, BaseRequest request) {
        // Serialises result to JSON with a default Gson and stores the bytes from
        // String.getBytes() in the default charset.
        storeData(new GsonBuilder().create().toJson(result).getBytes(), request);
    }

    /**
     * When the entity's image is cached, calls onComplete at once with the bytes, or does nothing
     * if onComplete is null. Otherwise it queues the callback and data under entityId and sends a
     * download only for the first caller; later callers for the same id join the queue.
     */
    public void retrieveImageForEntity(ObjectImageControl control, String entityId, RetrieveImageForEntityCallback onComplete, Object data) {
        byte[] imageData = CacheManager.get(entityId);
        if (imageData == null) {
            Map<String, Object> params = new HashMap<>();
            if (onComplete !=null ) {
                params.put("func", onComplete);
            }
            if (data != null) {
                params.put("data", data);
            }
            List<Map<String, Object>> paramsAr = imageRequestCallbacks.get(entityId);
            // Two calls for entity E before any reply: the first creates the list and sends one
            // request, the second only adds its params, giving one download and two queued
            // callbacks.
            if (paramsAr != null) {
                paramsAr.add(params);
            }
            else {
                paramsAr = new ArrayList<>();
                paramsAr.add(params);
                imageRequestCallbacks.put(entityId, paramsAr);
                DownloadImageRequest request = new DownloadImageRequest(this);
                request.entityId = entityId;
                APP.network().sendRequest(request);
            }
        }
        else if (onComplete != null) {
            // control is passed only on this cached path; the failure path passes null in its
            // place.
            onComplete.onComplete(control, imageData, data);
        }
    }

    @Override
    public void downloadImageRequestSuccess(DownloadImageRequest requester, DownloadImageData data) {
    }

    /**
     * Removes the entity's whole queue first, so a later call starts a new download. It then calls
     * each queued callback with a null control and null image, plus that caller's own data.
     */
    @Override
    public void downloadImageRequestFailed(DownloadImageRequest requester, ResponseError error) {
        List<Map<String, Object>> paramsAr = imageRequestCallbacks.remove(requester.entityId);
        if (paramsAr != null) {
            for (Map<String, Object> params : paramsAr) {
                RetrieveImageForEntityCallback func = (RetrieveImageForEntityCallback) params.get("func");
                if (func != null) {
                    func.onComplete(null, null, params.get("data"));
                }
            }
        }
    }
}
