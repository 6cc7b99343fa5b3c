/*
 * Describes one transcoding of a video and turns a video guid, its own target bitrate and a play
 * id into a media URL.
 */
package com.eldavex.network.models;

public class VideoTranscodeProfile {
    // <video guid>_<target bitrate>_<play id>.mp4
    public static final String BASE_URL = "https://media.example/%s_%s_%s.mp4";

    public Integer id;
    public Integer videoId;
    public Integer status;
    public String videoUrl;
    public Video video;
    public TranscodeProfile transcodeProfile;

    /**
     * Fills the three slots in order, e.g. guid g1, bitrate 800 and play 5 give
     * ".../g1_800_5.mp4"; transcodeProfile must be set.
     */
    public String getVideoUrl(String videoGuid, String playId){

        return String.format(BASE_URL, videoGuid, transcodeProfile.targetBitrate, playId);
    }
}
