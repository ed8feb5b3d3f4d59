/*
 * Holds one record as a map from field name to raw value and turns values into typed objects on
 * read. valueAs writes each converted value back into the map, so later reads of the same field
 * skip conversion. The id, permissions and display value are also cached in fields. Setting or
 * adding Permissions clears only the permissions cache. The display value depends on APP metadata
 * and on the type name taken from the id.
 */
package com.solvaza.clarizen;

import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.valueConverters.DateTime;
import com.solvaza.clarizen.valueTypes.BooleanValue;
import com.solvaza.clarizen.valueTypes.ListValue;
import com.solvaza.clarizen.valueTypes.MultiPickupValue;
import com.solvaza.clarizen.valueTypes.PickupValue;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericEntity implements Serializable {

    public enum PermissionsOptions implements Serializable{
        None,
        Object,
        ObjectAndFields
    }

    public class Collection implements Serializable{
        public List<GenericEntity> entities;
    }

    /**
     * Instances serialized with a different value cannot be read back.
     */
    private static final long serialVersionUID = 46543445L;

    private Map<String, Object> fieldValues;
    public ResponseError error;
    /**
     * Cached on the first id() call and not cleared when the id field changes later.
     */
    private String m_id;
    private PermissionsValue m_permissions;
    private String m_displayValue;

    public GenericEntity() {
        this.fieldValues = new HashMap<String, Object>();
    }

    public GenericEntity(ResponseError error) {
        this();
        this.error = error;
    }

    public GenericEntity(Map<String, Object> fieldValues) {
        // A given map is kept as is, so later setValue and valueAs calls change the caller's map;
        // null becomes an empty map.
        this.fieldValues = fieldValues == null ? new HashMap<String, Object>() : fieldValues;
    }


    public void addRelationValue(String relationFieldName, ListValue value) {
        setValue(relationFieldName, value);
    }

    public String id() {
        if (m_id == null) {
            // Requires an id field; without one, toString is called on null and throws.
            m_id = getValue("id").toString();
        }
        return m_id;
    }

    public PermissionsValue permissions() {
        if (m_permissions == null) {
            m_permissions = valueAs(PermissionsValue.class, "Permissions");
        }
        return m_permissions;
    }

    public String displayValue() {
        if (m_displayValue == null) {
            // Do lazy initialization for display value
            final String displayField = APP.metadata().getTypeDisplayField(GenericEntityHelper.typeNameFromId(id()));
            Object value = getValue(displayField);
            // If the display field has no value, m_displayValue stays null and the lookup is
            // repeated on the next call.
            if (value != null) {
                m_displayValue = value.toString();
            }
        }
        return m_displayValue;
    }

    public Map<String, Object> getFieldValues() {
        return fieldValues;
    }

    public void addFieldValues(Map<String, Object> fieldValues) {
        clearCacheIfNeeded(fieldValues);
        this.fieldValues.putAll(fieldValues);
    }

    public Object getValue(String fieldName) {
        return fieldValues.get(fieldName);
    }

    public void setValue(String fieldName, Object value) {
        clearCacheIfNeeded(fieldName);
        fieldValues.put(fieldName,value);
    }

    /**
     * Converts the stored value to valueClass and caches the result in place, so a repeat call
     * with the same class takes the getClass() fast path. Example: a stored Double 3.0 read as
     * Integer stores and returns 3.
     */
    @SuppressWarnings("unchecked")
    public <T> T valueAs(Class<T> valueClass, String fieldName) {
        Object value = getValue(fieldName);
        if (value == null) {
            return null;
        }
        else if (value.getClass() == valueClass) {
            return (T)value;
        } else if (valueIsError(value)) {
            // A value marked as an error becomes the helper's error value for the requested type
            // instead of being converted.
            return (T) GenericEntityHelper.getErrorValueForType(valueClass);
        } else if (valueClass == Integer.class) {
            if (value instanceof Double) {
                // Fractions are cut off, so 3.7 becomes 3.
                value = ((Double)value).intValue();
            } else if (value instanceof Float) {
                value = ((Float)value).intValue();
            } else {
                // Other values are parsed from their text, so a value such as "abc" throws
                // NumberFormatException.
                value = Integer.parseInt(value.toString());
            }
        } else if (valueClass == String.class) {
            value = value.toString();
        } else if (valueClass == GenericEntity.class) {
            if (value instanceof ArrayList) {
                // A list is read through its first element; an empty list throws.
                value = ((ArrayList) value).get(0);
            }
            value = new GenericEntity((Map) value);
        } else if (valueClass == PickupValue.class) {
            // Only the referenced entity's id is kept in the pickup value.
            value = new PickupValue(new GenericEntity((Map) value).id());
        } else if (valueClass == Date.class) {
            value = DateTime.parseDate(value.toString());
        } else if (valueClass == BooleanValue.class) {
            value = new BooleanValue(Boolean.parseBoolean(value.toString()));
        } else if (valueClass == MultiPickupValue.class) {
            value = new MultiPickupValue(value.toString());
        } else if (valueClass == ListValue.class) {
            value = new ListValue((List<GenericEntity>) value);
        } else {
            // Any other class goes through Gson: the value is written to JSON and read back as
            // valueClass.
            Gson gson = (new GsonBuilder()).create();
            value =  gson.fromJson(gson.toJson(value),valueClass);
        }

        // Save to cache
        fieldValues.put(fieldName, value);

        return (T)value;
    }

    private boolean valueIsError(Object value) {
        if (value instanceof Map) {
            Object isError = ((Map)value).get("isError");
            // isError must be a Boolean, otherwise the cast throws.
            return (isError != null && (Boolean)isError);
        }
        return false;
    }

    // Cache Management

    private void clearCacheIfNeeded(Map<String, Object> addedData) {
        // Only the Permissions key clears the cache; the cached id and display value are kept.
        if (addedData.containsKey("Permissions")) {
            clearCache();
        }
    }

    private void clearCacheIfNeeded(String fieldName) {
        if ("Permissions".equals(fieldName)) {
            clearCache();
        }
    }

    private void clearCache() {
        m_permissions = null;
    }
}
