/*
 * League record with its season and period settings. It picks the arena background image asset for
 * an arena type number and stores a league-id map as JSON in preferences. For high-school
 * basketball, getArenaImageSource calls isV1Game and swaps in the v1 image when the game was
 * submitted before INDEXING_V1_DATE. saveLeaguesMap and loadLeaguesMap share one preference key,
 * so loading returns whatever was saved last.
 */
package com.eldavex.network.models;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldavex.utils.KOIPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class League
{

    /**
     * Submission times before this cutoff count as v1 games.
     */
    private static final String INDEXING_V1_DATE = "2015-09-01T00:00:00+00:00";

    public enum ArenaType
    {
        /**
         * The ordinals are used as arena type numbers, so declaration order matters: ordinal 1 is
         * high-school basketball and ordinal 11 is soccer.
         */
        KOIArenaTypeNone                        (""),
        KOIArenaTypeBasketballHighSchool        ("basketball_highschool.jpg"),
        KOIArenaTypeBasketballNCAA              ("basketball_ncaa.jpg"),
        KOIArenaTypeBasketballNBA               ("basketball_nba.jpg"),
        KOIArenaTypeBasketballFIBA              ("basketball_fiba.jpg"),
        KOIArenaTypeLacrosseMensOutdoor         ("lacrosse_mens_outdoor.jpg"),
        KOIArenaTypeLacrosseWomensOutdoor       ("lacrosse_womens_outdoor.jpg"),
        KOIArenaTypeFootball                    ("football.jpg"),
        KOIArenaTypeVolleyball                  ("volleyball.jpg"),
        KOIArenaTypeIceHockey                   ("icehockey.jpg"),
        KOIArenaTypeBasketballV1                ("basketball_v1.jpg"),
        KOIArenaTypeSoccer                      ("soccer.jpg"),
        KOIArenaTypeTotalCount                  ("total_count.jpg"),
        KOIArenaTypeBasketballHighSchoolV1      ("basketball_highschool_v1.jpg"); // Note: the v1 imageSrc is never sent through this outside of this class

        ArenaType(String imageSrc)
        {
            this.imageSrc = imageSrc;
        }
        public final String imageSrc;
    }

    /*
        Scalars
     */
    public Integer      id;
    public String       name;
    public Integer      arenaId;
    public String       periodLabel;
    public Integer      numberOfPeriods;
    public String       periodAbbreviationLabel;
    public Integer      seasonEndMonth;
    public Integer      seasonEndDay;
    public Integer      positionSetId;
    public Integer      filterSetId;
    public Integer      sportId;
    public String       updatedAt;
    public String       createdAt;
    public String       gender;
    public Integer      tagSetId;
    public Integer      seasonStartMonth;
    public Integer      seasonStartDay;

    /*
        Relations
     */
    public List<Season> seasons;


    /*
        Class Methods
     */
    public static ImageSource getArenaImageSource(int arenaTypeNum, Game game)
    {
        ImageSource imageSrc = null;
        // Only 1 to 11 give an image, so None, TotalCount and the v1 entry are never chosen
        // directly, and anything else returns null.
        if(arenaTypeNum > 0 && arenaTypeNum < 12)
        {
            ArenaType arenaType = ArenaType.values()[arenaTypeNum];
            // isV1Game is called only for ordinal 1, so for other types the game can be null.
            if(arenaTypeNum == ArenaType.KOIArenaTypeBasketballHighSchool.ordinal() && isV1Game(game))
            {
                arenaType = ArenaType.KOIArenaTypeBasketballHighSchoolV1;
            }
            // The file name is loaded as an app asset.
            imageSrc = ImageSource.asset(arenaType.imageSrc);
        }
        return imageSrc;
    }

    private static boolean isV1Game(Game game)
    {
        // This pattern parses both submittedAt and the cutoff constant.
        SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        boolean          isBefore   = false;

        try
        {
            // A null game, a null submittedAt or any parse failure lands in the empty catch, so
            // the game counts as not v1.
            Date dateSubmitted = formatter.parse(game.submittedAt);
            Date v1Date        = formatter.parse(INDEXING_V1_DATE);
            isBefore           = dateSubmitted.before(v1Date);
        }
        catch (Exception e){}

        return isBefore;
    }

    public static void saveLeaguesMap(Map<Integer, Integer> leagueHashMap)
    {
        Gson    gson            = new Gson();
        // Serialises the map to JSON and saves it under the same key that loadLeaguesMap reads.
        String  hashMapString   = gson.toJson(leagueHashMap);
        KOIPreference.put("leagues_hash_map_token", hashMapString);
    }

    public static HashMap<Integer, Integer> loadLeaguesMap()
    {
        HashMap<Integer, Integer> leagueHashMap = null;
        String leagueHashMapString = KOIPreference.getString("leagues_hash_map_token");
        // Returns null when nothing has been saved.
        if(leagueHashMapString != null)
        {
            // The TypeToken keeps Gson from rebuilding the map with keys and values of other
            // types, so it comes back as Integer to Integer.
            java.lang.reflect.Type type = new TypeToken<HashMap<Integer, Integer>>(){}.getType();
            Gson gson = new Gson();
            leagueHashMap = gson.fromJson(leagueHashMapString, type);
        }

        return leagueHashMap;
    }

}
