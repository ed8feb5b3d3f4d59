/*
 * Pickup value holder: raw value, display text, description, color and image URL.
 */
package com.solvaza.clarizen.data.metadata.describeMetadata;

public class PickupValueDescription {
    public String value;
    public String displayValue;
    public String description;
    public String color;
    public String ImageUrl;
}
