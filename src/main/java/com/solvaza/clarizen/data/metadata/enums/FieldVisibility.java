package com.solvaza.clarizen.data.metadata.enums;

/**
 * Held by FieldDescription.visibility. This is separate from the boolean FieldDescription.visible,
 * so a check may need both.
 */
public enum FieldVisibility {

    /// <summary>
    /// Field is visible outside Clarizen's environment.
    /// </summary>
    Public,

    /// <summary>
    /// Field is read-only from outside the environment.
    /// </summary>
    ReadOnly,

    /// <summary>
    /// Field is hidden.
    /// </summary>
    Hidden,

    /// <summary>
    /// Field is used as password field. Like Hidden but setable.
    /// </summary>
    Password,

    /// <summary>
    /// Field is derived from AddRelatedObjectData schema
    /// </summary>
    AddOnly
}
