package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/** The server replacement's answers for question posts, uploads, hosts (issue 5). */
class Posting implements ApiServer.Area {
    private final ApiServer s;

    Posting(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        return null;
    }
}
