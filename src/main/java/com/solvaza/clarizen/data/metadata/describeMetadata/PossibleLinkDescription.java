/*
 * Possible link from a source entity and field to a target entity and field.
 */
package com.solvaza.clarizen.data.metadata.describeMetadata;

public class PossibleLinkDescription {
    public String fromEntity;
    public String fromField;
    public String toEntity;
    public String toField;
}
