// Stand-in for the video engine core (not rebuilt here): probing with Android's own classes, snapshots drawn
// from source frames, output sizing, and an export that walks the timeline but has no encoder.
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.TimelineItem;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;

/**
 * Answers the editor's calls with Android's own media classes: MediaMetadataRetriever and
 * MediaExtractor probe files and fetch frames, and BitmapFactory decodes pictures, subsampled by
 * powers of two. getSnapshot draws each model visible at the given time, recursing into groups
 * with the time made relative to the group's start, and decodes every source again on each call
 * because nothing is cached. export only reports progress on its own thread, in steps of a
 * twentieth of the duration (0, 50 … 1000 for a 1000 ms timeline), and writes nothing to out. The
 * async flags, setupSnapshot's four booleans, the combination mode, the noise level and export's
 * configuration arguments are accepted but unused.
 */
public class EnhanceVideoEditor extends VideoEditor {
    /** Result codes shared with the API layer (VirtualVideo). */
    public static final int ERROR_NO_MEDIA = -9, ERROR_INVALID_PARAM = -4, EXPORT_CANCELLED = -8,
            ERROR_OPEN_VIDEO_ENCODER = -260, ERROR_LOAD_MEDIA = -275;

    public static class FrameSize {
        public int width, height;
    }

    public static class SizeInfo extends FrameSize {
        public SizeInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface SaveListener {
        void onStart(EnhanceVideoEditor editor);

        void onProgress(EnhanceVideoEditor editor, int current, int total);

        void onEnd(EnhanceVideoEditor editor, int result);
    }

    public interface SeekCompleteListener {
        void onSeekComplete(EnhanceVideoEditor editor, int ms);
    }

    public interface InfoListener {
        boolean onInfo(EnhanceVideoEditor editor, int what, int extra, Object more);
    }

    private final Context context;
    private int audioNsLevel, maxSize;
    private boolean combinationMode;
    private float snapshotRatio;
    private int maskColor = 0xFF000000;
    private volatile boolean cancelled;

    public EnhanceVideoEditor(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void reset() {
        cancel();
        clearModels();
        snapshotRatio = 0;
        maskColor = 0xFF000000;
    }

    public void release() {
        reset();
    }

    /** Stops a running export; it then ends with EXPORT_CANCELLED. */
    public void cancel() {
        cancelled = true;
    }

    public void setAudioNsLevel(int level) {
        audioNsLevel = level;
    }

    public void setCombinationMode(boolean combination) {
        combinationMode = combination;
    }

    /** Largest side decoded sources are scaled down to (0: the snapshot's size). */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /** aspectRatio: the output frame (w/h) centred in snapshot bitmaps; maskColor fills behind the layers. */
    public void setupSnapshot(boolean enable, float aspectRatio, boolean a, boolean b, boolean c, int maskColor) {
        snapshotRatio = aspectRatio > 0 && !Float.isInfinite(aspectRatio) ? aspectRatio : 0;
        this.maskColor = maskColor;
    }

    /** Draws the layers visible at ms into dest; false when no layer could be drawn. */
    public boolean getSnapshot(int ms, Bitmap dest, boolean async) {
        if (dest == null || dest.isRecycled() || !dest.isMutable()) {
            return false;
        }
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(maskColor);
        RectF frame = new RectF(0, 0, dest.getWidth(), dest.getHeight());
        if (snapshotRatio > 0) {
            frame = fit(snapshotRatio, frame);
        }
        int limit = maxSize > 0 ? maxSize : Math.max(dest.getWidth(), dest.getHeight());
        boolean drawn = false;
        for (M m : getModels()) {
            drawn |= draw(canvas, frame, m, ms, limit);
        }
        return drawn;
    }

    private boolean draw(Canvas canvas, RectF frame, M m, int ms, int limit) {
        int start = m.getTimelineStart(), end = m.getTimelineEnd();
        if (ms < start || ms >= end) {
            return false;
        }
        if (m instanceof MGroup) {
            boolean drawn = false;
            for (ImageObject item : ((MGroup) m).getItems()) {
                drawn |= draw(canvas, frame, item, ms - start, limit);
            }
            return drawn;
        }
        float fraction = (ms - start) / (float) (end - start);
        if (m instanceof CustomDrawM) {
            canvas.save();
            canvas.clipRect(frame);
            ((CustomDrawM) m).onDraw(canvas, fraction);
            canvas.restore();
            return true;
        }
        if (!(m instanceof ImageObject) || !((ImageObject) m).isActive()) {
            return false;
        }
        ImageObject image = (ImageObject) m;
        Bitmap source;
        if (image instanceof VideoObject) {
            int span = Math.max(1, image.getTrimEnd() - image.getTrimStart());
            int offset = (int) ((ms - start) * image.getSpeed());
            if (((VideoObject) image).isLoop()) {
                offset %= span;
            }
            source = frameAt(image.getPath(), image.getTrimStart() + Math.min(offset, span - 1));
        } else {
            String path = image instanceof SEO ? ((SEO) image).getPathAt(ms - start) : image.getPath();
            source = rotate(decode(path, limit), image.getOriginalAngle());
        }
        if (source == null) {
            return false;
        }
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        if (image.getClipRect() != null && !src.setIntersect(src, image.getClipRect())) {
            return false;
        }
        RectF show = image.getShowRect();
        if (image instanceof SEO && ((SEO) image).getMotion() != null && show != null) {
            RectF to = ((SEO) image).getMotion();
            show = new RectF(show.left + (to.left - show.left) * fraction, show.top + (to.top - show.top) * fraction,
                    show.right + (to.right - show.right) * fraction, show.bottom + (to.bottom - show.bottom) * fraction);
        }
        RectF dst = show == null ? fit(src.width() / (float) src.height(), frame)
                : new RectF(frame.left + show.left * frame.width(), frame.top + show.top * frame.height(),
                frame.left + show.right * frame.width(), frame.top + show.bottom * frame.height());
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAlpha(Math.round(image.getAlpha() * 255));
        canvas.save();
        canvas.rotate(image.getAngle(), dst.centerX(), dst.centerY());
        canvas.drawBitmap(source, src, dst, paint);
        canvas.restore();
        return true;
    }

    /** The largest rect of the given ratio centred in bounds. */
    private static RectF fit(float ratio, RectF bounds) {
        float w = bounds.width(), h = bounds.height();
        if (w / h > ratio) {
            w = h * ratio;
        } else {
            h = w / ratio;
        }
        return new RectF(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2,
                bounds.centerY() + h / 2);
    }

    /** Runs the export on a worker thread: onStart, progress over the timeline (ms), then onEnd. */
    public int export(String out, String videoDescription, VideoConfiguration video, AudioConfiguration audio,
                      boolean flag, final SaveListener listener) {
        final int total = getDuration();
        if (total <= 0) {
            return ERROR_NO_MEDIA;
        }
        if (out == null || listener == null) {
            return ERROR_INVALID_PARAM;
        }
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(EnhanceVideoEditor.this);
                int step = Math.max(1, total / 20);
                for (int t = 0; t <= total && !cancelled; t = t < total ? Math.min(total, t + step) : total + 1) {
                    listener.onProgress(EnhanceVideoEditor.this, t, total);
                }
                // The stand-in has no video encoder, so a run that is not cancelled cannot produce the file.
                listener.onEnd(EnhanceVideoEditor.this, cancelled ? EXPORT_CANCELLED : ERROR_OPEN_VIDEO_ENCODER);
            }
        }, "alvaza-export").start();
        return 0;
    }

    /** Fills dest with the video frame (or image) at ms, centre-cropped to dest's ratio. */
    public static boolean getVideoSnapshot(String path, Bitmap dest, int ms, boolean async) {
        if (path == null || dest == null || dest.isRecycled() || !dest.isMutable()) {
            return false;
        }
        Bitmap source = frameAt(path, ms);
        if (source == null) {
            source = decode(path, Math.max(dest.getWidth(), dest.getHeight()));
        }
        if (source == null) {
            return false;
        }
        Rect src = new Rect();
        TimelineItem.computeClipRect(source.getWidth(), source.getHeight(), dest.getWidth() / (float) dest.getHeight(), src);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        new Canvas(dest).drawBitmap(source, src, new Rect(0, 0, dest.getWidth(), dest.getHeight()), paint);
        return true;
    }

    private static Bitmap frameAt(String path, int ms) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(Math.max(0, ms) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes an image file, subsampled so its larger side is not far above limit. */
    private static Bitmap decode(String path, int limit) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = bounds(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (limit > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= limit) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The image's size and mime type (outWidth -1 when it is not an image). */
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.outWidth = -1;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException ignored) {
            // unreadable: no size
        }
        return options;
    }

    private static Bitmap rotate(Bitmap bitmap, int angle) {
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** True when every sample of the video track is a sync (key) frame. */
    public static boolean isAllKeyFrame(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = findTrack(extractor, "video/");
            if (track < 0) {
                return false;
            }
            extractor.selectTrack(track);
            boolean any = false;
            while (extractor.getSampleTime() >= 0) {
                if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) == 0) {
                    return false;
                }
                any = true;
                extractor.advance();
            }
            return any;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Output size for the scenes: the ratio is aspectRatio, else the display ratio of the first media
     * that has one, else that of inOut's own size, else 1; the longer side is maxSize. Sides are aligned to
     * 16 for the hardware encoder, else to 2 when evenAligned. Fills inOut and returns its ratio (w/h).
     */
    public static float calculateOutSize(List<Scene> scenes, SizeInfo inOut, float aspectRatio, int maxSize,
                                         boolean evenAligned, boolean hwEncoder) {
        float ratio = aspectRatio;
        for (int i = 0; !(ratio > 0) && scenes != null && i < scenes.size(); i++) {
            List<MediaObject> media = scenes.get(i).getAllMedia();
            for (int j = 0; !(ratio > 0) && media != null && j < media.size(); j++) {
                ratio = media.get(j) == null ? 0 : media.get(j).getDisAspectRatio(0);
            }
        }
        if (!(ratio > 0)) {
            ratio = inOut.width > 0 && inOut.height > 0 ? inOut.width / (float) inOut.height : 1f;
        }
        int longSide = Math.max(16, maxSize);
        int w = ratio >= 1 ? longSide : Math.round(longSide * ratio);
        int h = ratio >= 1 ? Math.round(longSide / ratio) : longSide;
        int align = hwEncoder ? 16 : evenAligned ? 2 : 1;
        inOut.width = Math.max(align, (w + align / 2) / align * align);
        inOut.height = Math.max(align, (h + align / 2) / align * align);
        return inOut.width / (float) inOut.height;
    }

    /**
     * Probes a file: a VideoObject (with its size, rotation, duration and audio flag), an AudioObject, or an
     * ImageObject (size, EXIF rotation); null for a missing or unreadable file.
     */
    public static TimelineItem createItem(Context context, String path) {
        if (path == null || !new File(path).canRead()) {
            return null;
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            int duration = intKey(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            boolean hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            TimelineItem item = null;
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                VideoObject video = new VideoObject(path, duration,
                        intKey(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                        intKey(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), hasAudio);
                video.setOriginalAngle(intKey(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                item = video;
            } else if (hasAudio) {
                item = new AudioObject(path, duration);
            }
            if (item != null) {
                item.setMimeType(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
                return item;
            }
        } catch (Exception ignored) {
            // not a media container: try it as an image
        }
        BitmapFactory.Options options = bounds(path);
        String mime = options.outMimeType != null ? options.outMimeType : URLConnection.guessContentTypeFromName(path);
        if (options.outWidth <= 0 || options.outHeight <= 0 || mime == null || !mime.startsWith("image/")) {
            return null;
        }
        ImageObject image = new ImageObject(path, 0, options.outWidth, options.outHeight);
        image.setMimeType(mime);
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            image.setOriginalAngle(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        } catch (Exception ignored) {
            // no EXIF: upright
        }
        return image;
    }

    public static TimelineItem createTimelineItem(Context context, String path) {
        return createItem(context, path);
    }

    /**
     * Probes a video or audio file into video (display size, frame rate, bit rate) and, with withAudio,
     * audio (channels, sample rate, bit rate); desc[0] gets the container mime type. Returns the duration
     * in ms, or ERROR_LOAD_MEDIA for a file that is missing or holds no video or audio.
     */
    public static int getMediaInfo(String path, VideoConfiguration video, AudioConfiguration audio, String[] desc,
                                   boolean withAudio) {
        if (path == null || !new File(path).canRead()) {
            return ERROR_LOAD_MEDIA;
        }
        int duration;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            boolean hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            if (!hasVideo && !"yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                return ERROR_LOAD_MEDIA;
            }
            duration = intKey(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (desc != null && desc.length > 0) {
                desc[0] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }
            if (hasVideo && video != null) {
                int w = intKey(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                int h = intKey(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                boolean turned = intKey(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) % 180 != 0;
                video.setVideoSize(turned ? h : w, turned ? w : h);
                int frames = intKey(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                if (frames > 0 && duration > 0) {
                    video.setFrameRate(Math.round(frames * 1000f / duration));
                }
                video.setBitRate(intKey(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE));
            }
        } catch (Exception e) {
            return ERROR_LOAD_MEDIA;
        }
        if (withAudio && audio != null) {
            readAudioFormat(path, audio);
        }
        return duration;
    }

    private static void readAudioFormat(String path, AudioConfiguration audio) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = findTrack(extractor, "audio/");
            if (track >= 0) {
                MediaFormat format = extractor.getTrackFormat(track);
                audio.setChannelCount(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                audio.setSampleRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    audio.setBitRate(format.getInteger(MediaFormat.KEY_BIT_RATE));
                }
            }
        } catch (Exception ignored) {
            // format unknown: the configuration keeps its values
        } finally {
            extractor.release();
        }
    }

    private static int intKey(MediaMetadataRetriever retriever, int key) {
        try {
            return Integer.parseInt(retriever.extractMetadata(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
