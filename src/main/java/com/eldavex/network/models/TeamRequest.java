/*
 * Holds the team fields used in a team request, with a RosterRequest in place of a full Roster.
 */
package com.eldavex.network.models;

import java.util.List;

public class TeamRequest {
    public Integer id;
    public String name;
    public Boolean isCustomerTeam;
    public Integer schoolId;
    public Integer leagueId;
    public Address address;
    public RosterRequest roster;
    public List<Role> roles;
}
