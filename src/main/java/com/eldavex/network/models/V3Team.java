/*
 * Holds a JSON:API "teams" resource as public attribute fields plus sport, league and school
 * relationships, and converts an older Team object into this form.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

import java.util.List;

@Type("teams")
public class V3Team extends V3BaseModel {

    public String name;
    public String label;
    public String teamType;
    public String gender;
    public String amateurPro;
    public String ageLevel;
    public String primaryHomeColor;
    public String secondaryHomeColor;
    public String primaryAwayColor;
    public String secondaryAwayColor;
    public String imageUrl;
    public Integer priority;
    public Boolean isCustomerTeam;
    public Boolean isCanonical;
    public List<String> subscriptions;
    public String createdAt;
    public String updatedAt;

    @Relationship("sport")
    public V3Sport sport;

    @Relationship("league")
    public V3League league;

    @Relationship("school")
    public V3School school;

    /**
     * Returns null for null input; otherwise copies only the id, as a decimal string (42 becomes
     * "42", null stays null), and the name.
     */
    public static V3Team convertTeam(Team v1Team) {

        V3Team v3Team = null;
        if (v1Team != null) {
            v3Team = new V3Team();
            v3Team.id = v1Team.id != null ? String.valueOf(v1Team.id) : null;
            v3Team.name = v1Team.name;
            // School becomes a new, empty V3School, so it is never null on a converted team, while
            // sport and league stay null.
            v3Team.school = new V3School();
        }
        return v3Team;
    }
}
