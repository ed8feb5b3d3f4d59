/*
 * Pairs a field name with a DurationValue total for one day.
 */
package com.solvaza.clarizen.data.timeSheet;

import com.solvaza.clarizen.valueTypes.DurationValue;

public class DayTotalData
{
    public String fieldName;
    public DurationValue value;
}
