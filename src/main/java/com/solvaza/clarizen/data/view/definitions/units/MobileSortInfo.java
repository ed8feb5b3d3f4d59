/*
 * Serializable sort entry: the field, class and alias to sort on, and the direction.
 */
package com.solvaza.clarizen.data.view.definitions.units;

import java.io.Serializable;

public class MobileSortInfo implements Serializable{

    public String  classApiName;

    public enum ListSortDirection {

        Ascending,
        Descending,
    }

    public ListSortDirection direction;

    public String  fieldApiName;

    public String  alias;

}
