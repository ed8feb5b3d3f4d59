/*
 * Names one relation and says whether writing to it is authorized.
 */
package com.solvaza.clarizen.data.view.definitions;

public class EntityWritableRelation
{
    public String name;
    public boolean isAuthorized;
}
