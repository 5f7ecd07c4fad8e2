/* Stand-in: part of the replacement for the tour-guide app's own server (see TourServer.java), not the maker's code. */
package standin.server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The data folder, read once: world.xml (continents, home banners, subjects, route lines) and the object
 * folders a/ (countries, type 1), c/ (cities, 0), s/ (scenes, 2), p/ (spots, 3), each holding the files the
 * app itself keeps under AudioTour/ (index.xml, spot.xml, guide.xml, complex.xml, 1.txt, 2.txt; plain text,
 * no encryption). Parents come from each index.xml's parent_id/parent_type. Also builds the zips.
 */
final class TourData {
    static final int CONTINENT = 100, COUNTRY = 1, CITY = 0, SCENE = 2, SPOT = 3;

    static final class Obj {
        int id, type, score, complexNum, parentId = -1, parentType = -1;
        String name = "", nameEn = "", thumb = "", audioMd5 = "", desc = "";
        double lat, lng;
        File dir;
        final List<Obj> children = new ArrayList<Obj>();
    }

    /** The object's own audio: <audio_md5>/<scene_audio_md5> elements and complex.xml source="" (not the
     *  audio_md5="" attributes of <id> child entries, which belong to the children). */
    private static final Pattern AUDIO = Pattern.compile("(?:audio_md5>|source=\")([0-9a-fA-F]{32})");
    private static final Pattern OWN_AUDIO = Pattern.compile("<audio_md5>([0-9a-fA-F]{32})");
    private static final Pattern THUMB = Pattern.compile("(?:thumb|index|image)(?:>|=\")([0-9a-fA-F]{32})");
    private static final long ZIP_TIME = 1577836800000L; // fixed entry time: same bytes for every request (Range)

    final Map<String, Obj> objs = new LinkedHashMap<String, Obj>();
    final List<Map<String, String>> banners, subjects, routes;
    final Map<Integer, List<Map<String, String>>> routeLabels = new HashMap<Integer, List<Map<String, String>>>();
    /** The day plans of each route: <day id sort title note tip objects="type:id,..."/>. */
    final Map<Integer, List<Map<String, String>>> routeDays = new HashMap<Integer, List<Map<String, String>>>();
    final Set<String> audioMd5s = new LinkedHashSet<String>();
    private final Map<String, byte[]> zipCache = new ConcurrentHashMap<String, byte[]>();

    TourData(File dir) throws IOException {
        Document w = parse(new File(dir, "world.xml"));
        for (Map<String, String> c : attrs(w, "continent")) {
            Obj o = new Obj();
            o.type = CONTINENT;
            o.id = Integer.parseInt(c.get("id"));
            o.name = c.get("name");
            o.nameEn = c.containsKey("name_en") ? c.get("name_en") : "";
            objs.put(key(o.type, o.id), o);
        }
        banners = attrs(w, "banner");
        subjects = attrs(w, "subject");
        routes = attrs(w, "route");
        NodeList rs = w.getElementsByTagName("route");
        for (int i = 0; i < rs.getLength(); i++) {
            Element r = (Element) rs.item(i);
            List<Map<String, String>> labels = new ArrayList<Map<String, String>>();
            NodeList ls = r.getElementsByTagName("label");
            for (int j = 0; j < ls.getLength(); j++) labels.add(attrMap(ls.item(j)));
            routeLabels.put(Integer.parseInt(r.getAttribute("id")), labels);
            List<Map<String, String>> days = new ArrayList<Map<String, String>>();
            NodeList ds = r.getElementsByTagName("day");
            for (int j = 0; j < ds.getLength(); j++) days.add(attrMap(ds.item(j)));
            routeDays.put(Integer.parseInt(r.getAttribute("id")), days);
        }
        String[] folders = {"a", "c", "s", "p"};
        int[] types = {COUNTRY, CITY, SCENE, SPOT};
        for (int f = 0; f < folders.length; f++) {
            File[] ds = new File(dir, folders[f]).listFiles();
            if (ds == null) continue;
            Arrays.sort(ds, new Comparator<File>() {
                public int compare(File a, File b) { return Integer.valueOf(num(a.getName())).compareTo(num(b.getName())); }
            });
            for (File d : ds) {
                if (new File(d, "index.xml").isFile() && num(d.getName()) > 0) {
                    Obj o = readIndex(d, types[f], num(d.getName()));
                    objs.put(key(o.type, o.id), o);
                    audioMd5s.addAll(md5s(Arrays.asList(o), AUDIO, false));
                }
            }
        }
        for (Obj o : objs.values()) {
            Obj p = objs.get(key(o.parentType, o.parentId));
            if (p != null) p.children.add(o);
        }
    }

    static String key(int type, int id) { return type + ":" + id; }

    Obj get(int type, int id) { return objs.get(key(type, id)); }

    List<Obj> all(int type) {
        List<Obj> l = new ArrayList<Obj>();
        for (Obj o : objs.values()) if (o.type == type) l.add(o);
        return l;
    }

    Obj parent(Obj o) { return objs.get(key(o.parentType, o.parentId)); }

    /** The nearest ancestor (or self) of the given type, or null. */
    Obj ancestor(Obj o, int type) {
        while (o != null && o.type != type) o = parent(o);
        return o;
    }

    Map<String, String> route(int id) {
        for (Map<String, String> r : routes) if (String.valueOf(id).equals(r.get("id"))) return r;
        return null;
    }

    static String folder(int type) {
        switch (type) {
            case COUNTRY: return "a";
            case CITY: return "c";
            case SCENE: return "s";
            case SPOT: return "p";
            case CONTINENT: return "z";
            default: return "r";
        }
    }

    // ---- zips ----

    /** tour/data datatype 99: the object's own folder, entries "<id>/<file>" (the app unzips into AudioTour/<c|a|s|p>/). */
    byte[] objectZip(Obj o) {
        String k = "obj:" + key(o.type, o.id);
        byte[] z = zipCache.get(k);
        if (z == null) {
            Map<String, byte[]> e = new TreeMap<String, byte[]>();
            for (File f : files(o.dir)) e.put(o.id + "/" + f.getName(), read(f));
            zipCache.put(k, z = zip(e));
        }
        return z;
    }

    /**
     * datazip packages, entries relative to AudioTour/ (directory entries included):
     * "data" = the object's folder and all its descendants' folders + thumb/<md5> pictures;
     * "audio" = the object's own audio; "all_audio" = the audio of the whole tree (own audio as
     * <folder>/<id>/audio.mp3, album audio as audio/<md5>).
     */
    byte[] packageZip(Obj o, String kind) {
        String k = kind + ":" + key(o.type, o.id);
        byte[] z = zipCache.get(k);
        if (z == null) {
            List<Obj> tree = "audio".equals(kind) ? Arrays.asList(o) : tree(o, new ArrayList<Obj>());
            Map<String, byte[]> e = new TreeMap<String, byte[]>();
            if ("data".equals(kind)) {
                for (Obj t : tree) {
                    e.put(folder(t.type) + "/", null);
                    e.put(folder(t.type) + "/" + t.id + "/", null);
                    for (File f : files(t.dir)) e.put(folder(t.type) + "/" + t.id + "/" + f.getName(), read(f));
                }
                for (String m : md5s(tree, THUMB, true)) e.put("thumb/" + m, Media.png(m));
                e.put("thumb/", null);
            } else {
                // an object's own audio is read from its data folder (PathTools.getLocalAudioPath: <folder>/<id>/audio.mp3),
                // album (complex) and scene audio from audio/<md5> (PathTools.getLocalComplexAudioPath)
                Set<String> own = md5s(tree, OWN_AUDIO, false);
                for (Obj t : tree) {
                    if (!md5s(Arrays.asList(t), OWN_AUDIO, false).isEmpty()) {
                        e.put(folder(t.type) + "/" + t.id + "/audio.mp3", Media.MP3);
                    }
                }
                for (String m : md5s(tree, AUDIO, false)) {
                    if (!own.contains(m)) {
                        e.put("audio/", null);
                        e.put("audio/" + m, Media.MP3);
                    }
                }
            }
            zipCache.put(k, z = zip(e));
        }
        return z;
    }

    /** Every audio file of the data, "audio/<md5>" (tourUpload/Real_Audio/<pkg>/audio.zip, unzipped into AudioTour/). */
    byte[] allAudioZip() {
        byte[] z = zipCache.get("all-audio");
        if (z == null) {
            Map<String, byte[]> e = new TreeMap<String, byte[]>();
            e.put("audio/", null);
            for (String m : audioMd5s) e.put("audio/" + m, Media.MP3);
            zipCache.put("all-audio", z = zip(e));
        }
        return z;
    }

    /** Number of audio files in the object's "audio" (own) or "all_audio" (whole tree) package. */
    int audioFiles(Obj o, boolean all) {
        return md5s(all ? tree(o, new ArrayList<Obj>()) : Arrays.asList(o), AUDIO, false).size();
    }

    List<Obj> tree(Obj o, List<Obj> out) {
        if (o.dir != null) out.add(o);
        for (Obj c : o.children) tree(c, out);
        return out;
    }

    private static Set<String> md5s(Collection<Obj> objs, Pattern p, boolean lower) {
        Set<String> s = new LinkedHashSet<String>();
        for (Obj o : objs) {
            for (File f : files(o.dir)) {
                if (f.getName().equals("spot.xml")) continue; // spots are counted from their own p/<id> folders
                Matcher m = p.matcher(new String(read(f), StandardCharsets.UTF_8));
                while (m.find()) s.add(lower ? m.group(1).toLowerCase() : m.group(1));
            }
        }
        return s;
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(bos);
            for (Map.Entry<String, byte[]> en : entries.entrySet()) {
                ZipEntry e = new ZipEntry(en.getKey());
                e.setTime(ZIP_TIME);
                z.putNextEntry(e);
                if (en.getValue() != null) z.write(en.getValue());
                z.closeEntry();
            }
            z.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- reading ----

    private static Obj readIndex(File dir, int type, int id) throws IOException {
        Map<String, String> v = new HashMap<String, String>();
        NodeList cs = parse(new File(dir, "index.xml")).getDocumentElement().getChildNodes();
        for (int i = 0; i < cs.getLength(); i++) {
            Node n = cs.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && !v.containsKey(n.getNodeName().toLowerCase())) {
                v.put(n.getNodeName().toLowerCase(), n.getTextContent().trim());
            }
        }
        Obj o = new Obj();
        o.id = id;
        o.type = type;
        o.dir = dir;
        o.name = first(v, "province_name", "name");
        if (type == CITY) o.name = first(v, "name"); // a city file also names its province
        o.nameEn = type == CITY ? first(v, "name_en") : first(v, "province_name_en", "name_en");
        o.desc = first(v, "province_desc", "city_sketch", "note", "desc").replace("#*#", "\n").replace("*=*", "\n");
        o.thumb = first(v, "thumb", "index");
        o.audioMd5 = first(v, "audio_md5");
        o.score = num(first(v, "score_value", "scroe"));
        o.complexNum = num(first(v, "complex_num"));
        o.parentId = num(first(v, "parent_id"));
        o.parentType = first(v, "parent_type").isEmpty() ? -1 : num(first(v, "parent_type"));
        o.lat = dbl(first(v, "latitude"));
        o.lng = dbl(first(v, "longitude"));
        return o;
    }

    private static String first(Map<String, String> v, String... keys) {
        for (String k : keys) if (v.containsKey(k.toLowerCase())) return v.get(k.toLowerCase());
        return "";
    }

    private static List<Map<String, String>> attrs(Document d, String tag) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        NodeList ns = d.getElementsByTagName(tag);
        for (int i = 0; i < ns.getLength(); i++) l.add(attrMap(ns.item(i)));
        return l;
    }

    private static Map<String, String> attrMap(Node n) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        NamedNodeMap a = n.getAttributes();
        for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        return m;
    }

    private static Document parse(File f) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        } catch (Exception e) {
            throw new IOException("cannot read " + f + ": " + e.getMessage(), e);
        }
    }

    static List<File> files(File dir) {
        List<File> l = new ArrayList<File>();
        File[] fs = dir == null ? null : dir.listFiles();
        if (fs != null) for (File f : fs) if (f.isFile()) l.add(f);
        java.util.Collections.sort(l);
        return l;
    }

    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static double dbl(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }
}
