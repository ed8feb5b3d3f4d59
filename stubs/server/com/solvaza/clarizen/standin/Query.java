// Stands in for the app's server: a query over the stored entities (conditions, text search, sort, page).
package com.solvaza.clarizen.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * What {@link DataStore#query(Query)} runs. Example:
 * <pre>
 *   Query q = new Query("WorkItem")                       // a type or a super type (all its leaf types)
 *       .where("Manager", Query.Op.IN, "/User/1")
 *       .where("State", Query.Op.NOT_IN, "/State/Completed", "/State/Cancelled")
 *       .search("site")                                    // contains, on the type's display field
 *       .orderBy("DueDate", true)
 *       .page(0, 20);
 *   Query.Page page = store.query(q);
 * </pre>
 * Field names may be dotted paths through references ("Project.Name"). Values are compared by the
 * field's metadata: references and pickups by id ("/State/Active"; bare values get the referenced
 * type added), numbers numerically (money "12#USD" and duration "3#Days#..." use the amount),
 * dates by their "yyyy-MM-dd" part, text case-insensitively.
 */
public final class Query {
    /** Filter operators with the client's numeric codes (MobileFieldFilter.op). */
    public enum Op {
        EQUALS(0), NOT_EQUALS(1), IN(2), NOT_IN(3), MORE_THAN(4), LESS_THAN(5), BEFORE(6), AFTER(7),
        CONTAINS(10), BETWEEN(11), NOT_CONTAINS(13), NOT_BETWEEN(14), BLANK(100), NOT_BLANK(200);

        public final int code;

        Op(int code) {
            this.code = code;
        }

        /** The operator for a client code, or null when unknown. */
        public static Op fromCode(int code) {
            for (Op op : values()) {
                if (op.code == code) return op;
            }
            return null;
        }
    }

    /** One condition: field, operator, values (IN/EQUALS/...) or a from/to range (BETWEEN). */
    public static final class Condition {
        public final String field;
        public final Op op;
        public final List<String> values;
        public final String from;
        public final String to;

        public Condition(String field, Op op, List<String> values, String from, String to) {
            this.field = field;
            this.op = op;
            this.values = values == null ? new ArrayList<>() : values;
            this.from = from;
            this.to = to;
        }

        @Override
        public String toString() {
            return field + " " + op + " " + (from != null || to != null ? "[" + from + ".." + to + "]" : values);
        }
    }

    /** Sort key. */
    public static final class Sort {
        public final String field;
        public final boolean ascending;

        public Sort(String field, boolean ascending) {
            this.field = field;
            this.ascending = ascending;
        }
    }

    /** One page of results. */
    public static final class Page {
        /** Stored entities (not projected; use {@link DataStore#project}). */
        public final List<JsonObject> items;
        /** Number of matches before paging. */
        public final int total;
        public final int from;
        public final boolean hasMore;

        Page(List<JsonObject> items, int total, int from, boolean hasMore) {
            this.items = items;
            this.total = total;
            this.from = from;
            this.hasMore = hasMore;
        }
    }

    public final String type;
    public final List<Condition> conditions = new ArrayList<>();
    public final List<Sort> sorting = new ArrayList<>();
    public String search;
    public int from = 0;
    /** Page size; 0 or less = no limit. */
    public int limit = 0;
    /** Extra test for cases the conditions cannot say (picker, relation, timesheet and view filters). */
    public Predicate<JsonObject> filter;

    public Query(String type) {
        this.type = type;
    }

    public Query where(String field, Op op, String... values) {
        conditions.add(new Condition(field, op, new ArrayList<>(Arrays.asList(values)), null, null));
        return this;
    }

    public Query where(Condition c) {
        conditions.add(c);
        return this;
    }

    public Query between(String field, String from, String to) {
        conditions.add(new Condition(field, Op.BETWEEN, null, from, to));
        return this;
    }

    public Query search(String text) {
        this.search = text;
        return this;
    }

    public Query orderBy(String field, boolean ascending) {
        sorting.add(new Sort(field, ascending));
        return this;
    }

    public Query page(int from, int limit) {
        this.from = from;
        this.limit = limit;
        return this;
    }

    public Query filter(Predicate<JsonObject> test) {
        this.filter = this.filter == null ? test : this.filter.and(test);
        return this;
    }
}
