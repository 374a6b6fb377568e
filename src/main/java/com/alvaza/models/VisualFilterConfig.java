/*
 * Describes a colour filter by engine id and a list of float values, and build turns it into the
 * engine's named parameters. An optional feather is kept apart from the values and is only sent
 * when set. The parcel, clone and equals all carry the feather along with the id and values.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.Arrays;

/** A colour filter by id with its values (value0, value1, ... in the engine's parameters). */
public class VisualFilterConfig implements Parcelable {
    /** Gaussian blur; value0 is the strength (0..1). */
    public static final int FILTER_ID_GAUSSIAN_BLUR = 65548;
    /** Darkening; value0 is the strength (0..1). */
    public static final int FILTER_ID_DARK = 65547;
    public static final Creator<VisualFilterConfig> CREATOR = new Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel in) {
            VisualFilterConfig c = new VisualFilterConfig(in.readInt(), in.createFloatArray());
            c.featherX = in.readFloat();
            return c;
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };
    private final int id;
    private final float[] values;
    /**
     * NaN marks the feather as unset. build then skips it, and the parcel writes the NaN as it is.
     */
    private float featherX = Float.NaN;

    public VisualFilterConfig(int id) {
        this(id, new float[0]);
    }

    public VisualFilterConfig(int id, float... values) {
        this.id = id;
        // The array is copied, so later changes to the caller's array do not reach this instance;
        // clone relies on the same copy. A null array becomes an empty one.
        this.values = values == null ? new float[0] : values.clone();
    }

    public int getId() {
        return id;
    }

    /** Edge feather of the filter, NaN when unset (then a global feather may apply). */
    public float getFeatherX() {
        return featherX;
    }

    public VisualM.FilterParams build() {
        VisualM.FilterParams params = new VisualM.FilterParams();
        for (int i = 0; i < values.length; i++) {
            // Values are named by position: values (0.3, 0.8) give value0 = 0.3 and value1 = 0.8.
            params.setParam("value" + i, values[i]);
        }
        if (!Float.isNaN(featherX)) {
            params.setParam("feather", featherX);
        }
        return params;
    }

    @Override
    public VisualFilterConfig clone() {
        VisualFilterConfig c = new VisualFilterConfig(id, values);
        c.featherX = featherX;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        // Float.compare treats two NaN feathers as equal, so two configs without a feather compare
        // equal. It treats 0.0 and -0.0 as different.
        return o instanceof VisualFilterConfig && ((VisualFilterConfig) o).id == id
                && Arrays.equals(((VisualFilterConfig) o).values, values)
                && Float.compare(((VisualFilterConfig) o).featherX, featherX) == 0;
    }

    @Override
    public int hashCode() {
        // Leaving the feather out of the hash stays consistent with equals, since equal configs
        // always share id and values.
        return id * 31 + Arrays.hashCode(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloatArray(values);
        dest.writeFloat(featherX);
    }

    @Override
    public String toString() {
        return "VisualFilterConfig{" + id + Arrays.toString(values) + "}";
    }
}
