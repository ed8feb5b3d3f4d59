/*
 * Enumerates three duration kinds: Default, Consecutive and Regular.
 */
package com.solvaza.clarizen.data.metadata.enums;

public enum DurationType {
    Default,
    Consecutive,
    Regular
}
