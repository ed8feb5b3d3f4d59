/*
 * Marks a GenericEntity subclass with the empty ErrorValue interface, adding no members.
 */
package com.solvaza.clarizen.valueTypes.errorTypes;

import com.solvaza.clarizen.GenericEntity;

public class ErrorReference extends GenericEntity implements ErrorValue {
}
