package com.solvaza.clarizen.data.metadata.enums;

/**
 * Held by FieldDescription.currencyMode; None is an explicit value, distinct from null.
 */
public enum MoneyObjectMode {

    /// <summary>
    /// The none.
    /// </summary>
    None,

    /// <summary>
    /// The managed.
    /// </summary>
    Managed,

    /// <summary>
    /// The organization.
    /// </summary>
    Organization,

    /// <summary>
    /// All
    /// </summary>
    All
}
