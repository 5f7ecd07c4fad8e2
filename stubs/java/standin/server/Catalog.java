/* Stand-in: part of the replacement for the tour-guide app's own server (see TourServer.java), not the maker's code. */
package standin.server;

import standin.server.TourData.Obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.server.Json.obj;
import static standin.server.TourData.CITY;
import static standin.server.TourData.CONTINENT;
import static standin.server.TourData.COUNTRY;
import static standin.server.TourData.SCENE;
import static standin.server.TourData.SPOT;

/** Lists: home (RmHome), voice list, destination, search, nearest city (sc), route lines, city/scene lists. */
final class Catalog {
    private static final int PAGE = 10;
    private final TourData d;
    private final Accounts acc;

    Catalog(TourData d, Accounts acc) {
        this.d = d;
        this.acc = acc;
    }

    boolean handle(Req r) throws IOException {
        String p = r.path;
        if (p.equals("tour/RmHome")) home(r);
        else if (p.equals("tour/voicelist")) r.json(voiceList());
        else if (p.equals("tour/destination")) destination(r);
        else if (p.equals("tour/search")) search(r);
        else if (p.equals("tour/sc")) nearest(r);
        else if (p.equals("tour/RouteLine")) routeLine(r);
        else if (p.equals("tour/LineParam")) lineParam(r);
        else if (p.equals("tour/city")) r.json(page(cityItems(filter(d.all(CITY), COUNTRY, r.getInt("place", -1))), r));
        else if (p.equals("tour/scene")) scenes(r);
        else if (p.equals("tour/home")) r.json(banners());
        else return false;
        return true;
    }

    /** Six arrays (all required by the app; voicelist must not be empty) and isLocation. */
    private void home(Req r) throws IOException {
        double lat = r.getDouble("lat"), lng = r.getDouble("lng");
        List<Obj> cities = byDistance(d.all(CITY), lat, lng);
        int isLocation = !cities.isEmpty() && dist(cities.get(0), lat, lng) < 100000 ? 1 : 0;
        List<Object> subjects = new ArrayList<Object>();
        for (Map<String, String> s : d.subjects) {
            subjects.add(obj("name", s.get("name"), "thumb_file_md5", s.get("thumb_file_md5"), "num", s.get("num"),
                    "type", s.get("type"), "image", s.get("image")));
        }
        r.json(obj("home", banners(), "scene", sceneItems(byDistance(d.all(SCENE), lat, lng)),
                "city", cityItems(cities), "subject", subjects, "routeline", routeItems(d.routes),
                "voicelist", voiceList(), "isLocation", isLocation));
    }

    private List<Object> banners() {
        List<Object> l = new ArrayList<Object>();
        for (Map<String, String> b : d.banners) {
            l.add(obj("id", b.get("id"), "type", b.get("type"), "image", b.get("image"), "desc", b.get("desc")));
        }
        return l;
    }

    /** continents -> countries -> cities; every continent carries "sub". */
    private Json.Raw voiceList() {
        List<Object> l = new ArrayList<Object>();
        for (Obj c : d.all(CONTINENT)) {
            List<Object> countries = new ArrayList<Object>();
            for (Obj country : c.children) {
                List<Object> cities = new ArrayList<Object>();
                for (Obj city : country.children) cities.add(voiceItem(city, null));
                countries.add(voiceItem(country, cities));
            }
            l.add(obj("name", c.name, "complex_id", c.id, "object_type_id", CONTINENT, "sub", countries));
        }
        return Json.arr(l);
    }

    private Json.Raw voiceItem(Obj o, List<Object> sub) {
        if (sub == null) {
            return obj("name", o.name, "name_en", o.nameEn, "score_value", o.score, "thumb_md5", o.thumb,
                    "complex_id", o.id, "object_type_id", o.type);
        }
        return obj("name", o.name, "name_en", o.nameEn, "score_value", o.score, "thumb_md5", o.thumb,
                "complex_id", o.id, "object_type_id", o.type, "sub", sub);
    }

    /** The cities of a continent, 10 a page; both item shapes the app reads; {"status":100} = no more. */
    private void destination(Req r) throws IOException {
        List<Object> l = page(cityItems(filter(d.all(CITY), CONTINENT, r.getInt("id", -1))), r);
        r.json(l.isEmpty() ? obj("status", 100) : Json.arr(l));
    }

    /** Name search over countries, cities, scenes and spots (optionally inside p_id/p_type, at most num). */
    private void search(Req r) throws IOException {
        String q = r.get("name").trim().toLowerCase();
        int pId = r.getInt("p_id", -1), pType = r.getInt("p_type", -1), max = r.getInt("num", Integer.MAX_VALUE);
        List<Object> l = new ArrayList<Object>();
        for (Obj o : d.objs.values()) {
            if (q.isEmpty() || o.type == CONTINENT || l.size() >= max) continue;
            if (!o.name.toLowerCase().contains(q) && !o.nameEn.toLowerCase().contains(q)) continue;
            if (pId >= 0) {
                Obj a = d.ancestor(o, pType);
                if (a == null || a.id != pId) continue;
            }
            Obj p = d.parent(o);
            l.add(obj("id", o.id, "type", o.type, "name", o.name, "typeName", typeName(o.type),
                    "parent_id", p == null ? 0 : p.id, "parent_type", p == null ? 0 : p.type,
                    "parentName", p == null ? "" : p.name));
        }
        r.json(Json.arr(l));
    }

    /** Nearest city within 300 km (type 0, parent = country), else nearest country (type 1). */
    private void nearest(Req r) throws IOException {
        double lat = r.getDouble("lat"), lng = r.getDouble("lng");
        List<Object> info = new ArrayList<Object>();
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            List<Obj> cities = byDistance(d.all(CITY), lat, lng);
            List<Obj> countries = byDistance(d.all(COUNTRY), lat, lng);
            if (!cities.isEmpty() && dist(cities.get(0), lat, lng) < 300000) {
                info.add(obj("id", cities.get(0).id, "type", CITY, "parent_id", cities.get(0).parentId));
            } else if (!countries.isEmpty()) {
                info.add(obj("id", countries.get(0).id, "type", COUNTRY, "parent_id", countries.get(0).parentId));
            }
        }
        r.json(obj("lat", Double.isNaN(lat) ? 0 : lat, "lng", Double.isNaN(lng) ? 0 : lng, "info", info));
    }

    /** RouteLine?id= (one route), ?pid=<country>, or ?page=&place=<0 China|1 abroad>; {"status":100} = none. */
    private void routeLine(Req r) throws IOException {
        List<Map<String, String>> sel = new ArrayList<Map<String, String>>();
        int id = r.getInt("id", -1), pid = r.getInt("pid", -1), place = r.getInt("place", -1);
        for (Map<String, String> rt : d.routes) {
            if (id >= 0 && TourData.num(rt.get("id")) != id) continue;
            if (pid >= 0 && TourData.num(rt.get("country")) != pid) continue;
            if (place == 0 && !"1".equals(rt.get("is_china")) || place == 1 && "1".equals(rt.get("is_china"))) continue;
            sel.add(rt);
        }
        List<Object> l = id >= 0 || pid >= 0 ? routeItems(sel) : page(routeItems(sel), r);
        r.json(l.isEmpty() && id < 0 ? obj("status", 100) : Json.arr(l));
    }

    /** LineParam?id=<route>: the route's days, each with its places (decodeLineParamObject); 404 for no such route. */
    private void lineParam(Req r) throws IOException {
        int id = r.getInt("id", -1);
        List<Map<String, String>> days = d.routeDays.get(id);
        if (days == null) {
            r.status(404);
            return;
        }
        List<Object> l = new ArrayList<Object>();
        for (Map<String, String> day : days) {
            List<Object> spots = new ArrayList<Object>();
            int sort = 0;
            for (String ref : day.get("objects").split(",")) {
                String[] tp = ref.trim().split(":");
                Obj o = d.get(TourData.num(tp[0]), TourData.num(tp[1]));
                if (o == null) continue;
                spots.add(obj("complex_id", o.id, "day_id", day.get("id"), "sort_id", ++sort, "name", o.name,
                        "desc", o.desc, "thumb_file_id", 0, "lat", String.valueOf(o.lat), "lng", String.valueOf(o.lng),
                        "object_type_id", o.type, "thumb_file_md5", o.thumb));
            }
            l.add(obj("day_id", day.get("id"), "day_sort_id", day.get("sort"), "day_title", day.get("title"),
                    "day_note", day.get("note"), "day_tip", day.get("tip"), "route_line_id", id, "thumb_file_id", 0,
                    "spotList", spots));
        }
        r.json(Json.arr(l));
    }

    /** tour/scene[?page=|?id=<city>|?s_id=<scene>]: scene items (decodeSceneObject / recommend shapes). */
    private void scenes(Req r) throws IOException {
        List<Obj> l = filter(d.all(SCENE), CITY, r.getInt("id", -1));
        int sId = r.getInt("s_id", -1);
        if (sId >= 0) {
            l = new ArrayList<Obj>();
            if (d.get(SCENE, sId) != null) l.add(d.get(SCENE, sId));
        }
        r.json(page(sceneItems(l), r));
    }

    // ---- item shapes ----

    private List<Object> cityItems(List<Obj> cities) {
        List<Object> l = new ArrayList<Object>();
        for (Obj c : cities) {
            Obj country = d.parent(c);
            l.add(obj("name", c.name, "name_en", c.nameEn, "city_id", c.id, "id", c.id,
                    "place", country == null ? 0 : country.id, "country_name_en", country == null ? "" : country.nameEn,
                    "score", c.score, "collect_num", acc.collectCount(CITY, c.id), "to_num", acc.beenCount(CITY, c.id),
                    "thumb_file_id", 0, "thumb_file_md5", c.thumb));
        }
        return l;
    }

    private List<Object> sceneItems(List<Obj> scenes) {
        List<Object> l = new ArrayList<Object>();
        for (Obj s : scenes) {
            l.add(obj("id", s.id, "type", SCENE, "name", s.name, "city_id", s.parentId, "scene_id", s.id,
                    "score", String.valueOf(s.score), "collect_num", acc.collectCount(SCENE, s.id),
                    "to_num", acc.beenCount(SCENE, s.id), "thumb_file_id", "0", "thumb_file_md5", s.thumb));
        }
        return l;
    }

    /** Route shape (decodeRouteObejct); labelList = single-key objects {"label":"description"}. */
    private List<Object> routeItems(List<Map<String, String>> routes) {
        List<Object> l = new ArrayList<Object>();
        for (Map<String, String> rt : routes) {
            int id = TourData.num(rt.get("id"));
            List<Object> labels = new ArrayList<Object>();
            for (Map<String, String> lb : d.routeLabels.get(id)) labels.add(obj(lb.get("name"), lb.get("desc")));
            l.add(obj("id", id, "route_line_note", rt.get("note"), "name", rt.get("name"), "thumb_file_id", rt.get("thumb"),
                    "route_line_day", TourData.num(rt.get("day")), "route_line_tip", rt.get("tip"),
                    "route_line_address", rt.get("address"), "is_china", TourData.num(rt.get("is_china")),
                    "collect_num", acc.collectCount(Accounts.ROUTE, id), "recommend", TourData.num(rt.get("recommend")),
                    "look_num", TourData.num(rt.get("look_num")), "thumb_file_md5", rt.get("thumb"), "labelList", labels));
        }
        return l;
    }

    // ---- helpers ----

    static String typeName(int type) {
        switch (type) {
            case COUNTRY: return "国家";
            case CITY: return "城市";
            case SCENE: return "景区";
            case SPOT: return "景点";
            default: return "";
        }
    }

    /** Objects whose ancestor of the given type has the given id (all when id < 0). */
    private List<Obj> filter(List<Obj> l, int ancestorType, int id) {
        if (id < 0) return l;
        List<Obj> out = new ArrayList<Obj>();
        for (Obj o : l) {
            Obj a = d.ancestor(o, ancestorType);
            if (a != null && a.id == id) out.add(o);
        }
        return out;
    }

    /** page=1.. of 10 items; no page parameter = everything. */
    private static List<Object> page(List<Object> l, Req r) {
        int page = r.getInt("page", 0);
        if (page < 1) return l;
        int from = (page - 1) * PAGE;
        return from >= l.size() ? new ArrayList<Object>() : l.subList(from, Math.min(l.size(), from + PAGE));
    }

    private static List<Obj> byDistance(List<Obj> l, final double lat, final double lng) {
        List<Obj> out = new ArrayList<Obj>(l);
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            Collections.sort(out, new Comparator<Obj>() {
                public int compare(Obj a, Obj b) { return Double.compare(dist(a, lat, lng), dist(b, lat, lng)); }
            });
        }
        return out;
    }

    /** Great-circle distance in metres. */
    static double dist(Obj o, double lat, double lng) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(o.lat);
        double dp = p2 - p1, dl = Math.toRadians(o.lng - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
