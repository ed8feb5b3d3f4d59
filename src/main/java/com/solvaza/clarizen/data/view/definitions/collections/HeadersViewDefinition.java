/*
 * Serializable wrapper around a list of headers; ObjectPropertiesViewDefinition creates it with an
 * empty list.
 */
package com.solvaza.clarizen.data.view.definitions.collections;

import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

import java.io.Serializable;
import java.util.List;

public class HeadersViewDefinition implements Serializable {

    public List<MobileHeader> headers;
}
