/*
 * Paging window of a from position, a limit and a more-data flag.
 */
package com.solvaza.clarizen.data.query;

public class Paging {
    public Integer from;
    public Integer limit;
    public Boolean hasMore;

    public Paging(Integer from, Integer limit) {
        this.from = from;
        this.limit = limit;
        // Starts as true until a caller overwrites it.
        this.hasMore = true;
    }
}
