/*
 * Turns the given Role into string key-value maps that describe which reels and games the role may
 * edit, view or create. Editing and creating use the role's userId and teamId, while viewing uses
 * the role's own id under relatedRoleId. Each call builds a new map from the role's current
 * fields, so a null role fails only when a method is called.
 */
package com.eldavex.coach;

import com.eldavex.managers.AbsAPIPermissions;
import com.eldavex.network.models.Role;

import java.util.HashMap;
import java.util.Map;

public class APIPermissions extends AbsAPIPermissions {

    private Role role;

    public APIPermissions(Role role) {
        this.role = role;
    }

    @Override
    public Map<String, String> getEditableReels() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(this.role.userId));
        map.put("teamId", String.valueOf(this.role.teamId));
        return map;
    }

    @Override
    public Map<String, String> getViewableReels() {
        Map<String, String> map = new HashMap<>();
        map.put("relatedRoleId", String.valueOf(this.role.id));
        return map;
    }

    @Override
    public Map<String, String> getCreatingReels() {
        Map<String, String> map = new HashMap<>();
        map.put("uploaderUserId", String.valueOf(this.role.userId));
        map.put("uploaderTeamId", String.valueOf(this.role.teamId));
        return map;
    }

    @Override
    public Map<String, String> getViewableGames() {
        Map<String, String> map = new HashMap<>();
        map.put("relatedRoleId", String.valueOf(this.role.id));
        return map;
    }
}
