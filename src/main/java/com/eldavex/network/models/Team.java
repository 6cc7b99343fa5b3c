/*
 * Holds the fields of a team, including its school and league, address, roster, roles, packages,
 * plans, home and away colors, and volleyball rotation values. toString prints only id, name,
 * school id, league id, customer-team flag and image URL, each on its own line.
 */
package com.eldavex.network.models;

import java.util.List;

public class Team {

    public Integer id;
    public String name;
    public String ageLevel;
    public String amateurPro;
    public String gender;
    public Integer schoolId;
    public Integer leagueId;
    public Address address;
    public Boolean isCustomerTeam;
    public String createdAt;
    public String updatedAt;
    public String imageUrl;
    public Roster roster;
    public List<Role> roles;
    public List<TeamPackage> teamPackages;
    public List<TeamPlan> teamPlans;

    public String primaryHomeColor;
    public String secondaryHomeColor;
    public String primaryAwayColor;
    public String secondaryAwayColor;

    public Integer volleyball_rotation_id;
    public Integer volleyball_rotation;

    /**
     * The flag is stored as a boxed Integer, not a Boolean.
     */
    public Integer isCanonical;
    public String type;
    public Integer sportId;
    public Integer priority;

    @Override
    public String toString() {
        // Starts from an empty string, so a null field shows up as the text "null" in the output.
        String teamStr = "";
        teamStr += "id: " + id + "\n";
        teamStr += "name: " + name + "\n";
        teamStr += "schoolId: " + schoolId + "\n";
        teamStr += "leagueId: " + leagueId + "\n";
        teamStr += "isCustomerTeam: " + isCustomerTeam + "\n";
        teamStr += "imageUrl: " + imageUrl + "\n";
        return teamStr;
    }

}
