/*
 * Static helpers that work out a timeline's length and add its overlay layers: watermark, trailer,
 * effect animations, captions, mask blends, scene titles and audio filters. Watermark and title
 * layers take their ranges from the scenes' total length or from each scene's group. The caption
 * helpers bind the layers they create back to the caption objects they came from. Effect times
 * arrive in seconds and are shifted onto the output timeline before the animations are generated.
 */
package com.alvaza.utils.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.VideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.EffectEntry;
import com.alvaza.utils.MiscUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Builds the overlay and effect layers of a timeline. */
public class MediaUtils {
    /** Seconds: the scenes one after another, each non-blink transition overlapping the next scene. */
    public static float getDuration(List<Scene> scenes) {
        float total = 0;
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            total += scene.getDuration();
            // The last scene's transition is ignored, and each overlap is capped at its scene's
            // length: scenes of 3 s and 4 s with a 1 s overlap on the first give 6 s in total.
            if (i + 1 < scenes.size() && scene.getTransition() != null) {
                total -= Math.min(scene.getTransition().getOverlap(), scene.getDuration());
            }
        }
        return total;
    }

    /** Saves the video frame at time (s), scaled to width x height, as an image file. */
    public static boolean getSnapshot(String videoPath, String outPath, float time, int width, int height) {
        // Target bitmap of the requested size; it is recycled in the finally block on every path.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            // The time is converted to ms; a failed grab returns false without writing anything.
            if (!EnhanceVideoEditor.getVideoSnapshot(videoPath, bitmap, MiscUtils.s2ms(time), false)) {
                return false;
            }
            // Saved at quality 100 to outPath.
            BitmapUtils.saveBitmapToFile(bitmap, 100, outPath);
            return true;
        } catch (IOException e) {
            // A write failure is reported as false.
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /** The watermark image over the whole timeline, at its rect or placed by gravity in the frame. */
    public static void applyWatermark(Watermark watermark, EnhanceVideoEditor editor, VirtualVideo.Size size,
                                      List<Scene> scenes) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the image bounds, without decoding pixels, to learn its size.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(watermark.getPath(), o);
        // Unreadable images and an empty output size add no layer.
        if (o.outWidth <= 0 || o.outHeight <= 0 || size.width <= 0 || size.height <= 0) {
            return;
        }
        // The layer spans the whole timeline, from 0 to the scenes' total length in ms.
        int duration = MiscUtils.s2ms(getDuration(scenes));
        ImageObject image = new ImageObject(watermark.getPath(), duration, o.outWidth, o.outHeight);
        image.setTimeline(0, duration);
        RectF rect = watermark.getShowRect();
        if (rect == null) {
            Rect out = new Rect();
            // With no rect set, the box is the image size capped at the frame, placed by gravity
            // inside the frame. The x and y adjustments are fractions of the frame, so on 1280x720
            // an xAdj of 0.05 moves the box by 64 px.
            Gravity.apply(watermark.getGravity(), Math.min(o.outWidth, size.width), Math.min(o.outHeight, size.height),
                    new Rect(0, 0, size.width, size.height), Math.round(watermark.getXAdj() * size.width),
                    Math.round(watermark.getYAdj() * size.height), out);
            // Converts the pixel box to 0 to 1 fractions of the frame, the same form used for
            // full-frame layers.
            rect = new RectF(out.left / (float) size.width, out.top / (float) size.height,
                    out.right / (float) size.width, out.bottom / (float) size.height);
        }
        image.setShowRect(rect);
        // Blending is turned on for the watermark layer.
        image.setBlendEnabled(true);
        editor.addModel(image);
    }

    /** The trailer image over the whole frame after the end of the editor's models, fading in. */
    public static void applyTrailer(VideoEditor editor, Trailer trailer) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(trailer.getPath(), o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return;
        }
        SEO image = new SEO(trailer.getPath(), o.outWidth, o.outHeight);
        // Starts at the editor's current duration, so it has to be called after the other models
        // have been added.
        int start = editor.getDuration();
        image.setTimeline(start, start + MiscUtils.s2ms(trailer.getDuration()));
        image.setShowRect(new RectF(0, 0, 1, 1));
        // Fades in over the trailer's fade duration, with no fade out.
        image.setFade(MiscUtils.s2ms(trailer.getFadeDuration()), 0);
        editor.addModel(image);
    }

    /** The animation layers of the effects; media effects are shifted to where the media starts. */
    public static List<AnimationEffects> createAnimationEffects(List<EffectEntry> entries) {
        List<AnimationEffects> list = new ArrayList<>();
        for (EffectEntry e : entries) {
            // Media-bound effects are stored relative to their media, so adding the media's start
            // (ms turned into s) puts them on the output timeline; global effects keep their
            // times.
            float offset = e.media != null ? e.media.getInternalObj().getTimelineOffset() / 1000f : 0;
            float start = e.start + offset, end = e.end + offset;
            // A filter id other than -1 takes precedence over the type. Otherwise FILTER entries
            // pick a generator from their first argument, and other types go to the motion
            // builders (SHAKE or ZOOM_OUT); anything else adds nothing.
            if (e.filterId != -1) {
                list.addAll(new FilterAnimationGenerator(e.filterId, null).generate(start, end, e.store));
            } else if (e.type == EffectType.FILTER && e.args.length > 0) {
                FilterAnimations.AnimationGenerator g = FilterAnimations.forArgument(e.args[0]);
                if (g != null) {
                    list.addAll(g.generate(start, end, e.store));
                }
            } else if (MotionEffects.forType(e.type) != null) {
                list.addAll(MotionEffects.forType(e.type).build(start, end, e.store));
            }
        }
        return list;
    }

    /** Caption layers of the lite captions and of the styled captions (bound back to each). */
    public static List<SEO> createCaptionSeos(List<CaptionLiteObject> subtitles, VirtualVideo.Size size,
                                              CaptionSeoBuilder builder, List<CaptionObject> captions) {
        List<SEO> all = new ArrayList<>();
        // The size is set before any build, so every caption layer uses it.
        builder.setSize(size);
        for (CaptionLiteObject subtitle : subtitles) {
            List<SEO> seos = builder.build(subtitle);
            // Each lite caption is given the list of layers made from it.
            subtitle.bindInternalObject(seos);
            all.addAll(seos);
        }
        for (CaptionObject caption : captions) {
            // The map keeps the parts in order. A repeated path keeps only its last layer list in
            // the map, though all layers still go into the returned list.
            LinkedHashMap<String, ArrayList<SEO>> map = new LinkedHashMap<>();
            for (CaptionLiteObject part : caption.getList()) {
                ArrayList<SEO> seos = builder.build(part);
                map.put(part.getPath(), seos);
                all.addAll(seos);
            }
            caption.bindInternalObject(map);
        }
        return all;
    }

    /** For each mask caption, a blend layer applying its filters inside the caption's area. */
    public static List<BlendVisualM> createMaskBlends(List<CaptionLiteObject> masks, VirtualVideo.Size size) {
        List<BlendVisualM> list = new ArrayList<>();
        for (CaptionLiteObject mask : masks) {
            // The blend layer wraps a caption layer made from the mask at the output size.
            BlendVisualM blend = new BlendVisualM(CaptionSeoBuilder.createSeo(mask, size));
            List<VisualFilterConfig> filters = mask.getFilterList();
            // A null filter list adds no filters; the first filter passes true as the third
            // argument and the rest pass false.
            for (int i = 0; filters != null && i < filters.size(); i++) {
                blend.setFilter(filters.get(i).getId(), filters.get(i).build(), i == 0);
            }
            // Applied once, after all filters have been set.
            blend.applyFilter();
            mask.bindInternalObject(blend);
            list.add(blend);
        }
        return list;
    }

    /** A title text over each titled scene whose group is among visuals. */
    public static List<T> createTimelineTexts(List<Scene> scenes, List<VisualM> visuals) {
        List<T> texts = new ArrayList<>();
        for (Scene scene : scenes) {
            MGroup group = scene.getExtScene().getMGroup();
            // Only scenes with a title and a group that is among visuals get a text, which spans
            // that group's timeline.
            if (scene.getTitle() != null && group != null && visuals.contains(group)) {
                T text = new T(scene.getTitle());
                text.setTimeline(group.getTimelineStart(), group.getTimelineEnd());
                texts.add(text);
            }
        }
        return texts;
    }

    /** The audio filter on the videos and original audio of one source path. */
    public static void setMusicFilter(List<VideoObject> videos, List<AudioObject> audios, String path,
                                      MusicFilterType type, float factor, MusicFilterType.MusicReverbOption[] left,
                                      MusicFilterType.MusicReverbOption[] right) {
        // A null type is treated as the normal filter.
        if (type == null) {
            type = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        boolean custom = type == MusicFilterType.MUSIC_FILTER_CUSTOM;
        // factor is clamped into 0 to 1 before it is used as the pitch, so 1.5 becomes 1.
        float pitch = Math.min(1, Math.max(0, factor));
        for (VideoObject video : videos) {
            // Only videos whose audio id equals path and audio objects whose path equals it are
            // changed; a null path changes nothing.
            if (path != null && path.equals(video.getAudioId())) {
                // Custom parameters are built only for the custom type; every other type passes
                // null.
                video.setMusicFilter(type.ordinal(), custom ? MediaBindings.createAudioParams(pitch, left, right) : null);
            }
        }
        for (AudioObject audio : audios) {
            if (path != null && path.equals(audio.getPath())) {
                audio.setMusicFilter(type.ordinal(), custom ? MediaBindings.createAudioParams(pitch, left, right) : null);
            }
        }
    }
}
