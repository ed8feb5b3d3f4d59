/*
 * Chooses a PresentationHandler from field metadata. getHandlerForHeader sends dummy headers to
 * DummyFieldHandler and all others to getHandlerForField. That method looks up the field, applies
 * a few reference- and name-based exceptions, falls back to relation metadata when no field
 * exists, and passes the resulting PresentationType to getHandlerByType. Each call creates a new
 * handler instance.
 */
package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.metadata.enums.PresentationType;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

public class PresentationHandlersFactory
{
	/**
	 * Some types share a handler, such as Numeric with Counter and Boolean with Checkbox. Any type
	 * without a case, Text included, gets a TextHandler.
	 */
	public static PresentationHandler getHandlerByType(final PresentationType presentationType)
	{
		PresentationHandler handler = null;
		switch (presentationType)
		{
			case Numeric:
			case Counter:
				handler = new NumericHandler();
				break;
			case Date:
				handler = new DateHandler();
				break;
			case Boolean:
			case Checkbox:
				handler = new BooleanHandler();
				break;	
			case Currency:
				handler = new CurrencyHandler();
				break;	
			case Percent:
				handler = new PercentHandler();
				break;
			case PercentComplete:
				handler = new PercentCompleteHandler();
				break;
			case Duration:
				handler = new DurationHandler();
				break;
			case Effort:
				handler = new TimeEffort2Handler();
				break;
			case PickList:
				handler = new PickupHandler();
				break;
			case ReferenceToObject:
				handler = new RefToObjectHandler();
				break;
			case ReferenceToDocument:
				handler = new RefToDocumentHandler();
				break;
			case MultiPickList:
				handler = new MultiPickupHandler();
				break;
			case List:
				handler = new ListHandler();
				break;
			case DependentList:
				handler = new DependentListHandler();
				break;
			case Role:
				handler = new RoleHandler();
				break;
			case Documents:
				handler = new DocumentsHandler();
				break;
			case TimesheetDate:
				handler = new TimesheetDateHandler();
				break;
			case Timesheet:
				handler = new TimesheetDurationHandler();
				break;
			case TextArea:
				handler = new TextAreaHandler();
				break;
			case BasicRichText:
				handler = new BasicRichTextHandler();
				break;
			default:
				handler = new TextHandler();
				break;
		}
		
		return handler;
	}

	public static PresentationHandler getHandlerForField(String fieldApiName, String classApiName)
	{
		FieldDescription fieldDescription = APP.metadata().getField(fieldApiName, classApiName);
		// Cannot assume fieldDescription will exist if "Text" is used default.
		PresentationType presentationType = PresentationType.Text;
		if(fieldDescription != null)
		{
			// A field referencing Document gets RefToDocumentHandler before its own presentation
			// type or the EntityType name check is considered.
			if(APP.metadata().getFieldReferencedType(fieldDescription).equals("Document"))
			{
				return new RefToDocumentHandler();
			}
			else if(fieldApiName.equals("EntityType"))
			{
				return new TextHandler();
			}
			else if(fieldApiName.equals("Units"))
			{
				// A field named Units is shown as a percent whatever presentation type its
				// metadata gives.
				presentationType = PresentationType.Percent;
			}
			else if(fieldDescription._PresentationType == null)
			{
				presentationType = PresentationType.Text;
			}
			else
			{
				presentationType = fieldDescription._PresentationType;
			}
		}
		else
		{
			// The source field migt be a relation.
			RelationDescription relationDescription = APP.metadata().getRelation(fieldApiName, classApiName);
			// A relation to Document becomes Documents, a master-detail relation DependentList,
			// and any other relation List. With neither a field nor a relation the type stays
			// Text.
			if(relationDescription != null)
			{
				if(relationDescription.relatedTypeName.equals("Document"))
					presentationType = PresentationType.Documents;
				else
					if(relationDescription.masterDetail)
						presentationType = PresentationType.DependentList;
					else
						presentationType = PresentationType.List;
			}
		
		}
		return getHandlerByType(presentationType);
	}
	
	public static PresentationHandler getHandlerForHeader(final MobileHeader mobileHeader)
	{
		// Dummy headers skip metadata entirely and get a handler built from their field API name.
		if(mobileHeader.isDummy)
    		return new DummyFieldHandler(mobileHeader.fieldApiName); 
		else
			return getHandlerForField(mobileHeader.fieldApiName, mobileHeader.classApiName);
	}
	


}
