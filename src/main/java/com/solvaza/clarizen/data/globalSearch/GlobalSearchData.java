package com.solvaza.clarizen.data.globalSearch;

import com.solvaza.clarizen.data.query.GetItemsResponseData;

/**
 * Quick search result; inherits entities, items, paging and convertEntities().
 */
public class GlobalSearchData extends GetItemsResponseData {
}
