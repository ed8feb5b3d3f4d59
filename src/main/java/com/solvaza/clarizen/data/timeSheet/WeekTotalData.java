/*
 * Holds the single DurationValue total for a week, beside WeekData's per-day totals.
 */
package com.solvaza.clarizen.data.timeSheet;

import com.solvaza.clarizen.valueTypes.DurationValue;

public class WeekTotalData
{
    public DurationValue value;
}
