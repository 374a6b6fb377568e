/*
 * Tests three editor rules under Robolectric. The first is how AEPreviewAdapter.parseJson turns a
 * single-template server answer into an AETemplateInfo. The second is that the template keeps its
 * fields through a Parcel round trip. The third is the percentage text that MyCountUp and
 * MyCountUp2 write into one shared TextView. DATA is an unclosed data object that each test
 * completes itself, sometimes adding server_effects before the two closing braces.
 */
package com.dordavia;

import android.os.Parcel;
import android.widget.TextView;

import com.dordavia.adapter.AEPreviewAdapter;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.solnero.widget.MyCountUp;
import com.dordavia.solnero.widget.MyCountUp2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Template JSON parsing, the template parcel and the count-up percentages. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
    /**
     * The closing brace is left off so a test can append more data fields and then close both the
     * data object and the outer answer with "}}".
     */
    private static final String DATA = "{\"id\":\"7\",\"name\":\"Spring\",\"file\":\"f.zip\",\"cover\":\"c.png\",\"updatetime\":\"1\","
            + "\"width\":720,\"height\":1280,\"picture_need\":3,\"text_need\":1,\"is_vip\":\"1\",\"favourites\":\"5\",\"server_guid\":\"g1\"";

    /**
     * The adapter is built with an empty list and the Robolectric application only to reach
     * parseJson.
     */
    private static AETemplateInfo parse(String json) {
        return new AEPreviewAdapter(new ArrayList<>(), RuntimeEnvironment.getApplication()).parseJson(json);
    }

    @Test
    public void oneDataParsesWithFloatAspectAndNoEffects() {
        AETemplateInfo info = parse("{\"code\":10000,\"data\":" + DATA + "}}");
        assertEquals("7", info.getAeId());
        // The aspect is width over height as a float: 720 / 1280 = 0.5625.
        assertEquals(0.5625f, info.getCoverAsp(), 1e-6);
        assertEquals(3, info.getPicNum());
        assertTrue(info.isVip());
        assertEquals("g1", info.getServer_guid());
        // DATA has no server_effects key, yet the test expects an empty array rather than null.
        assertEquals(0, info.getServer_effects().length());
    }

    @Test
    public void failedAnswerGivesEmptyTemplate() {
        // A code other than 10000 gives a template whose id is "", not an exception.
        assertEquals("", parse("{\"code\":60001,\"data\":" + DATA + "}}").getAeId());
        // A success code with a data object holding only an id is treated as a failure too.
        assertEquals("", parse("{\"code\":10000,\"data\":{\"id\":\"7\"}}").getAeId());
    }

    @Test
    public void templateSurvivesParcel() {
        AETemplateInfo info = parse("{\"code\":10000,\"data\":" + DATA + ",\"server_effects\":[{\"type\":\"face\"}]}}");
        // Toggling on is expected to raise the favourites count from "5" to "6", which the parcel
        // must carry.
        info.toggleFavourite();
        info.setDataPath("/data/t1");
        Parcel p = Parcel.obtain();
        p.writeParcelable(info, 0);
        // The Parcel must be rewound before reading; otherwise readParcelable starts after the
        // written data.
        p.setDataPosition(0);
        AETemplateInfo back = p.readParcelable(AETemplateInfo.class.getClassLoader());
        p.recycle();
        assertEquals("7", back.getAeId());
        assertEquals(0.5625f, back.getCoverAsp(), 1e-6);
        assertEquals(720, back.getCoverWidth());
        assertEquals(1, back.getTextNum());
        assertTrue(back.isFavourite());
        assertEquals("6", back.getFavourites());
        assertEquals("face", back.getServer_effects().optJSONObject(0).optString("type"));
        assertEquals("/data/t1", back.getDataPath());
    }

    @Test
    public void countUpRunsToHalfThenToNinetyNine() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        MyCountUp2 second = new MyCountUp2(50000, 1000, tv);
        MyCountUp first = new MyCountUp(3000, 100, tv, second);
        // The first timer runs 3000 ms, so 1500 ms left is halfway and shows 25%, half of its
        // 0–50% span.
        first.onTick(1500);
        assertEquals("25%", tv.getText().toString());
        // Halfway through the 50000 ms second timer reads 74%, between 50% and 99%.
        second.onTick(25000);
        assertEquals("74%", tv.getText().toString());
        // Near the end the text already reads 99%, and onFinish keeps 99% rather than showing
        // 100%.
        second.onTick(500);
        assertEquals("99%", tv.getText().toString());
        second.onFinish();
        assertEquals("99%", tv.getText().toString());
    }
}
