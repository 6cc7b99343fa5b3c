// Stand-in for the app's API servers, written for this project: the route table for oauth/token,
// the v1 and v2 calls, the plain-JSON v3 calls, the environments list and the clip service.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import static stubs.ApiServer.Handler;
import static stubs.ApiServer.Req;
import static stubs.ApiServer.Res;
import static stubs.ApiServer.Route;
import static stubs.ApiServer.error;
import static stubs.ApiServer.ok;
import static stubs.ApiServer.text;
import static stubs.Store.Rel;
import static stubs.Store.arr;
import static stubs.Store.eq;
import static stubs.Store.has;
import static stubs.Store.obj;
import static stubs.Store.str;

final class Routes {

    static Route get(String path, Handler h) {
        return new Route("GET", path, true, h);
    }

    static Route post(String path, Handler h) {
        return new Route("POST", path, true, h);
    }

    static Route put(String path, Handler h) {
        return new Route("PUT", path, true, h);
    }

    static Route delete(String path, Handler h) {
        return new Route("DELETE", path, true, h);
    }

    static Map<String, Rel> rels(Object... pairs) {
        Map<String, Rel> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], (Rel) pairs[i + 1]);
        }
        return m;
    }

    /** Generic handlers: list with filters, one by path id, create, change, batch upsert, children by foreign key. */
    static Handler list(Store s, String coll, Map<String, Rel> rels) {
        return r -> ok(s.renderAll(coll, s.query(s.coll(coll), r.query, rels)));
    }

    static Handler one(Store s, String coll) {
        return r -> s.find(coll, r.p("id")) == null ? error(404, coll + " " + r.p("id") + " not found") : ok(s.render(coll, s.find(coll, r.p("id"))));
    }

    static Handler create(Store s, String coll) {
        return r -> ok(s.render(coll, s.write(coll, null, r.obj())));
    }

    static Handler change(Store s, String coll) {
        return r -> s.find(coll, r.p("id")) == null ? error(404, coll + " " + r.p("id") + " not found")
                : ok(s.render(coll, s.write(coll, s.find(coll, r.p("id")), r.obj())));
    }

    static Handler batch(Store s, String coll) {
        return r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : r.body.getAsJsonArray()) {
                out.add(s.upsert(coll, e.getAsJsonObject()));
            }
            return ok(s.renderAll(coll, out));
        };
    }

    static Handler children(Store s, String coll, String fk) {
        return r -> ok(s.renderAll(coll, s.query(s.where(coll, fk, r.p("id")), r.query, rels())));
    }

    static Handler remove(Store s, String coll, Function<Req, JsonObject> which) {
        return r -> which.apply(r) != null && s.remove(coll, which.apply(r)) ? success() : error(404, coll + " not found");
    }

    static List<Route> table(Store s) {
        Rel relatedRole = (o, v) -> related(s, o, s.find("roles", v));
        Rel inReel = (o, v) -> reelPlays(s, v).contains(str(o, "id"));
        Rel gameInReel = (o, v) -> reelGames(s, v).contains(str(o, "id"));
        Rel teamInReel = (o, v) -> reelGames(s, v).stream().map(g -> s.find("games", g))
                .anyMatch(g -> eq(o.get("id"), str(g, "teamId")) || eq(o.get("id"), str(g, "opposingTeamId")));
        Rel playerInRoster = (o, v) -> rosterPlayers(s.find("rosters", v)).contains(str(o, "id"));
        Rel playerInTeam = (o, v) -> s.where("rosters", "teamId", v).stream().anyMatch(ro -> !has(ro, "gameId") && rosterPlayers(ro).contains(str(o, "id")));
        Rel playerInReel = (o, v) -> reelGames(s, v).stream().flatMap(g -> s.where("rosters", "gameId", g).stream())
                .anyMatch(ro -> rosterPlayers(ro).contains(str(o, "id")));
        Rel userRelated = (o, v) -> teamsOf(s, v).stream().anyMatch(teamsOf(s, str(o, "id"))::contains);
        Rel nameHas = (o, v) -> String.valueOf(str(o, "name")).toLowerCase().contains(v.toLowerCase());
        Rel byUploaderUser = (o, v) -> eq(o.get("uploaderUserId"), v);
        Rel byUploaderTeam = (o, v) -> eq(o.get("uploaderTeamId"), v);
        Rel tagSetOfLeague = (o, v) -> eq(o.get("id"), str(s.find("leagues", v), "tagSetId"));
        Rel filterSetOfLeague = (o, v) -> eq(o.get("id"), str(s.find("leagues", v), "filterSetId"));
        Rel schoolOfTeam = (o, v) -> eq(o.get("id"), str(s.find("teams", v), "schoolId"));
        Rel sameLeague = (o, v) -> !eq(o.get("id"), v) && eq(o.get("leagueId"), str(s.find("teams", v), "leagueId"));

        return Arrays.asList(
                // calls made before login
                new Route("POST", "oauth/token", false, r -> token(s, r)),
                new Route("GET", "v1/password-reset/{user}", false, r -> emailRequest(s, r.p("user"), new JsonObject())),
                new Route("POST", "v1/users/{user}/emailRequest", false, r -> emailRequest(s, r.p("user"), r.obj())),
                new Route("GET", "0.1/world/environments", false, list(s, "environments", rels())),
                new Route("POST", "api/requests", false, r -> text(200, str(s.insert("clipRequests", r.obj()), "id"))),
                // users and their settings
                get("v1/users/{id}", r -> user(s, r.p("id")) == null ? error(404, "user not found") : ok(s.render("users", user(s, r.p("id"))))),
                get("v1/users", list(s, "users", rels("relatedUserId", userRelated))),
                put("v1/users/{id}", change(s, "users")),
                post("v1/users", r -> user(s, str(r.obj(), "email")) != null ? error(409, "email already in use")
                        : ok(s.render("users", s.write("users", null, r.obj())))),
                get("v1/service/user-role-typeahead", r -> typeahead(s, r)),
                get("v1/cognito-token", r -> s.coll("cognitoTokens").stream().filter(t -> !has(t, "userId") || eq(t.get("userId"), str(r.user, "id")))
                        .findFirst().map(t -> ok(s.render("cognitoTokens", t))).orElse(error(404, "no identity for this user"))),
                post("v3/users/{id}/push-tokens", r -> dataObject(s.write("pushTokens", null, Store.merge(r.data(), obj("userId", r.p("id")))))),
                post("v3/users/{id}/push-tokens/{token}/delete", r -> s.where("pushTokens", "userId", r.p("id")).stream()
                        .filter(t -> r.p("token").equals(str(t.getAsJsonObject("attributes"), "token")) && s.remove("pushTokens", t))
                        .findFirst().map(t -> ok(obj("meta", obj("success", true)))).orElse(error(404, "push token not found"))),
                put("v3/users/{id}/preferences/{type}", r -> dataObject(s.write("userPreferences", s.where("userPreferences", "userId", r.p("id")).stream()
                        .filter(p -> r.p("type").equals(str(p, "type"))).findFirst().orElse(null), Store.merge(r.data(), obj("userId", r.p("id"), "type", r.p("type")))))),
                // teams and schools
                get("v1/teams/{id}/remainingBreakdowns", r -> remaining(s, r.p("id"))),
                get("v1/teams/{id}", one(s, "teams")),
                put("v1/teams/{id}", change(s, "teams")),
                get("v1/teams", list(s, "teams", rels("reelId", teamInReel))),
                post("v1/teams", create(s, "teams")),
                get("v2/teams", list(s, "teams", rels("conferenceTeamId", sameLeague, "opponentTeamName", nameHas))),
                get("v2/teams/{id}/film-exchanges", r -> ok(arr(s.coll("filmExchanges").stream().filter(ex -> eq(ex.get("teamIds"), r.p("id")))
                        .map(ex -> Store.merge(s.render("filmExchanges", ex), obj("isSuspended", suspended(s, ex, r.p("id")))))))),
                get("v3/teams/{id}/preferences", r -> ok(obj("data", arr(s.where("teamPreferences", "teamId", r.p("id")).stream().map(Routes::dataOf))))),
                new Route("PATCH", "v3/teams/{teamId}/preferences/{id}", true, r -> {
                    JsonObject p = s.find("teamPreferences", r.p("id"));
                    if (p == null || !eq(p.get("teamId"), r.p("teamId"))) {
                        return error(404, "preference not found");
                    }
                    Store.merge(p.getAsJsonObject("attributes"), r.data().getAsJsonObject("attributes"));
                    return dataObject(p);
                }),
                // for team ids, a school a team in the order the teams are named: the sharing screen pairs them by place
                get("v1/schools", r -> !r.query.containsKey("teamId[]") ? list(s, "schools", rels("teamId", schoolOfTeam)).handle(r) : ok(s.renderAll("schools", r.query
                        .get("teamId[]").stream().flatMap(t -> s.coll("schools").stream().filter(o -> schoolOfTeam.test(o, t)).limit(1)).collect(Collectors.toList())))),
                // leagues, sports, positions, tags, filters
                get("v1/leagues/{id}", one(s, "leagues")),
                get("v1/leagues", list(s, "leagues", rels())),
                get("v1/sports", list(s, "sports", rels())),
                get("v1/position-sets/{id}", one(s, "positionSets")),
                get("v1/tag-sets", list(s, "tagSets", rels("leagueId", tagSetOfLeague))),
                get("v1/filter-sets", list(s, "filterSets", rels("leagueId", filterSetOfLeague))),
                get("v1/custom-tags", list(s, "customTags", rels())),
                post("v1/custom-tags/batch", batch(s, "customTags")),
                // players
                post("v1/players/batch", batch(s, "players")),
                get("v1/players/{id}/analytics", r -> tables(s, "analytics", "playerId", r)),
                put("v1/players/{id}", change(s, "players")),
                get("v1/players", list(s, "players", rels("rosterId", playerInRoster, "teamId", playerInTeam, "reelId", playerInReel))),
                post("v1/players", create(s, "players")),
                get("v1/teams/{id}/analytics", r -> tables(s, "analytics", "teamId", r)),
                // games, plays, stats
                get("v1/games/{id}/arena-events", children(s, "arenaEvents", "gameId")),
                get("v1/games/{id}/stats", r -> tables(s, "stats", "gameId", r)),
                get("v1/games/{id}", r -> game(s, s.find("games", r.p("id")))),
                get("v1/games", r -> ok(s.renderAll("games", s.query(s.coll("games").stream().filter(g -> !eq(g.get("isDeleted"), "1")).collect(Collectors.toList()),
                        r.query, rels("relatedRoleId", relatedRole, "reelId", gameInReel))))), // a game deleted (saved with isDeleted) is left out
                put("v1/games/{id}", r -> change(s, "games").handle(video(s, r))),
                post("v1/games", create(s, "games")),
                post("v1/plays/batch", batch(s, "plays")),
                post("v1/plays/filter-criteria", r -> ok(s.renderAll("plays", s.query(s.coll("plays").stream().filter(play -> Store.stream(r.body.getAsJsonArray())
                        .anyMatch(f -> filterHits(play, f.getAsJsonObject()))).collect(Collectors.toList()), r.query, rels())))),
                put("v1/plays/{id}", change(s, "plays")),
                get("v1/plays", list(s, "plays", rels("reelId", inReel))),
                post("v3/stats/search", r -> {
                    JsonObject crit = r.obj().has("search-criteria") ? r.obj().getAsJsonObject("search-criteria") : new JsonObject();
                    return ok(obj("data", arr(s.coll("playerStats").stream().filter(st -> (!has(crit, "userId") || eq(st.get("userId"), str(crit, "userId")))
                            && (!has(crit, "gameIds") || eq(crit.get("gameIds"), str(st, "gameId")))).map(st -> resource("player-game-stats", st, r.base + "v3/stats/")))));
                }),
                // reels
                get("v1/reels", list(s, "reels", rels("relatedRoleId", relatedRole, "name", nameHas, "userId", byUploaderUser, "teamId", byUploaderTeam))),
                put("v1/reels/{id}", change(s, "reels")),
                // a new reel starts with no plays and no telestrations
                post("v1/reels", r -> ok(s.render("reels", s.write("reels", null, Store.merge(obj("plays", new JsonArray(), "telestrations", new JsonArray()), r.obj()))))),
                // film exchanges
                get("v2/users/{id}/conference_film_exchange_privileges", children(s, "filmExchangePrivileges", "userId")),
                get("v2/conference-film-exchanges/{id}/teams", r -> exchange(s, r.p("id"), ex -> ok(arr(Store.stream(ex.getAsJsonArray("teamIds"))
                        .map(t -> obj("teamId", t, "teamName", str(s.find("teams", t.getAsString()), "name"), "isSuspended", suspended(s, ex, t.getAsString()))))))),
                // scheduled=true asks for the upcoming games, those with no film yet; otherwise the available ones
                get("v2/conference-film-exchanges/{id}/films", r -> exchange(s, r.p("id"), ex -> ok(arr(Store.page(films(s, r.p("id")).stream()
                        .filter(f -> "true".equals(r.q("scheduled")) != has(s.find("games", str(f, "gameId")), "video")).collect(Collectors.toList()), r.query)
                        .stream().map(film -> exchangeGame(s, film, r.q("teamId"))))))),
                post("v2/conference-film-exchanges/{id}/films", r -> exchange(s, r.p("id"), ex -> films(s, r.p("id")).stream()
                        .anyMatch(f -> eq(f.get("gameId"), str(r.obj(), "gameId")))
                        ? error(409, "This game is already in the film exchange.") : ok(s.write("filmExchangeFilms", null, r.obj())))),
                delete("v2/conference-film-exchanges/{id}/films/{film}", remove(s, "filmExchangeFilms", r -> {
                    JsonObject film = s.find("filmExchangeFilms", r.p("film"));
                    return film != null && exchangeKey(film).equals(r.p("id")) ? film : null;
                })),
                get("v2/conference-film-exchanges/{id}/competition-levels", r -> exchange(s, r.p("id"),
                        ex -> ok(s.renderAll("competitionLevels", s.where("competitionLevels", "sportsAssociation", str(ex, "sportsAssociation")))))),
                post("v2/conference-film-exchange-suspensions", r -> ok(s.write("filmExchangeSuspensions", null, r.obj()))),
                delete("v2/conference-film-exchange-suspensions/{id}", remove(s, "filmExchangeSuspensions", r -> s.find("filmExchangeSuspensions", r.p("id")))),
                get("v2/games/{id}/film-exchanges", r -> ok(arr(s.where("filmExchangeFilms", "gameId", r.p("id")).stream().filter(f -> exchangeOf(s, f) != null)
                        .map(f -> Store.merge(s.render("filmExchanges", exchangeOf(s, f)), obj("id", f.get("id"), "updatedAt", f.get("updatedAt"))))))),
                post("v2/games/{id}/copy-to-team/{teamId}", r -> copyGame(s, r)),
                // products and orders (plain JSON, read with Gson); no payment is ever taken
                get("v3/products", r -> ok(obj("data", arr(s.query(s.coll("products"), r.query, rels()).stream()
                        .map(p -> resource("products", p, r.base + "v3/products/")))))),
                post("v3/orders", r -> {
                    JsonObject order = s.write("orders", null, Store.merge(r.data().getAsJsonObject("attributes"), obj("status", "pending", "amount", 0)));
                    // A client token whose configuration lives on this server, so checkout never leaves the machine.
                    JsonObject token = obj("configUrl", r.base + "v3/orders/" + str(order, "id") + "/payment-configuration",
                            "authorizationFingerprint", UUID.randomUUID().toString());
                    order.addProperty("clientToken", Base64.getEncoder().encodeToString(token.toString().getBytes()));
                    return ok(obj("data", resource("orders", order, r.base + "v3/orders/")));
                }),
                post("v3/orders/{id}/products", r -> {
                    JsonObject order = s.find("orders", r.p("id")), attrs = r.data().getAsJsonObject("attributes");
                    JsonObject product = s.find("products", str(attrs, "productId"));
                    if (order == null || product == null) {
                        return error(404, "order or product not found");
                    }
                    int qty = attrs.get("quantity").getAsInt(), price = product.get("price").getAsInt();
                    JsonObject line = s.write("orderProducts", null, Store.merge(Store.copy(attrs), obj("orderId", order.get("id"),
                            "teamId", order.get("orderedByTeamId"), "unitPrice", price, "totalPrice", price * qty, "lineDescription", product.get("name"))));
                    order.addProperty("amount", order.get("amount").getAsInt() + price * qty);
                    return ok(obj("data", resource("order-product-details", line, r.base + "v3/order-products/")));
                }),
                post("v3/orders/{id}/submit", r -> {
                    JsonObject order = s.find("orders", r.p("id"));
                    if (order == null) {
                        return error(404, "order not found");
                    }
                    order.add("paymentMethodNonce", r.data().get("paymentMethodNonce"));
                    return error(402, "Payment was not processed; the order is unpaid.");
                }),
                // uploads
                post("v1/upload", r -> {
                    if (s.coll("uploadConfigs").isEmpty()) {
                        return error(403, "uploads are not enabled");
                    }
                    JsonObject cfg = s.coll("uploadConfigs").get(0);
                    JsonObject up = s.insert("uploads", obj("guid", UUID.randomUUID().toString(), "partCount", Store.num(r.form.get("partCount"), 1),
                            "userId", r.user.get("id"), "status", "open", "parts", new JsonArray()));
                    return ok(obj("guid", up.get("guid"), "awsKey", cfg.get("awsKey"), "rawBucket", cfg.get("rawBucket")));
                }),
                post("v1/upload/{guid}/terminate", r -> s.where("uploads", "guid", r.p("guid")).stream().findFirst()
                        .map(up -> Store.merge(up, obj("status", "terminated"))).map(up -> success()).orElse(error(404, "upload not found"))),
                post("v1/upload/file/{guid}", r -> s.where("uploads", "guid", r.p("guid")).stream().filter(up -> "open".equals(str(up, "status"))).findFirst()
                        .map(up -> Store.merge(up, obj("parts", Store.add(up.getAsJsonArray("parts"), obj("identifier", r.form.get("identifier"),
                                "sequence", Store.num(r.form.get("sequence"), 0)))))).map(up -> text(200, "OK")).orElse(text(404, "NOT_FOUND"))));
    }

    static Res token(Store s, Req r) {
        JsonObject user = null;
        if ("password".equals(r.form.get("grant_type"))) {
            JsonObject u = user(s, r.form.get("username"));
            user = u != null && has(u, "password") && str(u, "password").equals(r.form.get("password")) ? u : null;
        } else if ("refresh_token".equals(r.form.get("grant_type"))) {
            for (JsonObject t : s.where("tokens", "refresh_token", r.form.get("refresh_token"))) {
                user = s.find("users", str(t, "userId"));
                s.remove("tokens", t);
            }
        }
        if (user == null) {
            // The app reads a refused login from the error fields of a normal response.
            return ok(obj("error", "invalid_grant", "error_description", "The credentials or refresh token are not valid."));
        }
        JsonObject t = obj("access_token", UUID.randomUUID().toString().replace("-", ""), "expires_in", 3600, "token_type", "Bearer",
                "scope", "", "refresh_token", UUID.randomUUID().toString().replace("-", ""));
        s.insert("tokens", Store.merge(Store.copy(t), obj("userId", user.get("id"))));
        return ok(t);
    }

    /** A user by id, or by email for the calls that put an address in the id slot. */
    static JsonObject user(Store s, String idOrEmail) {
        return s.coll("users").stream().filter(u -> idOrEmail != null && (eq(u.get("id"), idOrEmail) || idOrEmail.equalsIgnoreCase(String.valueOf(str(u, "email")))))
                .findFirst().orElse(null);
    }

    static Res emailRequest(Store s, String who, JsonObject body) {
        JsonObject u = user(s, who);
        if (u == null) {
            return error(404, "user not found");
        }
        s.insert("emailRequests", Store.merge(Store.copy(body), obj("userId", u.get("id"))));
        return success();
    }

    static Res typeahead(Store s, Req r) {
        List<String> types = r.query.containsKey("role[]") ? r.query.get("role[]") : new ArrayList<String>();
        String name = String.valueOf(r.q("fullName")).toLowerCase();
        return ok(arr(s.coll("roles").stream().filter(role -> types.isEmpty() || types.contains(str(role, "type"))).map(role -> {
            JsonObject u = s.find("users", str(role, "userId")), team = s.find("teams", str(role, "teamId")), school = s.find("schools", str(team, "schoolId"));
            String full = u == null ? "" : (str(u, "firstName") + " " + str(u, "lastName")).toLowerCase();
            return u == null || (r.q("fullName") != null && !full.contains(name)) ? null : obj("user", s.render("users", u), "role", s.render("roles", role),
                    "team", team == null ? null : s.render("teams", team), "school", school == null ? null : s.render("schools", school));
        }).filter(o -> o != null)));
    }

    /** Raw stat tables (a JSON array as text) stored for a game, player or team, narrowed by the query. */
    static Res tables(Store s, String coll, String fk, Req r) {
        List<JsonObject> hits = s.query(s.where(coll, fk, r.p("id")), r.query, rels());
        return text(200, hits.isEmpty() ? "[]" : hits.get(0).get("tables").toString());
    }

    /** One v1 game with its two teams, which the single-game call carries. */
    static Res game(Store s, JsonObject g) {
        if (g == null) {
            return error(404, "game not found");
        }
        JsonObject team = s.find("teams", str(g, "teamId")), opposing = s.find("teams", str(g, "opposingTeamId"));
        return ok(Store.merge(s.render("games", g), obj("team", team == null ? null : s.render("teams", team),
                "opposingTeam", opposing == null ? null : s.render("teams", opposing))));
    }

    /** A video the app names by its upload guid alone gets an id, as the server makes the video. */
    static Req video(Store s, Req r) {
        if (has(r.obj(), "video") && !has(r.obj().getAsJsonObject("video"), "id")) {
            r.obj().getAsJsonObject("video").addProperty("id", 1 + s.coll("games").stream().filter(g -> has(g, "video"))
                    .mapToLong(g -> Store.num(str(g.getAsJsonObject("video"), "id"), 0)).max().orElse(0));
        }
        return r;
    }

    /** Breakdowns left: games the team sent for breakdown count against its plan first, then its package. */
    static Res remaining(Store s, String teamId) {
        JsonObject team = s.find("teams", teamId);
        if (team == null) {
            return error(404, "team not found");
        }
        int used = (int) s.where("games", "uploaderTeamId", teamId).stream().filter(V3::submitted).count();
        JsonObject plan = last(team, "teamPlans"), pkg = last(team, "teamPackages");
        int planMax = has(plan, "maxGamesPerPlan") ? plan.get("maxGamesPerPlan").getAsInt() : 0;
        int pkgMax = has(pkg, "maxGamesPerPackage") ? pkg.get("maxGamesPerPackage").getAsInt() : 0;
        int fromPlan = Math.min(used, planMax);
        return ok(obj("plan", plan, "package", pkg, "planGamesRemaining", planMax - fromPlan, "packageGamesRemaining", Math.max(0, pkgMax - (used - fromPlan))));
    }

    static JsonObject last(JsonObject o, String field) {
        JsonArray a = has(o, field) ? o.getAsJsonArray(field) : new JsonArray();
        return a.size() == 0 ? null : a.get(a.size() - 1).getAsJsonObject();
    }

    /** Whether a game, reel or play belongs to the role's team or user, or is shared with either. */
    static boolean related(Store s, JsonObject o, JsonObject role) {
        return role != null && (eq(o.get("uploaderTeamId"), str(role, "teamId")) || eq(o.get("uploaderUserId"), str(role, "userId"))
                || shareFor(s, o, str(role, "teamId"), str(role, "userId")) != null);
    }

    static JsonObject shareFor(Store s, JsonObject o, String team, String user) {
        for (String[] spec : Store.EMBEDS) {
            if (spec[2].equals("shares") && s.coll(spec[0]).contains(o)) {
                for (JsonObject sh : s.children(spec, o)) {
                    if ((team != null && eq(sh.get("sharedWithTeamId"), team)) || (user != null && eq(sh.get("sharedWithUserId"), user))) {
                        return sh;
                    }
                }
            }
        }
        return null;
    }

    static List<String> reelPlays(Store s, String reelId) {
        JsonObject reel = s.find("reels", reelId);
        return Store.stream(has(reel, "plays") ? reel.getAsJsonArray("plays") : new JsonArray()).map(JsonElement::getAsString).collect(Collectors.toList());
    }

    static Set<String> reelGames(Store s, String reelId) {
        return reelPlays(s, reelId).stream().map(p -> str(s.find("plays", p), "gameId")).collect(Collectors.toSet());
    }

    static Set<String> rosterPlayers(JsonObject roster) {
        return has(roster, "playerInfo") ? roster.getAsJsonObject("playerInfo").entrySet().stream().map(Map.Entry::getKey).collect(Collectors.toSet())
                : new HashSet<String>();
    }

    static Set<String> teamsOf(Store s, String userId) {
        return s.where("roles", "userId", userId).stream().map(role -> str(role, "teamId")).collect(Collectors.toSet());
    }

    /** A play fits a filter when it has every value the filter names (player 0 means any player;
     *  with a custom tag named, the tag picks the plays in place of the filter id, and the team id names the tag's team). */
    static boolean filterHits(JsonObject play, JsonObject f) {
        for (Map.Entry<String, JsonElement> e : f.entrySet()) {
            String v = e.getValue().isJsonNull() ? null : e.getValue().getAsString();
            boolean tagFilter = (e.getKey().equals("filterId") || e.getKey().equals("teamId")) && has(f, "customTagId");
            if (v != null && !(e.getKey().equals("playerId") && v.equals("0")) && !tagFilter && !Store.matches(play, e.getKey(), v)) {
                return false;
            }
        }
        return true;
    }

    /** A film exchange is named by its association, conference, gender and sport joined with "+". */
    static String exchangeKey(JsonObject o) {
        return str(o, "sportsAssociation") + "+" + str(o, "conference") + "+" + str(o, "gender") + "+" + str(o, "sportId");
    }

    static JsonObject exchangeOf(Store s, JsonObject film) {
        return s.coll("filmExchanges").stream().filter(ex -> exchangeKey(ex).equals(exchangeKey(film))).findFirst().orElse(null);
    }

    static Res exchange(Store s, String key, Function<JsonObject, Res> h) {
        JsonObject ex = exchangeOf(s, V3.exchangeFields(key));
        return ex == null ? error(404, "film exchange " + key + " not found") : h.apply(ex);
    }

    static List<JsonObject> films(Store s, String key) {
        return s.coll("filmExchangeFilms").stream().filter(f -> exchangeKey(f).equals(key)).collect(Collectors.toList());
    }

    static boolean suspended(Store s, JsonObject ex, String teamId) {
        return s.where("filmExchangeSuspensions", "teamId", teamId).stream().anyMatch(su -> exchangeKey(su).equals(exchangeKey(ex)));
    }

    /** A film in an exchange as the exchange's game list shows it; copiedGame tells whether teamId copied it. */
    static JsonObject exchangeGame(Store s, JsonObject film, String teamId) {
        JsonObject game = s.find("games", str(film, "gameId"));
        if (game == null) {
            return new JsonObject();
        }
        boolean home = !has(game, "isHomeGame") || game.get("isHomeGame").getAsBoolean();
        boolean copied = s.where("games", "copiedFromGameId", str(game, "id")).stream().anyMatch(g -> eq(g.get("uploaderTeamId"), teamId));
        JsonArray notes = new JsonArray();
        (has(game, "notes") ? game.getAsJsonObject("notes") : new JsonObject()).entrySet().forEach(e -> notes.addAll(e.getValue().getAsJsonArray()));
        JsonObject team = s.find("teams", str(film, "addedByTeamId")), user = s.find("users", str(film, "addedByUserId"));
        return obj("id", game.get("id"), "idFilmExchangeFilm", film.get("id"), "datePlayed", game.get("datePlayed"),
                "homeTeam", side(s, game, home), "awayTeam", side(s, game, !home), "video", game.get("video"),
                "addedByTeam", team == null ? null : s.render("teams", team), "addedByUser", user == null ? null : s.render("users", user),
                "createdAt", film.get("createdAt"), "updatedAt", film.get("updatedAt"), "copiedGame", copied, "gameNotes", notes,
                "scoutingGame", has(game, "gameType") && game.get("gameType").getAsInt() >= 4);
    }

    /** One side of a game as the exchange lists it: the game's team when ours is true, else the opponent. */
    static JsonObject side(Store s, JsonObject game, boolean ours) {
        JsonObject team = s.find("teams", str(game, ours ? "teamId" : "opposingTeamId"));
        JsonObject school = s.find("schools", str(team, "schoolId"));
        JsonElement score = game.get(ours ? "finalScore" : "opposingFinalScore"), other = game.get(ours ? "opposingFinalScore" : "finalScore");
        return obj("id", game.get(ours ? "teamId" : "opposingTeamId"), "name", str(team, "name"), "score", score,
                "won", has(game, ours ? "finalScore" : "opposingFinalScore") && other != null && !other.isJsonNull() && score.getAsInt() > other.getAsInt(),
                "primaryConference", school == null ? null : obj("code", school.get("conference"), "competitionLevel", school.get("division")));
    }

    /** Copies an exchange game, its plays and (unless copyWithoutTeams) its rosters to a team, once. */
    static Res copyGame(Store s, Req r) {
        JsonObject game = s.find("games", r.p("id"));
        if (game == null) {
            return error(404, "game not found");
        }
        JsonObject exchange = obj("sportsAssociation", r.q("sportsAssociation"), "conference", r.q("conference"), "gender", r.q("gender"), "sportId", r.q("sportId"));
        if (suspended(s, exchange, r.p("teamId"))) {
            return error(403, "Your team is suspended from this film exchange.");
        }
        if (s.where("games", "copiedFromGameId", r.p("id")).stream().anyMatch(g -> eq(g.get("uploaderTeamId"), r.p("teamId")))) {
            return error(409, "This game has already been copied to your team.");
        }
        JsonObject from = r.obj().has("copiedFromTeamId") ? r.obj().getAsJsonObject("copiedFromTeamId") : obj("id", game.get("uploaderTeamId"));
        JsonObject copy = Store.merge(Store.copy(game), obj("id", null, "createdAt", null, "copiedFromGameId", game.get("id"),
                "copiedFromTeamId", from.get("id"), "uploaderTeamId", Long.parseLong(r.p("teamId")), "uploaderUserId", r.user.get("id")));
        if (!r.obj().has("copyWithoutTeams") || !r.obj().get("copyWithoutTeams").getAsBoolean()) {
            JsonObject rosters = new JsonObject();
            for (JsonObject ro : s.where("rosters", "gameId", str(game, "id"))) {
                rosters.add(str(ro, "teamId"), Store.merge(Store.copy(ro), obj("id", null)));
            }
            copy.add("rosters", rosters);
        }
        copy = s.write("games", null, copy);
        for (JsonObject play : s.where("plays", "gameId", str(game, "id"))) {
            s.write("plays", null, Store.merge(Store.copy(play), obj("id", null, "gameId", copy.get("id"))));
        }
        return ok(s.render("games", copy));
    }

    /** {type, id, attributes, links} around a record, with the id as a string. */
    static JsonObject resource(String type, JsonObject rec, String self) {
        JsonObject attrs = Store.copy(rec);
        attrs.remove("id");
        return obj("type", type, "id", str(rec, "id"), "attributes", attrs, "links", obj("self", self + str(rec, "id")));
    }

    static JsonObject dataOf(JsonObject rec) {
        return obj("type", str(rec, "type"), "id", str(rec, "id"), "attributes", rec.has("attributes") ? rec.get("attributes") : new JsonObject());
    }

    static Res dataObject(JsonObject rec) {
        return ok(obj("data", dataOf(rec)));
    }

    static Res success() {
        return ok(obj("success", true));
    }
}
