package com.solvaza.clarizen.data.metadata.enums;

/**
 * All and None are ordinary constants; nothing here expands All into the other license types.
 */
public enum LicenseType {
    /// <summary>
    /// All licenses.
    /// </summary>
    All,

    /// <summary>
    /// Trial
    /// </summary>
    Trial,

    /// <summary>
    /// Full
    /// </summary>
    Full,

    /// <summary>
    /// Team member
    /// </summary>
    TeamMember,

    /// <summary>
    /// Limited
    /// </summary>
    Limited,

    /// <summary>
    /// Social
    /// </summary>
    Social,

    /// <summary>
    /// Email
    /// </summary>
    Email,

    /// <summary>
    /// None.
    /// </summary>
    None
}
