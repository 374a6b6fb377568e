/*
 * Binds a list of AETemplateInfo templates into RecyclerView rows, each showing a cover, a title,
 * a summary of the media it needs, a VIP badge, and like and share counts. onCreateViewHolder
 * gives every row one ViewClickListener, stored in the row's tag, and onBindViewHolder updates
 * that listener with the current position and holder. The listener checks login, VIP and paid
 * state before passing a make click to mOnItemClickListener. Each bind also fetches the item's
 * latest JSON through BaseAEManager, parses it with parseJson and writes it back into the list.
 * Sharing runs showDialog, then BaseAEManager.share, then showShareDialog; two of its buttons load
 * a bitmap on a worker thread and post to MyHandle.
 */
package com.dordavia.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solnero.baselibrary.Constant;
import com.solnero.baselibrary.manager.BaseAEManager;
import com.solnero.baselibrary.model.webbean.BaseData;
import com.solnero.baselibrary.model.webbean.aedata.ShareData;
import com.solnero.baselibrary.util.ProjectUtil;
import com.solnero.baselibrary.util.SharedPreferencesUtil;
import com.solnero.sensors.SensorsTrackerFactory;
import com.solnero.sensors.bean.HdClick;
import com.solnero.sensors.bean.HdClickType;
import com.solnero.sensors.bean.HdContextProperties;
import com.solnero.sensors.bean.HdShare;
import com.solnero.sensors.bean.HdShareResult;
import com.solnero.sensors.bean.HdTaskResult;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dordavia.AppSdkUtil;
import com.dordavia.R;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.solnero.mycallback.DiamondCallBack;
import com.dordavia.ui.SimpleDraweeViewUtils;
import com.dordavia.ui.exoplayer.ExtExoPlayerView;
import com.dordavia.utils.ShareUtil;
import com.dordavia.utils.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AEPreviewAdapter extends BaseRVAdapter<AEPreviewAdapter.ViewHolder> {
    private String TAG = "AEModeAdapter";
    /**
     * Used for resource text, toasts, Glide loads, ProgressDialog and Dialog creation. Android
     * dialogs need a context that can host a window, so an Activity context is expected here.
     */
    public Context mContext;
    /**
     * Held by reference, not copied. updateItem, the refresh observer and the like and share
     * handlers all change it in place, and getItemCount reads its size.
     */
    private List<AETemplateInfo> list;
    /**
     * Created lazily from the first parent passed to onCreateViewHolder, then reused for every
     * later inflation.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * One instance is shared by every click handler in the adapter, so all of their
     * isNotFastClickSlowly debounce checks go through the same object.
     */
    private Utils utils = new Utils();
    /**
     * When true, a bind shows only cover, title and the same_style label and hides the tips view.
     * When false, it calls initInfo and shows the tips and the one_key_make label.
     */
    private boolean isSameStyle = false;
    /**
     * Written by the share worker threads and read by MyHandle once their message arrives. A
     * failed load sets it to null and sends no message.
     */
    private Bitmap bitmap;
    /**
     * Handler's no-argument constructor binds to the Looper of the thread that constructs the
     * adapter, so handleMessage runs on that thread.
     */
    private MyHandle myHandle = new MyHandle();
    /**
     * Holds the most recent response from BaseAEManager.share. showShareDialog's buttons and
     * MyHandle read it when they run, not when the dialog was opened.
     */
    ShareData shareData;
    /**
     * Replaced by each showDialog call. The share observer dismisses whichever dialog this field
     * points to when the response arrives.
     */
    private ProgressDialog mPd;


    /**
     * Keeps the caller's list itself, so changes made by either side are visible to the other.
     * Nothing is notified here.
     */
    public AEPreviewAdapter(List<AETemplateInfo> list, Context context) {
        this.list = list;
        mContext = context;
    }

    /**
     * Only affects binds that happen later. The adapter sends no notify here, so rows already on
     * screen keep their old mode until they are bound again.
     */
    public void setSameStyle(boolean sameStyle) {
        isSameStyle = sameStyle;
    }

    /**
     * Returns null when position is at or past the end instead of throwing. For example, with 3
     * items, getItem(3) returns null. A negative position still reaches list.get and throws.
     */
    public AETemplateInfo getItem(int position) {
        if (list.size() > position) {
            return list.get(position);
        } else {
            return null;
        }
    }

    /**
     * Removing and then adding at the same index replaces the element and keeps the size
     * unchanged. i must already be a valid index, or remove throws. No notify is issued.
     */
    public void updateItem(int i, AETemplateInfo aeTemplateInfo) {
        list.remove(i);
        list.add(i, aeTemplateInfo);
    }

    @Override
    public AEPreviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == mLayoutInflater) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = mLayoutInflater.inflate(R.layout.item_ae_holder_layout, parent, false);
        AEPreviewAdapter.ViewHolder holder = new AEPreviewAdapter.ViewHolder(view);
        // Each holder gets exactly one listener, created here and shared by btnPreview and the
        // diamond view. Rebinding a recycled holder reuses it instead of allocating a new one.
        ViewClickListener listener = new ViewClickListener();
        holder.btnPreview.setOnClickListener(listener);
        holder.consumeDiamond_textview.setOnClickListener(listener);
        // This tag is the only link from the row view back to its listener. onBindViewHolder casts
        // it back to ViewClickListener, so no other code may replace the root view's tag.
        view.setTag(listener);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    /**
     * Resets every view from list.get(position), then sets up the refresh request and replaces the
     * share and like listeners. Those listeners, and the refresh observer, keep the position that
     * was current at this bind.
     */
    @SuppressLint("RecyclerView") @Override
    public void onBindViewHolder(final AEPreviewAdapter.ViewHolder holder, final int position) {
        ViewClickListener listener = (ViewClickListener) holder.itemView.getTag();
        // Updates the recycled listener so its onClick reads the row it is bound to now, not the
        // row it was first created for.
        listener.setPosition(position);
        listener.setViewHolder(holder);
        final AETemplateInfo aeTemplateInfo = list.get(position);

        // The ratio comes from parseJson's width / height, so a 720x1280 cover gives 0.5625.
        holder.previewFrame.setAspectRatio(aeTemplateInfo.getCoverAsp());
        if (isSameStyle) {
            // The cover is requested at 60% of its stored size. For a 720x1280 cover that is (int)
            // 432.0 by (int) 768.0, so 432x768.
            SimpleDraweeViewUtils.setCover(holder.mSimpleDraweeView, aeTemplateInfo.getIconPath(), false,
                    (int) (aeTemplateInfo.getCoverWidth() * 0.6f), (int) (aeTemplateInfo.getCoverHeight() * 0.6f));
            holder.tvAETitle.setText(aeTemplateInfo.getName());
            holder.btnPreview.setText(mContext.getResources().getText(R.string.same_style));
            holder.aeTvTips.setVisibility(View.GONE);
        } else {
            // initInfo loads the same 60% cover, sets the title and builds the numbered media
            // summary.
            holder.initInfo(aeTemplateInfo);
            holder.aeTvTips.setVisibility(View.VISIBLE);
            holder.btnPreview.setText(mContext.getResources().getText(R.string.one_key_make));
        }

        //google渠道不显示分享，点赞，收藏
        if (TextUtils.equals(ProjectUtil.INSTANCE.readMetaDataFromApplication("UMENG_CHANNEL"), "google")) {
            // ViewClickListener.onClick makes the same meta-data check and, for this channel,
            // passes clicks on without any login, VIP or paid check.
            holder.widget_contain.setVisibility(View.GONE);
        } else {
            holder.widget_contain.setVisibility(View.VISIBLE);
        }

        // Shows the bind-time state. The refresh below may overwrite these three views once the
        // latest item arrives.
        holder.like_imageview.setSelected(aeTemplateInfo.isFavourite());
        holder.like_textview.setText(aeTemplateInfo.getFavourites());
        holder.share_textview.setText(aeTemplateInfo.getShares());

        // This asynchronous refresh writes the parsed item into list at the bound position and
        // updates this holder's views directly, with no notify call, unless the holder has been
        // bound to another row since. A failed refresh (empty item) changes nothing. Until it
        // arrives, the row shows the bind-time values.
        BaseAEManager.Companion.getInstance().getCurrentItem(aeTemplateInfo.getAeId(),
                new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String string) {
                        try {
                            // parseJson returns an empty AETemplateInfo when the code is not OK or
                            // parsing fails, so an empty aeId is how this observer detects a
                            // failed refresh.
                            AETemplateInfo item = parseJson(string);
                            if (TextUtils.isEmpty(item.getAeId())) {
                                return;
                            }
                            list.set(position, item);
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            holder.like_imageview.setSelected(item.isFavourite());
                            holder.like_textview.setText(item.getFavourites());
                            holder.share_textview.setText(item.getShares());


                            // Repeats the bind-time VIP rules with the refreshed item. A VIP
                            // template shows the badge, and unless the user is VIP or is_paid is
                            // "1" it also shows the second make label and the diamond cost view.
                            if (item.isVip()) {
                                holder.vip_imageview.setVisibility(View.VISIBLE);
                                if (AppSdkUtil.getInstance().getAppObject().isVip() || TextUtils.equals(item.getIs_paid(), "1"))
                                {
                                    holder.btnPreview.setText(R.string.string_onekey_make1);
                                    holder.consumeDiamond_textview.setVisibility(View.GONE);
                                } else {
                                    holder.btnPreview.setText(R.string.string_onekey_make2);
                                    holder.consumeDiamond_textview.setVisibility(View.VISIBLE);
                                }
                            } else {
                                holder.vip_imageview.setVisibility(View.GONE);
                                holder.consumeDiamond_textview.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("yang", "");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Replaced on every bind. The row's position is fixed when this listener is created, and
        // every list access inside uses that position.
        holder.share_linearlayout.setOnClickListener(new View.OnClickListener()
        {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view)
            {
                // When the debounce check fails, nothing but the auto-track call at the end runs.
                if (utils.isNotFastClickSlowly())
                {
                    // This handler tests login through the SharedPreferences flag, while
                    // ViewClickListener uses getAppObject().isLogin().
                    if (SharedPreferencesUtil.sharedPreferencesUtil
                            .getBoolean(Constant.INSTANCE.isLogin()))
                    {
                        // The share count is increased and shown locally before the server call.
                        // It stays increased even if the call fails.
                        list.get(position).shareNumAdd();
                        holder.share_textview.setText(list.get(position).getShares());
                        // The progress dialog is shown first, and both onNext and onError dismiss
                        // it through mPd.
                        showDialog();
                        BaseAEManager.Companion.getInstance().share(list.get(position).getAeId(), new Observer<ShareData>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ShareData data) {
                                // Stored in the field because MyHandle and the dialog's button
                                // handlers read the data later.
                                shareData = data;
                                showShareDialog(shareData, list.get(position));
                                mPd.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                mPd.dismiss();
                                Toast.makeText(mContext, R.string.string_fail, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                        // The click analytics event differs only in its tab name, which depends on
                        // whether the list was opened from favourites. The try block keeps a
                        // tracking error from affecting the share.
                        boolean isFromFavourite = BaseAEManager.Companion.getInstance().isFromFavourite();
                        try {
                            if (isFromFavourite) {
                                HdClick currentPageClick = new HdClick();
                                currentPageClick.setHd_aname("按钮");
                                currentPageClick.setHd_title(aeTemplateInfo.getName());
                                currentPageClick.setHd_tab_name("收藏");
                                currentPageClick.setHd_click_type(HdClickType.Button);
                                currentPageClick.setHd_name("分享");
                                SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(currentPageClick, new HdContextProperties());
                            } else {
                                HdClick currentPageClick = new HdClick();
                                currentPageClick.setHd_aname("按钮");
                                currentPageClick.setHd_title(aeTemplateInfo.getName());
                                currentPageClick.setHd_tab_name("");
                                currentPageClick.setHd_click_type(HdClickType.Button);
                                currentPageClick.setHd_name("分享");
                                SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(currentPageClick, new HdContextProperties());
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        AppSdkUtil.getInstance().getAppObject().showLoginDialog(mContext);
                    }
                }
                // Pairs with @SensorsDataInstrumented and runs for every click, including
                // debounced ones and clicks without login.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // The request is chosen from the image's current selected state: selected sends "0",
        // unselected sends "1". The list item's favourite flag is not used for this choice.
        holder.like_imageview.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                if (utils.isNotFastClickSlowly()) {
                    if (SharedPreferencesUtil.sharedPreferencesUtil
                            .getBoolean(Constant.INSTANCE.isLogin())) {
                        if(holder.like_imageview.isSelected()){
                            // This branch takes the id from list.get(position) at click time,
                            // while the add branch below uses aeTemplateInfo captured at bind.
                            BaseAEManager.Companion.getInstance().favourite(list.get(position).getAeId(), "0", new Observer<BaseData>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }
                                @Override
                                public void onNext(BaseData baseData) {
                                    // Only code 10000 changes local state. Any other code leaves
                                    // the icon and count unchanged and shows no toast.
                                    if (baseData.getCode() == 10000) {
                                        list.get(position).toggleFavourite();
                                        // The list item is always toggled, but the views are
                                        // updated only if this holder still shows the same
                                        // position.
                                        if (holder.getAdapterPosition() == position) {
                                            holder.like_imageview.setSelected(list.get(position).isFavourite());
                                            holder.like_textview.setText(list.get(position).getFavourites());
                                        }
                                        Toast.makeText(mContext, R.string.string_nofavourite, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(mContext, R.string.string_fail, Toast.LENGTH_LONG).show();
                                }
                                @Override
                                public void onComplete() {
                                }
                            });

                            // Records a click event with the tab name set by isFromFavourite, the
                            // same way the share handler does. Errors are swallowed so they cannot
                            // affect the request.
                            boolean isFromFavourite = BaseAEManager.Companion.getInstance().isFromFavourite();
                            try {
                                if (isFromFavourite) {
                                    HdClick currentPageClick = new HdClick();
                                    currentPageClick.setHd_aname("按钮");
                                    currentPageClick.setHd_title(aeTemplateInfo.getName());
                                    currentPageClick.setHd_tab_name("收藏");
                                    currentPageClick.setHd_click_type(HdClickType.Button);
                                    currentPageClick.setHd_name("取消收藏");
                                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(currentPageClick, new HdContextProperties());
                                } else {
                                    HdClick currentPageClick = new HdClick();
                                    currentPageClick.setHd_aname("按钮");
                                    currentPageClick.setHd_title(aeTemplateInfo.getName());
                                    currentPageClick.setHd_tab_name("");
                                    currentPageClick.setHd_click_type(HdClickType.Button);
                                    currentPageClick.setHd_name("取消收藏");
                                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(currentPageClick, new HdContextProperties());
                                }
                            } catch (Exception e) {

                            }
                        }else{
                            // The add request takes the id from the bind-time item. The response
                            // is handled the same way as in the remove branch.
                            BaseAEManager.Companion.getInstance().favourite(aeTemplateInfo.getAeId(), "1", new Observer<BaseData>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(BaseData baseData) {
                                    if (baseData.getCode() == 10000) {
                                        list.get(position).toggleFavourite();
                                        if (holder.getAdapterPosition() == position) {
                                            holder.like_imageview.setSelected(list.get(position).isFavourite());
                                            holder.like_textview.setText(list.get(position).getFavourites());
                                        }
                                        Toast.makeText(mContext, R.string.string_favourite, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(mContext, R.string.string_fail, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            // Same tracking as the remove branch, with a different event name.
                            boolean isFromFavourite = BaseAEManager.Companion.getInstance().isFromFavourite();
                            try {
                                if (isFromFavourite) {
                                    HdClick currentPageClick = new HdClick();
                                    currentPageClick.setHd_aname("按钮");
                                    currentPageClick.setHd_title(aeTemplateInfo.getName());
                                    currentPageClick.setHd_tab_name("收藏");
                                    currentPageClick.setHd_click_type(HdClickType.Button);
                                    currentPageClick.setHd_name("收藏");
                                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(currentPageClick, new HdContextProperties());
                                } else {
                                    HdClick currentPageClick = new HdClick();
                                    currentPageClick.setHd_aname("按钮");
                                    currentPageClick.setHd_title(aeTemplateInfo.getName());
                                    currentPageClick.setHd_tab_name("");
                                    currentPageClick.setHd_click_type(HdClickType.Button);
                                    currentPageClick.setHd_name("收藏");
                                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(currentPageClick, new HdContextProperties());
                                }
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        AppSdkUtil.getInstance().getAppObject().showLoginDialog(mContext);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });


        // The bind-time VIP state has three cases. A VIP template with a VIP user or is_paid "1"
        // shows the first label and hides the diamond view. Any other VIP template shows the
        // second label and the diamond view. A non-VIP template hides both the badge and the
        // diamond view. For VIP templates this overrides the label set above.
        if (aeTemplateInfo.isVip()) {
            holder.vip_imageview.setVisibility(View.VISIBLE);
            if (AppSdkUtil.getInstance().getAppObject().isVip() || TextUtils.equals(aeTemplateInfo.getIs_paid(), "1"))
            {
                holder.btnPreview.setText(R.string.string_onekey_make1);
                holder.consumeDiamond_textview.setVisibility(View.GONE);
            } else {
                holder.btnPreview.setText(R.string.string_onekey_make2);
                holder.consumeDiamond_textview.setVisibility(View.VISIBLE);
            }
        } else {
            holder.vip_imageview.setVisibility(View.GONE);
            holder.consumeDiamond_textview.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so changes made by updateItem or by the caller
        // count here.
        return list.size();
    }


    /**
     * Extends BaseItemClickListener, which supplies the position, lastCheck and
     * mOnItemClickListener fields used below. One instance serves both btnPreview and the diamond
     * view, and v.getId() tells them apart.
     */
    class ViewClickListener extends BaseItemClickListener {
        private ViewHolder mViewHolder;

        public void setViewHolder(ViewHolder mViewHolder) {
            this.mViewHolder = mViewHolder;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (TextUtils.equals(ProjectUtil.INSTANCE.readMetaDataFromApplication("UMENG_CHANNEL"), "google")) {
                if (utils.isNotFastClickSlowly()) {
                    try {
                        // getItem returns null past the end of the list. Any exception from here
                        // onward is caught and swallowed.
                        AETemplateInfo aeTemplateInfo = getItem(position);
                        lastCheck = position;
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, aeTemplateInfo);
                        }
                    } catch (Exception e) {

                    }
                }
            } else {
                if (utils.isNotFastClickSlowly()) {
                    try {
                        AETemplateInfo aeTemplateInfo = getItem(position);
                        // Not logged in leads to the login dialog at the bottom, whichever view
                        // was clicked.
                        if (AppSdkUtil.getInstance().getAppObject().isLogin()) {
                            if (v.getId() == R.id.btnPreview) {
                                // A VIP template with a non-VIP user opens the VIP dialog and
                                // stops there. is_paid is not checked on this path, unlike the
                                // bind-time label rules.
                                if (aeTemplateInfo.isVip() && !AppSdkUtil.getInstance().getAppObject().isVip()) {
                                    AppSdkUtil.getInstance().getAppObject().showVipDialog(mContext, aeTemplateInfo.isVip());
                                } else {
                                    lastCheck = position;
                                    if (mOnItemClickListener != null) {
                                        mOnItemClickListener.onItemClick(position, aeTemplateInfo);
                                    }
                                    HdClick currentPageClick = new HdClick();
                                    currentPageClick.setHd_aname("按钮");
                                    currentPageClick.setHd_title(aeTemplateInfo.getName());
                                    currentPageClick.setHd_tab_name("");
                                    currentPageClick.setHd_click_type(HdClickType.Button);
                                    currentPageClick.setHd_name("一键制作");
                                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(currentPageClick, new HdContextProperties());
                                }

                                // This task event is sent whether the click was forwarded or the
                                // VIP dialog opened. Free templates also send a click event tagged
                                // with the favourites tab name.
                                if (aeTemplateInfo.isVip()) {
                                    HdContextProperties hdCtxProps = new HdContextProperties();
                                    SensorsTrackerFactory.getSensorsTracker().trackTask("点击_vip模板详情页_一键制作",
                                            -1, HdTaskResult.Success, hdCtxProps);
                                } else {
                                    try {
                                        HdClick currentPageClick = new HdClick();
                                        currentPageClick.setHd_aname("按钮");
                                        currentPageClick.setHd_title(aeTemplateInfo.getName());
                                        currentPageClick.setHd_tab_name("收藏");
                                        currentPageClick.setHd_click_type(HdClickType.Button);
                                        currentPageClick.setHd_name("一键制作");
                                        SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(currentPageClick, new HdContextProperties());
                                    } catch (Exception ignored) {

                                    }
                                    HdContextProperties hdCtxProps = new HdContextProperties();
                                    SensorsTrackerFactory.getSensorsTracker().trackTask("点击_免费模板详情页_一键制作",
                                            -1, HdTaskResult.Success, hdCtxProps);
                                }
                                // Yet another click event is added when the list was not opened
                                // from favourites. So a free template outside favourites records
                                // two click events here, plus one more if it was forwarded above.
                                boolean isFromFavourite = BaseAEManager.Companion.getInstance().isFromFavourite();
                                if (isFromFavourite == false) {
                                    HdClick currentPageClick = new HdClick();
                                    currentPageClick.setHd_aname("按钮");
                                    currentPageClick.setHd_title(aeTemplateInfo.getName());
                                    currentPageClick.setHd_tab_name("");
                                    currentPageClick.setHd_click_type(HdClickType.Button);
                                    currentPageClick.setHd_name("一键制作");
                                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(currentPageClick, new HdContextProperties());
                                }

                            } else {
                                // Diamond view clicks: an item with is_paid "1" is forwarded
                                // directly. Otherwise the diamond dialog opens, and only a true
                                // result in its callback forwards the click.
                                if (TextUtils.equals(aeTemplateInfo.getIs_paid(), "1")) {
                                    lastCheck = position;
                                    if (mOnItemClickListener != null) {
                                        mOnItemClickListener.onItemClick(position, aeTemplateInfo);
                                    }
                                } else {
                                    // The callback reads this listener's position when it fires. A
                                    // rebind in the meantime could change that value, but
                                    // aeTemplateInfo stays the one fetched at click time.
                                    AppSdkUtil.getInstance().getAppObject().showDiamondDialog(mContext, aeTemplateInfo.isVip(), aeTemplateInfo.getAeId(), new DiamondCallBack() {
                                        @Override
                                        public void callback(boolean param) {
                                            if (param) {
                                                lastCheck = position;
                                                if (mOnItemClickListener != null) {
                                                    mOnItemClickListener.onItemClick(position, aeTemplateInfo);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            AppSdkUtil.getInstance().getAppObject().showLoginDialog(mContext);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            // Runs for every click, in every branch, after the handling above.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }


    /**
     * Looks up every row view once with Utils.$ so binds don't search the view tree again. The
     * adapter reaches its private fields directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mSimpleDraweeView;
        public ExtExoPlayerView mExoPlayerView;
        private TextView tvAETitle;
        private TextView tvAEMedia;
        private PreviewFrameLayout previewFrame;
        private TextView consumeDiamond_textview;
        private Button btnPreview;
        public TextView aeTvTips;
        public ImageView vip_imageview;
        public TextView like_textview;
        public ImageView like_imageview;
        public TextView share_textview;
        public LinearLayout share_linearlayout;
        public LinearLayout widget_contain;

        public ViewHolder(View view) {
            super(view);
            mSimpleDraweeView = Utils.$(view, R.id.ivItemImage);
            previewFrame = Utils.$(view, R.id.previewFrame);
            mExoPlayerView = Utils.$(view, R.id.exoPlayer);
            tvAETitle = Utils.$(view, R.id.aeTvTitle);
            tvAEMedia = Utils.$(view, R.id.aeMedia);
            consumeDiamond_textview =  Utils.$(view, R.id.consumeDiamond_textview);
            btnPreview = Utils.$(view, R.id.btnPreview);
            aeTvTips = Utils.$(view, R.id.aeTvTips);
            vip_imageview = Utils.$(view, R.id.vip_imageview);
            like_textview = Utils.$(view, R.id.like_textview);
            like_imageview = Utils.$(view, R.id.like_imageview);
            share_textview = Utils.$(view, R.id.share_textview);
            share_linearlayout = Utils.$(view, R.id.share_linearlayout);
            widget_contain = Utils.$(view, R.id.widget_contain);
        }

        /**
         * Builds a numbered list with one line per nonzero media count, in the order text,
         * picture, video. A count of 1 uses the singular resource and a larger count the plural
         * one. For example, 2 texts and 3 pictures give "1. <ae_media_word with 2> \n2.
         * <ae_media_image1 with 3> \n". With all counts zero and tpl_type not "2", the text is
         * empty.
         */
        void initInfo(AETemplateInfo aeTemplateInfo) {
            SimpleDraweeViewUtils.setCover(mSimpleDraweeView, aeTemplateInfo.getIconPath(), false,
                    (int) (aeTemplateInfo.getCoverWidth() * 0.6f), (int) (aeTemplateInfo.getCoverHeight() * 0.6f));
            tvAETitle.setText(aeTemplateInfo.getName());

            StringBuffer stringBuffer = new StringBuffer();
            // Goes up only when a line is appended, so the numbering never skips a value when a
            // count is zero.
            int textNum = 1;
            Resources res = itemView.getContext().getResources();
            if (aeTemplateInfo.getTextNum() > 0) {
                stringBuffer.append(
                        textNum++ + ". "
                                + res.getString(R.string.ae_media_word,
                                aeTemplateInfo.getTextNum()) + " \n");
            }
            if (aeTemplateInfo.getPicNum() > 0) {
                if (aeTemplateInfo.getPicNum() > 1) {

                    stringBuffer.append(
                            textNum++ + ". "
                                    + res.getString(R.string.ae_media_image1,
                                    aeTemplateInfo.getPicNum()) + " \n");
                } else {
                    stringBuffer.append(
                            textNum++ + ". "
                                    + res.getString(R.string.ae_media_image,
                                    aeTemplateInfo.getPicNum()) + " \n");
                }
            }
            if (aeTemplateInfo.getVideoNum() > 0) {
                if (aeTemplateInfo.getVideoNum() > 1) {

                    stringBuffer.append(
                            textNum++ + ". "
                                    + res.getString(R.string.ae_mode_media1,
                                    aeTemplateInfo.getVideoNum()) + " \n");
                } else {

                    stringBuffer.append(
                            textNum++ + ". "
                                    + res.getString(R.string.ae_mode_media,
                                    aeTemplateInfo.getVideoNum()) + " \n");
                }
            }
            // tpl_type "2" appends the face label in parentheses after the list.
            if (TextUtils.equals(aeTemplateInfo.getTpl_type(), "2")) {
                stringBuffer.append("(" + res.getString(R.string.string_face) + ")");
            }
            tvAEMedia.setText(stringBuffer.toString());
        }

        /**
         * True only when the template needs neither video nor text. A template with only pictures,
         * or with nothing at all, qualifies.
         */
        private boolean isEnableRepeat(AETemplateInfo aeTemplateInfo) {
            boolean isEnable = aeTemplateInfo.getVideoNum() == 0
                    && aeTemplateInfo.getTextNum() == 0;
            return isEnable;
        }
    }

    /**
     * Always returns a new object. It is filled only when code is 0 or 10000 and a "data" object
     * exists. Every read happens before any setter, so a missing file, name, cover or updatetime,
     * or a malformed server_effects, throws before anything is set and leaves the result
     * completely empty.
     */
    public AETemplateInfo parseJson(String json) {
        AETemplateInfo mAETemplateInfo = new AETemplateInfo();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "code" reads as -1, which fails the check and leaves the result empty.
            int code = jsonObject.optInt("code", -1);
            boolean isOk = code == 0 || code == 10000;
            if (isOk) {
                // optJSONObject returns null when "data" is missing or is not an object, and that
                // also leaves the result empty.
                JSONObject data = jsonObject.optJSONObject("data");

                if (data != null) {
                    // getString throws JSONException when the key is absent. The catch below turns
                    // that into an empty result.
                    String file = data.getString("file");
                    String name = data.getString("name");
                    String cover = data.getString("cover");
                    String updatetime = data.getString("updatetime");
                    // Both sizes default to 1, so the width / height division below has a nonzero
                    // divisor when the keys are absent; it is a float division (720 / 1280 = 0.5625).
                    int width = data.optInt("width", 1);
                    int height = data.optInt("height", 1);
                    String webVideoUrl = data.optString("video");
                    int pictureNeed = data.optInt("picture_need");
                    int textNeed = data.optInt("text_need");
                    int videoNeed = data.optInt("video_need");
                    // The counts and flags stay strings with "0" defaults. The adapter shows them
                    // as text and compares is_paid with "1".
                    String views = data.optString("views", "0");
                    String isVip = data.optString("is_vip", "0");
                    String id = data.optString("id");
                    String shares = data.optString("shares", "0");
                    String favourites = data.optString("favourites", "0");
                    String isFavourite = data.optString("is_favourite", "0");
                    //是否购买
                    String isPaid = data.optString("is_paid", "0");
                    //模板类型：1:照片 2:照片+人脸
                    String tplType = data.optString("tpl_type", "1");
                    //人脸模板的标识
                    String server_guid = data.optString("server_guid", "0");
                    // A missing "server_effects" key yields an empty array.
                    JSONArray serverEffects = new JSONArray(data.optString("server_effects", "[]"));

                    mAETemplateInfo.setIs_vip(isVip);
                    mAETemplateInfo.setId(id);
                    mAETemplateInfo.setUrl(file);
                    mAETemplateInfo.setIconPath(cover);
                    mAETemplateInfo.setName(name);
                    mAETemplateInfo.setUpdatetime(updatetime);
                    // The raw width and height are also passed on, and onBindViewHolder and
                    // initInfo scale them to 60% for the cover request.
                    mAETemplateInfo.setCoverAsp(width / (float) height, width, height);
                    mAETemplateInfo.setVideoUrl(webVideoUrl);
                    // The argument order is picture, text, video. initInfo reads the values back
                    // through getPicNum, getTextNum and getVideoNum.
                    mAETemplateInfo.setMediaNum(pictureNeed, textNeed, videoNeed);
                    mAETemplateInfo.setViews(views);
                    mAETemplateInfo.setShares(shares);
                    mAETemplateInfo.setFavourites(favourites);
                    mAETemplateInfo.setIs_favourite(isFavourite);
                    mAETemplateInfo.setIs_paid(isPaid);
                    mAETemplateInfo.setTpl_type(tplType);
                    mAETemplateInfo.setServer_guid(server_guid);
                    mAETemplateInfo.setServer_effects(serverEffects);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mAETemplateInfo;
    }

    /**
     * Opens a full-width dialog at the bottom that cannot be cancelled from outside. Each button
     * reads the shareData field when clicked. The first two buttons and cancel close the dialog,
     * while copy and more leave it open.
     */
    public void showShareDialog(ShareData shareData, AETemplateInfo aeTemplateInfo) {
        // 加载对话框布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
        // Window attributes are set before show so the dialog appears at full width at the bottom
        // straight away.
        final Dialog dialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        // 设置对话框出现的位置
        Window dialogWindow = dialog.getWindow();
        // The attributes set below are applied before show.
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 点击外部或返回键不能取消对话框
        dialog.setCancelable(false);

        LinearLayout wechat_linearlayout = view.findViewById(R.id.wechat_linearlayout);
        LinearLayout wechat_friend_linearlayout = view.findViewById(R.id.wechat_friend_linearlayout);
        LinearLayout qq_linearlayout = view.findViewById(R.id.qq_linearlayout);
        LinearLayout copy_linearlayout = view.findViewById(R.id.copy_linearlayout);
        LinearLayout more_linearlayout = view.findViewById(R.id.more_linearlayout);
        TextView cancel_textview = view.findViewById(R.id.cancel_textview);

        // Glide's submit().get() blocks, so the 200x200 bitmap is loaded on a new thread. Message
        // 1 then passes the share to MyHandle. If the load fails, bitmap becomes null and no
        // message is sent.
        wechat_linearlayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bitmap = Glide
                                    .with(mContext)
                                    .asBitmap()
                                    .load(shareData.getShare().getImage())
                                    .submit(200, 200)
                                    .get();
                            myHandle.sendEmptyMessage(1);
                        } catch (Exception e) {
                            bitmap = null;
                            e.printStackTrace();
                        }
                    }
                }).start();

                // The event is logged as Success as soon as the thread starts, before the bitmap
                // load or the share has finished.
                try {
                    //分享作品埋点
                    HdShare share = new HdShare();
                    share.setHd_aname("分享作品");
                    share.setHd_channel("微信");
                    share.setHd_shared_name(aeTemplateInfo.getName());
                    share.setHd_result(HdShareResult.Success);
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(share, new HdContextProperties());
                } catch (Exception e) {

                }
                // The dialog closes right away, while the bitmap loads in the background.
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Same as the first button, except it sends message 2, which MyHandle maps to a
        // shareWechat call whose int argument is 1 instead of 0.
        wechat_friend_linearlayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // 发起分享请求
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bitmap = Glide
                                    .with(mContext)
                                    .asBitmap()
                                    .load(shareData.getShare().getImage())
                                    .submit(200, 200)
                                    .get();
                            myHandle.sendEmptyMessage(2);
                        } catch (Exception e) {
                            bitmap = null;
                            e.printStackTrace();
                        }
                    }
                }).start();
                try {
                    //分享作品埋点
                    HdShare share = new HdShare();
                    share.setHd_aname("分享作品");
                    share.setHd_channel("朋友圈");
                    share.setHd_shared_name(aeTemplateInfo.getName());
                    share.setHd_result(HdShareResult.Success);
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(share, new HdContextProperties());
                } catch (Exception e) {

                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Shares only the link text through ShareUtil.systemShareQQText, with no bitmap load, and
        // then closes the dialog.
        qq_linearlayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // 执行分享
                ShareUtil.systemShareQQText(mContext, shareData.getShare().getLink());
                try {
                    //分享作品埋点
                    HdShare share = new HdShare();
                    share.setHd_aname("分享作品");
                    share.setHd_channel("QQ");
                    share.setHd_shared_name(aeTemplateInfo.getName());
                    share.setHd_result(HdShareResult.Success);
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(share, new HdContextProperties());
                } catch (Exception e) {

                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Copies the share link and logs the event but does not dismiss, so the sheet stays open
        // afterwards.
        copy_linearlayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // 复制链接
                ShareUtil.copy(mContext, shareData.getShare().getLink());
                try {
                    //分享作品埋点
                    HdShare share = new HdShare();
                    share.setHd_aname("分享作品");
                    share.setHd_channel("复制链接");
                    share.setHd_shared_name(aeTemplateInfo.getName());
                    share.setHd_result(HdShareResult.Success);
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(share, new HdContextProperties());
                } catch (Exception e) {

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Passes the link to ProjectUtil.shareHtml and leaves the dialog open, just like the copy
        // button.
        more_linearlayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // 执行分享
                ProjectUtil.INSTANCE.shareHtml(mContext, shareData.getShare().getLink());
                try {
                    //分享作品埋点
                    HdShare share = new HdShare();
                    share.setHd_aname("分享作品");
                    share.setHd_channel("更多分享");
                    share.setHd_shared_name(aeTemplateInfo.getName());
                    share.setHd_result(HdShareResult.Success);
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventShare(share, new HdContextProperties());
                } catch (Exception e) {

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancel_textview.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // 执行取消操作
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 宽度设置为MATCH_PARENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 高度设置为WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The attributes are written back before show, so the window opens with the width and
        // height set above.
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Runs on the Looper of the thread that built the adapter. Message 1 calls shareWechat with 0
     * as its int argument and message 2 with 1. Both read the shareData and bitmap fields when the
     * message is handled, not when the load began.
     */
    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code falls through to the default case and does nothing.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:   //微信
                    ShareUtil.shareWechat(mContext, shareData.getShare().getTitle(), "全网最火视频制作尽在一键视频编辑，赶快下载吧", shareData.getShare().getLink(), 0, bitmap);
                    break;
                case 2:   //微信朋友圈
                    ShareUtil.shareWechat(mContext, shareData.getShare().getTitle(), "全网最火视频制作尽在一键视频编辑，赶快下载吧", shareData.getShare().getLink(), 1, bitmap);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each call creates a new ProgressDialog and stores it in mPd without dismissing an earlier
     * one.
     */
    private void showDialog() {
        mPd = new ProgressDialog(mContext);
        mPd.setMessage("努力加载中……");
        mPd.show();
    }
}
