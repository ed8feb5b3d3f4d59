/*
 * Per-object flags for following, liking and membership, plus the authorized method names.
 */
package com.solvaza.clarizen.data.actions;

import java.util.List;

public class ObjectPersonalResponseData {
    public boolean isFollowing;
    public boolean isLiking;
    public boolean isMember;
    public List<String> authorizedMethods;
}
