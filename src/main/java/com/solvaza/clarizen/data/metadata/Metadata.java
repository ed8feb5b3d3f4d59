/*
 * Loads and caches the type metadata used across the app. The lifecycle request runs first, and
 * its success sends the metadata request, whose result is indexed into a map keyed by type name.
 * Indexing builds per-type field and relation maps and a parent-to-children tree. It then gives
 * each parent its leaf subtypes and a field map merged from those leaves, and attaches lifecycle
 * transition rules. Lookups read only that map, so before loading finishes they return empty
 * strings, null, false or unfiltered data. The listener passed to loadTypes is kept and told about
 * completion or the first error.
 */
package com.solvaza.clarizen.data.metadata;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.metadata.describeEntityLifeCycle.DescribeEntityLifeCycleResponseData;
import com.solvaza.clarizen.data.metadata.describeEntityLifeCycle.LifeCycleDescription;
import com.solvaza.clarizen.data.metadata.describeEntityLifeCycle.LifeCycleDestination;
import com.solvaza.clarizen.data.metadata.describeEntityLifeCycle.LifeCycleRuleDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.DescribeMetadataResponseData;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.PickupValueDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.PossibleLinkDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.TypeDescription;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.metadata.DescribeEntityLifeCycleRequest;
import com.solvaza.clarizen.network.metadata.DescribeMetadataRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Metadata implements DescribeMetadataRequest.Listener, DescribeEntityLifeCycleRequest.Listener {

    /**
     * Maps type names to descriptions and is filled only by convertMetadataResult. A repeated type
     * name replaces the earlier entry.
     */
    private Map<String, TypeDescription> types = new HashMap<>();
    /**
     * Set by loadTypes and called from the request callbacks, so a second load replaces the first
     * listener.
     */
    private MetadataListener listener;
    /**
     * Stored by the lifecycle success callback and read during metadata conversion, which depends
     * on the lifecycle request finishing first.
     */
    private List<LifeCycleDescription> lifeCycleDescriptions;

    /**
     * Field paths for discussion messages, built lazily on first request and cached here.
     */
    private List<String> discussionMessageFields;

    public interface MetadataListener {
        void metadataDidFinishLoad();
        void metadataLoadWithError(ResponseError error);
    }

    /**
     * Starts with the lifecycle request; its success handler sends the metadata request, so the
     * listener fires after both succeed, or reports the first request that fails.
     */
    public void loadTypes(MetadataListener listener) {
        this.listener = listener;
        DescribeEntityLifeCycleRequest request = new DescribeEntityLifeCycleRequest(this);
        APP.dataAccess().retrieve(request);
    }

    /**
     * Indexes the raw type list into the types map in three passes: per-type maps and the parent
     * tree first, then leaves and merged fields for each parent, then lifecycle rules.
     */
    private void convertMetadataResult(List<TypeDescription> result) {
        Map<String, List<String>> childTypesByParent = new HashMap<>(); // [parentClass: [entityWithParent, entityWithParent]]

        int len = result.size();
        for (int i = 0; i < len; i++) {
            TypeDescription entity = result.get(i);

            // Fields handling
            Map<String, FieldDescription> fieldsMap = new HashMap<>();
            // Field names act as keys, so a repeated name keeps the last field.
            int fieldsLen = entity.fields.size();
            for (int j = 0; j < fieldsLen; j++) {
                FieldDescription field = entity.fields.get(j);
                fieldsMap.put(field.name, field);
            }

            entity.fieldsMap = fieldsMap;

            Map<String, RelationDescription> relationsMap = new HashMap<>();
            int relationsLen = entity.relations.size();
            for (int j = 0; j < relationsLen; j++) {
                RelationDescription relation = entity.relations.get(j);
                relationsMap.put(relation.name, relation);
            }

            entity.relationsMap = relationsMap;
            // Every type is registered before the parent pass, so getFieldsHierarchy can find
            // leaves that appear later in the result.
            types.put(entity.typeName, entity);

            // A child is appended under its parent's name even if the parent has not been seen
            // yet.
            if (entity.parentEntity != null) {
                List<String> children = childTypesByParent.get(entity.parentEntity);
                if (children != null) {
                    children.add(entity.typeName);
                } else {
                    children = new ArrayList<>();
                    children.add(entity.typeName);
                    childTypesByParent.put(entity.parentEntity, children);
                }
            } else {
                // A root gets an empty list only if no child has created its entry yet. Example: B
                // with parent A arrives first and creates A to [B]; A then finds that list and
                // keeps it.
                if (childTypesByParent.get(entity.typeName) == null) {
                    childTypesByParent.put(entity.typeName, new ArrayList<String>());
                }
            }
        }

        // Only types with children get leafTypes and a merged field map; childless types keep
        // their own fields and leafTypes untouched.
        for (Map.Entry<String, List<String>> entry : childTypesByParent.entrySet()) {
            List<String> value = entry.getValue();
            if (value.size() > 0) {
                TypeDescription type = types.get(entry.getKey());
                // A parent name that has no description of its own is skipped.
                if (type != null) {
                    // Leaves are stored before getFieldsHierarchy runs, because that method reads
                    // leafTypes.
                    type.leafTypes = getLeavesFor(value, childTypesByParent);
                    type.fieldsMap = getFieldsHierarchy(entry.getKey());
                    // The field list is rebuilt from the merged map, so its order follows the
                    // HashMap rather than the server's list.
                    type.fields = new ArrayList<>(type.fieldsMap.values());
                }

            }
        }

        // Each lifecycle type name must already be present in the types map, which the earlier
        // passes ensure for types in the metadata result.
        int lifeCycleDescriptionsLen = lifeCycleDescriptions.size();

        for (int i = 0; i < lifeCycleDescriptionsLen; i++) {
            LifeCycleDescription lcd = lifeCycleDescriptions.get(i);
            Map<String, List<LifeCycleDestination>> rules = new HashMap<>();
            int rulesLen = lcd.rules.size();
            for (int j = 0; j < rulesLen; j++) {
                LifeCycleRuleDescription rule = lcd.rules.get(j);
                // Rules are keyed by source state, so a repeated fromState keeps the last rule's
                // destinations.
                rules.put(rule.fromState, rule.destinations);
            }

            types.get(lcd.typeName).lifeCycleRules = rules;
        }
    }

    /**
     * Depth-first walk that returns only the bottom types, in list order: a name with no children
     * is a leaf, and otherwise its children's leaves are collected. Example: with A to [B, C], B
     * to [D] and no entry for C, getLeavesFor([B, C]) gives [D, C].
     */
    private List<String> getLeavesFor(List<String> typeNames, Map<String, List<String>> childTypesByParent) {
        List<String> leafCollection = new ArrayList<>();
        int len = typeNames.size();
        for (int i = 0; i < len; i++) {
            String typeName = typeNames.get(i);
            List<String> childrenValues = childTypesByParent.get(typeName);
            if (childrenValues == null || childrenValues.size() <= 0) {
                leafCollection.add(typeName);
            }
            else {
                List<String> leavesFor = getLeavesFor(childrenValues, childTypesByParent);
                leafCollection.addAll(leavesFor);
            }
        }
        return leafCollection;
    }

    /**
     * Keeps the lifecycle descriptions for the later conversion, then sends the metadata request
     * tagged with a fixed ETag key and version.
     */
    @Override
    public void describeEntityLifeCycleSuccess(DescribeEntityLifeCycleRequest rq, DescribeEntityLifeCycleResponseData result) {
        lifeCycleDescriptions = result.descriptions;
        DescribeMetadataRequest request = new DescribeMetadataRequest(this);
        request.setETagKey("MetadataETag");
        request.setETagVersion("1");

        APP.dataAccess().retrieve(request);
    }

    /**
     * A lifecycle failure ends the load, and the metadata request is never sent.
     */
    @Override
    public void describeEntityLifeCycleError(DescribeEntityLifeCycleRequest rq, ResponseError error) {
        listener.metadataLoadWithError(error);
    }

    /**
     * The result is indexed before the listener is notified, so the listener can use lookups at
     * once.
     */
    @Override
    public void describeMetadataSuccess(DescribeMetadataRequest rq, DescribeMetadataResponseData result) {
        convertMetadataResult(result.entityDescriptions);
        listener.metadataDidFinishLoad();
    }

    @Override
    public void describeMetadataError(DescribeMetadataRequest rq, ResponseError error) {
        listener.metadataLoadWithError(error);
    }

    /**
     * Resolves the field on the type and then delegates, so an unknown type or field gives an
     * empty string.
     */
    public String getFieldReferencedType(String field, String entityName) {
        return getFieldReferencedType(getField(field, entityName));
    }

    /**
     * Returns only the first referenced entity. A null field, or one with no referenced entities,
     * gives an empty string.
     */
    public String getFieldReferencedType(FieldDescription field) {
        String result = "";
        if (field != null) {
            List<String> referencedEntities = field.referencedEntities;
            if (referencedEntities != null && referencedEntities.size() > 0) {
                result = referencedEntities.get(0);
            }
        }

        return result;
    }

    /**
     * Null when the type is unknown or metadata has not loaded.
     */
    public TypeDescription getTypeDescription(String entityName) {
        return types.get(entityName);
    }

    /**
     * Gives an empty string for an unknown type instead of null.
     */
    public String getTypeLabel(String entityName) {
        TypeDescription type = getTypeDescription(entityName);
        String label  = "";
        if (type != null)
            label = type.label;

        return label;
    }

    /**
     * Gives an empty string for an unknown type instead of null.
     */
    public String getTypeLabelPlural(String entityName) {
        TypeDescription type = getTypeDescription(entityName);
        String label  = "";
        if (type != null)
            label = type.labelPlural;

        return label;
    }

    /**
     * Scans every pickup and keeps the last one whose value equals key, so duplicates resolve to
     * the later entry. Returns null for an unknown type or when nothing matches.
     */
    public PickupValueDescription getPickupValue(String typeName, String key) {
        TypeDescription type = getTypeDescription(typeName);
        PickupValueDescription picValue = null;
        if (type== null) {
            return  null;
        }

        List<PickupValueDescription> items = type.pickups;

        int len = items.size();
        for (int i = 0; i < len; i++) {
            PickupValueDescription pv = items.get(i);
            if (pv.value.equals(key)) {
                picValue = pv;
            }
        }

        return picValue;
    }

    /**
     * Null for an unknown type or a field the type does not have.
     */
    public FieldDescription getField(String field, String typeName) {
        FieldDescription result = null;
        TypeDescription type = getTypeDescription(typeName);
        if (type != null) {
            result = type.fieldsMap.get(field);
        }

        return result;
    }

    /**
     * Null for an unknown type or a relation the type does not have.
     */
    public RelationDescription getRelation(String relation, String typeName) {
        RelationDescription result = null;
        TypeDescription type = getTypeDescription(typeName);
        if (type != null) {
            result = type.relationsMap.get(relation);
        }

        return result;
    }

    /**
     * Empty string when the type or the relation is unknown.
     */
    public String getRelationRelatedType(String relationName, String entityName) {
        RelationDescription result = getRelation(relationName, entityName);
        if (result != null) {
            return result.relatedTypeName;
        } else {
            return "";
        }
    }

    public String getRelationRelatedType(RelationDescription description) {
        return description.relatedTypeName;
    }

    /**
     * Empty string for an unknown type.
     */
    public String getTypeDisplayField(String typeName) {
        String result = "";
        TypeDescription details = getTypeDescription(typeName);
        if (details != null) {
            result = details.displayField;
        }

        return result;
    }

    /**
     * Follows parentEntity up to the root. Example: with C under B under A, C returns A. An
     * unknown name comes back unchanged, so does a parent missing from the map, and null gives an
     * empty string.
     */
    public String getSuperClassForType(String typeName) {
        if (typeName == null) {
            return "";
        }

        TypeDescription entity = getTypeDescription(typeName);

        if (entity != null) {
            String parentTypeName = entity.parentEntity;
            if (parentTypeName == null) {
                return typeName;
            } else {
                return getSuperClassForType(parentTypeName);
            }
        } else {
            return typeName;
        }
    }

    /**
     * Checks the possible links in order and returns the opposite end of the first link that has
     * the field on either side. Returns null when none matches. The type must be known.
     */
    public String getLinkTargetField(String typeName, String field) {
        TypeDescription type = getTypeDescription(typeName);
        List<PossibleLinkDescription> links = type.possibleLinks;

        for (PossibleLinkDescription link : links) {
            if (link.fromField.equals(field)) {
                return link.toField;
            }

            if (link.toField.equals(field)) {
                return link.fromField;
            }
        }

        return null;
    }

    /**
     * Gets the destinations for fromState, then filters them for expense sheets and timesheets by
     * a code taken from system settings. Example: with expense sheet approvals enabled the code is
     * 1, so destinations with code 0 or 1 stay and code 2 is dropped.
     */
    public List<LifeCycleDestination> getAvailableLifeCycleDestinations(String typeName, String fromState) {
        TypeDescription type = getTypeDescription(typeName);
        List<LifeCycleDestination> l = type.lifeCycleRules.get(fromState);

        int lc = 0;

        // A non-zero code keeps only destinations with code 0 or that code
        boolean isExpenseSheet = typeName.equals("ExpenseSheet");
        if (isExpenseSheet) {
            boolean enableApprovalOfExpenseSheets = APP.systemSettings().valueAsBoolean("Enable approvals of expense sheets");
            // Enabled approvals select code 1, and disabled approvals select code 2.
            lc = enableApprovalOfExpenseSheets ? 1 : 2;
        } else if (typeName.equals("Timesheet")) {
            // Approvals Flow is read as a Double. A value of 0 selects code 1, and any other value
            // selects code 2.
            Double approvalsFlow = (Double) APP.systemSettings().valueAs("Approvals Flow");
            lc = approvalsFlow.intValue() == 0 ? 1 : 2;
        }

        // Other types return the rule list unfiltered, which is null when fromState has no rule.
        // Filtered types always get a list, empty in that case.
        if (lc > 0) {
            List<LifeCycleDestination> result = new ArrayList<>();

            if (l != null) {
                for (LifeCycleDestination destination : l) {
                    if (destination.lCCode == 0 || destination.lCCode == lc) {
                        result.add(destination);
                    }
                }
            }

            return result;
        } else {
            return l;
        }
    }

    /**
     * False for an unknown type.
     */
    public boolean isTypeContainField(String typeName, String field) {
        boolean result = false;
        TypeDescription type = getTypeDescription(typeName);
        if (type != null) {
            result = type.fieldsMap.containsKey(field);
        }

        return result;
    }

    /**
     * True when the type itself or any of its leaf subtypes has an ImageUrl field. Stops at the
     * first leaf that has one.
     */
    public boolean typeSupportsCustomImage(String typeName) {
        boolean result = isTypeContainField(typeName, "ImageUrl");
        if (!result) {
            TypeDescription description = getTypeDescription(typeName);
            if (description != null) {
                List<String> leafTypes = description.leafTypes;
                if (leafTypes != null) {
                    for (String leafType : leafTypes) {
                        if (isTypeContainField(leafType, "ImageUrl")) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Starts from the type's own fields and adds each leaf field whose name is not yet present, so
     * the type's fields and earlier leaves win on name clashes. Example: own {Name} with leaves X
     * {Name, Cost} and Y {Cost, Size} gives Name from the type, Cost from X and Size from Y. The
     * type and every leaf must be known.
     */
    public Map<String, FieldDescription> getFieldsHierarchy(String entityTypeName) {
        TypeDescription typeDescription = getTypeDescription(entityTypeName);
        Map<String, FieldDescription> fields = new HashMap<>();
        fields.putAll(typeDescription.fieldsMap);

        List<String> leafTypes = typeDescription.leafTypes;

        if (leafTypes != null && leafTypes.size() > 0) {

            for (String leafType : leafTypes) {

                TypeDescription leafTypeDescription = getTypeDescription(leafType);

                // Reads each leaf's field list rather than its map.
                for (FieldDescription leafField : leafTypeDescription.fields) {
                    String leafFieldName = leafField.name;
                    if (!fields.containsKey(leafFieldName)) {
                        fields.put(leafFieldName, leafField);
                    }
                }
            }
        }

        return fields;
    }

    /**
     * Built on the first call and then cached, so a later loadTypes does not change the returned
     * list.
     */
    public List<String> getDiscussionMessageFields() {
        if (discussionMessageFields == null) {
            String userDisplayField = APP.metadata().getTypeDisplayField("User");
            // DiscussionMessage must have a Container field; the types it references decide which
            // display fields are requested.
            List<String> discussionMessageContainerReferencedEntities = APP.metadata().getField("Container", "DiscussionMessage")
                    .referencedEntities;

            // Map keys merge display fields shared by several container types. Example: two types
            // that both display Name add Container.Name only once.
            Map<String, Boolean> containerReferencedDisplayFields = new HashMap<>();

            for (String referencedEntity : discussionMessageContainerReferencedEntities) {
                String fieldToInsert = getTypeDisplayField(referencedEntity);
                containerReferencedDisplayFields.put(fieldToInsert, true);
            }

            List<String> containerReferencedFields = new ArrayList<>();

            // Order follows the HashMap's key order.
            for (String key : containerReferencedDisplayFields.keySet()) {
                containerReferencedFields.add("Container." + key);
            }

            containerReferencedFields.add("Container.State");

            // Fixed message and author fields come first, then the container display fields and
            // Container.State.
            discussionMessageFields = new ArrayList<>();
            discussionMessageFields.add("Body");
            discussionMessageFields.add("Text");
            discussionMessageFields.add("LikesCount");
            discussionMessageFields.add("RepliesCount");
            discussionMessageFields.add("Type");
            discussionMessageFields.add("Container");
            discussionMessageFields.add("CreatedOn");
            discussionMessageFields.add("CreatedBy");
            discussionMessageFields.add("CreatedBy." + userDisplayField);
            discussionMessageFields.add("CreatedBy.State");
            discussionMessageFields.add("CreatedBy.ImageUrl");
            discussionMessageFields.addAll(containerReferencedFields);
        }

        return discussionMessageFields;
    }
}
