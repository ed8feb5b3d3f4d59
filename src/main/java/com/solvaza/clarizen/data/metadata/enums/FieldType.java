package com.solvaza.clarizen.data.metadata.enums;

/**
 * Field type
 *
 */
public enum FieldType {

    /**
     * In .NET the same as Android boolean
     */
    Boolean,

    /**
     * In .NET the same as Android string
     */
    String,

    /**
     * In .NET the same as Android int
     */
    Integer,

    /**
     * In .NET the same as Android long
     */
    Long,

    /**
     * In .NET the same as Android decimal
     */
    Double,

    /**
     * In .NET the same as Android DateTime
     */
    DateTime,

    /**
     * DateOnly
     */
    Date,

    /**
     * The value of this field will be in the same as Entity
     */
    Entity,

    /**
     * Just Long (in milisecounds)
     */
    Duration,

    /**
     * The value of this field will be MoneyObject
     */
    Money,

    /**
     * The value of this field will be List<string>
     */
    MultiPickList,

    /**
     * Binary has no note on the Java form of its value. New constants go after it so the ordinal()
     * of existing ones stays the same.
     */
    Binary
}
