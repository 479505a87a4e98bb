package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/** The server replacement's answers for voice navigation's HTTP part (issue 8). */
class Road implements ApiServer.Area {
    private final ApiServer s;

    Road(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        return null;
    }
}
