/*
 * JSON:API "shares" resource recording who shared a game, video or breakdown with whom, and
 * whether breakdowns and telestrations were included.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("shares")
public class V3Share extends V3BaseModel {

    @Relationship("user")
    public V3User user;

    @Relationship("sharedWithUser")
    public V3User sharedWithUser;

    @Relationship("sharedWithTeam")
    public V3Team sharedWithTeam;

    @Relationship("game")
    public V3Game game;

    @Relationship("video")
    public V3Video video;

    public boolean isBreakdownShared;

    public boolean isTelestrationsShared;

    public String createdAt;

    @Relationship("breakdown")
    public V3Breakdown breakdown;

    /**
     * A share with neither a target user nor a target team counts as public.
     */
    public boolean isPublic() {
        return this.sharedWithTeam == null && this.sharedWithUser == null;
    }
}
