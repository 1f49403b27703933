/*
 * Part of the backend stand-in (see Backend): feedback and the update check. The release the
 * update check names is Store.releaseCode; its package is a small file the stand-in serves (not
 * a signed build of the app: the app's signature check refuses it).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class SettingsApi {

    static void register(Backend b) {
        Store s = b.store;
        s.releaseApkUrl = s.saveFile("nixi.apk", "application/vnd.android.package-archive",
                "stand-in release package".getBytes(StandardCharsets.UTF_8));

        // POST API_USER_FEED_BACK {content, versions, system, contact} -> BaseJsonBean
        b.on("user_feed_back", req -> {
            if (req.param("content", "").isEmpty()) {
                return Backend.fail(0, "请填写反馈内容");
            }
            Map<String, String> feedback = new LinkedHashMap<>();
            for (String k : new String[] {"content", "versions", "system", "contact"}) {
                feedback.put(k, req.param(k, ""));
            }
            Store.User u = req.user();
            feedback.put("uid", u == null ? "" : u.uid);
            s.feedbacks.add(feedback);
            return Backend.ok(null);
        });

        // GET API_GET_APPINFO -> {status, a-code, data: {a-download}}: the app reads the version
        // code at the top level and the package URL inside data
        b.on("get_appinfo", req -> {
            JSONObject data = new JSONObject(true);
            data.put("a-download", s.releaseApkUrl);
            JSONObject o = Backend.ok(data);
            o.put("a-code", s.releaseCode);
            return o;
        });
    }
}
