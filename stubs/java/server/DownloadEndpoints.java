// Stand-in for the app server's static files: the version file (updateUrl), the APK and the sound files (sound_base_url).
package server;

import beidanci.api.model.SentenceVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * /version.json names the newest version ([{"verCode":..,"verName":..}]), /app.apk is its
 * package, /sound/word/SPELL.mp3 and /sound/sentence/DIGEST.mp3 exist for the words and sentences
 * the server knows (short silent MP3s). A HEAD request gets the size only.
 */
public final class DownloadEndpoints {
    /** The newest version offered; the app's own is 1 ("1.0"). */
    public static volatile int verCode = 1;
    public static volatile String verName = "1.0";

    private DownloadEndpoints() {
    }

    static void register() {
        ApiServer.route("/version.json", request -> {
            String json = "[{\"verCode\":" + verCode + ",\"verName\":\"" + verName + "\"}]";
            request.sendRaw(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
            return null;
        });
        ApiServer.route("/app.apk", request -> file(request, "application/vnd.android.package-archive", apk()));
        ApiServer.route("/sound/word/*", request ->
                file(request, "audio/mpeg", ServerState.get().wordBySpell(fileName(request)) == null ? null : silentMp3()));
        ApiServer.route("/sound/sentence/*", request -> {
            String digest = fileName(request);
            for (SentenceVo sentence : ServerState.get().sentences.values()) {
                if (digest.equals(sentence.getEnglishDigest())) return file(request, "audio/mpeg", silentMp3());
            }
            return file(request, "audio/mpeg", null);
        });
    }

    /** The last path segment without ".mp3", decoded as the app encodes it (URLEncoder). */
    private static String fileName(ApiServer.Request request) {
        String path = request.exchange.getRequestURI().getRawPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".mp3")) name = name.substring(0, name.length() - 4);
        return URLDecoder.decode(name, StandardCharsets.UTF_8);
    }

    private static Object file(ApiServer.Request request, String contentType, byte[] bytes) throws IOException {
        if (bytes == null) {
            request.sendRaw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else if ("HEAD".equals(request.exchange.getRequestMethod())) {
            request.exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            request.sendRaw(200, contentType, new byte[0]);
        } else {
            request.sendRaw(200, contentType, bytes);
        }
        return null;
    }

    /** Ten silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono; 417 bytes each). */
    public static byte[] silentMp3() {
        byte[] mp3 = new byte[417 * 10];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0xC0;
        }
        return mp3;
    }

    /** A placeholder package: a zip holding a note, named like the app's version. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Unlike a real Android package, this zip has no manifest, code or signature, so Android's
        // package installer cannot install it; the app can only download its bytes.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("app " + verName + " (" + verCode + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
