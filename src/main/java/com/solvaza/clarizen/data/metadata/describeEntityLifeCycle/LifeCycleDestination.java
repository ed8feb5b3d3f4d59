package com.solvaza.clarizen.data.metadata.describeEntityLifeCycle;

import com.solvaza.clarizen.data.metadata.enums.StateType;

/**
 * One transition target. lCCode is a primitive int, so it reads 0 when unset, while the String
 * members read null.
 */
public class LifeCycleDestination{
    /**
     * Name
     */
    public String stateName;

    /**
     * State
     */
    public StateType state;

    /**
     * Unique code that identify this destination to be show in notification
     */
    public int lCCode;

    /**
     * The method to be invoked for executing the transition
     */
    public String method;

    /**
     * The display of the method to be invoked for executing the transition
     */
    public String methodDisplay;
}
