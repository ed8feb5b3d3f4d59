/*
 * Turns an uncaught exception into a plain-text crash report and starts ClarizenErrorActivity with
 * it, then ends the process. The report joins a timestamp, user and organization details from
 * APP.userSettings(), the full stack trace, and device and firmware details from Build. The
 * activity passed to the constructor is the context used to launch the error screen. The report
 * travels in the "error" extra.
 */
package com.solvaza.clarizen.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.activities.ClarizenErrorActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Every line and section break in the report is built from this single newline, so the layout
     * does not depend on the platform's line separator.
     */
    private final String LINE_SEPARATOR = "\n";
    private final Activity myContext;

    public ExceptionHandler(Activity context) {

        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        StringWriter stackTrace = new StringWriter();
        // Printing into a StringWriter captures the trace as text, including any "Caused by"
        // chains that printStackTrace writes.
        exception.printStackTrace(new PrintWriter(stackTrace));

        // Uses the default time zone form of Date.toString(), followed by four newlines that
        // separate it from the user section.
        String timeStamp = Calendar.getInstance().getTime().toString() + LINE_SEPARATOR + LINE_SEPARATOR + LINE_SEPARATOR + LINE_SEPARATOR;
        /**
         * User details of the report
         */
        String userName = "User Name: " + APP.userSettings().fullName + LINE_SEPARATOR + LINE_SEPARATOR;
        String userId = "User ID: " + APP.userSettings().userId + LINE_SEPARATOR + LINE_SEPARATOR;
        String licType = "User LIC: " + APP.userSettings().licenseType + LINE_SEPARATOR + LINE_SEPARATOR;
        String orgId = "Organization ID: " + APP.userSettings().organizationId + LINE_SEPARATOR + LINE_SEPARATOR;

        String errorReport = stackTrace.toString();

        String deviceBrand = Build.BRAND;
        String deviceName = Build.DEVICE;
        String deviceModel = Build.MODEL;
        String deviceId = Build.ID;
        String deviceProduct = Build.PRODUCT;

        String androidSDK = Build.VERSION.SDK;
        String androidRelease = Build.VERSION.RELEASE;
        String androidIncrement = Build.VERSION.INCREMENTAL;

        // The stored activity must still be able to start activities at the moment of the crash.
        Intent intent = new Intent (myContext, ClarizenErrorActivity.class);

        String error = timeStamp
                + "************ USER DETAILS ************"
                + LINE_SEPARATOR + LINE_SEPARATOR + userName + userId + licType + orgId
                + "************ CAUSE OF ERROR ************"
                + LINE_SEPARATOR + LINE_SEPARATOR + errorReport
                + LINE_SEPARATOR
                + "************ DEVICE INFORMATION ***********"
                + LINE_SEPARATOR +
                "Brand: "
                + deviceBrand
                + LINE_SEPARATOR +
                "Device: "
                + deviceName
                + LINE_SEPARATOR +
                "Model: "
                + deviceModel
                + LINE_SEPARATOR +
                "Id: "
                + deviceId
                + LINE_SEPARATOR +
                "Product: "
                + deviceProduct
                + LINE_SEPARATOR + LINE_SEPARATOR
                + "************ FIRMWARE ************"
                + LINE_SEPARATOR +
                "SDK: "
                + androidSDK
                + LINE_SEPARATOR +
                "Release: "
                + androidRelease
                + LINE_SEPARATOR +
                "Incremental: "
                + androidIncrement
                + LINE_SEPARATOR;

        intent.putExtra("error", error);
        // The error screen is requested before the process is killed; in the reverse order the
        // process would end before the request was made.
        myContext.startActivity(intent);

        /**
         * kill the process after starting the error screen.
         */
        Process.killProcess(Process.myPid());
        // A second way of ending the VM, used only if killProcess has not already stopped this
        // thread.
        System.exit(10);
    }
}
