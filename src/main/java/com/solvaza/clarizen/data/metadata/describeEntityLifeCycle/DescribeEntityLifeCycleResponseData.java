package com.solvaza.clarizen.data.metadata.describeEntityLifeCycle;

import java.util.List;

/**
 * for DescribeEntityLifeCycle response
 *
 */
public class DescribeEntityLifeCycleResponseData {
    /**
     * List of life cycle descriptions
     */
    public List<LifeCycleDescription> descriptions;
}
