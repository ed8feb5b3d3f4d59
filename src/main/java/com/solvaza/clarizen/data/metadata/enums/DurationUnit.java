package com.solvaza.clarizen.data.metadata.enums;

/**
 * Plain units come first, then their c-prefixed composite counterparts in the same order, Minutes
 * to Months.
 */
public enum DurationUnit {
    Minutes,
    Hours,
    Days,
    Weeks,
    Months,

    /// <summary>
    /// Composite minutes
    /// </summary>
    cMinutes,

    /// <summary>
    /// Composite hours
    /// </summary>
    cHours,

    /// <summary>
    /// Composite days
    /// </summary>
    cDays,

    /// <summary>
    /// Composite weeks
    /// </summary>
    cWeeks,

    /// <summary>
    /// Composite months
    /// </summary>
    cMonths
}
