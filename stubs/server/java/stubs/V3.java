// Stand-in for the app's API servers, written for this project: the v3 calls that answer JSON:API
// documents ({"data":{type,id,attributes,relationships},"included":[...]}) built from the same store
// the v1 calls use, with every related resource included (a game's shares: only what their include list names).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubs.ApiServer.Req;
import static stubs.ApiServer.Res;
import static stubs.ApiServer.Route;
import static stubs.ApiServer.error;
import static stubs.ApiServer.ok;
import static stubs.Routes.get;
import static stubs.Routes.post;
import static stubs.Routes.rels;
import static stubs.Store.Rel;
import static stubs.Store.arr;
import static stubs.Store.eq;
import static stubs.Store.has;
import static stubs.Store.obj;
import static stubs.Store.str;

final class V3 {

    /** type -> store collection, attributes the app's model reads, relationships as name:type:foreign key. */
    static final Map<String, String[]> TYPES = new HashMap<>();

    static {
        type("users", "users", "firstName,lastName,email,phone1,phone2,isLocked,lastAccessed,imageUrl,createdAt,updatedAt,termsAcceptedDate", "");
        type("teams", "teams", "name,label,gender,amateurPro,ageLevel,primaryHomeColor,secondaryHomeColor,primaryAwayColor,"
                + "secondaryAwayColor,imageUrl,priority,isCustomerTeam,subscriptions,createdAt,updatedAt", "league:leagues:leagueId,school:schools:schoolId");
        type("sports", "sports", "name", "");
        type("leagues", "leagues", "", "");
        type("schools", "schools", "conference,division,minGrade,maxGrade,county,mascot,phone,name,createdAt,updatedAt", "");
        type("shares", "shares", "isBreakdownShared,isTelestrationsShared,createdAt",
                "user:users:userId,sharedWithUser:users:sharedWithUserId,sharedWithTeam:teams:sharedWithTeamId,game:games:gameId");
        type("team-rosters", "rosters", "createdAt,deletedAt,updatedAt", "team:teams:teamId,teamSeason:team-seasons:teamSeasonId");
        type("team-seasons", "teamSeasons", "gender,createdAt,updatedAt,conference,name,shortName,startDate,endDate,isCurrent,"
                + "isExpired,isActive,sportsAssociation,preventOverride", "team:teams:teamId");
        type("configurations", "siteConfigs", "minimum-version-number,planned-force-upgrade-to-version,planned-force-upgrade-msg,"
                + "feature-flag-v3-rosters,showMobileUploader,highlightsReelSports,highlightsAutomatedSports", "");
        type("film-exchanges", "filmExchanges", "exchangeType,name,gender,sportsAssociation,conference,isVisibleToTeams,createdAt,updatedAt", "sport:sports:sportId");
        type("film-exchange-films", "filmExchangeFilms", "gender,sportsAssociation,conference,createdAt,updatedAt",
                "sport:sports:sportId,game:games:gameId,addedByTeam:teams:addedByTeamId,addedByUser:users:addedByUserId");
        type("games", "games", "datePlayed,createdAt,updatedAt,gameType", "createdByUser:users:uploaderUserId,createdByTeam:teams:uploaderTeamId");
        type("players", "players", "firstName,lastName,isUnknown,isHidden,jerseyNumber,isActive,email,lastAccessed,positionString,userId,positionIds", "");
    }

    static void type(String type, String coll, String attrs, String rels) {
        TYPES.put(type, new String[]{coll, attrs, rels});
    }

    /** One JSON:API document under construction; each related resource is built once and included. */
    static final class Doc {
        final Store s;
        final String base;
        final Map<String, JsonObject> included = new LinkedHashMap<>();
        final List<String> primary = new ArrayList<>();
        final List<String> missing = new ArrayList<>();
        /** The request's include list; when given, only what it names is included. */
        String include;

        Doc(Store s, String base) {
            this.s = s;
            this.base = base;
        }

        /** The resources the include paths ("a,a.b") lead to from the primary data. */
        Set<String> reached(JsonArray from) {
            Set<String> reached = new HashSet<>();
            for (String path : include.split(",")) {
                List<JsonElement> at = new ArrayList<>();
                from.forEach(at::add);
                for (String name : path.split("\\.")) {
                    List<JsonElement> next = new ArrayList<>();
                    for (JsonElement r : at) {
                        JsonObject rel = r.getAsJsonObject().getAsJsonObject("relationships").getAsJsonObject(name);
                        JsonElement link = rel == null ? JsonNull.INSTANCE : rel.get("data");
                        for (JsonElement l : link.isJsonArray() ? link.getAsJsonArray() : arr(link.isJsonNull() ? Collections.<JsonElement>emptyList() : Arrays.asList(link))) {
                            String key = str(l.getAsJsonObject(), "type") + ":" + str(l.getAsJsonObject(), "id");
                            reached.add(key);
                            if (included.get(key) != null) {
                                next.add(included.get(key));
                            }
                        }
                    }
                    at = next;
                }
            }
            return reached;
        }

        JsonObject rel(String type, Object id) {
            String key = type + ":" + id;
            if (id != null && !included.containsKey(key)) {
                included.put(key, null);
                JsonObject r = build(this, type, String.valueOf(id));
                if (r == null) {
                    missing.add(key);
                }
                included.put(key, r);
            }
            return obj("data", id == null || missing.contains(key) ? null : obj("type", type, "id", String.valueOf(id)));
        }

        JsonObject rels(String type, List<String> ids) {
            List<JsonElement> data = new ArrayList<>();
            for (String id : ids) {
                JsonElement d = rel(type, id).get("data");
                if (!d.isJsonNull()) {
                    data.add(d);
                }
            }
            return obj("data", arr(data));
        }

        JsonObject top(String type, String id) {
            primary.add(type + ":" + id);
            included.put(type + ":" + id, null);
            return build(this, type, id);
        }

        Res finish(JsonElement data, JsonObject meta) {
            List<JsonObject> inc = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : included.entrySet()) {
                if (e.getValue() != null && !primary.contains(e.getKey())) {
                    inc.add(e.getValue());
                }
            }
            if (include != null) {
                Set<String> reached = reached(data.isJsonArray() ? data.getAsJsonArray() : arr(Arrays.asList(data)));
                inc.removeIf(o -> !reached.contains(str(o, "type") + ":" + str(o, "id")));
            }
            JsonObject doc = obj("data", data, "included", arr(inc));
            if (meta != null) {
                doc.add("meta", meta);
            }
            return ok(doc);
        }
    }

    /** The resource of a type and id from the store, or null when there is none. */
    static JsonObject build(Doc d, String type, String id) {
        Store s = d.s;
        if (!TYPES.containsKey(type)) {
            return part(d, type, id);
        }
        String[] t = TYPES.get(type);
        JsonObject rec = type.equals("film-exchanges") ? Routes.exchangeOf(s, exchangeFields(id)) : s.find(t[0], id);
        if (rec == null) {
            return null;
        }
        JsonObject r = resource(d, type, id), attrs = r.getAsJsonObject("attributes"), rels = r.getAsJsonObject("relationships");
        for (String n : t[1].split(",")) {
            if (!n.isEmpty() && rec.has(n)) {
                attrs.add(n, rec.get(n));
            }
        }
        for (String spec : t[2].split(",")) {
            if (!spec.isEmpty()) {
                String[] p = spec.split(":");
                rels.add(p[0], d.rel(p[1], str(rec, p[2])));
            }
        }
        if (type.equals("teams")) {
            Store.merge(attrs, obj("teamType", rec.get("type"), "isCanonical", eq(rec.get("isCanonical"), "1")));
            rels.add("sport", d.rel("sports", sportOf(s, rec)));
        } else if (type.equals("schools")) {
            Store.merge(attrs, obj("schoolType", rec.get("type"), "isPublic", eq(rec.get("isPublic"), "1")));
        } else if (type.equals("players")) {
            JsonObject user = s.find("users", str(rec, "userId"));
            Store.merge(attrs, obj("userId", str(rec, "userId"), "email", user == null ? null : user.get("email"),
                    "lastAccessed", user == null ? null : user.get("lastAccessed")));
            // from the roster of the team's current season (where a returning player may have a new number), else the first listing the player
            s.coll("rosters").stream().filter(ro -> Routes.rosterPlayers(ro).contains(id)).max(Comparator.comparing(ro -> s.where("teamSeasons", "id",
                    str(ro, "teamSeasonId")).stream().anyMatch(ts -> eq(ts.get("isCurrent"), "1")))).ifPresent(ro -> ro.getAsJsonObject("playerInfo")
                    .getAsJsonObject(id).entrySet().stream().filter(e -> ("," + t[1] + ",").contains("," + e.getKey() + ","))
                    .forEach(e -> attrs.add(e.getKey(), e.getValue())));
        } else if (type.equals("team-rosters")) {
            rels.add("players", d.rels("players", new ArrayList<>(Routes.rosterPlayers(rec))));
        } else if (type.equals("film-exchange-films")) {
            JsonObject game = s.find("games", str(rec, "gameId"));
            rels.add("video", d.rel("videos", game == null || !has(game, "video") ? null : str(game.getAsJsonObject("video"), "id")));
        } else if (type.equals("games")) {
            boolean home = !has(rec, "isHomeGame") || rec.get("isHomeGame").getAsBoolean();
            String video = has(rec, "video") ? str(rec.getAsJsonObject("video"), "id") : null;
            rels.add("sport", d.rel("sports", sportOf(s, s.find("teams", str(rec, "teamId")))));
            rels.add("teamHome", d.rel("teams", str(rec, home ? "teamId" : "opposingTeamId")));
            rels.add("teamAway", d.rel("teams", str(rec, home ? "opposingTeamId" : "teamId")));
            rels.add("gameTeams", d.rels("game-teams", Arrays.asList(id + "-1", id + "-2")));
            rels.add("videos", d.rels("videos", video == null ? Collections.<String>emptyList() : Arrays.asList(video)));
            rels.add("sportsAssociationConferenceFilmExchange", d.rel("film-exchanges", exchangeOfGame(s, id)));
        }
        return r;
    }

    /** Resources kept inside a game record: its two game teams, its video and video info, its breakdown. */
    static JsonObject part(Doc d, String type, String id) {
        Store s = d.s;
        JsonObject game = s.coll("games").stream().filter(g -> type.startsWith("video") ? has(g, "video") && eq(g.getAsJsonObject("video").get("id"), id)
                : eq(g.get("id"), id.replaceAll("-[12]$", ""))).findFirst().orElse(null);
        if (game == null) {
            return null;
        }
        JsonObject r = resource(d, type, id), attrs = r.getAsJsonObject("attributes"), rels = r.getAsJsonObject("relationships");
        String gid = str(game, "id");
        if (type.equals("game-teams")) {
            boolean first = id.endsWith("-1"), ours = first == (!has(game, "isHomeGame") || game.get("isHomeGame").getAsBoolean());
            Store.merge(attrs, obj("teamOrder", first ? 1 : 2, "legacySide", ours ? "team" : "opposingTeam",
                    "finalScore", game.get(ours ? "finalScore" : "opposingFinalScore"), "indexedScore", game.get(ours ? "indexedScore" : "opposingIndexedScore"),
                    "primaryJerseyColor", game.get(ours ? "primaryJerseyColor" : "opposingPrimaryJerseyColor"),
                    "secondaryJerseyColor", game.get(ours ? "secondaryJerseyColor" : "opposingSecondaryJerseyColor")));
            rels.add("team", d.rel("teams", str(game, ours ? "teamId" : "opposingTeamId")));
            rels.add("game", d.rel("games", gid));
        } else if (type.equals("videos")) {
            JsonObject v = game.getAsJsonObject("video");
            for (String k : new String[]{"duration", "guid", "status", "thumbnail", "createdAt", "updatedAt", "processedAt"}) {
                attrs.add(k, v.get(k));
            }
            List<String> films = s.where("filmExchangeFilms", "gameId", gid).stream().map(f -> str(f, "id")).collect(Collectors.toList());
            rels.add("videoInfo", d.rel("video-info", id));
            rels.add("breakdowns", d.rels("breakdowns", submitted(game) ? Arrays.asList(gid) : Collections.<String>emptyList()));
            rels.add("sportsAssociationConferenceFilmExchangeFilms", d.rels("film-exchange-films", films));
        } else if (type.equals("video-info")) {
            Store.merge(attrs, obj("uploadedAt", game.get("uploadedAt"), "updatedAt", game.get("updatedAt")));
            rels.add("uploaderUser", d.rel("users", str(game, "uploaderUserId")));
            rels.add("uploaderTeam", d.rel("teams", str(game, "uploaderTeamId")));
            rels.add("video", d.rel("videos", id));
        } else { // breakdowns: a game sent for breakdown (status above 0) has one
            for (String k : new String[]{"status", "priority", "submittedAt", "deadline", "completedAt"}) {
                attrs.add(k, game.get(k));
            }
            attrs.addProperty("isPrimary", true);
            rels.add("submittedByUser", d.rel("users", str(game, "uploaderUserId")));
            rels.add("submittedByTeam", d.rel("teams", str(game, "uploaderTeamId")));
        }
        return r;
    }

    static JsonObject resource(Doc d, String type, String id) {
        return obj("type", type, "id", id, "attributes", new JsonObject(), "relationships", new JsonObject(),
                "links", obj("self", d.base + "v3/" + type + "/" + id));
    }

    static boolean submitted(JsonObject game) {
        return has(game, "status") && game.get("status").getAsInt() > 0;
    }

    static String sportOf(Store s, JsonObject team) {
        return has(team, "sportId") ? str(team, "sportId") : str(s.find("leagues", str(team, "leagueId")), "sportId");
    }

    static JsonObject exchangeFields(String key) {
        String[] k = key.split("\\+", -1);
        return k.length < 4 ? new JsonObject() : obj("sportsAssociation", k[0], "conference", k[1], "gender", k[2], "sportId", k[3]);
    }

    static String exchangeOfGame(Store s, String gameId) {
        return s.where("filmExchangeFilms", "gameId", gameId).stream().map(Routes::exchangeKey).findFirst().orElse(null);
    }

    /** A game as a role sees it: who made it, who shared it with the role, and what that grants. */
    static JsonObject relation(Doc d, JsonObject game, JsonObject role) {
        String id = str(game, "id"), teamId = str(role, "teamId"), userId = str(role, "userId");
        JsonObject r = resource(d, "game-relations", id), rels = r.getAsJsonObject("relationships");
        boolean owner = eq(game.get("uploaderTeamId"), teamId) || eq(game.get("uploaderUserId"), userId);
        JsonObject share = owner ? null : Routes.shareFor(d.s, game, teamId, userId);
        Store.merge(r.getAsJsonObject("attributes"), obj("breakdownAccess", owner || (share != null && eq(share.get("isBreakdownShared"), "1")),
                "telestrationAccess", owner || (share != null && eq(share.get("isTelestrationsShared"), "1"))));
        rels.add("games", d.rel("games", id));
        rels.add("createdByTeam", d.rel("teams", str(game, "uploaderTeamId")));
        rels.add("createdByUser", d.rel("users", str(game, "uploaderUserId")));
        rels.add("sharedByUser", d.rel("users", share == null ? null : str(share, "userId")));
        rels.add("filmExchange", d.rel("film-exchanges", exchangeOfGame(d.s, id)));
        rels.add("breakdown", d.rel("breakdowns", submitted(game) ? id : null));
        return r;
    }

    static Res list(Store s, String base, String type, List<JsonObject> recs) {
        Doc d = new Doc(s, base);
        return d.finish(arr(recs.stream().map(o -> d.top(type, str(o, "id")))), null);
    }

    static Res one(Store s, String base, String type, JsonObject rec) {
        Doc d = new Doc(s, base);
        return rec == null ? error(404, type + " not found") : d.finish(d.top(type, str(rec, "id")), null);
    }

    /** The share a JSON:API body describes: its attributes plus the ids in its relationships. */
    static JsonObject shareBody(JsonObject body) {
        JsonObject data = body.has("data") ? body.getAsJsonObject("data") : body;
        JsonObject out = Store.copy(data.getAsJsonObject("attributes"));
        JsonObject rels = data.has("relationships") ? data.getAsJsonObject("relationships") : new JsonObject();
        for (String k : new String[]{"sharedWithUser", "sharedWithTeam"}) {
            JsonElement rel = rels.has(k) ? rels.getAsJsonObject(k).get("data") : null;
            if (rel != null && rel.isJsonObject()) {
                out.add(k + "Id", rel.getAsJsonObject().get("id"));
            }
        }
        return Store.normalize(out);
    }

    static List<Route> table(Store s) {
        Rel roleGames = (o, v) -> Routes.related(s, o, s.find("roles", v));
        Rel userGames = (o, v) -> Routes.shareFor(s, o, null, v) != null || roleFor(s, o, v) != null;
        Rel teamName = (o, v) -> (str(s.find("teams", str(o, "teamId")), "name") + " " + str(s.find("teams", str(o, "opposingTeamId")), "name"))
                .toLowerCase().contains(v.toLowerCase());
        return Arrays.asList(
                get("v3/game-relations", r -> {
                    Map<String, List<String>> q = new LinkedHashMap<>(r.query);
                    q.remove("page[size]");
                    List<JsonObject> all = s.query(s.coll("games").stream().filter(g -> !eq(g.get("isDeleted"), "1")).collect(Collectors.toList()), q, // not deleted ones
                            rels("roleId", roleGames, "userId", userGames, "schoolOrTeamName", teamName));
                    Doc d = new Doc(s, r.base);
                    JsonObject role = s.find("roles", r.q("filter[roleId]"));
                    JsonArray data = arr(Store.page(all, r.query).stream().map(g -> relation(d, g, role != null ? role : roleFor(s, g, r.q("filter[userId]")))));
                    int size = Store.num(r.q("page[size]"), Math.max(1, all.size()));
                    return d.finish(data, obj("total-count", all.size(), "total-pages", Math.max(1, (all.size() + size - 1) / size)));
                }),
                Routes.delete("v3/games/{id}", r -> s.find("games", r.p("id")) != null && s.remove("games", s.find("games", r.p("id")))
                        ? deleted() : error(404, "game not found")),
                get("v3/games/{id}/shares", r -> {
                    Doc d = new Doc(s, r.base);
                    d.include = r.q("include");
                    return d.finish(arr(s.query(s.where("shares", "gameId", r.p("id")), r.query, rels()).stream().map(o -> d.top("shares", str(o, "id")))), null);
                }),
                post("v3/games/{id}/shares", r -> s.find("games", r.p("id")) == null ? error(404, "game not found")
                        : one(s, r.base, "shares", s.write("shares", null, Store.merge(shareBody(r.obj()), obj("gameId", r.p("id"), "userId", r.user.get("id")))))),
                new Route("PATCH", "v3/games/{id}/shares/{share}", true, r -> share(s, r) == null ? error(404, "share not found")
                        : one(s, r.base, "shares", s.write("shares", share(s, r), shareBody(r.obj())))),
                Routes.delete("v3/games/{id}/shares/{share}", r -> share(s, r) != null && s.remove("shares", share(s, r)) ? deleted() : error(404, "share not found")),
                get("v3/site-config", r -> {
                    List<JsonObject> hits = s.query(s.coll("siteConfigs"), r.query, rels());
                    return one(s, r.base, "configurations", hits.isEmpty() ? null : hits.get(0));
                }),
                get("v3/team-rosters", r -> list(s, r.base, "team-rosters",
                        s.query(s.coll("rosters"), r.query, rels()).stream().filter(ro -> !has(ro, "gameId")).collect(Collectors.toList()))),
                post("v3/team-rosters/{id}/add-update-players", r -> {
                    JsonObject roster = s.find("rosters", r.p("id"));
                    if (roster == null) {
                        return error(404, "roster not found");
                    }
                    addPlayers(s, roster, r.obj());
                    return list(s, r.base, "team-rosters", Arrays.asList(roster));
                }),
                get("v3/teams/{id}/team-seasons", r -> list(s, r.base, "team-seasons", s.query(s.where("teamSeasons", "teamId", r.p("id")), r.query, rels()))),
                post("v3/teams/{id}/team-seasons/start-next", r -> startNextSeason(s, r)));
    }

    /** The first of a user's roles that a game is related to. */
    static JsonObject roleFor(Store s, JsonObject game, String userId) {
        return s.where("roles", "userId", userId).stream().filter(role -> Routes.related(s, game, role)).findFirst().orElse(obj("userId", userId));
    }

    static JsonObject share(Store s, Req r) {
        JsonObject share = s.find("shares", r.p("share"));
        return share != null && eq(share.get("gameId"), r.p("id")) ? share : null;
    }

    /** Adds or updates the players a request lists (flat or as JSON:API attributes) on a roster. */
    static void addPlayers(Store s, JsonObject roster, JsonObject body) {
        JsonElement list = body.has("players") ? body.get("players") : body.getAsJsonObject("data").getAsJsonObject("attributes").get("players");
        if (!has(roster, "playerInfo")) {
            roster.add("playerInfo", new JsonObject());
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject p = Store.copy(e.getAsJsonObject());
            Store.merge(p, p.has("attributes") ? p.getAsJsonObject("attributes") : new JsonObject());
            String email = str(p, "email");
            if (!has(p, "userId") && email != null && !email.isEmpty()) {
                JsonObject user = Routes.user(s, email);
                if (user == null) {
                    JsonArray roles = new JsonArray();
                    roles.add(obj("type", 7, "teamId", roster.get("teamId"), "isDefault", true));
                    user = s.write("users", null, obj("firstName", p.get("firstName"), "lastName", p.get("lastName"), "email", email, "roles", roles));
                }
                p.add("userId", user.get("id"));
            }
            JsonObject player = new JsonObject(), info = new JsonObject();
            for (String k : new String[]{"id", "firstName", "lastName", "userId", "isUnknown", "isHidden", "jerseyNumber", "positionIds", "isActive"}) {
                if (p.has(k)) {
                    (k.equals("jerseyNumber") || k.equals("positionIds") || k.equals("isActive") ? info : player).add(k, p.get(k));
                }
            }
            roster.getAsJsonObject("playerInfo").add(str(s.upsert("players", player), "id"), info);
        }
        roster.addProperty("updatedAt", Store.now());
    }

    /** Ends the team's current season and opens the next one, a year on, with an empty roster. */
    static Res startNextSeason(Store s, Req r) {
        JsonObject current = s.where("teamSeasons", "teamId", r.p("id")).stream().filter(t -> eq(t.get("isCurrent"), "1")).findFirst().orElse(null);
        if (current == null) {
            return error(404, "team has no current season");
        }
        JsonObject next = Store.merge(Store.copy(current), obj("id", null, "createdAt", null, "isExpired", false));
        for (String k : new String[]{"startDate", "endDate", "name", "shortName"}) {
            String v = str(current, k);
            if (v != null) {
                Matcher m = Pattern.compile(v.matches("\\d{2}-\\d{2}") ? "\\d{2}" : "\\d{4}").matcher(v);
                StringBuffer sb = new StringBuffer();
                // a date moves by its year alone; a name like 2016-2017 by each year in it
                while ((sb.length() == 0 || !k.endsWith("Date")) && m.find()) {
                    m.appendReplacement(sb, String.format("%0" + m.group().length() + "d", (Integer.parseInt(m.group()) + 1) % (m.group().length() == 2 ? 100 : 10000)));
                }
                next.addProperty(k, m.appendTail(sb).toString());
            }
        }
        Store.merge(current, obj("isCurrent", false, "isExpired", true));
        next = s.write("teamSeasons", null, next);
        s.write("rosters", null, obj("teamId", next.get("teamId"), "teamSeasonId", next.get("id"), "playerInfo", new JsonObject()));
        return one(s, r.base, "team-seasons", next);
    }

    static Res deleted() {
        return ok(obj("meta", obj("success", true), "success", true));
    }
}
