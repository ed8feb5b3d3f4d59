/*
 * Holds the current day's index in the week and the week's date range as a TimeFilter.
 */
package com.solvaza.clarizen.data.view;

import com.solvaza.clarizen.data.view.definitions.TimeFilter;

public class CurrentWeekResponseData
{
    public int currentDayInWeek;
    public TimeFilter timeFilter;
}
