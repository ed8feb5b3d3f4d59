package com.solvaza.clarizen.helpers;

public abstract class ValidatorHelper {
    public static String getValidUrl(String url) {
        if (url != null && !url.contains("https://") && !url.contains("http://") && !url.contains("ftp://")) {
            url = "http://" + url;
        }

        return url;
    }
}
