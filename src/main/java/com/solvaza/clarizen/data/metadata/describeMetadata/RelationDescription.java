package com.solvaza.clarizen.data.metadata.describeMetadata;

import com.solvaza.clarizen.data.metadata.enums.RelationVisibility;

import java.util.List;

/**
 * One relation of a type. leafRelations nests further RelationDescription objects, so walking them
 * must recurse, and nothing here limits the depth. TypeDescription holds these both in relations
 * and in relationsMap.
 */
public class RelationDescription {
    /**
     * Gets relation name.
     */
    public String name;

    /**
     * Gets role display label.
     */
    public String label;

    /**
     * Gets Related type.
     */
    public String relatedTypeName;

    /**
     * Gets Visibility.
     */
    public RelationVisibility visibility;

    /**
     * Gets Source field name if any.
     */
    public String sourceFieldName;

    /**
     * Gets Role label for master detail relation.
     */
    public String roleLabel;

    /**
     * Gets link type name.
     */
    public String linkTypeName;

    /**
     *  Gets or sets Flag indicating filterable relation.
     */
    public boolean filterable;

    /**
     * Gets relation's read only value.
     */
    public boolean readOnly;

    /**
     * Gets Flag indicating if master detail relation.
     */
    public boolean masterDetail;

    /**
     * Gets list of related classes.
     */
    public List<String> relatedClasses;

    /**
     * Gets leaf relations
     */
    public List<RelationDescription> leafRelations;
}
