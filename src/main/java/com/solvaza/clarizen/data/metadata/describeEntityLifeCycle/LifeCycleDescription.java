/*
 * Names one type and lists its lifecycle rules, each a LifeCycleRuleDescription.
 */
package com.solvaza.clarizen.data.metadata.describeEntityLifeCycle;

import java.util.List;

public class LifeCycleDescription {
    /**
     * the type name
     */
    public String typeName;

    /**
     * Rules
     */
    public List<LifeCycleRuleDescription> rules;
}
