/*
 * Holds stopwatch state, the current id and a list of time entries.
 */
package com.solvaza.clarizen.data.userInfo;

import java.util.List;

public class StopWatchResponseData
{
    public List<StopwatchTimeEntry> timeEntries;

    public String state;

    public String currentId;
}
