// Stand-in for the app's API servers, written for this project: the in-memory store behind
// ApiServer. Collections of JSON records loaded from a data file; filters, sorting, paging, and
// the parent/child joins that the v1 responses embed and that v1 writes carry nested.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BiPredicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

final class Store {

    /** A query parameter that needs more than a field comparison: record, value -> match. */
    interface Rel extends BiPredicate<JsonObject, String> { }

    /** parent collection, field, child collection, foreign key, kind[, extra]. Kinds: list (children
     *  upserted), owned (children replaced), one (last child without field extra), map (keyed by extra). */
    static final String[][] EMBEDS = {
            {"users", "roles", "roles", "userId", "list"},
            {"teams", "roles", "roles", "teamId", "list"},
            {"teams", "roster", "rosters", "teamId", "one", "gameId"},
            {"games", "rosters", "rosters", "gameId", "map", "teamId"},
            {"games", "shares", "shares", "gameId", "owned"},
            {"plays", "shares", "shares", "playId", "owned"},
            {"reels", "shares", "shares", "reelId", "owned"}};
    static final Set<String> HIDDEN = new HashSet<>(Arrays.asList("password"));
    static final Set<String> PAGING = new HashSet<>(Arrays.asList("start", "count", "limit", "offset",
            "page[number]", "page[size]", "sort", "sortBy", "sortOrder", "include"));

    final Map<String, List<JsonObject>> data = new LinkedHashMap<>();

    Store(Path file) throws IOException {
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        root.entrySet().stream().filter(e -> e.getValue().isJsonArray())
                .forEach(e -> e.getValue().getAsJsonArray().forEach(el -> coll(e.getKey()).add(el.getAsJsonObject())));
    }

    List<JsonObject> coll(String name) {
        return data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JsonObject find(String coll, Object id) {
        List<JsonObject> hits = where(coll, "id", id);
        return hits.isEmpty() ? null : hits.get(0);
    }

    List<JsonObject> where(String coll, String field, Object value) {
        return coll(coll).stream().filter(o -> value != null && eq(o.get(field), String.valueOf(value))).collect(Collectors.toList());
    }

    JsonObject insert(String coll, JsonObject o) {
        if (!has(o, "id")) {
            // numeric ids continue from the largest; string ids take no part in numbering
            o.addProperty("id", 1 + coll(coll).stream().filter(x -> has(x, "id") && str(x, "id").matches("\\d+"))
                    .mapToLong(x -> x.get("id").getAsLong()).max().orElse(0));
        }
        if (!has(o, "createdAt")) {
            o.addProperty("createdAt", now());
        }
        coll(coll).add(o);
        return o;
    }

    boolean remove(String coll, JsonObject o) {
        return coll(coll).remove(o);
    }

    /** Creates (rec null) or changes a record from a request body; nested children go to their own collections. */
    JsonObject write(String coll, JsonObject rec, JsonObject body) {
        body = normalize(copy(body));
        Map<String[], JsonElement> nested = new LinkedHashMap<>();
        for (String[] spec : EMBEDS) {
            if (spec[0].equals(coll) && body.has(spec[1])) {
                nested.put(spec, body.remove(spec[1]));
            }
        }
        body.remove("id");
        rec = rec == null ? insert(coll, body) : merge(rec, body);
        rec.addProperty("updatedAt", now());
        for (Map.Entry<String[], JsonElement> n : nested.entrySet()) {
            String[] spec = n.getKey();
            JsonElement v = n.getValue();
            List<JsonObject> kids = new ArrayList<>();
            if (v.isJsonArray()) {
                v.getAsJsonArray().forEach(k -> kids.add(k.getAsJsonObject()));
            } else if (v.isJsonObject() && spec[4].equals("map")) {
                for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                    JsonObject k = e.getValue().getAsJsonObject();
                    if (!has(k, spec[5])) {
                        k.addProperty(spec[5], e.getKey());
                    }
                    kids.add(k);
                }
            } else if (v.isJsonObject()) {
                kids.add(v.getAsJsonObject());
            }
            Set<String> kept = new HashSet<>();
            for (JsonObject k : kids) {
                k.add(spec[3], rec.get("id"));
                kept.add(str(upsert(spec[2], k), "id"));
            }
            if (spec[4].equals("owned")) {
                for (JsonObject old : children(spec, rec)) {
                    if (!kept.contains(str(old, "id"))) {
                        remove(spec[2], old);
                    }
                }
            }
        }
        return rec;
    }

    JsonObject upsert(String coll, JsonObject o) {
        return write(coll, find(coll, str(o, "id")), o);
    }

    List<JsonObject> children(String[] spec, JsonObject parent) {
        return where(spec[2], spec[3], str(parent, "id")).stream().filter(k -> !spec[4].equals("one") || !has(k, spec[5])).collect(Collectors.toList());
    }

    /** A copy for the wire: hidden fields dropped, children embedded. */
    JsonObject render(String coll, JsonObject rec) {
        JsonObject out = copy(rec);
        for (String h : HIDDEN) {
            out.remove(h);
        }
        for (String[] spec : EMBEDS) {
            if (!spec[0].equals(coll)) {
                continue;
            }
            List<JsonObject> kids = children(spec, rec);
            if (spec[4].equals("one")) {
                if (!kids.isEmpty()) {
                    out.add(spec[1], render(spec[2], kids.get(kids.size() - 1)));
                }
            } else if (spec[4].equals("map")) {
                JsonObject map = new JsonObject();
                kids.forEach(k -> map.add(str(k, spec[5]), render(spec[2], k)));
                out.add(spec[1], map);
            } else {
                out.add(spec[1], renderAll(spec[2], kids));
            }
        }
        return out;
    }

    JsonArray renderAll(String coll, List<JsonObject> recs) {
        return arr(recs.stream().map(o -> render(coll, o)));
    }

    /** Filters by the query (custom relations first, then any field the collection has), sorts and pages. */
    List<JsonObject> query(List<JsonObject> recs, Map<String, List<String>> q, Map<String, Rel> rels) {
        List<JsonObject> out = new ArrayList<>(recs);
        for (Map.Entry<String, List<String>> e : q.entrySet()) {
            String key = key(e.getKey());
            List<String> vals = e.getValue().stream().filter(v -> v != null && !v.isEmpty()).collect(Collectors.toList());
            if (PAGING.contains(e.getKey()) || vals.isEmpty()) {
                continue;
            }
            Rel rel = rels.containsKey(key) ? rels.get(key) : (o, v) -> matches(o, key, v);
            if (rels.containsKey(key) || recs.stream().anyMatch(o -> o.has(key) || o.has(key + "s"))) {
                out.removeIf(o -> vals.stream().noneMatch(v -> rel.test(o, v)));
            }
        }
        sort(out, q);
        return page(out, q);
    }

    static void sort(List<JsonObject> out, Map<String, List<String>> q) {
        String spec = first(q, "sort");
        if (spec == null && first(q, "sortBy") != null) {
            spec = ("desc".equalsIgnoreCase(first(q, "sortOrder")) ? "-" : "") + first(q, "sortBy");
        }
        if (spec == null) {
            return;
        }
        Comparator<JsonObject> cmp = null;
        for (String s : spec.split(",")) {
            final boolean desc = s.startsWith("-");
            final String f = desc ? s.substring(1) : s;
            Comparator<JsonObject> c = (a, b) -> compare(a.get(f), b.get(f));
            c = desc ? c.reversed() : c;
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        Collections.sort(out, cmp);
    }

    static List<JsonObject> page(List<JsonObject> out, Map<String, List<String>> q) {
        int start = num(first(q, "start"), num(first(q, "offset"), 0));
        int count = num(first(q, "count"), num(first(q, "limit"), Integer.MAX_VALUE));
        if (first(q, "page[size]") != null) {
            count = num(first(q, "page[size]"), 20);
            start = (num(first(q, "page[number]"), 1) - 1) * count;
        }
        start = Math.max(0, Math.min(start, out.size()));
        return new ArrayList<>(out.subList(start, (int) Math.min((long) start + count, out.size())));
    }

    static int compare(JsonElement a, JsonElement b) {
        boolean na = a == null || a.isJsonNull(), nb = b == null || b.isJsonNull();
        if (na || nb) {
            return na == nb ? 0 : na ? 1 : -1;
        }
        try {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        } catch (RuntimeException notNumbers) {
            return a.getAsString().compareTo(b.getAsString());
        }
    }

    /** A record matches when its field, or the plural array field, holds the value. */
    static boolean matches(JsonObject o, String key, String v) {
        return eq(o.get(key), v) || (o.get(key + "s") != null && o.get(key + "s").isJsonArray() && eq(o.get(key + "s"), v));
    }

    /** Loose equality between a stored value and a request string: 1/0 for booleans, * as wildcard. */
    static boolean eq(JsonElement e, String v) {
        if (e == null || e.isJsonNull()) {
            return v == null || v.equals("null");
        } else if (e.isJsonArray()) {
            return stream(e.getAsJsonArray()).anyMatch(x -> eq(x, v));
        } else if (!e.isJsonPrimitive() || v == null) {
            return false;
        }
        String s = e.getAsString();
        if (e.getAsJsonPrimitive().isBoolean()) {
            return s.equalsIgnoreCase(v) || (e.getAsBoolean() ? "1" : "0").equals(v);
        } else if (v.contains("*")) {
            return s.matches(Arrays.stream(v.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*")));
        }
        try {
            return s.equals(v) || Double.parseDouble(s) == Double.parseDouble(v);
        } catch (NumberFormatException notNumbers) {
            return false;
        }
    }

    /** Numeric strings in *Id fields become numbers, 0/1 strings in is* fields booleans, times the server's form. */
    static JsonObject normalize(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                String s = v.getAsString(), k = e.getKey();
                if (k.endsWith("Id") && s.matches("-?\\d+")) {
                    e.setValue(new JsonPrimitive(Long.parseLong(s)));
                } else if (k.matches("is[A-Z].*") && s.matches("0|1|true|false")) {
                    e.setValue(new JsonPrimitive(s.equals("1") || s.equals("true")));
                } else if (s.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d")) {
                    // Times are kept as the server writes them: "+00:00" becomes "+0000".
                    e.setValue(new JsonPrimitive(s.substring(0, 22) + s.substring(23)));
                }
            }
        }
        return o;
    }

    /** The field a query parameter names: "gameType[]" and "filter[gameType][]" both name gameType. */
    static String key(String p) {
        return p.replaceAll("\\[]$", "").replaceAll("^filter\\[(.*)]$", "$1");
    }

    static String first(Map<String, List<String>> q, String k) {
        List<String> v = q.get(k);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    static int num(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String str(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    /** An object from key, value pairs; values may be JSON, strings, numbers, booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? null : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonArray arr(Stream<? extends JsonElement> items) {
        return arr(items.collect(Collectors.toList()));
    }

    static Stream<JsonElement> stream(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false);
    }

    static JsonArray add(JsonArray a, JsonElement e) {
        a.add(e);
        return a;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
