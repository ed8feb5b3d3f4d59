/*
 * Response payload holding a list of integer counters.
 */
package com.solvaza.clarizen.data.query;

import java.util.List;

public class ObjectRelationsCountersData {
    /**
     * Counters
     */
    public List<Integer> counters;
}
