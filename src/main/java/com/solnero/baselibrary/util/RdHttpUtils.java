/*
 * Blocking POST helpers on the shared OkHttpClient that return the response body as text. Both
 * first append an appver parameter to the URL. One sends an empty JSON object; the other sends a
 * form that gains login credentials and an os field.
 */
package com.solnero.baselibrary.util;

import android.net.Uri;

import com.solnero.baselibrary.api.BaseApi;
import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.baselibrary.model.webbean.login.Userinfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RdHttpUtils {

    /**
     * A null URL becomes an empty string; otherwise the parameter is appended, so a URL ending in
     * ?x=1 ends in ?x=1&appver=1.5.0.
     */
    private static String handlerUrl(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("appver", "1.5.0");

        return uriBuilder.toString();
    }

    public static String post(String url) throws IOException {

        String targetUrl = handlerUrl(url);

        OkHttpClient okHttpClient = BaseApi.Companion.getOkHttpClient();
        RequestBody requestBody = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), "{}");
        Request request = new Request.Builder().url(targetUrl).post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        // execute blocks the calling thread until the response arrives, and string() reads the
        // whole body into memory.
        okhttp3.Response response = call.execute();
        String data = response.body().string();
        return data;
    }

    public static String post(String url, Map<String, String> queries) throws IOException {

        String targetUrl = handlerUrl(url);

        // A null map is replaced with a new one, but a map passed in by the caller is modified in
        // place and keeps the added entries after the call.
        if (queries == null) {
            queries = new HashMap<>();
        }

        // Credentials come from the current login only when the caller supplied no account, and in
        // that case usertoken is overwritten as well.
        if (!queries.containsKey("account")) {
            Userinfo userinfo = LoginManager.INSTANCE.getLoginData().getUserinfo();
            queries.put("account", userinfo.getUsername());
            queries.put("usertoken", userinfo.getUsertoken());
        }

        queries.put("os", "android");

        OkHttpClient okHttpClient = BaseApi.Companion.getOkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        // 设置请求的表单参数
        for (String key : queries.keySet()) {
            // Entries with null values are left out of the form.
            if (queries.get(key) != null) {
                formBuilder.add(key, queries.get(key));
            }
        }

        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(targetUrl).post(formBody).build();
        Call call = okHttpClient.newCall(request);
        okhttp3.Response response = call.execute();

        String data = response.body().string();

        return data;
    }

    /**
     * Each constant carries the string that value() returns.
     */
    public enum StatisticType {
        AE("videoae"), ARTICLE("course");
        private String value;

        StatisticType(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }
}
