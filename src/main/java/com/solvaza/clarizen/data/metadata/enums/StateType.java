package com.solvaza.clarizen.data.metadata.enums;

/**
 * States an entity can be in. LifeCycleDestination.state uses this type.
 * LifeCycleRuleDescription.fromState and TypeDescription.validStates hold states as plain strings,
 * so those values are never checked against this list. Submitted and Submitted2 are separate
 * constants. Constant order fixes ordinal(), so new states go after Submitted2.
 */
public enum StateType {

    /// <summary>
    /// The active.
    /// </summary>
    Active,

    /// <summary>
    /// The deleted.
    /// </summary>
    Deleted,

    /// <summary>
    /// The disabled.
    /// </summary>
    Disabled,

    /// <summary>
    /// The draft.
    /// </summary>
    Draft,

    /// <summary>
    /// The published.
    /// </summary>
    Published,

    /// <summary>
    /// The obsolete.
    /// </summary>
    Obsolete,

    /// <summary>
    /// The closed.
    /// </summary>
    Closed,

    /// <summary>
    /// The opened.
    /// </summary>
    Opened,

    /// <summary>
    /// The new.
    /// </summary>
    New,

    /// <summary>
    /// The being modified.
    /// </summary>
    BeingModified,

    /// <summary>
    /// The on hold.
    /// </summary>
    OnHold,

    /// <summary>
    /// The completed.
    /// </summary>
    Completed,

    /// <summary>
    /// The released.
    /// </summary>
    Released,

    /// <summary>
    /// The checked in.
    /// </summary>
    CheckedIn,

    /// <summary>
    /// The cancelled.
    /// </summary>
    Cancelled,

    /// <summary>
    /// The pending.
    /// </summary>
    Pending,

    /// <summary>
    /// The archive.
    /// </summary>
    Archive,

    /// <summary>
    /// The coma.
    /// </summary>
    Coma,

    /// <summary>
    /// The submitted.
    /// </summary>
    Submitted,

    /// <summary>
    /// The processed.
    /// </summary>
    Processed,

    /// <summary>
    /// The Done.
    /// </summary>
    Done,

    /// <summary>
    /// The failed state
    /// </summary>
    Failed,

    /// <summary>
    /// The unsubmitted.
    /// </summary>
    UnSubmitted,

    /// <summary>
    /// The approved.
    /// </summary>
    Approved,

    /// <summary>
    /// The inactive.
    /// </summary>
    Inactive,

    /// <summary>
    /// The expired.
    /// </summary>
    Expired,

    /// <summary>
    /// The in work.
    /// </summary>
    InWork,

    /// <summary>
    /// The resolved
    /// </summary>
    Resolved,

    /// <summary>
    /// The In duplicates
    /// </summary>
    Duplicated,

    /// <summary>
    /// The In not reproducible
    /// </summary>
    NotReproducible,

    /// <summary>
    /// The rejected
    /// </summary>
    Rejected,

    /// <summary>
    /// The deferred
    /// </summary>
    Deferred,

    /// <summary>
    /// The submitted 2
    /// </summary>
    Submitted2
}
