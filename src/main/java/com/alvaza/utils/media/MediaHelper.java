/*
 * Static helpers for the media layer: startup, stored prompt timestamps, view snapshots, size
 * fitting, media probing and filter binding. prepare must run first, because it opens the
 * preferences that wasShownSince and markShown read and initialises CoreStorage, which the path
 * getters and name provider rely on. It also unpacks an optional asset pack with the private unzip
 * routine before loading the core. applyBinding turns a MediaObject's filters and timed effects
 * into filters on an ImageObject, using round to compare aspect ratios.
 */
package com.alvaza.utils.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MediaHelper {
    private static EditorUtils.NameProvider nameProvider = new EditorUtils.NameProvider() {
        @Override
        public String getName() {
            return CoreStorage.getName();
        }
    };

    public static void prepare(Context context, String nativePath, File assetPack, boolean repairMode) throws IllegalAccessException {
        File nativeDir = nativePath != null ? new File(nativePath) : null;
        prefs = context.getSharedPreferences("coreData", Context.MODE_PRIVATE);
        CoreStorage.init(context, nativeDir);
        if (repairMode) {
            CoreLoader.repairMode = true;
        } else {
            boolean usingAsset = false;
            // A null or nonexistent pack goes straight to the default load. If unzipping or
            // loading from the asset directory throws IOException, the error is swallowed and the
            // core is loaded with a null directory instead.
            if (assetPack != null && assetPack.exists()) {
                try {
                    unzip(assetPack, CoreStorage.getAssetDir());
                    CoreLoader.load(context, CoreStorage.getAssetDir());
                    usingAsset = true;
                } catch (IOException ignored) {
                }
            }
            if (!usingAsset) {
                CoreLoader.load(context, null);
            }
        }
    }

    public static EditorUtils.NameProvider getNameProvider() {
        return nameProvider;
    }

    public static String getCachePath() {
        return CoreStorage.getCachePath();
    }

    public static String getStoredName() {
        return CoreStorage.getStoredName();
    }

    public static String getDataPath() {
        return CoreStorage.getDataPath();
    }


    /**
     * This stays null until prepare runs; until then wasShownSince returns false and markShown
     * does nothing.
     */
    private static SharedPreferences prefs = null;

    /**
     * Returns true when the timestamp stored under key is at or after time. A key that was never
     * marked reads as 0, so it counts as shown only for a time of 0 or less; for example
     * wasShownSince(k, 1000) with nothing stored is false.
     */
    public static boolean wasShownSince(String key, long time) {
        SharedPreferences sharedPreferences = prefs;
        return sharedPreferences != null && time <= sharedPreferences.getLong(key, 0L);
    }

    public static void markShown(String key) {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putLong(key, System.currentTimeMillis());
                editor.commit();
            }
        }
    }

    public static void resetPromptTimers() {
        CoreStorage.resetPrefix("watermark_");
        CoreStorage.resetPrefix("sub_");
    }

    /**
     * Renders the view to a PNG at path. The view is measured unconstrained and laid out at
     * its measured size first, because renderView sizes the bitmap from getWidth/getHeight, which
     * are 0 before layout. Write failures, including unmounted external storage, are only printed.
     */
    public static void saveViewBitmap(View view, String path) {
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = renderView(view);
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File f = new File(path);
                FileOutputStream outputStream = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } else {
                throw new Exception("水印文件创建失败!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }

    /**
     * 截取控件，转换成bitmap,生成水印工具
     */
    private static Bitmap renderView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // createBitmap rejects a zero width or height, so the view needs a size from an earlier
        // layout, as saveViewBitmap provides.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 适应矩阵变换
     */
    public static void fitRect(int sw, int sh, Rect source, int maxWidth, int maxHeight) {
        if (source != null) {
            float width = maxWidth + 0.0f;
            float height = maxHeight + 0.0f;
            float targetRatio = width / height;
            float sourceRatio = (sw + 0.0f) / (sh + 0.0f);
            if (sourceRatio < targetRatio) {
                source.set(0, 0, (int) (height * sourceRatio), maxHeight);
            } else {
                source.set(0, 0, maxWidth, (int) (width / sourceRatio));
            }
        }
    }

    /**
     * Fits sw by sh into a square bound of maxSize clamped to 176..3840; sizes already inside it
     * are copied unchanged. Otherwise the longer side becomes the bound, with equal sides taking
     * the width branch, and both sides go through MiscUtils.alignValue with 2. For example
     * 3000x1500 with maxSize 1500 scales by 0.5 to 1500x750.
     */
    public static void clampRect(int sw, int sh, Rect source, int maxSize) {
        if (source != null) {
            int size = Math.max(176, Math.min(3840, maxSize));
            if (sw <= size && sh <= size) {
                source.set(0, 0, sw, sh);
                return;
            }
            float ratio = size / (Math.max(sw, sh) + 0.0f);
            int w, h;
            if (sw < sh) {
                w = (int) (ratio * sw);
                h = size;
            } else {
                w = size;
                h = (int) (ratio * sh);
            }
            source.set(0, 0, MiscUtils.alignValue(w, 2), MiscUtils.alignValue(h, 2));
        }
    }

    /**
     * A positive result from EnhanceVideoEditor is in milliseconds and is returned as seconds, so
     * 2500 becomes 2.5; zero or a negative code is returned unchanged. A null info is allowed:
     * null configurations are passed and nothing is written back.
     */
    public static float getMediaInfo(String file, VideoConfig info, boolean decodeAudioInfo) {
        String[] desc = new String[1];
        VideoConfiguration videoConfig = null;
        AudioConfiguration audioConfig = null;
        if (info != null) {
            videoConfig = info.getVideoConfiguration();
            if (decodeAudioInfo) {
                audioConfig = info.getAudioConfiguration();
                if (audioConfig == null) {
                    // This gives the decoder an object to fill; its channel count, sample rate and
                    // bit rate are copied into info below.
                    audioConfig = new AudioConfiguration();
                }
            }
        }
        int ms = EnhanceVideoEditor.getMediaInfo(file, videoConfig, audioConfig, desc, decodeAudioInfo);
        if (info != null) {
            info.setVideoDescription(desc[0]);
        }
        // audioConfig is non-null only when info is non-null, since it is assigned only inside the
        // info branch.
        if (decodeAudioInfo && audioConfig != null) {
            info.setAudioEncodingParameters(audioConfig.getChannelCount(), audioConfig.getSampleRate(), audioConfig.getBitRate());
        }
        if (ms > 0) {
            return ms / 1000f;
        }
        return ms;
    }

    /**
     * Rounds v toward negative infinity at precision decimal places, using the float's exact
     * binary value; at precision 2, 1.777f gives 1.77 and -1.234f gives -1.24. NaN is returned as
     * is, since BigDecimal cannot represent it.
     */
    public static float round(float v, int precision) {
        if (!Float.isNaN(v)) {
            BigDecimal dv;
            dv = new BigDecimal(v);
            return dv.setScale(precision, BigDecimal.ROUND_FLOOR).floatValue();
        }
        return v;
    }

    /**
     * Does nothing unless both objects are non-null. sar is rounded down to two decimals before it
     * is compared, and every addFilter call comes before the single commitFilters.
     */
    public static void applyBinding(ImageObject object, MediaObject mediaObject, float sar) {
        if (object != null && mediaObject != null) {
            sar = round(sar, 2);
            List<VisualFilterConfig> filterConfigs = mediaObject.getFilterList();
            // A null or empty list is replaced by a new local list holding one filter with id 0,
            // so at least one filter is always added; mediaObject's own list is not changed.
            if (filterConfigs == null || filterConfigs.size() == 0) {
                filterConfigs = new ArrayList<>();
                filterConfigs.add(new VisualFilterConfig(0));
            }
            // Both loops share this flag, so only the very first addFilter call passes true; every
            // later filter and effect passes false.
            boolean immediately = true;
            for (int i = 0; i < filterConfigs.size(); i++) {
                VisualFilterConfig filterInfo = filterConfigs.get(i);
                int filterId = filterInfo.getId();
                VisualM.FilterParams config = filterInfo.build();
                // The global feather is used only on the first filter, and only when all of these
                // hold: the background is visible, the fit mode is KEEP_ASPECTRATIO, sar is at
                // least 0.7, the rounded display ratio plus 0.05 is below sar, and the filter has
                // no feather of its own. For example sar 1.78 with display ratio 0.56 qualifies,
                // since 0.61 < 1.78.
                if (i == 0 && mediaObject.isBackgroundVisiable() && mediaObject.getAspectRatioFitMode() != null && mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                        && sar >= 0.7
                    && round(mediaObject.getDisAspectRatio(0), 2) + 0.05f < sar
                    && Float.isNaN(filterInfo.getFeatherX()) && //判断当前滤镜羽化值是否有效 无效时才取全局羽化值
                        !Float.isNaN(AlvaZa.getGlobalFilterFeatherX())) {
                    config.setParam("feather", AlvaZa.getGlobalFilterFeatherX());
                    mediaObject.setBlendEnabled(true);
                    object.setBlendEnabled(true);
                }
                object.addFilter(filterId, config, immediately);
                immediately = false;
            }
            ArrayList<EffectInfo> effects = mediaObject.getEffectInfos();
            if (effects != null) {
                int len = effects.size();
                for (int i = 0; i < len; i++) {
                    EffectInfo info = effects.get(i);
                    int filterId = info.getFilterId();
                    if (filterId == -1) {
                        continue;
                    }
                    // Only an effect whose start comes before its end, and whose end is positive,
                    // is limited to that span, converted from seconds by MiscUtils.s2ms. Any other
                    // effect gets default parameters with no time range.
                    if (info.getStartTime() < info.getEndTime()
                            && info.getEndTime() > 0) {
                        VisualM.FilterParams config = new VisualM.FilterParams()
                                .setTimeRange(MiscUtils.s2ms(info.getStartTime()), MiscUtils.s2ms(info.getEndTime()));
                        object.addFilter(filterId, config, immediately);
                    } else {
                        VisualM.FilterParams config = new VisualM.FilterParams();
                        object.addFilter(filterId, config, immediately);
                    }
                    immediately = false;
                }
            }

            object.commitFilters();
        }
    }

    /**
     * Extracts every entry of zipFile under target. A null target defaults to the archive path
     * without its last extension, so /x/pack.zip becomes /x/pack. Entries whose name contains ../,
     * or whose canonical path does not begin with the target's canonical path, are logged and
     * skipped. A file whose existing length equals the entry stream's available count is left in
     * place; otherwise it is rewritten.
     */
    private static void unzip(File zipFile, File target) throws IOException {
        BufferedOutputStream out = null;
        InputStream zipInputStream = null;
        ZipFile zif = null;
        try {
            if (target == null) {
                String srcPath = zipFile.getAbsolutePath();
                String dstPathName = srcPath.substring(0,
                        srcPath.lastIndexOf("."));
                target = new File(dstPathName);
            }
            zif = new ZipFile(zipFile);
            Enumeration<?> entries = zif.entries();
            if (entries == null) {
                return;
            }

            int size = 8196;
            String dstDirCanonicalPath = target.getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipName = entry.getName();
                File f = new File(target, zipName);
                if (zipName.contains("../")) {
                    Log.e("AlvaZa", "unzip:  SecurityException  zipName: " + zipName);
                    continue;
                }
                String canonicalPath = f.getCanonicalPath();
                if (!canonicalPath.startsWith(dstDirCanonicalPath)) {
                    Log.e("AlvaZa", "unzip:  SecurityException : " + f.getAbsolutePath() + " canonicalPath:" + canonicalPath + " dstDirCanonicalPath:" + dstDirCanonicalPath);
                    continue;
                }
                if (entry.isDirectory()) {
                    FileUtils.buildFile(f, true);
                } else {
                    f = FileUtils.buildFile(f, false);
                    zipInputStream = zif.getInputStream(entry);
                    if (zipInputStream.available() != f.length()) {
                        out = new BufferedOutputStream(new FileOutputStream(f));
                        int count;
                        byte data[] = new byte[size];
                        while ((count = zipInputStream.read(data, 0, size)) >= 0) {
                            out.write(data, 0, count);
                        }
                        out.flush();
                        out.close();
                        zipInputStream.close();
                    } else {
                        zipInputStream.close();
                    }
                }
            }
        } finally {
            if (zipInputStream != null) {
                zipInputStream.close();
            }
            if (out != null) {
                out.close();
            }
            if (zif != null) {
                zif.close();
            }
        }
    }

    /**
     * Returns true for any code at or above RESULT_SUCCESS and for the eight codes listed; any
     * other code returns false.
     */
    public static boolean isExportResult(int code) {
        if (code >= VirtualVideo.RESULT_SUCCESS
                || code == VirtualVideo.WHAT_INVALID_OPERATION
                || code == VirtualVideo.WHAT_CODE_AUTH_FAILED
                || code == VirtualVideo.WHAT_INVALID_PARAM
                || code == VirtualVideo.WHAT_EDITOR_NO_MEDIA
                || code == VirtualVideo.WHAT_CORE_API_CALL_FAILED
                || code == VirtualVideo.WHAT_EDITOR_NO_INITIALIZED
                || code == VirtualVideo.WHAT_CODE_BUILD_FAILED
                || code == VirtualVideo.WHAT_EXPORT_CANCEL) {
            return true;
        }
        return false;
    }

    /**
     * This is an unchecked cast: the type is erased, so a mismatch throws ClassCastException where
     * the caller uses the result, not inside this method.
     */
    public static <T> T cast(Object object) {
        return (T) object;
    }
}
