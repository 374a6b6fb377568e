/*
 * Sends form fields as a synchronous POST through one shared OkHttp client and unwraps the JSON
 * reply. It blocks, so callers run it off the main thread, as both models do on io schedulers.
 */
package com.dordavia.mvp.model;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** POSTs a form to a template-resource url and returns the "data" array of a 0/10000 answer. */
final class WebJson {
    private static final OkHttpClient client = new OkHttpClient();

    static JSONArray post(String url, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments are read as key, value pairs, and an odd last key is dropped; for example
        // ("type", "a", "x") sends only type=a.
        for (int i = 0; i + 1 < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        try (Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            JSONObject obj = new JSONObject(response.body().string());
            int code = obj.optInt("code", -1);
            JSONArray data = obj.optJSONArray("data");
            // Codes other than 0 or 10000, an absent code (read as -1) or an absent data array all
            // throw.
            if ((code != 0 && code != 10000) || data == null) throw new IllegalStateException("code " + code);
            return data;
        }
    }
}
