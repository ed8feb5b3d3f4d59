/*
 * Response payload wrapping the list of predefined pickup values in items.
 */
package com.solvaza.clarizen.data.metadata.PredefinedPickups;

import java.util.List;

public class PredefinedPickupsResponseData {
    /**
     * Pickups
     */
    public List<PredefinedPickupValue> items;
}
