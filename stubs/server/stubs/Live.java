/*
 * Loads the match records once from a bundled JSON resource and renders them in three shapes: a
 * JSON array that skips matches with status 10, a paged JSON envelope filtered by cid and type,
 * and an HTML list page filtered by slug. All three build their stream and logo links from the
 * caller's base URL and the match id, so every link points back at this same server. Main streams
 * are numbered from 1, and mirror streams are numbered with a "b" prefix, for example m7-b2.m3u8.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the live-sports hosts (OneBall list.json, JZB /prod-api/match/list/new and the 90直播 list
 * pages), for tests and the start command. All three answer from the matches in stubs/data/matches.json;
 * their stream links point at this server's /live/stream/*.m3u8.
 */
final class Live {
    private final List<JsonObject> matches = new ArrayList<>();

    Live() {
        for (JsonElement m : CmsServer.resource("/matches.json").getAsJsonObject().getAsJsonArray("matches")) {
            matches.add(m.getAsJsonObject());
        }
    }

    /** OneBall: a top-level array of the matches not finished, signals = streams then mirrors. */
    JsonArray oneBall(String base) {
        JsonArray out = new JsonArray();
        for (JsonObject m : matches) {
            if (status(m) == 10) continue;
            JsonObject o = new JsonObject();
            o.addProperty("league_name", m.has("league_en") ? Vod.str(m, "league_en") : Vod.str(m, "league"));
            o.addProperty("home_team", Vod.str(m, "home"));
            o.addProperty("away_team", Vod.str(m, "away"));
            o.addProperty("match_time", Vod.str(m, "time"));
            o.addProperty("home_logo", logo(base, m, "h"));
            o.addProperty("away_logo", logo(base, m, "a"));
            JsonArray signals = new JsonArray();
            for (JsonElement u : urls(base, m, "streams", "")) signals.add(relabel(u.getAsJsonObject()));
            for (JsonElement u : urls(base, m, "mirrors", "b")) signals.add(relabel(u.getAsJsonObject()));
            o.add("signals", signals);
            out.add(o);
        }
        return out;
    }

    /** JZB: {"code":200,"data":{"list":[…]}}; cid (≠0) keeps the matches of that cid and type. */
    JsonObject jzb(Map<String, String> q, String base) {
        int cid = Vod.num(q.get("cid"), 0);
        int type = Vod.num(q.get("type"), 0);
        int pn = Math.max(1, Vod.num(q.get("pn"), 1));
        int ps = Math.max(1, Vod.num(q.get("ps"), 20));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : matches) {
            if (cid != 0 && (Vod.num(Vod.str(m, "cid"), 0) != cid || (type != 0 && Vod.num(Vod.str(m, "type"), 0) != type))) continue;
            found.add(m);
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : found.subList(Math.min(found.size(), (pn - 1) * ps), Math.min(found.size(), pn * ps))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Vod.num(Vod.str(m, "id"), 0));
            o.addProperty("league_name", Vod.str(m, "league"));
            o.addProperty("hteam_name", Vod.str(m, "home"));
            o.addProperty("ateam_name", Vod.str(m, "away"));
            o.addProperty("matchtime", Vod.str(m, "time"));
            o.addProperty("hteam_logo", logo(base, m, "h"));
            o.addProperty("ateam_logo", logo(base, m, "a"));
            o.addProperty("status_up", status(m));
            boolean main = m.has("video") && m.get("video").getAsBoolean();
            o.addProperty("video_url", main ? stream(base, m, "main") : "");
            o.add("live_urls", urls(base, m, "streams", ""));
            o.add("mirror_live_urls", urls(base, m, "mirrors", "b"));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", found.size());
        data.add("list", list);
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.addProperty("msg", "success");
        r.add("data", data);
        return r;
    }

    /** 90直播 list page: every match ("all") or those of one slug, one <li> each as Zhibo90Parser reads it; null for an unknown slug. */
    String zhibo90(String slug, String base) {
        if (!slug.equals("all") && matches.stream().noneMatch(m -> slug.equals(Vod.str(m, "slug")))) return null;
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset='utf-8'><title>90直播</title></head>\n"
                + "<body><div class='list'><ul>\n");
        for (JsonObject m : matches) {
            if (!slug.equals("all") && !slug.equals(Vod.str(m, "slug"))) continue;
            String time = Vod.str(m, "time");
            html.append("<li>\n<div class='tit fl'>\n<i>").append(time.length() >= 16 ? time.substring(5, 16) : time)
                    .append("</i>\n<strong><a href='/live/").append(Vod.str(m, "slug")).append("/'>").append(Vod.str(m, "league"))
                    .append("</a></strong>\n<a href='/match/").append(Vod.str(m, "id")).append(".html'>")
                    .append(Vod.str(m, "home")).append(" vs ").append(Vod.str(m, "away")).append("</a>\n</div>\n<div class='con adshow'>");
            if (status(m) != 10) {
                for (JsonElement u : urls(base, m, "streams", "")) {
                    JsonObject link = u.getAsJsonObject();
                    html.append("<a target='_blank' href='").append(Vod.str(link, "url")).append("'>").append(Vod.str(link, "name")).append("</a>");
                }
            }
            html.append("</div>\n</li>\n");
        }
        return html.append("</ul></div></body></html>\n").toString();
    }

    /** [{name,url}] for the stream names in field f; links are /live/stream/m{id}-{prefix}{n}.m3u8. */
    private static JsonArray urls(String base, JsonObject m, String f, String prefix) {
        JsonArray out = new JsonArray();
        if (!m.has(f)) return out;
        JsonArray names = m.getAsJsonArray(f);
        for (int i = 0; i < names.size(); i++) {
            JsonObject u = new JsonObject();
            u.addProperty("name", names.get(i).getAsString());
            u.addProperty("url", stream(base, m, prefix + (i + 1)));
            out.add(u);
        }
        return out;
    }

    private static JsonObject relabel(JsonObject u) {
        JsonObject s = new JsonObject();
        s.add("label", u.get("name"));
        s.add("url", u.get("url"));
        return s;
    }

    private static String stream(String base, JsonObject m, String part) {
        return base + "/live/stream/m" + Vod.str(m, "id") + "-" + part + ".m3u8";
    }

    private static String logo(String base, JsonObject m, String side) {
        return base + "/logo/m" + Vod.str(m, "id") + "-" + side + ".png";
    }

    private static int status(JsonObject m) {
        return Vod.num(Vod.str(m, "status"), 0);
    }
}
