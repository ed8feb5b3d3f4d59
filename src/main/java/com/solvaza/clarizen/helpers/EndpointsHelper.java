/*
 * Undoes a Base64 encode, reverse and Base64 encode by running those steps backwards. Input that
 * is not valid Base64 makes decode throw.
 */
package com.solvaza.clarizen.helpers;

import android.util.Base64;

public class EndpointsHelper {

    public static String GetValue(String value){
        String encodedString = new String(Base64.decode(value, Base64.DEFAULT));
        String reversedEncodedString = new StringBuilder(encodedString).reverse().toString();
        String realValue = new String(Base64.decode(reversedEncodedString, Base64.DEFAULT));
        return realValue;
    }
}
