package com.solvaza.clarizen.data.metadata.enums;

/**
 * Kinds of post; by these descriptions only StatusUpdate holds user text.
 */
public enum PostType {

    /// <summary>
    /// User generated status update.
    /// </summary>
    StatusUpdate,

    /// <summary>
    /// System message. should not contain user text.
    /// </summary>
    SystemMessage,

    /// <summary>
    /// Information about the status of a proof.
    /// </summary>
    ProofInformation
}
