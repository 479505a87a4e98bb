package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** The server replacement's answers for question posts, uploads, hosts. */
class Posting implements ApiServer.Area {
    private final ApiServer s;

    Posting(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        switch (path) {
            case "/v33/Program/compere":
                return ApiServer.holder(200, s.data.getAsJsonArray("comperes"));
            case "/v33/Questions/add":
                JsonObject u = s.user(p);
                if (u == null) {
                    return ApiServer.failed(604, "登录已过期");
                }
                // newest first, with the next id; the poster's fields from the user
                JsonArray questions = s.data.getAsJsonArray("questions");
                JsonObject q = new JsonObject();
                q.addProperty("id", ApiServer.nextId(questions));
                q.addProperty("status", "1");
                q.addProperty("avatar", "");
                q.addProperty("authentic", 0);
                q.add("userId", u.get("id"));
                q.add("cityCode", u.get("cityCode"));
                q.add("sex", u.get("sex"));
                q.add("userName", u.get("userName"));
                q.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                q.addProperty("content", p.get("content"));
                q.addProperty("toUserName", "");
                for (JsonElement e : s.data.getAsJsonArray("comperes")) {
                    if (e.getAsJsonObject().get("toId").getAsString().equals(p.get("toId"))) {
                        q.add("toUserName", e.getAsJsonObject().get("name"));
                    }
                }
                q.add("pic", p.containsKey("pic") ? JsonParser.parseString(p.get("pic")) : new JsonArray());
                JsonArray all = new JsonArray();
                all.add(q);
                all.addAll(questions);
                s.data.add("questions", all);
                return ApiServer.holder(200, q.get("id"));
            default:
                return null;
        }
    }
}
