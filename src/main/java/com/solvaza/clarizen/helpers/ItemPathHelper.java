/*
 * Computes the secondary "path" text shown for an entity, choosing the rule by type. Users show
 * their job title, expenses their expense sheet, subclasses of Case their assignee, and expense
 * sheets their project. Everything else gets a breadcrumb built from its project and parent. Each
 * rule reads reference fields from the entity and returns "" when the referenced value is missing.
 */
package com.solvaza.clarizen.helpers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;

public class ItemPathHelper {

	public static String getPathForData(GenericEntity data) {
	  	String typeName = GenericEntityHelper.typeNameFromId(data.id());
	  	String superClass = APP.metadata().getSuperClassForType(typeName);
	  	
	  	String path = "";
	  	if (typeName.equals("User")) {
	  		path = pathForUser(data);
	  	}
		else if (typeName.equals("Expense")){
			path = pathForExpense(data);
		}
		else if (superClass.equals("Case")){
			path = pathForCase(data);
		}
	  	else if (typeName.equals("ExpenseSheet")){
	  		path = pathForExpenseSheet(data);
	  	}
		else{
	  		path = pathForWorkItem(data);
	  	}
		
		return path;  		
	}
	
	/**
	 * A Project shows its parent's name. Other items need a Project, or the result is "". When the
	 * parent is the project, only the project name is shown. Otherwise the result is "Project ›
	 * Parent", or "Project › ... › Parent" when levels are skipped. Example: for project P and
	 * parent A whose own parent is P, the result is "P › A". If A sits under a milestone M of P,
	 * it becomes "P › ... › A".
	 */
	private static String pathForWorkItem(GenericEntity data){
		  	
		  	GenericEntity parent =  data.valueAs(GenericEntity.class, "Parent");

		  	String currentTypeName = GenericEntityHelper.typeNameFromId(data.id());  	
		  	
		  	String path = "";
		  	if (parent != null){
		  		if (currentTypeName.equals("Project")){
		  			//path is the parent's name
		  			path = parent.valueAs(String.class,"Name");
		  		}
		  		else{

		  			GenericEntity project = data.valueAs(GenericEntity.class, "Project");
		  			
		  			if (project == null )
		  				return path;
		  			
		  			//check if it's the same
		  			boolean isSameProject = project.id().equals(parent.id());
		  			if (isSameProject){
		  				path = project.valueAs(String.class,"Name");
		  			}
		  			else{
		  				
		  				GenericEntity grandParent =  parent.valueAs(GenericEntity.class, "Parent");
		  				
			  			//If the grand parent is the parent's project, display a single separator.
		  				String grandParentId = "";
		  				if (grandParent != null ){
		  					grandParentId = grandParent.id();
		  				}
		  				
		  				String parentProjectId = null;
		  				if (parent.getValue("Project") != null )
		  					parentProjectId = parent.valueAs(GenericEntity.class,"Project").id();
		  				
		  				String separator;
		  				if (grandParentId.equals(parentProjectId)){
		  					separator = " › ";
		  				}
		  				else{
		  					separator = " › ... › ";
		  				}


		  				path = project.valueAs(String.class,"Name") + separator + parent.valueAs(String.class,"Name");
		  			}
		  		}
		  	}
		  	else {
		  		//tasks without a parent show the to do list label
		  		if (currentTypeName.equals("Task"))
		  			path = "[To do list]";
		  		}
		  	return path;  	
	}
	
	/**
	 * Each of the four lookups below follows one reference field and shows its display value, or
	 * "" when the field is empty.
	 */
	private static String pathForUser(GenericEntity user){
		GenericEntity jobtitle = user.<GenericEntity>valueAs(GenericEntity.class, "JobTitle");
		if (jobtitle != null)
			return jobtitle.displayValue();
		
		return "";
	}
	
	private static String pathForCase(GenericEntity caseEntity){
		GenericEntity assignedTo = caseEntity.<GenericEntity>valueAs(GenericEntity.class, "AssignedTo");
		
		if (assignedTo != null)
			return assignedTo.displayValue();
		
		return "";
	}
	
	private static String pathForExpenseSheet(GenericEntity expense){
		GenericEntity project = expense.<GenericEntity>valueAs(GenericEntity.class, "Project");
		if (project != null)
			return project.displayValue();
		
		return "";
	}	
	
	private static String pathForExpense(GenericEntity expense){
		GenericEntity parent = expense.<GenericEntity>valueAs(GenericEntity.class, "ExpenseSheet");
		if (parent != null)
			return parent.displayValue();

		return "";		
	}
}
