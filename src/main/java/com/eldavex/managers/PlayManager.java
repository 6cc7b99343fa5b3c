package com.eldavex.managers;

import android.text.TextUtils;
import android.util.SparseArray;

import com.eldavex.R;
import com.eldavex.network.models.CustomTag;
import com.eldavex.network.models.Event;
import com.eldavex.network.models.Formation;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Play;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.Roster;
import com.eldavex.network.models.Tag;
import com.eldavex.network.models.TagVariable;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
import com.eldavex.network.models.VariableValue;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOIListUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.internal.PlayerNameFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lookup maps are keyed by String.valueOf(id) and stay null until the first matching add call.
 * Each add call merges into the existing map, and a later entry with the same id replaces the
 * earlier one.
 */
public class PlayManager {
    private static final float MAX_SCRIMMAGE_YARDS_FOR_ELEVEN_MAN_AMERICAN_FOOTBALL = 100.0f;
    private static final String NULL_POSSESSION_TEAM_NAME = "N/A";
    private static final String PASSING_ZONE_TAG_VARIABLE_TYPE = "PASSING_ZONE";
    private static final String PLAYER_DROPDOWN_TAG_VARIABLE_TYPE = "PLAYER_DROPDOWN";
    private static final String GAP_TAG_VARIABLE_TYPE = "GAP";
    private static final String TEAM_DROPDOWN_TAG_VARIABLE_TYPE = "TEAM_DROPDOWN";
    private static final String FORMATION_TAG_VARIABLE_TYPE = "FORMATION";
    private static final String YARD_TAG_VARIABLE_TYPE = "YARD";
    private static final String PLAYER_KEY = "Player";
    private static final String TEAM_KEY = "Team";
    private static final int VALID_PLAY_EVENT_MINIMUM = 1;
    /**
     * Matches placeholders such as __3__. Group 1 is a 1-based index into the tag's tagVariables,
     * so __3__ reads tagVariables.get(2).
     */
    private static final String TAG_REGEX = "__(\\d+)__";
    private PlayerNameFormatter playerNameFormatter;
    private Map<String, Play> plays;
    private Map<String, Tag> tags;
    private SparseArray<CustomTag> customTags;
    private Map<String, Player> players;
    private Map<String, Team> teams;
    private LinkedHashMap<String, Game> games;
    
    /**
     * Written on every createScript call that gets past the missing-value check, and may hold null
     * or an empty string.
     */
    public String lastReplacementString;

    public PlayManager() {
    }

    /**
     * Creates a play manager that looks tags up in the given map.
     *
     * @param tags the tags, keyed by tag ID
     */
    public PlayManager(Map<String, Tag> tags) {
        // The map is stored as given, so addTags later writes into this same map.
        this.tags = tags;
    }

    /**
     * Creates a new set of plays whose summary scripts and possession team names have been
     * processed.
     *
     * @param oldPlays the List of plays to process
     * @return the new set of valid plays, whose summary scripts have been processed
     */
    @SuppressWarnings("ConstantConditions")
    public List<Play> getProcessedPlays(List<Play> oldPlays) {
    	
        // The returned list holds the same Play objects, which are updated in place; the input
        // list itself is not changed.
        List<Play> newPlays = new ArrayList<Play>();

        for (Play play : oldPlays) {
            if (play == null) {
                continue;
            }

            boolean hasTagData = play.clip != null;
            // A play needs at least two events, because the check is strictly greater than 1. A
            // play with exactly one event is dropped.
            boolean hasMinimumNumberOfEvents = play.events.size() > VALID_PLAY_EVENT_MINIMUM;
            boolean isValidPlay = hasTagData && hasMinimumNumberOfEvents;

            if (!isValidPlay) {
                continue;
            }

            Tag chosenTag = null;
            Event chosenEvent = null;
            
            // A value of 0 means nothing has been chosen yet. Null, zero and negative priorities
            // are ignored, and the lowest positive one wins. With priorities 3, 1, 1 the second
            // event is chosen, because the strict comparison keeps the earlier of two ties.
            Integer minimumPriority = 0;

            String possessionTeamName = null;
            for (Event event : play.events) {
                Tag tag = getTag(String.valueOf(event.tagId));

                // Iterate over the events to find the minimum non-null summaryPriority
                if (tag == null) {
                    continue;
                }

                boolean summaryPriorityValid = (tag.summaryPriority != null && tag.summaryPriority > 0);
                boolean priorityIsHigher = summaryPriorityValid
                        && (minimumPriority == 0 || minimumPriority > tag.summaryPriority);

                if (summaryPriorityValid && priorityIsHigher) {
                    minimumPriority = tag.summaryPriority;
                    chosenEvent = event;
                    chosenTag = tag;
                }

                // An empty string returned here is not null, so it also stops later events from
                // being asked. It then becomes N/A below.
                if (possessionTeamName == null) {
                    // set the team name from the first event that yields one
                    // note: this may still return null
                    possessionTeamName = getPossessionTeamName(play, event, tag);
                }
            }

            // A play with no chosen tag, or with an empty script, keeps whatever summaryScript it
            // already had.
            String summaryScript = "";
            if (chosenTag != null) {
                summaryScript = chosenTag.summaryScript;
            }

            if (!TextUtils.isEmpty(summaryScript)) {
                play.summaryScript = getFormattedScriptForScript(summaryScript, chosenEvent);
            }

            if (TextUtils.isEmpty(possessionTeamName)) {
                // fall back to a placeholder name when no possessing team was found
                possessionTeamName = NULL_POSSESSION_TEAM_NAME;
            }

            // After this line possessionTeamName is never empty; it is at least N/A.
            play.possessionTeamName = possessionTeamName;

            // after we process the play, add it to the new list
            newPlays.add(play);
        }

        return newPlays;
    }

    /**
     * Finds the name of the possessing team from the team or player dropdown variables of an
     * event.
     *
     * @param play   the play to iterate over
     * @param event  the event to iterate over
     * @param curTag the tag for the play
     * @return the possessing team name
     */
    @SuppressWarnings("ConstantConditions")
    private String getPossessionTeamName(Play play, Event event, Tag curTag) {
        String possessionTeamName = null;

        // Variables are checked in tag order, and the first team or player variable that yields a
        // non-null name decides the result.
        for (TagVariable tagVar : curTag.tagVariables) {
            String tagType = tagVar.type;

            boolean isTeamOrPlayerParamater = tagType.equals(TEAM_DROPDOWN_TAG_VARIABLE_TYPE) ||
                    tagType.equals(PLAYER_DROPDOWN_TAG_VARIABLE_TYPE) ||
                    tagType.equals("TEAMPLAYER_DROPDOWN");

            if (isTeamOrPlayerParamater) {
                boolean eventHasVarvals = (event.variableValues != null);
                if (!eventHasVarvals) {
                    // Event has no variable values, skip this variable
                    continue;
                }

                // GRAB EVENT TO LOOK AT TEAM_DROPDOWN or PLAYER_DROPDOWN variables.
                VariableValue varval = event.variableValues.get(String.valueOf(tagVar.id));

                if (varval != null) {

                    String playerOrTeamKey = varval.type;

                    String playerOrTeamId = null;
                    Object value = varval.value;

                    // A null value ends the whole search at once with an empty string, even if
                    // later variables could have matched.
                    if (value == null) {
                        // varval value is empty so return blank (failure)
                        return "";
                    } else if (value instanceof String) {
                        playerOrTeamId = (String) value;
                    } else if (value instanceof Double) {
                        Double castedValue = (Double) value;
                        // Numeric ids arrive as Double and are truncated to form the id string, so
                        // 42.0 becomes "42". Other value types give an empty id, which matches no
                        // team or player.
                        playerOrTeamId = String.valueOf(castedValue.intValue());
                    } else {
                        playerOrTeamId = "";
                    }

                    if (TEAM_KEY.equals(playerOrTeamKey)) {
                        Team team = getTeam(playerOrTeamId);
                        if (team != null) {
                            possessionTeamName = team.name;
                        }
                    } else if (PLAYER_KEY.equals(playerOrTeamKey)) {
                        // A play whose game was never added (its request failed) has no rosters
                        // to search.
                        Game game = getGame(String.valueOf(play.gameId));
                        if (game == null) {
                            continue;
                        }

                        // The team's own roster is searched before the opponent roster.
                        possessionTeamName = getTeamName(playerOrTeamId, game.getTeamRoster());
                        if (TextUtils.isEmpty(possessionTeamName)) {
                            possessionTeamName = getTeamName(playerOrTeamId, game.getOpponentTeamRoster());
                        }
                    }
                }
            }

            // if we've found the possessing team name, then exit the loop
            if (possessionTeamName != null) {
                // An empty string from a roster miss also ends the loop, since only null lets it
                // continue.
                break;
            }
        }

        return possessionTeamName;
    }

    /**
     * Get the script of an event formatted by players and variable data. This script will replace
     * the designated tags in the summary script (like `__1__`) with the variable information
     *
     * @param event the event to get the script from
     * @param inputScript the script to format
     * @return a formatted summary script
     */
    private String getFormattedScriptForScript(String inputScript, Event event) {
        // Event information is retrieved from plays and tags
        if (TextUtils.isEmpty(inputScript)) {
            return "";
        }

        // After each replacement the matcher is rebuilt on the new script, so the search starts
        // again from the beginning. If the event has no variable values, the matcher is not
        // rebuilt and that placeholder is left as it is.
        Pattern tagPattern = Pattern.compile(TAG_REGEX);
        Matcher matcher = tagPattern.matcher(inputScript);
        String script = inputScript;

        // Replacing the placeholders with the variable values
        while (matcher.find()) {
            // The game comes from the play registered under this event's playId, and is null if
            // that play was never added.
            Game game = getGameForPlayId(String.valueOf(event.playId));
            String group = matcher.group(1);
            int tagNumber = Integer.parseInt(group);
            Tag tag = getTag(String.valueOf(event.tagId));
            // tagNumber is 1-based, so __1__ maps to the tag's first variable.
            TagVariable vrbl = tag.tagVariables.get(tagNumber - 1);
            String keyId = String.valueOf(vrbl.id);
            String varType = vrbl.type;

            boolean hasVarVals = (event.variableValues != null);
            if (hasVarVals) {
                VariableValue varVal = event.variableValues.get(keyId);
                // If createScript returns an empty string, the whole script becomes empty and the
                // loop stops.
                script = createScript(varVal, vrbl, game, matcher, varType);
                // After replacing a tag, make new matcher to find a new tag
                matcher = tagPattern.matcher(script);
            }
        }

        // change positions of setters when the team uses the US volleyball rotation
        boolean isVBRotationUS = KOIGeneralConstants.isVBRotationUS(User.getCurrentUser().currentRole.team.volleyball_rotation);
        // Swaps setter positions 6 and 2, and 5 and 3, while 1 and 4 are left alone. The else-if
        // chain swaps only one phrase per block. With separate ifs, a 6 turned into 2 would then
        // be turned back into 6.
        if (isVBRotationUS){
	        if (script.contains("Rotation (setter position) is 6,")){
	        	script = script.replace("Rotation (setter position) is 6,", "Rotation (setter position) is 2,");
	        } else if (script.contains("Rotation (setter position) is 5,")) {
	        	script = script.replace("Rotation (setter position) is 5,", "Rotation (setter position) is 3,");
	        } else if (script.contains("Rotation (setter position) is 3,")) {
	        	script = script.replace("Rotation (setter position) is 3,", "Rotation (setter position) is 5,");
	        } else if (script.contains("Rotation (setter position) is 2,")) {
	        	script = script.replace("Rotation (setter position) is 2,", "Rotation (setter position) is 6,");
	        }

	        if (script.contains("Opp Rotation (setter position) is 6")){
	        	script = script.replace("Opp Rotation (setter position) is 6", "Opp Rotation (setter position) is 2");
	        } else if (script.contains("Opp Rotation (setter position) is 5")) {
	        	script = script.replace("Opp Rotation (setter position) is 5", "Opp Rotation (setter position) is 3");
	        } else if (script.contains("Opp Rotation (setter position) is 3")) {
	        	script = script.replace("Opp Rotation (setter position) is 3", "Opp Rotation (setter position) is 5");
	        } else if (script.contains("Opp Rotation (setter position) is 2")) {
	        	script = script.replace("Opp Rotation (setter position) is 2", "Opp Rotation (setter position) is 6");
	        }
        }
        // end changing positions of setters

        return script;
    }

    /**
     * Get the new script and replace the old with it.
     *
     * @param varVal    the variable value to base the new script off of
     * @param vrbl      the Tag Variable used to determine what type of replacement to perform
     * @param game      the game to reference rosters from
     * @param matcher   the matcher to reference placeholders from
     * @param varType   the type of tag variable
     * @return the newly formatted script
     */
    private String createScript(VariableValue varVal, TagVariable vrbl, Game game, Matcher matcher,
            String varType) {
        String replacementString = null;

        // A variable with no value replaces only the first placeholder, using the localized None
        // string.
        if (varVal == null) {
            return matcher.replaceFirst(KOIResourceUtils.getString(R.string.none));
        }

        String type = varVal.type;
        Object value = varVal.value;
        String key = "";

        // A null value becomes an empty key. Double values are truncated, and any other type also
        // leaves the key empty.
        value = value == null ? "" : value;

        if (value instanceof String) {
            key = (String) value;
        } else if (value instanceof Double) {
            Double castedValue = (Double) value;
            key = String.valueOf(castedValue.intValue());
        }

        // The tag variable's own type is checked first. The value's type is consulted only for
        // variable types not handled here.
        if (FORMATION_TAG_VARIABLE_TYPE.equals(varType)) {
            List<Formation> formations = vrbl.formations;
            SparseArray<Formation> formationsAsSparseArray = new SparseArray<Formation>();

            for (Formation formation : formations) {
                formationsAsSparseArray.put(formation.id, formation);
            }

            // If not setting to NONE with no selection, get formation name
            if (!TextUtils.isEmpty(key)) {
                // The key must parse as an int and must match one of this variable's formation
                // ids.
                Formation formation = formationsAsSparseArray.get(Integer.parseInt(key));
                replacementString = formation.name;
            }

        } else if (PASSING_ZONE_TAG_VARIABLE_TYPE.equals(varType)) {
            replacementString = KOIGeneralConstants.PassingZone.getName(key);
        } else if (GAP_TAG_VARIABLE_TYPE.equals(varType)) {
            // Also from KOIGeneralConstants - not xml stored
            replacementString = KOIGeneralConstants.Gap.getName(key);
        } else if (TEAM_DROPDOWN_TAG_VARIABLE_TYPE.equals(varType)) {
            Team team = getTeam(key);
            if (team != null) {
                replacementString = team.name;
            }
        } else if (YARD_TAG_VARIABLE_TYPE.equals(varType)) {
            //<editor-fold desc="handle the yard script for eleven-man football">

            // initialize the scrimmageYards and flag to check league type
            int scrimmageYards = 0;
            boolean leagueRequires11MenCalculations = false;

            // find the scrimmageYards if the ID points to an INT value
            try {
                // A non-numeric or empty key gives 0, which also turns off the eleven-man
                // conversion below.
                scrimmageYards = Integer.parseInt(key);
            } catch (Exception e) {
                scrimmageYards = 0;
            }

            // determine if the current league plays eleven-man American football
            boolean scrimmageAttributeExists = (scrimmageYards != 0);
            // The game may be null here if the event's play was never added.
            boolean gameExists = (game != null && game.team != null);
            if (scrimmageAttributeExists && gameExists) {
                String leagueId = String.valueOf(game.team.leagueId);
                Set<String> elevenManAmericanFootballLeagues = KOIGeneralConstants.getElevenManAmericanFootballLeagues();
                leagueRequires11MenCalculations = elevenManAmericanFootballLeagues.contains(leagueId);
            }

            // apply the transformation to the yards value
            // for example, if the yards value is 92, then it should be modified to 8 yards
            if (leagueRequires11MenCalculations) {
                // The yards are clamped to 100, and values above 50 are mirrored. So 92 becomes 8,
                // 50 stays 50, 30 stays 30, and 130 becomes 0.
                float value1 = Math.min(MAX_SCRIMMAGE_YARDS_FOR_ELEVEN_MAN_AMERICAN_FOOTBALL, scrimmageYards);
                float value2 = value1 > 50 ? MAX_SCRIMMAGE_YARDS_FOR_ELEVEN_MAN_AMERICAN_FOOTBALL - value1 : value1;

                // A default-locale DecimalFormat prints whole numbers without a decimal point, so
                // 8.0 formats as "8".
                DecimalFormat df = new DecimalFormat();
                df.setDecimalSeparatorAlwaysShown(false);
                replacementString = String.valueOf(df.format(value2));
            } else {
                // The key is passed through unchanged, whether or not it is numeric.
                replacementString = key;
            }
        //</editor-fold>

        } else if (TextUtils.isEmpty(type)) {
            // If we got here then the type is an int or string
            replacementString = String.valueOf(key);
        } else if (PLAYER_KEY.equals(type)) {
            // If there's nothing in the key don't bother replacing the matcher.

            if (!TextUtils.isEmpty(key)) {
                if (getPlayer(key) != null) {
                    Player player = getPlayer(key);
                    replacementString = PlayerNameFormatter.getInstance().getNameWithJerseyNumber(player, game);
                } else {
                    replacementString = "TEMP";
                }
            }
        } else {
            // otherwise treat the value as a team ID
            Team teamVal = getTeam(key);
            if (teamVal != null) {
                replacementString = getTeam(key).name;
            }
        }

        // Only optional player-dropdown variables fall back to None. Every other empty result
        // reaches the final return as an empty string.
        if (TextUtils.isEmpty(replacementString)) {
            boolean varIsOptional = !vrbl.isRequired;
            boolean tagVarIsPlayerDropdown = TextUtils.equals(varType, PLAYER_DROPDOWN_TAG_VARIABLE_TYPE);
            boolean updateTagWithNone = varIsOptional && tagVarIsPlayerDropdown;

            if (updateTagWithNone) {
                return matcher.replaceFirst(KOIResourceUtils.getString(R.string.none));
            }
        }

        this.lastReplacementString = replacementString;

        // An empty string returned here replaces the entire script, not just the placeholder.
        return (matcher != null && !TextUtils.isEmpty(replacementString))
                ? matcher.replaceFirst(Matcher.quoteReplacement(replacementString))
                : "";
    }

    /**
     * Gets the team name for possess players
     *
     * @param playerId the ID of the player to look up in the roster
     * @param roster the Roster to look through
     *
     * @return the Team name, or a blank string if the player isn't on the roster
     */
    private String getTeamName(String playerId, Roster roster) {
        // Players are matched by the string form of their id. A roster whose players list is null
        // always yields an empty string.
        boolean isTeamFound = false;
        if (roster.players != null) {
            for (Player p : roster.players) {
                String curid = String.valueOf(p.id);
                if (curid.equals(playerId)) {
                    isTeamFound = true;
                    break;
                }
            }
        }

        // When the player is found, the roster's teamId must be registered through addTeam,
        // because the team is used without a null check.
        return isTeamFound ? getTeam(String.valueOf(roster.teamId)).name : "";
    }
    
    public String getSummaryScript(Event event){
    	Tag tag = getTag(String.valueOf(event.tagId));
    	// Returns an empty string for an unknown tag, and also for a tag whose summaryScript is
    	// empty.
    	return (tag != null) ? getFormattedScriptForScript(getTag(String.valueOf(event.tagId)).summaryScript, event) : "";
    }

    public String getUserScript(Event event){
    	Tag tag = getTag(String.valueOf(event.tagId));
    	// Returns an empty string for an unknown tag, and also for a tag whose userScript is
    	// empty.
    	return (tag != null) ? getFormattedScriptForScript(tag.userScript, event) : "";
    }
    
    /**
     * Add games to games linked hash map
     *
     * @param games the games to be added
     */
    public void addGame(List<Game> games) {
        // A null list is ignored. Insertion order is kept, and re-adding an id replaces the game
        // but keeps its original position.
        if (games != null) {
            if (this.games == null) {
                this.games = new LinkedHashMap<String, Game>();
            }
    
            for (Game g : games) {
                this.games.put(String.valueOf(g.id), g);
            }
        }
    }
    
    /**
     * Get game if there is only one
     */
    public Game getGame() {
        // Returns null whenever the number of games is anything other than exactly one, including
        // when several games were added.
        return (games != null && games.size() == 1) ? new ArrayList<Game>(games.values()).get(0) : null;
    }
    
    /**
     * Get game by Id
     *
     * @param gameId Id for game being retrieved
     * @return the game, or null
     */
    public Game getGame(String gameId) {
        return games != null ? games.get(gameId) : null;
    }
    
    /**
     * Get game from a certain play
     *
     * @param playId the play whose game we should get
     * @return the game, or null
     */
    public Game getGameForPlayId(String playId) {
    		Play play = getPlay(playId);
        return (play != null) ? getGame(String.valueOf(play.gameId)) : null;
    }
    
    /**
     * Accepts a list of tags and adds them to the map instance member
     *
     * @param tags the tags to be added
     */
    public void addTags(List<Tag> tags) {
        if (tags != null) {
            if (this.tags == null) {
                this.tags = new HashMap<String, Tag>();
            }
    
            for (Tag t : tags) {
                this.tags.put(String.valueOf(t.id), t);
            }
        }
    }
    
    /**
     * Gets a tag with the given ID
     *
     * @param tagId ID for the tag to retrieve
     * @return the tag, or null if specified tag is not available
     */
    public Tag getTag(String tagId) {
        // Once a map exists, whether from the constructor or from addTags, the Tag.getTag fallback
        // is no longer used, even for ids that are missing from the map.
        return this.tags != null ? this.tags.get(tagId) : Tag.getTag(tagId);
    }
    
    /**
     * Adds custom tags to the sparse array instance member
     *
     * @param customTags the list of tags to be added
     */
    public void addCustomTags(List<CustomTag> customTags) {
        if (customTags != null) {
            if (this.customTags == null) {
            	this.customTags = new SparseArray<CustomTag>();
            }
    
            for (CustomTag ct : customTags) {
            	this.customTags.put(ct.id, ct);
            }
        }
    }
    
    /**
     * Gets the active, named custom tags sorted by name
     *
     * @return the custom tags, or null if none were added
     */
    public List<CustomTag> getCustomTags() {
        // Returns null if addCustomTags was never called. An empty list is still possible when no
        // tag survives the filter.
        List<CustomTag> result = null;
        if (customTags != null) {
            result = KOIListUtils.asList(customTags);
    
            // Sorting runs before the filter, so a null name is compared as an empty string at
            // this point.
            Collections.sort(result, new Comparator<CustomTag>() {
                public int compare(CustomTag arg1, CustomTag arg2) {
                    String name1 = arg1.name != null ? arg1.name : "";
                    String name2 = arg2.name != null ? arg2.name : "";
                    return name1.compareToIgnoreCase(name2);
                }
            });
    
            // Matches are collected first and removed afterwards, because removing during the
            // for-each would throw ConcurrentModificationException.
            List<CustomTag> customTagsToRemove = new ArrayList<CustomTag>();
            for (CustomTag t : result) {
                if (!t.isActive || TextUtils.isEmpty(t.name)) {
                    customTagsToRemove.add(t);
                }
            }
    
            result.removeAll(customTagsToRemove);
        }
    
        return result;
    }
    
    /**
     * Get a Custom Tag given it's Id
     *
     * @param customTagId the ID of the custom tag
     * @return the custom tag, or null
     */
    public CustomTag getCustomTag(Integer customTagId) {
        return customTags != null ? customTags.get(customTagId) : null;
    }  
    
    /**
     * Add players to a map instance member
     *
     * @param players the list of players to be added
     */
    public void addPlayers(List<Player> players) {
        if (players != null) {
            if (this.players == null) {
                this.players = new HashMap<String, Player>();
            }
    
            for (Player p : players) {
                this.players.put(String.valueOf(p.id), p);
            }
        }
    }
    
    /**
     * Get a Player given it's Id
     *
     * @param playerId the ID of the player
     * @return the player, or null
     */
    public Player getPlayer(String playerId) {
        return players != null ? players.get(playerId) : null;
    }
    
    /**
     * Add teams to a map instance member
     *
     * @param teams the list of teams to be added
     */
    public void addTeam(List<Team> teams) {
        if (teams != null) {
            if (this.teams == null) {
                this.teams = new HashMap<String, Team>();
            }
    
            for (Team t : teams) {
                this.teams.put(String.valueOf(t.id), t);
            }
        }
    }
    
    /**
     * Get a {@link Team} given it's ID
     *
     * @param teamId the ID of team to get
     * @return a team, or null
     */
    public Team getTeam(String teamId) {
        return teams != null ? teams.get(teamId) : null;
    }

    /**
     * Adds a set of plays to the map instance member
     *
     * @param plays the set of plays to be added
     */
    public void addPlays(List<Play> plays) {
        if (plays != null) {
        	if (this.plays == null) {
        		this.plays = new HashMap<String, Play>();
        	}
	        
	        for (Play e : plays) {
	        	this.plays.put(String.valueOf(e.id), e);
	        }
        }
    }
    
    /**
    * Gets a Play by ID, or null if no plays were added
    */
   public Play getPlay(String playId) {
       return (plays != null) ? plays.get(playId) : null;
   }        
}
