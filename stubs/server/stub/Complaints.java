package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/** The server replacement's answers for complaint progress and comments (issue 7). */
class Complaints implements ApiServer.Area {
    private final ApiServer s;

    Complaints(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        return null;
    }
}
