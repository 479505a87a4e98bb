package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The server replacement's answers for ride ranking: rides are kept in "rides" and ranked by their number of fixes. */
class Stats implements ApiServer.Area {
    private final ApiServer s;

    Stats(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) throws IOException {
        JsonArray rides = s.data.getAsJsonArray("rides");
        if (path.equals("/v33/Road/ranking")) {
            // the ride is kept, then ranked: one place behind each kept ride with more fixes
            int number = Integer.parseInt(p.get("locationNumber"));
            JsonObject user = s.user(p);
            JsonObject ride = new JsonObject();
            ride.addProperty("userName", user == null ? "车友" : user.get("userName").getAsString());
            ride.addProperty("locationNumber", number);
            rides.add(ride);
            int ranking = 1;
            for (JsonElement e : rides) {
                if (e.getAsJsonObject().get("locationNumber").getAsInt() > number) {
                    ranking++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("ranking", ranking);
            data.addProperty("number", rides.size());
            return ApiServer.holder(200, data);
        }
        if (path.equals("/v33/Road/rankingPage")) {
            List<JsonElement> sorted = new ArrayList<>();
            rides.forEach(sorted::add);
            sorted.sort((a, b) -> b.getAsJsonObject().get("locationNumber").getAsInt() - a.getAsJsonObject().get("locationNumber").getAsInt());
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>达人排行</title></head><body><ol>");
            for (JsonElement e : sorted) {
                html.append("<li>").append(e.getAsJsonObject().get("userName").getAsString())
                        .append(' ').append(e.getAsJsonObject().get("locationNumber").getAsInt()).append("</li>");
            }
            ApiServer.send(ex, 200, "text/html; charset=utf-8", html.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }
}
