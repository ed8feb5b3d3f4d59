/*
 * Holds a mobile definition as an untyped Object, which callers must cast.
 */
package com.solvaza.clarizen.data.view;

public class MobileDefinitionResponseData
{
    public Object definition;
}
