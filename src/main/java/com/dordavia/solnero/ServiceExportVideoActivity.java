/*
 * Uploads the chosen pictures to a server one at a time, asks the server to render a template
 * video from the returned image URLs, polls the task until it is done, then downloads the video
 * and returns its local path as the activity result. Whether the render carries a watermark is
 * settled either automatically (channel, VIP status or an already-paid template) or by the user: a
 * free watermarked save, a diamond spend, or a VIP or diamond purchase through a web sheet that
 * leads to Alipay or WeChat payment. Uploading and that decision run in parallel. The flags
 * isUserSelectHaveWater, havewater and isArriveCreateTask join them, so the task is created by
 * whichever of the two finishes last. The field disposable tracks the latest network step so that
 * leaving the screen can dispose it, and isback makes any late callback return early.
 */
package com.dordavia.solnero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solnero.baselibrary.Constant;
import com.solnero.baselibrary.alipay.AuthResult;
import com.solnero.baselibrary.alipay.PayResult;
import com.solnero.baselibrary.manager.BaseAEManager;
import com.solnero.baselibrary.manager.LoginManager;
import com.solnero.baselibrary.manager.PayManager;
import com.solnero.baselibrary.model.pay.BasePayData;
import com.solnero.baselibrary.model.pay.PayhOrder;
import com.solnero.baselibrary.model.pay.WechatPayhOrder;
import com.solnero.baselibrary.model.webbean.BaseData;
import com.solnero.baselibrary.model.webbean.aedata.CheckPaidData;
import com.solnero.baselibrary.model.webbean.aedata.CheckResultData;
import com.solnero.baselibrary.model.webbean.aedata.CustomDiamondData;
import com.solnero.baselibrary.model.webbean.aedata.ServerCreateTask;
import com.solnero.baselibrary.model.webbean.login.LoginData;
import com.solnero.baselibrary.util.ProjectUtil;
import com.solnero.baselibrary.util.SharedPreferencesUtil;
import com.solnero.baselibrary.webacitivty.BuyInJavaScript;
import com.solnero.sensors.SensorsTrackerFactory;
import com.solnero.sensors.bean.ContextProperty;
import com.solnero.sensors.bean.HdClick;
import com.solnero.sensors.bean.HdClickType;
import com.solnero.sensors.bean.HdContextProperties;
import com.solnero.sensors.bean.HdCurrency;
import com.solnero.sensors.bean.HdEvent;
import com.solnero.sensors.bean.HdOrder;
import com.solnero.sensors.bean.HdPaidPlatform;
import com.solnero.sensors.bean.HdPayment;
import com.solnero.sensors.bean.HdPaymentResult;
import com.solnero.sensors.bean.HdTaskResult;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dordavia.AEDetailActivity;
import com.dordavia.BaseActivity;
import com.dordavia.R;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.solnero.mycallback.PayLoginResult;
import com.dordavia.solnero.util.LoadImageUtil;
import com.dordavia.solnero.widget.MyCountUp;
import com.dordavia.solnero.widget.MyCountUp2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceExportVideoActivity extends BaseActivity {

    /**
     * Intent extra keys. gotoServiceAEPreview writes them; initData reads the template and the
     * media list back.
     */
    private static final String PARAM_AE = "ae_Info";
    private static final String PARAM_AE_MEDIA="ae_Info_media";
    private static final String PARAM_AE_ENABLED_REPEAT="ae_enabled_repeat";
    private static final String EFFECTS = "server_effects";
    private AETemplateInfo mAETemplateInfo;
    private LinearLayout head_back;
    private ImageView cover_image;
    /**
     * Filled in initData from the incoming media. Only picList is uploaded; each entry's media
     * path feeds updatePicAndEffects in list order.
     */
    private ArrayList<MediaObject> picList = new ArrayList<>();
    private ArrayList<MediaObject> videoList = new ArrayList<>();
    /**
     * Effect descriptions sent with every upload. When the array is non-empty, each upload answer
     * contributes two URLs instead of one.
     */
    private JSONArray server_effects = new JSONArray();
    /**
     * Server URLs gathered from the uploads, in upload order, and passed unchanged to createTask.
     * Its size is picList.size() with no effects, or twice that with effects.
     */
    private ArrayList<String> picArrayList = new ArrayList<String>();
    /**
     * Index into picList of the upload in flight. It is advanced only after a successful answer,
     * so the chain ends when it reaches picList.size().
     */
    private int picCurrentPosition = 0;
    /**
     * Absolute path of the downloaded video. writeFileToSDCard sets it before writing, and the
     * success path returns it under the extra key "edit_result".
     */
    private String videoPath = "";
    private LinearLayout linearlayout_1080;
    private LinearLayout linearlayout_480;
    private LinearLayout select_contain;
    private RelativeLayout updata_contain;
    private TextView progress_value_textview;
    private TextView progress_value1_textview;
    private long starttime;
    /**
     * True once the watermark question is settled, whether automatically or by a button or
     * payment. An upload chain that completes while this is false only sets isArriveCreateTask and
     * waits.
     */
    private boolean isUserSelectHaveWater = false;
    /**
     * The watermark flag sent to createTask. It starts true and becomes false on every
     * no-watermark route.
     */
    private boolean havewater = true;
    /**
     * Set when every picture has been uploaded but task creation is still waiting for the
     * watermark decision. Whoever later settles the decision clears it and calls GoOnCreateTask,
     * so the task is created once.
     */
    private boolean isArriveCreateTask = false;
    /**
     * Progress dialog created by showDialog and dismissed by the payment and diamond listeners.
     */
    private ProgressDialog mPd;
    /**
     * Payment channel picked in showPayMethodDialog. False sends buy down the WeChat path, true
     * down the Alipay path. It is also passed to order-state queries.
     */
    public boolean isAliPay=false;
    /**
     * The web purchase sheet from showVipDialog. It is dismissed by MSG_FINISH_ACTIVITY, a
     * successful Alipay result, Event, or VipDataListener.
     */
    private Dialog dialog;
    private Dialog payMethodDialog;
    /**
     * Purchase details copied from a MSG_REQUEST_PAY message. packageid 9999 marks a diamond
     * package, whose diamondNum is non-zero. Any other package is a VIP package with diamondNum 0.
     */
    public int packageid;
    public float orderprice;
    public int diamondNum;
    /**
     * Counts delayed re-queries of the order state made by PayorderstateListener; the retries stop
     * once it reaches 3.
     */
    public int count = 0;
    /**
     * Holds only the subscription of the most recent upload, create, poll or download call,
     * because each onSubscribe overwrites it. It is disposed when the user confirms leaving.
     */
    private Disposable disposable;
    /**
     * Progress counters that write percentages into progress_value_textview. They are built by
     * startTime and cancelled when the download succeeds.
     */
    private MyCountUp myCountUp;
    private MyCountUp2 myCountUp2;
    /**
     * Set to true only when the user confirms leaving. The upload, create and poll callbacks check
     * it first and return without touching the screen.
     */
    private boolean isback;
    /**
     * Starts this screen for a result. context must be an Activity because of the cast. The
     * template and media list travel as Parcelable extras and are read back in initData.
     */
    public static void gotoServiceAEPreview(Context context, AETemplateInfo aeInfo,ArrayList<MediaObject> list,boolean isEnabledRepeat,int requestCode) {
        Intent it = new Intent(context, ServiceExportVideoActivity.class);
        it.putExtra(PARAM_AE, aeInfo);
        it.putExtra(PARAM_AE_MEDIA,list);
        it.putExtra(PARAM_AE_ENABLED_REPEAT,isEnabledRepeat);
        ((Activity)context).startActivityForResult(it, requestCode);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData may call startTask, which writes to
        // the progress views. setListener then wires the buttons whose effect depends on state
        // that initData prepares.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_exportvideo);
        initView();
        initData();
        setListener();
    }
    @Override
    protected void onDestroy() {
        // Balances the EventBus registration made in initData. Each counter is null until
        // startTime has run, so both get a null check.
        EventBus.getDefault().unregister(this);
        if (myCountUp != null) myCountUp.onDestroy();
        if (myCountUp2 != null) myCountUp2.onDestroy();
        super.onDestroy();
    }
    /**
     * Tracking context built by the payment listeners when an order is created, and reused when a
     * successful Alipay payment is tracked in mHandler.
     */
    public HdContextProperties hdContextProperties;
     public Vector<HdEvent> hdEvents;
    public void initView() {
        progress_value_textview = findViewById(R.id.progress_value_textview);
        progress_value1_textview = findViewById(R.id.progress_value1_textview);
        head_back = findViewById(R.id.head_back);
        cover_image = findViewById(R.id.cover_image);
        linearlayout_1080 = findViewById(R.id.linearlayout_1080);
        linearlayout_480 = findViewById(R.id.linearlayout_480);
        select_contain = findViewById(R.id.select_contain);
        updata_contain = findViewById(R.id.updata_contain);

    }

    /**
     * Registers for payment events, reads the template and media, and sorts the media. It then
     * picks one of three starts. With no watermark the panel switches to progress and both uploads
     * and counters start. With an undecided watermark the choice panel shows and only the uploads
     * start.
     */
    public void initData() {
        EventBus.getDefault().register(this);
        mAETemplateInfo = getIntent().getParcelableExtra(PARAM_AE);
        try {
            // Takes the effect list from a static field on AEDetailActivity. If reading it throws,
            // the empty array created with the field stays in place.
            server_effects = AEDetailActivity.server_effects;
        }catch (Exception e){}
        ArrayList<MediaObject> mediaObjects = getIntent().getParcelableArrayListExtra(PARAM_AE_MEDIA);
        if(mediaObjects!=null){
            // A template that takes no pictures but does take videos puts every item in videoList,
            // leaving picList empty. Otherwise each item is sorted by its media type, so a mixed
            // list is split in its original order.
            if(mAETemplateInfo.getPicNum()==0&&mAETemplateInfo.getVideoNum()>0){
                videoList.addAll(mediaObjects);
            }else {
                int mediaCount = mediaObjects.size();
                for (int n = 0; n < mediaCount; n++) {
                    MediaObject mediaObject = mediaObjects.get(n);
                    if(mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE){
                        videoList.add(mediaObject);
                    }else{
                        picList.add(mediaObject);
                    }
                }
            }
        }
        LoadImageUtil.loadImage(cover_image, mAETemplateInfo.getIconPath(), R.drawable.color272729_18round_background, true);
        // On the "google" channel there is no watermark choice: the video is rendered without a
        // watermark, and uploads and counters start at once.
        if (TextUtils.equals(ProjectUtil.INSTANCE.readMetaDataFromApplication("UMENG_CHANNEL"),"google")) {
            isUserSelectHaveWater = true;
            havewater = false;
            select_contain.setVisibility(View.GONE);
            updata_contain.setVisibility(View.VISIBLE);
            startTask();
            startTime();
        } else {
            // A user whose VIP flag is 1 gets the same automatic no-watermark start.
            if (LoginManager.INSTANCE.getLoginData().getUserinfo().getVip_valid() == 1) {
                isUserSelectHaveWater = true;
                havewater = false;
                select_contain.setVisibility(View.GONE);
                updata_contain.setVisibility(View.VISIBLE);
                startTask();
                startTime();
            } else {
                // Other users ask the server whether this template was already paid for. Only code
                // 10000 with is_paid "1" skips the choice. Any other answer, or a network error,
                // shows the choice panel.
                BaseAEManager.Companion.getInstance().checkpaid(mAETemplateInfo.getAeId(), new Observer<CheckPaidData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CheckPaidData value) {
                        if (value.getCode() == 10000) {
                            if (TextUtils.equals(value.is_paid(), "1")) {
                                isUserSelectHaveWater = true;
                                havewater = false;
                                select_contain.setVisibility(View.GONE);
                                updata_contain.setVisibility(View.VISIBLE);
                                startTask();
                                startTime();
                            } else {
                                // Uploads start here while the user is still choosing. The
                                // counters stay off until a choice is made, because the progress
                                // panel is hidden.
                                isUserSelectHaveWater = false;
                                havewater = true;
                                select_contain.setVisibility(View.VISIBLE);
                                updata_contain.setVisibility(View.GONE);
                                startTask();
                            }
                        } else {
                            isUserSelectHaveWater = false;
                            havewater = true;
                            select_contain.setVisibility(View.VISIBLE);
                            updata_contain.setVisibility(View.GONE);
                            startTask();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isUserSelectHaveWater = false;
                        havewater = true;
                        select_contain.setVisibility(View.VISIBLE);
                        updata_contain.setVisibility(View.GONE);
                        startTask();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }
        }
    }

    public void setListener() {
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // High-definition, watermark-free save. A balance under 50 diamonds opens the purchase
        // sheet. For example, 49 opens the sheet and 50 opens the diamond confirmation. Clearing
        // isCustomDiamond first makes CustomDiamondListener apply the spend to this screen.
        linearlayout_1080.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HdClick hdClick = new HdClick();
                    hdClick.setHd_aname("按钮");
                    hdClick.setHd_title("服务器模板视频生成页");
                    hdClick.setHd_module("服务器模板视频生成页");
                    hdClick.setHd_click_type(HdClickType.Button);
                    hdClick.setHd_name("高清无水印保存");
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick,new HdContextProperties());
                }catch (Exception e){

                }
                if(LoginManager.INSTANCE.getLoginData().getUserinfo().getVirtual_money()<50){
                    showVipDialog();
                }else{
                    isCustomDiamond = false;
                    showDiamondDialog();
                }
            }
        });
        // Free watermarked save. It settles the decision with havewater true and switches to the
        // progress panel.
        linearlayout_480.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HdClick hdClick = new HdClick();
                    hdClick.setHd_aname("按钮");
                    hdClick.setHd_title("服务器模板视频生成页");
                    hdClick.setHd_module("服务器模板视频生成页");
                    hdClick.setHd_click_type(HdClickType.Button);
                    hdClick.setHd_name("带水印免费保存");
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick,new HdContextProperties());
                }catch (Exception e){

                }
                isUserSelectHaveWater = true;
                havewater = true;
                select_contain.setVisibility(View.GONE);
                updata_contain.setVisibility(View.VISIBLE);
                startTime();
                // If every upload has already finished, the task is created now. Otherwise the
                // last successful upload will call GoOnCreateTask, because isUserSelectHaveWater
                // is now true.
                if (isArriveCreateTask) {
                    isArriveCreateTask = false;
                    GoOnCreateTask();
                }
            }
        });
    }

    /**
     * Uploads pictures in order starting at index 0. The returned URL list is cleared first so a
     * restart does not append to an earlier run. With no picture to upload (a template that takes
     * only videos) the server has nothing to render from, so the screen ends as a failure.
     */
    public void startTask() {
        picArrayList.clear();
        picCurrentPosition = 0;
        if (picList.isEmpty()) {
            Toast.makeText(ServiceExportVideoActivity.this, R.string.string_service_vedio_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Starts the recursive chain at index 0. Each successful answer in updatePicAndEffects
        // launches the next upload.
        progress_value1_textview.setText(R.string.string_upload);
        updatePicAndEffects(picList.get(picCurrentPosition).getMediaPath());
    }

    /**
     * Builds two counters on the same progress text: 3000 ms total with 100 ms ticks, and 50000 ms
     * with 1000 ms ticks. The second is handed to the first; both are cancelled when the
     * download succeeds.
     */
    public void startTime() {
        // The 50000 ms counter with 1000 ms ticks is built first, because the 3000 ms counter with
        // 100 ms ticks takes it as a constructor argument.
        myCountUp2 = new MyCountUp2(50*1000, 1000, progress_value_textview);
        myCountUp = new MyCountUp(3*1000, 100, progress_value_textview, myCountUp2);
        myCountUp.start();
    }

    /**
     * Uploads one picture with the effect list. A success answer (code 10000) appends its URLs and
     * either uploads the next picture or marks the chain finished. For example, with three
     * pictures and effects present, picArrayList ends as origin1, image1, origin2, image2,
     * origin3, image3. With no effects it ends as origin1, origin2, origin3.
     */
    public void updatePicAndEffects(String photo_path) {
        BaseAEManager.Companion.getInstance().updatePicAndEffects(photo_path, server_effects, new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that confirming the back dialog can dispose the upload in flight.
                disposable = d;
            }

            @Override
            public void onNext(String string) {
                try {
                    if (isback) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    if (code == 10000) {
                        if (server_effects != null && server_effects.length() > 0) {
                            // Order matters: the untouched image URL goes before the
                            // effect-processed one, and createTask receives them in exactly that
                            // interleaved order.
                            picArrayList.add(jsonObject.getString("image_origin"));
                            picArrayList.add(jsonObject.getString("image"));
                        } else {
                            picArrayList.add(jsonObject.getString("image_origin"));
                        }
                        // picCurrentPosition is advanced before the comparison. With
                        // picList.size() of 2, the answer for index 0 moves it to 1 and uploads
                        // again. The answer for index 1 moves it to 2, which ends the chain.
                        picCurrentPosition++;
                        if (picCurrentPosition < picList.size()) {
                            updatePicAndEffects(picList.get(picCurrentPosition).getMediaPath());
                        } else {
                            // Always records that uploads are done, so a later watermark decision
                            // knows it can create the task. The task is created here only if the
                            // decision already exists.
                            isArriveCreateTask = true;
                            if (isUserSelectHaveWater) {
                                GoOnCreateTask();
                            }
                        }
                    } else {
                        // Any other code ends the screen with a failure toast, and no result is
                        // set.
                        Toast.makeText(ServiceExportVideoActivity.this, R.string.string_service_vedio_fail, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("yang", "");
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("yang", e.toString());
                Toast.makeText(ServiceExportVideoActivity.this, R.string.string_service_vedio_fail, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Creates the render task from the template's server id, the uploaded URLs and the watermark
     * flag. The result starts polling, and starttime is the reference for every duration tracked
     * after this point.
     */
    public void GoOnCreateTask() {
        // Durations are (now - starttime) / 1000 as a float in seconds. For example, 10000 ms to
        // 25500 ms tracks 15.5.
        starttime = System.currentTimeMillis();
        progress_value1_textview.setText(R.string.string_effect);
        BaseAEManager.Companion.getInstance().createTask(mAETemplateInfo.getServer_guid(), picArrayList, havewater, new Observer<ServerCreateTask>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(ServerCreateTask value) {
                // The status text changes before the isback check, so it also updates on a screen
                // the user has abandoned.
                progress_value1_textview.setText(R.string.string_compound);

                if (isback) {
                    return;
                }
                // Polling starts only on code 10000; any other code ends the screen as a failure.
                if(value.getCode()==10000){
                    checkTaskStatus(value.getTask_id());
                } else {
                    Toast.makeText(ServiceExportVideoActivity.this, R.string.string_service_vedio_fail, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network failure is tracked as a failed task with its elapsed time, and the
                // screen then finishes without a result.
                Log.e("yang", "");
                try {
                    float duration = (System.currentTimeMillis() - starttime) / 1000.0f;
                    SensorsTrackerFactory.getSensorsTracker().trackTask("", "主功能_视频制作_服务端", duration, HdTaskResult.Fail, new HdContextProperties());
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                Toast.makeText(ServiceExportVideoActivity.this, R.string.string_service_vedio_fail, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Polls the render task. Code 10000 downloads the video, 61420 means still rendering and asks
     * again after 1000 ms, and any other code is tracked as a failure and ends the screen. Each
     * round goes through this same method, so the disposable is refreshed on every poll.
     */
    public void checkTaskStatus(final String taskid) {
        BaseAEManager.Companion.getInstance().checkResult(taskid, new Observer<CheckResultData>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(final CheckResultData value) {
                if (isback) {
                    return;
                }
                switch (value.getCode()) {
                    case 10000:
                        Log.e("yang","状态码 10000 视频开始下载");
                        progress_value1_textview.setText(R.string.string_download);
                        // Downloads from the URL the server returned. The same URL later supplies
                        // the local file name in writeFileToSDCard.
                        BaseAEManager.Companion.getInstance().downloadFile(value.getVideo_url(), new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Stores the download subscription as well, so confirming the back
                                // dialog can cancel a download in progress.
                                disposable = d;
                            }

                            @Override
                            public void onNext(ResponseBody body) {
                                // Only a complete write counts as success. Then the counters stop,
                                // the text shows 100%, the template id and a from-service flag are
                                // recorded in BaseAEManager, and the local path is set as the
                                // RESULT_OK data under the extra key "edit_result".
                                if (writeFileToSDCard(value.getVideo_url(), body)) {
                                    myCountUp.cancel();
                                    myCountUp2.cancel();
                                    progress_value_textview.setText("100%");
                                    BaseAEManager.Companion.getInstance().setCurrentAeId(mAETemplateInfo.getAeId());
                                    Intent intent = new Intent();
                                    intent.putExtra("edit_result", videoPath);
                                    BaseAEManager.Companion.getInstance().setFromSerice(true);
                                    setResult(Activity.RESULT_OK, intent);
                                    try {
                                        float duration = (System.currentTimeMillis() - starttime) / 1000.0f;
                                        SensorsTrackerFactory.getSensorsTracker().trackTask("", "主功能_视频制作_服务端", duration, HdTaskResult.Success, new HdContextProperties());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // A VIP user who rendered without a watermark is charged for
                                    // the template after the download. Passing "1" with
                                    // isCustomDiamond set true makes CustomDiamondListener skip
                                    // its screen updates, because the video is already done. Users
                                    // on the "google" channel are never charged here.
                                    if (!TextUtils.equals(ProjectUtil.INSTANCE.readMetaDataFromApplication("UMENG_CHANNEL"),"google")) {
                                        if (!havewater) {
                                            if (LoginManager.INSTANCE.getLoginData().getUserinfo().getVip_valid() == 1) {
                                                isCustomDiamond = true;
                                                PayManager.INSTANCE.customDiamond(mAETemplateInfo.getAeId(), "1", new CustomDiamondListener());
                                            }
                                        }
                                    }
                                    // finish runs after setResult, so the caller receives
                                    // RESULT_OK and the path, even while the charge request above
                                    // is still pending.
                                    finish();
                                } else {
                                    try {
                                        float duration = (System.currentTimeMillis() - starttime) / 1000.0f;
                                        SensorsTrackerFactory.getSensorsTracker().trackTask("", "主功能_视频制作_服务端", duration, HdTaskResult.Fail, new HdContextProperties());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // A failed write is treated like any other failure: it is
                                    // tracked as Fail with its duration, a toast is shown, and the
                                    // screen finishes without a result.
                                    Toast.makeText(ServiceExportVideoActivity.this, R.string.string_service_vedio_fail, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e("yang", "");
                                try {
                                    float duration = (System.currentTimeMillis() - starttime) / 1000.0f;
                                    SensorsTrackerFactory.getSensorsTracker().trackTask("", "主功能_视频制作_服务端", duration, HdTaskResult.Fail, new HdContextProperties());
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                }
                                Toast.makeText(ServiceExportVideoActivity.this, R.string.string_service_vedio_fail, Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        break;
                    case 61420:
                        Log.e("yang","状态码 61420 视频生成中");
                        // The retry posts to a Handler bound to the looper of the thread running
                        // onNext, 1000 ms later, and calls this method again with the same task
                        // id.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkTaskStatus(taskid);
                            }
                        }, 1000);
                        break;
                    default:
                        try {
                            float duration = (System.currentTimeMillis() - starttime) / 1000.0f;
                            SensorsTrackerFactory.getSensorsTracker().trackTask("", "主功能_视频制作_服务端", duration, HdTaskResult.Fail, new HdContextProperties());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Toast.makeText(ServiceExportVideoActivity.this, R.string.string_service_vedio_fail, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A polling network error is treated like an unknown status code: it is tracked as
                // Fail, a toast is shown, and the screen finishes.
                try {
                    float duration = (System.currentTimeMillis() - starttime) / 1000.0f;
                    SensorsTrackerFactory.getSensorsTracker().trackTask("", "主功能_视频制作_服务端", duration, HdTaskResult.Fail, new HdContextProperties());
                }catch (Exception e2){
                    e2.printStackTrace();
                }
                Toast.makeText(ServiceExportVideoActivity.this, R.string.string_service_vedio_fail, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Streams the response body into a file under the video save directory, named after the text
     * following the last "/" in the URL. For example, ".../out/v12.mp4" becomes "v12.mp4". A URL
     * with no "/" gives lastIndexOf -1, so the whole URL is used as the name. Missing parent
     * directories are created.
     */
    private boolean writeFileToSDCard(String urlVideo, ResponseBody result) {
        InputStream is = null;
        // Copies in chunks of up to 2048 bytes, writing only the count each read returned, until
        // read signals end of stream with -1.
        byte[] buf = new byte[2048];
        FileOutputStream fos = null;
        String filePath = Constant.INSTANCE.getAEVideoSavePath();
        try {
            is = result.byteStream();
            String name = urlVideo.substring(urlVideo.lastIndexOf("/") + 1);
            File file = new File(filePath, name);
            file.getParentFile().mkdirs();
            // videoPath is assigned before any bytes are written, so it already names the file
            // even when this method goes on to return false.
            videoPath = file.getAbsolutePath();
            fos = new FileOutputStream(file);
            while (true) {
                int read = is.read(buf);
                if (read == -1) {
                    break;
                }
                fos.write(buf, 0, read);
            }
            fos.flush();
            // 下载完成
            Log.i("DOWNLOAD", "download success");

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DOWNLOAD", "download failed");
            return false;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    return false;
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    return false;
                }
        }
        return true;
    }

    /**
     * super.onBackPressed is never called, so back never leaves directly; it only opens the
     * confirmation dialog. isNotFastClickSlow throttles repeated presses, and isback is reset
     * because leaving is not yet confirmed.
     */
    @Override
    public void onBackPressed() {
        if (ProjectUtil.INSTANCE.isNotFastClickSlow()) {
            try {
                HdClick hdClick = new HdClick();
                hdClick.setHd_aname("按钮");
                hdClick.setHd_module("服务器模板视频生成页");
                hdClick.setHd_title("服务器模板视频生成页");
                hdClick.setHd_name("返回");
                hdClick.setHd_click_type(HdClickType.Button);
                SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick,new HdContextProperties());
            }catch (Exception e){

            }
            isback = false;
            showBackDialog();
        }
    }

    /**
     * Confirmation dialog for leaving. It cannot be cancelled by touching outside or by back, so
     * only its two buttons close it. The cancel button just dismisses and tracks the click; the
     * submit button abandons the render.
     */
    public void showBackDialog() {
        View dialog_total = LayoutInflater.from(this).inflate(R.layout.dialog_back, null);
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setContentView(dialog_total);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        TextView cancel_textview = dialog_total.findViewById(R.id.cancel_textview);
        TextView submit_textview = dialog_total.findViewById(R.id.submit_textview);

        cancel_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    HdClick hdClick = new HdClick();
                    hdClick.setHd_aname("按钮");
                    hdClick.setHd_module("服务器模板视频生成页");
                    hdClick.setHd_title("退出提醒弹窗");
                    hdClick.setHd_name("取消");
                    hdClick.setHd_click_type(HdClickType.Button);
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick,new HdContextProperties());
                }catch (Exception e){

                }
            }
        });
        submit_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HdClick hdClick = new HdClick();
                    hdClick.setHd_aname("按钮");
                    hdClick.setHd_module("服务器模板视频生成页");
                    hdClick.setHd_title("退出提醒弹窗");
                    hdClick.setHd_name("放弃");
                    hdClick.setHd_click_type(HdClickType.Button);
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick,new HdContextProperties());
                }catch (Exception e){

                }
                dialog.dismiss();
                // Only the subscription stored last is disposed. A retry already posted to a
                // Handler can still run, and the isback flag set next makes that callback return
                // early.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                    Log.e("yang", "disposable.dispose();");
                }
                // isback is set before finish so any callback still arriving returns early instead
                // of showing toasts or starting further steps.
                isback = true;
                finish();
            }
        });
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getResources().getDimensionPixelOffset(R.dimen.dp_290);
        lp.height = getResources().getDimensionPixelOffset(R.dimen.dp_164);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Tells CustomDiamondListener which spend it is answering. False means the user's own diamond
     * spend ("0"), which switches this screen to a no-watermark render. True means the
     * after-download VIP charge ("1"), whose answer changes nothing on screen.
     */
    private boolean isCustomDiamond = false;

    /**
     * Bottom sheet showing the current diamond balance. Confirming closes it, shows the progress
     * dialog and asks PayManager to spend diamonds on this template with "0". The close icon only
     * dismisses it.
     */
    public void showDiamondDialog() {
        View dialog_total = LayoutInflater.from(this).inflate(R.layout.dialog_diamond, null);
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setContentView(dialog_total);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setCancelable(false);
        TextView diamond_textview = (TextView) dialog_total.findViewById(R.id.diamond_textview);
        TextView login_textview = (TextView) dialog_total.findViewById(R.id.login_textview);
        ImageView close_imageview = (ImageView) dialog_total.findViewById(R.id.close_imageview);
        try {
            // The balance is formatted into the string resource. Any exception from the login data
            // chain leaves the text view as inflated.
            diamond_textview.setText(String.format(getString(R.string.string_diamond_value), "" + LoginManager.INSTANCE.getLoginData().getUserinfo().getVirtual_money()));
        }catch (Exception e){

        }
        login_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showDialog();
                PayManager.INSTANCE.customDiamond(mAETemplateInfo.getAeId(), "0", new CustomDiamondListener());
            }
        });
        close_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Each call builds a new ProgressDialog and replaces mPd, so the listeners dismiss only the
     * latest one.
     */
    public void showDialog() {
        try {
            mPd = new ProgressDialog(this);
            mPd.setMessage(getString(R.string.string_loading));
            mPd.show();
        }catch (Exception e){

        }
    }
    /**
     * Purchase sheet rendered by a WebView. The page talks back through BuyInJavaScript, which
     * posts to mHandler. It is kept in the dialog field so handler case MSG_FINISH_ACTIVITY and a
     * payment success can dismiss it.
     */
    public void showVipDialog() {
        try {
            SensorsTrackerFactory.getSensorsTracker().trackTask("浏览_收银台弹窗", -1, HdTaskResult.Success, new HdContextProperties());
        }catch (Exception e){

        }
        View dialog_total = LayoutInflater.from(this).inflate(R.layout.dialog_vip, null);
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setContentView(dialog_total);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WebView webView = (WebView) dialog_total.findViewById(R.id.webView);
        webInit(webView);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = getResources().getDimensionPixelOffset(R.dimen.dp_352);
        window.setAttributes(lp);
        dialog.show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webInit(WebView webView) {
        // Transparent so the page draws over the sheet. JavaScript is enabled because the page
        // calls BuyInJavaScript under the name "android", and the cache is off so the page is
        // fetched again on every opening.
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //不使用缓存
        webView.getSettings().setCacheMode(webView.getSettings().LOAD_NO_CACHE);
        webView.addJavascriptInterface(new BuyInJavaScript(this, mHandler, webView), "android");
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The page loads through SensorsDataAutoTrackHelper.loadUrl rather than webView.loadUrl
        // directly.
        SensorsDataAutoTrackHelper.loadUrl(webView,Constant.INSTANCE.getVip_url_half());
    }

    /**
     * Receives messages from BuyInJavaScript and the Alipay result posted by
     * AlipayPayDataListenner. The Handler is created with the activity, so every case runs on that
     * thread's looper and may touch views and dialogs.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("yang", "handleMessage $msg");
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            switch (msg.what) {
                // Maps the page's screenType and payType onto four tracking names. Half with
                // diamond, half with vip, and full with vip are matched explicitly, and every
                // other pair falls to the last name.
                case BuyInJavaScript.EnBuyMsg.MSG_REQUEST_statistics:
                    try {
                        Bundle b = msg.getData();
                        String data = b.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String screenType = jsonObject.getString("screenType");
                        String payType = jsonObject.getString("payType");
                        if (TextUtils.equals(screenType, "half") && TextUtils.equals(payType, "diamond")) {
                            SensorsTrackerFactory.getSensorsTracker().trackTask("浏览_收银台弹窗充值钻石", -1, HdTaskResult.Success, new HdContextProperties());
                        } else if (TextUtils.equals(screenType, "half") && TextUtils.equals(payType, "vip")) {
                            SensorsTrackerFactory.getSensorsTracker().trackTask("浏览_收银台弹窗充值会员", -1, HdTaskResult.Success, new HdContextProperties());
                        } else if (TextUtils.equals(screenType, "full") && TextUtils.equals(payType, "vip")) {
                            SensorsTrackerFactory.getSensorsTracker().trackTask("浏览_收银台页面充值会员", -1, HdTaskResult.Success, new HdContextProperties());
                        } else  {
                            SensorsTrackerFactory.getSensorsTracker().trackTask("浏览_收银台页面充值钻石", -1, HdTaskResult.Success, new HdContextProperties());
                        }
                    } catch (Exception e) {

                    }
                    break;
                // Reads the package chosen on the page. For example, packageId 9999 with
                // diamondPrice 6 and diamondNum 60 gives orderprice 6.0 and diamondNum 60. Any
                // other id uses vipPrice and keeps diamondNum at 0. The values go to PayManager
                // before the method sheet opens, and a bad payload skips the sheet.
                case BuyInJavaScript.EnBuyMsg.MSG_REQUEST_PAY:
                    try {
                        Bundle b = msg.getData();
                        String data = b.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        packageid = jsonObject.getInt("packageId");
                        diamondNum = 0;
                        if (packageid == 9999) {
                            orderprice = jsonObject.getInt("diamondPrice");
                            diamondNum = jsonObject.getInt("diamondNum");
                        }else{
                            orderprice = jsonObject.getInt("vipPrice");
                        }
                        PayManager.INSTANCE.setOrderprice(orderprice);
                        PayManager.INSTANCE.setPackageid(packageid);
                        showPayMethodDialog();
                    } catch (Exception e) {
                    }
                    break;
                // Alipay result posted by the payment thread. Both outcomes query the order state
                // through payorderstateListener. Only success also tracks the recharge or upgrade,
                // tracks the payment with the order's context, and closes both sheets.
                case BuyInJavaScript.EnBuyMsg.SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ServiceExportVideoActivity.this, R.string.string_openvip_success, Toast.LENGTH_SHORT).show();
                        PayManager.INSTANCE.getPayorderstate(isAliPay, payorderstateListener);
                        HdPayment hdPayment = new HdPayment();
                        hdPayment.setHd_order_id(PayManager.INSTANCE.getPayhOrder().getOrderno());
                        hdPayment.setHd_currency(HdCurrency.CNY);
                        hdPayment.setHd_original_amount(PayManager.INSTANCE.getOrderprice());
                        hdPayment.setHd_paid_amount(PayManager.INSTANCE.getOrderprice());
                        hdPayment.setHd_paid_platform(HdPaidPlatform.Alipay);
                        hdPayment.setHd_result(HdPaymentResult.Success);
                        try {
                            // Package 9999 is tracked as a diamond recharge and anything else as a
                            // VIP upgrade, both with the context built when the order was created.
                            if (packageid == 9999) {
                                SensorsTrackerFactory.getSensorsTracker().trackTask("钻石_充值_免费模板", -1, HdTaskResult.Success, hdContextProperties);
                            } else {
                                SensorsTrackerFactory.getSensorsTracker().trackTask("升级会员_免费模板", -1, HdTaskResult.Success, hdContextProperties);
                            }
                            SensorsTrackerFactory.getSensorsTracker().trackPayment(hdPayment, hdContextProperties);
                            dialog.dismiss();
                            payMethodDialog.dismiss();
                        }catch (Exception e1){

                        }
                    } else {
                        PayManager.INSTANCE.getPayorderstate(isAliPay,payorderstateListener);
                        HdPayment hdPayment = new HdPayment();
                        hdPayment.setHd_order_id(PayManager.INSTANCE.getPayhOrder().getOrderno());
                        hdPayment.setHd_currency(HdCurrency.CNY);
                        hdPayment.setHd_original_amount(PayManager.INSTANCE.getOrderprice());
                        hdPayment.setHd_paid_amount(PayManager.INSTANCE.getOrderprice());
                        hdPayment.setHd_paid_platform(HdPaidPlatform.Alipay);
                        hdPayment.setHd_result(HdPaymentResult.Fail);
                        try {
                            SensorsTrackerFactory.getSensorsTracker().trackPayment(hdPayment, new HdContextProperties());
                        }catch (Exception e2){

                        }
                        Toast.makeText(ServiceExportVideoActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case BuyInJavaScript.EnBuyMsg.SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(ServiceExportVideoActivity.this, getResources().getString(R.string.login_success) + "\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ServiceExportVideoActivity.this, getResources().getString(R.string.login_fail) + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // The page asked to close; only the purchase sheet is dismissed, and this screen
                // stays open.
                case BuyInJavaScript.EnBuyMsg.MSG_FINISH_ACTIVITY:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Bottom sheet for choosing WeChat or Alipay. The two rows toggle isAliPay and their
     * highlight, and the price text both shows the amount and acts as the pay button, starting buy
     * with the current choice. The highlight drawn at opening comes from the layout, not from the
     * current isAliPay value.
     */
    void showPayMethodDialog() {
        View dialog_total = LayoutInflater.from(this).inflate(R.layout.dialog_paymethod, null);
        payMethodDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        payMethodDialog.setContentView(dialog_total);
        Window window = payMethodDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        payMethodDialog.setCancelable(false);

        TextView price_textview = (TextView) dialog_total.findViewById(R.id.price_textview);
        RelativeLayout wechat_relativelayout = (RelativeLayout) dialog_total.findViewById(R.id.wechat_relativelayout);    //微信选择框
        RelativeLayout alipay_relativelayout = (RelativeLayout) dialog_total.findViewById(R.id.alipay_relativelayout);    //支付宝选择框
        ImageView wechat_select_imageview = (ImageView) dialog_total.findViewById(R.id.wechat_select_imageview);  //微信选择按钮
        ImageView alipay_select_imageview = (ImageView) dialog_total.findViewById(R.id.alipay_select_imageview);  //支付宝选择按钮
        ImageView close_imageview = (ImageView) dialog_total.findViewById(R.id.close_imageview);
        try {
            // orderprice is a float, so a price of 6 shows as "6.0".
            price_textview.setText(String.format(getResources().getString(R.string.string_pay_value), ""+orderprice));
        }catch (Exception e){

        }

        wechat_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAliPay = false;
                wechat_relativelayout.setBackgroundResource(R.drawable.pay_selected);
                alipay_relativelayout.setBackgroundResource(R.drawable.pay_unselected);
                wechat_select_imageview.setVisibility(View.VISIBLE);
                alipay_select_imageview.setVisibility(View.INVISIBLE);
            }
        });
        alipay_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAliPay = true;
                wechat_relativelayout.setBackgroundResource(R.drawable.pay_unselected);
                alipay_relativelayout.setBackgroundResource(R.drawable.pay_selected);
                wechat_select_imageview.setVisibility(View.INVISIBLE);
                alipay_select_imageview.setVisibility(View.VISIBLE);
            }
        });

        price_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                buy(isAliPay);
            }
        });
        close_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payMethodDialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        payMethodDialog.show();
    }

    /**
     * Requests the pay package for the current price and package id. On code 10000 it stores the
     * answer in PayManager and asks for a native order on the chosen channel, passing diamondNum.
     * Other codes and errors do nothing further here.
     */
    public void buy(final Boolean isAliPay) {
        PayManager.INSTANCE.getPaypack(orderprice, packageid, new Observer<BasePayData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BasePayData value) {
                if (value.getCode() == 10000) {
                    PayManager.INSTANCE.setBasePayData(value);
                    if (isAliPay) {
                        PayManager.INSTANCE.nativeAlipayPay("alipay", diamondNum,alipayPayDataListenner);
                    } else {
                        PayManager.INSTANCE.nativeWechatPay("weixinpay",diamondNum, wechatPayorderstateListener);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("", "");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    PayorderstateListener payorderstateListener = new PayorderstateListener();

    /**
     * Handles order-state queries after an Alipay result. Code 10000 refreshes the user's VIP
     * data. Code 20000 queries again after 3 s on a background thread, and the loop stops once
     * count reaches 3.
     */
    class PayorderstateListener implements Observer<BaseData> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseData value) {
            if (value.getCode() == 10000) {
                LoginManager.INSTANCE.getVipData(vipDataListener);
            } else if (value.getCode() == 20000) {
                // The check comes before the increment, so count values 0, 1 and 2 each allow one
                // more delayed query, giving at most three retries after the first query.
                if (count >= 3) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000 * 3);
                            count++;
                            PayManager.INSTANCE.getPayorderstate(isAliPay, payorderstateListener);

                        } catch (Exception e) {

                        }

                    }
                }).start();

            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Handles the Alipay order. On code 10000 it stores the order and runs PayTask.payV2 on a new
     * thread, because that call blocks until the payment page returns. The result goes to mHandler
     * as SDK_PAY_FLAG.
     */
    class AlipayPayDataListenner implements Observer<PayhOrder> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(final PayhOrder payhOrder) {

            if (payhOrder.getCode() == 10000) {
                PayManager.INSTANCE.setPayhOrder(payhOrder);
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        PayTask alipay = new PayTask(ServiceExportVideoActivity.this);

                        Map<String, String> result = alipay.payV2(payhOrder.getPaygateway(), true);

                        Message msg = new Message();
                        msg.what = BuyInJavaScript.EnBuyMsg.SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                }).start();
                // Builds the tracking context and tracks the order. hdContextProperties is kept in
                // a field so the success branch in mHandler can reuse the same context.
                Vector<HdEvent> events = new Vector<>();
                events.add(HdEvent.Order);
                events.add(HdEvent.Payment);
                hdContextProperties = new HdContextProperties();
                hdContextProperties.setProperty(ContextProperty.AB, events, "A");
                HdOrder hdOrder = new HdOrder();
                hdOrder.setHd_order_id(payhOrder.getOrderno());
                hdOrder.setHd_currency(HdCurrency.CNY);
                hdOrder.setHd_original_amount(orderprice);
                hdOrder.setHd_paid_amount(orderprice);
                hdOrder.setHd_suit_id(packageid+"");
                try {
                    SensorsTrackerFactory.getSensorsTracker().trackOrder(hdOrder, hdContextProperties);
                }catch (Exception e){

                }
            }
            // The progress dialog is dismissed whatever the order code.
            mPd.dismiss();
        }

        @Override
        public void onError(Throwable e) {
            Log.e("", "");
            Toast.makeText(ServiceExportVideoActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
            mPd.dismiss();
        }

        @Override
        public void onComplete() {
        }
    }


    /**
     * Handles the WeChat order. On code 10000 it stores the order, clears two BaseAEManager flags,
     * launches WeChat with openWeiXin and tracks the order. No payment result is posted to
     * mHandler on this path; the screen reacts through the PayLoginResult subscription in Event.
     */
    class WechatPayDataListenner implements Observer<WechatPayhOrder> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(final WechatPayhOrder wechatPayhOrder) {
            if (wechatPayhOrder.getCode() == 10000) {
                PayManager.INSTANCE.setWechatPayhOrder(wechatPayhOrder);
                BaseAEManager.Companion.getInstance().setFromVipActivity(false);
                BaseAEManager.Companion.getInstance().setCuttentAeIsVipTemplate(false);
                openWeiXin(wechatPayhOrder);
                hdEvents = new Vector<>();
                hdEvents.add(HdEvent.Order);
                hdEvents.add(HdEvent.Payment);
                hdContextProperties = new HdContextProperties();
                hdContextProperties.setProperty(ContextProperty.AB, hdEvents, "A");
                HdOrder hdOrder = new HdOrder();
                hdOrder.setHd_order_id(wechatPayhOrder.getOrderno());
                hdOrder.setHd_currency(HdCurrency.CNY);
                hdOrder.setHd_original_amount(orderprice);
                hdOrder.setHd_paid_amount(orderprice);
                hdOrder.setHd_suit_id(packageid+"");
                try {
                    SensorsTrackerFactory.getSensorsTracker().trackOrder(hdOrder, hdContextProperties);
                    // Inside the try, the dismiss is reached only if tracking does not throw, and
                    // a non-10000 order leaves the progress dialog showing.
                    mPd.dismiss();
                }catch (Exception e){

                }
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.e("", "");

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Fills a WeChat PayReq from the order's payappurl fields on a background thread, creating the
     * API object first if PayManager has none. The timestamp is converted to a String because
     * PayReq holds it as text.
     */
    private void openWeiXin(final WechatPayhOrder wechatPayhOrder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PayManager.INSTANCE.getMWxApi() == null) {
                    PayManager.INSTANCE.initWxApi();
                }
                PayReq payRequest = new PayReq();
                payRequest.appId = wechatPayhOrder.getPayappurl().getAppid();
                payRequest.partnerId = wechatPayhOrder.getPayappurl().getPartnerid();
                payRequest.prepayId = wechatPayhOrder.getPayappurl().getPrepayid();
                payRequest.packageValue = wechatPayhOrder.getPayappurl().getPackage();
                payRequest.nonceStr = wechatPayhOrder.getPayappurl().getNoncestr();
                payRequest.timeStamp = wechatPayhOrder.getPayappurl().getTimestamp() + "";
                payRequest.sign = wechatPayhOrder.getPayappurl().getSign();
                PayManager.INSTANCE.getMWxApi().sendReq(payRequest);
            }
        }).start();
    }

    WechatPayDataListenner wechatPayorderstateListener = new WechatPayDataListenner();

    AlipayPayDataListenner alipayPayDataListenner = new AlipayPayDataListenner();

    /**
     * Runs on the main thread for VipPaySucess events. It proceeds only if the stored login data
     * already shows VIP valid; it then settles the decision as no-watermark, starts the counters,
     * creates the task if the uploads are done, and closes both purchase sheets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PayLoginResult payLoginResult) {
        if (payLoginResult == PayLoginResult.VipPaySucess) {
            if (LoginManager.INSTANCE.getLoginData().getUserinfo().getVip_valid() == 1) {
                isUserSelectHaveWater = true;
                havewater = false;
                select_contain.setVisibility(View.GONE);
                updata_contain.setVisibility(View.VISIBLE);
                startTime();
                if (isArriveCreateTask) {
                    isArriveCreateTask = false;
                    GoOnCreateTask();
                }
                dialog.dismiss();
                payMethodDialog.dismiss();
            }
        }
    }

    VipDataListener vipDataListener = new VipDataListener();

    /**
     * Refreshes the login after a confirmed order. On code 10000 it stores the new login data and
     * persists the login flag, username, token and first VIP entry's auth fields, or "0" when
     * there is none. If VIP is now valid, the render goes ahead without a watermark as in Event.
     */
    class VipDataListener implements Observer<LoginData> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(LoginData value) {
            if (value.getCode() == 10000) {
                LoginManager.INSTANCE.setLoginData(value);
                SharedPreferencesUtil.getInstance().setBoolean(Constant.INSTANCE.isLogin(), true);
                SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getPhoneNum(), value.getUserinfo().getUsername());
                SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getToken(), value.getUserinfo().getUsertoken());
                if (value.getUserinfo().getVip().size() > 0) {
                    SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.isAuth(), value.getUserinfo().getVip().get(0).getAuth_type() + "");
                    SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getAuthValue(), value.getUserinfo().getVip().get(0).getAuth_value() + "");

                } else {
                    SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.isAuth(), "0");
                    SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getAuthValue(), "0");
                }


                // Same transition as the other no-watermark routes: the decision flag is set, the
                // watermark is turned off, progress is shown and counters start. If the uploads
                // already finished, the task is created once, because isArriveCreateTask is
                // cleared first.
                if (value.getUserinfo().getVip_valid() == 1) {
                    isUserSelectHaveWater = true;
                    havewater = false;
                    select_contain.setVisibility(View.GONE);
                    updata_contain.setVisibility(View.VISIBLE);
                    startTime();
                    if (isArriveCreateTask) {
                        isArriveCreateTask = false;
                        GoOnCreateTask();
                    }
                    dialog.dismiss();
                    payMethodDialog.dismiss();
                }

            } else {
                // Any other code shows the server message and clears the stored login state: the
                // login flag, type, phone, token, auth fields and head image.
                Toast.makeText(ServiceExportVideoActivity.this, value.getMessage(), Toast.LENGTH_SHORT).show();
                SharedPreferencesUtil.getInstance().setBoolean(Constant.INSTANCE.isLogin(), false);
                SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getLoginType(), "");
                SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getPhoneNum(), "");
                SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getToken(), "");
                SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.isAuth(), "0");
                SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getAuthValue(), "0");
                SharedPreferencesUtil.getInstance().setString(Constant.INSTANCE.getHeadimgurl(), "");
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.e("", "");
        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Handles both diamond spends. It first dismisses any showing progress dialog. Code 10000 with
     * isCustomDiamond false stores the remaining balance and switches to a no-watermark render,
     * creating the task if the uploads are done. Codes 64001 and 64002 show the
     * not-enough-diamonds toast, and other codes are ignored.
     */
    class CustomDiamondListener implements Observer<CustomDiamondData> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(CustomDiamondData value) {
            if (mPd != null && mPd.isShowing()) {
                mPd.dismiss();
            }
            if (value.getCode() == 10000) {
                // The after-download VIP charge sets isCustomDiamond true, so its success updates
                // nothing here; the screen may already be finishing when it arrives.
                if (!isCustomDiamond) {
                    LoginManager.INSTANCE.getLoginData().getUserinfo().setVirtual_money(value.getRemain_virtual_money());
                    isUserSelectHaveWater = true;
                    havewater = false;
                    select_contain.setVisibility(View.GONE);
                    updata_contain.setVisibility(View.VISIBLE);
                    startTime();
                    if (isArriveCreateTask) {
                        isArriveCreateTask = false;
                        GoOnCreateTask();
                    }
                }
            } else if (value.getCode() == 64001 || value.getCode() == 64002) {
                Toast.makeText(ServiceExportVideoActivity.this, R.string.string_diamond_lack, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        @Override
        public void onError(Throwable e) {
            if (mPd != null) mPd.dismiss();
        }

        @Override
        public void onComplete() {

        }
    }
}
