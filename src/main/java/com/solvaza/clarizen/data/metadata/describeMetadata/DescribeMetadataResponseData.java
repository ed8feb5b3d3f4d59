package com.solvaza.clarizen.data.metadata.describeMetadata;

import java.util.List;

/**
 * for describe metadata response
 *
 */
public class DescribeMetadataResponseData
{
    /**
     * list of entity description
     */
    public List<TypeDescription> entityDescriptions;
}
