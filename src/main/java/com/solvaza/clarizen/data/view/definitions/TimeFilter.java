/*
 * A date range given by from and to dates held as strings.
 */
package com.solvaza.clarizen.data.view.definitions;

public class TimeFilter
{
    public String fromDate;
    public String toDate;
}
