/*
 * Holds the user's details as received: name, license type, addable classes, landing page, image
 * URL, and super-user and financial flags.
 */
package com.solvaza.clarizen.data.userInfo;

import com.solvaza.clarizen.data.metadata.enums.LicenseType;

import java.util.List;

public class UserInfoResponseData
{

    public String fullName;

    public LicenseType licenseType;

    public List<String> addableClasses;

    public String landingPage;

    public String imageUrl;

    public boolean superUser;

    public boolean financial;
}
