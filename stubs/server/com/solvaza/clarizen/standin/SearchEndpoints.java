// Stands in for the app's server: global search from the navigation panel (quick results while typing, full results with counts per type).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Searches the items of the modules the navigation panel offers (the leaf types of its type
 * entries) whose display value contains the text (case-insensitive), ordered by type then display
 * value. Each entity carries its display field, TrackStatus (work items), FileType (documents),
 * ImageUrl and what its path is built from.
 * <ul>
 * <li>POST private/mobile/globalsearch {searchFilter} → {entities:[first 20 matches], paging}.</li>
 * <li>POST private/mobile/getclassescount {searchFilter, paging, typeName?} → {allCount, classes:[{apiName,
 *   count}] (types with matches), entities:[the page of matches, of typeName when given], paging}.</li>
 * </ul>
 */
public final class SearchEndpoints implements Endpoints {
    public static final int PAGE_SIZE = 20;

    @Override
    public void register(Router r) {
        r.post(Router.P + "globalsearch", this::globalSearch);
        r.post(Router.P + "getclassescount", this::classesCount);
    }

    private JsonElement globalSearch(Call c) {
        String text = c.str("searchFilter");
        List<JsonObject> found = matches(c.store, text, null);
        Paging paging = new Paging(0, PAGE_SIZE);
        List<JsonObject> page = found.subList(0, Math.min(PAGE_SIZE, found.size()));
        return Json.obj("entities", wire(c.store, page), "paging", paging.answer(page.size(), found.size() > page.size()));
    }

    private JsonElement classesCount(Call c) {
        String text = c.str("searchFilter");
        String typeName = c.str("typeName");
        if (typeName != null && !c.store.hasType(typeName)) throw ApiError.bad(ApiError.INVALID_TYPE, "Unknown type " + typeName);
        List<JsonObject> all = matches(c.store, text, null);
        JsonArray classes = new JsonArray();
        for (String type : searchedTypes(c.store)) {
            int n = 0;
            for (JsonObject e : all) {
                if (type.equals(DataStore.typeOf(Json.str(e, "id")))) n++;
            }
            if (n > 0) classes.add(Json.obj("apiName", type, "count", n));
        }
        List<JsonObject> found = typeName == null ? all : matches(c.store, text, typeName);
        Paging paging = Paging.of(c.json(), PAGE_SIZE);
        int from = Math.min(paging.from, found.size());
        List<JsonObject> page = found.subList(from, Math.min(found.size(), from + paging.limit));
        return Json.obj("allCount", all.size(), "classes", classes, "entities", wire(c.store, page),
                "paging", paging.answer(page.size(), from + page.size() < found.size()));
    }

    /** The leaf types of the navigation panel's type entries, in its order. */
    static List<String> searchedTypes(DataStore store) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonElement item : store.navigation()) {
            String id = Json.str(item.getAsJsonObject(), "navigationId");
            if (store.hasType(id)) out.addAll(store.leafTypes(id));
        }
        return new ArrayList<>(out);
    }

    private static List<JsonObject> matches(DataStore store, String text, String type) {
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<String> types = searchedTypes(store);
        List<JsonObject> out = new ArrayList<>();
        if (t.isEmpty()) return out;
        for (String searched : types) {
            if (type != null && !store.isA(searched, type)) continue;
            for (JsonObject e : store.query(new Query(searched).search(t)).items) {
                if (searched.equals(DataStore.typeOf(Json.str(e, "id")))) out.add(e);
            }
        }
        out.sort(Comparator.comparingInt((JsonObject e) -> types.indexOf(DataStore.typeOf(Json.str(e, "id"))))
                .thenComparing(e -> String.valueOf(store.displayValue(e)).toLowerCase(Locale.ROOT)));
        return out;
    }

    private static JsonArray wire(DataStore store, List<JsonObject> entities) {
        JsonArray out = new JsonArray();
        for (JsonObject e : entities) {
            String type = DataStore.typeOf(Json.str(e, "id"));
            Set<String> fields = new LinkedHashSet<>();
            fields.add(store.displayField(type));
            fields.add("State");
            String icon = store.isA(type, "WorkItem") ? "TrackStatus" : store.isA(type, "Document") ? "FileType" : "ObjectImage";
            ViewQueries.addHeaderFields(store, Json.obj("fieldApiName", icon), type, fields);
            ViewQueries.addHeaderFields(store, Json.obj("fieldApiName", "ObjectPath"), type, fields);
            out.add(store.project(e, fields));
        }
        return out;
    }
}
