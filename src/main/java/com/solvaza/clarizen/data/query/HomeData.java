/*
 * Holds recent items as raw maps and a typed activity list, where convertRecentItems wraps each
 * recent map in a GenericEntity.
 */
package com.solvaza.clarizen.data.query;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.dataObjects.ActivityItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeData {
    /**
     * Recent items
     */
    public List<Map<String, Object>> recentItems;

    /**
     * My activity
     */
    public List<ActivityItemData> myActivity;

    /**
     * Returns a new list in recentItems order; recentItems must be non-null, since its size is
     * read unconditionally.
     */
    public List<GenericEntity> convertRecentItems() {
        List<GenericEntity> result = new ArrayList<>();
        int length = recentItems.size();
        for (int i = 0; i < length; i++) {
            GenericEntity entity = new GenericEntity(recentItems.get(i));
            result.add(entity);
        }

        return result;
    }
}
