/*
 * Game record with its scores, colours, upload details and related teams, video, plays,
 * telestrations, notes and rosters. It formats display strings for team names and scores, and
 * attachTeams fills team and opposingTeam from a list of teams by id. Through Shareable, Ownable
 * and Permissioned it works out who can share the game, who owns it and which permission bits the
 * current user holds. hasPermissionsForOption picks between owner permissions and share-based
 * permissions, then stores the result in PermissionsCache under the game id, so later checks read
 * the cached mask.
 */
package com.eldavex.network.models;

import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.internal.Ownable;
import com.eldavex.utils.internal.Permissioned;
import com.eldavex.utils.internal.PermissionsCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Game extends Shares implements Shareable, Ownable, Permissioned
{
    /*
        Constants
     */
    private static final String GAME_STATUS_RAW_FILM    = KOIResourceUtils.getString(R.string.game_status_raw_film);
    /**
     * Both status labels are looked up once, when the class is first initialised, and
     * KOIGameIndexStatus reuses them.
     */
    private static final String GAME_STATUS_BREAKDOWN   = KOIResourceUtils.getString(R.string.game_status_breakdown);

    /*
        Enums
     */
    public enum KOIGameType
    {
        /**
         * The ordinals 0 to 5 follow the same order as the numbers that getGameTypeName maps to
         * names.
         */
        KOIGameTypeUnknown,
        KOIGameTypeConference,
        KOIGameTypeNonConference,
        KOIGameTypePlayoff,
        KOIGameTypeScouting,
        KOIGameTypeScrimmage
    }

    public enum KOIGameIndexStatus
    {
        /**
         * Every status except KOIGameIndexStatusFinalized shows the raw-film label, and only the
         * finalized status shows the breakdown label.
         */
        KOIGameIndexStatusNotIndex               (GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusSubmittedForIndexing   (GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusIndexing               (GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusReadyForQA             (GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusQAing                  (GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusSetAside               (GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusIndexed                (GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusFinalized              (GAME_STATUS_BREAKDOWN),
        KOIGameIndexStatusReadyForIndex          (GAME_STATUS_RAW_FILM);

        KOIGameIndexStatus(String statusName)
        {
            this.statusName = statusName;
        }
        public final String statusName;
    }

    /*
        Scalars
     */
    public Integer                        id;
    public Integer                        gameType;
    public Integer                        teamId;
    public Integer                        finalScore;
    public String                         primaryJerseyColor;
    public String                         secondaryJerseyColor;
    public Integer                        opposingTeamId;
    public Integer                        indexedScore;
    public Integer                        opposingIndexedScore;
    public Integer                        copiedFromGameId;
    public Integer                        copiedFromTeamId;
    public Integer                        status;
    public String                         createdAt;
    public Boolean                        isHomeGame;
    public String                         datePlayed;
    public String                         opposingPrimaryJerseyColor;
    public String                         opposingSecondaryJerseyColor;
    public Integer                        uploaderTeamId;
    public Integer                        uploaderUserId;
    public Integer                        opposingFinalScore;
    public String                         uploadedAt;
    public String                         submittedAt;
    public Boolean                        isDeleted;
    public Integer                        priority;
    public String                         deadline;

    /*
        Relational
     */
    public Team                              opposingTeam;
    public Team                              team;
    public Video                             video;
    public List<IndexerAssignment>           indexerAssignments;
    public List<Play>                        plays;
    public List<Telestration>                rawTelestrations;
    public List<Telestration>                playTelestrations;
    public FilmExchangeForGame               sportsAssociationConferenceFilmExchange;

    public HashMap<String, List<NoteData>>              notes;
    /**
     * Keyed by the team id as a string, which is the key that getTeamRoster and
     * getOpponentTeamRoster look up.
     */
    public HashMap<String, Roster>                      rosters;

    /**
     * Reads team.name and opposingTeam.name directly, so both relations need to be set first, for
     * example by attachTeams.
     */
    public String toString()
    {
        String id                   = "id: "                + this.id + "\n";
        String teamId               = "teamId: "            +  this.teamId + "\n";
        String teamName             = "teamName: "          +  this.team.name + "\n";
        String opponentId           = "opponentId: "        +  this.opposingTeamId + "\n";
        String opponentName         = "opponentName: "      +  this.opposingTeam.name + "\n";
        String openScore            = "teamScore: "         +  this.finalScore + "\n";
        String oppositionScore      = "opponentScore: "     +  this.opposingFinalScore + "\n";
        String gameType             = "gameType: "          +  this.gameType + "\n";
        String status               = "status: "            +  this.status + "\n";
        String isHome               = "isHomeGame: "        +  this.isHomeGame + "\n";

        return id+teamId+teamName+opponentId+opponentName+openScore+oppositionScore+gameType+status+isHome;
    }

    /*
       Instance Methods
    */
    public String             getVsStringWithScore(boolean showScore)
    {
        // With showScore, team 70 and opponent 65 give "Home 70 vs 65 Away", each team's score
        // sitting next to its own name. Unlike the next two methods, this one needs both team
        // relations to be non-null.
        final String   withScore    = "%s %s vs %s %s";
        final String   withoutScore = "%s vs %s";

        return showScore ? String.format(withScore, team.name, finalScore, opposingFinalScore, opposingTeam.name) :
                           String.format(withoutScore, team.name, opposingTeam.name);
    }

    public String             getTeamNameWithScore(boolean showScore)
    {
        final String    withScore = "%s  %s";
        // Returns an empty string when team is unset, and the formatted string puts two spaces
        // between the name and the score.
        return team == null ? "" : showScore ? String.format(withScore, team.name, finalScore) : team.name;
    }

    public String             getOpponentTeamNameWithScore(boolean showScore)
    {
        final String    withScore = "%s  %s";
        return opposingTeam == null ? "" : showScore ? String.format(withScore, opposingTeam.name, opposingFinalScore) : opposingTeam.name;
    }

    public Roster             getTeamRoster()
    {
        // Needs rosters to be present, and looks the roster up by the game's own team id turned
        // into a string.
        return rosters.get(String.valueOf(teamId));
    }

    public Roster             getOpponentTeamRoster()
    {
        return rosters.get(String.valueOf(opposingTeamId));
    }

    /*
       Class Methods
    */
    public static void attachTeams(List<Team> teams, List<Game> games)
    {
        // If either list is null, nothing happens, and the games keep whatever teams they already
        // had.
        if(teams == null || games == null) { return; }

        HashMap<Integer, Team>  teamsMap = new HashMap<>();
        for(Team team : teams)
        {
            // If two teams share an id, the later one in the list replaces the earlier one in the
            // map.
            teamsMap.put(team.id, team);
        }

        for(Game game : games)
        {
            // Any id that isn't in the map, the opposing team's included, leaves that relation
            // null.
            game.team               = teamsMap.get(game.teamId);
            game.opposingTeam       = teamsMap.get(game.opposingTeamId);
        }
    }

    /*
        Shareable Implementation
     */
    @Override
    public int getShareableId()
    {
        return id;
    }

    @Override
    public String getShareableString()
    {
        // The id is written in base 36 for the share text, so id 1000 becomes "rs".
        return KOIResourceUtils.getString(R.string.share_game_url_text, Integer.toString(id, 36));
    }

    @Override
    public int getShareableAudienceMask(Role role)
    {
        // Any role that is not coaching staff gets the empty mask and cannot share.
        int audiences = Shareable.KOIShareableAudience.KOIShareableAudienceNone.audienceValue;

        if(role.isCoachingStaff())
        {
            // If a coach, they must have the ability to share
            audiences = Shareable.KOIShareableAudience.KOIShareableAudiencePublic.audienceValue | Shareable.KOIShareableAudience.KOIShareableAudienceUsers.audienceValue;
        }

        return audiences;
    }

    @Override
    public Share getShare(Role role)
    {
        if(shares == null) { return null; }
        // Shares are checked in list order, and the first match wins. In each share the user match
        // is tested before the team match, so a team share that comes early beats a user share
        // that comes later.
        for(Share share : shares)
        {
            boolean canEvalUser     = share.sharedWithUserId != null && role.userId != null;
            boolean shareForUser    = canEvalUser && share.sharedWithUserId.equals(role.userId);
            if(shareForUser) return share;

            // Only coaching staff can match a share through their team, so other roles match only
            // through their user id.
            if(!role.isCoachingStaff()){ continue; } // Can only look for the team if you are a coach

            boolean canEvalTeam     = share.sharedWithTeamId != null && role.teamId != null;
            boolean shareForTeam    = canEvalTeam && role.teamId.equals(share.sharedWithTeamId);
            if(shareForTeam) return share;
        }

        return null;
    }

    @Override
    public boolean isSharedWithPublic(boolean isBreakDowns)
    {
        if(this.shares != null)
        {
            for(Share share : shares)
            {
                // Counts only public shares whose breakdown flag matches the argument, so asking
                // for breakdowns is false if the public share leaves them out.
                if(share.getType() == Share.KOIShareType.KOIShareTypePublic && share.isBreakdownShared == isBreakDowns)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /*
        Ownable Implementation
     */
    @Override
    public boolean isOwnedByUser(User user)
    {
        // Check to see if this user instantiated the upload
        boolean uploaderOwnership = uploaderUserId != null && user.id != null ? uploaderUserId.equals(user.id) : false;

        // If either id is null the result is false, so an upload without a recorded user is never
        // owned by a user.
        return uploaderOwnership;
    }

    @Override
    public boolean isOwnedByTeam(Team team)
    {
        // Make sure the team belongs to this owner
        boolean teamOwnership = uploaderTeamId != null && team.id != null ? uploaderTeamId.equals(team.id) :  false;

        return teamOwnership;
    }

    @Override
    public boolean isOwnedByTeams(List<Team> teams)
    {
        // An empty list gives false. The loop stops at the first team that owns the upload.
        for(Team team : teams)
        {
            if(isOwnedByTeam(team)) { return true; }
        }

        return false;
    }

    /*
        Permissioned Implementation
     */
    @Override
    public int getPermissionsCachingKey()
    {
        // The game id is the key that PermissionsCache stores the computed mask under.
        return id;
    }

    @Override
    public boolean hasPermissionsForOption(int permissionOption, User currentUser)
    {
        int userPermissions = 0;

        // First see if we've cached permissions
        if(PermissionsCache.getPermissionCache().hasCachedPermissions(this))
        {
            // Once a mask is cached for this game, it is returned without looking at ownership or
            // shares again.
            userPermissions = PermissionsCache.getPermissionCache().getPermission(this);
        }
        else
        {
            // Ownership takes priority: owners get the owner mask, and everyone else gets the mask
            // built from the share that matches their current role.
            userPermissions = hasOwnedPermissionsForUser(currentUser) ? ownedPermissionsForUser(currentUser) : sharedPermissionsForUser(currentUser);
            PermissionsCache.getPermissionCache().setCache(userPermissions, this);
        }

        // Every bit in permissionOption must be set, so asking for two combined options is true
        // only when the user has both.
        return (userPermissions & permissionOption) == permissionOption;
    }

    private boolean hasOwnedPermissionsForUser(User user)
    {
        // See if we have restrictive access to the assets based off of ownership
        boolean assetOwnership = isOwnedByUser(user);
        // User ownership comes first. A coach then falls back to the current role's team, and an
        // athlete to any of their athlete teams. Other roles can only own the game as its
        // uploader.
        if(!assetOwnership)
        {
            if(user.currentRole.isCoachingStaff())
            {
                // Check for team ownership
                assetOwnership = isOwnedByTeam(user.currentRole.team);
            }
            else if(user.currentRole.isAthlete())
            {
                // Iterate through players teams
                assetOwnership = isOwnedByTeams(user.getTeamsForRoleType(Role.KOIRoleType.KOIRoleTypeAthlete));
            }
        }

        return assetOwnership;
    }

    private int ownedPermissionsForUser(User user)
    {
        // Any owner gets viewing, breakdowns, custom-tag viewing, adding plays to reels and
        // ordering highlights.
        int userPermissions = KOIPermissionOption.KOIPermissionOptionViewing.optionValue | KOIPermissionOption.KOIPermissionOptionViewingBreakdowns.optionValue |
                KOIPermissionOption.KOIPermissionOptionViewingCustomTags.optionValue | KOIPermissionOption.KOIPermissionOptionAddingPlaysToReel.optionValue |
                KOIPermissionOption.KOIPermissionOptionOrderingHighlights.optionValue;

        // Only coaching staff owners also get sharing, custom-tag editing and telestration viewing
        // and editing.
        if(user.currentRole.isCoachingStaff())
        {
            // Owners and team owners have access to share it
            userPermissions |= KOIPermissionOption.KOIPermissionOptionSharing.optionValue | KOIPermissionOption.KOIPermissionOptionEditingCustomTags.optionValue |
                               KOIPermissionOption.KOIPermissionOptionViewingTelestrations.optionValue |
                               KOIPermissionOption.KOIPermissionOptionEditingTelestrations.optionValue;
        }

        return userPermissions;
    }

    private int sharedPermissionsForUser(User user)
    {
        // Viewing is always granted, even when no share matches the user.
        int userPermissions = KOIPermissionOption.KOIPermissionOptionViewing.optionValue;

        // Find the fitting share for the user
        Share share = getShare(user.currentRole);
        // A matching share with breakdowns adds breakdown viewing and adding plays to a reel.
        boolean sharedWithUser = share != null && share.isBreakdownShared;
        if(sharedWithUser)
        {
            userPermissions |= KOIPermissionOption.KOIPermissionOptionViewingBreakdowns.optionValue | KOIPermissionOption.KOIPermissionOptionAddingPlaysToReel.optionValue;
        }

        // Determine if telestrations are shared
        boolean telestrationsShared = share != null ? share.isTelestrationsShared : false;
        // Shared telestrations add viewing only; the shared path never grants editing.
        if(telestrationsShared)
        {
            userPermissions |= KOIPermissionOption.KOIPermissionOptionViewingTelestrations.optionValue;
        }

        return userPermissions;
    }

    public Integer displayTeamScore(boolean opponentScore)
    {
        // Entered scores count as unavailable only when both sides are null or 0.
        boolean gameScoresUnavailable       = (finalScore == null || finalScore == 0) && (opposingFinalScore == null || opposingFinalScore == 0);
        // Both indexed scores must be present before they can replace the entered scores.
        boolean indexedScoresAvailable      = indexedScore != null && opposingIndexedScore != null;

        // Default to inputted team scores.
        Integer score = opponentScore ? opposingFinalScore : finalScore;

        // Use indexed scores for default view if available and inputted values are not set.
        if(gameScoresUnavailable && indexedScoresAvailable)
        {
            // For example, finalScore 0, opposingFinalScore null and indexedScore 54 give 54 for
            // the team. If finalScore were 60, it would return 60 whatever the indexed score is.
            score = opponentScore ? opposingIndexedScore : indexedScore;
        }

        return score;
    }

    public static String getGameTypeName(String gameType)
    {
        String gameTypeName = "Unknown";

        try
        {
            // Text that isn't a number, null included, throws here and ends up as "Unknown".
            int typeNum = Integer.parseInt(gameType);
            switch (typeNum)
            {
                // Cases 1 to 5 follow the KOIGameType order, so "3" gives "Playoff".
                case 1:
                    gameTypeName = "Conference";
                    break;
                case 2:
                    gameTypeName = "Non-Conference";
                    break;
                case 3:
                    gameTypeName = "Playoff";
                    break;
                case 4:
                    gameTypeName = "Scouting";
                    break;
                case 5:
                    gameTypeName = "Scrimmage";
                    break;
                case 0:
                default:
                    gameTypeName = "Unknown";
            }
        }
        catch( Exception e)
        {
            e.printStackTrace();
            gameTypeName = "Unknown";
        }

        return gameTypeName;
    }
}
