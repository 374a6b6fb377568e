/*
 * Holds the editor's feature switches and export settings as public mutable fields with defaults.
 * Most features start on, while the trailer, watermark removal, custom album and wizard start off,
 * the numeric settings start at zero, the trailer path starts null and the watermark rectangle
 * starts empty. setConfig copies every field from another instance, so two configurations can be
 * kept in step without sharing state.
 */
package com.solnero.oneclickvideo.widget;

import android.graphics.RectF;

/**
 * The editor's feature switches and export settings, read by RDUtil into the SDK's UI and export
 * configuration.
 */
public class ConfigData {
    /**
     * Saving drafts and saving to the album start on, and the video trailer starts off.
     */
    public boolean enableDraft = true, isSaveToAlbum = true, enableVideoTrailer = false;
    /**
     * Watermark removal, the custom album and the wizard are the only switches in this group that
     * start off.
     */
    public boolean enableCollage = true, enableCover = true, enableGraffiti = true, enableSoundEffect = true,
            enableDewatermark = false, useCustomAlbum = false, enableWizard = false, enableAutoRepeat = true,
            enableAlbumCamera = true;
    public boolean enableSoundTrack = true, enableDubbing = true, enableSound = true, enableMusicMany = true,
            enableFilter = true, enableTitling = true, enableSpecialEffects = true, enableEffects = true,
            enableClipEditing = true;
    public boolean enableImageDuration = true, enableEdit = true, enableTrim = true, enableVideoSpeed = true,
            enableSplit = true, enableCopy = true, enableProportion = true, enableSort = true, enableText = true,
            enableReverse = true, enableLocalMusic = true, enableTitlingAndSpecialEffectOuter = true;
    /**
     * Each of these types starts at 0 until a configuration sets it.
     */
    public int voiceLayoutType = 0, albumSupportFormatType = 0, videoProportionType = 0, albumMediaCountLimit = 0;
    /**
     * Stays 0 unless a configuration sets it.
     */
    public float exportVideoDuration = 0;
    /**
     * Null until a trailer path is set.
     */
    public String videoTrailerPath = null;
    /**
     * Starts as an empty rectangle with all four edges at 0.
     */
    public RectF watermarkShowRectF = new RectF();

    /** Takes every setting from another configuration. */
    public void setConfig(ConfigData c) {
        // Reads c's fields directly, so c must not be null. Any field added to this class has to
        // be added here too, or setConfig leaves it at its old value.
        enableDraft = c.enableDraft; isSaveToAlbum = c.isSaveToAlbum; enableVideoTrailer = c.enableVideoTrailer;
        enableCollage = c.enableCollage; enableCover = c.enableCover; enableGraffiti = c.enableGraffiti;
        enableSoundEffect = c.enableSoundEffect; enableDewatermark = c.enableDewatermark;
        useCustomAlbum = c.useCustomAlbum; enableWizard = c.enableWizard; enableAutoRepeat = c.enableAutoRepeat;
        enableAlbumCamera = c.enableAlbumCamera; enableSoundTrack = c.enableSoundTrack; enableDubbing = c.enableDubbing;
        enableSound = c.enableSound; enableMusicMany = c.enableMusicMany; enableFilter = c.enableFilter;
        enableTitling = c.enableTitling; enableSpecialEffects = c.enableSpecialEffects; enableEffects = c.enableEffects;
        enableClipEditing = c.enableClipEditing; enableImageDuration = c.enableImageDuration; enableEdit = c.enableEdit;
        enableTrim = c.enableTrim; enableVideoSpeed = c.enableVideoSpeed; enableSplit = c.enableSplit;
        enableCopy = c.enableCopy; enableProportion = c.enableProportion; enableSort = c.enableSort;
        enableText = c.enableText; enableReverse = c.enableReverse; enableLocalMusic = c.enableLocalMusic;
        enableTitlingAndSpecialEffectOuter = c.enableTitlingAndSpecialEffectOuter;
        voiceLayoutType = c.voiceLayoutType; albumSupportFormatType = c.albumSupportFormatType;
        videoProportionType = c.videoProportionType; albumMediaCountLimit = c.albumMediaCountLimit;
        exportVideoDuration = c.exportVideoDuration; videoTrailerPath = c.videoTrailerPath;
        // The rectangle is copied because RectF is mutable, so later edits to either
        // configuration's rectangle do not reach the other. The other fields are primitives or an
        // immutable String, so plain assignment is enough for them.
        watermarkShowRectF = new RectF(c.watermarkShowRectF);
    }
}
