package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.VideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AEFragment;
import com.alvaza.models.internal.DewatermarkBlend;
import com.alvaza.models.internal.DrawItem;
import com.alvaza.models.internal.EffectEntry;
import com.alvaza.models.internal.FilterConfig;
import com.alvaza.models.internal.ProjectInfo;
import com.alvaza.models.mv.MVTemplate;
import com.alvaza.models.mv.MVTemplateManager;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.media.CaptionSeoBuilder;
import com.alvaza.utils.media.MediaBinder;
import com.alvaza.utils.media.MediaDrawer;
import com.alvaza.utils.media.MediaExporter;
import com.alvaza.utils.media.MediaGroupBinder;
import com.alvaza.utils.media.MediaHelper;
import com.alvaza.utils.media.MediaLayoutHelper;
import com.alvaza.utils.media.MediaLoader;
import com.alvaza.utils.media.MediaUtils;
import com.alvaza.utils.media.PlaybackContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <strong>轻量级且方便操作的视频编辑器，可进行视频预览、处理和导出保存，用于视频编辑场景。</strong>， 具体流程：
 * <ul>
 * <li>1、创建该对象后，调用addScene添加场景，每个场景包括图片或视频。</li>
 * <li>2、设置该对象的各种属性，如字幕、特效、音乐、滤镜等（参见各set/add方法）。</li>
 * <li>3、调用 {@link VirtualVideo#build(VirtualVideoView)}
 * 方法，可实时预览步骤2设置的各种属性。</li>
 * <li>4、调用 {@link VirtualVideo#export(Context, String, VideoConfig, ExportListener)}
 * 方法，导出视频文件。</li>
 * <li>5、调用 {@link VirtualVideo#reset()} 还原对象的所有属性，可重复使用。</li>
 * </ul>
 * <strong>所有的属性设置都会在预览与生成中生效。</strong>
 */
public final class VirtualVideo implements VisualFilterInterface {
    // region 文档结果返回码

    /**
     * Core error: 打开视频编码器失败
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;

    /**
     * Core error: 打开音频编码器失败
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;

    /**
     * Core error: 打开视频解码器失败
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;

    /**
     * Core error: 打开音频解码器失败
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;

    /**
     * Core error: 视频编码失败
     */
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;

    /**
     * Core error: 音频编码失败
     */
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;

    /**
     * Core error: 视频解码失败
     */
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;

    /**
     * Core error: 音频解码失败
     */
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;

    /**
     * Core error: 无法读到图片
     */
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;

    /**
     * Core error: 无法读到视频文件
     */
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;

    /**
     * Core error: 磁盘空间不足
     */
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;

    /**
     * Core error: 未知错误
     */
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    /**
     * Core error: 写文件失败
     */
    public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    /**
     * auth: 验证错误码
     */
    public static final int RESULT_APPVERIFY_ERROR = -401;


    /**
     * 成功：状态码(0: 视频预览结束). 一般是播放完毕或者调用stop方法
     */
    public static int RESULT_SUCCESS = 0;
    /**
     * 视频生成完成(码率为100% key frames).
     */
    public static int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;

    /**
     * 视频预览开始
     */
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;

    /**
     * 每帧预览时间戳(单位：秒)
     */
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;

    /**
     * 视频第一帧可用
     */
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;
    /**
     * 视频循环播放
     */
    public static final int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 202;
    /**
     * 视频即剪返回
     */
    public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 201;
    // endregion

    // region 文档错误返回码

    /**
     * 错误代码：VideoGallery未初始化
     */
    public static final int WHAT_EDITOR_NO_INITIALIZED = -10;

    /**
     * 错误代码：VideoGallery没有可用的媒体数据
     */
    public static final int WHAT_EDITOR_NO_MEDIA = -9;

    /**
     * 错误代码：导出时主动点击“取消”导致
     * */
    public static int WHAT_EXPORT_CANCEL = -8;

    /**
     * 错误代码：VECore返回错误
     */
    public static final int WHAT_CORE_API_CALL_FAILED = -7;

    /**
     * 编辑器没有素材
     */
    public static final int RESULT_EDITOR_NO_MEDIA = -9;

    /**
     * 错误代码：参数错误
     */
    public static final int WHAT_INVALID_PARAM = -4;

    /**
     * 错误代码：操作错误.
     */
    public static final int WHAT_INVALID_OPERATION = -2;

    /**
     * 错误代码：VECore未授权.
     */
    public static final int WHAT_CODE_AUTH_FAILED = -401;

    /**
     * 错误代码：VECore内部错误
     */
    public static final int WHAT_CODE_CORE_INTERNAL = -101;
    
    /**
     * 错误代码：构造MediaObject错误
     */
    public static final int WHAT_CODE_BUILD_FAILED = -11;

    //endregion
    /**
     * 预览使用的视觉model
     */
    List<VisualM> visualSources;
    /**
     * Holds the scene list and the shared filter, music-filter and custom-draw state. It is built
     * in the constructor over this object, handed to the MediaGroupBinder, the view and each
     * MediaLayoutHelper, and emptied by reset() rather than replaced.
     */
    private final PlaybackContext playbackContext;
    /**
     * Holds picture-in-picture media in the order added. Its createVisuals output is added to the
     * view or editor after the scene and effect models and before the custom draw model.
     */
    private final MediaGroupBinder mediaGroupBinder;
    /**
     * 翻页特效等
     */
    private List<AnimationEffects> animationEffects = new ArrayList<AnimationEffects>();
    /**
     * 去水印特效
     */
    private List<AnimationEffects> dewatermarkEffects = new ArrayList<AnimationEffects>();
    /**
     * 自定义绘制
     */
    private CustomDrawM customDrawModel;
    /**
     * Custom draws added by the caller. Each is painted by the CustomDrawM that
     * addCustomDrawAndScenes builds, and its media groups and original audio join the model and
     * audio lists on every build.
     */
    private List<CustomDrawObject> customDraws = new ArrayList<CustomDrawObject>();
    /**
     * 默认显示标题
     */
    private boolean titlingEnabled = true;
    /**
     * 音频列表
     */
    private List<AudioObject> audioTracks = new ArrayList<AudioObject>();
    /**
     * 原声
     */
    private List<AudioObject> originalAudios = new ArrayList<AudioObject>();
    /**
     * The part of originalAudios that addCustomDrawAndScenes took from custom draws and AE
     * fragments on its last pass.
     */
    private List<AudioObject> drawAudios = new ArrayList<AudioObject>();
    /**
     * 主音音乐列表
     */
    private List<Music> musicList = new ArrayList<Music>();
    private List<Watermark> watermarks = new ArrayList<Watermark>();
    /**
     * 按类型存效果列表
     */
    private Map<EffectType, List<EffectEntry>> effectsByType = new HashMap<EffectType, List<EffectEntry>>();
    /**
     * 按视频存效果列表
     */
    private Map<Integer, List<EffectEntry>> effectsByKey = new HashMap<>();
    /**
     * Every effect from both addEffect overloads, in the order added. Builds turn this list into
     * animationEffects through toAnimationEffects, while effectsByType and effectsByKey only index
     * into it so that clearEffect can find the entries to remove.
     */
    private List<EffectEntry> allEffects = new ArrayList<EffectEntry>();
    /**
     * Subtitles not applied by mask. getCaptionSeos turns them, together with captions, into the
     * SEO list on every build.
     */
    private List<CaptionLiteObject> subtitles = new ArrayList<CaptionLiteObject>();
    /**
     * 字幕特效
     */
    private List<CaptionLiteObject> maskSubtitles = new ArrayList<CaptionLiteObject>();
    /**
     * 去水印
     */
    private List<DewatermarkObject> dewatermarks = new ArrayList<DewatermarkObject>();
    /**
     * MV 特效
     */
    private List<BlendEffectObject> mvEffects = new ArrayList<BlendEffectObject>();
    /**
     * MV
     */
    private int mvId = 0;
    /**
     * 去除MV音乐
     */
    private boolean removeMvMusic = false;
    /**
     * The active filter chain, replaced as a whole by applyFilters. When it is applied to the
     * custom draw model or to MV visual models, the first entry is passed with the flag true and
     * the rest with false.
     */
    private List<VisualFilterConfig> filterConfigs = new ArrayList<VisualFilterConfig>();
    /**
     * Caption SEOs currently held by the preview or editor. Each build replaces them,
     * updateCaption and updateSubtitleObject add to them, the unbind helpers remove from them, and
     * getVisualAt uses the first one as an insertion anchor.
     */
    private List<SEO> seos = new ArrayList<SEO>();
    //字幕对象构建
    private CaptionSeoBuilder captionSeoBuilder = new CaptionSeoBuilder();
    /**
     * Loads the MV project for mvId, prepares and releases AE fragments, supplies the preview
     * frame rate and keeps the flag set by setIsZishuo.
     */
    private MediaLoader mediaLoader = new MediaLoader();
    /**
     * Mosaic and blur blend visuals built from the watermark-removal objects; renderTo adds them
     * ahead of the mask-subtitle blends.
     */
    private List<BlendVisualM> blendVisuals = new ArrayList<BlendVisualM>();
    /**
     * The view given to the last build. The no-view subtitle overloads use it, and
     * picture-in-picture update and delete do nothing while it is null.
     */
    private VirtualVideoView view;
    /**
     * Set at the end of buildView and cleared only by reset(). export throws while it is true, so
     * one object cannot be previewed and exported at the same time.
     */
    private boolean playbackActive;
    /**
     * 导出或者预览使用的model
     */
    private List<M> mediaModels = new ArrayList<M>();
    /**
     * 编辑好的视觉model集合
     */
    private List<VisualM> visualCache = new ArrayList<VisualM>();
    /**
     * Replaced by a new MediaLayoutHelper on every createVisualModels call, so it reflects the
     * last build only.
     */
    public MediaLayoutHelper helper;
    /**
     * When set, doExport renders its view to a bitmap and uses that as the watermark in place of
     * the watermark field.
     */
    private WatermarkBuilder watermarkBuilder;
    /**
     * 设置水印
     */
    private Watermark watermark;
    /**
     * 设置片尾
     */
    private Trailer trailer;
    /**
     * 设置导出时长限制
     */
    private int exportDurationMs = 0;
    /**
     * mv中的model
     */
    private List<M> visualModels;
    /**
     * Non-null from the start of an export until it ends, fails or is cancelled. export reports
     * WHAT_INVALID_OPERATION instead of starting while it is set.
     */
    private EnhanceVideoEditor exportEditor;
    /**
     * Built on the first getSnapshot call and reused afterwards; only reset() releases it.
     */
    private EnhanceVideoEditor snapshotEditor;
    /**
     * 输出大小
     */
    private Size previewSize = new Size(0, 0);
    /**
     * 指定输出原始视频比例
     */
    private float previewAspect = 0;
    /**
     * ae特效
     */
    private List<AEFragment> aeFragments = new ArrayList<AEFragment>();
    /**
     * The part of aeFragments that collectAEFragments took from the scenes on its last pass.
     */
    private List<AEFragment> sceneFragments = new ArrayList<AEFragment>();
    /**
     * 背景视频
     */
    private List<MediaObject> backgroundMedia = new ArrayList<>();

    /**
     * Records whether the last createVisualModels call was for an editor. Snapshots count too,
     * because applyToEditor always passes true.
     */
    private boolean builtForExport = false;
    /**
     * 是否启用mv滤镜
     */
    private boolean mvFilterEnabled;
    /**
     * Passed to MediaExporter.findReusableMedia at export time. applyFilters sets it from the
     * number of filters given.
     */
    private boolean singleFilter = true;
    /**
     * Monitor that initSnapshotEditor waits on until the MV loader callback reports the project
     * loaded.
     */
    private final Object lock = new Object();
    /**
     * Stays -1 until doExport copies the config's aspect ratio into it. Each MediaLayoutHelper
     * receives the current value.
     */
    private float exportAspectRatio = -1;
    private boolean enableHwEncoder = true;
    /**
     * Noise suppression level, 0 to 3 as accepted by setAudioNsLevel. It is handed to the export
     * editor in doExport and to the view in buildView.
     */
    private int audioNsLevel;

    public VirtualVideo() {
        // A missing AlvaZa initialisation is only logged here. build(), export() and snapshots
        // check again and report it.
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("VirtualVideo", "AlvaZa  not be initialized....");
        }
        mvId = 0;
        removeMvMusic = false;
        captionSeoBuilder = new CaptionSeoBuilder();
        mediaLoader = new MediaLoader();
        // The binder on the next line is built over this context, so the context has to exist
        // first.
        playbackContext = new PlaybackContext(this);
        mediaGroupBinder = new MediaGroupBinder(playbackContext);
    }

    public PlaybackContext getPlaybackContext() {
        // The same instance for the object's whole life; reset() empties it but never replaces it.
        return playbackContext;
    }

    /**
     * 导出或者预览时开启默认显示标题和特效
     *
     * @param enable true 开启 false 不开启
     */
    public void setEnableTitlingAndSpEffectOuter(boolean enable) {
        // Besides the title switch, this decides whether MV and blend layers are added before the
        // caption SEOs (true) or after them (false), and which anchor getVisualAt returns for tags
        // 1, 3 and 4.
        titlingEnabled = enable;
    }

    /**
     * @return true 开启标题特效 false 不开启
     */
    public boolean isEnableTitlingAndSpEffectOuter() {
        return titlingEnabled;
    }

    public boolean isMVFilterEnabled() {
        return mvFilterEnabled;
    }

    /**
     * 是否使mv的滤镜生效。
     *
     * @param mVFilterEnable true 生效
     */
    public VirtualVideo setMVFilterEnabled(boolean mVFilterEnable) {
        mvFilterEnabled = mVFilterEnable;
        return this;
    }

    /**
     * @return 时间轴时长(单位: 秒)
     */
    public float getDuration() {
        // Computed from the scenes each time. renderTo uses it to give MV audio with no timeline a
        // span over the whole video.
        return MediaUtils.getDuration(playbackContext.getScenes());
    }

    /**
     * 添加音乐(主音音频)
     *
     * @param musicPath   音乐路径
     * @param startSourcePlay 其始时间（秒）
     * @param endSourcePlay   终止时间（秒）
     * @param mixFactor   音乐占比（0-100）
     * @return {@link Music}
     * @throws {@link InvalidArgumentException}
     *             参数错误时抛出
     */
    public Music addMusic(String musicPath, float startSourcePlay,
                          float endSourcePlay, int mixFactor)
            throws InvalidArgumentException {
        // Uses the normal music filter. The source range is set from the two times, and the
        // timeline range stays 0 to 0.
        return addMusic(musicPath, startSourcePlay, endSourcePlay, mixFactor,
                MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    /**
     * 添加音乐带音频滤镜参数（影响所有音轨）
     *
     * @param musicPath   音乐路径
     * @param startSourcePlay 其始时间（秒）
     * @param endSourcePlay   终止时间（秒）
     * @param mixFactor   音乐占比（0-100）
     * @param filterType  {@link MusicFilterType}
     */
    public Music addMusic(String musicPath, float startSourcePlay,
                          float endSourcePlay, int mixFactor,
                          MusicFilterType filterType)
            throws InvalidArgumentException {
        // Speed 1, noise level 0 and no loop. Only the source-file range is set.
        return addMusicInternal(musicPath, startSourcePlay, endSourcePlay, 0, 0,
                mixFactor, 1.0f, filterType, 0, false);
    }

    /**
     * 路径的音频直接添加，在无Music对象下快速使用。
     *
     * @param musicPath    音乐路径地址
     * @param startTimeline 音频在文件中的开始时间（秒）
     * @param endTimeline   音频在文件中的结束时间（秒）
     * @param mixFactor    音乐的混合系数（0-100）
     * @param filterType   音乐的滤镜
     * @param nsLevel      噪声抑制强度
     */
    public Music addMusic(String musicPath, float startTimeline,
                          float endTimeline, int mixFactor,
                          MusicFilterType filterType, float nsLevel)
            throws InvalidArgumentException {
        // Same as the overload above, but with a caller-given noise suppression strength passed to
        // setMusicFilter.
        return addMusicInternal(musicPath, startTimeline, endTimeline, 0, 0,
                mixFactor, 1.0f, filterType, nsLevel, false);
    }

    /**
     * 路径的音频直接添加，在无Music对象下快速使用。
     *
     * @param musicPath             音乐路径地址
     * @param beginTimelinePlayPos  音乐在时间轴的开始位置
     * @param endTimelinePlayPos    音乐在时间轴的结束位置
     * @param mixFactor             音乐的混合系数（0-100）
     * @param speed                 播放速度
     * @param loop                  是否循环
     */
    public Music addMusic(String musicPath, float beginTimelinePlayPos,
                          float endTimelinePlayPos, int mixFactor, float speed,
                          boolean loop) throws InvalidArgumentException {
        // Uses the normal music filter and places the music on the timeline range.
        return addMusic(musicPath, beginTimelinePlayPos, endTimelinePlayPos, mixFactor, speed,
                MusicFilterType.MUSIC_FILTER_NORMAL, loop);
    }

    /**
     * 路径的音频直接添加，在无Music对象下快速使用。
     *
     * @param musicPath             音乐路径地址
     * @param beginTimelinePlayPos  音乐在时间轴的开始位置
     * @param endTimelinePlayPos    音乐在时间轴的结束位置
     * @param mixFactor             音乐的混合系数（0-100）
     * @param speed                 播放速度
     * @param filterType            音乐的滤镜
     * @param loop                  是否循环
     */
    public Music addMusic(String musicPath, float beginTimelinePlayPos,
                          float endTimelinePlayPos, int mixFactor, float speed,
                          MusicFilterType filterType, boolean loop) throws InvalidArgumentException {
        // The source range is left at 0 to 0, and only the timeline range, speed and loop come
        // from the caller.
        return addMusicInternal(musicPath, 0, 0,
                beginTimelinePlayPos, endTimelinePlayPos, mixFactor, speed,
                filterType, 0, loop);
    }

    /**
     * 路径的音频直接添加，在无Music对象下快速使用。
     *
     * @param musicPath         音乐路径地址
     * @param startSourcePlay       音频文件在文件中的开始时间.单位：秒。
     * @param endSourcePlay         音频文件在文件中的结束时间。
     * @param beginTimelinePlayPos  音乐在时间轴的开始位置
     * @param endTimelinePlayPos    音乐在时间轴的结束位置
     * @param mixFactor         音乐的混合系数（0-100）
     * @param loop              是否循环
     */
    public Music addMusic(String musicPath, float startSourcePlay,
                          float endSourcePlay, float beginTimelinePlayPos,
                          float endTimelinePlayPos, int mixFactor, float speed,
                          boolean loop) throws InvalidArgumentException {
        // Sets both the source range and the timeline range, with the normal filter and noise
        // level 0.
        return addMusicInternal(musicPath, startSourcePlay, endSourcePlay,
                beginTimelinePlayPos, endTimelinePlayPos, mixFactor, speed,
                MusicFilterType.MUSIC_FILTER_NORMAL, 0, loop);
    }

    private Music addMusicInternal(String musicPath, float startSourcePlay,
                                   float endSourcePlay, float beginTimelinePlayPos,
                                   float endTimelinePlayPos, int mixFactor, float speed,
                                   MusicFilterType filterType, float nsLevel, boolean loop)
            throws InvalidArgumentException {
        // Every convenience overload ends here. It creates a Music for the path, sets both ranges,
        // mix factor, speed and filter, and then adds it through addMusic(Music, boolean) so it
        // joins the same lists as a caller-built Music.
        Music music = createMusic(musicPath);
        music.setTimeRange(startSourcePlay, endSourcePlay);
        music.setTimelineRange(beginTimelinePlayPos, endTimelinePlayPos);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        music.setMusicFilter(filterType, nsLevel);
        addMusic(music, loop);
        return music;
    }

    /**
     * 添加音乐对象
     *
     * @param music Music对象
     * @return VirtualVideo
     * @throws InvalidArgumentException
     */
    public VirtualVideo addMusic(Music music) throws InvalidArgumentException {
        return addMusic(music, false);
    }

    /**
     * 添加音乐对象，可循环赋值
     * <p>
     * 循环赋值时，末尾的音频可能小于设置的末尾时间
     *
     * @param music Music对象
     * @param loop loop true 循环赋值
     * @return VirtualVideo
     * @throws InvalidArgumentException
     */
    public VirtualVideo addMusic(Music music, boolean loop) throws InvalidArgumentException {
        // VirtualAudio receives originalAudios, audioTracks and musicList together with the log
        // tag. These are the lists the builds read audio from and clearMusic empties.
        VirtualAudio.addMusicTo(music, loop, originalAudios, audioTracks, musicList, "VirtualVideo");
        return this;
    }

    /**
     * 获取音乐的节拍信息
     *
     * @param callback 节拍回调
     */
    public void getCadenceTime(VirtualAudio.CadenceTimeCallback callback) {
        // Uses 0.5 as the minimum saliency.
        getCadenceTime(0.5f, callback);
    }

    /**
     * 获取音频文件的节点信息：节点时间(节拍)
     *
     * @param minSaliency 范围：0 --- 1.0f
     * @param callback    节点时间回调
     */
    public void getCadenceTime(float minSaliency, VirtualAudio.CadenceTimeCallback callback) {
        // Only music in musicList is considered; clearMusic or reset leaves nothing to query.
        VirtualAudio.queryCadenceTime(musicList, minSaliency, callback);
    }

    /**
     * 添加场景
     *
     * @param scene 场景
     */
    public synchronized VirtualVideo addScene(Scene scene) {
        // Scenes are stored in the shared PlaybackContext, so the view, the binder and the layout
        // helper see them without copying.
        playbackContext.addScene(scene);
        return this;
    }

    /**
     * 根据添加顺序覆盖画中画
     *
     * @param media 画中画媒体
     */
    public synchronized VirtualVideo addPIPMediaObject(MediaObject media) {
        mediaGroupBinder.addMedia(media);
        return this;
    }

    /**
     * 刷新画中画
     *
     * @param media 画中画媒体
     */
    public synchronized VirtualVideo updatePIPMediaObject(MediaObject media) {
        if (media != null && view != null) {
            // New media is placed before the visual that getVisualAt(2) returns: the custom draw
            // model, else the first MV visual, else the first blend, else the first SEO.
            mediaGroupBinder.updateMedia(media, getVisualAt(2));
        }
        return this;
    }

    /**
     * 删除画中画
     *
     * @param media 画中画媒体
     */
    public synchronized VirtualVideo deletePIPMediaObject(MediaObject media) {
        // Ignored before the first build, because with no view there is nothing shown to remove.
        if (media != null && view != null) {
            mediaGroupBinder.deleteMedia(media);
        }
        return this;
    }

    /**
     * 背景图片/背景视频
     *
     * @param mediaObject MediaObject
     */
    public synchronized VirtualVideo addBackgroundMedia(MediaObject mediaObject) {
        // Kept as MediaObject; addBackgroundMediaObjects converts them on every build and puts
        // them at the front of the model list.
        backgroundMedia.add(mediaObject);
        return this;
    }

    /**
     * 添加字幕
     *
     * @param subtitleObject 字幕对象
     * @return VirtualVideo
     * @see {@link CaptionLiteObject}
     */
    public VirtualVideo addSubtitle(CaptionLiteObject subtitleObject) {
        assert (subtitleObject != null);
        // A subtitle with an empty path is dropped with a warning. Mask-applied ones become blend
        // visuals through getBlendVisuals, and the rest become SEOs through getCaptionSeos.
        if (!TextUtils.isEmpty(subtitleObject.getPath())) {
            if (subtitleObject.isAppliedByMask()) {
                maskSubtitles.add(subtitleObject);
            } else {
                subtitles.add(subtitleObject);
            }
        } else {
            Log.w("VirtualVideo",
                    "Add subtitle failed,path not exists.");
        }
        return this;
    }

    /**
     * 添加草稿样式字幕对象
     *
     * @param captionObject 字幕对象
     * @return VirtualVideo
     * @see CaptionObject
     */
    public VirtualVideo addCaption(CaptionObject captionObject) {
        captions.add(captionObject);
        return this;
    }

    /**
     * Draft-style captions. updateCaption binds each one to a map from lite-object path to the
     * SEOs built for it, and unbindCaption reads that map back.
     */
    private List<CaptionObject> captions = new ArrayList<CaptionObject>();

    /**
     * 添加去水印对象
     *
     * @param dewatermarkObject 对象
     */
    public VirtualVideo addDewatermark(DewatermarkObject dewatermarkObject) {
        // Mosaic and blur objects become blend visuals, and watermark-type objects become
        // animation effects, on the next build or through updateDewatermark.
        dewatermarks.add(dewatermarkObject);
        return this;
    }

    /**
     * 自定义绘制
     *
     * @param customDraw 自定义绘制
     */
    public void addCustomDraw(CustomDrawObject customDraw) {
        // A null draw is ignored. A non-null one has its canvas objects bound to null before it is
        // stored.
        if (customDraw != null) {
            customDraw.bindCanvasObjectInternal(null, null);
            customDraws.add(customDraw);
        }
    }

    /**
     * 添加单个滤镜效果。 可添加多个，效果重合，自行选择添加顺序
     *
     * @param type     滤镜种类，参考{@link EffectType}
     * @param start    滤镜在视频时间轴的开始时间（秒）
     * @param end      滤镜在视频时间轴的结束时间（秒）
     * @param varArgs  效果参数
     * @throws {@link InvalidArgumentException}
     */
    public VirtualVideo addEffect(EffectType type, float start, float end,
                                  Object... varArgs) throws InvalidArgumentException {
        if (type != null) {
            // The entry carries no info object and -1, which the EffectInfo overload never
            // produces; it is indexed by type so clearEffect(EffectType) can find it.
            EffectEntry effectEntry = new EffectEntry(null, -1, type, start, end, varArgs);
            allEffects.add(effectEntry);
            List<EffectEntry> ets;
            // Entries of the same type share one list; put stores the list again for a new type
            // and changes nothing for an existing one.
            if (effectsByType.containsKey(type)) {
                ets = effectsByType.get(type);
            } else {
                ets = new ArrayList<EffectEntry>();
            }
            ets.add(effectEntry);
            effectsByType.put(type, ets);
        }
        return this;
    }

    /**
     * 添加滤镜效果
     *
     * @param effectInfo effectInfo
     * @throws {@link InvalidArgumentException}
     */
    public VirtualVideo addEffect(EffectInfo effectInfo) throws InvalidArgumentException {
        // Accepted only when it names a filter id other than -1 or an effect type; otherwise the
        // call does nothing.
        if (effectInfo != null
                && (effectInfo.getFilterId() != -1 || effectInfo
                .getEffectType() != null)) {
            // Entries are grouped by the info's key, so clearEffect(EffectInfo) removes every
            // entry added with the same key.
            int key = effectInfo.getKey();
            EffectEntry ef = new EffectEntry(effectInfo);
            allEffects.add(ef);
            List<EffectEntry> ets;
            if (effectsByKey.containsKey(key)) {
                ets = effectsByKey.get(key);
            } else {
                ets = new ArrayList<EffectEntry>();
            }
            if (ets != null) {
                ets.add(ef);
                effectsByKey.put(key, ets);
            }

        }
        return this;
    }

    public VirtualVideo setWatermark(Watermark watermark) {
        this.watermark = watermark;
        return this;
    }

    public VirtualVideo setWatermark(WatermarkBuilder watermarkBuilder) {
        this.watermarkBuilder = watermarkBuilder;
        return this;
    }

    public VirtualVideo setTrailer(Trailer trailer) {
        this.trailer = trailer;
        return this;
    }

    /**
     * 清除同类型的效果(效果类别不同)
     *
     * @param type 滤镜种类，参考{@link EffectType}
     */
    public VirtualVideo clearEffect(EffectType type) {
        // Removes each entry of the type from allEffects and empties the type's list but keeps its
        // key. Effects already in the preview stay until updateEffects or the next build.
        if (effectsByType.containsKey(type)) {
            List<EffectEntry> ets = effectsByType.get(type);
            if (ets != null) {
                for (EffectEntry et : ets) {
                    allEffects.remove(et);
                }
                ets.clear();
            }
        }
        return this;
    }

    /**
     * 清除同类型的效果(效果相同)
     *
     * @param effectInfo 滤镜种类，参考{@link EffectInfo}
     * @see EffectInfo
     */
    public VirtualVideo clearEffect(EffectInfo effectInfo) {
        // effectInfo must be non-null, since its key is read at once; only entries added through
        // the EffectInfo overload are found here.
        int key = effectInfo.getKey();
        if (effectsByKey.containsKey(key)) {
            List<EffectEntry> ets = effectsByKey.get(key);
            if (ets != null) {
                for (EffectEntry et : ets) {
                    allEffects.remove(et);
                }
                ets.clear();
            }
        }
        return this;
    }

    /**
     * 清除所有类型滤镜效果
     *
     * @see #addEffect(EffectType, float, float, Object...)
     */
    private VirtualVideo clearAllEffects() {
        // Empties the lists only; the AnimationEffects objects are released beforehand by
        // clearEffects or reset.
        animationEffects.clear();
        effectsByType.clear();
        effectsByKey.clear();
        allEffects.clear();
        return this;
    }

    /**
     * 清除所有滤镜效果
     *
     * @param view VirtualVideoView 当预览正在播放时，需要更新界面
     */
    public VirtualVideo clearEffects(VirtualVideoView view) {
        // With a view, each live effect is removed from it and released, then the view is
        // refreshed once, before the lists are emptied.
        if (view != null && animationEffects.size() > 0) {
            for (AnimationEffects effect : animationEffects) {
                view.removeDataSource(effect, false);
                effect.release();
            }
            view.refresh();
        }
        clearAllEffects();
        return this;
    }

    /**
     * 清除音乐
     */
    public VirtualVideo clearMusic() {
        // Empties originalAudios as well, so scene and draw audio collected by earlier builds is
        // gone until the next build collects it again.
        originalAudios.clear();
        audioTracks.clear();
        musicList.clear();
        return this;
    }


    /**
     * 切换滤镜
     *
     * @param type 滤镜id
     */
    public boolean changeFilter(int type) {
        List<VisualFilterConfig> filterConfigs = new ArrayList<VisualFilterConfig>();
        // A non-zero id marks a single filter; for example, changeFilter(0) passes false, which
        // applyFilters keeps because exactly one config is given.
        boolean singleFilter = type != 0;
        VisualFilterConfig c = new VisualFilterConfig(type);
        filterConfigs.add(c);
        try {
            applyFilters(filterConfigs, singleFilter);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 支持多滤镜叠加
     *
     * @param filterTypes 滤镜
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> filterTypes) throws InvalidArgumentException {
        applyFilters(filterTypes, true);
    }

    /**
     * Fills the shared filterConfigs in place so getFilterList callers see the change. It then
     * reapplies the chain to MV models and to the custom draw model.
     */
    private void applyFilters(List<VisualFilterConfig> filterTypes, boolean singleFilter) throws InvalidArgumentException {
        if (filterConfigs == null) {
            filterConfigs = new ArrayList<VisualFilterConfig>();
        } else {
            filterConfigs.clear();
        }
        this.singleFilter = singleFilter;
        // The flag follows the list size: none means false, more than one means true, and exactly
        // one keeps the caller's value. For example, two configs give true whatever was passed.
        if (filterTypes == null || filterTypes.size() == 0) {
            this.singleFilter = false;
        } else if (filterTypes != null && filterTypes.size() > 1) {
            this.singleFilter = true;
        }
        for (int i = 0; filterTypes != null && i < filterTypes.size(); i++) {
            filterConfigs.add(filterTypes.get(i));
        }
        // An empty or null list clears filterConfigs here but does not update the playback
        // context's filters.
        if (filterTypes != null && filterTypes.size() > 0) {
            playbackContext.setFilters(filterConfigs);
        }
        applyMvFilters();
        refreshCustomDraw();
    }

    /**
     * @param type type
     * @param varArgs 滤镜参数
     * @throws InvalidArgumentException
     */
    @Override
    public void changeFilter(int type, float... varArgs) throws InvalidArgumentException {
        // The varArgs travel inside the VisualFilterConfig. As with the int overload, id 0 means
        // the single-filter flag is false.
        VisualFilterConfig config = new VisualFilterConfig(type, varArgs);
        List<VisualFilterConfig> lists = new ArrayList<VisualFilterConfig>();
        lists.add(config);
        try {
            // An InvalidArgumentException is logged and rethrown.
            applyFilters(lists, config.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void changeFilter(VisualFilterConfig config) throws InvalidArgumentException {
        // config must be non-null, since its id is read for the single-filter flag.
        List<VisualFilterConfig> lists = new ArrayList<>();
        lists.add(config);
        try {
            applyFilters(lists, config.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Returns the live list, which applyFilters and reset change in place.
        return filterConfigs;
    }

    /**
     * 去除MV原声
     *
     * @param remove true 去除
     */
    public void removeMVMusic(boolean remove) {
        // Read by renderTo when MV models are created on the next build or export.
        removeMvMusic = remove;
    }

    /**
     * 设置mv模板
     *
     * @param id id
     */
    public void setMV(int id) {
        // Clears the MV effects added with addMVEffect, which renderTo uses only while the id is
        // 0. The new id is loaded on the next build, snapshot or export.
        mvId = id;
        mvEffects.clear();
    }

    /**
     * 获取当前使用的mv模板id
     *
     * @return mvid
     */
    public int getCurrentMVId() {
        return mvId;
    }

    /**
     * 设置预览画面比例。
     * <p>
     * 在{@link #build(VirtualVideoView)}前调用
     *
     * @param aspectRatio 画面比例
     */
    public void setPreviewAspectRatio(float aspectRatio) {
        // previewAspect is read by the snapshot path. buildView overwrites it with the view's
        // ratio, and configureSnapshot overwrites it when an AE fragment exists.
        previewAspect = aspectRatio;
    }

    /**
     * 获得指定时间点的帧图像。
     *
     * @param context Context
     * @param time    单位为秒
     * @param dest    用户指定位图
     * @return boolean. true:成功 false:失败
     */
    public boolean getSnapshot(Context context, float time, Bitmap dest) {
        // No MV loading and the default mask colour.
        return getSnapshot(context, time, dest, false);
    }

    /**
     * 获得指定时间点的帧图像。
     *
     * @param context     Context
     * @param time        单位为秒
     * @param dest        用户指定位图
     * @param remoteMvEff mv高质量模板
     * @return boolean. true:成功 false:失败
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap dest,
                                            boolean remoteMvEff) {
        // Passes the same default mask colour as the other overloads and a synchronous snapshot.
        return getSnapshot(context, time, dest, remoteMvEff, -0x1000000);
    }

    /**
     * 获得指定时间点的帧图像。
     *
     * @param context     Context
     * @param time        单位为秒
     * @param dest        用户指定位图
     * @param remoteMvEff mv高质量模板
     * @param masklayer   遮罩颜色
     * @return boolean. true:成功 false:失败
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap dest,
                                            boolean remoteMvEff, int masklayer) {
        // Always synchronous; the flag order differs from the target method, whose fourth
        // parameter is async.
        return getSnapshot(context, time, dest, false, remoteMvEff, masklayer);
    }

    /**
     * 获得指定时间点的帧图像。
     *
     * @param context     Context
     * @param time        单位为秒
     * @param dest        用户指定位图
     * @param remoteMvEff mv高质量模板
     * @param async       async
     * @return boolean. true:成功 false:失败
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap dest,
                                            boolean remoteMvEff, boolean async) {
        // Keeps the caller's async flag and uses the default mask colour.
        return getSnapshot(context, time, dest, async, remoteMvEff, -0x1000000);
    }

    /**
     * 获得指定时间点的帧图像。 <strong>调用此方法前，需要对时间轴对象：{@link VirtualVideo}调用{@link #build(VirtualVideoView)}
     * 或者{@link #setPreviewAspectRatio(float)},防止获取画面显示有误。</strong>
     *
     * @param time        单位为秒
     * @param context     Context
     * @param dest        用户指定位图
     * @param async       async
     * @param remoteMvEff mv高质量模板：考虑性能。建议设置为false
     * @param maskColor   默认黑色。非透明的颜色
     * @return boolean. true:成功 false:失败
     */
    public synchronized boolean getSnapshot(Context context, float time,
                                            Bitmap dest, boolean async, boolean remoteMvEff,
                                            int maskColor) {
        // Checked first, so even a call whose editor already exists fails on the main thread with
        // SnapshotOnMainThreadException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("VirtualVideo",
                    "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException(
                    "Snapshot on main thread.");
        }
        // The editor is built once. Later calls reuse its setup, so their remoteMvEff, mask colour
        // and bitmap size have no effect until reset().
        if (snapshotEditor == null) {
            if (context == null) {
                Log.w("VirtualVideo",
                        "Context is null while snapshot`s not built.");
                return false;
            }
            try {
                // The longer side of dest is the expected size; for example, a 720x1280 bitmap
                // gives 1280. A null dest fails here with NullPointerException.
                initSnapshotEditor(context, remoteMvEff, maskColor,
                        Math.max(dest.getWidth(), dest.getHeight()));
            } catch (InvalidStateException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Seconds are converted to milliseconds before the editor renders into dest.
        return snapshotEditor.getSnapshot(MiscUtils.s2ms(time), dest, async);
    }

    private void initSnapshotEditor(Context context, boolean remoteMV, int maskcolor, int expectSize) throws InvalidStateException {
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            throw new InvalidStateException("AlvaZa  not be initialized.");
        }
        // getSnapshot calls this only when the editor is null, so the reset branch is reached only
        // by a direct call with an editor present.
        if (snapshotEditor == null) {
            snapshotEditor = new EnhanceVideoEditor(context);
        } else {
            snapshotEditor.reset();
        }
        if (remoteMV) {
            // With MV loading the size is raised to at least 320; for example, a 200x100 bitmap
            // gives 320.
            expectSize = Math.max(320, expectSize);
        }
        // Height 0 leaves only the width as the bound, and getMediaObjectOutSize uses the larger
        // side as the maximum.
        previewSize.set(expectSize, 0);
        // Loading only runs when remoteMV is set. A false return from load means the project will
        // arrive through onLoaded, so this thread waits on lock until the callback has set loaded,
        // which may happen before the wait starts. A true return goes straight on. An interrupt
        // is logged and the wait goes on; the thread's interrupt flag is set again once the
        // project has arrived.
        final boolean[] loaded = new boolean[1];
        if (remoteMV && !mediaLoader.load(context, mvId, playbackContext.getScenes(), new MediaLoader.LoadCallback() {
            @Override
            public void onLoaded(ProjectInfo projectInfo) {
                if (projectInfo != null) {
                    projectInfo.setUseAllScene(true);
                    // fromMvLoader is true here. Adding this loader-supplied fragment therefore
                    // keeps mvId, whereas a caller-added fragment that uses all scenes would reset
                    // it.
                    addAEFragmentInternal(projectInfo, 0.0f, 0.0f, true);
                }
                synchronized (lock) {
                    loaded[0] = true;
                    lock.notifyAll();
                }
            }
        })) {
            // 异步加载时等待回调
            synchronized (lock) {
                boolean interrupted = false;
                while (!loaded[0]) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Runs after the MV fragment, if any, has been added, so configureSnapshot sees it in
        // aeFragments.
        configureSnapshot(remoteMV, maskcolor);
    }

    private void configureSnapshot(boolean remoteMV, int maskcolor) {
        // Only the first fragment counts. For example, a 1080x1920 project sets previewAspect to
        // 0.5625; with no fragments previewAspect keeps its current value.
        for (AEFragment aeFragment : aeFragments) {
            previewAspect = aeFragment.getProjectInfo().getWidth() / (aeFragment.getProjectInfo().getHeight() + 0f);
            break;
        }

        /*
         * prepare后，配置属性
		 */
        applyToEditor(snapshotEditor, previewAspect, false, false, false);

		/*
         * 未使用mv时，根据场景是否为组合模式决定
		 */
        if (!remoteMV) {
            // Without MV loading, combination mode is still switched on when any scene uses
            // PermutationMode.COMBINATION_MODE.
            boolean isAutoEnc = false;
            for (Scene scene : playbackContext.getScenes()) {

                if (scene.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                    isAutoEnc = true;
                    break;
                }
            }
            remoteMV = isAutoEnc;
        }

        /*
		 * 额外处理的属性(快照)
		 */
        snapshotEditor.setCombinationMode(remoteMV);
        // Uses previewSize as it stands after applyToEditor's out-size calculation, for both the
        // maximum size and the width-to-height ratio.
        snapshotEditor.setMaxSize(previewSize.max());
        snapshotEditor.setupSnapshot(true, (previewSize.width / (float) previewSize.height),
                false, false, false, maskcolor);
    }

    /**
     * 获取图片快照(同步方法)
     *
     * @param videoPath 视频路径
     * @param outPath   输出的文件路径
     * @param time      单位为秒(精度ms)
     * @param width     设置宽度
     * @param height    设置高度
     * @return 是否成功.
     */
    public static boolean getSnapShot(String videoPath, String outPath, float time, int width, int height) {
        // Static and independent of any timeline; it works straight on the video file.
        return MediaUtils.getSnapshot(
                videoPath, outPath, time, width, height);
    }

    /**
     * 获得指定时间点的帧图像。
     *
     * @param videoPath 视频路径
     * @param time      单位为秒
     * @param dest      用户指定位图
     * @param async     async
     * @return boolean. true:成功 false:失败
     */
    public static boolean getSnapShot(String videoPath, float time, Bitmap dest,
                                      boolean async) {
        // The time is truncated to milliseconds; for example, 1.2345 s becomes 1234 ms.
        return EnhanceVideoEditor.getVideoSnapshot(videoPath, dest,
                (int) (time * 1000), async);
    }

    /**
     * 获得指定时间点的帧图像。
     *
     * @param videoPath videoPath
     * @param time      单位为秒
     * @param dest      用户指定位图
     * @return boolean. true:成功 false:失败
     */
    public static boolean getSnapShot(String videoPath, float time, Bitmap dest) {
        // Same conversion as above, always synchronous.
        return EnhanceVideoEditor.getVideoSnapshot(videoPath, dest,
                (int) (time * 1000), false);
    }

    /**
     * 合成导出视频.生成新的视频文件。 <strong>调用此方法前，需要对时间轴对象：{@link VirtualVideo}调用
     * {@link #build(VirtualVideoView)}
     * 或者{@link #setPreviewAspectRatio(float)},
     * 防止获取画面显示有误。</strong>
     *
     * @param context
     * @param outfile    String型，目标视频文件路径及名称。<strong>不能与项目中的源文件同名</strong>
     * @param config     VideoConfig型的视频、音频编码配置
     * @param listener   若设置，则将收到进度回调，设置为null时，表示不关注进度回调。
     * @return VirtualVideo
     * @throws IllegalArgumentException 输出文件有误或对象正用于预览时抛出
     */
    public VirtualVideo export(final Context context, final String outfile,
                               final VideoConfig config, final ExportListener listener) {
        // A missing initialisation is reported through the listener as WHAT_EDITOR_NO_INITIALIZED
        // rather than thrown.
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (listener != null) {
                listener.onExportEnd(WHAT_EDITOR_NO_INITIALIZED, 0, "AlvaZa not be initialized");
            }
            return this;
        }
        // This check throws, unlike the other failures, which go to the listener.
        if (playbackActive) {
            throw new IllegalArgumentException("Current object using for playback,Please create new one!");
        }
        // A non-null editor means an export is already running; the new call is rejected with
        // WHAT_INVALID_OPERATION.
        if (exportEditor == null) {
            exportEditor = new EnhanceVideoEditor(context);
            exportEditor.reset();
            // A non-zero auth result releases the new editor and is passed to the listener as the
            // extra value with WHAT_CODE_AUTH_FAILED.
            int enable = AlvaZaAuth.enableEditorBase();
            if (enable != 0) {
                Log.e("VirtualVideo", "Export auth failed,result:" + enable);
                releaseExportEditor();
                if (listener != null) {
                    listener.onExportEnd(WHAT_CODE_AUTH_FAILED, enable, "AlvaZa auth faild");
                }
            } else {
                AlvaZaAuth.checkExport();
                // When load returns false, doExport runs from the callback after the MV project
                // has been added as a fragment. When it returns true, doExport runs at once on
                // this thread.
                if (mediaLoader.load(context, mvId, playbackContext.getScenes(), new MediaLoader.LoadCallback() {
                    @Override
                    public void onLoaded(ProjectInfo projectInfo) {
                        if (projectInfo != null) {
                            projectInfo.setUseAllScene(true);
                            addAEFragmentInternal(projectInfo, 0.0f, 0.0f, true);
                        }
                        doExport(outfile, config, listener);
                    }
                })) {
                    doExport(outfile, config, listener);
                }
            }
        } else {
            Log.e("VirtualVideo",
                    "Exporting.");
            if (listener != null) {
                listener.onExportEnd(WHAT_INVALID_OPERATION, 0, "Exporting");
            }
        }
        return this;
    }

    /**
     * Receives the computed output size from asyncGetPreviewSize.
     */
    public interface PreviewSizeCallBack {
        void onPreviewSize(Size size);

    }

    /**
     * 获取预览大小
     *
     * @param videoView 预览view
     * @param callback  结果回调
     * @throws InvalidArgumentException
     */
    public void asyncGetPreviewSize(final VirtualVideoView videoView, final PreviewSizeCallBack callback) throws InvalidArgumentException {
        // Throws for a null view, null callback or empty scene list before any loading.
        if (videoView == null || callback == null || playbackContext.getScenes().size() == 0) {
            throw new InvalidArgumentException("asyncGetPreviewSize, param is null");
        }
        if (mvId != 0) {
            // With an MV set, the size comes from the project's aspect ratio in the callback, or
            // from ratio 0 if the project is null. When load returns true, ratio 0 is used at
            // once.
            if (mediaLoader.load(videoView.getContext(), mvId, playbackContext.getScenes(), new MediaLoader.LoadCallback() {
                @Override
                public void onLoaded(ProjectInfo projectInfo) {
                    float curMvAspect = projectInfo != null ? projectInfo.getAspectRatio() : 0;
                    Size size = new Size(0, 0);
                    size.set(videoView.getPreviewMaxWH(), 0);
                    getMediaObjectOutSize(playbackContext.getScenes(), curMvAspect, size);
                    callback.onPreviewSize(size);
                }
            })) {
                // Each size starts as the view's maximum side with height 0 and is handed to
                // getMediaObjectOutSize before the callback; the callback can therefore run
                // synchronously.
                Size size = new Size(0, 0);
                size.set(videoView.getPreviewMaxWH(), 0);
                getMediaObjectOutSize(playbackContext.getScenes(), 0, size);
                callback.onPreviewSize(size);
            }
        } else {
            Size size = new Size(0, 0);
            size.set(videoView.getPreviewMaxWH(), 0);
            getMediaObjectOutSize(playbackContext.getScenes(), 0, size);
            callback.onPreviewSize(size);
        }
    }

    private void doExport(final String outfile, final VideoConfig config, final ExportListener listener) {
        // Square-size calculation applies only when the config asks for aspect ratio 0; any other
        // ratio uses false.
        boolean isCalcSquareSize = false;
        if (config.getAspectRatio() == 0) {
            isCalcSquareSize = config.isCalcSquareSize();
        }
        previewSize.set(config.getVideoWidth(), config.getVideoHeight());
        /*
         * 准备后再配置属性
		 */
        exportEditor.setAudioNsLevel(audioNsLevel);
        // Both fields are stored before applyToEditor, because createVisualModels passes them to
        // the new MediaLayoutHelper.
        enableHwEncoder = config.isEnableHWEncoder();
        exportAspectRatio = config.getAspectRatio();
        applyToEditor(exportEditor, config.getAspectRatio(),
                isCalcSquareSize, config.isEnableHWEncoder(), true);

		/*
		 * 额外配置信息(编码)
		 */
        // 设置视频数据大小
        config.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
        //设置水印
        if (watermarkBuilder != null) {
            // The builder's view is first saved as a bitmap to its path, and a Watermark is made
            // from that file. It is placed by gravity with offsets, or by its show rectangle.
            MediaHelper.saveViewBitmap(watermarkBuilder.getView(), watermarkBuilder.getPath());
            Watermark builtWatermark = new Watermark(watermarkBuilder.getPath());
            if (watermarkBuilder.isGravityMode()) {
                builtWatermark.setGravity(watermarkBuilder.getGravity());
                builtWatermark.setXAdj(watermarkBuilder.getXAdj());
                builtWatermark.setYAdj(watermarkBuilder.getYAdj());
            } else {
                builtWatermark.setShowRect(watermarkBuilder.getShowRect());
            }
            applyWatermark(builtWatermark, exportEditor);
        } else if (watermark != null) {
            applyWatermark(watermark, exportEditor);
        }
        if (trailer != null) {
            applyTrailer(exportEditor);
        }
        VideoConfiguration videoConfiguration = config.getVideoConfiguration();
        // The empty-path check runs only after the editor has been configured, so the editor is
        // released first. Its IllegalArgumentException is thrown on whichever thread runs
        // doExport, which can be the loader's onLoaded callback.
        if (TextUtils.isEmpty(outfile)) {
            releaseExportEditor();
            throw new IllegalArgumentException("Export filepath is null.");
        }
        // Missing parent folders of the output are created; a path without a parent is used as
        // given.
        File outFolder = new File(outfile).getParentFile();
        if (outFolder != null) {
            if (!outFolder.exists()) {
                outFolder.mkdirs();
            }
        }
        MediaObject mediaObject = MediaExporter.findReusableMedia(
                config.getAspectRatio(), config.getVideoWidth(),
                mvId, singleFilter,
                musicList, watermarkBuilder,
                trailer, playbackContext.getScenes(),
                exportDurationMs, subtitles,
                maskSubtitles, captions,
                dewatermarks, mvEffects,
                animationEffects, allEffects,
                aeFragments, customDraws);
        LogUtil.i("VirtualVideo", "doExport :" + outfile + ">> " + mediaObject);
        // When findReusableMedia returns a media whose path starts with "/", that file is copied
        // to the output and the editor's export is not run.
        if (mediaObject != null && mediaObject.getMediaPath().startsWith("/")) {
            if (listener != null) {
                listener.onExportStart();
            }
            FileUtils.AsyncCopyFile(new File(mediaObject.getMediaPath()), new File(outfile), new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int cur, int total) {
                    // While cur is below total, progress goes to the listener, and auth is
                    // checked. true is returned only after a cancel by the listener or an auth
                    // failure, each of which releases the editor and reports the end.
                    if (cur < total) {
                        if (listener != null) {
                            if (!listener.onExporting(cur, total)) {
                                releaseExportEditor();
                                listener.onExportEnd(WHAT_EXPORT_CANCEL, 0, "Export cancel");
                                return true;
                            }
                        }

                        // check auth
                        if (!AlvaZaAuth.exportEnable()) {
                            releaseExportEditor();
                            if (listener != null) {
                                listener.onExportEnd(WHAT_CODE_AUTH_FAILED, 0, AlvaZaAuth.exportFailedMsg());
                            }
                            return true;
                        }

                    } else {
                        // Reaching total counts as success and ends with RESULT_SUCCESS.
                        releaseExportEditor();
                        if (listener != null) {
                            listener.onExportEnd(RESULT_SUCCESS, 0, null);
                        }
                    }
                    return false;
                }

                @Override
                public void onError() {
                    // A copy error is reported with the cancel code.
                    releaseExportEditor();
                    if (listener != null) {
                        listener.onExportEnd(WHAT_EXPORT_CANCEL, 0, "Export cancel");
                    }
                }
            });
        } else {
            doExportInternal(outfile, config, videoConfiguration, listener);
        }
    }

    private void doExportInternal(final String outfile, final VideoConfig config, VideoConfiguration videoConfiguration, final ExportListener listener) {
        // The last argument is false; encoding progress arrives through the SaveListener below.
        int ret = exportEditor.export(
                outfile, config.getVideoDescription(), videoConfiguration,
                config.getAudioConfiguration(), false, new EnhanceVideoEditor.SaveListener() {
                    // Once set, later progress calls return early, so cancel is requested only
                    // once.
                    private boolean cancelled;

                    @Override
                    public void onStart(EnhanceVideoEditor enhanceVideoEditor) {
                        if (listener != null) {
                            listener.onExportStart();
                        }
                    }

                    @Override
                    public void onProgress(EnhanceVideoEditor enhanceVideoEditor, int cur, int total) {
                        if (cancelled) {
                            return;
                        }
                        if (listener != null) {
                            // A listener returning false asks the editor to cancel; the end is
                            // still reported from onEnd.
                            if (!listener.onExporting(cur, total)) {
                                cancelled = true;
                                exportEditor.cancel();
                            }
                        }

                        // check auth
                        if (!AlvaZaAuth.exportEnable()) {
                            cancelled = true;
                            exportEditor.cancel();
                        }
                    }

                    @Override
                    public void onEnd(EnhanceVideoEditor enhanceVideoEditor, int retValue) {
                        // The editor is released before anything is reported, so a listener may
                        // start a new export from onExportEnd.
                        releaseExportEditor();
                        // Auth is checked again at the end. Codes accepted by
                        // MediaHelper.isExportResult pass through unchanged; any other code
                        // becomes WHAT_CODE_CORE_INTERNAL with the raw value as the extra.
                        if (AlvaZaAuth.exportEnable()) {
                            if (listener != null) {
                                if (MediaHelper.isExportResult(retValue)) {
                                    listener.onExportEnd(retValue, 0, null);
                                } else {
                                    listener.onExportEnd(WHAT_CODE_CORE_INTERNAL, retValue, null);
                                }
                            }
                        } else {
                            android.util.Log.e("VirtualVideo", "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                            if (listener != null) {
                                listener.onExportEnd(WHAT_CODE_AUTH_FAILED, 0, AlvaZaAuth.exportFailedMsg());
                            }
                        }
                    }
                });
        // A negative return means the export did not start. It is mapped to listener codes the
        // same way onEnd does.
        if (ret < RESULT_SUCCESS) {
            releaseExportEditor();
            if (listener != null) {
                if (MediaHelper.isExportResult(ret)) {
                    listener.onExportEnd(ret, 0, null);
                } else {
                    listener.onExportEnd(WHAT_CODE_CORE_INTERNAL, ret, null);
                }
            }
        }
    }

    /**
     * 取消生成
     *
     * @return VirtualVideo
     */
    public VirtualVideo cancelExport() {
        // Only asks the editor to cancel; the editor is released when the end callback arrives.
        if (exportEditor != null) {
            exportEditor.cancel();
        }
        return this;
    }

    private void releaseExportEditor() {
        if (exportEditor != null) {
            // Nulling the field is what allows export to start again.
            exportEditor.release();
            exportEditor = null;
        }
    }

    private void applyWatermark(Watermark watermark, EnhanceVideoEditor videoEditor) {
        // Uses previewSize as computed for the export and the current scenes.
        MediaUtils.applyWatermark(watermark, videoEditor, previewSize, playbackContext.getScenes());
    }

    private void applyTrailer(VideoEditor eh) {
        MediaUtils.applyTrailer(eh, trailer);
    }

    /**
     * 重置编辑对象，可重复使用。
     */
    public synchronized void reset() {
        // Returns the object to its initial state. Audio, effects, models, SEOs, blends and both
        // editors are released before their lists are cleared, and the binder and playback context
        // are reset last.
        exportAspectRatio = -1;
        previewAspect = 0;
        playbackActive = false;
        removeMvMusic = false;
        mvId = 0;
        mvEffects.clear();
        if (visualSources != null)
            visualSources.clear();

        //回收原始声音
        for (AudioObject ad : originalAudios) {
            ad.release();
        }
        originalAudios.clear();
        //回收其他声音
        for (AudioObject ad : audioTracks) {
            ad.release();
        }
        audioTracks.clear();
        //动画
        for (AnimationEffects ae : animationEffects) {
            ae.release();
        }
        animationEffects.clear();
        allEffects.clear();
        //去水印特效
        for (AnimationEffects ae : dewatermarkEffects) {
            ae.release();
        }
        dewatermarkEffects.clear();
        // Music objects are detached from their audio objects, which were released with the lists
        // above.
        for (Music music : musicList) {
            music.setAudioObject(null);
        }
        musicList.clear();
        clearAllEffects();
        for (M model : mediaModels) {
            model.release();
        }
        mediaModels.clear();

        // 内部绑定，要同步释放
        if (!builtForExport) {
            for (int i = 0, size = playbackContext.getScenes().size(); i < size; i++) {
                List<MediaObject> group = playbackContext.getScenes().get(i).getAllMedia();
                if (group != null) {
                    for (int j = 0, dsize = group.size(); j < dsize; j++) {
                        group.get(j).cleanBindedImageObjectInternal();
                    }
                }
            }
        }
        for (CaptionObject co : captions) {
            co.bindInternalObject(null);
        }
        captions.clear();

        //内部使用的对象的回收
        for (CaptionLiteObject mo : subtitles) {
            mo.bindInternalObject(null);
        }
        subtitles.clear();
        for (DewatermarkObject dw : dewatermarks) {
            dw.recycle();
        }
        dewatermarks.clear();
        for (SEO mo : seos) {
            mo.release();
        }
        seos.clear();
        for (BlendVisualM mo : blendVisuals) {
            mo.release();
        }
        blendVisuals.clear();

        for (CaptionLiteObject mo : maskSubtitles) {
            mo.bindInternalObject(null);
        }
        maskSubtitles.clear();

        if (visualModels != null) {
            visualModels.clear();
            visualModels = null;
        }
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
        if (snapshotEditor != null) {
            snapshotEditor.release();
            snapshotEditor = null;
        }
        filterConfigs.clear();
        backgroundMedia.clear();
        titlingEnabled = true;
        clearAEFragments();
        if (customDrawModel != null) {
            customDrawModel.release();
            customDrawModel = null;
        }
        mediaGroupBinder.reset();
        playbackContext.reset();
        if (customDraws != null) {
            customDraws.clear();
        }
        if (watermarks != null) {
            watermarks.clear();
        }
        System.gc();
    }

    /**
     * 克隆VirtualVideo对象
     *
     * @return 克隆对象
     */
    public VirtualVideo clone() {
        // Copies scenes, captions, subtitles, mask subtitles, watermark-removal objects, effects,
        // background media, the MV id and custom draws. Music, picture-in-picture media, AE
        // fragments, filters and watermark settings are not copied.
        VirtualVideo vv = new VirtualVideo();
        int size = playbackContext.getScenes().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                vv.playbackContext.getScenes().add(playbackContext.getScenes().get(i).clone());
            }
        }
        int captionCount = captions.size();
        if (captionCount > 0) {
            for (int i = 0; i < captionCount; i++) {
                vv.captions.add(captions.get(i).clone());
            }
        }
        int subtitleCount = subtitles.size();
        if (subtitleCount > 0) {
            for (int i = 0; i < subtitleCount; i++) {
                vv.subtitles.add(subtitles.get(i).clone());
            }
        }
        int maskSubtitleCount = maskSubtitles.size();
        if (maskSubtitleCount > 0) {
            for (int i = 0; i < maskSubtitleCount; i++) {
                vv.maskSubtitles.add(maskSubtitles.get(i).clone());
            }
        }
        int dewatermarkCount = dewatermarks.size();
        if (dewatermarkCount > 0) {
            for (int i = 0; i < dewatermarkCount; i++) {
                vv.dewatermarks.add(dewatermarks.get(i).clone());
            }
        }
        int effectCount = allEffects.size();
        if (effectCount > 0) {
            for (int i = 0; i < effectCount; i++) {
                // Copied effects go into allEffects only, not into the by-type or by-key maps.
                vv.allEffects.add(allEffects.get(i).copy());
            }
        }
        int backgroundCount = backgroundMedia.size();
        if (backgroundCount > 0) {
            for (int i = 0; i < backgroundCount; i++) {
                vv.backgroundMedia.add(backgroundMedia.get(i).clone());
            }
        }
        vv.setMV(mvId);
        int customDrawCount = customDraws.size();
        if (customDrawCount > 0) {
            for (int i = 0; i < customDrawCount; i++) {
                CustomDrawObject copy = customDraws.get(i).clone();
                // A custom draw whose clone returns null is left out of the copy.
                if (copy != null) {
                    vv.customDraws.add(copy);
                }
            }
        }
        return vv;
    }

    public void setIsZishuo(boolean isZishuo) {
        // The flag decides whether AE fragments end at their total end time or at their end time
        // when the custom draw span is computed.
        mediaLoader.setZishuo(isZishuo);
    }

    /**
     * 加载数据到view中{@link VirtualVideoView}
     * 设置了mv时，可能在mv加载完成后再构建
     *
     * @param view VirtualVideoView
     */
    public synchronized void build(VirtualVideoView view) throws InvalidStateException {
        // A null view is ignored silently; a missing initialisation is sent to the view as
        // WHAT_EDITOR_NO_INITIALIZED.
        if (view == null) {
            return;
        }
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            view.dispatchError(WHAT_EDITOR_NO_INITIALIZED, 0, "AlvaZa  not be initialized");
            return;
        }
        // The view and its playback context are set before loading, because the callback and
        // buildView read them.
        this.view = view;
        this.view.setPlaybackContext(playbackContext);
        if (mediaLoader.load(view.getContext(), mvId, playbackContext.getScenes(), new MediaLoader.LoadCallback() {
            @Override
            public void onLoaded(ProjectInfo projectInfo) {
                // In the asynchronous case the loader's frame rate and the project's aspect ratio
                // are applied to the view before the MV fragment is added and the view is built.
                VirtualVideo.this.view.setPreviewFrameRate(mediaLoader.getFrameRate());
                if (projectInfo != null) {
                    view.setPreviewAspectRatio(projectInfo.getAspectRatio());
                    projectInfo.setUseAllScene(true);
                    addAEFragmentInternal(projectInfo, 0.0f, 0.0f, true);
                }
                buildView(view);
            }
        })) {
            buildView(view);
        }
    }

    void onPositionChanged() {
        if (mediaLoader != null) {
            mediaLoader.attachFragments(aeFragments);
        }
    }

    private void buildView(VirtualVideoView view) {
        // A view last built by a different VirtualVideo is reset before new data is added.
        if (view.getVirtualVideo() != this) {
            view.reset();
        }
        // The view's maximum side bounds the output, and the view's ratio becomes previewAspect
        // for the out-size calculation.
        previewSize.set(view.getPreviewMaxWH(), 0);
        previewAspect = view.getPreviewAspectRatio();
        getMediaObjectOutSize(playbackContext.getScenes(), previewAspect, previewSize);
        visualSources = new ArrayList<VisualM>();
        List<T> timelineTexts = new ArrayList<T>();
        // When an AE fragment uses all scenes, no scene models or timeline texts are made, and
        // only background, draw, fragment, effect and overlay layers go in.
        if (!hasUseAllScene()) {
            visualSources = createVisualModels(view.getContext(), false);
            visualCache.addAll(visualSources);
            timelineTexts = getTimelineTexts();
        }
        // Background models go to the front of the list, ahead of any scene models.
        addBackgroundMediaObjects(view.getContext(), visualSources, false);
        collectAEFragments();
        addCustomDrawAndScenes(view.getContext(), visualSources, false);
        // Effects are built again from allEffects on every build and replace animationEffects,
        // whose old set the view's reset has already dropped.
        List<AnimationEffects> aes = toAnimationEffects(allEffects);
        for (AnimationEffects ae : animationEffects) {
            ae.release();
        }
        animationEffects.clear();
        if (aes.size() > 0) {
            animationEffects.addAll(aes);
        }
        // Visual models go in first, then effects, picture-in-picture visuals, the custom draw
        // model, the caption and MV layers, audio and timeline texts, in that order.
        for (int i = 0; i < visualSources.size(); i++) {
            VisualM mo = visualSources.get(i);
            view.addDataSource(mo);
        }
        //预先去关联文字，字幕
        seos.clear();
        // SEOs, blends and watermark-removal effects are rebuilt here; each object is bound anew
        // to what is built for it.
        seos.addAll(getCaptionSeos());
        blendVisuals.clear();
        blendVisuals.addAll(getDewatermarkBlends());
        dewatermarkEffects.clear();
        dewatermarkEffects.addAll(createDewatermarkEffects());
        // 动画，mosaic，watermark
        for (AnimationEffects mo : animationEffects) {
            view.addDataSource(mo);
        }
        // Built with false, the same as in applyToEditor.
        List<VisualM> visuals = mediaGroupBinder.createVisuals(view.getContext(), previewSize, false);
        //画中画
        for (VisualM visual : visuals) {
            view.addDataSource(visual);
        }
        //自定义类似背景显示
        if (customDrawModel != null) {
            view.addDataSource(customDrawModel);
        }
        //自定义字幕logo等特效的显示优先级
        if (titlingEnabled) {
            // 叠加mv，以及字幕
            renderToView(view);
            for (SEO mo : seos) {
                // Only SEOs with a start before their end are added, the same rule the update and
                // remove helpers follow.
                if (mo.getTimelineStart() < mo.getTimelineEnd()) {
                    view.addDataSource(mo);
                }
            }
        } else {
            for (SEO mo : seos) {
                if (mo.getTimelineStart() < mo.getTimelineEnd()) {
                    view.addDataSource(mo);
                }
            }
            // 叠加mv，以及字幕
            renderToView(view);
        }
        // Original audio also contains what addCustomDrawAndScenes took from draws and fragments
        // during this build.
        for (int i = 0; i < originalAudios.size(); i++) {
            view.addDataSource(originalAudios.get(i));
        }
        for (int i = 0; i < audioTracks.size(); i++) {
            view.addDataSource(audioTracks.get(i));
        }
        for (T tt : timelineTexts) {
            view.addDataSource(tt);
        }
        // The preview is set up with the longer side of previewSize and the view's aspect ratio.
        view.setupPreview(previewSize.max(),
                view.getPreviewAspectRatio(), false);
        view.load();
        // The trailer is applied to the view's editor only after setupPreview and after the data
        // sources are loaded, so it is placed after their end.
        if (trailer != null) {
            applyTrailer(view.getPlaybackView().getEditor());
        }
        view.setAudioNsLevel(audioNsLevel);
        // Playback starts from 0. playbackActive is set last, so export is refused from here until
        // reset().
        view.seekTo(0);
        view.setVirtualVideo(this);
        playbackActive = true;
    }

    private boolean hasUseAllScene() {
        // True when any fragment's project uses all scenes; the MV loader callback marks its
        // project this way.
        for (AEFragment aeFragment : aeFragments) {
            if (aeFragment.projectInfo.isUseAllScene()) {
                return true;
            }
        }
        return false;
    }

    //背景图片/背景视频
    private void addBackgroundMediaObjects(Context context, List<VisualM> toModels, boolean export) {
        MediaObject mediaObject;
        List<VisualM> backgroundModels = new ArrayList<VisualM>();
        for (int i = 0, size = backgroundMedia.size(); i < size; i++) {
            mediaObject = backgroundMedia.get(i);
            ImageObject imageObject = null;
            // Only image and video media become models; other types are skipped. Durations are
            // truncated to milliseconds, so 2.5 s becomes 2500 ms.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                imageObject = new ImageObject(mediaObject.getMediaPath(), (int) (mediaObject.getIntrinsicDuration() * 1000),
                        mediaObject.getWidthInternal(), mediaObject.getHeightInternal());
            } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                imageObject = new VideoObject(mediaObject.getMediaPath(), (int) (mediaObject.getIntrinsicDuration() * 1000),
                        mediaObject.getWidthInternal(), mediaObject.getHeightInternal(), mediaObject.isHasAudio());
            }
            if (imageObject != null) {
                // Each background is laid out on the full previewSize rectangle.
                MediaBinder.bind(context, imageObject, mediaObject, export, new Rect(0, 0, previewSize.width, previewSize.height), false);
                // 背景视频的特殊处理
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    VideoObject vo = (VideoObject) imageObject;
                    // 时间轴上的长度超过裁剪长度时循环
                    int timelineLength = vo.getTimelineEnd() - vo.getTimelineStart();
                    // Looping is decided from the bound timeline and trim before the caller's trim
                    // and timeline are applied below. For example, a 10000 ms timeline over a 4000
                    // ms trim gives a difference of 6000 and turns looping on.
                    if (timelineLength > 0) {
                        int diff = timelineLength - (vo.getTrimEnd() - vo.getTrimStart());
                        if (diff > 0) {
                            vo.setLoop(true);
                        }
                    }
                    // 处理背景视频的裁剪
                    if (mediaObject.getTrimEnd() > mediaObject.getTrimStart()) {
                        vo.setTrim(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
                    }
                    // 处理时间线上的裁剪
                    if (mediaObject.getTimelineTo() > mediaObject.getTimelineFrom()) {
                        vo.setTimeline(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    }
                    // 背景视频的静音
                    vo.setMute(mediaObject.isAudioMute());
                    // 背景视频的音量
                    vo.setAudioMixFactor(mediaObject.getMixFactor());
                    // 增加背景视频的对应的速度
                    vo.setSpeed(mediaObject.getSpeed());

                    vo.setForceSWDecoder(mediaObject.isForceSWDecoder());
                    // Mode 2 when the media has an independent mix factor, 0 otherwise.
                    vo.setMixMode(mediaObject.isIndependentMixFactor() ? 2 : 0);
                }
                backgroundModels.add(imageObject);
            }
        }
        // Inserting at index 0 keeps all backgrounds ahead of existing models, in their own order.
        toModels.addAll(0, backgroundModels);
    }

    private void addCustomDrawAndScenes(Context context, List<VisualM> toModels, boolean export) {
        // Float.MIN_VALUE is the smallest positive float, so the span never ends below 0 unless no
        // draw or fragment exists, in which case no model is built.
        float start = Float.MAX_VALUE;
        float end = Float.MIN_VALUE;
        final List<DrawItem> drawItems = new ArrayList<DrawItem>();
        // Audio an earlier pass took from draws and fragments leaves originalAudios before it is
        // taken again.
        originalAudios.removeAll(drawAudios);
        drawAudios.clear();
        // Fragments are prepared with the longer side of previewSize before their visual models
        // and audio are read below.
        mediaLoader.prepareFragments(context, aeFragments, previewSize.max(), export);
        for (CustomDrawObject drawObj : customDraws) {
            start = Math.min(drawObj.getTimelineFrom(), start);
            end = Math.max(drawObj.getTimelineTo(), end);
            // Each draw's media is fitted to previewSize before its model groups join the list.
            drawObj.fixMediaList(previewSize);
            toModels.addAll(drawObj.getMGroupList());
            drawAudios.addAll(drawObj.getOriginalAudios());
        }
        for (AEFragment drawObj : aeFragments) {
            start = Math.min(start, drawObj.getStartTime());
            if (mediaLoader.isZishuo()) {
                end = Math.max(end, drawObj.getTotalEndTime());
            } else {
                end = Math.max(end, drawObj.getEndTime());
            }
            drawItems.add(drawObj);
            toModels.addAll(drawObj.getVisualModels());
            drawAudios.addAll(drawObj.getAudioObjects());
        }
        originalAudios.addAll(drawAudios);
        // With neither draws nor fragments, customDrawModel is not rebuilt and keeps whatever a
        // previous build set.
        if (drawItems.size() > 0 || customDraws.size() > 0) {
            // Draws spanning 2 s to 7 s give a 5 s model, 5000 ms long, placed from 2 s.
            final float from = start;
            final float duration = end - start;
            customDrawModel = new CustomDrawM((int) (duration * 1000)) {
                Paint paint = new Paint();

                @Override
                public void onDraw(Canvas canvas, float time) {
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    // time arrives as a fraction of the model's span and is scaled back to
                    // timeline seconds. For example, 0.4 of a 5 s span from 2 s is 4 s.
                    time = from + time * duration;
                    Rect clipRect = canvas.getClipBounds();
                    for (CustomDrawObject drawObj : customDraws) {
                        if (drawObj.getDuration() > 0
                                && drawObj.getTimelineFrom() <= time
                                && time < drawObj.getTimelineTo()) {
                            // A draw is painted only when its duration is positive and time falls
                            // in [from, to).
                            MediaDrawer.drawCustom(canvas, playbackContext, drawObj, time, clipRect, paint);
                        }
                    }
                    for (DrawItem item : drawItems) {
                        if (time >= item.getStartTime() && time < item.getEndTime())
                            MediaDrawer.drawItem(canvas, item, time, clipRect, paint);
                    }
                }
            };
            // The span goes to milliseconds; from 2 s to 7 s gives 2000 to 7000.
            customDrawModel.setTimeline((int) (from * 1000), (int) (end * 1000));
            int count = filterConfigs.size();
            for (int i = 0; i < count; i++) {
                VisualFilterConfig config = filterConfigs.get(i);
                customDrawModel.setFilter(config.getId(),
                        config.build(), i == 0);
            }
            customDrawModel.applyFilter();
            // The playback context receives the same model that is added to the view or editor.
            playbackContext.setCustomDraw(customDrawModel);
        }
    }

    private void collectAEFragments() {
        // The fragments an earlier build, snapshot or export took from the scenes are dropped, so
        // each pass holds them once.
        mediaLoader.releaseFragments(sceneFragments);
        aeFragments.removeAll(sceneFragments);
        sceneFragments.clear();
        // start accumulates scene durations so each fragment lands on the timeline where its scene
        // begins.
        int start = 0;
        for (int i = 0, count = playbackContext.getScenes().size(); i < count; i++) {
            Scene scene = playbackContext.getScenes().get(i);
            List<AEFragment> fragments = scene.getAllAEFragmentList();
            if (fragments != null) {
                // At most one fragment per scene is used. For example, with scenes of 3 s and 4 s,
                // a second-scene fragment starting at 0.5 s is placed at 3.5 s.
                int fCount = Math.min(1, fragments.size());
                for (int j = 0; j < fCount; j++) {
                    AEFragment fragment = fragments.get(j);
                    // The new fragment has a trim start of 0, and fromMvLoader is false.
                    AEFragment newFragment = new AEFragment(fragment.getProjectInfo(),
                            start + fragment.getStartTime(),
                            0, fragment.getTrimEnd(), false);
                    aeFragments.add(newFragment);
                    sceneFragments.add(newFragment);
                }
            }
            start += scene.getDuration();
        }
    }

    /**
     * Mirrors buildView for an editor, but background and scene models are always built with the
     * export flag true, while only the draw and fragment models follow the export argument.
     */
    private synchronized void applyToEditor(final EnhanceVideoEditor editor,
                                            float aspectRatio,
                                            boolean isCalcSquareSize, boolean enable,
                                            boolean export) {
        // Here the hardware encoder and square-size flags reach the out-size calculation; for
        // snapshots both are false.
        getMediaObjectOutSize(playbackContext.getScenes(),
                aspectRatio, previewSize, isCalcSquareSize, enable);
        // 添加音乐、字幕、背景颜色、特效元素
        List<VisualM> modelList = new ArrayList<VisualM>();
        // 根据模式的需要决定是否更新
        List<T> timelineTexts = new ArrayList<T>();
        if (!hasUseAllScene()) {
            modelList = createVisualModels(editor.getContext(), true);
            visualCache.addAll(modelList);
            timelineTexts = getTimelineTexts();
        }
        addBackgroundMediaObjects(editor.getContext(), modelList, true);
        collectAEFragments();
        addCustomDrawAndScenes(editor.getContext(), modelList, export);
        // The editor gets its own effects; animationEffects stays the preview's set.
        List<AnimationEffects> aes = toAnimationEffects(allEffects);
        for (VisualM mo : modelList) {
            editor.addModel(mo);
        }
        // Audio goes into the editor before effects, overlays and captions, unlike the preview,
        // where it is added after them.
        for (int i = 0; i < originalAudios.size(); i++) {
            editor.addModel(originalAudios.get(i));
        }
        for (int i = 0; i < audioTracks.size(); i++) {
            editor.addModel(audioTracks.get(i));
        }
        //预先处理字幕特效，去水印
        seos.clear();
        seos.addAll(getCaptionSeos());
        blendVisuals.clear();
        blendVisuals.addAll(getDewatermarkBlends());
        dewatermarkEffects.clear();
        dewatermarkEffects.addAll(createDewatermarkEffects());
        for (AnimationEffects mo : aes) {
            editor.addModel(mo);
        }
        List<VisualM> visuals = mediaGroupBinder.createVisuals(editor.getContext(), previewSize, false);
        for (VisualM visual : visuals) {
            editor.addModel(visual);
        }
        //自定义绘制
        if (customDrawModel != null) {
            editor.addModel(customDrawModel);
        }
        // titlingEnabled orders MV layers and captions here the same way as in buildView.
        if (titlingEnabled) {
            // 叠加mv，以及字幕。
            renderToEditor(editor);
            for (SEO mo : seos) {
                editor.addModel(mo);
            }
        } else {
            for (SEO mo : seos) {
                editor.addModel(mo);
            }
            // 叠加mv，以及字幕。
            renderToEditor(editor);
        }
        for (T tt : timelineTexts) {
            editor.addModel(tt);
        }
    }

    /**
     * 添加mv中原来携带的效果
     *
     * @param editor VideoEditor
     */
    private void renderToEditor(VideoEditor editor) {
        // Sends every model to the editor only.
        renderTo(editor, null);
    }

    /**
     * 添加mv中原来携带的效果
     *
     * @param view VirtualVideoView
     */
    private void renderToView(VirtualVideoView view) {
        // Sends every model to the view only.
        renderTo(null, view);
    }

    /**
     * 添加mv中原来携带的效果
     *
     * @param editor VideoEditor
     * @param view   VirtualVideoView
     */
    private void renderTo(VideoEditor editor, VirtualVideoView view) {
        MVTemplate mv;
        // With no MV id, an empty template carries only the effects given to addMVEffect.
        // Otherwise the current MV from AlvaZa is used, and it can be null.
        if (mvId == 0) {
            mv = new MVTemplate();
            MVTemplateManager.getInstance().applyEffects(mv, mvEffects);
        } else {
            mv = AlvaZa.getCurrentMV(mvId);
        }
        // mv中的model等信息
        if (mv != null) {
            // The created models are kept in visualModels, which getVisualAt, setOriginalMixFactor
            // and applyMvFilters read later; removeMvMusic is passed to the template here.
            visualModels = mv.createModels(true, removeMvMusic);
            if (visualModels != null) {
                float duration = getDuration();
                for (M mo : visualModels) {
                    //  mv中设置的音乐无播放时间，手动设置为视频时长
                    if (mo instanceof AudioObject
                            && duration > 0 && (mo.getTimelineStart() == mo.getTimelineEnd()) && (mo.getTimelineEnd() == 0)) {
                        // MV audio with a zero timeline is stretched over the whole video; for
                        // example, a 12.5 s duration gives 0 to 12500 ms.
                        mo.setTimeline(0, (int) (duration * 1000));
                    }
                    if (editor != null) {
                        editor.addModel(mo);
                    } else if (view != null) {
                        view.addDataSource(mo);
                    }
                }
                // MV visuals get the current filter chain right after creation, but only if MV
                // filtering is on.
                applyMvFilters();
            }
        }
        for (M mo : blendVisuals) {
            if (editor != null) {
                editor.addModel(mo);
            } else if (view != null) {
                view.addDataSource(mo);
            }
        }
        // Mask-subtitle blends are built anew on each call and are not kept in a field.
        for (M mo : getBlendVisuals()) {
            if (editor != null) {
                editor.addModel(mo);
            } else if (view != null) {
                view.addDataSource(mo);
            }
        }
        for (AnimationEffects mo : dewatermarkEffects) {
            if (editor != null) {
                editor.addModel(mo);
            } else if (view != null) {
                view.addDataSource(mo);
            }
        }
    }

    private void applyMvFilters() {
        // Does nothing unless MV filtering is enabled and MV models exist. Audio and other
        // non-visual models are skipped.
        if (mvFilterEnabled && visualModels != null && visualModels.size() > 0) {
            for (M visualModel : visualModels) {
                if (visualModel instanceof VisualM) {
                    VisualM visual = (VisualM) visualModel;
                    int count = filterConfigs.size();
                    for (int i = 0; i < count; i++) {
                        VisualFilterConfig config = filterConfigs.get(i);
                        visual.setFilter(config.getId(),
                                config.build(), i == 0);
                    }
                    visual.applyFilter();
                }
            }
        }
    }

    private void refreshCustomDraw(){
        // Called after a filter change so an existing custom draw model follows the new chain at
        // once.
        if (customDrawModel != null) {
            int count = filterConfigs.size();
            for (int i = 0; i < count; i++) {
                VisualFilterConfig config = filterConfigs.get(i);
                customDrawModel.setFilter(config.getId(),
                        config.build(), i == 0);
            }
            customDrawModel.applyFilter();
        }
    }

    /**
     * 刷新音乐
     * 1.播放中的预览，如果需要实时对音乐添加或删除，请使用该方法。
     * 2.或者改变音乐的起始时间。
     * 3.对系数等操作。
     *
     * @param view VirtualVideoView
     */
    public synchronized void updateMusic(VirtualVideoView view) {
        // The first call carries null and true. Each original audio, then each music track,
        // follows with false.
        view.updateAudio(null, true);
        for (int i = 0; i < originalAudios.size(); i++) {
            view.updateAudio(originalAudios.get(i), false);
        }
        for (int i = 0; i < audioTracks.size(); i++) {
            view.updateAudio(audioTracks.get(i), false);
        }
    }

    /**
     * 刷新所有特效
     * <p>
     * 对特效进行了删除操作时调用
     *
     * @param view VirtualVideoView
     */
    public void updateEffects(VirtualVideoView view) {
        // Rebuilds every global effect from allEffects, so clearEffect changes appear here. New
        // effects are inserted before the getVisualAt(2) anchor.
        for (AnimationEffects effect : animationEffects) {
            view.removeDataSource(effect, false);
            effect.release();
        }
        animationEffects.clear();
        List<AnimationEffects> aes = toAnimationEffects(allEffects);
        if (aes.size() > 0) {
            animationEffects.addAll(aes);
            for (AnimationEffects effect : aes) {
                view.insertDataSource(effect, getVisualAt(2), false, false);
            }
        }
        view.refresh();
    }

    /**
     * 刷新单个mediaObject的特效
     * <p>
     * 设置了场景独有的特效时调用
     *
     * @param view        VirtualVideoView
     * @param mediaObject 要刷新的mediaObject
     */
    public void updateEffects(VirtualVideoView view, MediaObject mediaObject) {
        // Works on the media's own effect entries only. Old effects are removed and released, and
        // the new list is stored only when it is non-empty.
        List<AnimationEffects> effects = mediaObject.getInternalObj().getAnimationEffects();
        if (effects != null) {
            for (AnimationEffects effect : effects) {
                view.removeDataSource(effect, false);
                effect.release();
            }
            mediaObject.getInternalObj().setAnimationEffects(null);
        }
        List<AnimationEffects> fa = toAnimationEffects(mediaObject.getInternalObj().getEffectEntries());
        if (fa.size() > 0) {
            mediaObject.getInternalObj().setAnimationEffects(fa);
        }
        //添加动画，mosaic，watermark
        for (AnimationEffects mo : fa) {
            view.insertDataSource(mo, getVisualAt(2), false, false);
        }
        view.refresh();
    }

    /**
     * 添加已经设置一次样式过得字幕效果
     *
     * @param view       VirtualVideoView
     * @param subtitleMo 字幕
     */
    public void updateCaption(VirtualVideoView view, CaptionObject subtitleMo) {
        if (subtitleMo != null && view != null) {
            // A caption not yet in the list is added, so this call serves for both adding and
            // editing.
            if (!captions.contains(subtitleMo)) {
                captions.add(subtitleMo);
            }
            // step: 1.先解绑
            unbindCaption(view, subtitleMo);
            //step: 2.分别显示
            LinkedHashMap<String, ArrayList<SEO>> map = new LinkedHashMap<String, ArrayList<SEO>>();
            List<CaptionLiteObject> list = subtitleMo.getList();
            // Each lite object in the caption gets its own SEOs, sized to the current previewSize,
            // and all of them join the class-level seos list.
            captionSeoBuilder.setSize(previewSize);
            for (CaptionLiteObject subtitle : list) {
                ArrayList<SEO> seos = captionSeoBuilder.build(subtitle);
                map.put(subtitle.getPath(), seos);
                this.seos.addAll(seos);
            }
            subtitleMo.bindInternalObject(map);
            for (Map.Entry<String, ArrayList<SEO>> entry : map.entrySet()) {
                if (entry != null) {
                    for (SEO seo : entry.getValue()) {
                        if (seo != null) {
                            // 只添加时间范围有效的字幕
                            if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                                // Inserted before the getVisualAt(1) anchor, which is null unless
                                // titling is disabled and an MV visual or blend exists.
                                view.insertDataSource(seo, getVisualAt(1), false, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除字幕效果
     *
     * @param view       VirtualVideoView
     * @param subtitleMo 字幕
     */
    public void deleteCaption(VirtualVideoView view, CaptionObject subtitleMo) {
        if (subtitleMo != null && view != null) {
            if (captions.contains(subtitleMo)) {
                captions.remove(subtitleMo);
            }
            // Runs even when the caption was not in the list, so a bound caption is always cleared
            // from the view.
            unbindCaption(view, subtitleMo);
        }
    }

    /**
     * 删除去水印效果
     *
     * @param view    VirtualVideoView
     * @param dewatermarkMo 去水印特效
     */
    public void deleteDewatermark(VirtualVideoView view, DewatermarkObject dewatermarkMo) {
        if (dewatermarkMo != null) {
            if (dewatermarks.contains(dewatermarkMo)) {
                dewatermarks.remove(dewatermarkMo);
            }
            // view may be null; the unbind helper then only drops and releases the bound object.
            unbindDewatermark(view, dewatermarkMo);
        }
    }

    /**
     * 删除字幕效果
     *
     * @param view       VirtualVideoView
     * @param subtitleMo 字幕
     */
    public void deleteSubtitleObject(VirtualVideoView view, CaptionLiteObject subtitleMo) {
        if (subtitleMo != null) {
            if (subtitles.contains(subtitleMo)) {
                subtitles.remove(subtitleMo);
            }
            // With a null view, the SEOs are still dropped from the list and released.
            unbindCaptionLite(view, subtitleMo);
        }
    }

    /**
     * 删除字幕
     *
     * @param subtitleMo 字幕对象
     */
    public void deleteSubtitleObject(CaptionLiteObject subtitleMo) {
        // Uses the view from the last build, which is null before build.
        deleteSubtitleObject(view, subtitleMo);
    }

    /**
     * 添加已经设置一次样式过得字幕效果
     *
     * @param view       VirtualVideoView
     * @param subtitleMo 字幕
     */
    public void updateSubtitleObject(VirtualVideoView view, CaptionLiteObject subtitleMo) {
        if (subtitleMo != null && view != null) {
            if (!subtitles.contains(subtitleMo)) {
                subtitles.add(subtitleMo);
            }
            unbindCaptionLite(view, subtitleMo);
            // Built from the lite object and previewSize, and bound to the subtitle as a list for
            // unbindCaptionLite.
            List<SEO> seos = CaptionSeoBuilder.buildList(subtitleMo, previewSize);
            if (seos != null) {
                this.seos.addAll(seos);
                subtitleMo.bindInternalObject(seos);
                int size = seos.size();
                for (int i = 0; i < size; i++) {
                    SEO seo = seos.get(i);
                    // 只添加时间范围有效的字幕
                    if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                        view.insertDataSource(seo, getVisualAt(1), false, false);
                    }
                }
            }
        }
    }

    /**
     * 更新字幕对象
     *
     * @param subtitleMo 字幕对象
     */
    public void updateSubtitleObject(CaptionLiteObject subtitleMo) {
        // Does nothing before build, since the stored view is then null.
        updateSubtitleObject(view, subtitleMo);
    }

    private void unbindCaptionLite(VirtualVideoView view, CaptionLiteObject subtitleMo) {
        // The binding is either a single SEO or a list of SEOs. In both cases it is cleared first,
        // and each SEO is dropped from seos and released.
        Object bindObj = subtitleMo.getBindInternalObject();
        if (bindObj != null) {
            subtitleMo.bindInternalObject(null);
            if (bindObj instanceof SEO) {
                if (view != null) {
                    removeSeo(view, (SEO) bindObj);
                }
            } else if (bindObj instanceof List) {
                List<SEO> seos = (List<SEO>) bindObj;
                if (seos != null) {
                    int cnt = seos.size();
                    if (view != null) {
                        for (int j = 0; j < cnt; j++) {
                            removeSeo(view, seos.get(j));
                        }
                    }
                    // The bound list itself is emptied after its SEOs have been removed.
                    seos.clear();
                }
            }
        }
    }

    private void removeSeo(VirtualVideoView view, SEO seo) {
        if (seo != null) {
            seos.remove(seo);
            // Removal from the view follows the insert rule, so SEOs with an empty time range,
            // which were never added, are not removed.
            if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                view.removeDataSource(seo, false);
            }
            seo.release();
        }
    }

    private void unbindCaption(VirtualVideoView view, CaptionObject subtitleMo) {
        // The binding is the map set by updateCaption; a LinkedHashMap is a HashMap, so the cast
        // holds.
        Object bindObj = subtitleMo.getBindInternalObject();
        if (bindObj != null) {
            subtitleMo.bindInternalObject(null);
            HashMap<String, ArrayList<SEO>> map = (HashMap<String, ArrayList<SEO>>) bindObj;
            for (Map.Entry<String, ArrayList<SEO>> entry : map.entrySet()) {
                if (entry != null) {
                    for (SEO seo : entry.getValue()) {
                        if (seo != null) {
                            // An SEO is removed from the view only if it was still in seos, and it
                            // is released either way.
                            if (seos.remove(seo)) {
                                view.removeDataSource(seo, false);
                            }
                            seo.release();
                        }
                    }
                    entry.getValue().clear();
                }
            }
            map.clear();
        }
    }

    private void unbindDewatermark(VirtualVideoView view, DewatermarkObject dewatermarkMo) {
        // The binding is cleared before it is inspected. Watermark-type objects hold an
        // AnimationEffects, while mosaic and blur objects hold a DewatermarkBlend.
        Object bindObj = dewatermarkMo.getBindInternalObject();
        dewatermarkMo.bindInternalObject(null);
        if (bindObj instanceof AnimationEffects) {
            AnimationEffects ae = (AnimationEffects) bindObj;
            dewatermarkEffects.remove(ae);
            if (view != null) {
                view.removeDataSource(ae, false);
            }
            ae.release();
        } else if (bindObj instanceof DewatermarkBlend) {
            DewatermarkBlend bw = (DewatermarkBlend) bindObj;
            if (view != null) {
                view.removeDataSource(bw.getBlendVisual(), false);
            }
            blendVisuals.remove(bw.getBlendVisual());
            bw.release();
        }
    }

    /**
     * 添加已经设置一次样式的去水印效果
     *
     * @param view    VirtualVideoView
     * @param dewatermarkMo 去水印特效
     */
    public void updateDewatermark(VirtualVideoView view, DewatermarkObject dewatermarkMo) {
        if (dewatermarkMo != null && view != null) {
            // step: 1.先解绑
            unbindDewatermark(view, dewatermarkMo);
            // Unbinding comes first, so an object that is already shown is replaced rather than
            // doubled.
            if (!dewatermarks.contains(dewatermarkMo)) {
                dewatermarks.add(dewatermarkMo);
            }
            //step: 2.分别显示
            if (dewatermarkMo.getType() == DewatermarkObject.Type.mosaic
                    || dewatermarkMo.getType() == DewatermarkObject.Type.blur) {
                // The blend is added to blendVisuals and bound to the object. It is shown before
                // the tag 3 anchor only when its SEO has a start before its end, and no refresh
                // follows.
                addMosaicBlend(dewatermarkMo, blendVisuals);
                Object bindObj = dewatermarkMo.getBindInternalObject();
                if (bindObj instanceof DewatermarkBlend) {
                    DewatermarkBlend bw = (DewatermarkBlend) bindObj;
                    SEO seo = bw.getSeo();
                    if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                        view.insertDataSource(bw.getBlendVisual(), getVisualAt(3), false, false);
                    }
                }
            } else if (dewatermarkMo.getType() == DewatermarkObject.Type.watermark) {
                // A watermark-type object gets a new effect bound to it. The effect is inserted
                // before the tag 4 anchor, and the view is refreshed even when no effect was made.
                AnimationEffects aeobj = dewatermarkMo.createEffect();
                if (aeobj != null) {
                    dewatermarkMo.bindInternalObject(aeobj);
                    dewatermarkEffects.add(aeobj);
                    view.insertDataSource(aeobj, getVisualAt(4), false, false);
                }
                view.refresh();
            }
        }
    }

    /**
     * 设置降噪等级
     *
     * @param nslevel 降噪等级(0-3)，0 为原始音效
     * @return 是否设置成功
     */

    public boolean setAudioNsLevel(int nslevel) {
        // Accepts 0 to 3 inclusive; for example, 4 returns false and keeps the old level.
        if (nslevel >= 0 && nslevel <= 3) {
            this.audioNsLevel = nslevel;
            return true;
        }
        return false;
    }

    /**
     * 获取降噪等级
     *
     * @return 获取降噪等级
     */
    public int getAudioNsLevel() {
        return audioNsLevel;
    }

    /**
     * 设置原始视频音频音效
     *
     * @param musicPath  音效对象的地址
     * @param musicType  音乐特效类型
     */
    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType musicType) {
        // Noise level 0 and no reverb options.
        setMusicFilter(musicPath, musicType, 0f);
        return this;
    }

    /**
     * 设置原始视频音频音效，带噪声抑制强度参数。
     *
     * @param musicPath  音效对象的地址
     * @param musicType  音乐特效类型
     * @param nsLevel 噪声抑制强度的大小
     */
    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType musicType, float nsLevel) {
        // No custom reverb options.
        return setMusicFilter(musicPath, musicType, nsLevel, null, null);
    }

    /**
     * 设置原始视频音频音效，带噪声抑制强度参数，可自定义混响参数。
     *
     * @param musicPath  音效对象的地址
     * @param musicType  音乐特效类型
     * @param nsLevel 噪声抑制强度的大小
     * @param leftOption 混响参数项，值属于{@link MusicFilterType.MusicReverbOption}
     * @param rightOption 混响参数项，值属于{@link MusicFilterType.MusicReverbOption}
     */
    public VirtualVideo setMusicFilter(String musicPath, MusicFilterType musicType, float nsLevel, MusicFilterType.MusicReverbOption[] leftOption, MusicFilterType.MusicReverbOption[] rightOption) {
        // Applied to the playback context's video objects and to originalAudios that match the
        // path, through MediaUtils.
        MediaUtils.setMusicFilter(playbackContext.getVideoObjects(), originalAudios, musicPath, musicType, nsLevel, leftOption, rightOption);
        return this;
    }

    /**
     * 设置全局音效
     *
     * @param musicType  音乐特效类型
     */
    public VirtualVideo setMusicFilter(MusicFilterType musicType) {
        // Uses 0.5 as the noise suppression strength.
        setMusicFilter(musicType, 0.5f);
        return this;
    }

    /**
     * 带噪声抑制强度参数的全局音效
     *
     * @param musicType  音乐特效类型
     * @param nsLevel 噪声抑制强度的大小
     */
    public VirtualVideo setMusicFilter(MusicFilterType musicType, float nsLevel) {
        return setMusicFilter(musicType, nsLevel, null, null);
    }

    /**
     * 设置全局音频音效，带噪声抑制强度参数，可自定义混响参数。
     *
     * @param musicType  音乐特效类型
     * @param nsLevel 噪声抑制强度的大小
     * @param leftOption 混响参数项，值属于{@link MusicFilterType.MusicReverbOption}
     * @param rightOption 混响参数项，值属于{@link MusicFilterType.MusicReverbOption}
     */
    public VirtualVideo setMusicFilter(MusicFilterType musicType, float nsLevel, MusicFilterType.MusicReverbOption[] leftOption, MusicFilterType.MusicReverbOption[] rightOption) {
        // A null type is treated as the normal filter.
        if (musicType == null) {
            musicType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        FilterConfig config = playbackContext.getMusicFilterConfig();
        config.setType(musicType);
        boolean custom = musicType == MusicFilterType.MUSIC_FILTER_CUSTOM;
        if (custom) {
            // Only the custom type uses the extra settings; the strength is clamped to 0 to 1, so
            // 1.7 becomes 1 and -0.2 becomes 0.
            config.setCustomParams(Math.min(1, Math.max(0, nsLevel)), leftOption, rightOption);
        }
        List<VideoObject> os = playbackContext.getVideoObjects();
        for (int i = 0; i < os.size(); i++) {
            VideoObject vo = os.get(i);
            // Each video object and original audio gets the type's ordinal, and for the custom
            // type a filter parameter newly built from the shared config.
            vo.setMusicFilter(musicType.ordinal(),
                    custom ? MediaBinder.createFilterParam(config) : null);
        }
        for (int i = 0; i < originalAudios.size(); i++) {
            AudioObject ao = originalAudios.get(i);
            ao.setMusicFilter(musicType.ordinal(),
                    custom ? MediaBinder.createFilterParam(config) : null);
        }
        for (int i = 0; i < musicList.size(); i++) {
            // Music objects get the type and the config's factor instead of an ordinal.
            musicList.get(i).setMusicFilter(musicType, config.getFactor());
        }
        return this;
    }

    /**
     * 设置原音音量
     *
     * @param remainOriginMixFactor 原音音量
     */
    public void setOriginalMixFactor(int remainOriginMixFactor) {
        // Applied to the playback context, to original audio and to the MV's audio models, so
        // scene, draw and MV sound all change.
        playbackContext.setOriginalMixFactor(remainOriginMixFactor);
        for (int i = 0; i < originalAudios.size(); i++) {
            AudioObject a = originalAudios.get(i);
            a.setMixFactor(remainOriginMixFactor);
        }
        if (visualModels != null) {
            for (int i = 0, size = visualModels.size(); i < size; i++) {
                M m = visualModels.get(i);
                if (m instanceof AudioObject) {
                    ((AudioObject) m).setMixFactor(remainOriginMixFactor);
                }
            }
        }
    }

    /**
     * 根据音频路径，设置对应音轨的音量
     *
     * @param remainOriginPath     音频原始路径
     * @param remainOriginMixFactor 音频音量
     */
    public void setOriginalMixFactor(String remainOriginPath, int remainOriginMixFactor) {
        // An empty path does nothing. MV audio is not touched, unlike the overload without a path.
        if (!TextUtils.isEmpty(remainOriginPath)) {
            playbackContext.setOriginalMixFactorForPath(remainOriginPath, remainOriginMixFactor);
            for (int i = 0; i < originalAudios.size(); i++) {
                AudioObject a = originalAudios.get(i);
                if (remainOriginPath.equals(a.getPath())) {
                    a.setMixFactor(remainOriginMixFactor);
                }
            }
        }
    }

    /**
     * 设置主音音量
     *
     * @param mMixFactor 主音音频音量
     */
    public void setMusicMixFactor(int mMixFactor) {
        // Affects only the music tracks; original audio keeps its own mix factor.
        for (int i = 0; i < audioTracks.size(); i++) {
            AudioObject a = audioTracks.get(i);
            a.setMixFactor(mMixFactor);
        }
    }

    private List<VisualM> createVisualModels(Context context, boolean export) {
        // Set on every model build. reset() skips unbinding
        // scene media when it is true.
        builtForExport = export;
        visualCache.clear();
        mediaModels.clear();

        // The helper receives the current size, export ratio, hardware flag, export duration and
        // effects. Scene audio it produces goes into originalAudios.
        helper = new MediaLayoutHelper(context, previewSize, exportAspectRatio,
                enableHwEncoder, exportDurationMs,
                originalAudios, mediaLoader,
                allEffects, playbackContext);
        return helper.build(builtForExport);
    }

    private List<AnimationEffects> toAnimationEffects(List<EffectEntry> rsList) {
        // New effect objects are made on every call; callers own and release them.
        return MediaUtils.createAnimationEffects(rsList);
    }

    private List<SEO> getCaptionSeos() {
        // Lite subtitles and draft captions are combined into one SEO list at the current
        // previewSize.
        return MediaUtils.createCaptionSeos(subtitles, previewSize, captionSeoBuilder, captions);
    }

    private List<BlendVisualM> getBlendVisuals() {
        // Mask subtitles become blend visuals at the current previewSize.
        return MediaUtils.createMaskBlends(maskSubtitles, previewSize);
    }

    private void addMosaicBlend(DewatermarkObject dewatermarkMo, List<BlendVisualM> list) {
        // Only mosaic and blur objects with a lite object get a blend. Their times are converted
        // from seconds to milliseconds, and the blend is bound to the object for later unbinding.
        if (dewatermarkMo.getType() == DewatermarkObject.Type.mosaic
                || dewatermarkMo.getType() == DewatermarkObject.Type.blur) {
            CaptionLiteObject subtitleMo = dewatermarkMo.getLiteObject();
            if (subtitleMo != null) {
                SEO seo = CaptionSeoBuilder.createSeo(subtitleMo, previewSize);
                DewatermarkBlend bw = new DewatermarkBlend(seo,
                        MiscUtils.s2ms(dewatermarkMo.getTimelineStart()),
                        MiscUtils.s2ms(dewatermarkMo.getTimelineEnd()),
                        dewatermarkMo.getType(), dewatermarkMo.getValue());
                dewatermarkMo.bindInternalObject(bw);
                list.add(bw.createBlendVisual());
            }
        }
    }

    private List<BlendVisualM> getDewatermarkBlends() {
        List<BlendVisualM> list = new ArrayList<BlendVisualM>();
        // Builds one blend for each mosaic or blur object, in list order.
        for (int i = 0, size = dewatermarks.size(); i < size; i++) {
            DewatermarkObject dewatermarkMo = dewatermarks.get(i);
            addMosaicBlend(dewatermarkMo, list);
        }
        return list;
    }

    private List<AnimationEffects> createDewatermarkEffects() {
        List<AnimationEffects> list = new ArrayList<AnimationEffects>();
        for (int i = 0, size = dewatermarks.size(); i < size; i++) {
            DewatermarkObject dewatermarkMo = dewatermarks.get(i);
            // Each watermark-type object gets a new effect, which replaces its previous binding.
            if (dewatermarkMo.getType() == DewatermarkObject.Type.watermark) {
                AnimationEffects aeobj = dewatermarkMo.createEffect();
                dewatermarkMo.bindInternalObject(aeobj);
                list.add(aeobj);
            }
        }
        return list;
    }

    /**
     * 添加mv效果
     *
     * @param me mv
     */
    public void addMVEffect(BlendEffectObject me) {
        // Used only while the MV id is 0; setMV clears the list.
        mvEffects.add(me);
    }

    /**
     * 添加ae特效
     *
     * @param fragmentInfo 添加的ae特效
     */
    public VirtualVideo addAEFragment(AEFragmentInfo fragmentInfo) {
        // Starts at 0 and keeps the trim end already set on fragmentInfo.
        return addAEFragmentInternal(fragmentInfo, 0.0f, false);
    }

    /**
     * 添加ae特效
     *
     * @param fragmentInfo 添加的ae特效
     * @param startTime ae特效的起始位置
     */
    public VirtualVideo addAEFragment(AEFragmentInfo fragmentInfo, float startTime) {
        // Keeps the trim end already set on fragmentInfo.
        return addAEFragmentInternal(fragmentInfo, startTime, false);
    }

    /**
     * 添加ae特效
     *
     * @param fragmentInfo 添加的ae特效
     * @param startTime ae特效的起始位置
     * @param endTime   ae特效的裁剪结束位置
     */
    public VirtualVideo addAEFragment(AEFragmentInfo fragmentInfo, float startTime, float endTime) {
        // Overwrites the trim end on the caller's fragmentInfo before it is used.
        fragmentInfo.setTrimEnd(endTime);
        return addAEFragmentInternal(fragmentInfo, startTime, false);
    }

    private VirtualVideo addAEFragmentInternal(AEFragmentInfo fragmentInfo, float startTime, float endTime, boolean fromMvLoader) {
        // The loader paths pass 0, which overwrites the project's trim end.
        fragmentInfo.setTrimEnd(endTime);
        return addAEFragmentInternal(fragmentInfo, startTime, fromMvLoader);
    }

    private VirtualVideo addAEFragmentInternal(AEFragmentInfo fragmentInfo, float startTime, boolean fromMvLoader) {
        // fragmentInfo must be a ProjectInfo; any other AEFragmentInfo fails with ClassCastException.
        AEFragment afrag = new AEFragment((ProjectInfo) fragmentInfo, startTime, fragmentInfo.getTrimStart(), fragmentInfo.getTrimEnd(), fromMvLoader);
        aeFragments.add(afrag);
        // A caller-added fragment that uses all scenes clears the MV id. Fragments added by the MV
        // loader, with fromMvLoader true, keep it.
        if (fragmentInfo.isUseAllScene() && !fromMvLoader) {
            mvId = 0;
        }
        return this;
    }

    private void clearAEFragments() {
        // Releases every fragment through the loader, including the ones taken from scenes, then
        // empties both lists.
        mediaLoader.releaseFragments(aeFragments);
        aeFragments.clear();
        sceneFragments.clear();
    }

    private List<T> getTimelineTexts() {
        // Built from the scenes and the models cached by the last createVisualModels call.
        return MediaUtils.createTimelineTexts(playbackContext.getScenes(), visualCache);
    }

    /**
     * 创建场景
     *
     * @return {@link Scene}
     */
    public static Scene createScene() {
        return new Scene();
    }

    /**
     * 创建音效
     *
     * @return {@link Music}
     */
    public static Music createMusic(String path) {
        return new Music(path);
    }

    /**
     * 设置生成视频的时间长度(单位: 浮点型秒)。
     *
     * @param duration 时长（单位：秒）
     */
    public void setExportDuration(float duration) {
        // Truncated to milliseconds; for example, 12.3456 s becomes 12345 ms.
        exportDurationMs = (int) (duration * 1000);
    }

    /**
     * 获取视频信息 duration 为视频时长, width 视频宽, height 视频高
     *
     * @param inputFile String型，输入的视频文件名及路径
     * @param info      输出结构信息
     * @return 视频时长
     */
    public static float getMediaInfo(String inputFile, VideoConfig info) {
        // Full media info, not audio-only.
        return getMediaInfo(inputFile, info, false);
    }

    /**
     * Quick media info method.
     *
     * @param videoPath     视频文件
     * @param videoConfig   视频配置
     * @param justAudioInfo 是否仅解析媒体信息
     * @return 视频时长
     */
    public static float getMediaInfo(String videoPath, VideoConfig videoConfig, boolean justAudioInfo) {
        return MediaHelper.getMediaInfo(videoPath, videoConfig, justAudioInfo);
    }

    /**
     * 判断源视频是不是全关键帧。
     *
     * @param videoPath 源视频源路径
     * @return true表示是全关键帧视频
     */
    public static boolean isVideoAllKeyFrame(String videoPath) {
        return EnhanceVideoEditor.isAllKeyFrame(videoPath);
    }

    /**
     * 根据当前设置，获取所能输出最终画面的大小。
     *
     * @param expectAeraOut 输出画面要求最大宽或者高。
     * @param scenes        场景列表
     */
    public static float getMediaObjectOutSize(List<Scene> scenes,
            float outAspectRatio, Size expectAeraOut) {
        // No square-size calculation and no hardware encoder, unless the size rule below forces
        // it.
        return getMediaObjectOutSize(scenes, outAspectRatio, expectAeraOut,
                false, false);
    }

    /**
     * 根据当前设置，获取所能输出最终画面的大小。
     *
     * @param expectAeraOut     输出画面要求最大宽或者高。
     * @param isCalcSquareSize  是否偶数对齐
     * @param enableHwEncoder   是否硬编
     * @param scenes 场景列表
     */

    public static float getMediaObjectOutSize(List<Scene> scenes,
                                              float outAspectRatio, Size expectAeraOut,
                                              boolean isCalcSquareSize,
                                              boolean enableHwEncoder) {
        // Works on a copy of the scene list. The larger side of expectAeraOut is the maximum, or
        // 640 when both sides are 0; for example, (1920, 0) gives 1920.
        List<Scene> list = new ArrayList<>(scenes);
        int maxSize;
        if (expectAeraOut.max() > 0) {
            maxSize = expectAeraOut.max();
        } else {
            maxSize = 640;
        }
        // A maximum of 3840 or more forces the hardware encoder flag on whatever was passed.
        if (maxSize >= 3840) {
            enableHwEncoder = true;
        }
        return EnhanceVideoEditor.calculateOutSize(list, expectAeraOut,
                outAspectRatio, maxSize, isCalcSquareSize, enableHwEncoder);
    }

    public float getMediaObjectOutSize(float outAspectRatio,
            Size expectAeraOut) {
        // Returns 0 without calculating when no scenes exist.
        if (playbackContext.getScenes().size() > 0) {
            return getMediaObjectOutSize(playbackContext.getScenes(),
                    outAspectRatio, expectAeraOut, false, false);
        }
        return 0;
    }

    /**
     * 释放video editor
     */
    public void release() {
        // Same as reset(), so the object can still be built or exported afterwards.
        reset();
    }

    /**
     * Tag 1 anchors captions, 2 effects and picture-in-picture media, 3 mosaic and blur blends,
     * and 4 watermark-removal effects. Tags 1 and 2 read visualModels, which renderTo assigns; it is
     * null before a build, after reset() or when the current MV is missing, and then counts as
     * empty. Null means no anchor was found.
     */
    private VisualM getVisualAt(int tag) {
        if (tag == 1) {
            if (!titlingEnabled) {
                if (visualModels != null && visualModels.size() > 0) {
                    return (VisualM) visualModels.get(0);
                } else if (blendVisuals.size() > 0) {
                    return blendVisuals.get(0);
                }
            }
        } else if (tag == 2) {
            if (customDrawModel != null) {
                return customDrawModel;
            }
            if (visualModels != null && visualModels.size() > 0) {
                for (M visualModel : visualModels) {
                    if (visualModel instanceof VisualM) {
                        return (VisualM) visualModel;
                    }
                }
            } else if (blendVisuals.size() > 0) {
                return blendVisuals.get(0);
            } else if (seos.size() > 0) {
                return seos.get(0);
            }
        } else if (tag == 3 || tag == 4) {
            if (titlingEnabled && seos.size() > 0) {
                return seos.get(0);
            }
        }
        return null;
    }

    /**
     * 长宽类
     */
    public static class Size extends EnhanceVideoEditor.SizeInfo {
        /**
         * Plain width and height holder; the editor's out-size calculation receives it as the
         * expected area.
         */
        public Size(int w, int h) {
            super(w, h);
        }

        public int getWidth() {
            return width;
        }

        /**
         * @return height
         */
        public int getHeight() {
            return height;
        }

        /**
         * @param w width
         * @param h height
         */
        public void set(int w, int h) {
            this.width = w;
            this.height = h;
        }

        public int max() {
            // The larger side; with height 0 it is the width, which is how a single bound is
            // passed.
            return Math.max(width, height);
        }

        public String toString() {
            return super.toString() + " w:" + width + ",h:" + height;
        }
    }
}
