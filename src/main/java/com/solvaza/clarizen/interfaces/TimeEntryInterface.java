/*
 * Getter and setter pairs for an entity's display string and its identifier string.
 */
package com.solvaza.clarizen.interfaces;

public interface TimeEntryInterface {
    String getEntityDisplay();
    String getEntityIdentifier();

    void setEntityDisplay(String display);
    void setEntityIdentifier(String id);
}
