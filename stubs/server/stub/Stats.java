package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/** The server replacement's answers for ride ranking (issue 9). */
class Stats implements ApiServer.Area {
    private final ApiServer s;

    Stats(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        return null;
    }
}
