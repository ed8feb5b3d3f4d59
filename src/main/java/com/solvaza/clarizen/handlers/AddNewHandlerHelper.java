/*
 * Decides which types may be offered for creation under a type name. It intersects the metadata
 * leaf types with the user's addable classes and the optional special-type filter, and always
 * excludes "RecurringTask". A type without leaf types is allowed only if it is addable itself.
 */
package com.solvaza.clarizen.handlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.metadata.describeMetadata.TypeDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AddNewHandlerHelper {

    public static List<String> getTypeNames(String typeName, List<String> specialTypes)
    {
        List<String> allowedTypes;
        // The maps serve only as lookup sets; their values are never read.
        Map<String, String> disallowedTypes = new HashMap<String, String> ();
        // Blocked types
        disallowedTypes.put("RecurringTask", "1");

        // Types the user may add
        Map<String, String> addableClasses = new HashMap<String, String>();
        if (APP.userSettings().addableClasses != null) {
            for (String addableType : APP.userSettings().addableClasses) {
                addableClasses.put (addableType, addableType);
            }
        }

        // Special types check
        Map <String, String> additionalTypes = null;
        // Null specialTypes means no extra filter. A non-null list keeps only leaf types it names,
        // so an empty list allows none.
        if (specialTypes!= null) {
            additionalTypes = new HashMap<String, String>();
            for (String st : specialTypes)
                additionalTypes.put(st, st);
        }

        TypeDescription typeDescription = APP.metadata().getTypeDescription(typeName);
        // A missing type description and a description without leaf types both take the non-base
        // branch.
        List<String> typesToCheck = typeDescription != null ? typeDescription.leafTypes : null;

        if (typesToCheck != null)
        {
            allowedTypes = new ArrayList<String>();
            for (String typeToCheck : typesToCheck)
            {
                boolean isAllowed = !disallowedTypes.containsKey(typeToCheck);

                if (isAllowed) {
                    // Example: leaf types [Task, RecurringTask], both addable, specialTypes null:
                    // RecurringTask is excluded by the block map, so the result is [Task].
                    isAllowed = addableClasses.containsKey(typeToCheck) &&
                            (additionalTypes == null || additionalTypes.containsKey(typeToCheck));
                }

                if (isAllowed)
                    allowedTypes.add(typeToCheck);
            }
        }
        else // Not a base type
        {
            // The block map and special types are not applied in this branch; the result is
            // [typeName] or an empty list.
            if (addableClasses.containsKey(typeName)) {
                allowedTypes = new ArrayList<String>();
                allowedTypes.add(typeName);
            } else
                allowedTypes = new ArrayList<String>();
        }

        return  allowedTypes;
    }
}
