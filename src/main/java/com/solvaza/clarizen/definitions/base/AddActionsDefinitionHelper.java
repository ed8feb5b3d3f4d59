/*
 * Builds Add action definitions for a list of creatable types. With several types, work items,
 * groups and cases use a fixed preferred subset in a fixed order, and any other entity type gets
 * one action per listed type. With one type or none, a single untitled action with the plain add
 * icon is made. Each action has the Add handler and carries the type name in its data map.
 */
package com.solvaza.clarizen.definitions.base;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SystemPreferences;

import java.util.ArrayList;
import java.util.List;

public final class AddActionsDefinitionHelper
{
    /**
     * Preferred order for types whose super class is WorkItem; the result follows this list, not
     * the order of typeNames.
     */
    private static final List<String> workItemsPreferredConstant = new ArrayList<String>()
    {{
        add("Task");
        add("Project");
        add("Milestone");
    }};

    private static final List<String> casesPreferredConstant = new ArrayList<String>()
    {{
        add("Issue");
        add("EnhancementRequest");
        add("Bug");
        add("Risk");
    }};

    private static final List<String> groupPreferredConstant = new ArrayList<String>()
    {{
        add("UserGroup");
        add("DiscussionGroup");
    }};

    public static List<ActionDefinition> createDefinitionsForTypes(List<String> typeNames, String entityTypeName)
    {
        List<ActionDefinition> definitions = new ArrayList<>();
        String entityType = entityTypeName;
        // GenericTask is treated as Task for the super class lookup and for the single-action
        // fallback.
        if(entityType.equals("GenericTask"))
                entityType = "Task";
        if (typeNames.size() > 1)
        {
            List<String> preferred = "WorkItem".equals(APP.metadata().getSuperClassForType(entityType)) ? workItemsPreferredConstant : null;
            // Group and Case override the WorkItem check; every other entity type keeps the
            // WorkItem list or none.
            if(entityType.equals("Group"))
                preferred = groupPreferredConstant;
            else if(entityType.equals("Case"))
                preferred = casesPreferredConstant;
            if (preferred != null)
            {
                // Example: typeNames [Bug, Risk, Foo] for Case gives Bug then Risk; Foo is dropped
                // because only preferred names are kept.
                for (String entry: preferred)
                {
                    int index = typeNames.indexOf(entry);
                    if(index > -1 && index < typeNames.size())
                    {
                        ActionDefinition action = createDefinition(typeNames.get(index), null, true);
                        if (action != null)
                            definitions.add(action);
                    }
                }
            }
            else
                for (String typeName : typeNames)
                {
                    ActionDefinition action = createDefinition(typeName, null, true);
                    if (action != null)
                        definitions.add(action);
                }
        }
        else
        {
            // An empty typeNames list falls back to the entity type itself.
            ActionDefinition action = createDefinition(typeNames.size() == 1 ? typeNames.get(0) : entityType, R.drawable.ic_add_simple_white, false);
            if (action != null)
                definitions.add(action);
        }
        return definitions;
    }

    private static ActionDefinition createDefinition(String typeName, Integer icon, boolean showTitle)
    {
        // Returns null for a null or empty type name, and callers skip null results.
        if (typeName == null || typeName.isEmpty())
        {
            return null;
        }
        ActionDefinition definition = new ActionDefinition();
        definition.handler = "Add";
        definition.data.put("typeName", typeName);
        if (showTitle)
            definition.title = APP.metadata().getTypeLabel(typeName);
        if (icon != null)
            definition.icon = icon;
        else
            definition.icon = APP.systemPreferences().iconForTypeColorAndSize(typeName, SystemPreferences.SystemIconColor.SystemIconColorWhite, SystemPreferences.SystemIconSize.SystemIconSizeDefault);
        return definition;
    }
}
