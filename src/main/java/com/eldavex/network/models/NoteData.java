/*
 * Mutable holder for a note's id, note type, game, text content and game time.
 */
package com.eldavex.network.models;

public class NoteData {
    public Integer id;
    public Integer noteTypeId;
    public Integer gameId;
    public String content;
    public String gameTime;

    public NoteData() {

    }
}
