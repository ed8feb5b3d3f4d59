/*
 * Describes a field a list can be sorted by, through its field API name, class API name and label.
 */
package com.solvaza.clarizen.valueTypes;

import java.io.Serializable;

public class SortableItem implements Serializable {
	private String fieldApiName;
	private String classApiName;
	private String label;

	/**
	 * Leaves all three fields null; the setters fill them in later.
	 */
	public SortableItem() {}
	
	public SortableItem(String fieldApiName, String classApiName, String label) {
		super();
		this.fieldApiName = fieldApiName;
		this.classApiName = classApiName;
		this.label = label;
	}
	
	public String getFieldApiName() {
		return fieldApiName;
	}
	
	public String getClassApiName() {
		return classApiName;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setFieldApiName(String fieldApiName) {
		this.fieldApiName = fieldApiName;
	}

	public void setClassApiName(String classApiName) {
		this.classApiName = classApiName;
	}
}
