/*
 * Serializable holder for a list of field filters, with a converter name and a definition path
 * kept beside it.
 */
package com.solvaza.clarizen.data.view.definitions.collections;

import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;

import java.io.Serializable;
import java.util.List;

public class FiltersViewDefinition implements Serializable {

    public List<MobileFieldFilter> filters;

    private String  converterName;

    private String  definitionPath;

}
