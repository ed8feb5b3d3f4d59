/*
 * Checks whether a whole string is an email address or a phone number, using Android's built-in
 * Patterns regexes. Both checks use matches(), so the entire input must fit the pattern.
 */
package com.solvaza.clarizen.helpers;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UserCollaborationHelper {


    public static boolean isValidMail(String email) {
        Pattern pattern;
        Matcher matcher;

        pattern = Patterns.EMAIL_ADDRESS;
        matcher = pattern.matcher(email);
        return matcher.matches();

    }


    public static boolean isValidMobile(String phone) {
        Pattern pattern;
        Matcher matcher;

        pattern = Patterns.PHONE;
        matcher = pattern.matcher(phone);
        return matcher.matches();
    }

}
