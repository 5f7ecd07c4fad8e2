/* Stand-in: part of the replacement for the tour-guide app's own server (see TourServer.java), not the maker's code. */
package standin.server;

import standin.server.TourData.Obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static standin.server.Json.obj;
import static standin.server.TourData.CITY;
import static standin.server.TourData.COUNTRY;
import static standin.server.TourData.SCENE;
import static standin.server.TourData.SPOT;

/** Offline data: tour/data zips, datazip packages, package metadata (downinfonew, audiodowninfo), images, audio. */
final class Packages {
    private final TourData d;

    Packages(TourData d) { this.d = d; }

    boolean handle(Req r) throws IOException {
        String p = r.path;
        if (p.equals("tour/data")) data(r);
        else if (p.startsWith("datazip/")) dataZip(r);
        else if (p.equals("tour/downinfonew")) {
            Obj o = d.get(r.getInt("type", -1), r.getInt("id", -1));
            List<Object> l = new ArrayList<Object>();
            if (o != null && o.dir != null) l.add(pkg(o, true));
            r.json(l);
        } else if (p.equals("tour/audiodowninfo")) audioDownInfo(r);
        else if (p.equals("tourUpload/image")) {
            if (r.get("md5").matches("[0-9a-fA-F]{32}")) r.file(Media.png(r.get("md5")), "image/png");
            else r.notFound();
        } else if (p.equals("tourUpload/audio")) {
            if (d.audioMd5s.contains(r.get("md5"))) r.file(Media.MP3, "audio/mpeg");
            else r.notFound();
        } else if (p.startsWith("tourUpload/Real_Audio/") && p.endsWith("/audio.zip")) {
            r.file(d.allAudioZip(), "application/zip");
        } else return false;
        return true;
    }

    /** tour/data?id=&type=&datatype=: 99 = zip of the object folder, else one file of it. */
    private void data(Req r) throws IOException {
        int type = r.getInt("type", -1), dt = r.getInt("datatype", -1);
        Obj o = d.get(type, r.getInt("id", -1));
        if (o == null || o.dir == null) {
            r.notFound();
            return;
        }
        if (dt == 99) {
            r.file(d.objectZip(o), "application/zip");
            return;
        }
        String name = dt == 0 ? "index.xml" : dt == 2 ? "guide.xml"
                : dt == 1 ? (type == CITY || type == SCENE ? "spot.xml" : "1.txt")
                : dt == 3 ? (type == SCENE ? "route.txt" : "2.txt") : "";
        java.io.File f = new java.io.File(o.dir, name);
        if (name.isEmpty() || !f.isFile()) r.notFound();
        else r.file(TourData.read(f), "application/octet-stream");
    }

    /** datazip/<c|s|a>/<id>/<data.zip|audio.zip|all_audio.zip>. */
    private void dataZip(Req r) throws IOException {
        String[] s = r.path.split("/");
        int type = s.length != 4 ? -1 : s[1].equals("c") ? CITY : s[1].equals("s") ? SCENE : s[1].equals("a") ? COUNTRY : -1;
        String kind = s.length != 4 ? "" : s[3].equals("data.zip") ? "data" : s[3].equals("audio.zip") ? "audio"
                : s[3].equals("all_audio.zip") ? "all_audio" : "";
        Obj o = type < 0 || kind.isEmpty() ? null : d.get(type, TourData.num(s[2]));
        if (o == null || o.dir == null) r.notFound();
        else r.file(d.packageZip(o, kind), "application/zip");
    }

    /**
     * No parameters (world app) = every city with its scenes as "sub"; with id/type (single app) = the
     * city holding that object (a country: itself) with its children as "sub".
     */
    private void audioDownInfo(Req r) throws IOException {
        List<Object> l = new ArrayList<Object>();
        if (r.has("id")) {
            Obj o = d.get(r.getInt("type", -1), r.getInt("id", -1));
            Obj top = o == null ? null : o.type == SCENE || o.type == SPOT ? d.ancestor(o, CITY) : o;
            if (top != null && top.dir != null) l.add(pkg(top, true));
        } else {
            for (Obj c : d.all(CITY)) l.add(pkg(c, true));
        }
        r.json(l);
    }

    /** DownloadDataPackageObject shape; sizes are the real sizes of the datazip files (0 = no such package). */
    private Json.Raw pkg(Obj o, boolean withSub) {
        List<Object> sub = new ArrayList<Object>();
        if (withSub && o.type != SCENE) {
            for (Obj c : o.children) if (c.type != SPOT) sub.add(pkg(c, false));
        }
        long audio = d.audioFiles(o, false) > 0 ? d.packageZip(o, "audio").length : 0;
        long allAudio = d.audioFiles(o, true) > 0 ? d.packageZip(o, "all_audio").length : 0;
        Object[] kv = {"name", o.name, "id", o.id, "type", o.type, "audiosize", String.valueOf(audio),
                "allaudiosize", String.valueOf(allAudio), "datasize", String.valueOf(d.packageZip(o, "data").length),
                "lat", String.valueOf(o.lat), "lng", String.valueOf(o.lng), "thumb_file_md5", o.thumb,
                "audio_num", d.audioFiles(o, true), "complex_num", o.complexNum, "audio_file_md5", o.audioMd5,
                "sub", sub};
        return obj(sub.isEmpty() ? java.util.Arrays.copyOf(kv, kv.length - 2) : kv);
    }
}
