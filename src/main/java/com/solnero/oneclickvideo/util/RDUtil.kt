/*
 * Sets up the video editing SDK and handles what happens after a template video is exported.
 * initializeSdk installs the app object and builds the UI and export configuration through
 * initEditorUIAndExportConfig and getExportConfig. It then registers an export callback that
 * chooses a direct export or a free-export dialog, records analytics, and stores template state in
 * this object's shared fields. parseTemplateList turns a server JSON response into AETemplateInfo
 * entries. onVideoExport reads a finished file's size and duration and passes them to
 * insertToGalleryr, which creates a MediaStore row. That row then has the file's bytes copied into
 * it on Android Q and later, or has its cover regenerated in the background by updateCover on
 * older versions.
 */
package com.solnero.oneclickvideo.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity

import com.solnero.baselibrary.Constant
import com.solnero.baselibrary.manager.BaseAEManager
import com.solnero.baselibrary.manager.LoginManager
import com.solnero.baselibrary.util.ProjectUtil
import com.solnero.oneclickvideo.R
import com.solnero.oneclickvideo.manager.AEManager
import com.solnero.oneclickvideo.widget.ConfigData
import com.solnero.oneclickvideo.widget.SdkHandler
import com.solnero.sensors.SensorsTrackerFactory
import com.solnero.sensors.bean.HdClick
import com.solnero.sensors.bean.HdClickType
import com.solnero.sensors.bean.HdContextProperties
import com.solnero.sensors.bean.HdTaskResult
import com.dordavia.AppSdkUtil
import com.dordavia.ae.model.AETemplateInfo
import com.dordavia.api.SdkEntry
import com.dordavia.manager.ExportConfiguration
import com.dordavia.manager.UIConfiguration

import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.ThreadPoolUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.MediaObject

import java.io.File
import java.io.IOException

import okio.Okio

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object RDUtil {
    /**
     * Every export callback resets this to false, and only the built-in VIP template path sets it
     * to true, so it always describes the most recent export request.
     */
    var isViptemplate = false

    //导出是否需要去水印（会员）
    var haveWater = true

    //导出模板id
    var exportAEId = ""

    /**
     * @description 初始SDK
     * @param context 上下文
     */
    fun initializeSdk(context: Context?) {
        // This must be assigned before any export callback runs, because the free-export branch
        // reads appObject back to show its dialog.
        AppSdkUtil.getInstance().appObject = AppObject
        // 配置编辑功能列表
        initEditorUIAndExportConfig()
        //关闭log日志
        SdkEntry.enableDebugLog(false)
        //使用自定义导出动画UI
        SdkEntry.getSdkService().exportConfig.useCustomExportGuide = true
        // The trailing lambda is the export callback, and its context supplies aeId, exportType
        // and exportRdVideo. Every branch clears isFromSerice and isViptemplate and stores the
        // template id in exportAEId before it decides whether to export immediately or show a
        // dialog.
        SdkEntry.initialize(
            context,
            Constant.RDCatch,
            "YOUR_APP_KEY",
            "YOUR_APP_SECRET",
            SdkHandler().callBack
        ) { context ->
            // 配置导出
            if (TextUtils.equals(
                    ProjectUtil.readMetaDataFromApplication("UMENG_CHANNEL"),
                    "google"
                )
            ) {
                // On this channel every export click goes straight to export, with no VIP-template
                // or membership check.
                BaseAEManager.getInstance()!!.isFromSerice = false
                exportAEId = context.aeId
                isViptemplate = false
                (SdkEntry.getSdkService().exportConfig ?: return@initialize).setExportVideoBitRate(15)
                // The start time is stamped just before exportRdVideo, so it marks the moment this
                // export began.
                BaseAEManager.getInstance()!!.startTime = System.currentTimeMillis()
                context.exportRdVideo(false)
                SensorsTrackerFactory.getSensorsTracker().trackTask(
                    "导出_点击_免费视频模板",
                    -1f,
                    HdTaskResult.Success,
                    HdContextProperties()
                )
                // The try block stops an analytics failure from escaping the callback after the
                // export has already started. One such failure is an out-of-range
                // currentTitlePosition, which makes the list get throw.
                try {
                    val hdClick = HdClick()
                    hdClick.hd_module = "视频编辑页"
                    hdClick.hd_aname = "按钮"
                    hdClick.hd_title = AEManager.currentAETemplateInfo?.name
                    // This resolves to null if AETitleData or its data list is null, or if the
                    // entry has no name.
                    hdClick.hd_tab_name =
                        AEManager.AETitleData?.data?.get(AEManager.currentTitlePosition)?.name
                    hdClick.hd_click_type = HdClickType.Button
                    hdClick.hd_name = "导出"
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick,HdContextProperties())
                } catch (hdEventsException: Exception) {
                    // 如果记录事件发生异常，需要检查数据。
                }
            } else {//非google渠道
                // Channels that don't match are handled in a fixed order: a built-in VIP template
                // is checked first, then a logged-in member, and otherwise the free-export dialog
                // is shown.
                BaseAEManager.getInstance()!!.isFromSerice = false
                exportAEId = context.aeId
                isViptemplate = false

                //导出资源为VIP资源判断
                if (context.exportType == 69905) {//视频内置vip模板
                    //导出VIP资源
                    isViptemplate = true
                    (SdkEntry.getSdkService().exportConfig ?: return@initialize).setExportVideoBitRate(15)
                    // On the VIP template path the export starts at once, at the same bitrate of
                    // 15 used by the other direct paths.
                    BaseAEManager.getInstance()!!.startTime = System.currentTimeMillis()
                    context.exportRdVideo(false)
                    //导出_点击_vip视频模板
                    SensorsTrackerFactory.getSensorsTracker().trackTask(
                        "导出_点击_vip视频模板",
                        -1f,
                        HdTaskResult.Success,
                        HdContextProperties()
                    )
                } else if (LoginManager.getLoginData()?.userinfo?.vip_valid == 1) {//如果原用户是vip
                    (SdkEntry.getSdkService().exportConfig ?: return@initialize).setExportVideoBitRate(15)
                    // This path is reached only for a non-VIP template when vip_valid is 1. A
                    // missing login or user info gives null, which is not equal to 1, so that case
                    // falls through to the dialog.
                    BaseAEManager.getInstance()!!.startTime = System.currentTimeMillis()
                    context.exportRdVideo(false)
                    //导出_点击_免费视频模板
                    SensorsTrackerFactory.getSensorsTracker().trackTask(
                        "导出_点击_免费视频模板",
                        -1f,
                        HdTaskResult.Success,
                        HdContextProperties()
                    )
                } else {//免费导出动画
                    // No export starts here; the dialog receives the callback context and the
                    // template id. The task is still tracked under the free-template event name.
                    AppSdkUtil.getInstance().appObject
                        .showFreeExportDialog(context, context.aeId, false)
                    SensorsTrackerFactory.getSensorsTracker().trackTask(
                        "导出_点击_免费视频模板",
                        -1f,
                        HdTaskResult.Success,
                        HdContextProperties()
                    )
                }
                // The click event is recorded for all three paths above, including the one that
                // only shows a dialog.
                try {
                    val hdClick = HdClick()
                    hdClick.hd_module = "视频编辑页"
                    hdClick.hd_aname = "按钮"
                    hdClick.hd_title = AEManager.currentAETemplateInfo?.name
                    hdClick.hd_tab_name =
                        AEManager.AETitleData?.data?.get(AEManager.currentTitlePosition)?.name
                    hdClick.hd_click_type = HdClickType.Button
                    hdClick.hd_name = "导出"
                    SensorsTrackerFactory.getSensorsTracker().trackHdEventClick(hdClick,HdContextProperties())
                } catch (hdEventsException: Exception) {
                    // 如果记录事件发生异常，需要检查数据。
                }
            }
        }
        // This is called after initialize returns and does not depend on the export callback.
        SdkEntry.setBaiduKey("YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY")
    }

    /**
     * Builds the editor's module visibility from a fresh ConfigData and registers it, together
     * with the export configuration, in a single initConfiguration call. The filter type is fixed
     * at 3 and the transition clip module is always shown, whatever ConfigData holds.
     */
    fun initEditorUIAndExportConfig() {
        val configData = ConfigData()
        configData.setConfig(ConfigData())
        // These three flags are assigned after setConfig, so setConfig cannot overwrite them:
        // drafts and saving to the album are on, and the video trailer is off.
        configData.enableDraft = true
        configData.isSaveToAlbum = true
        configData.enableVideoTrailer = false
        val builder = UIConfiguration.Builder()
            .enableCollage(configData.enableCollage)
            .enableCover(configData.enableCover)
            .enableGraffiti(configData.enableGraffiti)
            .enableSoundEffect(configData.enableSoundEffect)
            .enableDewatermark(configData.enableDewatermark)
            .enableDraft(configData.enableDraft)
            .useCustomAlbum(configData.useCustomAlbum)
            .enableWizard(configData.enableWizard)
            .enableAutoRepeat(configData.enableAutoRepeat)
            .setVoiceLayoutType(configData.voiceLayoutType)
            .setAlbumSupportFormat(configData.albumSupportFormatType)
            .setVideoProportion(configData.videoProportionType)
            .setFilterType(3)
            .setMediaCountLimit(configData.albumMediaCountLimit)
            .enableAlbumCamera(configData.enableAlbumCamera)
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.SOUNDTRACK,
                configData.enableSoundTrack
            )
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.DUBBING,
                configData.enableDubbing
            )
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.SOUND,
                configData.enableSound
            )
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.MUSIC_MANY,
                configData.enableMusicMany
            )
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.FILTER,
                configData.enableFilter
            )
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.TITLING,
                configData.enableTitling
            )
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.SPECIAL_EFFECTS,
                configData.enableSpecialEffects
            )
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.EFFECTS,
                configData.enableEffects
            )
            .setEditAndExportModuleVisibility(
                UIConfiguration.EditAndExportModules.CLIP_EDITING,
                configData.enableClipEditing
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.IMAGE_DURATION_CONTROL,
                configData.enableImageDuration
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.EDIT,
                configData.enableEdit
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.TRIM,
                configData.enableTrim
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.VIDEO_SPEED_CONTROL,
                configData.enableVideoSpeed
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.SPLIT,
                configData.enableSplit
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.COPY,
                configData.enableCopy
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.PROPORTION,
                configData.enableProportion
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.SORT,
                configData.enableSort
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.TEXT,
                configData.enableText
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.REVERSE,
                configData.enableReverse
            )
            .setClipEditingModuleVisibility(
                UIConfiguration.ClipEditingModules.TRANSITION, true
            )
        // The last two options are added to the same builder before get() produces the
        // UIConfiguration.
        val uiConfiguration = builder
            .enableLocalMusic(
                configData.enableLocalMusic
            )
            .enableTitlingAndSpecialEffectOuter(
                configData.enableTitlingAndSpecialEffectOuter
            ).get()
        // The export configuration is built from the same configData, so both configurations see
        // the overridden flags.
        SdkEntry.getSdkService().initConfiguration(getExportConfig(configData), uiConfiguration)
    }


    /**
     * The export settings combine a fixed 30 fps, the save path from Constant, and the trailer
     * path and duration from configData. The watermark is the bundled asset image, anchored to the
     * bottom-right corner, and setAdj receives 15 and 15.
     */
    fun getExportConfig(configData: ConfigData): ExportConfiguration? {
        return ExportConfiguration.Builder()
            .setSavePath(Constant.AEVideoSavePath)
            .setVideoFrameRate(30)
            .setTrailerPath(configData.videoTrailerPath)
            .setVideoDuration(configData.exportVideoDuration)
            .setWatermarkPath("asset://icon_textlogo1.png")
            .setWatermarkPosition(configData.watermarkShowRectF)
            .useCustomExportGuide(true)
            .setWatermarkGravity(Gravity.RIGHT or Gravity.BOTTOM)
            .setAdj(
                15,
                15
            ).get()
    }

    /**
     * Only responses whose code is 0 or 10000 produce entries; any other code, or a missing data
     * array, returns an empty list. The fields file, name, cover and updatetime are required
     * through getString. If one of them is missing, the JSONException ends the loop and the method
     * returns the entries parsed so far. For example, with three items where the second lacks
     * "file", only the first item is returned.
     */
    fun parseTemplateList(data: String?): ArrayList<AETemplateInfo> {
        val list = ArrayList<AETemplateInfo>()
        try {
            val obj = JSONObject(data)
            // A response without a code field gets -1 and is rejected.
            val errorcode = obj.optInt("code", -1)
            if (errorcode == 0 || errorcode == 10000) {
                val array = obj.optJSONArray("data") ?: return list
                val count = array.length()
                for (i in 0 until count) {
                    val `object` = array.getJSONObject(i) ?: continue
                    val url = `object`.getString("file")
                    val title = `object`.getString("name")
                    val icon = `object`.getString("cover")
                    val updatetime = `object`.getString("updatetime")
                    // Width and height default to 1, so a template that gives neither size gets an
                    // aspect ratio of 1.0.
                    val coverWidth = `object`.optInt("width", 1)
                    val coverHeight = `object`.optInt("height", 1)
                    val videoUrl = `object`.optString("video")
                    val picture_need = `object`.optInt("picture_need")
                    val text_need = `object`.optInt("text_need")
                    val video_need = `object`.optInt("video_need")
                    val views = `object`.optString("views", "0")
                    val is_vip = `object`.optString("is_vip", "0")
                    val id = `object`.optString("id")
                    val shares = `object`.optString("shares", "0")
                    val favourites = `object`.optString("favourites", "0")
                    val is_favourite = `object`.optString("is_favourite", "0")
                    val is_paid = `object`.optString("is_paid", "0")
                    val tpl_type = `object`.optString("tpl_type", "1")
                    val server_guid = `object`.optString("server_guid", "0")
                    // server_effects is read as a string and parsed again. When it is absent, the
                    // default "[]" gives an empty array; a malformed value throws and ends the
                    // parse like a missing required field.
                    val server_effects =
                        JSONArray(`object`.optString("server_effects", "[]"))
                    val info = AETemplateInfo()
                    info.is_vip = is_vip
                    info.id = id

                    info.url = url
                    info.iconPath = icon
                    info.name = title

                    info.updatetime = updatetime
                    // coverHeight is converted to float, so the division keeps its fraction: 720 /
                    // 1280f gives 0.5625, where integer division would give 0.
                    info.setCoverAsp(coverWidth / coverHeight.toFloat(), coverWidth, coverHeight)
                    info.videoUrl = videoUrl
                    // Each media count defaults to 0 when its field is absent.
                    info.setMediaNum(picture_need, text_need, video_need)
                    info.views = views
                    info.shares = shares
                    info.favourites = favourites
                    info.is_favourite = is_favourite
                    info.is_paid = is_paid
                    info.tpl_type = tpl_type
                    info.server_guid = server_guid
                    info.server_effects = server_effects
                    list.add(info)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return list
        }
        return list
    }


    /**
     * 通知媒体库扫描视频
     *
     * @param path 本地视频地址
     */
    fun refreshGallery(context: Context, path: String) {
        //通知媒体库更新该视频
        MediaScannerConnection.scanFile(context, arrayOf(path), arrayOf("video/mp4"), null)
    }

    /**
     * @description 获取到本地视频的地址和视频分辨率
     */
    fun onVideoExport(context: Context, videoPath: String) {
        // An empty path is only logged, and nothing is inserted into the gallery.
        if (!TextUtils.isEmpty(videoPath)) {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(videoPath)
                val widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                // Missing or non-numeric metadata throws here. The exception is logged below, and
                // such a video is never added to the gallery.
                val exportWidth = widthStr.toInt()
                val heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                val exportHeight = heightStr.toInt()
                // The duration metadata is in milliseconds and goes unchanged into the MediaStore
                // DURATION column.
                val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val exportDuration = durationStr.toInt()
                //1.视频插入Android媒体库
                insertToGalleryr(context, videoPath, exportDuration, exportWidth, exportHeight)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The retriever is released in finally, so it is freed even when parsing the
                // metadata throws.
                mmr.release()
            }
        } else {
            Log.d(ContentValues.TAG, "获取视频地址失败")
        }
    }

    /**
     * 解决保存相册缺失Cover问题
     */
    private fun insertToGalleryr(
        context: Context,
        path: String,
        duration: Int,
        width: Int,
        height: Int
    ) {
        // Before Android Q the row points at the file through DATA. From Q on, DATA is left out
        // and the file's bytes are copied into the new row by writeFile instead.
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, "未定义")
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.DATA, path)
        }
        values.put(MediaStore.Video.Media.ARTIST, "")
        // DATE_TAKEN is stored as the string form of the current epoch time in milliseconds.
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis().toString())
        values.put(MediaStore.Video.Media.DESCRIPTION, "")
        values.put(MediaStore.Video.Media.DURATION, duration)
        values.put(MediaStore.Video.Media.WIDTH, width)
        values.put(MediaStore.Video.Media.HEIGHT, height)
        val contentResolver = context.contentResolver
        // If the insert returns null, the method returns at once: nothing is copied, no cover is
        // made and nothing is logged.
        val uri =
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return
        // On Q and later the copy runs synchronously on the calling thread, while the older cover
        // update runs on a pool thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            writeFile(path, values, contentResolver, uri, context)
        } else {
            ThreadPoolUtils.executeEx { updateCover(context, uri, path, width, height) }
        }
        Log.d(
            "",
            "insertToGalleryr() called with: context = [$uri], path = [$path], duration = [$duration], width = [$width], " + "height = [" + height + "]"
        )
    }

    /**
     * Opens the new row for writing in "rw" mode and streams the whole source file into it through
     * Okio. It then updates the row again with the same values. On Android O and later it queries
     * the row only to log the row count.
     */
    private fun writeFile(
        videoPath: String,
        values: ContentValues,
        contentResolver: ContentResolver,
        item: Uri,
        context: Context
    ) {
        try {
            // use closes the output stream, and with it the Okio sink wrapped around it, once the
            // copy and update finish or throw.
            contentResolver.openOutputStream(item, "rw").use { fos ->
                // Get a handle to the file using its URI
                val sink = Okio.sink(fos)
                val video = Okio.buffer(Okio.source(File(videoPath)))
                // The inner use closes the file source after readAll has written every byte to the
                // sink.
                video.use { video.readAll(sink) }
                contentResolver.update(item, values, null, null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val cursor = context.contentResolver
                        .query(item, null, null, null)
                    if (cursor != null) {
                        Log.e("writeFile", "writeFile result :" + cursor.count)
                        cursor.close()
                    }
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught here; any other exception from the copy or the update
            // propagates to insertToGalleryr's caller.
            e.printStackTrace()
            // A failed copy leaves no empty or partial entry in the gallery.
            contentResolver.delete(item, null, null)
        }
    }

    /**
     * 解决保存相册缺失Cover问题
     */
    private fun insertToGallery(
        context: Context,
        path: String,
        duration: Int,
        width: Int,
        height: Int
    ) {
        // Unlike insertToGalleryr, this variant always sets DATA and fills artist and description
        // with the app name. On Q and later it inserts the row without copying any bytes.
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, "未定义")
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATA, path)
        values.put(MediaStore.Video.Media.ARTIST, context.getString(R.string.app_name))
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis().toString())
        values.put(MediaStore.Video.Media.DESCRIPTION, context.getString(R.string.app_name))
        values.put(MediaStore.Video.Media.DURATION, duration)
        values.put(MediaStore.Video.Media.WIDTH, width)
        values.put(MediaStore.Video.Media.HEIGHT, height)
        val uri = context.contentResolver
            .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            ?: return
        // A cover is generated only below Q, on a pool thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ThreadPoolUtils.executeEx { updateCover(context, uri, path, width, height) }
        }
    }


    /**
     * Takes the row id from the last path segment of the inserted URI. For example, a path of
     * /external/video/media/42 gives "42". It then renders a frame of the video and overwrites the
     * file of that id's thumbnail row with it.
     */
    fun updateCover(context: Context, uri: Uri, path: String, width: Int, height: Int) {
        var id: String? = null
        //获取Video的Id用于后续获取Bitmap
        if (uri.path != null) {
            val lastLevel = uri.path!!.lastIndexOf("/") + 1
            val end = uri.path!!.length
            id = uri.path!!.substring(lastLevel, end)
        }
        val bmOptions = BitmapFactory.Options()
        bmOptions.inDither = false
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        val originalBitmap =
            id?.let {
                // getThumbnail is called with the parsed id; the bitmap it returns is recycled
                // without being used. A final segment that is not numeric makes Long.valueOf
                // throw.
                MediaStore.Video.Thumbnails.getThumbnail(
                    context.contentResolver,
                    java.lang.Long.valueOf(
                        it
                    ),
                    MediaStore.Video.Thumbnails.MINI_KIND,
                    bmOptions
                )
            }
        if (originalBitmap != null) {
            originalBitmap.recycle()
        }
        // The video is wrapped as a single-scene VirtualVideo so that getSnapshot can render one
        // frame of it.
        val virtualVideo = VirtualVideo()
        val virtualVideoScene = VirtualVideo.createScene()
        var videoMediaObject: MediaObject? = null
        try {
            videoMediaObject = MediaObject(path)
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
        }
        virtualVideoScene.addMedia(videoMediaObject)
        virtualVideo.addScene(virtualVideoScene)
        // The snapshot is rendered at half the video size; for example, a 1080x1920 video gives a
        // 540x960 bitmap.
        val bitmap = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_8888)
        // The frame is taken at position 0.2f, and the boolean result decides whether any
        // thumbnail file is written.
        val isSnapshotSuccess = virtualVideo.getSnapshot(context, 0.2f, bitmap, false)
        if (isSnapshotSuccess) {
            // This finds the thumbnail row whose VIDEO_ID equals the id taken from the URI. If no
            // row exists, moveToFirst fails and nothing is written.
            val cursor = context.contentResolver.query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", arrayOf(id),
                null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The snapshot overwrites the thumbnail file at the row's _data path at
                    // quality 100. A failed save is printed and ignored.
                    val coverJPGPath = cursor.getString(cursor.getColumnIndex("_data"))
                    try {
                        BitmapUtils.saveBitmapToFile(bitmap, 100, coverJPGPath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                cursor.close()
            }
        }
        // The bitmap is recycled and the VirtualVideo released whether or not the snapshot
        // succeeded.
        bitmap.recycle()
        virtualVideo.release()
    }
}
