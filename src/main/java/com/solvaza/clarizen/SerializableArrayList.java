/*
 * An ArrayList type with its own fixed serialVersionUID for Java serialization.
 */
package com.solvaza.clarizen;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializableArrayList<T> extends ArrayList<T> implements Serializable {

    private static final long serialVersionUID = 46543447L;

}
