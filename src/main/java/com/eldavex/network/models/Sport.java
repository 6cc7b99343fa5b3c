package com.eldavex.network.models;

import android.widget.ImageView;

import com.eldavex.R;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Sport {

    /**
     * The ids for which isBreakdownSport returns true. Order does not matter because the whole
     * array is scanned.
     */
    public static int[] BREAKDOWN_SUPPORTED_SPORT_IDS = {KOIGeneralConstants.FOOTBALL_SPORT_ID,
            KOIGeneralConstants.VOLLEYBALL_SPORT_ID, KOIGeneralConstants.BASKETBALL_SPORT_ID,
            KOIGeneralConstants.LACROSSE_SPORT_ID};

    public Integer id;
    public String name;

    // ---------------------------------------------------------------------------------------------
    // getters

    // MARK: - Description

    public String toString() {
        String str = "";
        str += "id: " + this.id + "\n";
        str += "name: " + this.name + "\n";
        return str;
    }

    /**
     * Initializes the sport image view with its respective sport image.
     * @param sportImage the sport image view to be initialized.
     * @param sportId the id of the sport image.
     */
    public static void setSportLogo(ImageView sportImage, Integer sportId) {
        // A null or unmapped sportId sets the person_image_empty placeholder.
        int imageId = getSportLogoResource(sportId);
        sportImage.setImageResource(imageId);
    }

    /**
     * Gets the resource image for a specific sport.
     * @param sportId the resource image identifier.
     * @return the integer identifier for the sport resource.
     */
    public static int getSportLogoResource(Integer sportId) {

        // A null id or an id outside 1 to 10 yields person_image_empty.
        int resourceImage = R.drawable.person_image_empty;

        if (sportId == null) {
            return resourceImage;
        }

        switch (sportId) {
            case KOIGeneralConstants.FOOTBALL_SPORT_ID:
                resourceImage = R.drawable.football_icon;
                break;
            case KOIGeneralConstants.BASEBALL_SPORT_ID:
                resourceImage = R.drawable.baseball_icon;
                break;
            case KOIGeneralConstants.BASKETBALL_SPORT_ID:
                resourceImage = R.drawable.basketball_icon;
                break;
            case KOIGeneralConstants.FIELD_HOCKEY_SPORT_ID:
                resourceImage = R.drawable.field_hockey_icon;
                break;
            case KOIGeneralConstants.ICE_HOCKEY_SPORT_ID:
                resourceImage = R.drawable.ice_hockey_icon;
                break;
            case KOIGeneralConstants.LACROSSE_SPORT_ID:
                resourceImage = R.drawable.lax_icon;
                break;
            case KOIGeneralConstants.SOCCER_SPORT_ID:
                resourceImage = R.drawable.soccer_icon;
                break;
            case KOIGeneralConstants.TENNIS_SPORT_ID:
                resourceImage = R.drawable.tennis_icon;
                break;
            case KOIGeneralConstants.VOLLEYBALL_SPORT_ID:
                resourceImage = R.drawable.volleyball_icon;
                break;
            case KOIGeneralConstants.WRESTLING_SPORT_ID:
                resourceImage = R.drawable.wrestling_icon;
                break;
            default:
                resourceImage = R.drawable.person_image_empty;
                break;
        }

        return resourceImage;
    }

    /**
     * Gets the resource image for a specific sport.
     *
     * @param sportId the resource image identifier.
     * @return the integer identifier for the sport resource.
     */
    public static int getSportBackgroundResource(Integer sportId) {

        // The fallback is a color resource, not a drawable, so callers can get either kind of
        // resource id. Null and unmapped ids keep the color.
        int resourceImage = R.color.navdrawer_userprofile_background;

        if (sportId == null) {
            return resourceImage;
        }

        switch (sportId) {
            case KOIGeneralConstants.FOOTBALL_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_football;
                break;
            case KOIGeneralConstants.BASEBALL_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_baseball;
                break;
            case KOIGeneralConstants.BASKETBALL_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_basketball;
                break;
            case KOIGeneralConstants.FIELD_HOCKEY_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_field_hockey;
                break;
            case KOIGeneralConstants.ICE_HOCKEY_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_ice_hockey;
                break;
            case KOIGeneralConstants.LACROSSE_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_lacrosse;
                break;
            case KOIGeneralConstants.SOCCER_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_soccer;
                break;
            case KOIGeneralConstants.TENNIS_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_tennis;
                break;
            case KOIGeneralConstants.VOLLEYBALL_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_volleyball;
                break;
            case KOIGeneralConstants.WRESTLING_SPORT_ID:
                resourceImage = R.drawable.nav_drawer_wrestling;
                break;
            default:
                break;
        }

        return resourceImage;
    }


    /**
     * Gets the name for the sport with a given id.
     * @param sportId the id for the sport that the name is desired from.
     * @return the name for the given sport (eg. soccer, football, ...) or unknown if there is no sport with the given id.
     */
    public static String getSportName(Integer sportId) {

        // Null and unmapped ids both yield the unknown_sport string.
        String sportName = KOIResourceUtils.getString(R.string.unknown_sport);

        if (sportId == null) {
            return sportName;
        }

        switch(sportId) {

            case KOIGeneralConstants.FOOTBALL_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.football);
                break;
            case KOIGeneralConstants.BASEBALL_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.baseball);
                break;
            case KOIGeneralConstants.BASKETBALL_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.basketball);
                break;
            case KOIGeneralConstants.FIELD_HOCKEY_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.field_hockey);
                break;
            case KOIGeneralConstants.ICE_HOCKEY_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.ice_hockey);
                break;
            case KOIGeneralConstants.LACROSSE_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.lacrosse);
                break;
            case KOIGeneralConstants.SOCCER_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.soccer);
                break;
            case KOIGeneralConstants.TENNIS_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.tennis);
                break;
            case KOIGeneralConstants.VOLLEYBALL_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.volleyball);
                break;
            case KOIGeneralConstants.WRESTLING_SPORT_ID:
                sportName = KOIResourceUtils.getString(R.string.wrestling);
                break;
            default:
                sportName = KOIResourceUtils.getString(R.string.unknown_sport);
                break;

        }

        return sportName;
    }

    /**
     * This method is used to get the appropriate placeholder image to be used under video containers for the loading
     * process given the sport id.
     * @return the sport placeholder integer identifier.
     */
    public static int getSportPlaceholder(Integer sportId) {

        // Only ids 1, 2, 3, 4 and 5 have their own stock image. Every other id, including null,
        // gets default_stock.
        int resourceImage = R.drawable.default_stock;

        if (sportId == null) {
            return resourceImage;
        }

        switch(sportId) {
            case KOIGeneralConstants.FOOTBALL_SPORT_ID:
                resourceImage = R.drawable.football_stock;
                break;
            case KOIGeneralConstants.BASEBALL_SPORT_ID:
                resourceImage = R.drawable.default_stock;
                break;
            case KOIGeneralConstants.BASKETBALL_SPORT_ID:
                resourceImage = R.drawable.basketball_stock;
                break;
            case KOIGeneralConstants.FIELD_HOCKEY_SPORT_ID:
                resourceImage = R.drawable.default_stock;
                break;
            case KOIGeneralConstants.ICE_HOCKEY_SPORT_ID:
                resourceImage = R.drawable.default_stock;
                break;
            case KOIGeneralConstants.LACROSSE_SPORT_ID:
                resourceImage = R.drawable.lacrosse_stock;
                break;
            case KOIGeneralConstants.SOCCER_SPORT_ID:
                resourceImage = R.drawable.soccer_stock;
                break;
            case KOIGeneralConstants.TENNIS_SPORT_ID:
                resourceImage = R.drawable.default_stock;
                break;
            case KOIGeneralConstants.VOLLEYBALL_SPORT_ID:
                resourceImage = R.drawable.volleyball_stock;
                break;
            case KOIGeneralConstants.WRESTLING_SPORT_ID:
                resourceImage = R.drawable.default_stock;
                break;
            default:
                resourceImage = R.drawable.default_stock;
                break;
        }

        return resourceImage;
    }

    /**
     * Method checking whether a given sport id supports Pro Breakdown.
     * @param sportId a given sport id to check.
     * @return true if the given sport id supports Pro Breakdown and false otherwise.
     */
    public static boolean isBreakdownSport(int sportId) {
        // sportId is a primitive int, so passing a null Integer throws NullPointerException during
        // unboxing.
        for (int breakdownSportId : BREAKDOWN_SUPPORTED_SPORT_IDS) {
            if (breakdownSportId == sportId) {
                return true;
            }
        }
        return false;
    }

    /**
     * helper method to check for current sport id
     *
     * @return boolean
     */
    public static boolean hasCurrentSportId() {

        boolean hasCurrentSportId = false;

        // The short-circuit chain guards each step of currentRole.team.leagueId. It also requires
        // the leagues_hash_map_token preference before the leagues map is loaded.
        if (KOIPreference.contains("leagues_hash_map_token") && User.getCurrentUser() != null && User.getCurrentUser().currentRole != null && User.getCurrentUser().currentRole.team != null && User.getCurrentUser().currentRole.team.leagueId != null) {

            Integer currentLeagueId = User.currentUser.currentRole.team.leagueId;

            Integer sportId = Sport.getLeagueSportId(currentLeagueId);

            // A sport id of -1 or below counts as absent.
            if (sportId != null && sportId > -1) {
                hasCurrentSportId = true;
            }
        }

        return hasCurrentSportId;
    }

    /**
     * This method is to get the current sport id for the current role. The league map is loaded from disk, so it is a
     * potential bottleneck.
     * @return the current sport id for the current active role, or -1 if there is none.
     */
    public static int getCurrentSportId() {

        int sportId = -1;

        // The leagues map is loaded once inside hasCurrentSportId and again here. Returns -1 when
        // there is no usable sport id.
        if (hasCurrentSportId()) {
            Integer sportIdInteger = Sport.getLeagueSportId(User.getCurrentUser().currentRole.team.leagueId);
            if (sportIdInteger != null && sportIdInteger > -1) {
                sportId = sportIdInteger;
            }
        }

        return sportId;
    }

    /**
     * Gets the sport ids for the current user.
     * @return a {@link List} object containing all sport ids for the current user.
     */
    public static List<Integer> getCurrentUserAthleteSportIds() {

        List<Integer> integerList = new ArrayList<>();

        // Leagues without a map entry are skipped, so the list can be shorter than the role count.
        // It holds duplicates when two roles share a sport.
        for (Role roleMatch : User.getAllAthleteRoles()) {
            Integer leagueId = roleMatch.team.leagueId;
            Integer sportId = getLeagueSportId(leagueId);
            if (sportId != null) {
                integerList.add(sportId);
            }
        }

        return integerList;
    }

    /**
     * gets the league sport id value given the possibly null input of league id
     *
     * @param league_id An optional league id value that is tested on being null
     * @return the sport id of the league, or null if the leagues map is unavailable or has no entry for it
     */
    public static Integer getLeagueSportId(Integer league_id) {

        Integer resultId = null;

        // The map is reloaded on every call. HashMap accepts a null key, so a null league_id gives
        // null instead of throwing.
        HashMap<Integer, Integer> league_hash_map = League.loadLeaguesMap();

        if (league_hash_map != null) {
            resultId = league_hash_map.get(league_id);
        }

        return resultId;
    }

}
