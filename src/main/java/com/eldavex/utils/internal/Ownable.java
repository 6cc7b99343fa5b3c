package com.eldavex.utils.internal;

import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;

import java.util.List;

/**
 * Ownership checks for a resource. Callers pass a user, a single team, or a list of teams, and get
 * true only when that owner holds the resource.
 */
public interface Ownable {

    /**
     * Determines if the specified user is the owner of this resource.
     * @param user User to check against.
     * @return True if authorized, false if otherwise
     */
    public boolean isOwnedByUser(User user);

    /**
     * Determines if the specified team Id is in the list of teams that own
     * this resource.
     * @param team Team to check against.
     * @return True if authorized, false if otherwise
     */
    public boolean isOwnedByTeam(Team team);

    /**
     * Tests whether one of the teams provided owns this resource.
     * @param teams The teams to check against.
     * @return True if authorized, false if otherwise.
     */
    public boolean isOwnedByTeams(List<Team> teams);
}
