/*
 * Holds a group label and the headers shown under it, both stored exactly as passed in.
 */
package com.solvaza.clarizen.helpers;

import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

import java.util.List;

/**
 * Data needed to create row of fields
 * 
 */
public class ObjectPropertiesGroup {
	public String label;
	public List<MobileHeader>headers;
	
	public ObjectPropertiesGroup(String label1, List<MobileHeader> headers1)
	{
		label = label1;
		headers=headers1;
	}
	
}
