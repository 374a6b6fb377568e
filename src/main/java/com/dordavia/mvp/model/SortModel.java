/*
 * Posts the resource type to typeUrl on an io thread and turns each returned item into an ISortApi
 * with its id, name and two icons. The list goes to onSort on the main thread, and any error to
 * onFailed.
 */
package com.dordavia.mvp.model;

import com.dordavia.model.ISortApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Loads the categories of one resource type from typeUrl; answers on the main thread. */
public class SortModel {
    public interface SortAndDataCallBack {
        void onSuccess(List list);

        void onSort(ArrayList<ISortApi> list);

        void onData(List list, String requestUrl);

        void onFailed();
    }

    private final SortAndDataCallBack callBack;
    private final String typeUrl, type;

    public SortModel(SortAndDataCallBack callBack, String typeUrl, String url, String type) {
        this.callBack = callBack;
        this.typeUrl = typeUrl;
        this.type = type;
    }

    public void getApiSort() {
        Observable.fromCallable(() -> {
            JSONArray data = WebJson.post(typeUrl, "type", type);
            ArrayList<ISortApi> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                // Each checked or unchecked icon falls back to the plain icon field when its own
                // key is absent. An item with no id throws, which fails the whole load.
                ISortApi sort = new ISortApi(o.getString("id"), o.optString("icon_unchecked", o.optString("icon")), o.optString("icon_checked", o.optString("icon")));
                sort.setName(o.optString("name"));
                list.add(sort);
            }
            return list;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callBack::onSort, e -> callBack.onFailed());
    }
}
