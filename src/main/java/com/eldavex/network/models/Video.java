/*
 * Holds a video with status codes and transcode profiles, and builds the media URL for a play from
 * the first profile.
 */
package com.eldavex.network.models;

import java.util.List;

public class Video {
    /**
     * Each status code has a single distinct bit set.
     */
    public static final int KOIVideoStatusIncomplete = 1;
    public static final int KOIVideoStatusUploaded = 2;
    public static final int KOIVideoStatusComplete = 4;
    public static final int KOIVideoStatusFailed = 8;

    public Integer id;
    public Double duration;
    public String guid;
    public Integer status;
    public String thumbnail;
    public List<VideoTranscodeProfile> videoTranscodeProfiles;

    public String getVideoUrl(String playId) {
        // videoTranscodeProfiles must be non-null and non-empty, or this line throws.
        VideoTranscodeProfile vtp = videoTranscodeProfiles.get(0);
        return vtp.getVideoUrl(guid, playId);
    }
}
