package com.fm1031.app.util.request;

import com.ahedy.app.http.NewGsonRequest;
import com.fm1031.app.activity.rout.RoutStatistics;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.StoreModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.UserUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;
import com.zm.ahedy.http.VolleyError;

import java.util.ArrayList;
import java.util.Map;

/**
 * 接口请求工厂: 每个方法返回一个 ApiRequest, 调用 requestAsync 发出 (POST)
 */
public class RequestFactory {

    private static final String TAG = RequestFactory.class.getSimpleName();
    private static final String HOST = "http://api.carfriends.example:81";

    public static class Circle {
        /** 发帖 */
        public static ApiRequest<String> postQuestion(Map<String, String> params) {
            return new ApiRequest<String>("/v33/Questions/add", withUser(params),
                    new TypeToken<JsonHolder<String>>() {}, null);
        }
    }

    public static class User {
        /** 登录 */
        public static ApiRequest<com.fm1031.app.model.User> login(String userName, String password) {
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("userName", userName).put("password", password).build();
            return new ApiRequest<com.fm1031.app.model.User>("/v33/User/login", params,
                    new TypeToken<JsonHolder<com.fm1031.app.model.User>>() {}, null);
        }

        /** 修改用户信息, 返回修改后的用户 */
        public static ApiRequest<com.fm1031.app.model.User> modify(Map<String, String> params) {
            return new ApiRequest<com.fm1031.app.model.User>("/v33/User/modify", withUser(params),
                    new TypeToken<JsonHolder<com.fm1031.app.model.User>>() {}, null);
        }
    }

    public static class Road {
        /** 骑行排名 */
        public static ApiRequest<RoutStatistics.StatisticData> roadRanking(int type, int locationNumber) {
            Map<String, String> params = ParamBuilder.newInstance()
                    .put("type", type).put("locationNumber", locationNumber).build();
            return new ApiRequest<RoutStatistics.StatisticData>("/v33/Road/ranking", withUser(params),
                    new TypeToken<JsonHolder<RoutStatistics.StatisticData>>() {}, null);
        }
    }

    public static class BusinessUser {
        /** 商家列表 */
        public static ApiRequest<ArrayList<StoreModel>> getList(Map<String, String> params) {
            return new ApiRequest<ArrayList<StoreModel>>("/v33/BusinessUser/lists", params,
                    new TypeToken<JsonHolder<ArrayList<StoreModel>>>() {}, "branch_list_request");
        }
    }

    /** 已登录时带上 userId 和 token */
    private static Map<String, String> withUser(Map<String, String> params) {
        if (UserUtil.isUserLogin()) {
            MobileUser user = MobileUser.getInstance();
            params.put("userId", "" + user.id);
            params.put("token", user.token);
        }
        return params;
    }

    public static class ApiRequest<X> {

        private final String path;
        private final Map<String, String> params;
        private final TypeToken<JsonHolder<X>> type;
        private final Object tag;

        ApiRequest(String path, Map<String, String> params, TypeToken<JsonHolder<X>> type, Object tag) {
            this.path = path;
            this.params = params;
            this.type = type;
            this.tag = tag;
        }

        public void requestAsync(final RequestCallback callback) {
            NewGsonRequest<JsonHolder<X>> request = new NewGsonRequest<JsonHolder<X>>(1, HOST + path, type,
                    new Response.Listener<JsonHolder<X>>() {
                        @Override
                        public void onResponse(JsonHolder<X> holder) {
                            callback.onRequestComplete(new DataHull(holder == null ? -1 : holder.state, holder));
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, path + " error: " + error);
                            callback.onRequestComplete(new DataHull(-1, null));
                        }
                    }, params);
            request.setShouldCache(false);
            if (tag != null) {
                request.setTag(tag);
            }
            AHttp.getRequestQueue().add(request);
        }
    }
}
