/*
 * Carries the id returned after a data object is created.
 */
package com.solvaza.clarizen.data.dataObjects;

public class DataCreateResponseData {
    public String id;
}
