package com.eldavex.network.models;

import android.text.TextUtils;

import com.eldavex.utils.KOIDateUtils;

import java.util.List;

/**
 * Holds one exchange game with both teams, its video, the adder and notes, and derives display
 * strings. Each team's division comes from its primary conference's competition level, falling
 * back to "--". The played date is reformatted by KOIDateUtils.
 */
public class FilmExchangeGame {
    public Integer id;
    public Integer idFilmExchangeFilm;
    public String datePlayed;
    public FilmExchangeGameTeam homeTeam;
    public FilmExchangeGameTeam awayTeam;
    public Video video;
    public Team addedByTeam;
    public String createdAt;
    public String updatedAt;
    public User addedByUser;
    public Boolean copiedGame;
    public List<NoteData> gameNotes;

    /**
     * Primitive, so it is false unless set.
     */
    public boolean scoutingGame;

    /**
     * Null-checks team and conference before reading the level; an empty level also yields "--".
     */
    public String getHomeDivision() {
        if (homeTeam != null && homeTeam.primaryConference != null && !TextUtils.isEmpty(homeTeam.primaryConference.competitionLevel)) {
            return homeTeam.primaryConference.competitionLevel;
        }
        return "--";
    }

    /**
     * Mirrors getHomeDivision for the away team.
     */
    public String getAwayDivision() {
        if (awayTeam != null && awayTeam.primaryConference != null && !TextUtils.isEmpty(awayTeam.primaryConference.competitionLevel)) {
            return awayTeam.primaryConference.competitionLevel;
        }
        return "--";
    }

    public String getFormattedDatePlayed(){
        return KOIDateUtils.convertDate(datePlayed);
    }


}
