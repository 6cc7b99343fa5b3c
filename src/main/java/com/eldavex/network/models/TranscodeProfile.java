/*
 * Describes a transcode profile: its aspect ratio, target display size, and minimum, target and
 * maximum bitrates.
 */
package com.eldavex.network.models;

public class TranscodeProfile {
    public Integer id;
    public String description;
    public String aspectRatio;
    public Integer targetDisplayHeight;
    public Integer targetDisplayWidth;
    public Integer minimumBitrate;
    public Integer targetBitrate;
    public Integer maximumBitrate;
}
