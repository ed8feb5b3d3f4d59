package com.solvaza.clarizen.data.metadata.describeMetadata;

import com.solvaza.clarizen.data.metadata.describeEntityLifeCycle.LifeCycleDestination;

import java.util.List;
import java.util.Map;

/**
 * entity description
 *
 */
public class TypeDescription
{
    /**
     * Type name
     */
    public String typeName;

    /**
     * List of fields
     */
    public List<FieldDescription> fields;

    /**
     * relations (some times long)
     */
    public List<RelationDescription> relations;

    /**
     * Pickups
     */
    public List<PickupValueDescription> pickups;

    /**
     * Possible links
     */
    public List<PossibleLinkDescription> possibleLinks;

    /**
     * Gets or sets a value indicating whether this instance is disabled.
     */
    public boolean disabled;

    /**
     * Gets or sets the display field.
     */
    public String displayField;

    /**
     * Type label
     */
    public String label;

    /**
     * Plural Type label
     */
    public String labelPlural;

    /**
     * Parent entity
     */
    public String parentEntity;

    /**
     * Leaf types
     */
    public List<String> leafTypes;

    /**
     * Valid states
     */
    public List<String> validStates;

    /**
     * Lifecycle states
     */
    public Map<String, List<LifeCycleDestination>> lifeCycleRules;

    /**
     * mapped by field name
     */
    public Map<String, FieldDescription> fieldsMap;

    /**
     * mapped by relation name
     */
    public Map<String, RelationDescription> relationsMap;
}
