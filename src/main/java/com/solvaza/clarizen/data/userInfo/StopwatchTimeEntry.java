/*
 * One stopwatch time entry: work item id, date and a DurationValue duration.
 */
package com.solvaza.clarizen.data.userInfo;

import com.solvaza.clarizen.valueTypes.DurationValue;

public class StopwatchTimeEntry
{
    public String workItemId;

    public String date;

    public DurationValue duration;
}
