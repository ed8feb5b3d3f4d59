// Stands in for the app's server: what one user may do with entities, and whether they follow, like or belong to them.
package com.solvaza.clarizen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * POST private/mobile/objectpersonaldata {ids:[id]} → {data:[{isFollowing, isLiking, isMember,
 * authorizedMethods:[s]}]}, one per id in order (an unknown entity → EntityNotFound).
 * <p>
 * Per-user state is kept as link entities, so it also shows in the relations:
 * following = a FollowerLink {Entity, Follower} (relation "Followers"), liking = a Like {Entity, User}
 * (relation "LikedBy"), member = a GroupMemberLink {Group, Member} (relations "GroupMembers" and
 * "MemberOfGroups"). {@link #isFollowing}/{@link #setFollowing} and the like read and change it.
 * <p>
 * {@link #authorizedMethods}: the lifecycle methods (describeentitylifecycle, rules of the type's root
 * type) leaving the entity's current State when the user may update it (destinations with lCCode
 * other than 0, i.e. approvals, only for a super user or the direct manager of whoever reported or
 * owns it); "Delete" when the user may delete it; for work items not completed or cancelled
 * "AddTimesheets" and "StopWatchAdd" when the user may add timesheets and is a super user, its
 * manager or one of its resources; "AddDocument" when the type has a Documents relation and the
 * user may update the entity.
 */
public final class PersonalDataEndpoints implements Endpoints {
    private static final String[] FOLLOW = {"FollowerLink", "Entity", "Follower"};
    private static final String[] LIKE = {"Like", "Entity", "User"};
    private static final String[] MEMBER = {"GroupMemberLink", "Group", "Member"};

    @Override
    public void register(Router r) {
        r.post(Router.P + "objectpersonaldata", this::personalData);
    }

    private JsonElement personalData(Call c) {
        JsonArray data = new JsonArray();
        for (String id : c.strings("ids")) {
            JsonObject e = RelationEndpoints.existing(c.store, id);
            data.add(Json.obj(
                    "isFollowing", isFollowing(c.store, c.userId(), id),
                    "isLiking", isLiking(c.store, c.userId(), id),
                    "isMember", isMember(c.store, c.userId(), id),
                    "authorizedMethods", authorizedMethods(c.store, c.userId(), e)));
        }
        return Json.obj("data", data);
    }

    // ---------------------------------------------------------------- per-user state

    public static boolean isFollowing(DataStore store, String userId, String entityId) {
        return link(store, FOLLOW, entityId, userId) != null;
    }

    public static void setFollowing(DataStore store, String userId, String entityId, boolean on) {
        set(store, FOLLOW, entityId, userId, on);
    }

    public static boolean isLiking(DataStore store, String userId, String entityId) {
        return link(store, LIKE, entityId, userId) != null;
    }

    public static void setLiking(DataStore store, String userId, String entityId, boolean on) {
        set(store, LIKE, entityId, userId, on);
    }

    public static boolean isMember(DataStore store, String userId, String groupId) {
        return link(store, MEMBER, groupId, userId) != null;
    }

    public static void setMember(DataStore store, String userId, String groupId, boolean on) {
        set(store, MEMBER, groupId, userId, on);
    }

    private static String link(DataStore store, String[] kind, String entityId, String userId) {
        List<JsonObject> found = store.query(new Query(kind[0])
                .where(kind[1], Query.Op.IN, entityId).where(kind[2], Query.Op.IN, "/User/" + userId)).items;
        return found.isEmpty() ? null : Json.str(found.get(0), "id");
    }

    private static void set(DataStore store, String[] kind, String entityId, String userId, boolean on) {
        String existing = link(store, kind, entityId, userId);
        if (on && existing == null) {
            store.create(kind[0], null, Json.obj(kind[1], entityId, kind[2], "/User/" + userId));
        } else if (!on && existing != null) {
            store.delete(existing);
        }
    }

    // ---------------------------------------------------------------- authorized methods

    /** The method names the user may run on the entity (see the class comment). */
    public static List<String> authorizedMethods(DataStore store, String userId, JsonObject stored) {
        List<String> out = new ArrayList<>();
        String id = Json.str(stored, "id");
        String type = DataStore.typeOf(id);
        JsonObject user = store.user(userId);
        String me = "/User/" + userId;
        boolean superUser = Json.bool(user, "superUser", false);
        List<String> objectPermissions = Json.strings(store.permissions(userId, stored, false), "objectPermissions");
        boolean canUpdate = objectPermissions.contains("Update");

        String state = DataStore.refId(stored.get("State"));
        String root = store.superClass(type);
        if (state != null && canUpdate) {
            String reporter = DataStore.refId(stored.get("ReportedBy")) != null ? DataStore.refId(stored.get("ReportedBy")) : DataStore.refId(stored.get("Owner"));
            JsonObject reporterEntity = reporter == null ? null : store.get(reporter);
            boolean approver = superUser || (reporterEntity != null && me.equals(DataStore.refId(reporterEntity.get("DirectManager"))));
            for (JsonElement lc : store.lifecycles()) {
                if (!root.equals(Json.str(lc.getAsJsonObject(), "typeName"))) continue;
                for (JsonObject rule : Json.objects(lc.getAsJsonObject(), "rules")) {
                    if (!DataStore.valueOf(state).equals(Json.str(rule, "fromState"))) continue;
                    for (JsonObject d : Json.objects(rule, "destinations")) {
                        String method = Json.str(d, "method");
                        if ((Json.integer(d, "lCCode", 0) == 0 || approver) && !out.contains(method)) out.add(method);
                    }
                }
            }
        }
        if (objectPermissions.contains("Delete")) out.add("Delete");
        if (store.isA(type, "WorkItem") && !"/State/Completed".equals(state) && !"/State/Cancelled".equals(state)) {
            boolean timesheets = Json.strings(user, "addableClasses").contains("Timesheet");
            boolean resource = store.count(new Query("ResourceLink").where("WorkItem", Query.Op.IN, id).where("Resource", Query.Op.IN, me)) > 0;
            if (timesheets && (superUser || resource || me.equals(DataStore.refId(stored.get("Manager"))))) {
                out.add("AddTimesheets");
                out.add("StopWatchAdd");
            }
        }
        if (store.relation(type, "Documents") != null && canUpdate) out.add("AddDocument");
        return out;
    }
}
