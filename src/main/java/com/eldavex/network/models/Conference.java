package com.eldavex.network.models;

/**
 * Holds three Strings; FilmExchangeGame reads competitionLevel for its division labels.
 */
public class Conference {
    public String code;
    public String sportsAssociation;
    public String competitionLevel;
}
