/*
 * Part of the backend stand-in (see Backend): its in-memory data. It starts from seed.json and
 * holds all else that the app sends.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    public static class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An account. */
    public static class User {
        public String uid, mobile, password, uname, avatar = "", region = "", title = "";
        public int gender, utype;
    }

    final String baseUrl;
    final JSONObject seed;
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** What the app asked, in order: act and parameters (for a look at what was sent). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());
    final AtomicInteger ids = new AtomicInteger(100);
    /** The advert's picture URL, or null when the stand-in has no advert. */
    public String advertUrl;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(Backend.readAll(in), "UTF-8"));
            JSONObject advert = seed.getJSONObject("advert");
            if (advert != null) {
                advertUrl = saveResource(advert.getString("picture"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Keeps an uploaded file and answers the URL it is served under. */
    String saveFile(String filename, String type, byte[] data) {
        String ext = filename.lastIndexOf('.') > 0 ? filename.substring(filename.lastIndexOf('.')) : "";
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(name, new StoredFile(type, data));
        return baseUrl + "/files/" + name;
    }

    String saveResource(String name) throws Exception {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            return saveFile(name, "image/png", Backend.readAll(in));
        }
    }

    JSONArray seedList(String key) {
        return seed.getJSONArray(key);
    }

    void log(String act, Map<String, String> params) {
        calls.add(act + " " + params);
    }
}
