/*
 * Holds a week's start date, current day, per-day totals and week total.
 */
package com.solvaza.clarizen.data.timeSheet;

import java.util.List;

public class WeekData
{
    public String startDate;
    public String currentDay;
    public List<DayTotalData> daysTotal;
    public WeekTotalData weekTotal;
}
