/*
 * Stand-in API server (see ApiServer), its routes for start-up paths: versions, update info,
 * common config, notices, pages, files, uploads, reports.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static apiserver.ApiServer.obj;

final class StartRoutes {

    private StartRoutes() {
    }

    static void register(ApiServer s) {
        Db db = s.db;

        // UpdateUtils.VersionBean: result.android.<channel> = {latest_version, minimum_version, package_url}
        s.open("GET", "/v1/settings/versions", req -> db.out(db.settings().get("versions")));

        // UpdateBean: result.versions = {"<version>": {info}} in release order
        s.open("GET", "/v1/settings/update_info", req -> db.out(db.settings().get("update_info")));

        // ConfigBean (read from "result"); "check" entries point at files this server serves
        s.open("GET", "/v1/settings/common_conf", req -> {
            JsonObject conf = db.outObj(db.settings().getAsJsonObject("common_conf"));
            JsonObject files = db.settings().getAsJsonObject("files");
            JsonObject check = new JsonObject();
            if (files != null) {
                for (Map.Entry<String, JsonElement> e : files.entrySet()) {
                    // a file that carries its own "check" (china: ZoneUtils compares the saved file's) is known by it
                    JsonElement own = e.getValue().getAsJsonObject().get("check");
                    String body = ApiServer.GSON.toJson(e.getValue());
                    check.add(e.getKey(), obj("check", own != null ? own.getAsString() : Integer.toHexString(body.hashCode()),
                            "url", s.baseUrl() + "/v1/settings/files/" + e.getKey()));
                }
            }
            conf.add("check", check);
            return conf;
        });

        // the files named by common_conf.check (shop_conf, item_conf, ...), sent as they are
        s.open("GET", "/v1/settings/files/{name}", req -> {
            JsonObject files = db.settings().getAsJsonObject("files");
            JsonElement f = files == null ? null : files.get(req.var("name"));
            if (f == null) {
                throw new ApiServer.ApiError(404, "10404", "no such file");
            }
            return ApiServer.Res.bytes(ApiServer.GSON.toJson(db.out(f)).getBytes(StandardCharsets.UTF_8),
                    "application/json;charset=UTF-8");
        });

        // maintenance / notice: {status, title, content}; an empty status means nothing to show
        s.open("GET", "/v1/settings/notice", req -> db.out(db.settings().get("notice")));

        // web pages named by the config (privacy, agreement, help, ...)
        s.open("GET", "/pages/{name}", req -> {
            JsonObject pages = db.settings().getAsJsonObject("pages");
            JsonElement p = pages == null ? null : pages.get(req.var("name"));
            if (p == null) {
                throw new ApiServer.ApiError(404, "10404", "no such page");
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + req.var("name")
                    + "</title></head><body>" + db.url(p.getAsString()) + "</body></html>";
            return ApiServer.Res.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });

        // file upload (multipart "file" + "type"): {fileId, url}
        s.user("POST", "/v1/upload", req -> {
            byte[] data = req.files.get("file");
            if (data == null) {
                throw new ApiServer.ApiError("10001", "缺少文件");
            }
            String name = req.fileNames.get("file");
            String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
            String id = db.newId("f") + ext;
            db.uploads.put(id, data);
            db.uploadTypes.put(id, contentType(ext));
            JsonObject rec = obj("fileId", id, "url", s.baseUrl() + "/files/" + id,
                    "type", req.param("type"), "userId", req.userId(), "size", data.length, "createdAt", Db.now());
            db.add("uploads", rec);
            return obj("fileId", id, "url", s.baseUrl() + "/files/" + id);
        });

        s.open("GET", "/files/{id}", req -> {
            byte[] data = db.uploads.get(req.var("id"));
            if (data == null) {
                throw new ApiServer.ApiError(404, "10404", "no such file");
            }
            return ApiServer.Res.bytes(data, db.uploadTypes.getOrDefault(req.var("id"), "application/octet-stream"));
        });

        // crash / network / subtitle error reports: stored as sent
        s.open("POST", "/v2/upload/mistake", req -> {
            JsonObject rec = req.body.deepCopy();
            rec.addProperty("reportId", db.newId("m"));
            rec.addProperty("receivedAt", Db.now());
            if (req.user != null) {
                rec.addProperty("reporter", req.userId());
            }
            db.add("mistakes", rec);
            return obj("reportId", Db.s(rec, "reportId"));
        });

        // the user's location {province, city, region, latLon}
        s.user("POST", "/v1/users/location", req -> {
            JsonObject u = req.user;
            // where the device is; the profile's "location" stays the area code the user chose
            String location = join(req.str("province"), req.str("city"), req.str("region"));
            u.addProperty("position", location);
            if (req.body.has("latLon")) {
                u.add("latLon", req.body.get("latLon"));
            }
            return obj("location", location);
        });
    }

    static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p != null && !p.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }

    static String contentType(String ext) {
        switch (ext.toLowerCase()) {
            case ".png":
                return "image/png";
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".mp4":
                return "video/mp4";
            case ".mp3":
                return "audio/mpeg";
            case ".wav":
                return "audio/wav";
            case ".json":
                return "application/json";
            case ".zip":
                return "application/zip";
            default:
                return "application/octet-stream";
        }
    }
}
