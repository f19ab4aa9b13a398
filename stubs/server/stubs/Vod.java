/*
 * Loads categories and videos from a bundled catalogue once at construction, and answers list,
 * detail and hot queries in a single method. That method filters by ids, by type (the category
 * itself or its parent), by keyword, area, language and year. It then sorts by the order of the
 * requested ids, by hits or score descending, or by time descending, and pages the result. Detail
 * entries join their play sources with "$$$", episodes with "#", and each name and URL with "$",
 * and each URL points at this server's /media/{id}/{source}/{episode}.m3u8. List and hot entries
 * copy only a subset of the fields, and hasEpisode checks the same source and episode indexes.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the video CMS API /api.php/provide/vod/ (ac=list, ac=detail, ac=hot), for tests and the
 * start command. Filters, sorts and pages the videos of stubs/data/catalogue.json.
 */
final class Vod {
    private static final String[] LIST_FIELDS = {"vod_id", "vod_name", "type_id", "type_name", "vod_remarks", "vod_time", "vod_pic"};
    private static final Map<String, Integer> HOT = Map.of("movie", 1, "tv", 2, "variety", 3, "anime", 4);

    private final JsonArray classes;
    private final List<JsonObject> videos = new ArrayList<>();
    private final Map<Integer, JsonObject> types = new HashMap<>();

    Vod() {
        JsonObject root = CmsServer.resource("/catalogue.json").getAsJsonObject();
        classes = root.getAsJsonArray("class");
        for (JsonElement c : classes) types.put(c.getAsJsonObject().get("type_id").getAsInt(), c.getAsJsonObject());
        for (JsonElement v : root.getAsJsonArray("videos")) videos.add(v.getAsJsonObject());
    }

    JsonObject answer(Map<String, String> q, String base) {
        String ac = q.getOrDefault("ac", "list");
        boolean detail = ac.equals("detail");
        boolean hot = ac.equals("hot");
        List<JsonObject> found = new ArrayList<>();
        List<Integer> ids = intList(q.get("ids"));
        int t = num(q.get("t"), 0);
        if (hot && q.containsKey("hot")) t = HOT.getOrDefault(q.get("hot"), 0);
        String wd = q.getOrDefault("wd", "").trim().toLowerCase();
        for (JsonObject v : videos) {
            if (q.containsKey("ids") && !ids.contains(id(v))) continue;
            if (t > 0 && !inType(v, t)) continue;
            if (!wd.isEmpty() && !str(v, "vod_name").toLowerCase().contains(wd) && !str(v, "vod_en").contains(wd)) continue;
            if (!likeFilter(str(v, "vod_area"), q.get("area")) || !likeFilter(str(v, "vod_lang"), q.get("lang"))) continue;
            if (!yearFilter(str(v, "vod_year"), q.get("year"))) continue;
            found.add(v);
        }
        String by = q.getOrDefault("by", hot ? "hits" : "time");
        if (q.containsKey("ids")) {
            found.sort(Comparator.comparingInt(v -> ids.indexOf(id(v))));
        } else if (by.equals("hits") || by.equals("score")) {
            found.sort(Comparator.comparingDouble((JsonObject v) -> v.get(by).getAsDouble()).reversed());
        } else {
            found.sort(Comparator.comparing((JsonObject v) -> str(v, "time")).reversed());
        }

        int limit = Math.max(1, num(q.getOrDefault("pagesize", q.get("limit")), hot ? 10 : 20));
        int page = Math.max(1, num(q.get("pg"), 1));
        JsonArray list = new JsonArray();
        found.stream().skip((long) (page - 1) * limit).limit(limit)
                .forEach(v -> list.add(detail ? full(v, base) : brief(v, base, hot)));

        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("msg", "数据列表");
        r.addProperty("page", page);
        r.addProperty("pagecount", (found.size() + limit - 1) / limit);
        r.addProperty("limit", limit);
        r.addProperty("total", found.size());
        r.add("list", list);
        if (!detail) r.add("class", classes);
        return r;
    }

    /** True when the video exists and has that source and episode (indexes from 0). */
    boolean hasEpisode(int vodId, int source, int episode) {
        for (JsonObject v : videos) {
            if (id(v) != vodId) continue;
            JsonArray sources = v.getAsJsonArray("sources");
            return source < sources.size() && episode < episodes(sources.get(source).getAsJsonObject()).size();
        }
        return false;
    }

    private boolean inType(JsonObject v, int t) {
        int tid = v.get("type_id").getAsInt();
        JsonObject c = types.get(tid);
        return tid == t || (c != null && c.get("type_pid").getAsInt() == t);
    }

    private JsonObject brief(JsonObject v, String base, boolean hot) {
        JsonObject all = full(v, base);
        JsonObject o = new JsonObject();
        for (String f : LIST_FIELDS) o.add(f, all.get(f));
        if (hot) {
            o.add("vod_hits", all.get("vod_hits"));
            o.add("vod_score", all.get("vod_score"));
        }
        return o;
    }

    private JsonObject full(JsonObject v, String base) {
        int id = id(v);
        JsonObject o = new JsonObject();
        o.addProperty("vod_id", id);
        o.addProperty("vod_name", str(v, "vod_name"));
        o.addProperty("type_id", v.get("type_id").getAsInt());
        JsonObject c = types.get(v.get("type_id").getAsInt());
        o.addProperty("type_name", c == null ? "" : str(c, "type_name"));
        o.addProperty("vod_pic", base + "/poster/" + id + ".png");
        for (String f : new String[]{"vod_year", "vod_area", "vod_lang", "vod_class", "vod_remarks", "vod_actor", "vod_director", "vod_content", "vod_blurb"}) {
            o.addProperty(f, str(v, f));
        }
        o.addProperty("vod_hits", v.get("hits").getAsInt());
        o.addProperty("vod_score", str(v, "score"));
        o.addProperty("vod_time", str(v, "time"));
        List<String> from = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        JsonArray sources = v.getAsJsonArray("sources");
        for (int s = 0; s < sources.size(); s++) {
            JsonObject src = sources.get(s).getAsJsonObject();
            from.add(str(src, "from"));
            List<String> eps = episodes(src);
            List<String> items = new ArrayList<>();
            for (int e = 0; e < eps.size(); e++) {
                items.add(eps.get(e) + "$" + base + "/media/" + id + "/" + s + "/" + e + ".m3u8");
            }
            urls.add(String.join("#", items));
        }
        o.addProperty("vod_play_from", String.join("$$$", from));
        o.addProperty("vod_play_url", String.join("$$$", urls));
        return o;
    }

    /** Episode names: a list of names, or a count N giving 第01集 … 第N集. */
    private static List<String> episodes(JsonObject src) {
        JsonElement e = src.get("episodes");
        List<String> names = new ArrayList<>();
        if (e.isJsonArray()) {
            for (JsonElement n : e.getAsJsonArray()) names.add(n.getAsString());
        } else {
            for (int i = 1; i <= e.getAsInt(); i++) names.add(String.format("第%02d集", i));
        }
        return names;
    }

    /** Area and language match when either text contains the other (大陆 / 中国大陆). */
    private static boolean likeFilter(String value, String wanted) {
        if (wanted == null || wanted.isEmpty()) return true;
        return !value.isEmpty() && (value.contains(wanted) || wanted.contains(value));
    }

    /** A year, or 更早 for anything before the last 15 years (as FilterActivity offers). */
    private static boolean yearFilter(String year, String wanted) {
        if (wanted == null || wanted.isEmpty()) return true;
        if (wanted.equals("更早")) return num(year, 0) < Calendar.getInstance().get(Calendar.YEAR) - 14;
        return year.equals(wanted);
    }

    private static List<Integer> intList(String csv) {
        if (csv == null || csv.isEmpty()) return List.of();
        return java.util.Arrays.stream(csv.split(",")).map(s -> num(s.trim(), -1)).filter(i -> i >= 0).collect(Collectors.toList());
    }

    private static int id(JsonObject v) {
        return v.get("vod_id").getAsInt();
    }

    static String str(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
