/*
 * Holds a clip's ids, thumbnail, transcode profiles, duration and an Integer status.
 */
package com.eldavex.network.models;

import java.util.List;

public class Clip {

    /**
     * Single-bit values 1, 2, 4 and 8, so they can be combined with | and tested with &; e.g. 3 is
     * Incomplete plus Uploaded.
     */
    public static final int KOIVideoStatusIncomplete    = (1 << 0);
    public static final int KOIVideoStatusUploaded      = (1 << 1);
    public static final int KOIVideoStatusComplete      = (1 << 2);
    public static final int KOIVideoStatusFailed        = (1 << 3);

    public Integer id;
    public String guid;
    public String thumbnail;
    public List<VideoTranscodeProfile> videoTranscodeProfiles;
    public Integer status;
    public Double duration;

}
