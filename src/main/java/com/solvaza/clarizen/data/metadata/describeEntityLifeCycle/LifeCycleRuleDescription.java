/*
 * One lifecycle rule: a starting state name and the destinations listed for it.
 */
package com.solvaza.clarizen.data.metadata.describeEntityLifeCycle;

import java.util.List;

public class LifeCycleRuleDescription
{
    /**
     * Initial state
     */
    public String fromState;

    /**
     * Destinations
     */
    public List<LifeCycleDestination>  destinations;
}
