package com.solvaza.clarizen.data.metadata.describeMetadata;

import java.io.Serializable;

/**
 * Serializing succeeds only when the object held in value is itself serializable.
 */
public class FieldValue implements Serializable {
    /**
     * Initializes a new instance of the FieldValue class
     */
    public FieldValue() {
    }

    /**
     * Gets or sets the name of the field to set
     */
    public String fieldName;

    /**
     * Gets or sets the value
     */
    public Object value;
}
