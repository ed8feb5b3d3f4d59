/*
 * Enumerates five relation visibility levels, from None through ApiOnly.
 */
package com.solvaza.clarizen.data.metadata.enums;

public enum RelationVisibility {
    None,
    Reportable,
    ReadOnly,
    Hidden,
    ApiOnly
}
