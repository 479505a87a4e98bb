package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/** The server replacement's answers for voice navigation's HTTP part: a run asks for road info to be sent. */
class Road implements ApiServer.Area {
    private final ApiServer s;

    Road(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        if (!path.equals("/road/info")) {
            return null;
        }
        // text=... is spoken, audio=KEY (an upload's name) is played; the reply gives how many drivers got it
        boolean audio = p.containsKey("audio");
        return ApiServer.holder(200, new JsonPrimitive(s.road.roadInfo(audio, p.get(audio ? "audio" : "text"))));
    }
}
