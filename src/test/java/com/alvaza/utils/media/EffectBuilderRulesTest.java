/*
 * Checks the timeline effects built for shake, zoom, filter and repeat, mostly by their start and
 * end times. Builders take start and end in seconds, and the effects report milliseconds, so 1f
 * becomes 1000. The shake test also checks that directions are drawn into the shared
 * EffectResourceStore and reused by a later build with the same store.
 */
package com.alvaza.utils.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.VisualFilterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectBuilderRulesTest {
    /**
     * Flattens effects into start and end pairs in list order, so n effects give 2n ints and
     * assertArrayEquals can compare whole schedules.
     */
    private static int[] times(List<AnimationEffects> effects) {
        int[] t = new int[effects.size() * 2];
        for (int i = 0; i < effects.size(); i++) {
            t[2 * i] = effects.get(i).getTimelineStart();
            t[2 * i + 1] = effects.get(i).getTimelineEnd();
        }
        return t;
    }

    @Test
    public void shakeAlternatesRestsAndShakesAndRepeatsItsDirections() {
        EffectResourceStore store = new EffectResourceStore();
        // Each cycle is a 100 ms rest followed by a 200 ms shake: 1000-1100 rest, 1100-1300 shake,
        // and so on up to 1700-1900. That leaves a rest from 1900 to 2000, seven effects in all.
        List<AnimationEffects> shake = new ShuffleEffectBuilder().build(1f, 2f, store);
        // 1000 ms holds three 300 ms cycles, then a last rest up to the end.
        assertArrayEquals(new int[]{1000, 1100, 1100, 1300, 1300, 1400, 1400, 1600, 1600, 1700, 1700, 1900, 1900, 2000},
                times(shake));
        // The store keeps one direction per shake, three here. Rests at even indices carry
        // direction 0, and the shake at index 2i+1 carries directions[i], which lies in 1..31.
        short[] directions = (short[]) store.getData();
        assertEquals(3, directions.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(0, shake.get(2 * i).getDirection());
            assertEquals(directions[i], shake.get(2 * i + 1).getDirection());
            assertTrue(directions[i] >= 1 && directions[i] <= 31);
            assertEquals(65552, shake.get(2 * i + 1).getEffectId());
        }
        // Building again with the same store must reuse the stored directions rather than draw new
        // ones.
        List<AnimationEffects> again = new ShuffleEffectBuilder().build(1f, 2f, store);
        for (int i = 0; i < 3; i++) {
            assertEquals(directions[i], again.get(2 * i + 1).getDirection());
        }
        // A 290 ms range is shorter than one 300 ms cycle and gives no effects at all. A 350 ms
        // range gives one full cycle plus a rest cut off at 350.
        assertTrue(new ShuffleEffectBuilder().build(0f, 0.29f, new EffectResourceStore()).isEmpty());
        // A range ending inside a rest gets no shake there.
        assertArrayEquals(new int[]{0, 100, 100, 300, 300, 350},
                times(new ShuffleEffectBuilder().build(0f, 0.35f, new EffectResourceStore())));
    }

    @Test
    public void zoomOutMovesToTwoThirdsEveryHalfSecond() {
        // The first effect is a STATIC one spanning the whole 0-1100 range. After it come 250 ms
        // MOVE effects starting every 500 ms, the last one cut off at 1100.
        List<AnimationEffects> zoom = new ScaleEffectBuilder().build(0f, 1.1f, null);
        assertArrayEquals(new int[]{0, 1100, 0, 250, 500, 750, 1000, 1100}, times(zoom));
        assertEquals(VisualM.AnimationType.STATIC, zoom.get(0).getAnimationType());
        assertEquals(VisualM.AnimationType.MOVE, zoom.get(1).getAnimationType());
    }

    @Test
    public void filterAnimationTakesTheConfigBeforeTheId() {
        VisualFilterConfig dark = new VisualFilterConfig(VisualFilterConfig.FILTER_ID_DARK, 0.3f);
        // When a config is given, its filter id and its value 0.3 under value0 win over id 7. The
        // times 0.5 s and 1.25 s become 500 and 1250 ms.
        AnimationEffects byConfig = new FilterAnimationGenerator(7, dark).generate(0.5f, 1.25f, null).get(0);
        assertEquals(VisualFilterConfig.FILTER_ID_DARK, byConfig.getEffectId());
        assertEquals(0.3f, byConfig.getParams().getParam("value0"), 0);
        assertEquals(500, byConfig.getTimelineStart());
        assertEquals(1250, byConfig.getTimelineEnd());
        // With a null config the plain id 7 is used.
        assertEquals(7, new FilterAnimationGenerator(7, null).generate(0, 1, null).get(0).getEffectId());
    }

    @Test
    public void repeatFromTheClipStartKeepsTheTrimStart() {
        // A 10 s source trimmed to 2000-8000 and placed at 0-6000 on the timeline. Repeating the
        // range 0-1 s is expected to split it in two.
        VideoObject clip = new VideoObject("/v.mp4", 10000, 640, 360, true);
        clip.setTrim(2000, 8000);
        clip.setTimeline(0, 6000);
        List<VisualM> clips = new ArrayList<>();
        clips.add(clip);
        List<VisualM> parts = new RepeatTimeEffectGenerator().apply(null, 1f, clips, 0f, 1f);
        assertEquals(2, parts.size());
        VideoObject repeated = (VideoObject) parts.get(0), tail = (VideoObject) parts.get(1);
        assertEquals(2000, repeated.getTrimStart());
        assertEquals(3000, repeated.getTrimEnd());
        // The first second of source, 2000-3000, comes back at speed 3. The tail resumes the
        // source at 3000 and keeps the timeline from 1000 to 6000 at speed 1.
        assertEquals(3f, repeated.getSpeed(), 0);
        assertEquals(3000, tail.getTrimStart());
        assertEquals(8000, tail.getTrimEnd());
        assertEquals(1000, tail.getTimelineStart());
        assertEquals(6000, tail.getTimelineEnd());
        assertEquals(1f, tail.getSpeed(), 0);
        // More than one clip is left alone.
        List<VisualM> two = new ArrayList<>();
        two.add(clip);
        two.add(TimeEffects.copy(clip));
        // With two clips the result must equal the input list. An empty list yields no video
        // object.
        assertEquals(two, new RepeatTimeEffectGenerator().apply(null, 1f, new ArrayList<>(two), 0f, 1f));
        assertNull(TimeEffects.getVideoObject(new ArrayList<VisualM>()));
    }

    @Test
    public void repeatToTheClipEndLeavesNoTail() {
        VideoObject clip = new VideoObject("/v.mp4", 10000, 640, 360, true);
        clip.setTrim(0, 6000);
        clip.setTimeline(1000, 7000);
        List<VisualM> clips = new ArrayList<>();
        clips.add(clip);
        // Trim 0-6000 at timeline 1000-7000 with the range 2-6 s. The test expects two parts, the
        // last ending at the clip's own timeline end of 7000.
        List<VisualM> parts = new RepeatTimeEffectGenerator().apply(null, 1f, clips, 2f, 6f);
        assertEquals(2, parts.size());
        assertEquals(7000, parts.get(1).getTimelineEnd());
    }
}
