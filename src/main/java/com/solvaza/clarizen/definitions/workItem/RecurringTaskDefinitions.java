/*
 * Reuses the task definitions unchanged, so its type name is also "Task".
 */
package com.solvaza.clarizen.definitions.workItem;

public class RecurringTaskDefinitions extends GenericTaskDefinitions {
}
