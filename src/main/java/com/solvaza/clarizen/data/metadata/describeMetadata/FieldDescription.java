package com.solvaza.clarizen.data.metadata.describeMetadata;

import com.solvaza.clarizen.data.metadata.enums.FieldType;
import com.solvaza.clarizen.data.metadata.enums.FieldVisibility;
import com.solvaza.clarizen.data.metadata.enums.MoneyObjectMode;
import com.solvaza.clarizen.data.metadata.enums.PresentationType;

import java.io.Serializable;
import java.util.List;

/**
 * Description of an entity field
 *
 */
public class FieldDescription implements Serializable {
    /**
     * Gets or sets the field name
     */
    public String name;

    /**
     * Gets or sets the field date type
     */
    public FieldType type;

    /**
     * Gets or sets the filed label
     */
    public String label;

    /**
     * Gets or sets the maximum length the field can hold
     */
    public Integer maxLength;

    /**
     * Gets or sets whether this field is a custom field
     */
    public boolean custom;

    /**
     * Gets or sets whether this field can contain null values
     */
    public boolean nullable;

    /**
     * Gets or sets whether this field can be used in a Query
     */
    public boolean filterable;

    /**
     * Gets or sets whether this field can be used to sort queries
     */
    public boolean sortable;

    /**
     * Gets or sets whether this field is visible
     */
    public boolean visible;

    /**
     * Gets or sets the field default value
     */
    public Object defaultValue;

    /**
     * Gets or sets the visibility
     */
    public FieldVisibility visibility;

    /**
     * Gets or sets a value indicating whether this instance can be set only on create.
     */
    public boolean createOnly ;

    /**
     * Gets or sets a value indicating whether this instance is manually set.
     */
    public boolean manuallySet;

    /**
     * Gets the list of referenced entities
     */
    public List<String> referencedEntities;

    /**
     * Gets currency mode.
     */
    public MoneyObjectMode currencyMode;

    /**
     * Gets precision for floating point numbers
     */
    public Integer decimalPlaces;

    /**
     * Gets presentation type
     */
    public PresentationType _PresentationType;
}
