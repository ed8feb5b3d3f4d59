/*
 * Item response with inherited entities, items and paging, plus an editable flag.
 */
package com.solvaza.clarizen.data.query;

public class ObjectRelationResponseData extends GetItemsResponseData {

    /**
     * Is editable
     */
    public boolean editable;
}
