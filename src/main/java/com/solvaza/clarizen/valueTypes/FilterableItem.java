/*
 * Describes one field a list can be filtered by: its field and class API names, label,
 * presentation type, alias and query name. Flags mark the filter as read-only, mandatory or
 * predefined. Items sort by label through compareTo.
 */
package com.solvaza.clarizen.valueTypes;

import com.solvaza.clarizen.data.metadata.enums.PresentationType;

import java.io.Serializable;

public class FilterableItem implements Serializable, Comparable<FilterableItem> {
	private String fieldApiName;
	private String classApiName;
	private String label;
	private PresentationType presentationType;
	private String alias;
    private String queryName;
	private boolean readOnlyFilter;
	private boolean mandatory;
	/**
	 * Set through setPredefined and read through getIsPredefined; false until set.
	 */
	private boolean isPredefined;
	
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public boolean isReadOnlyFilter() {
		return readOnlyFilter;
	}

	public void setReadOnlyFilter(boolean readOnlyFilter) {
		this.readOnlyFilter = readOnlyFilter;
	}
	
	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean isMandatory) {
		mandatory = isMandatory;
	}
	
	public void setPredefined( boolean isPredefined )
	{
		this.isPredefined = isPredefined;
	}
	
	public boolean getIsPredefined()
	{
		return this.isPredefined;
	}

	public FilterableItem() {}
	
	/**
	 * The constructors leave presentationType null unless it is given, and leave every flag false.
	 */
	public FilterableItem(String fieldApiName, String classApiName, String label) {
		super();
		this.fieldApiName = fieldApiName;
		this.classApiName = classApiName;
		this.label = label;
	}
	
	public FilterableItem(String fieldApiName, String classApiName, String label, PresentationType presentationType) {
		super();
		this.fieldApiName = fieldApiName;
		this.classApiName = classApiName;
		this.label = label;
		this.presentationType = presentationType;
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

	public void setPresentationType(PresentationType presentationType) {
		this.presentationType = presentationType;
	}

	public PresentationType getPresentationType() {
		return presentationType;
	}
	
	@Override
	public int compareTo(FilterableItem another) {
		return label.compareTo(another.label);
	}
}
