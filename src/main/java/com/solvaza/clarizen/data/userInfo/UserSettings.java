/*
 * Collects one user's details and their organization's settings in a single object. It has the
 * fields of UserInfoResponseData and OrganizationInfoResponseData plus userId. getUserFullId
 * builds the user's full entity id by passing the type "User" and userId to GenericEntityHelper,
 * so userId must be set before it is called.
 */
package com.solvaza.clarizen.data.userInfo;

import com.solvaza.clarizen.data.metadata.enums.LicenseType;
import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.util.List;

public class UserSettings
{
    public String fullName;

    public String userId;

    public LicenseType licenseType;

    public List<String> addableClasses;

    public String landingPage;

    public String imageUrl;

    public boolean superUser;

    public String organizationId;

    public String organizationName;

    public boolean organizationIsTrial;

    public String organizationCreationDate;

    public String defaultCurrency;

    public String allCompanyId;

    public float hoursInDay;

    public List<String> managedCurrencies;

    public int daysInWeek;

    public boolean allowUpload;

    public String organizationPackage;

    public int daysInMonth;

    public int numericFormat;

    public boolean financial;

    public String getUserFullId()
    {
        return GenericEntityHelper.entityIdForType("User", userId);
    }

}
