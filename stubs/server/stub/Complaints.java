package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/** The server replacement's answers for complaint progress and comments. */
class Complaints implements ApiServer.Area {
    private final ApiServer s;

    Complaints(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        switch (path) {
            case "/v33/Announce/lists":
                return ApiServer.holder(200, ApiServer.page(s.data.getAsJsonArray("announces"), Integer.parseInt(p.get("page")), Integer.parseInt(p.get("pagesize"))));
            case "/v33/Complaint/pass":
            case "/v33/Complaint/noPass":
                // a verdict is stored with what was sent; no-pass needs its reason
                boolean pass = path.endsWith("/pass");
                if (!pass && (p.get("cause") == null || p.get("cause").trim().isEmpty())) {
                    return ApiServer.failed(400, "请填写不通过的原因");
                }
                JsonObject check = new JsonObject();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    check.addProperty(e.getKey(), e.getValue());
                }
                check.addProperty("pass", pass);
                s.data.getAsJsonArray("complaintChecks").add(check);
                return ApiServer.holder(200, null);
            default:
                return null;
        }
    }
}
