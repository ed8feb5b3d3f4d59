/*
 * Base for all field presentation handlers. A subclass fixes T, the type that entity values are
 * read as, and V, the form field class it builds, and the constructor recovers both by reflection
 * from the generic superclass. Display goes through getListValueDisplay or
 * getPropertiesValueDisplay, which read the value as T, turn null into "" and error values into
 * "?ERROR", and only then call the overridable getListValueDisplayInt. The other methods are
 * defaults for filters, forms, server conversion and cell views that subclasses replace as needed,
 * while createFormField is final and builds a V instance.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.addEdit.EntityChangeData;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.entityRightSideView.LabelView;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.BaseRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PresentationHandler<T, V> 
{

	/**
	 * Class of T, passed to every valueAs read so the entity converts its raw value to this
	 * handler's type.
	 */
	protected Class<T> m_type;
	private Class<V> m_form_type;
	
	public PresentationHandler()
	{
		// Type arguments are erased at run time, so they can only be read from a parameterized
		// superclass declaration; index 0 is T and index 1 is V.
		ParameterizedType parameterizedType = getParametrizedType(getClass());
		m_type = (Class<T>)parameterizedType.getActualTypeArguments()[0];
		m_form_type = (Class<V>)parameterizedType.getActualTypeArguments()[1];
	}

	/**
	 * Recurses up the superclass chain until a generic superclass is a ParameterizedType. For
	 * TextHandler this stops at the first step, on PresentationHandler<String, FormInputField>,
	 * while a subclass declared without type arguments makes the search climb further.
	 */
	private ParameterizedType getParametrizedType(Class classObj)
	{
		Type type = classObj.getGenericSuperclass();
		if (type instanceof ParameterizedType)
		{
			return (ParameterizedType)type;
		}

		return getParametrizedType(classObj.getSuperclass());
	}

	/**
	 * Unlike getListValueDisplay there is no null-entity check here, so the entity must be
	 * non-null.
	 */
	public String getPropertiesValueDisplay(final MobileHeader mobileHeader, final GenericEntity entity)
	{
		Object value = entity.valueAs(m_type, mobileHeader.fieldApiName);
		if(value == null)
			return "";
		
		if(GenericEntityHelper.valueIsError(value))
			return "?ERROR";
		
		return getListValueDisplayInt((T)value, mobileHeader, entity);
	}
	
	public String getListValueDisplay(final MobileHeader mobileHeader, final GenericEntity entity)
	{
		if(entity == null)
		return "";
		
		Object value = entity.valueAs(m_type, mobileHeader.fieldApiName);
		if(value == null)
			return "";
		
		// Delegates to the T overload so the error check is shared with callers that already hold
		// a value.
		return getListValueDisplay((T)value, mobileHeader, entity);
	}
	
	public String getListValueDisplay(T value, final MobileHeader mobileHeader, final GenericEntity entity)
	{
		if(GenericEntityHelper.valueIsError(value))
			return "?ERROR";
		
		return getListValueDisplayInt(value, mobileHeader, entity);
	}
	
	public int getFilterDefaultOperator()
	{
		return Constants.FILTER_OPERATOR_IN;
	}
	
    public Object convertEditorValue(Object v)
    {
		return v;
    }
    
	/**
	 * Default text is toString; subclasses override this hook rather than the public methods so
	 * the null and error handling above applies to them too.
	 */
	protected  String getListValueDisplayInt(T value, final MobileHeader header, final GenericEntity entity)
	{
		return value.toString();
	}
	
	public Intent getFilterEditorActivity(final Context context, final com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter mobileFieldFilter)
	{
		return null;
	}

	protected String getFilterValueDisplay(com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter mobileFieldFilter, Context context)
	{
		return "";
	}
	
	/**
	 * A null filter value clears the text without calling getFilterValueDisplay, so overrides can
	 * assume the value is present.
	 */
	public void setFilterValueDisplay(com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter mobileFieldFilter, TextView textView)
	{
		if(mobileFieldFilter.value == null)
			textView.setText("");
		else
			textView.setText(getFilterValueDisplay(mobileFieldFilter, textView.getContext()));
	}
	
	public String getItemHeaderValueDisplay(final Object value)
	{
		if(value == null)
			return null;
		else
			return value.toString();
	}
	
	public int layout_resource()
	{
		return 0;
	}

    public boolean valueShouldBeSent(Object value) 
    {
        return true;
    }
    
	/**
	 * The field is named by the "apiName" entry of additionalData. A missing entity or value gives
	 * "" and an error value gives "?ERROR", so callers get a String instead of a T in those cases;
	 * otherwise the value is read a second time for the result.
	 */
	protected Object getFormFieldValue(GenericEntity genericEntity, FormBaseField formField)
	{
		if(genericEntity == null)
		return "";
		
		String apiName = (String)((Map)formField.additionalData).get("apiName");
		Object value = genericEntity.valueAs(m_type, apiName);
		if(value == null)
			return "";
		
		if(GenericEntityHelper.valueIsError(value))
			return "?ERROR";
		
		return genericEntity.valueAs(m_type, apiName);
	}
	
	public void mergeRetrievedValueIntoOriginalValue(Object retrievedValue, Object originalValue) 
	{
	}
	
	public boolean serverValueIsRequest()
	{
		return false;
	}
	
	public Object toServerValue(T v)
	{
		return v;
	}

	public Object convertNullValue() {
		return null;
	}
	
	/**
	 * The default treats null and values whose string form is empty as empty; subclasses can use
	 * the field name and entity to decide otherwise.
	 */
	public boolean valueIsEmptyForFieldInEntity(Object value, String fieldApiName, GenericEntity entity) 
	{
		return value == null || value.toString().isEmpty();
	}
	
	public String getReferenceTypeForField(String fieldApiName, String classApiName) 
	{
		// By default the field's referenced type is returned.
		// Specific presentation handlers can override this to return other types.
		return APP.metadata().getFieldReferencedType(fieldApiName, classApiName);
	}
	
	/**
	 * V is created by reflection through its no-argument constructor. If instantiation or access
	 * fails, the stack trace is printed and null is returned, so callers must handle null.
	 */
	public final FormBaseField createFormField(final View viewGroup) 
	{
		try 
		{
			FormBaseField formField = (FormBaseField) m_form_type.newInstance();
			formField.setView(viewGroup);
			
			return formField;
		} 
		catch (InstantiationException e)
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Empty by default; handlers with a real form field override this to fill it from the entity.
	 */
	public void initializeFormField(V myFormField, String title, GenericEntity originalEntity, boolean readOnly)
	{
	}
	
	public String getFormFieldTitle(final String apiName, final String definedIn)
	{
		// Returns null when the metadata has no such field, so callers need their own fallback
		// title.
		FieldDescription fieldDescription = APP.metadata().getField(apiName, definedIn);
		if(fieldDescription != null)
			return fieldDescription.label;
		
		return null;
	}
	
	public List<BaseRequest> createRequests(EntityChangeData entityChangeData)
	{
		return new ArrayList<BaseRequest>();
	}

    public boolean singleInProperitesRow()
    {
    	return false;
    }

	public EntityCellDetailView createCellDetailView(Context context)
	{
		return new LabelView(context, null);
	}
}
