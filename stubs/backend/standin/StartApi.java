/*
 * Part of the backend stand-in (see Backend): what the app asks at start-up: the splash advert,
 * the device statistics ping and the course-making resources.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class StartApi {

    static void register(Backend b) {
        Store s = b.store;
        // GET API_ADVERT_INFO&field=logo -> LogoInfo {data: {status, time, img: {big_url, middle_url, small_url}}}
        b.on("advert_info", req -> {
            JSONObject data = new JSONObject(true);
            if (s.advertUrl == null) {
                data.put("status", 0);
                return Backend.ok(data);
            }
            JSONObject advert = s.seed.getJSONObject("advert");
            data.put("status", advert.getIntValue("status"));
            data.put("time", String.valueOf(System.currentTimeMillis() / 1000 + advert.getLongValue("valid_seconds")));
            JSONObject img = new JSONObject(true);
            img.put("big_url", s.advertUrl);
            img.put("middle_url", s.advertUrl);
            img.put("small_url", s.advertUrl);
            data.put("img", img);
            return Backend.ok(data);
        });
        // POST API_COUNT_COMMON_INFO {token, device_name, platform, channel, resolution, sys_version, app_version, add_time}
        b.on("count_common_info", req -> {
            Map<String, String> device = new LinkedHashMap<>(req.params);
            device.remove("act");
            s.devices.add(device);
            return Backend.ok(null);
        });
        // GET API_RESOURSE -> CourseMakeResourse {data: {gcate_list, tag_list, color_list}}
        b.on("resourse", req -> {
            JSONObject data = new JSONObject(true);
            data.put("gcate_list", s.seedList("cates"));
            data.put("tag_list", s.seedList("tags"));
            data.put("color_list", s.seedList("colors"));
            return Backend.ok(data);
        });
    }
}
