/*
 * Wraps a list of GenericEntity objects. The no-argument constructor starts with an empty
 * ArrayList, while the other keeps the caller's list itself, so later changes to that list show
 * through getEntities.
 */
package com.solvaza.clarizen.valueTypes;

import com.solvaza.clarizen.GenericEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListValue implements Serializable {
	private List<GenericEntity> entities;

	public ListValue() {
		this.entities = new ArrayList<GenericEntity>();
	}

	public ListValue(List<GenericEntity> entities) {
		super();
		this.entities = entities;
	}

	public List<GenericEntity> getEntities() {
		return entities;
	}
}
