/*
 * Returns the " ?" marker for PercentCompleted or RemainingEffort when the entity's
 * CompletnessDefinition field is a positive integer. For any other field or value it returns an
 * empty string.
 */
package com.solvaza.clarizen.helpers;

import com.solvaza.clarizen.GenericEntity;

public class CompletenessDefinitionHelper {

    private static String SUFFIX = " ?";

    public static String suffixForEntity(GenericEntity entity, String fieldName) {
        String suffix = "";
        if (fieldName.equals("PercentCompleted") || fieldName.equals("RemainingEffort")) {
            Integer completenessDefinition = entity.valueAs(Integer.class, "CompletnessDefinition");
            if (completenessDefinition != null && completenessDefinition > 0) {
                suffix = SUFFIX;
            }
        }
        return suffix;
    }
}
