/*
 * Maps a type name to a BaseDefinition subclass. Names starting with C_ get
 * CustomObjectDefinitions; any other name becomes a class name in a sub-package chosen by
 * fixPackageName, which is then built by reflection with its no-argument constructor.
 */
package com.solvaza.clarizen.definitions.base;

public final class DefinitionFactory {

    /**
     * Resolves definitions by class name, e.g. Task gives
     * com.solvaza.clarizen.definitions.workItem.TaskDefinitions. A class that is missing or
     * cannot be constructed falls back to BaseDefinition.
     */
    public static BaseDefinition getDefinitionForType(String typeName)
    {
        // C_ names are checked first, so they never reach reflection.
        if (typeName != null && typeName.startsWith("C_"))
        {
            return new CustomObjectDefinitions();
        }
        else
        {
            // Example: Bug gives com.solvaza.clarizen.definitions.cases.BugDefinitions, and an
            // unlisted name such as Foo gives
            // com.solvaza.clarizen.definitions.base.FooDefinitions.
            String className = "com.solvaza.clarizen.definitions." + fixPackageName(typeName) + typeName + "Definitions";
            BaseDefinition definition;
            try
            {
                Class<?> definitionClass = Class.forName(className);
                // A found class that does not extend BaseDefinition throws ClassCastException
                // here, which none of the catch blocks handle.
                definition = (BaseDefinition) definitionClass.newInstance();
            }
            catch (InstantiationException e)
            {
                return new BaseDefinition();
            }
            catch (IllegalAccessException e)
            {
                return new BaseDefinition();
            }
            catch (ClassNotFoundException e)
            {
                return new BaseDefinition();
            }
            return definition;
        }
    }


    /**
     * Returns the sub-package name with a trailing dot; a null typeName throws
     * NullPointerException, since a switch on a String calls hashCode.
     */
    private static String fixPackageName(String typeName) {
        switch (typeName) {
            case "Task":
            case "GenericTask":
            case "Project":
            case "Milestone": {
                return "workItem" + ".";
            }
            case "RecurringTask": {
                return "workItem" + ".";
            }
            case "Timesheet": {
                return "workItem" + ".";
            }
            case "WorkItem":
                return "workItem" + ".";
            case "User":
            case "Skill":
            case "JobTitle":
            case "UserGroup":
            case "DiscussionGroup":
            case "ResourceGroup":
                return "resourceEntity" + ".";
            case "Expense":
            case "ExpenseSheet":
                return "expense" + ".";
            case "DiscussionPost":
            case "DiscussionReply":
                return "message" + ".";
            case "ContactPerson":
            case "Contact":
            case "Customer":
                return "customer" + ".";
            case "Topic":
                return "topic" + ".";
            case "Post":
            case "Comment":
            case "Email":
            case "Note":
                return "comment" + ".";
            case "Document":
                return "document" + ".";
            case "Issue":
            case "EnhancementRequest":
            case "Bug":
            case "Case":
            case "Risk":
                return "cases" + ".";

            // Any name not listed above resolves inside the base package.
            default:
                return "base" + ".";
        }
    }

}
