/*
 * Inherits all behaviour from GenericTaskDefinitions, including the "Task" type name.
 */
package com.solvaza.clarizen.definitions.workItem;

public class TaskDefinitions extends GenericTaskDefinitions {
}
