/*
 * Wraps one game, with who created or shared it, as a JSON:API "game-relations" resource and
 * derives display and permission answers from it. Display helpers reach through the games
 * relationship to its game teams, teams and videos, so games must be set before calling most of
 * them. Permissions follow two paths: a user who created the relation, or whose team did, gets a
 * fixed owned mask widened for coaching staff, while everyone else gets a shared mask built from
 * breakdownAccess and telestrationAccess. isBreakdown ties the breakdown status code to the
 * declaration order of KOIGameIndexStatus.
 */
package com.eldavex.network.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Links;
import com.github.jasminb.jsonapi.annotations.Meta;
import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;
import com.eldavex.R;
import com.eldavex.network.models.Shareable.KOIShareableAudience;
import com.eldavex.utils.KOIResourceUtils;

import java.util.List;

import static com.eldavex.utils.internal.Permissioned.KOIPermissionOption.KOIPermissionOptionAddingPlaysToReel;
import static com.eldavex.utils.internal.Permissioned.KOIPermissionOption.KOIPermissionOptionEditingCustomTags;
import static com.eldavex.utils.internal.Permissioned.KOIPermissionOption.KOIPermissionOptionEditingTelestrations;
import static com.eldavex.utils.internal.Permissioned.KOIPermissionOption.KOIPermissionOptionOrderingHighlights;
import static com.eldavex.utils.internal.Permissioned.KOIPermissionOption.KOIPermissionOptionSharing;
import static com.eldavex.utils.internal.Permissioned.KOIPermissionOption.KOIPermissionOptionViewing;
import static com.eldavex.utils.internal.Permissioned.KOIPermissionOption.KOIPermissionOptionViewingBreakdowns;
import static com.eldavex.utils.internal.Permissioned.KOIPermissionOption.KOIPermissionOptionViewingCustomTags;
import static com.eldavex.utils.internal.Permissioned.KOIPermissionOption.KOIPermissionOptionViewingTelestrations;

@Type("game-relations")
public class V3GameRelation {

    public enum KOIGameType {
        KOIGameTypeUnknown,
        KOIGameTypeConference,
        KOIGameTypeNonConference,
        KOIGameTypePlayoff,
        KOIGameTypeScouting,
        KOIGameTypeScrimmage
    }

    /**
     * Index stages of a game, each mapped to one of two display labels, with only Finalized mapped
     * to the breakdown label. Declaration order matters because isBreakdown compares status
     * against ordinal(), and Finalized is ordinal 7, so inserting or moving a constant before it
     * shifts that check.
     */
    public enum KOIGameIndexStatus {

        KOIGameIndexStatusNotIndex(GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusSubmittedForIndexing(GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusIndexing(GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusReadyForQA(GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusQAing(GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusSetAside(GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusIndexed(GAME_STATUS_RAW_FILM),
        KOIGameIndexStatusFinalized(GAME_STATUS_BREAKDOWN),
        KOIGameIndexStatusReadyForIndex(GAME_STATUS_RAW_FILM);

        public final String statusName;

        @SuppressWarnings("unused")
        KOIGameIndexStatus(String statusName) {
            this.statusName = statusName;
        }
    }
    @Id
    public String id;

    @JsonIgnore
    private final static String GAME_STATUS_RAW_FILM = KOIResourceUtils.getString(R.string.game_status_raw_film);

    @JsonIgnore
    private final static String GAME_STATUS_BREAKDOWN = KOIResourceUtils.getString(R.string.game_status_breakdown);

    @Meta
    public V3Meta meta;

    @Links
    public com.github.jasminb.jsonapi.Links links;

    @Relationship("games")
    public V3Game games;

    @Relationship("filmExchange")
    public V3FilmExchange filmExchange;

    @Relationship("createdByTeam")
    public V3Team createdByTeam;

    @Relationship("createdByUser")
    public V3User createdByUser;

    @Relationship("sharedByUser")
    public V3User sharedByUser;

    /**
     * Single breakdown whose status isBreakdown checks.
     */
    @Relationship("breakdown")
    public V3Breakdown breakdowns;

    /**
     * For a caller who is not an owner, this adds breakdown viewing and adding plays to reel to
     * the shared mask, and it also gates isBreakdown.
     */
    public boolean breakdownAccess;

    /**
     * For a caller who is not an owner, this adds telestration viewing to the shared mask.
     */
    public boolean telestrationAccess;

    @JsonIgnore
    public Integer status;

    /**
     * Integer.parseInt throws NumberFormatException when id is null or not a decimal integer.
     */
    public Integer getId() {
        return Integer.parseInt(id);
    }

    /**
     * Renders a JSON:API-shaped text of the id, the access flags and three relationships. A
     * missing relationship, id or self link prints as the quoted text null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n{\n\t\"type\": \"game-relations\",");
        sb.append("\n\t\"id\": \"" + id + "\",");
        sb.append("\n\t\"attributes\": {");
        sb.append("\n\t\t\"breakdownAccess\": " + breakdownAccess + ",");
        sb.append("\n\t\t\"telestrationAccess\": " + telestrationAccess);
        sb.append("\n\t},");
        sb.append("\n\t\"relationships\": {");
        sb.append("\n\t\t\"games\": {");
        sb.append("\n\t\t\t\"links\": {");
        sb.append("\n\t\t\t\t\"self\": \"" + ((games == null || games.links == null) ? null : games.links.getSelf().toString()) + "\"");
        sb.append("\n\t\t\t},");
        sb.append("\n\t\t\t\"data\": {");
        sb.append("\n\t\t\t\t\"type\": \"games\",");
        sb.append("\n\t\t\t\t\"id\": \"" + (games == null ? null : games.id) + "\"");
        sb.append("\n\t\t\t}");
        sb.append("\n\t\t},");
        sb.append("\n\t\t\"createdByUser\": {");
        sb.append("\n\t\t\t\"links\": {");
        sb.append("\n\t\t\t\t\"self\": \"" + ((createdByUser == null || createdByUser.links == null) ? null : createdByUser.links.getSelf().toString()) + "\"");
        sb.append("\n\t\t\t},");
        sb.append("\n\t\t\t\"data\": {");
        sb.append("\n\t\t\t\t\"type\": \"users\",");
        sb.append("\n\t\t\t\t\"id\": \"" + (createdByUser == null ? null : createdByUser.id) + "\"");
        sb.append("\n\t\t\t}");
        sb.append("\n\t\t},");
        sb.append("\n\t\t\"createdByTeam\": {");
        sb.append("\n\t\t\t\"links\": {");
        sb.append("\n\t\t\t\t\"self\": \"" + ((createdByTeam == null || createdByTeam.links == null) ? null : createdByTeam.links.getSelf().toString()) + "\"");
        sb.append("\n\t\t\t},");
        sb.append("\n\t\t\t\"data\": {");
        sb.append("\n\t\t\t\t\"type\": \"teams\",");
        sb.append("\n\t\t\t\t\"id\": \"" + (createdByTeam == null ? null : createdByTeam.id) + "\"");
        sb.append("\n\t\t\t}");
        sb.append("\n\t\t}");
        sb.append("\n\t}");
        sb.append("\n}");
        return sb.toString();
    }

    /**
     * Returns null unless the game has at least two game teams. Only the first two entries are
     * read: if the first has teamOrder 1 it is home and the second away, otherwise the roles swap.
     * Example: entries with teamOrder 2 then 1 give home = second entry, away = first. games
     * itself must be non-null.
     */
    @SuppressWarnings("unused")
    public V3GameTeam getGameTeam(boolean isAwayTeam) {
        if (games.gameTeams == null || games.gameTeams.size() < 2) {
            return null;
        }
        V3GameTeam homeTeam;
        V3GameTeam awayTeam;

        if (games.gameTeams.get(0).teamOrder == 1) {
            homeTeam = games.gameTeams.get(0);
            awayTeam = games.gameTeams.get(1);
        } else {
            homeTeam = games.gameTeams.get(1);
            awayTeam = games.gameTeams.get(0);
        }
        return isAwayTeam ? awayTeam : homeTeam;
    }

    /**
     * Prefers the entered finalScore, but treats null or 0 as not entered and then uses
     * indexedScore when present. Examples: final 21 gives 21; final 0 with indexed 14 gives 14;
     * final 0 with indexed null stays 0; no game team gives null.
     */
    @SuppressWarnings("unused")
    public Integer getDisplayTeamScore(boolean isAwayTeam) {

        V3GameTeam gameTeam = this.getGameTeam(isAwayTeam);
        if (gameTeam == null) {
            return null;
        }
        Integer displayScore = gameTeam.finalScore;
        Integer indexedScore = gameTeam.indexedScore;
        boolean isInputtedGameScoresUnavailable = ((displayScore == null) || (displayScore == 0));
        boolean isIndexScoresAvailable = (indexedScore != null);

        if (isInputtedGameScoresUnavailable && isIndexScoresAvailable) {
            displayScore = indexedScore;
        }

        return displayScore;
    }

    /**
     * Returns the home team's sport id, else the away team's, else -1 when neither team has a
     * sport; each id comes from parsing the sport's string id.
     */
    @SuppressWarnings("unused")
    public Integer getSportId() {
        Integer sportId = -1;
        if (games.teamHome != null && games.teamHome.sport != null) {
            sportId = games.teamHome.sport.getId();
        } else if (games.teamAway != null && games.teamAway.sport != null) {
            sportId = games.teamAway.sport.getId();
        }
        return sportId;
    }

    /**
     * Falls back to the literal "Away" or "Home" when that side's team is missing or its name is
     * null or empty.
     */
    @SuppressWarnings("unused")
    public String getTeamName(boolean isAwayTeam) {
        String teamName;
        if (isAwayTeam) {
            teamName = games.teamAway != null && !TextUtils.isEmpty(games.teamAway.name) ? games.teamAway.name : "Away";
        } else {
            teamName = games.teamHome != null && !TextUtils.isEmpty(games.teamHome.name) ? games.teamHome.name : "Home";
        }

        return teamName;
    }

    /**
     * Compares createdByUser's parsed id with userId by value, and is false when either is null.
     */
    public boolean isOwnedByUser(Integer userId) {
        return createdByUser != null && userId != null && createdByUser.getId().equals(userId);
    }

    /**
     * Uses Integer.equals against user.id, so it is true only when user.id is an Integer of equal
     * value.
     */
    public boolean isOwnedByUser(User user) {
        return createdByUser != null && user != null && user.id != null && createdByUser.getId().equals(user.id);
    }

    /**
     * Matches on the creating team's parsed id; team must not be null, since only its id is
     * null-checked.
     */
    public boolean isOwnedByTeam(Team team) {
        return createdByTeam != null && team.id != null && createdByTeam.getId().equals(team.id);
    }

    /**
     * False for a null or empty list; stops at the first team that created this relation.
     */
    public boolean isOwnedByTeams(List<Team> teams) {
        if (teams != null && !teams.isEmpty()) {
            for (Team team : teams) {
                if (isOwnedByTeam(team)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when every bit of permissionOption is in the caller's mask, so a combined option
     * such as Viewing | Sharing fails unless both bits are granted. Owners get
     * ownedPermissionsForUser and everyone else sharedPermissionsForUser, which never includes
     * sharing or editing.
     */
    public boolean hasPermissionsForOption(int permissionOption, User user) {
        int permissions;
        if (hasOwnedPermissionsForUser(user)) {
            permissions = ownedPermissionsForUser(user);
        } else {
            permissions = sharedPermissionsForUser();
        }

        return (permissions & permissionOption) == permissionOption;
    }

    /**
     * Checks ownership in order: the creator user first; otherwise coaching staff match if their
     * current role's team created it, and athletes match if any of their athlete teams did. Other
     * roles own it only as creator. user.currentRole is read whenever the creator check fails.
     */
    private boolean hasOwnedPermissionsForUser(User user) {
        boolean isOwner = isOwnedByUser(user);
        if (!isOwner) {
            if (user.currentRole.isCoachingStaff()) {
                isOwner = isOwnedByTeam(user.currentRole.team);
            } else if (user.currentRole.isAthlete()) {
                isOwner = isOwnedByTeams(user.getTeamsForRoleType(Role.KOIRoleType.KOIRoleTypeAthlete));
            }
        }
        return isOwner;
    }

    /**
     * Base owner mask covers viewing, breakdowns, custom tags, adding plays to reel and ordering
     * highlights. Coaching staff also gain sharing, tag editing and telestration viewing and
     * editing, while an athlete owner gets no telestration bits, because the access flags are not
     * read here.
     */
    private int ownedPermissionsForUser(User user) {
        int permissions = KOIPermissionOptionViewing.optionValue | KOIPermissionOptionViewingBreakdowns.optionValue |
                KOIPermissionOptionViewingCustomTags.optionValue | KOIPermissionOptionAddingPlaysToReel.optionValue |
                KOIPermissionOptionOrderingHighlights.optionValue;

        if (user.currentRole.isCoachingStaff()) {
            permissions |= KOIPermissionOptionSharing.optionValue | KOIPermissionOptionEditingCustomTags.optionValue |
                    KOIPermissionOptionViewingTelestrations.optionValue | KOIPermissionOptionEditingTelestrations.optionValue;
        }

        return permissions;
    }

    /**
     * Viewing is always granted and the two access flags widen it. Example: breakdownAccess true
     * and telestrationAccess false yields Viewing | ViewingBreakdowns | AddingPlaysToReel.
     */
    private int sharedPermissionsForUser() {
        int permissions = KOIPermissionOptionViewing.optionValue;

        if (breakdownAccess) {
            permissions |= KOIPermissionOptionViewingBreakdowns.optionValue | KOIPermissionOptionAddingPlaysToReel.optionValue;
        }

        if (telestrationAccess) {
            permissions |= KOIPermissionOptionViewingTelestrations.optionValue;
        }

        return permissions;
    }

    /**
     * True only when breakdown access is granted, a breakdown exists and its status equals the
     * Finalized ordinal, 7.
     */
    public boolean isBreakdown() {
        return (breakdownAccess && breakdowns != null && breakdowns.status.equals(KOIGameIndexStatus.KOIGameIndexStatusFinalized.ordinal()));
    }

    /**
     * False when games or its video list is null or empty.
     */
    @SuppressWarnings("unused")
    public boolean hasVideo() {
        return (games != null && games.videos != null && !games.videos.isEmpty());
    }

    /**
     * Non-coaching roles get the None value, while coaching staff may share to both users and the
     * public.
     */
    public int getShareableAudienceMask(Role role) {
        int authFlags = KOIShareableAudience.KOIShareableAudienceNone.audienceValue;

        if (role.isCoachingStaff()) {
            authFlags = KOIShareableAudience.KOIShareableAudienceUsers.audienceValue |
                    KOIShareableAudience.KOIShareableAudiencePublic.audienceValue;
        }

        return authFlags;
    }

    /**
     * Encodes the numeric id in base 36 for the share text, so id "100" becomes "2s"; a parse
     * failure in getId propagates.
     */
    @SuppressWarnings("unused")
    public String getShareableString() {
        return KOIResourceUtils.getString(R.string.share_game_url_text, Integer.toString(getId(), 36));
    }

    /**
     * True when there is no video, including when games is null, or when the first video entry is
     * null. hasVideo runs first, so games.videos is only indexed once it is known to be non-empty.
     */
    public boolean isScheduledGame() {
        return !hasVideo() || games.videos.get(0) == null;
    }
}
