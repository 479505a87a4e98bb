package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The server replacement's answers for stores, car series, complaint lists, user changes. */
class Focus implements ApiServer.Area {
    /** The store field each sort orders by: 1 nearest first, 2 most stars first, 3 most sales first; others keep the file's order. */
    private static final String[] SORTS = {null, "distance", "star", "amount"};
    private final ApiServer s;

    Focus(ApiServer s) {
        this.s = s;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, HttpExchange ex) {
        switch (path) {
            case "/v33/BusinessUser/lists":
                List<JsonObject> stores = new ArrayList<>();
                for (JsonElement e : s.data.getAsJsonArray("stores")) {
                    if (e.getAsJsonObject().get("storeType").getAsString().equals(p.get("type"))) {
                        stores.add(e.getAsJsonObject());
                    }
                }
                int sort = Integer.parseInt(p.get("sort"));
                if (sort > 0 && sort < SORTS.length) {
                    stores.sort(Comparator.comparingDouble(o -> (sort == 1 ? 1 : -1) * o.get(SORTS[sort]).getAsDouble()));
                }
                JsonArray all = new JsonArray();
                stores.forEach(all::add);
                return ApiServer.holder(200, ApiServer.page(all, Integer.parseInt(p.get("page")), 15));
            case "/v33/User/modify":
                JsonObject u = s.user(p);
                if (u == null) {
                    JsonObject stale = ApiServer.failed(400, "登录已过期");
                    stale.addProperty("code", 310);
                    return stale;
                }
                for (String key : new String[]{"userName", "sex", "Brand_Series", "Brand_Series_code"}) {
                    if (p.containsKey(key)) {
                        u.addProperty(key, p.get(key));
                    }
                }
                return ApiServer.holder(200, ApiServer.publicUser(u));
            case "/v33/Car/series":
                return ApiServer.holder(200, s.data.get("carSeries"));
            default:
                return null;
        }
    }
}
