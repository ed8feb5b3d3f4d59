/*
 * Shows rich-text values as plain text in lists by deleting every literal "&#160;" entity and then
 * any text between angle brackets.
 */
package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

import java.util.regex.Pattern;

public class BasicRichTextHandler extends TextHandler{
	@Override
    protected String getListValueDisplayInt(String value, MobileHeader columnDefinition, GenericEntity fullEntity) {
		//Remove tags
		return value.replaceAll(Pattern.quote("&#160;"), "").replaceAll("<[^>]*>",""); 
    }
}
