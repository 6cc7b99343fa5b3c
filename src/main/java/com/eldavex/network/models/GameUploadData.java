/*
 * Upload state for one game: its id, guid and raw bucket, the file paths, the index of the next
 * file to upload and a failure flag.
 */
package com.eldavex.network.models;

import java.util.ArrayList;

public class GameUploadData
{
    public  int                 gameId;
    public  String              guid;
    public  String              rawBucket;
    public  int                 fileIndexForNextUpload;
    public  ArrayList<String>   filePaths;
    public  boolean             isFailed;

    /**
     * The constructor sets every field except isFailed, which stays false.
     */
    public GameUploadData(int gameId, String guid, String rawBucket, int fileIndexForNextUpload, ArrayList<String> filePaths)
    {
        this.gameId                 = gameId;
        this.guid                   = guid;
        this.rawBucket              = rawBucket;
        this.fileIndexForNextUpload = fileIndexForNextUpload;
        this.filePaths              = filePaths;
    }

}
