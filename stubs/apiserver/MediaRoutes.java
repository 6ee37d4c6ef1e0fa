/*
 * Stand-in API server: the media files the data's URLs name under /media/ (the service keeps them
 * on its file host). An image is a PNG of one solid colour, its hue from its path; a course's
 * subtitle (courses/{id}.lrc) is LRC text made from the course's lessons; a course package
 * (packages/{course}.zip) holds one clip per sentence and each page's video, in a folder named
 * after the course; audio and video are short silent files.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static apiserver.Db.i;
import static apiserver.Db.s;

final class MediaRoutes {

    private MediaRoutes() {
    }

    static void register(ApiServer s) {
        Db db = s.db;
        s.open("GET", "/media/{dir}/{name}", req -> {
            String dir = req.var("dir");
            String name = req.var("name");
            String path = "/media/" + dir + "/" + name;
            int dot = name.lastIndexOf('.');
            boolean named;
            synchronized (db) {
                named = db.data.toString().contains("{base}" + path);
            }
            if (dot < 0 || !named) {
                throw new ApiServer.ApiError(404, "10404", "no such file");
            }
            String id = name.substring(0, dot);
            switch (name.substring(dot + 1)) {
                case "png":
                case "jpg":
                    return ApiServer.Res.bytes(solidPng(path), "image/png");
                case "lrc":
                    return ApiServer.Res.bytes(lrc(db, id).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
                case "zip":
                    return ApiServer.Res.bytes(pack(db.find("downloads", "course", id)), "application/zip");
                case "mp3":
                    return ApiServer.Res.bytes(silentMp3(), "audio/mpeg");
                case "mp4":
                    return ApiServer.Res.bytes(emptyMp4(), "video/mp4");
                default:
                    throw new ApiServer.ApiError(404, "10404", "no such file");
            }
        });
    }

    /**
     * The subtitle of a course in the app's LRC form (LrcParse): one line per lesson sentence,
     * "[mm:ss.xx](page){role}text", each lasting as long as its follow-up clip (3 s when it has none),
     * and a closing time line with no page (none when the course has no sentences).
     */
    static String lrc(Db db, String courseId) {
        List<JsonObject> lessons = db.where("lessons", "courseId", courseId);
        lessons.sort(Comparator.comparingInt((JsonObject l) -> i(l, "sort")));
        StringBuilder out = new StringBuilder();
        long at = 0;
        for (JsonObject l : lessons) {
            for (JsonElement sentence : Db.arrayOf(l, "sentences")) {
                out.append(time(at)).append('(').append(s(l, "page")).append("){}").append(sentence.getAsString()).append('\n');
                at += clipDuration(db, courseId, s(l, "page"), sentence.getAsString());
            }
        }
        return out.length() == 0 ? "" : out.append(time(at)).append('\n').toString();
    }

    private static long clipDuration(Db db, String courseId, String page, String sentence) {
        for (JsonObject r : db.where("repeats", "courseId", courseId)) {
            if (page.equals(s(r, "page"))) {
                for (JsonElement e : Db.arrayOf(r, "result")) {
                    if (sentence.equals(s(e.getAsJsonObject(), "subtitle"))) {
                        return i(e.getAsJsonObject(), "duration");
                    }
                }
            }
        }
        return 3000;
    }

    private static String time(long millis) {
        return String.format("[%02d:%02d.%02d]", millis / 60000, millis / 1000 % 60, millis % 1000 / 10);
    }

    /** A course package: "{course}/{file}" for each page video and each sentence clip its sources name. */
    static byte[] pack(JsonObject download) throws IOException {
        if (download == null) {
            throw new ApiServer.ApiError(404, "10404", "no such package");
        }
        List<String> names = new ArrayList<>();
        for (JsonElement e : Db.arrayOf(download, "source")) {
            JsonObject source = e.getAsJsonObject();
            names.add(fileName(s(source, "page_video")));
            for (JsonElement clip : Db.arrayOf(source, "download_info_video")) {
                names.add(fileName(s(clip.getAsJsonObject(), "dubbing_info_video")));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(s(download, "course") + "/" + name));
                zip.write(emptyMp4());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The file a URL names: the last segment of its path. */
    private static String fileName(String url) {
        String path = URI.create(url.replace("{base}", "http://host")).getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Avatars and word pictures are square (96 px), covers and the rest 16:9 (320 x 180). */
    static byte[] solidPng(String path) throws IOException {
        boolean square = path.startsWith("/media/avatars/") || path.startsWith("/media/words/");
        BufferedImage image = new BufferedImage(square ? 96 : 320, square ? 96 : 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 256f, 0.45f, 0.9f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of silence: 39 MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) with empty side info. */
    static byte[] silentMp3() {
        byte[] out = new byte[39 * 417];
        for (int f = 0; f < 39; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /**
     * An MP4 (ISO base media) of one second: "ftyp", a "moov" with its "mvhd" and one sound track whose one sample
     * is the second of silence above (an MP3 track), then that sample in "mdat".
     */
    static byte[] emptyMp4() {
        byte[] mp3 = silentMp3();
        ByteBuffer b = ByteBuffer.allocate(24 + 449 + 8 + mp3.length);
        b.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII))
                .putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        box(b, 449, "moov");
        box(b, 108, "mvhd").putInt(0).putInt(0).putInt(0).putInt(1000).putInt(1000); // version+flags, created, modified, timescale, duration
        b.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]); // rate 1.0, volume 1.0, reserved
        matrix(b).put(new byte[24]).putInt(2); // pre-defined, next track id
        box(b, 333, "trak");
        box(b, 92, "tkhd").putInt(7).putInt(0).putInt(0).putInt(1).putInt(0).putInt(1000).put(new byte[8]); // enabled, track 1, duration
        b.putShort((short) 0).putShort((short) 0).putShort((short) 0x0100).putShort((short) 0); // layer, group, volume 1.0
        matrix(b).putInt(0).putInt(0); // width, height
        box(b, 233, "mdia");
        box(b, 32, "mdhd").putInt(0).putInt(0).putInt(0).putInt(1000).putInt(1000).putShort((short) 0x55c4).putShort((short) 0); // "und"
        box(b, 33, "hdlr").putInt(0).putInt(0).put("soun".getBytes(StandardCharsets.US_ASCII)).put(new byte[13]);
        box(b, 160, "minf");
        box(b, 152, "stbl");
        box(b, 52, "stsd").putInt(0).putInt(1);
        box(b, 36, ".mp3").put(new byte[6]).putShort((short) 1).put(new byte[8]) // reserved, data reference 1
                .putShort((short) 1).putShort((short) 16).putInt(0).putInt(44100 << 16); // mono, 16 bit, 44.1 kHz
        box(b, 24, "stts").putInt(0).putInt(1).putInt(1).putInt(1000); // one sample of a second
        box(b, 28, "stsc").putInt(0).putInt(1).putInt(1).putInt(1).putInt(1); // one sample in chunk 1
        box(b, 20, "stsz").putInt(0).putInt(mp3.length).putInt(1);
        box(b, 20, "stco").putInt(0).putInt(1).putInt(24 + 449 + 8); // the chunk's offset, inside "mdat"
        box(b, 8 + mp3.length, "mdat").put(mp3);
        return b.array();
    }

    private static ByteBuffer box(ByteBuffer b, int size, String type) {
        return b.putInt(size).put(type.getBytes(StandardCharsets.US_ASCII));
    }

    /** The identity matrix of "mvhd" and "tkhd". */
    private static ByteBuffer matrix(ByteBuffer b) {
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
            b.putInt(m);
        }
        return b;
    }
}
