/*
 * Wraps one stats report from the network as an id, type, links and an attributes record, and
 * reads sport-specific statistics out of that record as strings. Every stat getter first runs
 * isDataValid, then a sport test on the attributes' sport code, then converts the boxed number to
 * text. A getter returns null when the record is missing, the sport code is missing, the sport
 * does not match, or the stat itself is null. Several getters read the same attribute field for
 * different sports, so the sport test alone decides which sport may see it.
 */
package com.eldavex.network.models;

import android.text.TextUtils;

/**
 * This class is meant to be more of a generic Data Object for all Stats Report Attributes.
 * Each sport will have its own attributes. Methods are included to return a sport specific stat.
 * Sport specific methods will return null stats for the incorrect sport.
 */
public class StatsReportDataObject {

    public String id;
    public String type;
    public StatsReportAttributesObject attributes;
    public LinksObject links;

    /**
     * A report counts as valid only when both the attributes object and its sport code are
     * present, because every sport test reads attributes.sport.
     */
    public boolean isDataValid() {
        return attributes != null && attributes.sport != null;
    }

    /**
     * A valid report with its available flag false still returns false here.
     */
    public boolean isAvailable() {
        return isDataValid() && attributes.available;
    }

    /**
     * The game id is not tied to a sport, so only validity is checked.
     */
    public String getGameId() {
        return isDataValid() ? getString(attributes.gameId) : null;
    }

    //for player report
    public String getPlayerId() {
        return isDataValid() ? getString(attributes.playerId) : null;
    }

    public String getBasketballPoints() {
        // The && order matters: isDataValid runs first, so isBasketball only reads attributes once
        // it is known to be non-null.
        return isDataValid() && isBasketball() ? getString(attributes.points) : null;
    }

    public String getBasketballRebounds() {
        return isDataValid() && isBasketball() ? getString(attributes.rebounds) : null;
    }

    public String getBasketballAssists() {
        return isDataValid() && isBasketball() ? getString(attributes.assists) : null;
    }

    public String getBasketballSteals() {
        return isDataValid() && isBasketball() ? getString(attributes.steals) : null;
    }

    public String getBasketballBlocks() {
        return isDataValid() && isBasketball() ? getString(attributes.blocks) : null;
    }

    /**
     * Dereferences attributes directly with no null check, so callers outside the getters must
     * make sure the data is valid first.
     */
    public boolean isBasketball() {
        return TextUtils.equals(attributes.sport, "BB");
    }

    public String getLacrosseGoals() {
        return isDataValid() && isLacrosse() ? getString(attributes.goals) : null;
    }

    public String getLacrosseAssists() {
        // Assists share one attribute field with basketball and soccer; the lacrosse check keeps
        // it from being returned for the other sports.
        return isDataValid() && isLacrosse() ? getString(attributes.assists) : null;
    }

    public String getLacrosseGroundBalls() {
        // Ground balls are returned only for the men's code "MLax", not for women's lacrosse.
        return isDataValid() && isMenLacrosse() ? getString(attributes.groundballs) : null;
    }

    public String getLacrosseSaves() {
        return isDataValid() && isLacrosse() ? getString(attributes.saves) : null;
    }

    public String getLacrosseSavesPercentage() {
        return isDataValid() && isLacrosse() ? getString(attributes.savePercentage) : null;
    }

    public String getLacrosseDrawControls() {
        // Draw controls are returned only for the women's code "WLax".
        return isDataValid() && isWomenLacrosse() ? getString(attributes.drawControls) : null;
    }

    public boolean isLacrosse() {
        // Either lacrosse code counts, so the shared lacrosse getters serve both.
        return isMenLacrosse() || isWomenLacrosse();
    }

    public boolean isMenLacrosse() {
        return TextUtils.equals(attributes.sport, "MLax");
    }

    public boolean isWomenLacrosse() {
        return TextUtils.equals(attributes.sport, "WLax");
    }

    public String getSoccerGoals() {
        return isDataValid() && isSoccer() ? getString(attributes.goals) : null;
    }

    public String getSoccerAssists() {
        return isDataValid() && isSoccer() ? getString(attributes.assists) : null;
    }

    public String getSoccerShots() {
        return isDataValid() && isSoccer() ? getString(attributes.shots) : null;
    }

    public String getSoccerSaves() {
        return isDataValid() && isSoccer() ? getString(attributes.saves) : null;
    }

    public boolean isSoccer() {
        return TextUtils.equals(attributes.sport, "Scr");
    }

    //region utils
    private String getString(Integer stat) {
        return stat != null ? String.valueOf(stat) : null;
    }

    /**
     * Doubles keep Java's default text form, so 50.0 comes out as "50.0".
     */
    private String getString(Double stat) {
        return stat != null ? String.valueOf(stat) : null;
    }
    //endregion utils
}
