/*
 * Holds the editor's feature switches, numeric options and two sets of hidden modules. Every flag
 * starts false, every number 0 and both sets empty, so every module shows until the Builder hides
 * it. get returns the built instance itself, and later Builder calls keep changing it.
 */
package com.dordavia.manager;

import java.util.EnumSet;

/** Which editor features and modules the host enables. */
public class UIConfiguration {
    /**
     * Top-level editing and export modules whose visibility setEditAndExportModuleVisibility
     * controls.
     */
    public enum EditAndExportModules {
        SOUNDTRACK, DUBBING, SOUND, MUSIC_MANY, FILTER, TITLING, SPECIAL_EFFECTS, EFFECTS, CLIP_EDITING
    }

    /**
     * Clip-level editing tools, hidden or shown through setClipEditingModuleVisibility.
     */
    public enum ClipEditingModules {
        IMAGE_DURATION_CONTROL, EDIT, TRIM, VIDEO_SPEED_CONTROL, SPLIT, COPY, PROPORTION, SORT, TEXT, REVERSE,
        TRANSITION
    }

    public boolean enableCollage, enableCover, enableGraffiti, enableSoundEffect, enableDewatermark, enableDraft,
            useCustomAlbum, enableWizard, enableAutoRepeat, enableAlbumCamera, enableLocalMusic,
            enableTitlingAndSpecialEffectOuter;
    /**
     * Plain ints with no range checks; each keeps 0 unless its setter is called.
     */
    public int voiceLayoutType, albumSupportFormat, videoProportion, filterType, mediaCountLimit;
    /**
     * Records hidden modules rather than visible ones, so an empty set means all show. The field
     * is final, but the set's contents still change.
     */
    public final EnumSet<EditAndExportModules> hiddenModules = EnumSet.noneOf(EditAndExportModules.class);
    public final EnumSet<ClipEditingModules> hiddenClipModules = EnumSet.noneOf(ClipEditingModules.class);

    public static class Builder {
        private final UIConfiguration c = new UIConfiguration();

        public Builder enableCollage(boolean b) { c.enableCollage = b; return this; }
        public Builder enableCover(boolean b) { c.enableCover = b; return this; }
        public Builder enableGraffiti(boolean b) { c.enableGraffiti = b; return this; }
        public Builder enableSoundEffect(boolean b) { c.enableSoundEffect = b; return this; }
        public Builder enableDewatermark(boolean b) { c.enableDewatermark = b; return this; }
        public Builder enableDraft(boolean b) { c.enableDraft = b; return this; }
        public Builder useCustomAlbum(boolean b) { c.useCustomAlbum = b; return this; }
        public Builder enableWizard(boolean b) { c.enableWizard = b; return this; }
        public Builder enableAutoRepeat(boolean b) { c.enableAutoRepeat = b; return this; }
        public Builder enableAlbumCamera(boolean b) { c.enableAlbumCamera = b; return this; }
        public Builder enableLocalMusic(boolean b) { c.enableLocalMusic = b; return this; }
        public Builder enableTitlingAndSpecialEffectOuter(boolean b) { c.enableTitlingAndSpecialEffectOuter = b; return this; }
        public Builder setVoiceLayoutType(int t) { c.voiceLayoutType = t; return this; }
        public Builder setAlbumSupportFormat(int t) { c.albumSupportFormat = t; return this; }
        public Builder setVideoProportion(int t) { c.videoProportion = t; return this; }
        public Builder setFilterType(int t) { c.filterType = t; return this; }
        public Builder setMediaCountLimit(int n) { c.mediaCountLimit = n; return this; }

        public Builder setEditAndExportModuleVisibility(EditAndExportModules m, boolean visible) {
            // An EnumSet holds each value once, so repeating a call has no further effect. For
            // example, hiding FILTER and then showing it leaves the set empty: the last call for a
            // module wins.
            if (visible) c.hiddenModules.remove(m); else c.hiddenModules.add(m);
            return this;
        }

        public Builder setClipEditingModuleVisibility(ClipEditingModules m, boolean visible) {
            // Same rule for clip tools: the last call for a given module decides its visibility.
            if (visible) c.hiddenClipModules.remove(m); else c.hiddenClipModules.add(m);
            return this;
        }

        public UIConfiguration get() {
            return c;
        }
    }
}
