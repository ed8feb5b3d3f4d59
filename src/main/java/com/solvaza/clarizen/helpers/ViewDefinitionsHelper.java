/*
 * Turns view-definition metadata into what screens need: grouped property headers, field query
 * names, filter labels and a generated selection view. Headers are resolved through APP.metadata()
 * into field or relation descriptions. A reference-to-object field becomes "field.DisplayField" so
 * its display value is fetched with it. Group visibility depends on the current user's settings
 * and on the entity being shown.
 */
package com.solvaza.clarizen.helpers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.metadata.enums.PresentationType;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileGroup;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ViewDefinitionsHelper {


    /**
     * Groups whose label is empty are given this name, and all such groups are merged into the
     * first group.
     */
    public static final String GROUP_LABEL_COMMON = "Common";
    /**
     * Headers with this class name are kept as field headers but are never looked up in metadata.
     */
    public static final String VIEW_DEFINITIONS_DUMMY = "Dummy";
    public static final String VIEW_DEFINITIONS_STATIC = "Static";


    /**
     * Resolves a filter's label in this order: the predefined text, then the relation label for
     * List filters, then the field label. It returns "" when metadata has no match.
     */
    public static String displayNameForFilter(MobileFieldFilter filter) {
        // take name through predefinedDisplay
        if (filter.isPredefined) {
            return filter.predefinedDisplay;
        }

        if (filter._PresentationType == PresentationType.List) {
            RelationDescription relation = APP.metadata().getRelation(filter.fieldApiName, filter.classApiName);
            return relation != null ? relation.label : "";
        }
        FieldDescription field = APP.metadata().getField(filter.fieldApiName, filter.classApiName);
        return field != null ? field.label : "";
    }

    /**
     * Returns the allowed groups in their defined order, each with its headers, and always puts a
     * Common group at index 0, even when that group is empty.
     */
    public static List<ObjectPropertiesGroup> createPropertiesViewGroups(ObjectPropertiesViewDefinition obj, GenericEntity entityObj) {
        List<ObjectPropertiesGroup> groups = new ArrayList<>();
        Map<String, List<MobileHeader>> headersEntityMap = new HashMap<>();
        Map<String, String> groupNamesMap = new HashMap<>();
        MobileHeader mobileHeader = null;

        for (MobileGroup mobileGrp : obj.mobileGroups) {
            // A group with no permissions is always included. A group that is not allowed gets no
            // map entry, so its headers are dropped.
            if (mobileGrp.permissions == null || (isAllowed(mobileGrp.permissions, entityObj))) {
                headersEntityMap.put(mobileGrp.groupId, new ArrayList<MobileHeader>());
                groupNamesMap.put(mobileGrp.groupId, StringUtils.isEmpty(mobileGrp.groupLabel) ? GROUP_LABEL_COMMON : mobileGrp.groupLabel);
            }
        }

        // Populate the headers map with respect to group id.
        for (Iterator<MobileHeader> it = obj.mobileView.headers.iterator(); it.hasNext(); ) {
            mobileHeader = it.next();
            // Headers whose group id has no entry belong to a group that was not allowed or is not
            // defined, so they are skipped.
            List<MobileHeader> hdrList = headersEntityMap.get(mobileHeader.groupId);
            if (hdrList != null) {
                hdrList.add(mobileHeader);
            }
        }

        List<MobileHeader> commonHeaders = new ArrayList<>();
        // Parse the group list in the given order and add object property group
        for (Iterator<MobileGroup> it = obj.mobileGroups.iterator(); it.hasNext(); ) {
            MobileGroup mobilegrp = it.next();
            String grpName = groupNamesMap.get(mobilegrp.groupId);
            // This matches groups with an empty label and also groups explicitly labelled
            // "Common". Their headers are merged together in group order.
            if (grpName != null && grpName.equals(GROUP_LABEL_COMMON)) {
                // Common group should be always added. Keep aside for now.
                commonHeaders.addAll(headersEntityMap.get(mobilegrp.groupId));
            } else {
                String name = mobilegrp.groupLabel;
                List<MobileHeader> headerList = headersEntityMap.get(mobilegrp.groupId);
                // Non-common groups with no headers are left out, and so are groups that were not
                // allowed, whose list is null.
                if (headerList != null && headerList.size() > 0) {
                    groups.add(new ObjectPropertiesGroup(name, headerList));
                }
            }
        }
        // The common group should be always first group.
        ObjectPropertiesGroup commonGroup = new ObjectPropertiesGroup(GROUP_LABEL_COMMON, commonHeaders);
        groups.add(0, commonGroup);

        return groups;
    }

    /// <summary>
    /// Returns if the given permission set is allowed for the current user and the given entity.
    /// </summary>
    private static Boolean isAllowed(MobileGroup.Permissions permissions, GenericEntity entity) {
        boolean res = false;
        if (permissions == MobileGroup.Permissions.Financial) {
            res = APP.userSettings().financial;

            // The Project check applies only when the financial setting is on and the entity's id
            // resolves to the Task type.
            if (res && entity != null && "Task".equals(GenericEntityHelper.typeNameFromId(entity.id()))) {
                if (entity.getValue("Project") != null) {
                    res = true;
                } else {
                    res = false;
                }
            }
        } else if (permissions == MobileGroup.Permissions.CurrentUser) {
            res = ((entity == null) ? false : (entity.id().equals(APP.userSettings().getUserFullId()) ? true : false));
        } else if (permissions == MobileGroup.Permissions.ReccurentTask) {
            res = ((entity == null) ? false : (((GenericEntityHelper.typeNameFromId(entity.id()).equals("RecurringTask")) ? true : false)));
        } else if (permissions == MobileGroup.Permissions.ProjectTasksOnly) {
            res = ((entity == null) ? false : ((entity.valueAs(GenericEntity.class, "Project") != null) ? true : false));
        } else {
            res = true;
        }

        return res;
    }


    /**
     * Splits the view's headers into relation headers and field headers. The result map holds four
     * lists under the keys "fields", "relations", "fieldHeaders" and "relationHeaders".
     */
    public static Map<String, Object> extractFieldsAndRelations(final ObjectPropertiesViewDefinition obj) {
        final List<String> fieldNames = new ArrayList<>();
        final List<MobileHeader> fieldHeaders = new ArrayList<>();
        final List<String> relationApiNames = new ArrayList<>();
        final List<MobileHeader> relationHeaders = new ArrayList<>();

        // Split the headers into relations and fields.
        for (MobileHeader h : obj.mobileView.headers) {
            if (h._IsRelation) {
                relationApiNames.add(h.fieldApiName);
                relationHeaders.add(h);
            } else {
                // Dummy headers, and fields missing from metadata, add nothing to fieldNames but
                // are still added to fieldHeaders. This means the two lists can differ in length.
                if (!h.classApiName.equals(ViewDefinitionsHelper.VIEW_DEFINITIONS_DUMMY)) {
                    FieldDescription field = APP.metadata().getField(h.fieldApiName, h.classApiName);
                    if (field != null) {
                        String fieldType = APP.metadata().getFieldReferencedType(field);
                        if (fieldType != null && field._PresentationType == PresentationType.ReferenceToObject) {
                            // A reference field asks for the referenced type's display field. For
                            // example, if that display field is Name, the query name becomes
                            // "Owner.Name".
                            fieldNames.add(field.name + "." + APP.metadata().getTypeDisplayField(fieldType));

                        } else {
                            fieldNames.add(field.name);
                        }
                    }
                }
                fieldHeaders.add(h);
            }
        }

        final Map<String, Object> res = new HashMap<String, Object>() {{
            put("fields", fieldNames);
            put("relations", relationApiNames);
            put("fieldHeaders", fieldHeaders);
            put("relationHeaders", relationHeaders);
        }};

        return res;
    }


    /**
     * Collects query field names for every header. A non-empty type keeps only headers whose class
     * has that super class.
     */
    public static List<String> getFields(final ModuleViewDefinition moduleView, final String type) {
        final List<String> fields = new ArrayList<>();
        List<MobileHeader> viewHeaders = moduleView.allHeaders();
        for (MobileHeader header : viewHeaders) {
            if (StringUtils.isEmpty(type) == false) {
                String superType = APP.metadata().getSuperClassForType(header.classApiName);
                if (!superType.equals(type))
                    continue;
            }

            FieldDescription field = APP.metadata().getField(header.fieldApiName, header.classApiName);
            if (field != null) {
                String fieldType = APP.metadata().getFieldReferencedType(field);

                if (fieldType != null && field._PresentationType == PresentationType.ReferenceToObject) {
                    fields.add(field.name + "." + APP.metadata().getTypeDisplayField(fieldType));
                } else {
                    fields.add(field.name);
                }
            }
        }
        return fields;
    }

    /**
     * A null superType keeps every header. Otherwise a header is kept only when its class's super
     * class matches exactly.
     */
    public static List<String> headersViewFieldsForSuperType(final ModuleViewDefinition moduleView, String superType) {
        final List<String> fields = new ArrayList<>();
        List<MobileHeader> viewHeaders = moduleView.allHeaders();
        for (MobileHeader header : viewHeaders) {
            String superTypeName = APP.metadata().getSuperClassForType(header.classApiName);
            if (superType != null) {
                if (superTypeName == null || !superTypeName.equals(superType)) {
                    continue;
                }
            }

            List<String> fieldNames = getFieldName(header, true);
            if (fieldNames != null) {
                fields.addAll(fieldNames);
            }
        }

        return fields;
    }

    /**
     * Returns one name, or two for a User reference when includeState is true. For example, an
     * Owner field referencing User yields "Owner.Name" and "Owner.State" if Name is the display
     * field. The list is empty when the field is unknown.
     */
    private static List<String> getFieldName(MobileHeader header, boolean includeState) {
        List<String> fields = new ArrayList<>();

        FieldDescription field = APP.metadata().getField(header.fieldApiName, header.classApiName);
        if (field != null) {
            String fieldType = APP.metadata().getFieldReferencedType(field);

            if (fieldType.isEmpty() == false && field._PresentationType == PresentationType.ReferenceToObject) {
                fields.add(field.name + "." + APP.metadata().getTypeDisplayField(fieldType));

                if (includeState && fieldType.equals("User")) {
                    fields.add(field.name + ".State");
                }
            } else {
                fields.add(field.name);
            }
        }

        return fields;
    }


    /**
     * Builds a view definition in code for selecting objects of a class. Every such view has an
     * ObjectImage icon and a primary field set to the type's display field.
     */
    public static SubsystemViewDefinition getSelectionSubsystemViewDefinition(String classApiName) {
        String type = APP.metadata().getSuperClassForType(classApiName);
        MobileHeader bottomPrimaryField = null;

        // Only Expense, User and ExpenseSheet, or classes whose super class is Case or WorkItem,
        // get an ObjectPath bottom line. For any other class the bottom field stays null.
        if (classApiName.equals("Expense") ||
                classApiName.equals("User") ||
                classApiName.equals("ExpenseSheet") ||
                type.equals("Case") || type.equals("WorkItem")) {
            bottomPrimaryField = new MobileHeader();
            bottomPrimaryField.classApiName = classApiName;
            bottomPrimaryField.fieldApiName = "ObjectPath";
        }

        MobileHeader iconField = new MobileHeader();
        iconField.classApiName = classApiName;
        iconField.fieldApiName = "ObjectImage";

        MobileHeader primaryField = new MobileHeader();
        primaryField.classApiName = classApiName;
        primaryField.fieldApiName = APP.metadata().getTypeDisplayField(classApiName);

        ModuleViewDefinition view = new ModuleViewDefinition();
        view.bottomPrimaryField = bottomPrimaryField;
        view.iconField = iconField;
        view.primaryField = primaryField;

        SubsystemViewDefinition def = new SubsystemViewDefinition();
        def.mobileView = view;

        return def;
    }
}
