/*
 * Wraps a list of per-object personal flag records, one per entry.
 */
package com.solvaza.clarizen.data.actions;

import java.util.List;

public class ObjectsPersonalResponseData {
    public List<ObjectPersonalResponseData> data;
}
