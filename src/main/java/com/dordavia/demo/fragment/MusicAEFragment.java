/*
 * Shows template categories as a horizontal tab strip and the templates of the selected category
 * in a second strip, and passes the chosen template to the hosting activity. SortModel loads the
 * categories, then MusicAEFragmentModel loads each category's templates, which are cached in mMap
 * by group id. A template without a data path is first downloaded, parsed and put back into the
 * cached list, then selected again. Callbacks from both models and from DownLoadUtils post
 * messages to mHanlder, whose callback makes the view changes. The handler is created in
 * onCreateView before any request starts and is cleared in onDestroyView, so later callbacks find
 * it null and post nothing.
 */
package com.dordavia.demo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dordavia.IVideoEditorHandler;
import com.dordavia.R;
import com.dordavia.adapter.MusicAEAdapter;
import com.dordavia.adapter.SortAdapter;
import com.dordavia.ae.AETemplateUtils;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.database.MVData;
import com.dordavia.fragment.BaseFragment;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.ISortApi;
import com.dordavia.mvp.model.MusicAEFragmentModel;
import com.dordavia.mvp.model.SortModel;
import com.dordavia.utils.SysAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MusicAEFragment extends BaseFragment {

    // 资源ID
    private final String WEB_AE_URL = "http://res.example/filemanage2/public/filemanage/file/appData";
    // 资源分类
    private final String WEB_AE_TYPE_URL = "http://res.example/filemanage2/public/filemanage/file/typeData";
    /**
     * Both end up trimmed, or set to the defaults above when empty; after recreation through the
     * empty constructor they are read back from the arguments in onCreate.
     */
    private String mUrl, mTypeUrl;
    /**
     * Set to the first category when the categories arrive and to the tapped id on each tab click.
     */
    private String mCurrentGroupId;

    private Context mContext;
    /**
     * The host activity is cast directly, so it must implement IVideoEditorHandler or onAttach
     * throws ClassCastException.
     */
    private IVideoEditorHandler mHlrVideoEditor;

    private RecyclerView mRvSort, mRcAE;
    /**
     * After onSort, index 0 always holds the "none" entry and the real categories follow it.
     */
    private ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private SortAdapter mSortAdapter;
    private MusicAEAdapter mAEAdapter;

    private MusicAEFragmentModel mModel;
    private SortModel mSortModel;
    /**
     * Template lists by group id. Entries are replaced in place after a download, so a second
     * visit to a tab reuses the updated list without a new request.
     */
    private HashMap<String, IGroup> mMap = new HashMap<>();


    /**
     * Ids of downloads in progress, each being the url's hashCode widened to long; null until the
     * first download.
     */
    private ArrayList<Long> mDownloading = null;

    private final int MSG_WEB_PREPARED = 53;
    private final int MSG_WEB_FAILED = MSG_WEB_PREPARED + 1;
    private final int MSG_WEB_DOWN_START = MSG_WEB_PREPARED + 2;
    private final int MSG_WEB_DOWN_END = MSG_WEB_PREPARED + 3;
    private final int MSG_WEB_DOWN_FAILED = -58;
    /**
     * Non-null only between onCreateView and onDestroyView; every callback checks it together with
     * isRunning before posting.
     */
    private Handler mHanlder = null;

    @SuppressLint("ValidFragment")
    public MusicAEFragment(String typeUrl, String url, boolean flag, boolean isMusicFragment) {
        if (TextUtils.isEmpty(url)) {
            mUrl = WEB_AE_URL;
        } else {
            mUrl = url.trim();
        }
        if (TextUtils.isEmpty(typeUrl)) {
            mTypeUrl = WEB_AE_TYPE_URL;
        } else {
            mTypeUrl = typeUrl.trim();
        }
        // Kept as arguments so a fragment the system recreates with the empty constructor has them.
        Bundle args = new Bundle();
        args.putString("url", mUrl);
        args.putString("typeUrl", mTypeUrl);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mHlrVideoEditor = (IVideoEditorHandler) context;
    }

    /**
     * Used when the system recreates the fragment; the urls then come from the arguments in
     * onCreate.
     */
    public MusicAEFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUrl is still null only when the empty constructor was used, so values set by the other
        // constructor are not overwritten.
        if (mUrl == null && getArguments() != null) {
            mUrl = getArguments().getString("url");
            mTypeUrl = getArguments().getString("typeUrl");
        }
        // Opened here and closed in onDestroy, so the two calls stay paired over the fragment's
        // life.
        MVData.getInstance().initilize(getContext());
        TAG = "AEFragment";
        mModel = new MusicAEFragmentModel(getContext(), new MusicAEFragmentModel.IAECallBack<AETemplateInfo>() {
            @Override
            public void onSuccess(String groupId, List<AETemplateInfo> list) {
                // The group is cached before the message is posted, so the handler can read
                // mMap.get(groupId) when the message arrives.
                IGroup iGroup = new IGroup(list);
                Log.e(TAG, "onSuccess: " + groupId + " >" + groupId);
                mMap.put(groupId, iGroup);
                if (isRunning && mHanlder != null)
                    mHanlder.obtainMessage(MSG_WEB_PREPARED, groupId).sendToTarget();
            }

            @Override
            @Deprecated
            public void onSuccess(List<AETemplateInfo> list) {
                if (isRunning && mHanlder != null)
                    mHanlder.obtainMessage(MSG_WEB_PREPARED).sendToTarget();
            }


            @Override
            public void onFailed() {
                if (isRunning && mHanlder != null)
                    mHanlder.obtainMessage(MSG_WEB_FAILED).sendToTarget();
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come before the models below are created, because their callbacks post to this
        // handler.
        initHandler();
        mRoot = inflater.inflate(R.layout.fragment_video_short_mv, container, false);
        $(R.id.rlBottomMenu).setVisibility(View.GONE);
        $(R.id.lvListView).setVisibility(View.GONE);
        mSortModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {

            }

            @Override
            public void onSort(ArrayList<ISortApi> iSortApis) {
                // Example: three categories give a list of four with "none" at 0; selection index
                // 1 is then the first real category, the same one whose templates were just
                // requested. With no categories only "none" remains, at index 0.
                mISortApis.clear();
                if (iSortApis != null && iSortApis.size() > 0) {

                    mISortApis.addAll(iSortApis);
                    mCurrentGroupId = iSortApis.get(0).getId();
                    mModel.getWebData(mUrl, mCurrentGroupId);
                }
                mISortApis.add(0, new ISortApi("0", "res://drawable-xxhdpi/" + R.drawable.none_n, "res://drawable-xxhdpi/" + R.drawable.none_p));
                mSortAdapter.addAll(mISortApis, mISortApis.size() > 1 ? 1 : 0);
            }

            @Override
            public void onData(List list, String requestUrl) {
                Log.e(TAG, "onData: " + requestUrl);
            }

            @Override
            public void onFailed() {
                if (isRunning && mHanlder != null)
                    mHanlder.obtainMessage(MSG_WEB_FAILED).sendToTarget();
            }
        }, mTypeUrl, mUrl, "mvae2");
        mRvSort = (RecyclerView) $(R.id.rv_ae_sort);
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSortAdapter = new SortAdapter();
        mRvSort.setAdapter(mSortAdapter);
        mSortAdapter.setPoint();
        mSortAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String id) {
                // Position 0 is the "none" entry and clears the selection through onSelectedImp
                // with -1.
                if (position <= 0) {
                    onSelectedImp("", -1);
                } else {
                    mCurrentGroupId = id;
                    IGroup iGroup = mMap.get(mCurrentGroupId);
                    if (iGroup == null || iGroup.mAETemplateInfoList == null || iGroup.mAETemplateInfoList.size() == 0) {
                        mModel.getWebData(mUrl, mCurrentGroupId);
                    } else {
                        // The group is already cached, so no request is made and the prepared
                        // message is posted straight away.
                        mHanlder.obtainMessage(MSG_WEB_PREPARED, mCurrentGroupId).sendToTarget();
                    }
                }
            }
        });
        mRcAE = (RecyclerView) $(R.id.rv_ae);
        mRcAE.setVisibility(View.VISIBLE);

        mAEAdapter = new MusicAEAdapter(getContext());
        mRcAE.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRcAE.setAdapter(mAEAdapter);
        mAEAdapter.setOnItemClickListener(new OnItemClickListener<AETemplateInfo>() {
            @Override
            public void onItemClick(int position, AETemplateInfo bean) {
                // The adapter's group id is set by the handler when it shows a group, so position
                // indexes that group's list in mMap.
                onSelectedImp(mAEAdapter.getGroupId(), position);
            }
        });
        // Starts the chain: categories first, then the first category's templates from onSort.
        mSortModel.getApiSort();
        return mRoot;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mModel != null) mModel.recycle();
        if (mDownloading != null) {
            // Cancels every pending download through the utility, not only the ones recorded here.
            DownLoadUtils.forceCancelAll();
            mDownloading.clear();
        }

        if (mHanlder != null) {
            mHanlder.removeMessages(MSG_WEB_PREPARED);
            mHanlder.removeMessages(MSG_WEB_DOWN_START);
            mHanlder.removeMessages(MSG_WEB_DOWN_END);
            mHanlder.removeMessages(MSG_WEB_DOWN_FAILED);
            // Removes any remaining messages for this handler; setting it to null afterwards is
            // what makes later callbacks skip posting.
            mHanlder.removeCallbacksAndMessages(null);
            mHanlder = null;
        }
        if (mAEAdapter != null) mAEAdapter.onDestory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles again in case onDestroyView did not run first; MVData is closed to match
        // onCreate.
        if (mModel != null) mModel.recycle();
        mHanlder = null;
        MVData.getInstance().close();
    }

    /**
     * A position of -1 clears the selection at the host. A template with a data path goes straight
     * to the host. Otherwise the item is marked and downloaded, or, with no network, only marked
     * with a toast.
     */
    private void onSelectedImp(String groupId, int position) {
        if (position >= 0) {
            AETemplateInfo templateInfo = mMap.get(groupId).mAETemplateInfoList.get(position);
            if (!TextUtils.isEmpty(templateInfo.getDataPath())) {
                mHlrVideoEditor.setAETemplateInfo(templateInfo);
            } else {
                if (CoreUtils.checkNetworkInfo(mContext) == 0) {
                    mAEAdapter.setCheckItem(position);
                    onToast(R.string.please_open_wifi);
                } else {
                    // When the download finishes, the handler calls this method again with the
                    // same group and position, and this time it finds the parsed entry.
                    downAE(groupId, position, templateInfo.getUrl());
                    mAEAdapter.setCheckItem(position);
                }
            }
        } else {
            mHlrVideoEditor.setAETemplateInfo(null);
            mAEAdapter.setCheckItem(position);
        }
    }


    private void downAE(final String groupId, final int position, String url) {

        if (null == mDownloading)
            mDownloading = new ArrayList<>();
        // Keying by the url hash means a second tap on an item that is still downloading returns
        // at the check below.
        final long itemId = url.hashCode();
        if (mDownloading.contains(itemId)) {
            Log.e(TAG, "download " + url + "  is mDownloading");
            return;
        }
        String filePath = mModel.getAEFilePath(url);
        DownLoadUtils loadUtils = new DownLoadUtils(getContext(), itemId, url, filePath);
        loadUtils.setConfig(0L, 50, 100);
        loadUtils.DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long id, int progress) {
                if (isRunning && mHanlder != null)
                    mAEAdapter.setdownProgress(position, progress);
            }

            @Override
            public void Finished(long id, String filePath) {

                LogUtil.i(TAG, "Finished : " + filePath);
                if (isRunning && mHanlder != null) {
                    try {
                        // The parsed template replaces the entry at the position captured when the
                        // download started, in the same list that mMap holds.
                        AETemplateInfo aeTemplateInfo = AETemplateUtils.parseAE(filePath);
                        mMap.get(groupId).mAETemplateInfoList.set(position, aeTemplateInfo);
                        mHanlder.obtainMessage(MSG_WEB_DOWN_END, position, 0, groupId).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures are shown the same way as a cancelled download.
                        mHanlder.obtainMessage(MSG_WEB_DOWN_FAILED, position, 0).sendToTarget();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHanlder.obtainMessage(MSG_WEB_DOWN_FAILED, position, 0).sendToTarget();
                    }
                    // The long argument boxes to Long, so remove(Object) is chosen and the id is
                    // removed by value, not by index.
                    mDownloading.remove(id);
                }
            }

            @Override
            public void Canceled(long id) {
                Log.e(TAG, "Canceled: " + id);
                if (isRunning && mHanlder != null) {
                    mHanlder.obtainMessage(MSG_WEB_DOWN_FAILED, position, 0).sendToTarget();
                    mDownloading.remove(id);
                }
            }
        });


        if (isRunning && mHanlder != null) {
            // The id is recorded and the start state shown only while the fragment is running.
            mDownloading.add(itemId);
            mHanlder.obtainMessage(MSG_WEB_DOWN_START, position, 0).sendToTarget();
        }
    }


    /**
     * Holds one category's templates as stored in mMap.
     */
    static class IGroup {
        List<AETemplateInfo> mAETemplateInfoList = new ArrayList<>();

        public IGroup(List<AETemplateInfo> aETemplateInfoList) {
            // Keeps the given list itself, so the set call in downAE changes the list that
            // onSuccess received.
            this.mAETemplateInfoList = aETemplateInfoList;
        }

        @Override
        public String toString() {
            return "IGroup{" +
                    ", mAETemplateInfoList=" + mAETemplateInfoList.size() +
                    '}';
        }
    }

    private void initHandler() {
        // Created on the thread running onCreateView, so every case below runs there. Returning
        // false lets Handler's own handleMessage run afterwards.
        mHanlder = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_WEB_PREPARED:
                        // Only a message carrying a group id switches the adapter to that group's
                        // list; both kinds then reveal the template panel.
                        SysAlertDialog.cancelLoadingDialog();
                        if (message.obj != null) {
                            String groupId = message.obj + "";
                            mAEAdapter.setGroupId(groupId);
                            mAEAdapter.addStyles(mMap.get(groupId).mAETemplateInfoList);
                        }
                        $(R.id.ll_ae).setVisibility(View.VISIBLE);
                        $(R.id.tvLoading).setVisibility(View.GONE);
                        break;
                    case MSG_WEB_FAILED:
                        ((TextView) $(R.id.tvLoading)).setText(getString(R.string.load_http_failed));
                        break;
                    case MSG_WEB_DOWN_START:
                        int position = message.arg1;
                        mAEAdapter.setdownStart(position);
                        break;
                    case MSG_WEB_DOWN_END:
                        position = message.arg1;
                        mAEAdapter.setdownEnd(position);
                        // Runs the selection again so the newly parsed template reaches the host.
                        onSelectedImp((String) message.obj, position);
                        break;
                    case MSG_WEB_DOWN_FAILED:
                        position = message.arg1;
                        // Resets the item's download state in the adapter; no retry is started.
                        mAEAdapter.setdownFailed(position);
                        break;
                }
                return false;
            }
        });
    }
}
