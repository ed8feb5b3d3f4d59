/*
 * Holds organization details as received: name, trial flag, creation date, currencies, calendar
 * figures such as hours per day and days per week and month, upload permission, package and
 * numeric format. Its fields reappear in UserSettings, some of them with an organization prefix.
 */
package com.solvaza.clarizen.data.userInfo;

import java.util.List;

public class OrganizationInfoResponseData
{
    public String organizationName;

    public boolean isTrial;

    public String creationDate;

    public String defaultCurrency;

    public String allCompanyId;

    public float hoursInDay;

    public String organizationId;

    public List<String> managedCurrencies;

    public int daysInWeek;

    public boolean allowUpload;

    public String organizationPackage;

    public int daysInMonth;

    public int numericFormat;
}
