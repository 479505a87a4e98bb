package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/** The server replacement's answers for stores, car series, complaint lists, user changes (issue 6). */
class Focus implements ApiServer.Area {
    private final ApiServer s;

    Focus(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        return null;
    }
}
