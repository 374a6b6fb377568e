/*
 * Applies a repeat time effect to a single video clip by splitting it around a selection given in
 * seconds. A list with more than one clip comes back untouched. Otherwise the same list is cleared
 * and refilled with up to three copies of the clip: the part before the selection at its original
 * speed, the selection at triple speed with repeat and loop enabled, and any remainder. Each copy
 * is also registered with media when one is given.
 */
package com.alvaza.utils.media;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.List;

class RepeatTimeEffectGenerator implements TimeEffects.TimeEffectGenerator {
    String name = "RepeatTimeEffectGenerator";

    @Override
    public List<VisualM> apply(MediaObject media, float presentationStartTime, List<VisualM> visualClips, float startTime, float endTime, Object... args) {
        if (visualClips.size() > 1) {
            //只处理单个片段
            return visualClips;
        }
        int selectionStart = (int) (startTime * 1000);
        int selectionEnd = (int) (endTime * 1000);
        int selectionDuration = selectionEnd - selectionStart;

        VideoObject visual = TimeEffects.getVideoObject(visualClips);
        float speed = visual.getSpeed();
        int outPoint = visual.getOutPoint();
        visual.getLoopTimes();
        visualClips.clear();

        int timelineStart = visual.getTimelineStart();
        // A timeline end of 0 means none is set, so the clip's out point stands in as its end.
        int clipEndTime = visual.getTimelineEnd() == 0 ? outPoint : visual.getTimelineEnd();
        int clipStartTime = timelineStart;

        VideoObject segmentClip = TimeEffects.copy(visual);
        /**
         * [fl, fr]
         * [0-fl]
         */
        int out;
        if (selectionStart > 0) {
            int trimStart = visual.getTrimStart();
            // Trim offsets scale by speed: with trim start 1000, a selection start of 2000 ms and
            // speed 1, the head covers trim 1000..3000, and the middle starts at trim 3000.
            out = (int) (trimStart + selectionStart * speed);
            segmentClip.setTrimRange(trimStart, out);
            int segmentEnd = Math.min(clipStartTime + selectionStart, clipEndTime);
            segmentClip.setTimelineRange(clipStartTime, segmentEnd);
            if (media != null) {
                media.addBindedImageObjectInternal(segmentClip, presentationStartTime);
            }
            visualClips.add(segmentClip);
            clipStartTime = segmentEnd;
        } else {
            out = visual.getTrimStart();
        }
        /**
         * [fl, fr]
         * [fl-fr]
         */
        segmentClip = TimeEffects.copy(visual);
        segmentClip.setTrimRange(out, (int) (out + selectionDuration * speed));

        int segmentEnd = Math.min(clipEndTime, timelineStart + selectionEnd);
        segmentClip.setTimelineRange(clipStartTime, segmentEnd);
        segmentClip.setSpeed(speed * 3);
        segmentClip.setRepeatEnabled(true);
        segmentClip.setLoopEnabled(true);
        if (media != null) {
            media.addBindedImageObjectInternal(segmentClip, presentationStartTime);
        }
        //added
        visualClips.add(segmentClip);
        int in = segmentClip.getTrimEnd();//新的裁剪开始点
        /**
         * [fl, fr]
         * [fr-max]
         */
        // A selection that reaches the clip's timeline end leaves no tail.
        if (selectionEnd < outPoint && segmentEnd < clipEndTime) {
            segmentClip = TimeEffects.copy(visual);
            segmentClip.setTrimRange(in, visual.getTrimEnd());
            segmentClip.setTimelineRange(segmentEnd, clipEndTime);
            // The tail's speed is its trim length divided by its timeline length, so it fills
            // exactly the remaining timeline; trim 4000..10000 over timeline 3000..9000 gives 1.0.
            float displayTime = (segmentClip.getTrimEnd() - segmentClip.getTrimStart() + 0f) / (segmentClip.getTimelineEnd() - segmentClip.getTimelineStart());
            segmentClip.setSpeed(displayTime);

            if (media != null) {
                media.addBindedImageObjectInternal(segmentClip, presentationStartTime);
            }
            visualClips.add(segmentClip);
        }
        return visualClips;
    }
}
