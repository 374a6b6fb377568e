/*
 * Fetches one category's template list on an io thread and builds template infos from the JSON.
 * For each template it asks MVData whether an archive for that url and updatetime is on disk, and
 * if so parses it for dataPath. Results and failures reach the callback on the main thread, and
 * recycle clears pending requests. The updatetime seen in the list is remembered per url, so
 * getAEFilePath can record it with the path it hands out; a later load then matches the saved
 * file.
 */
package com.dordavia.mvp.model;

import android.content.Context;

import com.dordavia.ae.AETemplateUtils;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.database.MVData;
import com.solnero.baselibrary.util.ProjectUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the templates of one category and marks those whose archive is already saved and unpacks
 * (dataPath set). Answers on the main thread.
 */
public class MusicAEFragmentModel {
    public interface IAECallBack<T> {
        void onSuccess(String groupId, List<T> list);

        @Deprecated
        void onSuccess(List<T> list);

        void onFailed();
    }

    private final File dir;
    private final IAECallBack<AETemplateInfo> callBack;
    private final CompositeDisposable requests = new CompositeDisposable();
    /**
     * Filled on the io thread and read by getAEFilePath callers, hence the synchronized blocks.
     */
    private final Map<String, String> updatetimes = new HashMap<>();

    public MusicAEFragmentModel(Context context, IAECallBack<AETemplateInfo> callBack) {
        this.callBack = callBack;
        // Prefers external app storage and falls back to internal files when it is unavailable;
        // archives go in the mvae subfolder.
        dir = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), "mvae");
    }

    public void getWebData(String url, final String groupId) {
        requests.add(Observable.fromCallable(() -> {
            JSONArray data = WebJson.post(url, "type", "mvae2", "category", groupId);
            List<AETemplateInfo> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                AETemplateInfo info = new AETemplateInfo();
                info.setId(o.optString("id"));
                info.setName(o.optString("name"));
                info.setIconPath(o.optString("cover"));
                info.setUrl(o.optString("file"));
                info.setUpdatetime(o.optString("updatetime"));
                // A missing size defaults to 1, so width 720 with no height gives an aspect of
                // 720.
                int w = o.optInt("width", 1), h = o.optInt("height", 1);
                info.setCoverAsp(w / (float) h, w, h);
                synchronized (updatetimes) {
                    updatetimes.put(info.getUrl(), info.getUpdatetime());
                }
                // Only a row with the same updatetime counts, so a template whose updatetime
                // changed on the server is treated as not saved.
                String saved = MVData.getInstance().query(info.getUrl(), info.getUpdatetime());
                if (saved != null && new File(saved).exists()) {
                    try {
                        // A parse failure leaves dataPath unset instead of failing the whole list.
                        info.setDataPath(AETemplateUtils.parseAE(saved).getDataPath());
                    } catch (Exception ignored) {
                    }
                }
                list.add(info);
            }
            return list;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> callBack.onSuccess(groupId, list), e -> callBack.onFailed()));
    }

    /** Drops the requests in flight; the model stays usable. */
    public void recycle() {
        requests.clear();
    }

    /** Where the archive of url is saved; remembered with the version the list gave. */
    public String getAEFilePath(String url) {
        dir.mkdirs();
        // The file name is the MD5 of the url, so the same url always maps to the same zip path.
        String path = new File(dir, ProjectUtil.INSTANCE.getMD5(url) + ".zip").getAbsolutePath();
        String updatetime;
        synchronized (updatetimes) {
            updatetime = updatetimes.get(url);
        }
        // The row is written as soon as the path is asked for. A url not seen in any list is
        // stored with an empty updatetime.
        MVData.getInstance().replace(url, path, updatetime == null ? "" : updatetime);
        return path;
    }
}
