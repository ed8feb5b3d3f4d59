/*
 * Holds one predefined pickup value: an id and its display name.
 */
package com.solvaza.clarizen.data.metadata.PredefinedPickups;

public class PredefinedPickupValue {
    /**
     * Id
     */
    public String id;

    /**
     * Pickup display name
     */
    public String displayName;
}
