/*
 * Declares two no-argument callbacks, one for a finished delete and one for a finished update.
 */
package com.solvaza.clarizen.interfaces;

public interface ActivityItemInterface {
    public void didFinishDelete();
    public void didFinishUpdate();
}
