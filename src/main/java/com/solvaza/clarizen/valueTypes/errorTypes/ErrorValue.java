/*
 * Declares a method-less interface used only as a type tag by ErrorBoolean, ErrorDate and similar
 * subclasses.
 */
package com.solvaza.clarizen.valueTypes.errorTypes;

public interface ErrorValue {}
