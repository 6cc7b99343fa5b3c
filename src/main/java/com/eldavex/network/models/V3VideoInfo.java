/*
 * Models a JSON:API "video-info" resource: upload timestamps plus links to the uploading user, the
 * uploading team and the video.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("video-info")
public class V3VideoInfo extends V3BaseModel {

    public String updatedAt;
    public String uploadedAt;

    @Relationship("uploaderUser")
    public V3User uploaderUser;

    @Relationship("uploaderTeam")
    public V3Team uploaderTeam;

    @Relationship("video")
    public V3Video video;
}
