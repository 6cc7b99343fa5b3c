/*
 * Bundles a user with a role, team and school for typeahead entries. It builds a display line from
 * the role name, the sport found through the team's league, the school name and the team name. In
 * debuggable builds it adds a team or user id. Entries sort by the user's full name, and entries
 * with no user go to the end.
 */
package com.eldavex.network.models;

import com.eldavex.Config;

import java.util.Map;

public class UserRoleTypeahead implements Comparable {

    public User user;
    public Role role;
    public Team team;
    public School school;

    /**
     * Always shows the real name, because false stops getFullName from replacing it with the "you"
     * string.
     */
    public String getFullName() {
        return user.getFullName(false);
    }

    /**
     * Builds a description of the role, the sport, the school and the team.
     */
    public String getSchoolAndRole() {

        //role, sport, school, team
        StringBuilder sb = new StringBuilder();
        // Dereferences role, so an entry must always have a role.
        sb.append(role.getRoleName());
        sb.append(", ");

        // Maps league ids to sport ids, so the sport name is found from team.leagueId.
        Map<Integer, Integer> leaguesMap = League.loadLeaguesMap();

        // The sport is looked up through the team's league
        if (leaguesMap != null && team != null && team.leagueId != null && leaguesMap.get(team.leagueId) != null) {
            // Only runs when the map, the team, the league id and the mapped sport are all
            // present; otherwise the sport part is left out.
            sb.append(Sport.getSportName(leaguesMap.get(team.leagueId)));
            sb.append(", ");
        }

        if (school != null && school.name != null) {
            sb.append(school.name);
            sb.append(", ");
        }

        if (team != null && team.name != null) {
            sb.append(team.name);
        }

        // Debug suffix: coaching staff show the team id, and athletes show the user id.
        if (Config.DEBUGGABLE) {
            if (role.isCoachingStaff()) {
                sb.append(" (teamId: " + (team != null ? team.id : null) + ")");
            } else if (role.isAthlete()) {
                sb.append(" (userId: " + user.id + ")");
            }
        }

        return sb.toString();
    }

    @Override
    public int compareTo(Object another) {

        // Non-typeahead objects always compare as -1, so this entry sorts before them.
        if (another instanceof UserRoleTypeahead) {
            UserRoleTypeahead user2 = (UserRoleTypeahead) another;
            if (user == null || user2.user == null) {
                // A missing user sorts after a present one: null against non-null gives 1,
                // non-null against null gives -1, and two nulls give 0.
                return user == null ? (user2.user == null ? 0 : 1) : -1;
            }
            // Names compare with String.compareTo, so the order is case-sensitive; "Zed Ames"
            // sorts before "alex Sample".
            return user.getFullName(false).compareTo(user2.getFullName());
        } else {
            return -1;
        }

    }
}
