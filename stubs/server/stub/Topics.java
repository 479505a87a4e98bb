package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The server replacement's answers for program topics and episodes, answers. "questions" are listed newest
 * first; "episodes" maps a program id to its episodes, oldest first, each with its "answers", newest first.
 */
class Topics implements ApiServer.Area {
    private final ApiServer s;

    Topics(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        switch (path) {
            case "/v33/Questions/questionsIndex":
            case "/v33/FriendsCircle/Lists":
                return ApiServer.holder(200, after(s.data.getAsJsonArray("questions"), p));
            case "/v33/Message/MessageNum": {
                // 未读: 回复给这个用户的回答数
                int n = 0;
                for (JsonObject ep : episodes()) {
                    for (JsonElement a : ep.getAsJsonArray("answers")) {
                        n += a.getAsJsonObject().has("toId") && a.getAsJsonObject().get("toId").getAsString().equals(p.get("userId")) ? 1 : 0;
                    }
                }
                return ApiServer.holder(200, new JsonPrimitive("" + n));
            }
            case "/v33/Program/Info":
            case "/v33/Program/Prev":
            case "/v33/Program/Next": {
                JsonArray eps = s.data.getAsJsonObject("episodes").getAsJsonArray(p.get("id"));
                int i = eps == null ? -1 : eps.size() - 1;
                if (p.containsKey("lastid")) {
                    i = indexOf(eps, p.get("lastid")) + (path.endsWith("Prev") ? -1 : path.endsWith("Next") ? 1 : 0);
                }
                if (eps == null || i < 0 || i >= eps.size()) {
                    return ApiServer.failed(404, "没有这一期");
                }
                JsonObject ep = eps.get(i).getAsJsonObject();
                ep.addProperty("view", ep.get("view").getAsInt() + 1);
                JsonObject head = new JsonObject();
                head.add("broadcast", topic(ep));
                head.add("answer", after(ep.getAsJsonArray("answers"), null, p.get("pagesize")));
                return ApiServer.holder(200, head);
            }
            case "/v33/Program/answerLists": {
                JsonObject ep = episode(p.get("questionId"));
                return ep == null ? ApiServer.failed(404, "话题不存在") : ApiServer.holder(200, after(ep.getAsJsonArray("answers"), p));
            }
            case "/v33/Program/answer": {
                JsonObject user = s.user(p);
                JsonObject ep = episode(p.get("questionId"));
                if (user == null) {
                    JsonObject stale = ApiServer.failed(400, "登录已过期");
                    stale.addProperty("code", 310);
                    return stale;
                }
                if (ep == null) {
                    return ApiServer.failed(404, "话题不存在");
                }
                JsonArray every = new JsonArray();
                for (JsonObject e : episodes()) {
                    every.addAll(e.getAsJsonArray("answers"));
                }
                int id = ApiServer.nextId(every);
                JsonObject a = new JsonObject();
                a.addProperty("id", id);
                a.add("userId", user.get("id"));
                a.add("userName", user.get("userName"));
                a.add("sex", user.get("sex"));
                a.addProperty("cityCode", p.containsKey("street") ? p.get("street") : p.get("cityCode"));
                a.addProperty("content", p.get("content"));
                a.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                JsonObject to = byId(ep.getAsJsonArray("answers"), p.get("answerId"));
                if (to != null) {
                    a.addProperty("toId", p.get("toId"));
                    a.add("toUserName", to.get("userName"));
                }
                JsonArray answers = new JsonArray();
                answers.add(a);
                answers.addAll(ep.getAsJsonArray("answers"));
                ep.add("answers", answers);
                return ApiServer.holder(200, new JsonPrimitive("" + id));
            }
            case "/v33/Program/Favor": {
                JsonObject program = s.program(Integer.parseInt(p.get("id")));
                program.addProperty("favor", program.get("favor").getAsInt() + 1);
                return ApiServer.holder(200, program.get("favor"));
            }
            case "/v33/Program/delete":
                for (JsonObject ep : episodes()) {
                    JsonObject a = byId(ep.getAsJsonArray("answers"), p.get("id"));
                    if (a != null) {
                        if (!a.get("userId").getAsString().equals(p.get("userId"))) {
                            return ApiServer.failed(403, "只能删除自己的回复");
                        }
                        ep.getAsJsonArray("answers").remove(a);
                        return ApiServer.holder(200, new JsonPrimitive(p.get("id")));
                    }
                }
                return ApiServer.failed(404, "回复不存在");
            default:
                return null;
        }
    }

    /** A list's page: page 1 from the top (a reload), later pages below the row "lastid". */
    private static JsonArray after(JsonArray rows, Map<String, String> p) {
        return after(rows, "1".equals(p.get("page")) ? null : p.get("lastid"), p.get("pagesize"));
    }

    /** The first "pagesize" rows whose id is below "lastid" (ids fall down the list; all rows when lastid is 0 or none). */
    private static JsonArray after(JsonArray rows, String lastid, String pagesize) {
        int last = lastid == null || "0".equals(lastid) ? Integer.MAX_VALUE : Integer.parseInt(lastid);
        JsonArray page = new JsonArray();
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get("id").getAsInt() < last && page.size() < Integer.parseInt(pagesize)) {
                page.add(row);
            }
        }
        return page;
    }

    private static int indexOf(JsonArray rows, String id) {
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject byId(JsonArray rows, String id) {
        int i = indexOf(rows, id);
        return i < 0 ? null : rows.get(i).getAsJsonObject();
    }

    private Iterable<JsonObject> episodes() {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("episodes").entrySet()) {
            for (JsonElement ep : e.getValue().getAsJsonArray()) {
                all.add(ep.getAsJsonObject());
            }
        }
        return all;
    }

    private JsonObject episode(String id) {
        for (JsonObject ep : episodes()) {
            if (ep.get("id").getAsString().equals(id)) {
                return ep;
            }
        }
        return null;
    }

    /** The episode's topic as the app reads it: its answer count as "times", without the answers. */
    private static JsonObject topic(JsonObject ep) {
        JsonObject t = ep.deepCopy();
        t.remove("answers");
        t.addProperty("times", ep.getAsJsonArray("answers").size());
        return t;
    }
}
