/*
 * Adds nothing to DateHandler and inherits all of its date handling unchanged.
 */
package com.solvaza.clarizen.presentationHandlers;

public class TimesheetDateHandler extends DateHandler {
}
